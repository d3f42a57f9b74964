/*
 * Runs a camera screen that lays selectable photo frames over a live preview, shows or hides the
 * shutter according to each frame's stored lock and location state, and can slide in a map of the
 * current frame's spot. onViewCreated wires the surface view, loads the frame list for the
 * activity's group into a pager adapter, and builds the map and location clients. onResume opens
 * the camera and starts the preview, and onPause stops it, releases the camera and drops location
 * updates. Taps become normalised focus points handled by autoFocus and AutoFocusCallback, tracked
 * in mFocusState. Location fixes in acquireLocation move locked frames from GPS status 1 to 2, and
 * gpsStateControl later moves the current frame to 3 with user status 1, which shows the shutter.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.animation.TransferAnimation;
import jp.co.jaltavik.arwalker2.ui.camera.CameraHardwareException;
import jp.co.jaltavik.arwalker2.ui.camera.CameraHolder;
import jp.co.jaltavik.arwalker2.ui.camera.CameraUtil;
import jp.co.jaltavik.arwalker2.ui.customview.CustomPhotoframeImagePager;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecision;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecisionListener;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * PhotoframeFragment
 */
public class PhotoframeFragment extends BaseFragment
	implements SurfaceHolder.Callback, Animation.AnimationListener, ViewPager.OnPageChangeListener, PhotoframeCallback,
    BackPressedListener, GPSDecisionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
    // log TAG
	private static final String LOG_TAG = PhotoframeFragment.class.getSimpleName();

    // Bundleキー
    private static final String BUNDLE_FLASH_MODE = "BUNDLE_FLASH_MODE";

    // ハンドラーメッセージ
    private static final int RESTART_PREVIEW = 3;
    /**
     * What MainHandler acts on: RESTART_PREVIEW, CLEAR_SCREEN_DELAY, STOP_PREVIEW, SHUTTER_ON and
     * CHANGE_FLASH_BUTTON_UI each have a case there; any other code reaches its default branch and
     * only goes on to Handler.handleMessage.
     */
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int CAPTURE_ERROR = 8;
    private static final int CAPTURE_MESSAGE = 9;
    private static final int STOP_PREVIEW = 10;
    private static final int SHUTTER_ON = 11;
    private static final int CREATE_PHOTO_FRAME = 12;
    /**
     * Sent with a boolean under BUNDLE_FLASH_MODE in the message data; MainHandler reads it (false
     * when absent) and shows or hides the flash button. It is posted from the surfaceChanged
     * worker thread as well as from the main thread.
     */
    private static final int CHANGE_FLASH_BUTTON_UI = 13;

    // フォーカスステータス
    private static final int FOCUS_NOT_STARTED = 0;
    /**
     * FOCUSING is set by autoFocus before a focus request; AutoFocusCallback turns it into
     * FOCUS_SUCCESS or FOCUS_FAIL. isCameraIdle treats only FOCUS_NOT_STARTED as idle.
     */
    private static final int FOCUSING = 1;
    /**
     * Set by doSnap when a shot is asked for while focus is still running; AutoFocusCallback then
     * records the result and calls executeSnap itself. cancelAutoFocus keeps this state instead of
     * clearing it.
     */
    private static final int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;

    // カメラステータス
    private static final int IDLE = 1;
    /**
     * Held in mStatus from executeSnap until startPreview writes IDLE back, so further shutter
     * presses are ignored while a picture is being taken.
     */
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    // スクリーンのタイムアウト抑制時間(ミリ秒)
    private static final int SCREEN_DELAY = 120000;

    // SharedPreferenceキー
    public static final String PREFERENCE_KEY_CAMERA_ID = "cameraID";
    /**
     * Preference keys: the camera ID is read by getCameraId and written by onClickSwitchCamera;
     * the flash mode is read by setPrevFlashMode and written by onClickSwitchFlash.
     */
    public static final String PREFERENCE_KEY_FLASH_MODE = "flashMode";
    public static final String PREFERENCE_KEY_PREVIOUS_FRAME_ID = "previousFrameID";

    /**
     * The hosting activity, set in onCreateView; used for preferences, resources, system services
     * and data helpers.
     */
    private Context context = null;

    //NoMal View Or SpotMap View ParameterName.
    public String viewType = "TRANSITION_PROCESS";
    /**
     * Target view state chosen by controlFullMap before its slide animation; onAnimationEnd copies
     * it into viewType, so viewType only changes once the transition has finished and onClickClose
     * acts on the state shown on screen.
     */
    public String intentionType = "NOMAL_VIEW";

    // Full Map関連
    private SupportMapFragment fullMap;							//
    /**
     * Null until onMapReady runs; updateFullMapCamera returns early while it is null.
     */
    private GoogleMap gFullMap;									// GoogleMap
    /**
     * Static, so one reference is shared by all instances; each onCreateView replaces it with the
     * newly inflated layout.
     */
    private static View mMainView = null;
    /**
     * Points to include when framing the map camera. updateFullMapCamera rebuilds it, and
     * onLocationChanged adds the device position to it only while it is non-null.
     */
    private HashMap<String, Double> markerLatLngs = null;		// マーカ座標(地図上の位置。例：北、南、自分)(緯度経度)
    /**
     * Cleared by each updateFullMapCamera and set by the first later fused fix, so the map is
     * recentred on that fix once and not on every update.
     */
    private static boolean locationCentering = false;				// 自分の位置が設定されたかどうかフラグ(視点制御で使用)
    /**
     * Start position built in initializeMap and applied by onMapReady when the map arrives.
     */
    private CameraUpdate camUpdate;								// 地図描画アップデート
    private GPSDecision gpsDecision = null;						// GPSDecision
    private LocationManager locationManager = null;				// LocationManager
    /**
     * Latest fused-provider fix from onLocationChanged; the map button uses it as the route
     * origin, and falls back to a single-point map while it is null.
     */
    private static Location mLocation;							// 現在位置
    /**
     * Latest fix delivered through acquireLocation; checkInRange measures the distance to each
     * frame from this point and treats null as out of range.
     */
    private Location mCurrentLocation = null;					//
    private GoogleApiClient mGoogleApiClient;					// GoogleApiClient
    private LocationRequest locationRequest;					// GPS LocationRequest
    private FusedLocationProviderApi fusedLocationProviderApi;	// FusedLocationProviderApi
    private LoaderManager mLoaderManager;


    // ImagePager関連
    private CustomPhotoframeImagePager imagePager;				//
    private PhotoframeAdapter pfAdapter;						//
    /**
     * Last pager scroll state from onPageScrollStateChanged; the pager touch listener only starts
     * a focus while this is SCROLL_STATE_IDLE.
     */
    private int	mScrollingState	= 0;							//
    /**
     * Index of the shown frame in mPhotoframeList and in the adapter; set from the initial frame
     * ID in onViewCreated and from the pager when it settles.
     */
    private int mCurrentPage = 0;								//

    // TraveModeParameter
    private int mTravelMode = 11001;							// WALK:11001,DRIVE:11002

    //Handler
    private Handler mHandler = new MainHandler(this);

    //Camera
    private Size mPreviewSize = null;
    /**
     * Screen orientation from Util, read in lanchCamera and again in surfaceChanged; decides how
     * touch points map to focus coordinates.
     */
    private int mOrientation;
    /**
     * Holds IDLE or SNAPSHOT_IN_PROGRESS; starts at IDLE.
     */
    private int mStatus = 1; 						// 現在のステータス(IDLE/SNAPSHOT_IN_PROGRESS)
    private Camera mCameraDevice = null;
    private Camera.Parameters mParameters;			// Cameraパラメータ
    private SurfaceView mSurfaceView = null;		// サーフェイスビュー
    private SurfaceHolder mSurfaceHolder = null;	// サーフェイスホルダ
    /**
     * Set by the surfaceChanged worker when opening the camera throws CameraHardwareException;
     * while true, onResume does not try to open the camera.
     */
    private boolean mStartPreviewFail = false;		// プレビューの状態

    /**
     * True between a successful startPreview and stopPreview, closeCamera or a picture callback;
     * canTakePicture needs it.
     */
    private boolean mPreviewing = false; 				// プレビュー中かどうかのフラグ
    /**
     * True from onPause until the next onResume; startPreview, surfaceChanged, executeSnap and the
     * preview and picture callbacks do nothing while it is set.
     */
    private boolean mPausing = false; 					// ポーズ中かどうかのフラグ

    private int mFocusState = FOCUS_NOT_STARTED; 			// 現在のフォーカスステータス
    /**
     * One instance reused for every focus request so the same state machine handles each result.
     */
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback(); 	// オートフォーカスコールバック
    /**
     * Installed as a one-shot callback by startPreview, so only the first frame after each start
     * reaches it.
     */
    private PreviewCallback mPreviewCallback = new CustomPreviewCallback();			// プレビューコールバック

    /**
     * Shared gate for the map toggle, the camera switch and the flash switch: each clears it
     * before acting. It is set again by onAnimationEnd, the first preview frame (through
     * buttonValid), onResume, onPause, errorRestartProcess, or a branch with nothing to do.
     */
    private boolean mButtonFlag = true;							// ボタンを押されたかどうかのフラグ
    /**
     * Target picture width and height read from resources in lanchCamera; setPreviewSize and
     * setPictureSize choose camera sizes from them.
     */
    private int mPictureWidth = 0;								// イメージキャプチャマネージャ幅
    private int mPictureHeight = 0;								// イメージキャプチャマネージャ高さ
    /**
     * Index of the open camera, as passed to Camera.open through CameraHolder; reset from
     * preferences on each camera open.
     */
    private int mCameraID = 0;									// カメラID
    /**
     * Empty until setPrevFlashMode or onClickSwitchFlash sets it; changeFlashButton shows the off
     * icon for an empty or unrecognised value.
     */
    private String flash_mode = "";

    //Recieve Params
    private boolean mShutterButtonFlag = false;
    /**
     * Group and initial frame IDs read from the hosting activity in getPhotoframeData; mGroupId is
     * also passed on to the capture page.
     */
    private String mGroupId = null;
    private String mFirstSelectFrameId = "";

    // フレームリスト
    private ArrayList<PhotoframeBean> mPhotoframeList = null;

    /**
     * アナリティクス
     */
    private Analytics mAnalytics = null;

    /**
     * コンストラクタ
     */
    public PhotoframeFragment() {
    	super();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Later calls use this field instead of getActivity, so it must be set before
    	// onViewCreated runs.
    	context = getActivity();
    	// Moves viewType out of its initial TRANSITION_PROCESS value, so onClickClose and
    	// controlFullMap can act.
    	viewType = "NOMAL_VIEW";

    	//Viewの作成
    	mMainView = inflater.inflate(R.layout.fragment_photoframe_camera, container, false);

    	// アナリティクスの設定
    	mAnalytics = new Analytics(getActivity());
    	// The screen name is sent again in onStart on each return to the screen.
    	mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_CAPTURE);

    	return mMainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Kept so onPause and onClickClose can drop the route loader through destroyRouteLoader.
        mLoaderManager = getActivity().getLoaderManager();

        // カメラの起動
    	lanchCamera(view);
    	// lanchCamera has already set mCameraID to a back camera; getCameraId replaces it with the
    	// stored preference when one exists, and the adapter gets that value.
    	mCameraID = getCameraId();

        //フォトフレームデータを取得してデータが存在するか確認
    	mPhotoframeList = getPhotoframeData();
    	// With no frames, only the camera is set up: pager, adapter, map and location clients stay
    	// null, and onResume and onPause check for that before using them.
    	if(mPhotoframeList != null){

    		// ビューアセット
    		imagePager = (CustomPhotoframeImagePager)view.findViewById(R.id.photoframe_flipper);
    		pfAdapter = new PhotoframeAdapter(getActivity(), mPhotoframeList, this,mCameraID);
            imagePager.setAdapter(pfAdapter);
            imagePager.addOnPageChangeListener(this);
            // Maps a tap on the pager to a focus point, since the pager covers the preview
            // surface.
            imagePager.setOnTouchListener(new View.OnTouchListener(){
    	    	public boolean onTouch(View v, MotionEvent event) {
                    LogWrapper.d(LOG_TAG, "imagePager onTouch");

    	    		float autoFocusX	= 0.0f;
    	    		float autoFocusY	= 0.0f;

    	    		//　画面Touch処理中の時のみスクロール中判定
    	    		if (event.getAction() == MotionEvent.ACTION_UP && mScrollingState == ViewPager.SCROLL_STATE_IDLE){

    	    			// Landscape keeps the axes: a tap at (480, 270) on a 1920×1080 surface
    	    			// gives x 0.25, y 0.25.
    	    			if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
    	    				autoFocusX	= event.getX() / (float)mSurfaceView.getWidth();
    	                	autoFocusY	= event.getY() / (float)mSurfaceView.getHeight();
    					}else{
    		    			// 基準点の設定を左上→右上にする場合は下記コードを使用
    		    			autoFocusX = event.getY() / (float)mSurfaceView.getHeight();
    		    			// Portrait swaps the axes: screen y becomes the x fraction and the
    		    			// distance from the right edge becomes the y fraction. A tap at (270,
    		    			// 480) on a 1080×1920 surface gives x 480/1920 = 0.25 and y
    		    			// (1080-270)/1080 = 0.75.
    		    			autoFocusY = (mSurfaceView.getWidth() - event.getX()) / (float)mSurfaceView.getWidth();
    		    		}

    		    		autoFocus(autoFocusX, autoFocusY);
    	    		}
    	    		// Returning false leaves the event to the pager, so swiping still works after
    	    		// this listener has seen it.
    	    		return false;
    	    	}
    	    });

            //フレーム初期番号
            int pagingCount = 0;
    		// Finds the position of the requested frame ID; when none matches, mCurrentPage stays
    		// 0 and changeViewer is not called.
    		for(PhotoframeBean pB: mPhotoframeList){
    			if(pB.getPhotoframeId().equals(mFirstSelectFrameId)){
    	    		mCurrentPage = pagingCount;
    	    		changeViewer(mCurrentPage);
    				break;
    			}
    			pagingCount ++;
    		}

            // The map comes before mainUIControl, and mainUIControl needs pfAdapter, which is
            // built above.
            initializeMap();

            //　メイン画面UIの初期化
            mainUIControl();

    		// 現在位置の取得
    		gpsDecision = new GPSDecision(context,this);
    		// GPSDecision receives this fragment as its listener, and its listener objects are
    		// registered with this LocationManager in setGPSListener.
    		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    		// FusedLocationProviderApiを作成
            locationRequest = LocationRequest.create();
            // High accuracy with 5000 ms updates and a 16 ms fastest interval; the request is
            // started in onConnected.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(5000);          // 位置情報更新間隔(ミリ秒)
            locationRequest.setFastestInterval(16);     // 最速の位置情報更新間隔(ミリ秒)
            // The client is only connected in onResume; until onConnected runs no fused fixes
            // arrive.
            fusedLocationProviderApi = LocationServices.FusedLocationApi;

            // GoogleApiClientを作成し、LocationServices APIを使うように設定
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getBaseContext())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
    	}else{
    		// Leaves imagePager, pfAdapter, gpsDecision and mGoogleApiClient null for the rest of
    		// the lifecycle.
    		return;
    	}
    }

    @Override
    public void onStart() {
        super.onStart();
        // API23以降の権限チェック
        if (ActivityCompat.checkSelfPermission(getActivity().getBaseContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asks for CAMERA with request code 2 when it is not granted; the request is
            // asynchronous, so onResume may still run before the user answers.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
        }
        mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_CAPTURE);
    }

    @Override
    public void onResume() {
        // Connects the fused client first; its updates arrive in onLocationChanged after
        // onConnected.
        super.onResume();

        // 地図
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
        // 言語切り替え検出
        if (!CheckLocale.changedLanguage(getActivity().getApplicationContext())) {

	        // Registers the LocationManager listeners only when some frame still needs a location
	        // check (see isGPSLockPhotoframe); onPause removes them.
	        if(mPhotoframeList != null && isGPSLockPhotoframe(mPhotoframeList)) setGPSListener();

			// 休止状態を解除
			mPausing =  false;
			// カメラ
			if (!mPreviewing && !mStartPreviewFail && mSurfaceHolder!=null) {
				// The camera is opened here only when a surface already exists from an earlier
				// surfaceChanged and no preview is running; on first start the holder is null and
				// surfaceChanged does this work.
				LogWrapper.d(LOG_TAG, "Start the preview in onResume");
				try {
        			// The order matters: open the device, attach the surface, apply parameters
        			// (which also sets flash_mode), then start the preview.
        			mCameraID =getCameraId();
					ensureCameraDevice(mCameraID);
					setPreviewDisplay(mSurfaceHolder);
					setCameraParameters();
					changeFlashButton();			// フラッシュボタン
					// Sent through the handler; MainHandler has no case for this code.
					mHandler.sendEmptyMessage(CREATE_PHOTO_FRAME);
					// Flash visibility goes through the handler in the same way as in
					// surfaceChanged.
					boolean hasFlash = hasFlashMode();
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putBoolean(BUNDLE_FLASH_MODE, hasFlash);
				    message.setData(bundle);
					message.what = CHANGE_FLASH_BUTTON_UI;
					mHandler.sendMessage(message);
					startPreview();
				} catch (Exception e) {
					LogWrapper.e(LOG_TAG, "onResume" + e.toString());
					// On any failure the camera is released and the method returns, so the
					// screen-on, click-listener and button-enable steps below are skipped for this
					// resume.
					closeCamera();
					return;
				}
			}

			// スクリーンタイムアウトを抑制
			keepScreenOnAwhile();
			// ボタンチェック
			setButtonClickListener();
			// ボタン有効
			buttonValid();
			// フラッシュボタン変更
			changeFlashButton();

        }
    }

    @Override
    public void onPause() {
    	// Undoes onResume: disconnect the fused client, drop loader 20, mark pausing so late
    	// frames and pictures are ignored, re-enable buttons, stop the preview before releasing
    	// the camera, restore the screen timeout, and discard pending preview restarts.
    	LogWrapper.i(LOG_TAG, "onPause");
    	// 地図
    	if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    	// ドライブ
        destroyRouteLoader();

        // 休止状態に設定
        mPausing = true;

        // ボタンのクリック可能化
        mButtonFlag = true;

        // フォーカスステータスのクリア
        clearFocusState();

        // プレビュー停止
        stopPreview();

        // カメラ
        closeCamera();

        // スクリーンのタイムアウトを回復
        resetScreenOn();

        // プレビュー再開通知の破棄
        mHandler.removeMessages(RESTART_PREVIEW);

        //LocationListener
        if ( ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Ignore
            LogWrapper.w(LOG_TAG, "Permission Ignore.");
        }else{
            // Removal has the same conditions as registration in setGPSListener: GPS service on
            // and the listener objects present; the network listener is only removed while that
            // provider is enabled.
            if(Util.getGpsService(getActivity()) && locationManager != null && gpsDecision != null){
                locationManager.removeUpdates(gpsDecision.gpsLocationListener());
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    locationManager.removeUpdates(gpsDecision.networkLocationListener());
                }
            }
        }

        // The base class call comes after the camera and listeners are released.
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	// Tears down in dependency order: detach the adapter from the pager, release it, drop the
    	// list, close the camera (a no-op when onPause already did), then unregister the
    	// GPSDecision listener.
    	LogWrapper.i(LOG_TAG, "onDestroy");

    	if (imagePager != null) imagePager.setAdapter(null);
    	imagePager = null;
    	if (pfAdapter != null) pfAdapter.release();
    	pfAdapter = null;
    	mPhotoframeList = null;

    	closeCamera();
    	//LocationListener
        if (gpsDecision != null) gpsDecision.removeListener();
        gpsDecision = null;

        // 背景画像解放
        cleanUpAllView(mMainView);

        super.onDestroy();
    }


    /**
     * ラスト・ルートデータ破棄
     */
    private void destroyRouteLoader() {
        // 古いルートデータを破棄する。
        if (mLoaderManager != null) {
            // Loader ID 20 on the activity's LoaderManager; skipped while mLoaderManager is still
            // null before onViewCreated.
            mLoaderManager.destroyLoader(20);
        }
    }

    // フォトフレームデータの取得
    private ArrayList<PhotoframeBean> getPhotoframeData(){

    	//パラメータの取得
		PhotoframeActivity pfActivity = (PhotoframeActivity) getActivity();
		// The cast requires this fragment to be hosted by PhotoframeActivity.
		mGroupId = pfActivity.getGroupId();
    	mFirstSelectFrameId = pfActivity.getIntentFrameId();
    	
		PhotoframeDataController pfdController = new PhotoframeDataController(context);
    	// The frames for mGroupId come from PhotoframeDataController.
    	ArrayList<PhotoframeBean> list = (ArrayList<PhotoframeBean>) pfdController.getPhotoframeData(mGroupId);
		if(list == null) {
			return null;
		}else{
			// An empty list is turned into null, so callers only need a null check.
			if(list.size() <= 0 ){
				// 対象グループ内にフォトフレームが登録されていない
				LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
				return null;
			}
			return list;
		}
    }

	/**
	 * 現在のフォトフレーム配置情報を取得(PhotoframeAdapterより)
	 */
    private PhotoframeBean getPhotoframeDataFromAdapter(int viewPage){
    	// Needs pfAdapter, which onViewCreated builds only when frames exist; the bean's ID and
    	// name are read straight away, so a null bean would throw here.
    	PhotoframeBean pfb = pfAdapter.getCurrentPhotoframe(viewPage);
    	LogWrapper.i(LOG_TAG, "PhotoframeId : " + pfb.getPhotoframeId());
    	LogWrapper.i(LOG_TAG, "PhotoframeName : " + pfb.getPhotoframeName());
    	return pfb;
    }


    /**
     * シャッターボタンの表示・非表示制御
     */
	public void setShutterButtonVisible(boolean visible){
		// The shutter and camera-switch buttons are looked up through the activity, the flash
		// button through mMainView.
		ImageButton button_shutter = (ImageButton)getActivity().findViewById(R.id.btn_shutter);
		// INVISIBLE keeps the button's layout space, so nearby controls do not move.
		if(visible) button_shutter.setVisibility(View.VISIBLE);
		else 		button_shutter.setVisibility(View.INVISIBLE);
	}

    /**
     * フラッシュボタンの表示・非表示制御
     */
	public void setFlashButtonVisible(boolean visible){
		LogWrapper.i(LOG_TAG, "setFlashButtonVisible:" + visible);
		if(visible)	mMainView.findViewById(R.id.btn_change_flash).setVisibility(View.VISIBLE);
		else 		mMainView.findViewById(R.id.btn_change_flash).setVisibility(View.INVISIBLE);
	}

    /**
     * カメラボタンの表示・非表示制御
     */
	public void setChangeCameraButtonVisible(boolean visible){
		ImageButton button_change_camera = (ImageButton)getActivity().findViewById(R.id.btn_change_camera);
		if(visible)	button_change_camera.setVisibility(View.VISIBLE);
		else 		button_change_camera.setVisibility(View.INVISIBLE);
	}

	/**
	 * ボタン制御処理メソッド（ボタンチェック,*setclickPhoto)
	 */
    public void setButtonClickListener(){
        // Registers this fragment as click handler for seven buttons through onClick; runs on each
        // onResume.
        getViewSetOnClick(mMainView, R.id.btn_shutter, this);
        getViewSetOnClick(mMainView, R.id.btn_change_flash, this);
        getViewSetOnClick(mMainView, R.id.btn_change_camera, this);
        getViewSetOnClick(mMainView, R.id.btn_photoframe_close, this);
        getViewSetOnClick(mMainView, R.id.btn_frame_left, this);
        getViewSetOnClick(mMainView, R.id.btn_frame_right, this);
        getViewSetOnClick(mMainView, R.id.photoframe_mapApp_button, this);
    }

    /**
     * The branches are separate ifs; each button ID matches exactly one of them.
     */
    @Override
	public void onClick(View v) {
        //シャッター処理の記述
        if( v.getId() == R.id.btn_shutter){
            // onClickShutter only shoots when mShutterButtonFlag allows it.
            onClickShutter();
            // The capture event is logged on every press, whether or not a picture is taken.
            mAnalytics.logPhotoFrameEvent(ContentType.CAPTURE_PHOTO_FRAME);
        }
      //フラッシュ切替処理の記述
        if (v.getId() == R.id.btn_change_flash) {
            onClickChanegeFlash();
        }

        //フロントバック切替処理の記述
        if (v.getId() == R.id.btn_change_camera) {
            onClickChangeCamera();
        }

        //フレームクローズ処理の記述
        if (v.getId() == R.id.btn_photoframe_close) {
            onClickClose();
        }

        if(v.getId() == R.id.btn_frame_left){
    		// Going left from page 0 passes -1; changeNavigationName ignores indexes outside the
    		// list.
    		int pageLeft = mCurrentPage-1;
    		changeViewer(pageLeft);
        }

        if(v.getId() == R.id.btn_frame_right){
    		int pageRight = mCurrentPage+1;
    		changeViewer(pageRight);
        }

    	if(v.getId() == R.id.photoframe_mapApp_button){
    		// Destination coordinates come from the current frame.
    		PhotoframeBean pfb = getPhotoframeDataFromAdapter(mCurrentPage);

     		String dir="";
    		if(mTravelMode == 11002) dir ="d";
    		if(mTravelMode == 11001) dir ="w";

    		// With a fused fix, opens a route from the device to the frame using the direction
    		// letter; without one, opens a point map labelled with the frame name.
    		if(mLocation!=null) openMap2(mLocation.getLatitude(), mLocation.getLongitude(),pfb.getLatitude(),pfb.getLongitude(),dir);
    		else openMap(pfb.getLatitude(), pfb.getLongitude(),pfb.getPhotoframeName());
    	}
    }

    // シャッターボタン処理
	public void onClickShutter(){
		// Calls executeSnap directly, so it does not wait for a running focus as doSnap would.
		if(mShutterButtonFlag) executeSnap();
	}

    // フラッシュ切替ボタン処理
	public void onClickChanegeFlash(){
		onClickSwitchFlash();
	}

    // フロントバック切替ボタン処理
	public void onClickChangeCamera(){
		onClickSwitchCamera();
	}

    // フレームクローズ処理
	public void onClickClose(){

		// Which close action runs depends on the committed viewType; during a slide animation
		// viewType still holds the old state, and controlFullMap then does nothing because
		// mButtonFlag is false.
		LogWrapper.i(LOG_TAG, "now viewType is : " + viewType);

		// From the normal view, closing finishes the hosting activity.
		if(viewType.equals("NOMAL_VIEW")){
			PhotoframeActivity photoframeActivity = (PhotoframeActivity) getActivity();
			photoframeActivity.finishFragmentActivity();
		}
		else if(viewType.equals("SPOT_MAP_OPEN")){
			// From the open map, closing slides the map away and drops the route loader.
			controlFullMap();
	        destroyRouteLoader();
		}
	}

    /**
     * フレーム左右制御処理
     */
	public void controlButtonVisible(){

		// Left and right arrows follow the page position: with one frame both are hidden; with
		// three frames, page 0 hides left, page 2 hides right and page 1 shows both.
		ImageButton button_frame_left = (ImageButton) getActivity().findViewById(R.id.btn_frame_left);
		ImageButton button_frame_right = (ImageButton) getActivity().findViewById(R.id.btn_frame_right);

		if(mPhotoframeList.size() == 1){
			button_frame_left.setVisibility(View.INVISIBLE);
			button_frame_right.setVisibility(View.INVISIBLE);
		}else if(mCurrentPage <= 0){
			button_frame_left.setVisibility(View.INVISIBLE);
			button_frame_right.setVisibility(View.VISIBLE);
		}else if(mCurrentPage >= mPhotoframeList.size()-1){
			button_frame_left.setVisibility(View.VISIBLE);
			button_frame_right.setVisibility(View.INVISIBLE);
		}else{
			button_frame_left.setVisibility(View.VISIBLE);
			button_frame_right.setVisibility(View.VISIBLE);
		}
	}

    /**
     * フォーカス制御処理
     */
	@Override
	public void doFocus(float x,float y) {

		// Same normalisation as the touch listeners, for coordinates given by a caller through
		// PhotoframeCallback.
		float autoFocusX = 0.0f;
		float autoFocusY = 0.0f;

    	if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
    		autoFocusX = x / (float)mSurfaceView.getWidth();
        	autoFocusY = y / (float)mSurfaceView.getHeight();
		}else{
	    	// 基準点の設定を左上→右上にする場合は下記コードを使用
			autoFocusX = y / (float)mSurfaceView.getHeight();
			// Portrait swaps the axes and counts y from the right edge, as in the pager touch
			// listener.
			autoFocusY = (mSurfaceView.getWidth() - x) / (float)mSurfaceView.getWidth();
		}
		autoFocus(autoFocusX, autoFocusY);
	}

	/**
	 * GPS処理(解除・入り・出り判定処理)
	 */
	@Override
	public void gpsStateControl(){

		// Only the current page's frame is handled here; checkInOutJudgment in acquireLocation
		// handles all frames.
		PhotoframeBean pfbean = getPhotoframeDataFromAdapter(mCurrentPage);
		PhotoframeStateBean state = pfbean.getState();

		PhotoframeDataHelper helper = new PhotoframeDataHelper(context);

		//入りNGの時
		if(state.getGPSStatus() == 1){
			//入り判定
			boolean judgeIn = checkInRange(pfbean);
			// Entering range moves status 1 to 2 in three places: the stored state, the bean, and
			// the adapter page with its GPS image.
			if(judgeIn){
				helper.setNewGPSState(pfbean.getPhotoframeId(), 2);
				pfbean.getState().setGPSStatus(2);
				pfAdapter.setNewPhotoframeData(mCurrentPage, pfbean);
		        pfAdapter.changeGPSImage(2);
			}
	        // Runs whether or not the frame came into range.
	        shutterButtonControl();

		//入りOKの時
		}else if(state.getGPSStatus() == 2){			// GPSOK
			// The animation starts before the state writes, but the adapter page and shutter
			// controls are only refreshed when its fade-in ends.
			createReleaseAnimation(pfbean);

			// Status 2 becomes GPS status 3 with user status 1, both stored and in the bean; user
			// status 1 is what shutterButtonControl needs to show the shutter.
			helper.setNewGPSState(pfbean.getPhotoframeId(), 3);
			helper.setNewUserState(pfbean.getPhotoframeId(), 1);
			pfbean.getState().setGPSStatus(3);
			pfbean.getState().setUserStatus(1);

		//それ以外
		}else{

		    // Any other status only refreshes the shutter controls.
		    shutterButtonControl();
		}
	}

	/**
	 * 入り判定
	 */
	private boolean checkInRange(PhotoframeBean data){

		// Only lock types 1 and 3 are checked; any other type, or no current fix, gives false.
		boolean judge = false;

    	if(data.getLockType() == 1 || data.getLockType() == 3){
    		// The distance is compared in metres with a strict less-than: with range 100, 99.9 m
    		// is in range and 100 m is not.
    		Location photoFrameLocation = new Location("photoFrameLocation");
    		photoFrameLocation.setAltitude(0);
    		photoFrameLocation.setLatitude(data.getLatitude());
    		photoFrameLocation.setLongitude(data.getLongitude());

    		//距離算出して範囲内か範囲外かの判定を行う。
    		if(mCurrentLocation==null){
        		LogWrapper.i(LOG_TAG, "mCurrentLocation == null");
    		}else if(mCurrentLocation.distanceTo(photoFrameLocation) < data.getRange()){
        		LogWrapper.i(LOG_TAG, "in range : " + data.getPhotoframeName());

        		// シャッター
        		judge = true;
        		return judge;
            }else{
        		LogWrapper.i(LOG_TAG, "out of range : " + data.getPhotoframeName());
            }

    	}else{
    		LogWrapper.i(LOG_TAG, "lock type error");
    	}
    	return judge;
	}

    /**
     * メインUIコントロール
     */
	@Override
	public void mainUIControl(){
		// Refreshes the shutter controls and the frame arrows from the current page.
		shutterButtonControl();
		controlButtonVisible();
	}

    /**
     * ユーザーステートステータス制御
     */
	@Override
	public void shutterButtonControl(){

		// Runs on each page change, GPS step and resume; it needs pfAdapter to exist.
		PhotoframeBean pfb = getPhotoframeDataFromAdapter(mCurrentPage);
		PhotoframeStateBean state = pfb.getState();

        // hasFlashMode is false while no camera is open, so the flash button stays hidden until a
        // later CHANGE_FLASH_BUTTON_UI message reports the camera.
        boolean hasFlash = hasFlashMode();

		// Only user status 1 shows the shutter, flash and camera-switch buttons; any other value
		// hides all three.
		if(state.getUserStatus() == 1){
			setShutterButtonVisible(true);
			setFlashButtonVisible(hasFlash);
			setChangeCameraButtonVisible(true);
		}else{
			setShutterButtonVisible(false);
			setFlashButtonVisible(false);
			setChangeCameraButtonVisible(false);
		}
	}

    /**
     * 周辺のスポットマップ表示制御処理
     */
	@Override
	public void photoframeMapControl(){

		// Same toggle as the map button path, for a caller through PhotoframeCallback.
		controlFullMap();
	}

	/**
	 * ViewPager onPageScrollStateChangedリスナー
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollingState = state;

		// The new page is read as soon as the pager starts settling, before it comes to rest, and
		// the frame name updates then.
		if(mScrollingState == ViewPager.SCROLL_STATE_SETTLING){
			mCurrentPage = imagePager.getCurrentItem();
			LogWrapper.i(LOG_TAG, "page : " + mCurrentPage);
			// シャッターボタン表示を許可
			mShutterButtonFlag = true;
			changeNavigationName(mCurrentPage);

	    }else if(mScrollingState == ViewPager.SCROLL_STATE_DRAGGING){
			// シャッターボタン表示を不許可
			mShutterButtonFlag = false;
			// A drag hides all three camera buttons and blocks the shutter; nothing in this
			// listener shows them again, only shutterButtonControl does.
			setShutterButtonVisible(false);
			setFlashButtonVisible(false);
			setChangeCameraButtonVisible(false);

	    }else if(mScrollingState == ViewPager.SCROLL_STATE_IDLE){
			// シャッターボタン表示を許可
			mShutterButtonFlag = true;
	    }
	}

	/**
	 * ViewPager onPageScrolledリスナー
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { };

	/**
	 * ViewPager onPageSelectedリスナー
	 */
	@Override
	public void onPageSelected(int position) { };

	/**
	 * 次のViewへのナビゲーション情報変更処理
	 */
	public void changeViewer(int page){
		// Moves the pager and updates the frame name label for the same index.
		changeCurrentView(page);
		changeNavigationName(page);
	}

	/**
	 * フレームナビゲーション名変更
	 */
	public void changeNavigationName(int page){
		// Ignores out-of-range pages, so the arrow buttons may pass -1 or size without touching
		// the label.
		if (mPhotoframeList.size() > 0
		&&  page >= 0
		&&  page < mPhotoframeList.size()) {
			setText(mMainView, R.id.photoframe_name, mPhotoframeList.get(page).getPhotoframeName());
		}
	}

	/**
	 * ImagePager カレントビュー変更処理
	 */
	public void changeCurrentView(int page){
		imagePager.setCurrentItem(page);
	}

    // マップのセットアップ
    public void initializeMap(){
        LatLng spotLocation = new LatLng(35.681382, 139.766091);	// 初期座標(東京駅)
        // CameraUpdateFactory needs the Maps SDK initialised before it is used on the next line.
        MapsInitializer.initialize(getActivity());
        // Zoom 13 centred on a fixed start point; it is only applied when onMapReady runs.
        camUpdate=CameraUpdateFactory.newLatLngZoom(spotLocation, 13);

        fullMap = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.photoframe_camera_fullMap);
        // The map arrives asynchronously in onMapReady.
        fullMap.getMapAsync(onMapReady);
    }

    private OnMapReadyCallback onMapReady = new OnMapReadyCallback(){
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Until this runs, gFullMap is null and updateFullMapCamera skips its work.
            gFullMap=googleMap;

            // Tilt and rotation gestures are turned off, matching the zero tilt and bearing used
            // when framing the map.
            UiSettings ui_fullMap = gFullMap.getUiSettings();
            ui_fullMap.setTiltGesturesEnabled(false);        // 傾きジェスチャ無効
            ui_fullMap.setRotateGesturesEnabled(false);        // 回転ジェスチャ無効
            gFullMap.moveCamera(camUpdate);                 //表示位置を設定
        }
    };

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    	// Without fine or coarse location permission, asks for both with request code 1 and starts
    	// no updates; otherwise fused fixes begin reaching onLocationChanged.
    	if ( ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    		ActivityCompat.requestPermissions(getActivity(),
    				new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    	} else {
            // GoogleApiClientに接続できた時に呼ばれる
            fusedLocationProviderApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, this);
    	}
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
    //接続失敗
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    // 拡大マップ制御処理
    public void controlFullMap() {
        // Ignored while another transition or camera action holds mButtonFlag; the flag comes back
        // in onAnimationEnd.
        if (mButtonFlag) {
            mButtonFlag = false;
            RelativeLayout frame = (RelativeLayout)mMainView.findViewById(R.id.photoframe_camera_fullMap_Frame);
            // Opening: the frame is made visible and a 350 ms TransferAnimation runs with this
            // fragment as listener, so onAnimationEnd commits intentionType.
            if(viewType.equals("NOMAL_VIEW")) {
                //通常ビュー→周辺スポットマップ
                frame.setVisibility(View.VISIBLE);
                TransferAnimation trans = new TransferAnimation(frame);
                trans.setAnimationListener(this);
                trans.setParams(0, mMainView.getBottom(), 0, 0, View.VISIBLE);
                trans.setDuration(350);
                frame.setAnimation(trans);

                // When the GPS setting is off, an error dialog is shown on top of the opening map.
                if(!Util.getGpsService(context)) gpsDisableDialog();											// GPS設定がオフになっているときダイアログを表示

                // Only the intended state is written here; viewType still reads NOMAL_VIEW until
                // the animation ends.
                intentionType = "SPOT_MAP_OPEN";
            } else if (viewType.equals("SPOT_MAP_OPEN")) {
                // 周辺スポットマップ→通常ビュー
                frame.setVisibility(View.GONE);
                // Closing: the frame is set GONE and animated out over the same 350 ms.
                TransferAnimation trans = new TransferAnimation(frame);
                trans.setAnimationListener(this);
                trans.setParams(0, 0, 0, mMainView.getBottom(), View.GONE);
                trans.setDuration(350);
                frame.setAnimation(trans);

                markerLatLngs = null;

                intentionType = "NOMAL_VIEW";
            }
            // Runs for both directions and rebuilds the marker and camera for the current frame.
            updateFullMapCamera();
        }
    }

    // 地図の視点制御
    public void updateFullMapCamera(){

        // Does nothing before onMapReady has supplied the map.
        if (gFullMap == null) return;
        PhotoframeBean pfb = getPhotoframeDataFromAdapter(mCurrentPage);
        // Clears old markers, adds the current frame's marker, and starts a fresh marker map
        // holding only that frame's position.
        gFullMap.clear();										// 拡大マップのマーカをクリア
        MapUtils.addMarker(gFullMap, pfb.getPhotoframeName(), new LatLng(pfb.getLatitude(), pfb.getLongitude()));
        markerLatLngs = new HashMap<String, Double>();				// 表示するフォトスポットマーカをセット
        MapUtils.marshalLatLngOfMarkers(markerLatLngs, new LatLng(pfb.getLatitude(), pfb.getLongitude()));

        // 自分の現在値のセンタリング制御
        locationCentering = false;									// 自分の位置が設定されたかどうかフラグを初期化

        // マップの中心位置（カメラの視点）を決める。（全マーカーと、自分の位置をすべて含んだ領域の中心座標）
        float zoom = MapUtils.getZoomLevel(markerLatLngs, 20002);	// 地図の倍率を決める
        // Tilt and bearing are fixed at zero, and the zoom and centre come from MapUtils based on
        // markerLatLngs.
        float tilt = 0;																	// チルトは地面にフラットなので0
        float bearing = 0;																// ベアリングは北固定のため0
        CameraPosition pos = new CameraPosition(MapUtils.getCenterOfMarkers(markerLatLngs, zoom), zoom, tilt, bearing);
        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(pos);				// 地図の中心位置（カメラの視点）を決める
        // Animates instead of jumping, so the view moves smoothly to the frame each time the map
        // opens.
        gFullMap.animateCamera(camera);

        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        // The my-location layer is turned on only when Play services report SUCCESS and a location
        // permission is granted.
        int gpsStatus = googleApi.isGooglePlayServicesAvailable(getActivity().getBaseContext());
        if(gpsStatus == ConnectionResult.SUCCESS && gFullMap != null){
            if ( ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Ignore
                LogWrapper.w(LOG_TAG, "Permission Ignore.");
            }else{
                gFullMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored statically for the map button, before anything else here uses it.
        mLocation = location;

        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // MapUtils keeps the latest device position.
        MapUtils.setMyLocation(myLocation);				// 最新の位置をセット（最新化）複数スポットマーカに自身の位置を更新

        // 拡大マップの自分の現在地（センタリング処理）
        if (markerLatLngs != null) {
            // While the map is framed, the device position joins the framed points.
            MapUtils.marshalLatLngOfMarkers(markerLatLngs, myLocation);// 地図表示対象マーカの緯度経度を決める
            // mLocationがnullの場合があるのでチェック
            if (mLocation != null && !locationCentering) {
                // Set before animating, so the map only recentres on the first fix after each
                // updateFullMapCamera.
                locationCentering = true;							// 自分の位置が設定されたかどうかフラグ

                // マップの中心位置（カメラの視点）を決める（全マーカーと、自分の位置をすべて含んだ領域の中心座標）
                float zoom = MapUtils.getZoomLevel(markerLatLngs, 20002);	// 地図の倍率を決める
                float tilt = 0;																		// チルトは地面にフラットなので0
                float bearing = 0;																	// ベアリングは北固定のため0
                CameraPosition pos = new CameraPosition(MapUtils.getCenterOfMarkers(markerLatLngs, zoom), zoom, tilt, bearing);
                CameraUpdate camera = CameraUpdateFactory.newCameraPosition(pos);					// 地図の中心位置（カメラの視点）を決める
                gFullMap.animateCamera(camera);
            }
        } else {
            LogWrapper.d("ほげ", "---------- com いずぬる");
        }
    }

    /**
     * GPSON・OFF判定
     */
    private void setGPSListener(){

		//UpdateCondRequest定数読み込み
		int time        = getResources().getInteger(R.integer.threshold_min_time);        //位置取得タイミング(ms)
		// Time and distance limits for LocationManager updates come from resources.
		int distance    = getResources().getInteger(R.integer.threshold_min_distance);    //位置情報更新する条件(m)

		//GPSが使用可能かどうかの判定処理
		if(Util.getGpsService(context)){
	        if ( ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
	                && ActivityCompat.checkSelfPermission( getActivity().getBaseContext() , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            // Ignore
	            LogWrapper.w(LOG_TAG, "Permission Ignore.");
	        }else{
	            //位置情報を取得するタイミング、および、位置情報を更新する条件を設定
	            LogWrapper.d(LOG_TAG, "requestLocationUpdates");
	            // GPS updates are requested whenever the service is on and permission exists;
	            // network updates only while that provider is enabled, matching the removal in
	            // onPause.
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time , distance, gpsDecision.gpsLocationListener());
	        	if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	        		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,time,distance,gpsDecision.networkLocationListener());
	        	}
	        }
		}else{
			// With the GPS setting off, no listeners are registered and the user is told instead.
			gpsDisableDialog();																		// GPS設定がオフになっているときダイアログを表示
		}

    }

    /**
     * GPS無効OFF時のダイアログ表示処理
     */
    private void gpsDisableDialog(){
		// The only button just closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
        // インナークラスの生成と、とインナークラス用引数
		Bundle args = new Bundle();
		// Shown through the activity's support fragment manager under the tag "Dialog".
		CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK ,CustomDialogFragmentV4.ErrorType.ERROR_GPS_OFF , listener);
		cgf.setArguments(args);
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    @Override
	public void acquireLocation(Location location) {
		// Stored for checkInRange; each fix runs the in-range check across all frames and then
		// redraws the adapter.
		mCurrentLocation = location;

    	//入り処理
    	checkInOutJudgment(mPhotoframeList, mCurrentLocation);

    	//ADAPTERデータアップデート
    	pfAdapter.notifyDataSetChanged();
	}


	/**
	 * 入り出り判定処理（全フォトフレーム）
	 */
	private void checkInOutJudgment(List<PhotoframeBean> beans,Location location){

		// The current frame is looked up once, before the loop, to spot it among the updated
		// beans.
		PhotoframeBean currentBean = getPhotoframeDataFromAdapter(mCurrentPage);
		PhotoframeDataHelper helper = new PhotoframeDataHelper(context);

		// Only status-1 frames are checked; status 1 becomes 2 in storage and in the bean. Unlike
		// gpsStateControl, this does not change user status or shutter visibility.
		for(PhotoframeBean data: beans){
			PhotoframeStateBean state = data.getState();

			//入り判定対象は、GPSステータスがロック中のもの
			if(state.getGPSStatus() == 1 && checkInRange(data)){
				//入った処理
				helper.setNewGPSState(data.getPhotoframeId(), 2);
				data.getState().setGPSStatus(2);
				// The current page is also refreshed in the adapter and its GPS image switched.
				if(data.getPhotoframeId().equals(currentBean.getPhotoframeId())){
					//ADAPTERデータアップデート
					pfAdapter.setNewPhotoframeData(mCurrentPage, currentBean);
					pfAdapter.changeGPSImage(2);
				}
			}
		}
	}


   /**
    * フォトフレームリストの中に誰でも入りやフリーフレームがあるか判定
    */
	private boolean isGPSLockPhotoframe(ArrayList<PhotoframeBean> beans){
		// True as soon as any frame of lock type 1 or 3 has GPS status 1 or 2. For example, [lock
		// 2 status 1, lock 1 status 3] gives false.
		boolean result = true;
		for(PhotoframeBean data: beans){
			int lockType = data.getLockType();
			//誰でもフレームと自由起動フレームの場合
			if(lockType == 1 || lockType == 3 ){
				int gpsStatus = data.getState().getGPSStatus();
				if(gpsStatus == 1 || gpsStatus == 2){
					return result;
				}
			}
		}
		result = false;
		return result;
	}



    /**
     * 拡大マップアニメーション
     */
	@Override
	public void onAnimationStart(Animation animation) {}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	/**
	 * Commits the transition started in controlFullMap. When the first if changes viewType, the
	 * second one matches too and copies the same intentionType again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
        // 遷移処理の終了
        if (viewType.equals("NOMAL_VIEW")) { viewType = intentionType; }
        if (viewType.equals("SPOT_MAP_OPEN")) { viewType = intentionType; }
        // Re-enables the buttons that controlFullMap blocked.
        mButtonFlag = true;
	}

    /**
     * カメラ起動
     */
    private void lanchCamera(View view){

    	// 画面の向きを取得
    	mOrientation =Util.getScreenOrientation(context);

      // サーフェイスホルダーに表示するように設定
        mSurfaceView = (SurfaceView) view.findViewById(R.id.cameraSurfaceview);
        // Keeps the screen awake while this surface is shown, whatever the window flag timer does.
        mSurfaceView.setKeepScreenOn(true);

        //SurfaceViewタッチ制御
		mSurfaceView.setOnTouchListener(new  View.OnTouchListener() {
        	// The surface handles taps the same way as the pager, but returns true to consume the
        	// event.
        	public boolean onTouch(View v, MotionEvent event) {
				LogWrapper.d(LOG_TAG, "SurfaceView onTouch");
            	if(event.getAction() == MotionEvent.ACTION_UP) {
    				LogWrapper.d(LOG_TAG, "SurfaceView ACTION_UP");
            		float autoFocusX	= 0.0f;
                    float autoFocusY	= 0.0f;

                	// Landscape passes fractions straight through; portrait swaps axes as in the
                	// pager listener.
                	if(mOrientation == Configuration.ORIENTATION_LANDSCAPE){
            			autoFocusX	= event.getX() / (float)mSurfaceView.getWidth();
                    	autoFocusY	= event.getY() / (float)mSurfaceView.getHeight();
					}else{
		            	// 基準点の設定を左上→右上にする場合は下記コードを使用
		    			autoFocusX = event.getY() / (float)mSurfaceView.getHeight();
		    			autoFocusY = (mSurfaceView.getWidth() - event.getX()) / (float)mSurfaceView.getWidth();
            		}
					autoFocus(autoFocusX,autoFocusY);
            	}
            	return true;
            }
        });

        //SurfaceHolderのインスタンス生成
        final SurfaceHolder holder = mSurfaceView.getHolder();

        // Surface events drive preview setup through surfaceChanged and teardown through
        // surfaceDestroyed.
        holder.addCallback(this);
        // Needed for the old Camera preview path on early Android versions; later versions set
        // this on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    	//撮影サイズ読み込み
    	mPictureWidth = getResources().getInteger(R.integer.picture_width);
    	// Picture size from resources, used as the target for both preview and picture size
    	// choice.
    	mPictureHeight = getResources().getInteger(R.integer.picture_height);
    	//カメラID取得
    	initCameraID();
    }

    /**
     * サーフェイスホルダのセット
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        // Any failure closes the camera and is rethrown unchecked; onResume catches it as
        // Exception.
        try {
            mCameraDevice.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * カメラパラメータの設定
     */
    private void setCameraParameters() {
    	//カメラパラメータの取得
    	mParameters = mCameraDevice.getParameters();

    	//カメラパラメータの更新
    	updateCameraParametersPreference();

    	//パラメータの設定
    	mCameraDevice.setParameters(mParameters);

        // degrees is fixed at 0, so the screen is assumed unrotated. A back camera at 90° gives
        // (90 - 0 + 360) % 360 = 90.
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int degrees = 0;
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // A front camera is mirrored, so its angle is reversed: 270° becomes (360 - 270) % 360
            // = 90.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        mCameraDevice.setDisplayOrientation(result);
    }

    /**
     * カメラパラメータの更新
     */
    private void updateCameraParametersPreference() {
    	//プレビューサイズの設定
    	setPreviewSize();
    	//撮影サイズの設定
    	setPictureSize();
    	//フラッシュの設定
    	setPrevFlashMode();
    	//その他カメラ設定
    	setCameraSettings();
    }

    /**
     * インカメラ対応メソッド（背面カメラをデフォルトにする為）
     */
    private void initCameraID(){

        // Keeps the last back-facing index; with no back camera, ID 0 is used.
        int numCameras = Camera.getNumberOfCameras();
        int backCamId = 0;

        for(int i = 0;i < numCameras;i++){
            CameraInfo caminfo = new CameraInfo();
            Camera.getCameraInfo(i, caminfo);
            int facing = caminfo.facing;

            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            	LogWrapper.d(LOG_TAG, "cameraId:" + Integer.toString(i) + ", back-facing camera");
            	backCamId = i;
            } else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	LogWrapper.d(LOG_TAG, "cameraId:" + Integer.toString(i) + ", front-facing camera");
            } else {
            	LogWrapper.d(LOG_TAG, "cameraId:" + Integer.toString(i) + ", unknown");
            }
        }
        mCameraID = backCamId;
    }

    /**
     * カメラの向きを取得
     */
    private int getCameraFacing(int cameraId){
        CameraInfo caminfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, caminfo);

        return caminfo.facing;
    }

    /**
     * カメラIDの取得
     */
    private int getCameraId(){
        // The same back-camera scan as initCameraID, used only as the fallback when no camera ID
        // is stored in preferences.
        int numCameras = Camera.getNumberOfCameras();
        int backCamId = 0;
        for(int i = 0;i < numCameras;i++){

        	int facing =getCameraFacing(i);

            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCamId = i;
            }
        }
        return Util.getPreferences(context,PREFERENCE_KEY_CAMERA_ID, backCamId);                //SharedPreferenceからカメラIDを取得(無ければbackCamId)
    }

    /**
     *
     * カメラを開く
     */
    private void ensureCameraDevice(int cameraId) throws CameraHardwareException {
        // Opens only when no device is held, so switching cameras needs closeCamera first.
        if (mCameraDevice == null) {
        	mCameraDevice = CameraHolder.instance().open(cameraId);
        }
    }

    /**
     * カメラをクローズする
     */
    private void closeCamera() {
    	LogWrapper.d(LOG_TAG, "closeCamera");

		// Releases through CameraHolder and resets parameters and mPreviewing; it does not stop
		// the preview, so onPause calls stopPreview first.
		if (mCameraDevice != null) {
			CameraHolder.instance().release();
			mCameraDevice = null;
			mParameters = null;
			mPreviewing = false;
		}
    }

    /**
     * フラッシュの有無を判定
     */
    private boolean hasFlashMode(){
        // Any non-null mode list counts as having flash, since the camera API returns null when
        // flash is unsupported; no camera means false.
        boolean hasFlash = false;
        if(mCameraDevice!=null)
        {
            Camera.Parameters param = mCameraDevice.getParameters();
            ArrayList<String> flashModes = (ArrayList<String>)param.getSupportedFlashModes();
            if(flashModes!=null)
                hasFlash = true;
        }
        return hasFlash;
    }

    /**
     * プレビュー開始
     */
    private void startPreview() throws CameraHardwareException {
	LogWrapper.d(LOG_TAG, "startPreview start");
        // Skipped while paused or finishing, which leaves mPreviewing and mStatus unchanged.
        if (mPausing || getActivity().isFinishing()) {
            return;
        }

        // The first preview frame after each start calls buttonValid, so buttons come back only
        // once the preview is actually showing.
        mCameraDevice.setOneShotPreviewCallback(mPreviewCallback);

        try {
            LogWrapper.d(LOG_TAG, "startPreview");
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("startPreview failed", ex);
        }
        // A successful start resets the shutter gate and the capture status; this is the only
        // place that returns mStatus from SNAPSHOT_IN_PROGRESS to IDLE.
        mPreviewing = true;
        mShutterButtonFlag = true;
        mStatus = 1;
        LogWrapper.d(LOG_TAG, "startPreview end");
    }

    /**
     * プレビュー停止
     */
    private void stopPreview() {
    	// Stops only a running preview but always clears the flags, so the shutter stays blocked
    	// until the next startPreview.
    	if (mCameraDevice != null && mPreviewing) {
            LogWrapper.v(LOG_TAG, "stopPreview");
            mCameraDevice.setOneShotPreviewCallback(null);
            mCameraDevice.stopPreview();
        }
    	mShutterButtonFlag = false;
        mPreviewing = false;
    }

    /**
     * 再開
     */
    public void restartPreview() {
        LogWrapper.d(LOG_TAG, "restartPreview");
        // Logs CameraHardwareException and carries on; the RuntimeException from a failed device
        // start still propagates.
        try {
            startPreview();
        } catch (CameraHardwareException e) {
            LogWrapper.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * プレビューサイズの設定
     */
    private void setPreviewSize() {
        Camera.Size optimalSize; //プレビューサイズ

    	//プレビューサイズ一覧の取得
    	List<Size> sizes = mParameters.getSupportedPreviewSizes();

    	//撮影サイズ
    	Point point = new Point();
		point.x = mPictureWidth;
		point.y = mPictureHeight;

		//最適なプレビューサイズを取得
		optimalSize = CameraUtil.getOptimalPreviewSize(sizes, point, 720);
		if (optimalSize != null) {
			LogWrapper.i("CameraParameters", "preview size:" + optimalSize.width + "x" + optimalSize.height);
			mPreviewSize = optimalSize;
			mParameters.setPreviewSize(optimalSize.width,optimalSize.height);
		}
    }

    /**
     * picture sizeの設定
     */
    private void setPictureSize() {
        Camera.Size optimalSize; //フォトサイズ

    	//フォトサイズ一覧の取得
    	List<Size> picsizes = mParameters.getSupportedPictureSizes();

		// With no matching size, the device keeps its current picture size.
		optimalSize = CameraUtil.getOptimalPictureSize(picsizes,mPictureWidth,mPictureHeight);
		if (optimalSize != null) {
	    	mParameters.setPictureSize(optimalSize.width, optimalSize.height);
	        LogWrapper.i("CameraParameters","picture size:" + optimalSize.width + "x" + optimalSize.height);
		} else {
	        LogWrapper.i("CameraParameters","Not supported 4:3 picture.");
		}
    }

    /**
     * フラッシュの設定
     */
    private void setPrevFlashMode() {

    	//サポートフラッシュモード一覧の取得
    	List<String> flashModes = mParameters.getSupportedFlashModes();

    	if (flashModes == null) {
    		//サポートされていない場合
    		LogWrapper.v("CameraParameters", "not supported flash mode.");
    	}else {
    		// Auto is the default when no mode is stored.
    		flash_mode = Util.getPreferences(context,PREFERENCE_KEY_FLASH_MODE, Camera.Parameters.FLASH_MODE_AUTO);
    		// An unsupported stored mode falls back to off. For example, a camera listing only off
    		// and on turns the default auto into off.
    		if(!flashModes.contains(flash_mode)){
	    		//サポートされていないモードの場合はオフにする
    			LogWrapper.v("CameraParameters", flashModes.toString());
	    		LogWrapper.v("CameraParameters", "not supported " + flash_mode + ".");
	    		flash_mode = Camera.Parameters.FLASH_MODE_OFF;
	    	}
    		mParameters.setFlashMode(flash_mode);
    		// Applied right away; setCameraParameters writes mParameters again afterwards.
    		mCameraDevice.setParameters(mParameters);
    	}
    }

    /**
     * その他カメラ設定
     */
    private void setCameraSettings() {

        // Each supported setting (auto focus, auto white balance, auto antibanding, stabilisation)
        // is checked before being set and pushed to the device after each step.
        if(mCameraDevice != null && mParameters != null){
        	List<String> supportedFocusList;

        	//フォーカスモードの設定
        	supportedFocusList = mParameters.getSupportedFocusModes();		//サポートフォーカスモード一覧の取得
            if(supportedFocusList != null){
                if (supportedFocusList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {	//サポートされている場合は自動で
                	mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

        	// パラメータの設定
            mCameraDevice.setParameters(mParameters);

            //ホワイトバランスの設定
            supportedFocusList = mParameters.getSupportedWhiteBalance();		//サポートホワイトバランス一覧の取得
            if(supportedFocusList != null){
                if (supportedFocusList.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                	mParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
            }

        	// パラメータの設定
            mCameraDevice.setParameters(mParameters);

            //フリッカーの設定
            supportedFocusList = mParameters.getSupportedAntibanding();		//サポートフリッカー一覧の取得
            if(supportedFocusList != null){
                if (supportedFocusList.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                	mParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                }
            }

        	// パラメータの設定
            mCameraDevice.setParameters(mParameters);

            //手振れ補正機能の設定
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // Stabilisation is only requested where the parameters report support for it.
                boolean isStabilizationSupported = mParameters.isVideoStabilizationSupported();
                if (isStabilizationSupported) {
                	mParameters.setVideoStabilization(true);
                }
            }

            // パラメータの設定
            mCameraDevice.setParameters(mParameters);
        }
    }

    /**
     * サーフェイス作成時処理
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // All setup waits for surfaceChanged, which supplies the size.
        LogWrapper.d(LOG_TAG, "surfaceCreated");
    }

    /**
     * サーフェイス変更時処理
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int w, int h) {
        LogWrapper.d(LOG_TAG, "surfaceChanged");

    	// A holder without a surface cannot be used for preview.
    	if (holder.getSurface() == null) {
    		return;
    	}

        // Stored even while paused, so onResume can reuse it later.
        mSurfaceHolder = holder;

        if (mPausing || getActivity().isFinishing()) {
            return;
        }

        // First arrival: the camera is opened on a worker thread that is joined right away, so
        // mPreviewSize is set before the layout code below runs.
        if (mCameraDevice == null) {
        	LogWrapper.d(LOG_TAG, "mCameraDevice == null");
            Thread startPreviewThread =  new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        LogWrapper.d(LOG_TAG, "startPreviewThread");
                        // Reset on each attempt, so an earlier failure does not block this one.
                        mStartPreviewFail = false;
            			mCameraID =getCameraId();
            			ensureCameraDevice(mCameraID);
            			setPreviewDisplay(mSurfaceHolder);
            			setCameraParameters();
            			boolean hasFlash = hasFlashMode();
            			Message message = new Message();
            			Bundle bundle = new Bundle();
            			bundle.putBoolean(BUNDLE_FLASH_MODE, hasFlash);
            		    message.setData(bundle);
            			message.what = CHANGE_FLASH_BUTTON_UI;
            			mHandler.sendMessage(message);
                        try {
                            startPreview();
                        } catch (CameraHardwareException ex) {
                            closeCamera();
                            throw new RuntimeException("startPreview failed", ex);
                        }
                    } catch (CameraHardwareException e) {
                        // Engineering builds rethrow; other builds record the failure and skip the
                        // layout step.
                        if ("eng".equals(Build.TYPE)) {
                            throw new RuntimeException(e);
                        }
                        mStartPreviewFail = true;
                    }
                }
            });

            startPreviewThread.start();
            try {
                startPreviewThread.join();
                // A failed open leaves the surface view at its current layout.
                if (mStartPreviewFail) {
                    return;
                }
            } catch (InterruptedException ex) {
            }
        } else {
        	LogWrapper.d(LOG_TAG, "mCameraDevice != null");
        }

        // mPreviewSize comes from setPreviewSize during the camera setup.
        LogWrapper.d(LOG_TAG, "Preview size:" + mPreviewSize.width + "ｘ" + mPreviewSize.height);
        LogWrapper.d(LOG_TAG, "Surface size:" + w + "ｘ" + h);

		mOrientation =Util.getScreenOrientation(context);

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
        	LogWrapper.d(LOG_TAG, "Landscape");
            // Scales the preview to fit inside the surface: 1280×720 on 1920×1080 gives min(1.5,
            // 1.5) = 1.5 and a 1920×1080 centred view.
            float minRaite = Math.min((float)w/mPreviewSize.width, (float)h/mPreviewSize.height);
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                    Math.round(mPreviewSize.width*minRaite),
                    Math.round(mPreviewSize.height*minRaite),
                    Gravity.CENTER));
		}  else {
        	LogWrapper.d(LOG_TAG, "Portlate");
            // Portrait swaps the preview axes: 1280×720 on 1080×2160 gives min(1080/720,
            // 2160/1280) = min(1.5, 1.6875) = 1.5, a centred 1080×1920 view.
            float minRaite = Math.min((float)w/mPreviewSize.height, (float)h/mPreviewSize.width);
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(
                    Math.round(mPreviewSize.height*minRaite),
                    Math.round(mPreviewSize.width*minRaite),
                    Gravity.CENTER));
		}
    }

    /**
     * サーフェイス破棄時処理
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogWrapper.d(LOG_TAG, "surfaceDestroyed");
        // Stops the preview but keeps the camera open until onPause; clearing the holder keeps
        // onResume from reusing a dead surface.
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * オートフォーカスを設定する
     */
    @SuppressLint("NewApi")
    public void setAutofocus(float focusPosX, float focusPosY) {
        if (mCameraDevice != null) {
            // The parameters are fetched fresh, so focus areas sit on top of the device's current
            // settings.
            Camera.Parameters params = mCameraDevice.getParameters();

            try {
                // オートフォーカス禁止
                cancelAutoFocus();

                // フォーカスエリア／測光エリアの作成
                List<Area> areas = createForcusArea(focusPosX, focusPosY);

                // フォーカスエリアの設定(4.0以降)
                if (params.getMaxNumFocusAreas() > 0) {
                    // Areas are only set where the device reports support, first for focus and
                    // then for metering, each pushed at once.
                    params.setFocusAreas(areas);
                    mCameraDevice.setParameters(params);
                }

                // 測光エリアの設定(4.0以降)
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(areas);
                    LogWrapper.d(LOG_TAG,"CP:setMeteringAreas");
                    mCameraDevice.setParameters(params);
                }

                // The result comes back through mAutoFocusCallback.
                mCameraDevice.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException ex) {
                // Device errors during focus are logged and not passed on.
                LogWrapper.e(LOG_TAG, ex.toString(), ex);
            }
        }
    }

    /**
     * フォーカスエリアを作成する
     */
    @SuppressLint("NewApi")
    private List<Area> createForcusArea(float posX, float posY) {
        // Turns a 0..1 fraction into the camera's -1000..1000 range: posX 0.25 gives fx =
        // 2000×0.25 - 1000 = -500 and a rectangle from -550 to -450.
        List<Area> areas = new ArrayList<Area>();

        Camera.Parameters params  = mCameraDevice.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
        	int fx = (int) (2000 * posX -1000);	// フォーカスの位置(X座標)
        	int fy = (int) (2000 * posY -1000);	// フォーカスの位置(Y座標)

            // Clamping to ±950 keeps the 100-wide rectangle inside ±1000: posX 0 gives -1000,
            // clamped to -950, so the rectangle is -1000..-900.
            if (fx < -950) {
                fx = -950;
            }
            if (fx > 950) {
                fx = 950;
            }

            if (fy < -950) {
                fy = -950;
            }
            if (fy > 950) {
                fy = 950;
            }

        	//距離100のタッチフォーカス枠
        	areas.add(new Camera.Area(new Rect(fx -50, fy -50, fx +50, fy +50), 1));
        }
        return areas;
    }

    /**
     * オートフォーカス開始
     */
    private void autoFocus(float focusPosX, float focusPosY) {
    	// Focuses only when idle, not already focusing, and previewing.
    	if(canTakePicture()){
            LogWrapper.v( LOG_TAG, "Start autofocus.");
            // With FOCUSING set, the cancelAutoFocus inside setAutofocus cancels any device focus
            // and resets the state to FOCUS_NOT_STARTED before the new request starts.
            mFocusState = FOCUSING;
            setAutofocus(focusPosX, focusPosY);
    	}
    }

    /**
     * オートフォーカス禁止
     */
    private void cancelAutoFocus() {
        // The device is only asked to cancel when a focus is running or finished.
        if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
            LogWrapper.v( LOG_TAG, "Cancel autofocus.");
            mCameraDevice.cancelAutoFocus();
        }
        // A pending snap-after-focus is kept so the callback can still shoot.
        if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
            clearFocusState();
        }
    }

    /**
     * フォーカスステートをクリアする
     */
    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
    }

    /**
     * カメラがアイドルかどうかを取得する
     */
    private boolean isCameraIdle() {
        // 0 is FOCUS_NOT_STARTED.
        return (mStatus == IDLE && mFocusState == 0);
    }

    /**
     * 実行するかどうかを判定してから実行
     */
    private void doSnap() {

        // 実行状態の取得
        LogWrapper.v(LOG_TAG, "doSnap: mFocusState=" + mFocusState);

        // 実行するかどうかを判定して実行
        if (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
        	// A finished focus, good or bad, shoots now; a running focus defers the shot to
        	// AutoFocusCallback.
        	executeSnap();
        } else if (mFocusState == FOCUSING) {
        	// フォーカスが終わったら撮影を開始
            mFocusState = FOCUSING_SNAP_ON_FINISH;
        }
    }

    /**
     * 撮影可能かどうかを取得する
     */
    private boolean canTakePicture() {
        return (isCameraIdle() && mPreviewing);
    }

    private static final String TAG_CAPTURE = "Capture";
    /**
     * シャッタークリック時の処理
     */
	public void executeSnap(){
		LogWrapper.d(TAG_CAPTURE, "onexecute()");

    	// Ignored while paused or while a capture is already running.
    	if(mPausing == false){
            if (mStatus != SNAPSHOT_IN_PROGRESS) {
                // Set before takePicture, so a second press during capture is dropped.
                mStatus = SNAPSHOT_IN_PROGRESS;
                mytakePicture();
            }
        }
	}

    /**
     * 写真を撮る
     */
    private void mytakePicture() {
    	if(mCameraDevice != null){
            // Only the shutter and JPEG callbacks are given; raw and postview data are not
            // requested.
            mCameraDevice.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    LogWrapper.v(TAG_CAPTURE, "<- Camera onShutter ->");
                }
            }, null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {

					// A picture that arrives after onPause is dropped.
					if(mPausing != true){
						// The device has stopped its preview for the capture, so the flag is
						// brought into line.
						mPreviewing = false;
						if(data != null){
							LogWrapper.d(LOG_TAG, "data exist");
							saveProcess(data);	// ファイル保存、結果取得(String)
						} else {
							try {
								// No data: the callback only waits 500 ms.
								Thread.sleep(500);
							} catch (InterruptedException e) {
				                LogWrapper.w(LOG_TAG, e.toString(), e);
							}
						}
					}

				}
			});
            LogWrapper.d(TAG_CAPTURE, "<- Camera.takePicture ->");
    	}
    }

    /**
     * 写真保存処理
     */
    private void saveProcess(byte[] data){

		LogWrapper.d(LOG_TAG, "saveProcess start.");

        // フォーカス状態をクリア
        clearFocusState();
		// The hosting activity writes the JPEG and returns a path, or null on failure.
		PhotoframeActivity main = (PhotoframeActivity) getActivity();
		String tempFilePath = main.fileSave(data);

		PhotoframeBean pfb = getPhotoframeDataFromAdapter(mCurrentPage);
		LogWrapper.i(LOG_TAG, "PhotoframeId : " + pfb.getPhotoframeId());

		// A saved file moves on to the capture page; a failed save shows an error and restarts the
		// preview.
		if(tempFilePath != null){
	        // 次画面切り替え
			nextCaptureView(tempFilePath,pfb);
		}else{
			// エラー時のリスタートメソッド
			errorRestartProcess();
		}
  		LogWrapper.d(LOG_TAG, "saveProcess end.");
    }


    /**
     * ファイル保存失敗した場合
     */
    private void errorRestartProcess(){
  		LogWrapper.d(LOG_TAG, "errorRestartProcess(): file failed ");
  		// メッセージの表示
        mHandler.sendEmptyMessage(CAPTURE_ERROR);
		try {
			// Pauses the calling thread for 2 s between the error message and the restart request.
			Thread.sleep(2000);
		} catch (Exception ex) {
			LogWrapper.e(LOG_TAG, ex.toString(), ex);
		}

		// プレビューの再開
        mHandler.sendEmptyMessage(RESTART_PREVIEW);

        // ボタンの有効化
        buttonValid();
    }

    /**
     * 次画面切り替え
     */
    private void nextCaptureView(String filename,PhotoframeBean frame){
		LogWrapper.d(LOG_TAG, "nextCaptureView");

		String previousFrameID;

		// With a null frame, nothing happens apart from a log line.
		if(frame != null){
			previousFrameID= frame.getPhotoframeId();
			LogWrapper.d(LOG_TAG, "PhotoframeId : "+previousFrameID);

	        // カメラの向き取得
	        CameraInfo caminfo = new CameraInfo();
	        Camera.getCameraInfo(mCameraID, caminfo);
	        // What goes on as cameraId is the CameraInfo facing constant (back or front) of
	        // mCameraID, not the index itself.
	        int cameraId = caminfo.facing;

	        // 画面遷移
			PhotoframeActivity main = (PhotoframeActivity)getActivity();
			// The file path, group, frame ID, facing and the frame's hashtag go to the activity's
			// capture page.
			main.moveCapturePage(filename,mGroupId,previousFrameID,cameraId,frame.getHashtag());

			LogWrapper.d(LOG_TAG, "nextCaptureView END");
		}else{
			previousFrameID= "";
			LogWrapper.d(LOG_TAG, "frame is null. PhotoframeId : "+previousFrameID);
		}

	}

    /**
     * カメラボタンを押されたとき
     */
	public void onClickSwitchCamera(){

		LogWrapper.d(LOG_TAG, "onClickFrontBack");

		// Blocked while another action holds mButtonFlag; after a restart, the first preview frame
		// sets it again.
		if(mButtonFlag){

			LogWrapper.d(LOG_TAG, "SwitchStart");

			// ボタンのクリック不可化
			mButtonFlag = false;

			//リアカメラ、フロントカメラID
			int backCamId = 0;
			// Both IDs default to 0; the scan keeps the last index found for each facing.
			int frontCamId = 0;

			// カメラの数と位置を取得
			int numCameras = Camera.getNumberOfCameras();
			for(int i = 0; i < numCameras; i++){
				int facing = getCameraFacing(i);
				LogWrapper.d(LOG_TAG, "facing" + facing);
				if (facing == CameraInfo.CAMERA_FACING_BACK) {
					backCamId = i;
				} else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCamId = i;
				}
			}

			LogWrapper.d(LOG_TAG, "backCameraId" + backCamId);
			LogWrapper.d(LOG_TAG, "frontCameraId" + frontCamId);


			// カメラのIDを切り替え
			if(mCameraID == backCamId){
	    		// Switches between the two: with back 0 and front 1, ID 0 becomes 1 and 1 becomes
	    		// 0. On a single-camera device both are 0 and the ID stays the same.
	    		mCameraID = frontCamId;
	    	}else if(mCameraID == frontCamId){
	    		mCameraID = backCamId;
	    	}

            // 画像の再構築
			pfAdapter.setCameraFacing(mCameraID);
    		// The adapter is redrawn for the new facing before the device is reopened.
    		pfAdapter.notifyDataSetChanged();

	        // Stops and closes first, since ensureCameraDevice only opens when no device is held.
	        stopPreview();
	        closeCamera();

	        try{
	        	//カメラを起動
				ensureCameraDevice(mCameraID);

		    	//サーフェイスホルダの設定
		    	setPreviewDisplay(mSurfaceHolder);

		    	//カメラパラメータの設定
		    	setCameraParameters();

		    	//プレビューの再開
		    	restartPreview();

		    	//フラッシュボタンの変更
    			boolean hasFlash = hasFlashMode();
    			// Flash visibility for the new camera goes through the handler.
    			Message message = new Message();
    			Bundle bundle = new Bundle();
    			bundle.putBoolean(BUNDLE_FLASH_MODE, hasFlash);
    		    message.setData(bundle);
    			message.what = CHANGE_FLASH_BUTTON_UI;
    			mHandler.sendMessage(message);

	        }catch(CameraHardwareException e){
		        // エラーのログを出力し、何もしない
	        	LogWrapper.e(LOG_TAG, e.toString());
	        }

	        //前回のカメラIDを保存
	        Util.setPreferences(context,PREFERENCE_KEY_CAMERA_ID, mCameraID);
		}
	}

    /**
     * フラッシュボタンを押されたとき
     */
	public void onClickSwitchFlash(){

		LogWrapper.i(LOG_TAG, "onClickFlash");

		//ボタンが押されたら
		if(mButtonFlag){

			LogWrapper.i(LOG_TAG, "ChangeFlash");
			// Blocked until the next preview frame, which arrives after the restart below.
			mButtonFlag = false;

	        if (mCameraDevice != null) {
	            Camera.Parameters param = mCameraDevice.getParameters();
	            ArrayList<String> flashModes = (ArrayList<String>)param.getSupportedFlashModes();

	            // The current mode is read from the device, not from flash_mode.
	            flash_mode = param.getFlashMode();
	            LogWrapper.i(LOG_TAG, "flash_mode" + flash_mode);

	        	// A camera without flash frees the gate again and changes nothing.
	        	if(flashModes == null) mButtonFlag = true;
	        	else{
		            // Cycles auto → on → off → auto, skipping to the other choice when the next
		            // one is unsupported. Example: a camera with only off and auto goes from auto
		            // to off. Other modes move to off when it is supported.
		            switch (flash_mode){
		            case Camera.Parameters.FLASH_MODE_AUTO:
		            	if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_ON;
		            	}else if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_OFF;
		            	}
		            	break;
		            case Camera.Parameters.FLASH_MODE_ON:
		            	if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_OFF;
		            	}else if(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_AUTO;
		            	}
		            	break;
		            case Camera.Parameters.FLASH_MODE_OFF:
		            	if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_AUTO;
		            	}else if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_ON;
		            	}
		            	break;
		            default:
		            	if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
		            		flash_mode = Camera.Parameters.FLASH_MODE_OFF;
		            	}
		            }

		            // フラッシュボタンの切り替え
		            final ImageButton flashButton = (ImageButton)mMainView.findViewById(R.id.btn_change_flash);
		            // The icon follows the chosen mode; any unrecognised value shows the off icon.
		            switch (flash_mode) {
		            case Parameters.FLASH_MODE_ON:
		            	flashButton.setImageResource(R.drawable.flash_on);
		            	break;
		            case Parameters.FLASH_MODE_OFF:
		            	flashButton.setImageResource(R.drawable.flash_off);
		            	break;
		            case Parameters.FLASH_MODE_AUTO:
		            	flashButton.setImageResource(R.drawable.flash_auto);
		            	break;
		        	default:
		        		flashButton.setImageResource(R.drawable.flash_off);
		        		break;
		            }

		            //前回のフラッシュモードを保存
		    		Util.setPreferences(context,PREFERENCE_KEY_FLASH_MODE, flash_mode);

	    	        //フラッシュモードの変更
	    	        stopPreview();
	    			// The preview is stopped, the mode applied and the preview restarted, so the
	    			// mode takes effect.
	    			Camera.Parameters param1 = mCameraDevice.getParameters();
	    			param1.setFlashMode(flash_mode);
	    			mCameraDevice.setParameters(param1);
	    			restartPreview();
	        	}
	        }else{
	        	// With no camera open, the gate is freed and nothing changes.
	        	mButtonFlag = true;
	        }

		}else{
	        //フラッシュボタン連打防止の理由によるログ
	    	LogWrapper.i(LOG_TAG, "Throught.");
		}

	}

    /**
     * ボタン有効化処理
     */
	private void buttonValid(){
    	//　ログ出力
		LogWrapper.d("Button", "Button valid");

		// ボタンの有効化
    	mButtonFlag = true;
	}

    /**
     * フラッシュボタン切替処理
     */
    private void changeFlashButton(){
		// The icon change runs on the UI thread via runOnUiThread, so any thread may call this.
		Runnable run = new Runnable() {
			@Override
			public void run() {


				//アイコンの変換
	            final ImageButton flashButton = (ImageButton)mMainView.findViewById(R.id.btn_change_flash);
	            switch (flash_mode) {
	            case Parameters.FLASH_MODE_ON:
	            	flashButton.setImageResource(R.drawable.flash_on);
	            	break;
	            case Parameters.FLASH_MODE_OFF:
	            	flashButton.setImageResource(R.drawable.flash_off);
	            	break;
	            case Parameters.FLASH_MODE_AUTO:
	            	flashButton.setImageResource(R.drawable.flash_auto);
	            	break;
	        	default:
	        		flashButton.setImageResource(R.drawable.flash_off);
	        		break;
	            }
			}
		};
        getActivity().runOnUiThread(run);
    }




    // スクリーンのタイムアウトを回復
    private void resetScreenOn() {
        // Cancels the pending timer message before clearing the flag.
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        // スクリーンのタイムアウトを回復
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // スクリーンのタイムアウトを抑制
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        // スクリーンのタイムアウトを抑制
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each call restarts the 120000 ms (2 min) countdown; when it expires, MainHandler clears
        // FLAG_KEEP_SCREEN_ON.
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }


	//戻るキーの処理
	@Override
	public void onBackPressed() {
		// バックキーで終了処理に入る
    	onClickClose();
	}

    /**
     * 解除アニメーション（白フェードイン→フレーム更新→白フェードアウト）
     */
    private void createReleaseAnimation(final PhotoframeBean bean){
        // Covers the whole activity layout with a white view sized to its current width and
        // height.
        final FrameLayout root = (FrameLayout) getActivity().findViewById(R.id.activityPhotoFrameLayout);
        final View animationView = new View(getActivity().getApplicationContext());
        FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(root.getWidth(), root.getHeight());
        animationView.setLayoutParams(layoutparam);
        animationView.setBackgroundColor(Color.WHITE);
        animationView.setVisibility(View.VISIBLE);
        // Added last, so it draws above the preview and the frames.
        root.addView(animationView);

        // フェードイン
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setFillAfter(true);
        fadeIn.setFillEnabled(true);
        // Fades in over 500 ms and stays fully white, hiding the frame swap.
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // フレームの更新
                pfAdapter.setNewPhotoframeData(mCurrentPage, bean);
                pfAdapter.changeGPSImage(3);
                shutterButtonControl();

                // フェードアウト
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setFillAfter(true);
                fadeOut.setFillEnabled(true);
                fadeOut.setDuration(500);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The overlay is removed after the 500 ms fade-out, about 1 s after the
                        // start.
                        root.removeView(animationView);
                    }
                });
                animationView.startAnimation(fadeOut);
            }
        });
        animationView.startAnimation(fadeIn);
    }

    // ハンドラー
    private static class MainHandler extends Handler {
        /**
         * A weak reference, so a pending delayed message such as the 2-minute screen timer does
         * not keep the fragment alive.
         */
        private final WeakReference<PhotoframeFragment> mFragment;

        MainHandler(PhotoframeFragment fragment) {
            mFragment = new WeakReference<PhotoframeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoframeFragment fragment = mFragment.get();
            // Messages that arrive after the fragment is collected are dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
				case RESTART_PREVIEW: {
					fragment.restartPreview();
					break;
				}
				case CLEAR_SCREEN_DELAY: {
					fragment.getActivity().getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				}
				case STOP_PREVIEW: {
					fragment.closeCamera();
					break;
				}
				case SHUTTER_ON: {
					fragment.mytakePicture();
					break;
				}
				case CHANGE_FLASH_BUTTON_UI: {
					// false when the bundle has no value.
					final boolean hasFlash = msg.getData().getBoolean(BUNDLE_FLASH_MODE, false);
					LogWrapper.v(LOG_TAG, "CHANGE_FLASH_BUTTON_UI:" + hasFlash);
					fragment.setFlashButtonVisible(hasFlash);
					break;
				}
				default:
					break;
            }
            super.handleMessage(msg);
        }
    }

    //---------------------------------------------------------------------------
    // 内部クラス定義(Class)
    //---------------------------------------------------------------------------

    /**
     * プレビューコールバッククラス
     */
    private final class CustomPreviewCallback implements PreviewCallback{

        /**
         * フレーム更新確認処理
         * (上書き：アプリケーションがカメラにて撮影されている画像データを取得可能)
         * @param data  撮影した画像データ
         * @param camera    onPreviewFrame()呼び出し元のカメラオブジェクト
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Only the first frame after each startPreview gets here; while paused the buttons
            // stay blocked.
            if (mPausing) {
                return;
            } else {
                //　プレビュー画面更新処理
                LogWrapper.v(LOG_TAG, "onPreviewFrame");
                buttonValid();                //ボタンの有効化
            }

        }
    }
    /**
     * オートフォーカスコールバッククラス
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {

        /**
         * フォーカス処理
         * (上書き：オートフォーカス状態とその状態を変化させたCameraオブジェクトを取得)
         * @param focused   true(フォーカス完了)
         * @param camera    フォーカス状態を変化させたCameraオブジェクト
         */
        @Override
        public void onAutoFocus(
            boolean focused,    // true(フォーカス完了)
            Camera camera) {    // フォーカス状態を変化させたカメラオブジェクト


            // A deferred shot records the focus result and then captures; a plain focus only
            // records the result.
            if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
                // フォーカス処理完了後のシャッター処理
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
                executeSnap();
            } else if (mFocusState == FOCUSING) {
                //フォーカス処理完了後のフォーカスステータス切り替え処理
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
            }
        }
    }

}
