/*
 * Test helpers that bring up MainActivity on its spot page with a chosen GPS position, then read
 * back what that page shows: the map's marker titles, the list's spot ids, and the outcome of
 * driving the refine panel. open must run first, because every other helper looks up fragments and
 * views on the activity it returns. Each step that clicks or waits for the map drains the main
 * looper through idle, so posted work has finished before the next read.
 */
package jp.co.jaltavik.arwalker2.spot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.MainFragment;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/** The spot screen as Top's spot menu opens it, and what the spot tests read from it. */
final class SpotScreens {

    private SpotScreens() {
    }

    /** Opens MainActivity as TopActivity.gotoMainPage(0, bundle) starts it, the device at (lat, lon). */
    static MainActivity open(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.finishFirstRun(app, "EU00000001");
        TestSupport.prepareMainScreens(app);
        // The location permissions, the enabled GPS provider and the last known fix are all set
        // before the activity is built, so the screen already sees (lat, lon) when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return TestSupport.openMainPage(0, new Bundle()).get();
    }

    static MainFragment main(MainActivity activity) {
        // The fragment is looked up by its tag "main". If no fragment carries that tag, null is
        // returned and the cast passes it through.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("main");
    }

    static GoogleMap map(MainActivity activity) {
        // The map sits two levels down. The spot fragment is a child of MainFragment, and the map
        // fragment is a child of the spot fragment, found by its view id.
        Fragment spot = main(activity).getChildFragmentManager().findFragmentByTag("spot");
        // The callback cannot assign a local, so a one-element array carries the map out. idle()
        // runs before the read so a callback posted to the main looper has run; otherwise map[0]
        // is still null.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) spot.getChildFragmentManager().findFragmentById(R.id.spot_map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    static List<String> pins(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        // Each call fetches the map again through map(), so it also idles the looper. Titles keep
        // the order getMarkers returns.
        for (Marker m : map(activity).getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    static List<String> rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.spot_listView);
        List<String> ids = new ArrayList<>();
        // Every item is cast to SpotInfoBean. Unlike Rallies.rows, there is no null check on the
        // adapter, so a list without one throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((SpotInfoBean) list.getAdapter().getItem(i)).getSpotId());
        }
        return ids;
    }

    static void waitForRows(final MainActivity activity, final String... ids) throws Exception {
        // Polls until the list holds exactly these ids in this order. An empty ids array waits for
        // an empty list.
        TestSupport.waitUntil("spot rows " + Arrays.toString(ids), () -> rows(activity).equals(Arrays.asList(ids)));
    }

    /** Refine button, then in the panel: the categories named checked (all others cleared), AND or OR, done. */
    static void refine(MainActivity activity, boolean or, String... categories) {
        TestSupport.passTapGuard();
        activity.findViewById(R.id.spot_refine).performClick();
        idle();
        // Clearing first makes the result depend only on the names passed in, whatever an earlier
        // refine left checked.
        activity.findViewById(R.id.searchview_clear).performClick();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.searchview_categorylist);
        // Every group is expanded and the looper idled, so the child rows exist as views before
        // they are scanned.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        idle();
        // getChildCount counts only rows that have views, so a category that was not laid out is
        // never clicked. A row without spot_search_cell_name gives a null name, and getText then
        // throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.spot_search_cell_name);
            // Matching is on the exact displayed text: passing "Cafe" checks a row reading "Cafe"
            // but not one reading "Cafes".
            if (Arrays.asList(categories).contains(name.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // AND or OR is chosen after the checks and before done applies the panel. The final idle
        // lets the refreshed screen settle.
        activity.findViewById(or ? R.id.searchview_segmented_or : R.id.searchview_segmented_and).performClick();
        activity.findViewById(R.id.searchview_done).performClick();
        idle();
    }

    static void idle() {
        // Runs the tasks already due on the main looper. Tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
