/*
 * Registers the device for push notifications with the server. It gathers the stored token, the
 * end-user id and the current app language, then posts the token, the language and the update type
 * as parameters. On a non-empty response it records the sent state in preferences. It returns 0 on
 * success, 9 when any of the three values is missing, 5 on an empty response and 2 when the post
 * throws. The preferences it writes, which are the sent flag, the language, the date and update
 * type 2, are what PushInfoUpdater reads to decide whether another post is needed.
 */
package jp.co.jaltavik.arwalker2.taskloader.pushinfo;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.JsonDownloader;
import jp.co.jaltavik.arwalker2.taskloader.TaskRequestUrlFactory;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * PUSH情報送信処理クラス
 */
public class DevicePushInfoPoster {
	private static final String TAG = DevicePushInfoPoster.class.getSimpleName();
	
	/**
	 * デバイスPush情報の送信
	 * @param context
	 * @param updateType
	 * @return
	 */
	public int postDevicePushInfo(Context context, int updateType) {
		LogWrapper.d(TAG, "postDevicePushInfo Start("+Integer.toString(updateType)+")");
		int ret = 2;
		
		DevicePushInfoItem devicePushInfoItem = createPushInfoItem(context);
		// createPushInfoItem returns null as soon as the token, end-user id or language is empty,
		// so no request is made in that case.
		if(devicePushInfoItem == null) {
			LogWrapper.d(TAG, "postDevicePushInfo End("+Integer.toString(9)+")");
			return 9;
		}
		
		HashMap<String, String> postParam = deviceInfoParser(devicePushInfoItem, updateType);
		// The end-user id travels in the URL; deviceInfoParser does not put it in the post
		// parameters.
		String url = TaskRequestUrlFactory.createUrlPostDevicePushInfo(context, devicePushInfoItem.endUserID);
		try {
			String jsonStr = JsonDownloader.downloadJsonStringByPost(context, url, postParam);
			if(TextUtils.isEmpty(jsonStr)){
				LogWrapper.d(TAG, "postDevicePushInfo End("+Integer.toString(5)+")");
				return 5;
			}
		} catch (Exception e) {
			LogWrapper.e(TAG, e.toString(), e);
			LogWrapper.d(TAG, "postDevicePushInfo End("+Integer.toString(ret)+")");
			return ret;
		}
		
		//送信完了
		PushInfoUpdater.setPushInfoUpdateFlag(context, 2);
		//送信時の端末情報をセット
		Util.setPreferences(context, "key_fcm_push_info_is_update", true);
		// Storing the language that was sent lets the next check compare it with the app language
		// and post again after a change.
		Util.setPreferences(context, "key_fcm_push_lang", devicePushInfoItem.language);
		Util.setPreferences(context, "key_fcm_push_update", UtilDate.getCurrentDateStr());
		
		LogWrapper.d(TAG, "postDevicePushInfo End("+Integer.toString(0)+")");
		return 0;
	}
	
	/**
	 * デバイス情報設定
	 * @param context
	 * @return
	 */
	private DevicePushInfoItem createPushInfoItem(Context context) {
		LogWrapper.d(TAG, "createPushInfoItem Start");
		DevicePushInfoItem ret = new DevicePushInfoItem();
		
		//ToaknID
		String tokenID = Util.getPreferences(context, "key_fcm_push_token", null);
		// A null default combined with isEmpty covers both a missing token and an empty one.
		if(TextUtils.isEmpty(tokenID)){
			LogWrapper.d(TAG, "createPushInfoItem End. ToakenID not exist.");
			return null;
		}
		else{
			ret.tokenID = tokenID;
			LogWrapper.d(TAG, "端末ID:"+tokenID);
		}
		
		//EndUserID
		UserInfoDataHelper userInfoDataHelper = new UserInfoDataHelper(context);
		UserInfoBean userInfoBean = userInfoDataHelper.getData();
		String enduserId = null;
		if(userInfoBean != null) {
			enduserId = userInfoBean.getEnduserId();
		}
		// enduserId stays null when no user record exists, so that case also ends with null.
		if(TextUtils.isEmpty(enduserId)){
			LogWrapper.d(TAG, "createPushInfoItem End. EndUserID not exist.");
			return null;
		}
		else{
			ret.endUserID = enduserId;
			LogWrapper.d(TAG, "EndUserID:"+enduserId);
		}
		
		//通知言語
		String lang = CheckLocale.getCurrentAppLanguage(context);
		if(TextUtils.isEmpty(lang)) {
			LogWrapper.d(TAG, "createPushInfoItem End. Language not exist.");
			return null;
		}
		else{
			ret.language = lang;
			LogWrapper.d(TAG, "通知言語:"+lang);
		}
		
		LogWrapper.d(TAG, "createPushInfoItem End");
		return ret;
	}
	
	/**
	 * 送信情報に変換
	 * @param deviceInfo
	 * @param updateType
	 * @return
	 */
	private HashMap<String, String> deviceInfoParser(DevicePushInfoItem deviceInfo, int updateType) {
		
		LogWrapper.d(TAG, "deviceInfoParser Start("+Integer.toString(updateType)+")");
		
		HashMap<String, String> list = new HashMap<String, String>();

		list.put("devtoken", deviceInfo.tokenID);
		list.put("lang", deviceInfo.language);
		// For example, updateType 1 is sent as update=1. PushInfoUpdater passes 0 until a post has
		// succeeded and 1 afterwards.
		list.put("update", Integer.toString(updateType));
		
		LogWrapper.d(TAG, "deviceInfoParser End");
		return list;
	}
}
