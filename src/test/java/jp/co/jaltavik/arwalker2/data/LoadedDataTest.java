/*
 * Calls the app's task loaders' loadInBackground directly on the test thread against a StubServer,
 * with 0 as the success result. Each server reply is therefore parsed and stored before the next
 * assertion runs. The stored data is then read back through SpotDataHelper and
 * StamprallyDataHelper. setUp registers end user EU00000001 for each test. The spot tests move the
 * map rectangle to check which stored spots are listed, and the rally test marks one checkpoint
 * twice, then reads back the pass and each rally's pass count.
 */
package jp.co.jaltavik.arwalker2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotCategoryTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotListTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyDetailTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyListTaskloader;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import stubserver.StubServer;

/** Server replies parsed by the loaders' parsers, stored by the data helpers and read back. */
@RunWith(RobolectricTestRunner.class)
public class LoadedDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.finishFirstRun(app, "EU00000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The spots the map rectangle loads, as the data helper lists them (not hidden), by id. */
    private List<String> loadSpots(double north, double west, double south, double east) {
        // A non-zero result fails here, before the list is read, so a failed load is never
        // mistaken for an empty rectangle.
        assertEquals(0, (int) new GetSpotListTaskloader(app, new LatLng(north, west), new LatLng(south, east)).loadInBackground());
        return listedSpots();
    }

    /** The stored spots as the data helper lists them (not hidden), by id. */
    private List<String> listedSpots() {
        List<String> ids = new ArrayList<>();
        for (SpotInfoBean spot : new SpotDataHelper(app).getList()) {
            ids.add(spot.getSpotId());
        }
        return ids;
    }

    /** The Tokyo spots 100-102 and the Osaka spot 103 of the server's data: the expected ones listed, the others not. */
    private static void assertListed(List<String> listed, String... expected) {
        // Each of the four ids must be listed exactly when it is expected, so an extra spot fails
        // as surely as a missing one. Ids outside these four, such as 104, are not checked.
        for (String id : new String[] {"100", "101", "102", "103"}) {
            assertEquals(id, Arrays.asList(expected).contains(id), listed.contains(id));
        }
    }

    @Test
    public void spotListReplyIsStoredAndReadBack() {
        // Loaded before the spots, whose categories getCategoryList reads back further down.
        assertEquals(0, (int) new GetSpotCategoryTaskloader(app).loadInBackground());
        assertListed(loadSpots(35.8, 139.6, 35.6, 139.9), "100", "101", "102");

        SpotDataHelper spots = new SpotDataHelper(app);
        SpotInfoBean plaza = spots.getDetail("100");
        assertEquals("Central Station Plaza", plaza.getName());
        assertEquals("The square in front of the central station.", plaza.getSummary());
        assertEquals(35.6812, plaza.getLatitude(), 1e-9);
        assertEquals(139.7671, plaza.getLongitude(), 1e-9);
        assertEquals(0, plaza.getDataStatus());
        // The stored image is the absolute URL under the server's files/, not only the file name.
        assertEquals(server.baseUrl() + "files/spot100a.png", spots.getImage("100").get(0).getImage());
        // Beacons are checked on the beans that getList gives, where spot 100 carries one.
        for (SpotInfoBean listed : spots.getList()) {
            if (listed.getSpotId().equals("100")) {
                assertEquals(1, listed.getSpotBeaconInfoList().size());
                assertEquals("59696863-4a74-4720-9405-c12d9d781017", listed.getSpotBeaconInfoList().get(0).getUuid());
            }
        }
        List<String> categories = new ArrayList<>();
        for (SpotCategoryBean main : spots.getCategoryList("100")) {
            for (SpotCategoryBean sub : main.getSpotCategoryList()) {
                categories.add(main.getName() + "/" + sub.getName());
            }
        }
        // Each pair is a main category followed by its subcategory, in the order stored for the
        // spot.
        assertEquals("[Sightseeing/Towers, Food/Cafes]", categories.toString());

        // The map moves away and back: only the spots of the last rectangle are listed.
        assertListed(loadSpots(34.8, 135.4, 34.6, 135.6), "103");
        assertListed(loadSpots(35.8, 139.6, 35.6, 139.9), "100", "101", "102");
    }

    @Test
    public void aSpotWithoutAnImageIsStoredAndAFailedLoadHidesNoSpot() {
        // Canal Bridge (105) has no image; Canal Market (106) comes after it in the reply.
        assertEquals(Arrays.asList("105", "106"), loadSpots(35.2, 136.8, 35.1, 137.0));

        // With the server stopped, the Tokyo load fails. The spots of the last successful
        // rectangle stay listed instead of being hidden.
        server.stop();
        assertNotEquals(0, (int) new GetSpotListTaskloader(app, new LatLng(35.8, 139.6), new LatLng(35.6, 139.9)).loadInBackground());
        assertEquals(Arrays.asList("105", "106"), listedSpots());
    }

    @Test
    public void stamprallyCheckpointMarkedPassedIsReadBack() {
        assertEquals(0, (int) new GetStamprallyListTaskloader(app).loadInBackground());
        // The detail load stores SR1's two checkpoints.
        assertEquals(0, (int) new GetStamprallyDetailTaskloader(app, "SR1").loadInBackground());
        StamprallyDataHelper rallies = new StamprallyDataHelper(app);
        assertEquals(2, rallies.getCheckPointList("SR1").size());

        // As StampCodeActivity.setStamped marks a checkpoint; a second mark keeps the first.
        for (float rotate : new float[] {12.5f, 40f}) {
            CheckpointPassBean pass = new CheckpointPassBean();
            pass.setSpotId("101");
            pass.setStamprallyId("SR1");
            pass.setDispOrder(1);
            pass.setStampRotate(rotate);
            // Marks the same spot twice: first with rotation 12.5, then with 40.
            rallies.setCheckPointPass("SR1", pass);
        }

        assertTrue(rallies.isCheckPointPass("SR1", "101"));
        assertFalse(rallies.isCheckPointPass("SR1", "100"));
        List<CheckpointPassBean> passed = rallies.getCheckPointPassList("SR1");
        // Spot 101 has one pass, not two.
        assertEquals(1, passed.size());
        assertEquals("101", passed.get(0).getSpotId());
        assertEquals(1, passed.get(0).getDispOrder());
        // The first mark's rotation, 12.5, survives the second call with 40.
        assertEquals(12.5, passed.get(0).getStampRotate(), 1e-6);
        for (StamprallyInfoBean rally : rallies.getStamprallyInfoList(false, CheckLocale.getDeviceLanguage(app))) {
            // The rally id is the assertion message. Only SR1 counts the one pass, and every other
            // rally counts 0.
            assertEquals(rally.getStamprallyId(), "SR1".equals(rally.getStamprallyId()) ? 1 : 0, rally.getPassedCheckpointCount());
        }
    }
}
