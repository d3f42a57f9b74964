/*
 * Checks the two-press back exit on each screen the splash can route to: Top after first run, the
 * terms screen on a first run, and the tutorial when only an end-user record is stored. leaveFrom
 * launches the splash from a launcher intent and builds the screen it started. It presses back
 * twice there, then brings the splash back, which must finish as well. The last test shows the
 * timing: a press inside the tap guard is ignored, and one after the 3 s window starts the count
 * over.
 */
package jp.co.jaltavik.arwalker2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TermsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveAppTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetTapGuard();
        TestSupport.grantTopPermissions(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Launches the app from the home screen, lets the splash route to its next screen, presses back twice there and
     * brings the splash back to the front, as the system does when the screen above it finishes.
     */
    private void leaveFrom(Class<? extends Activity> expected) throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, TestSupport.launcherIntent(app)).setup();
        // The splash must start exactly the expected screen, which each test arranges through the
        // user state it stores.
        Intent next = TestSupport.nextStarted(splash.get(), expected);
        // The splash is paused and stopped as it would be under the next screen, so restart below
        // is a valid lifecycle step.
        splash.pause().stop();

        ActivityController<? extends Activity> screen = Robolectric.buildActivity(expected, next).setup();
        pressBack(screen.get());
        // The first press only shows the finish_app_wait toast and keeps the screen open.
        assertEquals(app.getString(R.string.finish_app_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        pressBack(screen.get());
        assertTrue(screen.get().isFinishing());

        screen.pause().stop().destroy();
        // A splash that is brought back after its next screen finished ends itself too, so the app
        // closes instead of showing the splash.
        splash.restart().resume();
        assertTrue(splash.get().isFinishing());
    }

    private static void pressBack(Activity screen) {
        // Every press passes the guard first; only the unguarded call in the last test is meant to
        // be ignored.
        TestSupport.passTapGuard();
        screen.onBackPressed();
    }

    @Test
    public void doubleBackOnTopLeavesTheApp() throws Exception {
        TestSupport.finishFirstRun(app, Screens.USER);
        leaveFrom(TopActivity.class);
    }

    @Test
    public void doubleBackOnFirstRunTermsLeavesTheApp() throws Exception {
        leaveFrom(TermsActivity.class);
    }

    @Test
    public void doubleBackOnFirstRunTutorialLeavesTheApp() throws Exception {
        // Only a user record is stored, without finishFirstRun, which routes the splash to the
        // tutorial.
        UserInfoBean user = new UserInfoBean();
        user.setEnduserId(Screens.USER);
        new UserInfoDataHelper(app).setData(user);
        leaveFrom(TutorialActivity.class);
    }

    @Test
    public void backPressesOutsideTheWindowDoNotLeave() throws Exception {
        TopActivity top = Screens.openTop().get();
        pressBack(top);
        // A press within the tap guard is ignored, one after the 3 s window counts as a first press again.
        top.onBackPressed();
        assertFalse(top.isFinishing());
        // Advancing the main looper clock by 3000 ms ends the window, and the toast record is
        // cleared so the next check sees a fresh toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ShadowToast.reset();
        pressBack(top);
        assertEquals(app.getString(R.string.finish_app_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(top.isFinishing());
        pressBack(top);
        // The second press inside the window finishes Top.
        assertTrue(top.isFinishing());
    }
}
