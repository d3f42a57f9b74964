/*
 * Shows the top menu of five entries and routes taps to the hosting TopActivity's transition
 * methods. On every resume it requests any of four permissions not yet held, using request code 0
 * whose result reaches the activity; when all are held, it resets its state and starts the
 * category loader. A tap on a menu entry records a pending jumpTarget. Navigation is immediate
 * when categories are already loaded or a previous load failed (offline). Otherwise a progress
 * view is shown and loadFinished performs the jump when loader 200 returns. If the fragment was
 * launched from a push notification of type 2 or 3, the first successful load with no pending
 * target simulates a tap on the spot-info menu and then clears the push state in the arguments.
 */
package jp.co.jaltavik.arwalker2.ui.top;

import android.app.LoaderManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotCategoryTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * トップ画面
 */
public class TopFragment extends BaseFragment {
    /**
     * TAG: LogCat tag
     */
    private static final String TAG = TopFragment.class.getSimpleName();

    /** パラメータ定義 **/
    public static final String ARG_IS_PUSH_APPLY = "isPushApply";// PUSH通知タップによる起動
    /**
     * These keys are written by newInstance and read back in onViewCreated.
     */
    public static final String ARG_PUSH_TYPE = "pushType";// PUSH通知のタイプ
    public static final String ARG_PUSH_OPTIONS = "pushOptions";// PUSH通知のオプション

    /** 各種利用ローダー */
    private LoaderManager mLoaderManager;
    /**
     * Created lazily in loadCategoryData and reused on later resumes.
     */
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;
    /**
     * Becomes true only when loader 200 reports error code 0; reset on every onResumeExec.
     */
    private boolean isCategoryLoaded = false;

    /**
     * Root view kept so that loader callbacks and clicks can toggle the progress overlay.
     */
    private View view;
    /**
     * Set when the category load fails; taps then navigate at once with repossession set to true.
     */
    private boolean isOfflineFlg = false;

    /** ジャンプ定義 */
    private final int JUMP_TARGET_NONE = 0;          // なし
    private final int JUMP_TARGET_SPOT = 1;     // スポット情報
    private final int JUMP_TARGET_AR = 2;       // ARモード
    private final int JUMP_TARGET_STAMPRALLY = 3;    // スタンプラリーの基本情報ページ
    private final int JUMP_TARGET_PHOTOFLAME = 4;    // フォトフレームのお助けページ
    private final int JUMP_TARGET_SETTING = 5;  // 設定
    /**
     * Pending destination from the last tap; NONE means nothing is waiting for the category load.
     */
    private int jumpTarget = JUMP_TARGET_NONE;

    /**
     * Push launch state, refreshed from the arguments in onViewCreated and cleared once the
     * simulated tap has run.
     */
    private boolean mIsPushApply = false;// PUSH通知タップによる起動
    private int mPushType;  // PUSH通知のタイプ
    private String[] mPushOptions = null;  // PUSH通知のオプション

    /** アナリティクス */
    private Analytics mAnalytics = null;

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them; all
     * parameters travel in the arguments instead.
     */
    public TopFragment() {
    }

    /**
     * Fragmentを生成
     * @param isPushApply
     * @param pushType
     * @param pushOptions
     * @return Fragment
     */
    public static TopFragment newInstance(boolean isPushApply, int pushType, String[] pushOptions) {
        /** トップ画面のフラグメント */
        TopFragment fragment = new TopFragment();

        /** 生成用、Bundle登録 */
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_PUSH_APPLY, isPushApply);
        bundle.putInt(ARG_PUSH_TYPE, pushType);
        bundle.putStringArray(ARG_PUSH_OPTIONS, pushOptions);
        // Arguments survive fragment recreation, which is why the push values are stored there
        // instead of only in fields.
        fragment.setArguments(bundle);

        return fragment;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        /** D ログ */
        LogWrapper.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** D ログ */
        LogWrapper.d(TAG, "onCreate");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        /** D ログ */
        LogWrapper.d(TAG, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        /** D ログ */
        LogWrapper.d(TAG, "onDestroyView");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** D ログ */
        LogWrapper.d(TAG, "onCreateView");

        /** トップ画面 */
        view = inflater.inflate(R.layout.fragment_top, container, false);

        /** ローディング画面 */
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup)view);

        /** Analyticsの生成 */
        mAnalytics = new Analytics(getActivity());

        // The progress layout was inflated with the root as its parent and attached to it, so
        // fragment_top's root must be a ViewGroup.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /** D ログ */
        LogWrapper.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Precondition: the fragment must be created through newInstance, because the arguments
        // are dereferenced without a null check.
        Bundle bundle = this.getArguments();
        // Arguments are read again on each view creation. The push state cleared after the
        // simulated tap is written back to them, so it is not restored.
        mIsPushApply = bundle.getBoolean(ARG_IS_PUSH_APPLY, false);// PUSH通知タップによる起動
        // Uses 999 when the key is absent; 998 is what is stored after a push jump has been
        // consumed.
        mPushType = bundle.getInt(ARG_PUSH_TYPE, 999);// 仮定数999
        mPushOptions = bundle.getStringArray(ARG_PUSH_OPTIONS);// PUSH通知のオプション

        /** LoaderManager */
        mLoaderManager = getActivity().getLoaderManager();

        /** ビュー表示制御 */
        setVisibility(view, R.id.progress_view, View.GONE);
        // All five menu entries send their clicks to onClick, which tells them apart by view id.
        getViewSetOnClick(view, R.id.menu_ar_content, this);        // AR
        getViewSetOnClick(view, R.id.menu_airtag_content, this);    // スポット情報
        getViewSetOnClick(view, R.id.menu_stamp_content, this);     // スタンプラリー
        getViewSetOnClick(view, R.id.menu_photoframe_content, this);     // フォトフレーム
        getViewSetOnClick(view, R.id.menu_setting_content, this);   // 設定
    }

    /**
     * カテゴリ情報を取得
     */
    private void loadCategoryData() {
        /** ローダーの準備 */
        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        // Results come back to this fragment's loadFinished.
        mUtilHttpLoaderCallbacker.setListener(this);

        GetSpotCategoryTaskloader getSpotCategoryTaskloader = new GetSpotCategoryTaskloader(getContext());
        // The loader's result arrives in loadFinished under id 200, the same id that destroyLoader
        // removes.
        mUtilHttpLoaderCallbacker.launchLoader(getSpotCategoryTaskloader);
    }

    @Override
    public void onStart() {
        /** D ログ */
        LogWrapper.d(TAG, "onStart");

        super.onStart();

        /** アナリティクス */
        mAnalytics.setScreenName(getActivity(), ScreenName.TOP);
    }

    @Override
    public void onResume() {
        /** D ログ */
        LogWrapper.d(TAG, "onResume");

        super.onResume();

        /** 権限チェック */
        ArrayList<String> requestPermissionList = new ArrayList<String>() {{
            // The list is filled and then pruned below, leaving only the permissions that are
            // still missing.
            add("android.permission.WRITE_EXTERNAL_STORAGE");
            add("android.permission.ACCESS_FINE_LOCATION");
            add("android.permission.ACCESS_COARSE_LOCATION");
            add("android.permission.CAMERA");
        }};
        // The iterator's remove() drops granted entries while looping, which avoids a
        // ConcurrentModificationException.
        for(Iterator<String> ite = requestPermissionList.iterator(); ite.hasNext();){
            if(ContextCompat.checkSelfPermission(
                    getActivity().getBaseContext(),
                    ite.next()) == PackageManager.PERMISSION_GRANTED) ite.remove();
        }
        if (requestPermissionList.size() > 0) {
            // Request code 0 is checked by TopActivity.onRequestPermissionsResult; for example, if
            // only CAMERA is missing, a single-entry array is requested. The category load is
            // skipped on this resume.
            ActivityCompat.requestPermissions(getActivity(), requestPermissionList.toArray(new String[requestPermissionList.size()]), 0);
        } else {
            /** 表示系ライブラリの共通初期処理 */
            onResumeExec();
        }
    }

    /**
     * 表示系ライブラリの共通初期処理
     */
    public void onResumeExec() {
        /** D ログ */
        LogWrapper.d(TAG, "onResumeExec");

        /** 状態の初期化 */
        isCategoryLoaded = false;
        // Reset on every resume so that a failed load from an earlier visit does not make the next
        // tap skip loading.
        isOfflineFlg = false;

        /** 初期化 */
        jumpTarget = JUMP_TARGET_NONE;

        /** カテゴリ情報取得 */
        loadCategoryData();

        super.onResume();
    }

    @Override
    public void onPause() {
        /** Loaderの破棄 */
        destroyLoader();

        // The loader is destroyed on pause so that it cannot report to a fragment that is no
        // longer shown; the next resume starts a new one.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        /** Loaderの破棄 */
        destroyLoader();

        super.onDestroy();
    }

    /**
     * Loaderの破棄
     */
    private void destroyLoader() {
        // The manager is null if the view was never created, because onViewCreated is where it is
        // fetched.
        if (mLoaderManager != null) {
            /** カテゴリ情報取得用ローダーを破棄 */
            mLoaderManager.destroyLoader(200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        /** 多重イベント防止 */
        if (!EventUtils.checkEventDuplicate()) {
            // Duplicate taps are ignored before any state changes.
            return;
        }

        // Each check compares a different id, so at most one of them sets jumpTarget.
        if (v.getId() == R.id.menu_ar_content) {
            jumpTarget = JUMP_TARGET_AR;
        }
        if (v.getId() == R.id.menu_airtag_content) {
            jumpTarget = JUMP_TARGET_SPOT;
        }
        if (v.getId() == R.id.menu_stamp_content) {
            jumpTarget = JUMP_TARGET_STAMPRALLY;
        }
        if (v.getId() == R.id.menu_photoframe_content) {
            jumpTarget = JUMP_TARGET_PHOTOFLAME;
        }

        if (v.getId() == R.id.menu_setting_content) {
            // Settings needs no category data, so it navigates at once and clears the pending
            // target.
            jumpTarget = JUMP_TARGET_NONE;

            /** ページ遷移 */
            TopActivity top = (TopActivity) getActivity();
            top.gotoSettingPage();
        }

        if (jumpTarget != JUMP_TARGET_NONE) {
            // Three cases: offline jumps immediately; loaded jumps immediately; otherwise the
            // spinner stays until loadFinished performs the jump.
            if (!isOfflineFlg) {
                if(isCategoryLoaded) {
                    // カテゴリ情報取得済
                    jumpTargetPage(false);
                }else {
                    // カテゴリ情報未取得
                    setVisibility(view, R.id.progress_view, View.VISIBLE);
                }
            } else {
                /** オフライン状態による遷移、処理がローディング中の場合は破棄 */
                setVisibility(view, R.id.progress_view, View.GONE);
                // Offline jumps pass true, which reaches MainActivity as repossession only on the
                // spot-info path.
                jumpTargetPage(true);
            }
        }
    }

    /**
     * ジャンプ先のページへ
     */
    private void jumpTargetPage(boolean offline) {
        if (jumpTarget != JUMP_TARGET_NONE) {
            TopActivity top = (TopActivity) getActivity();

            /** 例外時の復帰設定時は、repossessionに値を設定 */
            Bundle extras = new Bundle();
            // Only the spot-info transition uses these extras; AR passes null.
            extras.putBoolean("repossession", offline);

            /** 遷移処理 */
            if (jumpTarget == JUMP_TARGET_AR) {
                // AR opens MainActivity with layout type 1, spot info with 0.
                top.gotoMainPage(1, null);
            }
            if (jumpTarget == JUMP_TARGET_SPOT) {
                top.gotoMainPage(0, extras);
            }
            if (jumpTarget == JUMP_TARGET_STAMPRALLY) {
                top.gotoBasicInfoPage();
            }
            if (jumpTarget == JUMP_TARGET_PHOTOFLAME) {
                top.gotoAdvicePage();
            }

            setVisibility(view, R.id.progress_view, View.GONE);
        } else {
            // This branch is reached from loadFinished when no tap is pending. For push type 2 or
            // 3, the spot-info menu is clicked programmatically. That click goes through onClick
            // and its duplicate check; with the categories now loaded, it calls back into this
            // method with JUMP_TARGET_SPOT.
            if (mIsPushApply && (mPushType == 2 || mPushType == 3)) {
                View view = getActivity().findViewById(R.id.menu_airtag_content);
                if (view != null) {
                    view.performClick();
                }
                mIsPushApply = false;// PUSH通知タップによる起動
                mPushType = 998;// 仮定数998
                // The cleared values are also written into the arguments, so that a recreated view
                // reads false and 998 and does not repeat the push jump.
                getArguments().putBoolean(ARG_IS_PUSH_APPLY, false);
                getArguments().putInt(ARG_PUSH_TYPE, 998);
                // Resets the target set by the simulated click, so a later load finishes without
                // navigating.
                jumpTarget = JUMP_TARGET_NONE;
            }
        }
    }

    @Override
    public void loadFinished(int id, int errorCode) {
        super.loadFinished(id, errorCode);

        switch (id) {
            case 200:
                /** カテゴリ情報取得ローダーの戻りチェック */

                setVisibility(view, R.id.progress_view, View.GONE);

                // On success, mark the categories as loaded and run any pending jump, or the push
                // handling. On failure, only set offline, so a tap that was waiting is carried out
                // on the next tap instead.
                if (errorCode == 0) {
                    isCategoryLoaded = true;

                    /** ジャンプ先のページへ **/
                    jumpTargetPage(false);

                } else {
                    /** オフラインチェック */
                    isOfflineFlg = true;
                }
                break;
            // Other loader ids are ignored here after the base class has handled them.
            default:
                break;
        }
    }

}
