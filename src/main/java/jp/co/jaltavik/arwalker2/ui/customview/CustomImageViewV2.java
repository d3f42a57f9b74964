/*
 * Shows an image downloaded from a URL and sizes itself to an aspect ratio. setUrl starts an
 * AsyncTaskImageDownloader on the thread pool. Its callback, onFinishedImageDownloader, either
 * shows the bitmap, tags the view "ORIGINAL" and caches the bitmap, or leaves a placeholder
 * background. The tag lets onLayout replace the image matrix with one that scales the image to the
 * view width. onMeasure uses the ratio from setAspectRatio when either part is nonzero, and
 * otherwise the XML attributes; click and touch listeners are kept here and called from
 * dispatchTouchEvent.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.jaltavik.arwalker2.ui.utility.AsyncTaskImageDownloadListener;
import jp.co.jaltavik.arwalker2.ui.utility.AsyncTaskImageDownloader;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.ImageUtils;
import jp.co.jaltavik.bizar.arwalker2.kampla.R;

// ***********************************************************************************************
//
//   URLから画像をダウンロードして表示するImageView
//
// ***********************************************************************************************
public class CustomImageViewV2 extends AppCompatImageView implements AsyncTaskImageDownloadListener {

    private String mUrl;                    // イメージURL
    /**
     * Last path segment of mUrl; it is both the download's file name argument and the memory cache
     * key.
     */
    private String mFileName;               // イメージFile名(cache作成用)

    private AsyncTaskImageDownloader<Bitmap> loader;
    Context mContext;

    // 彩度設定 (0.0~1.0)
    private float mSaturation = 0f;

    // アスペクト比
    private int mAspectRatioX = 0;
    /**
     * Ratio set in code; while both parts are 0, onMeasure uses the XML values below instead.
     */
    private int mAspectRatioY = 0;

    // アスペクト比(xmlパラメータ用)
    private float mAspectR = 0f;
    /**
     * XML ratio: mAspectR is height over width, and the integer pair is used only when mAspectR is
     * not positive and both parts are positive.
     */
    private int mAspectRX = 0;
    private int mAspectRY = 0;

    public CustomImageViewV2(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Layout inflation uses this constructor, so only here are the XML ratio attributes read.
     */
    public CustomImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomImageViewV2,
                0, 0);
        try {
            // The indexes are positions in the CustomImageViewV2 styleable; the finally block
            // recycles the array even if a read throws.
            mAspectR = ta.getFloat(0  , 0f);
            mAspectRX = ta.getInteger(1,0);
            mAspectRY = ta.getInteger(2,0);
        } finally {
            ta.recycle();
        }
    }

    public CustomImageViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // アスペクト比に従った描画サイズに設定する.
        if(mAspectRatioX == 0 && mAspectRatioY == 0) {

            float aspectRatio = 0f;

            // Height-over-width factor; for aspectRX 4 and aspectRY 3 it is 0.75. If it stays 0,
            // super measures with the specs unchanged.
            if(mAspectR > 0) {
                // １：３など少数で指定
                aspectRatio = mAspectR;
            }
            else if(mAspectRX > 0 && mAspectRY > 0) {
                // １：３など数字単位で指定
                aspectRatio = (float)mAspectRY / (float)mAspectRX;
            }

            if(aspectRatio != 0) {
                ViewGroup.LayoutParams param = getLayoutParams();

                int width;
                int height;

                // The first three cases derive the height from the spec width, for example 400 ×
                // 0.75 = 300.
                if ((param.width > 0 || param.width == ViewGroup.LayoutParams.MATCH_PARENT) &&
                        (param.height == ViewGroup.LayoutParams.WRAP_CONTENT || param.height == 0)) {
                    // 幅にあわせる
                    width  = MeasureSpec.getSize(widthMeasureSpec);
                    height = (int)((float)width * aspectRatio);
                }
                else if ((param.width > 0 || param.width == ViewGroup.LayoutParams.MATCH_PARENT) &&
                        (param.height > 0 || param.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                    // 幅にあわせない（はみ出す可能性がある場合に使用）
                    width  = MeasureSpec.getSize(widthMeasureSpec);
                    height = (int)((float)width * aspectRatio);
                }
                else if ((param.width == ViewGroup.LayoutParams.WRAP_CONTENT || param.width == 0) &&
                        (param.height == ViewGroup.LayoutParams.WRAP_CONTENT || param.height == 0)) {
                    // 幅にあわせる
                    width  = MeasureSpec.getSize(widthMeasureSpec);
                    height = (int)((float)width * aspectRatio);
                }
                else {
                    // Width wrap_content or 0 with a fixed or match_parent height: the width is
                    // the spec height over the factor, 300 / 0.75 = 400, truncated by the cast.
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    width  = (int)((float)height * (1f/aspectRatio));
                }

                setMeasuredDimension(width, height);

                // The rebuilt specs keep their original modes; super.onMeasure then measures
                // against them and sets the final size itself.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Unless both specs are UNSPECIFIED, the height is then replaced by one derived from
            // the spec width through ImageUtils.getRatioLength, passed as an EXACTLY spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {

                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = ImageUtils.getRatioLength(width, mAspectRatioX, mAspectRatioY);

                height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, height);
            }
        }
    }

    //座標基点をTopにする
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only an image that came from a successful download gets the custom matrix.
        if(getTag() != "ORIGINAL") {
            return;
        }

        // 画像が無ければ処理を行わないで、そのまま終了
        if (getDrawable() == null)
            return;

        int dh_parent = bottom - top;
        int dw_parent = right - left;
        int dw = getDrawable().getIntrinsicWidth();
        int dh = getDrawable().getIntrinsicHeight();

        // 幅にあわせる場合の比率
        float raitoByWidth = ImageUtils.getRatio(dw_parent, dw);

        // 座標計算
        Matrix newmatrix = new Matrix();
        // setTranslate replaces the copied values and postScale applies after it, so the offset is
        // in drawable pixels and is scaled with the image: a 200 px wide drawable in a 600 px view
        // scales by 3, and a base point of 10 lifts the image 30 px.
        newmatrix.set(getImageMatrix());
        newmatrix.setTranslate(0.0f, -ImageUtils.getImageBasePoint(dh_parent, dh, raitoByWidth));

        newmatrix.postScale(raitoByWidth, raitoByWidth); // サイズを親サイズに合わせる場合
        setImageMatrix(newmatrix); // 描画にマトリックスを設定
    }

    /**
     * 彩度を設定する.
     * @param saturation 彩度(0.0~1.0)
     */
    public void setSaturation(float saturation) {
        // Saturation 0 gives grayscale and 1 leaves colours unchanged. Before any call no filter
        // is set, while getSaturation reports 0.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);

        setColorFilter(new ColorMatrixColorFilter(matrix));
        mSaturation = saturation;
    }

    /**
     * 彩度を取得する.
     * @return 彩度
     */
    public float getSaturation() {
        return mSaturation;
    }

    /**
     * アスペクト比を設定する.
     */
    public void setAspectRatio(int xr, int yr) {
        // Nonzero values override the XML ratio from the next measure on; nothing requests a
        // layout here.
        mAspectRatioX = xr;
        mAspectRatioY = yr;
    }
    public void setAspectRatio_X(int xr) {
        mAspectRatioX = xr;
    }
    public void setAspectRatio_Y(int yr) {
        mAspectRatioY = yr;
    }

    /**
     * アスペクト比を取得する.
     */
    public int getAspectRatio_X() { return mAspectRatioX; }
    public int getAspectRatio_Y() { return mAspectRatioY; }

    /**
     * 画像のURLを設定する
     *
     * @param urlStr URL
     */
    public void setUrl(String urlStr) {
        mUrl = urlStr;

        // Every call starts a new download. An earlier loader is cancelled first, so an older
        // result can't arrive after a newer one.
        if (loader != null) {
            loader.cancel(true);
        }
        createImageDownloader();
    }

    /**
     * 画像のURLを取得する
     */
    public String getUrl() {
        return mUrl;
    }
    // ----------------------------------------------
    // タッチリスナ処理（View.OnTouchListener）
    // ----------------------------------------------
    private OnTouchListener mOnTouchListener;

    // ----------------------------------------------
    // クリックリスナ処理（View.OnClickListener）
    // ----------------------------------------------
    private OnClickListener mOnClickListener;

    // ----------------------------------------------
    // タッチイベントの振り分け
    // ----------------------------------------------
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // クリックリスナ処理
        if (event.getAction() == MotionEvent.ACTION_UP && mOnClickListener != null) {
            // Fires on each ACTION_UP this view receives; neither listener can consume the event,
            // which always goes on to super.
            mOnClickListener.onClick(this);
        }

        // タッチリスナ処理
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(this, event);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Listeners are kept locally instead of being passed to View, so View's own click handling
        // never fires them. As View does, the view becomes clickable, so that it takes the touch
        // and the release reaches dispatchTouchEvent.
        setClickable(true);
        mOnClickListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // This does not make the view clickable; if nothing else does, super returns false on
        // ACTION_DOWN and the rest of the gesture is not delivered here.
        mOnTouchListener = listener;
    }

    /**
     * URLから画像ダウンロードのタスクを生成する
     */
    private void createImageDownloader()
    {
        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(mUrl)) {
            URL url = null;
            try {
                url = new URL(mUrl);
                String[] fileUrls = url.getPath().split("/");
                // For the path /img/spot.jpg the parts are "", img and spot.jpg, so the name is
                // spot.jpg.
                mFileName = fileUrls[fileUrls.length-1];

                loader = new AsyncTaskImageDownloader<Bitmap>(mContext);
                loader.setListener(this);
                // The thread pool lets downloads run in parallel rather than queue on AsyncTask's
                // serial default executor.
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrl, mFileName);

            } catch (MalformedURLException e) {
                // A malformed URL is only logged; no download starts and mFileName keeps its old
                // value.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        if (loader != null) {
            // Stops a pending result from reaching a detached view; nothing restarts the download
            // on reattach.
            loader.cancel(true);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishedImageDownloader(Bitmap bmp) {
        // ダミー画像セット(画像が取得できなかった場合はダミーのままで表示)
        setBackgroundResource(jp.co.jaltavik.bizar.arwalker2.ttg.R.drawable.dummy_spot_image);

        // A null bitmap leaves the placeholder background showing.
        if (bmp != null) {
            setBackgroundResource(jp.co.jaltavik.bizar.arwalker2.ttg.R.color.invisible);// ダミー画像非表示
            // The tag is set before the bitmap so that a layout caused by setImageBitmap already
            // applies onLayout's matrix.
            setTag("ORIGINAL");
            setImageBitmap(bmp);
            // The bitmap is cached under mFileName, the name of the URL it was downloaded from: a
            // later setUrl cancels the earlier download.
            BitmapCacheUtils.addBitmapMemCache(mFileName, bmp);
        }
    }
}
