/*
 * Maps rows of the ar_id_marker table to IdMarkerBean objects and back, keyed by content_id.
 * select appends the clause that createWhere returns for the given column names to the fixed
 * SELECT text. It then copies each cursor row into a new bean. insert and update each compile a
 * one-shot statement, bind the bean's four values by 1-based position, run it and close it. All
 * three methods work on the database the caller passes in, and none of them opens a transaction.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.IdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class IdMarkerDao extends BaseDao{

	public static final String KEY_CONTENT_ID  = "content_id";
	public static final String KEY_MARKER_NUM  = "marker_num";
	public static final String KEY_MARKER_WIDTH = "marker_width";
	public static final String KEY_MARKER_OUTSIDE = "marker_outside";

	private static String LOG_TAG = IdMarkerDao.class.getSimpleName();

	public static String TABLE_NAME = "ar_id_marker";
	private static String SELECT = "SELECT * FROM "+TABLE_NAME;
	private static String INSERT = "INSERT INTO " + TABLE_NAME + " (content_id, marker_num, marker_width, marker_outside ) VALUES(?, ?, ?, ?)";
	private static String UPDATE = "UPDATE " + TABLE_NAME + " SET marker_num = ?, marker_width = ?, marker_outside = ? WHERE content_id = ?";

    public IdMarkerDao() {
        // The table name and a one-element key-column array holding content_id go to BaseDao.
        super(TABLE_NAME, new String[] {KEY_CONTENT_ID});
    }

	/**
	 * 引数のカラム、値をもとにar_id_markerテーブルからデータを取得し、IdMarkerBeanのListを返す
	 * @param key カラム名リスト
	 * @param value カラムの値
	 */
	public List<IdMarkerBean> select(SQLiteDatabase db, String key[], String value[]){

		LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        sql += createWhere(key);

		List<IdMarkerBean> list = new ArrayList<IdMarkerBean>();
		// value is passed as rawQuery's selection arguments, so its entries must match, in order,
		// the placeholders in the clause createWhere produced for key.
		Cursor c   =  db.rawQuery(sql, value);

		// On an empty result moveToFirst fails, but count is 0, so the loop is skipped and an
		// empty list is returned.
		c.moveToFirst();
		int count = c.getCount();
	    LogWrapper.i(LOG_TAG, "sql:"    + sql);
	    LogWrapper.i(LOG_TAG, "count:" + count);

		for( int i = 0; i < count; i++ ){

			IdMarkerBean bean = new IdMarkerBean();
			// Columns are looked up by name, so the column order that SELECT * produces does not
			// matter.
			bean.setContentId( c.getString(c.getColumnIndex(IdMarkerDao.KEY_CONTENT_ID)) );
			bean.setMarkerNum( c.getInt(c.getColumnIndex(IdMarkerDao.KEY_MARKER_NUM)) );
			bean.setMarkerWidth( c.getDouble(c.getColumnIndex(IdMarkerDao.KEY_MARKER_WIDTH)) );
			bean.setMarkerOutside( c.getDouble(c.getColumnIndex(IdMarkerDao.KEY_MARKER_OUTSIDE)) );

			list.add(bean);
			c.moveToNext();
		}

        c.close();

		return list;
    }

    public void insert(SQLiteDatabase db, IdMarkerBean bean){

		LogWrapper.d(LOG_TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        int count = 0;
        // ++count yields indexes 1 to 4 in the order of the INSERT column list: content_id,
        // marker_num, marker_width, marker_outside.
        insertStmt.bindString(++count, bean.getContentId());
        insertStmt.bindLong  (++count, bean.getMarkerNum());
        insertStmt.bindDouble(++count, bean.getMarkerWidth());
        insertStmt.bindDouble(++count, bean.getMarkerOutside());
        insertStmt.execute();
        insertStmt.close();
    }

    public void update(SQLiteDatabase db, IdMarkerBean bean){

		LogWrapper.d(LOG_TAG, "update");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        int count = 0;
        updateStmt.bindLong(++count,   bean.getMarkerNum());
        updateStmt.bindDouble(++count, bean.getMarkerWidth());
        updateStmt.bindDouble(++count, bean.getMarkerOutside());
        // content_id is bound last because its placeholder sits in the WHERE clause after the
        // three SET values; if no row has this id, nothing changes.
        updateStmt.bindString(++count, bean.getContentId());
        updateStmt.execute();
        updateStmt.close();
    }
}
