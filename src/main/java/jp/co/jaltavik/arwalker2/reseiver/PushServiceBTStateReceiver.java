/*
 * Keeps BeaconScanService in step with the Bluetooth adapter. The service starts when the adapter
 * reports STATE_ON and stops when it reports STATE_OFF. Every other state and action is only
 * logged.
 */
package jp.co.jaltavik.arwalker2.reseiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class PushServiceBTStateReceiver extends BroadcastReceiver {

    /**
     * クラス名を表すタグ
     */
    private final static String TAG = PushServiceBTStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogWrapper.d(TAG, "onReceiver Start(" + intent.getAction() + ")");

        //アクションごとに処理を分岐
        switch (intent.getAction()) {

            //Bluetoothの動作状態の変化を検知した場合
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // A missing extra gives 0, which is neither STATE_OFF nor STATE_ON, so it falls to
                // the default branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                LogWrapper.d(TAG, "state:" + state);

                // Only the final states act. The TURNING_ON and TURNING_OFF states fall to default
                // and are ignored.
                switch (state) {
                    //Bluetoothの動作停止中を検知した場合
                    case BluetoothAdapter.STATE_OFF:
                        //バックグランドスキャンサービス停止
                        stopService(context);
                        LogWrapper.d(TAG, "onReceiver End");
                        return;

                    //Bluetoothの動作開始後を検知した場合
                    case BluetoothAdapter.STATE_ON:
                        //バックグランドスキャンサービス開始
                        startService(context);
                        LogWrapper.d(TAG, "onReceiver End");
                        return;


                    default:
                        LogWrapper.d(TAG, "onReceiver End");
                        return;
                }

            // Any action other than a Bluetooth state change goes straight to the final log.
            default:

        }

        //切り替え終了
        LogWrapper.d(TAG, "onReceiver End");
    }

    /**
     * バックグランドスキャンサービスを起動します。
     */
    private void startService(@NonNull Context context) {
        LogWrapper.d(TAG, "startService Start");

        // サービス起動
        Intent serviceIntent = new Intent(context, BeaconScanService.class);
        //Android Oレシーバーからフォアグランドサービスを起動
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a receiver must use startForegroundService, and the service
            // must then call startForeground within the system's time limit.
            context.startForegroundService(serviceIntent);
        } else {
            // Before Android O a plain startService is allowed from a receiver.
            context.startService(serviceIntent);
        }
        LogWrapper.d(TAG, "startService End");
    }

    /**
     * バックグランドスキャンサービスを停止します。
     */
    private void stopService(@NonNull Context context) {
        LogWrapper.d(TAG, "stopService Start");
        // サービス停止
        Intent serviceIntent = new Intent(context, BeaconScanService.class);
        // stopService on a service that is not running has no effect, so repeated STATE_OFF
        // broadcasts are harmless.
        context.stopService(serviceIntent);
        LogWrapper.d(TAG, "stopService End");
    }
}
