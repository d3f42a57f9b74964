/*
 * Keeps the set of stamprally ids that have a row in stamprally_join: insert adds an id,
 * deleteActiveCourseId removes every row with that id, and select lists ids.
 * StamprallyDao.selectWithJoinFlg LEFT JOINs this table, so these writes decide the join_flg it
 * reports.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class StamprallyJoinDao extends BaseDao {
	private static String LOG_TAG = StamprallyJoinDao.class.getSimpleName();

	/** DBテーブル */
	public static String TABLE_NAME = "stamprally_join";

	/** スタンプラリーID */
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";

	// 基本的なselect文
	private static String SELECT = "SELECT * FROM " + TABLE_NAME + " ";

	private static String INSERT = "INSERT INTO " + TABLE_NAME + " ("
			+ KEY_STAMPRALLY_ID
			+ " ) VALUES(?)";

	private static String DELETE = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?";

	public StamprallyJoinDao() {
		super(TABLE_NAME, new String[] { KEY_STAMPRALLY_ID });
	}

	public ArrayList<String> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		ArrayList<String> list = new ArrayList<String>();
		String[] columns = null;
		// An empty keyColumns array becomes null before it reaches createWhere; a null array fails
		// here, on .length.
		if (keyColumns.length != 0) {
			columns = keyColumns;
		}
		String sql = SELECT;

		// 条件指定
		sql = sql + this.createWhere(columns);

		// try-with-resources closes the cursor even if reading a row throws.
		try (Cursor c = db.rawQuery(sql, keyValues)) {
			c.moveToFirst();
			// 行数分ループ
			for (int i = 0, count = c.getCount(); i < count; i++) {
				list.add(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
				// 次の行を指す
				c.moveToNext();
			}
		}
		return list;
	}

	public void insert(SQLiteDatabase db, String stamprallyId) {
		LogWrapper.d(LOG_TAG, "insert");
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		insertStmt.bindString(++i, stamprallyId);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * Deletes all rows for the id, so selectWithJoinFlg then reports join_flg 0 for it; an id with
	 * no row deletes nothing.
	 */
	public void deleteActiveCourseId(SQLiteDatabase db, String stamprallyId) {
		LogWrapper.d(LOG_TAG, "deleteActiveCourseId");
		SQLiteStatement deleteStmt = db.compileStatement(DELETE);
		int i = 0;
		deleteStmt.bindString(++i, stamprallyId);
		deleteStmt.execute();
		deleteStmt.close();
	}
}
