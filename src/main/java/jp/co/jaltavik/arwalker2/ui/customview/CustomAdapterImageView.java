/*
 * An image view for list cells that keeps an image URL and an optional aspect ratio. It sets its
 * height from its width by that ratio and scales its drawable to the width with the top edge
 * aligned. The ratio is applied in onMeasure, and the image matrix is rebuilt in onLayout whenever
 * the view is laid out with a drawable.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import jp.co.jaltavik.arwalker2.ui.utility.ImageUtils;

// ***********************************************************************************************
//
//   リスト(Adapter)のセル用ImageView
//
// ***********************************************************************************************
/**
 * 画像の取得は ImageDownloadTask が行う. セルが再利用されても別の画像が入らないよう、
 * タスクはビューのタグ(URL)で判定し、完了後にタグを "COMPLETE" にする.
 * このビューはURLを保持し、アスペクト比に従った高さで、幅に合わせて上端基準で表示する.
 */
public class CustomAdapterImageView extends AppCompatImageView {

    private String mUrl;                    // イメージURL

    // アスペクト比
    private int mAspectRatioX = 0;
    /**
     * If either ratio value is left at 0, onMeasure skips the ratio sizing.
     */
    private int mAspectRatioY = 0;

    public CustomAdapterImageView(Context context) {
        super(context);
    }

    public CustomAdapterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAdapterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 幅を保ったまま、高さ = 幅 * Y / X にする(CustomImageViewV2と同じ)
        if (mAspectRatioX != 0 && mAspectRatioY != 0) {
            // When both dimensions are unspecified, the width size carries no constraint, so the
            // default measurement is kept.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {

                int width = MeasureSpec.getSize(widthMeasureSpec);
                // By the rule above, ratio X 4 and Y 3 with width 300 give height 225.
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

        // 画像が無ければ処理を行わないで、そのまま終了
        if (getDrawable() == null)
            return;

        // dh_parent and dw_parent are the laid-out size of this view; dw and dh are the drawable's
        // own size.
        int dh_parent = bottom - top;
        int dw_parent = right - left;
        int dw = getDrawable().getIntrinsicWidth();
        int dh = getDrawable().getIntrinsicHeight();

        // 幅にあわせる場合の比率
        float raitoByWidth = ImageUtils.getRatio(dw_parent, dw);

        // 座標計算
        Matrix newmatrix = new Matrix();
        // The drawable is shifted by the base point before postScale, so the shift is in drawable
        // pixels and gets multiplied by the ratio. Only the vertical offset is set, so the left
        // edge stays at 0.
        newmatrix.setTranslate(0.0f, -ImageUtils.getImageBasePoint(dh_parent, dh, raitoByWidth));
        newmatrix.postScale(raitoByWidth, raitoByWidth); // サイズを親サイズに合わせる
        // The matrix is recomputed on every layout, so a new drawable or a new size gets a fresh
        // matrix at the next layout.
        setImageMatrix(newmatrix); // 描画にマトリックスを設定
    }

    /**
     * アスペクト比を設定する.
     */
    public void setAspectRatio(int xr, int yr) {
        // Setting the ratio does not request a new layout; it takes effect at the next measure
        // pass.
        mAspectRatioX = xr;
        mAspectRatioY = yr;
    }

    /**
     * 画像のURLを設定する(ダウンロードは ImageDownloadTask が行う)
     *
     * @param urlStr URL
     */
    public void setUrl(String urlStr) {
        mUrl = urlStr;
    }
}
