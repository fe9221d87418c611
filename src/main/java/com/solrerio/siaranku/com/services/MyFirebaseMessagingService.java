package com.solrerio.siaranku.com.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrerio.siaranku.com.R;
import com.solrerio.siaranku.com.activities.HomeS;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    Intent notif;
    /**
     * These fields persist across messages, so a message without data keeps the previous message's
     * values.
     */
    String tipe, bcid;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From : " + remoteMessage.getFrom());

        // Data is read before the notification part so sendNotification can route on tipe and
        // bcid.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload : " + remoteMessage.getData());
            JSONObject obj = new JSONObject(remoteMessage.getData());
            tipe = obj.optString("type");
            bcid = obj.optString("bc_id");
        }
        // Only messages with a notification part lead to sendNotification; data-only messages just
        // update tipe and bcid.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification body : " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    void sendNotification(String messageBody) {
        Log.d(TAG, "calling parent activity : " + this.getClass().getSimpleName());
        // A case-insensitive "siaran" type goes to loadSiaran and posts no notification here.
        if(tipe != null && tipe.toLowerCase().equals("siaran")){
            loadSiaran(bcid, messageBody);
        }else{
            notif = new Intent(this, HomeS.class);
            // The flags start HomeS in a new task and clear existing activities, since a service
            // has no task of its own.
            notif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notif.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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
            // Id 0 is fixed, so each new notification replaces the one still shown.
            notifManger.notify(0, notifBuilder.build());
        }

    }

    void loadSiaran(String bcid, String msg){}

    void goToSiaran(String msg){}
}
