/*
 * Robolectric tests of the spot detail activity, started the way the spot modal starts it. open
 * wraps the spot id, image name, a serialized locate map and a request code in a Bundle under
 * "bundle". setUp starts the server, stores the first-run state and prepares the main screens.
 * waitForRealTime blocks until the real-time section becomes visible, which marks the page as
 * loaded. Tests cover preloaded and freshly loaded spots, the share, map, phone and web actions
 * with their dialogs, and the error dialog.
 */
package jp.co.jaltavik.arwalker2.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotCategoryTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailTaskloader;
import jp.co.jaltavik.arwalker2.ui.spot.SpotDetailActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** Spot detail opened with the bundle the spot modal builds (MainFragment.moveSpotDetailFromModalInfo). */
@RunWith(RobolectricTestRunner.class)
public class SpotDetailTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        TestSupport.finishFirstRun(context, "EU00000001");
        TestSupport.prepareMainScreens(context);
        TestSupport.resetTapGuard();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * locate is a HashMap so putSerializable can carry it; its x, y, width and height form a fixed
     * rectangle, not one taken from any view.
     */
    private static SpotDetailActivity open(String spotId) {
        HashMap<String, Integer> locate = new HashMap<>();
        locate.put("x", 0);
        locate.put("y", 100);
        locate.put("width", 320);
        locate.put("height", 180);
        Bundle bundle = new Bundle();
        bundle.putString("id", spotId);
        bundle.putString("img", "spot" + spotId + "a.png");
        bundle.putSerializable("locate", locate);
        bundle.putInt("request", 10002);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotDetailActivity.class)
                .putExtra("bundle", bundle);
        // setup runs create, start and resume, so loading has already begun when open returns.
        return Robolectric.buildActivity(SpotDetailActivity.class, intent).setup().get();
    }

    private static String text(SpotDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Loading finishes after setup returns, so the test polls for the real-time view to turn
     * visible rather than asserting at once.
     */
    private static void waitForRealTime(final SpotDetailActivity a) throws Exception {
        TestSupport.waitUntil("real-time data", () ->
                a.findViewById(R.id.spot_detail_realtime).getVisibility() == View.VISIBLE);
    }

    @Test
    public void twoSpotsShowTheirOwnDetailAndRealTimeData() throws Exception {
        // The spot screen loads the categories (200) first; the modal loads the detail (202) before it moves on.
        assertEquals(0, (int) new GetSpotCategoryTaskloader(context).loadInBackground());
        // Both loaders run directly on the test thread and must return 0 before the page opens, so
        // the page for 100 finds its data already stored.
        assertEquals(0, (int) new GetSpotDetailTaskloader(context, "100").loadInBackground());
        SpotDetailActivity first = open("100");
        waitForRealTime(first);
        assertEquals("Central Station Plaza", text(first, R.id.spot_detail_name));
        assertEquals("The square in front of the central station.", text(first, R.id.spot_detail_summary));
        assertEquals("Sightseeing, Food", text(first, R.id.spot_detail_category));
        assertEquals("120 views", text(first, R.id.spot_detail_view_count));
        assertEquals("8 favorites", text(first, R.id.spot_detail_favorite_count));
        LinearLayout fields = first.findViewById(R.id.spot_detail_customfield_list);
        // Spot 100 has three custom fields and two images; spot 101 below has one image.
        assertEquals(3, fields.getChildCount());
        assertEquals("Opening hours", ((TextView) fields.getChildAt(0).findViewById(R.id.spot_customfield_title)).getText().toString());
        assertEquals(2, ((LinearLayout) first.findViewById(R.id.spot_detail_image_list)).getChildCount());

        // Not stored yet (a checkpoint or an air tag may open it so): the page loads it itself.
        SpotDetailActivity second = open("101");
        waitForRealTime(second);
        assertEquals("Harbor Tower", text(second, R.id.spot_detail_name));
        assertEquals("The observation deck looks over the bay.", text(second, R.id.spot_detail_description));
        assertEquals("45 views", text(second, R.id.spot_detail_view_count));
        assertEquals("Sightseeing", text(second, R.id.spot_detail_category));
        assertEquals(1, ((LinearLayout) second.findViewById(R.id.spot_detail_image_list)).getChildCount());
    }

    @Test
    public void shareMapPhoneAndWebStartTheirIntentsAfterTheirDialogs() throws Exception {
        // One handler is registered for VIEW with tel, https and geo, and for SEND with plain
        // text, so each intent the page builds resolves to an activity.
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler.Main");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(handler);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("tel");
        view.addDataScheme("https");
        view.addDataScheme("geo");
        pm.addIntentFilterForActivity(handler, view);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(handler, send);

        SpotDetailActivity a = open("100");
        waitForRealTime(a);
        ShadowActivity shadow = shadowOf(a);

        TestSupport.passTapGuard();
        a.findViewById(R.id.spot_detail_share).performClick();
        Intent shared = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The share text is the spot name, the app's hash tag and a tag of the spot's own.
        assertEquals("Central Station Plaza #" + a.getString(R.string.hash_tag_str) + " #centralplaza",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        TestSupport.passTapGuard();
        a.findViewById(R.id.spot_detail_map).performClick();
        // The map intent is a geo URI at the spot's coordinates, with its name as the query label.
        assertEquals("geo:35.6812,139.7671?q=35.6812,139.7671(Central Station Plaza)",
                shadow.getNextStartedActivity().getData().toString());

        LinearLayout fields = a.findViewById(R.id.spot_detail_customfield_list);
        // In spot 100's data, field 1 holds the phone link and field 2 the web link.
        tapLink(fields.getChildAt(1));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0312345678\n" + a.getString(R.string.alert_tel_caution), shadowOf(call).getMessage().toString());
        // Nothing starts until the positive button is pressed; idle then runs the work that click
        // posts on the main looper.
        assertNull(shadow.getNextStartedActivity());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:0312345678", shadow.getNextStartedActivity().getData().toString());

        tapLink(fields.getChildAt(2));
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_out_website), shadowOf(leave).getMessage().toString());
        assertNull(shadow.getNextStartedActivity());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://plaza.example/", shadow.getNextStartedActivity().getData().toString());

        // No guard is passed here, so the back button must work right after the dialog taps.
        a.findViewById(R.id.navigation_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Taps the link in a custom field's text, as LinkMovementMethod does on a touch. */
    private static void tapLink(View cell) {
        TextView tv = cell.findViewById(R.id.spot_customfield_description);
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        TestSupport.passTapGuard();
        spans[0].onClick(tv);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unknownSpotOrServerDownShowsTheErrorDialog() throws Exception {
        SpotDetailActivity unknown = open("999");
        TestSupport.waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(unknown.getString(R.string.error_msg_data_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An unknown id leaves the name empty and brings up the data-failure dialog.
        assertEquals("", text(unknown, R.id.spot_detail_name));

        server.stop();
        // Reset so the second wait sees only the dialog the downed server causes, not the one left
        // from the first page.
        ShadowAlertDialog.reset();
        SpotDetailActivity down = open("102");
        TestSupport.waitUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(down.getString(R.string.error_msg_data_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The error leaves the activity open rather than finishing it.
        assertFalse(down.isFinishing());
    }
}
