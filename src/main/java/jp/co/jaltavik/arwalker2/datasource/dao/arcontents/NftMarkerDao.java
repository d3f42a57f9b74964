/*
 * Stores the three string fields of an ar_nft_marker row per content_id and converts them to and
 * from NftMarkerBean. select runs SELECT * with the clause createWhere builds for the given
 * columns and binds value as the query arguments. It copies each row into a new bean. insert and
 * update compile a statement per call, bind the bean's strings by 1-based position and execute it.
 * In all three methods the column marker_fset2 is carried in the bean's MarkerFset3 property, so a
 * rename of either must be made in select, insert and update together.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.arcontents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.NftMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class NftMarkerDao extends BaseDao {

    public  static final String KEY_CONTENT_ID  = "content_id";
    public  static final String KEY_MARKER_FSET = "marker_fset";
    public  static final String KEY_MARKER_FSET2 = "marker_fset2";

    public  static final String KEY_MARKER_ISET = "marker_iset";

    private static String LOG_TAG        = NftMarkerDao.class.getSimpleName();

    public static String TABLE_NAME = "ar_nft_marker";
    private static String SELECT = "SELECT * FROM "+TABLE_NAME;
    private static String INSERT = "INSERT INTO " + TABLE_NAME + " (content_id, marker_fset, marker_fset2, marker_iset ) VALUES(?, ?, ?, ?)";
    private static String UPDATE = "UPDATE " + TABLE_NAME + " SET marker_fset = ?, marker_fset2 = ?, marker_iset = ? WHERE content_id = ?";

    /*
     * コンストラクタ
     */
    public NftMarkerDao(){
        // BaseDao receives the table name, with content_id as the only key column.
        super(TABLE_NAME, new String[] {KEY_CONTENT_ID});
    }

    /**
     * 引数の条件をもとにテーブルを検索して結果をBeanのﾘｽﾄとして返します
     *
     * @param db          SQLiteDatabase
     * @param key          条件カラム名の配列
     * @param value        条件値配列
     *
     * @return BeanのListが返ります
     */
    public List<NftMarkerBean> select(SQLiteDatabase db, String key[], String value[]){
        LogWrapper.d(LOG_TAG, "select");

        String sql = SELECT;
        sql += createWhere(key);


        List<NftMarkerBean> list = new ArrayList<NftMarkerBean>();
        // The value array supplies, in order, the arguments for the placeholders in the built
        // WHERE text.
        Cursor c = db.rawQuery(sql, value);
        // If the result is empty, count is 0 and the loop never reads from the cursor, so an empty
        // list is returned.
        c.moveToFirst();
        int count = c.getCount();
        for( int i = 0; i < count; i++ ){

            NftMarkerBean bean = new NftMarkerBean();
            bean.setContentId( c.getString(c.getColumnIndex(NftMarkerDao.KEY_CONTENT_ID)) );
            bean.setMarkerFset( c.getString(c.getColumnIndex(NftMarkerDao.KEY_MARKER_FSET)) );
            // The marker_fset2 column is stored through setMarkerFset3; insert and update read it
            // back through getMarkerFset3.
            bean.setMarkerFset3( c.getString(c.getColumnIndex(NftMarkerDao.KEY_MARKER_FSET2)) );
            bean.setMarkerIset( c.getString(c.getColumnIndex(NftMarkerDao.KEY_MARKER_ISET)) );

            list.add(bean);
            c.moveToNext();
        }

        c.close();

        return list;
    }

    /**
     * テーブルにのINSERTを実行します
     *
     * @param db        SQLiteDatabase
     * @param bean      INSERTするBean
     */
    public void insert(SQLiteDatabase db, NftMarkerBean bean){
        LogWrapper.d(LOG_TAG, "insert");

        SQLiteStatement insertStmt = db.compileStatement(INSERT);

        int count = 0;
        // Indexes run from 1 to 4 in the INSERT column order; bindString rejects null, so every
        // string on the bean must be set before insert.
        insertStmt.bindString(++count, bean.getContentId());
        insertStmt.bindString(++count, bean.getMarkerFset());
        insertStmt.bindString(++count, bean.getMarkerFset3());

        insertStmt.bindString(++count, bean.getMarkerIset());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * テーブルの１件に対しUPDATEを実行します
     *
     * @param db        SQLiteDatabase
     * @param bean      UPDATEするBean
     */
    public void update(SQLiteDatabase db, NftMarkerBean bean){

        LogWrapper.d(LOG_TAG,  "update");

        SQLiteStatement updateStmt = db.compileStatement(UPDATE);

        int count = 0;
        // The three SET values take indexes 1 to 3 and content_id takes 4 for the WHERE clause; an
        // id with no matching row updates nothing.
        updateStmt.bindString(++count, bean.getMarkerFset());
        updateStmt.bindString(++count, bean.getMarkerFset3());

        updateStmt.bindString(++count, bean.getMarkerIset());
        updateStmt.bindString(++count, bean.getContentId());
        updateStmt.execute();
        updateStmt.close();
    }
}
