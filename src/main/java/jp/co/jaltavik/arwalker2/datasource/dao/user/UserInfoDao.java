/*
 * Reads, writes and overwrites the stored end-user id in user_info through a SQLiteDatabase the
 * caller passes in. The DAO opens and closes no connection; each method works inside whatever
 * transaction the caller holds on that database.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * ユーザー情報Dao
 * The table holds the single user of the app, so replace rewrites every row rather than one key.
 */
public class UserInfoDao extends BaseDao {

	/** ログタグ */
	private static String LOG_TAG = UserInfoDao.class.getSimpleName();

	public static String TABLE_NAME = "user_info";
	public static final String KEY_ENDUSER_ID = "enduser_id";

	/** SELECT文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;

	/** INSERT文 */
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" ( " + KEY_ENDUSER_ID + " ) VALUES(?)";

	/** UPDATE文 */
	private static String REPLACE = "UPDATE " + TABLE_NAME + " SET " + KEY_ENDUSER_ID + " = ?";

	public UserInfoDao() {
		// enduser_id is the single key, so it is also the column counted by count.
		super(TABLE_NAME, new String[] {KEY_ENDUSER_ID});
	}

	/**
	 * ユーザー情報の取得
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 * @return ユーザー情報. With no matching row, a bean with an empty enduser ID.
	 */
	public UserInfoBean select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");

		// The bean is created first, so the method returns it even when the query finds nothing.
		UserInfoBean data = new UserInfoBean();

		//　SQL作成
		String sql = SELECT;

		//　where句を作成
		sql += this.createWhere(keyColumns);

		// 取得した値をBeanに格納
		Cursor c = db.rawQuery(sql, keyValues);
		// Only the first row is read. With several rows, the rest are ignored and their order is
		// whatever SQLite returns.
		if (c.moveToFirst()) {
			data.setEnduserId(c.getString(c.getColumnIndex(KEY_ENDUSER_ID)));
		}
		c.close();

		return data;
	}

	/**
	 * ユーザー情報の挿入
	 * @param db
	 * @param data
	 */
	public void insert(SQLiteDatabase db, UserInfoBean data) {
		LogWrapper.d(LOG_TAG, "insert");

		SQLiteStatement insertStmt = db.compileStatement(INSERT);

		// SQLite binding positions start at 1; the pre-increment turns 0 into 1 for the single
		// placeholder.
		int i = 0;
		// bindString throws on null, so the enduser ID must be non-null.
		insertStmt.bindString(++i, data.getEnduserId());

		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * ユーザー情報の置き換え
	 * @param db
	 * @param data
	 */
	public void replace(SQLiteDatabase db, UserInfoBean data) {
		LogWrapper.d(LOG_TAG, "replace");

		// No WHERE clause: the stored user, whatever its ID, takes the new one.
		SQLiteStatement replaceStmt = db.compileStatement(REPLACE);

		int i = 0;
		replaceStmt.bindString(++i, data.getEnduserId());

		// On an empty table this UPDATE changes zero rows without error, so the id is stored only
		// after insert has made a row.
		replaceStmt.execute();
		replaceStmt.close();
	}
}
