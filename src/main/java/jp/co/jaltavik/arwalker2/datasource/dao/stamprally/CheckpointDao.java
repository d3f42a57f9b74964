/*
 * Reads and writes rows of the checkpoint table through a SQLiteDatabase handle that the caller
 * supplies. select turns each row into a CheckpointBean and attaches marker, id-marker, GPS and
 * spot beans built from that same row, so one row feeds several objects. insert and update write
 * every column from a fully populated CheckpointBean and match rows on stamprally_id, spot_id and
 * disp_order. The content-ID and GPS methods touch only a few columns and match on stamprally_id
 * and spot_id alone. Each method compiles its SQL, binds values by position and closes its
 * statement or cursor before returning, and the caller chooses between insert and update.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * Keeps no per-instance fields of its own; every method takes the database as a parameter, and the
 * SQL strings are built once from TABLE_NAME when the class is initialised.
 */
public class CheckpointDao extends BaseDao {
	
	// 機能名を設定
	public static String LOG_TAG = CheckpointDao.class.getSimpleName();

	// テーブル名の設定
	public static String TABLE_NAME = "checkpoint";

	// 各カラム名の設定 種類 ラリーID、スポットID、表示順、スポット名、画像、コンテンツID
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";
	public static final String KEY_SPOT_ID = "spot_id";
	public static final String KEY_DISP_ORDER = "disp_order";
	public static final String KEY_SPOT_NAME = "spot_name";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_CONTENT_ID = "content_id";
	/**
	 * latitude, longitude and range are read with getDouble and bound with bindDouble; the id,
	 * name, image and date columns go through strings.
	 */
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_RANGE = "range";
	public static final String KEY_UPDATE_DATE = "update_date";
	
	// Constructor
	public CheckpointDao() {
		// Hands BaseDao the table name plus stamprally_id, spot_id and disp_order, the same three
		// columns that UPDATE uses in its WHERE clause to pick a single row.
		super(TABLE_NAME, new String[] {
				KEY_STAMPRALLY_ID,
				KEY_SPOT_ID,
				KEY_DISP_ORDER,
				});
	}

	// 検索条件設定
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;

	// 登録条件設定
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_STAMPRALLY_ID 
			+ ", " + KEY_SPOT_ID 
			+ ", " + KEY_DISP_ORDER 
			+ ", " + KEY_SPOT_NAME 
			+ ", " + KEY_IMAGE 
			+ ", " + KEY_CONTENT_ID 
			+ ", " + KEY_LATITUDE 
			+ ", " + KEY_LONGITUDE 
			+ ", " + KEY_RANGE 
			+ ", " + KEY_UPDATE_DATE 
			+ " ) " +
			"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	// 更新条件設定　キーワードのWHERE句で更新対象の特定をする
	private static String UPDATE = "UPDATE " + TABLE_NAME +
			" SET " + KEY_SPOT_NAME + " = ?" 
			+ ", " + KEY_IMAGE + " = ?" 
			+ ", " + KEY_CONTENT_ID + " = ?" 
			+ ", " + KEY_LATITUDE + " = ?" 
			+ ", " + KEY_LONGITUDE+ " = ?" 
			+ ", " + KEY_RANGE + " = ?" 
			+ ", " + KEY_UPDATE_DATE + " = ?" 
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ? " +
			"AND " + KEY_SPOT_ID + " = ? " +
			"AND " + KEY_DISP_ORDER + " = ?";
	
	// コンテンツID登録条件設定
	private static String INSERT_CONTENT_ID = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_CONTENT_ID + ", " + KEY_STAMPRALLY_ID + ", " + KEY_SPOT_ID + " ) " +
			"VALUES(?, ?, ?)";

	// コンテンツID更新条件設定 キーワードのWHERE句で更新対象の特定をする
	private static String UPDATE_CONTENT_ID = "UPDATE " + TABLE_NAME +
			" SET " + KEY_CONTENT_ID + " = ?" 
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ? " +
			"AND " + KEY_SPOT_ID + " = ?";
	
	// GPS情報登録条件設定
	private static String INSERT_GPS_INFO = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", " + KEY_RANGE + ", " + KEY_STAMPRALLY_ID + ", " + KEY_SPOT_ID + " ) " +
			"VALUES(?, ?, ?, ?, ?)";

	// GPS情報更新条件設定 キーワードのWHERE句で更新対象の特定をする
	private static String UPDATE_GPS_INFO = "UPDATE " + TABLE_NAME +
			" SET " + KEY_LATITUDE + " = ?" 
			+ ", " + KEY_LONGITUDE + " = ?" 
			+ "," + KEY_RANGE + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ? " +
			"AND " + KEY_SPOT_ID + " = ?";
	

	/**
	 * Returns one CheckpointBean per matching row, sorted by disp_order, or an empty list when
	 * nothing matches.
	 */
	public ArrayList<CheckpointBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		String sql = SELECT;
		// keyValues are passed to rawQuery as selection arguments, so their count and order must
		// match the placeholders in whatever createWhere builds from keyColumns.
		sql += createWhere(keyColumns);
		sql += " ORDER BY " + KEY_DISP_ORDER;
		ArrayList<CheckpointBean> list = new ArrayList<CheckpointBean>();
		Cursor c = db.rawQuery(sql, keyValues);
		// moveToFirst plus a loop bounded by getCount visits each row once; with zero rows the
		// loop body never runs.
		c.moveToFirst();
		for(int i = 0, cnt = c.getCount(); i < cnt; i++) {
			CheckpointBean checkPoint = new CheckpointBean();
			SpotInfoBean spot = new SpotInfoBean();
			StamprallyMarkerBean marker = new StamprallyMarkerBean();
			StamprallyIdMarkerBean idmarker = new StamprallyIdMarkerBean();
			CheckpointGpsBean gps = new CheckpointGpsBean();
			// Columns are found by name with getColumnIndex, which works because SELECT * returns
			// every column of the table; disp_order is read as a long and narrowed to int.
			checkPoint.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			checkPoint.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			checkPoint.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			checkPoint.setSpotName(c.getString(c.getColumnIndex(KEY_SPOT_NAME)));
			checkPoint.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
			// content_id is copied into both the marker and its id marker, so both hold the same
			// value.
			marker.setContentId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			idmarker.setContentId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			gps.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			gps.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			gps.setDispOrder((int) c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			// latitude and longitude go to both the GPS bean and the checkpoint, but range goes
			// only to the GPS bean, which is where insert and update read it back from.
			gps.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
			gps.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
			gps.setRange(c.getDouble(c.getColumnIndex(KEY_RANGE)));
			checkPoint.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
			checkPoint.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
			checkPoint.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			// Only spot_id is set on the SpotInfoBean; its other fields keep whatever the bean
			// starts with.
			spot.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			checkPoint.setStamprallyMarker(marker);
			// The id marker is attached through the marker set on the line above, so
			// setStamprallyMarker has to run first.
			checkPoint.getStamprallyMarker().setStamprallyIdMarker(idmarker);
			checkPoint.setCheckpointGps(gps);
			checkPoint.setSpotInfo(spot);
			LogWrapper.i(LOG_TAG, "stamprallyId : " + checkPoint.getStamprallyId() + ", spotId:" + spot.getSpotId() + ", contentId:" + idmarker.getContentId());
			list.add(checkPoint);
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	/**
	 * Binds all ten columns in INSERT column order, with ++i giving positions 1 to 10. The bean's
	 * stamprally marker and checkpoint GPS must be set, because content_id and range are read
	 * through them, and Android's bindString throws IllegalArgumentException for a null string.
	 */
	public void insert(SQLiteDatabase db, CheckpointBean bean) {
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int i = 0;
		insertStmt.bindString(++i, bean.getStamprallyId());
		insertStmt.bindString(++i, bean.getSpotId());
		insertStmt.bindLong(++i, bean.getDispOrder());
		insertStmt.bindString(++i, bean.getSpotName());
		insertStmt.bindString(++i, bean.getImage());
		insertStmt.bindString(++i, bean.getStamprallyMarker().getContentId());
		insertStmt.bindDouble(++i, bean.getLatitude());
		insertStmt.bindDouble(++i, bean.getLongitude());
		// range comes from the nested GPS bean, while latitude and longitude above come from the
		// checkpoint itself.
		insertStmt.bindDouble(++i, bean.getCheckpointGps().getRange());
		insertStmt.bindString(++i, bean.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * Binds the seven SET values to positions 1 to 7 and the keys to 8 to 10: stamprally_id at 8,
	 * spot_id at 9 and disp_order at 10. Reordering these binds would write values into the wrong
	 * columns. The key columns are never changed, and a key that matches no row updates nothing
	 * and raises no error.
	 */
	public void update(SQLiteDatabase db, CheckpointBean bean) {
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		int i = 0;
		updateStmt.bindString(++i, bean.getSpotName());
		updateStmt.bindString(++i, bean.getImage());
		updateStmt.bindString(++i, bean.getStamprallyMarker().getContentId());
		updateStmt.bindDouble(++i, bean.getLatitude());
		updateStmt.bindDouble(++i, bean.getLongitude());
		updateStmt.bindDouble(++i, bean.getCheckpointGps().getRange());
		updateStmt.bindString(++i, bean.getUpdateDate());
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.bindString(++i, bean.getSpotId());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.execute();
		updateStmt.close();
	}
	
	/**
	 * Inserts a row holding only content_id, stamprally_id and spot_id; disp_order and the other
	 * columns are not bound here.
	 */
	public void insertContentId(SQLiteDatabase db, String stamprallyId, String spot_id, String content_id) {
		LogWrapper.i(LOG_TAG, "insertContentId");
		SQLiteStatement insertStmt = db.compileStatement(INSERT_CONTENT_ID);
		int i = 0;
		// content_id is bound at position 1 because it is first in the INSERT_CONTENT_ID column
		// list, ahead of the two keys.
		insertStmt.bindString(++i, content_id);
		insertStmt.bindString(++i, stamprallyId);
		insertStmt.bindString(++i, spot_id);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * Matches on stamprally_id and spot_id only, so every row for that spot in that rally gets the
	 * new content_id, whatever its disp_order.
	 */
	public void updateContentId(SQLiteDatabase db, String stamprallyId, String spot_id, String content_id) {
		LogWrapper.i(LOG_TAG, "updateContentId");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_CONTENT_ID);
		int i = 0;
		updateStmt.bindString(++i, content_id);
		updateStmt.bindString(++i, stamprallyId);
		updateStmt.bindString(++i, spot_id);
		updateStmt.execute();
		updateStmt.close();
	}
	
	/**
	 * Writes latitude, longitude and range from gps at positions 1 to 3, then the rally and spot
	 * ids passed in at 4 and 5; the ids stored inside gps are not used.
	 */
	public void insertGpsInfo(SQLiteDatabase db, String stamprallyId, String spot_id, CheckpointGpsBean gps) {
		LogWrapper.i(LOG_TAG, "insertGpsInfo");
		SQLiteStatement insertStmt = db.compileStatement(INSERT_GPS_INFO);
		int i = 0;
		insertStmt.bindDouble(++i, gps.getLatitude());
		insertStmt.bindDouble(++i, gps.getLongitude());
		insertStmt.bindDouble(++i, gps.getRange());
		insertStmt.bindString(++i, stamprallyId);
		insertStmt.bindString(++i, spot_id);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * Sets latitude, longitude and range on every row with the given stamprally_id and spot_id
	 * across all disp_order values. Positions 1 to 3 hold the SET values and 4 to 5 the WHERE
	 * keys.
	 */
	public void updateGpsInfo(SQLiteDatabase db, String stamprallyId, String spot_id, CheckpointGpsBean gps) {
		LogWrapper.i(LOG_TAG, "updateContentId");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_GPS_INFO);
		int i = 0;
		updateStmt.bindDouble(++i, gps.getLatitude());
		updateStmt.bindDouble(++i, gps.getLongitude());
		updateStmt.bindDouble(++i, gps.getRange());
		updateStmt.bindString(++i, stamprallyId);
		updateStmt.bindString(++i, spot_id);
		updateStmt.execute();
		updateStmt.close();
	}

}
