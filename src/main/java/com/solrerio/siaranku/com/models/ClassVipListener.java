/*
 * Parses a JSON array of VIP listener entries into ListBVips, one data-only instance per element,
 * with every field read under a key taken from string resources. A Context is needed for those
 * keys; setContext restores one after deserialization.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassVipListener implements Serializable {

    final String TAG = this.getClass().getSimpleName();
    transient Context context;

    String id,nme,pc,rnk,pos;

    ArrayList<ClassVipListener> ListBVips;

    public ClassVipListener() {
    }

    public ClassVipListener(Context context) {
        this.context = context;
    }

    public String getPos() {
        return pos;
    }

    public String getId() {
        return id;
    }

    public String getNme() {
        return nme;
    }

    public String getPc() {
        return pc;
    }

    public String getRnk() {
        return rnk;
    }

    public ArrayList<ClassVipListener> getListBVips() {
        return ListBVips;
    }

    /**
     * Each call replaces the list. Entries keep array order with pos kept as a string, missing
     * fields become "", and an element that is not an object is logged and skipped.
     */
    public void parse(JSONArray array){
        ListBVips = new ArrayList<>();

        for(int i = 0; i < array.length(); i++){
            try {
                JSONObject obj = array.getJSONObject(i);

                ClassVipListener item = new ClassVipListener();
                item.pos = obj.optString(context.getResources().getString(R.string.vp_pos));
                item.id = obj.optString(context.getResources().getString(R.string.vp_id));
                item.nme = obj.optString(context.getResources().getString(R.string.vp_nme));
                item.pc = obj.optString(context.getResources().getString(R.string.vp_pc));
                item.rnk = obj.optString(context.getResources().getString(R.string.vp_rk));

                ListBVips.add(item);

            } catch (JSONException e) {
                e.printStackTrace();    }
        }

    }

    /**
     * Only fills a null context, so a context already held is never replaced.
     */
    public void setContext(Context context) {
        if (this.context == null)
            this.context = context;
    }
}
