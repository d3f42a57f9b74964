/*
 * Records pushes in the push_history table, each row holding a spot_id, the beacon uuid, major and
 * minor, and a push_date stored as a long. select and delete append the clause createWhere builds
 * from the given keys and pass the values as bind arguments. insert adds a row, while update
 * rewrites the beacon fields and date of rows whose spot_id matches. Every string except spot_id
 * is lower-cased before binding, and insert, update and delete catch and log exceptions instead of
 * throwing them, while select lets them reach the caller.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.beacon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushHistoryBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 【プッシュ送信履歴テーブル】 Dao.
 */
@SuppressWarnings("UnusedDeclaration")
public class PushHistoryDao extends BaseDao {


    // ---------------------------------------定数
    /* TAG */
    private static final String TAG = PushHistoryDao.class.getSimpleName();

    /* テーブル名 */
    public static final String TABLE_NAME = "push_history";

    /* table key */
    public static final String KEY_SPOT_ID = "spot_id";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MAJOR = "major";
    public static final String KEY_MINOR = "minor";
    public static final String KEY_PUSH_DATE = "push_date";

    /* SELECT文 */
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;

    /* INSERT文 */
    private static final String INSERT = "INSERT INTO " + TABLE_NAME
            + "("
            + KEY_SPOT_ID + ","
            + KEY_UUID + ","
            + KEY_MAJOR + ","
            + KEY_MINOR + ","
            + KEY_PUSH_DATE
            + ")"
            + " VALUES (?, ?, ?, ?, ?)";

    /* UPDATE文 */
    private static final String UPDATE = "UPDATE " + TABLE_NAME
            + " SET "
            + KEY_UUID + " = ?,"
            + KEY_MAJOR + " = ?,"
            + KEY_MINOR + " = ?,"
            + KEY_PUSH_DATE + " = ?"
            + " WHERE "
            + KEY_SPOT_ID + " = ?";

    /* DELETE文 */
    private static final String DELETE = "DELETE FROM " + TABLE_NAME;

    // ---------------------------------------コンストラクタ

    /**
     * コンストラクタ.
     */
    public PushHistoryDao() {
        // Passes BaseDao the table name and the five column names in the same order as the INSERT
        // column list.
        super(TABLE_NAME, new String[]{
                KEY_SPOT_ID,
                KEY_UUID,
                KEY_MAJOR,
                KEY_MINOR,
                KEY_PUSH_DATE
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
    public List<PushHistoryBean> select(SQLiteDatabase db, String[] keys, String[] values) {

        LogWrapper.d(TAG, "select");

        // values are bound to the placeholders of the finished SQL, so their count and order must
        // match the clause built from keys.
        String sql = SELECT + createWhere(keys);

        List<PushHistoryBean> ret = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, values)) {

            // With no matching rows the loop is skipped and an empty list, not null, is returned;
            // the cursor is closed by try-with-resources.
            if (c.moveToFirst()) {
                do {
                    PushHistoryBean bean = new PushHistoryBean();
                    bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
                    bean.setUuid(c.getString(c.getColumnIndex(KEY_UUID)));
                    bean.setMajor(c.getString(c.getColumnIndex(KEY_MAJOR)));
                    bean.setMinor(c.getString(c.getColumnIndex(KEY_MINOR)));
                    // push_date is read back with getLong, matching the bindLong used by insert
                    // and update.
                    bean.setPushDate(c.getLong(c.getColumnIndex(KEY_PUSH_DATE)));
                    ret.add(bean);
                } while (c.moveToNext());
            }
        }
        return ret;
    }

    /**
     * INSERT処理.
     *
     * @param db   データベース.
     * @param bean プッシュ情報.
     */
    public void insert(SQLiteDatabase db, PushHistoryBean bean) {

        LogWrapper.d(TAG, "insert");

        try (SQLiteStatement insertStmt = db.compileStatement(INSERT)) {

            // Unlike PushBeaconInfoDao, major and minor are not null-checked: a null uuid, major
            // or minor throws from toLowerCase, and bindString rejects a null spot_id; either is
            // caught and logged and no row is written.
            int idx = 0;
            insertStmt.bindString(++idx, bean.getSpotId());
            insertStmt.bindString(++idx, bean.getUuid().toLowerCase());
            insertStmt.bindString(++idx, bean.getMajor().toLowerCase());
            insertStmt.bindString(++idx, bean.getMinor().toLowerCase());
            insertStmt.bindLong(++idx, bean.getPushDate());
            insertStmt.executeInsert();

        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }

    /**
     * UPDATE処理.
     *
     * @param db   データベース.
     * @param bean プッシュ履歴.
     */
    public void update(SQLiteDatabase db, PushHistoryBean bean) {

        LogWrapper.d(TAG, "update(" + bean.getSpotId() + ")");

        try (SQLiteStatement updateStmt = db.compileStatement(UPDATE)) {

            // Placeholders are bound in SQL text order, so spot_id, which sits in the WHERE
            // clause, is bound last as the fifth argument.
            int idx = 0;
            updateStmt.bindString(++idx, bean.getUuid().toLowerCase());
            updateStmt.bindString(++idx, bean.getMajor().toLowerCase());
            updateStmt.bindString(++idx, bean.getMinor().toLowerCase());
            updateStmt.bindLong(++idx, bean.getPushDate());
            updateStmt.bindString(++idx, bean.getSpotId());

            // If no row has that spot_id nothing changes and nothing is logged, since the
            // affected-row count returned here is ignored.
            updateStmt.executeUpdateDelete();

        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }

    /**
     * DELETE処理.
     *
     * @param db     データベース.
     * @param keys   カラム名.
     * @param values 値.
     */
    public void delete(SQLiteDatabase db, String[] keys, String[] values) {

        LogWrapper.d(TAG, "delete");

        // Deletes the rows matched by the clause createWhere builds from keys, with values bound
        // by execSQL; a failure is logged and not rethrown, so the caller cannot tell whether
        // anything was removed.
        String sql = DELETE + createWhere(keys);
        try {
            db.execSQL(sql, values);
        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        }
    }
}
