/*
 * Saves push registration data to preferences whenever Firebase issues a new token: the token, the
 * current app language, the current date string, and an update type fixed at 1, each under its own
 * key_fcm_push_* key.
 */
package jp.co.jaltavik.arwalker2.service.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.arwalker2.utility.UtilDate;

/**
 * Tokenの更新があった場合、トークン情報を保存するためのサービスクラス
 *
 */
public class ResistTokenIDService extends FirebaseInstanceIdService {

    /** ログ用TAG */
    private static final String TAG = ResistTokenIDService.class.getSimpleName();

    /**
     * Runs without arguments; each value is read fresh at refresh time, so the stored language is
     * whatever the app uses at that moment.
     */
    @Override
    public void onTokenRefresh() {

        LogWrapper.d(TAG, "onTokenRefresh Start");

        //	トークンを保存する
        String tokenID = FirebaseInstanceId.getInstance().getToken();
        LogWrapper.d(TAG, "tokenID:" + tokenID);
        Util.setPreferences(getApplicationContext(), "key_fcm_push_token", tokenID);

        //	言語を保存
        String lang = CheckLocale.getCurrentAppLanguage(getApplicationContext());
        LogWrapper.d(TAG, "lang:" + lang);
        Util.setPreferences(getApplicationContext(), "key_fcm_push_lang", lang);

        //	タイムスタンプ保存
        String time = UtilDate.getCurrentDateStr();
        LogWrapper.d(TAG, "updateDate:" + time);
        Util.setPreferences(getApplicationContext(), "key_fcm_push_update", time);

        //	フラグは1固定で
        Util.setPreferences(getApplicationContext(), "key_fcm_push_info_update_type", 1);

        LogWrapper.d(TAG, "onTokenRefresh End");
    }
}
