/*
 * Passes all three AppCompatTextView constructors straight through and adds nothing else, so it
 * draws exactly as an AppCompatTextView; the two- and three-argument forms serve inflation from
 * layouts with attributes and styles.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * レイアウトから生成するカスタムTextView.
 * BaseFragment.setCustomText はクラスの完全一致で判定するため、このクラスはサブクラス化しない.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
