/*
 * Shows the back camera's preview with an overlay of spot tags that follow the device's position
 * and heading. onViewCreated builds the overlay with its spot list once, while onResume asks for
 * permissions, adds a fresh SurfaceView, registers the accelerometer and magnetic sensors and
 * starts location updates; onPause undoes all three. The surface callbacks open and release the
 * camera through CameraHolder and pass its view angle to the overlay. Each sensor event updates
 * SensorData, whose camera coordinates go to the overlay, and each location goes to
 * changeDeviceLocation. A tap on a tag opens the spot detail through the host activity.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.MainFragment;
import jp.co.jaltavik.arwalker2.ui.camera.CameraHolder;
import jp.co.jaltavik.arwalker2.ui.camera.CameraUtil;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.AirtagView;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.SensorData;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecision;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecisionListener;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.RequestCode;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * エアタグ表示画面<br>
 * The camera preview with the spots' tags (AirtagView) over it, placed by the compass and
 * accelerometer (SensorData) and the current location. Hosted by MainActivity (tag "airtag", over
 * MainFragment, arguments from moveAirTagPage) or by AirtagViewActivity (arguments may be null).
 */
public class AirtagViewFragment extends BaseFragment implements BackPressedListener,
        SensorEventListener, GPSDecisionListener, SurfaceHolder.Callback, View.OnTouchListener {

    private static final String LOG_TAG = AirtagViewFragment.class.getSimpleName();

    // ビュー
    private View view = null;
    /**
     * Holds the preview: onResume adds a new SurfaceView here and onPause removes it.
     */
    private FrameLayout mCameraLayout;
    private SurfaceView mSurfaceView;
    private AirtagView mAirtagView;

    /** 呼び出し元から渡されたバンドル(MainActivityへ返す) */
    private Bundle mBundle;

    // カメラ
    private Camera mCameraDevice = null;

    // センサー
    private SensorManager sensorManager = null;
    /**
     * Recreated on every resume, so a resumed screen starts without earlier readings.
     */
    private SensorData sensorData = null;
    /**
     * Both flags are reset in onResume; camera coordinates are pushed only once both are true.
     */
    private boolean mAccelReceived = false;
    private boolean mMagneReceived = false;

    // 位置情報
    private GPSDecision gpsDecision = null;
    private LocationManager locationManager = null;
    /**
     * Never reset, so each permission is requested at most once for the life of this fragment; a
     * denial is not asked again on later resumes.
     */
    private boolean mCameraRequested = false;
    private boolean mLocationRequested = false;

    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_airtag_view, container, false);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_AIRTAG);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // May be null; it selects the spot list in createSpotData and is handed back unchanged in
        // onBackPressed.
        mBundle = getArguments();

        // ナビゲーション
        setText(view, R.id.navigation_title, R.string.nav_spot_airtag);
        setVisibility(view, R.id.navigation_close, View.GONE);
        getViewSetOnClick(view, R.id.navigation_back, this);

        mCameraLayout = (FrameLayout) view.findViewById(R.id.airtag_camera_layout);

        // エアタグ
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The overlay is built in code with the screen density and the activity's LoaderManager,
        // then filled to the tag layout below.
        mAirtagView = new AirtagView(getActivity(), dm.densityDpi, getActivity().getLoaderManager());
        mAirtagView.setDencity(dm);
        FrameLayout tagLayout = (FrameLayout) view.findViewById(R.id.airtag_tag_layout);
        tagLayout.addView(mAirtagView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay lies over the preview and takes the taps, which go to onTouch.
        mAirtagView.setOnTouchListener(this);
        // The spot list is computed once per view; resuming does not rebuild it.
        mAirtagView.setSpotInfoBeanList(createSpotData());

        // The services and GPSDecision are fetched once here and reused by every onResume and
        // onPause.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        gpsDecision = new GPSDecision(getActivity(), this);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_AIRTAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Camera first (request code 2); location (code 1, both permissions) once the camera is
        // allowed, so only one request is open at a time.
        if (!isPermitted(Manifest.permission.CAMERA)) {
            if (!mCameraRequested) {
                mCameraRequested = true;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else if (!isPermitted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !isPermitted(Manifest.permission.ACCESS_COARSE_LOCATION) && !mLocationRequested) {
            mLocationRequested = true;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        // カメラプレビュー: a new surface on each resume, so the camera opens again after a pause.
        mSurfaceView = new SurfaceView(getActivity());
        // surfaceCreated opens the camera only when this surface is ready.
        mSurfaceView.getHolder().addCallback(this);
        mCameraLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // センサー
        sensorData = new SensorData();
        mAccelReceived = false;
        mMagneReceived = false;
        // Both sensors share this listener; onSensorChanged tells them apart by sensor type.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // 位置情報
        setGPSListener();
    }

    @Override
    public void onPause() {
        // One call unregisters both sensors, since both were registered with this listener.
        sensorManager.unregisterListener(this);
        // Both location listeners are removed on every pause, whether or not setGPSListener got as
        // far as requesting updates.
        locationManager.removeUpdates(gpsDecision.gpsLocationListener());
        locationManager.removeUpdates(gpsDecision.networkLocationListener());
        // Removing the surface releases the camera (surfaceDestroyed).
        mCameraLayout.removeView(mSurfaceView);
        mSurfaceView = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mAirtagView is set only in onViewCreated, hence the null check.
        if (mAirtagView != null) {
            mAirtagView.release();
        }
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * Checked against the activity's base context; true only for PERMISSION_GRANTED.
     */
    private boolean isPermitted(String permission) {
        return ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    //------------------------------------
    // データ処理
    //------------------------------------

    /**
     * 表示するスポット一覧を作成
     * With the spot screen's map area ("mapData"), the spots of that area in the categories chosen
     * in MainFragment; without it, every stored spot.
     */
    private ArrayList<SpotInfoBean> createSpotData() {
        SpotDataHelper sdh = new SpotDataHelper(getActivity());
        MapLocationDataBean mapData = null;
        if (mBundle != null) {
            mapData = (MapLocationDataBean) mBundle.getSerializable("mapData");
        }
        if (mapData == null) {
            // The stored spots are copied into a new ArrayList, the type this method returns.
            return new ArrayList<SpotInfoBean>(sdh.getList());
        }

        // These defaults, null categories and flag 1, stay when no MainFragment is tagged "main".
        String ctgIds = null;
        int bitflg = 1;
        Fragment main = getFragmentManager().findFragmentByTag("main");
        if (main instanceof MainFragment) {
            ctgIds = ((MainFragment) main).getSelectedCategoryId();
            bitflg = ((MainFragment) main).mExtendSelectFlg;
        }
        // The current app language is passed so the spot rows are read in that language.
        String langCode = CheckLocale.getCurrentAppLanguage(getActivity());
        return new ArrayList<SpotInfoBean>(sdh.getListByCategory(ctgIds, mapData, bitflg, langCode));
    }

    /**
     * 位置情報の取得開始
     */
    private void setGPSListener() {
        // Either fine or coarse location is enough; without both, no updates are requested.
        if (!isPermitted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !isPermitted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LogWrapper.w(LOG_TAG, "Permission Ignore.");
            return;
        }
        int time = getResources().getInteger(R.integer.threshold_min_time);          //位置取得タイミング(ms)
        int distance = getResources().getInteger(R.integer.threshold_min_distance);  //位置情報更新する条件(m)
        // The location calls throw SecurityException when permission is missing at call time; it
        // is logged and the screen works without location.
        try {
            // 最後に取得された位置を初期値とする
            Location last = gpsDecision.requestLocationUpdates(locationManager, time, distance);
            // Null when there is no earlier fix; the overlay then waits for the first update.
            if (last != null) {
                acquireLocation(last);
            }
        } catch (SecurityException e) {
            LogWrapper.w(LOG_TAG, "Permission Ignore.");
        }
    }

    /**
     * Reached from setGPSListener with the last known fix and from GPSDecision for each new
     * location; a null location changes nothing.
     */
    @Override
    public void acquireLocation(Location location) {
        if (location == null) {
            return;
        }
        // The position is also handed to MapUtils before the overlay recomputes tag positions.
        MapUtils.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        mAirtagView.changeDeviceLocation(location);
    }

    //------------------------------------
    // カメラ
    //------------------------------------

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without camera permission no camera is opened, mCameraDevice stays null and
        // surfaceChanged and surfaceDestroyed do nothing.
        if (!isPermitted(Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // Paired with CameraHolder.instance().release() in surfaceDestroyed.
            mCameraDevice = CameraHolder.instance().open();
            mCameraDevice.setPreviewDisplay(holder);
            // The angle across the screen's width: in portrait that is the sensor's vertical one.
            Camera.Parameters params = mCameraDevice.getParameters();
            float angle = isPortrait() ? params.getVerticalViewAngle() : params.getHorizontalViewAngle();
            // The overlay needs this angle to map directions onto screen positions.
            mAirtagView.setCameraViewAngle(angle);
        } catch (Exception e) {
            // Any failure while opening is only logged; the tags are still drawn without a
            // preview.
            LogWrapper.e(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Null when surfaceCreated found no permission.
        if (mCameraDevice == null) {
            return;
        }
        try {
            // CameraUtil gets 0 in portrait or 90 in landscape together with the back-facing
            // camera, and its result sets the preview rotation before the preview starts.
            mCameraDevice.setDisplayOrientation(CameraUtil.getCameraOrientation(isPortrait() ? 0 : 90,
                    Camera.CameraInfo.CAMERA_FACING_BACK));
            mCameraDevice.startPreview();
        } catch (Exception e) {
            LogWrapper.e(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Null when the camera was never opened, so release is skipped.
        if (mCameraDevice != null) {
            // CameraHolder.release stops the preview and frees the camera.
            CameraHolder.instance().release();
            mCameraDevice = null;
        }
    }

    //------------------------------------
    // センサー
    //------------------------------------

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: an accelerometer event arriving first only sets mAccelReceived; nothing reaches
        // the overlay until the first magnetic event, after which every event from either sensor
        // recomputes the coordinates.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorData.updateAccelerometer(event.values);
                mAccelReceived = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorData.updateMagneticField(event.values);
                mMagneReceived = true;
                break;
            default:
                break;
        }
        // The direction needs both an accelerometer and a magnetic reading.
        if (mAccelReceived && mMagneReceived) {
            sensorData.updateCameraCoordinates(getActivity());
            mAirtagView.changeCameraCoordinates(sensorData.getCameraCoordinates());
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //------------------------------------
    // コールバック処理
    //------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift selects a tag; down and move events are consumed without action.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // AirtagView's hit test adds the navigation bar height to the drawn position, so the
            // tap is given in that frame.
            SpotInfoBean spot = mAirtagView.getTaginfo(event.getX(), event.getY() + DisplayUtils.navigationbarHeight);
            // Null when the tap hits no tag.
            if (spot != null) {
                moveSpotDetailPage(spot);
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture, and
        // so ACTION_UP, coming to this listener.
        return true;
    }

    /**
     * スポット詳細画面へ(SpotDetailFragment loads the detail when it is not stored yet)
     */
    private void moveSpotDetailPage(SpotInfoBean spot) {
        // When EventUtils.checkEventDuplicate reports false the tap is dropped.
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }
        ArrayList<SpotImageBean> images = spot.getSpotImageList();
        // The file name of the first image only; null when the spot has no images.
        String fileName = images.size() > 0 ? SpotListAdapter.getFileName(images.get(0).getImage()) : null;

        Bundle b = new Bundle();
        b.putString("id", spot.getSpotId());
        b.putString("img", fileName);
        b.putInt("request", RequestCode.REQUEST_AIRTAG_VIEW);

        // The label joins name and id, e.g. name "Tower" with id "12" gives "Tower_12".
        mAnalytics.logSpotEvent(ContentType.TAP_AIRTAG_POP, spot.getName() + "_" + spot.getSpotId());

        // Any host other than MainActivity is taken to be AirtagViewActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).moveSpotDetailPage(b);
        } else {
            ((AirtagViewActivity) getActivity()).moveSpotDetailPage(b);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button in the navigation bar acts like the system back key.
        if (v.getId() == R.id.navigation_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (getActivity() instanceof MainActivity) {
            // The bundle goes back unchanged: the map area and the four selection arrays that
            // MainActivity.moveAirTagPage put in it.
            ((MainActivity) getActivity()).closedAirTagPage(mBundle);
        } else {
            ((AirtagViewActivity) getActivity()).finishFragmentActivity();
        }
    }
}
