/*
 * Stores and reads spot categories and their selection state in SQLite through SpotCategoryDao and
 * SelectCategoryDao. Parent categories are upserted by spot_category_id alone, and subcategories
 * by the pair of main_category_id and spot_category_id. Selection is kept as rows in a separate
 * table, where the presence of a row for an id means that category is selected. Each public method
 * takes the shared database from DatabaseFactory, runs its work inside one transaction when it
 * writes, and closes the database in a finally block, so the private helpers that take a
 * SQLiteDatabase must only be called inside such a block. The read methods rebuild the
 * parent/child tree and set each bean's selected flag from the selection table.
 */
package jp.co.jaltavik.arwalker2.datasource.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.RelSpotCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SelectCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.dao.spot.SpotCategoryDao;
import jp.co.jaltavik.arwalker2.datasource.db.DatabaseFactory;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * カテゴリデータ取得クラス
 */
public class CategoryDataHelper extends BaseDataHelper {

    private static final String LOG_TAG = CategoryDataHelper.class.getSimpleName();

    /**
     * Used only by delete(). It removes the category row but leaves any row in the selection table
     * that has the same id.
     */
    private static final String SPOT_CATEGORY_DELETE = "DELETE FROM " +
                                SpotCategoryDao.TABLE_NAME +
                                " WHERE spot_category_id = ?";

    /**
     * カテゴリーDAO
     */
    private SpotCategoryDao spotCategoryDao;
    /**
     * 選択カテゴリーDAO
     */
    private SelectCategoryDao selectCategoryDao;

    /**
     * Kept only so getSpotCategoryCount can ask CheckLocale for the current app language.
     */
    private Context mContext;

    /**
     * コンストラクタ
     */
    public CategoryDataHelper(Context context) {
        super(context);
        mContext = context;
        spotCategoryDao = new SpotCategoryDao();
        selectCategoryDao = new SelectCategoryDao();
    }

    /**
     * カテゴリ一覧データをDBに書き込む
     * @param categoryList カテゴリ一覧
     */
    public void setData(ArrayList<SpotCategoryBean> categoryList) {
        LogWrapper.i(LOG_TAG, "setData");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // 取得したカテゴリ一覧をDBに登録する。
            for (SpotCategoryBean data : categoryList) {
                // Each parent is written before its subcategories. If a DAO throws,
                // setTransactionSuccessful is never reached, so endTransaction rolls back every
                // upsert and every selection change made by this call.
                setCategory(db, data);

                // Every parent passed here must carry a non-null subcategory list, because the
                // list is iterated directly.
                for (SpotCategoryBean subData : data.getSpotCategoryList()) {
                    setSubCategory(db, subData);
                }
                LogWrapper.d(LOG_TAG, "selected:" + data.getName());
            }
            // Selection is rewritten only after all the upserts. It replaces the whole selection
            // table with the flags carried in categoryList, subcategories included.
            setSelectStateAll(db, categoryList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * カテゴリ一覧データをDBに書き込む
     * @param categoryList カテゴリ一覧
     */
    public void setMainData(List<SpotCategoryBean> categoryList) {
        LogWrapper.i(LOG_TAG, "setData");

        boolean selected;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // 取得したカテゴリ一覧をDBに登録する。
            for (SpotCategoryBean data : categoryList) {
                // Only parents are upserted here, and their subcategory lists are ignored.
                setCategory(db, data);
                selected = data.isSelected();
                // Selection changes one id at a time instead of being replaced, so selection rows
                // for categories that are not in the list are kept.
                setSelectState(db, data.getSpotCategoryId(), selected);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * カテゴリ一覧データをDBに書き込む
     * @param categoryList カテゴリ一覧
     */
    public void setSubData(List<SpotCategoryBean> categoryList) {
        LogWrapper.i(LOG_TAG, "setData");

        boolean selected;
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // 取得したカテゴリ一覧をDBに登録する。
            for (SpotCategoryBean data : categoryList) {
                // Each entry is upserted as a subcategory, matched on both its main and its spot
                // category id, and then its own selection row is added or removed.
                setSubCategory(db, data);
                selected = data.isSelected();
                setSelectState(db, data.getSpotCategoryId(), selected);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * カテゴリ一覧データをDBに書き込む（選択状態は除く）
     * @param categoryList カテゴリ一覧
     */
    public void setDataNoUpdateState(List<SpotCategoryBean> categoryList) {

        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // 取得したカテゴリ一覧をDBに登録する。
            for (SpotCategoryBean data : categoryList) {
                // Performs the same upserts as setData but never touches the selection table, so
                // stored selections survive the refresh.
                setCategory(db, data);
                for (SpotCategoryBean subData : data.getSpotCategoryList()) {
                    setSubCategory(db, subData);
                }
            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Single-category form of setDataNoUpdateState: it writes one parent and its subcategories in
     * one transaction and leaves selection untouched.
     */
    public void setDataListNoUpdateState(SpotCategoryBean data) {
        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            setCategory(db, data);
            for (SpotCategoryBean subData : data.getSpotCategoryList()) {
                setSubCategory(db, subData);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Upserts parents only. Subcategory lists on the beans are not written, and selection is not
     * changed.
     */
    public void setMainDataListNoUpdateState(List<SpotCategoryBean> categoryList) {
        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // 取得したカテゴリ一覧をDBに登録する。
            for (SpotCategoryBean data : categoryList) {
                setCategory(db, data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Upserts one parent category without its subcategories and without its selection state.
     */
    public void setMainDataNoUpdateState(SpotCategoryBean data) {
        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            setCategory(db, data);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Upserts each entry as a subcategory and leaves the selection rows as they are.
     */
    public void setSubDataListNoUpdateState(List<SpotCategoryBean> categoryList) {
        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            for (SpotCategoryBean subData : categoryList) {
                setSubCategory(db, subData);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Upserts one subcategory alone, matched on its main and spot category id.
     */
    public void setSubDataNoUpdateState(SpotCategoryBean data) {
        LogWrapper.i(LOG_TAG, "setDataNoUpdateState");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            setSubCategory(db, data);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Runs the private setSelectState in a transaction of its own, for toggling a single category.
     */
    public void setSelectState(String categoryId, boolean selected) {
        LogWrapper.i(LOG_TAG, "setSelectState");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            setSelectState(db, categoryId, selected);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * メインカテゴリ一覧をDBに登録する
     * @param db SQLite Database
     * @param category メインカテゴリ一覧
     * @return  true : 成功
     */
    private boolean setCategory(SQLiteDatabase db, SpotCategoryBean category) {

        // The match is on spot_category_id alone, so the count sees any row with that id, whatever
        // its main_category_id or lang_code. A count of 0 inserts a new parent row and anything
        // else updates, so repeated calls with the same bean never insert twice.
        int count = spotCategoryDao.count(db, new String[]{"spot_category_id"},
                new String[]{category.getSpotCategoryId()});
        LogWrapper.i(LOG_TAG, "count : " + count);

        if (count == 0) {
            spotCategoryDao.insertParent(db, category);
        } else {
            spotCategoryDao.updateParent(db, category);
        }

        // Always returns true, and every caller ignores the value.
        return true;
    }

    /**
     * サブカテゴリ一覧をDBに登録する。
     * @param db SQLiteDatabase
     * @param category サブカテゴリ
     * @return true : 成功
     */
    private boolean setSubCategory(SQLiteDatabase db, SpotCategoryBean category) {

        // Subcategories are matched on both ids. For example, if sub S is stored under parent P1,
        // the count for S under P2 is 0, so a second row for S is inserted.
        int count = spotCategoryDao.count(db, new String[]{"main_category_id", "spot_category_id"},
                new String[]{category.getMainCategoryId(), category.getSpotCategoryId()});
        LogWrapper.i(LOG_TAG, "count : " + count);

        if (count == 0) {
            spotCategoryDao.insertChild(db, category);
        } else {
            spotCategoryDao.updateChild(db, category);
        }

        return true;

    }

    /**
     * カテゴリの選択状態をDBに登録する。
     * @param db SQLiteDatabase
     * @param categoryList カテゴリ一覧
     * @return true : 成功
     */
    private boolean setSelectStateAll(SQLiteDatabase db, ArrayList<SpotCategoryBean> categoryList) {

        // 先にDBに登録されている選択状態を削除する。
        selectCategoryDao.delete(db, null, null);
        // The table was emptied just before, so the result is exactly the ids flagged here. Parent
        // A selected, with sub B selected and sub C not, yields rows for A and B, and any earlier
        // selection of C or of categories outside the list is gone.
        for (SpotCategoryBean category : categoryList) {
            LogWrapper.d(LOG_TAG, "setDataState:" + category.getSpotCategoryId());
            if (category.isSelected()) {
                selectCategoryDao.insert(db, category.getSpotCategoryId());
            }
            // As in setData, each parent's subcategory list must be non-null.
            for (SpotCategoryBean subCategory : category.getSpotCategoryList()) {
                if (subCategory.isSelected()) {
                    selectCategoryDao.insert(db, subCategory.getSpotCategoryId());
                }
                LogWrapper.d(LOG_TAG, "selected:" + subCategory.getName());
            }
        }

        return true;
    }

    /**
     * カテゴリの選択状態をDBに登録する。
     * @param db SQLiteDatabase
     * @param categoryId カテゴリID
     * @param selected カテゴリの選択状態 選択:true 非選択:false
     * @return true : 成功
     */
    private boolean setSelectState(SQLiteDatabase db, String categoryId, boolean selected) {
        // result is never set to false, so this always returns true.
        boolean result = true;

        // Checking the count first means this path never adds a second row for an id. Selecting an
        // id that is already selected (count 1) inserts nothing, and deselecting an id whose count
        // is 0 issues no delete.
        int selectedCount = selectCategoryDao.count(db, new String[]{"spot_category_id"},
                new String[]{categoryId});
        if (selected) {
            if (selectedCount == 0) {
                selectCategoryDao.insert(db, categoryId);
            }
        } else {
            if (selectedCount > 0) {
                selectCategoryDao.delete(db, new String[] {"spot_category_id"},
                        new String[] {categoryId});
            }
        }

        return result;
    }

    /**
     * カテゴリ一覧をDBに登録する。
     * (すでに登録しているデータは削除し、選択状態も削除する)
     * @param categoryList カテゴリ一覧。
     * @param lang 言語コード
     */
    public void updateAll(ArrayList<SpotCategoryBean> categoryList, String lang) {
        LogWrapper.i(LOG_TAG, "updateAll Start");

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // まずは登録済みのデータを検索
            List<SpotCategoryBean> delCategoryIdList = spotCategoryDao.select(db,
                    new String[]{"lang_code"}, new String[]{lang});

            // Every row whose lang_code equals lang is removed together with its selection rows.
            // Deletion is by spot_category_id only, so rows with the same id under another
            // language are removed as well.
            if ((delCategoryIdList != null) && (delCategoryIdList.size() > 0)) {
                // すでにDBに登録されているデータは削除する。
                for (SpotCategoryBean category : delCategoryIdList) {
                    selectCategoryDao.delete(db, new String[]{"spot_category_id"},
                            new String[]{category.getSpotCategoryId()});
                    spotCategoryDao.delete(db, new String[]{"spot_category_id"},
                            new String[]{category.getSpotCategoryId()});
                    LogWrapper.d(LOG_TAG, "delete category id:" + category.getSpotCategoryId());
                }
            }

            // Rows are inserted without a count check, since the deletion above has already
            // cleared the ids stored for this language. Here, unlike setData, a null subcategory
            // list is allowed.
            for (SpotCategoryBean category : categoryList) {
                LogWrapper.d(LOG_TAG, "insert category id:" + category.getSpotCategoryId()
                        + "/" + category.getName());
                spotCategoryDao.insertParent(db, category);

                if (category.getSpotCategoryList() != null) {
                    for (SpotCategoryBean subCategory : category.getSpotCategoryList()) {
                        LogWrapper.d(LOG_TAG, "insert sub category id:" + subCategory.getSpotCategoryId() + "/" + subCategory.getName());
                        spotCategoryDao.insertChild(db, subCategory);
                    }
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // The exception is logged and rethrown. Because setTransactionSuccessful was not
            // reached, endTransaction rolls back both the deletions and the insertions.
            LogWrapper.e(LOG_TAG, e.toString(), e);
            throw e;
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        LogWrapper.d(LOG_TAG, "updateAll End");
    }

    /**
     * カテゴリ情報取得。
     * @param lang 言語
     * @return カテゴリ一覧。
     */
    public List<SpotCategoryBean> getData(String lang) {
        LogWrapper.d(LOG_TAG, "getData:" + lang);

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();
        List<SpotCategoryBean> categoryList=null;


        // The transaction is never marked successful. Only reads happen inside it, so the rollback
        // on endTransaction discards nothing.
        db.beginTransaction();
        try {
            // 親カテゴリを取得する。
            categoryList = spotCategoryDao.selectParent(db, lang);

            if (categoryList.size() > 0) {
                for (SpotCategoryBean spotCategoryBean : categoryList) {
                    LogWrapper.d(LOG_TAG, "getData parent Category:" + spotCategoryBean.getSpotCategoryId());
                    // Children are found by main_category_id equal to the parent's id. The cast
                    // throws if the DAO returns a List that is not an ArrayList, and a parent with
                    // no children keeps whatever list the bean already held.
                    List<SpotCategoryBean> subCategoryList = spotCategoryDao.select(db, new String[]{"main_category_id"},
                            new String[]{spotCategoryBean.getSpotCategoryId()});

                    if (subCategoryList.size() > 0) {
                        spotCategoryBean.setSpotCategoryList((ArrayList<SpotCategoryBean>)subCategoryList);
                    }

                }
            }

            for (SpotCategoryBean spotCategoryBean : categoryList) {
                // 選択済カテゴリかを確認する。
                LogWrapper.d(LOG_TAG, "getData Selected Category ?:" + spotCategoryBean.getSpotCategoryId());
                // One query runs per parent and one per subcategory. A category counts as selected
                // when at least one selection row holds its id, and the flag is always
                // overwritten, so a stale true on a bean is cleared.
                List<String> selectedIdList = selectCategoryDao.select(db, new String[]{"spot_category_id"},
                        new String[]{spotCategoryBean.getSpotCategoryId()});
                LogWrapper.d(LOG_TAG, "Selected category size:" + selectedIdList.size());
                if (selectedIdList.size() > 0) {
                    LogWrapper.d(LOG_TAG, "select state:true, " + spotCategoryBean.getSpotCategoryId());
                    spotCategoryBean.setSelected(true);
                } else {
                    spotCategoryBean.setSelected(false);
                }

                if (spotCategoryBean.getSpotCategoryList() == null) {
                    LogWrapper.w(LOG_TAG, "sub_category_list is null.");
                } else {
                    for (SpotCategoryBean subCategory : spotCategoryBean.getSpotCategoryList()) {
                        List<String> subSelectedIdList = selectCategoryDao.select(db, new String[]{"spot_category_id"},
                                new String[]{subCategory.getSpotCategoryId()});
                        LogWrapper.d(LOG_TAG, "Selected subCategory size:" + subSelectedIdList.size());
                        if (subSelectedIdList.size() > 0) {
                            LogWrapper.d(LOG_TAG, "select state:true, " + subCategory.getSpotCategoryId());
                            subCategory.setSelected(true);
                        } else {
                            subCategory.setSelected(false);
                        }
                    }
                }
            }

        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }

        return categoryList;
    }


    /**
     * 親カテゴリー取得
     */
    public List<SpotCategoryBean> getParentCategories(String lang) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        List<SpotCategoryBean> result;
        // Read-only access: the transaction is not marked successful, and the list from
        // selectParent is returned unchanged.
        db.beginTransaction();
        try {
            // 親カテゴリを取得する。
            result = spotCategoryDao.selectParent(db, lang);
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        return result;
    }

    /**
     * スポットカテゴリ一覧取得
     * @return List<SpotCategoryBean> グループスポットカテゴリ一覧
     */
    public List<SpotCategoryBean> getGroupCategories(String lang) {

        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        List<SpotCategoryBean> categoryList = null;
        try {
            categoryList = spotCategoryDao.selectGroup(db, lang);
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }

        // Rows with an empty main_category_id become groups, and each row whose main_category_id
        // equals a group's id is appended to that group. For rows A (no main), B and C (both with
        // main A), the result is [A] with B and C added to A's list. The result holds groups only,
        // and the scan compares every row with every group.
        List<SpotCategoryBean> retList = new ArrayList<>();
        for (SpotCategoryBean group : categoryList) {
            if (TextUtils.isEmpty(group.getMainCategoryId())) {
                // retGroup is the same object as group, so the beans returned by selectGroup are
                // changed in place instead of copied.
                SpotCategoryBean retGroup = group;
                for (SpotCategoryBean child : categoryList) {
                    if ((!TextUtils.isEmpty(child.getMainCategoryId())) && (child.getMainCategoryId().equals(group.getSpotCategoryId()))) {
                        retGroup.addSpotCategory(child);
                    }
                }
                retList.add(retGroup);
            }
        }

        return retList;
    }

    public SpotCategoryBean getCategory(String categoryId) {
        LogWrapper.d(LOG_TAG, "getCategory");
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        List<SpotCategoryBean> resultList;
        db.beginTransaction();
        try {
            resultList = spotCategoryDao.select(db,
                    new String[]{"spot_category_id"}, new String[]{categoryId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }

        // When several rows share the id, the first one the DAO returns is used. A null or empty
        // result gives null.
        SpotCategoryBean result;
        if (resultList == null) {
            result = null;
        } else if (resultList.size() == 0) {
            result = null;
        } else {
            result = resultList.get(0);
        }

        return result;
    }

    /**
     * カテゴリー情報削除
     * @param categoryId カテゴリーID
     */
    public void delete(String categoryId) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Only the category table is changed. Selection rows for the id stay in place.
            SQLiteStatement deleteStmt = db.compileStatement(SPOT_CATEGORY_DELETE);

            int delNum = 0;
            // SQLite bind indices start at 1, so the pre-increment binds categoryId to the single
            // placeholder.
            deleteStmt.bindString(++delNum, categoryId);

            deleteStmt.execute();
            deleteStmt.close();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    /**
     * Replaces the whole selection table with the selected flags in categoryList and writes no
     * category rows. Every parent's subcategory list must be non-null.
     */
    public void setDataState(ArrayList<SpotCategoryBean> categoryList) {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            setSelectStateAll(db, categoryList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    public void clearSelectState() {
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // Removes the selection rows in the same way setSelectStateAll does before it
            // reinserts, so getData then reports every category as unselected.
            selectCategoryDao.delete(db, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
    }

    public void updateDispOrder(String categoryId, int newDispOrder) {
        LogWrapper.i(LOG_TAG, "updateDispOrder:"
                + categoryId + ",  New Order:" + newDispOrder);
        DatabaseFactory factory = DatabaseFactory.getInstance();
        SQLiteDatabase db = factory.openDatabase();

        db.beginTransaction();
        try {
            // The new order is written through the DAO in a transaction of its own. No other
            // category's order is adjusted here.
            spotCategoryDao.updateDispOrder(db, categoryId, newDispOrder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            factory.closeDatabase();
        }
        LogWrapper.i(LOG_TAG, "updateDispOrder end");
    }

    /**
     * スポットカテゴリー数取得
     * @param categoryId カテゴリーID(空の場合は条件に含めない)
     * @return int スポットカテゴリー数
     */
    public int getSpotCategoryCount(String categoryId) {

        // 選択スポットカテゴリーを取得する
        String select_category_sql = "SELECT spot_category_id, main_category_id, lang_code" +
                " FROM " +
                SpotCategoryDao.TABLE_NAME +
                " WHERE main_category_id IS NULL";
        // The subquery keeps only parent categories (main_category_id IS NULL) and is aliased
        // main_category so the outer query can join and filter on it.
        String select_category_alias = "main_category";
        String select_category =  "(" + select_category_sql + ") AS " + select_category_alias;

        // カウント用SQL
        StringBuilder sb = new StringBuilder();
        String count_column_alias = "COUNT";	// カウント数を取得するカラムのエイリアス
        sb.append("SELECT DISTINCT ").
                append("COUNT" + "(" + select_category_alias + ".spot_category_id) AS " + count_column_alias + " ");
        // The comma join with the relation table counts one per relation row. A parent linked to
        // three relation rows therefore adds 3 to the count, not 1.
        sb.append("FROM " + select_category + ", " + RelSpotCategoryDao.TABLE_NAME);
        sb.append(" WHERE " +
                select_category_alias + ".spot_category_id = " + RelSpotCategoryDao.TABLE_NAME + ".spot_category_id");
        String[] selectionArgs = null;
        // A null or empty id leaves selectionArgs null, so rawQuery gets no bind arguments and the
        // count covers every parent in the current language.
        if (!TextUtils.isEmpty(categoryId)) {   // カテゴリーIDの指定があれば設定
            sb.append(" AND " + select_category_alias + ".spot_category_id = ?");
            selectionArgs = new String[]{categoryId};
        }
        // The language is read from the app setting on every call and written into the SQL text
        // rather than bound as an argument.
        sb.append(" AND " + select_category_alias + ".lang_code = '" + CheckLocale.getCurrentAppLanguage(mContext) + "'");
        String sql = sb.toString();
        LogWrapper.d(LOG_TAG, "sql = [" + sql + "]");

        // カテゴリー数の取得
        final DatabaseFactory factory = DatabaseFactory.getInstance();

        // Only reads are made, so no transaction is opened, but the cursor and the database are
        // still released in finally.
        SQLiteDatabase db = factory.openDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, selectionArgs);

            // An aggregate query without GROUP BY always yields exactly one row, so moveToFirst
            // succeeds. The COUNT column is read as text and parsed back to an int.
            c.moveToFirst();
            return Integer.valueOf(c.getString(c.getColumnIndex(count_column_alias)));
        } finally {
            if (c != null) {
                c.close();
            }
            factory.closeDatabase();
        }
    }
    
    /**
     * 指定日時とカテゴリー情報の日時を比較する。
     * 日時の解析に失敗した場合はtrueを返す。
     */
    public boolean isBefore(String date, String categoryId) {

        // The date comparison itself is done by the inherited isBefore against the category row
        // selected by spot_category_id. This method only maps a parse failure to true, and it logs
        // the warning only when WARN is loggable for this tag.
        boolean isBefore = false;
        try {
            Date xmlDate = UtilDate.strToDate(date);
            if (isBefore(xmlDate, SpotCategoryDao.TABLE_NAME, new String[]{"spot_category_id"}, new String[]{categoryId})) {
                isBefore = true;
            }
        } catch (ParseException e) {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                LogWrapper.w(LOG_TAG, e);
            }
            isBefore = true;
        }

        return isBefore;
    }

}
