/*
 * Loader form of the image download: it fetches one image for the URL and cache key given at
 * construction and shrinks it so its longer side fits the size limit. loadInBackground checks
 * BitmapCacheUtils first and downloads and scales only on a miss. deliverResult passes the bitmap
 * to the loader's callbacks and then stores non-null results in the memory and disk caches.
 * onStartLoading always forces a new load, so repeated starts rely on the cache to avoid a second
 * download.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;

/**
 * Asyncloader Class.
 * 画像をダウンロードする非同期タスク.
 */
public class AsyncTaskImageLoader extends AsyncTaskLoader<Bitmap> {
    /** コンテキスト情報. */
    private Context mContext;
    /** URL. */
    private String mUrl;
    /** ファイル名. */
    private String mFileName;
    /** 画像の表示サイズ最大値(px). */
    private int IMAGE_MAX_LENGTH = DisplayUtils.getDpToPx(240);

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト情報
     * @param urlStr URL
     * @param fileName ファイル名
     */
    public AsyncTaskImageLoader(Context context, String urlStr, String fileName) {
        super(context);
        mContext = context;
        mUrl = urlStr;
        mFileName = fileName;
    }

    /**
     * 処理結果となるデータ（ここではBitmapインスタンス）を取得し返す.
     *
     * @return Bitmap画像
     */
    @Override
    public Bitmap loadInBackground() {
        Bitmap bitmap = null;

        // A cached entry is returned without scaling; only freshly downloaded images pass through
        // getBitmapModulate.
        if(BitmapCacheUtils.getBitmapCache(mFileName) == null){
            try {
                // Server errors, timeouts, a null byte array or an undecodable image all end with
                // a null result instead of an exception.
                byte[] byteArray = ServerAccesser.getBytesFromHttp(mContext, mUrl);
                bitmap = getBitmapModulate(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            } catch (ServerAccessErrorException | ServerAccessTimeoutException e) {
            } catch (Exception e){
            }
        }else{
            bitmap = BitmapCacheUtils.getBitmapCache(mFileName);
        }
        return bitmap;
    }

    /**
     * AsyncTaskLoaderクラスの処理結果データを受け取るメソッド.
     * 取得したBitmapをメモリ・ディスクキャッシュに格納する.
     */
    @Override
    public void deliverResult(Bitmap data) {
        // The result is delivered before it is cached. A null result is delivered but never
        // cached, so a later load for the same key downloads again.
        super.deliverResult(data);
        if (data != null) {
            BitmapCacheUtils.addBitmapMemCache(mFileName, data);
        }
    }

    /**
     * ロード開始時に読み込みを強制実行.
     */
    @Override
    protected void onStartLoading() {
        // The loader keeps no result of its own, so every start runs loadInBackground again; a
        // second start finds the image in the cache.
        forceLoad();
    }

    /**
     * ロード停止時に処理をキャンセル.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * ローダーのリセット時にキャンセル処理実行.
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    /**
     * Bitmapの縮小処理.
     *
     * @param bitmap Bitmap
     * @return Bitmap画像
     */
    private Bitmap getBitmapModulate(Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Map<String, Integer> imageSize = getBitmapSizeReduction(width, height);
            if (imageSize.size() != 0) {
                result = Bitmap.createScaledBitmap(bitmap,
                        imageSize.get("width"), imageSize.get("height"), true);
            }
        }
        return result;
    }

    /**
     * Bitmapのリサイズ後のサイズ計算処理.
     *
     * @param width  横サイズ
     * @param height 縦サイズ
     * @return リサイズ後のサイズ情報
     */
    private Map<String, Integer> getBitmapSizeReduction(int width, int height) {
        Map<String, Integer> imageSize = new HashMap<>();
        BigDecimal b_width = BigDecimal.valueOf(width);
        BigDecimal b_height = BigDecimal.valueOf(height);
        BigDecimal b_max = BigDecimal.valueOf(IMAGE_MAX_LENGTH);

        // Both sides within the limit keep their size. The checks below overwrite the entries only
        // when the longer side is over it.
        if (width <= IMAGE_MAX_LENGTH && height <= IMAGE_MAX_LENGTH) {
            imageSize.put("width", b_width.intValue());
            imageSize.put("height", b_height.intValue());
        }
        if (width > height) {
            if (width > IMAGE_MAX_LENGTH) {
                // 拡大縮小率を計算(ROUND_HALF_UP)
                BigDecimal b_ratio = b_max.divide(b_width, 3, BigDecimal.ROUND_HALF_UP);
                BigDecimal b_size = b_ratio.multiply(b_height).setScale(0, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_max.intValue());
                imageSize.put("height", b_size.intValue());
            }
        } else {
            // Square and portrait images are scaled by height. Example with a limit of 480 px: a
            // 600x600 image gives ratio 480/600 = 0.800 and width 0.800 x 600 = 480, so 480x480.
            if (height > IMAGE_MAX_LENGTH) {
                BigDecimal b_ratio = b_max.divide(b_height, 3, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_ratio.multiply(b_width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                imageSize.put("height", b_max.intValue());
            }
        }
        return imageSize;
    }
}
