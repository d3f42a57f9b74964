/*
 * Maps rows of the complete table to CompleteBean objects and back. select adds the WHERE clause
 * from the inherited createWhere to a SELECT *, runs it with the caller's values as bind
 * arguments, and copies each row into a bean. insert and update each compile a statement, bind the
 * bean's fields in placeholder order and execute it. The caller supplies the open SQLiteDatabase,
 * and no method here opens or closes it or starts a transaction.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 完了情報データアクセスオブジェクト.
 */
public class CompleteDao extends BaseDao {

    public static String LOG_TAG = CompleteDao.class.getSimpleName();

    // テーブル名
    public static String TABLE_NAME = "complete";

    // カラム定義
    public static final String KEY_STAMPRALLY_ID  = "stamprally_id";
    public static final String KEY_LANG_CODE      = "lang_code";
    public static final String KEY_COMPLETE_TYPE  = "complete_type";
    public static final String KEY_POINT_VALUE    = "point_value";
    public static final String KEY_POINT_DESC     = "point_desc";
    public static final String KEY_WEBSITE        = "website";
    public static final String KEY_UPDATE_DATE    = "update_date";

    // SQL命令
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;
    /**
     * The order of this column list sets the bind order in insert: id, language, type, point
     * value, point description, website, update date.
     */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID + ", " + KEY_LANG_CODE + ", "
            + KEY_COMPLETE_TYPE + ", " + KEY_POINT_VALUE + ", "
            + KEY_POINT_DESC + ", " + KEY_WEBSITE + ", "
            + KEY_UPDATE_DATE + " ) VALUES(?, ?, ?, ?, ?, ?, ?)";
    /**
     * The WHERE placeholder comes after the six SET values, so update binds stamprally_id as
     * parameter 7. Rows match on stamprally_id alone, so every row with that id gets the same
     * values, lang_code included.
     */
    private static String UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + KEY_LANG_CODE + " = ?, "
            + KEY_COMPLETE_TYPE + " = ?, "
            + KEY_POINT_VALUE + " = ?, "
            + KEY_POINT_DESC + " = ?, "
            + KEY_WEBSITE + " = ?, "
            + KEY_UPDATE_DATE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID + " = ?";

    /**
     * Passes the table name, with stamprally_id as the only key column, to BaseDao.
     */
    public CompleteDao (){
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID});
    }

    /**
     * 指定された条件に該当する完了情報を返す.
     * @param db SQLiteDatabaseオブジェクト
     * @param fieldNames 取得対象条件の項目名リスト(例 [stamprally_id, lang_code])
     * @param valueNames 取得対象条件の値リスト(例 [A00001, ko])
     * @return 完了情報
     */
    public List<CompleteBean> select(SQLiteDatabase db, String[] fieldNames, String[] valueNames) {

        LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        // valueNames go to rawQuery as bind arguments for the ? placeholders in sql, in order, so
        // they must line up with the clause built from fieldNames, e.g. [stamprally_id, lang_code]
        // with [A00001, ko].
        sql = sql + createWhere(fieldNames);
        List<CompleteBean> list = new ArrayList<CompleteBean>();
        Cursor c = db.rawQuery(sql , valueNames);
        // For an empty result moveToFirst returns false, but count is then 0, so the loop reads
        // nothing and an empty list is returned.
        c.moveToFirst();
        int count = c.getCount();
        LogWrapper.i(LOG_TAG, "sql:" + sql);
        LogWrapper.i(LOG_TAG, "count:" + count);

        for (int i = 0; i < count; i++) {
            CompleteBean data = new CompleteBean();
            data.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
            data.setLangCode(c.getString(c.getColumnIndex(KEY_LANG_CODE)));
            // Integer columns are read as long and cast to int, which keeps only the low 32 bits
            // of a value outside the int range.
            data.setCompleteType((int)c.getLong(c.getColumnIndex(KEY_COMPLETE_TYPE)));
            data.setPointValue((int)c.getLong(c.getColumnIndex(KEY_POINT_VALUE)));
            data.setPointDesc(c.getString(c.getColumnIndex(KEY_POINT_DESC)));
            data.setWebsite(c.getString(c.getColumnIndex(KEY_WEBSITE)));
            data.setUpdateDate(c.getString(c.getColumnIndex(KEY_UPDATE_DATE)));

            list.add(data);
            LogWrapper.i(LOG_TAG, "StamprallyId : " + data.getStamprallyId()
                    + ", CompleteType : "+ data.getCompleteType());
            // Moves forward once per pass, so the loop visits exactly count rows.
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * 指定された完了情報を登録する.
     * @param db SQLiteDatabaseオブジェクト
     * @param data 挿入対象の完了情報
     */
    public void insert(SQLiteDatabase db, CompleteBean data){
        LogWrapper.d(LOG_TAG,"insert");
        int index=0;
        // A new statement is compiled on each call and closed after execute. Android's bindString
        // throws IllegalArgumentException on null, so every string field of data must be non-null.
        SQLiteStatement insertStmt = db.compileStatement(INSERT);
        insertStmt.bindString(++index, data.getStamprallyId());
        insertStmt.bindString(++index, data.getLangCode());
        insertStmt.bindLong(++index, data.getCompleteType());
        insertStmt.bindLong(++index, data.getPointValue());
        insertStmt.bindString(++index, data.getPointDesc());
        insertStmt.bindString(++index, data.getWebsite());
        insertStmt.bindString(++index, data.getUpdateDate());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * 指定された完了情報を更新する.
     * @param db SQLiteDatabaseオブジェクト
     * @param data 更新対象の完了情報
     */
    public void update(SQLiteDatabase db, CompleteBean data){
        LogWrapper.d(LOG_TAG,"update");
        // The index is pre-incremented, so the first bind uses 1, as SQLite parameter indexes
        // start at 1.
        int index=0;
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);
        updateStmt.bindString(++index, data.getLangCode());
        updateStmt.bindLong(++index, data.getCompleteType());
        updateStmt.bindLong(++index, data.getPointValue());
        updateStmt.bindString(++index, data.getPointDesc());
        updateStmt.bindString(++index, data.getWebsite());
        updateStmt.bindString(++index, data.getUpdateDate());
        // The id fills the WHERE placeholder after the six SET values. If no row has that id,
        // execute changes nothing and raises no error.
        updateStmt.bindString(++index, data.getStamprallyId());
        updateStmt.execute();
        updateStmt.close();
    }

}
