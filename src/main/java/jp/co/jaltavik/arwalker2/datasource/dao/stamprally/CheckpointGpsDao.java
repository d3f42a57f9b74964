/*
 * Reads and writes the checkpoint_gps table, which stores latitude, longitude, range and update
 * date for each rally, spot and display order. select maps each row to a CheckpointGpsBean in
 * disp_order. insert writes all seven columns, while update rewrites the four non-key columns of
 * the one row matched by stamprally_id, spot_id and disp_order. Each call compiles its SQL, binds
 * by position and closes its statement or cursor.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;

public class CheckpointGpsDao extends BaseDao {

	// 機能名を設定
	public static String LOG_TAG = CheckpointGpsDao.class.getSimpleName();
	
	// テーブル名の設定
	public static String TABLE_NAME = "checkpoint_gps";

	// 各カラム名の設定 種類 ラリーID、スポットID、表示順、緯度、経度、半径、更新日時
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";
	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_DISP_ORDER = "disp_order";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_RANGE = "range";
	public static final String KEY_UPDATE_DATE = "update_date";
	
	// Constructor
	public CheckpointGpsDao() {
		// Unlike CheckpointDao, this passes only the table name to BaseDao, with no list of key
		// columns.
		super(TABLE_NAME);
	}

	// 検索条件設定
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	// 登録条件設定
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_STAMPRALLY_ID 
			+ ", " + KEY_SPOT_ID
			+ ", " + KEY_DISP_ORDER 
			+ ", " + KEY_LATITUDE 
			+ ", " + KEY_LONGITUDE
			+ ", " + KEY_RANGE 
			+ ", " + KEY_UPDATE_DATE 
			+ " ) " +
			"VALUES(?, ?, ?, ?, ?, ?, ?)";
	
	// 更新条件設定　キーワードのWHERE句で更新対象の特定をする
	private static String UPDATE = "UPDATE " + TABLE_NAME +
			" SET " + KEY_LATITUDE + " = ?" + 
			", " + KEY_LONGITUDE + " = ?" + 
			", " + KEY_RANGE + " = ?" + 
			", " + KEY_UPDATE_DATE + " = ?" + 
			" WHERE " + KEY_STAMPRALLY_ID + " = ? " +
			"AND " + KEY_SPOT_ID + " = ? " +
			"AND " + KEY_DISP_ORDER + " = ?";
	
	/**
	 * Returns one bean per row matching createWhere(keyColumns), sorted by disp_order, or an empty
	 * list when nothing matches. keyValues must line up in order with that clause's placeholders.
	 */
	public ArrayList<CheckpointGpsBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		String sql = SELECT;
		sql += createWhere(keyColumns);
		sql += " ORDER BY " + KEY_DISP_ORDER;
		ArrayList<CheckpointGpsBean> list = new ArrayList<CheckpointGpsBean>();
		Cursor c = db.rawQuery(sql, keyValues);
		c.moveToFirst();
		// The loop runs getCount times starting from the first row, and moveToNext after each bean
		// advances the cursor; the cursor is closed before the list is returned.
		for (int i = 0, cnt = c.getCount(); i < cnt; i++) {
			CheckpointGpsBean bean = new CheckpointGpsBean();
			bean.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			// disp_order is read as a long and narrowed to int to fit the bean.
			bean.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			bean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			bean.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
			bean.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
			bean.setRange(c.getDouble(c.getColumnIndex(KEY_RANGE)));
			bean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			list.add(bean);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Positions 1 to 7 follow the INSERT column list. The id and date getters must return non-null
	 * strings, because bindString rejects null.
	 */
	public void insert(SQLiteDatabase db, CheckpointGpsBean bean) {
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		insertStmt.bindString(++i, bean.getStamprallyId());
		insertStmt.bindString(++i, bean.getSpotId());
		insertStmt.bindLong(++i, bean.getDispOrder());
		insertStmt.bindDouble(++i, bean.getLatitude());
		insertStmt.bindDouble(++i, bean.getLongitude());
		insertStmt.bindDouble(++i, bean.getRange());
		insertStmt.bindString(++i, bean.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}
	
	/**
	 * SET values take positions 1 to 4 and the WHERE keys 5 to 7, in the order stamprally_id,
	 * spot_id, disp_order. A key that matches no row updates nothing and raises no error.
	 */
	public void update(SQLiteDatabase db, CheckpointGpsBean bean) {
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		updateStmt.bindDouble(++i, bean.getLatitude());
		updateStmt.bindDouble(++i, bean.getLongitude());
		updateStmt.bindDouble(++i, bean.getRange());
		updateStmt.bindString(++i, bean.getUpdateDate());
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.bindString(++i, bean.getSpotId());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.execute();
		updateStmt.close();
	}

}
