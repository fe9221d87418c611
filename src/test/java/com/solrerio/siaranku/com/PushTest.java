/*
 * Delivers push messages straight to a created MyFirebaseMessagingService while the app is signed
 * in and running at HomeS, then reads the notifications it posts through the shadow
 * NotificationManager. tap waits for the first notification and fires its content intent, and
 * opensBroadcast301 follows that intent into StreamS. Each test starts and stops its own Backend.
 */
package com.solrerio.siaranku.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.solrerio.siaranku.com.activities.StreamS;
import com.solrerio.siaranku.com.models.ClassRoom;
import com.solrerio.siaranku.com.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import server.Backend;

/** Push messages delivered to the running app, as the platform does, by onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Backend backend;
    private Drive drive;
    private MyFirebaseMessagingService service;
    private final ShadowNotificationManager shown = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void start() {
        backend = Backend.start(Backend.PORT);
        Drive.signIn(backend, "101", "Rina");
        drive = Drive.launch().run("HomeS", null, 60);
        // buildService with create gives a live service, so tests can call onMessageReceived
        // directly, as the platform would.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void stop() {
        // The drive is destroyed before the server stops, so the app's screens end while it still
        // answers.
        drive.destroy();
        backend.stop();
        // the player and the chat report their end on the main thread: let them, within this test
        drive.idle(1);
    }

    /**
     * A data payload with only type and bc_id; type goes in as given, so tests can vary its case.
     */
    static Map<String, String> data(String type, String bcId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("bc_id", bcId);
        return data;
    }

    /** Waits for the server's replies until a notification shows, then taps it. */
    Intent tap() throws Exception {
        // Steps up to 100 times while nothing is posted; if nothing arrives, getNotification(0)
        // fails the test.
        for (int i = 0; i < 100 && shown.size() == 0; i++) Drive.step();
        Notification n = shown.getNotification(0);
        assertEquals("Siaranku", shadowOf(n).getContentTitle());
        // send fires the PendingIntent; peekNextStartedActivity reads the started intent without
        // consuming it.
        n.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Taps the broadcast's notification: StreamS opens on the room of broadcast 301. */
    void opensBroadcast301() throws Exception {
        assertEquals(StreamS.class.getName(), tap().getComponent().getClassName());
        drive.run("StreamS", null, 10);
        assertEquals("StreamS", drive.front.getClass().getSimpleName());
        // The room is read from the intent extra keyed by the pass_rm string resource.
        assertEquals("301", ((ClassRoom) drive.front.getIntent().getSerializableExtra(
                drive.front.getString(R.string.pass_rm))).getId());
    }

    @Test
    public void messageWithBodyOpensHome() throws Exception {
        service.onMessageReceived(new RemoteMessage("sender", null, "New hosts this week"));
        assertEquals("New hosts this week", shadowOf(shown.getNotification(0)).getContentText());
        Intent opened = tap();
        assertEquals("com.solrerio.siaranku.com.activities.HomeS", opened.getComponent().getClassName());
        // CLEAR_TASK must be set, so the tap opens HomeS on a cleared task.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        drive.push(opened).idle(2);
        assertTrue(drive.front.findViewById(R.id.homeS_listBc).isShown());
    }

    @Test
    public void broadcastMessageOpensTheBroadcast() throws Exception {
        service.onMessageReceived(new RemoteMessage("sender", data("siaran", "301"), "Dewi is live"));
        opensBroadcast301();
        assertEquals("Dewi is live", shadowOf(shown.getNotification(0)).getContentText());
    }

    @Test
    public void dataOnlyMessageShowsNothingAndIsKept() throws Exception {
        // A data-only message with type "Siaran" and no body posts nothing; the later body-only
        // message must still lead to broadcast 301, so the service kept the earlier data.
        service.onMessageReceived(new RemoteMessage("sender", data("Siaran", "301"), null));
        drive.idle(2);
        assertEquals(0, shown.size());
        service.onMessageReceived(new RemoteMessage("sender", null, "Still live"));
        opensBroadcast301();
    }
}
