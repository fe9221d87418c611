/*
 * Holds one chat event decoded from a JSON string. parseToChatItem reads ws_action and then only
 * the fields that action defines, through the setters; fields outside that branch keep their
 * earlier values, so reusing an instance can mix data from two messages. tokenChat starts empty
 * and is set only through its setter.
 */
package com.solrerio.siaranku.com.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChat implements Serializable {
    String action;
    String hotSeat;
    String id;
    String coin;
    String qty;
    String time;
    String name;
    String tipe;

    String rid;
    String sid;
    String pesan;
    String giftname;

    String tokenChat = "";

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTipe() {
        return tipe;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPesan() {
        return pesan;
    }

    public void setPesan(String pesan) {
        this.pesan = pesan;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getHotSeat() {
        return hotSeat;
    }

    public void setHotSeat(String hotSeat) {
        this.hotSeat = hotSeat;
    }

    public String getTokenChat() {
        return tokenChat;
    }

    public void setTokenChat(String tokenChat) {
        this.tokenChat = tokenChat;
    }

    /**
     * A string that is not valid JSON is caught and leaves every field unchanged.
     */
    public void parseToChatItem(String result) {
        JSONObject rootObj;

        try {
            rootObj = new JSONObject(result);
            // optString returns an empty string when ws_action is missing, so getAction is
            // non-null for the equals checks below; an empty action falls to the last branch.
            setAction(rootObj.optString("ws_action"));

            if (getAction().equals("0")) {
                setTime(rootObj.optString("ws_time"));
                setName(rootObj.optString("ws_name"));
                setTipe(rootObj.optString("ws_type"));
                setRid(rootObj.optString("ws_rid"));
                setSid(rootObj.optString("ws_sid"));
                // In action "0" both id and sid take ws_sid, so the two are equal.
                setId(rootObj.optString("ws_sid"));
                setPesan(rootObj.optString("ws_message"));

            } else if (getAction().equals("1")) {
                setTime(rootObj.optString("ws_time"));
                setName(rootObj.optString("ws_name"));
                setPesan(rootObj.optString("ws_message"));
                setTipe(rootObj.optString("ws_type"));
                // Action "1" reads a hot-seat value and no ids.
                setHotSeat(rootObj.optString("ws_hotseat"));

            } else if (getAction().equals("2")) {
                setId(rootObj.optString("ws_id"));
                setSid(rootObj.optString("ws_sid"));
                setTime(rootObj.optString("ws_time"));
                setName(rootObj.optString("ws_name"));
                setPesan(rootObj.optString("ws_message"));
                setGiftname(rootObj.optString("ws_gift"));
                setQty(rootObj.optString("ws_qty"));
                // Action "2" reads coin from the plain key coin, without the ws_ prefix the other
                // keys use.
                setCoin(rootObj.optString("coin"));

            } else if (getAction().equals("4")) {
                // action "4" is kept as is, nothing else to read
            } else {
                // Any other action, such as "3" or an empty one, keeps only the name and is
                // normalized to "-1", so after a successful parse the action is one of "0", "1",
                // "2", "4" or "-1".
                setName(rootObj.optString("ws_name"));
                setAction("-1");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
