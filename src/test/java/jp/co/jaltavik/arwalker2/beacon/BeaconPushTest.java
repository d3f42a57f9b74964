/*
 * Tests the beacon scan service under Robolectric, from the splash screen starting it to a local
 * push and a stored push history. A main-looper Handler is bound in place of AltBeacon's
 * BeaconService, so every message the app sends the library is recorded in order. told() then
 * lists the region ids for one message type. Monitoring and ranging results reach the app through
 * the library's BeaconIntentProcessor, or directly as the scan service's detect broadcast. The
 * tests cover the 12-hour repeat rule, the distance and unknown-beacon filters, the conditions
 * that make the service stop itself, and the Bluetooth state receiver. Each test gets fresh
 * library singletons and its own stub server.
 */
package jp.co.jaltavik.arwalker2.beacon;

import static jp.co.jaltavik.arwalker2.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.RangingData;
import org.altbeacon.beacon.service.StartRMData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PushHistoryBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PushBeaconInfoDataHelper;
import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.utility.Util;
import stubserver.StubServer;

/** Background beacon scanning, the local push near a beacon, Bluetooth on and off. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPushTest {

    private static final String UUID_A = "59696863-4a74-4720-9405-c12d9d781017";
    private static final String UUID_B = "0c6e2a38-2b0d-4d51-9e0e-7a5f3b8c1d24";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Messages the app sent the library, in arrival order; filled only when the main looper is
     * idled.
     */
    private final List<Message> toLibrary = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // AltBeacon's singletons outlive a test's application.
        ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
        // Clearing the monitoring singleton as well keeps regions entered in one test from
        // counting as already inside in the next.
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        server = TestSupport.startServer();
        TestSupport.finishFirstRun(app, "EU00000042");
        // Bluetooth starts enabled, because with it off the scan service stops itself at once (see
        // the last-but-one test).
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // AltBeacon's BeaconService, as the app binds it: a messenger recording what the library is told.
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is stored because the Looper recycles the dispatched Message after
                // handleMessage returns, which would clear its fields.
                toLibrary.add(Message.obtain(msg));
            }
        };
        // Binding to BeaconService's component hands the app this recorder's binder, so each
        // Messenger send from the app lands in handleMessage above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(recorder).getBinder());
    }

    @After
    public void tearDown() {
        server.stop();
        // The distance calculator is static on Beacon; the second test installs a curve-fitted
        // one, and clearing it keeps later tests from seeing it.
        Beacon.setDistanceCalculator(null);
    }

    /** The regions the library was told to act on with the given message (BeaconService.MSG_...). */
    private List<String> told(int what) {
        // Idling first delivers any messages still queued for the recorder, so the list is
        // complete when filtered.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (Message m : toLibrary) {
            if (m.what == what) {
                // Each monitoring or ranging message carries a StartRMData whose region's unique
                // id names it, for example "BeaconScanService1".
                ids.add(((StartRMData) m.obj).getRegionData().getUniqueId());
            }
        }
        return ids;
    }

    private static Beacon beacon(String uuid, String major, String minor, int rssi) {
        // Tx power is fixed at -59, so with a distance calculator set, a beacon's distance depends
        // only on the given rssi.
        return new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setRssi(rssi).setTxPower(-59).build();
    }

    /** The library's callbacks as its BeaconIntentProcessor delivers them. */
    private void deliver(String key, android.os.Parcelable data) {
        // Runs the library's intent handler synchronously with a single extra ("monitoringData" or
        // "rangingData"), then idles so that work it posted for the app runs.
        Robolectric.buildIntentService(BeaconIntentProcessor.class, new Intent().putExtra(key, data)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detect broadcast the scan service sends for ranged beacons. */
    private void detected(Beacon... beacons) {
        // Skips the library entirely and sends the broadcast the scan service sends after ranging,
        // carrying the DETECT state and the beacons.
        app.sendBroadcast(new Intent(BeaconScanService.ACTION_DETECT_BEACON)
                .putExtra(BeaconScanService.EXTRA_DETECT_BEACON_STATE, BeaconScanService.DETECT)
                .putParcelableArrayListExtra(BeaconScanService.EXTRA_DETECT_BEACON_BEACONS, new ArrayList<>(Arrays.asList(beacons))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push notifications shown (the scan service's own foreground notification left out). */
    private List<Notification> pushes() {
        List<Notification> pushes = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Only notifications on the "beacon_push" channel count, so the service's foreground
            // notification never inflates the count.
            if ("beacon_push".equals(n.getChannelId())) {
                pushes.add(n);
            }
        }
        return pushes;
    }

    private long pushedAt(String uuid, String major, String minor) {
        return new PushBeaconInfoDataHelper(app).getPushHistory(uuid, major, minor).getPushDate();
    }

    /** The scan service as the splash starts it, after the beacon list is stored. */
    private ServiceController<BeaconScanService> serviceStartedBySplash() throws Exception {
        TestSupport.splashToTop(new Intent(app, SplashActivity.class));
        // Reuses the exact intent the splash started, so the service gets the same extras it would
        // on a device.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BeaconScanService.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(BeaconScanService.class, start);
    }

    @Test
    public void enteringAStoredBeaconsRegionPostsTheServersMessageAndRecordsIt() throws Exception {
        // Flags 0 and start id 1, as for a first start.
        ServiceController<BeaconScanService> controller = serviceStartedBySplash().create().startCommand(0, 1);
        // Both stored beacon UUIDs get a monitoring region, in order.
        assertEquals(Arrays.asList("BeaconScanService1", "BeaconScanService2"), told(BeaconService.MSG_START_MONITORING));

        // Major and minor are null, so the region matches any beacon with UUID_A.
        Region region = new Region("BeaconScanService1", Identifier.parse(UUID_A), null, null);
        // Entering (true) the first region starts ranging for that region alone.
        deliver("monitoringData", new MonitoringData(true, region));
        assertEquals(Arrays.asList("BeaconScanService1"), told(BeaconService.MSG_START_RANGING));
        deliver("rangingData", new RangingData(new ArrayList<>(Arrays.asList(beacon(UUID_A, "1", "1", -60))), region));

        // Polled with waitUntil because the push is produced off the main thread.
        waitUntil("local push", () -> pushes().size() == 1);
        Notification n = pushes().get(0);
        assertEquals("Welcome to Central Station Plaza", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the splash with push type 3 and the options ["100"], the same key the
        // history below is stored under.
        assertEquals(3, tap.getIntExtra("push_type", -1));
        assertArrayEquals(new String[] {"100"}, tap.getStringArrayExtra("push_options"));
        waitUntil("history", () -> new PushBeaconInfoDataHelper(app).getPushHistory("100") != null);
        assertTrue(pushedAt(UUID_A, "1", "1") > 0);

        // Stopped, the service takes back what it asked of the library; the push stays.
        controller.destroy();
        assertEquals(1, pushes().size());
        // contains rather than equals, because told() returns every such message recorded during
        // the whole test.
        assertTrue(told(BeaconService.MSG_STOP_RANGING).contains("BeaconScanService1"));
        assertTrue(told(BeaconService.MSG_STOP_MONITORING).containsAll(Arrays.asList("BeaconScanService1", "BeaconScanService2")));
    }

    @Test
    public void noPushWithin12HoursFarAwayOrForAnUnknownBeacon() throws Exception {
        // Goes straight to the detect broadcast; the library is not involved in this test.
        detected(beacon(UUID_A, "1", "1", -60));
        waitUntil("first push", () -> pushes().size() == 1);
        long first = pushedAt(UUID_A, "1", "1");

        // The same beacon again, one beyond 50 m, one the server doesn't know: none pushes.
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        assertTrue(beacon(UUID_B, "2", "7", -120).getDistance() > 50.0);
        // One broadcast carries three beacons: the pushed one again within 12 hours, the far one,
        // and one with major 9 and minor 9.
        detected(beacon(UUID_A, "1", "1", -60), beacon(UUID_B, "2", "7", -120), beacon(UUID_B, "9", "9", -60));

        // Its last push 12 hours ago, the first beacon pushes again; the queued tasks run in order, so any push of
        // the others came first.
        PushHistoryBean history = new PushBeaconInfoDataHelper(app).getPushHistory("100");
        // The stored date is moved back 12 hours and 1 second, so the next detection sees more
        // than 12 hours since the last push: first T becomes T - 43,201,000 ms.
        history.setPushDate(first - Duration.ofHours(12).plusSeconds(1).toMillis());
        new PushBeaconInfoDataHelper(app).regitstPushHistory(history);
        detected(beacon(UUID_A, "1", "1", -60));
        // The date reaching first again shows the history was rewritten by a new push.
        waitUntil("push after 12 hours", () -> pushedAt(UUID_A, "1", "1") >= first);
        assertEquals(2, pushes().size());
        // Nothing is stored under "101", which follows from the beacons above not pushing.
        assertNull(new PushBeaconInfoDataHelper(app).getPushHistory("101"));
    }

    /** Starts the scan service as the system would and checks that it stops itself. */
    private void assertStopsItself(String why) {
        ServiceController<BeaconScanService> controller = Robolectric.buildService(BeaconScanService.class,
                new Intent(app, BeaconScanService.class)).create();
        // START_NOT_STICKY means the system won't restart a service that stopped itself for lack
        // of something to do.
        assertEquals(why, Service.START_NOT_STICKY, controller.get().onStartCommand(controller.getIntent(), 0, 1));
        assertTrue(why, shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffPushDisabledOrNoBeaconsStopTheService() {
        assertStopsItself("no beacons");
        // A stored beacon removes the "no beacons" reason; each step below leaves exactly one
        // reason in force.
        new PushBeaconInfoDataHelper(app).updatePushBeaconData(new ArrayList<>(Arrays.asList(new PushBeaconInfoBean(UUID_A))));
        Util.setPreferences(app, "key_push_enabled", false);
        assertStopsItself("push disabled");
        Util.setPreferences(app, "key_push_enabled", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertStopsItself("bluetooth off");
        // None of the three starts ever messaged the library.
        assertTrue(toLibrary.isEmpty());
    }

    @Test
    public void bluetoothReceiverStartsAndStopsTheService() {
        // TURNING_ON alone starts nothing; only STATE_ON starts the service, and the next
        // assertions check that exactly one start was recorded.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // STATE_OFF stops the same service.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
