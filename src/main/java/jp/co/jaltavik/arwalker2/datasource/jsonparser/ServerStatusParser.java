/*
 * Reads the server's service status and the Android app version number out of a service_status
 * JSON document. Each constructor stores the context and hands its input to the inherited parse
 * during construction. Afterwards callers read getServerStatus and getAppVersion and may call
 * contentValidate, since getParseValue yields nothing. Parse problems are recorded in the
 * inherited errorCode instead of being thrown.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONObject;

/**
 * サーバーの稼働状態をJsonから抽出するパーサー
 */
public class ServerStatusParser extends BaseParser {

    // ★ParserのサーバーからのJSON構造に依存
    // サーバーからのJSON構造名
    //
    // JSONキー：
    public static final String KEY_PARENT               = "service_status";
    public static final String KEY_STATUS               = "status";
    public static final String KEY_APP_VERSION          = "v";
    public static final String KEY_APP_ANDROID          = "android";
    public static final String KEY_APP_IOS              = "ios";

    // パースデータの保持
    private int mServerStatus           = 0;
    private int mAppVersion             = 0;

    private String LOG_TAG              = ServerStatusParser.class.getSimpleName();


    // コンストラクタ
    public ServerStatusParser(Context context, InputStream inputStream) {
        // Context保持
        this.context = context;
        parse(context, inputStream);
    }
    public ServerStatusParser(Context context, String jsonStr ) {
        // Context保持
        this.context = context;
        parse(context, jsonStr);
    }

    // ステータスの取得
    // パース結果をセット
    @Override
    public Object getParseValue() {
        // Always returns null; the results are read through getServerStatus and getAppVersion.
        return(null);
    }
    public int getServerStatus() {
        return (this.mServerStatus);
    }
    public int getAppVersion() {
        return (this.mAppVersion);
    }

    // JSONの解析
    //  サーバステータス JSON
    /**
     {

     "service_status": {
                "status": 2,
                "v": {
                    "android": 111,
                    "ios": 110
                }
            }
     }
     */
    @Override
    protected void parseJson(String jsonStr) {

        LogWrapper.i(LOG_TAG, "parentJson start : " + jsonStr);
        JSONObject parentJson = null;

        // Empty or null input sets NO_DATA and leaves both values at their defaults of 0.
        if (TextUtils.isEmpty(jsonStr)) {
            super.errorCode = "NO_DATA";
            return;
        }

        try {
            // jsonStr全体をObjectに変換する
            parentJson = new JSONObject(jsonStr);
            LogWrapper.i(LOG_TAG, "parentJson : " + parentJson);

            // service_status配下を取得
            if (parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT)) {
                LogWrapper.i(LOG_TAG, "parentJson service_status : " + parentJson.getString(KEY_PARENT));
                JSONObject json = parentJson.getJSONObject(KEY_PARENT);

                if(json.has(KEY_STATUS) && !json.isNull(KEY_STATUS)) {
                    // Fields are assigned as they are read, so if a later read throws, the status
                    // already stored is kept while errorCode becomes NG_PARSE.
                    mServerStatus = json.getInt(KEY_STATUS);
                }

                if (json.has(KEY_APP_VERSION) && !json.isNull(KEY_APP_VERSION)) {
                    LogWrapper.i(LOG_TAG, "json v : " + json.getString(KEY_APP_VERSION));
                    // Only the android entry of the version object is stored; with the sample
                    // above mAppVersion becomes 111 and the ios value 110 is ignored.
                    JSONObject json2 = json.getJSONObject(KEY_APP_VERSION);
                    if (json2.has(KEY_APP_ANDROID) && !json2.isNull(KEY_APP_ANDROID)) {
                        // Androidのバージョン番号をセット
                        // ※アプリからは、Androidのバージョンしか見ない
                        mAppVersion = json2.getInt(KEY_APP_ANDROID);
                    }
                    if (json.has(KEY_APP_IOS) && !json.isNull(KEY_APP_IOS)) {
                        // [補足]iOSのバージョンを見る場合にはこのタイミングで実装
                    }
                }
            }

            // 数値フォーマットエラー
        }catch(NumberFormatException ec){
            // Both catch branches record the same NG_PARSE code and differ only in which exception
            // type they match.
            errorCode = "NG_PARSE";
            LogWrapper.e(LOG_TAG, ec.toString());

            // その他のエラー
        }catch(Exception e){
            errorCode = "NG_PARSE";
            LogWrapper.e(LOG_TAG, e.toString());
        }
    }

    /**
     * データ検証
     * @return 0 正常 1 対象データなし
     */
    @Override
    public int contentValidate() {
        // Returns 1 only when either value is negative, which can happen only if the server sends
        // a negative number; missing keys give 0 and pass.
        int resultCd = 0;
        if (this.mServerStatus >= 0 &&
            this.mAppVersion >= 0) {
            // 有効値チェックOK
        } else {
            resultCd = 1;
        }
        return resultCd;
    }
}
