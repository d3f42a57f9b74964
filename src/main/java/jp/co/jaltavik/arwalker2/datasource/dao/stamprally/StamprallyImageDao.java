/*
 * Reads and writes the stamprally_image table, whose rows are keyed by stamprally_id together with
 * disp_order. select maps each row matched by the createWhere filter to a StamprallyImageBean.
 * insert adds one row, and update replaces only the image of the row that matches both key values.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class StamprallyImageDao extends BaseDao {
	private static final String LOG_TAG = StamprallyImageDao.class.getSimpleName();

	/** DBテーブル */
	public static String TABLE_NAME = "stamprally_image";

	/** スタンプラリーID */
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";

	/** 表示順 */
	public static final String KEY_DISP_ORDER = "disp_order";

	/** イメージ */
	public static final String KEY_IMAGE = "image";

	private static String SELECT = "SELECT * FROM " + TABLE_NAME;

	private static String INSERT = "INSERT INTO " + TABLE_NAME + " ("
			+ KEY_STAMPRALLY_ID + ", "
			+ KEY_DISP_ORDER + ", "
			+ KEY_IMAGE
			+ " ) VALUES(?, ?, ?)";

	/**
	 * disp_order is in the WHERE, not the SET, so update cannot move an image to another position;
	 * it only replaces the image value.
	 */
	private static String UPDATE = "UPDATE " + TABLE_NAME
			+ " SET " + KEY_IMAGE + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?"
			+ " AND " + KEY_DISP_ORDER + " = ?";

	/**
	 * Both stamprally_id and disp_order are given to BaseDao as key columns.
	 */
	public StamprallyImageDao() {
		super(TABLE_NAME, new String[] { KEY_STAMPRALLY_ID, KEY_DISP_ORDER });
	}

	/**
	 * This query has no ORDER BY, so rows come back in whatever order SQLite gives; callers that
	 * need display order must sort by disp_order.
	 */
	public List<StamprallyImageBean> select(SQLiteDatabase db,
			String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		String sql = SELECT;

		// 条件指定
		sql = sql + this.createWhere(keyColumns);

		// 返り値
		List<StamprallyImageBean> list = new ArrayList<StamprallyImageBean>();
		// SQLクエリーを実行
		Cursor c = db.rawQuery(sql, keyValues);
		// 先頭行を指す
		c.moveToFirst();
		// 行数分ループ
		for (int i = 0, count = c.getCount(); i < count; i++) {
			StamprallyImageBean img = new StamprallyImageBean();
			img.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			img.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			img.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
			list.add(img);
			// 次の行を指す
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public void insert(SQLiteDatabase db, StamprallyImageBean img) {
		LogWrapper.d(LOG_TAG, "insert");
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		insertStmt.bindString(++i, img.getStamprallyId());
		insertStmt.bindLong(++i, img.getDispOrder());
		insertStmt.bindString(++i, img.getImage());
		insertStmt.execute();
		insertStmt.close();
	}

	public void update(SQLiteDatabase db, StamprallyImageBean bean) {
		LogWrapper.d(LOG_TAG, "update");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		// The bind order is image, id, disp_order, which follows the SET placeholder and then the
		// two in the WHERE.
		updateStmt.bindString(++i, bean.getImage());
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.execute();
		updateStmt.close();
	}
}
