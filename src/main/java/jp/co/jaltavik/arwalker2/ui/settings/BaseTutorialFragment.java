/*
 * Shows a swipeable sequence of tutorial images with a row of indicator dots and a moving selected
 * mark, and adapts the header and OK button to a layout mode taken from the fragment arguments.
 * onCreateView stores the root in the static view field, and later steps read that field rather
 * than a parameter. onViewCreated then runs changeLayout, the pager setup and the indicator build,
 * in that order. Pager callbacks keep page and mScrollingState current, move the mark and toggle
 * the OK button. Subclasses supply only the title ID and the image list.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImagePager;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * チュートリアル画面Fragment.
 */
public abstract class BaseTutorialFragment extends BaseFragment implements BackPressedListener, ViewPager.OnPageChangeListener {

    // デバッグ用ログ
    /** ログ出力用TAG. */
    private static final String LOG_TAG = BaseTutorialFragment.class.getSimpleName();

    // 画面レイアウトモード
    /** ActionBar非表示モード. */
    public static final int LAYOUT_MODE_FIRST = 0;
    /** ActionBar表示モード. */
    public static final int LAYOUT_MODE_NORMAL = 1;

    // タイプ定数
    /** コンテンツタイプ: 全て. */
    public static final int CONTENT_TYPE_ALL = 0;

    /** このクラスのルートView. */
    public static View view = null;

    /** チュートリアル画像リスト. */
    private List<Integer> mTutriaList;
    /** チュートリアル画像リスト用Adapter. */
    private TutorialImageAdapter imageAdapter;
    /** チュートリアルのImageView.  */
    private CustomImagePager imagePager;
    /** ページングのスクロール状態. */
    private int mScrollingState = 0;
    /** 選択されているimageのデータポジション. */
    int page = 0;

    /**
     * 画面レイアウトモード.<br>
     * Activityからセットされます。
     */
    public int mLayoutMode = LAYOUT_MODE_FIRST;

    /** ImageViewを入れるViewGroup. */
    private LinearLayout mContainer;
    /** Currentの四角を表示するImageViewです。<br>viewへのfindViewをなるべくしないように保持します。. */
    private ImageView mCurrentMark;

    /** 表示画像の総数. */
    private int mCount;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // The root is kept in a static field, so it is shared by every instance of every subclass;
        // changeLayout, createImagePagerIndicator and onDestroy all use this field.
        view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here. A missing "layoutMode" key reads as 0, which is
        // LAYOUT_MODE_FIRST.
        mLayoutMode = getArguments().getInt("layoutMode");

        // 画面モード変更（ActionBar表示設定等）
        changeLayout(mLayoutMode);

        // Must run before createImagePagerIndicator, which reads imageAdapter.getCount() to size
        // the dots; reversing the two calls would dereference a null adapter.
        setTutrialImageView(view);
        createImagePagerIndicator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared click lock each time the screen returns, so a lock left set by an
        // earlier click cannot block the buttons.
        EventUtils.setEventLockedShareFlg(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        EventUtils.setEventLockedShareFlg(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Cleanup uses the static root, which may belong to whichever instance inflated last.
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * レイアウトモードのセット.<br>
     * @param layoutMode 画面レイアウトモード
     */
    public void setLayoutMode(int layoutMode) {
        mLayoutMode = layoutMode;
    }

    /**
     * 画面レイアウトモード切替.<br>
     * LAYOUT_MODE_FIRST: ActionBar非表示<br>
     * LAYOUT_MODE_NORMAL: ActionBar表示<br>
     * @param layoutMode 画面レイアウトモード
     */
    public void changeLayout(int layoutMode) {
        // In FIRST mode the back and close buttons are hidden and the OK strip is shown and wired
        // to this fragment's onClick. Values other than FIRST or NORMAL change nothing.
        if (layoutMode == LAYOUT_MODE_FIRST) {
            // ActionBarの背景色
            setBackgroundResource(view, R.id.navigationbar, R.color.settings_color);
            // タイトル
            setText(view, R.id.navigation_title, getTitleId());
            // Backボタン
            setVisibility(view, R.id.navigation_back, View.GONE);
            // Closeボタン
            setVisibility(view, R.id.navigation_close, View.GONE);
            // OKボタン
            setBackgroundResource(view, R.id.ok_layout, R.color.settings_color);
            setVisibility(view, R.id.ok_layout, View.VISIBLE);
            getViewSetOnClick(view, R.id.btn_tutrial_ok, this);
        } else if (layoutMode == LAYOUT_MODE_NORMAL) {
            // ActionBarの背景色
            setBackgroundResource(view, R.id.navigationbar, R.color.settings_color);
            // タイトル
            setText(view, R.id.navigation_title, getTitleId());
            // Backボタン
            getViewSetOnClick(view, R.id.navigation_back, this);
            // Closeボタン
            setVisibility(view, R.id.navigation_close, View.GONE);

            // OKボタン
            setVisibility(view, R.id.ok_layout, View.GONE);

            // Only NORMAL mode releases the settings-view lock here.
            EventUtils.setEventLockedSettingView(false);
        }
    }
    /**
     * チュートリアルの画像を表示します。
     * */
    private void setTutrialImageView(View tutrialView) {
        // The subclass list is kept as mTutriaList because controlButtonVisible uses its size to
        // decide which page is last.
        mTutriaList = getImageList();
        imageAdapter = new TutorialImageAdapter(getActivity(), mTutriaList);

        imagePager = (CustomImagePager)tutrialView.findViewById(R.id.tutrial_flipper);
        imagePager.setAdapter(imageAdapter);

        imagePager.addOnPageChangeListener(this);
    }
    /**
     * チュートリアル画像リストに紐付くAdapterのcountを取得します。
     * */
    public int getAdapterCount() {
        // Valid only after onViewCreated has created the adapter; before that imageAdapter is
        // null.
        return imageAdapter.getCount();
    }

    /**
     * このクラスにセットされているボタンのクリック時に呼ばれるメソッド.<br>
     * @param v クリックされたボタンのView
     */
    @Override
    public void onClick(View v) {
        // A click acts only when the duplicate-event check passes and the shared lock is clear.
        // The lock is then set before the ID is checked, so it stays set for any clicked view
        // until onResume, onPause or controlButtonVisible clears it.
        if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedShareFlg()) {
            EventUtils.setEventLockedShareFlg(true);
            if (v.getId() == R.id.navigation_back) {
                finishFragmentActivity();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Activityを終了します。<br>
     */
    protected void finishFragmentActivity() {
        // The cast requires the host activity to be a TutorialActivity; any other host throws
        // ClassCastException.
        TutorialActivity stActivity = (TutorialActivity) getActivity();
        stActivity.finishFragmentActivity();
    }

    /** チュートリアルの画像 表示切替リスナー。 */
    @Override
    public void onPageScrollStateChanged(int state) {
        // The state is stored so that onPageSelected can tell a settled selection from one made
        // mid-scroll.
        mScrollingState = state;

        if (mScrollingState == ViewPager.SCROLL_STATE_SETTLING) {
            // page is refreshed only when the pager starts settling, so it holds the target page
            // before the scroll ends.
            page = imagePager.getCurrentItem();
            LogWrapper.i(LOG_TAG, "page : " + page);
        } else if (mScrollingState == ViewPager.SCROLL_STATE_DRAGGING) {
            // The OK button is hidden as soon as a drag begins, even on the last page.
            // controlButtonVisible below may show it again, based on the stored page.
            setOkButtonVisible(false);
        }

        controlButtonVisible();
    }

    /** チュートリアルの画像 表示切替リスナー。 */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a swipe, so the mark slides smoothly. For example, position 1
        // with offset 0.5 puts it halfway between dots 1 and 2.
        updateMarkPosition(position, positionOffset);
    }

    /**
     * チュートリアルの画像 表示切替リスナー。<br>
     * スクロール状態がSCROLL_STATE_IDLEの場合のみマーク位置を更新します。
     * */
    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled already moves the mark, so a second update is
        // done only when idle.
        if (mScrollingState == ViewPager.SCROLL_STATE_IDLE) {
            updateMarkPosition(position, 0.0f);
        }
    }

    /**
     * 画像を変更します。
     * */
    public void changeViewer(int page) {
        changeCurrentView(page);
    }

    /**
     * 表示するViewを変更します。
     * */
    public void changeCurrentView(int page) {
        imagePager.setCurrentItem(page);
    }

    /**
     * ボタン類の表示非表示を制御します。<br>
     * 先頭の画像のときはOKボタンを消して、最後の画像のときはOKボタンを表示します。<br>
     * */
    public void controlButtonVisible() {
        // The rules apply in FIRST mode only. With four images: page 0 hides OK, pages 1 and 2
        // hide it, and page 3 shows it and clears the shared lock. A single-image list always
        // shows OK.
        if (mLayoutMode == LAYOUT_MODE_FIRST) {
            if (mTutriaList.size() == 1) {
                setOkButtonVisible(true);
                EventUtils.setEventLockedShareFlg(false);
            } else if (page <= 0) {
                setOkButtonVisible(false);
            } else if (page >= mTutriaList.size() - 1) {
                setOkButtonVisible(true);
                EventUtils.setEventLockedShareFlg(false);
            } else {
                setOkButtonVisible(false);
            }
        }
    }

    /**
     * OKボタンの表示/非表示設定をします。<br>
     * @param okButtonVisible trueなら表示
     */
    public void setOkButtonVisible(boolean okButtonVisible) {
        // The button is looked up through the activity's view tree, not this fragment's root, so
        // the activity's content must already contain it.
        Button okButton = (Button) getActivity().findViewById(R.id.btn_tutrial_ok);
        if (okButtonVisible) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's layout space, so the footer does not shift when OK
            // appears.
            okButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 表示Viewのインデックスを生成します。<br>
     */
    private void createImagePagerIndicator() {
        mContainer = (LinearLayout) view.findViewById(R.id.navigation_indicator);
        mCurrentMark = (ImageView) view.findViewById(R.id.navigation_marking_indicator);
        setCount(imageAdapter.getCount());
        LogWrapper.i(LOG_TAG, "ifa.getCount() : " + imageAdapter.getCount());
    }

    /**
     * Indicatorのテーブル数をセットされた値で再生成します。<br>
     * @param count インデックスの数
     */
    public void setCount(int count) {
        // mCount bounds later calls to setCurrentPosition.
        mCount = count;

        // Dots are rebuilt from scratch, so repeated calls never accumulate extra children.
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView tiv = new ImageView(getActivity());
            tiv.setImageResource(R.drawable.indicator_image_normal);
            mContainer.addView(tiv);
        }

        mCurrentMark.setImageResource(R.drawable.indicator_image_selected);

        // -1 is clamped to the first dot when any dot exists. The new children have not been laid
        // out yet, so they report left 0 and width 0, and the mark starts at x 0.
        setCurrentPosition(-1);
    }

    /**
     * 現在どの場所を参照しているかを指定します。<br>
     * @param position 参照しているテーブル数
     */
    public void setCurrentPosition(int position) {
        // Out-of-range positions are clamped. With mCount 4, position 7 becomes 3 and position -1
        // becomes 0. With mCount 0 any position becomes -1 and the method returns without moving
        // the mark.
        if (position >= mCount) {
            position = mCount - 1;
        }
        if (position < 0) {
            if (mCount > 0) {
                position = 0;
            } else {
                position = -1;
            }
        }

        if ((position < 0) || (position >= mCount)) {
            return;
        }

        updateMarkPosition(position, 0.0f);
    }

    /**
     * 表示の更新.<br>
     * @param position
     * @param positionOffset
     */
    private void updateMarkPosition(int position, float positionOffset) {
        // The position must be a valid child index, or getChildAt returns null and getLeft throws.
        // Example: a child at left 40 with width 20 and offset 0.5 gives indX = 40 + 10 = 50.
        View v = mContainer.getChildAt(position);
        int start = v.getLeft();
        int width = v.getWidth();

        int indX = (int) (start + width * positionOffset);

        mCurrentMark.setX(indX);
    }

    // ABSTRACTメソッド定義

    /**
     * 画面に表示するタイトルのIDを返却します。
     * @return タイトルID
     */
    protected abstract int getTitleId();

    /**
     * 表示する画像のリソースIDを格納したリストを取得します。
     * @return 画像IDリスト
     */
    protected abstract ArrayList<Integer> getImageList();
}
