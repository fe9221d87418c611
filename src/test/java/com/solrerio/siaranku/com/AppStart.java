package com.solrerio.siaranku.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import server.Backend;

/**
 * The start command (README): brings up the stand-in server, creates the application, launches the
 * manifest's launcher activity and runs the app until HomeS has drawn, answering each permission
 * prompt Allow. Prints each activity that comes to the front and writes a PNG of each screen to
 * target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Backend.PORT);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.solrerio.siaranku.com");
            Activity front = open(launch);
            long end = System.currentTimeMillis() + 60000;
            while (!front.getClass().getSimpleName().equals("HomeS") && System.currentTimeMillis() < end) {
                step();
                Intent next = shadowOf(front.getApplication()).getNextStartedActivity();
                if (next == null) continue;
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    // the user answers Allow
                    String[] asked = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(front.getApplication()).grantPermissions(asked);
                    int[] granted = new int[asked.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    Intent answer = new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
                    shadowOf(front).receiveResult(next, Activity.RESULT_OK, answer);
                } else {
                    front = open(next);
                }
            }
            // let HomeS load its feed and draw
            for (int i = 0; i < 30; i++) {
                step();
            }
            screenshot(front);
        } finally {
            backend.stop();
        }
    }

    private static void step() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("front: " + type.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity);
        return activity;
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
