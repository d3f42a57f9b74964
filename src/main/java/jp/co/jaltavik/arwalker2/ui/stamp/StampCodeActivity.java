/*
 * Runs the camera screen of a stamp rally. It sizes the camera preview, loads AR tracking data
 * through a loader, and once that loader succeeds adds a camera surface and a GL view to the main
 * layout. The renderer reports markers through a listener, which posts messages to a handler that
 * switches overlays on the main thread and restarts a loader that fetches the spot's content for
 * the native library. Tapping get saves the pass through the data helper, sends it with another
 * loader, and may show the completion overlay after a delay. Native create, start, stop and
 * destroy pair with onCreate, onResume, onPause and onDestroy.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyContentInfoTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.InitARTKForStampTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.NotifyStamprallyGetPointTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseActivity;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IDetectMarkerListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.camera.CameraSurface;
import jp.co.jaltavik.arwalker2.ui.camera.CameraUtil;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.CameraCoordinates;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.SensorData;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment.DialogType;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment.ErrorType;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スタンプラリー コード読み取り画面
 */
public class StampCodeActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Integer>, SensorEventListener {
    // DEBUG用ログ出力
    private static final String LOG_TAG = StampCodeActivity.class.getSimpleName();

    /**
     * Keys of the bundle that initARTK builds and onCreateLoader reads back for the init loader.
     */
    private static final String LOADER_TAG_STAMPRALLYID = "stampId";
    private static final String LOADER_TAG_WIDTH = "width";
    private static final String LOADER_TAG_HEIGHT = "height";
    private static final String LOADER_TAG_CAMERAPARM = "cameraparam";

    /**
     * Keys of the bundles for the content and stamp-send loaders: the rally and spot ids come from
     * the detect callback, the pass bean from setStamped.
     */
    private static final String BUNDLE_TAG_STAMPRALLY_ID = "StamprallyID";
    private static final String BUNDLE_TAG_CHECKPOINT_ID = "CheckpointID";
    private static final String BUNDLE_TAG_CHECKPOINT_PASS = "CheckpointPass";

    // Message基底
    private static final int DETECT_MARKER = 1;
    private static final int UNDETECT_MARKER = 2;
    private static final int COMPLEATE = 3;
    private static final int SHOW_PROGRESS = 4;
    private static final int HIDE_PROGRESS = 5;

    // LoaderID基底
    private static final int LOADER_ID_INIT = 10;
    /**
     * Each id selects one branch in both onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_ID_GET_CONTENTS = 20;
    private static final int LOADER_ID_GET_STAMP = 30;
    private static final int LOADER_ID_COMPLETE = 40;

    // UI状態
    private static final int UI_NONE = 0;       // 未検出
    /**
     * mUIState holds one of these. Only UI_UN_STAMP is tested, by onClickGetStamp and
     * onSensorChanged; the uiCtrl methods write the others.
     */
    private static final int UI_NO_DETECT = 1;  // 検出
    private static final int UI_UN_STAMP = 2;   // 未Get
    private static final int UI_STAMP = 3;      // Get
    private static final int UI_COMP = 4;       // 全スタンプGet

    /**
     * Milliseconds before uiCtrlTappedNoButton posts COMPLEATE, so the last stamp stays in view
     * for one second before the completion overlay replaces it.
     */
    private static final int WAIT_TIME = 1000;

    // UI
    /** カメラプレビュー */
    private CameraSurface mCamSurface;
    // GL描画
    private GLSurfaceView mGlView;
    private FrameLayout mMainLayout;
    /**
     * Overlays over the camera: the not-detected layout stays visible until a marker is seen, the
     * get layout shows the stamp, the completion layout ends the rally.
     */
    private RelativeLayout mStampNonDetectLayout = null;
    private RelativeLayout mStampGetLayout = null;
    private RelativeLayout mStampCompleateLayout = null;
    private View progressView = null;

    /**
     * Set from the init loader's result in onLoadFinished and set back to null in onPause; a fresh
     * renderer comes with the next init load.
     */
    private IRenderer mRenderer;
    /**
     * Held only between onCreateLoader and a successful onLoadFinished, so that the content list
     * and renderer can be read back; it is then set to null.
     */
    private InitARTKForStampTaskloader initArAtl = null;
    /**
     * Filled by the init loader; getContentsData searches it when a content load starts.
     */
    private ArrayList<StamprallyMediaBean> mContentsList = null;

    /**
     * Written by the marker listener and read by the handler. Null means no marker is tracked, and
     * onResume resets it.
     */
    private String mDetectedSpotId = null;
    // タイマーイベントハンドラ
    private Handler mDispCtrlHander = new DispCtrlHandler(this);
    private StamprallyDataHelper stampHelper = null;
    private String mStampRallyId = null;
    private StamprallyInfoBean mStamprallyInfo = null;
    /**
     * Spot whose stamp screen is waiting for a tap or still open. Null or "" means none, and only
     * then does DETECT_MARKER open a new one.
     */
    private String getWaitSpot = null;
    private int mUIState = UI_NONE;

    private SensorManager sensor_manager = null;
    /**
     * Latest event of each sensor type; the roll is computed only after both have arrived once.
     */
    private SensorEvent last_accel = null;
    private SensorEvent last_magne = null;
    private SensorData sensor_data = null;

    /**
     * Last angle in degrees given to rotateStamp; setStamped stores it with the pass and
     * uiCtrlTapped redraws the stamp with it.
     */
    private float rotate = 0.0f;

    // 複数タップ防止フラグ
    private boolean isProc = false;
    // アナリティクス
    private Analytics mAnalytics = null;
    /** スクリーンモード */
    private ScreenName mScreenMode = null;

    /**
     * Applies marker, progress and completion changes on the main thread. The activity is held
     * through a weak reference, so a queued message does not keep a finished activity alive, and
     * messages that arrive after it is collected are dropped. Each case removes queued copies of
     * its own code first, so a burst of one code is handled once.
     */
    private static class DispCtrlHandler extends Handler {
        private final WeakReference<StampCodeActivity> mActivity;

        public DispCtrlHandler(StampCodeActivity codeReadActivity) {
            mActivity = new WeakReference<StampCodeActivity>(codeReadActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LogWrapper.d(LOG_TAG, "handleMessage(" + msg.what + ")");
            StampCodeActivity activity = mActivity.get();
            if(null == activity) {return;}
            switch(msg.what) {
                case DETECT_MARKER:
                    removeMessages(DETECT_MARKER);
                    // The not-detected overlay is hidden before the network check, so it goes away
                    // even when offline.
                    activity.uiCtrlMarker();
                    //ネットワーク状態チェック
                    if (!Util.getNetworkState(activity.getApplicationContext())) {
                        // With no network an error dialog is shown and the tap screen stays
                        // closed; the screen itself is not finished.
                        activity.showErrorDialog(ErrorType.ERROR_NETWORK);
                        break;
                    }
                    // The tap-to-get screen opens only for a spot without a pass record, and only
                    // while no other spot is waiting (getWaitSpot null or empty). It is reset to
                    // "" once the stamp screen is closed or the rally completes. A marker lost
                    // before this message is handled has cleared mDetectedSpotId: nothing opens.
                    String spotId = activity.mDetectedSpotId;
                    if (spotId != null && activity.isStamped(spotId) == false &&
                        TextUtils.isEmpty(activity.getWaitSpot) == true) {
                        activity.uiCtrlWaitTap(spotId);
                    }
                    break;
                case UNDETECT_MARKER:
                    removeMessages(UNDETECT_MARKER);
                    activity.uiCtrlNone();
                    break;
                // Posted from the timer thread by uiCtrlTappedNoButton, so the completion overlay
                // is changed here on the main thread.
                case COMPLEATE:
                    removeMessages(COMPLEATE);
                    activity.uiCtrlCompleate();
                    break;
                case SHOW_PROGRESS:
                    removeMessages(SHOW_PROGRESS);
                    activity.showProgress();
                    break;
                case HIDE_PROGRESS:
                    removeMessages(HIDE_PROGRESS);
                    activity.hideProgress();
                    break;
                default :
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogWrapper.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        //ステータスバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //電源ボタンを押すまでバックライト不落
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // タイトルバーを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Passes the display rotation, pixel size and density to the native library before any
        // view is built.
        updateNativeDisplayParameters();

        // Comes after requestWindowFeature because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.activity_stamp_camera);
        Intent intent = getIntent();
        // The rally id from the intent keys the database lookup, the init loader and every pass
        // record.
        mStampRallyId = intent.getStringExtra("stamprally_id");
        LogWrapper.d(LOG_TAG, mStampRallyId);
        // UI
        initializeUI();

        sensor_manager = (SensorManager)getSystemService(SENSOR_SERVICE);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // StamprallyDBへ接続
        stampHelper = new StamprallyDataHelper(getApplicationContext()); // 終了処理忘れず！！
        // Loaded once. Its checkpoint list drives setStamped and isCompleate, its complete list
        // drives uiCtrlCompleate and onClickCampaign.
        mStamprallyInfo = stampHelper.getStamprallyInfo(mStampRallyId, true);

        // ネイティブライブラリを初期化する
        BizArNativeLib.nativeCreate(this);

        mAnalytics = new Analytics(this);
        // Never changed after this; the tracker calls log under this screen name.
        mScreenMode = ScreenName.STAMP_LOAD_AR;// 初回起動時のデフォルトのスクリーン名を設定

        // イベントロック解除
        EventUtils.setEventLockedStampDetail(false);
    }

    @Override
    protected void onResume() {
        LogWrapper.i(LOG_TAG, "onResume");
        super.onResume();
        // When CheckLocale reports a language change, none of this runs: no camera surface, init
        // loader, native start or sensor listeners.
        if (!CheckLocale.changedLanguage(getApplicationContext())) {
            // JNIを初期化する
            Size prevSize = getVideoDetectSize();
            // A null size means no camera surface and no init loader. When the camera parameters
            // were missing, getVideoDetectSize has already shown the closing error dialog.
            if (prevSize != null) {
                createCameraSurface(prevSize);
                String cparamFile = getCameraParamFile(prevSize);
                // cparamFile may be null after getCameraParamFile's error dialog; onCreateLoader
                // then builds no loader.
                initARTK(mStampRallyId, prevSize.width, prevSize.height, cparamFile);
            }

            // Get描画開始
            BizArNativeLib.nativeStart();

            // Clearing the spot makes the next detect callback count as new, even for the same
            // marker, so the tap screen can open again after a resume.
            mDetectedSpotId = null;
            uiCtrlNone();

            // Both sensors are needed: onSensorChanged computes the roll only once it holds an
            // accelerometer and a magnetic event.
            Sensor sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensor_manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensor_manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            // Listeners registered without a handler get their events on the main thread, so no
            // callback can see sensor_data before this assignment finishes.
            sensor_data = new SensorData();

            mAnalytics.setScreenName(this,ScreenName.STAMP_LOAD_AR );
        }
    }

    @Override
    protected void onPause() {
        LogWrapper.i(LOG_TAG, "onPause");
        // The listener is cleared and the renderer dropped, so the next onResume has to build a
        // new renderer through the init loader.
        if (null != mRenderer) { mRenderer.onPause(mGlView); }
        if (null != mGlView) { mGlView.onPause(); }
        if (null != mRenderer) {
            mRenderer.setListener(null);
            mRenderer.onPause(mGlView);
            mRenderer.onStop();
            mRenderer = null;
        }
        // Both views come out of the layout; onLoadFinished adds fresh ones after the next init
        // load.
        mMainLayout.removeView(mGlView);
        mMainLayout.removeView(mCamSurface);

        // Get描画停止
        BizArNativeLib.nativeStop();

        sensor_manager.unregisterListener(this);
        LogWrapper.i(LOG_TAG, "onPause end");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogWrapper.i(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogWrapper.i(LOG_TAG, "onDestroy");
        // ハンドラー破棄
        mDispCtrlHander.removeMessages(DETECT_MARKER);
        mDispCtrlHander.removeMessages(UNDETECT_MARKER);

        // ネイティブライブラリを解放する
        BizArNativeLib.nativeDestroy();
        super.onDestroy();
    }

    /**
     * Closes with a slide-out animation; used by the close button and by the closing error
     * dialogs.
     */
    private void finishFragmentActivity(){
        finish();
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_bottom);
    }

    /**
     * UI部品初期化
     */
    private void initializeUI() {
        mMainLayout = (FrameLayout)findViewById(R.id.ar_main_layout);
        // スタンプ準備中画面
        mStampNonDetectLayout = (RelativeLayout)findViewById(R.id.stamp_non_detect_layout);
        // スタンプ登場・取得画面
        mStampGetLayout = (RelativeLayout)findViewById(R.id.stamp_get_layout);
        // スタンプ完了画面
        mStampCompleateLayout = (RelativeLayout)findViewById(R.id.stamp_compleate_layout);

        progressView = findViewById(R.id.progress_view);
        // uiCtrlInit hides the get and completion overlays and sets UI_NO_DETECT, then uiCtrlNone
        // shows the not-detected overlay, so the screen opens with only that overlay.
        uiCtrlInit();

        uiCtrlNone();
        //タイトル設定
        TextView textview = (TextView) findViewById(R.id.navigation_title);
        textview.setText(R.string.nav_stampread);
        findViewById(R.id.navigation_back).setVisibility(View.INVISIBLE);
        // 閉じるボタン
        findViewById(R.id.navigation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isProc blocks a second tap while another click handler is running.
                if (!isProc) {
                    isProc = true;
                    finishFragmentActivity();
                }
            }
        });

        // ステータスバーを隠す
        try {
            // A failure here only prints a stack trace and the screen continues.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);
        Loader<Integer> loader = null;
        if (id == LOADER_ID_INIT) {
            LogWrapper.d(LOG_TAG, "LOADER_ID_INIT");
            String stamprallyID = args.getString(LOADER_TAG_STAMPRALLYID);
            int width = args.getInt(LOADER_TAG_WIDTH);
            int height = args.getInt(LOADER_TAG_HEIGHT);
            String cameraParamFile = args.getString(LOADER_TAG_CAMERAPARM);
            // Both values must be non-empty; otherwise no init loader is built and no GL view is
            // added.
            if (!TextUtils.isEmpty(stamprallyID)
                    && !TextUtils.isEmpty(cameraParamFile)) {
                initArAtl = new InitARTKForStampTaskloader(this, getLoaderManager(), stamprallyID);
                initArAtl.setParameter(width, height, cameraParamFile);
                loader = initArAtl;
            }
        } else if (id == LOADER_ID_GET_CONTENTS) {
            // Progress is shown through the handler and hidden by HIDE_PROGRESS in onLoadFinished.
            mDispCtrlHander.sendEmptyMessage(SHOW_PROGRESS);
            LogWrapper.d(LOG_TAG, "LOADER_ID_GET_CONTENTS");
            String stampRallyId = args.getString(BUNDLE_TAG_STAMPRALLY_ID);
            String spotId = args.getString(BUNDLE_TAG_CHECKPOINT_ID);
            LogWrapper.d(LOG_TAG, "stampRallyId:" + stampRallyId + ", spotId:" + spotId);
            if (!TextUtils.isEmpty(stampRallyId)) {
                // The bean found in mContentsList for this rally and spot supplies the content id
                // the loader fetches.
                StamprallyMediaBean bean = getContentsData(stampRallyId, spotId);

                loader = new GetStamprallyContentInfoTaskloader(getApplicationContext(),
                         stampRallyId, spotId, bean.getContentId());
            }
        } else if (id == LOADER_ID_GET_STAMP) {
            LogWrapper.d(LOG_TAG, "スタンプ情報をサーバへ送信");
            loader = new NotifyStamprallyGetPointTaskloader(getApplicationContext(),
                    (CheckpointPassBean) args.getSerializable(BUNDLE_TAG_CHECKPOINT_PASS));
        } else if (id == LOADER_ID_COMPLETE) {
            LogWrapper.d(LOG_TAG, "コンプリート処理(予約)");
        }
        if (loader != null) {
            // forceLoad starts the background work at once.
            loader.forceLoad();
        }
        return loader;
    }

    /**
     * Result 0 is success, 3 shows the network error, 4 the timeout error, any other value the
     * download error. A failed init closes the screen after OK; a failed content load only shows
     * the dialog.
     */
    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        LogWrapper.d(LOG_TAG, "onLoadFinished:" + loader.getId());
        if (loader.getId() == LOADER_ID_INIT) {
            LogWrapper.d(LOG_TAG, "LOADER_ID_INIT:" + data);
            // The list and renderer are read before initArAtl is set to null below.
            if (data == 0) {
                // コンテンツリスト取得
                mContentsList = initArAtl.getContentsBeanList();
                // Rendererを取得
                mRenderer = initArAtl.getRenderer();
                mRenderer.setListener(mDetectMarkerListener);

                mGlView = new GLSurfaceView(this);
                // The GL view uses an OpenGL ES 2.0 context; setZOrderMediaOverlay places its
                // surface above the camera surface.
                mGlView.setEGLContextClientVersion(2);
                mGlView.setRenderer(mRenderer);
                mGlView.setZOrderMediaOverlay(true);

                // The camera surface goes in first at 128 by 128 pixels, then the full-screen GL
                // view is drawn over it.
                mMainLayout.addView(mCamSurface, new ViewGroup.LayoutParams(128, 128));
                mMainLayout.addView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LogWrapper.d(LOG_TAG, "mMainLayout.addView");

                // Views are resumed only after being added to the layout.
                if (mGlView != null) { mGlView.onResume(); }
                if (mRenderer != null) { mRenderer.onResume(mGlView); }
                initArAtl = null;

                uiCtrlNone();
                // Clears any tap guard left set, so buttons work once AR is ready.
                isProc = false;
                LogWrapper.d(LOG_TAG, "onLoadFinished end");
            } else if (data == 3) {
                showErrorDialogAndFinish(ErrorType.ERROR_NETWORK);
            } else if (data == 4) {
                showErrorDialogAndFinish(ErrorType.ERROR_TIMEOUT);
            } else {
                showErrorDialogAndFinish(ErrorType.ERROR_DOWNLOAD);
            }
            // Progress is hidden for every init outcome, success or failure.
            progressView.setVisibility(View.GONE);
        } else if (loader.getId() == LOADER_ID_GET_CONTENTS) {
            LogWrapper.d(LOG_TAG, "LOADER_ID_GET_CONTENTS:" + data);
            // Progress is hidden through the handler for every content result; the failure
            // branches also hide it directly.
            mDispCtrlHander.sendEmptyMessage(HIDE_PROGRESS);
            if (data == 0) {
                String stamprallyId = ((GetStamprallyContentInfoTaskloader)loader).getStamprallyId();
                String spotId = ((GetStamprallyContentInfoTaskloader)loader).getCheckPointId();
                String path =  ((GetStamprallyContentInfoTaskloader)loader).getPath();
                LogWrapper.d(LOG_TAG, "SUCCESS:" + path);
                StamprallyMediaBean contents = ((GetStamprallyContentInfoTaskloader)loader).getValue();
                LogWrapper.d(LOG_TAG, "SUCCESS:" + contents.getContentId());
                // Scale and offsets of the content go to the native side; the three arguments
                // after the offsets are always 0.
                BizArNativeLib.nativeUpdateMediaInfo(stamprallyId, spotId,
                        (float)contents.getScale(), (float)contents.getOffsetX(), (float)contents.getOffsetY(), (float)contents.getOffsetZ(), 0.0f, 0.0f, 0.0f, contents.getMode());
                LogWrapper.d(LOG_TAG, "SUCCESS:" + contents.getContentId());
                // Then the downloaded image path is set for the same rally and spot.
                BizArNativeLib.nativePic1SetImagePath(stamprallyId, spotId, path);
            } else if (data == 3) {
                progressView.setVisibility(View.GONE);
                showErrorDialog(ErrorType.ERROR_NETWORK);
            } else if (data == 4) {
                progressView.setVisibility(View.GONE);
                showErrorDialog(ErrorType.ERROR_TIMEOUT);
            } else {
                progressView.setVisibility(View.GONE);
                showErrorDialog(ErrorType.ERROR_DOWNLOAD);
            }
        } else if (loader.getId() == LOADER_ID_GET_STAMP) {
            LogWrapper.d(LOG_TAG, "LOADER_ID_GET_STAMP:" + data);
        } else if (loader.getId() == LOADER_ID_COMPLETE) {
            LogWrapper.d(LOG_TAG, "コンプリート処理");
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        LogWrapper.d(LOG_TAG, "onLoaderReset");
    }

    /**
     * Reads the display rotation constant, pixel width, height and density and hands them to the
     * native library.
     */
    private void updateNativeDisplayParameters() {
        LogWrapper.d(LOG_TAG, "updateNativeDisplayParameters");
        Display d = getWindowManager().getDefaultDisplay();
        int orientation = d.getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);

        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int dpi = dm.densityDpi;

        LogWrapper.d(LOG_TAG, "Display (" + w + "px/" + h + "px["+ dpi + "dpi])");
        BizArNativeLib.nativeDisplayParametersChanged(orientation, w, h, dpi);
    }

    /**
     * Chooses a preview size from the camera's supported sizes, the display target size and the
     * value 720 through CameraUtil. Missing camera parameters show the closing camera error and
     * return null; no matching size also returns null, without a dialog.
     */
    private Size getVideoDetectSize() {
        LogWrapper.d(LOG_TAG, "setVideoDetectSize");
        Size prevSize = null;
        Parameters params = CameraUtil.getCameraParams();
        if (params == null) {
            showErrorDialogAndFinish(ErrorType.ERROR_CAMERA);
        } else {
            List<Size> prevSizes = params.getSupportedPreviewSizes();
            Point targetSize = Util.getDisplayTargetSize(this);
            prevSize = CameraUtil.getOptimalPreviewSize(prevSizes, targetSize, 720);

            if (prevSize != null) {
                params.setPreviewSize(prevSize.width, prevSize.height);
                LogWrapper.i(LOG_TAG, "Preview Size(" + prevSize.width + "/" + prevSize.height + ")");
            } else {
                LogWrapper.i(LOG_TAG, "Preview Size is null.");
            }
        }
        return prevSize;
    }

    /**
     * The camera surface gets the preview size; a tap anywhere on the main layout starts
     * autofocus.
     */
    private void createCameraSurface(Size prevSize) {
        mCamSurface = new CameraSurface(this);
        mCamSurface.prevSizeWidth = prevSize.width;
        mCamSurface.prevSizeHeight = prevSize.height;
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isProc is set and cleared around the autofocus call, so this tap is skipped only
                // while another handler holds the flag.
                if (!isProc) {
                    isProc = true;
                    LogWrapper.d(LOG_TAG, "onClick[Display]");
                    mCamSurface.doAutoFocus();
                    isProc = false;
                }
            }
        });
    }

    /**
     * The parameter file depends on the preview size and the current orientation. A null path
     * shows the closing camera error and is still returned.
     */
    private String getCameraParamFile(Size prevSize) {
        int configrationState = getResources().getConfiguration().orientation;
        String cameraParamFile = CameraUtil.getCameraParameterFilePath(getApplicationContext(), prevSize, configrationState);
        if (cameraParamFile == null) {
            showErrorDialogAndFinish(ErrorType.ERROR_CAMERA);
        }
        return cameraParamFile;
    }

    /**
     * restartLoader replaces any earlier init loader, so each resume loads again with the current
     * preview size.
     */
    private void initARTK(String stampRallyId, int width, int height, String cparamFile) {
        LogWrapper.d(LOG_TAG, "initARTK");
        // JNIを初期化する
        Bundle bundle = new Bundle();
        bundle.putString(LOADER_TAG_STAMPRALLYID, stampRallyId);
        bundle.putInt(LOADER_TAG_WIDTH, width);
        bundle.putInt(LOADER_TAG_HEIGHT, height);
        bundle.putString(LOADER_TAG_CAMERAPARM, cparamFile);
        getLoaderManager().restartLoader(LOADER_ID_INIT, bundle, this);
    }

    /**
     * Only shows the not-detected overlay; the get and completion overlays keep their visibility.
     */
    private void uiCtrlNone() {
        LogWrapper.d(LOG_TAG, "uiCtrlNone");
        mStampNonDetectLayout.setVisibility(View.VISIBLE);
    }

    private void uiCtrlMarker() {
        LogWrapper.d(LOG_TAG, "uiCtrlMarker");
        mStampNonDetectLayout.setVisibility(View.GONE);
    }

    private void uiCtrlInit() {
        LogWrapper.d(LOG_TAG, "uiCtrlInit");
        mUIState = UI_NO_DETECT;
        mStampGetLayout.setVisibility(View.GONE);
        mStampCompleateLayout.setVisibility(View.GONE);
    }

    /**
     * Records the waiting spot, hides the close button, dims the stamp to 30% opacity and shows
     * the prompt. UI_UN_STAMP lets the sensors tilt the stamp and lets the get button act.
     */
    private void uiCtrlWaitTap(String spotId) {
        LogWrapper.d(LOG_TAG, "uiCtrlWaitTap");
        getWaitSpot = spotId;

        findViewById(R.id.stamp_close_btn).setVisibility(View.INVISIBLE);
        mUIState = UI_UN_STAMP;
        findViewById(R.id.stamp_image).setAlpha(0.3f);
        findViewById(R.id.stamp_msg).setVisibility(View.VISIBLE);
        mStampGetLayout.setVisibility(View.VISIBLE);
        mStampCompleateLayout.setVisibility(View.GONE);
    }

    /**
     * Freezes the stamp at the last tilt angle at full opacity and shows the close button;
     * UI_STAMP stops further tilting.
     */
    private void uiCtrlTapped() {
        LogWrapper.d(LOG_TAG, "uiCtrlTapped");
        View button = findViewById(R.id.stamp_close_btn);
        button.setVisibility(View.VISIBLE);
        mUIState = UI_STAMP;
        rotateStamp((ImageView)findViewById(R.id.stamp_image), rotate);
        findViewById(R.id.stamp_image).setAlpha(1.0f);
        findViewById(R.id.stamp_msg).setVisibility(View.INVISIBLE);
        mStampGetLayout.setVisibility(View.VISIBLE);
        mStampCompleateLayout.setVisibility(View.GONE);
    }

    /**
     * Same view as uiCtrlTapped but without a close button. Each call makes a daemon Timer whose
     * task runs on the timer thread and only posts COMPLEATE, so the overlay change happens on the
     * main thread after WAIT_TIME.
     */
    private void uiCtrlTappedNoButton() {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                mDispCtrlHander.sendEmptyMessage(COMPLEATE);
            }
        }, WAIT_TIME);
        findViewById(R.id.stamp_close_btn).setVisibility(View.INVISIBLE);
        mUIState = UI_STAMP;
        rotateStamp((ImageView)findViewById(R.id.stamp_image), rotate);
        findViewById(R.id.stamp_image).setAlpha(1.0f);
        findViewById(R.id.stamp_msg).setVisibility(View.INVISIBLE);
        mStampGetLayout.setVisibility(View.VISIBLE);
        mStampCompleateLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the first entry of the complete list: complete type 2 shows the campaign button, other
     * types hide it. With a null or empty list it returns before changing overlays, leaving the
     * get layout up, yet mUIState is already UI_COMP.
     */
    private void uiCtrlCompleate() {
        LogWrapper.d(LOG_TAG, "uiCtrlCompleate");
        mUIState = UI_COMP;
        if (mStamprallyInfo.getCompleteList() == null) {
            LogWrapper.w(LOG_TAG, "コンプリートリスト is null.");
            return;
        }
        if (mStamprallyInfo.getCompleteList().size() < 1) {
            LogWrapper.w(LOG_TAG, "コンプリートリストサイズ = 0");
            return;
        }

        CompleteBean bean = mStamprallyInfo.getCompleteList().get(0);
        // キャンペーンボタン表示・非表示
        if(bean.getCompleteType() == 2){
            findViewById(R.id.campaign_btn).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.campaign_btn).setVisibility(View.INVISIBLE);
        }

        mStampGetLayout.setVisibility(View.GONE);
        mStampCompleateLayout.setVisibility(View.VISIBLE);

        sendCompTracker(mStamprallyInfo);
    }

    /**
     * Hides only the completion overlay; mUIState stays UI_COMP.
     */
    private void uiCtrlGoneCompleate() {
        LogWrapper.d(LOG_TAG, "uiCtrlGoneCompleate");
        mStampCompleateLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        LogWrapper.d(LOG_TAG, "showProgress");
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        LogWrapper.d(LOG_TAG, "hideProgress");
        progressView.setVisibility(View.GONE);
    }

    /**
     * Rotates the image about the centre of a square whose side is DisplayUtils.getDpToPx(210):
     * move that centre to the origin, rotate, move it back. If that call gave 420, the point (210,
     * 210) stays fixed while the rest turns. The angle is also saved in rotate.
     */
    private void rotateStamp(ImageView iv, float angle) {
        rotate = angle;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-DisplayUtils.getDpToPx(210) / 2, -DisplayUtils.getDpToPx(210) / 2);
        matrix.postRotate(angle);
        matrix.postTranslate(DisplayUtils.getDpToPx(210) / 2, DisplayUtils.getDpToPx(210) / 2);

        // setImageMatrix takes effect only with the MATRIX scale type.
        iv.setScaleType(ImageView.ScaleType.MATRIX);          // required
        iv.setImageMatrix(matrix);
    }

    /**
     * Keeps each event and feeds its values to sensor_data. Once both types have arrived, every
     * later event recomputes the camera coordinates; while the stamp waits for a tap it is turned
     * by the negated roll, e.g. a roll of 0.5 rad gives about -28.6 degrees.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        switch(type) {
            case Sensor.TYPE_ACCELEROMETER: {
                last_accel = event;
                sensor_data.updateAccelerometer(last_accel.values);
                break;
            }
            case Sensor.TYPE_MAGNETIC_FIELD: {
                last_magne = event;
                sensor_data.updateMagneticField(last_magne.values);
                break;
            }
            default:
                break;
        }
        if (last_accel != null && last_magne != null) {
            sensor_data.updateCameraCoordinates(getApplicationContext());
            CameraCoordinates code = sensor_data.getCameraCoordinates();
            LogWrapper.d(LOG_TAG, "Roll:" + Math.toDegrees(code.getRoll()));
            if (mStampGetLayout.getVisibility() == View.VISIBLE &&
                    mUIState == UI_UN_STAMP) {
                rotateStamp((ImageView)findViewById(R.id.stamp_image), (float)Math.toDegrees(-code.getRoll()));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 取得ボタン
    public void onClickGetStamp(View v) {
        if (!isProc) {
            isProc = true;
            if (mUIState == UI_UN_STAMP) {
                setStamped(getWaitSpot, rotate);
                //最後のスタンプか
                if (isCompleate(mStampRallyId)) {
                    LogWrapper.d(LOG_TAG, "go to uiCtrlTappedNoButton from onClickGetStamp");
                    uiCtrlTappedNoButton();
                    getWaitSpot = "";
                }
                else {
                    LogWrapper.d(LOG_TAG, "go to uiCtrlTapped from onClickGetStamp");
                    uiCtrlTapped();
                }
            }
            isProc = false;
        }
    }

    // スタンプ画面閉じるボタン
    public void onClickStampClose(View v) {
        if (!isProc) {
            isProc = true;
            uiCtrlInit();
            getWaitSpot = "";
            isProc = false;
        }
    }

    // スタンプコンプリート画面キャンペーンボタン
    public void onClickCampaign(View v) {
        // イベントチェック
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }

        if (!isProc) {
            isProc = true;
            ArrayList<CompleteBean> compList = mStamprallyInfo.getCompleteList();
            if(compList.size()!=0){
                CompleteBean compBean = compList.get(0);
                String url = compBean.getWebsite();
                if(!TextUtils.isEmpty(url)){
                    openBrowser(url);
                }
            }
            mAnalytics.setScreenName(this, mScreenMode);
            mAnalytics.logStampRallyEvent(ContentType.TAP_DETAIL_CAMPAIGN,
                    mStamprallyInfo.getName() + "_" +
                            mStamprallyInfo.getStamprallyId());

            isProc = false;
        }
    }

    protected void openBrowser(final String url) {
        // ダイアログで、URLを確認する。
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String targetUrl = url;
                    if (!targetUrl.toLowerCase().startsWith("http")) {
                        targetUrl = "http://" + targetUrl;
                    }
                    Uri uri = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
                // イベントアンロック
                EventUtils.setEventLockedAllFlg(false);
            }
        };

        CustomDialogFragment cgf = new CustomDialogFragment(CustomDialogFragment.DialogType.DIALOG_YES_NO,
                listener, listener);
        Bundle args = new Bundle();
        args.putString("message",
                getString(R.string.message_out_website));
        cgf.setArguments(args);

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.add(cgf, null);
        // Allowing state loss lets the dialog be added even after the activity state has been
        // saved.
        fm.commitAllowingStateLoss();
    }

    // コンプリートクローズボタン
    public void onClickCompClose(View v) {
        uiCtrlGoneCompleate();
    }

    /**
     * Linear search of mContentsList for the first bean matching both ids. Null comes back for an
     * empty id or no match.
     */
    protected StamprallyMediaBean getContentsData(String stamprallyId, String spotId) {
        LogWrapper.d(LOG_TAG, "getContentsData");
        StamprallyMediaBean ret = null;
        if (TextUtils.isEmpty(stamprallyId) || TextUtils.isEmpty(spotId)) {
            return ret;
        }

        for (StamprallyMediaBean bean : mContentsList) {
            if (bean.getStamprallyId().equals(stamprallyId)
                    && bean.getSpotId().equals(spotId)) {
                ret = bean;
                break;
            }
        }
        return ret;
    }

    /**
     * True when the database already holds a pass for this spot in the current rally.
     */
    private boolean isStamped(String spotID) {
        boolean ret = stampHelper.isCheckPointPass(mStampRallyId, spotID);
        return ret;
    }

    /**
     * Trusts the stored complete flag first. Otherwise it counts pairs of checkpoint and pass with
     * equal spot ids; with 3 checkpoints and passes for all 3 the count is 3, equal to the list
     * size, so the flag is stored and true returned. All lookups use the field mStampRallyId.
     */
    private boolean isCompleate (String stamprallyId) {
        LogWrapper.d(LOG_TAG, "isCompleate");
        boolean ret = stampHelper.isStamprallyComplete(mStampRallyId);
        if(!ret)
        {
            ArrayList<CheckpointPassBean> passedList =
                (ArrayList<CheckpointPassBean>)stampHelper.getCheckPointPassList(mStampRallyId);
            if (passedList == null || passedList.size() == 0) {
                return false;
            }

            int matchedNum = 0;
            for(CheckpointBean checkPoint : mStamprallyInfo.getRelStampCheckList()) {
                for(CheckpointPassBean passBean : passedList) {
                    if(checkPoint.getSpotId().equals(passBean.getSpotId())){
                        matchedNum++;
                    }
                }
            }

            if( matchedNum == mStamprallyInfo.getRelStampCheckList().size()){
                stampHelper.setStamprallyComplete(mStampRallyId);
                ret = true;
            }
        }
        LogWrapper.d(LOG_TAG, "isCompleate:" + ret);
        return ret;
    }

    /**
     * Takes the display order of the last checkpoint matching the spot, or 0 with no match. The
     * pass is saved locally before the stamp-send loader is restarted with it, and then the get
     * event is logged.
     */
    private void setStamped(String spotID, float rotate) {
        LogWrapper.d(LOG_TAG, "setStamped:" + spotID);

        int order = 0;
        for(CheckpointBean checkPoint : mStamprallyInfo.getRelStampCheckList()) {
            if(checkPoint.getSpotId().equals(spotID)){
                order = checkPoint.getDispOrder();
            }
        }

        CheckpointPassBean bean = new CheckpointPassBean();
        bean.setSpotId(spotID);
        bean.setStamprallyId(mStampRallyId);
        bean.setDispOrder(order);
        bean.setStampRotate(rotate);
        stampHelper.setCheckPointPass(mStampRallyId, bean);

        // スタンプ情報をサーバへ送信
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TAG_CHECKPOINT_PASS, bean);
        getLoaderManager().restartLoader(LOADER_ID_GET_STAMP, args, this);

        sendGetTracker(mStamprallyInfo);
    }

    /**
     * OK closes the screen; the dialog gets an empty argument bundle.
     */
    private void showErrorDialogAndFinish(ErrorType type) {
        LogWrapper.d(LOG_TAG, "showErrorDialogAndFinish reason:" + type);
        Bundle bundle2 = new Bundle();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishFragmentActivity();
            }
        };
        CustomDialogFragment cgf = new CustomDialogFragment(DialogType.ERROR_DIALOG_OK, type, listener);
        cgf.setArguments(bundle2);

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.add(cgf, null);
        fm.commitAllowingStateLoss();
    }

    /**
     * The listener does nothing, so the screen stays open after OK.
     */
    private void showErrorDialog(ErrorType type) {
        LogWrapper.d(LOG_TAG, "showErrorDialog reason:" + type);
        Bundle bundle2 = new Bundle();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        CustomDialogFragment cgf = new CustomDialogFragment(DialogType.ERROR_DIALOG_OK, type, listener);
        cgf.setArguments(bundle2);

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.add(cgf, null);
        fm.commitAllowingStateLoss();
    }

    /**
     * Both callbacks reach the UI only through mDispCtrlHander and runOnUiThread.
     */
    private IDetectMarkerListener mDetectMarkerListener = new IDetectMarkerListener() {
        @Override
        public void unDetect(String sramprallyId, String spotId) {
            // Null ids are ignored; otherwise the tracked spot is cleared and the not-detected
            // overlay is shown again.
            if(sramprallyId == null || spotId == null) return;
            LogWrapper.d(LOG_TAG, "unDetect(" + sramprallyId + "/" + spotId + ")");
            mDetectedSpotId = null;
            mDispCtrlHander.sendEmptyMessage(UNDETECT_MARKER);
        }

        @Override
        public void detect(String stamprallyId, String spotId) {
            LogWrapper.d(LOG_TAG, "detect(" + stamprallyId + "/" + spotId + ")");
            // Reacts only to a change of spot: detections A, A, B give two DETECT_MARKER messages
            // and two content loads.
            if (mDetectedSpotId == null || !spotId.equals(mDetectedSpotId)) {
                mDetectedSpotId = spotId;
                mDispCtrlHander.sendEmptyMessage(DETECT_MARKER);
                BizArNativeLib.nativeSetDispMode(0);

                final Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_TAG_STAMPRALLY_ID, stamprallyId);
                bundle.putString(BUNDLE_TAG_CHECKPOINT_ID, spotId);
                // restartLoader drops any content load still running for a previous spot, so
                // onLoadFinished only ever sees the latest detected spot. Like the UI change, it
                // runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getLoaderManager().restartLoader(LOADER_ID_GET_CONTENTS, bundle, StampCodeActivity.this);
                    }
                });
            }
        }
    };

    /**
     * Logs the stamp get under the label name_id of the rally.
     */
    private void sendGetTracker(StamprallyInfoBean stamprallyInfo) {
        if (mAnalytics != null) {
            mAnalytics.setScreenName(this, mScreenMode);
            mAnalytics.logStampRallyGetEvent(ContentType.TAP_LOAD_STAMP_GET,
                    stamprallyInfo.getName() + "_" + stamprallyInfo.getStamprallyId());
        }
    }

    /**
     * Logs the completion under the same name_id label; called from uiCtrlCompleate.
     */
    private void sendCompTracker(StamprallyInfoBean stamprallyInfo) {
        if (mAnalytics != null) {
            mAnalytics.setScreenName(this, mScreenMode);
            mAnalytics.logStampRallyCompleteEvent(ContentType.TAP_LOAD_STAMP_COMPLETE,
                    stamprallyInfo.getName() + "_" + stamprallyInfo.getStamprallyId());
        }
    }
}
