/*
 * Reads and writes the marker type rows of the sr_marker table as StamprallyMarkerBean objects.
 * select appends BaseDao.createWhere output to a SELECT * query and builds one bean per row.
 * insertForList and updateForList each compile a statement, bind the bean fields by position,
 * execute it and close it. A row is addressed by stamprally_id, spot_id and content_id, the same
 * key columns registered with BaseDao in the constructor. Nothing is cached between calls, and the
 * caller owns the database and any transaction around these methods.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーマーカー画像情報テーブル用DAOクラス.<br>
 */
public class StamprallyMarkerDao extends BaseDao {

    /** TAG. */
    public static String TAG = StamprallyMarkerDao.class.getSimpleName();

    /** テーブル名  スタンプラリーマーカー情報. */
    public static String TABLE_NAME = "sr_marker";

    /** カラム名 スタンプラリーID. */
    public static final String KEY_STAMPRALLY_ID = "stamprally_id"; // データベース用

    /** カラム名 スポットID. */
    public static final String KEY_SPOT_ID ="spot_id"; // データベース用

    /** カラム名 マーカーID. */
    public static final String KEY_CONTENT_ID = "content_id"; // データベース用

    /** カラム名  マーカー種類. */
    public static final String KEY_MARKER_TYPE = "marker_type"; // データベース用

    /** カラム名  更新日. */
    public static final String KEY_UPDATE_DATE = "update_date"; // データベース用

    /** スタンプラリーマーカー情報を取得 SELECT文. */
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;

    /** スタンプラリーマーカー情報を作成 INSERT文. */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID
            + ", " + KEY_SPOT_ID
            + ", " + KEY_CONTENT_ID
            + ", " + KEY_MARKER_TYPE
            + ", " + KEY_UPDATE_DATE
            + " )"
            + " VALUES(?, ?, ?, ?, ?)";

    /** スタンプラリーマーカー情報を更新 UPDATE文. */
    private static String UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + KEY_MARKER_TYPE + " = ?"
            + ", " + KEY_UPDATE_DATE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID + " = ?"
            + " AND " + KEY_SPOT_ID + " = ?"
            + " AND " + KEY_CONTENT_ID + " = ?";

    /**
     * constructor.
     */
    public StamprallyMarkerDao() {

        // These three key columns match the WHERE columns of UPDATE.
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID, KEY_SPOT_ID, KEY_CONTENT_ID});

    }

    /**
     * Select.
     *
     * @param  db SQLiteDatabase
     * @param  key where key columns
     * @param  condition where values
     * @return StamprallyMarkerBean list
     */
    public List<StamprallyMarkerBean> select(SQLiteDatabase db, String[] key, String[] condition) {
        LogWrapper.d(TAG, "select");


        // The condition values are handed to rawQuery as selection arguments, so they must be
        // listed in the same order as the key columns that produced the placeholders.
        String whereSql = createWhere(key);
        String query = SELECT.concat(whereSql);

        List<StamprallyMarkerBean> result = new ArrayList<StamprallyMarkerBean>();

        Cursor cursor = db.rawQuery(query, condition);
        // With zero rows the loop is skipped and an empty list is returned. For n rows the loop
        // runs n times, reading the current row and then moving to the next.
        cursor.moveToFirst();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {

            StamprallyMarkerBean marker = new StamprallyMarkerBean();
            marker.setStamprallyId(cursor.getString(cursor.getColumnIndex(KEY_STAMPRALLY_ID)));
            marker.setSpotId(cursor.getString(cursor.getColumnIndex(KEY_SPOT_ID)));
            marker.setContentId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            // marker_type is read as an int, matching the bindLong used when writing it.
            marker.setMarkerType(cursor.getInt(cursor.getColumnIndex(KEY_MARKER_TYPE)));
            marker.setUpdateDate(cursor.getString(cursor.getColumnIndex(KEY_UPDATE_DATE)));

            result.add(marker);
            cursor.moveToNext();
        }
        // The cursor is closed after the loop, and only on the normal path.
        cursor.close();

        return result;

    }

    /**
     * insert.
     * @param  db SQLiteDatabase
     * @param  marker StamprallyMarkerBean
     */
    public void insertForList(SQLiteDatabase db, StamprallyMarkerBean marker) {

        // The method compiles and executes one INSERT per call, so inserting a list means calling
        // it once per bean.
        LogWrapper.d(TAG, "insertForList");


        SQLiteStatement stmt = db.compileStatement(INSERT);

        // Pre-incrementing from 0 starts binding at parameter 1, and the five values follow
        // INSERT's column list, ending with update_date at 5. Android's bindString throws on a
        // null value.
        int i = 0;
        stmt.bindString(++i, marker.getStamprallyId());
        stmt.bindString(++i, marker.getSpotId());
        stmt.bindString(++i, marker.getContentId());
        stmt.bindLong(++i, marker.getMarkerType());
        stmt.bindString(++i, marker.getUpdateDate());
        stmt.execute();
        stmt.close();


    }

    /**
     * update.
     * @param  db SQLiteDatabase
     * @param  marker StamprallyMarkerBean
     */
    public void updateForList(SQLiteDatabase db, StamprallyMarkerBean marker) {
        LogWrapper.d(TAG, "updateForList");

        SQLiteStatement stmt = db.compileStatement(UPDATE);

        int i = 0;
        // marker_type and update_date fill the two SET placeholders at positions 1 and 2.
        stmt.bindLong(++i, marker.getMarkerType());
        stmt.bindString(++i, marker.getUpdateDate());
        // Positions 3 to 5 are the key values that choose the row to change. If no row matches,
        // execute updates nothing.
        stmt.bindString(++i, marker.getStamprallyId());
        stmt.bindString(++i, marker.getSpotId());
        stmt.bindString(++i, marker.getContentId());

        stmt.execute();
        stmt.close();


    }

}
