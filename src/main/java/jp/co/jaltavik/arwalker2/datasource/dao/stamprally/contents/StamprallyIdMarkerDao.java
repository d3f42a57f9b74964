/*
 * Persists and loads the marker settings rows of the sr_id_marker table and maps them to
 * StamprallyIdMarkerBean objects. select builds SELECT * plus a WHERE clause from
 * BaseDao.createWhere and copies each row into a bean. insert and update compile a positional
 * statement per call, bind it from the bean getters, run it and close it. Rows are identified by
 * stamprally_id, spot_id and content_id, which are also the key columns handed to the BaseDao
 * constructor.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーマーカー画像情報テーブル用DAOクラス.<br>
 */
public class StamprallyIdMarkerDao extends BaseDao {

    /** TAG. */
    private static String LOG_TAG = StamprallyIdMarkerDao.class.getSimpleName();

    /** テーブル名  マーカー画像情報. */
    public static String TABLE_NAME = "sr_id_marker";

    /** カラム名  スタンプラリーID. */
    public static final String KEY_STAMPRALLY_ID = "stamprally_id"; // データベース用

    /** カラム名  スポットID. */
    public static final String KEY_SPOT_ID ="spot_id"; // データベース用

    /** カラム名  マーカーID. */
    public static final String KEY_CONTENT_ID = "content_id"; // データベース用

    /** カラム名  マーカー画像番号. */
    public static final String KEY_MARKER_NUM = "marker_num"; //データベース用

    /** カラム名  マーカー幅. */
    public static final String KEY_MARKER_WIDTH = "marker_width";

    /** カラム名  マーカー外枠. */
    public static final String KEY_MARKER_OUTSIDE= "marker_outside";

    /** スタンプラリー情報を取得 SELECT文. */
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;

    /** スタンプラリー情報を作成 INSERT文. */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID
            + ", " + KEY_SPOT_ID
            + ", " + KEY_CONTENT_ID
            + ", " + KEY_MARKER_NUM
            + ", " + KEY_MARKER_WIDTH
            + ", " + KEY_MARKER_OUTSIDE
            + " )"
            + " VALUES(?, ?, ?, ?, ?, ?)";


    /**
     * The three SET placeholders come first and the three key placeholders come last, which sets
     * the order update must bind in.
     */
    private static String UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + KEY_MARKER_NUM + " = ?"
            + ", " + KEY_MARKER_WIDTH + " = ?"
            + ", " + KEY_MARKER_OUTSIDE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID + " = ?"
            + " AND " + KEY_SPOT_ID + " = ?"
            + " AND " + KEY_CONTENT_ID + " = ?";



    /**
     * constructor.
     */
    public StamprallyIdMarkerDao() {

        // The key columns given to BaseDao here are the same three that UPDATE matches on.
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID, KEY_SPOT_ID, KEY_CONTENT_ID});

    }

    public List<StamprallyIdMarkerBean> select(SQLiteDatabase db, String[] key, String[] condition) {
        LogWrapper.d(LOG_TAG, "select");


        // Values in condition become rawQuery selection arguments and are matched in order to the
        // placeholders in the clause generated for key.
        String whereSql = createWhere(key);
        String query = SELECT.concat(whereSql);

        List<StamprallyIdMarkerBean> result = new ArrayList<StamprallyIdMarkerBean>();

        Cursor cursor = db.rawQuery(query, condition);

        // If there are no rows, count is 0 and the list comes back empty. Otherwise the loop reads
        // exactly count rows, advancing after each one.
        cursor.moveToFirst();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {

            StamprallyIdMarkerBean bean = new StamprallyIdMarkerBean();

            bean.setStamprallyId(cursor.getString(cursor.getColumnIndex(KEY_STAMPRALLY_ID)));
            bean.setSpotId(cursor.getString(cursor.getColumnIndex(KEY_SPOT_ID)));
            bean.setContentId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            // marker_num is read as an int, while the width and outside values are read as
            // doubles, matching how insert binds them.
            bean.setMarkerNum(cursor.getInt(cursor.getColumnIndex(KEY_MARKER_NUM)));
            bean.setMarkerWidth(cursor.getDouble(cursor.getColumnIndex(KEY_MARKER_WIDTH)));
            bean.setMarkerOutside(cursor.getDouble(cursor.getColumnIndex(KEY_MARKER_OUTSIDE)));

            result.add(bean);

            cursor.moveToNext();
        }

        // The cursor is closed only when the loop finishes without throwing.
        cursor.close();

        return result;

    }

    public void insert(SQLiteDatabase db, StamprallyIdMarkerBean marker) {

        LogWrapper.d(LOG_TAG, "insert");

        SQLiteStatement stmt = db.compileStatement(INSERT);

        // Bind positions start at 1 via the pre-increment, and the six binds follow INSERT's
        // column order, so stamprally_id is 1 and marker_outside is 6.
        int i = 0;
        stmt.bindString(++i, marker.getStamprallyId());
        stmt.bindString(++i, marker.getSpotId());
        stmt.bindString(++i, marker.getContentId());
        stmt.bindLong(++i, marker.getMarkerNum());
        stmt.bindDouble(++i, marker.getMarkerWidth());
        stmt.bindDouble(++i, marker.getMarkerOutside());

        stmt.execute();

        stmt.close();

    }

    public void update(SQLiteDatabase db, StamprallyIdMarkerBean marker) {

        LogWrapper.d(LOG_TAG, "update");

        SQLiteStatement stmt = db.compileStatement(UPDATE);

        int i = 0;
        // The SET values occupy positions 1 to 3 in UPDATE's order.
        stmt.bindLong(++i, marker.getMarkerNum());
        stmt.bindDouble(++i, marker.getMarkerWidth());
        stmt.bindDouble(++i, marker.getMarkerOutside());

        // The key values occupy positions 4 to 6 and select the row. If none matches, execute
        // updates nothing without error.
        stmt.bindString(++i, marker.getStamprallyId());
        stmt.bindString(++i, marker.getSpotId());
        stmt.bindString(++i, marker.getContentId());

        stmt.execute();
        stmt.close();

    }

}
