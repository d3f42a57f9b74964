/*
 * Holds the helpers the Robolectric tests share to put the app into a known state and to wait on
 * its background work. startServer() starts a StubServer and publishes its base URL in the
 * api.base.url system property. waitUntil() and nextStarted() poll the main looper with short real
 * sleeps until a condition holds or 15 s pass. finishFirstRun() and prepareMainScreens() write the
 * stored data and caches a screen needs. resetTapGuard() and passTapGuard() reset static
 * EventUtils fields that survive from one test to the next. The intent builders give activities
 * the extras their callers would pass.
 */
package jp.co.jaltavik.arwalker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DateTimeUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.utility.Util;
import stubserver.StubServer;

/** What the tests share: the stand-in server pointed at by api.base.url, waiting on loaders, a finished first run. */
public final class TestSupport {

    /**
     * Private constructor: the class only offers static helpers.
     */
    private TestSupport() {
    }

    /** Starts the stand-in server and points the app's base URL at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        // Each call overwrites the property, so a test always targets the server it started last.
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper (and lets loader threads work) until the condition holds, or fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The 15 s deadline is wall-clock time, not the looper's clock, so loader threads running
        // in real time are covered.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Boolean.TRUE.equals treats a null from the condition as not yet true, instead of
            // throwing while unboxing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // fail() throws an AssertionError, so a normal return always means the condition held.
        fail("timed out waiting for " + what);
    }

    /** Lets the clock pass the double-tap guard (EventUtils) before a click. */
    public static void passTapGuard() {
        // The last event time is set to zero and then the looper clock moves 600 ms ahead, so the
        // next click is not taken as a second tap.
        EventUtils.mLastEventTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** Clears the app's process-wide tap guard and locks, which outlive a test (the clock restarts with each test). */
    public static void resetTapGuard() {
        EventUtils.mLastEventTime = 0;
        // Also releases the lock flag that EventUtils keeps for all events, which a previous test
        // may have left set.
        EventUtils.setEventLockedAllFlg(false);
    }

    /** The state the app keeps after terms, registration and tutorial: an end-user id stored, terms and tutorial done, the language saved. */
    public static void finishFirstRun(Context context, String endUserId) {
        UserInfoBean user = new UserInfoBean();
        user.setEnduserId(endUserId);
        new UserInfoDataHelper(context).setData(user);
        // The terms and tutorial flags are stored as the int 1, while the registration flag below
        // is the boolean true.
        Util.setPreferences(context, "key_term", 1);
        Util.setPreferences(context, "key_tutorial", 1);
        Util.setPreferences(context, "key_user_registered", true);
        // Saves the device's current language as the app language, so a later screen starts with
        // the locale already chosen.
        CheckLocale.setAppLanguage(context, CheckLocale.getDeviceLanguage(context));
    }

    /** What TopActivity.initActivity prepares before any main screen: display metrics, map tables, bitmap cache, date texts. */
    public static void prepareMainScreens(Context context) {
        new DisplayUtils(context).initDisplayMetrics();
        new MapUtils(context).initMap();
        new BitmapCacheUtils(context).initCache();
        // Only constructed; the instance is dropped, so any effect comes from its constructor.
        new DateTimeUtils(context);
    }

    /** The permissions TopActivity asks for. */
    public static void grantTopPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /** The intent the host sends: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL);
        // Exactly one launcher activity must match, otherwise the test fails here instead of
        // starting an arbitrary one.
        assertEquals(1, found.size());
        // Copying main keeps the action, category and package, and the added class name makes the
        // intent explicit.
        return new Intent(main).setClassName(context.getPackageName(), found.get(0).activityInfo.name);
    }

    /** MainActivity as TopActivity.gotoMainPage(layoutType, bundle) starts it: repossession only with a bundle. */
    public static ActivityController<MainActivity> openMainPage(int layoutType, Bundle bundle) {
        Bundle extras = new Bundle();
        extras.putInt("TRANSITION", layoutType);
        // With no bundle, the repossession extra is left out entirely. With a bundle that lacks
        // the key, it is stored as false.
        if (bundle != null) {
            extras.putBoolean("repossession", bundle.getBoolean("repossession", false));
        }
        // The extras are nested under the "bundle" key, not put directly on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", extras);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Waits for the activity to start the next screen and returns its intent. */
    public static Intent nextStarted(Activity from) throws Exception {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity() removes it
        // from the queue, so it must be captured on the call that returns it.
        Intent[] started = new Intent[1];
        waitUntil("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start the next screen, checks which, and returns its intent. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent started = nextStarted(from);
        // The component's class name is compared, so a different target activity fails with both
        // names shown.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Starts the splash with the intent and returns the intent it starts Top with, once its server checks are done. */
    public static Intent splashToTop(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return nextStarted(splash, TopActivity.class);
    }

    /** FileProvider keeps the roots it resolved in a static cache, but each test has its own external storage. */
    public static void forgetFileProviderRoots() {
        // Clears the static map through reflection. Without this, a root resolved against an
        // earlier test's external storage would be reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
