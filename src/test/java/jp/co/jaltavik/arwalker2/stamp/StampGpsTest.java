/*
 * Covers GPS check-in on rally SR1 from join to completion. The test opens the GPS screen from the
 * joined detail screen and feeds positions through the shadow LocationManager. It checks the
 * out-of-range message, the local pass records, the server's notify records, and the completion
 * fragment with its points. fix advances the looper clock before each position so the listener
 * takes it as a new update. The detail screen is paused and resumed between visits so its progress
 * text shows the first pass.
 */
package jp.co.jaltavik.arwalker2.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.ui.stamp.StampCompleteFragment;
import jp.co.jaltavik.arwalker2.ui.stamp.StampDetailActivity;
import jp.co.jaltavik.arwalker2.ui.stamp.StampGpsActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** Check-in by GPS and the completion screen, on SR1: GPS checkpoints 100 and 101 (50 m), a 100-point prize. */
@RunWith(RobolectricTestRunner.class)
public class StampGpsTest {

    private StubServer server;
    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = Rallies.prepareApp();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, and every fix below goes through that provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stampsInRangeOnlyAndTheSecondCompletesWithThePoints() throws Exception {
        ActivityController<StampDetailActivity> detail = Rallies.joined("SR1");
        StamprallyDataHelper sdh = new StamprallyDataHelper(app);

        StampGpsActivity gps = openGps(detail.get());
        // The first fix is away from both checkpoints, so the screen must show the out-of-range
        // message.
        fix(35.6700, 139.7560);
        assertEquals(app.getString(R.string.message_stamp_gps_out_of_range), Rallies.text(gps, R.id.stamp_gps_check_message));
        // This fix is in range of checkpoint 100 only, so the stamp records 100 and leaves 101
        // unpassed.
        fix(35.6813, 139.7672);
        Rallies.tap(gps, R.id.stamp_gps_stamp);
        assertTrue(sdh.isCheckPointPass("SR1", "100"));
        assertFalse(sdh.isCheckPointPass("SR1", "101"));
        TestSupport.waitUntil("the pass at the server", () -> server.records(StubServer.NOTIFY).size() == 1);
        Map<String, String> sent = server.records(StubServer.NOTIFY).get(0);
        // Joining the three fields into one string lets a single assertion check user, rally and
        // spot together.
        assertEquals(Rallies.USER + " SR1 100", sent.get("enduser_id") + " " + sent.get("stamprally_id") + " " + sent.get("spot_id"));
        Rallies.tap(gps, R.id.stamp_gps_close_btn);
        assertTrue(gps.isFinishing());

        // Pause and resume make the detail screen show its progress again, now 1 of 2.
        detail.pause().resume();
        assertEquals(app.getString(R.string.stamp_progress_format, 1, 2), Rallies.text(detail.get(), R.id.stamp_detail_progress));
        gps = openGps(detail.get());
        // A fix near checkpoint 100, which is already passed, must still read as out of range.
        fix(35.6812, 139.7671);
        assertEquals("a passed checkpoint is out of range", app.getString(R.string.message_stamp_gps_out_of_range),
                Rallies.text(gps, R.id.stamp_gps_check_message));
        // This fix reaches checkpoint 101, the last one, so the stamp completes SR1.
        fix(35.6586, 139.7454);
        Rallies.tap(gps, R.id.stamp_gps_stamp);
        assertTrue(sdh.isStamprallyComplete("SR1"));
        // One second of looper time runs any delayed task that shows the completion fragment
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(gps.getSupportFragmentManager().getFragments().get(0) instanceof StampCompleteFragment);
        assertEquals(View.VISIBLE, gps.findViewById(R.id.stamp_complete_point_view).getVisibility());
        // The prize shows as "100". With no jump URL, that link stays GONE.
        assertEquals("100", Rallies.text(gps, R.id.stamp_complete_point_value));
        assertEquals(View.GONE, gps.findViewById(R.id.stamp_complete_jump_url).getVisibility());
        TestSupport.waitUntil("both passes at the server", () -> server.records(StubServer.NOTIFY).size() == 2);
        assertEquals("101", server.records(StubServer.NOTIFY).get(1).get("spot_id"));

        Rallies.tap(gps, R.id.navigation_close);
        // Closing the completion view also finishes the GPS screen, again after a second of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("a GPS rally's completion closes the screen", gps.isFinishing());
    }

    private StampGpsActivity openGps(StampDetailActivity detail) {
        Rallies.tap(detail, R.id.stamp_detail_get_gps);
        // The GPS screen is built from the intent the detail tap started, so it gets the same
        // extras the app passes.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(StampGpsActivity.class, intent).setup().get();
    }

    /** A GPS fix past the listener's 5 s / 10 m threshold. */
    private void fix(double lat, double lon) {
        // Six seconds of looper time pass first, so each fix comes more than 5 s after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Both timestamps are taken from the current clocks so the fix reads as fresh.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
