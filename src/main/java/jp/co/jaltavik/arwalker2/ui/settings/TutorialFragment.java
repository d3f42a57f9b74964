/*
 * Supplies the help tutorial's title and its three page images to BaseTutorialFragment, and
 * handles that screen's clicks. Each click must pass a duplicate check and the shared event lock,
 * which it then sets. The back button then closes the screen. The OK button, in layout mode 0
 * only, stores "key_tutorial" = 1 and asks TutorialActivity to open the top page.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * TutorialFragmentクラス
 * 
 */
public class TutorialFragment extends BaseTutorialFragment implements BackPressedListener,
        ViewPager.OnPageChangeListener {

    private static final String LOG_TAG = TutorialFragment.class.getSimpleName();

    @Override
    protected int getTitleId() {
        return R.string.nav_tutrial;
    }

    @Override
    protected ArrayList<Integer> getImageList() {
        // List order is page order, so img_help_001 is the first page.
        ArrayList<Integer> imageList = new ArrayList<Integer>();
        imageList.add(R.drawable.img_help_001);
        imageList.add(R.drawable.img_help_002);
        imageList.add(R.drawable.img_help_003);
        return imageList;
    }

    @Override
    public void onClick(View v) {

        // イベントの重複チェック
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }

        // 処理のロックを行う
        if (EventUtils.isEventLockedShareFlg()) {
            return;
        }
        // The lock stays set when this method returns. TutorialActivity.finishFragmentActivity is
        // one place that clears it.
        EventUtils.setEventLockedShareFlg(true);

        if (v.getId() == R.id.navigation_back) {
            finishFragmentActivity();
        }

        if (v.getId() == R.id.btn_tutrial_ok) {
            // In any other layout mode the OK button does nothing beyond setting the lock.
            if (mLayoutMode == 0) {
                Util.setPreferences(getActivity(), "key_tutorial", 1);
                // The cast requires the host activity to be TutorialActivity.
                TutorialActivity tutorial = (TutorialActivity) getActivity();
                tutorial.moveTopPage();
            }
        }

    }

}
