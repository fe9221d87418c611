/*
 * Keeps two lists: parse appends one ClassEmo per JSON element with the id and pc read by
 * resource-string keys, and getFaces appends five fixed face entries named by image file. The
 * public constructor creates both lists, while list items come from the private constructor and
 * have neither lists nor context.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassEmo implements Serializable {
    transient Context context;

    ArrayList<ClassEmo> ListEmos;
    ArrayList<ClassEmo> ListFaces;

    String id;
    String pc;
    int idFace;

    private ClassEmo() {
    }

    public ClassEmo(Context context) {
        this.context = context;
        ListEmos = new ArrayList<>();
        ListFaces = new ArrayList<>();
    }

    /*getter*/
    public String getId() {
        return id;
    }

    public String getPc() {
        return pc;
    }

    public int getIdFace() {
        return idFace;
    }

    public ArrayList<ClassEmo> getListEmos() {
        return ListEmos;
    }

    public ArrayList<ClassEmo> getListFaces() {
        return ListFaces;
    }

    /**
     * Appends without clearing ListEmos, so parsing two arrays of 3 elements leaves 6 entries; a
     * bad element is skipped.
     */
    public void parse(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                ClassEmo item;

                item = new ClassEmo();
                item.id = obj.optString(context.getResources().getString(R.string.emo_id));
                item.pc = obj.optString(context.getResources().getString(R.string.emo_pic));
                item.idFace = 0;
                ListEmos.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns nothing: it adds to ListFaces, and each call appends another five, so the list grows
     * by five per call.
     */
    public void getFaces() {
        ClassEmo face0;
        ClassEmo face1;
        ClassEmo face2;
        ClassEmo face3;
        ClassEmo face4;

        face0 = new ClassEmo();
        face1 = new ClassEmo();
        face2 = new ClassEmo();
        face3 = new ClassEmo();
        face4 = new ClassEmo();

        // Face entries set only pc; their id stays null and idFace 0.
        face0.pc = "img_default_face.jpg";
        face1.pc = "face_mustache.png";
        face2.pc = "face_mustache2.png";
        face3.pc = "face_mask.png";
        face4.pc = "face_clown.png";

        ListFaces.add(face0);
        ListFaces.add(face1);
        ListFaces.add(face2);
        ListFaces.add(face3);
        ListFaces.add(face4);
    }


}
