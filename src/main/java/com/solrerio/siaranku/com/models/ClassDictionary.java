/*
 * Holds the app's label texts in one of two languages, read from string resources. The constructor
 * keeps the Context, its Resources and a language code; loadLang then picks langId for "id" or
 * langEn for anything else and copies a whole set of resource strings into the label fields, which
 * the getters return. Until loadLang runs every getter returns null. The label fields are plain
 * Strings and survive serialization, but Context and Resources are transient, so a deserialized
 * copy keeps its labels and cannot reload them.
 */
package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.content.res.Resources;

import com.solrerio.siaranku.com.R;

import java.io.Serializable;

public class ClassDictionary implements Serializable {

    /**
     * Transient, so null on a deserialized copy and on one made with the no-arg constructor;
     * loadLang works only on an instance built with a Context.
     */
    transient Context context;
    /**
     * Cached from the context once in the constructor; every getString call in langId and langEn
     * goes through it.
     */
    transient Resources ress;

    /*login-register*/
    private String bck;
    private String selectSignInMethod;
    private String signInWithPhoneNumber;
    private String signUpWithPhoneNumber;
    private String termOfUseAndPrivacy;
    private String declinedPermissionLogin;
    private String processCanceled;
    private String email;
    private String password;

    private String phoneNumber;

    private String name;
    private String passwordHint;

    /*settings*/
    private String profileSetting;

    private String broadcastStatus;
    private String siaranID;
    private String bonusCoinPromo;
    private String photoProfile;
    private String buyAvatar;
    private String login;
    private String signIn;
    private String register;
    private String signUp;
    private String forgetPassword;
    private String coin;
    private String fans;
    private String following;
    private String buyCoin;
    private String friendList;
    private String myIncome;
    private String settings;
    private String profile;
    private String edit;
    private String siaranUrl;
    private String chatHere;
    private String chatWith;
    private String send;
    private String signInWithSiarankuID;
    private String signWithXL;

    /**
     * Language code fixed at construction; there is no setter, so another language needs a new
     * instance.
     */
    private String lang;

    /**
     * Leaves context, resources and language null; such an instance has no way to fill its labels.
     */
    public ClassDictionary() {
    }

    public ClassDictionary(Context context, String lang) {
        this.context = context;
        this.lang = lang;
        // Reads the Resources once here; langId and langEn use this reference rather than the
        // context.
        ress = context.getResources();
    }

    /**
     * This and the other getters just return the stored label; each is null before loadLang and
     * keeps the same String until loadLang runs again.
     */
    public String getBck() {
        return bck;
    }

    public String getSelectSignInMethod() {
        return selectSignInMethod;
    }

    public String getSignInWithPhoneNumber() {
        return signInWithPhoneNumber;
    }

    public String getSignUpWithPhoneNumber() {
        return signUpWithPhoneNumber;
    }

    public String getTermOfUseAndPrivacy() {
        return termOfUseAndPrivacy;
    }

    public String getDeclinedPermissionLogin() {
        return declinedPermissionLogin;
    }

    public String getProcessCanceled() {
        return processCanceled;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public String getLogin() {
        return login;
    }

    public String getSignUp() {
        return signUp;
    }

    public String getForgetPassword() {
        return forgetPassword;
    }

    public String getCoin() {
        return coin;
    }

    public String getFans() {
        return fans;
    }

    public String getFollowing() {
        return following;
    }

    public String getBuyCoin() {
        return buyCoin;
    }

    public String getFriendList() {
        return friendList;
    }

    public String getMyIncome() {
        return myIncome;
    }

    public String getSettings() {
        return settings;
    }

    public String getEdit() {
        return edit;
    }

    public String getSiaranUrl() {
        return siaranUrl;
    }

    public String getChatHere() {
        return chatHere;
    }

    public String getChatWith() {
        return chatWith;
    }

    public String getSend() {
        return send;
    }

    public String getSignInWithSiarankuID() {
        return signInWithSiarankuID;
    }

    public String getSignWithXL() {
        return signWithXL;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSignIn() {
        return signIn;
    }

    public String getProfile() {
        return profile;
    }

    public String getSiaranID() {
        return siaranID;
    }

    public String getBonusCoinPromo() {
        return bonusCoinPromo;
    }

    public String getRegister() {
        return register;
    }

    public String getPhotoProfile() {
        return photoProfile;
    }

    public String getName() {
        return name;
    }

    public String getBroadcastStatus() {
        return broadcastStatus;
    }

    public String getBuyAvatar() {
        return buyAvatar;
    }

    public String getProfileSetting() {
        return profileSetting;
    }

    /**
     * Must follow the constructor before any getter is useful; calling it again reloads the same
     * language and replaces every label.
     */
    public void loadLang() {
        // Example: lang "id" runs langId, "en" runs langEn, and "fr" or "ID" falls to the default
        // and also runs langEn, since the match is exact and case-sensitive.
        switch (lang) {
            case "id":
                langId();
                break;
            case "en":
                langEn();
                break;
            default:
                langEn();
                break;
        }
    }

    /**
     * Fills every label from the id_-prefixed resources, keeping the same field-to-resource
     * pairing as langEn so both languages cover the same labels.
     */
    private void langId() {
        // bck reads the back resource, and some other fields also read resources with a different
        // name, such as following from foll and photoProfile from pp.
        bck = ress.getString(R.string.id_back);
        selectSignInMethod = ress.getString(R.string.id_selectSignInMethod);
        signInWithPhoneNumber = ress.getString(R.string.id_signInWithPhoneNumber);
        termOfUseAndPrivacy = ress.getString(R.string.id_termOfUseAndPrivacy);
        declinedPermissionLogin = ress.getString(R.string.id_declinedPermissionLogin);
        processCanceled = ress.getString(R.string.id_processCanceled);
        email = ress.getString(R.string.id_email);
        password = ress.getString(R.string.id_password);
        passwordHint = ress.getString(R.string.id_pw_hint);
        login = ress.getString(R.string.id_login);
        forgetPassword = ress.getString(R.string.id_forgetPassword);
        coin = ress.getString(R.string.id_coin);
        fans = ress.getString(R.string.id_fans);
        following = ress.getString(R.string.id_foll);
        buyCoin = ress.getString(R.string.id_buyCoin);
        friendList = ress.getString(R.string.id_friendList);
        myIncome = ress.getString(R.string.id_myIncome);
        settings = ress.getString(R.string.id_setting);
        edit = ress.getString(R.string.id_edit);
        siaranUrl = ress.getString(R.string.id_siaranUrl);
        // chatHere takes the edChat text and chatWith the edChatHint text; keep these two
        // resources paired with these fields in every language method.
        chatHere = ress.getString(R.string.id_edChat);
        chatWith = ress.getString(R.string.id_edChatHint);
        send = ress.getString(R.string.id_send);
        signInWithSiarankuID = ress.getString(R.string.id_signInWithSiarankuID);
        signWithXL = ress.getString(R.string.id_signInWithXL);
        phoneNumber = ress.getString(R.string.id_phoneNumber);
        signIn = ress.getString(R.string.id_signIn);
        profile = ress.getString(R.string.id_profile);
        siaranID = ress.getString(R.string.id_siaranID);
        bonusCoinPromo = ress.getString(R.string.id_bonusCoinsPromo);
        photoProfile = ress.getString(R.string.id_pp);
        name = ress.getString(R.string.id_name);
        broadcastStatus = ress.getString(R.string.id_broadcastStatus);
        buyAvatar = ress.getString(R.string.id_buyAvatar);
        profileSetting = ress.getString(R.string.id_profileSetting);
        register = ress.getString(R.string.id_register);
        signUpWithPhoneNumber = ress.getString(R.string.id_signUpWithPhoneNumber);
        signUp = ress.getString(R.string.id_signUp);
    }

    /**
     * English set, also used as the fallback for any code other than "id"; it assigns the same
     * fields from en_-prefixed resources in the same pairing as langId, so a label added to one
     * method must be added to the other or it stays null in that language.
     */
    private void langEn() {
        bck = ress.getString(R.string.en_back);
        selectSignInMethod = ress.getString(R.string.en_selectSignInMethod);
        signInWithPhoneNumber = ress.getString(R.string.en_signInWithPhoneNumber);
        termOfUseAndPrivacy = ress.getString(R.string.en_termOfUseAndPrivacy);
        declinedPermissionLogin = ress.getString(R.string.en_declinedPermissionLogin);
        processCanceled = ress.getString(R.string.en_processCanceled);
        email = ress.getString(R.string.en_email);
        password = ress.getString(R.string.en_password);
        passwordHint = ress.getString(R.string.en_pw_hint);
        login = ress.getString(R.string.en_login);
        forgetPassword = ress.getString(R.string.en_forgetPassword);
        coin = ress.getString(R.string.en_coin);
        fans = ress.getString(R.string.en_fans);
        following = ress.getString(R.string.en_foll);
        buyCoin = ress.getString(R.string.en_buyCoin);
        friendList = ress.getString(R.string.en_friendList);
        myIncome = ress.getString(R.string.en_myIncome);
        settings = ress.getString(R.string.en_setting);
        edit = ress.getString(R.string.en_edit);
        siaranUrl = ress.getString(R.string.en_siaranUrl);
        // Same pairing as in langId: chatHere from edChat and chatWith from edChatHint.
        chatHere = ress.getString(R.string.en_edChat);
        chatWith = ress.getString(R.string.en_edChatHint);
        send = ress.getString(R.string.en_send);
        signInWithSiarankuID = ress.getString(R.string.en_signInWithSiarankuID);
        signWithXL = ress.getString(R.string.en_signInWithXL);
        phoneNumber = ress.getString(R.string.en_phoneNumber);
        signIn = ress.getString(R.string.en_signIn);
        profile = ress.getString(R.string.en_profile);
        siaranID = ress.getString(R.string.en_siaranID);
        bonusCoinPromo = ress.getString(R.string.en_bonusCoinsPromo);
        photoProfile = ress.getString(R.string.en_pp);
        name = ress.getString(R.string.en_name);
        broadcastStatus = ress.getString(R.string.en_broadcastStatus);
        buyAvatar = ress.getString(R.string.en_buyAvatar);
        profileSetting = ress.getString(R.string.en_profileSetting);
        register = ress.getString(R.string.en_register);
        signUpWithPhoneNumber = ress.getString(R.string.en_signUpWithPhoneNumber);
        signUp = ress.getString(R.string.en_signUp);
    }
}
