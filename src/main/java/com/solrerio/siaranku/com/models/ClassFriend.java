/*
 * Turns a JSON array of friend entries into child ClassFriend objects held on a parent instance,
 * in one list for pending entries and one for confirmed friends. The parent must be built with the
 * Context constructor, because parse reads the JSON key names from string resources through that
 * context and appends to the lists that constructor creates. A parse call with "pending" or "list"
 * replaces only its own list and leaves the other as it was. clearR and clearL empty a list in
 * place and return that same list.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassFriend implements Serializable {

    String id;
    String name;
    String pc;
    String type;

    /**
     * R collects entries typed "pending" and L collects entries typed "friend". Children created
     * by parse leave both lists null.
     */
    ArrayList<ClassFriend> ListFriendR, ListFriendL;

    transient Context context;

    public ClassFriend(Context cnx) {
        context = cnx;
        ListFriendR = new ArrayList<ClassFriend>();
        ListFriendL = new ArrayList<ClassFriend>();
    }

    public ClassFriend() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPc() {
        return pc;
    }

    public String getType() {
        return type;
    }

    public ArrayList<ClassFriend> getListFriendR() {
        return ListFriendR;
    }

    public ArrayList<ClassFriend> getListFriendL() {
        return ListFriendL;
    }

    public void parse(final JSONArray array, final String opt) {
        // Any opt other than "pending" or "list" resets no list and adds nothing, although each
        // entry is still read.
        switch (opt) {
            case "pending":
                ListFriendR = new ArrayList<ClassFriend>();
                break;
            case "list":
                ListFriendL = new ArrayList<ClassFriend>();
                break;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);

                ClassFriend friend = new ClassFriend();
                friend.id = obj.optString(context.getResources().getString(R.string.fl_id));
                friend.name = obj.optString(context.getResources().getString(R.string.fl_nme));
                friend.pc = obj.optString(context.getResources().getString(R.string.fl_pc));

                switch (opt){
                    case "pending":
                        friend.type = "pending";
                        ListFriendR.add(friend);
                        break;
                    case "list":
                        friend.type = "friend";
                        ListFriendL.add(friend);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ClassFriend> clearR() {
        ListFriendR.clear();
        return ListFriendR;
    }

    public ArrayList<ClassFriend> clearL() {
        ListFriendL.clear();
        return ListFriendL;
    }

}
