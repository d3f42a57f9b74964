/*
 * Downloads the spot category list, parses it and mirrors it into the local database.
 * processOnLine clears mSpotCatogoryList, downloads the JSON through SpotCategoryDownloader and
 * parses it. A non-empty list goes through dataProcessing to
 * SpotCategoryQuerier.updateSpotCatedoryDB. An empty list, or a WE201 or NO_DATA result code,
 * deletes the stored categories instead. Any other parse or validation failure returns 6 and
 * leaves the database untouched. When debug logging is on, both the parsed list and what the
 * database then holds for the current app language are logged.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.helper.CategoryDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.SpotCategoryParser;
import jp.co.jaltavik.arwalker2.taskloader.SpotCategoryManager.SpotCategoryDownloader;
import jp.co.jaltavik.arwalker2.taskloader.SpotCategoryManager.SpotCategoryQuerier;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スポットカテゴリ情報を取得するための UtilTaskLoader です。
 */
public class GetSpotCategoryTaskloader extends UtilTaskloader {
    //LOG_TAG
    private static final String LOG_TAG =GetSpotCategoryTaskloader.class.getSimpleName();
	/** TaskLoader ID */
	protected final int taskLoaderID = 200;
	/** レスポンスはスポットカテゴリリスト */
	private ArrayList<SpotCategoryBean> mSpotCatogoryList = null;

	/**
     * コンストラクタ
     *
     * @param pContext コンテキスト
     */
	public GetSpotCategoryTaskloader(final Context pContext) {
		super(pContext);
		mContext = pContext;
	}

	/**
     * スポットカテゴリリストを取得します。
     *
     * @return スポットカテゴリリスト
     */
	@Override
	public ArrayList<SpotCategoryBean> getValue() {
		return this.mSpotCatogoryList;
	}

    @Override
    public int getTaskLoaderID() {
        return this.taskLoaderID;
    }

    /**
     * Only logs; processOnLine downloads without any URL set here.
     */
    public void setTargetUrl() {
        LogWrapper.d(LOG_TAG, "setParameter");
    }


    @Override
    protected int processOnLine() {
        // 9 is the default, and it is still returned on the delete paths below (WE201, NO_DATA or
        // an empty list), since none of them assign rtn. Only empty JSON (5), any other failure
        // code (6) and dataProcessing replace it.
        int rtn = 9;
        LogWrapper.d(LOG_TAG, "processOnLine");
        // Cleared first so getValue cannot return a list from an earlier run when this one fails.
        this.mSpotCatogoryList = null;

        // JSON文字列を取得
        String json = SpotCategoryDownloader.downloadSpotCatogoryJson(this.mContext);

        // A null or empty body gives 5, and nothing in the database is changed.
        if(TextUtils.isEmpty(json)) {
            //通信失敗（レスポンス0byte等）
            rtn = 5;

        } else {
            LogWrapper.d(LOG_TAG, "jsonString:" + json);

            SpotCategoryParser parser = new SpotCategoryParser(this.mContext, json);
            String errorCode = parser.getErrorCode();
            // サーバー側のエラー原因保持
            this.resultData = parser.getResultData();

            if (errorCode.equals("SUCCESS_PARSE")) {
                // パース成功
                LogWrapper.d(LOG_TAG, "parse succeed.");

                //パース成功時、中身のチェックをする
                if (parser.contentValidate() == 0) {
                    //中身のバリデーション成功
                    LogWrapper.d(LOG_TAG, "validate OK");

                    //パース成功時、スポットカテゴリ配列取得
                    this.mSpotCatogoryList = parser.getParseValue();

                } else {
                    //中身のバリデーション失敗
                    LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
                }
            } else {
                //パース失敗
            	LogWrapper.w(LOG_TAG, "parse failed :" + errorCode);
            }

            // スポットカテゴリ情報をDBに保存
            if (this.mSpotCatogoryList == null) {
                // With no list, the server's result code decides the outcome. WE201 and NO_DATA
                // both delete the stored categories, while any other code is treated as an
                // abnormal end and returns 6 without touching the database.
                switch (this.resultData.getCode()) {
                    case "WE201":
                        LogWrapper.d(LOG_TAG, "errorCode.equals(BaseParser.WE201");
                        // スポットカテゴリ情報をデータベースから削除
                        SpotCategoryQuerier.deleteSpotCatedoryDB(this.mContext);
                        break;
                    case "NO_DATA":
                        LogWrapper.d(LOG_TAG, "errorCode.equals(BaseParser.NO_DATA");
                        // スポットカテゴリ情報をデータベースから削除
                        SpotCategoryQuerier.deleteSpotCatedoryDB(this.mContext);
                        break;
                    default:
                        // 異常終了
                        rtn = 6;
                        break;
                }
            } else {
                // A valid but empty list also deletes the stored categories rather than calling
                // dataProcessing.
                if (this.mSpotCatogoryList.size() == 0) {
                    // スポットカテゴリ情報をデータベースから削除
                    SpotCategoryQuerier.deleteSpotCatedoryDB(this.mContext);
                } else {
                    rtn = this.dataProcessing();
                }
            }
        }

        return rtn;
    }

	@Override
    protected int dataProcessing() {
	    // Called only with a non-empty list. The database update's result is returned as is, and
	    // logging runs afterwards whatever that result was.
	    int rtn = SpotCategoryQuerier.updateSpotCatedoryDB(this.mContext, this.mSpotCatogoryList);
	    dispSpotCategoryLog();
	    return rtn;
    }

    /**
     * デバック用、スポットカテゴリ関連情報の表示
     */
	private void dispSpotCategoryLog() {
	    // デバックログ出力のチェック
	    if (LogWrapper.isLog()) {
	        // スポットカテゴリ情報
	        ArrayList<SpotCategoryBean> dataList = this.getValue();
	        LogWrapper.i(LOG_TAG, "getValue");

	        if (dataList == null) {
	            LogWrapper.e(LOG_TAG, "dataList == null");
	        } else {
	            for (int i = 0; i < dataList.size(); i++) {
	                // スポットカテゴリ
	                SpotCategoryBean data = dataList.get(i);
	                LogWrapper.i(LOG_TAG, "spotCategory");
	                LogWrapper.i(LOG_TAG, "spotCategory Id : " +  data.getSpotCategoryId());
	                LogWrapper.i(LOG_TAG, "spotCategory DispOrder : " +  data.getDispOrder());
	                LogWrapper.i(LOG_TAG, "spotCategory Name : " +  data.getName());
	                LogWrapper.i(LOG_TAG, "spotCategory Image : " +  data.getImage());
	                LogWrapper.i(LOG_TAG, "spotCategory UpdateDate : " +  data.getUpdateDate());
	                // Each category's sub-categories come from getSpotCategoryList and are cast to
	                // SpotCategoryBean before logging.
	                for (int j = 0; j < data.getSpotCategoryList().size(); j++) {
	                    // サブカテゴリ
	                    SpotCategoryBean sub_category = (SpotCategoryBean) data.getSpotCategoryList().get(j);
	                    LogWrapper.i(LOG_TAG, "subCategory");
	                    LogWrapper.i(LOG_TAG, "subCategory MainId : " +  sub_category.getMainCategoryId());
	                    LogWrapper.i(LOG_TAG, "subCategory Id : " +  sub_category.getSpotCategoryId());
	                    LogWrapper.i(LOG_TAG, "subCategory DispOrder : " +  sub_category.getDispOrder());
	                    LogWrapper.i(LOG_TAG, "subCategory Name : " +  sub_category.getName());
	                    LogWrapper.i(LOG_TAG, "subCategory Image : " +  sub_category.getImage());
	                    LogWrapper.i(LOG_TAG, "subCategory UpdateDate : " +  sub_category.getUpdateDate());
	                }
	            }
	            // データベースに格納した内容を取得
	            LogWrapper.i(LOG_TAG, "getDBInfo");
	            CategoryDataHelper cdHelper = new CategoryDataHelper(this.mContext);
	            // The database read is keyed by the current app language code.
	            String langCode =CheckLocale.getCurrentAppLanguage(this.mContext);
	            List<SpotCategoryBean> dbDataList = cdHelper.getData(langCode);
	            if (dbDataList == null) {
	                LogWrapper.e(LOG_TAG, "dbDataList == null");
	            } else {
	                // Logged with the same fields as the parsed list, so the downloaded and stored
	                // values can be compared.
	                for (int k = 0; k < dbDataList.size(); k++) {
	                    // スポットカテゴリ
	                    SpotCategoryBean dbData = dbDataList.get(k);
	                    LogWrapper.i(LOG_TAG, "spotCategory");
	                    LogWrapper.i(LOG_TAG, "spotCategory Id : " +  dbData.getSpotCategoryId());
	                    LogWrapper.i(LOG_TAG, "spotCategory DispOrder : " +  dbData.getDispOrder());
	                    LogWrapper.i(LOG_TAG, "spotCategory Name : " +  dbData.getName());
	                    LogWrapper.i(LOG_TAG, "spotCategory Image : " +  dbData.getImage());
	                    LogWrapper.i(LOG_TAG, "spotCategory UpdateDate : " +  dbData.getUpdateDate());
	                    for (int l = 0; l < dbData.getSpotCategoryList().size(); l++) {
	                        // サブカテゴリ
	                        SpotCategoryBean sub_category = (SpotCategoryBean) dbData.getSpotCategoryList().get(l);
	                        LogWrapper.i(LOG_TAG, "subCategory");
	                        LogWrapper.i(LOG_TAG, "subCategory MainId : " +  sub_category.getMainCategoryId());
	                        LogWrapper.i(LOG_TAG, "subCategory Id : " +  sub_category.getSpotCategoryId());
	                        LogWrapper.i(LOG_TAG, "subCategory DispOrder : " + sub_category.getDispOrder());
	                        LogWrapper.i(LOG_TAG, "subCategory Name : " + sub_category.getName());
	                        LogWrapper.i(LOG_TAG, "subCategory Image : " + sub_category.getImage());
	                        LogWrapper.i(LOG_TAG, "subCategory UpdateDate : " + sub_category.getUpdateDate());
	                    }
	                }
	            }
	        }
	    }
	}
}
