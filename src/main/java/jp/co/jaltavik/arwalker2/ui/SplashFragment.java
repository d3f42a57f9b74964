/*
 * Runs the app's startup checks behind a splash screen and reports each outcome to the hosting
 * activity through SplashFragmentEventCallback. The host calls showSplash, which waits on a timer,
 * shows a progress overlay and launches a server status check through a shared
 * UtilHttpLoaderCallbacker. Results come back in loadFinished, keyed by loader id. A good status
 * asks the host to fetch beacon info, a good beacon list starts BeaconScanService when push is
 * enabled and moves on, and a good end-user ID registration opens the top screen. Failures show
 * retry or finish dialogs, and the isShowing flag keeps a second error dialog from opening while
 * one is up.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.taskloader.CreateEndUserIdTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetBeaconListTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetServerStatusTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.NothingTaskLoader;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4.ErrorType;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class SplashFragment extends BaseFragment {
    private final static String LOG_TAG = SplashFragment.class.getSimpleName();

    // プッシュ通知の設定
    public static final String ARG_PUSH_TYPE = "pushType";

    /**
     * Delay before the status check in showSplash; it drops to 0 when nothing is displayed or the
     * launch came from a push.
     */
    private static final int SPLASH_TIME = 3000; // スプラッシュ ミリ秒
    /**
     * Static, so it holds the root view inflated by whichever instance ran onCreateView last, not
     * one view per fragment.
     */
    public static View view = null;
    private LoaderManager mLoaderManager;
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;
    /**
     * Created at construction on the constructing thread's looper; showSplash posts through it so
     * the timer's background thread never touches views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept so onPause can cancel a pending splash delay; it is null when none is scheduled.
     */
    private Timer mSplashTimer = null;
    private boolean isShow = false;
    /**
     * Overlay added over the splash root and kept GONE until the status check starts.
     */
    private View mProgressView = null;
    private int mPushType;
    public static final String ARG_IS_PUSH_APPLY = "isPushApply";
    public static final String ARG_PUSH_OPTIONS = "pushOptions";
    private boolean mIsPushApply = false;
    private String[] mPushOptions = null;
    /**
     * Set in onAttach and cleared in onDetach, which is why every callback site checks for null
     * and only logs a warning when it is missing.
     */
    private SplashFragmentEventCallback mListener;

    /**
     * Splash Fragment Event Callback Inteface.
     */
    public interface SplashFragmentEventCallback {
        /**
         * ビーコン情報の取得
         *
         * @param isShow 表示フラグ
         */
        void getPushBeaconInfo(boolean isShow);

        /**
         * 処理の終了
         */
        void finishApplication();

        /**
         * 次の処理
         */
        void gotoNextOperation();

        /**
         * Topに遷移
         */
        void gotoTopActivity();
    }

    /**
     * Splash画面の作成
     *
     * @param isPushApply    Pushからの遷移
     * @param pushType       PushTYpe
     * @param parcelableArrayPushOptionExtra Push来よりの遷移時のオプション
     * @return SplashFragment
     */
    public static SplashFragment newInstance(final boolean isPushApply,
                                             final int pushType,
                                             final String[] parcelableArrayPushOptionExtra) {

        final SplashFragment fragment = new SplashFragment();
        final Bundle args = new Bundle();

        // 遷移元の設定
        args.putBoolean(ARG_IS_PUSH_APPLY, isPushApply);
        // onCreateView reads pushType back with 999 as the default when it is absent.
        args.putInt(ARG_PUSH_TYPE, pushType);
        args.putStringArray(ARG_PUSH_OPTIONS, parcelableArrayPushOptionExtra);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Splash画面の作成
     *
     * @return SplashFragment
     */
    public static SplashFragment newInstance() {

        final SplashFragment fragment = new SplashFragment();
        final Bundle args = new Bundle();

        // 遷移元の設定
        args.putBoolean(ARG_IS_PUSH_APPLY, false);
        // Mirrors a non-push launch: no push flag, push type 999 and no options, the same defaults
        // onCreateView falls back on.
        args.putInt(ARG_PUSH_TYPE, 999);
        args.putStringArray(ARG_PUSH_OPTIONS, null);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saveInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_splash, container, false);

        // Inflated without a parent so it can be added to the splash_root FrameLayout below,
        // where, as a later child, it draws over the splash content.
        mProgressView = inflater.inflate(R.layout.layout_progress_view, null);
        final FrameLayout froot = (FrameLayout) view.findViewById(R.id.splash_root);
        froot.addView(mProgressView);
        mProgressView.setVisibility(View.GONE);

        final Activity activity = getActivity();
        // ActivityのLoaderManagerの取得
        mLoaderManager = activity.getLoaderManager();

        //プッシュ通知からの遷移か判定
        final Bundle args = this.getArguments();

        mIsPushApply = args.getBoolean(ARG_IS_PUSH_APPLY, false);
        mPushOptions = args.getStringArray(ARG_PUSH_OPTIONS);
        mPushType = args.getInt(ARG_PUSH_TYPE, 999);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Splash画面の表示
     *
     * @param isShow 表示フラグ
     */
    public void showSplash(final boolean isShow) {
        LogWrapper.i(LOG_TAG, "showSplash start(" + isShow + ")");
        int splashTime = SPLASH_TIME;
        this.isShow = isShow;
        // Example: showSplash(true) on a normal launch waits 3000 ms, while showSplash(false), or
        // any call after a push launch, schedules with 0 ms.
        if (!(isShow) || (mIsPushApply)) {
            splashTime = 0;
        }

        // スプラッシュ時間経過後に画面遷移の準備を行う
        mSplashTimer = new Timer(true);
        mSplashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // UI Threadから表示・画面遷移を行う
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // サーバー状態などのチェックを実行
                        mProgressView.setVisibility(View.VISIBLE);
                        // Uses the captured parameter, not the field, so the value passed to this
                        // showSplash call decides which loader runs.
                        loadServerStatus(isShow);
                    }
                });
            }
        }, splashTime);
    }

    /**
     * データ取得処理開始
     * サーバー状態チェック
     */
    public void loadServerStatus(final boolean isShow) {
        // The callbacker is created lazily and reused by all three load methods; setListener is
        // called each time so results route to this fragment's loadFinished.
        if (mUtilHttpLoaderCallbacker == null) {
            // HTTP通信のMediator & LoaderCallBack
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        // With isShow false a no-op loader goes through the same launch path, so no server status
        // request is made.
        if (isShow) {
            // サーバー状態チェックを起動
            GetServerStatusTaskloader getServerStatusTaskloader = new GetServerStatusTaskloader(getContext());
            mUtilHttpLoaderCallbacker.launchLoader(getServerStatusTaskloader);
        } else {
            // 表示しない場合は何もしないLoaderを起動
            NothingTaskLoader nothingTaskLoader = new NothingTaskLoader(getContext());
            mUtilHttpLoaderCallbacker.launchLoader(nothingTaskLoader);
        }
    }

    /**
     * データ取得処理開始
     * 通知対象のビーコン情報一覧取得
     */
    public void loadPushBeaconInfo(boolean isShow) {
        // Stops BeaconScanService after launching the loader; loadFinished starts it again only on
        // a successful id 11 result when push is enabled.
        LogWrapper.d(LOG_TAG, "laodPushBeaconInfo:" + isShow);

        if (mUtilHttpLoaderCallbacker == null) {
            // HTTP通信のMediator & LoaderCallBack
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        if (isShow) {
            GetBeaconListTaskloader getBeaconListTaskloader = new GetBeaconListTaskloader(getContext());
            mUtilHttpLoaderCallbacker.launchLoader(getBeaconListTaskloader);
        } else {
            // 表示しない場合は何もしないLoaderを起動
            NothingTaskLoader nothingTaskLoader = new NothingTaskLoader(getContext());
            mUtilHttpLoaderCallbacker.launchLoader(nothingTaskLoader);
        }

        // BeaconScanServiceを停止
        LogWrapper.d(LOG_TAG, "***** Service Stop *****");
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, BeaconScanService.class);
        // Because the service is stopped here, scanning stays off while the list is refetched and
        // after a failed fetch.
        getActivity().stopService(intent);
    }

    /**
     * EnduserID登録処理開始
     * EndUserIdの作成処理のAPIを起動する
     */
    public void registEnduserID() {
        LogWrapper.d(LOG_TAG, "registEnduserID Start");
        if (mUtilHttpLoaderCallbacker == null) {
            // HTTP通信のMediator & LoaderCallBack
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        // Unlike the other loads there is no isShow switch, so registration is always requested;
        // id 100 failures in loadFinished use alertError with no retry button.
        CreateEndUserIdTaskloader createEndUserIdTaskloader = new CreateEndUserIdTaskloader(getContext());
        mUtilHttpLoaderCallbacker.launchLoader(createEndUserIdTaskloader);
        LogWrapper.d(LOG_TAG, "registEnduserID End");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a splash delay that is still pending, and nulling the field lets a
        // later showSplash schedule a fresh timer.
        if (mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer = null;
        }
    }

    @Override
    public void loadFinished(final int id, final int returnValue) {
        // Dispatches by loader id. A returnValue of 0 means success in every case, and each error
        // dialog opens only while isShowing is false, so errors that arrive while a dialog is up
        // are dropped.
        super.loadFinished(id, returnValue);
        switch (id) {
            // Server status outcome. On success the host decides how to fetch beacon info. Code 8
            // ends with a finish dialog for ERROR_NEW_VERSION, codes 3, 4, 15 and 16 map to their
            // own retry dialogs, and any other code gets the generic ERROR retry.
            case 10:
                if (returnValue == 0) {
                    // サーバー状態が正常な場合
                    if (mListener != null) {
                        // Activityのビーコン取得処理の呼び出し
                        mListener.getPushBeaconInfo(true);
                    } else {
                        LogWrapper.w(LOG_TAG, "Callback Listener is NULL");
                    }
                } else {
                    if (returnValue == 3) {
                        if (!isShowing) {
                            // 通信エラーのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_NETWORK, id);
                        }
                    } else if (returnValue == 15) {
                        if (!isShowing) {
                            // サービス終了のダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_SERVICE_END, id);
                        }
                    } else if (returnValue == 16) {
                        if (!isShowing) {
                            // サービス中断のダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_SERVICE_STOP, id);
                        }
                    } else if (returnValue == 4) {
                        if (!isShowing) {
                            // タイムアウトのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_TIMEOUT, id);
                        }
                    } else if (returnValue == 8) {
                        if (!isShowing) {
                            // 新バージョンのダイアログ表示
                            showErrorAlertFinish(ErrorType.ERROR_NEW_VERSION);
                        }
                    } else {
                        if (!isShowing) {
                            // 通常エラーのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR, id);
                        }
                    }
                }
                break;
            case 11:

                if (returnValue == 0) {
                    // ビーコンリスト取得が正常な場合
                    if (Util.getPreferences(getContext(), "key_push_enabled", true)) {
                        // 通知が許可されている場合
                        // ビーコン情報を取得後、BTスキャンを開始する
                        LogWrapper.d(LOG_TAG, "***** Service Start. *****");

                        final Activity activity = getActivity();
                        final Intent intent = new Intent(activity, BeaconScanService.class);
                        // From Android O on, background start limits require
                        // startForegroundService, which obliges the service to call
                        // startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // startForegroundServiceでServiceを起動
                            getActivity().startForegroundService(intent);
                        } else {
                            getActivity().startService(intent);
                        }

                    }
                    // Moves on whether or not scanning was started.
                    if (mListener != null) {
                        // 次の処理へ遷移する
                        mListener.gotoNextOperation();
                    } else {
                        LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                    }
                } else {
                    // Beacon list failures distinguish only codes 3 and 4; every other code gets
                    // the generic retry dialog.
                    if (returnValue == 3) {
                        if (!isShowing) {
                            // 通信エラーのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_NETWORK, id);
                        }
                    } else if (returnValue == 4) {
                        if (!isShowing) {
                            // タイムアウトのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR_TIMEOUT, id);
                        }
                    } else {
                        if (!isShowing) {
                            // 通常エラーのダイアログ表示
                            alertErrorRetry(ErrorType.ERROR, id);
                        }
                    }
                }
                break;
            case 100:

                if (returnValue == 0) {
                    // EnduserID登録が正常な場合
                    if (mListener != null) {
                        // Top画面へ遷移する
                        mListener.gotoTopActivity();
                    } else {
                        LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                    }
                } else {
                    // Registration errors use alertError rather than alertErrorRetry, so no retry
                    // is offered; code 3 shows a network error and any other code a data failure.
                    if (returnValue == 3) {
                        if (!isShowing) {
                            // 通信エラーのダイアログ表示
                            alertError(ErrorType.ERROR_NETWORK);
                        }
                    } else {
                        if (!isShowing) {
                            // データエラーのダイアログ表示
                            alertError(ErrorType.ERROR_DATA_FAIL);
                        }
                    }
                }
                break;
            // Id 999 only asks the host to finish; control then reaches default, which does
            // nothing.
            case 999:
                if (mListener != null) {
                    // 終了する
                    mListener.finishApplication();
                } else {
                    LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                }
            default:
                break;
        }
    }

    /**
     * リトライエラーダイアログ表示
     *
     * @param errorType エラー種別
     * @param loaderId  Loader ID
     */
    protected void alertErrorRetry(final ErrorType errorType, final int loaderId) {

        // One listener serves both buttons, and which tells them apart.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    isShowing = false;
                    // Releases the event lock through EventUtils before the retry starts.
                    EventUtils.setEventLockedAllFlg(false);

                    // Retries always pass isShow true, so a retry after a no-op launch runs the
                    // real request. For ids other than 10, 11 and 100 the positive button only
                    // clears the flags.
                    if (loaderId == 10) {
                        // サーバー状態が取得できない場合は再度取得を試みる
                        loadServerStatus(true);
                    } else if (loaderId == 11) {
                        // ビーコン情報取得
                        loadPushBeaconInfo(true);
                    } else if (loaderId == 100) {
                        // エンドユーザーID登録
                        registEnduserID();
                    }
                }
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    isShowing = false;
                    if (mListener != null) {
                        // 終了する
                        mListener.finishApplication();
                    } else {
                        LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                    }
                }

            }
        };

        // Set before showing so loadFinished holds back further dialogs until a button clears it.
        isShowing = true;
        final Bundle args = new Bundle();
        // The message is the same data-failure string for every errorType; the type goes to the
        // dialog separately.
        args.putString("message", getString(R.string.error_msg_data_fail));

        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(CustomDialogFragmentV4.DialogType.DIALOG_RETRY, errorType, listener, listener);
        cgf.setArguments(args);
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * アプリ機能の強制終了アラートダイアログの表示
     *
     * @param errorType エラー種別
     */
    protected void showErrorAlertFinish(final ErrorType errorType) {
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // PlayStoreへ遷移し、終了する

                isShowing = false;
                // Opens the store listing through a market URI, then asks the host to finish.
                final Uri uri = Uri.parse("market://details?id=jp.co.jaltavik.bizar.arwalker2.ttg");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                if (mListener != null) {
                    // 終了する
                    mListener.finishApplication();
                } else {
                    LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                }

            }
        };
        // Declining also finishes, so every button on the new-version dialog ends the app.
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowing = false;
                if (mListener != null) {
                    // 終了する
                    mListener.finishApplication();
                } else {
                    LogWrapper.w(LOG_TAG, "Callback Listener is null.");
                }
            }
        };

        isShowing = true;
        final Bundle args = new Bundle();

        // Unlike the retry dialog, no message is put in the arguments.
        final CustomDialogFragmentV4 cdf = new CustomDialogFragmentV4(CustomDialogFragmentV4.DialogType.ERROR_DIALOG_YES_NO, errorType, okListener, cancelListener);
        cdf.setArguments(args);
        cdf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onAttach(final Context context) {
        // context がコールバックinterfaceを実装しているかチェックを行う
        LogWrapper.d(LOG_TAG, "onAttach Start");
        super.onAttach(context);
        // The host must implement the callback; otherwise attaching throws
        // IllegalArgumentException at once instead of leaving mListener null.
        if (context instanceof SplashFragmentEventCallback) {
            mListener = (SplashFragmentEventCallback) context;
        } else {
            throw new IllegalArgumentException("Activity Should be implements SplashFragmentEventCallback.");
        }
        LogWrapper.d(LOG_TAG, "onAttach End");
    }

    @Override
    public void onDetach() {
        LogWrapper.d(LOG_TAG, "onDetach Start");
        super.onDetach();
        // With the reference dropped, results that arrive after detach only log warnings instead
        // of calling into the old host.
        mListener = null;
        LogWrapper.d(LOG_TAG, "onDetach End");
    }
}
