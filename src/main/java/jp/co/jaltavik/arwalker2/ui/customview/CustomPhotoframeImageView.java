/*
 * Shows a photo frame image loaded through a LoaderManager and lets callers set an aspect ratio
 * and a translation that are applied at measure and layout. Only the constructor taking a
 * PhotoframeBean and a LoaderManager sets both, and launchLoader needs them: it restarts loader 1,
 * whose onCreateLoader builds an AsyncTaskPhotoframeImageLoader from the bean's group and photo
 * frame ids. onLoadFinished sets the bitmap 250 ms later, rotated 90 degrees in mode 0, and tags
 * the view "ORIGINAL". That tag lets onLayout scale the image to cover the view.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.math.BigDecimal;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.taskloader.AsyncTaskPhotoframeImageLoader;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilImage;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * フォトフレーム画像用のオリジナルカスタムビュー. アスペクト比、座標位置の編集可能になる
 */
public class CustomPhotoframeImageView extends ImageView implements LoaderManager.LoaderCallbacks<Bitmap> ,ITaskLoaderCode {

    private static final String LOG_TAG = CustomPhotoframeImageView.class.getSimpleName();

    private PhotoframeBean mData;
    private LoaderManager mLoaderManager;
    Context mContext;
    // アスペクト比
    private int mAspectRatioX = 0;
    private int mAspectRatioY = 0;
    // 平行移動
    private float mTranslateX = 0f;
    private float mTranslateY = 0f;

    public CustomPhotoframeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomPhotoframeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public CustomPhotoframeImageView(Context context,PhotoframeBean data,LoaderManager loadermanager) {
        super(context);
        mContext = context;
        mData = data;
        mLoaderManager = loadermanager;
    }

    public void launchLoader() {
        Bundle args = new Bundle();
        // メイン画像のImageひも付けセット
        // Loader : 1 (メインのPhotoFrame)
        mLoaderManager.restartLoader(1, args, this);
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle bundle) {
        LogWrapper.d(LOG_TAG,"onCreateLoader:" +id);
        LogWrapper.d(LOG_TAG,"mData:" +mData.toString());
        Loader<Bitmap> ret = null;
        // With no image in the bean, no loader is created and null is returned.
        if (TextUtils.isEmpty(mData.getImage())) {
            return null;
        }
        ret = new AsyncTaskPhotoframeImageLoader(mContext, mData.getGroupId(),mData.getPhotoframeId());
        return ret;
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, final Bitmap bmp) {
        // ダミー画像セット(画像が取得できなかった場合はダミーのままで表示)
        setBackgroundResource(R.drawable.dummy_spot_image);

        if (bmp != null) {
            // The Handler is bound to the thread running onLoadFinished, normally the main thread,
            // so the bitmap is set there after 250 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap setBitmap=bmp;
                    setBackgroundResource(R.drawable.dummy_spot_image);
                    setTag("ORIGINAL");
                    // モード0の場合は90度回転して表示する
                    if (mData.getMode() == 0) {
                        // Rotating by 90 degrees swaps the bitmap's width and height, which
                        // changes the ratios onLayout computes.
                        setBitmap = UtilImage.imageRotate(bmp, 90);
                    }
                    setImageBitmap(setBitmap);
                }
            }, 250);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // クリックリスナ処理
        if (event.getAction() == MotionEvent.ACTION_UP && mOnClickListener != null) {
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
        mOnClickListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    private OnTouchListener mOnTouchListener;
    private OnClickListener mOnClickListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Applies only with a nonzero X part, which keeps getRatioLength from dividing by 0.
        // Height is width / X * Y: a width of 1080 with ratio 3:4 gives 1440, and a Y of 0 gives
        // height 0.
        if(mAspectRatioX != 0) {
            if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = getRatioLength(width, mAspectRatioX, mAspectRatioY);

                height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                setMeasuredDimension(widthMeasureSpec, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(getTag() != "ORIGINAL") {
            return;
        }

        if (getDrawable() == null) return;

        // 親サイズと画像サイズを取得
        int dh_parent = bottom - top;
        int dw_parent = right - left;
        int dw = getDrawable().getIntrinsicWidth();
        int dh = getDrawable().getIntrinsicHeight();

        // 幅高さの比率を求めて大きい方を採用する
        float raitoByHeight = getRatio(dh_parent, dh);
        float raitoByWidth = getRatio(dw_parent, dw);
        // Taking the larger scale makes the image cover the view on both axes, overflowing on one.
        // For a 1080x1440 view and an 800x600 image, the height scale is 2.4 and the width scale
        // 1.35, so 2.4 is used and the image becomes 1920x1440.
        float ratio = Math.max(raitoByHeight, raitoByWidth); // こちらを用いる


        // 座標計算
        Matrix newmatrix = new Matrix();
        newmatrix.set(getImageMatrix());
        // setTranslate replaces the copied matrix and postScale applies after the translation, so
        // mTranslateX/Y are in image pixels and are multiplied by ratio: an offset of 10 becomes
        // 24 px at ratio 2.4.
        newmatrix.setTranslate(mTranslateX, mTranslateY);

        newmatrix.postScale(ratio, ratio); // サイズを親サイズに合わせる場合

        setImageMatrix(newmatrix); // 描画にマトリックスを設定
    }


    public int getRatioLength(int originLength, int originRatio, int targetRatio) {


        BigDecimal oLength = BigDecimal.valueOf(originLength);
        BigDecimal oRatio = BigDecimal.valueOf(originRatio);
        BigDecimal tRatio = BigDecimal.valueOf(targetRatio);
        // The quotient is rounded half-up to 6 decimals, then the product is rounded to an
        // integer: 1000 / 3 = 333.333333, times 4 = 1333.333332, giving 1333.
        BigDecimal divideLength = oLength.divide(oRatio, 6, BigDecimal.ROUND_HALF_UP);

        return divideLength.multiply(tRatio).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public float getRatio(int parentLength, int materialLength) {

        BigDecimal pLength = BigDecimal.valueOf(parentLength);
        BigDecimal mLength = BigDecimal.valueOf(materialLength);
        // The result has 6 decimals, rounded half-up; a materialLength of 0 makes
        // BigDecimal.divide throw ArithmeticException.
        return (pLength.divide(mLength, 6, BigDecimal.ROUND_HALF_UP)).floatValue();
    }

    public void setAspectRatio(int xr, int yr) {
        // These only store the ratio; it takes effect at the next measure, since nothing requests
        // a layout here.
        mAspectRatioX = xr;
        mAspectRatioY = yr;
    }
    public void setAspectRatio_X(int xr) {
        mAspectRatioX = xr;
    }
    public void setAspectRatio_Y(int yr) {
        mAspectRatioY = yr;
    }
    public int getAspectRatio_X() { return mAspectRatioX; }
    public int getAspectRatio_Y() { return mAspectRatioY; }

    public void setTranslate(float tx, float ty) {
        // Stored for the next onLayout; no layout is requested here.
        mTranslateX = tx;
        mTranslateY = ty;
    }
    public void setTranslate_X(float tx) {
        mTranslateX = tx;
    }
    public void setTranslate_Y(float ty) {
        mTranslateY = ty;
    }
    public float getTranslate_X() {
        return mTranslateX;
    }
    public float getTranslate_Y() {
        return mTranslateY;
    }

}
