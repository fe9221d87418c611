/*
 * Reads a JSON object holding two arrays into two lists of child ClassRedeem items, each with gold
 * and showTxt strings. The array under the "cn" key goes to ListRedeemCoin and the one under the
 * "ch" key goes to ListRedeemCash. parse needs the Context constructor, because key names come
 * from string resources and the private no-arg constructor is used only for the children. Each
 * parse call starts both lists afresh.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRedeem {

    String gold;
    String showTxt;

    ArrayList<ClassRedeem> ListRedeemCoin, ListRedeemCash;

    transient Context context;

    public ClassRedeem(Context cnx) {
        this.context = cnx;
    }

    private ClassRedeem() {
    }

    public String getGold() {
        return gold;
    }

    public String getShowTxt() {
        return showTxt;
    }

    public ArrayList<ClassRedeem> getListRedeemCoin() {
        return ListRedeemCoin;
    }

    public ArrayList<ClassRedeem> getListRedeemCash() {
        return ListRedeemCash;
    }

    public void parse(final JSONObject obj) {
        ListRedeemCoin = new ArrayList<ClassRedeem>();
        ListRedeemCash = new ArrayList<ClassRedeem>();

        try {
            // Both arrays are fetched before either is converted. If either key is missing or not
            // an array, the catch runs and both lists stay empty rather than half filled.
            JSONArray arrayC = obj.getJSONArray(context.getString(R.string.redeem_nme_cn));
            JSONArray arrayH = obj.getJSONArray(context.getString(R.string.redeem_nme_ch));
            toList(arrayC,"cn");
            toList(arrayH,"ch");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void toList(JSONArray array, String option) {
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);

                ClassRedeem redeem = new ClassRedeem();

                redeem.gold = obj.optString(context.getString(R.string.redeem_gld));
                redeem.showTxt = obj.optString(context.getString(R.string.redeem_shw_gld));

                switch (option) {
                    case "cn":
                        ListRedeemCoin.add(redeem);
                        break;
                    case "ch":
                        ListRedeemCash.add(redeem);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
