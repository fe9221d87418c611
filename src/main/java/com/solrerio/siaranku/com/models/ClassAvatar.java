/*
 * Builds two lists of avatar entries from one JSON object: parse fetches two arrays by
 * resource-string keys, and toList turns each element into a new ClassAvatar and appends it to the
 * list its tag names. Only an instance made with a Context can parse, and both lists are rebuilt
 * on each call.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAvatar implements Serializable {

    /**
     * Transient, so it is null on a deserialized copy; every key lookup in parse and toList goes
     * through it.
     */
    transient Context context;

    private ArrayList<ClassAvatar> ListMyAvatars;
    private ArrayList<ClassAvatar> ListAllAvatars;

    private String id;
    private String name;
    private String endTime;
    private String status;

    public ClassAvatar(Context context) {
        this.context = context;
    }

    /**
     * Used only for list items, which hold id, name, endTime and status but no context or lists.
     */
    private ClassAvatar() {
    }

    /*getter*/
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ClassAvatar> getListAllAvatars() {
        return ListAllAvatars;
    }

    public ArrayList<ClassAvatar> getListMyAvatars() {
        return ListMyAvatars;
    }

    public void parse(JSONObject object) {
        ListMyAvatars = new ArrayList<>();
        ListAllAvatars = new ArrayList<>();

        JSONArray arrMyAva;
        JSONArray arrAllAva;
        try {
            // Both arrays are fetched before either is converted, so if either key is missing the
            // catch skips both toList calls and both lists stay empty.
            arrMyAva = object.getJSONArray(context.getString(R.string.ava_my));
            arrAllAva = object.getJSONArray(context.getString(R.string.ava_buy));

            toList(arrMyAva, "myava");
            toList(arrAllAva, "allava");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toList(JSONArray array, String opt) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                ClassAvatar item = new ClassAvatar();

                item.id = obj.optString(context.getString(R.string.ava_id));
                item.name = obj.optString(context.getString(R.string.ava_name));

                // Entries tagged "myava" read their own end time and status; any other tag gets
                // status "N" and an empty end time.
                if (opt.equals("myava")) {
                    item.endTime = obj.optString(context.getString(R.string.ava_endtime));
                    item.status = obj.optString(context.getString(R.string.ava_stt));
                } else {
                    item.status = "N";
                    item.endTime = "";
                }

                switch (opt) {
                    case "myava":
                        ListMyAvatars.add(item);
                        break;
                    case "allava":
                        ListAllAvatars.add(item);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
