/*
 * Gives the shared tutorial screen the basic-information title and five drawable IDs, in display
 * order. BaseTutorialFragment turns these into pager pages, indicator dots and OK-button
 * behaviour.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * 「基本情報」Fragment
 */
public class BasicInfoFragment extends BaseTutorialFragment implements
        BackPressedListener, ViewPager.OnPageChangeListener {

    /** ログ出力用TAG. */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = BasicInfoFragment.class.getSimpleName();

    /**
     * 画面に表示するタイトルのIDを返却します。
     * @return タイトルID
     */
    @Override
    protected int getTitleId() {
        return R.string.nav_basic_info;
    }

    /**
     * 表示する画像のリソースIDを格納したリストを取得します。
     * @return 画像IDリスト
     */
    @Override
    protected ArrayList<Integer> getImageList() {
        // A new list is built on each call. Its five entries give five pages and five dots, so the
        // OK button appears only on the fifth page in first-launch mode.
        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.img_basic_info_001);
        imageList.add(R.drawable.img_basic_info_002);
        imageList.add(R.drawable.img_basic_info_003);
        imageList.add(R.drawable.img_basic_info_004);
        imageList.add(R.drawable.img_basic_info_005);

        return imageList;
    }
}
