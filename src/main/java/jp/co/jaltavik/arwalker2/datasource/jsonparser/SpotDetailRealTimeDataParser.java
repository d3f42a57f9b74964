package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotDetailRealTimeBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONObject;

/**
 * Parse JSON data of SpotDetail first step get Real Data of Spot
 */
public class SpotDetailRealTimeDataParser extends BaseParser {

	/** Const Area */
	// KEY PARENT NAME
	public static final String KEY_PARENT = "spot";

	// JSON KEY
	public static final String KEY_REAL_TIME_DATA = "";

	public static final String KEY_VIEW_COUNT = "view_count";

	public static final String KEY_FAVORITE_COUNT = "favorite_count";

	private String LOG_TAG = SpotDetailRealTimeDataParser.class.getSimpleName();

	private SpotDetailRealTimeBean mRealTimeData;

	/**
	 * Parsing runs inside the constructor, so the bean and error code are ready as soon as the
	 * object exists; context is set first because parsing may read it.
	 */
	public SpotDetailRealTimeDataParser(Context context, InputStream is) {
		this.context = context;

		parse(context, is);

	}

	public SpotDetailRealTimeDataParser(Context context, String jsonString) {
		this.context = context;

		parse(context, jsonString);

	}

	@Override
	public SpotDetailRealTimeBean getParseValue() {
		return mRealTimeData;

	}

	@Override
	protected void parseJson(String jsonData) {
		// use org.json.JSONObject
		if (TextUtils.isEmpty(jsonData)) {
			// no data
			errorCode = "NO_DATA";

		} else {
			// The bean is created before the JSON is read, so a parse failure still leaves a
			// non-null bean with only the fields set before the exception.
			mRealTimeData = new SpotDetailRealTimeBean();

			JSONObject json;
			try {
				// structurize JSON data
				json = new JSONObject(jsonData);

				// Counts are read from the top-level object; neither KEY_PARENT nor
				// KEY_REAL_TIME_DATA is used to descend.
				JSONObject jsonO = json;

				// A missing or JSON-null count leaves the bean's default value, which
				// contentValidate then judges.
				if (jsonO.has(KEY_VIEW_COUNT)
						&& !jsonO.isNull(KEY_VIEW_COUNT)) {
					mRealTimeData.setViewCount(jsonO.getInt(KEY_VIEW_COUNT));
				}
				if (jsonO.has(KEY_FAVORITE_COUNT)
						&& !jsonO.isNull(KEY_FAVORITE_COUNT)) {
					mRealTimeData.setFavoriteCount(jsonO
							.getInt(KEY_FAVORITE_COUNT));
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
	 * verify real time data in Json format
	 */
	@Override
	public int contentValidate() {
		int code = 0;
		if (mRealTimeData == null) {
			code = 1; // 1: no Real time data Object
		} else {// Currently just check required Key in structure

			// Only negative counts are rejected, so zero views or favorites is a valid result.
			if (mRealTimeData.getViewCount() < 0) {
				code = 2; // No View count
			} else if (mRealTimeData.getFavoriteCount() < 0) {
				code = 3; // NO Favorite Count
			}
		}
		return code;
	}

}
