/*
 * Turns a JSON array of banner objects into a list of ClassBanner items whose id, nwId and pc are
 * read by resource-string keys through the Context.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassBanner implements Serializable {
    final String TAG = getClass().getSimpleName();

    transient Context context;

    ArrayList<ClassBanner> ListBanners;

    String nwId;
    String pc;
    String id;

    public ClassBanner() {
    }

    public ClassBanner(Context context) {
        this.context = context;
    }

    /*getter*/
    public String getId() {
        return id;
    }

    public String getNwId() {
        return nwId;
    }

    public String getPc() {
        return pc;
    }

    public ArrayList<ClassBanner> getListBanners() {
        return ListBanners;
    }

    /**
     * Replaces the list on each call; an element that is not an object is skipped and the rest
     * still load.
     */
    public void parse(JSONArray array) {
        ListBanners = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                // Items use the no-arg constructor and hold no context.
                ClassBanner item = new ClassBanner();

                // optString yields an empty string for a missing key, so every item gets non-null
                // fields.
                item.id = obj.optString(context.getResources().getString(R.string.bn_id));
                item.nwId = obj.optString(context.getResources().getString(R.string.bn_nwi));
                item.pc = obj.optString(context.getResources().getString(R.string.bn_pc));

                ListBanners.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
