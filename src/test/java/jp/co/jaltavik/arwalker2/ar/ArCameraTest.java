/*
 * Tests the AR camera screen, ArDrawActivity, with ShadowBizArNativeLib. The tests tell that
 * shadow which marker is visible and read back what it was asked to draw. storedChannel() runs the
 * channel download loader on the test thread, so the channel is on disk before the activity
 * starts. openCamera() sets up the camera, the permission and the movie's media info, builds the
 * activity, waits for its loader and sizes the renderer. frame() then plays one GL frame followed
 * by the main thread's work. The other AR test classes reuse these static helpers.
 */
package jp.co.jaltavik.arwalker2.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.file.ARContentsFileManager;
import jp.co.jaltavik.arwalker2.taskloader.GetArChannelInfoTaskloader;
import jp.co.jaltavik.arwalker2.ui.ar.ArDrawActivity;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubhost.ShadowBizArNativeLib;
import stubserver.StubServer;

/** The AR camera: the marker in view gets its own content drawn. */
@RunWith(RobolectricTestRunner.class)
public class ArCameraTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The intent ARContentDetailActivity.moveARPage builds, for a channel stored by the download loader. */
    static Intent storedChannel(StubServer server, String channelId) {
        Application app = RuntimeEnvironment.getApplication();
        // loadInBackground() is called directly and must return 0 before the intent is built. A
        // failed download stops the test here.
        assertEquals(0, (int) new GetArChannelInfoTaskloader(app, server.arChannelUrl(channelId)).loadInBackground());
        return new Intent(app, ArDrawActivity.class).putExtra("key_channel_id", channelId);
    }

    /**
     * Starts the AR camera with a back camera, the camera permission and the served movie known to
     * the media player, and waits for loader 402; then sizes the GL surface as the GL thread would.
     * The engine stand-in's state is static and Robolectric does not reset it, so earlier tests' markers are dropped first.
     */
    static ArDrawActivity openCamera(StubServer server, Intent intent) throws Exception {
        ShadowBizArNativeLib.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The app language is set before the activity is built, so its resources resolve in the
        // device language.
        CheckLocale.setAppLanguage(app, CheckLocale.getDeviceLanguage(app));
        // Registers the movie URL the server serves with a 1000 ms duration, so the activity's
        // MediaPlayer can use that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "files/ar_movie.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is added as back-facing. The grant below gives the camera permission.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ArDrawActivity activity = Robolectric.buildActivity(ArDrawActivity.class, intent).setup().get();
        // The private isProc field is read through reflection and polled until it turns false.
        TestSupport.waitUntil("loader 402", () -> !(boolean) ReflectionHelpers.getField(activity, "isProc"));
        // The renderer can be null, as in the CH3 test where the marker type has no renderer.
        // Sizing is then skipped and the caller checks the dialog.
        if (renderer(activity) != null) {
            // The GL object is passed as null. The 320x240 size is the one the capture test later
            // expects for the saved JPEG.
            renderer(activity).onSurfaceChanged(null, 320, 240);
        }
        return activity;
    }

    static IRenderer renderer(ArDrawActivity activity) {
        return ReflectionHelpers.getField(activity, "mRenderer");
    }

    /** One GL frame, then the main looper's turn. */
    static void frame(ArDrawActivity activity) {
        renderer(activity).onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMarkerInViewHasItsOwnContentDrawn() throws Exception {
        // The player is created inside the activity, so a create listener captures it. The
        // listener is set before openCamera() so that creation is not missed.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ArDrawActivity activity = openCamera(server, storedChannel(server, "CH2"));
        frame(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_layout).getVisibility());

        // ID marker 1 carries the picture C3: downloaded, registered and drawn for that pair only.
        ShadowBizArNativeLib.showIdMarker(1);
        // The first frame with marker 1 starts the picture download. Only after the wait does the
        // following frame draw the picture.
        frame(activity);
        TestSupport.waitUntil("the picture", () -> ShadowBizArNativeLib.picturePath("CH2", "C3") != null);
        frame(activity);
        String picture = new ARContentsFileManager().createContentsPath(app, "C3", "ar_picture.png");
        List<String> drawn = ShadowBizArNativeLib.drawn();
        // The last entry the shadow recorded names the picture drawer, the channel/content pair
        // and the downloaded file path.
        assertEquals("pic1 CH2/C3 " + picture, drawn.get(drawn.size() - 1));
        assertTrue(new File(picture).length() > 0);
        // A picture marker leaves the movie player stopped.
        assertFalse(player[0].isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ar_capture_btn).getVisibility());

        // ID marker 2 carries the movie C4: the player plays its URL and the engine draws a movie.
        ShadowBizArNativeLib.showIdMarker(2);
        frame(activity);
        List<String> now = ShadowBizArNativeLib.drawn();
        // subList starts at the size before marker 2 was shown, so exactly one new draw, the movie
        // for CH2/C4, is required.
        assertEquals(List.of("movie CH2/C4"), now.subList(drawn.size(), now.size()));
        assertEquals(DataSource.toDataSource(server.baseUrl() + "files/ar_movie.mp4"), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        assertMovieControlsShown(activity);

        // No marker: the guide comes back and the controls go; the movie's marker seen again brings them back.
        ShadowBizArNativeLib.hide();
        // With no marker, the frame brings back the guide and hides the pause button.
        frame(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ar_pause_btn).getVisibility());
        ShadowBizArNativeLib.showIdMarker(2);
        frame(activity);
        assertMovieControlsShown(activity);
    }

    private static void assertMovieControlsShown(ArDrawActivity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ar_pause_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ar_capture_btn).getVisibility());
    }

    @Test
    public void aMarkerTypeWithNoRendererEndsInTheErrorDialog() throws Exception {
        // openCamera() skips sizing when no renderer exists, and the error dialog is already shown
        // once the loader finishes.
        ArDrawActivity activity = openCamera(server, storedChannel(server, "CH3"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_msg_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click only queues work, so the looper must idle before the activity reports that it
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
