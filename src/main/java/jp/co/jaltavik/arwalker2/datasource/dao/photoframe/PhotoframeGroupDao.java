/*
 * Reads and writes rows of the photoframe_group table through a SQLiteDatabase that the caller
 * passes in. select turns each cursor row into a PhotoframeGroupBean and has no ORDER BY, so rows
 * come back in whatever order SQLite returns them. insert writes all seven columns, and update
 * rewrites the six non-key columns of the row that matches group_id. Each write compiles its
 * statement, binds by position, executes it and closes it in one call.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.photoframe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class PhotoframeGroupDao extends BaseDao {

    public static final String TABLE_NAME = "photoframe_group";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_LANG_CODE = "lang_code";
    public static final String KEY_NAME = "name";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_UPDATE_DATE = "update_date";

    private static final String LOG_TAG = PhotoframeGroupDao.class.getSimpleName();

    //SQL SELECT
    private static String SELECT = "SELECT * FROM photoframe_group";
    //SQL INSERT
    private static String INSERT = "INSERT INTO photoframe_group (" +
            "group_id, " +
            "lang_code, " +
            "name, " +
            "summary, " +
            "image, " +
            "provider, " +
            "update_date " +
            ") VALUES(?, ?, ?, ?, ?, ?, ?)";
    //SQL UPDATE
    private static String UPDATE = "UPDATE photoframe_group SET " +
            "lang_code = ?, " +
            "name = ?, " +
            "summary = ?, " +
            "image = ?, " +
            "provider = ?, " +
            "update_date = ? " +
            "WHERE group_id = ?";

    /**
     * コンストラクタ
     */
    public PhotoframeGroupDao()
    {
        // BaseDao receives the table name and group_id, which is also the only column that update
        // matches on.
        super(TABLE_NAME, new String[]{KEY_GROUP_ID});
    }

    /**
     * SELECT SQL
     */
    public List<PhotoframeGroupBean> select(SQLiteDatabase mDb, String[] keyColumns, String[] keyValues) {

        LogWrapper.d(LOG_TAG, "select");

        String sql = SELECT;
        // The clause that createWhere builds from keyColumns is appended here, and keyValues are
        // passed to rawQuery as its bind arguments in matching order.
        sql += createWhere(keyColumns);
        LogWrapper.d(LOG_TAG, sql);

        List<PhotoframeGroupBean> list = new ArrayList<PhotoframeGroupBean>();
        Cursor c = mDb.rawQuery(sql, keyValues);
        // With no rows, count is 0 and an empty list is returned.
        c.moveToFirst();

        int count = c.getCount();
        LogWrapper.d(LOG_TAG, "count:" + count);

        for (int i = 0 ; i < count ; i++) {
            PhotoframeGroupBean bean = new PhotoframeGroupBean();
            // Columns are looked up by name on each row, so the column order of SELECT * does not
            // matter.
            bean.setGroupId(c.getString(c.getColumnIndex(KEY_GROUP_ID)));
            bean.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
            bean.setGroupName(c.getString(c.getColumnIndex(KEY_NAME)));
            bean.setSummary(c.getString(c.getColumnIndex(KEY_SUMMARY)));
            bean.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
            bean.setProvider(c.getString(c.getColumnIndex(KEY_PROVIDER)));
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
    public void insert(SQLiteDatabase mDb, final PhotoframeGroupBean data) {

        LogWrapper.d(LOG_TAG, "insert");

        //SQL insert
        SQLiteStatement insertStmt = mDb.compileStatement(INSERT);

        // Positions 1 to 7 follow the column list in INSERT. All seven values are strings, and
        // Android's bindString throws IllegalArgumentException on null, so every bean field must
        // be set.
        int i = 0;
        insertStmt.bindString(++i, data.getGroupId());
        insertStmt.bindString(++i, data.getLangCode());
        insertStmt.bindString(++i, data.getGroupName());
        insertStmt.bindString(++i, data.getSummary());
        insertStmt.bindString(++i, data.getImage());
        insertStmt.bindString(++i, data.getProvider());
        insertStmt.bindString(++i, data.getUpdateDate());
        insertStmt.execute();

        insertStmt.close();
    }

    /**
     * UPDATE SQL
     */
    public void update(SQLiteDatabase mDb, final PhotoframeGroupBean data) {

        LogWrapper.d(LOG_TAG, "update");

        //SQL update
        SQLiteStatement updateStmt = mDb.compileStatement(UPDATE);

        // The six SET values come first, and group_id is bound last at position 7 for the WHERE
        // clause. If no group matches, execute changes nothing and adds no row.
        int i = 0;
        updateStmt.bindString(++i, data.getLangCode());
        updateStmt.bindString(++i, data.getGroupName());
        updateStmt.bindString(++i, data.getSummary());
        updateStmt.bindString(++i, data.getImage());
        updateStmt.bindString(++i, data.getProvider());
        updateStmt.bindString(++i, data.getUpdateDate());
        updateStmt.bindString(++i, data.getGroupId());
        updateStmt.execute();

        updateStmt.close();
    }
}
