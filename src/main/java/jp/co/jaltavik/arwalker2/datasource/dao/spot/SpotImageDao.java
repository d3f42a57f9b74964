/*
 * Stores the ordered image entries of each spot in the spot_image table, one row per spot_id and
 * disp_order pair. select maps rows to SpotImageBean objects. selectImageUrl returns the distinct
 * image values for one spot, and selectAllImageUrl calls it with null to get them for all spots.
 * insert and update write a single bean through a statement that is compiled and closed within
 * each call.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class SpotImageDao extends BaseDao {

    public static final String KEY_SPOT_ID = "spot_id";
    public static final String KEY_DISP_ORDER = "disp_order";
    public static final String KEY_IMAGE = "image";

    private final static String LOG_TAG = SpotImageDao.class.getSimpleName();

    /**
     * The SQL strings below are built from this value once at class load; a later reassignment
     * would not reach them.
     */
    public static String TABLE_NAME = "spot_image";
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;
    private static String INSERT = "INSERT INTO " + TABLE_NAME + " (spot_id, disp_order, image ) VALUES(?, ?, ?)";
    /**
     * Only image is rewritten; the row is found by spot_id and disp_order, which are bound in that
     * order after the image.
     */
    private static String UPDATE = "UPDATE " + TABLE_NAME + " SET image = ? WHERE spot_id = ? AND disp_order = ?";

    public SpotImageDao() {
        super(TABLE_NAME, new String[] {KEY_SPOT_ID});
    }

    /**
     * SQL SELECT
     * @param db
     * @param keyColumns
     * @param keyValues
     * @return
     */
    public List<SpotImageBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
        LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        // The WHERE text comes from createWhere in BaseDao, and keyValues must line up with its
        // placeholders when rawQuery binds them.
        sql += createWhere(keyColumns);

        List<SpotImageBean> list = new ArrayList<>();
        Cursor c = db.rawQuery(sql, keyValues);
        // For an empty result count is 0, so the loop is skipped and an empty list is returned.
        c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            SpotImageBean img = new SpotImageBean();
            img.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
            // disp_order is read as long and cast to int, keeping only its low 32 bits.
            img.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
            img.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
            list.add(img);
            c.moveToNext();
        }
        c.close();
        return list;
    }

    /**
     * 全てのSpotImage情報からImageのURLを取得
     *
     * @param db SQLiteDatabase
     * @return 画像URLを配列に格納して返却
     */
    public List<String> selectAllImageUrl(SQLiteDatabase db) {
        LogWrapper.d(LOG_TAG, "selectAllImageUrl Start");

        // A null spot id removes the WHERE clause, so image values from every row are collected.
        List<String> list = selectImageUrl(db, null);

        LogWrapper.d(LOG_TAG, "selectAllImageUrl End");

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
        LogWrapper.d(LOG_TAG, "selectImageUrl Start(" + spotId + ")");

        List<String> list = null;
        Cursor cursor = null;
        try {
            if (spotId != null) {
                // The leading true requests DISTINCT, so a URL shared by several rows of the spot
                // appears once.
                cursor = db.query(true, TABLE_NAME, new String[] {KEY_IMAGE}, KEY_SPOT_ID + " = ?", new String[] {spotId}, null, null, null, null);
            }else {
                cursor = db.query(true, TABLE_NAME, new String[] {KEY_IMAGE}, null, null, null, null, null, null);
            }

            list = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    // Every distinct value is added as read, with no filtering, so null or empty
                    // image entries can appear in the list.
                    list.add(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are only logged: a failure partway through the loop returns the entries read
            // so far, and a failure before the list exists leads to the empty fallback below.
            LogWrapper.e(LOG_TAG, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // list is null only when the query threw before it was created, so the method never
        // returns null.
        if (list == null) {
            list = new ArrayList<>(0);
        }

        LogWrapper.d(LOG_TAG, "selectImageUrl End");
        return list;
    }

    /**
     * SQL INSERT
     * @param db
     * @param img
     */
    public void insert(SQLiteDatabase db, SpotImageBean img) {
        LogWrapper.d(LOG_TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        // i starts at 0 and is pre-incremented because statement bind indexes are 1-based.
        int i = 0;
        // bindString rejects null, so spot id and image must be set before calling.
        insertStmt.bindString(++i, img.getSpotId());
        insertStmt.bindLong(++i, img.getDispOrder());
        insertStmt.bindString(++i, img.getImage());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * SQL UPDATE
     * @param db
     * @param img
     */
    public void update(SQLiteDatabase db, SpotImageBean img) {
        LogWrapper.d(LOG_TAG, "update");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int i = 0;
        updateStmt.bindString(++i, img.getImage());
        updateStmt.bindString(++i, img.getSpotId());
        updateStmt.bindLong(++i, img.getDispOrder());
        updateStmt.execute();
        updateStmt.close();
    }
}
