/*
 * Maps rows of the sr_pic1 table, holding an image string keyed by stamprally, spot and content
 * id, to StamprallyPic1Bean objects. select runs SELECT * with a WHERE clause from
 * BaseDao.createWhere and copies each row's four columns into a bean. insert and update compile a
 * statement per call, bind the bean values by position, execute it and close it. update changes
 * only the image column of the row matching the three key columns that are also passed to BaseDao.
 */
package jp.co.jaltavik.arwalker2.datasource.dao.stamprally.contents;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyPic1Bean;
import jp.co.jaltavik.arwalker2.datasource.dao.BaseDao;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーマーカー画像情報テーブル用DAOクラス.<br>
 */
public class StamprallyPic1Dao extends BaseDao {

    /** TAG. */
    public static String TAG = StamprallyPic1Dao.class.getSimpleName();

    /** テーブル名  スタンプラリーマーカー画像情報. */
    public static String TABLE_NAME = "sr_pic1";

    /** カラム名 スタンプラリーID. */
    public static final String KEY_STAMPRALLY_ID = "stamprally_id"; // データベース用

    /** カラム名 スポットID. */
    public static final String KEY_SPOT_ID ="spot_id"; // データベース用

    /** カラム名 マーカーID. */
    public static final String KEY_CONTENT_ID = "content_id"; // データベース用

    /** カラム名  イメージ. */
    public static final String KEY_IMAGE = "image"; // データベース用

    /** スタンプラリーマーカー画像情報を取得 SELECT文. */
    private static String SELECT = "SELECT * FROM " + TABLE_NAME;

    /** スタンプラリーマーカー画像情報を作成 INSERT文. */
    private static String INSERT = "INSERT INTO " + TABLE_NAME
            + " (" + KEY_STAMPRALLY_ID
            + ", " + KEY_SPOT_ID
            + ", " + KEY_CONTENT_ID
            + ", " + KEY_IMAGE
            + " )"
            + " VALUES(?, ?, ?, ?)";

    /** スタンプラリーマーカー画像情報を更新 UPDATE文. */
    private static String UPDATE = "UPDATE " + TABLE_NAME
            + " SET " + KEY_IMAGE + " = ?"
            + " WHERE " + KEY_STAMPRALLY_ID + " = ?"
            + " AND " + KEY_SPOT_ID + " = ?"
            + " AND " + KEY_CONTENT_ID + " = ?";

    /**
     * constructor.
     */
    public StamprallyPic1Dao() {

        // The same three key columns form the WHERE clause of UPDATE.
        super(TABLE_NAME, new String[] {KEY_STAMPRALLY_ID, KEY_SPOT_ID, KEY_CONTENT_ID});

    }

    /**
     * Select.
     *
     * @param  db SQLiteDatabase
     * @param  key where key columns
     * @param  condition where values
     * @return StamprallyPic1Bean list
     */
    public List<StamprallyPic1Bean> select(SQLiteDatabase db, String[] key, String[] condition) {
        LogWrapper.d(TAG, "select");


        // condition is passed as rawQuery's selection arguments, so its values must line up in
        // order with the placeholders generated for key.
        String whereSql = createWhere(key);
        String query = SELECT.concat(whereSql);

        List<StamprallyPic1Bean> result = new ArrayList<StamprallyPic1Bean>();

        Cursor cursor = db.rawQuery(query, condition);
        // An empty result gives a count of 0 and an empty list. Otherwise exactly count rows are
        // read, each followed by moveToNext.
        cursor.moveToFirst();
        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {

            StamprallyPic1Bean bean = new StamprallyPic1Bean();
            bean.setStamprallyId(cursor.getString(cursor.getColumnIndex(KEY_STAMPRALLY_ID)));
            bean.setSpotId(cursor.getString(cursor.getColumnIndex(KEY_SPOT_ID)));
            bean.setContentId(cursor.getString(cursor.getColumnIndex(KEY_CONTENT_ID)));
            // The image column is read and written as a string in insert, update and here.
            bean.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));

            result.add(bean);
            cursor.moveToNext();
        }
        // The cursor is closed only if every row was read without an exception.
        cursor.close();

        return result;

    }

    /**
     * insert.
     * @param  db SQLiteDatabase
     * @param  bean StamprallyPic1Bean
     */
    public void insert(SQLiteDatabase db, StamprallyPic1Bean bean) {

        LogWrapper.d(TAG, "insert");


        SQLiteStatement stmt = db.compileStatement(INSERT);

        // Binding starts at position 1 through the pre-increment, and the four binds follow
        // INSERT's column order, with image last at 4. bindString throws if any getter returns
        // null.
        int i = 0;
        stmt.bindString(++i, bean.getStamprallyId());
        stmt.bindString(++i, bean.getSpotId());
        stmt.bindString(++i, bean.getContentId());
        stmt.bindString(++i, bean.getImage());
        stmt.execute();
        stmt.close();

    }

    /**
     * update.
     * @param  db SQLiteDatabase
     * @param  bean StamprallyPic1Bean
     */
    public void update(SQLiteDatabase db, StamprallyPic1Bean bean) {
        LogWrapper.d(TAG, "update");

        SQLiteStatement stmt = db.compileStatement(UPDATE);

        int i = 0;
        // The image fills the single SET placeholder at 1, and the key values fill 2 to 4. If no
        // row has that key, execute changes nothing and raises no error.
        stmt.bindString(++i, bean.getImage());
        stmt.bindString(++i, bean.getStamprallyId());
        stmt.bindString(++i, bean.getSpotId());
        stmt.bindString(++i, bean.getContentId());
        stmt.execute();
        stmt.close();

    }


}
