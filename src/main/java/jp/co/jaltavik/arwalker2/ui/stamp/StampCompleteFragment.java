/*
 * Shows the stamp rally completion screen inside StampGpsActivity. It reads a rally id from the
 * arguments and loads the rally and completion records. If either record is missing it closes the
 * host activity; otherwise it picks the visible panels and buttons from the rally type and
 * completion type, then slides the main view in. Close, back and back-to-contents taps set one of
 * two flags and run the same slide in reverse. onAnimationEnd reads those flags to decide whether
 * to close the activity, only log, or send the screen's analytics event.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * Acts as its own click, back-press and animation listener, so every slide, in or out, ends in
 * onAnimationEnd below.
 */
public class StampCompleteFragment extends BaseFragment
        implements BackPressedListener, Animator.AnimatorListener {

    // ログ用
    private static final String LOG_TAG = StampCompleteFragment.class.getSimpleName();

    // ビュー
    private View view = null;

    /** バンドルオブジェクト */
    private Bundle bundle;

    // 画面遷移用フラグ
    private boolean backflg = false;
    /**
     * Both flags start false, so the first transitionView call slides the view in; once a flag is
     * set the shown code never clears it, and later calls slide the view out.
     */
    private boolean backContentFlg = false;

    /** 完了情報Bean */
    private CompleteBean mCompleteBean;

    /**スタンプラリー情報Bean*/
    private StamprallyInfoBean mStamprallyInfoBean;

    /** Analytics*/
    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the navigation, content and animation steps all look up their
        // views through it.
        view = inflater.inflate(R.layout.fragment_stamp_complete, container, false);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_COMPELETE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments may be null; getCompleteData then closes the host activity before touching any
        // view.
        bundle = getArguments();

        // ナビゲーション画面設定
        setNavigation();

        // データ取得
        getCompleteData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the call from onCreateView so a return to this screen reports it again;
        // mAnalytics is already set because onCreateView runs first.
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_COMPELETE);
    }

    /**
     * navigation設定
     */
    private void setNavigation() {

        setText(view, R.id.navigation_title, R.string.nav_stampread);
        setVisibility(view, R.id.navigation_back, View.GONE);
        setVisibility(view, R.id.navigation_close, View.VISIBLE);
        // Close taps reach onClick, which routes them through onBackPressed.
        getViewSetOnClick(view, R.id.navigation_close, this);
    }

    /**
     * データ取得
     */
    private void getCompleteData() {

        if(bundle == null) {
            finish();
            return;
        }

        // A missing key yields null, which is handed to the helper as is.
        String stamprallyId = bundle.getString("stamprallyId");

        StamprallyDataHelper sdh = new StamprallyDataHelper(getActivity());
        mStamprallyInfoBean = sdh.getStamprallyInfo(stamprallyId,false);
        mCompleteBean = sdh.getCompleteInfo(stamprallyId);

        // Closing before createContentView means the view setup and onAnimationEnd can read both
        // beans without null checks.
        if (mStamprallyInfoBean == null) {
            finish();
            return;
        }
        if (mCompleteBean == null) {
            finish();
            return;
        }

        createContentView();
    }

    /**
     * コンテンツ画面表示
     */
    private void createContentView() {

        // スタンプラリータイプ
        int stamprallyType = mStamprallyInfoBean.getStamprallyType();

        // 完了画面のタイプ
        int completeType = mCompleteBean.getCompleteType();

        // 画面遷移設定
        if (stamprallyType == 0) {
            // Type 0 hides the back-to-contents button and removes its listener; types 1 and 2
            // show it and send taps to onClick. Any other value leaves the layout's own setting.
            setVisibility(view, R.id.stamp_complete_back_contents, View.GONE);
            getViewSetOnClick(view, R.id.stamp_complete_back_contents, null);
        } else if (stamprallyType == 1) {
            setVisibility(view, R.id.stamp_complete_back_contents, View.VISIBLE);
            getViewSetOnClick(view, R.id.stamp_complete_back_contents, this);
        } else if (stamprallyType == 2) {
            setVisibility(view, R.id.stamp_complete_back_contents, View.VISIBLE);
            getViewSetOnClick(view, R.id.stamp_complete_back_contents, this);
        }

        // 画面表示
        if (completeType == 0) {
            // Type 0 shows neither panel, 1 shows the point panel, 2 shows the campaign panel with
            // its link button; other values keep layout defaults. The link listener is cleared
            // unless the button is shown.
            setVisibility(view, R.id.stamp_complete_point_view, View.GONE);
            setVisibility(view, R.id.stamp_complete_campain_view, View.GONE);
            setVisibility(view, R.id.stamp_complete_jump_url, View.GONE);
            getViewSetOnClick(view, R.id.stamp_complete_jump_url, null);
        } else if (completeType == 1) {
            // Concatenating with an empty string turns the point value into text, e.g. 50 becomes
            // "50".
            setText(view, R.id.stamp_complete_point_value, "" + mCompleteBean.getPointValue());
            setVisibility(view, R.id.stamp_complete_point_view, View.VISIBLE);
            setVisibility(view, R.id.stamp_complete_campain_view, View.GONE);
            setVisibility(view, R.id.stamp_complete_jump_url, View.GONE);
            getViewSetOnClick(view, R.id.stamp_complete_jump_url, null);
        } else if (completeType == 2) {
            setVisibility(view, R.id.stamp_complete_point_view, View.GONE);
            setVisibility(view, R.id.stamp_complete_campain_view, View.VISIBLE);
            setVisibility(view, R.id.stamp_complete_jump_url, View.VISIBLE);
            getViewSetOnClick(view, R.id.stamp_complete_jump_url, this);
        }

        // 画面遷移アニメーション
        transitionView();
    }

    /**
     * アニメーション
     */
    public void transitionView() {

        RelativeLayout mainView = (RelativeLayout) view.findViewById(R.id.stamp_complete_mainview);
        ObjectAnimator animator;

        // アニメーション
        if (!backflg && !backContentFlg) {
            // Entry: the view starts shifted down by DisplayUtils.height and moves to its layout
            // position; the else branch runs the same 400 ms move the other way.
            animator = ObjectAnimator.ofFloat(mainView, "translationY", DisplayUtils.height, 0);
        } else {
            animator = ObjectAnimator.ofFloat(mainView, "translationY", 0, DisplayUtils.height);
        }
        animator.setDuration(400);
        animator.addListener(this);
        animator.start();
    }

    /**
     * StampGpsActivityのクローズ
     */
    private void finish() {
        // The cast requires the host to be StampGpsActivity; any other host throws
        // ClassCastException.
        StampGpsActivity sga = (StampGpsActivity)getActivity();
        sga.finishFragmentActivity();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // スタンプラリータイプ
        int stamprallyType = mStamprallyInfoBean.getStamprallyType();

        // backflg is tested first, so it wins if both flags are set. For rally type 0 the activity
        // closes; for other types the view stays slid out and nothing more happens here.
        if (backflg) {
            if (stamprallyType == 0) {
                finish();
            }
        } else if (backContentFlg) {
            // Back-to-contents only writes a log line for types 1 and 2; nothing else changes.
            if (stamprallyType == 1) {
                LogWrapper.d(LOG_TAG, "IDマーカー時のIDマーカー読み取り画面に戻る");
            } else if (stamprallyType == 2) {
                LogWrapper.d(LOG_TAG, "GPS & IDマーカー時のIDマーカー読み取り画面に戻る");
            }
        }else {
            // Neither flag set means the entry slide just ended, so the completion event is sent
            // once the screen is fully in place.
            sendTracker();
        }
    }

    /**
     * 画面表示のtracker送信
     */
    private void sendTracker() {
        // The label joins name and id with an underscore, e.g. name "Park" and id "12" give
        // "Park_12".
        mAnalytics.logStampRallyCompleteEvent(ContentType.TAP_LOAD_STAMP_COMPLETE,
                mStamprallyInfoBean.getName() + "_" + mStamprallyInfoBean.getStamprallyId());
    }

    @Override
    public void onBackPressed() {
        // The flag must be set before transitionView so the reverse direction is chosen;
        // close-button taps also arrive here.
        backflg = true;
        transitionView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Taps are handled only when this check returns true; otherwise the click is ignored.
        if (EventUtils.checkEventDuplicate()) {

            if (v.getId() == R.id.navigation_close) {
                onBackPressed();

            } else if (v.getId() == R.id.stamp_complete_jump_url) {
                if (mCompleteBean != null) {
                    String url = mCompleteBean.getWebsite();
                    // A null or empty website opens nothing and logs no campaign event.
                    if (!TextUtils.isEmpty(url)) {
                        openBrowser(url);
                        mAnalytics.logStampRallyEvent(ContentType.TAP_DETAIL_CAMPAIGN,
                                mStamprallyInfoBean.getName() + "_" + mStamprallyInfoBean.getStamprallyId());
                    }
                }
            }

            else if (v.getId() == R.id.stamp_complete_back_contents) {
                // Same reverse slide as back, but onAnimationEnd then takes the back-to-contents
                // branch.
                backContentFlg = true;
                transitionView();
            }

        }
    }
}
