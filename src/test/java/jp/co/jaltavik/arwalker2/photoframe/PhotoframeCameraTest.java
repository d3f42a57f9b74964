/*
 * Drives the frame camera screen under Robolectric with the stub server. setUp stores group G1
 * through its loader, registers a back camera and empties the CameraHolder singleton. It also
 * grants camera and location permissions. The tests unlock a GPS-locked frame with simulated
 * fixes, cycle the flash and switch cameras, and open the frame's map. They also take a picture,
 * which the capture screen composes, saves as a JPEG and shares. ShotCamera answers the app's
 * takePicture with a red JPEG, and PixelMatrixBitmap gives matrix-made bitmaps real pixels, so the
 * composed picture can be checked colour by colour.
 */
package jp.co.jaltavik.arwalker2.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetPhotoframeListTaskloader;
import jp.co.jaltavik.arwalker2.ui.camera.CameraHolder;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeAdapter;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeCaptuerActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeFragment;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The frame camera (PhotoframeActivity) as the frame list opens it: GPS unlock, the shot, its composition and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoframeCameraTest.ShotCamera.class)
public class PhotoframeCameraTest {

    /**
     * The device camera: the 4-argument takePicture the app calls (ShadowCamera has the 3-argument one) hands
     * the shutter and JPEG callbacks a red picture of the picture size set on the camera.
     */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * The shadowed Camera itself, so the parameters the app set on it can be read.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
            // Uses the picture size the app chose, so the composed picture's size follows the
            // app's own camera parameters.
            Camera.Size size = camera.getParameters().getPictureSize();
            Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 95 is lossy, which is why colours are later compared with a
            // tolerance.
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
            final byte[] data = out.toByteArray();
            // Posting to the main looper makes the callbacks run only when the test idles, after
            // takePicture has returned, as a device delivers them.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Shutter first, then the JPEG; the raw and postview callbacks are never called.
                shutter.onShutter();
                jpeg.onPictureTaken(data, camera);
            });
        }
    }

    /**
     * Legacy graphics sizes a bitmap made through a Matrix but leaves its pixels empty; the composition
     * scales, turns and mirrors that way, so its pixels are mapped here the way the Matrix maps them.
     * (Legacy Canvas.drawBitmap copies pixels without blending, so the frame's transparent window is not checked.)
     */
    @Implements(Bitmap.class)
    public static class PixelMatrixBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
            float[] v = new float[9];
            m.getValues(v);
            // Android's Matrix values are row-major (scaleX, skewX, transX, skewY, scaleY, transY,
            // then perspective), and AffineTransform takes (m00, m10, m01, m11, m02, m12), hence
            // this order; perspective entries are ignored.
            AffineTransform t = new AffineTransform(v[0], v[3], v[1], v[4], v[2], v[5]);
            // The output size is the bounding box of the transformed source rectangle: a quarter
            // turn of 640x480 gives 480x640, and a 1.5 scale of 480x640 gives 720x960.
            Rectangle2D bounds = t.createTransformedShape(new Rectangle2D.Float(0, 0, width, height)).getBounds2D();
            int w = (int) Math.round(bounds.getWidth()), h = (int) Math.round(bounds.getHeight());
            BufferedImage in = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[width * height];
            // Only the requested sub-rectangle of the source is copied.
            src.getPixels(pixels, 0, width, x, y, width, height);
            in.setRGB(0, 0, width, height, pixels, 0, width);
            // Shifting by the bounds' origin moves the result to start at 0,0; a turn or mirror
            // would otherwise put pixels at negative coordinates, outside the image.
            t.preConcatenate(AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY()));
            // Nearest neighbour copies colours exactly, without blending; the filter argument is
            // not used.
            BufferedImage out = new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR)
                    .filter(in, new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
            Bitmap made = Bitmap.createBitmap(w, h, src.getConfig());
            made.setPixels(out.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
            return made;
        }
    }

    /** The tower frame F2 of data.json is unlocked within 100 m of here. */
    private static final double TOWER_LAT = 35.6586, TOWER_LON = 139.7454;

    private StubServer server;
    private Application app;
    /**
     * The activity opened by the current test, torn down in tearDown; null if the test never
     * opened one.
     */
    private ActivityController<PhotoframeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        TestSupport.finishFirstRun(app, "EU00000001");
        TestSupport.prepareMainScreens(app);
        // The group as the group page's loader stores it, images included.
        assertEquals(0, (int) new GetPhotoframeListTaskloader(app, "G1").loadInBackground());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera is mounted at 90 degrees, which is why the shot is turned upright in the
        // composed picture.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // CameraHolder is a process-wide singleton: no camera is held when a test starts.
        ReflectionHelpers.setField(CameraHolder.instance(), "mOpenCnt", 0);
        ReflectionHelpers.setField(CameraHolder.instance(), "mCamera", null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TestSupport.forgetFileProviderRoots();
    }

    /** The frame camera as PhotoframeListActivity.movePhotoframePage starts it. */
    private PhotoframeActivity open(String frameId) {
        Intent intent = new Intent(app, PhotoframeActivity.class).putExtra("group_id", "G1").putExtra("frame_id", frameId);
        // setup() takes the activity through create, start and resume, and idling then runs what
        // it posted.
        controller = Robolectric.buildActivity(PhotoframeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The preview surface comes up, as the device reports it: the fragment opens the camera and starts the preview. */
    private static void startPreview(PhotoframeActivity activity) {
        SurfaceView surfaceView = activity.findViewById(R.id.cameraSurfaceview);
        // A holder whose getSurface returns a Surface backed by a new SurfaceTexture, handed to
        // the app's surface callbacks.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(false));
            }
        };
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder().getCallbacks()) {
            // Every callback the app registered on the view's holder sees a 480x800 RGBA surface
            // change, as when the preview surface comes up.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(PhotoframeActivity activity) {
        // The adapter's primary view is the page currently shown for the frame.
        return ((PhotoframeAdapter) ((ViewPager) activity.findViewById(R.id.photoframe_flipper)).getAdapter()).getPrimaryView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int gpsStatus(String frameId) {
        // Reads the frame's stored GPS state: 1 after a fix out of range, 2 when in range, 3 once
        // released.
        return new PhotoframeDataHelper(app).getPhotoframeStateDataFromId(frameId).getGPSStatus();
    }

    /** A GPS fix, far enough in time from the last one for the location listeners' minimum interval. */
    private void fix(double lat, double lon) {
        // Advancing the looper clock 10 s first makes each fix arrive after the listeners' minimum
        // interval, so it isn't dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Both the wall and elapsed-realtime stamps are set to now, so the fix is current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the location listeners the app registered; the idle then runs their
        // work.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGpsLockedFrameIsLockedFarAwayAndUnlockedAtItsPlace() throws Exception {
        PhotoframeActivity activity = open("F2");
        assertEquals("At the tower only", text(activity.findViewById(android.R.id.content), R.id.photoframe_name));
        // Before any fix, the page shows the out-of-range message and the shutter is hidden.
        assertEquals(app.getString(R.string.message_photoframe_out_of_range), text(page(activity), R.id.view_out_of_gps_range));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_shutter).getVisibility());

        fix(35.681382, 139.766091); // about 3 km away
        assertEquals(1, gpsStatus("F2"));
        assertEquals(app.getString(R.string.message_photoframe_out_of_range), text(page(activity), R.id.view_out_of_gps_range));

        // 0.0003 degrees of latitude is about 0.0003 x 111 km, roughly 33 m, inside the 100 m
        // radius.
        fix(TOWER_LAT + 0.0003, TOWER_LON); // about 33 m away
        assertEquals(2, gpsStatus("F2"));
        assertEquals(app.getString(R.string.prompt_msg_photoframe_open), text(page(activity), R.id.view_out_of_gps_range));
        // Unlocked is not yet released: the shutter stays hidden until the frame is tapped.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_shutter).getVisibility());

        // A tap on the unlocked frame releases it: the shutter is offered once the white flash is over.
        page(activity).performClick();
        // Two seconds of looper time let the flash finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, gpsStatus("F2"));
        // Releasing also stores user status 1 for the frame.
        assertEquals(1, new PhotoframeDataHelper(app).getPhotoframeStateDataFromId("F2").getUserStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shutter).getVisibility());
    }

    @Test
    public void theFlashCyclesAutoOnOffOncePerPreviewFrameAndTheCameraTurnsToTheFront() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // A front camera as id 1 gives the camera switch a target, mounted at 270 degrees.
        ShadowCamera.addCameraInfo(1, front);
        PhotoframeActivity activity = open("F1");
        startPreview(activity);
        View flash = activity.findViewById(R.id.btn_change_flash);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // With nothing stored, the first tap gives on, then off, then auto, so one full cycle ends
        // where it began.
        String[] cycle = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO};
        for (String mode : cycle) {
            flash.performClick();
            flash.performClick(); // no effect until the restarted preview shows a frame
            // Each mode is both stored as a preference and set on the open camera.
            assertEquals(mode, Util.getPreferences(app, PhotoframeFragment.PREFERENCE_KEY_FLASH_MODE, ""));
            assertEquals(mode, camera().getParameters().getFlashMode());
            // An empty preview frame is enough to count as the restarted preview showing, which
            // re-enables the button.
            shadowOf(camera()).invokePreviewCallback(new byte[0]);
        }

        activity.findViewById(R.id.btn_change_camera).performClick();
        // Switching opens camera 1 and stores it as the chosen camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, Util.getPreferences(app, PhotoframeFragment.PREFERENCE_KEY_CAMERA_ID, 0));
    }

    private static Camera camera() {
        // The camera the singleton currently holds; null when none is open.
        return ReflectionHelpers.getField(CameraHolder.instance(), "mCamera");
    }

    @Test
    public void theMapShowsTheFramesPlaceAndYouAndClosesOnBack() throws Exception {
        PhotoframeActivity activity = open("F2");
        View mapFrame = activity.findViewById(R.id.photoframe_camera_fullMap_Frame);
        // A one-element array so the async map callback can hand the map to the test.
        final GoogleMap[] map = new GoogleMap[1];
        PhotoframeFragment fragment = (PhotoframeFragment) activity.getSupportFragmentManager().findFragmentByTag("photo_frame");
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.photoframe_camera_fullMap))
                .getMapAsync(m -> map[0] = m);

        page(activity).findViewById(R.id.btn_map_photoframe).performClick();
        // One second of looper time lets the map open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, mapFrame.getVisibility());
        // One marker, titled with the frame's name, with the camera on the frame's longitude.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals("At the tower only", map[0].getMarkers().get(0).getTitle());
        assertEquals(TOWER_LON, map[0].getCameraPosition().target.longitude, 1e-9);
        assertTrue(map[0].isMyLocationEnabled());

        // The first fused fix while the map is open brings you into the view: centred between you and the frame.
        fix(TOWER_LAT, TOWER_LON + 0.01);
        // A fix 0.01 degrees east moves the camera target halfway, to TOWER_LON + 0.005.
        assertEquals(TOWER_LON + 0.005, map[0].getCameraPosition().target.longitude, 1e-9);

        // The first back press only closes the map; the second finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, mapFrame.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = PixelMatrixBitmap.class)
    public void aShotWithTheChosenFrameIsComposedSavedAndShared() throws Exception {
        Intent capture = shoot("F1");
        assertEquals(PhotoframeCaptuerActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("F1", capture.getStringExtra("frame_id"));
        assertEquals("#bayframe", capture.getStringExtra("hash_tag"));
        // The shot is handed over as a file in the app's files directory rather than in the
        // intent.
        assertEquals(new File(app.getFilesDir(), "bkimage.dat").getPath(), capture.getStringExtra("file_path"));

        // setup() alone composes and saves the picture, so the file can be looked for at once.
        PhotoframeCaptuerActivity composed = Robolectric.buildActivity(PhotoframeCaptuerActivity.class, capture).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/ARWalker");
        File[] saved = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        // Exactly one JPEG, so each shot is saved once.
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // picture_height x picture_width: the portrait frame over the shot turned upright.
        assertEquals(720, image.getWidth());
        assertEquals(1280, image.getHeight());
        PhotoframeBean frame = new PhotoframeDataHelper(app).getPhotoframeDataFromId("G1", "F1");
        Bitmap frameImage = BitmapFactory.decodeFile(new PhotoframeFileManager().createPhotoframePath(app, "G1", "F1", frame.getImage()));
        // The 480x640 frame scaled by 1.5 to 720x960, centred: its 40 px border is 60 px at y 160..1120.
        assertColor(frameImage.getPixel(0, 0), image.getPixel(30, 190));
        // (30, 190) lies in the left border near its top (x 0..60, y 160..220), and (690, 1090) in
        // the right border near its bottom. Both must match the frame's corner colour.
        assertColor(frameImage.getPixel(0, 0), image.getPixel(690, 1090));
        // The shot, turned upright and stretched to 720x1280, above and below the frame.
        assertColor(Color.RED, image.getPixel(360, 80));
        assertColor(Color.RED, image.getPixel(360, 1200));

        // Share: the saved picture's copy, through the app's FileProvider.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "ShareActivity";
        // One activity is registered for image/jpeg ACTION_SEND, so sharing has a target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        // Child 1 of the bar is Share.
        captureButtons(composed).getChildAt(1).performClick();
        ShadowActivity.IntentForResult shared = shadowOf(composed).getNextStartedActivityForResult();
        assertEquals(70, shared.requestCode);
        assertEquals(Intent.ACTION_SEND, shared.intent.getAction());
        assertEquals("image/jpeg", shared.intent.getType());
        // The text carries the app's hashtag, then the frame's.
        assertEquals("#" + app.getString(R.string.hash_tag_str) + " #bayframe", shared.intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = shared.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI goes through the FileProvider's capture_tmp path and keeps the saved
        // file's name.
        assertEquals("content://jp.co.jaltavik.bizar.arwalker2.ttg.fileprovider/capture_tmp/" + saved[0].getName(), uri.toString());
        // The copy lies in the tmp folder under the saved folder, with the same name.
        assertTrue(new File(dir, "tmp/" + saved[0].getName()).isFile());
    }

    @Test
    @Config(shadows = PixelMatrixBitmap.class)
    public void withNoAppToShareWithBackStillLeavesTheShot() throws Exception {
        PhotoframeCaptuerActivity composed = Robolectric.buildActivity(PhotoframeCaptuerActivity.class, shoot("F1")).setup().get();
        ViewGroup buttons = captureButtons(composed);
        // Share is tapped with no activity registered for it.
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back (child 0) still finishes the screen; the saved shot is left in place.
        buttons.getChildAt(0).performClick();
        assertTrue(composed.isFinishing());
    }

    /** The frame's camera screen, its shutter tapped: the intent of the capture screen it starts. */
    private Intent shoot(String frameId) {
        PhotoframeActivity activity = open(frameId);
        startPreview(activity);
        // F1's shutter can be tapped straight after the preview starts.
        activity.findViewById(R.id.btn_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture screen's intent, taken from the activities this screen started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The button bar under the picture: Back, Share. */
    private static ViewGroup captureButtons(PhotoframeCaptuerActivity composed) {
        // The image view's parent holds the bar as its second child; this depends on the capture
        // layout.
        return (ViewGroup) ((ViewGroup) composed.findViewById(R.id.view_capture_image).getParent()).getChildAt(1);
    }

    /** JPEG is lossy: each channel within 24. */
    private static void assertColor(int expected, int actual) {
        // Shifts 16, 8 and 0 pick out red, green and blue; alpha is not compared.
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                    Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 24);
        }
    }
}
