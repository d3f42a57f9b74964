/*
 * Reads and writes rows of the spot_free table, where each row holds a style, title, description
 * and image for one spot at one display order. select maps whole rows to SpotCustomfieldBean
 * objects. selectImageUrl and selectAllImageUrl return only the distinct image column. insert and
 * update each write one bean through a statement that is compiled, executed and closed in the same
 * call. update finds its row by spot_id plus disp_order, while the constructor passes only spot_id
 * to BaseDao.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class SpotCustomfieldDao extends BaseDao {

    public static final String KEY_SPOT_ID = "spot_id";
    public static final String KEY_DISP_ORDER = "disp_order";
    public static final String KEY_STYLE = "style";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IMAGE = "image";

    private final static String TAG = SpotCustomfieldDao.class.getSimpleName();

    /**
     * The SQL strings below are built once when the class is loaded, so assigning a new value to
     * this non-final field later would not change the table they target.
     */
    public static String TABLE_NAME = "spot_free";
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;
    /**
     * This column list fixes the bind order in insert: positions 1 to 6 are spot_id, disp_order,
     * style, title, description and image.
     */
    private static String INSERT = "INSERT INTO " + TABLE_NAME + " (spot_id, disp_order, style, title, description, image ) VALUES(?, ?, ?, ?, ?, ?)";
    /**
     * The four SET values bind first and the WHERE pair last, so update binds spot_id at 5 and
     * disp_order at 6; a pair that matches no row changes nothing and raises no error.
     */
    private static String UPDATE = "UPDATE " + TABLE_NAME + " SET style = ?, title = ?, description = ?, image = ? WHERE spot_id = ? AND disp_order = ?";

    public SpotCustomfieldDao() {
        super(TABLE_NAME, new String[] {KEY_SPOT_ID});
    }

    /**
     * SQL SELECT
     * @param db
     * @param keyColumns
     * @param keyValues
     * @return
     */
    public List<SpotCustomfieldBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
        LogWrapper.d(TAG, "select");
        String sql = SELECT;
        // The WHERE text comes from createWhere in BaseDao; keyValues are then passed to rawQuery
        // as selection arguments and must line up with the placeholders that text contains.
        sql += createWhere(keyColumns);

        List<SpotCustomfieldBean> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, keyValues);
        // On an empty result moveToFirst returns false but count is 0, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            SpotCustomfieldBean bean = new SpotCustomfieldBean();
            bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
            // Integer columns are read as long and cast to int, which keeps only the low 32 bits
            // of larger stored values.
            bean.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
            bean.setStyle((int)c.getLong(c.getColumnIndex(KEY_STYLE)));
            bean.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
            bean.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
            bean.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
            list.add(bean);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * 全てのSpotCustomfield情報からImageのURLを取得
     *
     * @param db SQLiteDatabase
     * @return 画像URLを配列に格納して返却
     */
    public List<String> selectAllImageUrl(SQLiteDatabase db) {
        LogWrapper.d(TAG, "selectAllImageUrl Start");

        // Passing null makes selectImageUrl query without a WHERE clause, so it covers every row
        // of the table.
        List<String> list = selectImageUrl(db, null);

        LogWrapper.d(TAG, "selectAllImageUrl End");

        return list;
    }

    /**
     * 特定のSpotId行の画像URLを取得
     *
     * @param db SQLiteDatabase
     * @param spotId SpotId
     * @return 画像URLを配列に格納して返却
     */
    public List<String> selectImageUrl(SQLiteDatabase db, @Nullable String spotId) {
        LogWrapper.d(TAG, "selectImageUrl Start(" + spotId + ")");

        List<String> list = null;
        Cursor cursor = null;
        try {
            if (spotId != null) {
                // The first argument true makes the query DISTINCT, so two rows with the same
                // image value yield a single entry.
                cursor = db.query(true, TABLE_NAME, new String[] {KEY_IMAGE}, KEY_SPOT_ID + " = ?", new String[] {spotId}, null, null, null, null);
            }else {
                cursor = db.query(true, TABLE_NAME, new String[] {KEY_IMAGE}, null, null, null, null, null, null);
            }

            list = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(cursor.getColumnIndex(KEY_IMAGE));
                    // Null or empty image values are skipped, so the list can end up shorter than
                    // cursor.getCount().
                    if (!TextUtils.isEmpty(url)) {
                        list.add(url);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure is only logged. If it happens partway through the loop, the entries
            // collected so far are returned. If it happens before the list is created, the
            // fallback below supplies an empty list.
            LogWrapper.e(TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // list is still null only when the query itself threw, so callers always receive a
        // non-null list.
        if (list == null) {
            list = new ArrayList<>(0);
        }

        LogWrapper.d(TAG, "selectImageUrl End");
        return list;
    }

    /**
     * SQL INSERT
     * @param db
     * @param data
     */
    public void insert(SQLiteDatabase db, SpotCustomfieldBean data) {
        LogWrapper.d(TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        // i is pre-incremented because SQLiteStatement bind indexes start at 1.
        int i = 0;
        // bindString rejects null, so spot id, title, description and image must all be set before
        // calling.
        insertStmt.bindString(++i, data.getSpotId());
        insertStmt.bindLong(++i, data.getDispOrder());
        insertStmt.bindLong(++i, data.getStyle());
        insertStmt.bindString(++i, data.getTitle());
        insertStmt.bindString(++i, data.getDescription());
        insertStmt.bindString(++i, data.getImage());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * SQL UPDATE
     * @param db
     * @param data
     */
    public void update(SQLiteDatabase db, SpotCustomfieldBean data) {
        LogWrapper.d(TAG, "update");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int i = 0;
        updateStmt.bindLong(++i, data.getStyle());
        updateStmt.bindString(++i, data.getTitle());
        updateStmt.bindString(++i, data.getDescription());
        updateStmt.bindString(++i, data.getImage());
        // spot_id and disp_order are bound last because they fill the two WHERE placeholders.
        updateStmt.bindString(++i, data.getSpotId());
        updateStmt.bindLong(++i, data.getDispOrder());
        updateStmt.execute();
        updateStmt.close();
    }

}
