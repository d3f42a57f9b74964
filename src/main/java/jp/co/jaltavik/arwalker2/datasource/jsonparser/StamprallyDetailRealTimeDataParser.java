/*
 * Reads the live view and favorite counts of a stamp rally from the object under "stamprally" into
 * a StamprallyDetailRealTimeBean, and then checks them. Parsing runs from either constructor.
 * Empty input sets errorCode "NO_DATA"; any exception sets "NG_PARSE".
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyDetailRealTimeBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONObject;

public class StamprallyDetailRealTimeDataParser extends BaseParser {

	/** 親key */
	public static final String KEY_PARENT = "stamprally";

	/** ルートキー */
	public static final String KEY_REAL_TIME_DATA = "";

	/** キー：view_count */
	public static final String KEY_VIEW_COUNT = "view_count";

	/** キー：favorite_count */
	public static final String KEY_FAVORITE_COUNT = "favorite_count";

	private String LOG_TAG = StamprallyDetailRealTimeDataParser.class.getSimpleName();

	// パース結果
	private StamprallyDetailRealTimeBean mRealTimeData;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param is 入力InputStream
	 */
	public StamprallyDetailRealTimeDataParser(Context context, InputStream is) {

		this.context = context;
		parse(context, is);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param json 入力文字列
	 */
	public StamprallyDetailRealTimeDataParser(Context context, String json) {

		this.context = context;
		parse(context, json);
	}

	/**
	 * パースした値を返す
	 * 
	 * @return パースした値
	 */
	@Override
	public StamprallyDetailRealTimeBean getParseValue() {

		return mRealTimeData;
	}

	/**
	 * JSONをパースする
	 * 
	 * @param json 入力文字列
	 */
	@Override
	protected void parseJson(String json) {

		if (TextUtils.isEmpty(json)) {
			// NO_DATAのときはパースしない
			errorCode = "NO_DATA";

		} else {
			// Created before the try block, so a parse failure still leaves a bean, and
			// contentValidate then returns 1 only for empty input.
			mRealTimeData = new StamprallyDetailRealTimeBean();

			try {
				JSONObject parentJson = new JSONObject(json);
				if( parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT) ){
					LogWrapper.i(LOG_TAG, "parentJson stamprally : " + parentJson.getString(KEY_PARENT));
					// Without "stamprally", both counts keep the bean's defaults.
					JSONObject widthJsonObject = parentJson.getJSONObject(KEY_PARENT);
					if( widthJsonObject.has(KEY_VIEW_COUNT) && !widthJsonObject.isNull(KEY_VIEW_COUNT)){
						// getInt turns a numeric string such as "12" into 12 and truncates
						// decimals; text that is not a number throws and sets "NG_PARSE".
						mRealTimeData.setViewCount(widthJsonObject.getInt(KEY_VIEW_COUNT));
					}
					
					if( widthJsonObject.has(KEY_FAVORITE_COUNT) && !widthJsonObject.isNull(KEY_FAVORITE_COUNT)){
						mRealTimeData.setFavoriteCount(widthJsonObject.getInt(KEY_FAVORITE_COUNT));
					}
				}
				
			} catch (NumberFormatException e) {
				errorCode = "NG_PARSE";
				LogWrapper.e(LOG_TAG, e.toString());

			} catch (Exception e) {
				errorCode = "NG_PARSE";
				LogWrapper.e(LOG_TAG, e.toString());

			}
		}
	}

	/**
	 * パースした値を検証する
	 * 
	 * @return int (0=正常、それ以外=異常)
	 */
	@Override
	public int contentValidate() {
		// Returns 2 when the view count is negative and 3 when the favorite count is negative; the
		// view count is checked first.
		if( mRealTimeData == null ){
			return 1;
		}
		if( mRealTimeData.getViewCount() < 0 ){
			return 2;
		}
		if( mRealTimeData.getFavoriteCount() < 0 ){
			return 3;
		}
		return 0;
	}
}
