/*
 * Exercises the stamp-rally list and detail screens against the stub server: listing and filtering
 * rallies, opening a detail, joining, sharing, and what a stopped server does to a refresh and to
 * a join. Each test gets a fresh server and a prepared app in setUp and stops the server in
 * tearDown. Stopping it partway through a test is how a failed request is produced. Assertions
 * read both screen text and the StamprallyDataHelper records, so a change must keep what the
 * screen shows and the stored join state in step.
 */
package jp.co.jaltavik.arwalker2.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.stamp.StampDetailActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The stamp-rally list, detail, join and share, from MainActivity's stamp tab (TRANSITION 2). */
@RunWith(RobolectricTestRunner.class)
public class StampRallyListTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = Rallies.prepareApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listDetailJoinAndShare() throws Exception {
        ActivityController<MainActivity> main = Rallies.openList();
        // Both rallies come back in server order, and SR1 starts at 0 of 2 checkpoints passed.
        assertEquals(Arrays.asList("SR1", "SR2"), Rallies.rows(main.get()));
        assertEquals(app.getString(R.string.stamp_progress_format, 0, 2), progress(main.get(), "SR1"));
        // Nothing is joined yet, so the joined segment is empty and shows the empty-list message.
        Rallies.tap(main.get(), R.id.stamp_segmented_joined);
        assertEquals(Collections.emptyList(), Rallies.rows(main.get()));
        assertEquals(app.getString(R.string.error_msg_empty_joined_stamplist),
                Rallies.text(main.get(), R.id.empty_listView_message));
        // Switching back to all lets tapRow find SR1 among the rows.
        Rallies.tap(main.get(), R.id.stamp_segmented_all);

        Intent opened = Rallies.tapRow(main.get(), "SR1");
        assertEquals(StampDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The rally id travels in a nested bundle under the key "bundle", not as a top-level
        // extra.
        assertEquals("SR1", opened.getBundleExtra("bundle").getString("id"));
        StampDetailActivity detail = Robolectric.buildActivity(StampDetailActivity.class, opened).setup().get();
        assertEquals("Bay Walk Rally", Rallies.text(detail, R.id.stamp_detail_name));
        assertEquals(Arrays.asList("Central Station Plaza", "Harbor Tower"), checkpoints(detail));

        // After the join dialog appears, the test checks four things. The notice names the rally,
        // the join is stored locally, the server has one JOIN record, and the join button has
        // given way to the GPS check-in button.
        Rallies.join(detail);
        assertEquals(app.getString(R.string.notes_stamprally_join, "Bay Walk Rally"), shownMessage());
        assertTrue(new StamprallyDataHelper(app).isStamprallyJoin("SR1"));
        assertEquals("SR1", server.records(StubServer.JOIN).get(0).get("stamprally_id"));
        assertEquals(View.GONE, detail.findViewById(R.id.stamp_detail_join).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stamp_detail_get_gps).getVisibility());

        // An activity is registered for text/plain ACTION_SEND so that the share intent has
        // something to resolve to.
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(handler);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(handler, send);
        // The join notice is closed before share is tapped.
        ShadowAlertDialog.getLatestDialog().dismiss();
        Rallies.tap(detail, R.id.stamp_detail_share);
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text is the rally name followed by two hashtags: the app's string resource
        // and the rally's own tag.
        assertEquals("Bay Walk Rally #" + app.getString(R.string.hash_tag_str) + " #baywalk",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // Pause and resume reload the list, and the joined segment now holds SR1.
        main.pause().resume();
        Rallies.waitForList(main.get());
        Rallies.tap(main.get(), R.id.stamp_segmented_joined);
        assertEquals(Collections.singletonList("SR1"), Rallies.rows(main.get()));
    }

    @Test
    public void aFailedRefreshKeepsTheStoredRallies() throws Exception {
        ActivityController<MainActivity> main = Rallies.openList();
        // The server is stopped before the refresh, so the reload fails. Switching the segments
        // away and back redraws the rows, and both rallies from the earlier load must still be
        // there.
        server.stop();
        main.pause().resume();
        Rallies.waitForList(main.get());
        Rallies.tap(main.get(), R.id.stamp_segmented_joined);
        Rallies.tap(main.get(), R.id.stamp_segmented_all);
        assertEquals(Arrays.asList("SR1", "SR2"), Rallies.rows(main.get()));
    }

    @Test
    public void failedJoinShowsTheErrorAndLeavesTheRallyUnjoined() throws Exception {
        StampDetailActivity detail = Rallies.openDetail("SR2").get();
        assertEquals(Arrays.asList("Old Temple Gate", "Riverside Cafe"), checkpoints(detail));
        // The detail has already loaded before the server stops, so only the join request fails.
        server.stop();
        Rallies.join(detail);
        // The error message is shown and nothing is stored. The screen stays unjoined: join is
        // still offered and marker check-in is still hidden.
        assertEquals(app.getString(R.string.error_msg_data_fail), shownMessage());
        assertFalse(new StamprallyDataHelper(app).isStamprallyJoin("SR2"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.stamp_detail_join).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.stamp_detail_get_idmarker).getVisibility());
    }

    private static List<String> checkpoints(StampDetailActivity detail) {
        LinearLayout list = (LinearLayout) detail.findViewById(R.id.stamp_detail_checkpoints);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Names are read in layout order, and each child must hold a stamp_checkpoint_name
            // TextView.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stamp_checkpoint_name)).getText().toString());
        }
        return names;
    }

    /** A row's "passed / total" text. */
    private static String progress(MainActivity main, String rallyId) {
        ListView list = (ListView) main.findViewById(R.id.stamp_listView);
        // Uses the same header offset as Rallies.tapRow and likewise reaches only rows that are
        // currently laid out.
        View row = list.getChildAt(Rallies.rows(main).indexOf(rallyId) + list.getHeaderViewsCount());
        return ((TextView) row.findViewById(R.id.stamp_cell_progress)).getText().toString();
    }

    private static String shownMessage() {
        // Reads the message of the most recent AlertDialog, which is the join notice or the join
        // error in these tests.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
