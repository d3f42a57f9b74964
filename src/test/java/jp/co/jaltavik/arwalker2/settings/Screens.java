/*
 * Helpers that bring SettingsTest to the Top screen in the state a returning user reaches, then
 * drive taps and activity starts under Robolectric. openTop must run first in each test, because
 * it resets the tap guard and stores the first-run state. After that, tap passes the guard, clicks
 * and hands back the intent the screen started. start then builds that intent into a fully set-up
 * activity.
 */
package jp.co.jaltavik.arwalker2.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;

/** Opening the screens of this area the way the app opens them. */
final class Screens {

    /**
     * User id stored by finishFirstRun; the settings screen is expected to show exactly this
     * value.
     */
    static final String USER = "EU00000001";

    private Screens() {
    }

    /** Top after terms, registration and tutorial, started with the extras SplashActivity.gotoTopActivity gives it. */
    static ActivityController<TopActivity> openTop() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetTapGuard();
        TestSupport.finishFirstRun(app, USER);
        TestSupport.grantTopPermissions(app);
        Intent intent = new Intent(app, TopActivity.class).putExtra("is_push_app_apply", false)
                .putExtra("push_type", 999).putExtra("push_options", (String[]) null);
        return Robolectric.buildActivity(TopActivity.class, intent).setup();
    }

    /** Taps a view and returns the next activity the screen starts (waiting for loaders if the tap waits on them). */
    static Intent tap(Activity screen, int id) throws Exception {
        TestSupport.passTapGuard();
        screen.findViewById(id).performClick();
        return TestSupport.nextStarted(screen);
    }

    /** Starts the activity an intent names, as the system would. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
