/*
 * Helpers for moving bytes between streams, files, assets and bitmaps. The stream helpers read to
 * the end and close the streams they are given, and the file writers create any missing parent
 * folders first. Bitmap loading can sample a large image down to about the requested size. A saved
 * image is then registered with the media scanner.
 */
package jp.co.jaltavik.arwalker2.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File, stream and bitmap file helpers.
 */
public class UtilFile {
    private static final String LOG_TAG = UtilFile.class.getSimpleName();

    /**
     * Chunk size for copyStream. It affects only how many read and write calls are made, not the
     * result.
     */
    private static final int BUFFER_SIZE = 1024;

    /** Reads a whole stream as UTF-8 text. The stream is closed afterwards.
     *
     * @param is input stream (null gives "")
     * @return text
     * @throws Exception read error
     */
    public static String changeISToString(InputStream is) throws Exception {
        // A null stream yields an empty string, unlike changeISToBytes, where the call on a null
        // stream would throw.
        if (is == null) {
            return "";
        }
        // The text is decoded only after the whole stream has been read, so a multi-byte character
        // is never split at a buffer boundary.
        return new String(changeISToBytes(is), "UTF-8");
    }

    /** Reads a whole stream into a byte array. The stream is closed afterwards.
     *
     * @param is input stream
     * @return bytes read
     * @throws IOException read error
     */
    public static byte[] changeISToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyStream(is, out);
        } finally {
            // The stream is closed even when a read fails.
            is.close();
        }
        return out.toByteArray();
    }

    /** Opens a file in assets.
     *
     * @param context   context
     * @param assetPath path inside assets
     * @return input stream of the asset
     * @throws IOException the asset cannot be opened
     */
    public static InputStream assetToByte(Context context, String assetPath) throws IOException {
        // The caller owns the stream returned here and must close it.
        return context.getAssets().open(assetPath);
    }

    /** Writes data to a file under the app's internal files directory.
     *
     * @param context  context
     * @param fileName file name relative to the files directory (may contain folders)
     * @param data     data to write
     * @return absolute path of the written file
     * @throws IOException write error
     */
    public static String saveToInternalFile(Context context, String fileName, byte[] data) throws IOException {
        // The name is resolved against getFilesDir, so a name with folders such as "a/b.dat" gets
        // its folders created by byteToFile.
        File file = new File(context.getFilesDir(), fileName);
        byteToFile(file.getAbsolutePath(), data);
        return file.getAbsolutePath();
    }

    /** Writes bytes to a file, creating its parent folders.
     *
     * @param path file path
     * @param data data to write
     * @throws IOException write error
     */
    public static void byteToFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        makeParentDirs(file);
        // An existing file is overwritten, not appended to.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        LogWrapper.d(LOG_TAG, "byteToFile:" + path);
    }

    /** Copies a stream to a file, creating its parent folders. The stream is closed afterwards.
     *
     * @param is   input stream
     * @param file destination file
     * @throws IOException read or write error
     */
    public static void saveStreamToFile(InputStream is, File file) throws IOException {
        try {
            makeParentDirs(file);
            // If the parent folder could not be made, this constructor throws.
            OutputStream out = new FileOutputStream(file);
            try {
                copyStream(is, out);
            } finally {
                out.close();
            }
        } finally {
            // The outer finally closes the input after the output, even when the destination
            // cannot be opened.
            is.close();
        }
        LogWrapper.d(LOG_TAG, "saveStreamToFile:" + file.getPath());
    }

    /** Copies a file.
     *
     * @param srcPath source file path
     * @param dstPath destination file path
     * @throws IOException read or write error
     */
    public static void copyFile(String srcPath, String dstPath) throws IOException {
        // The source stream is opened here and closed by saveStreamToFile, including when the
        // destination fails.
        saveStreamToFile(new FileInputStream(srcPath), new File(dstPath));
    }

    /** Deletes a file, or a folder with everything in it.
     *
     * @param file file or folder
     * @return true when everything was deleted
     */
    public static boolean deleteFile(File file) {
        // A missing file or a null one already counts as deleted, so the result is true.
        if (file == null || !file.exists()) {
            return true;
        }
        boolean result = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a folder that is not
                    // empty. &= keeps going after a failure, so as much as possible is removed.
                    result &= deleteFile(child);
                }
            }
        }
        // The folder's own delete still runs when a child failed. It then fails too, and the
        // result is false.
        result &= file.delete();
        LogWrapper.d(LOG_TAG, "deleteFile:" + file.getPath() + " " + result);
        return result;
    }

    /** Decodes an image file.
     *
     * @param path image file path
     * @return bitmap, null when the file cannot be decoded
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes an image file, sampled down to about the requested size.
     *
     * @param path      image file path
     * @param reqWidth  requested width
     * @param reqHeight requested height
     * @return bitmap, null when the file cannot be decoded
     */
    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);

        // The largest power of 2 that keeps both sides at or above the requested size.
        int inSampleSize = 1;
        // For example, a 4000x3000 image with a request of 1000x750 halves to 2000x1500. The
        // sample size goes 1 to 2 to 4, then stops because 500 < 1000, so the image decodes at
        // 1000x750. An unreadable file leaves the sizes negative, so the sample size stays 1.
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be cleared, or the second decode would again return no bitmap.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes a drawable resource.
     *
     * @param context context
     * @param resId   resource id
     * @return bitmap
     */
    public static Bitmap resourcesToBmp(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Saves a bitmap to a file and registers it with the media scanner.
     *
     * @param context context
     * @param bmp     bitmap to save
     * @param format  compress format
     * @param path    destination file path
     * @return true on success
     */
    public static boolean saveImage(Context context, Bitmap bmp, Bitmap.CompressFormat format, String path) {
        boolean result;
        OutputStream out = null;
        try {
            File file = new File(path);
            makeParentDirs(file);
            out = new FileOutputStream(file);
            // Quality 100 is the highest setting. Lossless formats such as PNG ignore it.
            result = bmp.compress(format, 100, out);
        } catch (IOException e) {
            LogWrapper.e(LOG_TAG, "saveImage:" + e.toString(), e);
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogWrapper.e(LOG_TAG, "saveImage close:" + e.toString(), e);
                }
            }
        }
        if (result) {
            // Only a successful save is given to the media scanner, so it can appear in media
            // apps. The scan runs asynchronously, without a callback.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
        return result;
    }

    private static void makeParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked here. If the folder is still missing, opening
            // the file afterwards throws.
            parent.mkdirs();
        }
    }

    private static void copyStream(InputStream is, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        // read returns -1 only at the end of the stream, and it can return fewer bytes than the
        // buffer holds, so only len bytes are written.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
