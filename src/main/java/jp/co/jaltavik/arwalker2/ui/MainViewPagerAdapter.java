/*
 * Supplies the four tab pages of a ViewPager in fixed order: 0 spots, 1 AR, 2 stamps, 3
 * photoframes. FragmentPagerAdapter calls getItem only when it holds no fragment yet for a
 * position. For that reason findFragmentByPosition goes through instantiateItem, which returns the
 * page the pager already holds instead of a new instance.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import jp.co.jaltavik.arwalker2.ui.ar.ARViewFragment;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeViewFragment;
import jp.co.jaltavik.arwalker2.ui.spot.SpotViewFragment;
import jp.co.jaltavik.arwalker2.ui.stamp.StampViewFragment;

/**
 * クラス名  :MainViewPagerAdapter.java
 * 機能概要    :各タブ(スポット、AR、スタンプ、フォトフレーム)のフラグメントを返す。
 * 備考       :なし。
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * コンストラクタ
     * @param fm フラグメントマネージャー
     */
    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /*
     * (非 Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {

        // Any position other than 0 to 3 falls through the switch and yields null.
        BaseMainFragment fragment = null;

        switch(position) {
            case 0:
                fragment = new SpotViewFragment();
                break;
            case 1:
                fragment = new ARViewFragment();
                break;
            case 2:
                fragment = new StampViewFragment();
                break;
            case 3:
                fragment = new PhotoframeViewFragment();
                break;
        }
        return fragment;
    }

    /**
     * インデックスからフラグメントオブジェクトを返す
     * @param viewPager ページャー
     * @param index　インデックス
     * @return フラグメント
     */
    public Fragment findFragmentByPosition(ViewPager viewPager, int index) {
        return (Fragment) instantiateItem(viewPager, index);
    }

    /*
     * (非 Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Must equal the number of cases in getItem, or the pager will ask for a page that gets a
        // null fragment.
        return 4;
    }
}
