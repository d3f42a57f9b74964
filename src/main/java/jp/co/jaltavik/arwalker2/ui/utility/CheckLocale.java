package jp.co.jaltavik.arwalker2.ui.utility;

import android.content.Context;

import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * 言語設定のチェッククラス
 */
public class CheckLocale {
    /** アプリの言語設定を保存するキー. */
    private static final String PREFERENCE_KEY_LANGUAGE = "language";

    /**
     * 言語を取得する.
     *
     * @param context コンテキスト
     * @return 言語
     */
    public static String getDeviceLanguage(Context context) {
        // The language is taken from the localised string resource, so it follows the resource set
        // the device selects.
        String lang = context.getResources().getString(R.string.lang);

        return lang;
    }

    /**
     * アプリの言語設定をPreferenceに保存する.
     *
     * @param context コンテキスト
     * @param locale 現在の言語
     */
    public static void setAppLanguage(Context context, String locale) {
        Util.setPreferences(context, PREFERENCE_KEY_LANGUAGE, locale);
    }

    /**
     * 前回保存時の言語設定を取得する.
     * ※言語未設定の場合は空
     */
    public static String getCurrentAppLanguage(Context context) {
        // Returns an empty string until a language has been saved.
        return Util.getPreferences(context, PREFERENCE_KEY_LANGUAGE, "");
    }

    /**
     * A function that determines whether the language setting has changed.
     *
     * @param context コンテキスト
     * @return true:変更した、false:変更していない
     */
    public static boolean changedLanguage(Context context) {
        // True on first launch too, because the saved value is then empty and never equals the
        // resource language.
        return !getDeviceLanguage(context).equals(getCurrentAppLanguage(context));
    }
}
