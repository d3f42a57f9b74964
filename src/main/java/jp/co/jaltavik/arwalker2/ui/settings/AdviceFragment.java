/*
 * Gives the shared tutorial screen the usage-guide title and its four drawable IDs, in display
 * order. BaseTutorialFragment builds the pager, the indicator dots and the OK-button rules from
 * these two answers.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * 「使い方」Fragment
 */
public class AdviceFragment extends BaseTutorialFragment implements
        BackPressedListener, ViewPager.OnPageChangeListener {

    /** ログ出力用TAG. */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = AdviceFragment.class.getSimpleName();

    /**
     * 画面に表示するタイトルのIDを返却します。
     * @return タイトルID
     */
    @Override
    protected int getTitleId() {
        return R.string.nav_advice;
    }

    /**
     * 表示する画像のリソースIDを格納したリストを取得します。
     * @return 画像IDリスト
     */
    @Override
    protected ArrayList<Integer> getImageList() {
        // A new list is built on each call. The base class reads it once per view creation, and
        // its size (four here) sets both the page count and the number of indicator dots.
        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.img_advice_001);
        imageList.add(R.drawable.img_advice_002);
        imageList.add(R.drawable.img_advice_003);
        imageList.add(R.drawable.img_advice_004);

        return imageList;
    }
}
