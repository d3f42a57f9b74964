/*
 * Reads and writes the stamprally_info table through SQL strings built once in static fields. The
 * two readers, select and selectWithJoinFlg, add a WHERE from BaseDao.createWhere and an ORDER BY
 * disp_order. They run the query with the caller's values as bind arguments and map each cursor
 * row to a StamprallyInfoBean. selectWithJoinFlg also LEFT JOINs stamprally_join, so each bean
 * learns whether a join row exists for its id. Writers compile a SQLiteStatement per call, bind
 * values by position from 1, execute it and close it; the list variants skip description, hash_tag
 * and stamprally_type.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * Holds no per-call state, and every method takes the open database from the caller, so
 * transactions and closing the database stay with the caller.
 */
public class StamprallyDao extends BaseDao {
	private static String LOG_TAG = StamprallyDao.class.getSimpleName();

	/** DBテーブル */
	public static String TABLE_NAME = "stamprally_info";

	/** スタンプラリーID */
	public static final String KEY_STAMPRALLY_ID = "stamprally_id";

	/** 非表示フラグ */
	public static final String KEY_HIDDEN = "hidden";

	/** データステータス */
	public static final String KEY_DATA_STATUS = "data_status";

	/** 言語コード */
	public static final String KEY_LANG_CODE = "lang_code";

	/** 表示順 */
	public static final String KEY_DISP_ORDER = "disp_order";

	/** スタンプラリー名 */
	public static final String KEY_NAME = "name";

	/** 概要 */
	public static final String KEY_SUMMARY = "summary";

	/** 詳細 */
	public static final String KEY_DESCRIPTION = "description";

	/** 有効開始日 */
	public static final String KEY_VALID_START = "valid_start";

	/** 有効終了日 */
	public static final String KEY_VALID_END = "valid_end";

	/** ハッシュタグ */
	public static final String KEY_HASHTAG = "hash_tag";

	/** スタンプラリー種別 */
	public static final String KEY_STAMPRALLY_TYPE = "stamprally_type";

	/** エリア */
	public static final String KEY_AREA = "area";

	/** 案内状 */
	public static final String KEY_INDICATION = "indication";

	/** チェックポイント数 */
	public static final String KEY_CHECKPOINT_NUM = "checkpoint_num";

	/** 更新日時 */
	public static final String KEY_UPDATE_DATE = "update_date";

	/** 結合フラグ */
	public static final String KEY_JOIN_FLG = "join_flg";

	/**
	 * 結合フラグを含むsql<br>
	 * selectの際に使用<br>
	 * (select * からでは結合フラグが取得されない)<br>
	 */
	private static String SELECT_JOINFLG = "SELECT " + "s_info.*, "
			+ "(CASE WHEN s_join.stamprally_id IS NOT NULL THEN 1 ELSE 0 END) AS join_flg " + "FROM "
			+ TABLE_NAME
			+ " AS s_info "
			+ "LEFT JOIN "
			+ StamprallyJoinDao.TABLE_NAME
			+ " AS s_join "
			+ "ON s_info."
			+ KEY_STAMPRALLY_ID
			+ " = s_join."
			+ KEY_STAMPRALLY_ID;

	/**
	 * 基本的なselect文<br>
	 * 結合カラム(join_flg)を含まない<br>
	 */
	private static String SELECT = "SELECT * FROM " + TABLE_NAME;

	/**
	 * Thirteen placeholders filled in this exact order by insertForList; description, hash_tag and
	 * stamprally_type are absent, so a new row gets the table defaults for them.
	 */
	private static String INSERT_LIST = "INSERT INTO " + TABLE_NAME + " ("
			+ KEY_STAMPRALLY_ID + ", "
			+ KEY_HIDDEN + ", "
			+ KEY_DATA_STATUS + ", "
			+ KEY_LANG_CODE + ", "
			+ KEY_DISP_ORDER + ", "
			+ KEY_NAME + ", "
			+ KEY_SUMMARY + ", "
			+ KEY_VALID_START + ", "
			+ KEY_VALID_END + ", "
			+ KEY_AREA + ", "
			+ KEY_INDICATION + ", "
			+ KEY_CHECKPOINT_NUM + ", "
			+ KEY_UPDATE_DATE
			+ " ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Sixteen placeholders, one per listed column, filled by insert in the same order; a column
	 * added here needs a bind call at the matching position in insert.
	 */
	private static String INSERT_DETAIL = "INSERT INTO " + TABLE_NAME + " ("
			+ KEY_STAMPRALLY_ID + ", "
			+ KEY_HIDDEN + ", "
			+ KEY_DATA_STATUS + ", "
			+ KEY_LANG_CODE + ", "
			+ KEY_DISP_ORDER + ", "
			+ KEY_NAME + ", "
			+ KEY_SUMMARY + ", "
			+ KEY_DESCRIPTION + ", "
			+ KEY_VALID_START + ", "
			+ KEY_VALID_END + ", "
			+ KEY_AREA + ", "
			+ KEY_INDICATION + ", "
			+ KEY_CHECKPOINT_NUM + ", "
			+ KEY_HASHTAG + ", "
			+ KEY_STAMPRALLY_TYPE + ", "
			+ KEY_UPDATE_DATE
			+ " ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Twelve SET placeholders come before the id in the WHERE, so updateForList binds the id
	 * thirteenth; description, hash_tag and stamprally_type keep the values the row already had.
	 */
	private static String UPDATE_LIST = "UPDATE " + TABLE_NAME
			+ " SET " + KEY_HIDDEN + " = ?, "
			+ KEY_DATA_STATUS + " = ?, "
			+ KEY_LANG_CODE + " = ?, "
			+ KEY_DISP_ORDER + " = ?, "
			+ KEY_NAME + " = ?, "
			+ KEY_SUMMARY + " = ?, "
			+ KEY_VALID_START + " = ?, "
			+ KEY_VALID_END + " = ?, "
			+ KEY_AREA + " = ?, "
			+ KEY_INDICATION + " = ?, "
			+ KEY_CHECKPOINT_NUM + " = ?, "
			+ KEY_UPDATE_DATE + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?";

	/**
	 * Fifteen SET placeholders and then the WHERE id, which update binds sixteenth.
	 */
	private static String UPDATE_DETAIL = "UPDATE " + TABLE_NAME
			+ " SET " + KEY_HIDDEN + " = ?, "
			+ KEY_DATA_STATUS + " = ?, "
			+ KEY_LANG_CODE + " = ?, "
			+ KEY_DISP_ORDER + " = ?, "
			+ KEY_NAME + " = ?, "
			+ KEY_SUMMARY + " = ?, "
			+ KEY_DESCRIPTION + " = ?, "
			+ KEY_VALID_START + " = ?, "
			+ KEY_VALID_END + " = ?, "
			+ KEY_AREA + " = ?, "
			+ KEY_INDICATION + " = ?, "
			+ KEY_CHECKPOINT_NUM + " = ?,"
			+ KEY_HASHTAG + " = ?, "
			+ KEY_STAMPRALLY_TYPE + " = ?, "
			+ KEY_UPDATE_DATE + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?";

	/**
	 * Inserts a row holding only data_status and the id; the other columns take the table
	 * defaults.
	 */
	private static String INSERT_DATA_STATUS = "INSERT INTO "
			+ TABLE_NAME + " ("
			+ KEY_DATA_STATUS + ", "
			+ KEY_STAMPRALLY_ID
			+ " ) VALUES(?, ?)";

	/**
	 * Changes only data_status for one id; an id with no row updates nothing and raises no error,
	 * so a new id needs insertDataStatus instead.
	 */
	private static String UPSATE_DATA_STATUS = "UPDATE " + TABLE_NAME + " SET "
			+ KEY_DATA_STATUS + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?";

	private static String UPDATE_HIDDEN_FLAG = "UPDATE " + TABLE_NAME + " SET "
			+ KEY_HIDDEN + " = ?"
			+ " WHERE " + KEY_STAMPRALLY_ID + " = ?";

	/**
	 * No WHERE clause, so the single bound value is written to hidden on every row of the table.
	 */
	private static String UPDATE_HIDDEN_FLAG_ALL = "UPDATE " + TABLE_NAME + " SET "
			+ KEY_HIDDEN + " = ?";

	/**
	 * disp_order decides where the row lands in the ORDER BY of both readers.
	 */
	private static String UPDATE_DISP_ORDER = "UPDATE " + TABLE_NAME + " SET "
			+ KEY_DISP_ORDER + " = ? WHERE " + KEY_STAMPRALLY_ID + " = ?";

	/**
	 * Gives BaseDao the table name, with stamprally_id as the only key column.
	 */
	public StamprallyDao() {
		super(TABLE_NAME, new String[] { KEY_STAMPRALLY_ID });
	}

	/**
	 * Maps rows the same way as select, but over SELECT_JOINFLG, so each bean also gets join_flg:
	 * 1 when stamprally_join has a row with the same stamprally_id, else 0. keyValues go to
	 * rawQuery as bind arguments for the WHERE that createWhere builds from keyColumns.
	 */
	public ArrayList<StamprallyInfoBean> selectWithJoinFlg(SQLiteDatabase db,
			String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "selectWithJoinFlg");
		String sql = SELECT_JOINFLG;

		// 条件指定
		sql = sql + this.createWhere(keyColumns);

		// 表示順指定
		sql = sql + " ORDER BY " + KEY_DISP_ORDER;
		LogWrapper.i(LOG_TAG, "sql :" + sql);
		// 返り値
		ArrayList<StamprallyInfoBean> list = new ArrayList<StamprallyInfoBean>();
		// SQLクエリーを実行
		Cursor c = db.rawQuery(sql, keyValues);
		// 先頭行を指す
		c.moveToFirst();
		// 行数分ループ
		for (int i = 0, count = c.getCount(); i < count; i++) {
			// moveToFirst and then getCount iterations visit each row once; with no matching rows
			// the count is 0 and an empty list is returned.
			StamprallyInfoBean data = new StamprallyInfoBean();
			data.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			data.setHidden(c.getInt(c.getColumnIndex(KEY_HIDDEN)));
			// data_status and disp_order are read as long and narrowed to int, which keeps only
			// the low 32 bits, so a stored 4294967297 would become 1.
			data.setDataStatus((int)c.getLong(c.getColumnIndex(KEY_DATA_STATUS)));
			data.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
			data.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			data.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			data.setSummary(c.getString(c.getColumnIndex(KEY_SUMMARY)));
			data.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
			data.setValidStart(c.getString(c.getColumnIndex(KEY_VALID_START)));
			data.setValidEnd(c.getString(c.getColumnIndex(KEY_VALID_END)));
			data.setArea(c.getString(c.getColumnIndex(KEY_AREA)));
			data.setIndication(c.getString(c.getColumnIndex(KEY_INDICATION)));
			data.setCheckpointCount(c.getInt(c.getColumnIndex(KEY_CHECKPOINT_NUM)));
			data.setHashtag(c.getString(c.getColumnIndex(KEY_HASHTAG)));
			data.setStamprallyType(c.getInt(c.getColumnIndex(KEY_STAMPRALLY_TYPE)));
			data.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			// join_flg exists only in the result of SELECT_JOINFLG, which is why select does not
			// read it.
			data.setJoinFlg(c.getInt(c.getColumnIndex("join_flg")));
			list.add(data);
			// 次の行を指す
			c.moveToNext();
		}
		// The beans hold values already read from the cursor, so they stay usable after it is
		// closed.
		c.close();
		return list;
	}

	/**
	 * Runs a plain SELECT * with the same filter and disp_order ordering; join_flg is never set on
	 * the beans it returns.
	 */
	public ArrayList<StamprallyInfoBean> select(SQLiteDatabase db,
			String[] keyColumns, String[] keyValues) {
		LogWrapper.d(LOG_TAG, "select");
		String sql = SELECT;

		// 条件指定
		sql = sql + this.createWhere(keyColumns);

		// 表示順指定
		sql = sql + " ORDER BY " + KEY_DISP_ORDER;
		LogWrapper.i(LOG_TAG, "sql :" + sql);
		// 返り値
		ArrayList<StamprallyInfoBean> list = new ArrayList<StamprallyInfoBean>();
		// SQLクエリーを実行
		Cursor c = db.rawQuery(sql, keyValues);
		// 先頭行を指す
		c.moveToFirst();
		// 行数分ループ
		for (int i = 0, count = c.getCount(); i < count; i++) {
			StamprallyInfoBean data = new StamprallyInfoBean();
			data.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
			data.setHidden(c.getInt(c.getColumnIndex(KEY_HIDDEN)));
			data.setDataStatus((int)c.getLong(c.getColumnIndex(KEY_DATA_STATUS)));
			data.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
			data.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
			data.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			data.setSummary(c.getString(c.getColumnIndex(KEY_SUMMARY)));
			data.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
			data.setValidStart(c.getString(c.getColumnIndex(KEY_VALID_START)));
			data.setValidEnd(c.getString(c.getColumnIndex(KEY_VALID_END)));
			data.setArea(c.getString(c.getColumnIndex(KEY_AREA)));
			data.setIndication(c.getString(c.getColumnIndex(KEY_INDICATION)));
			data.setCheckpointCount(c.getInt(c.getColumnIndex(KEY_CHECKPOINT_NUM)));
			data.setHashtag(c.getString(c.getColumnIndex(KEY_HASHTAG)));
			data.setStamprallyType(c.getInt(c.getColumnIndex(KEY_STAMPRALLY_TYPE)));
			data.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			list.add(data);
			// 次の行を指す
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * 一覧用
	 *
	 * @param db
	 * @param bean
	 */
	public void insertForList(SQLiteDatabase db, StamprallyInfoBean bean) {
		LogWrapper.d(LOG_TAG, "insertForList");
		// Binding is by position: ++i makes the first index 1, which matches SQLite's 1-based
		// placeholders, and each bind must keep the column order of INSERT_LIST.
		SQLiteStatement insertStmt = db.compileStatement(INSERT_LIST);
		int i = 0;
		// bindString rejects null, so each string getter used here must return a value; a bean
		// with no summary, for example, fails before the statement runs.
		insertStmt.bindString(++i, bean.getStamprallyId());
		insertStmt.bindLong(++i, bean.getHidden());
		insertStmt.bindLong(++i, bean.getDataStatus());
		insertStmt.bindString(++i, bean.getLangCode());
		insertStmt.bindLong(++i, bean.getDispOrder());
		insertStmt.bindString(++i, bean.getName());
		insertStmt.bindString(++i, bean.getSummary());
		insertStmt.bindString(++i, bean.getValidStart());
		insertStmt.bindString(++i, bean.getValidEnd());
		insertStmt.bindString(++i, bean.getArea());
		insertStmt.bindString(++i, bean.getIndication());
		insertStmt.bindLong(++i, bean.getCheckpointCount());
		insertStmt.bindString(++i, bean.getUpdateDate());
		// No check is made for an existing row with this id; the caller chooses between this
		// method and updateForList.
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 詳細用
	 *
	 * @param db
	 * @param bean
	 */
	public void insert(SQLiteDatabase db, StamprallyInfoBean bean) {
		LogWrapper.d(LOG_TAG, "insert");
		// Follows the pattern of insertForList, but over INSERT_DETAIL, with description, hash_tag
		// and stamprally_type added at positions 8, 14 and 15.
		SQLiteStatement insertStmt = db.compileStatement(INSERT_DETAIL);
		int i = 0;
		insertStmt.bindString(++i, bean.getStamprallyId());
		insertStmt.bindLong(++i, bean.getHidden());
		insertStmt.bindLong(++i, bean.getDataStatus());
		insertStmt.bindString(++i, bean.getLangCode());
		insertStmt.bindLong(++i, bean.getDispOrder());
		insertStmt.bindString(++i, bean.getName());
		insertStmt.bindString(++i, bean.getSummary());
		insertStmt.bindString(++i, bean.getDescription());
		insertStmt.bindString(++i, bean.getValidStart());
		insertStmt.bindString(++i, bean.getValidEnd());
		insertStmt.bindString(++i, bean.getArea());
		insertStmt.bindString(++i, bean.getIndication());
		insertStmt.bindLong(++i, bean.getCheckpointCount());
		insertStmt.bindString(++i, bean.getHashtag());
		insertStmt.bindLong(++i, bean.getStamprallyType());
		insertStmt.bindString(++i, bean.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * 一覧用
	 *
	 * @param db
	 * @param bean
	 */
	public void updateForList(SQLiteDatabase db, StamprallyInfoBean bean) {
		LogWrapper.d(LOG_TAG, "updateForList");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_LIST);
		int i = 0;
		updateStmt.bindLong(++i, bean.getHidden());
		updateStmt.bindLong(++i, bean.getDataStatus());
		updateStmt.bindString(++i, bean.getLangCode());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.bindString(++i, bean.getName());
		updateStmt.bindString(++i, bean.getSummary());
		updateStmt.bindString(++i, bean.getValidStart());
		updateStmt.bindString(++i, bean.getValidEnd());
		updateStmt.bindString(++i, bean.getArea());
		updateStmt.bindString(++i, bean.getIndication());
		updateStmt.bindLong(++i, bean.getCheckpointCount());
		updateStmt.bindString(++i, bean.getUpdateDate());
		// The id is bound last because its placeholder is in the WHERE, after all the SET
		// placeholders; if no row has this id, nothing changes.
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * 詳細用
	 *
	 * @param db
	 * @param bean
	 */
	public void update(SQLiteDatabase db, StamprallyInfoBean bean) {
		LogWrapper.d(LOG_TAG, "update");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_DETAIL);
		int i = 0;
		updateStmt.bindLong(++i, bean.getHidden());
		updateStmt.bindLong(++i, bean.getDataStatus());
		updateStmt.bindString(++i, bean.getLangCode());
		updateStmt.bindLong(++i, bean.getDispOrder());
		updateStmt.bindString(++i, bean.getName());
		updateStmt.bindString(++i, bean.getSummary());
		updateStmt.bindString(++i, bean.getDescription());
		updateStmt.bindString(++i, bean.getValidStart());
		updateStmt.bindString(++i, bean.getValidEnd());
		updateStmt.bindString(++i, bean.getArea());
		updateStmt.bindString(++i, bean.getIndication());
		updateStmt.bindLong(++i, bean.getCheckpointCount());
		updateStmt.bindString(++i, bean.getHashtag());
		updateStmt.bindLong(++i, bean.getStamprallyType());
		updateStmt.bindString(++i, bean.getUpdateDate());
		// Position 16 is the WHERE id; a bean whose id has no row leaves the table unchanged.
		updateStmt.bindString(++i, bean.getStamprallyId());
		updateStmt.execute();
		updateStmt.close();
	}

	public void insertDataStatus(SQLiteDatabase db, String stamprallyId, int data_status){
		LogWrapper.d(LOG_TAG, "insertDataStatus");
		SQLiteStatement insertStmt = db.compileStatement(INSERT_DATA_STATUS);
		int i = 0;
		// The bind order is data_status first and then the id, which follows the column order of
		// INSERT_DATA_STATUS, not the order of this method's parameters.
		insertStmt.bindLong(++i, data_status);
		insertStmt.bindString(++i, stamprallyId);
		insertStmt.execute();
		insertStmt.close();
	}

	public void updateDataStatus(SQLiteDatabase db, String stamprallyId, int data_status){
		LogWrapper.d(LOG_TAG, "updateDataStatus");
		SQLiteStatement updateStmt = db.compileStatement(UPSATE_DATA_STATUS);
		int i = 0;
		// data_status is bound before the id because its placeholder comes first, in the SET, with
		// the id in the WHERE.
		updateStmt.bindLong(++i, data_status);
		updateStmt.bindString(++i, stamprallyId);
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * Writes status unchanged to hidden for one id; selectHiddenFlag reads it back.
	 */
	public void updateHiddenFlag(SQLiteDatabase db, String stamprallyId, int status){
		LogWrapper.d(LOG_TAG, "updateHiddenFlag");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_HIDDEN_FLAG);
		int i = 0;
		updateStmt.bindLong(++i, status);
		updateStmt.bindString(++i, stamprallyId);
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * Applies status to every row; for example, 1 on a table of five rallies sets hidden to 1 on
	 * all five.
	 */
	public void updateHiddenFlagAll(SQLiteDatabase db, int status) {
		LogWrapper.d(LOG_TAG, "updateHiddenFlagAll");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_HIDDEN_FLAG_ALL);
		int i = 0;
		updateStmt.bindLong(++i, status);
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * Uses select filtered by stamprally_id and returns hidden from the first row. When no row has
	 * that id, defaultVal is returned, so selectHiddenFlag(db, "x", 0) for an unknown "x" gives 0.
	 */
	public int selectHiddenFlag(SQLiteDatabase db, String stamprallyId, int defaultVal){
		LogWrapper.d(LOG_TAG, "selectHiddenFlag");
		List<StamprallyInfoBean> list = this.select(db,
				new String[] {KEY_STAMPRALLY_ID},
				new String[] {stamprallyId});

		int hidden = defaultVal;
		if(list.size() > 0){
			StamprallyInfoBean bean = list.get(0);
			hidden = bean.getHidden();
		}

		return hidden;

	}

	/**
	 * Rows that share a disp_order value have no defined order among themselves in either reader,
	 * since the ORDER BY uses only disp_order.
	 */
	public void updateDispOrder(SQLiteDatabase db, String stamprallyId, int dispOrder) {
		LogWrapper.d(LOG_TAG, "updateDispOrder");
		SQLiteStatement updateStmt = db.compileStatement(UPDATE_DISP_ORDER);
		int i = 0;
		updateStmt.bindLong(++i, dispOrder);
		updateStmt.bindString(++i, stamprallyId);
		updateStmt.execute();
		updateStmt.close();
	}
}
