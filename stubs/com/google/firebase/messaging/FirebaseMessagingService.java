// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging), because the
// served Firebase libraries need AndroidX, which clashes with the support library the app uses.
// A plain Service: nothing delivers pushes here; a message reaches the app when onMessageReceived
// is called with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
