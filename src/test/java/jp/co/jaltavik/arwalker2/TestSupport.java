package jp.co.jaltavik.arwalker2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.Callable;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.Util;
import stubserver.StubServer;

/** What the tests share: the stand-in server pointed at by api.base.url, waiting on loaders, a finished first run. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server and points the app's base URL at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper (and lets loader threads work) until the condition holds, or fails after 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the clock pass the double-tap guard (EventUtils) before a click. */
    public static void passTapGuard() {
        EventUtils.mLastEventTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    /** The state the app keeps after terms, registration and tutorial: an end-user id stored, terms and tutorial done, the language saved. */
    public static void finishFirstRun(Context context, String endUserId) {
        UserInfoBean user = new UserInfoBean();
        user.setEnduserId(endUserId);
        new UserInfoDataHelper(context).setData(user);
        Util.setPreferences(context, "key_term", 1);
        Util.setPreferences(context, "key_tutorial", 1);
        Util.setPreferences(context, "key_user_registered", true);
        CheckLocale.setAppLanguage(context, CheckLocale.getDeviceLanguage(context));
    }
}
