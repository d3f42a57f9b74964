/*
 * Runs an Android service that watches configured iBeacon regions and reports what it sees by
 * broadcast. onStartCommand checks Bluetooth, the push preference and the stored beacon list, sets
 * the shared BeaconManager's scan timing in initBeacon, builds one Region per parseable entry and
 * hands them to a RegionBootstrap, which calls didEnterRegion and didExitRegion. Entering starts
 * ranging; every ranging callback is broadcast as ACTION_DETECT_BEACON with state DETECT, and
 * exiting stops ranging and broadcasts UNDETECT. Bound clients reach the instance through
 * LocalPushServiceBinder to change timing with setScanMode, and onDestroy unregisters notifiers
 * and stops every tracked region.
 */
package jp.co.jaltavik.arwalker2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PushBeaconInfoDataHelper;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BeaconScanService extends Service implements BootstrapNotifier, RangeNotifier
{
    private static final String TAG = BeaconScanService.class.getSimpleName();

    /**
     * Returned by onBind; getService hands back the running instance itself, so it only works for
     * clients in the same process, which can then call setScanMode directly.
     */
    public class LocalPushServiceBinder extends Binder{
        public BeaconScanService getService(){
            return BeaconScanService.this;
        }
    }

    /** 強制スキャン実行フラグ */
    public static final String PARAM_START_FORCE = "start_force";

    /**
     * Values for EXTRA_DETECT_BEACON_STATE: DETECT is sent from didRangeBeaconsInRegion, UNDETECT
     * from didExitRegion.
     */
    public static final int DETECT = 0;
    public static final int UNDETECT = 1;
    public static final String ACTION_DETECT_BEACON = "jp.co.jaltavik.bizar.arwalker2.ttg.ACTION_DETECT_BEACON";
    public static final String EXTRA_DETECT_BEACON_STATE = "jp.co.jaltavik.bizar.arwalker2.ttg.EXTRA_DETECT_BEACON_STATE";
    public static final String EXTRA_DETECT_BEACON_BEACONS = "jp.co.jaltavik.bizar.arwalker2.ttg.EXTRA_DETECT_BEACON_BEACONS";
    public static final String EXTRA_DETECT_BEACON_REGION = "jp.co.jaltavik.bizar.arwalker2.ttg.EXTRA_DETECT_BEACON_REGION";


    //アプリがフォアグラウンド状態であることを示すフラグ。
    public static final String PARAM_SCAN_FOREGROUND = "scan_mode_foreground";

    /**
     * コンテキスト
     */
    private Context mContext;

    private BeaconManager mBeaconManager;

    private RegionBootstrap mRegionBootstrap;

    private PushBeaconInfoDataHelper mPushBeaconInfoDataHelper;

    /**
     * 本サービスが現在スキャンしているビーコンリスト
     */
    private ArrayList<Region> mRegingList;

    /**
     * 実行モード種別
     */
    public static enum ScanMode {
        /**
         * Scans for 5000 ms, then waits 30000 ms between scans.
         */
        BACKGROUND,
        /**
         * Scans for 1000 ms, then waits 5000 ms. Both modes are applied through the library's
         * background-period setters, because initBeacon always puts the manager into background
         * mode.
         */
        FOREGROUND
    }
    /**
     * 現在のモード
     */
    private ScanMode mCurrentScanMode = ScanMode.BACKGROUND;

    private final IBinder mBinder = new LocalPushServiceBinder();

    @Override
    public void onCreate() {
        LogWrapper.d(TAG, "onCreate Start");
        super.onCreate();
        mContext = getApplicationContext();

        mPushBeaconInfoDataHelper = new PushBeaconInfoDataHelper(mContext);

        // From Android 8 a started service has to call startForeground, so this happens in
        // onCreate before any scanning begins. IMPORTANCE_MIN keeps the required notification
        // as unobtrusive as the system allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // OS8以上であれば、ForegroundServiceとして起動する。
            // チャンネル設定
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = mContext.getString(R.string.channel_id_beacon_scan);
            String channelName = mContext.getString(R.string.channel_name_beacon_scan);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);

            // startForeground 用の空の通知を作成する
            Notification notification = new Notification.Builder(mContext, notificationChannel.getId()).build();
            // The notification id passed to startForeground must not be 0.
            startForeground(1, notification);
        }
        LogWrapper.d(TAG, "onCreate End");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogWrapper.d(TAG, "onStartCommand Start");
        // START_STICKY asks the system to recreate the service after it is killed. Every early
        // exit below replaces this with START_NOT_STICKY through stopService.
        int ret = START_STICKY;

        // BTの有効無効判定
        if(!Util.isBtEnabled(getApplicationContext())){
            LogWrapper.d(TAG, "BT disabled.");
            ret = stopService();
            return ret;
        }

        boolean startForce = false;
        boolean isForeground = false;
        if (intent != null) {
            //サービスの起動状態に応じて、強制にビーコンスキャンを行うかの判定。
            startForce = intent.getBooleanExtra(PARAM_START_FORCE, false);
            // アプリのフォア・バック状態をもらってくる。このパラメータで、実行スキャン間隔を変更する。
            isForeground = intent.getBooleanExtra(PARAM_SCAN_FOREGROUND, false);

            LogWrapper.d(TAG, "PARAM FORCE SCAN:" + startForce);
            LogWrapper.d(TAG, "PARAM_SCAN_FOREGROUND:" + isForeground);
        }

        // The mode is only ever raised to FOREGROUND here. A start without the flag keeps whatever
        // mode is already current, including one set earlier by setScanMode.
        if(isForeground){
            mCurrentScanMode = ScanMode.FOREGROUND;
        }

        //「プッシュ通知」が設定で「OFF」の場合はサービスを停止する。
        if(!startForce) {
            // A missing preference defaults to true, so push counts as enabled until it is turned
            // off. The check is skipped entirely when startForce is set.
            if (!Util.getPreferences(getApplicationContext(), "key_push_enabled", true)) {
                LogWrapper.d(TAG, "push disabled.");
                ret = stopService();
                return ret;
            }
        }

        initBeacon();

        //ビーコンリストを取得
        List<PushBeaconInfoBean> beaconInfoList = mPushBeaconInfoDataHelper.getPushBeaconList();
        if(beaconInfoList == null || beaconInfoList.size() == 0){
            LogWrapper.d(TAG,"beacon none.");
            ret = stopService();
            return ret;
        }

        // Entries whose identifiers fail to parse are dropped, so a non-empty bean list can still
        // produce zero regions; the next check handles that case.
        ArrayList<Region> regionList = registRegionBeacon(beaconInfoList);

        if(regionList.size() == 0){
            LogWrapper.d(TAG,"enabled beacon none.");
            ret = stopService();
            return ret;
        }

        // The previous bootstrap is disabled before a new one is built, so a repeated start
        // command replaces the monitored set instead of adding to it.
        if(mRegionBootstrap != null) {
            mRegionBootstrap.disable();
            LogWrapper.d(TAG, "mRegionBootstrap.disable()");
            mRegionBootstrap = null;
        }

        // A copy is kept so that onDestroy can stop monitoring and ranging on each region.
        mRegingList = new ArrayList<>(regionList);

        // Passing this as the BootstrapNotifier starts monitoring the regions and routes enter and
        // exit events to this service.
        mRegionBootstrap = new RegionBootstrap(this, regionList);

        // Ranging started in didEnterRegion delivers its results to didRangeBeaconsInRegion
        // through this notifier.
        mBeaconManager.addRangeNotifier(this);

        LogWrapper.d(TAG,"start region.(current mode:" + mCurrentScanMode + ")");

        LogWrapper.d(TAG, "onStartCommand End");
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogWrapper.d(TAG, "onBind Start");
        LogWrapper.d(TAG, "onBind End");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        LogWrapper.d(TAG, "onRebind Start");
        super.onRebind(intent);
        LogWrapper.d(TAG, "onRebind End+");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogWrapper.d(TAG, "onUnbind Start");
        LogWrapper.d(TAG, "onUnbind End");
        // trueを返すとonRebindが呼ばれるが、falseだと呼ばれない。
        return true;
    }

    @Override
    public void onDestroy() {
        LogWrapper.d(TAG, "onDestroy");
        super.onDestroy();

        // The guard matters because an early exit, such as Bluetooth being disabled, returns
        // before initBeacon, which leaves mBeaconManager null.
        if(mBeaconManager != null){

            mBeaconManager.removeAllMonitorNotifiers();
            LogWrapper.d(TAG, "removeAllMonitorNotifiers()");

            mBeaconManager.removeAllRangeNotifiers();
            LogWrapper.d(TAG, "removeAllRangeNotifiers()");

            if (mRegingList != null && mRegingList.size() > 0) {
                for (Region region : mRegingList) {
                    // A RemoteException on one region is logged and the loop moves on, so the
                    // remaining regions are still stopped.
                    try {
                        mBeaconManager.stopMonitoringBeaconsInRegion(region);
                        LogWrapper.d(TAG, "stopMonitoringBeaconsInRegion(" + region.toString() + ")");
                        mBeaconManager.stopRangingBeaconsInRegion(region);
                        LogWrapper.d(TAG, "stopRangingBeaconsInRegion(" + region.toString() + ")");
                    } catch (RemoteException e){
                        LogWrapper.e(TAG, e.toString(), e);
                    }
                }

                mRegingList = null;
            }
            mBeaconManager = null;

            if(mRegionBootstrap != null) {
                mRegionBootstrap.disable();
                LogWrapper.d(TAG, "mRegionBootstrap.disable()");
                mRegionBootstrap = null;
            }
        }
        LogWrapper.d(TAG, "onDestroy End");
    }

    /**
     * ビーコンマネージャーを初期化し、スキャン間隔を設定する
     */
    private void initBeacon() {
        // This is the application-wide shared manager, so the parser and period settings below
        // affect every user of it.
        mBeaconManager = BeaconManager.getInstanceForApplication(this);
        // iBeaconのレイアウトを追加
        mBeaconManager.getBeaconParsers()
                .add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        if(mCurrentScanMode == ScanMode.FOREGROUND) {
            mBeaconManager.setBackgroundScanPeriod(1000L);
            mBeaconManager.setBackgroundBetweenScanPeriod(5000L);
        } else {
            mBeaconManager.setBackgroundScanPeriod(5000L);
            mBeaconManager.setBackgroundBetweenScanPeriod(30000L);
        }

        // バックグラウンドモードでスキャンする
        mBeaconManager.setBackgroundMode(true);
    }

    /**
     * プッシュ用のビーコンを登録する
     */
    private ArrayList<Region> registRegionBeacon(List<PushBeaconInfoBean> beaconInfoList){
        // cnt only advances for entries that parse, so unique ids stay consecutive. For example,
        // entries A (valid), B (bad uuid) and C (valid) become BeaconScanService1 and
        // BeaconScanService2.
        ArrayList<Region> retList = new ArrayList<>(beaconInfoList.size());
        int cnt = 1;
        for (PushBeaconInfoBean pushBeaconInfoBean : beaconInfoList){
            Identifier uuid;
            Identifier major;
            Identifier minor;
            try {
                // A null uuid throws here and is caught below, so that entry is skipped. A null
                // major or minor is left as a null identifier, which AltBeacon treats as matching
                // any value.
                uuid = Identifier.parse(pushBeaconInfoBean.getUuid().toLowerCase());
                if(pushBeaconInfoBean.getMajor() != null){
                    major = Identifier.parse(pushBeaconInfoBean.getMajor().toLowerCase());
                } else {
                    major = null;
                }
                if(pushBeaconInfoBean.getMinor() != null){
                    minor = Identifier.parse(pushBeaconInfoBean.getMinor().toLowerCase());
                } else {
                    minor = null;
                }
            } catch (Exception e){
                LogWrapper.e(TAG,e.toString(), e);
                continue;
            }
            Region rg = new Region(TAG + cnt, uuid, major, minor);
            retList.add(rg);
            LogWrapper.d(TAG, "region add[" + TAG + cnt + "]:" + rg.toString());
            cnt++;
        }

        return retList;
    }

    /**
     * stopSelf ends the service, and the returned START_NOT_STICKY stops the system from
     * recreating it for this start.
     */
    private int stopService(){
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void didEnterRegion(Region region) {
        LogWrapper.d(TAG, "*** Enter(" + region.getUniqueId() + "):" + region);
        //領域に入った時の処理
        try {
            // Ranging runs only while inside a region; didExitRegion stops it again.
            mBeaconManager.startRangingBeaconsInRegion(region);
            LogWrapper.d(TAG, "***** Start Ranging(" + region.toString() + ") *****");
        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        LogWrapper.d(TAG, "*** Exit(" + region.getUniqueId() + "):" + region);
        //領域から出た時の処理
        if(mBeaconManager == null) return;
        try {
            // If ranging fails to stop, the error is only logged and the UNDETECT broadcast is
            // still sent.
            mBeaconManager.stopRangingBeaconsInRegion(region);
            LogWrapper.d(TAG, "***** StopRanging(" + region.toString() + ") *****");
        } catch (RemoteException e) {
            LogWrapper.e(TAG, e.toString(), e);
        }

        // 除外した場合は未検知の時の処理を行うようにする
        Intent broadcastIntent = new Intent(ACTION_DETECT_BEACON);
        broadcastIntent.putExtra(EXTRA_DETECT_BEACON_STATE, UNDETECT);
        // Receivers read the region under EXTRA_DETECT_BEACON_REGION to learn which configured
        // entry was left. Its unique id carries the counter assigned in registRegionBeacon.
        broadcastIntent.putExtra(EXTRA_DETECT_BEACON_REGION, (Serializable) region);
        sendBroadcast(broadcastIntent);
        LogWrapper.d(TAG, "send broadcast intent for undetect.");
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        // 領域の状態変化を受け取ったときの処理
        // ここでは何もしない。
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        LogWrapper.d(TAG, "*** RangeBeacon(" + region.getUniqueId() + "):" + region);
        // ビーコンを発見したときの処理
        // ブロードキャストで検知を通知する
        Intent broadcastIntent = new Intent(ACTION_DETECT_BEACON);
        broadcastIntent.putExtra(EXTRA_DETECT_BEACON_STATE, DETECT);
        broadcastIntent.putExtra(EXTRA_DETECT_BEACON_REGION, (Serializable) region);
        // The state, region and beacons are sent on every ranging cycle while inside the region,
        // including cycles that return an empty collection.
        broadcastIntent.putParcelableArrayListExtra(EXTRA_DETECT_BEACON_BEACONS, (ArrayList<Beacon>) beacons);
        sendBroadcast(broadcastIntent);
        LogWrapper.d(TAG, "send broadcast intent for detect.");
    }

    /**
     * Changes the scan timing of a running scan without rebuilding the regions.
     */
    public void setScanMode(@NonNull ScanMode scanMode){
        LogWrapper.d(TAG, "setScanMode Start(" + scanMode + ")");
        if(mCurrentScanMode == scanMode){
            LogWrapper.d(TAG, "Current Scanmode Same.");
            //同じモードの場合は処理をしない。
            return;
        }

        try {
            // The new periods are applied only while some consumer is bound to the manager.
            // mCurrentScanMode changes only on this path, so a skipped or failed call leaves the
            // old mode in place, and a later call with the same mode will try again.
            if (mBeaconManager != null && mBeaconManager.isAnyConsumerBound()) {
                if(scanMode == ScanMode.FOREGROUND) {
                    mBeaconManager.setBackgroundScanPeriod(1000L);
                    mBeaconManager.setBackgroundBetweenScanPeriod(5000L);
                    mCurrentScanMode = ScanMode.FOREGROUND;
                } else {
                    mBeaconManager.setBackgroundScanPeriod(5000L);
                    mBeaconManager.setBackgroundBetweenScanPeriod(30000L);
                    mCurrentScanMode = ScanMode.BACKGROUND;
                }
                // Without this call, the new periods would not reach the scan that is already
                // running.
                mBeaconManager.updateScanPeriods();
            } else {
                LogWrapper.w(TAG, "mBeaconManager is null.");
            }
        } catch (RemoteException e) {
            // The message is logged at warn level, and the full stack trace only at debug level.
            LogWrapper.w(TAG, e.toString());
            LogWrapper.d(TAG, e.toString(), e);
        }
        LogWrapper.d(TAG, "setScanMode End");
    }
}
