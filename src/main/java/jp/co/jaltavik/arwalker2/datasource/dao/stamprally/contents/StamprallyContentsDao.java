/*
 * Stores and reads the per-spot content placement rows of the sr_contents table and maps them to
 * StamprallyMediaBean objects. select appends a WHERE clause built by BaseDao.createWhere to a
 * SELECT * query and turns each row into a bean. insert and update each compile a statement, bind
 * bean values by position and close it. update finds its row by stamprally_id, spot_id and
 * content_id, the same three key columns passed to BaseDao. The class keeps no state of its own
 * between calls, and the caller supplies the open database.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーコンテンツ情報DAO
 */
public class StamprallyContentsDao extends BaseDao {

    /** TAG. */
    private static String LOG_TAG = StamprallyContentsDao.class.getSimpleName();
    /**
     * TABLE_NAME is static but not final, and the SQL strings below copy its value once when the
     * class is initialized, so assigning it later would not change those statements.
     */
    public static String TABLE_NAME = "sr_contents";

    public static final String KEY_STAMPRALLY_ID = "stamprally_id";

    public static final String KEY_SPOT_ID ="spot_id";

    public static final String KEY_CONTENT_ID = "content_id";

    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_SCALE = "scale";

    public static final String KEY_OFFSET_X = "offset_x";

    public static final String KEY_OFFSET_Y = "offset_y";

    public static final String KEY_OFFSET_Z = "offset_z";

    public static final String KEY_MODE = "mode";

    public static final String KEY_UPDATE_DATE = "update_date";

    private static String SELECT = "SELECT * FROM " + TABLE_NAME;

    /**
     * This column order sets bind positions 1 through 10, and insert binds the bean values in
     * exactly this order.
     */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID
            + ", " + KEY_SPOT_ID
            + ", " + KEY_CONTENT_ID
            + ", " + KEY_CONTENT_TYPE
            + ", " + KEY_SCALE
            + ", " + KEY_OFFSET_X
            + ", " + KEY_OFFSET_Y
            + ", " + KEY_OFFSET_Z
            + ", " + KEY_MODE
            + ", " + KEY_UPDATE_DATE
            + " )"
            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


    /**
     * The seven SET placeholders take positions 1 to 7 and the three key placeholders take 8 to
     * 10, which matches the order in which update binds them.
     */
    private static String UPDATE_LIST = "UPDATE " + TABLE_NAME
            + " SET " + KEY_CONTENT_TYPE + " = ?"
            + ", " + KEY_SCALE + " = ?"
            + ", " + KEY_OFFSET_X + " = ?"
            + ", " + KEY_OFFSET_Y + " = ?"
            + ", " + KEY_OFFSET_Z + " = ?"
            + ", " + KEY_MODE + " = ?"
            + ", " + KEY_UPDATE_DATE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID+ " = ?"
            + " AND " + KEY_SPOT_ID + " = ?"
            + " AND " + KEY_CONTENT_ID + " = ?";

    /**
     * constructor.
     */
    public StamprallyContentsDao() {
        // These three key columns are the same ones that UPDATE_LIST matches in its WHERE clause.
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID, KEY_SPOT_ID, KEY_CONTENT_ID});
    }

    /**
     * Select.
     *
     * @param  db SQLiteDatabase
     * @param  key where key columns
     * @param  condition where values
     * @return StamprallyMediaBean list
     */
    public List<StamprallyMediaBean> select(SQLiteDatabase db, String[] key, String[] condition) {
        LogWrapper.d(LOG_TAG, "select");


        // The condition array is passed to rawQuery as selection arguments, so its values must
        // follow the order of the placeholders in the clause built from key.
        String whereSql = createWhere(key);
        String query = SELECT.concat(whereSql);

        List<StamprallyMediaBean> result = new ArrayList<StamprallyMediaBean>();

        Cursor cursor = db.rawQuery(query, condition);
        // On an empty result count is 0 and the loop body never runs, so an empty list is returned
        // and the false result of moveToFirst does not matter. The loop runs exactly count times,
        // so moveToNext never steps past the last row.
        cursor.moveToFirst();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {

            StamprallyMediaBean bean = new StamprallyMediaBean();
            // Column positions are looked up by name on every row, and SELECT * brings back each
            // column named by the KEY constants.
            bean.setStamprallyId(cursor.getString(cursor.getColumnIndex(KEY_STAMPRALLY_ID)));
            bean.setSpotId(cursor.getString(cursor.getColumnIndex(KEY_SPOT_ID)));
            bean.setContentId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            bean.setContentType(cursor.getInt(cursor.getColumnIndex(KEY_CONTENT_TYPE)));
            bean.setScale(cursor.getDouble(cursor.getColumnIndex(KEY_SCALE)));
            bean.setOffsetX(cursor.getDouble(cursor.getColumnIndex(KEY_OFFSET_X)));
            bean.setOffsetY(cursor.getDouble(cursor.getColumnIndex(KEY_OFFSET_Y)));
            bean.setOffsetZ(cursor.getDouble(cursor.getColumnIndex(KEY_OFFSET_Z)));
            bean.setMode(cursor.getInt(cursor.getColumnIndex(KEY_MODE)));
            bean.setUpdateDate(cursor.getString(cursor.getColumnIndex(KEY_UPDATE_DATE)));
            result.add(bean);
            cursor.moveToNext();
        }
        // The cursor is closed only after the loop ends normally.
        cursor.close();

        return result;

    }

    /**
     * insert.
     * @param  db SQLiteDatabase
     * @param  media StamprallyMediaBean
     *
     */
    public void insert(SQLiteDatabase db, StamprallyMediaBean media) {

        LogWrapper.d(LOG_TAG, "insert");

        SQLiteStatement stmt = db.compileStatement(INSERT);

        // SQLite parameters start at 1, so pre-incrementing from 0 gives 1 first and each later
        // bind takes the next position. Reordering these lines means reordering INSERT's column
        // list as well. Android's bindString throws if a getter returns null.
        int i = 0;
        stmt.bindString(++i, media.getStamprallyId());
        stmt.bindString(++i, media.getSpotId());
        stmt.bindString(++i, media.getContentId());
        stmt.bindLong(++i, media.getContentType());
        stmt.bindDouble(++i, media.getScale());
        stmt.bindDouble(++i, media.getOffsetX());
        stmt.bindDouble(++i, media.getOffsetY());
        stmt.bindDouble(++i, media.getOffsetZ());
        stmt.bindLong(++i, media.getMode());
        stmt.bindString(++i, media.getUpdateDate());

        stmt.execute();
        stmt.close();

    }

    /**
     * update.
     * @param  db SQLiteDatabase
     * @param  media StamprallyMediaBean
     */
    public void update(SQLiteDatabase db, StamprallyMediaBean media) {

        LogWrapper.d(LOG_TAG, "update");

        SQLiteStatement stmt = db.compileStatement(UPDATE_LIST);

        // The same counter pattern is used here, and the order of these SET bindings must follow
        // UPDATE_LIST, running from content_type at 1 to update_date at 7.
        int i = 0;
        stmt.bindLong(++i, media.getContentType());
        stmt.bindDouble(++i, media.getScale());
        stmt.bindDouble(++i, media.getOffsetX());
        stmt.bindDouble(++i, media.getOffsetY());
        stmt.bindDouble(++i, media.getOffsetZ());
        stmt.bindDouble(++i, media.getMode());
        stmt.bindString(++i, media.getUpdateDate());

        // The key values bind to positions 8, 9 and 10. If no row matches them, execute changes
        // nothing and raises no error.
        stmt.bindString(++i, media.getStamprallyId());
        stmt.bindString(++i, media.getSpotId());
        stmt.bindString(++i, media.getContentId());

        stmt.execute();
        stmt.close();

    }

}
