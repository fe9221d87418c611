/*
 * Builds one list of viewers from two sources and joins them. parse turns a JSON array into
 * ListVwBot entries with fixed default id, type and level. parsePayload turns a JSON reply string,
 * holding an object of viewer objects, into ListVwPayload, dropping duplicates and type "2".
 * mergeList then puts payload entries first and bot entries after into ListVws. parse must run
 * before mergeList or btSz, since both read ListVwBot.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassViewer implements Serializable {
    final String TAG = this.getClass().getSimpleName();
    /**
     * Transient, so it is null after deserialization until setContext supplies one; every parse
     * step needs it for resource keys.
     */
    transient Context context;

    String id, name, pc, lvl, tipe, lvlPc;
    ArrayList<ClassViewer> ListVwBot, ListVwPayload;
    ArrayList<ClassViewer> ListVws;

    public ClassViewer() {
    }

    public ClassViewer(Context context) {
        this.context = context;
        // ListVws is only created here, and mergeList appends to it when no payload was parsed.
        ListVws = new ArrayList<>();
    }

    public void setContext(Context context) {
        if (this.context == null)
            this.context = context;
    }

    public String getName() {
        return name;
    }

    public String getPc() {
        return pc;
    }

    public String getId() {
        return id;
    }

    public String getLvl() {
        return lvl;
    }

    public String getLvlPc() {
        return lvlPc;
    }

    public String getTipe() {
        return tipe;
    }

    public ArrayList<ClassViewer> getListVws() {
        return ListVws;
    }

    /**
     * Only name and pc come from the JSON. id "-1", tipe "1", level "newbie" and its icon are
     * fixed for every bot entry. Each call replaces ListVwBot.
     */
    public void parse(JSONArray array) {
        ListVwBot = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                ClassViewer item = new ClassViewer();
                item.name = obj.optString(context.getResources().getString(R.string.vw_nme));
                item.pc = obj.optString(context.getResources().getString(R.string.vw_pc));
                item.id = "-1";
                item.tipe = "1";
                item.lvl = "newbie";
                item.lvlPc = "icn_newbie01.png";

                ListVwBot.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * If the reply is not JSON or lacks the root key, the JSONException is caught and
     * ListVwPayload stays empty but non-null, so mergeList still takes its payload branch.
     */
    public void parsePayload(String result) {
        ListVwPayload = new ArrayList<>();

        try {
            JSONObject rootObj = new JSONObject(result).
                    getJSONObject(context.getResources().getString(R.string.ws_vw_nme));

            if (rootObj != null) {

                Iterator<String> iter = rootObj.keys();
                while (iter.hasNext()) {
                    String idx = iter.next();
                    JSONObject item = rootObj.getJSONObject(idx);

                    ClassViewer viewer = new ClassViewer();
                    // A missing or empty id becomes "-1", the same id bot entries get.
                    if (item.optString(context.getResources().getString(R.string.ws_id)).equals(""))
                        viewer.id = "-1";
                    else
                        viewer.id = item.optString(context.getResources().getString(R.string.ws_id));

                    if (item.optString(context.getResources().getString(R.string.ws_lvl)).equals(""))
                        viewer.lvl = "newbie";
                    else
                        viewer.lvl = item.optString(context.getResources().getString(R.string.ws_lvl));

                    viewer.pc = item.optString(context.getResources().getString(R.string.ws_pc));
                    viewer.name = item.optString(context.getResources().getString(R.string.ws_nme));
                    viewer.tipe = item.optString(context.getResources().getString(R.string.ws_tp));

                    // skip duplicates and entries of type "2"
                    if (isUniqe(viewer, ListVwPayload)) {
                        if (!viewer.getTipe().equals("2"))
                            ListVwPayload.add(viewer);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when an entry with equal id and equal name is already in the list. Example:
     * two payload viewers without an id and with the same name both get "-1", so the second is
     * dropped, while the same name with different ids keeps both. An empty list returns true.
     */
    private boolean isUniqe(ClassViewer item, ArrayList<ClassViewer> LData) {
        if (LData.size() > 0) {

            for (int i = 0; i < LData.size(); i++) {
                if (item.getId().equals(LData.get(i).getId()) && item.getName().equals(LData.get(i).getName())) {
                    return false;
                }
            }

            return true;

        } else {
            return true;
        }
    }

    /**
     * Payload first, then bots. With a payload, ListVws becomes the very same list object as
     * ListVwPayload. Each call appends the bots again, so calling twice duplicates them.
     */
    public void mergeList() {
        if (ListVwPayload != null) {
            ListVwPayload.addAll(ListVwBot);
            ListVws = ListVwPayload;
        } else {
            ListVws.addAll(ListVwBot);
        }

    }

    /**
     * Number of bot entries; throws if parse has not run.
     */
    public int btSz() {
        return ListVwBot.size();
    }
}
