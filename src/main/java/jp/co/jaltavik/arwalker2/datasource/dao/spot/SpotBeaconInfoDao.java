/*
 * Maintains spot_beacon_info rows, each keyed by spot ID plus sequence number and holding uuid,
 * major and minor strings. select maps matching rows to SpotBeaconInfoBean and closes its cursor
 * in a finally block. insert and update bind a bean's fields into a compiled statement and store
 * uuid, major and minor in lower case, so rows written here must be compared against lower-case
 * values. Errors in insert and update are logged and not rethrown, so the caller cannot tell from
 * the call whether a row changed.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スポット付属情報マスタDB<br>
 */
public class SpotBeaconInfoDao extends BaseDao {

    /** ログ出力用TAG */
    private static final String TAG = SpotBeaconInfoDao.class.getSimpleName();

    /** テーブル名 */
    public static final String TABLE_NAME = "spot_beacon_info";

    /** テーブルキー：スポットID */
    public static final String KEY_SPOT_ID = "spot_id";

    /** テーブルキー：SEQ_NO */
    public static final String KEY_SEQ_NO = "seq_no";

    /** テーブルキー：uuid */
    public static final String KEY_UUID = "uuid";

    /** テーブルキー：major */
    public static final String KEY_MAJOR = "major";

    /** テーブルキー：minor */
    public static final String KEY_MINOR = "minor";

    /** SELECTクエリ */
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;

    /** UPDATEクエリ */
    private static final String UPDATE = "UPDATE " + TABLE_NAME + " SET " +
            /** テーブルキー：uuid */
            KEY_UUID + " = ?," +
            /** テーブルキー：major */
            KEY_MAJOR + " = ?," +
            /** テーブルキー：minor */
            KEY_MINOR + " = ? WHERE " +
            KEY_SPOT_ID + " = ? AND " +
            KEY_SEQ_NO + " = ?";

    /** INSERTクエリ */
    private static final String INSERT = "INSERT INTO " + TABLE_NAME
            + "("
            + KEY_SPOT_ID + ","
            + KEY_SEQ_NO + ","
            + KEY_UUID + ","
            + KEY_MAJOR + ","
            + KEY_MINOR + ")"
            + " VALUES(?, ?, ?, ?, ?)";


    /**
     * コンストラクタ
     */
    public SpotBeaconInfoDao() {
        // スーパークラスのコンストラクタ呼び出し
        super(TABLE_NAME, new String[]{KEY_SPOT_ID, KEY_SEQ_NO, KEY_UUID, KEY_MAJOR, KEY_MINOR});
    }

    /**
     * SELECT実行
     */
    public List<SpotBeaconInfoBean> select(SQLiteDatabase db, String[] columns, String[] args) {

        LogWrapper.d(TAG, "select");

        String query = SELECT;
        // The WHERE text that BaseDao builds from columns is appended, and args are bound to its
        // placeholders in order.
        query = query + this.createWhere(columns);


        List<SpotBeaconInfoBean> spotList = new ArrayList<SpotBeaconInfoBean>();


        Cursor cur = null;
        try {

            cur = db.rawQuery(query, args);

            // moveToFirst returns false on an empty result, so the do-while body runs only when a
            // row exists and then once per row.
            if (cur.moveToFirst()) {

                do {
                    SpotBeaconInfoBean machineBean = new SpotBeaconInfoBean();
                    machineBean.setSpotId(cur.getString(cur.getColumnIndex(KEY_SPOT_ID)));
                    machineBean.setSeqNo(cur.getInt(cur.getColumnIndex(KEY_SEQ_NO)));
                    machineBean.setUuid(cur.getString(cur.getColumnIndex(KEY_UUID)));
                    machineBean.setMajor(cur.getString(cur.getColumnIndex(KEY_MAJOR)));
                    machineBean.setMinor(cur.getString(cur.getColumnIndex(KEY_MINOR)));
                    spotList.add(machineBean);

                } while (cur.moveToNext());
            }

        } finally {
            // cur stays null if rawQuery throws, hence the check; with no catch here, that
            // exception still reaches the caller.
            if (cur != null) {
                cur.close();
            }
        }

        return spotList;
    }

    /**
     * スポット付属情報のINSERT<br>
     */
    public void insert(SQLiteDatabase db, SpotBeaconInfoBean machine) {

        LogWrapper.d(TAG, "insert");

        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(INSERT);

            // Placeholders count from 1 and follow the INSERT column order: spot ID, sequence
            // number, uuid, major, minor.
            int index = 0;
            // SPOT ID
            index++;
            stmt.bindString(index, machine.getSpotId());
            // SEQ NO
            index++;
            stmt.bindLong(index, machine.getSeqNo());
            // スポットuuid
            index++;
            // A mixed-case uuid such as "AbC" is stored as "abc"; a null uuid, major or minor
            // throws inside the try, so the row is skipped after logging.
            stmt.bindString(index, machine.getUuid().toLowerCase());
            // スポットmajor
            index++;
            stmt.bindString(index, machine.getMajor().toLowerCase());
            // スポットminor
            index++;
            stmt.bindString(index, machine.getMinor().toLowerCase());

            // Any SQL error here, such as a constraint failure, is caught below and only logged.
            stmt.executeInsert();
        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        } finally {
            if (stmt != null) {
                // The statement is closed whether or not the insert succeeded.
                stmt.close();
            }
        }
    }

    /**
     * スポット付属情報のUPDATE
     */
    public void update(SQLiteDatabase db, SpotBeaconInfoBean machine) {

        LogWrapper.d(TAG, "update(" + machine.getSpotId() + "/" + machine.getSeqNo() + ")");

        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement(UPDATE);

            // Binding follows the UPDATE placeholder order: the three SET values first, then spot
            // ID and sequence number for the WHERE clause.
            int index = 0;
            // スポットuuid
            index++;
            stmt.bindString(index, machine.getUuid().toLowerCase());
            // スポットmajor
            index++;
            stmt.bindString(index, machine.getMajor().toLowerCase());
            // スポットminor
            index++;
            stmt.bindString(index, machine.getMinor().toLowerCase());
            // SPOT ID
            index++;
            stmt.bindString(index, machine.getSpotId());
            // SEQ NO
            index++;
            stmt.bindLong(index, machine.getSeqNo());

            // The affected-row count is ignored; when no row has this spot ID and sequence number,
            // nothing changes and no row is added.
            stmt.executeUpdateDelete();

        } catch (Exception e) {
            LogWrapper.e(TAG, e.toString(), e);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


}
