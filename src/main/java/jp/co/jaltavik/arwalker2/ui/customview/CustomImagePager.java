/*
 * A ViewPager that adds only the two constructors, so it can be created from code or from layout
 * XML with the stock paging behavior.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * チュートリアル画像用のViewPager.
 * スクロール制御の必要なフォトフレーム用は CustomPhotoframeImagePager を使う.
 */
public class CustomImagePager extends ViewPager {

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public CustomImagePager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs アトリビュート
     */
    public CustomImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
