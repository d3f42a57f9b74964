/*
 * Merges fixes from a GPS listener and a network listener into one currentLocation, and passes
 * that value to a GPSDecisionListener after every callback. requestLocationUpdates registers the
 * two listeners with a LocationManager for whichever providers are enabled. A GPS fix always
 * replaces the current one. A network fix replaces it only at start, when it comes from the same
 * provider, or when it is more than a minute newer, so a GPS fix wins until it goes stale.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * <p>
 * GPS取得クラス
 * </p>
 *
 */
public class GPSDecision {
    /**
     * ログ用
     */
    private static final String LOG_TAG = GPSDecision.class.getSimpleName();
    /**
     * ネットワークGPSの無効時間
     */
    private final static int THRESHOLD_NON_GPS_TIME = 60 * 1000;// 1 minutes

    /**
     * 位置情報
     */
    private Location currentLocation = null;

    /**
     * 位置情報取得リスナー
     */
    private GPSDecisionListener listener = null;

    public GPSDecision(Context context, GPSDecisionListener listener) {
        this.listener = listener;
    }

    /**
     * GPSロケーションマネージャーリスナー
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                LogWrapper.d(LOG_TAG, "onLocationChanged(Prv):" + location.getProvider());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Alt):" + location.getAltitude());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Lat):" + location.getLatitude());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Lon):" + location.getLongitude());
            } else {
                LogWrapper.d(LOG_TAG, "onLocationChanged: location is null");
            }

            // Assigned even when location is null, so a null GPS callback clears the fix and the
            // next network fix is then adopted as a start-up fix.
            currentLocation = location;
            if (listener != null) {

                listener.acquireLocation(currentLocation);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * ネットワークロケーションマネージャーリスナー
     */
    public LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // For example, with a GPS fix timed 100,000 ms as current, a network fix timed 150,000
            // is ignored because 160,000 is not below it, while one timed 170,000 replaces it. A
            // null location leaves currentLocation unchanged, but the listener below is still
            // called with it.
            if (location != null) {
                //位置情報が取得されている状態
                if (currentLocation == null) {
                    //位置情報の無いスタート時のみ処理
                    currentLocation = location;
                } else if (currentLocation.getProvider().equals(location.getProvider())) {
                    //同じプロバイダからの受信
                    currentLocation = location;
                }

                //現在取得している時間よりプラス有効時間経過
                if (currentLocation.getTime() + THRESHOLD_NON_GPS_TIME < location.getTime()) {
                    //本情報で現在データを上書き
                    currentLocation = location;
                }

                LogWrapper.d(LOG_TAG, "onLocationChanged(Prv):" + location.getProvider());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Alt):" + location.getAltitude());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Lat):" + location.getLatitude());
                LogWrapper.d(LOG_TAG, "onLocationChanged(Lon):" + location.getLongitude());

            } else {
                LogWrapper.d(LOG_TAG, "onLocationChanged: location is null");
            }

            if (listener != null) {

                listener.acquireLocation(currentLocation);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * GPSリスナーの取得
     *
     * @return LocationListener
     */
    public LocationListener gpsLocationListener() {
        // Returns the same instance every time, which is what LocationManager.removeUpdates needs
        // in order to unregister it.
        return gpsLocationListener;
    }

    /**
     * ネットワークリスナーの取得
     *
     * @return LocationListener
     */
    public LocationListener networkLocationListener() {
        return networkLocationListener;
    }

    /**
     * 有効なプロバイダ(GPS、ネットワーク)へのリスナー登録
     *
     * @param locationManager LocationManager
     * @param time 位置取得タイミング(ms)
     * @param distance 位置情報更新する条件(m)
     * @return the last known fix (GPS first), or null
     * @throws SecurityException without a location permission
     */
    public Location requestLocationUpdates(LocationManager locationManager, int time, int distance) {
        // Each provider is registered only if it is enabled at the time of this call, so a
        // provider enabled later is not picked up. time and distance go to requestLocationUpdates
        // as the minimum interval in milliseconds and the minimum distance in metres.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, distance, gpsLocationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, time, distance, networkLocationListener);
        }
        // The returned fix is neither stored in currentLocation nor sent to the listener; only
        // later callbacks update them.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return last != null ? last : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * GPSリスナーの削除
     *
     * @return void
     */
    public void removeListener() {
        // Only drops the callback. Listeners registered in requestLocationUpdates stay with the
        // LocationManager and keep updating currentLocation without forwarding it.
        this.listener = null;
    }

}
