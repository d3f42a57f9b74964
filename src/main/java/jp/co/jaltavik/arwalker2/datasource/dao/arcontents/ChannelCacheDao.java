/*
 * Reads, adds and removes rows of the channel_cache table, whose single column, channel_id, is
 * also its key. Reads use BaseDao.createWhere with bound arguments. Insert and delete each compile
 * a fixed statement with one placeholder. These methods overload BaseDao's insert and delete
 * rather than replacing them.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * チャンネルキャッシュDao
 */
public class ChannelCacheDao extends BaseDao {

	/** ログタグ */
	private static String LOG_TAG = ChannelCacheDao.class.getSimpleName();

	public static String TABLE_NAME = "channel_cache";
	public static final String KEY_CHANNEL_ID = "channel_id";

	/** SELECT文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	/** INSERT文 */
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" ( " + KEY_CHANNEL_ID + " ) VALUES(?)";
	
	/** DELETE文 */
	private static String DELETE = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_CHANNEL_ID + " = ?";
	
	public ChannelCacheDao() {
		super(TABLE_NAME, new String[] {KEY_CHANNEL_ID});
	}
	
	/**
	 * チャンネルキャッシュの取得
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 * @return
	 */
	public String select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		
		String channelId = "";
		
		//　SQL作成
		String sql = SELECT;
		
		//　where句を作成
		sql += this.createWhere(keyColumns);
		
		// 取得した値をBeanに格納
		Cursor c = db.rawQuery(sql, keyValues);
		// Each row overwrites channelId, so the method returns the value from the last row, or ""
		// when no row matches.
		c.moveToFirst();
		int count = c.getCount();
		for (int i=0; i<count; i++) {
			channelId = c.getString(c.getColumnIndex(KEY_CHANNEL_ID));
			c.moveToNext();
		}
		c.close();
		
		return channelId;
	}
	
	/**
	 * チャンネルキャッシュの挿入
	 * @param db
	 * @param channelId
	 */
	public void insert(SQLiteDatabase db, String channelId) {
		LogWrapper.d(LOG_TAG, "insert");
		
		// The statement is compiled and closed on every call. SQLite bind indexes start at 1,
		// which is why i is incremented before use. Android's bindString throws
		// IllegalArgumentException for a null channelId.
		SQLiteStatement insertStmt = db.compileStatement(INSERT);

		int i = 0;
		insertStmt.bindString(++i, channelId);
		
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * チャンネルキャッシュの削除
	 * @param db
	 * @param channelId
	 */
	public void delete(SQLiteDatabase db, String channelId) {
		LogWrapper.d(LOG_TAG, "delete");
		
		SQLiteStatement deleteStmt = db.compileStatement(DELETE);

		int i = 0;
		deleteStmt.bindString(++i, channelId);
		
		deleteStmt.execute();
		deleteStmt.close();
	}	
}
