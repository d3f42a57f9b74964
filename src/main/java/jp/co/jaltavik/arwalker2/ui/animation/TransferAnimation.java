/*
 * Moves a view linearly from one offset to another and sets its final visibility when the
 * animation ends. Call setParams before starting: it stores the offsets and makes the view
 * visible. getTransformation then applies the stored visibility once, when the animation has no
 * more frames.
 */
package jp.co.jaltavik.arwalker2.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ビューを (x0, y0) から (x1, y1) へ平行移動させるアニメーション.
 * 座標はビュー本来の位置からの移動量(0, 0 が本来の位置).
 * 終了時にはビューの表示状態を setParams で指定した値にする. AnimationListener は呼び出し側が
 * 自由に使えるよう、表示状態の切り替えはリスナーを使わずに行う.
 */
public class TransferAnimation extends Animation {

    /** 対象ビュー */
    private View mView;

    /** 移動元・移動先 */
    private float mFromX;
    private float mFromY;
    private float mToX;
    private float mToY;

    /** 終了時の表示状態 */
    private int mVisibility = View.VISIBLE;

    /** 終了時の表示状態を設定済みか */
    private boolean mVisibilityApplied = false;

    /**
     * コンストラクタ
     * @param view 移動させるビュー
     */
    public TransferAnimation(View view) {
        mView = view;
    }

    /**
     * 移動の始点・終点と終了時の表示状態を設定する.
     * 非表示のビューは描画されず動かないため、ここでビューを表示状態にする.
     *
     * @param x0 始点X
     * @param y0 始点Y
     * @param x1 終点X
     * @param y1 終点Y
     * @param visibility 終了時の表示状態(View.VISIBLE / INVISIBLE / GONE)
     */
    public void setParams(float x0, float y0, float x1, float y1, int visibility) {
        mFromX = x0;
        mFromY = y0;
        mToX = x1;
        mToY = y1;
        mVisibility = visibility;
        // Reset so that the end visibility is applied again when the same instance is reused.
        mVisibilityApplied = false;
        mView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: with from 0, to 100 and interpolatedTime 0.25, the view is shifted
        // 25 pixels.
        float dx = mFromX + ((mToX - mFromX) * interpolatedTime);
        float dy = mFromY + ((mToY - mFromY) * interpolatedTime);
        t.getMatrix().setTranslate(dx, dy);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // more becomes false once the animation has finished, and that is the moment the
        // visibility is applied.
        boolean more = super.getTransformation(currentTime, outTransformation);
        // 終了したら表示状態を反映する(呼び出し側のリスナーの有無に関わらない)
        if (!more && !mVisibilityApplied) {
            // The flag stops setVisibility from running again on every later call after the end.
            mVisibilityApplied = true;
            mView.setVisibility(mVisibility);
        }
        return more;
    }
}
