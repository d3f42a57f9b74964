/*
 * Maps ar_streaming rows, each holding a url and an integer loop flag for a content_id, to
 * StreamingBean objects and back. select appends the clause createWhere builds for the given
 * column names to a SELECT of all columns. It runs the query with value as the arguments and
 * creates one bean per cursor row. insert and update compile their statement on each call, bind
 * the bean's fields by 1-based position, execute it and close it.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StreamingBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class StreamingDao extends BaseDao {

    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_URL = "url";
    public static final String KEY_LOOP_FLAG = "loop_flag";

    private static final String LOG_TAG = StreamingDao.class.getSimpleName();

    public static String TABLE_NAME = "ar_streaming";
    private static String SELECT = "SELECT * FROM "+TABLE_NAME;
    private static String INSERT = "INSERT INTO " + TABLE_NAME + " (content_id, url, loop_flag ) VALUES(?, ?, ?)";
    private static String UPDATE = "UPDATE " + TABLE_NAME + " SET url = ?, loop_flag = ? WHERE content_id = ?";

    public StreamingDao() {
        // The key column array passed to BaseDao holds only content_id.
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
    public List<StreamingBean> select(SQLiteDatabase db, String key[], String value[]){

        LogWrapper.d(LOG_TAG, "select");
        String sql = SELECT;
        sql += createWhere(key);

        List<StreamingBean> list = new ArrayList<StreamingBean>();
        // value is bound, in order, to the placeholders of the assembled SQL.
        Cursor c   =  db.rawQuery(sql, value);

        // No rows means count is 0, so the loop body never runs and an empty list is returned.
        c.moveToFirst();
        int count = c.getCount();
        for( int i = 0; i < count; i++ ){

            StreamingBean bean = new StreamingBean();
            bean.setContentId( c.getString(c.getColumnIndex(StreamingDao.KEY_CONTENT_ID)) );
            bean.setUrl(c.getString(c.getColumnIndex(StreamingDao.KEY_URL)));
            // loop_flag is read with getInt and written with bindLong, so it round-trips as a
            // whole number; columns are found by name, not by position.
            bean.setLoopFlag(c.getInt(c.getColumnIndex(StreamingDao.KEY_LOOP_FLAG)));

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
    public void insert(SQLiteDatabase db, StreamingBean bean){

        LogWrapper.d(LOG_TAG, "insert");
        SQLiteStatement insertStmt = db.compileStatement(INSERT);

        int count = 0;
        // Index 1 is content_id, 2 is url and 3 is loop_flag, in the order of the INSERT column
        // list; bindString needs a non-null id and url.
        insertStmt.bindString(++count, bean.getContentId());
        insertStmt.bindString(++count, bean.getUrl());
        insertStmt.bindLong(++count, bean.getLoopFlag());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * テーブルの１件に対しUPDATEを実行します
     *
     * @param db		SQLiteDatabase
     * @param bean		UPDATEするBean
     */
    public void update(SQLiteDatabase db, StreamingBean bean){

        LogWrapper.d(LOG_TAG, "update");
        SQLiteStatement updateStmt = db.compileStatement(UPDATE);

        int count = 0;
        // url and loop_flag take indexes 1 and 2 for SET, and content_id takes 3 for WHERE; if no
        // row has that id, the statement changes nothing.
        updateStmt.bindString(++count, bean.getUrl());
        updateStmt.bindLong(++count, bean.getLoopFlag());
        updateStmt.bindString(++count, bean.getContentId());
        updateStmt.execute();
        updateStmt.close();
    }
}
