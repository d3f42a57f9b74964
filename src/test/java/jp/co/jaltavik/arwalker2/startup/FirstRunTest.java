/*
 * Robolectric tests that drive the app's startup path: the splash, the server checks and their
 * retry or update dialogs, the first run through terms, analytics consent and tutorial, then the
 * Top menus, a push start and a refused permission. Each test gets a fresh StubServer in setUp,
 * and tearDown stops whichever server the field holds at the end. The helpers chain screens: start
 * builds the splash from an intent, and open/next wait through TestSupport.nextStarted for the
 * activity the previous one launched and then build it. tap passes the double-tap guard before
 * each click and then idles the main looper, so UI work the click posted has run before the next
 * assertion.
 */
package jp.co.jaltavik.arwalker2.startup;

import static jp.co.jaltavik.arwalker2.TestSupport.passTapGuard;
import static jp.co.jaltavik.arwalker2.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.helper.CategoryDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TermsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The start from the launcher intent, the server checks, the first run and the Top menus. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetTapGuard();
        passTapGuard(); // a phone has been up for a while: the first tap is not a double tap
        // Every test begins with the server up; tests that need it down stop it themselves.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // In serverTroubleShowsRetryDialogUntilRetryGoesOn the field is reassigned to a restarted
        // server, so that restarted server is the one stopped here.
        server.stop();
    }

    private ActivityController<SplashActivity> start(Intent intent) throws Exception {
        // Fails fast if a helper's intent does not target the splash, instead of building some
        // other screen under the splash's name.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the splash's startup
        // work has begun when this returns.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertNotNull(splash.get().findViewById(R.id.splash_root));
        return splash;
    }

    /** Waits for the activity to start the next screen, checks which, and starts it as Android would. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) throws Exception {
        // The controller comes back already set up; callers that need pause, resume or recreate
        // keep the controller, not just the activity.
        return Robolectric.buildActivity(expected, TestSupport.nextStarted(from, expected)).setup();
    }

    private <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return open(from, expected).get();
    }

    private AlertDialog dialog(FragmentActivity activity, String tag) throws Exception {
        // Waits first because the dialog fragment is added asynchronously; looking it up at once
        // could return null.
        waitUntil("dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A tap as a user makes it: after the double-tap guard, then the main looper runs what it posted. */
    private static void tap(View view) {
        passTapGuard();
        // performClick returns true only if a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(view.performClick());
        // Runs what the click posted to the main looper, so its results are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moving from right to left over the view: the next page. */
    private static void swipeLeft(View view) {
        // A single downTime is used for the whole gesture, as one touch sequence needs.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Seven events: DOWN at step 0, MOVE at steps 1 to 5, UP at step 6. For a 1000-pixel-wide
        // view, x runs 900, 770, 640, 510, 380, 250, 120.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() * (0.9f - step * 0.13f), y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Advancing the clock by one frame between events gives the pager a measurable
            // velocity and lets its scroll animation run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void firstRunWalksToTopAndSecondStartGoesStraightToTop() throws Exception {
        // Granted before start so the Top screen reached at the end does not stop to ask for
        // permissions.
        TestSupport.grantTopPermissions(app);
        SplashActivity splash = start(TestSupport.launcherIntent(app)).get();

        TermsActivity terms = next(splash, TermsActivity.class);
        tap(terms.findViewById(R.id.ok_button));
        // The consent dialog is a framework android.app.DialogFragment, not a support one, so it
        // is found through getFragmentManager and not through the dialog helper.
        waitUntil("analytics dialog", () -> terms.getFragmentManager().findFragmentByTag("AllowAnalyticsDialog") != null);
        android.app.DialogFragment consent = (android.app.DialogFragment) terms.getFragmentManager().findFragmentByTag("AllowAnalyticsDialog");
        tap(((AlertDialog) consent.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Util.getPreferences(app, "key_analytics_enabled", false));

        TutorialActivity tutorial = next(terms, TutorialActivity.class);
        // Terms finishes once it hands over to the tutorial.
        assertTrue(terms.isFinishing());
        // The enduser_id the stub server recorded for the registration must be the one stored on
        // the phone.
        String issued = server.records(StubServer.REGIST).get(0).get("enduser_id");
        assertEquals(issued, new UserInfoDataHelper(app).getData().getEnduserId());

        ViewPager pager = tutorial.findViewById(R.id.tutrial_flipper);
        assertEquals(3, pager.getAdapter().getCount());
        View ok = tutorial.findViewById(R.id.btn_tutrial_ok);
        // For pages 1 and 2, the OK button must be hidden before each swipe, and the swipe must
        // land on that page. After two swipes the last page shows the button.
        for (int page = 1; page < 3; page++) {
            assertFalse(ok.isShown());
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(ok.isShown());
        tap(ok);
        // Tapping OK on the last page records the tutorial as seen.
        assertEquals(1, Util.getPreferences(app, "key_tutorial", 0));

        TopActivity top = next(tutorial, TopActivity.class);
        assertNotNull(top.findViewById(R.id.menu_airtag_content));

        // A second start: the stored user and tutorial lead straight to Top.
        SplashActivity again = start(TestSupport.launcherIntent(app)).get();
        next(again, TopActivity.class);
        // Still one registration: the second start reused the stored user.
        assertEquals(1, server.records(StubServer.REGIST).size());
    }

    /** The retry dialog the splash shows next (a new one after each retry), with its message checked. */
    private AlertDialog retryDialog(SplashActivity splash, Object shown, int message) throws Exception {
        // The splash reuses the tag "Dialog", so the wait is for a fragment other than the one
        // already shown; waiting only for non-null could return the old dialog.
        waitUntil("retry dialog", () -> {
            Object f = splash.getSupportFragmentManager().findFragmentByTag("Dialog");
            return f != null && f != shown;
        });
        AlertDialog d = (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        // Each retry dialog's positive button must read as the retry label.
        assertEquals(app.getString(R.string.retry), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return d;
    }

    @Test
    public void serverTroubleShowsRetryDialogUntilRetryGoesOn() throws Exception {
        // The port is kept so the server can come back at the same address; stopping it now makes
        // the splash's first check fail.
        int port = server.port();
        server.stop();
        SplashActivity splash = start(TestSupport.launcherIntent(app)).get();
        // The baseline is whatever sits under "Dialog" right after start, possibly null.
        Object shown = splash.getSupportFragmentManager().findFragmentByTag("Dialog");
        AlertDialog d = retryDialog(splash, shown, R.string.error_msg_error);
        // While the error is shown, the splash starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Back again but ended, then stopped, then the phone offline: each retry asks again, with its own message.
        server = StubServer.start(port);
        server.setServiceStatus(StubServer.STATUS_ENDED, 2);
        // Traced: the first pass keeps ENDED and expects the end message; the second sets STOPPED
        // and expects the stop message; the third sets IN_SERVICE but removes the network and
        // expects the network message.
        int[] messages = {R.string.error_msg_service_end, R.string.error_msg_service_stop, R.string.error_msg_network};
        for (int message : messages) {
            if (message == R.string.error_msg_service_stop) {
                server.setServiceStatus(StubServer.STATUS_STOPPED, 2);
            } else if (message == R.string.error_msg_network) {
                server.setServiceStatus(StubServer.STATUS_IN_SERVICE, 2);
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            // The baseline is taken before the tap, so retryDialog waits for the dialog that this
            // retry brings.
            shown = splash.getSupportFragmentManager().findFragmentByTag("Dialog");
            tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
            d = retryDialog(splash, shown, message);
        }

        // A connected Wi-Fi network is restored, so this retry passes every check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        next(splash, TermsActivity.class);
        // Unlike Terms, the splash does not finish when it opens Terms.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void newerAppVersionShowsUpdateDialogWhoseOkOpensTheStore() throws Exception {
        server.setServiceStatus(StubServer.STATUS_IN_SERVICE, 3);
        SplashActivity splash = start(TestSupport.launcherIntent(app)).get();
        AlertDialog d = dialog(splash, "Dialog");
        assertEquals(app.getString(R.string.error_msg_new_version), shadowOf(d).getMessage().toString());

        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    /** Starts the app with a finished first run and returns the Top screen it reaches. */
    private ActivityController<TopActivity> startToTop(Intent launch) throws Exception {
        // With a finished first run the splash goes to Top, not Terms, as the second start in the
        // first-run test shows.
        TestSupport.finishFirstRun(app, "EU-TEST");
        TestSupport.grantTopPermissions(app);
        // Uses open rather than next so tests can drive Top's lifecycle through the controller.
        return open(start(launch).get(), TopActivity.class);
    }

    @Test
    public void spotAndArMenusOpenTheMainScreen() throws Exception {
        ActivityController<TopActivity> controller = startToTop(TestSupport.launcherIntent(app));
        TopActivity top = controller.get();

        tap(top.findViewById(R.id.menu_airtag_content));
        MainActivity spots = next(top, MainActivity.class);
        // Both Top menus open MainActivity: TRANSITION is 0 for the spot menu and 1 for the AR
        // menu, and repossession is false when the categories came from the server.
        assertEquals(0, spots.getIntent().getBundleExtra("bundle").getInt("TRANSITION"));
        assertFalse(spots.getIntent().getBundleExtra("bundle").getBoolean("repossession"));
        // The categories the menu loaded were stored locally, two parents for the app's language.
        assertEquals(2, new CategoryDataHelper(app).getParentCategories(app.getString(R.string.lang)).size());

        tap(top.findViewById(R.id.menu_ar_content));
        assertEquals(1, next(top, MainActivity.class).getIntent().getBundleExtra("bundle").getInt("TRANSITION"));

        // Back on Top with the server gone: a tap waits for the categories, the failed load drops it,
        // and the next tap opens the spots stored on the phone.
        server.stop();
        // AsyncTasks are held in a paused executor so the progress view can be checked before the
        // load runs.
        PausedExecutorService loaders = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loaders);
        // Pausing and resuming Top makes it load the categories again, this time with the server
        // stopped.
        controller.pause().resume();
        tap(top.findViewById(R.id.menu_airtag_content));
        assertTrue(top.findViewById(R.id.progress_view).isShown());
        // Runs the held load, then delivers its result on the main looper.
        loaders.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.findViewById(R.id.progress_view).isShown());
        // The failed load hides the progress view and opens nothing.
        assertNull(shadowOf(top).getNextStartedActivity());
        tap(top.findViewById(R.id.menu_airtag_content));
        // The second tap opens MainActivity with repossession true, meaning the spots stored on
        // the phone.
        assertTrue(next(top, MainActivity.class).getIntent().getBundleExtra("bundle").getBoolean("repossession"));
    }

    @Test
    public void pushForTheSpotListOpensTheSpotScreenOnce() throws Exception {
        ActivityController<TopActivity> top = startToTop(
                new Intent(TestSupport.launcherIntent(app)).putExtra("is_push_app_apply", true).putExtra("push_type", 2));
        MainActivity spots = next(top.get(), MainActivity.class);
        assertEquals(0, spots.getIntent().getBundleExtra("bundle").getInt("TRANSITION"));

        // Back on Top, the categories load again but the push is spent.
        PausedExecutorService loaders = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loaders);
        top.pause().resume();
        // runAll returns how many tasks it ran: exactly one category load on resume.
        assertEquals(1, loaders.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(top.get()).getNextStartedActivity());

        // Turned: the new Top's fragment reads its arguments again, and the push stays spent.
        top.recreate();
        // Passing the guard keeps the guard from being what blocks a second open, so the null
        // check below shows the push was not used again.
        passTapGuard();
        loaders.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(top.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsOnTopCloseTheApp() throws Exception {
        // Permissions are not granted here, so Top asks for them.
        TestSupport.finishFirstRun(app, "EU-TEST");
        ActivityController<SplashActivity> splash = start(TestSupport.launcherIntent(app));
        ActivityController<TopActivity> top = open(splash.get(), TopActivity.class);
        // The splash is paused and stopped as Android would do once Top covers it; it is restarted
        // at the end.
        splash.pause().stop();
        String[] asked = shadowOf(top.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(top.get()).getNextStartedActivity().getAction());
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so the third of the four
        // permissions is refused.
        top.get().onRequestPermissionsResult(0, asked, new int[] {0, 0, -1, 0});
        assertTrue(top.get().isFinishing());
        assertEquals(app.getString(R.string.finish_ignore_permission), ShadowToast.getTextOfLatestToast());
        splash.restart().resume();
        // The splash finishes when it comes back, so the app closes instead of showing the splash
        // again.
        assertTrue(splash.get().isFinishing());
    }
}
