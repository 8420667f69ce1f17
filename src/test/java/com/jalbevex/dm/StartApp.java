/*
 * Walks the app from its launcher activity through each activity it starts, up to ten screens.
 * Each screen is built and set up, and the test polls for a newly started activity while time
 * passes. It then draws the window into a PNG and follows the next intent. The stub server is
 * stopped in finally, even when a screen throws.
 */
package com.jalbevex.dm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its manifest's launcher activity, with the server replacement
 * running and the proxy pointing the app's hosts at it, lets each screen run in real time and
 * writes target/screens/NN-Name.png of each screen it reaches. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The system property start.seconds overrides the default of 6. For example,
     * -Dstart.seconds=10 gives each screen 200 rounds of 50 ms instead of 120.
     */
    static final long SECONDS_PER_SCREEN = Long.getLong("start.seconds", 6);

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startAndSetProxy();
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            int n = 0;
            // The walk ends when a screen starts no activity within its time, or after the tenth
            // picture.
            while (intent != null && n < 10) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("start: " + type.getSimpleName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                Intent next = null;
                // Each round sleeps 50 ms of real time so background work can answer, and moves
                // the main looper on 50 ms so posted messages run. It stops early at the first
                // started activity, which becomes the next screen.
                for (long t = 0; t < SECONDS_PER_SCREEN * 1000 && next == null; t += 50) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                snapshot(activity, new File(dir, String.format("%02d-%s.png", ++n, type.getSimpleName())));
                intent = next;
            }
            System.out.println("start: stopped after " + n + " screens; pictures in " + dir);
        } finally {
            server.stop();
        }
    }

    static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that is not yet laid out has size 0, and Bitmap.createBitmap rejects 0, so each
        // side is at least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
