/*
 * Stores the stamp rotation recorded for each passed checkpoint in checkpoint_pass, keyed by
 * rally, spot and display order. select_exist joins this table with the checkpoint table, so it
 * returns only pass records whose rally and spot also appear among checkpoints. select filters
 * checkpoint_pass alone through createWhere. insert writes a whole record, and update changes only
 * stamp_rotate for the row matched on all three keys.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class CheckpointPassDao extends BaseDao {

	// 機能名を設定
	public static String LOG_TAG = CheckpointPassDao.class.getSimpleName();
	
	// テーブル名の設定
	public static String TABLE_NAME = "checkpoint_pass";

	// 各カラム名の設定 種類 ラリーID、スポットID、表示順、スタンプ回転
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";
	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_DISP_ORDER = "disp_order";
	public static final String KEY_STAMP_ROTATE = "stamp_rotate";
	
	// Constructor
	public CheckpointPassDao() {
		// Hands BaseDao the same three key columns that UPDATE uses in its WHERE clause.
		super(TABLE_NAME, new String[] {
				KEY_STAMPRALLY_ID,
				KEY_SPOT_ID,
				KEY_DISP_ORDER,
				});
	}

	// 検索条件設定
	private static String SELECT_EXIST = "SELECT " + TABLE_NAME + ".* FROM " + CheckpointDao.TABLE_NAME + ", " + TABLE_NAME;
	/**
	 * Plain query used by select. SELECT_EXIST instead lists both tables but projects only
	 * checkpoint_pass columns, so getColumnIndex in select_exist reads this table's fields.
	 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	// 登録条件設定
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_STAMPRALLY_ID 
			+ ", " + KEY_SPOT_ID 
			+ ", " + KEY_DISP_ORDER 
			+ ", " + KEY_STAMP_ROTATE 
			+ " ) " +
			"VALUES(?, ?, ?, ?)";

	// 更新条件設定　キーワードのWHERE句で更新対象の特定をする
	private static String UPDATE = "UPDATE " + TABLE_NAME +
			" SET " + KEY_STAMP_ROTATE + " = ?" +
			" WHERE " + KEY_STAMPRALLY_ID + " = ? " +
			"AND " + KEY_SPOT_ID + " = ? " +
			"AND " + KEY_DISP_ORDER + " = ?";
	
	// チェックポイントに存在する通過記録のみを取得する
	public ArrayList<CheckpointPassBean> select_exist(SQLiteDatabase db, String stamprallyId) {
		LogWrapper.d(LOG_TAG, "select_exist");
		String sql = SELECT_EXIST;
		// These two conditions pair each pass record with the checkpoint rows of the same rally
		// and spot. A pass record matching several checkpoint rows, for example one spot listed at
		// two display orders, is returned once per match.
		sql += " WHERE " + CheckpointDao.TABLE_NAME + ".stamprally_id = " + TABLE_NAME + ".stamprally_id";
		sql += " AND " + CheckpointDao.TABLE_NAME + ".spot_id = " + TABLE_NAME + ".spot_id";
		// The rally id is bound as the single ? argument rather than joined into the SQL text.
		sql += " AND " + TABLE_NAME + ".stamprally_id = ?";
		sql += " ORDER BY " + KEY_DISP_ORDER;
		ArrayList<CheckpointPassBean> list = new ArrayList<CheckpointPassBean>();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(stamprallyId) });
		c.moveToFirst();
		// A loop bounded by getCount from the first row reads each joined row once; no matches
		// gives an empty list.
		for(int i = 0, cnt = c.getCount(); i < cnt; i++) {
			CheckpointPassBean bean = new CheckpointPassBean();
			bean.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			bean.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			// stamp_rotate is read as a double, matching the bindDouble calls in insert and
			// update.
			bean.setStampRotate(c.getDouble(c.getColumnIndex(KEY_STAMP_ROTATE)));
			LogWrapper.i(LOG_TAG, "checkpointId" + bean.getStamprallyId() + ", spotId:" + bean.getSpotId());
			list.add(bean);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Returns one bean per row matching createWhere(keyColumns), sorted by disp_order, with
	 * keyValues bound in order to that clause's placeholders. The cursor is closed before
	 * returning.
	 */
	public ArrayList<CheckpointPassBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		String sql = SELECT;
		sql += createWhere(keyColumns);
		sql += " ORDER BY " + KEY_DISP_ORDER;
		ArrayList<CheckpointPassBean> list = new ArrayList<CheckpointPassBean>();
		Cursor c = db.rawQuery(sql, keyValues);
		c.moveToFirst();
		for(int i = 0, cnt = c.getCount(); i < cnt; i++) {
			CheckpointPassBean bean = new CheckpointPassBean();
			bean.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			bean.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			bean.setStampRotate(c.getDouble(c.getColumnIndex(KEY_STAMP_ROTATE)));
			LogWrapper.i(LOG_TAG, "checkpointId" + bean.getStamprallyId() + ", spotId:" + bean.getSpotId());
			list.add(bean);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * Binds stamprally_id, spot_id, disp_order and stamp_rotate to positions 1 to 4 in INSERT
	 * column order; the two id getters must not return null.
	 */
	public void insert(SQLiteDatabase db, CheckpointPassBean bean) {
		LogWrapper.d(LOG_TAG, "insert");
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		insertStmt.bindString(++i, bean.getStamprallyId());
		insertStmt.bindString(++i, bean.getSpotId());
		insertStmt.bindLong(++i, bean.getDispOrder());
		insertStmt.bindDouble(++i, bean.getStampRotate());
		insertStmt.execute();
		insertStmt.close();
	}
	
	/**
	 * stamp_rotate is bound at position 1, then the keys at 2 to 4 in WHERE order. The keys are
	 * never rewritten, and a key that matches no row changes nothing without an error.
	 */
	public void update(SQLiteDatabase db, CheckpointPassBean bean) {
		LogWrapper.d(LOG_TAG, "update");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		updateStmt.bindDouble(++i, bean.getStampRotate());
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.bindString(++i, bean.getSpotId());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.execute();
		updateStmt.close();
	}

}
