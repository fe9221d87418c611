/*
 * Keeps the current user's profile fields as strings in a private SharedPreferences file whose
 * name comes from a string resource. The constructor resolves fifteen preference keys from
 * resources. Each field then has one setter that puts the value and commits at once, and one
 * getter that returns "" when the value is unset. clear empties the whole file. Other instances
 * built from the same resources open the same file, so a value committed through one instance can
 * be read through another.
 */
package com.solrerio.siaranku.com.caches;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrerio.siaranku.com.R;

public class SiarankuUser {

    /**
     * The class does not implement Serializable, so the transient markers here and below have no
     * effect.
     */
    private transient Context context;

    /**
     * Each of these holds a preference key name read from resources, not the user's data.
     */
    private String KEY_US_ID;
    private String KEY_US_NM;
    private String KEY_US_CN;
    private String KEY_US_GD;
    private String KEY_US_TN;
    private String KEY_US_NFR;
    private String KEY_US_NFL;
    private String KEY_US_NFS;
    private String KEY_US_LK;
    private String KEY_US_PC;
    private String KEY_US_LV;
    private String KEY_US_ST;
    private String KEY_US_BC_ST;
    private String KEY_US_REF_ID;
    private String KEY_US_GACHA;

    /**
     * Names the preferences file, which is separate from SiarankuConfiguration's file when the two
     * resources differ.
     */
    private String KEY_PREF_NAME;

    private transient SharedPreferences siarankuUser;
    private transient SharedPreferences.Editor editor;

    public SiarankuUser(Context context) {
        this.context = context;

        this.KEY_US_ID = this.context.getResources().getString(R.string.key_us_uid);
        this.KEY_US_NM = this.context.getResources().getString(R.string.key_us_nm);
        this.KEY_US_CN = this.context.getResources().getString(R.string.key_us_cn);
        this.KEY_US_GD = this.context.getResources().getString(R.string.key_us_gd);
        this.KEY_US_TN = this.context.getResources().getString(R.string.key_us_tn);
        this.KEY_US_NFR = this.context.getResources().getString(R.string.key_us_nfr);
        this.KEY_US_NFL = this.context.getResources().getString(R.string.key_us_nfl);
        this.KEY_US_NFS = this.context.getResources().getString(R.string.key_us_nfs);
        this.KEY_US_LK = this.context.getResources().getString(R.string.key_us_lk);
        this.KEY_US_PC = this.context.getResources().getString(R.string.key_us_pc);
        this.KEY_US_LV = this.context.getResources().getString(R.string.key_us_lv);
        this.KEY_US_ST = this.context.getResources().getString(R.string.key_us_st);
        this.KEY_US_BC_ST = this.context.getResources().getString(R.string.key_us_bc_st);
        this.KEY_US_REF_ID = this.context.getResources().getString(R.string.key_us_ref);
        this.KEY_US_GACHA = this.context.getResources().getString(R.string.key_us_gacha);

        this.KEY_PREF_NAME = this.context.getResources().getString(R.string.key_us_name);

        this.siarankuUser = this.context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // One editor is shared by every setter and by clear.
        this.editor = siarankuUser.edit();
    }

    //setter

    public void setUsID (String data){
        editor.putString(KEY_US_ID, data);
        // commit blocks until the value is written and ignores the boolean result. Each setter
        // below follows this same put-then-commit pattern for its own key.
        editor.commit();
    }

    public void setUsNM (String data){
        editor.putString(KEY_US_NM, data);
        editor.commit();
    }

    public void setUsCN (String data){
        editor.putString(KEY_US_CN, data);
        editor.commit();
    }

    public void setUsTN (String data){
        editor.putString(KEY_US_TN, data);
        editor.commit();
    }

    public void setUsNFR (String data){
        editor.putString(KEY_US_NFR, data);
        editor.commit();
    }

    public void setUsNFL (String data){
        editor.putString(KEY_US_NFL, data);
        editor.commit();
    }

    public void setUsPC (String data){
        editor.putString(KEY_US_PC, data);
        editor.commit();
    }

    public void setUsST (String data){
        editor.putString(KEY_US_ST, data);
        editor.commit();
    }

    public void setUsNFS (String data){
        editor.putString(KEY_US_NFS, data);
        editor.commit();
    }

    public void setUsGD(String data){
        editor.putString(KEY_US_GD, data);
        editor.commit();
    }

    public void setUsLV (String data){
        editor.putString(KEY_US_LV, data);
        editor.commit();
    }

    public void setUsLK (String data){
        editor.putString(KEY_US_LK, data);
        editor.commit();
    }

    public void setUsBcST (String data){
        editor.putString(KEY_US_BC_ST, data);
        editor.commit();
    }

    public void setUsGacha (String data){
        editor.putString(KEY_US_GACHA, data);
        editor.commit();
    }

    public void setUsRefID (String data){
        editor.putString(KEY_US_REF_ID, data);
        editor.commit();
    }

    //getter
    public String getUsID(){
        // Returns "" when no user id has been stored, for example right after clear.
        return siarankuUser.getString(KEY_US_ID, "");
    }

    public String getUsNM (){
        return siarankuUser.getString(KEY_US_NM, "");
    }

    public String getUsCN() {
        return siarankuUser.getString(KEY_US_CN, "");
    }

    public String getUsTN (){
        return siarankuUser.getString(KEY_US_TN, "");
    }

    public String getUsNFR (){
        return siarankuUser.getString(KEY_US_NFR, "");
    }

    public String getUsNFL (){
        return siarankuUser.getString(KEY_US_NFL, "");
    }

    public String getUsPC (){
        return siarankuUser.getString(KEY_US_PC, "");
    }

    public String getUsST (){
        return siarankuUser.getString(KEY_US_ST, "");
    }

    public String getUsNFS (){
        return siarankuUser.getString(KEY_US_NFS, "");
    }

    public String getUsGD (){
        return siarankuUser.getString(KEY_US_GD, "");
    }

    public String getUsLV (){
        return siarankuUser.getString(KEY_US_LV, "");
    }

    public String getUsLK (){
        return siarankuUser.getString(KEY_US_LK, "");
    }

    public String getUsBcST (){
        return siarankuUser.getString(KEY_US_BC_ST, "");
    }

    public String getUsRefID(){
        return siarankuUser.getString(KEY_US_REF_ID, "");
    }

    public String getUsGacha() {
        return siarankuUser.getString(KEY_US_GACHA, "");
    }

    /**
     * The editor applies clear before any puts in the same commit. Because each setter commits
     * right away, nothing is pending, so every key in this user file is removed. Only the file
     * opened in the constructor is affected.
     */
    public void clear (){
        editor.clear();
        editor.commit();
    }
}
