/*
 * Parses a JSON object holding four arrays into four lists of child ClassSpender items, each with
 * uid, nme, pic and nSpend strings. The four key names f1 to f4 are read from string resources
 * once, in the Context constructor. They serve both as keys into the object and as tags telling
 * toList which list to fill. parse must run on an instance built with that constructor; the
 * private constructor is used for children, which get no keys, context or lists.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSpender implements Serializable {

    private String uid;
    private String nme;
    private String pic;
    private String nSpend;
    /**
     * Set only by the Context constructor and not transient, so they survive serialization while
     * context does not.
     */
    private String f1, f2, f3, f4;

    private ArrayList<ClassSpender> ListSpenderD, ListSpenderW, ListSpenderM, ListSpenderA;

    transient Context context;

    private ClassSpender() {
    }

    public ClassSpender(Context cnx) {
        context = cnx;

        f1 = context.getResources().getString(R.string.spd_f1);
        f2 = context.getResources().getString(R.string.spd_f2);
        f3 = context.getResources().getString(R.string.spd_f3);
        f4 = context.getResources().getString(R.string.spd_f4);

    }

    public String getUid() {
        return uid;
    }

    public String getNme() {
        return nme;
    }

    public String getPic() {
        return pic;
    }

    public String getnSpend() {
        return nSpend;
    }

    public ArrayList<ClassSpender> getListSpenderD() {
        return ListSpenderD;
    }

    public ArrayList<ClassSpender> getListSpenderW() {
        return ListSpenderW;
    }

    public ArrayList<ClassSpender> getListSpenderM() {
        return ListSpenderM;
    }

    public ArrayList<ClassSpender> getListSpenderA() {
        return ListSpenderA;
    }

    public void parse(final JSONObject objS) {

        ListSpenderD = new ArrayList<ClassSpender>();
        ListSpenderW = new ArrayList<ClassSpender>();
        ListSpenderM = new ArrayList<ClassSpender>();
        ListSpenderA = new ArrayList<ClassSpender>();

        try {
            // All four arrays are fetched before any is converted, so one missing or non-array key
            // sends control to the catch with every list left empty.
            JSONArray arrayD = objS.getJSONArray(f1);
            JSONArray arrayW = objS.getJSONArray(f2);
            JSONArray arrayM = objS.getJSONArray(f3);
            JSONArray arrayA = objS.getJSONArray(f4);

            toList(arrayD, f1);
            toList(arrayW, f2);
            toList(arrayM, f3);
            toList(arrayA, f4);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * opt is compared with f1 to f4 in order, and the first match picks the list; an opt equal to
     * none of them adds nothing.
     */
    void toList(final JSONArray array, final String opt) {
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject obj = array.getJSONObject(i);

                ClassSpender spd = new ClassSpender();

                spd.uid = obj.optString(context.getResources().getString(R.string.spd_id));
                spd.nme = obj.optString(context.getResources().getString(R.string.spd_nme));
                spd.pic = obj.optString(context.getResources().getString(R.string.spd_pc));
                spd.nSpend = obj.optString(context.getResources().getString(R.string.spd_spend));

                if (opt.equals(f1))
                    ListSpenderD.add(spd);
                else if (opt.equals(f2))
                    ListSpenderW.add(spd);
                else if (opt.equals(f3))
                    ListSpenderM.add(spd);
                else if (opt.equals(f4))
                    ListSpenderA.add(spd);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills only a null context, as after deserialization. f1 to f4 are not reloaded and keep
     * whatever the constructor set.
     */
    public void setContext(Context cnx) {
        if (context == null)
            context = cnx;
    }

}
