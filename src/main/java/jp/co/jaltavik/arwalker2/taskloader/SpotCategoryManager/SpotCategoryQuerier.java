/*
 * Writes a list of spot categories into the local category store for the current app language, or
 * deletes the categories returned for that language together with their subcategories. Both
 * methods return a task error code, 0 on success and 12 when a store operation inside the try
 * throws.
 */
package jp.co.jaltavik.arwalker2.taskloader.SpotCategoryManager;

import android.content.Context;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.helper.CategoryDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.ITaskErrorCode;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class SpotCategoryQuerier implements ITaskErrorCode{

    private static final String LOG_TAG = SpotCategoryQuerier.class.getSimpleName();

    /**
     * スポットカテゴリ情報をDBに格納
     * @param _context
     * @param _spotCategoryList
     * @return TaskErrorCode
     */
    public static int updateSpotCatedoryDB(Context _context, ArrayList<SpotCategoryBean> _spotCategoryList){
        CategoryDataHelper cdHelper = new CategoryDataHelper(_context);
        // DB更新
        int result = 12;  // 内部処理エラー

        try {
            cdHelper.updateAll(_spotCategoryList, CheckLocale.getCurrentAppLanguage(_context));
            result = 0; // 成功
        }catch (Exception e){
            LogWrapper.e(LOG_TAG,e.toString(),e);
        }

        return result;
    }

    /**
     * スポットカテゴリ情報をDBから削除
     * @param _context
     * @return TaskErrorCode
     */
    public static int deleteSpotCatedoryDB(Context _context){
        int result = 0;
        LogWrapper.d(LOG_TAG,"deleteSpotCatedoryDB");
        CategoryDataHelper cdHelper = new CategoryDataHelper(_context);

        // Only the categories returned for the current app language are iterated below.
        final ArrayList<SpotCategoryBean> dbList = (ArrayList<SpotCategoryBean>) cdHelper.getData(CheckLocale.getCurrentAppLanguage(_context));

        try {
            for(SpotCategoryBean data : dbList){
                cdHelper.delete(data.getSpotCategoryId());
                cdHelper.setSelectState(data.getSpotCategoryId(), false);
                LogWrapper.d(LOG_TAG,"Delete:" + data.getSpotCategoryId());

                // Subcategories are walked one level deep through getSpotCategoryList, and each
                // has its select state cleared after deletion, the same as its parent.
                for(SpotCategoryBean subData : data.getSpotCategoryList()){
                    LogWrapper.d(LOG_TAG,"Delete:" + subData.getSpotCategoryId());
                    cdHelper.delete(subData.getSpotCategoryId());
                    cdHelper.setSelectState(subData.getSpotCategoryId(), false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();

            // An exception stops the loop partway, so deletions made before it remain while 12 is
            // returned.
            result = 12;  // 内部処理エラー
        }

        return result;
    }
}
