/*
 * Reads and writes the ar_marker table, where each row ties a content_id to a marker type and an
 * update date string. select appends the clause createWhere returns for the given columns to a
 * SELECT of all columns. It turns each cursor row into a MarkerBean. insertForList and
 * updateForList compile one statement per call, bind the bean's fields by position and execute it.
 * All three methods work on the database the caller passes in.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.MarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class MarkerDao extends BaseDao{

	public static final String KEY_CONTENT_ID  = "content_id";
	public static final String KEY_MARKER_TYPE = "marker_type";
	public static final String KEY_UPDATE_DATE = "update_date";

	public static String TAG        = MarkerDao.class.getSimpleName();
	public static String TABLE_NAME = "ar_marker";
	private static String SELECT = "SELECT * FROM "+TABLE_NAME;
	private static String INSERT = "INSERT INTO " + TABLE_NAME + " (content_id, marker_type, update_date ) VALUES(?, ?, ?)";
	private static String UPDATE = "UPDATE " + TABLE_NAME + " SET marker_type = ?, update_date = ? WHERE content_id = ?";

	/**
	 * コンストラクタ
	 */
	public MarkerDao(){
		super(TABLE_NAME, new String[] {KEY_CONTENT_ID});
	}

	/**
	 * 引数の条件をもとにテーブルを検索して結果をBeanのﾘｽﾄとして返します
	 *
	 * @param db		SQLiteDatabase
	 * @param key		条件カラム名の配列
	 * @param value		条件値配列
	 *
	 * @return BeanのListが返ります
	 */
	public List<MarkerBean> select(SQLiteDatabase db, String key[], String value[]){

		LogWrapper.d(MarkerDao.TAG, "select");

		String sql = SELECT;
        sql += createWhere(key);

		List<MarkerBean> list = new ArrayList<MarkerBean>();
		// The entries of value are bound to the placeholders of the built SQL in order, so key and
		// value must agree with each other.
		Cursor c   =  db.rawQuery(sql, value);

		// With no rows, count is 0 and an empty list comes back.
		c.moveToFirst();
		int count = c.getCount();
		for( int i = 0; i < count; i++ ){

			MarkerBean bean = new MarkerBean();
			bean.setContentId( c.getString(c.getColumnIndex(MarkerDao.KEY_CONTENT_ID)) );
			// marker_type is read as an int and written with bindLong, which widens it to a long.
			bean.setMarkerType( c.getInt(c.getColumnIndex(MarkerDao.KEY_MARKER_TYPE)) );
			bean.setUpdateDate( c.getString(c.getColumnIndex(MarkerDao.KEY_UPDATE_DATE)) );

			list.add(bean);
			c.moveToNext();
		}

		c.close();

		return list;
	}

	/**
	 * テーブルにのINSERTを実行します
	 *
	 * @param db		SQLiteDatabase
	 * @param bean		INSERTするBean
	 */
	public void insertForList(SQLiteDatabase db, MarkerBean bean){

		LogWrapper.d(MarkerDao.TAG, "insertForList");
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int count = 0;
		// The binding order (1 content_id, 2 marker_type, 3 update_date) follows the INSERT column
		// list; bindString needs a non-null update date and content id.
		insertStmt.bindString(++count, bean.getContentId());
		insertStmt.bindLong(++count, bean.getMarkerType());
		insertStmt.bindString(++count, bean.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * テーブルの１件に対しUPDATEを実行します
	 *
	 * @param db		SQLiteDatabase
	 * @param bean		UPDATEするBean
	 */
	public void updateForList(SQLiteDatabase db, MarkerBean bean){

		LogWrapper.d(MarkerDao.TAG, "updateForList");
	    SQLiteStatement updateStmt = db.compileStatement(UPDATE);
	    int count = 0;
	    // The two SET values take indexes 1 and 2, and content_id takes 3 for the WHERE clause;
	    // swapping them would write the wrong column or match no row.
	    updateStmt.bindLong(++count,   bean.getMarkerType());
	    updateStmt.bindString(++count, bean.getUpdateDate());
	    updateStmt.bindString(++count, bean.getContentId());
	    updateStmt.execute();
	    updateStmt.close();
	}
}
