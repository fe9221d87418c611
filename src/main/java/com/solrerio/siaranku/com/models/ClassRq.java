/*
 * Parses a JSON array of requests into a fresh list of child ClassRq items. Each item holds tid,
 * req, sender, cn and stt strings read under keys taken from string resources, plus a 1-based
 * position. The parent needs a context before parse, either from the public constructor or from
 * setContext after deserialization. setStt lets a caller change one item's status after parsing.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRq implements Serializable {
    String pos;   //position
    String tid;   //request id
    String req;   //request
    String sender;  //sender id
    String cn;   //coin
    String stt;   //status

    ArrayList<ClassRq> ListReqs;

    transient Context context;

    private ClassRq() {
    }

    public ClassRq(Context cnx){
        context = cnx;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }

    public String getPos() {
        return pos;
    }

    public String getTid() {
        return tid;
    }

    public String getReq() {
        return req;
    }

    public String getSender() {
        return sender;
    }

    public String getCn() {
        return cn;
    }

    public String getStt() {
        return stt;
    }

    public ArrayList<ClassRq> getListReqs() {
        return ListReqs;
    }

    public void parse(final JSONArray array) {
        ListReqs = new ArrayList<ClassRq>();
        for (int i = 0; i < array.length(); i++) {
            try {
                final JSONObject req = array.getJSONObject(i);

                ClassRq rq = new ClassRq();
                // Position follows the array index, not the count of items kept. For [obj, 5,
                // obj], the second entry is not an object and is skipped, so the kept items get
                // positions "1" and "3".
                rq.pos = ""+ (i+1);
                rq.tid = req.optString(context.getResources().getString(R.string.rq_id));
                rq.req = req.optString(context.getResources().getString(R.string.rq_rq));
                rq.sender = req.optString(context.getResources().getString(R.string.rq_sdr));
                rq.cn = req.optString(context.getResources().getString(R.string.rq_cn));
                rq.stt = req.optString(context.getResources().getString(R.string.rq_stt));

                ListReqs.add(rq);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void setContext(Context cnx){
        if(context == null)
            context = cnx;
    }
}
