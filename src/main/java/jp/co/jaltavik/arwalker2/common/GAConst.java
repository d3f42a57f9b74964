/*
 * Holds string constants for Google Analytics. GA_SC_ values name screens, grouped by feature
 * area. GA_EV_ values name events, each group opened by a GA_EV_CATEGORY_ constant and followed by
 * its action labels. Every value is the literal Japanese label itself, mostly an area prefix, an
 * underscore and a description, so editing a value changes the text wherever that constant is
 * referenced. The class holds no state and no methods.
 */
package jp.co.jaltavik.arwalker2.common;

/*
 * GoogleAnalytics用の定数
 */
public class GAConst {
    /* ★Activity */
    // ★トップ画面 / main
    public static final String GA_SC_TOP = "トップ画面";

    // ★設定 / setting
    public static final String GA_SC_SETTINGS_TOP ="設定_トップ画面";
    /**
     * Settings screen labels share the 設定_ prefix with the settings event actions further down, so
     * screen and event labels for one area read alike.
     */
    public static final String GA_SC_SETTINGS_HOWTO ="設定_使い方画面";
    public static final String GA_SC_SETTINGS_TERMSOFUSE ="設定_利用規約画面";
    public static final String GA_SC_SETTINGS_PRIVACYPOLICY ="設定_プライバシーポリシー画面";

    // ★スポット / spot
    public static final String GA_SC_SPOT_LIST = "スポット_一覧画面";
    public static final String GA_SC_SPOT_MAP = "スポット_MAP画面";
    public static final String GA_SC_SPOT_DETAIL = "スポット_詳細画面";
    public static final String GA_SC_SPOT_DETAIL_DEST = "スポット_目的地詳細画面";
    public static final String GA_SC_SPOT_ROUTE = "スポット_ルート検索画面";
    public static final String GA_SC_SPOT_MODAL = "スポット_モーダル情報画面";
    public static final String GA_SC_SPOT_REFINE = "スポット_絞り込み画面";
    public static final String GA_SC_SPOT_AIRTAG = "スポット_エアタグ画面";

    // ★スタンプラリー / stamp
    public static final String GA_SC_STAMP_LIST = "スタンプラリー_一覧画面";
    public static final String GA_SC_STAMP_DETAIL = "スタンプラリー_詳細画面";
    public static final String GA_SC_STAMP_DETAIL_JOIN = "スタンプラリー_参加中詳細画面";
    public static final String GA_SC_STAMP_DETAIL_COMPLETE = "スタンプラリー_完了詳細画面";
    public static final String GA_SC_STAMP_COMPELETE = "スタンプラリー_コンプリート画面";
    /**
     * The GPS and AR stamp reading screens differ only in the parenthesised suffix, which keeps
     * the reading method visible in the label.
     */
    public static final String GA_SC_STAMP_LOAD_GPS = "スタンプラリー_スタンプ読込(GPS)画面";
    public static final String GA_SC_STAMP_LOAD_AR = "スタンプラリー_スタンプ読込(AR)画面";
    public static final String GA_SC_STAMP_DETAIL_MAP  = "スタンプラリー_詳細MAP画面";

    // ★AR動画 / ar
    public static final String GA_SC_AR_LIST = "AR動画_一覧画面";
    public static final String GA_SC_AR_CAPTURE = "AR動画_撮影画面";
    public static final String GA_SC_AR_LOAD = "AR動画_タグ読取画面";
    public static final String GA_SC_AR_LOAD_DESCRIPTION = "AR動画_タグ読取説明画面";

    // ★ﾌｫﾄﾌﾚｰﾑ / frame
    public static final String GA_SC_PHOTO_FRAME_LIST = "フォトフレーム_一覧画面";
    public static final String GA_SC_PHOTO_GROUP_LIST = "フォトフレーム_グループ一覧画面";
    public static final String GA_SC_PHOTO_CAPTURE = "フォトフレーム_撮影画面";


    /* ★押下イベント */
    public static final String GA_EV_CATEGORY_MENU ="メニュー項目押下処理";
    public static final String GA_EV_TAP_SPOT ="メニュー_スポット押下";
    public static final String GA_EV_TAP_AR ="メニュー_AR動画押下";
    public static final String GA_EV_TAP_STAMP ="メニュー_スタンプラリー押下";
    public static final String GA_EV_TAP_PHOTO ="メニュー_フォトフレーム押下";
    /**
     * A generic menu button action whose label names no feature.
     */
    public static final String GA_EV_TAP_BUTTON ="メニュー_ボタン押下";

    /**
     * Settings events cover the two cache-clear actions, the how-to, terms of use and privacy
     * policy taps, and four how-to topics whose labels are the how-to screen name plus a space and
     * the topic.
     */
    public static final String GA_EV_CATEGORY_SETTINGS ="設定項目押下処理";
    public static final String GA_EV_TAP_SPOT_CACHE_CLEAR ="設定_スポットキャッシュクリア押下";
    public static final String GA_EV_TAP_CACHE_CLEAR ="設定_キャッシュクリア押下";
    public static final String GA_EV_TAP_HOWTO ="設定_使い方押下";
    public static final String GA_EV_TAP_TERM_OF_USE ="設定_利用規約押下";
    public static final String GA_EV_TAP_PRIVACY_POLICY ="設定_プライバシーポリシー押下";
    public static final String GA_EV_TAP_HOWTO_SPOT ="設定_使い方画面 スポット";
    public static final String GA_EV_TAP_HOWTO_STAMP ="設定_使い方画面 スタンプラリー";
    public static final String GA_EV_TAP_HOWTO_AR ="設定_使い方画面 AR動画";
    public static final String GA_EV_TAP_HOWTO_PHOTO ="設定_使い方画面 フォトフレーム";

    /**
     * Spot events span list, map, modal, route, air tag, filtering and destination bar actions;
     * their values carry the スポット_, スタンプラリー_ or MAP_ prefix.
     */
    public static final String GA_EV_CATEGORY_SPOT ="スポット項目押下処理";
    public static final String GA_EV_TAP_LIST_ITEM ="スポット_スポット項目押下";
    public static final String GA_EV_TAP_LIST_AIRTAG ="スポット_エアタグボタン押下";
    public static final String GA_EV_TAP_LIST_REFINE ="スポット_絞り込みボタン押下";
    public static final String GA_EV_TAP_DETAIL_SHEET ="スタンプラリー_詳細_スタンプシート押下";
    public static final String GA_EV_TAP_DETAIL_CAMPAIGN ="スタンプラリー_詳細_キャンペーンサイトボタン押下";
    public static final String GA_EV_TAP_DETAIL_JOIN ="スタンプラリー_詳細_参加ボタン押下";
    public static final String GA_EV_TAP_JOIN ="スタンプラリー_参加中ボタン押下";
    public static final String GA_EV_TAP_MAP_PIN ="スポット_MAP_ピン押下";
    public static final String GA_EV_TAP_MAP_CHECKPOINT ="スタンプラリー_MAP_チェックポイント押下";
    public static final String GA_EV_TAP_MODAL_INFO = "スポット_モーダル情報_詳細ボタン押下";
    public static final String GA_EV_TAP_DEST_BAR = "スポット_目的地設定バー_スポット名押下";
    /**
     * Car and walking route buttons get separate labels, so the chosen travel mode is visible per
     * event.
     */
    public static final String GA_EV_TAP_ROUTE_CAR = "スポット_ルート_車ボタン押下";
    public static final String GA_EV_TAP_ROUTE_WALK = "スポット_ルート_徒歩ボタン押下";
    public static final String GA_EV_TAP_AIRTAG_POP = "スポット_エアタグ押下";
    public static final String GA_EV_TAP_AIRTAG_REFINE = "スポット_エアタグ_絞り込みボタン押下";
    public static final String GA_EV_TAP_AIRTAG_DEST = "スポット_エアタグ_目的地設定バー_スポット名押下";
    public static final String GA_EV_TAP_AIRTAG_RESEARCH = "スポット_エアタグ_再検索ボタン押下";
    public static final String GA_EV_TAP_REFINE_RESULT = "スポット_絞り込み_決定ボタン押下";
    public static final String GA_EV_TAP_MAP_REFINE = "スポット_MAP_絞り込みボタン押下";
    public static final String GA_EV_TAP_MAP_RESEARCH = "スポット_MAP_再検索ボタン押下";
    public static final String GA_EV_TAP_MODAL_DEST = "スポット_モーダル情報_目的地登録";
    /**
     * The only long-press action; like the modal destination registration above it, its label has
     * no 押下 suffix.
     */
    public static final String GA_EV_LONGTAP_MODAL = "スポット_モーダル情報長押し";
    public static final String GA_EV_TAP_DETAIL_DEST ="スポット_詳細_目的地設定ボタン押下";
    public static final String GA_EV_TAP_MAP_MAPAPP ="MAP_MAPアプリで開くボタン押下";

    /**
     * Stamp rally events include detail-screen web and telephone icon taps, labelled with only the
     * 詳細_ prefix, and two reading results that fire when a stamp or completion image is obtained.
     */
    public static final String GA_EV_CATEGORY_STAMP ="スタンプラリー項目押下処理";
    public static final String GA_EV_TAP_ALL ="スタンプラリー_全てボタン押下";
    public static final String GA_EV_TAP_JOIN_LIST_ITEM ="スタンプラリー_参加中項目押下";
    public static final String GA_EV_TAP_ALL_LIST_ITEM ="スタンプラリー_全て項目押下";
    public static final String GA_EV_TAP_DETAIL_WEB ="詳細_WEBアイコン押下";
    public static final String GA_EV_TAP_DETAIL_TEL ="詳細_TELアイコン押下";
    public static final String GA_EV_TAP_DETAIL_STAMP_GET ="スタンプラリー_詳細_スタンプゲットボタン押下";
    public static final String GA_EV_TAP_LOAD_STAMP_GET ="スタンプラリー_読取_スタンプゲット画像取得";
    public static final String GA_EV_TAP_LOAD_STAMP_COMPLETE ="スタンプラリー_読取_コンプリート画像取得";

    /**
     * AR video events: the capture button and reading a code, the latter not being a tap.
     */
    public static final String GA_EV_CATEGORY_AR ="AR動画項目押下処理";
    public static final String GA_EV_CAPTURE_AR ="AR動画_撮影ボタン押下";
    public static final String GA_EV_LOAD_AR_MOVIE ="AR動画_コード読み取り";

    /**
     * Photo frame events: taps on a frame item or a group item, and the capture button.
     */
    public static final String GA_EV_CATEGORY_PHOTO ="フォトフレーム項目押下処理";
    public static final String GA_EV_TAP_FRAME_LIST_ITEM ="フォトフレーム_フォトフレーム項目押下";
    public static final String GA_EV_TAP_GROUP_LIST_ITEM ="フォトフレーム_グループ項目押下";
    public static final String GA_EV_CAPTURE_PHOTO_FRAME ="フォトフレーム_撮影ボタン押下";

    // シェアメニュー共通
    public static final String GA_EV_TAP_SHARE ="共有押下";

}
