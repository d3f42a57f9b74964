/*
 * Holds app-wide constants shared by other classes: server choice, relative API paths,
 * custom-scheme parts, storage folder names, beacon timing, push display types, preference and
 * intent keys, and activity request codes. Nothing here is computed except GET_FLOM_SERVER, which
 * copies EnvConst.GET_FROM and so follows that environment setting. The nested PUSH, FCM_PUSH and
 * FCM_PUSH_INFO_UPDATE classes only group the push-related keys and values by name. Several int
 * sets reuse small numbers such as 0, 1 and 2 with unrelated meanings, so a value is only
 * meaningful together with the constant group it came from.
 */
package jp.co.jaltavik.arwalker2.utility;

/**
 *  UtilityのConst
 *
 */
public class BaseUtilConst {
    public static final int CONNECT_SERVER_PRODUCT = 0;         // 商用サーバーに接続
    public static final int CONNECT_SERVER_TEST    = 1;         // 検証サーバーに接続

    public static final String PLATFORM = "android";
    /**
     * LogWrapper starts with its own flag set to true, so this constant does not affect it unless
     * some code passes it to LogWrapper.set.
     */
    public static final boolean LOG_FLAG = false;

    // Exception
    public static final int RESPONSE_CODE_OK = 1;
    public static final int RESPONSE_OFFLINE = 2;
    public static final int RESPONSE_CANCEL = 3;

    // AR
    public static final int AR_MARKER_TYPE_NON = -1;          // マーカータイプ（なし）
    public static final int AR_MARKER_TYPE_AR  =  1;          // マーカータイプ（AR）
    public static final int AR_MARKER_TYPE_NFT =  2;          // マーカータイプ（NFT）
    public static final int AR_MARKER_TYPE_ID  =  3;          // マーカータイプ（ID）

    public static final int AR_CONTENTS_TYPE_PIC1 = 0;
    public static final int AR_CONTENTS_TYPE_STREAMING = 4;

    /**
     * Note the order: loop play is 0 and single play is 1, so the value cannot be read as a "loop"
     * boolean.
     */
    public static final int AR_ONE_PLAY = 1;
    public static final int AR_LOOP_PLAY = 0;

    /**
     * Success here is 0 and failure 1, unlike RESPONSE_CODE_OK, which is 1.
     */
    public static final int AR_CAP_OK = 0;
    public static final int AR_CAP_NG = 1;

    public static final int AR_VIEW_MODE_HORIZONTAL = 0;      // 横画面
    public static final int AR_VIEW_MODE_VERTICAL   = 1;      // 縦画面

    public static final int PHOTOFRAME_HORIZONTAL = 0;      // 横画面
    public static final int PHOTOFRAME_VERTICAL   = 1;      // 縦画面

    // URL
    public static final String API_SERVISE_STATUS = "wp-json/bizar/service-status/";
    public static final String API_SPOT_LIST = "wp-json/bizar/spot-map/getAll/";
    public static final String API_SPOT_DETAIL = "wp-json/bizar/spot-map/getDetail/";
    public static final String API_SPOT_REALTIME = "wp-json/bizar/spot-map/getRealTimeData/";
    public static final String API_SPOT_CATGORY = "wp-json/bizar/spot_category/";
    public static final String API_AR_CAHNNEL_LIST = "data/bizar-ar-taxonomy/";
    public static final String API_PHOTO_GROUP_LIST = "data/photoframe_category/";
    public static final String API_PHOTO_GROUP = "wp-json/bizar/photoframe/";
    public static final String API_STAMP_LIST = "wp-json/bizar/stamprally/getAll/";
    public static final String API_STAMP_DETAIL = "wp-json/bizar/stamprally/getDetail/";
    public static final String API_STAMP_REALTIME = "wp-json/bizar/stamprally/getRealTimeData/";
    public static final String API_STAMP_JOIN = "wp-json/bizar/stamprally/joinCourse/";
    public static final String API_STAMP_POINT = "wp-json/bizar/stamprally/notifyGetPoint/";
    public static final String API_STAMP_CONTENTS = "wp-json/bizar/stamprally_contents/getContents/";
    public static final String API_USER_REGIST = "wp-json/bizar/user/regist/";
    public static final String API_PUSH_ENDPOINT_URL = "wp-json/bizar/aws-sns/device/endpoint";
    public static final String API_LOCAL_PUSH_MESSAGE = "wp-json/bizar/localpush/getMessage";
    public static final String API_GET_PUSH_BEACON_URL = "wp-json/bizar/beacon/getUuid";

    /**
     * SCHEME_APP ends with the scheme separator and each type part ends with a slash, so joining
     * SCHEME_APP with SCHEME_TYPE_AR gives a prefix onto which further path can be appended
     * directly.
     */
    public static final String SCHEME_ID_ID 			= "id";
    public static final String SCHEME_APP 				= "kampla://";
    public static final String SCHEME_TYPE_AR 			= "ar_detail/";
    public static final String SCHEME_TYPE_AR_START 	= "ar_start/";
    public static final String SCHEME_TYPE_PHOTO_FRAME 	= "photoframe_group/";

    /**
     * Plain folder names without any path separator.
     */
    public static final String NFT_MARKER_DIR = "DataNFT";
    public static final String DIR_TMP 	      = "tmp";
    public static final String MOVIE_DIR 	  = "movie";
    public static final String CAPTURE_DIR 	  = "Kampla";
    public static final String CONTENTS_THUMBNAIL_DIR = "ContentsThumbnail";

    public static final int HIDDEN =1;
    public static final int NOT_HIDDEN =0;

    /**
     * GPS_ID_MARKER is its own value 2, not the bitwise OR of GPS (0) and ID_MARKER (1), which
     * would be 1; compare with ==, not as flags.
     */
    public static final int STAMPRALLY_TYPE_GPS = 0;
    public static final int STAMPRALLY_TYPE_ID_MARKER = 1;
    public static final int STAMPRALLY_TYPE_GPS_ID_MARKER = 2;

    public static final int COMPLETE_TYPE_NONE = 0;
    public static final int COMPLETE_TYPE_POINT = 1;
    public static final int COMPLETE_TYPE_URL = 2;

    // 設定データ
    public static final String JSON_VERSION = "3";
    /**
     * Same values as EnvConst.JSON_VERSION and EnvConst.SERVICE_STATUS_APP_VERSION but separate
     * literals, so changing one class does not change the other.
     */
    public static final String SERVICE_STATUS_APP_VERSION = "2";
    public static final int DATA_STATUS_LIST = 0;
    public static final int DATA_STATUS_DETAIL = 1;

    public static final int PER_PAGE_SPOT  = 50;        // スポットの表示件数
    public static final int PER_PAGE_STAMPRALLY = 10;   // スタンプラリの表示件数
    /**
     * Foreground scanning uses a shorter scan and wait than background: 1000 and 5000 in the
     * foreground against 5000 and 30000 in the background.
     */
    public static final long IBEACON_FG_SCAN_PERIOD = 1000;
    public static final long IBEACON_FG_SCAN_BETWEEN_PERIOD = 5000;
    public static final long IBEACON_BG_SCAN_PERIOD = 5000;    // スキャンする間隔
    public static final long IBEACON_BG_SCAN_BETWEEN_PERIOD = 30000;   // スキャンするたびに問いかける待ち時間
    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"; // iBeacon のフォーマット
    public static final double IBEACON_PUSH_DISTANCE = 50.0;
    /**
     * By its name this counts minutes, so 720 is twelve hours.
     */
    public static final long IBEACON_PUSH_INTERVAL_MINUTE = 720; // push通知後一定時間は通知をしない

    public static class PUSH {
        // プッシュID 重複防止
        public static final String PREFERENCE_KEY_PUSH_ID = "key_push_id";

        public static final int TYPE_INFO = 1;   // 標準のプッシュ（インフォメーション）
        public static final int TYPE_NORMAL = 0;          // 標準パターン(プッシュなし)
        public static final int TYPE_SPOT_LIST = 2;       // スポット一覧表示
        public static final int TYPE_SPOT_DETAIL = 3;     // スポット詳細表示
        public static final int TYPE_STAMP_LIST = 4;      // スタンプラリ一覧表示
        public static final int TYPE_STAMP_DETAIL = 5;    // スタンプラリ詳細表示
        public static final int TYPE_AR_LIST = 6;         // ARチャンネル詳細表示
        public static final int TYPE_PHOTO_FRAME = 7;     // フォトフレームグループ詳細表示

        /**
         * TYPE_NONE and TYPE_HIDE sit far above the screen types 2 to 7 and the base types 0 and
         * 1, so adding screen types in that low range does not collide with them.
         */
        public static final int TYPE_NONE = 998;             // 表示なし
        public static final int TYPE_HIDE = 999;             // 完全に非表示
    }

    public static class FCM_PUSH {
        // プッシュ情報 受信可能情報
        public static final String PREFERENCE_KEY_UPDATE = "key_fcm_push_update";

        // プッシュ設定 再登録用（FCMトークン、言語）
        public static final String PREFERENCE_KEY_TOKEN = "key_fcm_push_token";
        public static final String PREFERENCE_KEY_LANG = "key_fcm_push_lang";
    }

    public static class FCM_PUSH_INFO_UPDATE {
        // プッシュ情報 更新タイプ
        public static final String PREFERENCE_KEY_TYPE = "key_fcm_push_info_update_type";
        // プッシュ情報 上書きするか判定
        public static final int PREFERENCE_VALUE_NONE = 0;
        public static final int PREFERENCE_VALUE_UPDATE = 1;
        public static final int PREFERENCE_VALUE_NOT_UPDATE = 2;

        public static final String PREFERENCE_KEY_IS_UPDATE = "key_fcm_push_info_is_update";
    }

    public static final String PREFERENCE_NAME = "pref";
    public static final String PREFERENCE_KEY_TUTORIAL = "key_tutorial";
    public static final int PREFERENCE_INIT = 0;
    public static final int PREFERENCE_BOOTED = 1;

    public static final String PREFERENCE_KEY_USER_REGISTERED = "key_user_registered";
    public static final String PREFERENCE_KEY_ANALYTICS_ENABLED = "key_analytics_enabled"; // アナリティクスのオプトイン情報

    // チュートリアル終了　注意点同意
    public static final String PREFERENCE_KEY_FINISH = "key_finish";

    public static final String PREFERENCE_KEY_TERM = "key_term";
    public static final String PREFERENCE_KEY_PUSH_ENABLED 			= "key_push_enabled";        // プッシュオプトイン情報

    public static final String INTENT_PUSH_TYPE      = "push_type";      // プッシュ処理画面表示タイプ
    public static final String INTENT_PUSH_OPTIONS   = "push_options";   // プッシュオプション
    public static final String INTENT_IS_PUSH_APP_APPLY = "is_push_app_apply";

    public static final String INTENT_CHANNEL_ID = "key_channel_id";
    public static final String INTENT_CHANNEL_DETAIL_URL = "detail_url";
    public static final String INTENT_STAMPRALLY_ID = "stamprally_id";

    public static final String INTENT_CAPTURE_CONTENTN_HASHTAG = "key_hashtag";
    public static final String INTENT_CAPTURE_IMAGE_PATH  		    = "key_capture_image_path";
    public static final String INTENT_CONTENTS_ID  = "key_contents_id";

    public static final String INTENT_CAPTURE_IMAGE_CONTENT_PATH 	= "key_capture_image_content_path";

    public static final String KEY_MOVIE_URL = "key_movie_url";
    public static final String KEY_MOVIE_OUTPUT_PATH = "key_movie_output_path";
    public static final String KEY_OFFLINE = "key_offline";

    // request_code
    public static final int REQUEST_CODE_QR_READ = 10;
    /**
     * Request codes run from 10 to 70 in steps of ten with no repeats, so a returned activity
     * result identifies which request it answers.
     */
    public static final int REQUEST_CODE_AR = 20;
    public static final int REQUEST_CODE_MARKER_DOWNLOAD = 30;
    public static final int REQUEST_CODE_MOVIE_DOWNLOAD = 40;
    public static final int REQUEST_CODE_MOVIE_PLAY = 50;
    public static final int REQUEST_CODE_PREVIEW = 60;
    public static final int REQUEST_CODE_SHARE_APP = 70;

    /**
     * Follows EnvConst.GET_FROM, currently 0; GET_FLOM_ASSETS is 1, matching the "1: asset" note
     * on that setting.
     */
    public static final int GET_FLOM_SERVER = EnvConst.GET_FROM;
    public static final int GET_FLOM_ASSETS = 1;

    public static final boolean DEFAULT_IS_ANALYTICS_ENABLED = false;
    public static final boolean DEFAULT_IS_BEACON_PUSH_ENABLED = true;
    public static final int DEFAULT_SEARCH_TYPE = 1;
}
