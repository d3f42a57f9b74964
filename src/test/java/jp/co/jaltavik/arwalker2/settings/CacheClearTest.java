/*
 * Fills the app's stores through its real loaders against the stub server: spots, Top's
 * categories, one AR channel with its pictures, and the Marker and Contents folders. It then opens
 * Settings from Top's menu. Each test answers one of the two cache-clear rows through its
 * confirmation dialog, checks which stores were emptied and which were kept, and checks that the
 * end-user id survives. answer taps a row, presses a dialog button and returns the finish dialog
 * if one appeared, passing the tap guard between steps.
 */
package jp.co.jaltavik.arwalker2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.helper.ArContentsDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.CategoryDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetArChannelInfoTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotListTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.Pic1DownloadTaskLoader;
import jp.co.jaltavik.arwalker2.taskloader.UserInfoFetcher;
import jp.co.jaltavik.arwalker2.ui.settings.SettingsActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CacheClearTest {

    private StubServer server;
    private Application app;
    /**
     * Opened at the end of setUp once the data exists, and shared by answer and the tests.
     */
    private SettingsActivity settings;
    /**
     * Marker and Contents are folders under the app's files directory; the AR clear removes them
     * and the spot clear keeps them.
     */
    private File marker;
    private File contents;

    /** Spots, categories and an AR channel stored by the app's own loaders, then Settings opened from Top. */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        TopActivity top = Screens.openTop().get();
        // Top fetches categories by itself, and waiting for them makes the category count checked
        // later come from Top's own load.
        TestSupport.waitUntil("Top's categories", () -> categories() > 0);
        // The loaders run on the test thread through loadInBackground, and 0 is the result each
        // must return; the two LatLng corners bound the area whose spots are stored.
        assertEquals(0, (int) new GetSpotListTaskloader(app, new LatLng(35.75, 139.65), new LatLng(35.60, 139.85)).loadInBackground());
        assertEquals(0, (int) new GetArChannelInfoTaskloader(app, server.arChannelUrl("CH1")).loadInBackground());
        // The AR picture as the AR screen's renderer downloads it.
        for (ContentBean content : new ArContentsDataHelper(app).getChannelData("CH1")) {
            // Only media with content type 0 are downloaded; the others are left alone.
            if (content.getMedia().getContentType() == 0) {
                assertEquals(0, (int) new Pic1DownloadTaskLoader(app, "CH1", content.getMedia()).loadInBackground());
            }
        }
        marker = new File(app.getFilesDir(), "Marker");
        contents = new File(app.getFilesDir(), "Contents");
        // Every store must be non-empty before anything is cleared, or an emptiness check in a
        // test would pass without the clear doing anything.
        assertFalse(spots().isEmpty() || categories() == 0 || arContents() == 0 || !marker.isDirectory() || !contents.isDirectory());
        // Screens.tap returns the intent the menu row started, which is then used to start
        // SettingsActivity.
        settings = Screens.start(SettingsActivity.class, Screens.tap(top, R.id.menu_setting_content)).get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<?> spots() {
        return new SpotDataHelper(app).getList();
    }

    private int categories() {
        return new CategoryDataHelper(app).getData(app.getString(R.string.lang)).size();
    }

    private int arContents() {
        return new ArContentsDataHelper(app).getAllContentData().size();
    }

    /** Taps a row and answers its dialog, then returns the dialog shown next (or null). */
    private DialogFragment answer(int row, String tag, int button) {
        // The guard is passed before each step, since the row click, the dialog button and the
        // finish dialog follow one another at once.
        TestSupport.passTapGuard();
        settings.findViewById(row).performClick();
        TestSupport.passTapGuard();
        DialogFragment confirm = (DialogFragment) settings.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) confirm.getDialog()).getButton(button).performClick();
        TestSupport.passTapGuard();
        // Returns null when no finish dialog was shown, as after a NO answer.
        return (DialogFragment) settings.getFragmentManager().findFragmentByTag("CacheClear_OK");
    }

    @Test
    public void spotCacheClearEmptiesSpotsOnly() {
        DialogFragment done = answer(R.id.content_view_spot_cache_clear, "SpotCacheClear", DialogInterface.BUTTON_POSITIVE);
        assertTrue(spots().isEmpty());
        // The spot clear also empties the category store, while the AR contents stay at their 2.
        assertEquals(0, categories());
        assertEquals(2, arContents());
        assertTrue(marker.isDirectory() && contents.isDirectory());
        // The end-user id must survive every clear.
        assertEquals(Screens.USER, UserInfoFetcher.fetchEnduserID(app));
        // OK on the finish dialog frees the rows again.
        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // NO on the other row shows no finish dialog, so answer returns null.
        assertNull(answer(R.id.conent_view_cache_clear, "CacheClear", DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void arCacheClearEmptiesArContentsAndFoldersOnly() {
        int spotCount = spots().size();
        DialogFragment done = answer(R.id.conent_view_cache_clear, "CacheClear", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, arContents());
        // The AR clear deletes the Marker and Contents folders themselves, not only what they
        // contain.
        assertFalse(marker.exists());
        assertFalse(contents.exists());
        assertEquals(spotCount, spots().size());
        assertEquals(Screens.USER, UserInfoFetcher.fetchEnduserID(app));
        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void cacheClearAnsweredNoKeepsEverything() {
        int spotCount = spots().size();
        assertNull(answer(R.id.content_view_spot_cache_clear, "SpotCacheClear", DialogInterface.BUTTON_NEGATIVE));
        // NO frees the rows, so the next one still opens its dialog.
        assertNull(answer(R.id.conent_view_cache_clear, "CacheClear", DialogInterface.BUTTON_NEGATIVE));
        assertEquals(spotCount, spots().size());
        assertEquals(2, arContents());
        assertTrue(marker.isDirectory() && contents.isDirectory());
    }
}
