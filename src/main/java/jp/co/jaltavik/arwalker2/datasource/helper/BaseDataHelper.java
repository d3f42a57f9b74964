package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;

import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * ArContentsDataHelperのスーパークラス
 * @see ArContentsDataHelper
 */
public class BaseDataHelper {
    private static final String LOG_TAG = BaseDataHelper.class.getSimpleName();

    /**
     * コンストラクタ.
     * データファクトリのコンテキスト設定をします。
     * @param context Context
     */
    public BaseDataHelper(Context context) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        factory.setContext(context);
    }

    /**
     * ＤＢデータの更新日がＸＭＬファイルの更新日よりも前かチェック.
     * @param xmlDate XMLの更新日
     * @param table 検索テーブル
     * @param key キーカラム
     * @param keyValue キーカラムの値
     * @return 成否
     * @throws ParseException in case of parse date
     */
    protected boolean isBefore(Date xmlDate, String table, String[] key, String[] keyValue)
            throws ParseException {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        try {
            return isBefore(db, xmlDate, table, key, keyValue);

        } finally {
            factory.closeDatabase();
        }
    }

    /**
     * データベースの更新日とデータの更新日を比較する
     * @param db DBインスンタンス
     * @param xmlDate XMLの更新日
     * @param table 更新日を調べるテーブル
     * @param key キーカラム
     * @param keyValue キーカラムの値
     * @return 比較結果
     * @throws ParseException in case of parse date
     */
    protected boolean isBefore(
            SQLiteDatabase db, Date xmlDate, String table, String[] key, String[] keyValue)
            throws ParseException {
        // The result is true when there are no matching rows, or when any row's update_date is
        // strictly older than xmlDate. Equal dates count as not older.
        boolean isBefore = false;
        Cursor c = null;
        String sql = "SELECT * FROM " + table;
        // The key column names are joined into the SQL text, while keyValue must supply one bound
        // value per key in the same order. For example, {"channel_id","content_id"} produces "
        // WHERE channel_id = ? AND content_id = ?".
        if (key != null) {
            sql = sql + createWhere(key);
        }
        LogWrapper.i(LOG_TAG, sql);
        try {
            c = db.rawQuery(sql, keyValue);
            int count = c.getCount();
            if (count == 0) {
                // no data
                LogWrapper.d(LOG_TAG, "isBefore no data.");
                isBefore = true;
            } else {
                c.moveToFirst();
                for (int i = 0; i < count; i++) {
                    String strDate = c.getString(c.getColumnIndex("update_date"));
                    // A row whose date cannot be parsed throws ParseException out of the loop. The
                    // cursor is still closed in finally.
                    Date dbDate = UtilDate.strToDate(strDate);
                    if (dbDate.before(xmlDate)) {
                        isBefore = true;
                    }
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isBefore;
    }

    /**
     * ＤＢデータの画像更新日がＸＭＬファイルの更新日よりも前かチェック.
     * @param xmlDate XMLの更新日
     * @param table 該当のテーブル名
     * @param columns データベース取得用Where条件
     * @param key keyカラムの値
     * @return 成否
     * @throws ParseException in case of parse date
     */
    protected boolean isBeforeImage(Date xmlDate, String table, String columns, String[] key)
            throws ParseException {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        try {
            return isBeforeImage(db, xmlDate, table, columns, key);

        } finally {
            factory.closeDatabase();
        }
    }

    /**
     * データベースの更新日とデータの更新日を比較する.
     * @param db ＤＢインスタンス
     * @param xmlDate XMLの更新日
     * @param table 該当のテーブル名
     * @param columns データベース取得用Where条件
     * @param key keyカラムの値
     * @return 比較結果
     * @throws ParseException in case of parse date
     */
    protected boolean isBeforeImage(
            SQLiteDatabase db, Date xmlDate, String table, String columns, String[] key)
            throws ParseException {
        boolean isBefore = false;
        Cursor c = null;
        String sql = "SELECT * FROM " + table;
        // columns is appended as a raw WHERE clause, so its "?" count must match the length of
        // key.
        if (columns != null) {
            sql = sql + " WHERE " + columns;
        }

        try {
            c = db.rawQuery(sql, key);
            int count = c.getCount();
            if (count == 0) {
                // no data
                LogWrapper.d(LOG_TAG, "isBeforeImage no data.");
                isBefore = true;
            } else {
                c.moveToFirst();
                for (int i = 0; i < count; i++) {
                    // This compares image_update_date rather than update_date, and uses the same
                    // older-or-missing rule.
                    String strDate = c.getString(c.getColumnIndex("image_update_date"));
                    Date dbDate = UtilDate.strToDate(strDate);
                    if (dbDate.before(xmlDate)) {
                        isBefore = true;
                    }
                    c.moveToNext();
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isBefore;
    }

    /**
     * ＳＱＬ用Where句生成.
     * @param keyColumns whereで使用するキーのカラム名
     * @return 生成したWhere句
     */
    protected String createWhere(String[] keyColumns) {
        // A null input gives an empty string, meaning no filter. An empty array gives a bare "
        // WHERE", which is not valid SQL.
        String where = "";
        if (keyColumns != null) {
            where += " WHERE";
            for (int i = 0; i < keyColumns.length; i++) {
                where = where + " " + keyColumns[i] + " = ?";
                if (i < keyColumns.length - 1) {
                    where += " AND";
                }
            }
        }
        return where;
    }
}
