/*
 * Manages the spot_category table, where each row is a category in one language with a display
 * order, name, image path and update date. selectParent treats a row whose main_category_id is
 * NULL as a parent; child rows point at their parent through that column. Every select method
 * sorts by disp_order and maps rows to SpotCategoryBean. The parent insert and update paths never
 * write main_category_id, and the child paths do. updateDispOrder changes only one category's
 * ordering.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スポットカテゴリ格納DB<br>
 */
public class SpotCategoryDao extends BaseDao {

	/** ログ出力用TAG */
	private static final String			LOG_TAG					= SpotCategoryDao.class.getSimpleName();

	/** テーブル名 */
	public static String				TABLE_NAME				= "spot_category";

	// テーブルキー：カテゴリID
	public static final String			KEY_SPOT_CATEGORY_ID	= "spot_category_id";

	// テーブルキー：メインカテゴリID
	public static final String			KEY_MAIN_CATEGORY_ID	= "main_category_id";

	// テーブルキー：表示順
	public static final String			KEY_DISP_ORDER			= "disp_order";

	// テーブルキー：言語コード
	public static final String			KEY_LANG_CODE			= "lang_code";

	// テーブルキー：名称
	public static final String			KEY_NAME				= "name";

	// テーブルキー：画像パス
	public static final String			KEY_IMAGE				= "image";

	// テーブルキー：更新日時
	public static final String			KEY_UPDATE_DATE			= "update_date";

	/** SELECTクエリ */
	private static String				SELECT					= "SELECT * FROM " + SpotCategoryDao.TABLE_NAME;

	/** SELECTクエリ：親カテゴリ */
	private static String				SELECT_PARENT			= "SELECT * FROM " + SpotCategoryDao.TABLE_NAME + " WHERE " + KEY_MAIN_CATEGORY_ID + " IS NULL";

	/** SELECTクエリ：カテゴリグループ */
	private static String				SELECT_GROUP			= "SELECT * FROM " + SpotCategoryDao.TABLE_NAME;

	/** INSERTクエリ：親カテゴリ */
	private static String				INSERT_PARENT			= "INSERT INTO " + SpotCategoryDao.TABLE_NAME + " (" + KEY_SPOT_CATEGORY_ID + ", " + KEY_DISP_ORDER + ", " + KEY_LANG_CODE + ", " + KEY_NAME + ", " + KEY_IMAGE + ", " + KEY_UPDATE_DATE
																		+ " ) VALUES(?, ?, ?, ?, ?, ?)";
	/** INSERTクエリ：子カテゴリ */
	private static String				INSERT_CHILD			= "INSERT INTO " + SpotCategoryDao.TABLE_NAME + " (" + KEY_SPOT_CATEGORY_ID + ", " + KEY_MAIN_CATEGORY_ID + ", " + KEY_DISP_ORDER + ", " + KEY_LANG_CODE + ", " + KEY_NAME + ", " + KEY_IMAGE + ", " + KEY_UPDATE_DATE
																		+ " ) VALUES(?, ?, ?, ?, ?, ?, ?)";

	/** UPDATEクエリ：親カテゴリ */
	private static String				UPDATE_PARENT			= "UPDATE " + SpotCategoryDao.TABLE_NAME + " SET " + KEY_DISP_ORDER + " = ?, " + KEY_LANG_CODE + " = ?, " + KEY_NAME + " = ?, " + KEY_IMAGE + " = ?, " + KEY_UPDATE_DATE + " = ? WHERE " + KEY_SPOT_CATEGORY_ID
																		+ " = ?";

	/** UPDATEクエリ：子カテゴリ */
	private static String				UPDATE_CHILD			= "UPDATE " + SpotCategoryDao.TABLE_NAME + " SET " + KEY_MAIN_CATEGORY_ID + " = ?, " + KEY_DISP_ORDER + " = ?, " + KEY_LANG_CODE + " = ?, " + KEY_NAME + " = ?, " + KEY_IMAGE + " = ?, " + KEY_UPDATE_DATE
																		+ " = ? WHERE " + KEY_SPOT_CATEGORY_ID + " = ?";

	/** UPDATEクエリ：表示順 */
	private static String				UPDATE_DISP_ORDER		= "UPDATE " + SpotCategoryDao.TABLE_NAME + " SET " + KEY_DISP_ORDER + " = ? WHERE " + KEY_SPOT_CATEGORY_ID + " = ?";

	/**
	 * コンストラクタ
	 */
	public SpotCategoryDao() {
		// スーパークラスのコンストラクタ呼び出し
		super(TABLE_NAME, new String[] { KEY_SPOT_CATEGORY_ID });
	}

	/**
	 * SELECT実行
	 */
	public List<SpotCategoryBean> select(SQLiteDatabase db, String[] columns, String[] args) {
		LogWrapper.d(LOG_TAG, "select");

		// WHERE句作成
		String query = SELECT;
		// ORDER BY must come after the WHERE text from BaseDao, and it returns rows in ascending
		// display order.
		query = query + this.createWhere(columns);
		query = query + " ORDER BY " + KEY_DISP_ORDER;

		// SELECT実行
		List<SpotCategoryBean> spots = new ArrayList<SpotCategoryBean>();
		Cursor c = db.rawQuery(query, args);
		// Exactly getCount() rows are read from the first, so an empty result gives an empty list.
		c.moveToFirst();
		int cnt = c.getCount();
		for (int i = 0; i < cnt; i++) {
			SpotCategoryBean spotCategoryBean = new SpotCategoryBean();
			spotCategoryBean.setSpotCategoryId(c.getString(c.getColumnIndex(KEY_SPOT_CATEGORY_ID)));
			// For a parent row main_category_id is NULL and getString returns null, so the bean's
			// main category ID is null.
			spotCategoryBean.setMainCategoryId(c.getString(c.getColumnIndex(KEY_MAIN_CATEGORY_ID)));
			spotCategoryBean.setDispOrder(c.getInt(c.getColumnIndex(KEY_DISP_ORDER)));
			spotCategoryBean.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
			spotCategoryBean.setName(c.getString(c.getColumnIndex(KEY_NAME)));
			spotCategoryBean.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));
			spotCategoryBean.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));
			spots.add(spotCategoryBean);
			c.moveToNext();
		}
		c.close();

		return spots;
	}

	/**
	 * 親カテゴリSELECT実行
	 */
	public List<SpotCategoryBean> selectParent(SQLiteDatabase db, String langCode) {
		LogWrapper.d(LOG_TAG, "selectParent");

		String query = SELECT_PARENT;
		// The language filter is joined with AND because SELECT_PARENT already has a WHERE; for
		// "en" the query is SELECT * FROM spot_category WHERE main_category_id IS NULL AND
		// lang_code = ? ORDER BY disp_order.
		query = query + " AND " + KEY_LANG_CODE + " = ?";
		query = query + " ORDER BY " + KEY_DISP_ORDER;

		// SELECT実行
		List<SpotCategoryBean> beans = new ArrayList<SpotCategoryBean>();
		// String.valueOf turns a null language code into the text "null", bound as an ordinary
		// string.
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(langCode) });
		cur.moveToFirst();
		int cnt = cur.getCount();
		for (int i = 0; i < cnt; i++) {
			SpotCategoryBean spotCategoryBean = new SpotCategoryBean();
			spotCategoryBean.setSpotCategoryId(cur.getString(cur.getColumnIndex(KEY_SPOT_CATEGORY_ID)));
			spotCategoryBean.setMainCategoryId(cur.getString(cur.getColumnIndex(KEY_MAIN_CATEGORY_ID)));
			spotCategoryBean.setDispOrder(cur.getInt(cur.getColumnIndex(KEY_DISP_ORDER)));
			spotCategoryBean.setLangCode(cur.getString(cur.getColumnIndex(KEY_LANG_CODE)));
			spotCategoryBean.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
			spotCategoryBean.setImage(cur.getString(cur.getColumnIndex(KEY_IMAGE)));
			spotCategoryBean.setUpdateDate(cur.getString(cur.getColumnIndex(KEY_UPDATE_DATE)));
			beans.add(spotCategoryBean);
			cur.moveToNext();
		}
		cur.close();

		return beans;
	}

	/**
	 * カテゴリグループSELECT実行
	 */
	public List<SpotCategoryBean> selectGroup(SQLiteDatabase db, String langCode) {
		LogWrapper.d(LOG_TAG, "selectGroup");

		String query = SELECT_GROUP;
		// SELECT_GROUP has no WHERE of its own, so this one starts it; parents and children of the
		// language come back in one list sorted only by disp_order, and each bean's main category
		// ID tells them apart.
		query = query + " WHERE " + KEY_LANG_CODE + " = ?";
		query = query + " ORDER BY " + KEY_DISP_ORDER;

		// SELECT実行
		List<SpotCategoryBean> beans = new ArrayList<SpotCategoryBean>();
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(langCode) });
		cur.moveToFirst();
		for (int i = 0, count = cur.getCount(); i < count; i++) {
			SpotCategoryBean spotCategoryBean = new SpotCategoryBean();
			spotCategoryBean.setSpotCategoryId(cur.getString(cur.getColumnIndex(KEY_SPOT_CATEGORY_ID)));
			spotCategoryBean.setMainCategoryId(cur.getString(cur.getColumnIndex(KEY_MAIN_CATEGORY_ID)));
			spotCategoryBean.setDispOrder(cur.getInt(cur.getColumnIndex(KEY_DISP_ORDER)));
			spotCategoryBean.setLangCode(cur.getString(cur.getColumnIndex(KEY_LANG_CODE)));
			spotCategoryBean.setName(cur.getString(cur.getColumnIndex(KEY_NAME)));
			spotCategoryBean.setImage(cur.getString(cur.getColumnIndex(KEY_IMAGE)));
			spotCategoryBean.setUpdateDate(cur.getString(cur.getColumnIndex(KEY_UPDATE_DATE)));
			beans.add(spotCategoryBean);
			cur.moveToNext();
		}
		cur.close();

		return beans;
	}

	/**
	 * INSERT実行：親カテゴリ
	 */
	public void insertParent(SQLiteDatabase db, SpotCategoryBean data) {
		LogWrapper.d(LOG_TAG, "insertParent");

		SQLiteStatement insertStmt = db.compileStatement(INSERT_PARENT);
		// Placeholders follow INSERT_PARENT's column order: ID, display order, language, name,
		// image, update date; main_category_id is not listed, so the row gets that column's
		// default.
		int index = 0;
		index++;
		insertStmt.bindString(index, data.getSpotCategoryId());
		index++;
		// The int display order is widened to long for bindLong.
		insertStmt.bindLong(index, data.getDispOrder());
		index++;
		insertStmt.bindString(index, data.getLangCode());
		index++;
		insertStmt.bindString(index, data.getName());
		index++;
		insertStmt.bindString(index, data.getImage());
		index++;
		insertStmt.bindString(index, data.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * INSERT実行：子カテゴリ
	 */
	public void insertChild(SQLiteDatabase db, SpotCategoryBean data) {
		LogWrapper.d(LOG_TAG, "insertChild");

		SQLiteStatement insertStmt = db.compileStatement(INSERT_CHILD);
		int index = 0;
		// INSERT_CHILD has the parent ID as its second column, so everything after the category ID
		// sits one placeholder later than in insertParent.
		index++;
		insertStmt.bindString(index, data.getSpotCategoryId());
		index++;
		// A child must carry a non-null main category ID, as Android's bindString rejects null.
		insertStmt.bindString(index, data.getMainCategoryId());
		index++;
		insertStmt.bindLong(index, data.getDispOrder());
		index++;
		insertStmt.bindString(index, data.getLangCode());
		index++;
		insertStmt.bindString(index, data.getName());
		index++;
		insertStmt.bindString(index, data.getImage());
		index++;
		insertStmt.bindString(index, data.getUpdateDate());
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * UPDATE実行：親カテゴリ
	 */
	public void updateParent(SQLiteDatabase db, SpotCategoryBean data) {
		LogWrapper.d(LOG_TAG, "updateParent");

		SQLiteStatement updateStmt = db.compileStatement(UPDATE_PARENT);
		// SET values are bound first in statement order and the category ID for the WHERE clause
		// last, as placeholder 6; main_category_id is left as it is.
		int index = 0;
		index++;
		updateStmt.bindLong(index, data.getDispOrder());
		index++;
		updateStmt.bindString(index, data.getLangCode());
		index++;
		updateStmt.bindString(index, data.getName());
		index++;
		updateStmt.bindString(index, data.getImage());
		index++;
		updateStmt.bindString(index, data.getUpdateDate());
		index++;
		updateStmt.bindString(index, data.getSpotCategoryId());
		// If no row has this category ID, the statement changes nothing.
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * UPDATE実行：子カテゴリ
	 */
	public void updateChild(SQLiteDatabase db, SpotCategoryBean data) {
		LogWrapper.d(LOG_TAG, "updateChild");

		SQLiteStatement updateStmt = db.compileStatement(UPDATE_CHILD);
		// Same as updateParent, but with main_category_id as placeholder 1, so a child can be
		// moved to another parent; the category ID lands at placeholder 7.
		int index = 0;
		index++;
		updateStmt.bindString(index, data.getMainCategoryId());
		index++;
		updateStmt.bindLong(index, data.getDispOrder());
		index++;
		updateStmt.bindString(index, data.getLangCode());
		index++;
		updateStmt.bindString(index, data.getName());
		index++;
		updateStmt.bindString(index, data.getImage());
		index++;
		updateStmt.bindString(index, data.getUpdateDate());
		index++;
		updateStmt.bindString(index, data.getSpotCategoryId());
		updateStmt.execute();
		updateStmt.close();
	}

	/**
	 * UPDATE実行：表示順
	 */
	public void updateDispOrder(SQLiteDatabase db, String spotCategoryId, int dispOrder) {
		LogWrapper.d(LOG_TAG, "updateDispOrder");

		SQLiteStatement updateStmt = db.compileStatement(UPDATE_DISP_ORDER);
		// The display order is placeholder 1 and the category ID placeholder 2; every row with
		// that ID gets the new order.
		int index = 0;
		index++;
		updateStmt.bindLong(index, dispOrder);
		index++;
		updateStmt.bindString(index, spotCategoryId);
		updateStmt.execute();
		updateStmt.close();
	}

}
