package jp.co.jaltavik.arwalker2.ui.customview.interfaces;

import android.view.View;

/**
 * <pre>
 * スクロールリスナーを提供するインターフェースクラス
 * </pre>
 */
public interface ScrollListener {

    /**
     * スクロール時のリスナー
     *
     * @param scrollView スクロールビュー
     * @param x スクロールX位置
     * @param y スクロールY位置
     * @param oldX スクロール前X位置
     * @param oldY スクロール前Y位置
     */
    public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY);

}
