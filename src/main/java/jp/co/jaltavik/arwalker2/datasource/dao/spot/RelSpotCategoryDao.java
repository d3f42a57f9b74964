/*
 * Reads and writes the rel_spot_category table, whose rows pair a spot ID with a spot category ID.
 * select maps raw rows to RelSpotCategoryBean. selectCategory joins through SpotCategoryDao's
 * table to return the full category records of one spot in one language. insert adds a single
 * pair, and insertAll writes every main and sub category of a SpotInfoBean in one multi-row INSERT
 * whose number of value groups is set by its size argument. Each method works on an open
 * SQLiteDatabase handed in by the caller.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.RelSpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スポット - カテゴリ関連格納DB<br>
 */
public class RelSpotCategoryDao extends BaseDao {

	/** ログ出力用TAG */
	private static final String				LOG_TAG									= RelSpotCategoryDao.class.getSimpleName();

	// テーブルキー：スポットID
	public static final String				KEY_SPOT_ID								= "spot_id";

	// テーブルキー：スポットカテゴリID
	public static final String				KEY_SPOT_CATEGORY_ID					= "spot_category_id";

	/** テーブル名 */
	public static String					TABLE_NAME								= "rel_spot_category";
	/** SELECTクエリ */
	private static String					SELECT									= "SELECT * FROM " + RelSpotCategoryDao.TABLE_NAME;
	/** INSERTクエリ */
	private static String					INSERT									= "INSERT INTO " + RelSpotCategoryDao.TABLE_NAME + " (" + KEY_SPOT_ID + ", " + KEY_SPOT_CATEGORY_ID + " ) VALUES(?, ?)";
	/** INSERTクエリ(複数レコード) */
	private static String					INSERT_ALL								= "INSERT INTO " + RelSpotCategoryDao.TABLE_NAME + " (" + KEY_SPOT_ID + ", " + KEY_SPOT_CATEGORY_ID + " ) VALUES ";

	/**
	 * コンストラクタ
	 */
	public RelSpotCategoryDao() {
		// スーパークラスのコンストラクタ呼び出し
		super(TABLE_NAME, new String[] { KEY_SPOT_ID, KEY_SPOT_CATEGORY_ID });
	}

	/**
	 * SELECT実行
	 */
	public List<RelSpotCategoryBean> select(SQLiteDatabase db, String[] columns, String[] args) {
		LogWrapper.d(LOG_TAG, "select");

		// WHERE句作成
		String query = SELECT;
		// The WHERE text that BaseDao builds from columns is appended here, and args are bound in
		// order to the query's placeholders.
		query = query + this.createWhere(columns);

		// SELECT実行
		List<RelSpotCategoryBean> spots = new ArrayList<RelSpotCategoryBean>();
		Cursor c = db.rawQuery(query, args);
		// The cursor is placed on the first row and then read exactly getCount() times, advancing
		// once per row, so an empty result gives an empty list.
		c.moveToFirst();
		int cnt = c.getCount();
		for (int i = 0; i < cnt; i++) {
			RelSpotCategoryBean categoryBean = new RelSpotCategoryBean();
			categoryBean.setSpotId(c.getString(c.getColumnIndex(KEY_SPOT_ID)));
			categoryBean.setCategoryId(c.getString(c.getColumnIndex(KEY_SPOT_CATEGORY_ID)));
			spots.add(categoryBean);
			c.moveToNext();
		}
		c.close();

		return spots;
	}

	/**
	 * スポットに対応付いた全カテゴリをSELECT実行
	 */
	public List<SpotCategoryBean> selectCategory(SQLiteDatabase db, String spot_id, String lang_code) {
		// Alias for the subquery that keeps only this spot's relation rows before the join.
		String TARGET_TABLE = "rel_target_category";
		// SELECT句
		String select = "SELECT DISTINCT " + SpotCategoryDao.TABLE_NAME + ".*";
		// FROM句
		String from = " FROM (SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_SPOT_ID + " IS ?) AS " + TARGET_TABLE;
		// INNER JOIN句
		String innerjoin = " INNER JOIN " + SpotCategoryDao.TABLE_NAME;
		// ON句
		String on = " ON " + TARGET_TABLE + "." + KEY_SPOT_CATEGORY_ID + " IS " + SpotCategoryDao.TABLE_NAME + "." + SpotCategoryDao.KEY_SPOT_CATEGORY_ID;
		// WHERE句
		String where = " WHERE " + SpotCategoryDao.KEY_LANG_CODE + " = ?";

		// For spot "S1" and language "ja" the query reads SELECT DISTINCT spot_category.* FROM
		// (SELECT * FROM rel_spot_category WHERE spot_id IS ?) AS rel_target_category INNER JOIN
		// spot_category ON ... WHERE lang_code = ?; DISTINCT drops repeats when the same pair is
		// stored twice, and IS compares like = except that two NULLs count as equal.
		String query = select + from + innerjoin + on + where;

		// SELECT実行
		List<SpotCategoryBean> beans = new ArrayList<SpotCategoryBean>();
		// Spot ID is bound first and language code second, matching the placeholder order;
		// String.valueOf turns a null argument into the text "null", not a SQL NULL.
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(spot_id), String.valueOf(lang_code) });
		cur.moveToFirst();
		for (int i = 0, count = cur.getCount(); i < count; i++) {
			SpotCategoryBean spotCategoryBean = new SpotCategoryBean();
			spotCategoryBean.setSpotCategoryId(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_SPOT_CATEGORY_ID)));
			spotCategoryBean.setMainCategoryId(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_MAIN_CATEGORY_ID)));
			// disp_order is read as an int, every other column as a string.
			spotCategoryBean.setDispOrder(cur.getInt(cur.getColumnIndex(SpotCategoryDao.KEY_DISP_ORDER)));
			spotCategoryBean.setLangCode(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_LANG_CODE)));
			spotCategoryBean.setName(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_NAME)));
			spotCategoryBean.setImage(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_IMAGE)));
			spotCategoryBean.setUpdateDate(cur.getString(cur.getColumnIndex(SpotCategoryDao.KEY_UPDATE_DATE)));
			beans.add(spotCategoryBean);
			cur.moveToNext();
		}
		cur.close();

		return beans;
	}

	/**
	 * INSERT実行
	 */
	public void insert(SQLiteDatabase db, String spotId, String spotCategoryId) {
		LogWrapper.d(LOG_TAG, "insert");

		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		// SQLite placeholders are numbered from 1, so index is incremented before each bind.
		int index = 0;
		index++;
		insertStmt.bindString(index, spotId);
		index++;
		insertStmt.bindString(index, spotCategoryId);
		insertStmt.execute();
		insertStmt.close();
	}

	/**
	 * INSERT実行
	 */
	public void insertAll(SQLiteDatabase db, SpotInfoBean data, int size) {

		// INSERT句
		String query = INSERT_ALL;
		// With size 3 the query ends "VALUES (?, ?), (?, ?), (?, ?)", six placeholders in all; the
		// comma is added only before the second and later groups.
		for (int i = 0; i < size; i++) {
			if (0 < i) {
				query = query + ", ";
			}
			query = query + "(?, ?)";
		}

		SQLiteStatement insertStmt = db.compileStatement(query);
		int index = 0;
		// size must equal the count of main categories plus all their sub categories, since each
		// gets one pair of spot ID then category ID; for two mains with 3 and 0 subs, size is 5
		// and binding runs main1, its three subs, then main2.
		for (SpotCategoryBean mainCategoryBean : data.getRelSpotCategoryList()) {
			index++;
			insertStmt.bindString(index, data.getSpotId());
			index++;
			insertStmt.bindString(index, mainCategoryBean.getSpotCategoryId());
			for (SpotCategoryBean subCategoryBean : mainCategoryBean.getSpotCategoryList()) {
				index++;
				insertStmt.bindString(index, data.getSpotId());
				index++;
				insertStmt.bindString(index, subCategoryBean.getSpotCategoryId());
			}
		}

		// All the rows go in with this single statement execution.
		insertStmt.execute();
		insertStmt.close();
	}
}
