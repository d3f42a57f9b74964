/*
 * Builds the server API request URLs as plain strings. Each builder starts from the base URL given
 * by getBaseURL, appends a fixed endpoint path, then adds a query string whose first pair follows
 * "?" and the rest follow "&". Each key constant already ends in "=", so a value is appended right
 * after it. Every builder except the photoframe group list adds the fixed platform, JSON version
 * and app version pairs, and many also add the language from the lang string resource. All methods
 * are static and share no state.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * URL生成クラス
 */
public class TaskRequestUrlFactory {
    // LOG_TAG(LogWrapper 引数)
    private static final String TAG = TaskRequestUrlFactory.class.getSimpleName();

    // Json Analyze Parameter
    private static final String KEY_PLATFORM_WITH_EQUAL = "platform=";
    /**
     * Every builder that has a query string adds these three pairs.
     */
    private static final String KEY_JSON_VERSION_WITH_EQUAL = "v=";
    private static final String KEY_APPLI_VERSION_WITH_EQUAL = "appliv=";

    // API用Parameter
    private static final String KEY_ENDUSER_ID_WITH_EQUAL = "enduser_id=";
    /**
     * Values for these keys are concatenated exactly as given, and only point_desc is
     * percent-encoded, so ids and coordinates must already be text that can sit in a query.
     */
    private static final String KEY_LANG_WITH_EQUAL = "lang=";
    private static final String KEY_LEFT_TOP_LONGITUDE_WITH_EQUAL = "lu_lon=";
    private static final String KEY_LEFT_TOP_LATITUDE_WITH_EQUAL = "lu_lat=";
    private static final String KEY_RIGHT_DOWN_LONGITUDE_WITH_EQUAL = "rd_lon=";
    private static final String KEY_RIGHT_DOWN_LATITUDE_WITH_EQUAL = "rd_lat=";
    /**
     * major, minor and uuid are used only by the local push message URL.
     */
    private static final String KEY_MAJOR_WITH_EQUAL = "major=";
    private static final String KEY_MINOR_WITH_EQUAL = "minor=";
    private static final String KEY_UUID_WITH_EQUAL = "uuid=";

    // GETスポットリスト Parameter
    private static final String KEY_PER_PAGE_WITH_EQUAL = "per_page=";

    // スタンプラリー Parameter
    private static final String KEY_STAMPRALLY_ID_WITH_EQUAL = "stamprally_id=";
    /**
     * spot_id is used by the spot detail and spot realtime builders.
     */
    private static final String KEY_SPOT_ID_WITH_EQUAL = "spot_id=";
    private static final String KEY_CONTENT_ID_WITH_EQUAL = "content_id=";
    private static final String KEY_POINT_VAL_WITH_EQUAL = "point_value=";
    private static final String KEY_POINT_DESC_WITH_EQUAL = "point_desc=";

    // フォトフレーム Parameter
    private static final String KEY_PHOTOFRAME_GROUP_ID_WITH_EQUAL = "group_id=";

    /**
     * サーバURL 取得
     * @return サーバURL
     */
    private static String getBaseURL() {
        // When the JVM system property api.base.url is set it replaces the built-in default; the
        // value has to end in "/" because every endpoint path is appended without a leading one.
        String targetUrl = System.getProperty("api.base.url", "https://api.example/kampla/");
        return targetUrl;
    }
    /**
     * サービスステータス確認URL 生成
     * @param _context Context
     * @return サービスステータス確認URL
     */
    public static String createUrlCheckServerStatus(Context _context) {
        // Each builder holds its own copies of the platform and JSON version, so changing them
        // here affects only this endpoint.
        String platform = "android";
        String jsonversion = "3";
        String middleUrl = "wp-json/bizar/service-status/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        // The endpoint path ends in "/", so the query follows it directly, giving base +
        // "wp-json/bizar/service-status/?platform=android&v=3&appliv=1.5.0".
        targetUrl += "?" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * Endユーザ登録URL 生成
     * @param _context Context
     * @return Endユーザ登録URL
     */
    public static String createUrlEndUserId(Context _context) {
        String platform = "android";
        String jsonversion = "3";
        String middleUrl = "wp-json/bizar/user/regist/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        // Like the status check, this URL carries no enduser_id pair, only platform, version and
        // app version.
        targetUrl += "?" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スポットカテゴリ取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @return スポットカテゴリ取得URL
     */
    public static String createUrlGetSpotCategory(Context _context, String _userId) {
        String platform = "android";
        String jsonversion = "3";
        // The language comes from the lang string resource, so it follows whichever resource set
        // Android selects for the current locale.
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/spot_category/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        // With user id "u1" and lang "ja" the result is base +
        // "wp-json/bizar/spot_category/?enduser_id=u1&lang=ja&platform=android&v=3&appliv=1.5.0".
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スポットリスト情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _topLeftCoords 左上座標
     * @param _downRightCoords 右下座標
     * @return スポットリスト情報取得URL
     */
    public static String createUrlGetSpotList(Context _context, String _userId, LatLng _topLeftCoords, LatLng _downRightCoords) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/spot-map/getAll/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        // Coordinates go through Java's double-to-string conversion, so 35.681 becomes "35.681"
        // but a magnitude below 0.001, such as 0.0005, becomes "5.0E-4".
        targetUrl += "&" + KEY_LEFT_TOP_LATITUDE_WITH_EQUAL + _topLeftCoords.latitude;
        targetUrl += "&" + KEY_LEFT_TOP_LONGITUDE_WITH_EQUAL + _topLeftCoords.longitude;
        targetUrl += "&" + KEY_RIGHT_DOWN_LATITUDE_WITH_EQUAL + _downRightCoords.latitude;
        targetUrl += "&" + KEY_RIGHT_DOWN_LONGITUDE_WITH_EQUAL + _downRightCoords.longitude;
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        // The page size is fixed at 50 for every spot list request.
        targetUrl += "&" + KEY_PER_PAGE_WITH_EQUAL + "50";
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スポット情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _spotId スポットID
     * @return スポット情報取得URL
     */
    public static String createUrlGetSpot(Context _context, String _userId, String _spotId) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/spot-map/getDetail/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_SPOT_ID_WITH_EQUAL + _spotId;
        // The spot detail sends lang after spot_id, while the realtime builder below sends no lang
        // pair.
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スポットリアルタイムデータ情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _spotId スポットID
     * @return スポットリアルタイムデータ情報取得URL
     */
    public static String createUrlGetSpotDetailRealTimeData(Context _context, String _userId, String _spotId) {
        String platform = "android";
        String jsonversion = "3";
        // This realtime variant carries only user, spot and the three fixed pairs.
        String middleUrl = "wp-json/bizar/spot-map/getRealTimeData/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_SPOT_ID_WITH_EQUAL + _spotId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * チャンネルJson情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _channelId チャンネルID
     * @return チャンネルJson情報取得URL
     */
    public static String createUrlGetArTagChannel(Context _context, String _userId, String _channelId) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "data/bizar-ar-taxonomy/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        // The language is a path segment here, so lang "ja" gives base +
        // "data/bizar-ar-taxonomy/ja/?enduser_id=u1&platform=android&v=3&appliv=1.5.0", with no
        // lang query pair.
        targetUrl += lang + "/";
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリー一覧取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @return スタンプラリー一覧取得URL
     */
    public static String createUrlStamprallyList(Context _context, String _userId) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/stamprally/getAll/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリー詳細情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _stamprallyId スタンプラリーID
     * @return スタンプラリー詳細情報取得URL
     */
    public static String createUrlGetStamprallyDetail(Context _context, String _userId, String _stamprallyId) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/stamprally/getDetail/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_STAMPRALLY_ID_WITH_EQUAL + _stamprallyId;
        // Detail sends both stamprally_id and lang; the realtime, entry and point builders below
        // send stamprally_id without lang.
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリーリアルタイムデータ情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _stamprallyId スタンプラリーID
     * @return スタンプラリーリアルタイムデータ情報取得URL
     */
    public static String createUrlGetStampRallyDetailRealTimeData(Context _context, String _userId, String _stamprallyId) {
        String platform = "android";
        String jsonversion = "3";
        String middleUrl = "wp-json/bizar/stamprally/getRealTimeData/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_STAMPRALLY_ID_WITH_EQUAL + _stamprallyId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリーエントリー情報取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _stamprallyId スタンプラリーID
     * @return スタンプラリーエントリー情報取得URL
     */
    public static String createUrlGetStamprallyDetailForEntry(Context _context, String _userId, String _stamprallyId) {
        String platform = "android";
        String jsonversion = "3";
        // joinCourse takes the same pairs as the stamp-rally realtime call; only the endpoint path
        // differs.
        String middleUrl = "wp-json/bizar/stamprally/joinCourse/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_STAMPRALLY_ID_WITH_EQUAL + _stamprallyId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリーコンテンツ取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _contentId コンテンツID
     * @return スタンプラリーコンテンツ取得URL
     */
    public static String createUrlGetStamprallyContent(Context _context, String _userId, String _contentId) {
        String platform = "android";
        String jsonversion = "3";
        String middleUrl = "wp-json/bizar/stamprally_contents/getContents/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        // The item is named by content_id alone, with no stamp-rally or spot id.
        targetUrl += "&" + KEY_CONTENT_ID_WITH_EQUAL + _contentId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * スタンプラリーポイント取得通知URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _stamprallyId スタンプラリーID
     * @param _pointVal ポイント値
     * @param _pointDesc ポイント説明文
     * @return スタンプラリーポイント取得通知URL
     */
    public static String createUrlStamprallyGetPoint(Context _context, String _userId, String _stamprallyId, int _pointVal, String _pointDesc) {
        String platform = "android";
        String jsonversion = "3";
        String middleUrl = "wp-json/bizar/stamprally/notifyGetPoint/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_STAMPRALLY_ID_WITH_EQUAL + _stamprallyId;
        // The int is written in decimal, so 10 gives "point_value=10" and -5 gives
        // "point_value=-5".
        targetUrl += "&" + KEY_POINT_VAL_WITH_EQUAL + _pointVal;
        // The description is free text, so it is percent-encoded before it is appended to the
        // query.
        targetUrl += "&" + KEY_POINT_DESC_WITH_EQUAL + Uri.encode(_pointDesc);
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * フォトフレームグループ一覧取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @return フォトフレームグループ一覧取得URL
     */
    public static String createUrlPhotoframeGroupList(Context _context, String _userId) {
        String lang = _context.getString(R.string.lang);
        String middleUrl = "data/photoframe_category/";

        // Only the base, "data/photoframe_category/" and the language segment with a trailing "/"
        // are joined, for example base + "data/photoframe_category/ja/", with no query string.
        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += lang + "/";
        return targetUrl;
    }

    /**
     * フォトフレーム一覧取得URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _groupId グループID
     * @return フォトフレーム一覧取得URL
     */
    public static String createUrlPhotoframeList(Context _context, String _userId, String _groupId) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        String middleUrl = "wp-json/bizar/photoframe/";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        // group_id follows enduser_id, and the photoframe list sends no lang pair.
        targetUrl += "&" + KEY_PHOTOFRAME_GROUP_ID_WITH_EQUAL + _groupId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * PushBeaconInfo URL 生成
     * @param _context Context
     * @return PushBeaconInfo
     */
    public static String createUrlPushBeaconInfo(Context _context) {
        String platform = "android";
        String jsonVersion = "3";
        String lang = _context.getString(R.string.lang);
        // This path has no trailing "/", so the query starts right after "getUuid"; the URL also
        // carries no enduser_id.
        String middleUrl = "wp-json/bizar/beacon/getUuid";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;;
        targetUrl += "?" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonVersion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        // lang is the last pair here, after the three fixed pairs.
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        return targetUrl;
    }

    /**
     * GetLocalPushMessage URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @param _uuid uuid
     * @param _major major
     * @param _minor minor
     * @return GetLocalPushMessage URL
     */
    public static String createUrlGetLocalPushMessage(Context _context, String _userId, String _uuid, String _major, String _minor) {
        String platform = "android";
        String jsonversion = "3";
        String lang = _context.getString(R.string.lang);
        // This path also has no trailing "/"; uuid, major and minor are appended as the exact
        // strings the caller passes.
        String middleUrl = "wp-json/bizar/localpush/getMessage";

        String targetUrl = TaskRequestUrlFactory.getBaseURL();
        targetUrl += middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_UUID_WITH_EQUAL + _uuid;
        targetUrl += "&" + KEY_MAJOR_WITH_EQUAL + _major;
        targetUrl += "&" + KEY_MINOR_WITH_EQUAL + _minor;
        targetUrl += "&" + KEY_LANG_WITH_EQUAL + lang;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonversion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";
        return targetUrl;
    }

    /**
     * PostDevicePushInfo URL 生成
     * @param _context Context
     * @param _userId エンドユーザID
     * @return PostDevicePushInfo URL
     */
    public static String createUrlPostDevicePushInfo(Context _context, String _userId) {
        String method = "createUrlPostDevicePushInfo";

        // Start and end are logged, and the end entry includes the finished URL with the user id.
        LogWrapper.d(TAG,method + " Start");

        String platform = "android";
        String jsonVersion = "3";
        String middleUrl = "wp-json/bizar/aws-sns/device/endpoint";

        // Base and path are joined in one expression here, which gives the same string as the
        // two-step form in the other builders.
        String targetUrl = TaskRequestUrlFactory.getBaseURL() + middleUrl;
        targetUrl += "?" + KEY_ENDUSER_ID_WITH_EQUAL + _userId;
        targetUrl += "&" + KEY_PLATFORM_WITH_EQUAL + platform;
        targetUrl += "&" + KEY_JSON_VERSION_WITH_EQUAL + jsonVersion;
        targetUrl += "&" + KEY_APPLI_VERSION_WITH_EQUAL + "1.5.0";

        LogWrapper.d(TAG,method + " End(" + targetUrl + ")");

        return targetUrl;
    }

}
