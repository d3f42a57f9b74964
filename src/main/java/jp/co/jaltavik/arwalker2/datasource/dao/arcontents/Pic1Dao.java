/*
 * Keeps one image string per content_id in ar_pic1 and moves it between the table and Pic1Bean.
 * select adds the clause createWhere makes for the given columns to a SELECT of every column. It
 * runs the query with value as arguments and builds one bean per row. insert and update each
 * compile, bind, execute and close a statement in a single call on the caller's database.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.Pic1Bean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class Pic1Dao extends BaseDao {

	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_IMAGE = "image";

	private static final String LOG_TAG = Pic1Dao.class.getSimpleName();

	public static String TABLE_NAME = "ar_pic1";
	private static String SELECT = "SELECT * FROM "+TABLE_NAME;
	private static String INSERT = "INSERT INTO " + TABLE_NAME + " (content_id, image ) VALUES(?, ?)";
	private static String UPDATE = "UPDATE " + TABLE_NAME + " SET image = ? WHERE content_id = ?";

	public Pic1Dao() {
        super(TABLE_NAME, new String[] {KEY_CONTENT_ID});
    }


	/**
	 * 引数の条件をもとにテーブルを検索して結果をBeanのﾘｽﾄとして返します
	 *
	 * @param db		SQLiteDatabase
	 * @param key		条件カラム名の配列
	 * @param value		条件値配列
	 *
	 * @return BeanのListが返ります
	 */
	public List<Pic1Bean> select(SQLiteDatabase db, String key[], String value[]){

		LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        sql += createWhere(key);

		List<Pic1Bean> list = new ArrayList<Pic1Bean>();
		// value fills the placeholders of the built SQL in order, so its length must match what
		// the clause expects.
		Cursor c   =  db.rawQuery(sql, value);

		// An empty result gives a count of 0, and the method returns an empty list.
		c.moveToFirst();
		int count = c.getCount();
		for( int i = 0; i < count; i++ ){

			Pic1Bean bean = new Pic1Bean();
			bean.setContentId( c.getString(c.getColumnIndex(Pic1Dao.KEY_CONTENT_ID)) );
			bean.setImage( c.getString(c.getColumnIndex(Pic1Dao.KEY_IMAGE)) );

			list.add(bean);
			c.moveToNext();
		}

		c.close();

		return list;
	}

	/**
	 * テーブルにのINSERTを実行します
	 *
	 * @param db		SQLiteDatabase
	 * @param bean		INSERTするBean
	 */
	public void insert(SQLiteDatabase db, Pic1Bean bean){

		LogWrapper.d(LOG_TAG, "insert");
	    SQLiteStatement insertStmt = db.compileStatement(INSERT);

	    int count = 0;
	    // content_id is index 1 and image is index 2, matching the INSERT column list; neither may
	    // be null for bindString.
	    insertStmt.bindString(++count, bean.getContentId());
	    insertStmt.bindString(++count, bean.getImage());
	    insertStmt.execute();
	    insertStmt.close();
	}

	/**
	 * テーブルの１件に対しUPDATEを実行します
	 *
	 * @param db		SQLiteDatabase
	 * @param bean		UPDATEするBean
	 */
	public void update(SQLiteDatabase db, Pic1Bean bean){

		LogWrapper.d(LOG_TAG, "update");
	    SQLiteStatement updateStmt = db.compileStatement(UPDATE);

	    int count = 0;
	    // image fills the SET placeholder at index 1 and content_id fills the WHERE placeholder at
	    // index 2.
	    updateStmt.bindString(++count, bean.getImage());
	    updateStmt.bindString(++count, bean.getContentId());
	    updateStmt.execute();
	    updateStmt.close();
	}
}
