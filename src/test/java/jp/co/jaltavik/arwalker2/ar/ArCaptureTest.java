/*
 * Follows one capture from the AR camera through the preview to sharing. It reuses ArCameraTest's
 * helpers to open CH2 with marker 1 in view, clicks capture and waits until loader 403 clears
 * captureAtl. It then checks the JPEG recorded by ShadowMediaScannerConnection: its folder, name,
 * header and size. Next it builds PreviewActivity with the extras the camera would pass and drives
 * its share and back buttons. setUp() clears FileProvider's cached roots because each test gets
 * new external storage.
 */
package jp.co.jaltavik.arwalker2.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import jp.co.jaltavik.arwalker2.TestSupport;
import jp.co.jaltavik.arwalker2.ui.ar.ArDrawActivity;
import jp.co.jaltavik.arwalker2.ui.ar.PreviewActivity;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;
import stubhost.ShadowBizArNativeLib;
import stubserver.StubServer;

/** Capture from the AR camera, the preview, and sharing the photo. */
@RunWith(RobolectricTestRunner.class)
public class ArCaptureTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Must run before any FileProvider use in this test, or a root from an earlier test's
        // storage is kept.
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCaptureIsSavedShownAndShared() throws Exception {
        ArDrawActivity camera = ArCameraTest.openCamera(server, ArCameraTest.storedChannel(server, "CH2"));
        ShadowBizArNativeLib.showIdMarker(1);
        ArCameraTest.frame(camera);
        camera.findViewById(R.id.ar_capture_btn).performClick();
        // The capture loader's result handling sets captureAtl to null, which the test uses as the
        // signal that the file is written.
        TestSupport.waitUntil("loader 403", () -> ReflectionHelpers.getField(camera, "captureAtl") == null);

        // A JPEG of the GL surface's size (320x240, from onSurfaceChanged) in the capture folder.
        File jpeg = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(Environment.getExternalStorageDirectory(), camera.getString(R.string.capture_directory_parent)
                + "/" + camera.getString(R.string.capture_directory_child)), jpeg.getParentFile());
        // The name must be eight digits, an underscore, six digits and .jpg.
        assertTrue(jpeg.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // byte 0 forms the low half and byte 1 the high half, so 0xd8ff requires the bytes 0xff
        // then 0xd8, the JPEG start-of-image marker.
        assertEquals(0xd8ff, (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), size);
        // 320x240 is the size openCamera() passed to onSurfaceChanged, so the capture follows the
        // GL surface.
        assertEquals("320x240", size.outWidth + "x" + size.outHeight);

        // The media scanner's completion starts the preview with these extras (ArDrawActivity.onLoadFinished 403).
        Intent result = new Intent(camera, PreviewActivity.class).putExtra("key_capture_image_path", jpeg.getPath())
                .putExtra("key_capture_image_content_path", "content://media/external/images/media/1")
                .putExtra("key_channel_id", "CH2").putExtra("key_contents_id", "C3").putExtra("key_hashtag", "#markerar");
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, result).setup();
        PreviewActivity preview = controller.get();
        ImageView image = preview.findViewById(R.id.preview_image);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The toast is the saved-image message formatted with the capture folder's child name and
        // the JPEG path.
        assertEquals(String.format(preview.getString(R.string.toast_message_saved_the_captured_image),
                camera.getString(R.string.capture_directory_child), jpeg.getPath()), ShadowToast.getTextOfLatestToast());

        // Share: ACTION_SEND with the hashtags and a stream the FileProvider resolves to a copy of the JPEG.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "Share";
        // Registers a target for ACTION_SEND with image/jpeg, so the share intent resolves to an
        // activity.
        shadowOf(preview.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target);
        // The buttons are found by position: the image's parent's second child is the button row,
        // where index 1 shares and index 0 goes back. Reordering that layout breaks these lookups.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) image.getParent()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        // The share intent is started for a result, so it is read from the for-result queue.
        Intent share = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#" + preview.getString(R.string.hash_tag_str) + " #markerar", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority is the package name plus .fileprovider, and capture_tmp is the path
        // name mapped to the copy folder.
        assertEquals("content://" + preview.getPackageName() + ".fileprovider/capture_tmp/" + jpeg.getName(), stream.toString());
        // Querying the stream through the FileProvider must give one row whose name and size match
        // the original JPEG.
        try (Cursor c = preview.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(jpeg.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The shared file is a byte-for-byte copy in the tmp subfolder of the capture folder.
        assertArrayEquals(bytes, Files.readAllBytes(new File(jpeg.getParentFile(), "tmp/" + jpeg.getName()).toPath()));

        // Back from the share app, Back returns to the AR camera.
        controller.pause().resume();
        buttons.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }
}
