/*
 * Hosts the AR camera screen. It checks camera permission, picks a camera preview size, and runs
 * loader 402 to prepare the content list and renderer in the background. On success it attaches a
 * camera surface and a GL view. Renderer callbacks for marker detect/undetect, movie end and
 * initialization completion are posted through DispCtrlHandler, which updates the button strip,
 * guide and progress overlay. A projection/overlay display mode is switched by the Full and Marker
 * buttons and pushed to the native library. The isProc busy flag is shared by taps, the Back key
 * and both loaders so that only one operation runs at a time.
 */
package jp.co.jaltavik.arwalker2.ui.ar;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.taskloader.CaptureAtl;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.taskloader.InitARTKTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IDetectMarkerListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IInitializeCompletionListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IMovieEventListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.camera.CameraSurface;
import jp.co.jaltavik.arwalker2.ui.camera.CameraUtil;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * ARウィンドウアクティビティ
 */
public class ArDrawActivity extends BaseFragmentActivity implements
        LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode, View.OnClickListener {
    private static final String LOG_TAG = ArDrawActivity.class.getSimpleName();

    private static final boolean IS_CONFIRM = false;
    /**
     * Bundle keys are shared by two things: the loader argument bundles built in initARTK and
     * onClickCapture, and the DETECT_MARKER message payload read in DispCtrlHandler.
     */
    private static final String BUNDLE_KEY_CHANNELID = "channelId";
    private static final String BUNDLE_KEY_CONTENTSID = "contentsId";
    private static final String BUNDLE_KEY_HASHTAG = "hashTag";
    private static final String BUNDLE_KEY_WIDTH = "width";
    private static final String BUNDLE_KEY_HEIGHT = "height";
    private static final String BUNDLE_KEY_CPARAM = "cparam";

    // 表示モード
    private static final int DISPMODE_PROJECTION = 0;
    private static final int DISPMODE_OVERLAY = 1;

    /**
     * The current display mode. OVERLAY is entered only through the Full button. While it is set,
     * detect callbacks post no marker UI update, uiCtrlNone does nothing, and Back behaves like
     * the Marker button.
     */
    private int mDispMode = DISPMODE_PROJECTION;

    // ハンドラメッセージ
    private static final int DETECT_MARKER = 1;
    /**
     * These are the message codes for DispCtrlHandler. Each handled case first removes any queued
     * messages with the same code, so a burst of one kind collapses into a single UI update.
     */
    private static final int UNDETECT_MARKER = 2;
    private static final int STOP_MOVIE = 3;
    private static final int INIT_COMP = 4;

    // Layers
    private FrameLayout mMainLayout;

    // Views
    private View mGuideLayout;
    private ImageButton mFullBtn;            // フルボタン
    private ImageButton mMarkerBtn;        // マーカーボタン
    private ImageButton mPlayBtn;            // プレイボタン
    private ImageButton mPauseBtn;            // ポーズボタン
    private ImageButton mCaptureBtn;        // キャプチャーボタン
    private ImageButton mWebLinkBtn;        // WEBリンクボタン
    private View mButtonLayout;
    private RelativeLayout mNavigationBar;
    private ProgressBar mLoadPregressBar;    // ロードプログレスバー
    private GLSurfaceView mGlView;
    private CameraSurface mCamSurface;
    private IRenderer mRenderer;

    /**
     * Set in onCreateLoader for ID 402 so that onLoadFinished can take the content list and
     * renderer from it. It is nulled after a successful load.
     */
    private InitARTKTaskloader initARTKAtl = null;
    /**
     * Stays null until the init loader succeeds. getContents iterates it, so lookups must only
     * happen after that point.
     */
    private ArrayList<ContentBean> mContentsList = null;
    private String mChannelId = null;
    /**
     * Holds the marker pair currently treated as shown. The detect callback or the Marker button
     * sets it. The undetect callback, the Marker button's no-match path and onResumeExec clear it.
     */
    private String mDetectedChannelId = null;
    private String mDetectedContentsId = null;

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity. Every UI change requested by renderer callbacks runs there.
     */
    private Handler mDispCtrlHander = new DispCtrlHandler(this);
    RelativeLayout mProgress;

    /**
     * Takes the value UI_NONE, UI_MARKER or UI_FULL. Both uiCtrlMarker variants read it to choose
     * between the full layout and the marker layout.
     */
    private int mUIState = 0;

    private static final int UI_NONE = 0;
    private static final int UI_MARKER = 1;
    private static final int UI_FULL = 2;

    private CaptureAtl captureAtl = null;
    /**
     * The busy flag. Taps, Back and autofocus are ignored while it is true. The init loader holds
     * it until onLoadFinished. Capture holds it until an empty result, a failed media scan,
     * onActivityResult with request code 40 or 50, or the next onResumeExec clears it.
     */
    private boolean isProc = false;
    private Analytics mAnalytics = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogWrapper.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Window wnd = getWindow();
        // Window flags and requestWindowFeature are applied before setContentView.
        // requestWindowFeature throws if it is called after content has been set.
        wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Native code receives rotation, pixel size and density here, once per creation, before
        // any native start.
        updateNativeDisplayParameters();

        // UI要素を設定
        setContentView(R.layout.activity_ar);
        mNavigationBar = (RelativeLayout) findViewById(R.id.navigationbar);

        RelativeLayout parent = (RelativeLayout) findViewById(R.id.ar_top_layout);
        // The progress overlay is inflated into ar_top_layout so that the lookup of progress_view
        // on the next line finds it.
        this.getLayoutInflater().inflate(R.layout.layout_progress_view,
                parent);
        mProgress = (RelativeLayout) findViewById(R.id.progress_view);

        // Must follow setContentView because it looks up every view. It hides all action buttons
        // and the guide until a marker is found.
        uiCtrlInit();
        // The progress overlay stays visible until an INIT_COMP message or a failed init load
        // hides it.
        mProgress.setVisibility(View.VISIBLE);

        // hide status bar
        try {
            // A failure here is ignored. The title feature and the action bar are removed
            // separately.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {}

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The channel ID passed to the init loader. If it is empty, onCreateLoader creates no init
        // loader.
        mChannelId = getIntent().getStringExtra("key_channel_id");
        LogWrapper.d(LOG_TAG, "mChannelId : " + mChannelId);

        // nativeCreate is paired with nativeDestroy in onDestroy. nativeStart and nativeStop
        // bracket each resume/pause cycle.
        BizArNativeLib.nativeCreate(this);

        // Analytics 初期化
        mAnalytics = new Analytics(this);
        mAnalytics.setScreenName(this, ScreenName.AR_LOAD);
    }

    // ONLY onCreate()
    private void updateNativeDisplayParameters() {
        LogWrapper.d(LOG_TAG, "updateNativeDisplayParameters");

        // getRotation returns a Surface rotation constant (quarter turns from 0 to 3). Width and
        // height are the current pixel metrics, so they swap with orientation.
        Display d = getWindowManager().getDefaultDisplay();
        int orientation = d.getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int dpi = dm.densityDpi;
        LogWrapper.d(LOG_TAG, "Display (" + w + "px/" + h + "px[" + dpi + "dpi])");

        BizArNativeLib.nativeDisplayParametersChanged(orientation, w, h, dpi);
    }

    /*
     * 別 Activity からの IF
     */

    /**
     * Pop Activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogWrapper.i(LOG_TAG, "onActivityResult(" + requestCode + "/" + resultCode + ")");

        // Result code 2 from any child activity stores key_offline as true and closes this screen.
        // The request-code check below still runs afterwards.
        if (resultCode == 2) {
            Util.setPreferences(getApplicationContext(), "key_offline", true);
            finishFragmentActivity();
        }

        // Only request codes 40 and 50 release the busy flag here. super is called last so that
        // fragments still get their results.
        if (requestCode == 40 || requestCode == 50) {
            isProc = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Lifecycle
     */
    @Override
    public void onStart() {
        super.onStart();
        // The analytics screen name is set again on every start, including returns from child
        // activities.
        mAnalytics.setScreenName(this, ScreenName.AR_LOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check CAMERA Permission
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without camera permission, the request is made with code 2 and onResumeExec is
            // skipped. The result callback only handles denial, so setup runs on a later onResume
            // once the permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    2);
        } else {
            onResumeExec();
        }
    }

    protected void onResumeExec() {

        // Clears a busy flag left from before the pause, such as a capture that opened the preview
        // screen.
        isProc = false;

        if (!CheckLocale.changedLanguage(this)) {

            // The whole setup is skipped when CheckLocale reports a language change. Otherwise
            // nativeStart runs before the camera and loader are created, and nativeStop in onPause
            // balances it.
            BizArNativeLib.nativeStart();

            // Each resume rebuilds the renderer. So the mode returns to projection and the
            // previous marker is forgotten. uiCtrlNone can then show the guide, because the mode
            // is no longer overlay.
            mDispMode = DISPMODE_PROJECTION;
            mDetectedChannelId = null;
            mDetectedContentsId = null;
            uiCtrlNone();

            // A null size means either there are no camera parameters (an error dialog is already
            // shown) or there is no suitable preview size. In both cases no surface or loader is
            // created.
            Camera.Size prevSize = getVideoDetectSize();
            if (prevSize != null) {
                createCameraSurface(prevSize);

                // getCameraParamFile may return null after showing the camera error. initARTK
                // still runs, but onCreateLoader then builds no loader because the path is empty.
                String cparamFile = getCameraParamFile(prevSize);
                initARTK(mChannelId, prevSize.width, prevSize.height, cparamFile);
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are read on focus change rather than in onCreate, where views are not yet laid
        // out and getHeight returns 0. This runs on both gaining and losing focus. It sends the
        // display height, zero, the navigation bar height and the button strip height.
        int navigationbarHeight = mNavigationBar.getHeight();
        int buttonLayoutHeight = this.findViewById(R.id
                .buttonLayout).getHeight();
        LogWrapper.i(LOG_TAG,"navigationbarHeight"+navigationbarHeight);
        LogWrapper.i(LOG_TAG,"buttonLayoutHeight"+buttonLayoutHeight);
        LogWrapper.i(LOG_TAG,"getDisplaySize"+getDisplaySize().y);
        BizArNativeLib.nativeSetContentsViewHeight(
                getDisplaySize().y,
                0,
                navigationbarHeight,
                buttonLayoutHeight);
    }

    @Override
    protected void onPause() {
        LogWrapper.i(LOG_TAG, "onPause");

        // Teardown order: pause the renderer and GL view, detach the renderer listener so no
        // further detect callbacks reach the activity, stop the renderer and drop it, then remove
        // the views.
        if (mRenderer != null) {
            mRenderer.onPause(mGlView);
        }

        if (mGlView != null) {
            mGlView.onPause();
        }

        if (mRenderer != null) {
            mRenderer.setListener(null);
            mRenderer.onPause(mGlView);
            mRenderer.onStop();
            mRenderer = null;
        }

        // Removing both views lets the next successful init load add a fresh camera surface and GL
        // view without stacking them on the old ones.
        mMainLayout.removeView(mGlView);
        mMainLayout.removeView(mCamSurface);

        // nativeStop mirrors nativeStart in onResumeExec. The progress overlay is hidden so it is
        // not left over after a pause mid-load.
        BizArNativeLib.nativeStop();

        mProgress.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogWrapper.i(LOG_TAG, "onDestroy");

        // All four handler message codes are purged before native teardown, so no queued UI update
        // runs against a destroyed screen.
        mDispCtrlHander.removeMessages(DETECT_MARKER);
        mDispCtrlHander.removeMessages(UNDETECT_MARKER);
        mDispCtrlHander.removeMessages(STOP_MOVIE);
        mDispCtrlHander.removeMessages(INIT_COMP);

        // nativeDestroy mirrors nativeCreate in onCreate.
        BizArNativeLib.nativeDestroy();

        super.onDestroy();
    }

    private Camera.Size getVideoDetectSize() {
        LogWrapper.d(LOG_TAG, "setVideoDetectSize");

        Camera.Size prevSize = null;
        // Upper bound passed as maxSize to CameraUtil.getOptimalPreviewSize, together with the
        // supported sizes and the display target size.
        int maxSize = 720;
        Camera.Parameters params = CameraUtil.getCameraParams();

        // With no camera parameters, an error dialog is shown whose OK finishes the activity, and
        // null is returned.
        if (params == null) {
            showErrorDialogAndFinish(CustomDialogFragment.ErrorType.ERROR_CAMERA);
        } else {
            List<Camera.Size> prevSizes = params.getSupportedPreviewSizes();
            Point targetSize = Util.getDisplayTargetSize(this);
            prevSize = CameraUtil.getOptimalPreviewSize(prevSizes, targetSize, maxSize);

            if (prevSize != null) {
                // The caller reuses the returned width and height for the camera surface and for
                // the init loader arguments.
                params.setPreviewSize(prevSize.width, prevSize.height);

                LogWrapper.i(LOG_TAG, "Preview Size(" + prevSize.width + "/" + prevSize.height + ")");
            } else {
                LogWrapper.i(LOG_TAG, "Preview Size is null.");
            }
        }

        return prevSize;
    }

    private void createCameraSurface(Camera.Size prevSize) {
        // A new surface is built on every resume with the chosen preview size. It is attached to
        // mMainLayout only when the init load succeeds.
        mCamSurface = new CameraSurface(this);
        mCamSurface.prevSizeWidth = prevSize.width;
        mCamSurface.prevSizeHeight = prevSize.height;

        // A tap anywhere on the main layout requests autofocus, unless the screen is busy with
        // init or capture. The flag is set and cleared around the synchronous call.
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProc) {
                    isProc = true;
                    LogWrapper.d(LOG_TAG, "onClick[Display]");
                    mCamSurface.doAutoFocus();
                    isProc = false;
                }
            }
        });
    }

    private String getCameraParamFile(Camera.Size prevSize) {
        String cameraParamFile = null;

        // The parameter file depends on both the preview size and the current configuration
        // orientation. A null result shows the camera error.
        int orientation = this.getResources().getConfiguration().orientation;
        cameraParamFile = CameraUtil.getCameraParameterFilePath(getApplicationContext(), prevSize, orientation);

        if (cameraParamFile == null) {
            showErrorDialogAndFinish(CustomDialogFragment.ErrorType.ERROR_CAMERA);
        }

        return cameraParamFile;
    }

    private void initARTK(String channelId, int width, int height, String cparamFile) {
        // These values are read back in onCreateLoader. restartLoader with ID 402 starts a new
        // init load even if an earlier one with that ID exists.
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_CHANNELID, channelId);
        args.putInt(BUNDLE_KEY_WIDTH, width);
        args.putInt(BUNDLE_KEY_HEIGHT, height);
        args.putString(BUNDLE_KEY_CPARAM, cparamFile);

        getLoaderManager().restartLoader(402, args, this);
    }

    /**
     * Click Close Button
     */
    public void onClickClose(View view) {
        // Setting isProc before finishing ignores repeated taps. The navigation close button
        // reaches this method through onClick.
        if (!isProc) {
            isProc = true;
            finishFragmentActivity();
        }
    }

    private void finishFragmentActivity() {
        finish();
        // Must follow finish() to replace the exit animation with the two given resources.
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_bottom);
    }

    /**
     * Full Display Button 押下
     */
    public void onClickChgDispModeFull(View v) {
        LogWrapper.d(LOG_TAG, "onClickChgDispModeFull");
        if (isProc) {
            LogWrapper.d(LOG_TAG, "onClickChgDispModeFull return");
        } else {
            isProc = true;
            // With no detected marker the tap is ignored. Otherwise the mode switches to overlay,
            // the full layout is shown, and native code is told which channel and contents to
            // display.
            if (TextUtils.isEmpty(mDetectedChannelId)) {
                isProc = false;
            } else {
                mDispMode = DISPMODE_OVERLAY;

                uiCtrlFull();

                BizArNativeLib.nativeSetDispModeFull(mDispMode, mDetectedChannelId, mDetectedContentsId);

                isProc = false;
            }
        }
    }

    /**
     * Marker Display Button 押下
     */
    public void onClickChgDispModeMarker(View v) {
        LogWrapper.d(LOG_TAG, "onClickChgDispModeMarker");

        if (isProc) {
            LogWrapper.d(LOG_TAG, "onClickChgDispModeMarker return");

        } else {
            isProc = true;
            // The mode is set before uiCtrlNone below, because that method does nothing in overlay
            // mode.
            mDispMode = DISPMODE_PROJECTION;

            boolean detect = false;

            // The current marker is read from native code instead of the cached IDs. A pair counts
            // only when both IDs are non-empty and a loaded ContentBean matches it. If native code
            // reports a pair absent from the list, the state is cleared and the guide is shown.
            String channelId = BizArNativeLib.nativeGetDetectChannelId();
            String contentsId = BizArNativeLib.nativeGetDetectContetsId();

            if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(contentsId)) {
                ContentBean bean = getContents(channelId, contentsId);
                if (bean != null) {
                    detect = true;
                    mDetectedChannelId = channelId;
                    mDetectedContentsId = contentsId;
                }
            }

            if (detect) {
                // Recording UI_MARKER makes uiCtrlMarkerForButton build the marker layout rather
                // than the full one.
                mUIState = UI_MARKER;
                uiCtrlMarkerForButton(channelId, contentsId);
            } else {
                mDetectedChannelId = null;
                mDetectedContentsId = null;
                mUIState = UI_NONE;
                uiCtrlNone();
            }

            // Native code gets the projection mode on both branches, after the UI has been
            // updated.
            BizArNativeLib.nativeSetDispMode(mDispMode);

            isProc = false;
        }
    }

    /**
     * WebLink(単独) Button押下
     */
    public void onClickWeblink(View v) {
        LogWrapper.d(LOG_TAG, "onClickWeblink");

        if (!isProc) {
            isProc = true;
            // Looks up the current marker's content. The browser is opened only when the tapped
            // view is the web link button and a bean exists. Every path releases isProc.
            ContentBean bean= getContents(mDetectedChannelId, mDetectedContentsId);

            if (bean != null) {
                if (v.equals(mWebLinkBtn)) {
                    // The button is hidden when the website is empty (uiCtrlPic1Visible,
                    // endPreload), so this is normally reached with a non-empty URL string.
                    String tmpUrl = bean.getWebsite();

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpUrl));
                    startActivity(i);
                    isProc = false;

                } else {
                    isProc = false;
                }
            } else {
                isProc = false;
            }
        }
    }

    /**
     * Pause Button 押下
     */
    public void onClickPause(View v) {
        LogWrapper.d(LOG_TAG, "onClickPause");

        if (!isProc) {
            isProc = true;
            // The buttons swap only when a renderer exists, and the flag is cleared either way.
            // onClickPlay mirrors this in reverse.
            if (mRenderer != null) {
                mRenderer.pause();
                mPauseBtn.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
            }
            isProc = false;
        }
    }

    /**
     * Play Button 押下
     */
    public void onClickPlay(View v) {
        LogWrapper.d(LOG_TAG, "onClickPlay");

        if (!isProc) {
            isProc = true;
            if (mRenderer != null) {
                mRenderer.play();
                mPauseBtn.setVisibility(View.VISIBLE);
                mPlayBtn.setVisibility(View.GONE);
            }
            isProc = false;
        }
    }

    /**
     * Capture Button 押下
     */
    public void onClickCapture(View v) {
        LogWrapper.d(LOG_TAG, "onClickCapture");
        if (!isProc) {
            isProc = true;
            // hashTag stays an empty string when no content matches the cached IDs, for example
            // after an undetect.
            ContentBean bean = getContents(mDetectedChannelId, mDetectedContentsId);
            String hashTag = "";
            if (bean != null) {
                hashTag = bean.getHashTag();
            }

            final LoaderManager manager = getLoaderManager();
            // Any earlier capture loader is destroyed so that restartLoader builds a new
            // CaptureAtl from these arguments. isProc stays true after this method returns.
            Loader loader = manager.getLoader(403);
            if (loader != null) {
                manager.destroyLoader(403);
            }

            Bundle args = new Bundle();
            args.putString(BUNDLE_KEY_CHANNELID, mDetectedChannelId);
            args.putString(BUNDLE_KEY_CONTENTSID, mDetectedContentsId);
            args.putString(BUNDLE_KEY_HASHTAG, hashTag);

            manager.restartLoader(403, args, this);

            // Analytics
            mAnalytics.setScreenName(this, ScreenName.AR_LOAD);
            // The event label joins the two IDs with an underscore, such as "A_1" for channel A
            // and contents 1.
            mAnalytics.logArMovieEvent(ContentType.CAPTURE_AR, mDetectedChannelId + "_" + mDetectedContentsId);
        }
    }


    /**
     * ＵＩ 初期化
     */
    private void uiCtrlInit() {
        // Navigationbar setting
        mNavigationBar.setBackgroundResource(R.color.arview_color);
        // Navigation bar setup: the title is set, the back button is hidden, and the close button
        // is routed to this activity's onClick.
        TextView title = (TextView) findViewById(R.id.navigation_title);
        title.setText(R.string.nav_ar);

        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.GONE);

        ImageButton navigation_close = (ImageButton) findViewById(R.id.navigation_close);
        navigation_close.setOnClickListener(this);

        // Every control starts hidden. INVISIBLE keeps its layout space, while GONE (the Marker
        // button) takes none.
        mMainLayout = (FrameLayout) findViewById(R.id.ar_main_layout);

        // The guide is shown only after the init load succeeds or when uiCtrlNone runs.
        mGuideLayout = findViewById(R.id.guide_layout);
        mGuideLayout.setVisibility(View.INVISIBLE);

        mFullBtn = (ImageButton) findViewById(R.id.ar_full_btn);
        mFullBtn.setVisibility(View.INVISIBLE);

        mMarkerBtn = (ImageButton) findViewById(R.id.ar_marker_btn);
        mMarkerBtn.setVisibility(View.GONE);

        mPlayBtn = (ImageButton) findViewById(R.id.ar_play_btn);
        mPlayBtn.setVisibility(View.INVISIBLE);

        mPauseBtn = (ImageButton) findViewById(R.id.ar_pause_btn);
        mPauseBtn.setVisibility(View.INVISIBLE);

        mCaptureBtn = (ImageButton) findViewById(R.id.ar_capture_btn);
        mCaptureBtn.setVisibility(View.INVISIBLE);

        mWebLinkBtn = (ImageButton) findViewById(R.id.ar_weblink_btn);
        mWebLinkBtn.setVisibility(View.INVISIBLE);

        mButtonLayout = findViewById(R.id.buttonLayout);
        mButtonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * UI制御 マーカー認識時
     */
    private void uiCtrlMarker(String detectedChannelId, String detectedContentsId) {
        LogWrapper.d(LOG_TAG, "uiCtrlMarker");

        // Runs from the DETECT_MARKER message with that message's IDs. In the full state it
        // re-applies the full layout. Otherwise it hides the guide and shows the button strip
        // unrotated.
        if (mUIState == UI_FULL) {
            uiCtrlFull();
        } else {
            // Visibility制御
            mGuideLayout.setVisibility(View.INVISIBLE);

            ContentBean bean = getContents(detectedChannelId, detectedContentsId);
            // Only content type 0 sets the capture and web link buttons here. For any other type
            // those buttons keep their current state.
            if (bean.getMedia().getContentType() == 0) {
                uiCtrlPic1Visible(bean);
            }

            mButtonLayout.setVisibility(View.VISIBLE);
            // ボタンの角度
            setBtnRotation(0);

            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    private void uiCtrlMarkerForButton(String detectedChannelId, String detectedContentsId) {
        // Same as uiCtrlMarker, but it also restores the Full button and hides the Marker button.
        // It is used when the Marker button leaves overlay mode.
        LogWrapper.d(LOG_TAG, "uiCtrlMarker");

        if (mUIState == UI_FULL) {
            uiCtrlFull();
        } else {
            mFullBtn.setVisibility(View.VISIBLE);
            mMarkerBtn.setVisibility(View.GONE);
            mGuideLayout.setVisibility(View.INVISIBLE);

            ContentBean bean = getContents(detectedChannelId, detectedContentsId);
            if (bean.getMedia().getContentType() == 0) {
                uiCtrlPic1Visible(bean);
            }

            mButtonLayout.setVisibility(View.VISIBLE);
            // ボタンの角度
            setBtnRotation(0);

            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * UI制御 フルボタン押下時
     */
    private void uiCtrlFull() {
        LogWrapper.d(LOG_TAG, "uiCtrlFull");
        // Visibility制御
        mFullBtn.setVisibility(View.GONE);
        // Full layout: Marker replaces Full, all action buttons rotate to 90 degrees, and the
        // navigation bar is GONE.
        mMarkerBtn.setVisibility(View.VISIBLE);
        mGuideLayout.setVisibility(View.INVISIBLE);

        mButtonLayout.setVisibility(View.VISIBLE);
        // ボタンの角度
        setBtnRotation(90);

        // ナビゲーション バーを非表示に
        mNavigationBar.setVisibility(View.GONE);
    }

    /**
     * UI制御 マーカー非検出時
     */
    private void uiCtrlNone() {
        LogWrapper.d(LOG_TAG, "uiCtrlNone");

        // In overlay mode this is a no-op, so an undetect while in full view keeps the content
        // screen. Otherwise every action button and the strip are GONE, and the guide and
        // navigation bar are shown.
        if (mDispMode != DISPMODE_OVERLAY) {
            // Visibility制御
            mFullBtn.setVisibility(View.GONE);
            mMarkerBtn.setVisibility(View.GONE);
            mGuideLayout.setVisibility(View.VISIBLE);

            mPlayBtn.setVisibility(View.GONE);
            mPauseBtn.setVisibility(View.GONE);
            mWebLinkBtn.setVisibility(View.GONE);
            mCaptureBtn.setVisibility(View.GONE);

            mButtonLayout.setVisibility(View.GONE);
            // ボタンの角度
            setBtnRotation(0);

            // ナビゲーション バーを表示に
            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * UI制御 共通
     */
    private void uiCtrlPic1Visible(ContentBean bean) {
        LogWrapper.d(LOG_TAG, "uiCtrlPic1Visible");
        // A capture flag of 1 hides the capture button and any other value shows it. An empty
        // website hides the web link button. Play and Full are INVISIBLE, while Pause and Marker
        // are GONE.
        int captureFlg = bean.getCaptureFlag();
        if (captureFlg == 1) {
            mCaptureBtn.setVisibility(View.INVISIBLE);
        } else {
            mCaptureBtn.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(bean.getWebsite())) {
            mWebLinkBtn.setVisibility(View.INVISIBLE);
        } else {
            mWebLinkBtn.setVisibility(View.VISIBLE);
        }

        mPlayBtn.setVisibility(View.INVISIBLE);
        mPauseBtn.setVisibility(View.GONE);
        mFullBtn.setVisibility(View.INVISIBLE);
        mMarkerBtn.setVisibility(View.GONE);

        mButtonLayout.setVisibility(View.VISIBLE);
        // ボタンの角度
        setBtnRotation(0);

        mNavigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * UI制御 動画再生終了時
     */
    private void uiCtrlStop() {
        // Visibility制御
        if (mButtonLayout.getVisibility() == View.VISIBLE) {
            // Applies only while the button strip is visible. After a movie ends, Play replaces
            // Pause.
            mPauseBtn.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
        }
    }

    private void uiCtrlInitComp() {
        // Runs from the INIT_COMP message once the renderer reports initialization. It hides the
        // progress overlay shown since onCreate.
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    private ContentBean getContents(String channelId, String contentsId) {
        LogWrapper.d(LOG_TAG, "getContents(" + channelId + "/" + contentsId + ")");
        // A linear scan that returns the first bean whose channel ID and media content ID equal
        // the arguments. It returns null on no match, including null arguments, since equals(null)
        // is false. For example, with list [(A,1),(A,2)], a query for (A,2) returns the second
        // bean.
        ContentBean ret = null;

        for (ContentBean bean : mContentsList) {
            if (bean.getChannelId().equals(channelId)) {
                if (bean.getMedia().getContentId().equals(contentsId)) {
                    ret = bean;
                    break;
                }
            }
        }

        return ret;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogWrapper.i(LOG_TAG, "onKeyDown");

        // Back is consumed on key down only while busy. When idle it returns false without calling
        // super. Either way, the Back action itself happens in onKeyUp.
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isProc) {
                    ret = true;
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back never reaches super and always returns true, so the default finish never runs. When
        // idle, overlay mode clicks the Marker button to return to projection, and any other mode
        // closes the screen. While busy, Back is ignored.
        boolean ret = true;

        LogWrapper.i(LOG_TAG, "onKeyUp");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isProc) {
                    if (mDispMode == DISPMODE_OVERLAY) {
                        mMarkerBtn.performClick();
                    } else {
                        finishFragmentActivity();
                    }
                    ret = true;
                }
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }

    /*
     * TaskLoader
     */
    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);

        Loader<Integer> loader = null;

        // Init loader: shows progress and sets isProc, which onLoadFinished clears. It needs a
        // non-empty channel ID and camera parameter path, otherwise no loader is returned.
        if (id == 402) {
            LogWrapper.d(LOG_TAG, "LOADER_ID_INIT");

            mProgress.setVisibility(View.VISIBLE);
            isProc = true;
            String ChannelID = args.getString(BUNDLE_KEY_CHANNELID);
            int width = args.getInt(BUNDLE_KEY_WIDTH);
            int height = args.getInt(BUNDLE_KEY_HEIGHT);
            String cameraParamFile = args.getString(BUNDLE_KEY_CPARAM);

            if (!TextUtils.isEmpty(ChannelID) && !TextUtils.isEmpty(cameraParamFile)) {
                // The task loader also receives the LoaderManager and the preview size and
                // parameter path. It is kept in initARTKAtl so the results can be collected when
                // it finishes.
                initARTKAtl = new InitARTKTaskloader(this, getLoaderManager(), ChannelID);
                initARTKAtl.setParameter(width, height, cameraParamFile);
                loader = initARTKAtl;
            }

        } else if (id == 403) {
            String channelID = args.getString(BUNDLE_KEY_CHANNELID);
            String contentsID = args.getString(BUNDLE_KEY_CONTENTSID);
            String hashtag = args.getString(BUNDLE_KEY_HASHTAG);

            // Capture loader: its callback pauses the renderer and plays only the shutter sound
            // through the camera surface. The image size comes from the renderer, so this path
            // requires a successful init load.
            captureAtl = new CaptureAtl(getApplicationContext(), mGlView, new ICaptureListener() {
                @Override
                public void takePicture() {
                    mRenderer.pause();
                    mCamSurface.takePictureSoundOnly();
                }
            });
            captureAtl.setSize(mRenderer.getWidth(), mRenderer.getHeight());
            captureAtl.setContentsData(channelID, contentsID, hashtag);
            loader = captureAtl;
        }

        // forceLoad starts the work immediately, since neither loader starts on its own here.
        if (loader != null) {
            loader.forceLoad();
        } else {
            if (id == 403) {
                isProc = false;
            }
        }

        return loader;
    }

    /*
     * onLoaderReset
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        LogWrapper.d(LOG_TAG, "onLoaderReset");
    }

    /*
     * onLoadFinished
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        LogWrapper.d(LOG_TAG, "onLoadFinished:" + data);

        if (loader.getId() == 402) {
            // Result 0 is success. The content list and renderer are taken from the loader and the
            // three listeners are wired. A GL view with an OpenGL ES 2 context is built, and
            // media-overlay z-order puts its surface above the camera surface.
            if (data == 0) {

                mContentsList = initARTKAtl.getContentsBeanList();
                mRenderer = initARTKAtl.getRenderer();
                mRenderer.setListener(mDetectMarkerListener);
                mRenderer.setMovieListener(mMovieEventListener);
                mRenderer.setInitializeFinishListener(mInitializeCompletionListener);

                mGlView = new GLSurfaceView(this);
                mGlView.setEGLContextClientVersion(2);
                mGlView.setRenderer(mRenderer);
                mGlView.setZOrderMediaOverlay(true);

                // The camera surface is added first at 128 by 128 pixels, and the full-size GL
                // view is added after it. In a FrameLayout, later children draw on top.
                mMainLayout.addView(mCamSurface,
                        new ViewGroup.LayoutParams(128, 128));
                mMainLayout.addView(mGlView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                // Both are resumed after being attached, matching the pauses in onPause.
                if (mGlView != null) {
                    mGlView.onResume();
                }
                if (mRenderer != null) {
                    mRenderer.onResume(mGlView);
                }

                // The loader reference is dropped and the guide waits for a marker. The progress
                // overlay stays until INIT_COMP arrives.
                initARTKAtl = null;
                mGuideLayout.setVisibility(View.VISIBLE);
                isProc = false;

            } else {
                // Any nonzero result is a failure. Code 3 shows the network error, code 5 the
                // download error, and any other code the generic error. Each hides the progress
                // overlay, and the dialog's OK finishes the activity.
                if (data == 3) {
                    mProgress.setVisibility(View.GONE);
                    showErrorDialogAndFinish(CustomDialogFragment.ErrorType.ERROR_NETWORK);
                } else if (data == 5) {
                    mProgress.setVisibility(View.GONE);
                    showErrorDialogAndFinish(CustomDialogFragment.ErrorType.ERROR_DOWNLOAD);
                } else {
                    mProgress.setVisibility(View.GONE);
                    showErrorDialogAndFinish(CustomDialogFragment.ErrorType.ERROR);
                }

                isProc = false;
            }

        } else if (loader.getId() == 403) {
            // Results are read before captureAtl is cleared. An empty path means nothing was
            // saved, so the busy flag is released and no preview opens.
            final String path = captureAtl.getFilePath();
            final String channelId = captureAtl.getChannelId();
            final String contentsId = captureAtl.getContentsId();
            final String hashtag = captureAtl.getHashtag();

            if (TextUtils.isEmpty(path)) {
                captureAtl = null;
                isProc = false;
                return;
            }

            // The saved JPEG is registered with the media scanner. On completion with a content
            // URI, PreviewActivity opens with request code 60, carrying the file path, the URI,
            // both IDs and the hashtag. A null URI only releases the busy flag.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{path},
                    new String[]{"image/jpeg"},
                    new MediaScannerConnection.OnScanCompletedListener(){
                        @Override
                        public void onScanCompleted(String path, Uri uri){
                            if (uri == null) {
                                isProc = false;
                                return;
                            }
                            LogWrapper.d(LOG_TAG, "onScanCompleted(" + path + " -> " + uri.toString() + ")");
                            Intent intent = new Intent(ArDrawActivity.this, PreviewActivity.class);

                            intent.putExtra("key_capture_image_path", path);
                            intent.putExtra("key_capture_image_content_path", uri.toString());
                            intent.putExtra("key_channel_id", channelId);
                            intent.putExtra("key_contents_id", contentsId);
                            intent.putExtra("key_hashtag", hashtag);
                            startActivityForResult(intent, 60);
                        }
                    }
            );

            // Cleared right after the scan request. The scan callback uses the final copies taken
            // above, not the loader.
            captureAtl = null;
        }
    }

    private void showErrorDialogAndFinish(CustomDialogFragment.ErrorType type) {
        // Pressing OK on the dialog finishes the activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishFragmentActivity();
            }
        };

        CustomDialogFragment cgf = new CustomDialogFragment
                (CustomDialogFragment.DialogType.ERROR_DIALOG_OK, type, listener);

        Bundle dialogArgs = new Bundle();
        cgf.setArguments(dialogArgs);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(cgf, null);
        // commitAllowingStateLoss lets the dialog be added even after the state is saved, for
        // example when a load result arrives while the screen is stopping. In that case the dialog
        // can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Only the navigation close button is registered with this listener in uiCtrlInit.
        if (v.getId() == R.id.navigation_close) {
            onClickClose(v);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {

                // Handles request code 2 from onResume. Any denied result shows a toast and
                // finishes. An empty grantResults array leaves allOK true, so nothing happens.
                boolean allOK = true;

                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        allOK = false;
                        break;
                    }
                }

                if (!allOK) {
                    // カメラ権限が拒否された場合は終了
                    Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission,
                            Toast.LENGTH_SHORT).show();

                    finishFragmentActivity();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Rotates all six action buttons to the same angle: 0 for the marker and none layouts, and 90
     * for the full layout.
     */
    private void setBtnRotation(float r) {
        doRotate(mFullBtn, r);
        doRotate(mMarkerBtn, r);
        doRotate(mPlayBtn, r);
        doRotate(mPauseBtn, r);
        doRotate(mCaptureBtn, r);
        doRotate(mWebLinkBtn, r);
    }

    private void doRotate(@NonNull final View v, float f) {
        // Animates from the current rotation over 300 ms, and only when the target differs. For
        // example, a button at 0 asked for 90 animates from 0 to 90, and a second request for 90
        // does nothing.
        float cur = v.getRotation();

        if (f != cur) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", cur, f);
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class DispCtrlHandler extends Handler {
        private final WeakReference<ArDrawActivity> mActivity;

        public DispCtrlHandler(ArDrawActivity activity) {
            mActivity = new WeakReference<ArDrawActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LogWrapper.d(LOG_TAG, "handleMessage(" + msg.what + ")");
            ArDrawActivity activity = mActivity.get();

            if (activity != null) {
                switch (msg.what) {
                    case DETECT_MARKER: {
                        Bundle bundle = msg.getData();
                        String channleId = bundle.getString(BUNDLE_KEY_CHANNELID);
                        String contentsId = bundle.getString(BUNDLE_KEY_CONTENTSID);

                        // Removing the remaining queued messages of this code means that when
                        // several DETECT_MARKER messages are pending, only the first one handled
                        // updates the UI.
                        removeMessages(DETECT_MARKER);
                        activity.uiCtrlMarker(channleId, contentsId);

                        break;
                    }
                    case UNDETECT_MARKER: {
                        removeMessages(UNDETECT_MARKER);
                        activity.uiCtrlNone();
                        break;
                    }
                    case STOP_MOVIE: {
                        removeMessages(STOP_MOVIE);
                        activity.uiCtrlStop();
                        break;
                    }
                    case INIT_COMP: {
                        removeMessages(INIT_COMP);
                        activity.uiCtrlInitComp();
                        break;
                    }
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Movie callbacks from the renderer. movieEnd goes through the handler, while endPreload
     * changes views directly.
     */
    private IMovieEventListener mMovieEventListener = new IMovieEventListener() {

        @Override
        public void startPreload() {
            LogWrapper.d(LOG_TAG, "startPreload");
        }

        @Override
        public void movieEnd() {
            LogWrapper.d(LOG_TAG, "movieEnd");
            // The handler's STOP_MOVIE case swaps Pause back to Play if the button strip is
            // visible.
            mDispCtrlHander.sendEmptyMessage(STOP_MOVIE);
        }

        @Override
        public void endPreload() {
            LogWrapper.d(LOG_TAG, "endPreload");

            // When preload ends, Full and Pause are shown. Then the web link and capture buttons
            // follow the current content's flags, using the same rules as uiCtrlPic1Visible.
            mFullBtn.setVisibility(View.VISIBLE);
            mMarkerBtn.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.GONE);
            mPauseBtn.setVisibility(View.VISIBLE);

            ContentBean bean = getContents(mDetectedChannelId, mDetectedContentsId);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getWebsite())) {
                    mWebLinkBtn.setVisibility(View.INVISIBLE);
                } else {
                    mWebLinkBtn.setVisibility(View.VISIBLE);
                }

                if (bean.getCaptureFlag() == 1) {
                    mCaptureBtn.setVisibility(View.INVISIBLE);
                } else {
                    mCaptureBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private IDetectMarkerListener mDetectMarkerListener = new IDetectMarkerListener() {

        @Override
        public void unDetect(String channelId, String contentsId) {
            // Acts only when both IDs are non-null and a marker is recorded. Clearing the record
            // first means repeated undetects post a single UNDETECT_MARKER.
            if (channelId != null && contentsId != null && mDetectedChannelId != null) {
                LogWrapper.d(LOG_TAG, "unDetect(" + channelId + "/" + contentsId + ")");
                mDetectedChannelId = null;
                mDetectedContentsId = null;

                mDispCtrlHander.sendEmptyMessage(UNDETECT_MARKER);
            }
        }

        @Override
        public void detect(String channelId, String contentsId) {
            LogWrapper.d(LOG_TAG, "detect(" + channelId + "/" + contentsId + ")");
            LogWrapper.d(LOG_TAG,"mDispMode:"+mDispMode+"mUIState:"+mUIState);

            // Only a new or different pair is handled, and repeats of the same pair do nothing.
            // For example, with (A,1) recorded, a detect of (A,2) records (A,2) and proceeds.
            if (mDetectedChannelId == null || mDetectedContentsId == null ||
                    !channelId.equals(mDetectedChannelId) || !contentsId.equals
                    (mDetectedContentsId)) {

                mDetectedChannelId = channelId;
                mDetectedContentsId = contentsId;

                // Outside overlay mode (1 is DISPMODE_OVERLAY), the IDs are posted to the handler
                // and native code is set to projection. In overlay mode only the record and
                // analytics are updated.
                if (mDispMode != 1) {
                    mDispMode = DISPMODE_PROJECTION;
                    mUIState = UI_MARKER;

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_KEY_CHANNELID, mDetectedChannelId);
                    bundle.putString(BUNDLE_KEY_CONTENTSID, mDetectedContentsId);
                    msg.setData(bundle);

                    msg.what = DETECT_MARKER;
                    mDispCtrlHander.sendMessage(msg);

                    BizArNativeLib.nativeSetDispMode(mDispMode);
                }

                // The analytics event is logged once for each new pair, in either mode.
                mAnalytics.setScreenName(ArDrawActivity.this, ScreenName.AR_LOAD);
                mAnalytics.logArMovieEvent(ContentType.LOAD_AR_MOVIE, channelId + "_" + contentsId);
            }
        }
    };

    /**
     * Posts INIT_COMP through the handler so the progress overlay hides when the renderer finishes
     * initializing.
     */
    private IInitializeCompletionListener mInitializeCompletionListener = new IInitializeCompletionListener() {
        @Override
        public void onInitializeCompletion(IRenderer renderer){
            if(mDispCtrlHander!=null) {
                Message message = new Message();
                message.what = INIT_COMP;
                mDispCtrlHander.sendMessage(message);
            }
        }
    };
}
