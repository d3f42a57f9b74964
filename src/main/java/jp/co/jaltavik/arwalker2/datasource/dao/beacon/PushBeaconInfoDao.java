/*
 * Reads, inserts and clears rows of the push_beacon_info table, each holding a beacon uuid, major
 * and minor as text. select appends the clause createWhere builds from the given keys and maps
 * each cursor row to a PushBeaconInfoBean. insert and insertMulti lower-case each string before
 * binding and store SQL NULL for a missing major or minor. Every method works on an SQLiteDatabase
 * the caller supplies and neither opens nor closes it.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.beacon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 【Beaconトランスミッター値】プッシュ対象テーブル Dao.
 */
public class PushBeaconInfoDao extends BaseDao {

    // ---------------------------------------定数
    /* TAG */
    private static final String TAG = PushBeaconInfoDao.class.getSimpleName();

    /* テーブル名 */
    public static final String TABLE_NAME = "push_beacon_info";

    /* table key */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MAJOR = "major";
    public static final String KEY_MINOR = "minor";

    /* SELECT文 */
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;

    /* INSERT文 */
    private static final String INSERT = "INSERT INTO " + TABLE_NAME
            + "("
            + KEY_UUID + ","
            + KEY_MAJOR + ","
            + KEY_MINOR
            + ")"
            + " VALUES(?, ?, ?)";

    /* DELETE文 */
    private static final String DELETE = "DELETE FROM " + TABLE_NAME;

    // ---------------------------------------コンストラクタ

    /**
     * コンストラクタ.
     */
    public PushBeaconInfoDao() {
        // Passes BaseDao the table name and the three column names, in the same order as the
        // INSERT column list.
        super(TABLE_NAME, new String[]{
                KEY_UUID,
                KEY_MAJOR,
                KEY_MINOR
        });
    }

    // ---------------------------------------データ処理

    /**
     * SELECT処理.
     *
     * @param db     データベース.
     * @param keys   カラム名.
     * @param values 値.
     * @return リスト
     */
    public List<PushBeaconInfoBean> select(SQLiteDatabase db, String[] keys, String[] values) {

        LogWrapper.d(TAG, "select");

        // values are bound by rawQuery to the placeholders of the finished SQL, so their count and
        // order must match that clause.
        String sql = SELECT + createWhere(keys);

        List<PushBeaconInfoBean> ret = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, values)) {
            // Columns are looked up by name, so the SELECT * column order does not matter; with no
            // matching rows the loop is skipped and an empty list, not null, is returned.
            if (c.moveToFirst()) {
                do {
                    ret.add(new PushBeaconInfoBean(
                                    c.getString(c.getColumnIndex(KEY_UUID)),
                                    c.getString(c.getColumnIndex(KEY_MAJOR)),
                                    c.getString(c.getColumnIndex(KEY_MINOR)))
                    );
                } while (c.moveToNext());
            }
        }
        return ret;
    }

    /**
     * INSERT処理.
     *
     * @param db  データベース.
     * @param bean beacon bean
     */
    public void insert(SQLiteDatabase db, PushBeaconInfoBean bean) {

        LogWrapper.d(TAG, "insert");

        // Any exception here, including a NullPointerException from a null uuid, is caught and
        // logged, so the caller gets no sign that the row was not written.
        try (SQLiteStatement insertStmt = db.compileStatement(INSERT)) {

            int idx = 0;
            // idx is pre-incremented, so uuid, major and minor land on placeholders 1, 2 and 3 in
            // INSERT column order.
            insertStmt.bindString(++idx, bean.getUuid().toLowerCase());
            if (null != bean.getMajor()) {
                insertStmt.bindString(++idx, bean.getMajor().toLowerCase());
            } else {
                insertStmt.bindNull(++idx);
            }
            if (null != bean.getMinor()) {
                insertStmt.bindString(++idx, bean.getMinor().toLowerCase());
            } else {
                insertStmt.bindNull(++idx);
            }
            insertStmt.executeInsert();

        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }

    /**
     * INSERT処理 複数Beacon.
     *
     * @param db   データベース.
     * @param list BeaconList
     */
    public void insertMulti(SQLiteDatabase db, @NonNull List<PushBeaconInfoBean> list) {

        LogWrapper.d(TAG, "insertMulti");

        // Extends the single-row INSERT with one extra (?, ?, ?) group per further bean: for 3
        // beans the loop appends two groups, giving 9 placeholders.
        StringBuilder sb = new StringBuilder(INSERT);

        final int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            sb.append(", (?, ?, ?)");
        }

        try (SQLiteStatement insertStmt = db.compileStatement(sb.toString())) {

            PushBeaconInfoBean tmp;
            for (int i = 0; i < size; i++) {
                // Each bean owns three consecutive placeholders starting at i*3+1; for i = 2 that
                // is 7, 8 and 9 for uuid, major and minor.
                int idx = (i * 3) + 1;
                tmp = list.get(i);
                insertStmt.bindString(idx, tmp.getUuid().toLowerCase());
                if (null != tmp.getMajor()) {
                    insertStmt.bindString(idx + 1, tmp.getMajor().toLowerCase());
                } else {
                    insertStmt.bindNull(idx + 1);
                }
                if (null != tmp.getMinor()) {
                    insertStmt.bindString(idx + 2, tmp.getMinor().toLowerCase());
                } else {
                    insertStmt.bindNull(idx + 2);
                }
            }
            insertStmt.executeInsert();

        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }

    /**
     * DELETE処理 全件
     *
     * @param db db
     */
    public void deleteAll(SQLiteDatabase db) {
        // Removes every row with no WHERE clause; unlike the other writes it has no catch, so a
        // failure reaches the caller.
        db.execSQL(DELETE);
    }
}
