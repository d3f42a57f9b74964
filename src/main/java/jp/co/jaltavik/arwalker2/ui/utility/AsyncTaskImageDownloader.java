/*
 * Downloads one image in the background, shrinks it so its longer side fits a size limit, and
 * hands it to a listener on the UI thread. doInBackground takes the URL and a cache key. It asks
 * BitmapCacheUtils first, and only on a miss does it fetch bytes through ServerAccesser, decode
 * them, and scale them with getBitmapModulate and getBitmapSizeReduction. onPostExecute then
 * caches any non-null result under the same key and calls the listener. mFileName is written in
 * the background step and read in onPostExecute, which links the two phases.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;

/**
 * 画像をダウンロードする非同期タスク.
 *
 * @param <T> 結果の型
 */
public class AsyncTaskImageDownloader<T> extends AsyncTask<String, Integer, T> {
    /** 画像の表示サイズ最大値(px). */
    private int IMAGE_MAX_LENGTH = DisplayUtils.getDpToPx(240);

    /** コンテキスト情報. */
    private Context mContext;
    /** ファイル名. */
    private String mFileName;
    /** リスナー. */
    private AsyncTaskImageDownloadListener listener;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト情報
     */
    public AsyncTaskImageDownloader(Context context) {
        mContext = context;
    }

    /**
     * 画像をダウンロードする非同期タスクのリスナを設定.
     *
     * @param listener リスナー
     */
    public void setListener(AsyncTaskImageDownloadListener listener) {
        // Must be set before execute(), because onPostExecute calls the listener without a null
        // check.
        this.listener = listener;
    }

    /**
     * 事前準備処理.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 非同期処理.
     *
     * @param params 画像ファイルのURL、画像ファイル名
     * @return Bitmap画像
     */
    @Override
    protected T doInBackground(String... params) {
        // パラメータが不正の場合中断.
        if (params.length != 2) {
            // cancel(true) only marks the task cancelled, so the lines below still run. A
            // cancelled task then reports through onCancelled instead of onPostExecute.
            cancel(true);
        }

        String url = params[0];
        mFileName = params[1];
        Bitmap bitmap = null;

        // A hit in memory or on disk skips the network. Entries stored by this task were scaled
        // before caching, so they are returned as they are.
        if (BitmapCacheUtils.getBitmapCache(mFileName) == null) {
            try {
                // Any exception is swallowed here, so failure leaves bitmap null instead of
                // reaching the caller. This covers failed server access, a timeout, a null byte
                // array, or bytes that decode to nothing.
                byte[] byteArray = ServerAccesser.getBytesFromHttp(mContext, url);
                bitmap = getBitmapModulate(BitmapFactory.decodeByteArray(
                        byteArray, 0, byteArray.length));
            } catch (ServerAccessErrorException | ServerAccessTimeoutException e) {
            } catch (Exception e) {
            }
        } else {
            bitmap = BitmapCacheUtils.getBitmapCache(mFileName);
        }

        // T is erased, so this cast cannot fail here; the value is always a Bitmap or null.
        return (T) bitmap;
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
     * @param width 横サイズ
     * @param height 縦サイズ
     * @return リサイズ後のサイズ情報
     */
    private Map<String, Integer> getBitmapSizeReduction(int width, int height) {
        Map<String, Integer> imageSize = new HashMap<>();
        BigDecimal b_width = BigDecimal.valueOf(width);
        BigDecimal b_height = BigDecimal.valueOf(height);
        BigDecimal b_max = BigDecimal.valueOf(IMAGE_MAX_LENGTH);

        // Images within the limit on both sides keep their own size. The checks below overwrite
        // these entries only when the longer side is over the limit.
        if (width <= IMAGE_MAX_LENGTH && height <= IMAGE_MAX_LENGTH) {
            imageSize.put("width", b_width.intValue());
            imageSize.put("height", b_height.intValue());
        }
        // The longer side is set to the limit and the other side is scaled by the same ratio;
        // square images take the else branch. Example with a limit of 480 px: a 960x600 image
        // gives ratio 480/960 = 0.500 and height 0.500 x 600 = 300, so 480x300.
        if (width > height) {
            if (width > IMAGE_MAX_LENGTH) {
                // 拡大縮小率を計算(ROUND_HALF_UP)
                BigDecimal b_ratio = b_max.divide(b_width, 3, BigDecimal.ROUND_HALF_UP);
                BigDecimal b_size = b_ratio.multiply(b_height).setScale(0, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_max.intValue());
                imageSize.put("height", b_size.intValue());
            }
        } else {
            if (height > IMAGE_MAX_LENGTH) {
                // The ratio is rounded half up to three decimals before multiplying. For 300x1000
                // at a limit of 480, the ratio is 0.480 and the width is 0.480 x 300 = 144.
                BigDecimal b_ratio = b_max.divide(b_height, 3, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_ratio.multiply(b_width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                imageSize.put("height", b_max.intValue());
            }
        }
        return imageSize;
    }

    /**
     * 画像ダウンロード後の処理.(UI操作描画用)
     *
     * @param bitmap Bitmap画像
     */
    @Override
    protected void onPostExecute(T bitmap) {
        // Only non-null results are cached, so the next task for the same key downloads again
        // after a failure. A cache hit is passed in too, but addBitmapMemCache skips entries
        // already present.
        if (bitmap != null) {
            BitmapCacheUtils.addBitmapMemCache(mFileName, (Bitmap)bitmap);
        }

        // The listener is called on failure as well, with null.
        listener.onFinishedImageDownloader((Bitmap)bitmap);
    }

    /**
     * 処理中断.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
