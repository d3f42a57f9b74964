/*
 * Keeps the time-window beacon list and a per-spot notification history in SQLite through
 * PushBeaconInfoDao and PushHistoryDao. updatePushBeaconData replaces the beacon list as a whole,
 * and getPushBeaconList reads it back in full. History rows are looked up by spot id or by
 * uuid/major/minor, and regitstPushHistory writes them, updating a spot's row when one already
 * exists. Each method takes the shared database from DatabaseFactory and closes it in a finally
 * block, and only the two writers use transactions.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PushHistoryBean;
import jp.co.jaltavik.arwalker2.datasource.dao.beacon.PushBeaconInfoDao;
import jp.co.jaltavik.arwalker2.datasource.dao.beacon.PushHistoryDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 時間帯ビーコンPush通知ヘルパー
 */
public class PushBeaconInfoDataHelper extends BaseDataHelper {

    private static final String TAG = PushBeaconInfoDataHelper.class.getSimpleName();

    /**
     * Constructor
     *
     * @param context Context
     */
    public PushBeaconInfoDataHelper(Context context) {
        super(context);
    }

    /**
     * 時間帯ビーコン情報一覧を取得する。
     *
     * @return List<PushBeaconInfoBean> 時間帯ビーコン情報一覧
     */
    public List<PushBeaconInfoBean> getPushBeaconList() {
        LogWrapper.d(TAG, "getPushBeaconList");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = null;
        List<PushBeaconInfoBean> list = null;
        try {
            // openDatabase sits inside the try, so a failure is logged instead of thrown. db then
            // stays null and closeDatabase is skipped.
            db = factory.openDatabase();
            PushBeaconInfoDao dao = new PushBeaconInfoDao();
            // 一括取得
            list = dao.select(db, null, null);
        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        } finally {
            if (db != null) {
                factory.closeDatabase();
            }
        }

        // Both a caught error and a null DAO result become an empty list, so this method never
        // returns null.
        if (list == null) {
            list = new ArrayList<>(0);
        }

        return list;
    }

    /**
     * 通知履歴を取得する。
     *
     * @param spotId スポットID
     * @return PushHistoryBean 通知履歴。履歴がない場合はnull。
     */
    public PushHistoryBean getPushHistory(@NonNull String spotId) {
        LogWrapper.d(TAG, "getPushHistory(" + spotId + ")");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = null;

        PushHistoryBean ret = null;
        try {
            db = factory.openDatabase();
            PushHistoryDao dao = new PushHistoryDao();
            List<PushHistoryBean> list = dao.select(db, new String[]{"spot_id"}, new String[]{spotId});
            // Only the first matching row is returned, and the result is null when nothing
            // matches. An exception here propagates after the database is closed.
            if ((list != null) && (list.size() > 0)) {
                ret = list.get(0);
            }
        } finally {
            if (db != null) {
                factory.closeDatabase();
            }
        }
        return ret;
    }

    /**
     * 通知履歴を取得する。
     *
     * @param uuid  UUID
     * @param major major
     * @param minor minor
     * @return PushHistoryBean 通知履歴。履歴がない場合はnull。
     */
    public PushHistoryBean getPushHistory(@NonNull String uuid, @NonNull String major,
                                          @NonNull String minor) {
        LogWrapper.d(TAG, "getPushHistory(" + uuid + "/" + major + "/" + minor + ")");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = null;

        PushHistoryBean ret = null;
        try {
            db = factory.openDatabase();
            PushHistoryDao dao = new PushHistoryDao();
            // All three values are lowercased before matching, so mixed-case input finds rows
            // stored in lowercase.
            List<PushHistoryBean> list = dao.select(db, new String[]{"uuid", "major", "minor"},
                    new String[]{uuid.toLowerCase(), major.toLowerCase(), minor.toLowerCase()});
            if ((list != null) && (list.size() > 0)) {
                ret = list.get(0);
            }
        } finally {
            if (db != null) {
                factory.closeDatabase();
            }
        }
        return ret;
    }

    /**
     * 時間帯ビーコン情報一覧のデータを更新する。
     *
     * @param pushBeacons 時間帯ビーコン情報一覧
     * @return 常に0
     */
    public int updatePushBeaconData(List<PushBeaconInfoBean> pushBeacons) {
        LogWrapper.d(TAG, "updateData Start");
        int result = 0;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            PushBeaconInfoDao dao = new PushBeaconInfoDao();
            // The delete and the insert share one transaction, so a failed insert keeps the
            // previous list. A null or empty argument leaves the table empty.
            dao.deleteAll(db);
            if (pushBeacons != null && pushBeacons.size() > 0) {
                dao.insertMulti(db, pushBeacons);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        // result is never reassigned, so this always returns 0.
        return result;
    }

    /**
     * 通知履歴を登録する。
     *
     * @param pushHistoryBean 通知履歴。
     */
    public void regitstPushHistory(PushHistoryBean pushHistoryBean) {
        LogWrapper.d(TAG, "regitstPushHistory Start");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        db.beginTransaction();
        try {
            PushHistoryDao dao = new PushHistoryDao();
            // Counting by spot_id keeps one history row per spot: the first notification inserts
            // the row and later ones update it.
            int count = dao.count(db, new String[]{"spot_id"}, new String[]{pushHistoryBean.getSpotId()});
            if (count == 0) {
                dao.insert(db, pushHistoryBean);
            } else {
                dao.update(db, pushHistoryBean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

}
