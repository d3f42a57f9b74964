/*
 * Environment settings: data source server or assets, data and status versions, the API base
 * address and a log flag.
 */
package jp.co.jaltavik.arwalker2.utility;

/**
 *  設定ファイル　Const
 *
 */
public class EnvConst {
    // 設定データ
    public static final int GET_FROM = 0;           // 0:サーバー 1: アセット

    public static final String JSON_VERSION = "3";
    public static final String SERVICE_STATUS_APP_VERSION = "2";

    public static final String API_URL = "https://ar-server.example/kampla/";
    public static final boolean LOG_FLAG_VAL = false;          // Logログ出力フラグ
}
