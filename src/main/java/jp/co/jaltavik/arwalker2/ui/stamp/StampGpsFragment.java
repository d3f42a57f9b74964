/*
 * Shows the stamp of the checkpoint passed in under "checkpoint" and lets the user take it with
 * one tap, storing the pass locally and notifying the server. onViewCreated loads the rally info
 * and the matching CheckpointBean for the name and image, then enters the waiting state. While
 * waiting, accelerometer and magnetic readings registered in onResume turn the stamp through
 * rotateStamp. A tap runs getStamp, which saves the pass in setStamped, decides completion in
 * isCompleate and moves mUIState on. mHandler posts mCompleteRunnable for the move to the
 * completion screen; onPause and onBackPressed cancel it and onResume posts it again.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.NotifyStamprallyGetPointTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.CameraCoordinates;
import jp.co.jaltavik.arwalker2.ui.spot.airtag.SensorData;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スタンプ取得画面(GPS)<br>
 * Shows the stamp of the checkpoint StampGpsCheckFragment found in range. Like the ID marker
 * screen, the stamp is faint and turns with the device roll until it is tapped; the tap stores
 * the pass with that angle. After the last stamp the completion screen opens WAIT_TIME later.
 */
public class StampGpsFragment extends BaseFragment
        implements BackPressedListener, SensorEventListener {

    // ログ用
    private static final String LOG_TAG = StampGpsFragment.class.getSimpleName();

    /**
     * Delay in milliseconds before the complete screen appears after the last stamp.
     */
    private static final int WAIT_TIME = 1000;

    // UI状態
    private static final int UI_UN_STAMP = 0;   // 未Get
    /**
     * Only UI_UN_STAMP accepts the tap and lets the sensors turn the stamp; UI_COMP also makes
     * onResume post the completion again.
     */
    private static final int UI_STAMP = 1;      // Get
    private static final int UI_COMP = 2;       // 全スタンプGet
    private int mUIState = UI_UN_STAMP;

    // ビュー
    private View view = null;

    /** 対象チェックポイント(GPS) */
    private CheckpointGpsBean mCheckpointGps = null;
    /**
     * Taken from the checkpoint bean, not from the arguments.
     */
    private String mStamprallyId = null;
    /**
     * Null when the helper finds no rally; then no name or image is set and getStamp does nothing.
     */
    private StamprallyInfoBean mStamprallyInfo = null;
    private StamprallyDataHelper stampHelper = null;

    private SensorManager sensor_manager = null;
    /**
     * The latest accelerometer and magnetic events; each stays null until its first reading
     * arrives.
     */
    private SensorEvent last_accel = null;
    private SensorEvent last_magne = null;
    private SensorData sensor_data = null;
    /**
     * Last angle applied to the stamp, in degrees; it is the angle saved with the pass record.
     */
    private float rotate = 0.0f;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    private Handler mHandler = new Handler();
    /** Opens the completion screen; posted after the last stamp. */
    private Runnable mCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            // Leaves UI_COMP before moving on, so a later onResume does not post the completion a
            // second time.
            mUIState = UI_STAMP;
            Bundle b = new Bundle();
            // The completion screen receives the rally id under the key "stamprallyId".
            b.putString("stamprallyId", mStamprallyId);
            ((StampGpsActivity) getActivity()).moveStampCompleteView(b);
        }
    };

    /** Analytics */
    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stamp_gps, container, false);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LOAD_GPS);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ナビゲーション設定
        setBackgroundResource(view, R.id.navigationbar, R.color.stampview_color);
        setText(view, R.id.navigation_title, R.string.nav_stampread);
        setVisibility(view, R.id.navigation_back, View.GONE);
        setVisibility(view, R.id.navigation_close, View.VISIBLE);
        getViewSetOnClick(view, R.id.navigation_close, this);
        // The tap goes to the frame around the stamp; CustomImageViewV2 keeps click listeners to
        // itself.
        getViewSetOnClick(view, R.id.stamp_gps_stamp, this);
        getViewSetOnClick(view, R.id.stamp_gps_close_btn, this);

        // StampGpsActivity passes the checkpoint under "checkpoint".
        mCheckpointGps = (CheckpointGpsBean) getArguments().getSerializable("checkpoint");
        // The "checkpoint" argument must be present; a missing bundle or bean throws here.
        mStamprallyId = mCheckpointGps.getStamprallyId();

        stampHelper = new StamprallyDataHelper(getActivity());
        // Rally info is loaded once per view creation and reused by getCheckpoint, getStamp,
        // setStamped and isCompleate.
        mStamprallyInfo = stampHelper.getStamprallyInfo(mStamprallyId, true);

        // スタンプ画像
        CheckpointBean checkpoint = getCheckpoint(mCheckpointGps.getSpotId());
        // When no related checkpoint has this spot id, the name and image are left as in the
        // layout.
        if (checkpoint != null) {
            setText(view, R.id.stamp_gps_name, checkpoint.getSpotName());
            ((CustomImageViewV2) view.findViewById(R.id.stamp_gps_image)).setUrl(checkpoint.getImage());
        }

        sensor_manager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        // Every new view starts in the waiting state, faint and accepting taps.
        uiCtrlWaitTap();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LOAD_GPS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both sensors are registered on each resume with this fragment as listener, and onPause
        // removes them all at once.
        Sensor sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensor_manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensor = sensor_manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensor_manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // sensor_data is rebuilt on every resume and filled by onSensorChanged.
        sensor_data = new SensorData();

        // A completion that was due while paused is shown now.
        if (mUIState == UI_COMP) {
            mHandler.postDelayed(mCompleteRunnable, WAIT_TIME);
        }
    }

    @Override
    public void onPause() {
        // Unregisters this listener from every sensor it was registered for.
        sensor_manager.unregisterListener(this);
        // The fragment transaction cannot run after the state is saved, so a pending completion
        // waits for the next resume.
        mHandler.removeCallbacks(mCompleteRunnable);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * The checkpoint bean holds the stamp image and name; the GPS bean only the position.
     */
    private CheckpointBean getCheckpoint(String spotId) {
        if (mStamprallyInfo == null) {
            return null;
        }
        // Returns the first related checkpoint whose spot id equals the given one, or null when
        // none matches.
        for (CheckpointBean checkpoint : mStamprallyInfo.getRelStampCheckList()) {
            if (checkpoint.getSpotId().equals(spotId)) {
                return checkpoint;
            }
        }
        return null;
    }

    //------------------------------------
    // UI制御
    //------------------------------------

    private void uiCtrlWaitTap() {
        // Taps and sensor rotation are both allowed only in this state.
        mUIState = UI_UN_STAMP;
        // The stamp is shown faint at 0.3 alpha until it is taken, then set back to full alpha.
        view.findViewById(R.id.stamp_gps_image).setAlpha(0.3f);
        setVisibility(view, R.id.stamp_gps_message, View.VISIBLE);
        setVisibility(view, R.id.stamp_gps_close_btn, View.INVISIBLE);
    }

    private void uiCtrlTapped(boolean isLast) {
        // Choosing UI_COMP on the last stamp lets onResume post the completion again if a pause
        // cancels it.
        mUIState = isLast ? UI_COMP : UI_STAMP;
        // Fixes the stamp at the last roll angle seen while waiting; that same angle is saved with
        // the pass record.
        rotateStamp((ImageView) view.findViewById(R.id.stamp_gps_image), rotate);
        view.findViewById(R.id.stamp_gps_image).setAlpha(1.0f);
        setVisibility(view, R.id.stamp_gps_message, View.INVISIBLE);
        // On the last stamp the close button stays hidden until the completion screen opens.
        setVisibility(view, R.id.stamp_gps_close_btn, isLast ? View.INVISIBLE : View.VISIBLE);
    }

    private void rotateStamp(ImageView iv, float angle) {
        // The angle is stored as well as applied, so a tap saves exactly what is shown.
        rotate = angle;
        iv.setRotation(angle);
    }

    //------------------------------------
    // スタンプ取得
    //------------------------------------

    private void getStamp() {
        // After the first tap the state leaves UI_UN_STAMP, so further taps store nothing more.
        if (mUIState != UI_UN_STAMP || mStamprallyInfo == null) {
            return;
        }
        // Stores the pass with the current angle before checking completion, so the new stamp
        // counts in that check.
        setStamped(mCheckpointGps.getSpotId(), rotate);
        if (isCompleate()) {
            uiCtrlTapped(true);
            // The completion screen opens WAIT_TIME ms later, while the taken stamp stays on
            // screen.
            mHandler.postDelayed(mCompleteRunnable, WAIT_TIME);
        } else {
            uiCtrlTapped(false);
        }
    }

    private void setStamped(String spotID, float rotate) {
        LogWrapper.d(LOG_TAG, "setStamped:" + spotID);

        // The display order comes from the GPS bean, and the angle from the roll at tap time.
        CheckpointPassBean bean = new CheckpointPassBean();
        bean.setSpotId(spotID);
        bean.setStamprallyId(mStamprallyId);
        bean.setDispOrder(mCheckpointGps.getDispOrder());
        bean.setStampRotate(rotate);
        // Saved locally first; the server notice below goes through a loader on the activity's
        // LoaderManager.
        stampHelper.setCheckPointPass(mStamprallyId, bean);

        // スタンプ情報をサーバへ送信
        new UtilHttpLoaderCallbacker(getActivity(), getActivity().getLoaderManager())
                .launchLoader(new NotifyStamprallyGetPointTaskloader(getActivity(), bean));

        // The analytics event is sent after the pass record is saved.
        mAnalytics.logStampRallyGetEvent(ContentType.TAP_LOAD_STAMP_GET,
                mStamprallyInfo.getName() + "_" + mStamprallyInfo.getStamprallyId());
    }

    /**
     * A rally already marked complete returns at once. Otherwise it is complete when every related
     * checkpoint has a pass record, and the flag is then saved.
     */
    private boolean isCompleate() {
        // A rally already flagged complete skips the counting.
        boolean ret = stampHelper.isStamprallyComplete(mStamprallyId);
        if (!ret) {
            List<CheckpointPassBean> passedList = stampHelper.getCheckPointPassList(mStamprallyId);
            // With no pass records the rally cannot be complete.
            if (passedList == null || passedList.size() == 0) {
                return false;
            }

            // Counts each pair of a related checkpoint and a pass record with the same spot id;
            // with three related checkpoints and passes for those three spots the count is 3,
            // equal to the list size, so the rally is complete.
            int matchedNum = 0;
            for (CheckpointBean checkPoint : mStamprallyInfo.getRelStampCheckList()) {
                for (CheckpointPassBean passBean : passedList) {
                    if (checkPoint.getSpotId().equals(passBean.getSpotId())) {
                        matchedNum++;
                    }
                }
            }

            if (matchedNum == mStamprallyInfo.getRelStampCheckList().size()) {
                // Saving the flag lets later calls return at the first check without counting
                // again.
                stampHelper.setStamprallyComplete(mStamprallyId);
                ret = true;
            }
        }
        LogWrapper.d(LOG_TAG, "isCompleate:" + ret);
        return ret;
    }

    //------------------------------------
    // センサー
    //------------------------------------

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Each event is kept so the roll is computed only once both kinds have arrived.
            last_accel = event;
            sensor_data.updateAccelerometer(last_accel.values);
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            last_magne = event;
            sensor_data.updateMagneticField(last_magne.values);
        }
        // Roll can only be worked out once both an accelerometer and a magnetic reading have
        // arrived. The stamp follows it only while it is waiting to be tapped.
        if (last_accel != null && last_magne != null && mUIState == UI_UN_STAMP) {
            // Orientation is computed from the latest pair of readings, using the application
            // context.
            sensor_data.updateCameraCoordinates(getActivity().getApplicationContext());
            CameraCoordinates code = sensor_data.getCameraCoordinates();
            // The roll is negated so the stamp turns against the device and looks level.
            rotateStamp((ImageView) view.findViewById(R.id.stamp_gps_image), (float) Math.toDegrees(-code.getRoll()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps on the stamp frame are the only way to take the stamp.
        if (v.getId() == R.id.stamp_gps_stamp) {
            getStamp();
        } else if (v.getId() == R.id.navigation_close || v.getId() == R.id.stamp_gps_close_btn) {
            onBackPressed();
        }
    }

    /**
     * Closes the stamp-getting activity, back to the rally detail, which shows the new stamp.
     */
    @Override
    public void onBackPressed() {
        // Cancels a pending completion so it does not run after the activity is finishing.
        mHandler.removeCallbacks(mCompleteRunnable);
        StampGpsActivity sga = (StampGpsActivity) getActivity();
        // Assumes the host is StampGpsActivity, which ends the whole stamp flow.
        sga.finishFragmentActivity();
    }
}
