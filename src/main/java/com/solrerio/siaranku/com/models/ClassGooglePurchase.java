/*
 * Plain mutable holder for ten string fields about a purchase, set and read through getter and
 * setter pairs. Unlike the other models here, it is not Serializable, carries no Context and does
 * no parsing or checking of its own. Whatever fills it therefore decides the format of each value.
 */
package com.solrerio.siaranku.com.models;

public class ClassGooglePurchase {
    String uid;
    String koin;
    String sign;
    String sku;
    String pTime;
    String isF;
    String isS;
    String resp;
    String msg;
    String oriJson;

    public String getUid() {
        return uid;
    }

    /**
     * Each setter stores the given reference as it is, null included, and the matching getter
     * returns that same reference.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getKoin() {
        return koin;
    }

    public void setKoin(String koin) {
        this.koin = koin;
    }

    public String getOriJson() {
        return oriJson;
    }

    public void setOriJson(String oriJson) {
        this.oriJson = oriJson;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public String getIsS() {
        return isS;
    }

    public void setIsS(String isS) {
        this.isS = isS;
    }

    public String getIsF() {
        return isF;
    }

    public void setIsF(String isF) {
        this.isF = isF;
    }

    public String getpTime() {
        return pTime;
    }

    public void setpTime(String pTime) {
        this.pTime = pTime;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
