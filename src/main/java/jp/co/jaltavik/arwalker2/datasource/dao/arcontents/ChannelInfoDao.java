/*
 * Maps rows of the channel_info table, keyed by channel_id and content_id together, to and from
 * ContentBean objects. A read builds one ContentBean per row and attaches a new MarkerBean and
 * MediaBean that carry only the row's content ID. Insert and update take that content ID from the
 * bean's marker. Both compile their SQL on each call and bind values by position, so the order of
 * bind calls must match the column order in the INSERT and UPDATE strings.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * チャンネル情報Dao
 */
public class ChannelInfoDao extends BaseDao {
	
	/** ログタグ */
	private static String LOG_TAG = ChannelInfoDao.class.getSimpleName();
	
	/** テーブル名 */
	public static String TABLE_NAME = "channel_info";

	/** カラム名 */
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_LANG_CODE = "lang_code";
	public static final String KEY_CAPTURE_FLAG = "capture_flag";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_RANGE = "range";
	public static final String KEY_HASHTAG = "hash_tag";
	public static final String KEY_WEBSITE = "website";
	public static final String KEY_UPDATE_DATE = "update_date";

	/** SELECT文 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;
	
	/** INSERT文 */
	private static String INSERT = "INSERT INTO " + TABLE_NAME +
			" (" + KEY_CHANNEL_ID + ", " + KEY_CONTENT_ID + ", " + KEY_LANG_CODE 
			+ ", " + KEY_CAPTURE_FLAG + ", " + KEY_LATITUDE + ", " + KEY_LONGITUDE 
			+ ", " + KEY_RANGE + ", " + KEY_HASHTAG + ", " + KEY_WEBSITE 
			+ ", " + KEY_UPDATE_DATE + " ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/** UPDATE文 */
	private static String UPDATE = "UPDATE " + TABLE_NAME +
			" SET " + KEY_LANG_CODE + " = ?, " + KEY_CAPTURE_FLAG + " = ?, "
			+ KEY_LATITUDE + " = ?, " + KEY_LONGITUDE + " = ?, " 
			+ KEY_RANGE + " = ?, " + KEY_HASHTAG + " = ?, "
			+ KEY_WEBSITE + " = ?, " + KEY_UPDATE_DATE + " = ?"
			+ " WHERE " + KEY_CHANNEL_ID + " = ?"
			+ " AND " + KEY_CONTENT_ID + " = ?";
	
	public ChannelInfoDao() {
		// With these two keys, BaseDao's count query becomes SELECT COUNT(channel_id) FROM
		// channel_info.
		super(TABLE_NAME, new String[] {KEY_CHANNEL_ID, KEY_CONTENT_ID});
	}
	
	/**
	 * チャンネル情報の取得
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 * @return ArrayList<ContentBean>
	 */
	public ArrayList<ContentBean> select(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "ArrayList<ContentBean> select");
		
		//　SQL作成
		String sql = SELECT;
		
		//　where句を作成
		sql += this.createWhere(keyColumns);
		
		// 返却値宣言
		ArrayList<ContentBean> list = new ArrayList<ContentBean>(); // 格納したいテーブルのデータを挿入するリストを宣言
		
		// 取得したchannel_infoテーブルの値をContentBeanに格納
		Cursor c = db.rawQuery(sql, keyValues);
		// Calling moveToFirst and then looping count times visits every row once; with zero rows
		// the loop body never runs and an empty list is returned.
		c.moveToFirst();
		int count = c.getCount();
		for (int i=0; i<count; i++) {
			ContentBean bean = new ContentBean();
			MarkerBean markerBean = new MarkerBean();
			MediaBean mediaBean = new MediaBean();
			
			bean.setChannelId(c.getString(c.getColumnIndex(KEY_CHANNEL_ID)));
			bean.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE))); 
			bean.setCaptureFlag(c.getInt(c.getColumnIndex(KEY_CAPTURE_FLAG)));
			bean.setLatitude(c.getDouble(c.getColumnIndex(KEY_LATITUDE)));
			bean.setLongitude(c.getDouble(c.getColumnIndex(KEY_LONGITUDE)));
			bean.setRange(c.getDouble(c.getColumnIndex(KEY_RANGE)));
			bean.setHashTag(c.getString(c.getColumnIndex(KEY_HASHTAG)));
			bean.setWebsite(c.getString(c.getColumnIndex(KEY_WEBSITE)));
			bean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			
			// content_id is read for both the marker and the media so each carries it; their other
			// fields keep whatever MarkerBean and MediaBean set by default.
			markerBean.setContentId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			bean.setMarker(markerBean);
			
			mediaBean.setContentId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			bean.setMedia(mediaBean);
			
			list.add(bean);

			c.moveToNext();
			
		}
		c.close();
		
		
		// Builds the text of the whole list on every call, which calls toString on each bean.
		LogWrapper.d(LOG_TAG, "ArrayList<ContentBean> select list : " + list.toString());
		
		return list;
	}
	
	/**
	 * チャンネル情報の挿入
	 * @param db
	 * @param bean
	 */
	public void insert(SQLiteDatabase db, ContentBean bean) {
		LogWrapper.d(LOG_TAG, "insert");
		
		// Ten values bind in INSERT column order, at positions 1 to 10. getMarker() must not
		// return null, and Android's bindString rejects null, so every string field must be set.
		SQLiteStatement insertStmt = db.compileStatement(INSERT);

		int i = 0;
		insertStmt.bindString(++i, bean.getChannelId());
		insertStmt.bindString(++i, bean.getMarker().getContentId());
		insertStmt.bindString(++i, bean.getLangCode());
		insertStmt.bindLong(++i, bean.getCaptureFlag());
		insertStmt.bindDouble(++i, bean.getLatitude());
		insertStmt.bindDouble(++i, bean.getLongitude());
		insertStmt.bindDouble(++i, bean.getRange());
		insertStmt.bindString(++i, bean.getHashTag());
		insertStmt.bindString(++i, bean.getWebsite());
		insertStmt.bindString(++i, bean.getUpdateDate());
		
		insertStmt.execute();
		insertStmt.close();
	}
	
	/**
	 * チャンネル情報の更新
	 * @param db
	 * @param bean
	 */
	public void update(SQLiteDatabase db, ContentBean bean) {
		LogWrapper.d(LOG_TAG, "update");
		
		// The eight SET values take positions 1 to 8, then the keys follow for the WHERE clause:
		// channel ID at 9, content ID at 10. This method never changes either key, so a row with
		// new keys needs insert instead, and execute changes nothing when no row matches.
		SQLiteStatement updateStmt = db.compileStatement(UPDATE);
		
		int i = 0;
		updateStmt.bindString(++i, bean.getLangCode());
		updateStmt.bindLong(++i, bean.getCaptureFlag());
		updateStmt.bindDouble(++i, bean.getLatitude());
		updateStmt.bindDouble(++i, bean.getLongitude());
		updateStmt.bindDouble(++i, bean.getRange());
		updateStmt.bindString(++i, bean.getHashTag());
		updateStmt.bindString(++i, bean.getWebsite());
		updateStmt.bindString(++i, bean.getUpdateDate());
		updateStmt.bindString(++i, bean.getChannelId());
		updateStmt.bindString(++i, bean.getMarker().getContentId());
		
		updateStmt.execute();
		updateStmt.close();
	}
}
