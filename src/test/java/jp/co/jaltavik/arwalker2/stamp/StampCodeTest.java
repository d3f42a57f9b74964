/*
 * Runs the ID marker check-in on StampCodeActivity under Robolectric. setUp prepares the app and a
 * back camera, and ShadowBizArNativeLib decides which marker the engine reports in each frame.
 * frame() draws one GL frame, then runs the main looper so the screen takes in that frame's
 * detection. The single test walks through a marker that is no checkpoint, a detection lost within
 * one frame, the two checkpoint stamps with their notifications to the server, the completion, and
 * the campaign link.
 */
package jp.co.jaltavik.arwalker2.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.stamp.StampCodeActivity;
import jp.co.jaltavik.arwalker2.ui.stamp.StampDetailActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubhost.ShadowBizArNativeLib;
import stubserver.StubServer;

/** Check-in by ID marker on the AR code screen, on SR2: spots 102 and 103 on markers 1 and 2, a campaign prize. */
@RunWith(RobolectricTestRunner.class)
public class StampCodeTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // prepareApp gives the application that StamprallyDataHelper reads further down.
        app = Rallies.prepareApp();
        // The engine stand-in's state is static and Robolectric does not reset it between tests.
        ShadowBizArNativeLib.reset();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera as camera 0 in Robolectric's camera list for the code
        // screen to find.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset again so that this test's markers do not leak into a later test.
        ShadowBizArNativeLib.reset();
    }

    @Test
    public void checkpointMarkersStampAndTheSecondCompletes() throws Exception {
        StampDetailActivity detail = Rallies.joined("SR2").get();
        Rallies.tap(detail, R.id.stamp_detail_get_idmarker);
        // The ID marker button starts the code screen with the rally id in its intent.
        Intent intent = TestSupport.nextStarted(detail);
        assertEquals("SR2", intent.getStringExtra("stamprally_id"));
        final StampCodeActivity code = Robolectric.buildActivity(StampCodeActivity.class, intent).setup().get();
        // The renderer is created by the screen's loader, so its field is read by reflection once
        // it is set.
        TestSupport.waitUntil("loader 10", () -> ReflectionHelpers.getField(code, "mRenderer") != null);
        IRenderer renderer = ReflectionHelpers.getField(code, "mRenderer");
        // Gives the renderer a 320 by 240 surface before any frame is drawn, passing null for the
        // GL object.
        renderer.onSurfaceChanged(null, 320, 240);
        StamprallyDataHelper sdh = new StamprallyDataHelper(app);

        // A marker the engine knows that is no checkpoint of this rally.
        BizArNativeLib.nativeAddIdMarker("SR2", "104", 0, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0, 9);
        ShadowBizArNativeLib.showIdMarker(9);
        frame(renderer);
        // The screen reports no detection and stores no pass for it.
        assertEquals(View.VISIBLE, code.findViewById(R.id.stamp_non_detect_layout).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.stamp_get_layout).getVisibility());
        assertEquals(0, sdh.getCheckPointPassList("SR2").size());

        // Marker 1 lost again in the next GL frame, before the main thread takes in its detection.
        ShadowBizArNativeLib.showIdMarker(1);
        renderer.onDrawFrame(null);
        ShadowBizArNativeLib.hide();
        frame(renderer);
        // The detection lost before the main thread took it in never shows the stamp layout.
        assertEquals(View.GONE, code.findViewById(R.id.stamp_get_layout).getVisibility());

        ShadowBizArNativeLib.showIdMarker(1);
        frame(renderer);
        // Marker 1 is checkpoint spot 102.
        assertEquals(View.VISIBLE, code.findViewById(R.id.stamp_get_layout).getVisibility());
        // The stamp picture for SR2 and 102 is polled for until the engine records its path.
        TestSupport.waitUntil("the stamp picture", () -> ShadowBizArNativeLib.picturePath("SR2", "102") != null);
        assertTrue(new File(ShadowBizArNativeLib.picturePath("SR2", "102")).length() > 0);
        Rallies.tap(code, R.id.stamp_image);
        // Tapping the stamp stores the pass. One of two checkpoints leaves the rally incomplete.
        assertTrue(sdh.isCheckPointPass("SR2", "102"));
        assertFalse(sdh.isStamprallyComplete("SR2"));
        // The pass reaches the server as one notifyGetPoint request.
        TestSupport.waitUntil("the pass at the server", () -> server.records(StubServer.NOTIFY).size() == 1);
        assertEquals("SR2 102", server.records(StubServer.NOTIFY).get(0).get("stamprally_id") + " "
                + server.records(StubServer.NOTIFY).get(0).get("spot_id"));
        Rallies.tap(code, R.id.stamp_close_btn);

        ShadowBizArNativeLib.showIdMarker(2);
        frame(renderer);
        // Marker 2 is spot 103, the second and last checkpoint, so this tap completes SR2.
        Rallies.tap(code, R.id.stamp_image);
        assertTrue(sdh.isStamprallyComplete("SR2"));
        assertEquals("the tap message goes with the last stamp too", View.INVISIBLE, code.findViewById(R.id.stamp_msg).getVisibility());
        // The completion layout shows after the tap returns, so it is waited for.
        TestSupport.waitUntil("the completion", () -> code.findViewById(R.id.stamp_compleate_layout).getVisibility() == View.VISIBLE);
        TestSupport.waitUntil("both passes at the server", () -> server.records(StubServer.NOTIFY).size() == 2);
        assertEquals("103", server.records(StubServer.NOTIFY).get(1).get("spot_id"));

        // The campaign prize: its link opens the browser after the confirmation.
        Rallies.tap(code, R.id.campaign_btn);
        // The confirmation's positive button leads to the browser intent once the main looper
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(code).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The campaign URL is the website of SR2's complete entry in the server's data.
        assertEquals("https://campaign.example/markerhunt", browser.getDataString());
    }

    /** One GL frame, then the main looper's turn. */
    private static void frame(IRenderer renderer) {
        // Drawing and idling together let the main thread act on the detection of this very frame.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
