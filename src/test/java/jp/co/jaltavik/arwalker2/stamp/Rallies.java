/*
 * Shared steps for the stamp-rally tests: preparing the app, opening MainActivity on the stamp
 * tab, and driving and reading the list and detail screens. The helpers build on each other in
 * order. openDetail goes through openList and tapRow, and joined goes through openDetail and join,
 * so a test that asks for a joined rally walks the same screens a user would. Every click first
 * passes TestSupport's tap guard, and screen reads follow either a main-looper idle or a
 * waitUntil.
 */
package jp.co.jaltavik.arwalker2.stamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.stamp.StampDetailActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/** Opening the stamp-rally screens the way the app opens them. */
final class Rallies {

    /**
     * The first run is finished with this end-user id, and StampGpsTest compares it with the
     * enduser_id the server receives.
     */
    static final String USER = "EU00000001";

    private Rallies() {
    }

    /** The state after the first run, plus what TopActivity.initActivity sets up; no screen lock left from another test. */
    static Application prepareApp() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetTapGuard();
        TestSupport.finishFirstRun(app, USER);
        TestSupport.prepareMainScreens(app);
        // CAMERA is granted as well as the two location permissions, unlike in SpotScreens.open,
        // so the ID-marker screen in StampCodeTest can be opened too.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        return app;
    }

    /** MainActivity with the stamp tab (TRANSITION 2), once the list has loaded. */
    static ActivityController<MainActivity> openList() throws Exception {
        ActivityController<MainActivity> main = TestSupport.openMainPage(2, new Bundle());
        // Returns only once the progress view is GONE, so rows() reads a loaded list.
        waitForList(main.get());
        return main;
    }

    static void waitForList(final MainActivity main) throws Exception {
        // The wait watches the progress view alone. A load that fails but still hides it also ends
        // the wait, which aFailedRefreshKeepsTheStoredRallies depends on.
        TestSupport.waitUntil("the rally list", () -> main.findViewById(R.id.progress_view).getVisibility() == View.GONE);
    }

    /** The rally ids of the list's rows. */
    static List<String> rows(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.stamp_listView);
        List<String> ids = new ArrayList<>();
        // A missing adapter gives an empty result instead of failing. Items that are not
        // StamprallyInfoBean are skipped, so a list holding no rallies returns [].
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof StamprallyInfoBean) {
                ids.add(((StamprallyInfoBean) item).getStamprallyId());
            }
        }
        return ids;
    }

    /** Taps a rally's row and returns the intent of the detail screen it starts (after loader 301). */
    static Intent tapRow(final MainActivity main, String rallyId) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.stamp_listView);
        TestSupport.passTapGuard();
        // rows() leaves headers out, so the index among rallies is shifted by the header count to
        // reach the child view. This needs the list unscrolled, and an unknown id gives indexOf
        // -1, which reaches a header or no row at all.
        list.getChildAt(rows(main).indexOf(rallyId) + list.getHeaderViewsCount()).findViewById(R.id.stamp_cell).performClick();
        return TestSupport.nextStarted(main);
    }

    /** The rally's detail screen, opened from the list. */
    static ActivityController<StampDetailActivity> openDetail(String rallyId) throws Exception {
        Intent intent = tapRow(openList().get(), rallyId);
        return Robolectric.buildActivity(StampDetailActivity.class, intent).setup();
    }

    /** Taps join on the detail screen and waits for its notice or error. */
    static void join(StampDetailActivity detail) throws Exception {
        // Clearing the recorded dialogs first means the wait below ends only on a dialog raised by
        // this join, not one left over from an earlier step.
        ShadowDialog.reset();
        tap(detail, R.id.stamp_detail_join);
        TestSupport.waitUntil("the join result", () -> ShadowDialog.getLatestDialog() != null);
    }

    /** The rally joined through its detail screen. */
    static ActivityController<StampDetailActivity> joined(String rallyId) throws Exception {
        ActivityController<StampDetailActivity> detail = openDetail(rallyId);
        join(detail.get());
        // The join notice is dismissed so that later taps and dialog reads on the detail screen
        // start from no open dialog.
        ShadowDialog.getLatestDialog().dismiss();
        return detail;
    }

    static void tap(Activity screen, int id) {
        TestSupport.passTapGuard();
        screen.findViewById(id).performClick();
        // The looper is idled after the click, so handlers the click posted have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        // A view that is not a TextView throws ClassCastException, and an id missing from the
        // screen throws NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
