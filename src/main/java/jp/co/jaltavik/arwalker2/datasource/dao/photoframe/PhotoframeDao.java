/*
 * Reads and writes rows of the photoframe table through an Android SQLiteDatabase that the caller
 * passes into every method, so opening the database and running transactions stay with the caller.
 * select turns each cursor row into a PhotoframeBean, sorted by disp_order, and selectHiddenFlag
 * reuses select to read the hidden value of one row. insert and update write every column from a
 * bean. The narrower updates change only hidden, for one frame, one group or the whole table, or
 * only disp_order. Each write compiles its statement, binds values by position, executes it and
 * closes it within the one call.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.photoframe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class PhotoframeDao extends BaseDao {

    /**
     * select reads columns back by these names through getColumnIndex, but the SQL strings below
     * spell the same names out as literals, so renaming a column means changing both places.
     */
    public static final String TABLE_NAME = "photoframe";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_PHOTOFRAME_ID = "photoframe_id";
    public static final String KEY_HIDDEN = "hidden";
    public static final String KEY_LANG_CODE = "lang_code";
    public static final String KEY_DISP_ORDER = "disp_order";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_MODE = "mode";
    public static final String KEY_LOCK_TYPE = "lock_type";
    public static final String KEY_USE_POINT = "use_point";
    public static final String KEY_LAT = "latitude";
    public static final String KEY_LON = "longitude";
    public static final String KEY_RANGE = "range";
    public static final String KEY_HASHTAG = "hash_tag";
    public static final String KEY_UPDATE_DATE = "update_date";

    private static final String LOG_TAG = PhotoframeDao.class.getSimpleName();

    //SQL SELECT
    private static String SELECT = "SELECT * FROM photoframe";
    //SQL INSERT
    private static String INSERT = "INSERT INTO photoframe (" +
            "group_id, " +
            "photoframe_id, " +
            "hidden, " +
            "lang_code, " +
            "disp_order, " +
            "name, " +
            "image, " +
            "mode, " +
            "lock_type, " +
            "use_point, " +
            "latitude, " +
            "longitude, " +
            "range, " +
            "hash_tag, " +
            "update_date " +
            ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    //SQL UPDATE
    private static String UPDATE = "UPDATE photoframe SET " +
            "hidden = ?, " +
            "disp_order = ?, " +
            "lang_code = ?, " +
            "name = ?, " +
            "image = ?, " +
            "mode = ?, " +
            "lock_type = ?, " +
            "use_point = ?, " +
            "latitude = ?, " +
            "longitude = ?, " +
            "range = ?, " +
            "hash_tag = ?, " +
            "update_date = ? " +
            "WHERE group_id = ? AND photoframe_id = ?";
    //SQL UPDATE
    private static String UPDATE_HIDDEN_FLAG = "UPDATE photoframe SET " +
            "hidden = ? " +
            "WHERE group_id = ? AND photoframe_id = ?";
    //SQL UPDATE
    private static String UPDATE_HIDDEN_FLAG_GROUP = "UPDATE photoframe SET " +
            "hidden = ? " +
            "WHERE group_id = ?";
    //SQL UPDATE
    private static String UPDATE_HIDDEN_FLAG_ALL = "UPDATE photoframe SET " +
            "hidden = ?";
    //SQL UPDATE
    private static String UPDATE_DISP_ORDER = "UPDATE photoframe SET " +
            "disp_order = ? " +
            "WHERE photoframe_id = ?";

    /**
     * コンストラクタ
     */
    public PhotoframeDao()
    {
        // BaseDao receives the table name and a key array that holds only photoframe_id, while
        // update and updateHiddenFlag name group_id and photoframe_id in their own WHERE clauses.
        super(TABLE_NAME, new String[]{KEY_PHOTOFRAME_ID});
    }

    /**
     * SELECT SQL
     */
    public List<PhotoframeBean> select(SQLiteDatabase mDb, String[] keyColumns, String[] keyValues) {

        LogWrapper.d(LOG_TAG, "select");

        String sql = SELECT;
        // The clause that createWhere builds from keyColumns is appended to the bare SELECT, and
        // keyValues go to rawQuery as its bind arguments, so keyValues must line up with that
        // clause in count and order.
        sql += createWhere(keyColumns);

        // 表示順序
        sql += " ORDER BY " + KEY_DISP_ORDER;

        // Because of the ORDER BY disp_order added above, the list comes back in display order,
        // and selectHiddenFlag relies on this when it takes element 0.
        LogWrapper.d(LOG_TAG, sql);

        List<PhotoframeBean> list = new ArrayList<PhotoframeBean>();
        String query = sql;
        Cursor c = mDb.rawQuery(query, keyValues);
        // When there are no rows, moveToFirst returns false and count is 0, so the loop is skipped
        // and an empty list is returned rather than null.
        c.moveToFirst();

        int count = c.getCount();
        LogWrapper.d(LOG_TAG, "count:" + count);

        // The loop reads exactly count rows and moves forward with moveToNext at the end of each
        // pass.
        for (int i = 0 ; i < count ; i++) {
            PhotoframeBean bean = new PhotoframeBean();
            // Each column index is looked up by name on every row, so the column order of SELECT *
            // does not matter, but getColumnIndex returns -1 for a name the table does not have.
            bean.setGroupId(c.getString(c.getColumnIndex(KEY_GROUP_ID)));
            bean.setPhotoframeId(c.getString(c.getColumnIndex(KEY_PHOTOFRAME_ID)));
            bean.setHidden((int) c.getInt(c.getColumnIndex(KEY_HIDDEN)));
            bean.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
            // Integer columns are read as long and narrowed with an int cast, so a stored value
            // outside the int range wraps around.
            bean.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
            bean.setPhotoframeName(c.getString(c.getColumnIndex(KEY_NAME)));
            bean.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
            bean.setMode((int) c.getLong(c.getColumnIndex(KEY_MODE)));
            bean.setLockType((int) c.getLong(c.getColumnIndex(KEY_LOCK_TYPE)));
            bean.setUsePoint((int) c.getLong(c.getColumnIndex(KEY_USE_POINT)));
            bean.setLatitude(c.getDouble(c.getColumnIndex(KEY_LAT)));
            bean.setLongitude(c.getDouble(c.getColumnIndex(KEY_LON)));
            bean.setRange(c.getDouble(c.getColumnIndex(KEY_RANGE)));
            bean.setHashtag(c.getString(c.getColumnIndex(KEY_HASHTAG)));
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
    public void insert(SQLiteDatabase mDb, final PhotoframeBean data) {

        LogWrapper.d(LOG_TAG, "insert");

        //SQL insert
        SQLiteStatement insertStmt = mDb.compileStatement(INSERT);

        // i is incremented before each bind, so the positions run from 1 to 15 and must follow the
        // column list in INSERT. Adding or moving one bind shifts every bind after it.
        int i = 0;
        // Android's bindString throws IllegalArgumentException on null, so every String field of
        // the bean must be set before insert is called.
        insertStmt.bindString(++i, data.getGroupId());
        insertStmt.bindString(++i, data.getPhotoframeId());
        insertStmt.bindLong(++i, data.getHidden());
        insertStmt.bindString(++i, data.getLangCode());
        insertStmt.bindLong(++i, data.getDispOrder());
        insertStmt.bindString(++i, data.getPhotoframeName());
        insertStmt.bindString(++i, data.getImage());
        insertStmt.bindLong(++i, data.getMode());
        insertStmt.bindLong(++i, data.getLockType());
        insertStmt.bindLong(++i, data.getUsePoint());
        insertStmt.bindDouble(++i, data.getLatitude());
        insertStmt.bindDouble(++i, data.getLongitude());
        insertStmt.bindDouble(++i, data.getRange());
        insertStmt.bindString(++i, data.getHashtag());
        insertStmt.bindString(++i, data.getUpdateDate());
        insertStmt.execute();

        insertStmt.close();
    }

    /**
     * UPDATE SQL
     */
    public void update(SQLiteDatabase mDb, final PhotoframeBean data) {

        LogWrapper.d(LOG_TAG, "update");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE);

        // The binds follow the SET order of UPDATE, where disp_order comes before lang_code,
        // unlike INSERT. The two WHERE keys come last, at positions 14 and 15.
        int i = 0;
        updateStmt.bindLong(++i, data.getHidden());
        updateStmt.bindLong(++i, data.getDispOrder());
        updateStmt.bindString(++i, data.getLangCode());
        updateStmt.bindString(++i, data.getPhotoframeName());
        updateStmt.bindString(++i, data.getImage());
        updateStmt.bindLong(++i, data.getMode());
        updateStmt.bindLong(++i, data.getLockType());
        updateStmt.bindLong(++i, data.getUsePoint());
        updateStmt.bindDouble(++i, data.getLatitude());
        updateStmt.bindDouble(++i, data.getLongitude());
        updateStmt.bindDouble(++i, data.getRange());
        updateStmt.bindString(++i, data.getHashtag());
        updateStmt.bindString(++i, data.getUpdateDate());
        // Together, group_id and photoframe_id pick the row. If no row matches, execute changes
        // nothing and adds no row, so a new frame has to go through insert.
        updateStmt.bindString(++i, data.getGroupId());
        updateStmt.bindString(++i, data.getPhotoframeId());
        updateStmt.execute();

        updateStmt.close();
    }

    /**
     * UPDATE HIDDEN_FLAG SQL
     */
    public void updateHiddenFlag(SQLiteDatabase mDb, String groupId, String photoframeId, int hiddenFlag) {

        LogWrapper.d(LOG_TAG, "updateHiddenFlag");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE_HIDDEN_FLAG);

        // Positions: 1 is the hidden value, 2 is group_id and 3 is photoframe_id, in the order of
        // UPDATE_HIDDEN_FLAG.
        int i = 0;
        updateStmt.bindLong(++i, hiddenFlag);
        updateStmt.bindString(++i, groupId);
        updateStmt.bindString(++i, photoframeId);
        updateStmt.execute();

        updateStmt.close();
    }

    /**
     * UPDATE HIDDEN_FLAG GROUP SQL
     */
    public void updateHiddenFlagGroup(SQLiteDatabase mDb, String groupId, int hiddenFlag) {

        LogWrapper.d(LOG_TAG, "updateHiddenFlag");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE_HIDDEN_FLAG_GROUP);

        // Sets hidden on every row whose group_id matches, whatever its photoframe_id.
        int i = 0;
        updateStmt.bindLong(++i, hiddenFlag);
        updateStmt.bindString(++i, groupId);
        updateStmt.execute();

        updateStmt.close();
    }

    /**
     * UPDATE HIDDEN_FLAG ALL SQL
     */
    public void updateHiddenFlagAll(SQLiteDatabase mDb, int hiddenFlag) {

        LogWrapper.d(LOG_TAG, "updateHiddenFlagAll");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE_HIDDEN_FLAG_ALL);

        int i = 0;
        // UPDATE_HIDDEN_FLAG_ALL has no WHERE clause, so this single bound value is written to
        // every row of the table.
        updateStmt.bindLong(++i, hiddenFlag);
        updateStmt.execute();

        updateStmt.close();
    }

    /**
     * 非表示フラグ取得
     */
    public int selectHiddenFlag(SQLiteDatabase mDb, String groupId, String photoframeId, int defhiddenFlag) {

        LogWrapper.d(LOG_TAG, "selectHiddenFlag");

        // The result starts as the caller's default and is returned unchanged when no row matches;
        // for example, unknown ids with defhiddenFlag 0 return 0.
        int hiddenFlag = defhiddenFlag;

        String[] keyColumns = {KEY_GROUP_ID, KEY_PHOTOFRAME_ID};
        String[] keyValues = {groupId, photoframeId};

        // Calls select with both key columns. If several rows share this pair, the one with the
        // lowest disp_order is used, because select sorts by that column.
        List<PhotoframeBean> list = select(mDb, keyColumns, keyValues);
        if (list.size() > 0) {
            PhotoframeBean bean = list.get(0);
            hiddenFlag = bean.getHidden();
        }

        return hiddenFlag;
    }


    /**
     * UPDATE DISP_ORDER SQL
     */
    public void updateDispOrder(SQLiteDatabase mDb, String photoframeId, int dispOrder) {

        LogWrapper.d(LOG_TAG, "updateDispOrder");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE_DISP_ORDER);

        int i = 0;
        // Only photoframe_id is matched, so a frame id that appears in several groups gets this
        // disp_order in all of them.
        updateStmt.bindLong(++i, dispOrder);
        updateStmt.bindString(++i, photoframeId);
        updateStmt.execute();

        updateStmt.close();
    }
}
