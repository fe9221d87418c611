/*
 * Parses listing entries and a promo block from JSON. parse fetches three arrays by
 * resource-string keys, and toList turns each element into a ClassBc whose tag "O", "N" or "F"
 * picks the target list; parsePromo fills the four promo fields on this instance. Every key lookup
 * goes through the Context, which is transient, so a deserialized copy needs setContext before it
 * can parse again.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassBc implements Serializable {

    final String TAG = getClass().getSimpleName();

    transient Context context;

    /**
     * Filled by parse from the first, second and third array; they stay null until parse runs.
     */
    private ArrayList<ClassBc> ListBcsO;
    private ArrayList<ClassBc> ListBcsN;
    private ArrayList<ClassBc> ListBcsFv;

    private String id;
    private String fname;
    private String src;
    private String cbm;
    private String pic;
    private String dc;
    private String v;
    private String ppv;
    private String strt;
    private String lct;
    private String alias;

    /**
     * Set only by parsePromo, on the instance it is called on rather than on list items.
     */
    private String promId;
    private String promTxt;
    private String promImg;
    private String promTxtBtm;

    public ClassBc() {
    }

    public ClassBc(Context context) {
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public String getSrc() {
        return src;
    }

    public String getCbm() {
        return cbm;
    }

    public String getPic() {
        return pic;
    }

    public String getDc() {
        return dc;
    }

    public String getV() {
        return v;
    }

    public String getPpv() {
        return ppv;
    }

    public String getStrt() {
        return strt;
    }

    public String getLct() {
        return lct;
    }

    public ArrayList<ClassBc> getListBcsO() {
        return ListBcsO;
    }

    public ArrayList<ClassBc> getListBcsN() {
        return ListBcsN;
    }

    public ArrayList<ClassBc> getListBcsFv() {
        return ListBcsFv;
    }

    public String getPromId() {
        return promId;
    }

    public String getPromTxt() {
        return promTxt;
    }

    public String getPromImg() {
        return promImg;
    }

    public String getPromTxtBtm() {
        return promTxtBtm;
    }

    public void parse(JSONObject json) {
        ListBcsO = new ArrayList<>();
        ListBcsN = new ArrayList<>();
        ListBcsFv = new ArrayList<>();

        JSONArray arrayO;
        JSONArray arrayN;
        JSONArray arrayFV;
        try {
            // All three arrays are fetched before any conversion, so one missing key makes the
            // catch skip every toList call and leaves all three lists empty.
            arrayO = json.getJSONArray(context.getResources().getString(R.string.bc_nm1));
            arrayN = json.getJSONArray(context.getResources().getString(R.string.bc_nm2));
            arrayFV = json.getJSONArray(context.getResources().getString(R.string.bc_nm3));

            toList(arrayO, "O");
            toList(arrayN, "N");
            toList(arrayFV, "F");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toList(JSONArray array, String opt) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);

                // Items come from the no-arg constructor, so they carry data but no context or
                // lists.
                ClassBc item = new ClassBc();
                // optString gives an empty string for absent keys, so a sparse element still
                // yields an item with non-null fields.
                item.id = obj.optString(context.getResources().getString(R.string.b_id));
                item.fname = obj.optString(context.getResources().getString(R.string.b_nm));
                item.src = obj.optString(context.getResources().getString(R.string.b_sr));
                item.cbm = obj.optString(context.getResources().getString(R.string.b_cbm));
                item.strt = obj.optString(context.getResources().getString(R.string.b_str));
                item.pic = obj.optString(context.getResources().getString(R.string.b_pc));
                item.dc = obj.optString(context.getResources().getString(R.string.b_dc));
                item.v = obj.optString(context.getResources().getString(R.string.b_v));
                item.ppv = obj.optString(context.getResources().getString(R.string.b_pv));
                item.lct = obj.optString(context.getResources().getString(R.string.b_lct));
                item.alias = obj.optString(context.getResources().getString(R.string.b_alis));

                // Any tag other than "O", "N" or "F" builds the item but adds it nowhere.
                if (opt.equals("O")) {
                    ListBcsO.add(item);
                } else if (opt.equals("N")) {
                    ListBcsN.add(item);
                } else if (opt.equals("F")) {
                    ListBcsFv.add(item);
                }

            } catch (JSONException e) {
                // A malformed element is skipped and later elements still load.
                e.printStackTrace();
            }
        }
    }

    /**
     * A null promo leaves the promo fields as they were; absent keys become empty strings.
     */
    public void parsePromo(JSONObject promo) {
        if (promo != null) {
            promId = promo.optString(context.getResources().getString(R.string.prom_id));
            promTxt = promo.optString(context.getResources().getString(R.string.prom_txt));
            promImg = promo.optString(context.getResources().getString(R.string.prom_img));
            promTxtBtm = promo.optString(context.getResources().getString(R.string.prom_txt_btn));
        }
    }

    /**
     * Sets the context only when none is held, so after deserialization the first call restores it
     * and later calls change nothing.
     */
    public void setContext(Context context) {
        if (this.context == null)
            this.context = context;
    }
}
