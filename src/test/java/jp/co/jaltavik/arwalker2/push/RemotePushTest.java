/*
 * Simulates Firebase Cloud Messaging inside Robolectric: refreshToken sets a token on the
 * instance-id object and starts the app's token service, and push starts the messaging service
 * with an intent that carries message and url extras. The first test opens Top several times and
 * reads the stub server's recorded token posts. They show a post on the first open, none when
 * nothing changed, and an update after the token changes. The other tests inspect the posted
 * notification, follow its content intent through the splash to Top and MainActivity, and check
 * which pushes produce nothing. The token is cleared in tearDown because FirebaseInstanceId is
 * reached through getInstance and would otherwise carry into the next test.
 */
package jp.co.jaltavik.arwalker2.push;

import static jp.co.jaltavik.arwalker2.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.service.push.FCMReceiverService;
import jp.co.jaltavik.arwalker2.service.push.ResistTokenIDService;
import jp.co.jaltavik.arwalker2.taskloader.pushinfo.CheckPushDeviceInfoTaskloader;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.utility.Util;
import stubserver.StubServer;

/** The device token reaches the server; a remote push shows a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before anything else, so guard state from an earlier test cannot block this test's
        // first tap.
        TestSupport.resetTapGuard();
        server = TestSupport.startServer();
        TestSupport.grantTopPermissions(app);
    }

    @After
    public void tearDown() {
        server.stop();
        FirebaseInstanceId.getInstance().setToken(null);
    }

    /** FCM hands a new token to the app's token service. */
    private void refreshToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
        // startCommand calls the service's onStartCommand directly with the token event intent.
        Robolectric.buildService(ResistTokenIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** FCM delivers a data push to the app's messaging service. */
    private void push(String message, String url) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("message", message);
        // A null url leaves the extra out entirely rather than storing a null value, which the
        // last test uses as the no-link case.
        Robolectric.buildService(FCMReceiverService.class, url == null ? intent : intent.putExtra("url", url)).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private CheckPushDeviceInfoTaskloader tokenLoader(TopActivity top) {
        // The token check runs as the loader Top registers under id 601, and its value tells the
        // test when that check has ended.
        return (CheckPushDeviceInfoTaskloader) top.getLoaderManager().<Integer>getLoader(601);
    }

    @Test
    public void refreshedTokenIsSentWithLanguageWhenTopOpensAndOnlyAgainWhenChanged() throws Exception {
        TestSupport.finishFirstRun(app, "EU00000042");
        // The token is set before Top first opens, so that open finds a token that has not been
        // sent yet.
        refreshToken("token-A");

        Intent toTop = TestSupport.splashToTop(new Intent(app, SplashActivity.class));
        // The server records the post before it answers; the loader writes the "sent" state only after, so wait for it.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, toTop).setup().get();
        // 0 is the loader's value once a post has gone through.
        waitUntil("token post", () -> tokenLoader(top).getValue() == 0);
        assertEquals(1, server.records(StubServer.TOKEN).size());
        Map<String, String> sent = server.records(StubServer.TOKEN).get(0);
        assertEquals("EU00000042", sent.get("enduser_id"));
        assertEquals("token-A", sent.get("devtoken"));
        assertEquals("en", sent.get("lang"));
        // update is 0 on the first send and 1 when a changed token is sent, as the third open
        // shows.
        assertEquals("0", sent.get("update"));

        // Top again with nothing changed: nothing to send.
        TopActivity again = Robolectric.buildActivity(TopActivity.class, toTop).setup().get();
        // This time the loader ends at 17, not 0, and the server still holds a single record, so
        // no post was made.
        waitUntil("token check", () -> tokenLoader(again).getValue() == 17);
        assertEquals(1, server.records(StubServer.TOKEN).size());

        // A new token is sent as an update the next time Top opens.
        refreshToken("token-B");
        TopActivity third = Robolectric.buildActivity(TopActivity.class, toTop).setup().get();
        waitUntil("second token post", () -> tokenLoader(third).getValue() == 0);
        assertEquals(2, server.records(StubServer.TOKEN).size());
        assertEquals("token-B", server.records(StubServer.TOKEN).get(1).get("devtoken"));
        assertEquals("1", server.records(StubServer.TOKEN).get(1).get("update"));
    }

    @Test
    public void spotDetailPushOpensSplashWithTypeAndIdThenTheSpotScreen() throws Exception {
        TestSupport.finishFirstRun(app, "EU00000042");
        // spot/detail with an id is a link the messaging service accepts; the last test shows the
        // links it rejects.
        push("Central Station Plaza has a new event", "kampla://spot/detail?id=100");

        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The notification goes to the beacon_push channel and carries the push message as its
        // text.
        assertEquals("beacon_push", n.getChannelId());
        assertEquals("Central Station Plaza has a new event", shadowOf(n).getContentText());
        // getSavedIntent returns the intent wrapped by the PendingIntent, so the tap target can be
        // inspected without sending it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("is_push_app_apply", false));
        // The spot detail link becomes push_type 3, with the id 100 as its only option.
        assertEquals(3, tap.getIntExtra("push_type", -1));
        assertArrayEquals(new String[] {"100"}, tap.getStringArrayExtra("push_options"));
        // key_push_id goes from its default 0 to 1 after this one accepted push.
        assertEquals(1, Util.getPreferences(app, "key_push_id", 0));

        // The tap: the splash carries type and id to Top, which opens the spot screen.
        Intent toTop = TestSupport.splashToTop(tap);
        assertEquals(3, toTop.getIntExtra("push_type", -1));
        assertArrayEquals(new String[] {"100"}, toTop.getStringArrayExtra("push_options"));
        TestSupport.passTapGuard();
        TopActivity top = Robolectric.buildActivity(TopActivity.class, toTop).setup().get();
        Intent main = TestSupport.nextStarted(top, MainActivity.class);
        // TRANSITION 0 in MainActivity's bundle is the spot screen, unlike the photo frame group
        // page's 3.
        assertEquals(0, main.getBundleExtra("bundle").getInt("TRANSITION", -1));
    }

    @Test
    public void pushBeforeFirstRunOrWithUnknownLinkPostsNothing() {
        // Sent before first run is finished, so it is dropped even though the link is valid.
        push("Hello", "kampla://spot/detail?id=100");
        TestSupport.finishFirstRun(app, "EU00000042");
        push("Hello", "kampla://spot/somewhere?id=100");
        push("Hello", "kampla://stamprally/list");
        push("Hello", "https://plaza.example/spot/detail?id=100");
        push("Hello", null);
        // None of the five pushes posts a notification or moves key_push_id from its default 0.
        assertEquals(0, notifications().size());
        assertEquals(0, Util.getPreferences(app, "key_push_id", 0));
    }
}
