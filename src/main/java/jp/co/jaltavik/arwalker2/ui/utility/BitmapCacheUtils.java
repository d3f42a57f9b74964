/*
 * Keeps downloaded bitmaps in two static caches shared by the whole process: an in-memory LruCache
 * sized in bytes and a DiskLruBitmapCache. initCache is called through an instance because it
 * needs a Context; it creates both caches and must run before addBitmapMemCache, which locks on
 * the memory cache. Reads check memory first, then disk, and a disk hit is copied into memory.
 * Lookups return null for an empty key or before initialization. Deletion removes the key from
 * both caches.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * Bitmapのキャッシュクラス.
 */
public class BitmapCacheUtils {
    /** ロガー用タグ. */
    private static final String LOG_TAG = BitmapCacheUtils.class.getSimpleName();

    /**
     * Memory Cache.
     */
    private static LruCache<String, Bitmap> mLuCache = null;

    /**
     * DiskLruCache.
     */
    private static DiskLruBitmapCache mDiskLruCache = null;

    /** コンテキスト情報 */
    private Context mContext;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public BitmapCacheUtils(Context context) {
        mContext = context;
    }

    /**
     * 初期化処理.
     */
    public void initCache() {
        LogWrapper.d(LOG_TAG, "initCache Start");

        // 端末に設定されたメモリ容量の1/8の領域をキャッシュ先に設定
        int memSize = ((ActivityManager) mContext.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass reports megabytes, so this converts to bytes and takes an eighth. For a
        // 128 MB class the cache holds 1024*1024*128/8 = 16,777,216 bytes.
        int cacheSize = 1024 * 1024 * memSize / 8;

        LogWrapper.v(LOG_TAG, "memSize: " + memSize + " cacheSize: " + cacheSize);

        // 画像キャッシュの初期化
        mLuCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Returning bytes makes the capacity above count bytes, not entries. Least
                // recently used entries are evicted once the total goes over it.
                return bitmap.getByteCount();
            }
        };
        // ディスクキャッシュの初期化
        mDiskLruCache = new DiskLruBitmapCache(mContext);

        LogWrapper.d(LOG_TAG, "initCache End");
    }

    /**
     * キャッシュをメモリ・ディスクキャッシュに格納する.
     *
     * @param key ファイル名
     * @param bitmap Bitmap
     */
    public static void addBitmapMemCache(String key, Bitmap bitmap) {
        LogWrapper.d(LOG_TAG, "addBitmapMemCache Start(" + key + ")");

        // This throws if initCache has not run, since synchronizing on a null mLuCache fails. The
        // lock covers the check-then-put on both caches, so two callers of this method adding the
        // same key store it once.
        synchronized (mLuCache) {
            // Existing entries are not replaced, so adding a key again keeps the first bitmap.
            if (getBitmapMemCache(key) == null) {
                mLuCache.put(key, bitmap);
            }
            if (!mDiskLruCache.containsKey(key)) {
                mDiskLruCache.put(key, bitmap);
            }
        }

        LogWrapper.d(LOG_TAG, "addBitmapMemCache End");
    }

    /**
     * メモリ・ディスクキャッシュからBitmapを取得する.
     *
     * @param key ファイル名
     * @return Bitmap
     */
    public static Bitmap getBitmapCache(String key) {
        LogWrapper.d(LOG_TAG, "getBitmapCache Start(" + key + ")");

        Bitmap bmp;
        bmp = getBitmapMemCache(key);
        if (bmp != null) {
            LogWrapper.d(LOG_TAG, "getBitmapCache End");
        } else {
            // On a memory miss the disk copy is read and promoted into memory. addBitmapMemCache
            // then skips the disk put, because containsKey is already true for that key.
            bmp = getBitmapDiskCache(key);
            if (bmp != null) {
                addBitmapMemCache(key, bmp);
                LogWrapper.d(LOG_TAG, "getBitmapCache End");
            } else {
                LogWrapper.d(LOG_TAG, "getBitmapCache End(null)");
                bmp = null;
            }
        }
        return bmp;
    }

    /**
     * メモリキャッシュからBitmapを取得する.
     *
     * @param key ファイル名
     * @return Bitmap
     */
    public static Bitmap getBitmapMemCache(String key) {
        Bitmap ret = null;
        LogWrapper.d(LOG_TAG, "getBitmapCache Start(" + key + ")");
        // A null or empty key and an uninitialized cache both give null, the same as a miss.
        if (TextUtils.isEmpty(key)) {
            LogWrapper.d(LOG_TAG, "getBitmapCache End(null)");
        } else {
            if (mLuCache == null) {
                LogWrapper.d(LOG_TAG, "getBitmapCache End(null)");
            } else {
                ret = mLuCache.get(key);
                LogWrapper.d(LOG_TAG, "getBitmapCache End(" + (ret != null ? "" : "null") + ")");
            }
        }
        return ret;
    }

    /**
     * ディスクキャッシュからBitmapを取得する.
     *
     * @param key ファイル名
     * @return Bitmap
     */
    public static Bitmap getBitmapDiskCache(String key) {
        Bitmap ret = null;
        LogWrapper.d(LOG_TAG, "getBitmapDiskCache Start(" + key + ")");
        if (TextUtils.isEmpty(key)) {
            LogWrapper.d(LOG_TAG, "getBitmapDiskCache End(null)");
        } else {
            if (mDiskLruCache == null) {
                LogWrapper.d(LOG_TAG, "getBitmapDiskCache End(null)");
            } else {
                // get is only called for keys the disk cache reports as present.
                if (!mDiskLruCache.containsKey(key)) {
                    LogWrapper.d(LOG_TAG, "getBitmapDiskCache End(null)");
                } else {
                    ret = mDiskLruCache.get(key);
                    LogWrapper.d(LOG_TAG, "getBitmapDiskCache End(" + (ret != null ? "" : "null") + ")");
                }
            }
        }
        return ret;
    }

    /**
     * メモリ・ディスクキャッシュを削除する.
     *
     * @param key ファイル名
     */
    public static void deleteBitmapCache(String key) {
        LogWrapper.d(LOG_TAG, "deleteBitmapCache Start("  + key + ")");
        // Each cache is cleared separately and errors are only logged, so a failed memory removal
        // does not stop the disk delete.
        if (!TextUtils.isEmpty(key)) {
            if (mLuCache != null) {
                try {
                    mLuCache.remove(key);
                } catch (Exception e) {
                    LogWrapper.e(LOG_TAG, e.toString(), e);
                }
            }
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.delete(key);
                } catch (Exception e) {
                    LogWrapper.e(LOG_TAG, e.toString(), e);
                }
            }
        }
        LogWrapper.d(LOG_TAG, "deleteBitmapCache End");
    }
}
