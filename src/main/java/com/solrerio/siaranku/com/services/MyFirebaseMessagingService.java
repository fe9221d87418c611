/*
 * Turns incoming Firebase messages into an app notification. onMessageReceived keeps the data
 * payload's type and bc_id in fields. Then, only when the message carries a notification part, it
 * calls sendNotification with the body. A type of siaran leads to loadSiaran, which chains two
 * HttpPole posts, parses the replies into model objects, stores a StreamS intent carrying them in
 * notif and lets goToSiaran post it. Any other type posts a notification that opens HomeS. Both
 * paths use notification id 0, so each posted notification replaces the one shown before.
 */
package com.solrerio.siaranku.com.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.activities.HomeS;
import com.solrerio.siaranku.com.activities.StreamS;
import com.solrerio.siaranku.com.caches.SiarankuConfiguration;
import com.solrerio.siaranku.com.caches.SiarankuUser;
import com.solrerio.siaranku.com.interfaces.HttpPoleHandler;
import com.solrerio.siaranku.com.models.ClassDictionary;
import com.solrerio.siaranku.com.models.ClassEmo;
import com.solrerio.siaranku.com.models.ClassGift;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.models.ClassRq;
import com.solrerio.siaranku.com.models.ClassSpender;
import com.solrerio.siaranku.com.models.ClassViewer;
import com.solrerio.siaranku.com.models.ClassVipListener;
import com.solrerio.siaranku.com.models.HttpPole;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Set by sendNotification or by loadSiaran's second reply, and read by goToSiaran when it
     * builds the PendingIntent.
     */
    Intent notif;
    /**
     * These keep their values between messages, so a message with an empty data payload reuses the
     * type and bc_id of the last message that had data.
     */
    String tipe, bcid;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From : " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload : " + remoteMessage.getData());
            // The data map is wrapped in a JSONObject so that optString can read keys that may be
            // absent.
            JSONObject obj = new JSONObject(remoteMessage.getData());
            // optString yields an empty string for a missing key, so after any data message tipe
            // is non-null and the siaran check simply fails.
            tipe = obj.optString("type");
            bcid = obj.optString("bc_id");
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification body : " + remoteMessage.getNotification().getBody());

            // A data-only message stops here and shows nothing.
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    void sendNotification(String messageBody) {
        Log.d(TAG, "calling parent activity : " + this.getClass().getSimpleName());
        // The comparison ignores case, so Siaran or SIARAN also takes the broadcast path.
        if(tipe != null && tipe.toLowerCase().equals("siaran")){
            loadSiaran(bcid, messageBody);
        }else{
            notif = new Intent(this, HomeS.class);
            // Together with CLEAR_TASK and NEW_TASK, this makes HomeS start as the root of a fresh
            // task, with earlier activities of that task cleared.
            notif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notif, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle("Siaranku")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_LOW);

            NotificationManager notifManger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared with goToSiaran, so this replaces a broadcast notification that is
            // still showing, and the reverse also holds.
            notifManger.notify(0, notifBuilder.build());
        }

    }

    /**
     * Loads what StreamS is started with: the gifts and emoticons of mode a1, as SplashScreen hands
     * them on, and the room of mode a4, as HomeS opens a broadcast. Only a room that opens leads to
     * goToSiaran.
     */
    void loadSiaran(final String bcid, final String msg){
        final Context context = getApplicationContext();
        final Resources ress = getResources();
        final String url = ress.getString(R.string.bau);
        final SiarankuConfiguration config = new SiarankuConfiguration(context);
        final SiarankuUser userSession = new SiarankuUser(context);
        // The first request body carries the mode_a1 value, the session id under the key named by
        // conf_sid, and the user id.
        String params = "{\"mode\":\""+ress.getString(R.string.mode_a1)+"\",\""+ress.getString(R.string.conf_sid)+"\":\""+config.getSd()+"\",\"uid\":\""+userSession.getUsID()+"\"}";
        HttpPole.post(context, url, params).responseHandler(new HttpPoleHandler() {
            @Override
            public void onPoleSuccess(String result) {
                try {
                    // Any missing array here throws JSONException, which is only printed, so no
                    // second request is sent and no notification appears.
                    JSONObject rootObj = new JSONObject(result);
                    final ClassGift gft = new ClassGift(context);
                    gft.parse(rootObj.getJSONArray(ress.getString(R.string.gft_nm)));
                    final ClassEmo em = new ClassEmo(context);
                    em.parse(rootObj.getJSONArray(ress.getString(R.string.emo_nm)));
                    final ClassDictionary dics = new ClassDictionary(context, config.getLang());
                    dics.loadLang();

                    // The second request adds the user token and the broadcast id from the
                    // message; an empty bc_id is sent as an empty string.
                    String params = "{\"mode\":\""+ress.getString(R.string.mode_a4)+"\",\"sid\":\""+config.getSd()+"\"," +
                            "\"uid\":\""+userSession.getUsID()+"\",\"token\":\""+userSession.getUsTN()+"\",\"bc_id\":\""+bcid+"\"}";
                    HttpPole.post(context, url, params).responseHandler(new HttpPoleHandler() {
                        @Override
                        public void onPoleSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // optInt gives 0 when the key is missing, so only an explicit 1
                                // goes on; any other value ends silently without a notification.
                                if (obj.optInt(ress.getString(R.string.arp_ress)) != 1) return;
                                ClassRoom room = new ClassRoom(context);
                                room.parse(obj.getJSONObject(ress.getString(R.string.er_nm1)),
                                        obj.getJSONObject(ress.getString(R.string.er_nm4)),
                                        obj.getJSONObject(ress.getString(R.string.er_nm5)));
                                ClassVipListener vpl = new ClassVipListener(context);
                                vpl.parse(obj.getJSONObject(ress.getString(R.string.er_nm2))
                                        .getJSONArray(ress.getString(R.string.er_dt12)));
                                ClassViewer bot = new ClassViewer(context);
                                bot.parse(obj.getJSONObject(ress.getString(R.string.er_nm3))
                                        .getJSONArray(ress.getString(R.string.er_dt3)));
                                ClassSpender spd = new ClassSpender(context);
                                spd.parse(obj.getJSONObject(ress.getString(R.string.er_nm6)));
                                ClassRq rq = new ClassRq(context);
                                rq.parse(obj.getJSONObject(ress.getString(R.string.rq_nme))
                                        .getJSONArray(ress.getString(R.string.rq_lrq)));

                                // notif must be filled before goToSiaran runs, since that method
                                // reads the field rather than taking the intent as an argument.
                                notif = new Intent(context, StreamS.class);
                                // Each model object travels as an intent extra keyed by a string
                                // resource, so each of these classes must be Parcelable or
                                // Serializable for putExtra to accept it.
                                notif.putExtra(ress.getString(R.string.pass_dcs), dics);
                                notif.putExtra(ress.getString(R.string.pass_gft), gft);
                                notif.putExtra(ress.getString(R.string.pass_rm), room);
                                notif.putExtra(ress.getString(R.string.pass_vpl), vpl);
                                notif.putExtra(ress.getString(R.string.pass_bt), bot);
                                notif.putExtra(ress.getString(R.string.pass_spd), spd);
                                notif.putExtra(ress.getString(R.string.pass_em), em);
                                notif.putExtra(ress.getString(R.string.pass_rq), rq);
                                // NEW_TASK is needed because the activity is started from a
                                // service context rather than from an activity.
                                notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                goToSiaran(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPoleFailed(String error) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPoleFailed(String error) {
            }
        });
    }

    /**
     * Posts the notification that opens the broadcast loaded into notif. FLAG_UPDATE_CURRENT puts
     * the newest broadcast's extras into a PendingIntent still pending from an earlier one.
     */
    void goToSiaran(String msg){
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notif, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("Siaranku")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_LOW);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notifBuilder.build());
    }
}
