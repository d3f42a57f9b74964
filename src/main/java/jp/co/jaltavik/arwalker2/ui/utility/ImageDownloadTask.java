/*
 * Loads one image in the background for a tagged CustomAdapterImageView. execute takes a URL and a
 * file name and looks the name up in BitmapCacheUtils. On a miss, it downloads the bytes through
 * ServerAccesser, decodes them, and scales them so neither side exceeds 240 dp. On the UI thread
 * the result is applied only if the view still carries the tag it had when the task was built: a
 * success marks the tag COMPLETE and stores the bitmap in the memory cache, and a null result
 * shows a placeholder image.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.ui.customview.CustomAdapterImageView;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * <p>
 * 画像ダウンロードタスク
 * </p>
 */
public class ImageDownloadTask<Bitmap> extends AsyncTask<String, Integer, Bitmap> {

    /**
     * コンテキスト
     */
    private Context mContext;
    /**
     * イメージ本体
     */
    private CustomAdapterImageView mImageView;
    /**
     * URL
     */
    private String mUrl;
    /**
     * ファイル名
     */
    private String mFileName;
    /**
     * tag
     */
    private String mTag;

    /**
     * 画像最大サイズ
     */
    private int IMAGE_MAX_LENGTH = DisplayUtils.getDpToPx(240);

    /**
     * コンストラクタ
     */
    public ImageDownloadTask(Context context, CustomAdapterImageView imageView){
        // Field initializers run before this body, so IMAGE_MAX_LENGTH has already called
        // DisplayUtils.getDpToPx, which needs a DisplayUtils instance to have been constructed.
        mContext = context;
        mImageView = imageView;
        // The view must already carry a non-null tag; its text is captured here for the check in
        // onPostExecute.
        mTag = imageView.getTag().toString();

    }

    /**
     * ダウンロードリスナ
     */
    private AsyncTaskImageDownloadListener listener;

    /**
     * リスナの設定
     *
     * @param listener
     * @return void
     */
    public void setListener(AsyncTaskImageDownloadListener listener){
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //UIスレッドで実行される

    }

    /**
     * 画像の取得(キャッシュに無ければダウンロード)
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        android.graphics.Bitmap imageBmp = null;

        if (params.length != 2) {
            // Anything other than exactly a URL and a file name cancels the task and returns null,
            // so AsyncTask runs onCancelled instead of onPostExecute.
            this.cancel(true);

        } else {
            //URL取得
            mUrl = params[0];
            mFileName = params[1];

            //既存キャッシュから存在確認
            if(BitmapCacheUtils.getBitmapCache(mFileName) == null) {

                // Every exception, including one from a null byte array, is swallowed and leaves
                // imageBmp null. An undecodable image also ends as null, because getBitmapModulate
                // returns null for it.
                try {
                    //画像データの取得
                    byte[] imageByteData = ServerAccesser.getBytesFromHttp(mContext, mUrl);
                    //画像データ→ビットマップに変換して加工
                    imageBmp = getBitmapModulate(BitmapFactory.decodeByteArray(imageByteData, 0, imageByteData.length));

                } catch (ServerAccessErrorException e) {

                } catch (ServerAccessTimeoutException e) {

                } catch (Exception e) {

                }
                //キャッシュから取得
            } else {
                // A cache hit is returned as stored, without rescaling.
                imageBmp = BitmapCacheUtils.getBitmapCache(mFileName);
            }
        }
        // The class's own type parameter is named Bitmap, so this cast is unchecked; onPostExecute
        // casts the value back to android.graphics.Bitmap.
        return (Bitmap)imageBmp;
    }

    /**
     * 取得した画像の表示
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // equals against the raw tag matches only a String with the same text. A view whose tag
        // was changed, or set to COMPLETE, after this task started is therefore left alone.
        if(mTag.equals(mImageView.getTag())) {
            if (bitmap != null) {

                //取得したURLのイメージ設定
                mImageView.setImageBitmap((android.graphics.Bitmap)bitmap);

                //背景の指定
                mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_primary));

                //Tagに完了のマークを挟む
                mImageView.setTag("COMPLETE");

                //キャッシュに保存
                BitmapCacheUtils.addBitmapMemCache(mFileName, (android.graphics.Bitmap)bitmap);

            } else {
                //ダミー画像の取得
                mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dummy_spot_image));

                //背景の指定
                mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.dark_primary));

            }
        }
    }

    /**
     * キャンセルされた場合
     */
    @Override
    protected void onCancelled() {

        super.onCancelled();
        //キャンセル時処理
    }

    /**
     * 返り値のBitmapを加工して返却
     * @param bitmap
     * @return {@link android.graphics.Bitmap}
     */
    private  android.graphics.Bitmap getBitmapModulate(android.graphics.Bitmap bitmap) {
        if(bitmap == null) return null;

        //元のサイズを取得
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        android.graphics.Bitmap scaledBitmap = null;
        Map<String, Integer> imageSize = getBitmapSizeReduction(width, height);

        if(imageSize.size() !=0) {
            scaledBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, imageSize.get("width"), imageSize.get("height"), true);
        }
        return scaledBitmap;
    }

    /**
     * 画像サイズが最大値を超えているかチェック
     * @param width
     * @param height
     * @return {@link java.util.Map<Stringのwidth/Stringのheightを持ったリサイズ後の画像データ>}
     */
    private Map<String, Integer> getBitmapSizeReduction(int width, int height) {
        Map<String, Integer> imageSize = new HashMap<String, Integer>();
        BigDecimal b_width = BigDecimal.valueOf(width);
        BigDecimal b_height = BigDecimal.valueOf(height);
        BigDecimal b_max = BigDecimal.valueOf(IMAGE_MAX_LENGTH);
        BigDecimal b_ratio;
        BigDecimal b_size;

        //最大値以内ならそのままのサイズ
        if(width <= IMAGE_MAX_LENGTH && height <= IMAGE_MAX_LENGTH) {
            // Images within bounds keep their size; the branches below overwrite these entries
            // only when a side is over the limit.
            imageSize.put("width", b_width.intValue());
            imageSize.put("height", b_height.intValue());
        }

        //横幅と縦幅のどっちが大きい画像か
        if(width > height) {

            //横幅が最大値を超えていたらリサイズ
            if (width > IMAGE_MAX_LENGTH) {
                // In the landscape case with a 480 px limit, a 1000 x 600 image gets a ratio of
                // 0.480 and a height of 288, giving 480 x 288. The ratio keeps three decimals, so
                // 480 / 700 becomes 0.686 and a 500 px height becomes 343.
                b_ratio = b_max.divide(b_width, 3, BigDecimal.ROUND_HALF_UP);
                b_size = b_ratio.multiply(b_height).setScale(0, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_max.intValue());
                imageSize.put("height", b_size.intValue());
            }

            //縦幅と横幅が同じ場合は縦幅を基準に
        }else {
            //縦幅が最大値を超えていたらリサイズ
            if (height > IMAGE_MAX_LENGTH) {
                // Square and portrait images scale by height, so an 800 x 800 image with a 480 px
                // limit gets a ratio of 0.600 and becomes 480 x 480.
                b_ratio = b_max.divide(b_height, 3, BigDecimal.ROUND_HALF_UP);
                imageSize.put("width", b_ratio.multiply(b_width).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                imageSize.put("height", b_max.intValue());
            }
        }

        return imageSize;
    }
}
