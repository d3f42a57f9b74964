package jp.co.jaltavik.arwalker2.ui.stamp;

import android.view.View;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;

/**
 * スタンプラリー選択リスナー<br>
 * StampListAdapter calls it with the tapped cell, which holds R.id.stamp_cell_image.
 */
public interface StampSelectListener {

    /**
     * スタンプラリー選択
     *
     * @param v    タップされたセル
     * @param item 選択されたスタンプラリー
     */
    void onStampSelect(View v, StamprallyInfoBean item);
}
