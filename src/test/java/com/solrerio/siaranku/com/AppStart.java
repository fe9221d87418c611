package com.solrerio.siaranku.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
            Drive drive = Drive.launch();
            screenshot(drive.front);
            Activity splash = drive.front;
            // until HomeS has loaded its feed and drawn
            drive.run("HomeS", null, 60);
            if (drive.front != splash) {
                drive.idle(3);
                screenshot(drive.front);
            }
        } finally {
            backend.stop();
        }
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
