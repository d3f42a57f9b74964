package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * Disk-backed bitmap cache with one file per key. Each entry's compression format is chosen from
 * the extension of its key, so keys should end in .jpg, .jpeg or .png.
 */
public class DiskLruBitmapCache {

    private static final String TAG = DiskLruBitmapCache.class.getSimpleName();

    //アプリバージョン
    private static final int APP_VERSION = 1;

    //キャッシュサイズ
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 10;

    //１件あたりのファイル数設定(必ず１にする)
    private static final int VALUE_COUNT = 1;

    //キャッシュ作成用クラスインスタンス
    private DiskLruCache mDiskLruCache;

    //BufferStream用サイズ
    private static final int IO_BURRERED_SIZE = 8 * 1024;

    //Bitmap保存順保存形式
    private static Bitmap.CompressFormat mCompress = null;

    //圧縮率設定(0～100) 0:最小 100:非圧縮
    private static final int IMAGE_COMPRESS_QUALITY = 100;


    /**
     * コンストラクタ
     *
     * @param context
     */
    public DiskLruBitmapCache(Context context) {

        LogWrapper.d(TAG, "DiskLruBitmapCache Start");
        // If open throws, mDiskLruCache stays null, and every later put, get, containsKey or
        // delete then does nothing and reports a miss.
        try {
            //キャッシュディレクトリの取得
            File DiskCacheDir = getDiskCacheDir(context, "image");

            //キャッシュ生成
            mDiskLruCache = DiskLruCache.open(DiskCacheDir, APP_VERSION, VALUE_COUNT, DISK_CACHE_SIZE);

        } catch (IOException e) {

            LogWrapper.e(TAG, e.toString(), e);
        }

        LogWrapper.d(TAG, "DiskLruBitmapCache End");
    }

    /**
     * キャッシュディレクトの取得
     *
     * @param context
     * @param uniqueName
     * @return
     */
    private File getDiskCacheDir(Context context, String uniqueName) {

        LogWrapper.d(TAG, "getDiskCacheDir Start(" + uniqueName + ")");

        //外部ストレージ利用可否チェック
        final String cachePath;
        boolean isExternalStorageRemovable = true;

        // Below API 9 the storage is treated as removable, so the external directory is used only
        // when it is mounted.
        if (Build.VERSION.SDK_INT >= 9) {

            //  Android 2.3以上であれば外部ストレージが取り外し可能かを確認する
            isExternalStorageRemovable = Environment.isExternalStorageRemovable();
        }

        // Non-removable external storage is used even when it is not reported as mounted.
        // getExternalCacheDir can return null in that state, and getPath would then throw.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !isExternalStorageRemovable) {

            //  割り当てられた外部ストレージキャッシュディレクトリを取得する
            cachePath = context.getExternalCacheDir().getPath();

        } else {

            //  内部ストレージキャッシュディレクトリを取得する
            cachePath = context.getCacheDir().getPath();
        }

        //ファイルパスを生成
        File file = new File(cachePath + File.separator + uniqueName);

        LogWrapper.d(TAG, "getDiskCacheDir End(" + file.toString() + ")");
        //ファイルパスを取得
        return file;
    }

    /**
     * Obtain an {@link java.io.OutputStream} for writing using the supplied {@link DiskLruCache.Editor}
     * and write the supplied {@link android.graphics.Bitmap} compressed using the format defined by {@link #mCompress}
     * to the OutputStream.
     *
     * @param bitmap The {@link android.graphics.Bitmap} to write to disk cache
     * @param editor The {@link DiskLruCache.Editor} read to open an {@link java.io.OutputStream} to which the {@link android.graphics.Bitmap}
     *               should be written
     * @return true if the {@link android.graphics.Bitmap} was written to to the {@link java.io.OutputStream}
     * @throws java.io.IOException
     */
    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {

        LogWrapper.d(TAG, "writeBitmapToFile Start");

        //Bitmapの保存用オブジェクト
        BufferedOutputStream out = null;

        //Bitmap保存可否を格納
        boolean isBitmapStored = false;

        // Nothing is written when mCompress is null, so the method returns false and the caller
        // aborts the edit.
        try {
            //書き込み順の選択
            if (mCompress != null) {

                //Bufferを確保(8kb)
                out = new BufferedOutputStream(editor.newOutputStream(0), IO_BURRERED_SIZE);

                //Bufferに出力
                isBitmapStored = bitmap.compress(mCompress, IMAGE_COMPRESS_QUALITY, out);
            }

        } finally {

            // The stream is closed even when compress throws, so the editor's output file is
            // released before commit or abort.
            if (out != null) {

                //Bufferの解放
                out.close();
            }
        }

        LogWrapper.d(TAG, "writeBitmapToFile End(" + isBitmapStored + ")");

        return isBitmapStored;
    }

    /**
     * Puts an {@link android.graphics.Bitmap} into the cache
     *
     * @param key
     * @param data
     */
    public void put(String key, Bitmap data) {

        LogWrapper.d(TAG, "put Start(" + key + ")");

        // The format is stored in a static field, so it is shared by every instance. For a key
        // with an unknown extension, getCompressFormat returns the format left over from the
        // previous put.
        mCompress = getCompressFormat(key);

        //圧縮形式の取得
        if (mCompress != null && mDiskLruCache != null) {

            DiskLruCache.Editor editor = null;

            try {

                //編集権の確保
                editor = mDiskLruCache.edit(key);

                // A null editor means the entry is already being edited, so this write is dropped
                // without retrying.
                if (editor == null) {

                    LogWrapper.d(TAG, "put End");
                    return;
                }

                //書き込み実行
                if (writeBitmapToFile(data, editor)) {

                    //キャッシュ保存検出(通常)
                    mDiskLruCache.flush();
                    // The flush happens before the commit, so the journal written here does not
                    // yet include this entry's commit.
                    editor.commit();

                } else {

                    //キャッシュ保存失敗
                    editor.abort();
                }

            } catch (IOException e) {

                // If writing fails, the edit is aborted so the key is not left locked or half
                // written.
                LogWrapper.w(TAG, e.toString(), e);

                try {

                    if (editor != null) {

                        editor.abort();
                    }

                } catch (IOException ignored) {

                    LogWrapper.e(TAG, ignored.toString(), ignored);
                }
            }
        }

        LogWrapper.d(TAG, "put End");
    }

    /**
     * Attempts to read, decode and load the {@link android.graphics.Bitmap} mapped to the supplied key.
     *
     * @param key
     * @return The loaded {@link android.graphics.Bitmap}, null if no value exists for the supplied key
     */
    public Bitmap get(String key) {

        LogWrapper.d(TAG, "get Start(" + key + ")");

        //キャッシュファイル格納用スナップショット
        DiskLruCache.Snapshot snapshot = null;

        //キャッシュファイル格納用bitmap
        Bitmap bitmap = null;

        try {

            //スナップショットの取得(キーに紐づくキャッシュ)
            snapshot = mDiskLruCache != null ? mDiskLruCache.get(key) : null;

            // A missing key logs a null bitmap and returns before any decode is attempted.
            if (snapshot == null) {

                LogWrapper.d(TAG, "get End(" + bitmap + ")");

                return null;
            }

            //ストリームの取得とデコード
            final InputStream in = snapshot.getInputStream(0);

            if (in != null) {

                final BufferedInputStream buffIn = new BufferedInputStream(in, IO_BURRERED_SIZE);
                // decodeStream returns null for data it cannot decode, and that null is passed
                // straight back to the caller.
                bitmap = BitmapFactory.decodeStream(buffIn);
            }

        } catch (IOException e) {

            LogWrapper.e(TAG, e.toString(), e);

        } finally {

            // The snapshot holds open the entry's file streams, so it is always closed, even on a
            // hit.
            if (snapshot != null) {

                //スナップショットを解放
                snapshot.close();
            }
        }

        LogWrapper.d(TAG, "get End");

        //デコードしたBitmapを返却
        return bitmap;
    }

    /**
     * キーに紐づくキャッシュの存在確認
     */
    public boolean containsKey(String key) {

        LogWrapper.d(TAG, "containsKey Start(" + key + ")");

        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {

            snapshot = mDiskLruCache != null ? mDiskLruCache.get(key) : null;
            // A successful get both reads and locks the entry. The snapshot is closed right away
            // because only its existence matters here.
            contained = snapshot != null;

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (snapshot != null) {

                snapshot.close();
            }
        }

        LogWrapper.d(TAG, "containsKey End(" + contained + ")");

        return contained;
    }

    /**
     * Get compression format by file name
     *
     * @return
     */
    private static Bitmap.CompressFormat getCompressFormat(String filename) {

        LogWrapper.d(TAG, "getCompressFormat Start(" + filename + ")");

        if (filename == null) {

            LogWrapper.d(TAG, "getCompressFormat End" + "(null)");

            return null;
        }

        String ext = null;

        //ファイル拡張子の取得
        int pnt = filename.lastIndexOf(".");

        // The text after the last dot is taken as the extension. For "a.b.png" that is "png". A
        // name ending in "." gives an empty extension.
        if (pnt != -1) {

            ext = filename.substring(pnt + 1);
        }

        if(ext == null) {

            LogWrapper.d(TAG, "getCompressFormat End" + "(null)");

            return null;
        }


        // Check file ext
        if (ext.equals("jpg") || ext.equals("jpeg")) {

            LogWrapper.d(TAG, "getCompressFormat End" + "(jpeg)");

            return Bitmap.CompressFormat.JPEG;

        } else if (ext.equals("png")) {

            LogWrapper.d(TAG, "getCompressFormat End" + "(png)");

            return Bitmap.CompressFormat.PNG;
        }

        LogWrapper.d(TAG, "getCompressFormat End");

        // An unknown extension reuses the last stored format instead of returning null. On the
        // very first call this is null.
        return mCompress;
    }

    /**
     * キーに紐づくキャッシュの削除
     */
    public boolean delete(String key) {

        LogWrapper.d(TAG, "delete Start(" + key + ")");

        //削除成功可否
        boolean isDeleted = false;

        try {

            // remove returns false when the key is absent. An IOException is logged and also
            // reported as false.
            isDeleted = mDiskLruCache != null && mDiskLruCache.remove(key);

        } catch (IOException e) {

            LogWrapper.e(TAG, e.toString(), e);
        }

        LogWrapper.d(TAG, "delete End(" + isDeleted + ")");

        return isDeleted;
    }

}
