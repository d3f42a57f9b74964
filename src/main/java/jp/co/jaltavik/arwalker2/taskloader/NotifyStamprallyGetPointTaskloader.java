/*
 * Sends one checkpoint pass to the server as a task loader step and turns the reply into an
 * integer result code. The loader builds the URL from the end user id and the stored pass,
 * downloads the JSON, and reads only result.code from it.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointPassBean;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.BaseParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプ取得通知タスクローダー<br>
 * Sends a stored checkpoint pass to the server (notifyGetPoint). The URL builder has no spot key,
 * so the spot id goes as point_desc and the checkpoint's display order as point_value.
 */
public class NotifyStamprallyGetPointTaskloader extends UtilTaskloader {
	/** ログ用タグ */
	private static final String LOG_TAG = NotifyStamprallyGetPointTaskloader.class.getSimpleName();
	/** TaskLoader ID */
	protected final int taskLoaderID = 306;
	/** 通過データ */
	private CheckpointPassBean mPass = null;

	/**
	 * The pass must not be null, because processOnLine reads it without a check.
	 */
	public NotifyStamprallyGetPointTaskloader(Context context, CheckpointPassBean pass) {
		super(context);
		mPass = pass;
	}

	@Override
	public int getTaskLoaderID() {
		return taskLoaderID;
	}

	/**
	 * Result codes: 5 for an empty download, 6 for an unreadable reply, 9 when the server does not
	 * know the rally or spot, otherwise 0.
	 */
	@Override
	protected int processOnLine() {
		String url = TaskRequestUrlFactory.createUrlStamprallyGetPoint(mContext,
				UserInfoFetcher.fetchEnduserID(mContext), mPass.getStamprallyId(),
				mPass.getDispOrder(), mPass.getSpotId());
		String jsonStr = JsonDownloader.downloadJsonString(mContext, url);
		// A null reply and an empty reply both count as an empty download.
		if (TextUtils.isEmpty(jsonStr)) {
			return 5;
		}
		try {
			// A missing result object or code key throws JSONException and gives 6, the same as
			// malformed JSON.
			String code = new JSONObject(jsonStr).getJSONObject(BaseParser.KEY_RESULT)
					.getString(BaseParser.KEY_RESULT_CODE);
			LogWrapper.d(LOG_TAG, "notify " + mPass.getSpotId() + " : " + code);
			// Any code other than BaseParser.OK gives 9.
			return BaseParser.OK.equals(code) ? 0 : 9;
		} catch (JSONException e) {
			LogWrapper.d(LOG_TAG, e.toString());
			return 6;
		}
	}
}
