/*
 * Fetches the spot message for one detected beacon. exec builds a request URL from the stored
 * end-user ID and the beacon's uuid, major and minor, then downloads JSON through ServerAccesser.
 * It then parses and validates that JSON with BeaconPushMessageParser. A thrown exception, an
 * empty body, a parse error code or a nonzero validation result is logged and becomes a null
 * return, so callers only need a null check. getJsonStringFromAssets returns a JSON string of the
 * same shape, read from a bundled asset file instead of the network.
 */
package jp.co.jaltavik.arwalker2.netio.beacon;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.BeaconPushMessageInfo;
import jp.co.jaltavik.arwalker2.datasource.bean.ParserResultBean;
import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.BeaconPushMessageParser;
import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.taskloader.ITaskErrorCode;
import jp.co.jaltavik.arwalker2.taskloader.TaskRequestUrlFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

/**
 * サーバーとの通信によりスポットメッセージの取得を行うクラスです。
 * 
 */
public class BeaconPushMessageGetter implements ITaskErrorCode {

	// クラス名を表すタグ
	private static final String TAG = BeaconPushMessageGetter.class
			.getSimpleName();

	// コンテキスト
	private Context mContext = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public BeaconPushMessageGetter(Context context) {
		// コンテキストをメンバ変数に設定
		mContext = context;
	}

	/**
	 * BeaconPushMessageの取得を行います。
	 * 
	 * @return BeaconPushMessageの値(null =失敗)
	 */
	public BeaconPushMessageInfo exec(String uuid, String major, String minor) {
		// サーバーからjsonを取得する
		String tempJson = getJsonStringFromServer(uuid, major, minor);
		// getJsonStringFromServer turns both a caught exception and a null body into "", so this
		// one check covers every download failure.
		if (TextUtils.isEmpty(tempJson)) {
			// jsonが取得できなかった場合
			LogWrapper.e(TAG, "json gat failed.");
			// Null is the only failure signal, so callers cannot tell a network failure from a
			// parse failure.
			return null;
		}

		// jsonのパースを行う
		BeaconPushMessageInfo messageInfo = getBeaconPushMessageParseValue(tempJson);
		// パースが失敗していた場合
		if (messageInfo == null) {
			// jsonのパースに失敗した場合
			LogWrapper.e(TAG, "parse failed.");
			// The parse step has already logged whether parsing or validation rejected the JSON.
			return null;
		}

		return messageInfo;
	}

	/**
	 * ServerAccesserを使ってサーバーアクセスし、jsonを取得します。
	 * 
	 * @return 取得したjson
	 */
	private String getJsonStringFromServer(String uuid, String major,
			String minor) {
		// 取得したjsonを保持する
		String ret = "";
		// アクセスURLを作成
		String url = TaskRequestUrlFactory.createUrlGetLocalPushMessage(
				mContext, getEnduserId(), uuid, major, minor);
		// The URL carries the end-user ID from getEnduserId, which is "" when no user record is
		// stored.
		LogWrapper.d(TAG, "url : " + url);

		// Exceptions are logged and swallowed, and ret stays "", so the failure reaches exec as an
		// empty string rather than a throw.
		try {
			// urlからjsonを取得
			ret = ServerAccesser.getStringFromHttp(mContext, url);
		} catch (Exception e) {
			// 例外発生
			LogWrapper.e(TAG, e.toString(), e);
		}

		// もしnullまたは空なら空文字に変換
		if (TextUtils.isEmpty(ret)) {
			// This also replaces a null returned by ServerAccesser, so this method never returns
			// null.
			ret = "";
		}

		// 戻り値を返す
		return ret;
	}

	/**
	 * サーバーアクセスせずに、テスト用のjsonを取得します。
	 * 
	 * @return 取得したjson
	 */
	private String getJsonStringFromAssets() {
		// 返却jsonの保持
		String ret = "";

		// Assetsのjsonファイル読み込み用
		InputStream is = null;
		// Any failure while opening or reading leaves ret as "", the same empty result exec treats
		// as a failed fetch.
		try {

			is = mContext.getResources().getAssets()
					.open("jsons/GetLocalPushMessage.json");

			// InputStreamを文字列に変換
			ret = UtilFile.changeISToString(is);

		} catch (Exception e) {
			// 例外発生
			LogWrapper.e(TAG, e.toString(), e);
		} finally {
			// Closing in finally releases the asset stream even when the string conversion throws.
			// A close failure is only logged, and ret is returned unchanged.
			try {
				if (is != null) {
					// nullでなければクローズ
					is.close();
				}
			} catch (Exception e) {
				// 例外発生
				LogWrapper.e(TAG, e.toString(), e);
			}
		}

		return ret;
	}

	/**
	 * jsonをパースします。
	 * <p>
	 * jsonのパース・バリデートを実行します。
	 * </p>
	 * 
	 * @param jString
	 *            パースするjson
	 * @return パース・バリデートに成功したら取得した値 それ以外ならnull
	 */
	private BeaconPushMessageInfo getBeaconPushMessageParseValue(String jString) {
		// パース結果の保持
		BeaconPushMessageInfo ret = null;
		// インスタンスの作成
		BeaconPushMessageParser parser = new BeaconPushMessageParser(mContext,
				jString);
		// パース
		String errorCode = parser.getErrorCode();
		// The result bean is used only for the debug log below.
		ParserResultBean result = parser.getResultData();

		// result結果を確認
		if (result != null)
			LogWrapper.d(TAG, "result:" + result.toString());

		// Validation runs only when the parser reports "SUCCESS_PARSE". Any other code leaves ret
		// null.
		if (errorCode.equals("SUCCESS_PARSE")) {
			// パースに成功した場合
			LogWrapper.d(TAG, "parse succeed.");

			// バリデート結果を保持
			int validateResult = parser.contentValidate();
			// Zero means every content check passed. Any other value is logged as the reason, and
			// the method returns null.
			if (validateResult == 0) {
				// バリデーションOKの場合
				LogWrapper.d(TAG, "validate OK");

				// パースした結果を返す。
				ret = parser.getParseValue();

			} else {
				// バリデーションNGの場合

				LogWrapper.d(TAG, "parser.validate():" + validateResult);
			}
		} else {
			// パースに失敗した場合
			LogWrapper.d(TAG, "parse failed : " + errorCode);
		}

		return ret;
	}

	/**
	 * ユーザ情報からユーザIDを取得する
	 * 
	 * @return ユーザID
	 */
	private String getEnduserId() {

		// The user record is read again on every request rather than cached.
		UserInfoDataHelper helper = new UserInfoDataHelper(this.mContext);
		UserInfoBean user = helper.getData();
		if (user != null) {

			return user.getEnduserId();

		} else {
			// Without a stored user the request is still sent, with an empty end-user ID.
			return "";

		}

	}
}
