/*
 * Drives the photo frame flow end to end under Robolectric: the main screen loads the group page
 * into a WebView from the stub server, and a tapped group link is fed straight to that WebView's
 * client. The started list activity is then built from the captured intent. The helpers cells and
 * shows read the three-slot grid back and compare each cell's image with the file the app stored
 * on disk, so image loading is awaited rather than assumed. Every test relies on setUp having
 * finished first run for a user and prepared the main screens, and the server is stopped after
 * each test.
 */
package jp.co.jaltavik.arwalker2.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.MainFragment;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeDataController;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeListActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeViewFragment;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The photo frame group page (MainActivity, TRANSITION 3), a group link, and the list of its frames. */
@RunWith(RobolectricTestRunner.class)
public class PhotoframeListTest {

    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server instance.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // First run is finished and the main screens are prepared before any test opens an
        // activity.
        TestSupport.finishFirstRun(app, "EU00000001");
        TestSupport.prepareMainScreens(app);
        // The tap guard is reset so that state left by an earlier test cannot swallow this test's
        // first tap.
        TestSupport.resetTapGuard();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MainActivity as TopActivity.gotoMainPage(3, null) starts it. */
    private MainActivity openGroupPage() {
        MainActivity main = TestSupport.openMainPage(MainFragment.TRANSITION_PHOTO, null).get();
        // Runs the main looper's pending tasks so the fragment has built its view and started
        // loading the group page before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a link of the group page: the WebView hands it to the fragment's WebViewClient. */
    private static void tap(String url) {
        // The WebView is reached through the fragment class's static view field, so openGroupPage
        // must have run before any tap.
        WebView web = PhotoframeViewFragment.view.findViewById(R.id.photoframe_webview);
        // Passes the guard first, or the link would be ignored as a press that came too soon.
        TestSupport.passTapGuard();
        // Calls the client directly, as a real WebView does on navigation, so no page needs to
        // load for the link to be handled.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void aGroupLinkOpensTheListOfThatGroupsFrames() throws Exception {
        final MainActivity main = openGroupPage();
        WebView web = PhotoframeViewFragment.view.findViewById(R.id.photoframe_webview);
        // The group page comes from the stub server's photoframe_category path for the app
        // language, which is en here.
        assertEquals(server.baseUrl() + "data/photoframe_category/en/", shadowOf(web).getLastLoadedUrl());

        // Another group first, so the store holds frames that are not the tapped group's.
        tap("kampla://photoframe_group/G2");
        Intent other = TestSupport.nextStarted(main, PhotoframeListActivity.class);
        assertEquals("G2", other.getStringExtra("group_id"));
        // Returning RESULT_OK for the G2 intent lets MainActivity handle that list closing before
        // the G1 tap.
        shadowOf(main).receiveResult(other, Activity.RESULT_OK, null);

        tap("kampla://photoframe_group/G1");
        Intent intent = TestSupport.nextStarted(main, PhotoframeListActivity.class);
        assertEquals("G1", intent.getStringExtra("group_id"));

        // Builds the list screen from the exact intent MainActivity started, so its group_id extra
        // is what selects the frames.
        final PhotoframeListActivity list = Robolectric.buildActivity(PhotoframeListActivity.class, intent).setup().get();
        final List<View> cells = cells(list);
        assertEquals("Bay Frames", ((TextView) list.findViewById(R.id.photoframe_list_name)).getText().toString());
        // The header count is 2 for G1 and matches the two cells, even though G2's frames are
        // stored as well.
        assertEquals("2", ((TextView) list.findViewById(R.id.photoframe_list_number)).getText().toString());
        assertEquals(2, cells.size());
        String[] names = {"Blue border", "At the tower only"};
        // The test relies on the helper returning G1's frames in cell order, so index i pairs each
        // cell with its frame id and image name.
        final List<PhotoframeBean> frames = new PhotoframeDataHelper(app).getPhotoframeList("G1");
        for (int i = 0; i < cells.size(); i++) {
            assertEquals(names[i], ((TextView) cells.get(i).findViewById(R.id.photoframe_cell_name)).getText().toString());
            final View cell = cells.get(i);
            // The expected path is built by the same file manager the app uses, from the group,
            // the frame id and the image name.
            final File file = new File(new PhotoframeFileManager().createPhotoframePath(app, "G1",
                    frames.get(i).getPhotoframeId(), frames.get(i).getImage()));
            // Images load asynchronously, so the check polls until the cell shows the stored
            // bitmap instead of asserting once.
            TestSupport.waitUntil("the image of " + names[i], () -> shows(cell, file));
        }
        // The GPS-locked frame shows its lock, in the cell and in the header.
        assertEquals(View.INVISIBLE, cells.get(0).findViewById(R.id.photoframe_cell_gps_status).getVisibility());
        // Only the second cell, the frame opened as F2 below, carries the GPS lock.
        assertEquals(View.VISIBLE, cells.get(1).findViewById(R.id.photoframe_cell_gps_status).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.photoframe_list_gps_status).getVisibility());

        // A tap on a frame opens the frame camera on it.
        cells.get(1).performClick();
        // The list is expected to start PhotoframeActivity with both the group and the tapped
        // frame's id.
        Intent camera = shadowOf(list).getNextStartedActivity();
        assertEquals(PhotoframeActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("G1", camera.getStringExtra("group_id"));
        assertEquals("F2", camera.getStringExtra("frame_id"));
    }

    @Test
    public void anUnknownGroupOrOneWithoutFramesShowsTheDownloadErrorAndOpensNothing() throws Exception {
        final MainActivity main = openGroupPage();
        // G9 stands for a group the server does not know and G3 for one without frames; both must
        // end in the same error path.
        for (String group : new String[] {"G9", "G3"}) {
            tap("kampla://photoframe_group/" + group);
            // The error dialog appears only after the download fails, so the test waits for a
            // fragment tagged Dialog rather than checking at once.
            TestSupport.waitUntil("the error dialog", () -> main.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
            assertNull(shadowOf(main).getNextStartedActivity());
            // The failure also leaves nothing stored for the group: the controller returns null
            // for it.
            assertNull(new PhotoframeDataController(app).getPhotoframeGroupData(group, false));
            ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog")).dismiss();
            // dismiss removes the fragment through posted work, so the looper is idled before
            // checking the tag is gone; the next group's loop needs the old dialog removed to find
            // the new one.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("Dialog"));
        }
    }

    /** The cells of the grid, row by row. */
    private static List<View> cells(Activity list) {
        // Each row holds left, center and right slot containers, and a slot with no child is
        // skipped, so the list has exactly one view per frame; for example, two frames in the left
        // and center slots of one row give a list of two.
        List<View> cells = new ArrayList<>();
        LinearLayout rows = list.findViewById(R.id.photoframe_list_list_view);
        int[] slots = {R.id.photoframe_list_cell_left, R.id.photoframe_list_cell_center, R.id.photoframe_list_cell_right};
        for (int r = 0; r < rows.getChildCount(); r++) {
            for (int slot : slots) {
                ViewGroup holder = rows.getChildAt(r).findViewById(slot);
                if (holder.getChildCount() > 0) {
                    cells.add(holder.getChildAt(0));
                }
            }
        }
        return cells;
    }

    /** Whether the cell shows the image of the file on disk (not the placeholder). */
    private static boolean shows(View cell, File file) {
        Drawable shown = ((ImageView) cell.findViewById(R.id.photoframe_cell_image)).getDrawable();
        // A file not yet on disk counts as not shown, so waitUntil keeps polling until the app has
        // written it.
        Bitmap image = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (!(shown instanceof BitmapDrawable) || image == null) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Only the width and the top-left pixel are compared, which is enough to tell the stored
        // image from the placeholder without checking every pixel.
        return bitmap.getWidth() == image.getWidth() && bitmap.getPixel(0, 0) == image.getPixel(0, 0);
    }
}
