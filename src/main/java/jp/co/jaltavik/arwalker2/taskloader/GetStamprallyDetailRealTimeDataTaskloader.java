/*
 * Fetches a course's live view and favorite counts from the server and keeps the parsed bean in
 * memory for getValue, without writing it to the database. processOnLine downloads and parses the
 * JSON and then calls dataProcessing. It returns 5 for an empty download, 6 for a parse or
 * validation failure, 9 if the parser gave no bean, and 0 on success.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyDetailRealTimeBean;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailRealTimeDataParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * コースリアルタイムデータ取得タスクローダー
 */
public class GetStamprallyDetailRealTimeDataTaskloader extends UtilTaskloader {
	/** ログ用タグ */
	private final static String LOG_TAG = GetStamprallyDetailRealTimeDataTaskloader.class.getSimpleName();
	/** TaskLoader ID */
	protected final int taskLoaderID = 302;
	/** コースID */
	private String mStamprallyId = null;
	/** データ */
	private StamprallyDetailRealTimeBean mData = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param stamprallyId
	 *            スタンプラリーID
	 */
	public GetStamprallyDetailRealTimeDataTaskloader(Context context,
			String stamprallyId) {
		super(context);
		mContext = context;
		mStamprallyId = stamprallyId;
	}

	/**
	 * TaskLoader ID を返す。
	 * 
	 * @return TaskLoader ID.
	 */
	@Override
	public int getTaskLoaderID() {
		return 302;
	}

	/**
	 * ログ出力のみ行う。
	 */
	public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
	}

	/**
	 * データ取得メソッド
	 * 
	 * @return データ
	 */
	@Override
	public StamprallyDetailRealTimeBean getValue() {
		return mData;
	}

	@Override
	protected int processOnLine() {
		LogWrapper.d(LOG_TAG, "processOnLine");

		// Defaults to 6, so any path that fails to parse reports a parse failure.
		int ret = 6;
		// JSON ファイル取得用URL 作成
		String baseUrl = TaskRequestUrlFactory
				.createUrlGetStampRallyDetailRealTimeData(mContext,
						UserInfoFetcher.fetchEnduserID(mContext), mStamprallyId);
		// JSON ファイル取得
		String jsonString = JsonDownloader.downloadJsonString(mContext, baseUrl);
		if (TextUtils.isEmpty(jsonString)) {
			ret = 5;
		} else {
			StamprallyDetailRealTimeDataParser parser = 
			            new StamprallyDetailRealTimeDataParser(mContext, jsonString);
			String resultCode = parser.getErrorCode();
			// resultData is stored from the parser before the result code is checked, so it is set
			// on failure too.
			resultData = parser.getResultData();
			if (resultCode.equals("SUCCESS_PARSE")) {
				LogWrapper.d(LOG_TAG, "parse succeed.");
				if (parser.contentValidate() == 0) {
					LogWrapper.d(LOG_TAG, "validate OK");
					mData = parser.getParseValue();
					// The final code comes from dataProcessing, which returns 9 when getParseValue
					// gave null even though validation passed.
					ret = dataProcessing();
				} else {
					LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
					ret = 6;
				}
			} else {
				LogWrapper.d(LOG_TAG, "parse failed :" + resultCode);
				ret = 6;
			}
		}

		return ret;
	}

	/**
	 * データ処理をする。
	 * 
	 * @return 結果
	 */
	@Override
	protected int dataProcessing() {
		int ret = 9;

		if (mData != null) {
			// The course id comes from the constructor, not from the JSON, so the bean is tied to
			// the requested course.
			mData.setStamprallyId(mStamprallyId);

			dispStamprallyRealTimeDatalLog();

			ret = 0;
		}

		return ret;
	}

	private void dispStamprallyRealTimeDatalLog() {
		// All the logging below is skipped unless LogWrapper.isLog() is enabled.
		if (LogWrapper.isLog()) {
			final StamprallyDetailRealTimeBean realTimeData = getValue();

			LogWrapper.i(LOG_TAG, "getValue");
			if (realTimeData == null) {
				LogWrapper.e(LOG_TAG, "data == null");
			} else {
				LogWrapper.i(LOG_TAG, "real time data");
				LogWrapper.i(LOG_TAG, "real time data StamprallyId: "
						+ realTimeData.getStamprallyId());
				LogWrapper.i(LOG_TAG, "real time data ViewCount: "
						+ realTimeData.getViewCount());
				LogWrapper.i(LOG_TAG, "real time data FavoriteCount: "
						+ realTimeData.getFavoriteCount());
			}
		}
	}
}
