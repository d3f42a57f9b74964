package jp.co.jaltavik.arwalker2.ui.spot;

import android.view.View;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;

/**
 * スポット選択リスナー<br>
 * SpotListAdapter calls it with the tapped cell (R.id.spot_cell), which holds R.id.spot_cell_image.
 */
public interface SpotSelectListener {

    /**
     * スポット選択
     *
     * @param v    タップされたセル
     * @param spot 選択されたスポット
     */
    void onSpotSelect(View v, SpotInfoBean spot);
}
