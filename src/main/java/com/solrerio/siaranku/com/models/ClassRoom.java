/*
 * Holds one room's state as strings and fills it from JSON through three parse methods, each
 * setting a different subset of fields and leaving the rest as they were. The three-argument parse
 * fills the full room view from a room object plus optional user and share objects. parseGL fills
 * a smaller set plus alias. The one-argument parse refreshes only olSt, bnStt, isFLW and gd. All
 * key names come from string resources through context, so the instance needs a context before any
 * parse, from the Context constructor or from setContext after deserialization.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.util.Log;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassRoom implements Serializable {
    /**
     * Every field is the raw string from optString, so numbers and flags stay unconverted and a
     * missing key reads as an empty string.
     */
    private String olSt;
    private String id;
    private String nme;
    private String desc;
    private String pc;
    private String ws;
    private String rmId;
    private String isFLW;
    private String vw;
    private String gd;
    private String lv;
    private String sRtsp;
    private String sRtmp;
    private String sHls;
    private String lvName;
    private String src;
    private String usrNme;
    private String usrCoin;
    private String usrPc;
    private String usrPcLvl;
    private String usrLvl;
    private String usrIdEc;
    private String shrTtl;
    private String shrTxt;
    private String shrPc;
    private String bnStt;
    private String alias;
    private String prevPc;
    private String nextPc;

    final String TAG = getClass().getSimpleName();

    /**
     * Transient because a Context cannot be serialized. After deserialization it is null until
     * setContext runs.
     */
    transient Context context;

    public ClassRoom() {
    }

    public ClassRoom(Context cnx) {
        context = cnx;
    }

    public String getOlSt() {
        return olSt;
    }

    public String getId() {
        return id;
    }

    public String getNme() {
        return nme;
    }

    public String getDesc() {
        return desc;
    }

    public String getPc() {
        return pc;
    }

    public String getWs() {
        return ws;
    }

    public String getRmId() {
        return rmId;
    }

    public String getIsFLW() {
        return isFLW;
    }

    public String getVw() {
        return vw;
    }

    public String getGd() {
        return gd;
    }

    public String getLv() {
        return lv;
    }

    public String getsRtsp() {
        return sRtsp;
    }

    public String getsRtmp() {
        return sRtmp;
    }

    public String getsHls() {
        return sHls;
    }

    public String getLvName() {
        return lvName;
    }

    public String getSrc() {
        return src;
    }

    public String getUsrNme() {
        return usrNme;
    }

    public String getUsrCoin() {
        return usrCoin;
    }

    public String getUsrPc() {
        return usrPc;
    }

    public String getUsrPcLvl() {
        return usrPcLvl;
    }

    public String getUsrLvl() {
        return usrLvl;
    }

    public String getUsrIdEc() {
        return usrIdEc;
    }

    public String getShrTtl() {
        return shrTtl;
    }

    public String getShrTxt() {
        return shrTxt;
    }

    public String getShrPc() {
        return shrPc;
    }

    public String getBnStt() {
        return bnStt;
    }

    public String getAlias() {
        return alias;
    }

    public String getNextPc() {
        return nextPc;
    }

    public String getPrevPc() {
        return prevPc;
    }

    /**
     * objR is required and used directly. objU and objS may be null, in which case the user and
     * share fields keep their previous values, which are null on a fresh instance.
     */
    public void parse(final JSONObject objR, final JSONObject objU, final JSONObject objS) {

        olSt = objR.optString(context.getResources().getString(R.string.er_olS));
        id = objR.optString(context.getResources().getString(R.string.er_id));
        nme = objR.optString(context.getResources().getString(R.string.er_nme));
        desc = objR.optString(context.getResources().getString(R.string.er_dc));
        pc = objR.optString(context.getResources().getString(R.string.er_pc));
        ws = objR.optString(context.getResources().getString(R.string.er_ws));
        rmId = objR.optString(context.getResources().getString(R.string.er_rm_nm));
        isFLW = objR.optString(context.getResources().getString(R.string.er_st_fol));
        vw = objR.optString(context.getResources().getString(R.string.er_v));
        gd = objR.optString(context.getResources().getString(R.string.er_gd));
        lv = objR.optString(context.getResources().getString(R.string.er_lv));
        sRtsp = objR.optString(context.getResources().getString(R.string.er_rtsp));
        sRtmp = objR.optString(context.getResources().getString(R.string.er_rtmp));
        sHls = objR.optString(context.getResources().getString(R.string.er_hls));
        lvName = objR.optString(context.getResources().getString(R.string.er_lvel));
        src = objR.optString(context.getResources().getString(R.string.er_src));
        // prevPc and nextPc are set only here; parseGL and the one-argument parse leave them
        // untouched.
        prevPc = objR.optString(context.getResources().getString(R.string.er_prev));
        nextPc = objR.optString(context.getResources().getString(R.string.er_next));

        if (objU != null) {
            usrNme = objU.optString(context.getResources().getString(R.string.er_usrname));
            usrCoin = objU.optString(context.getResources().getString(R.string.er_usrcn));
            usrPc = objU.optString(context.getResources().getString(R.string.er_usrpc));
            usrPcLvl = objU.optString(context.getResources().getString(R.string.er_usrpclvl));
            usrLvl = objU.optString(context.getResources().getString(R.string.er_usrlvl));
            usrIdEc = objU.optString(context.getResources().getString(R.string.er_usridec));
        }

        if (objS != null) {
            shrTtl = objS.optString(context.getResources().getString(R.string.er_shrttl));
            shrTxt = objS.optString(context.getResources().getString(R.string.er_shrtxt));
            shrPc = objS.optString(context.getResources().getString(R.string.er_shrpc));
        }

        // Logs at debug level, one per line, the room fields read from objR, but not the user or
        // share fields.
        Log.d(TAG, "parse: " + olSt + "\n" + id + "\n" + nme + "\n" + desc + "\n" +
                pc + "\n" + ws + "\n" + rmId + "\n" + isFLW + "\n" + vw + "\n" + gd + "\n" + lv + "\n" + sRtsp + "\n" + sRtmp + "\n" + sHls + "\n");
    }

    /**
     * Sets id, rmId, alias, nme, pc, ws, vw, gd, lv and lvName from room, but never olSt, the
     * stream URLs or the user fields, so those stay null unless another parse set them. A null
     * share leaves the share fields unchanged.
     */
    public void parseGL(final JSONObject room, final JSONObject share) {

        id = room.optString(context.getResources().getString(R.string.er_id));
        rmId = room.optString(context.getResources().getString(R.string.er_rm_nm));
        // alias is read only here; neither parse overload sets it.
        alias = room.optString(context.getResources().getString(R.string.er_als));
        nme = room.optString(context.getResources().getString(R.string.er_nme));
        pc = room.optString(context.getResources().getString(R.string.er_pc));
        ws = room.optString(context.getResources().getString(R.string.er_ws));
        vw = room.optString(context.getResources().getString(R.string.er_v));
        gd = room.optString(context.getResources().getString(R.string.er_gd));
        lv = room.optString(context.getResources().getString(R.string.er_lv));
        lvName = room.optString(context.getResources().getString(R.string.er_lvel));

        if (share != null){
            shrTtl = share.optString(context.getResources().getString(R.string.er_shrttl));
            shrTxt = share.optString(context.getResources().getString(R.string.er_shrtxt));
            shrPc = share.optString(context.getResources().getString(R.string.er_shrpc));
        }

    }

    /**
     * Overwrites just the four status fields. This lets it refresh a room already filled by the
     * three-argument parse without touching its names, URLs or user data.
     */
    public void parse(final JSONObject room){
        olSt = room.optString(context.getResources().getString(R.string.er_olS));
        // bnStt is set only by this overload.
        bnStt = room.optString(context.getResources().getString(R.string.er_bnStt));
        isFLW = room.optString(context.getResources().getString(R.string.er_st_fol));
        gd = room.optString(context.getResources().getString(R.string.er_gd));
    }


    /**
     * Keeps an existing context and fills only a null one, as after deserialization. Passing a new
     * context to an instance that already has one has no effect.
     */
    public void setContext(Context cnx) {
        if (context == null)
            context = cnx;
    }
}
