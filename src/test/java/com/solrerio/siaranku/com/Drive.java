package com.solrerio.siaranku.com;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.solrerio.siaranku.com.caches.SiarankuUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;

/** Drives the app as a user does: launches it, answers permission prompts, follows started screens. */
final class Drive {

    /** The activity in front, and every one opened (finished ones too, for the tests to destroy). */
    Activity front;
    final List<Activity> stack = new ArrayList<>();

    /** Launches the launcher activity of the manifest. */
    static Drive launch() {
        Drive drive = new Drive();
        drive.push(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solrerio.siaranku.com"));
        return drive;
    }

    /** Lets 100 ms pass, on the clock and for the replies of the server. */
    static void step() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Stores a signed-in session of a seed user, as LoginS does after its sign-in reply. */
    static void signIn(Backend backend, String userId, String name) {
        SiarankuUser user = new SiarankuUser(RuntimeEnvironment.getApplication());
        user.setUsID(userId);
        user.setUsNM(name);
        user.setUsTN(backend.issueToken(userId));
        user.setUsST("i");
    }

    /** Opens the screen the intent names on top of the front one. */
    Drive push(Intent intent) {
        front = open(intent);
        stack.add(front);
        return this;
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("front: " + type.getSimpleName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs for up to the given seconds, answering each permission prompt (Allow, or Deny for the
     * permission named by deny) and opening each screen started, until the screen named by until
     * is in front or the front one finishes.
     */
    Drive run(String until, String deny, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            if (front.getClass().getSimpleName().equals(until)) break;
            if (front.isFinishing() && !back()) break;
            step();
            Intent next = shadowOf(front.getApplication()).getNextStartedActivity();
            if (next == null) continue;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[asked.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                for (int k = 0; k < asked.length; k++) {
                    if (asked[k].equals(deny)) {
                        results[k] = PackageManager.PERMISSION_DENIED;
                    } else {
                        shadowOf(front.getApplication()).grantPermissions(asked[k]);
                    }
                }
                Intent answer = new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                shadowOf(front).receiveResult(next, Activity.RESULT_OK, answer);
            } else if (next.getComponent() != null) {
                push(next);
            }
        }
        return this;
    }

    /**
     * The front screen has finished: the screen below it that is still open comes to the front and
     * gets its result, as onActivityResult. False when none is left.
     */
    boolean back() {
        for (int i = stack.indexOf(front) - 1; i >= 0; i--) {
            Activity below = stack.get(i);
            if (below.isFinishing()) continue;
            ShadowActivity finished = shadowOf(front);
            try {
                shadowOf(below).receiveResult(front.getIntent(), finished.getResultCode(),
                        finished.getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result goes back
            }
            front = below;
            return true;
        }
        return false;
    }

    /**
     * Lets time pass until the latest toast reads as expected (a server's reply may take a while
     * on a busy machine), for 10 seconds at most; then checks it.
     */
    static void awaitToast(String expected) {
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            step();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Lets time pass until HomeS, in front, shows its feed's on-air list (15 seconds at most). */
    Drive fed() {
        ListView onAir = (ListView) front.findViewById(R.id.homeS_listBc);
        for (int i = 0; i < 150 && (onAir.getAdapter() == null || onAir.getAdapter().isEmpty()); i++) {
            step();
        }
        return this;
    }

    /** Destroys each screen opened that is not yet destroyed, so that its timers stop with the test. */
    void destroy() {
        for (Activity a : stack)
            if (!a.isDestroyed()) getInstrumentation().callActivityOnDestroy(a);
    }

    /** Lets the given seconds pass. */
    Drive idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            step();
        }
        return this;
    }
}
