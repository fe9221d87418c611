/*
 * Keeps app-wide settings as strings in a private SharedPreferences file: eight image base URLs, a
 * language and a session id. The file name and every key come from string resources, and they are
 * resolved once in the constructor. Each setter puts one value and commits right away, and each
 * getter returns "" when nothing is stored. Instances built from contexts with the same resources
 * open the same file, so they see each other's committed values. The context, preferences and
 * editor are transient, so only the key strings survive serialization, and the methods need an
 * instance built by the constructor.
 */
package com.solrerio.siaranku.com.caches;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;

public class SiarankuConfiguration implements Serializable {

    private transient Context context;
    /**
     * These fields hold preference key names taken from resources, not the setting values
     * themselves.
     */
    private String KEY_IMG_BC_URL, KEY_IMG_U_URL, KEY_IMG_A_URL, KEY_IMG_G_URL, KEY_IMG_L_URL, KEY_IMG_BN_URL, KEY_IMG_EM_URL, KEY_IMG_BDG_URL,
            KEY_LANG, KEY_SID, KEY_PREF_NAME;
    private transient SharedPreferences siarankuConfig;
    private transient SharedPreferences.Editor editor;

    public SiarankuConfiguration(Context context) {
        this.context = context;
        this.KEY_IMG_BC_URL = context.getResources().getString(R.string.key_img_bc_url);
        this.KEY_IMG_U_URL = context.getResources().getString(R.string.key_img_u_url);
        this.KEY_IMG_A_URL = context.getResources().getString(R.string.key_img_a_url);
        this.KEY_IMG_G_URL = context.getResources().getString(R.string.key_img_g_url);
        this.KEY_IMG_L_URL = context.getResources().getString(R.string.key_img_l_url);
        this.KEY_IMG_BN_URL = context.getResources().getString(R.string.key_img_bn_url);
        this.KEY_IMG_EM_URL = context.getResources().getString(R.string.key_img_em_url);
        this.KEY_IMG_BDG_URL = context.getResources().getString(R.string.key_img_bgd_url);
        this.KEY_LANG = context.getResources().getString(R.string.key_lang);
        this.KEY_SID = context.getResources().getString(R.string.key_sid);
        this.KEY_PREF_NAME = context.getResources().getString(R.string.key_configuration_name);
        // MODE_PRIVATE limits the file to this app. Calls with the same name return the same
        // shared preferences object.
        this.siarankuConfig = this.context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
        // All setters share this one editor, and each commit writes whatever puts are pending on
        // it.
        this.editor = siarankuConfig.edit();
    }

    public void setImgBcUrl(String url) {
        editor.putString(KEY_IMG_BC_URL, url);
        // commit writes to disk synchronously on the calling thread. Its boolean success result is
        // ignored.
        editor.commit();
    }

    public void setImgBnUrl (String url){
        editor.putString(KEY_IMG_BN_URL, url);
        editor.commit();
    }

    public void setImgUsUrl(String url) {
        editor.putString(KEY_IMG_U_URL, url);
        editor.commit();
    }

    public void setImgAUrl(String url){
        editor.putString(KEY_IMG_A_URL, url);
        editor.commit();
    }

    public void setImgGUrl (String url){
        editor.putString(KEY_IMG_G_URL, url);
        editor.commit();
    }

    public void setImgLUrl (String url){
        editor.putString(KEY_IMG_L_URL, url);
        editor.commit();
    }

    /**
     * The session id is stored under KEY_SID.
     */
    public void setSd (String sid){
        editor.putString(KEY_SID, sid);
        editor.commit();
    }

    public void setImgEmUrl (String url){
        editor.putString(KEY_IMG_EM_URL, url);
        editor.commit();
    }

    public void setImgBdgUrl (String url){
        editor.putString(KEY_IMG_BDG_URL, url);
        editor.commit();
    }

    public void setLang(String lang) {
        editor.putString(KEY_LANG, lang);
        editor.commit();
    }

    //getter

    public String getImgBcUrl() {
        // The empty default means an unset value and a stored empty string look the same to
        // callers.
        return siarankuConfig.getString(KEY_IMG_BC_URL, "");
    }

    public String getImgBnUrl(){
        return siarankuConfig.getString(KEY_IMG_BN_URL, "");
    }
    public String getImgUsUrl() {
        return siarankuConfig.getString(KEY_IMG_U_URL, "");
    }

    public String getImgAUrl (){
        return siarankuConfig.getString(KEY_IMG_A_URL, "");
    }

    public String getImgGUrl (){
        return siarankuConfig.getString(KEY_IMG_G_URL, "");
    }

    public String getImgLUrl (){
        return siarankuConfig.getString(KEY_IMG_L_URL, "");
    }

    public String getImgEmUrl (){
        return siarankuConfig.getString(KEY_IMG_EM_URL, "");
    }

    public String getImgBdgUrl (){
        return siarankuConfig.getString(KEY_IMG_BDG_URL, "");
    }

    public String getSd (){
        return siarankuConfig.getString(KEY_SID, "");
    }

    public String getLang() {
        return siarankuConfig.getString(KEY_LANG, "");
    }
}
