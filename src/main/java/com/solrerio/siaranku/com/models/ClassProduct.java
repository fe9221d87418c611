/*
 * Sorts a JSON array of products into one of seven lists, chosen by an option string, with each
 * product holding id, price, koin and desc strings read under key names taken from string
 * resources. The parent must come from the Context constructor, which creates all seven lists. The
 * no-arg constructor is used for the children and leaves both the lists and context null. parse
 * never resets a list, so calling it twice with the same option appends the second batch after the
 * first.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassProduct implements Serializable {

    String id;
    String price;
    String koin;
    String desc;

    /**
     * Each list is filled only by its matching option in parse. The getters return the live lists,
     * so callers see any later additions.
     */
    private ArrayList<ClassProduct> ListGoogle, ListSmartfren, ListTelkomsel,
            ListXL, ListUnipin, ListIndoMog, ListTelin;

    transient Context context;

    public ClassProduct(Context cnx) {
        context = cnx;
        ListGoogle = new ArrayList<ClassProduct>();
        ListSmartfren = new ArrayList<ClassProduct>();
        ListTelkomsel = new ArrayList<ClassProduct>();
        ListXL = new ArrayList<ClassProduct>();
        ListUnipin = new ArrayList<ClassProduct>();
        ListIndoMog = new ArrayList<ClassProduct>();
        ListTelin = new ArrayList<ClassProduct>();
    }

    public ClassProduct() {
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getKoin() {
        return koin;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<ClassProduct> getListGoogle() {
        return ListGoogle;
    }

    public ArrayList<ClassProduct> getListSmartfren() {
        return ListSmartfren;
    }

    public ArrayList<ClassProduct> getListTelkomsel() {
        return ListTelkomsel;
    }

    public ArrayList<ClassProduct> getListXL() {
        return ListXL;
    }

    public ArrayList<ClassProduct> getListUnipin() {
        return ListUnipin;
    }

    public ArrayList<ClassProduct> getListIndoMog() {
        return ListIndoMog;
    }

    public ArrayList<ClassProduct> getListTelin() {
        return ListTelin;
    }

    public void parse(final JSONArray array, final String opt) {
        // A null or empty array adds nothing and leaves every list as it was.
        if(array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    final JSONObject obj = array.getJSONObject(i);

                    ClassProduct pro = new ClassProduct();

                    pro.id = obj.optString(context.getResources().getString(R.string.prd_id));
                    pro.price = obj.optString(context.getResources().getString(R.string.prd_prc));
                    pro.koin = obj.optString(context.getResources().getString(R.string.prd_cn));
                    pro.desc = obj.optString(context.getResources().getString(R.string.prd_dcn));

                    // Options are matched exactly and case-sensitively; "XL", for example, matches
                    // no case, so the product is built and then dropped. A null opt throws
                    // NullPointerException from the switch.
                    switch (opt) {
                        case "google":
                            ListGoogle.add(pro);
                            break;
                        case "smartfren":
                            ListSmartfren.add(pro);
                            break;
                        case "telkomsel":
                            ListTelkomsel.add(pro);
                            break;
                        case "xl":
                            ListXL.add(pro);
                            break;
                        case "unipin":
                            ListUnipin.add(pro);
                            break;
                        case "indomog":
                            ListIndoMog.add(pro);
                            break;
                        case "telin":
                            ListTelin.add(pro);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
