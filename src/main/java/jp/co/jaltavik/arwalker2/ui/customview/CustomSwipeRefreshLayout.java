/*
 * Adds no behaviour to SwipeRefreshLayout; both constructors only pass through, the (Context,
 * AttributeSet) form being the one used when the view is inflated from XML.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 引っ張って更新するレイアウト.
 * 更新を開始できるかは直下の子(リスト)が先頭にあるかで判定されるため、リストは直下に置く.
 * 色は setColorScheme(色のリソースID...) で指定する.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
