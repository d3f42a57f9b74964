package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * class control screen capture and store image info, folder creation
 */
public class SaveImage {
    /**
     * Used only as the log tag.
     */
    private String TAG = SaveImage.class.getSimpleName();
    private Context context;

    /**
     * constructor
     *
     * @param context
     */
    public SaveImage(final Context context) {
        this.context = context;
    }

    /**
     * Save screen capture in directory
     *
     * @param bmp
     *            : screen capture
     * @param filePath
     *            : file path
     * @return save image succeed : true, fail: false
     */
    public boolean storeCaptureImage(final Bitmap bmp, final String filePath) {
        return UtilFile.saveImage(this.context, bmp, Bitmap.CompressFormat.JPEG, filePath);
    }

    /**
     * get store capture image file path include file name
     *
     * @return file path to save screen capture image
     */
    public String getStoreCaptureImageFilePath() {
        final String capDirParent = this.context.getString(R.string.capture_directory_parent);
        final String capDirChild = this.context.getString(R.string.capture_directory_child);
        // For example, parent "A" and child "B" give <external storage>/A/B.
        final String directory = Environment.getExternalStorageDirectory() + "/" + capDirParent + "/" + capDirChild;
        // The file name comes only from the current time in the configured pattern. Two captures
        // that format to the same text get the same path.
        final String filepath = directory + "/" + this.getDate() + ".jpg";

        final File dir = new File(directory);
        if (!dir.exists()) {
            LogWrapper.d(this.TAG, "make directory");
            // The result of mkdirs is not checked. The path is returned even if the directory
            // could not be created, so the save itself can still fail.
            dir.mkdirs(); // make Directory
        }

        return filepath; // file path to save screen capture image
    }

    public String getCaptureImageFileParentDirectory() {
        // Returns only the child directory name, not the full path built in
        // getStoreCaptureImageFilePath.
        return this.context.getString(R.string.capture_directory_child);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate() {

        // get format to set date file name
        final String pattern = this.context.getString(R.string.capture_filename_format);

        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Date date = new Date();

        return sdf.format(date);
    }

    public String getTempCaptureImageFilePath(final String filename) {
        // Lives under the app's internal files directory, in a "tmp" subfolder. The file itself is
        // not created here, only its parent folder when missing.
        final String file_path = this.context.getFilesDir() + "/tmp/" + filename;
        final File file = new File(file_path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            LogWrapper.d(this.TAG, "make directory");
        }
        return file_path;
    }

}
