/*
 * Base data-access class for one SQLite table: subclasses pass the table name and key columns, and
 * this class supplies counting, inserting, updating and deleting on that table. WHERE clauses come
 * in two forms. createWhere builds a clause with placeholders for raw queries whose values are
 * bound separately. createWhereValue writes the values into the clause for update and delete,
 * which pass no bind arguments. Only the two-argument constructor prepares the count query.
 */
package jp.co.jaltavik.arwalker2.datasource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 基本Dao
 */
public class BaseDao {
	// ログ出力用タグ
	private static final String LGO_TAG = BaseDao.class.getSimpleName();

	/** 対象テーブル名 */
	protected String tableName = "";
	
	/** 主キー */
	protected String[] primaryKeys = null;
	
	/** レコード数取得SQL */
	protected String selectCountSql = "";
	
	/**
	 * コンストラクタ
	 */
	public BaseDao(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * コンストラクタ
	 */
	public BaseDao(String tableName, String[] primaryKeys) {
		this.tableName = tableName;
		this.primaryKeys = primaryKeys;
		// Needs at least one key: a null or empty array throws here. For example, {"channel_id"}
		// on channel_cache gives "SELECT COUNT(channel_id) FROM channel_cache".
		this.selectCountSql = "SELECT COUNT(" + primaryKeys[0] + ") FROM " + tableName;
	}
	
	/**
	 * where句を作成する
	 * @param keyColumns
	 * @return
	 */
	protected String createWhere(String[] keyColumns) {
		LogWrapper.i(LGO_TAG, "createWhere start");

		// 返却値宣言
		String where = "";
		
		// A null key array yields an empty string, so the query runs unfiltered; columns {"a","b"}
		// yield " WHERE a = ? AND b = ?".
		if (keyColumns != null) {
			where = where + " WHERE";
			
			// 主キーの数だけ繰り返す
			for (int i=0; i < keyColumns.length; i++) {
				where = where + " " + keyColumns[i] + " = ?";
				
				// 最後の項目ではない場合
				if (i < keyColumns.length -1) {
					where = where + " AND";
				}
			}
		}
		LogWrapper.i(LGO_TAG, "createWhere end. where : " + where);
		
		return where;
	}
	
	/**
	 * where句を作成する
	 * @param keyColumns
	 * @return
	 */
	protected String createWhereValue(String[] keyColumns, Object[] keyValues) {

		// 返却値宣言
		String where = "";
		
		// No WHERE keyword is added because SQLiteDatabase.update and delete add it themselves.
		// keyValues is read by the same index as keyColumns, so it must be at least as long.
		// Strings are quoted and escaped by sqlEscapeString; Integers are written as they are.
		if (keyColumns != null) {
			
			// 主キーの数だけ繰り返す
			for (int i=0; i < keyColumns.length; i++) {
				// 主キーの型が文字列型の場合
				if (keyValues[i] instanceof String) {
					where = where + " " + keyColumns[i] + " = " + DatabaseUtils.sqlEscapeString((String) keyValues[i]);
				// 主キーの型が数値型の場合
				} else if (keyValues[i] instanceof Integer) {
					where = where + " " + keyColumns[i] + " = " + keyValues[i];
				// 主キーの型が不正な場合
				} else {
					LogWrapper.e(LGO_TAG, "Illegal value instance. value=[" + keyValues[i] + "]");
				}
				
				// 最後の項目ではない場合
				if (i < keyColumns.length -1) {
					where = where + " AND";
				}
			}
		}
		
		return where;
	}
	
	/**
	 * レコード数一を取得する
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 * @return int
	 */
	public int count(SQLiteDatabase db, String[] keyColumns, String[] keyValues) {
		int count = 0;
		
		//　sql文作成
		String sql = this.selectCountSql;
		
		//　where句を作成
		sql += this.createWhere(keyColumns);
		// keyValues bind to the placeholders in keyColumns order, one value per column.
		LogWrapper.i(LGO_TAG, "count sql : " + sql);
		
		// レコード数取得
		Cursor c = db.rawQuery(sql, keyValues);
		// A COUNT query returns exactly one row, so the last row is the result row; the long count
		// is narrowed to int.
		c.moveToLast();
		count = (int)c.getLong(0);
		c.close();
		
		return count;
	}
	
	/**
	 * レコード追加
	 * @param db
	 * @param values
	 */
	public void insert(SQLiteDatabase db, ContentValues values) {
		db.insert(tableName, null, values);
	}
	
	/**
	 * レコード更新
	 * @param db
	 * @param values
	 * @param keyColumns
	 * @param keyValues
	 */
	public void update(SQLiteDatabase db, ContentValues values, String[] keyColumns, Object[] keyValues) {
		// where句作成
		String whereClause = this.createWhereValue(keyColumns, keyValues);
		db.update(tableName, values, whereClause, null);
	}
	
	/**
	 * レコード削除
	 * @param db
	 * @param keyColumns
	 * @param keyValues
	 */
	public void delete(SQLiteDatabase db, String[] keyColumns, Object[] keyValues) {
		// where句作成
		String whereClause = this.createWhereValue(keyColumns, keyValues);
		
		// 削除実行
		db.delete(tableName, whereClause, null);
	}
	
}
