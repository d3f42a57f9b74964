package jp.co.jaltavik.arwalker2.taskloader.pushinfo;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * PUSH情報更新クラス
 */
public class PushInfoUpdater {
	private static final String TAG = PushInfoUpdater.class.getSimpleName();
	
	/**
	 * Posts when no post has succeeded yet, the app language differs from the last sent one or a
	 * refreshed token is still unsent (update type other than 2); returns whether a post was attempted.
	 */
	public static boolean checkPushInfoUpdate(Context context) {
		LogWrapper.d(TAG, "checkPushInfoUpdate Start");
		boolean ret = false;
		// 送信区分（新規：0／更新：1）
		int updateType = 0;

		String systemLang = Util.getPreferences(context, "key_fcm_push_lang", "");
		// Called before the branch below so it also records update type 0 or 1 in preferences as a
		// side effect.
		ret = isdifferenceAppLang(context, systemLang);
		// ResistTokenIDService leaves update type 1 for a refreshed token until it has been sent.
		if (Util.getPreferences(context, "key_fcm_push_info_update_type", 2) != 2) {
			ret = true;
		}
		boolean isUpdate = Util.getPreferences(context, "key_fcm_push_info_is_update", false);
		if (isUpdate){
			updateType = 1;
		}
		// Until the first successful post, every call posts as new, even when the stored language
		// matches.
		if (updateType == 0) {
			// 未送信の場合は新規として送信する
			ret = true;
		}

		if (ret){
			DevicePushInfoPoster poster = new DevicePushInfoPoster();
			poster.postDevicePushInfo(context, updateType);
		}

		LogWrapper.d(TAG, "checkPushInfoUpdate End("+ret+")");
		return ret;
	}
	
	/**
	 * PUSH情報更新フラグを設定する
	 * @param context
	 * @param updateType
	 */
	public static void setPushInfoUpdateFlag(Context context, int updateType){
		LogWrapper.d(TAG, "setPushInfoUpdateFlag Start("+updateType+")");
		
		// Type 2 is written by the poster after success; 0 and 1 mark a post still pending.
		Util.setPreferences(context, "key_fcm_push_info_update_type", updateType);
		
		LogWrapper.d(TAG, "setPushInfoUpdateFlag End");
	}
	
	/**
	 * 登録済みの言語とアプリの言語に差異が認められるかチェックする
	 * @param context
	 * @param preLang 登録済みの言語
	 * @return true 差異有り false 差異無し
	 */
	private static boolean isdifferenceAppLang(Context context, String preLang){
		LogWrapper.d(TAG, "checkPushLanguage Start("+preLang+")");
		boolean ret;

		// 現在のアプリの言語取得
		String nowLang = CheckLocale.getCurrentAppLanguage(context);
		LogWrapper.d(TAG, "current lang:" + nowLang);

		if (TextUtils.isEmpty(preLang)) { // 未設定の場合
			LogWrapper.d(TAG,"Push用言語の未設定");
			setPushInfoUpdateFlag(context, 0);
			ret = true;
		} else {
			// Comparison is case sensitive; preLang is known non-empty here, and this line assumes
			// nowLang is not null.
			if (nowLang.equals(preLang)) {
				ret = false;
			} else {
				LogWrapper.d(TAG,"Push用言語とアプリの言語が異なる");
				setPushInfoUpdateFlag(context, 1);
				ret = true;
			}
		}

		LogWrapper.d(TAG, "checkPushLanguage End("+ret+")");
		return ret;
	}
}
