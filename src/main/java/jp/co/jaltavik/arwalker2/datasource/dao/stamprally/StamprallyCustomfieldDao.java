/*
 * Maps rows of the stamprally_free table to StamprallyCustomfieldBean objects and back. Each row
 * carries a stamp rally id, a display order, a style, a title, a description and an image. select
 * builds its WHERE clause with the inherited createWhere and copies each result row into a bean.
 * insert binds all six fields. update finds one row by stamprally_id together with disp_order and
 * rewrites the other four. The caller owns the open SQLiteDatabase passed in.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーカスタムフィールド情報データアクセスオブジェクト.
 */
public class StamprallyCustomfieldDao extends BaseDao{
    private static final String LOG_TAG = StamprallyCustomfieldDao.class.getSimpleName();

    // テーブル名
    public static String TABLE_NAME = "stamprally_free";

    // カラム定義
    public static final String KEY_STAMPRALLY_ID = "stamprally_id";
    public static final String KEY_DISP_ORDER    = "disp_order";
    public static final String KEY_STYLE         = "style";
    public static final String KEY_TITLE         = "title";
    public static final String KEY_DESCRIPTION   = "description";
    public static final String KEY_IMAGE         = "image";

    // SQL命令
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;
    /**
     * The order of this column list is the bind order that insert uses.
     */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID + ", " + KEY_DISP_ORDER + ", "
            + KEY_STYLE + ", " + KEY_TITLE + ", "
            + KEY_DESCRIPTION + ", " + KEY_IMAGE + " ) VALUES(?, ?, ?, ?, ?, ?)";
    /**
     * Matching on both stamprally_id and disp_order limits an update to the entry at that
     * position. update never changes the id or the order itself.
     */
    private static String UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + KEY_STYLE + " = ?, "
            + KEY_TITLE + " = ?, "
            + KEY_DESCRIPTION + " = ?, "
            + KEY_IMAGE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID + " = ? AND " + KEY_DISP_ORDER + " = ?";

    /**
     * Only stamprally_id goes to BaseDao as the key column, while UPDATE matches on stamprally_id
     * and disp_order.
     */
    public StamprallyCustomfieldDao(){
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID});
    }

    /**
     * 指定された条件に該当するカスタムフィールド情報を返す.
     * @param db SQLiteDatabaseオブジェクト
     * @param columns 取得対象条件の項目名リスト(例 [stamprally_id, disp_order])
     * @param value 取得対象条件の値リスト(例 [A00001, 1])
     * @return カスタムフィールド情報リスト
     */
    public List<StamprallyCustomfieldBean> select(SQLiteDatabase db, String[] columns, String[] value) {

        LogWrapper.d(LOG_TAG, "select");

        String sql = SELECT;
        // The value array is passed to rawQuery as bind arguments for the ? placeholders, in
        // order, e.g. columns [stamprally_id, disp_order] with values [A00001, 1].
        sql = sql + createWhere(columns);
        List<StamprallyCustomfieldBean> list = new ArrayList<StamprallyCustomfieldBean>();
        Cursor c = db.rawQuery(sql , value);
        // An empty result gives count 0, so nothing is read and an empty list is returned.
        c.moveToFirst();
        int count = c.getCount();
        for (int i = 0; i < count; i++) {
            StamprallyCustomfieldBean data = new StamprallyCustomfieldBean();
            data.setStamprallyId(c.getString(c.getColumnIndex(KEY_STAMPRALLY_ID)));
            // disp_order and style are read as long and cast to int, which keeps only the low 32
            // bits of larger values.
            data.setDispOrder((int)c.getLong(c.getColumnIndex(KEY_DISP_ORDER)));
            data.setStyle((int)c.getLong(c.getColumnIndex(KEY_STYLE)));
            data.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
            data.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
            data.setImage(c.getString(c.getColumnIndex(KEY_IMAGE)));

            list.add(data);
            c.moveToNext();
        }
        c.close();

        return list;
    }

    /**
     * 指定されたカスタムフィールド情報を登録する.
     * @param db SQLiteDatabaseオブジェクト
     * @param data 登録するカスタムフィールド情報
     */
    public void insert(SQLiteDatabase db, StamprallyCustomfieldBean data){
        LogWrapper.d(LOG_TAG, "insert");

        // Title, description and image are bound with bindString, so each must be non-null or
        // Android throws IllegalArgumentException.
        SQLiteStatement insertStmt = db.compileStatement(INSERT);

        int index = 0;
        insertStmt.bindString(++index, data.getStamprallyId());
        insertStmt.bindLong(++index, data.getDispOrder());
        insertStmt.bindLong(++index, data.getStyle());
        insertStmt.bindString(++index, data.getTitle());
        insertStmt.bindString(++index, data.getDescription());
        insertStmt.bindString(++index, data.getImage());
        insertStmt.execute();
        insertStmt.close();
    }

    /**
     * 指定されたカスタムフィールド情報を更新する.
     * @param db SQLiteDatabaseオブジェクト
     * @param data 更新するカスタムフィールド情報
     */
    public void update(SQLiteDatabase db, StamprallyCustomfieldBean data) {
        LogWrapper.d(LOG_TAG, "update");

        SQLiteStatement updateStmt = db.compileStatement(UPDATE);

        int index = 0;
        // The four SET values are bound first, then stamprally_id and disp_order for the two WHERE
        // placeholders, in the order they appear in UPDATE.
        updateStmt.bindLong(++index, data.getStyle());
        updateStmt.bindString(++index, data.getTitle());
        updateStmt.bindString(++index, data.getDescription());
        updateStmt.bindString(++index, data.getImage());
        updateStmt.bindString(++index, data.getStamprallyId());
        updateStmt.bindLong(++index, data.getDispOrder());
        // If no row matches that id and order, execute changes nothing and raises no error.
        updateStmt.execute();
        updateStmt.close();
    }
}
