/*
 * Custom View base that holds the state the tag views draw from: the device location, the spot
 * list and the camera orientation. Each of these is replaced through a method that requests a
 * redraw. Orientation updates smaller than one degree on every axis are dropped, so sensor jitter
 * does not cause redraws. The constructor seeds a placeholder location at latitude, longitude and
 * altitude 0, so a subclass can measure distance from it before a real fix arrives.
 */
package jp.co.jaltavik.arwalker2.ui.spot.airtag;

import android.app.LoaderManager;
import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class BaseAirView extends View {
    private static final String TAG = BaseAirView.class.getSimpleName();
    /** 変化しきい値(1度) */
    private static final float VARIABLE_THRESHOLD = (float)Math.toRadians(1f);

    protected Context context = null;

    // シンボル情報
    /** デバイスの位置(端末の座標) */
    protected Location deviceLocation = null;
    /** SpotInfoBean一覧 */
    protected ArrayList<SpotInfoBean> spotList = null;
    /** カメラ座標(カメラの向き) */
    protected CameraCoordinates cameraCoord = null;

    protected int densityDpi = 0;
    /** スポットが複数の時、最も遠いスポットの距離に掛ける係数 */
    protected float MAX_DISTANCE_COEFFICIENT_MULTI = 1.1f;
    /** スポットが1つの時、そのスポットの距離に掛ける係数 */
    protected float MAX_DISTANCE_COEFFICIENT_ONE = 2.1f;

    LoaderManager mLoaderManager;

    public BaseAirView(Context ctx, int densityDpi, LoaderManager loaderManager) {
        super(ctx);

        this.context = ctx;
        this.densityDpi = densityDpi;
        mLoaderManager = loaderManager;

        // Disable drawCache Mode
        setDrawingCacheEnabled(false);
        // 位置情報初期化
        deviceLocation = new Location("init Location");
        deviceLocation.setAltitude(0);
        deviceLocation.setLatitude(0);
        deviceLocation.setLongitude(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        LogWrapper.i(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void release() {
        context = null;
        if (spotList != null) {
            spotList.clear();
        }
        // The list is cleared before the reference is dropped, so a caller still holding the same
        // list object also sees it emptied.
        spotList = null;
    }
    /**
     * デバイスの位置を設定
     */
    public void changeDeviceLocation(Location location) {
        LogWrapper.i(TAG, "setDeviceLocation");
        // A null location is only logged and is still stored. deviceLocation then becomes null,
        // and AirtagView.onDraw returns early.
        if (location == null) {
            LogWrapper.i(TAG, "location is null.");
        }
        deviceLocation = location;
        invalidate();
    }

    public void changeCameraCoordinates(CameraCoordinates cameraCoordinates) {
        LogWrapper.i(TAG, "changeCameraCoordinates");
        if (cameraCoordinates != null) {
            // The first coordinates are taken unconditionally. The threshold check that follows
            // compares them with themselves, finds no change, and skips a second redraw.
            if (cameraCoord == null) {
                // 初期値設定
                cameraCoord = cameraCoordinates;
                invalidate();
            }
            if (checkCameraCoordinatesValue(cameraCoordinates)) {
                cameraCoord = cameraCoordinates;
                invalidate();
            }
        }
    }

    private boolean checkCameraCoordinatesValue(CameraCoordinates cameraCoordinates) {
        boolean ret = true;
        // Angles are compared directly without wrapping, so azimuth readings on either side of ±π
        // count as a large change.
        float diffAzimuth = Math.abs(cameraCoordinates.getAzimuth() - cameraCoord.getAzimuth());
        float diffPitch = Math.abs(cameraCoordinates.getPitch() - cameraCoord.getPitch());
        float diffRoll = Math.abs(cameraCoordinates.getRoll() - cameraCoord.getRoll());
        // Returns false only when all three angles moved by less than one degree. Any single angle
        // at or above the threshold triggers an update.
        if (diffAzimuth < VARIABLE_THRESHOLD && diffPitch < VARIABLE_THRESHOLD && diffRoll < VARIABLE_THRESHOLD) {
            ret = false;
        }
        return ret;
    }
    /**
     * スポット情報一覧を設定
     * @param spotDataList スポット情報一覧
     */
    public void setSpotInfoBeanList(ArrayList<SpotInfoBean> spotDataList) {
        // A null list is ignored and the previous list stays in place.
        if (spotDataList != null) {
            LogWrapper.i(TAG, "setSpotDataList size:" + spotDataList.size());
            this.spotList = spotDataList;
            invalidate();
        }
    }
}
