/*
 * A ViewPager that shares touch handling with an enclosing ScrollView given through setScrollView.
 * While a page scrolls, it stops the ScrollView from intercepting, and on ACTION_UP it lets it
 * intercept again. setPagingEnabled(false) makes it ignore touches and never intercept them.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomPhotoframeImagePager extends ViewPager{

    ScrollView scroll;

    /**
     * スクロール可否フラグ
     */
    private boolean enabled = true;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public CustomPhotoframeImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scroll) {
        this.scroll = scroll;
    }

    /**
     * スクロールの制御
     * @param event 画面のタッチイベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false declines the gesture, so swipes never move pages.
        return (enabled) ? super.onTouchEvent(event) : false;
    }

    /**
     * スクロールの制御
     * @param event 画面のタッチイベント
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (enabled) {
            // Releases the hold taken in onPageScrolled when the finger lifts; with no ScrollView
            // set, both steps are skipped.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (scroll != null)
                    scroll.requestDisallowInterceptTouchEvent(false);
            }
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * ページスクロール中は親のScrollViewにタッチイベントを奪わせない
     */
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (scroll != null) {
            // This runs repeatedly during a swipe, so a vertical drag that the ScrollView would
            // otherwise take cannot steal the gesture mid-swipe.
            scroll.requestDisallowInterceptTouchEvent(true);
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * スクロールの可否を設定する
     * @param enabled true - スクロール可能、false - スクロール不可
     */
    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
