/*
 * Reads and writes rows of the photoframe_state table, which holds status and point columns keyed
 * by group_id and photoframe_id, through a SQLiteDatabase that the caller passes in. select turns
 * each row into a PhotoframeStateBean without sorting. insert writes all nine columns, and update
 * rewrites the seven status and date columns of the row that matches both ids. Each statement is
 * compiled, bound by position, executed and closed within its call, so transactions stay with the
 * caller.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.photoframe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class PhotoframeStateDao extends BaseDao {

    public static final String TABLE_NAME = "photoframe_state";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_PHOTOFRAME_ID = "photoframe_id";
    public static final String KEY_USER_STATUS = "user_status";
    public static final String KEY_OPEN_STATUS = "open_status";
    public static final String KEY_WORK_STATUS = "work_status";
    public static final String KEY_GPS_STATUS = "gps_status";
    public static final String KEY_POINT_STATUS = "point_status";
    public static final String KEY_USE_POINT = "use_point";
    public static final String KEY_UPDATE_DATE = "update_date";

    private static final String LOG_TAG = PhotoframeStateDao.class.getSimpleName();

    //SQL SELECT
    private static String SELECT = "SELECT * FROM photoframe_state";
    //SQL INSERT
    private static String INSERT = "INSERT INTO photoframe_state (" +
            "group_id, " +
            "photoframe_id, " +
            "user_status, " +
            "open_status, " +
            "work_status, " +
            "gps_status, " +
            "point_status, " +
            "use_point, " +
            "update_date " +
            ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
    //SQL UPDATE
    private static String UPDATE = "UPDATE photoframe_state SET " +
            "user_status = ?, " +
            "open_status = ?, " +
            "work_status = ?, " +
            "gps_status = ?, " +
            "point_status = ?, " +
            "use_point = ?, " +
            "update_date = ? " +
            "WHERE group_id = ? AND photoframe_id = ?";

    /**
     * コンストラクタ
     */
    public PhotoframeStateDao()
    {
        // BaseDao receives only photoframe_id as the key, while update matches on group_id and
        // photoframe_id together.
        super(TABLE_NAME, new String[]{KEY_PHOTOFRAME_ID});
    }

    /**
     * SELECT SQL
     */
    public List<PhotoframeStateBean> select(SQLiteDatabase mDb, String[] keyColumns, String[] keyValues) {

        LogWrapper.d(LOG_TAG, "select");

        String sql = SELECT;
        // The clause that createWhere builds from keyColumns is appended, and keyValues become
        // rawQuery's bind arguments, so the two arrays must line up.
        sql += createWhere(keyColumns);
        LogWrapper.d(LOG_TAG, sql);

        List<PhotoframeStateBean> list = new ArrayList<PhotoframeStateBean>();
        String query = sql;
        Cursor c = mDb.rawQuery(query, keyValues);
        // When no state row exists yet, count is 0 and the method returns an empty list, which
        // callers can use to decide between insert and update.
        c.moveToFirst();

        int count = c.getCount();
        LogWrapper.d(LOG_TAG, "count:" + count);

        for (int i = 0 ; i < count ; i++) {
            PhotoframeStateBean bean = new PhotoframeStateBean();
            bean.setGroupId(c.getString(c.getColumnIndex(KEY_GROUP_ID)));
            bean.setPhotoframeId(c.getString(c.getColumnIndex(KEY_PHOTOFRAME_ID)));
            // Each status is read as long and cast to int, so a stored value outside the int range
            // wraps around.
            bean.setUserStatus((int) c.getLong(c.getColumnIndex(KEY_USER_STATUS)));
            bean.setOpenStatus((int) c.getLong(c.getColumnIndex(KEY_OPEN_STATUS)));
            bean.setWorkStatus((int) c.getLong(c.getColumnIndex(KEY_WORK_STATUS)));
            bean.setGPSStatus((int) c.getLong(c.getColumnIndex(KEY_GPS_STATUS)));
            bean.setPointStatus((int) c.getLong(c.getColumnIndex(KEY_POINT_STATUS)));
            bean.setUsePoint((int) c.getLong(c.getColumnIndex(KEY_USE_POINT)));
            bean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
            list.add(bean);
            c.moveToNext();
        }

        c.close();

        return list;
    }

    /**
     * INSERT SQL
     */
    public void insert(SQLiteDatabase mDb, final PhotoframeStateBean data) {

        LogWrapper.d(LOG_TAG, "insert");

        //SQL insert
        SQLiteStatement insertStmt = mDb.compileStatement(INSERT);

        // Positions 1 to 9 follow the column list in INSERT. Adding a column means adding a bind
        // at the matching place, or every later value lands in the wrong column.
        int i = 0;
        insertStmt.bindString(++i, data.getGroupId());
        insertStmt.bindString(++i, data.getPhotoframeId());
        insertStmt.bindLong(++i, data.getUserStatus());
        insertStmt.bindLong(++i, data.getOpenStatus());
        insertStmt.bindLong(++i, data.getWorkStatus());
        insertStmt.bindLong(++i, data.getGPSStatus());
        insertStmt.bindLong(++i, data.getPointStatus());
        insertStmt.bindLong(++i, data.getUsePoint());
        // update_date is bound as a string, and Android's bindString throws
        // IllegalArgumentException on null, as it does for both ids.
        insertStmt.bindString(++i, data.getUpdateDate());
        insertStmt.execute();

        insertStmt.close();
    }

    /**
     * UPDATE SQL
     */
    public void update(SQLiteDatabase mDb, final PhotoframeStateBean data) {

        LogWrapper.d(LOG_TAG, "update");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE);

        // The seven SET values are bound first, then group_id and photoframe_id at positions 8 and
        // 9 for the WHERE clause.
        int i = 0;
        updateStmt.bindLong(++i, data.getUserStatus());
        updateStmt.bindLong(++i, data.getOpenStatus());
        updateStmt.bindLong(++i, data.getWorkStatus());
        updateStmt.bindLong(++i, data.getGPSStatus());
        updateStmt.bindLong(++i, data.getPointStatus());
        updateStmt.bindLong(++i, data.getUsePoint());
        updateStmt.bindString(++i, data.getUpdateDate());
        updateStmt.bindString(++i, data.getGroupId());
        updateStmt.bindString(++i, data.getPhotoframeId());
        // If no row has both ids, nothing changes and no row is added.
        updateStmt.execute();

        updateStmt.close();
    }
}
