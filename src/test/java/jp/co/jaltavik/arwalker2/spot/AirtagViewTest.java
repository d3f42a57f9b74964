/*
 * Robolectric tests of the air-tag view opened from the spot screen. setUp registers accelerometer
 * and magnetometer sensors on the shadow and gives the camera a 60 degree view. openAirtagView
 * grants or withholds camera permission, opens the spot screen if needed, taps the air-tag button
 * and fires surfaceCreated by hand. face then feeds a fixed orientation and draws the view so tag
 * positions exist. recordTagTexts must run before the tap, because it hooks the inflater that
 * builds the tag layouts.
 */
package jp.co.jaltavik.arwalker2.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.spot.SpotDetailActivity;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.AirtagView;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubserver.StubServer;

/** The air-tag view, opened from the spot screen with the device's sensors, camera and location fed in. */
@RunWith(RobolectricTestRunner.class)
public class AirtagViewTest {

    /** South of the plaza: Central Station Plaza (100) lies north-north-west, Station Shrine (104) north-north-east. */
    private static final double LAT = 35.6800, LON = 139.7680;

    private StubServer server;
    private SensorManager sensors;
    private Sensor accelerometer, magnetometer;
    /**
     * Left null by default; the back test sets it before openAirtagView, so its refined spot
     * screen is reused.
     */
    private MainActivity activity;
    /**
     * Set by openAirtagView and used by face and the position checks.
     */
    private AirtagView tags;
    /** The name and distance texts each tag was made with, by name. */
    private final Map<String, String> tagTexts = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered on the shadow so the view can find them and attach its
        // listeners.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // The camera reports a 60 degree view (the shadow's parameters are kept per camera id).
        Camera camera = Camera.open();
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.getParameters().set("vertical-view-angle", "60");
        // Released so the view can open the camera again itself.
        camera.release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tagsOfTheSpotsAheadSitOnTheSideOfTheirBearingWithNameAndDistance() throws Exception {
        openAirtagView(true);
        face(0);
        Rect plaza = tags.getTagPosition("100"), shrine = tags.getTagPosition("104");
        // With the plaza north-north-west and the shrine north-north-east, facing north must put
        // one tag centre on each side of the view's middle.
        int centre = tags.getWidth() / 2;
        assertTrue(plaza.centerX() < centre);
        assertTrue(shrine.centerX() > centre);
        // These texts come from recordTagTexts at inflation, not from the drawn view.
        assertEquals("156m", tagTexts.get("Central Station Plaza"));
        assertEquals("330m", tagTexts.get("Station Shrine"));

        // Turned 20 degrees to the right: the shrine is now left of centre, the plaza out of view.
        face(20);
        assertTrue(tags.getTagPosition("104").centerX() < centre);
        // A null position is how a tag outside the camera's view shows up here.
        assertNull(tags.getTagPosition("100"));
    }

    @Test
    public void aTagTapOpensItsDetail() throws Exception {
        openAirtagView(true);
        face(0);
        Rect shrine = tags.getTagPosition("104");
        TestSupport.passTapGuard();
        // A lone ACTION_UP at the tag's centre must count as a tap; no DOWN event is sent.
        long now = SystemClock.uptimeMillis();
        tags.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, shrine.centerX(), shrine.centerY(), 0));
        // The detail is started for a result from the activity, with the spot id in the bundle
        // extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpotDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("104", started.intent.getBundleExtra("bundle").getString("id"));
    }

    @Test
    public void backReturnsToTheSpotListWithTheCategoriesKept() throws Exception {
        // The screen is opened and refined here first, so openAirtagView reuses this activity
        // instead of opening a new one.
        activity = SpotScreens.open(LAT, LON);
        SpotScreens.waitForRows(activity, "100", "104");
        SpotScreens.refine(activity, true, "Temples & shrines");
        openAirtagView(true);
        face(0);
        // Only the refined category's spot has a tag.
        assertNull(tags.getTagPosition("100"));
        assertTrue(tags.getTagPosition("104") != null);

        activity.onBackPressed();
        SpotScreens.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("airtag"));
        assertEquals(Arrays.asList("104"), SpotScreens.rows(activity));
        // After back, the list still shows only the refined spot and the selected category id is
        // kept.
        assertEquals("11", SpotScreens.main(activity).getSelectedCategoryId());
    }

    @Test
    public void cameraRefusedClosesTheAirtagView() throws Exception {
        openAirtagView(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answering request code 2 with DENIED for the camera drives the refusal path.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        SpotScreens.idle();

        assertEquals(activity.getString(R.string.finish_ignore_permission), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("airtag"));
        // Refusal closes only the airtag fragment; the activity stays open and its list still
        // shows both spots.
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("100", "104"), SpotScreens.rows(activity));
    }

    /** The spot screen's air-tag button; then the preview surface is made, as the system would. */
    private void openAirtagView(boolean cameraAllowed) throws Exception {
        if (cameraAllowed) {
            // Granted on the application before the tap, so no request should be needed; when it
            // is not granted, the fragment is expected to ask for it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        if (activity == null) {
            activity = SpotScreens.open(LAT, LON);
            SpotScreens.waitForRows(activity, "100", "104");
        }
        // Set before the tap so that layouts inflated while the fragment opens pass through the
        // hook.
        recordTagTexts();
        TestSupport.passTapGuard();
        activity.findViewById(R.id.spot_airtag).performClick();
        SpotScreens.idle();
        View view = activity.getSupportFragmentManager().findFragmentByTag("airtag").getView();
        // The AirtagView and the preview SurfaceView are the first children of their layouts in
        // the fragment's view.
        tags = (AirtagView) ((ViewGroup) view.findViewById(R.id.airtag_tag_layout)).getChildAt(0);
        SurfaceView preview = (SurfaceView) ((ViewGroup) view.findViewById(R.id.airtag_camera_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Robolectric makes no real surface, so each registered callback is told of one by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Holds the phone upright, its camera facing the heading (degrees from north), then draws the view. */
    private void face(double heading) {
        double h = Math.toRadians(heading);
        // Gravity along the phone's y axis; the field's north part (30 uT) along -z when facing north, and 35 uT down.
        float[] field = {(float) (-30 * Math.sin(h)), -35f, (float) (-30 * Math.cos(h))};
        // The same pair is repeated 150 times so readings from an earlier heading no longer weigh
        // on the result.
        for (int i = 0; i < 150; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0f, 9.81f, 0f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(field).build());
        }
        // Drawing onto a bitmap of the view's size is what places the tags that getTagPosition
        // reports afterwards.
        tags.draw(new Canvas(Bitmap.createBitmap(tags.getWidth(), tags.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Keeps the texts of the tag layouts the activity inflates (each tag is drawn from one). */
    private void recordTagTexts() {
        // Every TextView this inflater creates becomes a subclass. When an airtag_name text is set
        // inside a parent, it stores that name together with its sibling airtag_distance text.
        LayoutInflater.from(activity).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Returning null leaves other view names to the inflater's normal creation.
                if (!name.equals("TextView")) {
                    return null;
                }
                return new TextView(context, attrs) {
                    @Override
                    public void setText(CharSequence text, BufferType type) {
                        super.setText(text, type);
                        // The parent is null while the layout is still being built, so only texts
                        // set after the view joins its tag layout are kept. The distance is read
                        // at that moment, so it must already be set.
                        View tag = (View) getParent();
                        if (getId() == R.id.airtag_name && tag != null) {
                            tagTexts.put(text.toString(), ((TextView) tag.findViewById(R.id.airtag_distance)).getText().toString());
                        }
                    }
                };
            }
        });
    }
}
