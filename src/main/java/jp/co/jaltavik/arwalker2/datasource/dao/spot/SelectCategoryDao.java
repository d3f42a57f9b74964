/*
 * Stores and reads the category IDs kept in the use_category table, one ID per row. select returns
 * just the spot_category_id strings of rows matching the caller's WHERE columns and args, and
 * insert adds one ID; both work on the caller's open database.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.spot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * カテゴリ選択情報DB<br>
 */
public class SelectCategoryDao extends BaseDao {

	/** ログ出力用TAG */
	private static final String			LOG_TAG		= SelectCategoryDao.class.getSimpleName();

	/** テーブル名 */
	public static String				TABLE_NAME	= "use_category";

	// テーブルキー：カテゴリID
	public static final String			KEY_CATEGORY_ID	= "spot_category_id";
	/** SELECTクエリ */
	private static String	SELECT		= "SELECT * FROM " + SelectCategoryDao.TABLE_NAME;
	/** INSERTクエリ */
	private static String	INSERT		= "INSERT INTO "
			+ SelectCategoryDao.TABLE_NAME + " (" + KEY_CATEGORY_ID + " ) VALUES(?)";

	/**
	 * コンストラクタ
	 */
	public SelectCategoryDao() {
		// スーパークラスのコンストラクタ呼び出し
		super(TABLE_NAME, new String[] { KEY_CATEGORY_ID });
	}
	
	/**
	 * SELECT実行
	 */
	public List<String> select(SQLiteDatabase db, String[] columns, String[] args) {
		LogWrapper.d(LOG_TAG, "select");
		
		// WHERE句作成
		String query = SELECT;
		// The WHERE text that BaseDao builds from columns is appended, and args are bound to its
		// placeholders in order.
		query = query + this.createWhere(columns);
		
		// SELECT実行
		List<String> list = new ArrayList<String>();
		Cursor c = db.rawQuery(query, args);
		// Exactly getCount() rows are read starting from the first, so no match gives an empty
		// list.
		c.moveToFirst();
		int cnt = c.getCount();
		for(int i = 0; i < cnt; i++) {
			list.add(c.getString(c.getColumnIndex(KEY_CATEGORY_ID)));
			c.moveToNext();
		}
		c.close();
		
		return list;
	}
	
	/**
	 * INSERT実行
	 * @param category_id	カテゴリID
	 */
	public void insert(SQLiteDatabase db, String category_id) {
		LogWrapper.d(LOG_TAG, "insert");
		
		SQLiteStatement insertStmt = db.compileStatement(INSERT);
		int index = 0;
		// The single placeholder is number 1, as SQLite counts from 1.
		index++; insertStmt.bindString(index, category_id);
		insertStmt.execute();
		insertStmt.close();
	}
}
