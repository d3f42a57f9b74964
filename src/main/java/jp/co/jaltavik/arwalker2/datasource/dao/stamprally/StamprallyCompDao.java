/*
 * Keeps stamp rally ids in the stamprally_comp table, using only its stamprally_id column. select
 * returns the matching ids as strings, insert adds one id, and deleteActiveCourseId removes rows
 * by id. Each call works on a database the caller has opened and compiles and closes its own
 * statement or cursor.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリー完了情報データアクセスオブジェクト.
 */
public class StamprallyCompDao extends BaseDao {
    private static String LOG_TAG = StamprallyCompDao.class.getSimpleName();

    // テーブル名
    public static String TABLE_NAME = "stamprally_comp";

    // カラム定義
    public static final String KEY_STAMPRALLY_ID = "stamprally_id";

    /**
     * The trailing space keeps the table name apart from the text that createWhere appends.
     */
    private static String SELECT = "SELECT * FROM " + TABLE_NAME + " ";
    private static String INSERT = "INSERT INTO " + TABLE_NAME + " (" + KEY_STAMPRALLY_ID + " ) VALUES(?)";
    private static String DELETE = "DELETE FROM " + TABLE_NAME + " WHERE " + KEY_STAMPRALLY_ID + " = ?";

    public StamprallyCompDao (){
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID});
    }

    /**
     * 指定された条件に該当する完了スタンプラリーIDを返す.
     * @param db SQLiteDatabaseオブジェクト
     * @param columns 取得対象条件の項目名リスト(例 [stamprally_id])
     * @param value 取得対象条件の値リスト(例 [A00001])
     * @return 完了スタンプラリーID
     */
    public ArrayList<String> select(SQLiteDatabase db, String[] columns, String[] value) {

        LogWrapper.d(LOG_TAG, "select");
        ArrayList<String> ret = new ArrayList<String>();
        Cursor c = null;

        String sql = SELECT + createWhere(columns);
        // The finally block closes the cursor even if a read throws. Because c starts as null,
        // close is skipped when rawQuery itself fails.
        try {
            c = db.rawQuery(sql, value);
            c.moveToFirst();

            int count = c.getCount();

            for (int i = 0; i < count; i++) {
                // Ids are added in cursor order, and duplicates are kept.
                ret.add(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
                c.moveToNext();
            }
        }
        finally {
            if (c != null) c.close();
        }
        return ret;
    }

    /**
     * 指定された完了スタンプラリーIDを登録する.
     * @param db SQLiteDatabaseオブジェクト
     * @param courseId 登録するスタンプラリーID
     */
    public void insert(SQLiteDatabase db, String courseId) {
        LogWrapper.d(LOG_TAG, "insert");

        SQLiteStatement insertStmt = db.compileStatement(INSERT);

        int index = 0;
        // The id fills the single placeholder. A null courseId makes bindString throw
        // IllegalArgumentException.
        insertStmt.bindString(++index, courseId);
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * 指定された完了スタンプラリーIDを削除する.
     * @param db SQLiteDatabaseオブジェクト
     * @param courseId 削除対象完了スタンプラリーID
     */
    public void deleteActiveCourseId(SQLiteDatabase db, String courseId){
        LogWrapper.d(LOG_TAG, "deleteActiveCourseId");

        SQLiteStatement deleteStmt = db.compileStatement(DELETE);

        int index=0;
        deleteStmt.bindString(++index, courseId);
        // Deletes every row with this id. An id with no row deletes nothing and raises no error.
        deleteStmt.execute();
        deleteStmt.close();
    }
}
