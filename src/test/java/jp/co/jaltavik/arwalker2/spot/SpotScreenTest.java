/*
 * Opens MainActivity's spot screen at Central Station Plaza's coordinates through the SpotScreens
 * helpers, with a fresh StubServer for each test. The first tests check the list rows, map pins,
 * category refinement, the spot modal, the order in which back closes things, and the connection
 * error. The later tests work below the screen: a CustomImageViewV2 whose AsyncTask downloads are
 * queued and run in a chosen order, and a permission result with empty arrays. They also cover
 * MapRouteParser on a fixed route reply and MapUtils' zoom level for two marker sets of equal
 * ground span.
 */
package jp.co.jaltavik.arwalker2.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.spot.SpotDetailActivity;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.MapRouteParser;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The spot screen, opened as Top's spot menu opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpotScreenTest {

    /** Central Station Plaza (100); Station Shrine (104) is 243 m away, the other spots are kilometres off. */
    private static final double LAT = 35.6812, LON = 139.7671;

    /**
     * Started in setUp and stopped in tearDown. The error test stops it before opening the screen.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheSpotsOfTheVisibleRegionAsPinsAndRows() throws Exception {
        MainActivity activity = SpotScreens.open(LAT, LON);
        // Only 100 and 104 lie in the region around LAT, LON. The rows come from a server load, so
        // they are waited for.
        SpotScreens.waitForRows(activity, "100", "104");
        // Pins and rows show the same two spots.
        assertEquals(Arrays.asList("Central Station Plaza", "Station Shrine"), SpotScreens.pins(activity));

        final View row = ((ListView) activity.findViewById(R.id.spot_listView)).getChildAt(0);
        assertEquals("Central Station Plaza", ((TextView) row.findViewById(R.id.spot_cell_title)).getText().toString());
        // The position is spot 100's own coordinates, so its distance reads 0m.
        assertEquals("0m", ((TextView) row.findViewById(R.id.spot_cell_range)).getText().toString());
        // The row's image comes from the stand-in server.
        TestSupport.waitUntil("row image", () -> "COMPLETE".equals(row.findViewById(R.id.spot_cell_image).getTag()));
    }

    @Test
    public void refiningByCategoriesLeavesOnlyTheirSpots() throws Exception {
        MainActivity activity = SpotScreens.open(LAT, LON);
        SpotScreens.waitForRows(activity, "100", "104");

        // true keeps spots in any chosen category; false keeps only spots in all of them. One
        // category alone leaves only Station Shrine.
        SpotScreens.refine(activity, true, "Temples & shrines");
        assertEquals(Arrays.asList("104"), SpotScreens.rows(activity));
        assertEquals(Arrays.asList("Station Shrine"), SpotScreens.pins(activity));

        // OR: a spot of either category; AND: only a spot of both, and there is none.
        SpotScreens.refine(activity, true, "Temples & shrines", "Cafes");
        assertEquals(Arrays.asList("100", "104"), SpotScreens.rows(activity));
        SpotScreens.refine(activity, false, "Temples & shrines", "Cafes");
        // Temples & shrines alone gave only 104, and OR with Cafes added 100, so 100 is a cafe and
        // 104 a shrine. With AND giving nothing, neither spot is in both.
        assertEquals(Arrays.asList(), SpotScreens.rows(activity));
        // An empty result shows the empty message instead of a blank list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spot_empty_message).getVisibility());
    }

    @Test
    public void aPinOpensTheModalAndItsDetailButtonTheSpotDetail() throws Exception {
        MainActivity activity = SpotScreens.open(LAT, LON);
        SpotScreens.waitForRows(activity, "100", "104");
        GoogleMap map = SpotScreens.map(activity);
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals("Station Shrine")) {
                // Only the Station Shrine pin is clicked, and the click opens the modal.
                map.clickMarker(m);
            }
        }
        SpotScreens.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modal_back).getVisibility());
        assertEquals("Station Shrine", ((TextView) activity.findViewById(R.id.modal_spotname)).getText().toString());
        assertEquals("243m", ((TextView) activity.findViewById(R.id.modal_range)).getText().toString());

        TestSupport.passTapGuard();
        // passTapGuard runs first so that this click is taken as a tap.
        activity.findViewById(R.id.modal_showdetail).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // The start of the detail page is polled for, because it may come after the click returns.
        TestSupport.waitUntil("detail page", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SpotDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The detail page is started for a result, with request code 10001.
        assertEquals(10001, started.requestCode);
        Bundle bundle = started.intent.getBundleExtra("bundle");
        assertEquals("104", bundle.getString("id"));
        // The bundle carries only the image file name, whereas the stored spot data keeps the full
        // URL.
        assertEquals("spot104a.png", bundle.getString("img"));
    }

    @Test
    public void backClosesTheModalThenTheEnlargedMapThenTheScreen() throws Exception {
        MainActivity activity = SpotScreens.open(LAT, LON);
        SpotScreens.waitForRows(activity, "100", "104");
        View wrapper = activity.findViewById(R.id.spot_map_wrapper);
        // The collapsed height, kept to compare with after the map shrinks again.
        int small = wrapper.getLayoutParams().height;
        activity.findViewById(R.id.spot_map_expand).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wrapper.getLayoutParams().height);
        // While the map is enlarged, navigation_close shows. After it shrinks, navigation_back
        // shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_close).getVisibility());
        GoogleMap map = SpotScreens.map(activity);
        // A pin is opened on the enlarged map, so three layers are open before the first back.
        map.clickMarker(map.getMarkers().get(0));
        SpotScreens.idle();

        // The first back only closes the modal, and the map stays enlarged.
        activity.onBackPressed();
        SpotScreens.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.modal_back).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, wrapper.getLayoutParams().height);
        // The second back shrinks the map to its collapsed height without finishing the activity.
        activity.onBackPressed();
        assertEquals(small, wrapper.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_back).getVisibility());
        assertFalse(activity.isFinishing());
        // Only the third back, with nothing left open, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theServerDownGivesTheErrorDialog() throws Exception {
        // Stopped before the screen opens, so its first spot load fails.
        server.stop();
        MainActivity activity = SpotScreens.open(LAT, LON);
        TestSupport.waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = activity.getString(R.string.error_msg_failed_connection);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(Arrays.asList(), SpotScreens.rows(activity));
        // The empty message carries the same connection error text as the dialog.
        assertEquals(message, ((TextView) activity.findViewById(R.id.spot_empty_message)).getText().toString());
    }

    @Test
    public void aRowImageGivenANewUrlKeepsTheNewPictureWhenTheOldDownloadEndsLast() throws Exception {
        TestSupport.prepareMainScreens(RuntimeEnvironment.getApplication());
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the test runs the two downloads in
        // the order it chooses.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // As a recycled row's image: its URL set again before the first download has ended.
        CustomImageViewV2 image = new CustomImageViewV2(RuntimeEnvironment.getApplication());
        image.setUrl(server.baseUrl() + "files/spot100a.png");
        image.setUrl(server.baseUrl() + "files/spot101a.png");
        // The newer URL's download ends first, and its picture is shown.
        downloads.get(1).run();
        SpotScreens.idle();
        Bitmap newer = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The older download ends last. Its result must not replace the newer picture.
        downloads.get(0).run();
        SpotScreens.idle();
        assertSame(newer, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // The cache is keyed by file name and holds the very Bitmap instance that the view shows.
        assertSame(newer, BitmapCacheUtils.getBitmapCache("spot101a.png"));
    }

    @Test
    public void anInterruptedLocationRequestClosesTheScreenAsARefusal() throws Exception {
        MainActivity activity = SpotScreens.open(LAT, LON);
        // The system hands back empty arrays when the request is interrupted.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRouteReplyParsesIntoItsPointsOnce() {
        // Two legs: the first of two steps, one point each of (35.6812,139.7671),(35.682,139.768) and (35.6829,139.7688).
        String reply = "{\"routes\":[{\"legs\":["
                + "{\"steps\":[{\"polyline\":{\"points\":\"o~wxEkgatY\"}},{\"polyline\":{\"points\":\"ocxxE_matY\"}}]},"
                + "{\"steps\":[{\"polyline\":{\"points\":\"cixxE_ratY\"}}]}]}]}";
        // One route comes back, and its points come from both legs and all three steps, in order.
        List<List<HashMap<String, String>>> routes = new MapRouteParser().parse(reply);
        assertEquals(1, routes.size());
        StringBuilder points = new StringBuilder();
        for (HashMap<String, String> p : routes.get(0)) {
            points.append(p.get("lat")).append(',').append(p.get("lon")).append(' ');
        }
        // Each step's polyline gives one point, and each point appears once in the flat list.
        assertEquals("35.6812,139.7671 35.682,139.768 35.6829,139.7688 ", points.toString());
    }

    @Test
    public void aWideMarkerSetZoomsCloserThanATallOneOfTheSameSpan() {
        TestSupport.prepareMainScreens(RuntimeEnvironment.getApplication());
        // About 1.2 km either way (0.0135 degrees of longitude, 0.011 of latitude); the small map is wider than tall.
        HashMap<String, Double> wide = new HashMap<>(), tall = new HashMap<>();
        // Each call folds one point into the bounds kept in the map, so each set spans from the
        // start point to one offset.
        MapUtils.marshalLatLngOfMarkers(wide, new LatLng(LAT, LON));
        // At latitude 35.68, a degree of longitude is about cos 35.68° ≈ 0.81 of a degree of
        // latitude. That is why the longitude offset needs more degrees for the same distance.
        MapUtils.marshalLatLngOfMarkers(wide, new LatLng(LAT, LON + 0.0135));
        MapUtils.marshalLatLngOfMarkers(tall, new LatLng(LAT, LON));
        MapUtils.marshalLatLngOfMarkers(tall, new LatLng(LAT + 0.011, LON));
        // The wider-than-tall map fits the east-west span at a closer zoom than the same span
        // north-south.
        assertTrue(MapUtils.getZoomLevel(wide, 20001) > MapUtils.getZoomLevel(tall, 20001));
    }
}
