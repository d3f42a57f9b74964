/*
 * Keeps app-wide event guards as public static state. One timestamp spaces accepted events at
 * least 500 ms apart, and one boolean lock per screen or action is set and cleared by callers
 * around work that must not start twice. Nothing here links the timestamp to the flags. Each flag
 * is read and written through its accessor, through setEventLockedAllFlg, or through the public
 * field itself.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.os.SystemClock;

public class EventUtils {
    /**
     * イベント２重発火対策用時間取得用
     */
    public static long mLastEventTime = (long) 0;
    /**
     * ２重発火対策用間隔時間
     */
    public static final long CONTROL_INTERVAL = (long) 500;

    //共通イベント
    /** 共有ボタンイベント */
    public static boolean eventLockedShareFlg = false;

    //AR
    /** AR一覧イベント */
    public static boolean eventLockedArView = false;
    /** ARコンテンツ詳細イベント */
    public static boolean eventLockedArDetail = false;

    //スポット
    /** スポット一覧イベント */
    public static boolean eventLockedSpotView = false;
    /** スポット詳細イベント */
    public static boolean eventLockedSpotDetail = false;

    //スタンプオーバーレイ
    /** スタンプ一覧イベント */
    public static boolean eventLockedStampView = false;
    /** スタンプ詳細イベント */
    public static boolean eventLockedStampDetail = false;

    //フォトフレーム
    /** フォトフレームイベント */
    public static boolean eventLockedPhotoframeView = false;
    /** フォトフレーム一覧イベント */
    public static boolean eventLockedPhotoframeList = false;
    /** フォトフレームカメライベント */
    public static boolean eventLockedPhotoframeCamera = false;

    //設定
    /** 設定イベント */
    public static boolean eventLockedSettingView = false;



    /**
     * イベント２重発火チェック
     * <p/>
     * 設定間隔時間を超えているかを取得
     *
     * @return
     */
    public static boolean checkEventDuplicate() {
        //結果初期化
        boolean result = false;


        //時間オーバーの場合
        if (SystemClock.elapsedRealtime() - mLastEventTime > (long) CONTROL_INTERVAL) {
            //現在時刻を保存
            mLastEventTime = SystemClock.elapsedRealtime();
            //結果
            result = true;
        }

        // A true result means the event may proceed, and only then is the time stamped, so
        // rejected taps do not extend the window. With the last accepted event at 10,000 ms, a
        // call at 10,400 returns false, while a call at 10,600 returns true and stores 10,600.
        // SystemClock.elapsedRealtime counts from boot and ignores wall-clock changes, so the
        // starting stamp of 0 lets the first call pass once the device has been up for more than
        // 500 ms.
        return result;
    }

    /**
     * Unlike checkEventDuplicate, the share-button lock has no timeout and stays set until
     * something clears it.
     */
    public static boolean isEventLockedShareFlg() {
        return eventLockedShareFlg;
    }

    public static void setEventLockedShareFlg(boolean eventLockedShareFlg) {
        EventUtils.eventLockedShareFlg = eventLockedShareFlg;
    }

    /**
     * Sets all eleven lock flags to the same value, including eventLockedPhotoframeCamera, which
     * has no accessor pair of its own. mLastEventTime is left untouched.
     */
    public static void setEventLockedAllFlg(boolean allFlg) {
        EventUtils.eventLockedShareFlg = allFlg;
        EventUtils.eventLockedArView = allFlg;
        EventUtils.eventLockedArDetail = allFlg;
        EventUtils.eventLockedSpotView = allFlg;
        EventUtils.eventLockedSpotDetail = allFlg;
        EventUtils.eventLockedStampView = allFlg;
        EventUtils.eventLockedStampDetail = allFlg;
        EventUtils.eventLockedPhotoframeView = allFlg;
        EventUtils.eventLockedPhotoframeList = allFlg;
        EventUtils.eventLockedPhotoframeCamera = allFlg;
        EventUtils.eventLockedSettingView = allFlg;
    }

    /**
     * This accessor and the remaining ones each read or write a single static flag, and touch
     * neither the other flags nor mLastEventTime.
     */
    public static boolean isEventLockedARView() {
        return eventLockedArView;
    }

    public static void setEventLockedARView(boolean eventLockedArView) {
        EventUtils.eventLockedArView = eventLockedArView;
    }

    public static boolean isEventLockedARDetail() {
        return eventLockedArDetail;
    }

    public static void setEventLockedARDetail(boolean eventLockedArDetail) {
        EventUtils.eventLockedArDetail = eventLockedArDetail;
    }

    public static boolean isEventLockedSpotView() {
        return eventLockedSpotView;
    }

    public static void setEventLockedSpotView(boolean eventLockedSpotView) {
        EventUtils.eventLockedSpotView = eventLockedSpotView;
    }

    public static boolean isEventLockedSpotDetail() {
        return eventLockedSpotDetail;
    }

    public static void setEventLockedSpotDetail(boolean eventLockedSpotDetail) {
        EventUtils.eventLockedSpotDetail = eventLockedSpotDetail;
    }

    public static boolean isEventLockedStampView() {
        return eventLockedStampView;
    }

    public static void setEventLockedStampView(boolean eventLockedStampView) {
        EventUtils.eventLockedStampView = eventLockedStampView;
    }

    public static boolean isEventLockedStampDetail() {
        return eventLockedStampDetail;
    }

    public static void setEventLockedStampDetail(boolean eventLockedStampDetail) {
        EventUtils.eventLockedStampDetail = eventLockedStampDetail;
    }

    public static boolean isEventLockedPhotoframeview() {
        return eventLockedPhotoframeView;
    }

    public static void setEventLockedPhotoframeview(boolean eventLockedPhotoframeView) {
        EventUtils.eventLockedPhotoframeView = eventLockedPhotoframeView;
    }

    public static boolean isEventLockedPhotoframeList() {
        return eventLockedPhotoframeList;
    }

    public static void setEventLockedPhotoframeList(boolean eventLockedPhotoframeList) {
        EventUtils.eventLockedPhotoframeList = eventLockedPhotoframeList;
    }

    public static boolean isEventLockedSettingView() {
        return eventLockedSettingView;
    }

    public static void setEventLockedSettingView(boolean eventLockedSettingView) {
        EventUtils.eventLockedSettingView = eventLockedSettingView;
    }

}
