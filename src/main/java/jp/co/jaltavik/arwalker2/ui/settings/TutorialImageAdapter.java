/*
 * Pager adapter that shows one page per drawable id in the given list, inflating
 * layout_tutrial_content for each page and setting its image. mMainLayout is shared state.
 * instantiateItem points it at the page being built so dispTutrialImage can find that page's image
 * view. setPrimaryItem then points it at the page on screen, which getPrimaryView returns. After
 * release the adapter must not be used.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.co.jaltavik.arwalker2.ui.customview.CustomImageView;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * チュートリアル画像用Viewpager
 */
public class TutorialImageAdapter extends PagerAdapter {

    private FrameLayout mMainLayout = null;
    private LayoutInflater mInflater = null;
    /**
     * Held by reference, so add() and outside changes to the list alter the pages. Call
     * notifyDataSetChanged afterwards.
     */
    private List<Integer> mTutrialImageList;

    public TutorialImageAdapter(Context context, List<Integer> tutorialImageList) {
        // LayoutInflaterの生成
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTutrialImageList = tutorialImageList;

    }

    public void add(int data) {
        mTutrialImageList.add(data);
    }

    @Override
    public int getCount() {
        return mTutrialImageList.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // inflate()で作成するFrameLayout
        mMainLayout = (FrameLayout) mInflater.inflate(R.layout.layout_tutrial_content, null);

        // Must come after the inflate above, since dispTutrialImage reads its view from
        // mMainLayout.
        dispTutrialImage(position);

        container.addView(mMainLayout);
        return mMainLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mMainLayout = (FrameLayout) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated layout itself, so a view matches only the page it was
        // built for.
        return view.equals(object);
    }

    /**
     * 表示中のフレームレイアウトを取得する
     * 
     * @return 表示中のフレームレイアウト
     */
    public FrameLayout getPrimaryView() {
        return mMainLayout;
    }

    protected void dispTutrialImage(int page) {

        CustomImageView pfImageView = (CustomImageView) mMainLayout
                .findViewById(R.id.tutrial_content_view);

        // position indexes the list directly, so page 0 shows the first id.
        pfImageView.setImageResource(mTutrialImageList.get(page));

    }

    @Override
    public int getItemPosition(Object object) {
        // notifyDataSetChanged()で再生成させる
        return POSITION_NONE;
    }
    
    public void release() {
        mMainLayout = null;
        mInflater = null;
        mTutrialImageList = null;
    }

}
