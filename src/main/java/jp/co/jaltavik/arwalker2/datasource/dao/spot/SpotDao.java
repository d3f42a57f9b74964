/*
 * Persists spot records in the spot_info table in two shapes. The list form writes name, summary,
 * position, status and update date. The detail form also writes description, address and hash_tag.
 * select maps each selected row into a SpotInfoBean, and selectHiddenFlag builds on it to read the
 * hidden value of one spot. The other methods each compile a statement, bind values by position in
 * the order of its SQL string, execute it and close it; they cover full inserts and updates, plus
 * narrow writes of data_status or hidden for one spot and of hidden for every row.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class SpotDao extends BaseDao {

    public static final String KEY_SPOT_ID = "spot_id";
    public static final String KEY_HIDDEN = "hidden";
    public static final String KEY_DATA_STATUS = "data_status";
    public static final String KEY_LANG_CODE = "lang_code";
    public static final String KEY_NAME = "name";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_HASHTAG = "hash_tag";
    public static final String KEY_UPDATE_DATE = "update_date";

    private static String LOG_TAG = "SpotDao";

    /**
     * The SQL strings below are concatenated once at class load, so reassigning this non-final
     * field afterwards does not retarget them.
     */
    public static String TABLE_NAME = "spot_info";
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;

    /**
     * The list insert leaves description, address and hash_tag out of the statement; insertForList
     * binds positions 1 to 9 in this column order.
     */
    private static String INSERT_LIST = "INSERT INTO " + TABLE_NAME + " (spot_id, hidden, data_status, lang_code, name, summary, latitude, longitude, update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static String INSERT_DETAIL = "INSERT INTO " + TABLE_NAME + " (spot_id, hidden, data_status, lang_code, name, summary, description, address, latitude, longitude, hash_tag, update_date ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The SET clause puts name before data_status, unlike the insert strings, and updateForList
     * binds in this order; spot_id is always the last placeholder.
     */
    private static String UPDATE_LIST = "UPDATE " + TABLE_NAME + " SET hidden = ?, name = ?, data_status = ?, lang_code = ?, summary = ?, latitude = ?, longitude = ?, update_date = ? WHERE spot_id = ?";
    /**
     * The detail update writes all eleven non-key columns, whereas updateForList leaves
     * description, address and hash_tag as they were.
     */
    private static String UPDATE_DETAIL = "UPDATE " + TABLE_NAME + " SET hidden = ?, name = ?, data_status = ?, lang_code = ?, summary = ?, description = ?, address = ?, latitude = ?, longitude = ?, hash_tag = ?, update_date = ? WHERE spot_id = ?";

    /** STATYS用INSERT */
    private static String INSERT_DATA_STATUS = "INSERT INTO " + TABLE_NAME + " (data_status, spot_id ) VALUES(?, ?)";
    /** STATYS用UPDATE */
    private static String UPSATE_DATA_STATUS = "UPDATE " + TABLE_NAME + " SET data_status = ? WHERE spot_id = ?";
    /** 非表示フラグ更新用UPDATE */
    private static String UPDATE_HIDDEN_FLAG = "UPDATE " + TABLE_NAME + " SET hidden = ? WHERE spot_id = ?";
    /** 非表示フラグ更新用UPDATE ALL*/
    private static String UPDATE_HIDDEN_FLAG_ALL = "UPDATE " + TABLE_NAME + " SET hidden = ?";


    public SpotDao() {
        super(TABLE_NAME, new String[] {KEY_SPOT_ID});
    }

    /**
     * SQL SELECT
     * @param db
     * @param keyColumns
     * @param keyValues
     * @return
     */
    public List<SpotInfoBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
        LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        // createWhere from BaseDao supplies the WHERE text; keyValues go to rawQuery as selection
        // arguments and must match its placeholders one for one.
        sql += createWhere(keyColumns);

        List<SpotInfoBean> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, keyValues);
        // When no row matches, count is 0 and the loop never runs, so the result is an empty list.
        c.moveToFirst();
        int count = c.getCount();
        // The SQL and the row count are logged at info level on every call; the key values are not
        // part of the logged text.
        LogWrapper.i(LOG_TAG, "sql:" + sql);
        LogWrapper.i(LOG_TAG, "count:" + count);
        for (int i = 0; i < count; i++) {
            SpotInfoBean bean = new SpotInfoBean();
            bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
            bean.setHidden(c.getInt(c.getColumnIndex(KEY_HIDDEN)));
            bean.setDataStatus(c.getInt(c.getColumnIndex(KEY_DATA_STATUS)));
            bean.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
            bean.setName(c.getString(c.getColumnIndex(KEY_NAME)));
            bean.setSummary(c.getString(c.getColumnIndex(KEY_SUMMARY)));
            bean.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
            // Coordinates are read as doubles, which matches the bindDouble calls in the writers.
            bean.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
            bean.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
            bean.setAddress(c.getString(c.getColumnIndex(KEY_ADDRESS)));
            bean.setHashtag(c.getString(c.getColumnIndex(KEY_HASHTAG)));
            bean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
            list.add(bean);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * SQL INSERT
     * @param db
     * @param data
     */
    public void insertForList(SQLiteDatabase db, SpotInfoBean data) {
        LogWrapper.d(LOG_TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT_LIST);
        int i = 0;
        insertStmt.bindString(++i, data.getSpotId());
        // hidden and data_status are bound as integer values through bindLong.
        insertStmt.bindLong(++i, data.getHidden());
        insertStmt.bindLong(++i, data.getDataStatus());
        insertStmt.bindString(++i, data.getLangCode());
        // bindString rejects null, so lang code, name, summary, spot id and update date must be
        // set. This form does not touch description, address or hash tag.
        insertStmt.bindString(++i, data.getName());
        insertStmt.bindString(++i, data.getSummary());
        insertStmt.bindDouble(++i, data.getLatitude());
        insertStmt.bindDouble(++i, data.getLongitude());
        insertStmt.bindString(++i, data.getUpdateDate());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * SQL INSERT
     * @param db
     * @param data
     */
    public void insert(SQLiteDatabase db, SpotInfoBean data) {
        LogWrapper.d(LOG_TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT_DETAIL);
        int i = 0;
        insertStmt.bindString(++i, data.getSpotId());
        insertStmt.bindLong(++i, data.getHidden());
        insertStmt.bindLong(++i, data.getDataStatus());
        insertStmt.bindString(++i, data.getLangCode());
        insertStmt.bindString(++i, data.getName());
        insertStmt.bindString(++i, data.getSummary());
        // The detail form also binds description, address and hash tag with bindString, so these
        // must be non-null as well.
        insertStmt.bindString(++i, data.getDescription());
        insertStmt.bindString(++i, data.getAddress());
        insertStmt.bindDouble(++i, data.getLatitude());
        insertStmt.bindDouble(++i, data.getLongitude());
        insertStmt.bindString(++i, data.getHashtag());
        insertStmt.bindString(++i, data.getUpdateDate());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * SQL UPDATE
     * @param db
     * @param data
     */
    public void updateForList(SQLiteDatabase db, SpotInfoBean data) {
        LogWrapper.d(LOG_TAG, "updateForList");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE_LIST);
        int i = 0;
        updateStmt.bindLong(++i, data.getHidden());
        updateStmt.bindString(++i, data.getName());
        // data_status is bound third and lang_code fourth to follow the SET order of UPDATE_LIST,
        // not the column order of the insert strings.
        updateStmt.bindLong(++i, data.getDataStatus());
        updateStmt.bindString(++i, data.getLangCode());
        updateStmt.bindString(++i, data.getSummary());
        updateStmt.bindDouble(++i, data.getLatitude());
        updateStmt.bindDouble(++i, data.getLongitude());
        updateStmt.bindString(++i, data.getUpdateDate());
        // spot_id fills the WHERE clause; if no row has that id, nothing changes and no error is
        // raised, so a missing row has to be inserted instead.
        updateStmt.bindString(++i, data.getSpotId());
        updateStmt.execute();
        updateStmt.close();
    }

    /**
     * SQL UPDATE
     * @param db
     * @param data
     */
    public void update(SQLiteDatabase db, SpotInfoBean data) {
        LogWrapper.d(LOG_TAG, "update");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE_DETAIL);
        int i = 0;
        updateStmt.bindLong(++i, data.getHidden());
        updateStmt.bindString(++i, data.getName());
        updateStmt.bindLong(++i, data.getDataStatus());
        updateStmt.bindString(++i, data.getLangCode());
        updateStmt.bindString(++i, data.getSummary());
        updateStmt.bindString(++i, data.getDescription());
        updateStmt.bindString(++i, data.getAddress());
        updateStmt.bindDouble(++i, data.getLatitude());
        updateStmt.bindDouble(++i, data.getLongitude());
        updateStmt.bindString(++i, data.getHashtag());
        updateStmt.bindString(++i, data.getUpdateDate());
        updateStmt.bindString(++i, data.getSpotId());
        updateStmt.execute();
        updateStmt.close();
    }

    /**
     * SQL INSERT
     * @param db
     * @param spotId
     * @param dataStatus
     */
    public void insertDataStatus(SQLiteDatabase db, String spotId, int dataStatus) {
        LogWrapper.d(LOG_TAG, "insertDataStatus");
        SQLiteStatement insertStmt = db.compileStatement(INSERT_DATA_STATUS);
        int i = 0;
        // The status is bound first and the id second, because that is the column order in
        // INSERT_DATA_STATUS.
        insertStmt.bindLong(++i, dataStatus);
        insertStmt.bindString(++i, spotId);
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * SQL UPDATE
     * @param db
     * @param spotId
     * @param dataStatus
     */
    public void updateDataStatus(SQLiteDatabase db, String spotId, int dataStatus) {
        LogWrapper.d(LOG_TAG, "updateDataStatus");
        SQLiteStatement updateStmt = db.compileStatement(UPSATE_DATA_STATUS);
        int i = 0;
        // Only data_status is changed; every other column of the matching row keeps its value.
        updateStmt.bindLong(++i, dataStatus);
        updateStmt.bindString(++i, spotId);
        updateStmt.execute();
        updateStmt.close();
    }

    /**
     * 非表示フラグ更新
     * SQL UPDATE
     * @param db
     * @param spotId
     * @param hidden
     */
    public void updateHiddenFlag(SQLiteDatabase db, String spotId, int hidden) {
        LogWrapper.d(LOG_TAG, "updateHiddenFlag");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE_HIDDEN_FLAG);
        int i = 0;
        updateStmt.bindLong(++i, hidden);
        updateStmt.bindString(++i, spotId);
        updateStmt.execute();
        updateStmt.close();
    }

    /**
     * 非表示フラグ更新(ALL)
     * @param db
     * @param hidden
     */
    public void updateHiddenFlagAll(SQLiteDatabase db, int hidden) {
        LogWrapper.d(LOG_TAG, "updateHiddenFlagAll");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE_HIDDEN_FLAG_ALL);
        int i = 0;
        // The single placeholder is the hidden value that is applied to all rows.
        updateStmt.bindLong(++i, hidden);
        updateStmt.execute();
        updateStmt.close();
    }

    /**
     * 非表示フラグ取得
     * @param db
     * @param spotId
     * @param defaultVal 該当行が無い場合の戻り値
     * @return 非表示フラグ
     */
    public int selectHiddenFlag(SQLiteDatabase db, String spotId, int defaultVal) {
        LogWrapper.d(LOG_TAG, "selectHiddenFlag");
        List<SpotInfoBean> list = null;
        int ret = defaultVal;
        // Reuses select with spot_id as the only key column, so every column of the matching rows
        // is read even though only hidden is used.
        list = select(db, new String[] {KEY_SPOT_ID},new String[] {spotId});
        SpotInfoBean bean;
        // With no matching row the caller's defaultVal is returned unchanged, for example 0 when 0
        // is passed in. With several rows, the first row the cursor yields wins, and since there
        // is no ORDER BY, SQLite does not fix which row that is.
        if (list.size() > 0) {
            bean = list.get(0);
            ret = bean.getHidden();
        }
        return ret;
    }


}
