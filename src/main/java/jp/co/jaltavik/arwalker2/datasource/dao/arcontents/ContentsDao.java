/*
 * Maps rows of the ar_contents table, keyed by content_id, to and from MediaBean objects holding
 * content type, scale, X/Y/Z offsets, mode and update date. A read runs SELECT * filtered through
 * BaseDao.createWhere with bound arguments and returns one new MediaBean per row, in cursor order.
 * Insert and update compile their SQL on each call and bind by position, so their bind order must
 * follow the column order in the INSERT and UPDATE_LIST strings.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * コンテンツDao
 */
public class ContentsDao extends BaseDao {
	/** ログタグ */
	private static String LOG_TAG = ContentsDao.class.getSimpleName();
	
	/** テーブル名 */
	public static String TABLE_NAME = "ar_contents";
	
	/** カラム名 */
	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_CONTENT_TYPE = "content_type";
	public static final String KEY_SCALE = "scale";
	public static final String KEY_OFFSET_X = "offset_x";
	public static final String KEY_OFFSET_Y = "offset_y";
	public static final String KEY_OFFSET_Z = "offset_z";
	public static final String KEY_MODE = "mode";
	public static final String KEY_UPDATE_DATE = "update_date";
	
	/** SELECT文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	/** INSERT文 */
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_CONTENT_ID + ", " + KEY_CONTENT_TYPE + ", " + KEY_SCALE + ", " + KEY_OFFSET_X + ", " 
			+ KEY_OFFSET_Y + ", " + KEY_OFFSET_Z + ", " + KEY_MODE + ", " + KEY_UPDATE_DATE 
			+ " ) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

	/** UPDATE文 */
	private static String UPDATE_LIST = "UPDATE " + TABLE_NAME +
			" SET " + KEY_CONTENT_TYPE + " = ?, " + KEY_SCALE + " = ?, " + KEY_OFFSET_X + " = ?, " 
			+ KEY_OFFSET_Y + " = ?, " + KEY_OFFSET_Z + " = ?, " + KEY_MODE + " = ?, " 
			+ KEY_UPDATE_DATE + " = ?" 
			+ " WHERE " + KEY_CONTENT_ID + " = ?";

	public ContentsDao() {
		// With this single key, BaseDao's count query becomes SELECT COUNT(content_id) FROM
		// ar_contents.
		super(TABLE_NAME, new String[] {KEY_CONTENT_ID});
	}
	
	/**
	 * コンテンツの取得
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 * @return List<MediaBean>
	 */
	public List<MediaBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		
		//　SQL作成
		String sql = SELECT;
		
		//　where句を作成
		sql += this.createWhere(keyColumns);
		
		// 取得した値をBeanに格納
		List<MediaBean> list = new ArrayList<MediaBean>();
		Cursor c = db.rawQuery(sql, keyValues);
		// The loop runs count times, so it visits every row once; when nothing matches it returns
		// an empty list, not null.
		c.moveToFirst();
		int count = c.getCount();
		for (int i=0; i<count; i++) {
			MediaBean bean = new MediaBean();
			
			bean.setContentId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			// Columns are looked up by name, so the table's column order does not matter here,
			// unlike in the bound statements below.
			bean.setContentType(c.getInt(c.getColumnIndex(KEY_CONTENT_TYPE)));
			bean.setScale(c.getDouble(c.getColumnIndex(KEY_SCALE)));
			bean.setOffsetX(c.getDouble(c.getColumnIndex(KEY_OFFSET_X)));
			bean.setOffsetY(c.getDouble(c.getColumnIndex(KEY_OFFSET_Y)));
			bean.setOffsetZ(c.getDouble(c.getColumnIndex(KEY_OFFSET_Z)));
			bean.setMode(c.getInt(c.getColumnIndex(KEY_MODE)));
			bean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));

			list.add(bean);

			c.moveToNext();
		}
		c.close();
		
		return list;
	}
	
	/**
	 * コンテンツの挿入
	 * @param db
	 * @param bean
	 */
	public void insert(SQLiteDatabase db, MediaBean bean) {
		LogWrapper.d(LOG_TAG, "insert");
		
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		
		int i = 0;
		// Positions 1 to 8 follow the INSERT column list: content type and mode bind as longs,
		// scale and the offsets as doubles.
		insertStmt.bindString(++i, bean.getContentId());
		insertStmt.bindLong(++i, bean.getContentType());
		insertStmt.bindDouble(++i, bean.getScale());
		insertStmt.bindDouble(++i, bean.getOffsetX());
		insertStmt.bindDouble(++i, bean.getOffsetY());
		insertStmt.bindDouble(++i, bean.getOffsetZ());
		insertStmt.bindLong(++i, bean.getMode());
		insertStmt.bindString(++i, bean.getUpdateDate());
		
		insertStmt.execute();
		insertStmt.close();
	}
	
	/**
	 * コンテンツの更新
	 * @param db
	 * @param bean
	 */
	public void update(SQLiteDatabase db, MediaBean bean) {
		LogWrapper.d(LOG_TAG, "update");
		
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_LIST);
		
		int i = 0;
		// The seven SET values take positions 1 to 7, and the content ID goes last at position 8
		// for the WHERE clause, so this method never changes a row's content ID.
		updateStmt.bindLong(++i, bean.getContentType());
		updateStmt.bindDouble(++i, bean.getScale());
		updateStmt.bindDouble(++i, bean.getOffsetX());
		updateStmt.bindDouble(++i, bean.getOffsetY());
		updateStmt.bindDouble(++i, bean.getOffsetZ());
		updateStmt.bindDouble(++i, bean.getMode());
		updateStmt.bindString(++i, bean.getUpdateDate());
		updateStmt.bindString(++i, bean.getContentId());
		
		updateStmt.execute();
		updateStmt.close();
	}
}
