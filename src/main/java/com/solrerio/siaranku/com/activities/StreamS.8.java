package com.solrerio.siaranku.com.activities;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassChat;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.HttpPole;
import com.solrerio.siaranku.com.models.Md5;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StreamS extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener,
        View.OnTouchListener,
        ViewPager.OnPageChangeListener {

    final String TAG = this.getClass().getSimpleName();

    Context context;
    Activity activity;
    SiarankuConfiguration config;
    Resources ress;
    String params;
    ClassRoom room;

    ImageView ivVplPos1, ivVplPos2, ivVplPos3, ivVplPos4, ivVplPos5;
    TextView btnTakeVip, tvVplPos1, tvVplPos2, tvVplPos3, tvVplPos4, tvVplPos5;
    VipData vplData;
    FrameLayout lyoutGetVipRoot;

    SiarankuUser userSession;
    String tempVisitor, md5Token;
    ClassViewer vwr;
    float txSize;
    boolean isKeongChat;
    WebView chatArea;
    ClassChat chatParser;

    void takeVip(String pos) {
        btnTakeVip.setEnabled(false);
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a10)
                + "\",\"sid\":\"" + config.getSd()
                + "\",\"uid\":\"" + userSession.getUsID()
                + "\",\"token\":\"" + userSession.getUsTN()
                + "\",\"bc_id\":\"" + room.getId()
                + "\",\"pos\":\"" + pos
                + "\",\"lang\":\"" + config.getLang()
                + "\"}";

        HttpPole.post(context, ress.getString(R.string.bau), params)
                .responseHandler(new HttpPoleHandler() {
                    @Override
                    public void onPoleSuccess(String result) {


                        Log.d(TAG, "onPoleSuccess: take vip : " + result);


                        try {
                            JSONObject obj = new JSONObject(result);
                            int statusResult = obj.optInt(ress.getString(R.string.arp_ress));
                            switch (statusResult) {
                                case 1:
                                    Toast.makeText(activity, "TAKE HOT SEAT SUCCESS", Toast.LENGTH_SHORT).show();
                                    lyoutGetVipRoot.setVisibility(View.GONE);
                                    updateUiVip(vplData.getPos(), vplData.getNx_rnk(), userSession.getUsNM(), userSession.getUsPC());
                                    wsInstance.sendTextMessage("{\"ws_g_tkn\":\"" + md5Token
                                            + "\",\"ws_g_action\":\"1\",\"ws_hotseat\":\"1\",\"ws_g_message\":\"" + vplData.getPrc() + "\"} ");
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            btnTakeVip.setEnabled(true);
                        }
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        btnTakeVip.setEnabled(true);
                    }
                });
    }


    void updateUiVip(String pos, String rank, String name, String pc) {
        switch (pos) {
            case "1":
                loadImgVpl(config.getImgUsUrl() + pc, ivVplPos1);
                tvVplPos1.setText(name);
                break;
            case "2":
                loadImgVpl(config.getImgUsUrl() + pc, ivVplPos2);
                tvVplPos2.setText(name);
                break;
            case "3":
                loadImgVpl(config.getImgUsUrl() + pc, ivVplPos3);
                tvVplPos3.setText(name);
                break;
            case "4":
                loadImgVpl(config.getImgUsUrl() + pc, ivVplPos4);
                tvVplPos4.setText(name);
                break;
            case "5":
                loadImgVpl(config.getImgUsUrl() + pc, ivVplPos5);
                tvVplPos5.setText(name);
                break;
        }

    }

    void sendReq(String req) {
        Log.d(TAG, "sendReq: start");
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a12)
                + "\",\"sid\":\"" + config.getSd()
                + "\",\"uid\":\"" + userSession.getUsID()
                + "\",\"token\":\"" + userSession.getUsTN()
                + "\",\"bc_id\":\"" + room.getId()
                + "\",\"request\":\"" + req
                + "\",\"lang\":\"" + config.getLang()
                + "\"}";

        HttpPole.post(context, ress.getString(R.string.bau), params)
                .responseHandler(new HttpPoleHandler() {

                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: send req success : " + result);
                        Log.d(TAG, "onPoleSuccess: send to websocket start");
                        wsInstance.sendTextMessage("{\n" +
                                "\t\"ws_g_action\": \"4\",\n" +
                                "\t\"ws_g_tkn\": \"" + md5Token + "\"\n" +
                                "}");
                        Log.d(TAG, "onPoleSuccess: send to websocket done");
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        Toast.makeText(activity, "requst gagal.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void topUpReq(String tid) {
        params = "{\"mode\":\"" + ress.getString(R.string.mode_a13)
                + "\",\"sid\":\"" + config.getSd()
                + "\",\"uid\":\"" + userSession.getUsID()
                + "\",\"token\":\"" + userSession.getUsTN()
                + "\",\"bc_id\":\"" + room.getId()
                + "\",\"tid\":\"" + tid
                + "\",\"lang\":\"" + config.getLang()
                + "\"}";

        HttpPole.post(context, ress.getString(R.string.bau), params)
                .responseHandler(new HttpPoleHandler() {

                    @Override
                    public void onPoleSuccess(String result) {
                        Log.d(TAG, "onPoleSuccess: send req success : " + result);
                        Log.d(TAG, "onPoleSuccess: send to websocket start");
                        try {
                            JSONObject obj = new JSONObject(result);
                            int statusRequest = obj.optInt(ress.getString(R.string.arp_ress));
                            switch (statusRequest) {
                                case 1:
                                    wsInstance.sendTextMessage("{\n" +
                                            "\t\"ws_g_action\": \"4\",\n" +
                                            "\t\"ws_g_tkn\": \"" + md5Token + "\"\n" +
                                            "}");
                                    break;
                                default:
                                    Toast.makeText(activity, obj.optString(ress.getString(R.string.arp_dcn)), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "onPoleSuccess: send to websocket done");
                    }

                    @Override
                    public void onPoleFailed(String error) {
                        Toast.makeText(activity, "requst gagal.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    void connectToWS() {
        Log.d(TAG, "connectToWS: ");
        if (!wsInstance.isConnected()) {
            try {
                wsInstance.connect(room.getWs(), new WebSocket.ConnectionHandler() {

                    @Override
                    public void onOpen() {
                        Log.d(TAG, "onOpen: ");
                        String urlPic = config.getImgUsUrl() + room.getUsrPc();
                        urlPic = urlPic.replace("http:", "");
                        wsInstance.sendTextMessage("{\n" +
                                "\t\"ws_g_id\": \"" + room.getUsrIdEc() + "\",\n" +
                                "\t\"ws_g_name\": \"" + room.getUsrNme() + "\",\n" +
                                "\t\"ws_g_type\": \"1\",\n" +
                                "\t\"ws_g_level\": \"" + room.getUsrLvl() + "\",\n" +
                                "\t\"ws_g_user_picture\": \"" + urlPic + "\",\n" +
                                "\t\"ws_g_room\": \"" + room.getRmId() + "\"\n" +
                                "}");
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        Log.d(TAG, "onClose: ");
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        Log.d(TAG, "onTextMessage: " + payload);
                        if (payload.startsWith("{\"ws_pengunjung\"")) {
                            Log.d("siaranact", "visitor message");
                            tempVisitor = payload;
                            getVisitor();
                        } else {
                            Log.d(TAG, "chatting message");
                            chatting(payload);
                        }
                    }

                    @Override
                    public void onRawTextMessage(byte[] payload) {
                        Log.d(TAG, "onRawTextMessage: ");
                    }

                    @Override
                    public void onBinaryMessage(byte[] payload) {
                        Log.d(TAG, "onBinaryMessage: ");
                    }
                });
            } catch (WebSocketException e) {
                e.printStackTrace();
            }
        }

    }

    WebSocketConnection wsInstance;


    void getVisitor() {

        if (vwr != null) {
            vwr.setContext(context);
        }
        vwr.parsePayload(tempVisitor);


        loadListVw(0, 0, txSize);

    }

    void chatting(String payload) {
        Log.d(TAG, "on chatting: ");
        chatParser.parseToChatItem(payload);
        switch (chatParser.getAction()) {
            case "0":
                Log.d(TAG, "rid, uIdEnc, bcIdEnc, uName, extra : "
                        + chatParser.getRid() + " "
                        + room.getUsrIdEc() + " "
                        + room.getRmId() + " "
                        + room.getUsrNme() + " "
                        + "TOKEN_SALT_PLACEHOLDER");
                joinChat(chatParser.getRid(),
                        room.getUsrIdEc(),
                        room.getRmId(),
                        chatParser.getName(),
                        "TOKEN_SALT_PLACEHOLDER",
                        chatParser.getTime(),
                        chatParser.getTipe());
                initTimerBubble();
                break;
            case "1":
                Log.d("siaranact", "on chatting, send chat");
                sendChat(chatParser.getTime(), chatParser.getName(), chatParser.getPesan(), chatParser.getTipe());
                break;
            case "2":
                Log.d("siaranact", "on chatting, send gift");
                Log.d("siaranact", "on chatting, send gift, koin sisa : " + chatParser.getCoin());
                Log.d("siaranact", "on chatting, send gift, user : " + chatParser.getName());

                sendGift(chatParser.getSid(),
                        chatParser.getName(),
                        chatParser.getQty(),
                        chatParser.getId(),
                        chatParser.getGiftname(),
                        chatParser.getPesan(),
                        chatParser.getCoin());
                break;
            case "-1":
                Log.d("siaranact", "on chatting, kicked");
                setResult(111);
                finish();
                overridePendingTransition(0, R.anim.fade_out);
                break;

            case "4":
                Log.d(TAG, "on chatting, req song");
                refreshReq();
                break;

        }
    }

    void joinChat(String rid, String uidEnc, String bcidEnc, String uname, String extra, String time, String utipe) {


        if (utipe.equals("1")) {
            Log.d("siaranact", "on Join chat");


            if (md5Token.equals("")) {
                try {
                    md5Token = Md5.encode(rid + uidEnc + bcidEnc + uname + extra);
                    Log.d("siaranact", "md5token kosong , create new");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }


        String pesan = chatParser.getPesan().replace(uname, "");

        if (utipe.equals("1")) {
            sendBadgeAvaChat(uname, pesan);
        } else {
            Log.d("siaranact", "on Join chat, pesan : " + pesan);
            chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderJoinChat2\"><span class=\"namahost\"> " + uname + "</span> <span class=\"pesanawal\">" + pesan + " </span></div>')");
        }

    }

    void joinMessage(String time, String uname, String msg) {
        Log.d("siaranact", "on Join message, ");
        chatArea.loadUrl("javascript:tambahChat('<div></div><div class=\"borderJoinChat\"><span class=\"namapenonton\"> " + uname + "</span> <span class=\"pesanawal\">" + msg + " </span></div>')");
        Log.d("siaranact", "on Join message, loaded message ");

        Log.d("siaranact", "on Join message, chatview scrolled ");
    }

    void joinMessageBadgeAvatar(String uname, String msg, String badge, String avatar) {
        Log.d(TAG, "joinMessageBadgeAvatar: ");
        Log.d(TAG, "joinMessageBadgeAvatar: msg : " + msg);
        Log.d(TAG, "joinMessageBadgeAvatar: badge : " + badge);
        Log.d(TAG, "joinMessageBadgeAvatar: ava : " + avatar);
        chatArea.loadUrl("javascript:tambahChatBadge('<div class=\"borderJoinChat\"><div><span class=\"namapenonton\"> " + uname + "</span> <span class=\"pesanawal\">" + msg + " </span></div><div><table><tr><td>" + badge + "</td></tr></table></div><div><table><tr><td>" + avatar + "</td></tr></table></div></div>')");

    }

    void sendBadgeAvaChat(String uname, String msg) {

        params = "{\"mode\":\"" + ress.getString(R.string.mode_a6)
                + "\",\"sid\":\"" + config.getSd()
                + "\",\"uid\":\"" + userSession.getUsID()
                + "\",\"token\":\"" + userSession.getUsTN()
                + "\",\"fuid\":\"" + chatParser.getId()
                + "\",\"lang\":\"" + config.getLang()
                + "\"}";

        Log.d(TAG, "sendBadgeAvaChat: params ready");

        HttpPole.post(context, ress.getString(R.string.bau), params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {

                Log.d(TAG, "onPoleSuccess: get ava and badge : " + result);

                String badge = "";
                String ava = "";

                try {
                    JSONObject obj = new JSONObject(result);
                    switch (obj.optInt(ress.getString(R.string.arp_ress))) {
                        case 1:
                            JSONArray arrayBadge = obj.getJSONArray(ress.getString(R.string.bdg_nme));
                            for (int i = 0; i < arrayBadge.length(); i++) {
                                JSONObject bdg = arrayBadge.getJSONObject(i);

                                if (bdg.optString(ress.getString(R.string.bdg_lvl)).equals("")) {
                                    Log.d(TAG, "onPoleSuccess: lvel null");
                                    badge += "<div style=\"float: left;position: relative\">" +
                                            "<img style=\"height: 32px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_pc)) + "\"/>" +
                                            "</div>";
                                } else {
                                    Log.d(TAG, "onPoleSuccess: lvel not null");
                                    badge += "<div style=\"float: left;position: relative\">" +
                                            "<img style=\"height: 32px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_pc)) + "\"/>" +
                                            "<img style=\"position: absolute; bottom: 0px; left: 0px; height: 16px; width: 32px\" src=\"" + config.getImgBdgUrl() + bdg.optString(ress.getString(R.string.bdg_lvl)) + "\"/>" +
                                            "</div>";
                                }
                            }

                            JSONArray arrayAv = obj.getJSONArray(ress.getString(R.string.av_nme));
                            if (arrayAv != null && arrayAv.length() > 0) {

                                for (int j = 0; j < arrayAv.length(); j++) {
                                    JSONObject av = arrayAv.getJSONObject(j);
                                    ava += "<div style=\"float: left;position: relative\">" +
                                            "<img style=\"height: 70px; width: 70px\" src=\"" + config.getImgAUrl() + av.optString(ress.getString(R.string.av_pc)) + "\"/> " +
                                            "</div>";
                                }

                            }

                            joinMessageBadgeAvatar(uname, msg, badge, ava);

                            break;
                        default:
                            joinMessage(chatParser.getTime(), uname, msg);
                            break;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    joinMessage(chatParser.getTime(), uname, msg);
                }

            }

            @Override
            public void onPoleFailed(String error) {
            }
        });


    }


    void sendChat(String time, String uname, String msg, String usertype) {

        String s = msg.trim(); //remove surrounding whitespace

        String toUser = "", toMsg = "";

        if (s.contains("img") &&
                s.contains("http:") &&
                s.contains(".gif")) {

            s = s.replace("'", "\"").replace("img", "img class=\"emo\"");
        }

        Log.d(TAG, "msg start with : &&" + s.substring(0, 1) + "&&");

        if (s.substring(0, 1).equals("@")) {

            int idxSpace = s.indexOf(" ");
            if (idxSpace <= 1) {
                isKeongChat = false;
            } else {
                toUser = s.substring(1, idxSpace);
                toMsg = s.substring(idxSpace + 1, s.length());

                isKeongChat = true;
            }

        } else {
            isKeongChat = false;
        }

        Log.d("siaranact", "message chat : " + s);

        int idxUserType =
                (usertype.equals("1") ? 0 :
                        (usertype.equals("2") ? 1 : -1));

        switch (idxUserType) {
            case 0:

                if (chatParser.getHotSeat().equals("1")) {
                    hotSeatMessage(time, uname, s);

                    refreshVpl();

                } else if (isKeongChat) {
                    visitorKeongChat(time, uname, toUser, toMsg);
                } else {
                    visitorMessage(time, uname, s);
                }
                break;
            case 1:
                if (isKeongChat) {
                    hostKeongChat(time, uname, toUser, toMsg);
                } else {
                    hostMessage(time, uname, s);
                }

                break;

        }


    }
}
