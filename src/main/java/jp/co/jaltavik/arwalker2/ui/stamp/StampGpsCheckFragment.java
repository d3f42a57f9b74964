/*
 * Waits for location fixes and, when one falls inside the GPS range of a checkpoint not yet
 * passed, stops listening and asks StampGpsActivity to open the stamp screen for that checkpoint.
 * onViewCreated reads the rally id and builds the GPSDecision and LocationManager. onResume starts
 * updates through setGPSListener and onPause stops them through removeGPSListener, with
 * isListening tracking whether they are registered. GPSDecision delivers each fix to
 * acquireLocation, which runs checkInRange against the stored checkpoint list.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecision;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecisionListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スタンプ位置確認画面<br>
 * Waits for location fixes and opens StampGpsFragment for the first unpassed checkpoint whose
 * GPS range contains the current position. Out of range, it says so and keeps waiting for the
 * next fix.
 */
public class StampGpsCheckFragment extends BaseFragment
        implements BackPressedListener, GPSDecisionListener {

    // ログ用
    private static final String LOG_TAG = StampGpsCheckFragment.class.getSimpleName();

    // ビュー
    private View view = null;

    /** スタンプラリーID */
    private String mStamprallyId = null;

    /**
     * Built in onViewCreated with this fragment as its listener; it owns the GPS and network
     * listeners that removeGPSListener unregisters, and it is released in onDestroy.
     */
    private GPSDecision gpsDecision = null;
    /**
     * The same manager is used to request updates through gpsDecision and to remove them, so both
     * must refer to it.
     */
    private LocationManager locationManager = null;
    /** True while the location listeners are registered. */
    private boolean isListening = false;
    /** Set once the stamp screen is opened, so later fixes do not open it again. */
    private boolean isMoved = false;

    /** Analytics */
    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stamp_gps_check, container, false);
        // With no attach flag the progress layout is attached to the inflated root, so that root
        // must be a ViewGroup for the cast to succeed.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LOAD_GPS);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // StampDetailFragment passes the rally id under "stamprally_id".
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments the id stays null and is passed unchanged to the data helper in
            // checkInRange.
            mStamprallyId = bundle.getString("stamprally_id");
        }

        // ナビゲーション設定
        setBackgroundResource(view, R.id.navigationbar, R.color.stampview_color);
        setText(view, R.id.navigation_title, R.string.nav_stampread);
        setVisibility(view, R.id.navigation_back, View.GONE);
        setVisibility(view, R.id.navigation_close, View.VISIBLE);
        getViewSetOnClick(view, R.id.navigation_close, this);

        // 現在位置の取得
        gpsDecision = new GPSDecision(getActivity(), this);
        // Both gpsDecision and locationManager must exist before onResume calls setGPSListener.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LOAD_GPS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, so fixes after returning to this screen can open the stamp screen
        // again.
        isMoved = false;
        setText(view, R.id.stamp_gps_check_message, R.string.message_stamp_gps_searching);
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        setGPSListener();
    }

    @Override
    public void onPause() {
        removeGPSListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (gpsDecision != null) {
            gpsDecision.removeListener();
            gpsDecision = null;
        }
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * 位置情報の取得開始
     */
    private void setGPSListener() {

        // Minimum time and distance between updates, both read from resources and passed to
        // requestLocationUpdates.
        int time = getResources().getInteger(R.integer.threshold_min_time);         //位置取得タイミング(ms)
        int distance = getResources().getInteger(R.integer.threshold_min_distance); //位置情報更新する条件(m)

        // checkGpsService shows the GPS-off dialog itself when both providers are off.
        if (!checkGpsService()) {
            showMessage(R.string.message_stamp_gps_unavailable);
            return;
        }
        // Either fine or coarse permission is enough; only when both are missing does it stop,
        // showing the message without asking for permission.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogWrapper.w(LOG_TAG, "Permission Ignore.");
            showMessage(R.string.message_stamp_gps_unavailable);
            return;
        }

        LogWrapper.d(LOG_TAG, "requestLocationUpdates");
        gpsDecision.requestLocationUpdates(locationManager, time, distance);
        // Set only after a successful request, so removeGPSListener does nothing when setup
        // returned early.
        isListening = true;
    }

    /**
     * 位置情報の取得停止
     */
    private void removeGPSListener() {
        if (isListening) {
            locationManager.removeUpdates(gpsDecision.gpsLocationListener());
            locationManager.removeUpdates(gpsDecision.networkLocationListener());
            isListening = false;
        }
    }

    /**
     * Shows a final text and hides the spinner; it is used both for failures and for an
     * out-of-range fix.
     */
    private void showMessage(int resId) {
        setText(view, R.id.stamp_gps_check_message, resId);
        setVisibility(view, R.id.progress_view, View.GONE);
    }

    @Override
    public void acquireLocation(Location location) {
        // Drops null fixes, fixes after the stamp screen was opened, and fixes delivered while the
        // fragment is not resumed.
        if (location == null || isMoved || !isResumed()) {
            return;
        }

        CheckpointGpsBean target = checkInRange(location);
        if (target != null) {
            // isMoved is set before the listeners are removed, so a fix that is already queued is
            // dropped by the check above.
            isMoved = true;
            removeGPSListener();
            setVisibility(view, R.id.progress_view, View.GONE);
            ((StampGpsActivity) getActivity()).moveStampGetView(target);
        } else {
            // The listeners stay registered, so each later fix is checked again until one is in
            // range.
            showMessage(R.string.message_stamp_gps_out_of_range);
        }
    }

    /**
     * 入り判定<br>
     * Checkpoints come in display order, and the first unpassed one in range wins.
     *
     * @return 範囲内のチェックポイント(GPS), none: null
     */
    private CheckpointGpsBean checkInRange(Location location) {
        // The list and pass state are read again on every fix, so a pass stored meanwhile is
        // skipped.
        StamprallyDataHelper sdh = new StamprallyDataHelper(getActivity());
        List<CheckpointBean> checkpoints = sdh.getCheckPointList(mStamprallyId);

        for (CheckpointBean checkpoint : checkpoints) {
            CheckpointGpsBean gps = checkpoint.getCheckpointGps();
            // Checkpoints with no GPS bean and ones already passed for this rally are skipped.
            if (gps == null || sdh.isCheckPointPass(mStamprallyId, checkpoint.getSpotId())) {
                continue;
            }
            // The provider name is only a label; distanceTo uses just latitude and longitude.
            Location checkpointLocation = new Location("checkpointLocation");
            checkpointLocation.setLatitude(gps.getLatitude());
            checkpointLocation.setLongitude(gps.getLongitude());

            //距離算出して範囲内か範囲外かの判定を行う。
            if (location.distanceTo(checkpointLocation) < gps.getRange()) {
                LogWrapper.i(LOG_TAG, "in range : " + checkpoint.getSpotId());
                return gps;
            }
        }
        LogWrapper.i(LOG_TAG, "out of range");
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.navigation_close) {
            // The close button ends the activity the same way as the back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Assumes the host activity is StampGpsActivity; the cast throws otherwise.
        StampGpsActivity sga = (StampGpsActivity) getActivity();
        sga.finishFragmentActivity();
    }
}
