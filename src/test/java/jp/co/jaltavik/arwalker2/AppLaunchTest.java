/*
 * Walks the app from its launcher activity through every screen it opens by itself, and saves a
 * PNG of each screen it reaches. start() builds the activity named by the current intent and draws
 * it with write(). It then idles the main looper every 20 ms until that activity starts another
 * one or WAIT_MS runs out. A null intent ends the walk, so the loop stops at the first screen that
 * waits for input. The StubServer started first is stopped in finally, even when a step throws.
 */
package jp.co.jaltavik.arwalker2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * The start command (mvn -B test -Dtest=AppLaunchTest): the host's part only. It starts the stand-in
 * server, points api.base.url at it, starts the activity of the manifest's launcher intent, lets the
 * main looper and the loaders run, starts each screen the app asks for, and writes a PNG of each
 * screen it reaches to target/screens/ (the build directory's screens/). It taps nothing, so a fresh
 * install stops at the terms screen, which waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunchTest {

    /** How long a screen may take to ask for the next one (the splash shows for 3 s, then asks the server). */
    private static final long WAIT_MS = 10000;

    @Test
    public void start() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            Intent intent = TestSupport.launcherIntent(RuntimeEnvironment.getApplication());

            // The build directory is the parent of test-classes, where robolectric.properties was copied.
            File dir = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "screens");
            // mkdirs() returns false when the directory already exists, so isDirectory() is
            // checked first. A second run therefore writes over the old PNGs instead of failing.
            assertTrue(dir.isDirectory() || dir.mkdirs());
            int count = 0;
            while (intent != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // count is pre-incremented, so the first file is 01-<SimpleName>.png. %02d keeps
                // the names sorted in start order up to 99 screens.
                write(screen, new File(dir, String.format("%02d-%s.png", ++count, screen.getClass().getSimpleName())));
                // Cleared so the inner loop waits for a new intent, and so the outer loop ends if
                // none arrives before the deadline.
                intent = null;
                long end = System.currentTimeMillis() + WAIT_MS;
                while (intent == null && System.currentTimeMillis() < end) {
                    // idle() runs the queued main-thread work, while the sleep below gives loader
                    // threads real time to finish. The deadline is wall-clock time.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    // getNextStartedActivity() takes the intent off the shadow's queue, so each
                    // started screen is picked up once.
                    intent = shadowOf(screen).getNextStartedActivity();
                    Thread.sleep(20);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void write(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // The size comes from the decor view that setup() laid out. The screenshot is exactly what
        // the view hierarchy draws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
