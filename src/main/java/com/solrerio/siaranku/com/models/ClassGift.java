/*
 * Parses a JSON array of gifts into a fresh list of child ClassGift objects, each holding id, name
 * and coin strings read under key names taken from string resources. parse needs the Context
 * constructor, since the no-arg constructor leaves context null. Each call replaces the previous
 * list, and an entry that is not a JSON object is skipped after its stack trace is printed.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassGift implements Serializable {

    String id;
    String name;
    String coin;

    final String TAG = getClass().getSimpleName();

    ArrayList<ClassGift> ListGifts;

    transient Context context;

    public ClassGift() {
    }

    public ClassGift(Context cnx) {
        context = cnx;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoin() {
        return coin;
    }

    public ArrayList<ClassGift> getListGifts() {
        return ListGifts;
    }

    public void parse(final JSONArray array) {
        ListGifts = new ArrayList<ClassGift>();
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);

                ClassGift giftX = new ClassGift();
                // optString yields an empty string for a missing key, so a partial entry still
                // becomes a gift.
                giftX.id = obj.optString(context.getString(R.string.gft_id));
                giftX.name = obj.optString(context.getString(R.string.gft_nme));
                giftX.coin = obj.optString(context.getString(R.string.gft_cn));

                ListGifts.add(giftX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
