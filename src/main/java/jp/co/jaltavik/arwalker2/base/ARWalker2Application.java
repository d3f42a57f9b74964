/*
 * Registers, at process start, a broadcast receiver for beacon detection results and hands each
 * detected beacon list to a BeaconLocalPushReceiver that posts spot messages. It also calls
 * LogWrapper.set(false) before anything else.
 */
package jp.co.jaltavik.arwalker2.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.jaltavik.arwalker2.reseiver.BeaconLocalPushReceiver;
import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class ARWalker2Application extends Application {

    /**
     * Created in onCreate and captured by the anonymous receiver, so it must exist before the
     * first broadcast arrives.
     */
    private BeaconLocalPushReceiver mBeaconLocalPushReceiver;

    /**
     * アプリ起動
     */
    @Override
    public void onCreate() {

        super.onCreate();

        LogWrapper.set(false);

        // ビーコン検知の通知を受けて、近くのスポットのPUSHを行う
        mBeaconLocalPushReceiver = new BeaconLocalPushReceiver(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the state extra falls back to UNDETECT, so only broadcasts
                // marked DETECT reach pushSpotMessage.
                if (intent.getIntExtra(BeaconScanService.EXTRA_DETECT_BEACON_STATE, BeaconScanService.UNDETECT) == BeaconScanService.DETECT) {
                    mBeaconLocalPushReceiver.pushSpotMessage(intent.getParcelableArrayListExtra(BeaconScanService.EXTRA_DETECT_BEACON_BEACONS));
                }
            }
        }, new IntentFilter(BeaconScanService.ACTION_DETECT_BEACON));
    }

}
