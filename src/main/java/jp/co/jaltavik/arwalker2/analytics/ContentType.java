/*
 * Fixed labels for user actions, sent by Analytics as the content_type value of select_content and
 * of the custom spot, stamp rally, AR movie and photo frame events. Each constant stores a
 * Japanese label whose prefix names the app area and screen. The label text, not the constant
 * name, is what gets recorded, so editing a label changes the recorded value.
 */
package jp.co.jaltavik.arwalker2.analytics;

public enum ContentType {
    // メニュー
    TAP_BUTTON                  ("メニュー_ボタン押下"),
    TAP_SPOT                    ("メニュー_スポット押下"),
    TAP_AR                      ("メニュー_AR動画押下"),
    TAP_STAMP                   ("メニュー_スタンプラリー押下"),
    TAP_PHOTO                   ("メニュー_フォトフレーム押下"),
    // 設定
    TAP_SPOT_CACHE_CLEAR        ("設定_スポットキャッシュクリア押下"),
    TAP_CACHE_CLEAR             ("設定_キャッシュクリア押下"),
    TAP_HOWTO                   ("設定_使い方押下"),
    TAP_TERM_OF_USE             ("設定_利用規約押下"),
    TAP_PRIVACY_POLICY          ("設定_プライバシーポリシー押下"),
    // スポット
    TAP_LIST_REFINE             ("スポット_絞り込みボタン押下"),
    TAP_LIST_AIRTAG             ("スポット_エアタグボタン押下"),
    TAP_LIST_ITEM               ("スポット_スポット項目押下"),
    TAP_MAP_PIN                 ("スポット_MAP_ピン押下"),
    TAP_MAP_REFINE              ("スポット_MAP_絞り込みボタン押下"),
    /**
     * The labels of TAP_MAP_RESEARCH, TAP_REFINE_RESULT and TAP_AIRTAG_RESEARCH are identical to
     * the three TravelClass labels, but these are sent under content_type instead of travel_class.
     */
    TAP_MAP_RESEARCH            ("スポット_MAP_再検索ボタン押下"),
    LONGTAP_MODAL               ("スポット_モーダル情報長押し"),
    TAP_MODAL_DEST              ("スポット_モーダル情報_目的地登録"),
    TAP_MODAL_INFO              ("スポット_モーダル情報_詳細ボタン押下"),
    TAP_REFINE_RESULT           ("スポット_絞り込み_決定ボタン押下"),
    TAP_DEST_BAR                ("スポット_目的地設定バー_スポット名押下"),
    // スポット-エアタグ
    TAP_AIRTAG_POP              ("スポット_エアタグ押下"),
    TAP_AIRTAG_DEST             ("スポット_エアタグ_目的地設定バー_スポット名押下"),
    TAP_AIRTAG_REFINE           ("スポット_エアタグ_絞り込みボタン押下"),
    TAP_AIRTAG_RESEARCH         ("スポット_エアタグ_再検索ボタン押下"),
    // スポット-詳細
    TAP_DETAIL_DEST             ("スポット_詳細_目的地設定ボタン押下"),
    // 共有
    TAP_SPOT_SHARE              ("スポット_詳細_共有押下"),
    /**
     * Share taps have one constant per feature, each with its own label.
     */
    TAP_STAMP_SHARE             ("スタンプラリー_詳細_共有押下"),
    TAP_AR_SHARE                ("AR動画_共有押下"),
    TAP_PHOTO_SHARE             ("フォトフレーム_共有押下"),
    // スポット詳細-リンク
    TAP_SPOT_DETAIL_TEL         ("スポット_詳細_TELアイコン押下"),
    /**
     * Spot and stamp rally detail screens have separate constants for the same phone and web
     * icons.
     */
    TAP_STAMP_DETAIL_TEL        ("スタンプラリー_詳細_TELアイコン押下"),
    TAP_SPOT_DETAIL_WEB         ("スポット_詳細_WEBアイコン押下"),
    TAP_STAMP_DETAIL_WEB        ("スタンプラリー_詳細_WEBアイコン押下"),
    // スポット詳細-経路
    TAP_MAP_MAPAPP              ("MAP_MAPアプリで開くボタン押下"),
    TAP_ROUTE_CAR               ("スポット_ルート_車ボタン押下"),
    TAP_ROUTE_WALK              ("スポット_ルート_徒歩ボタン押下"),
    // AR動画
    LOAD_AR_MOVIE               ("AR動画_コード読み取り"),
    CAPTURE_AR                  ("AR動画_撮影ボタン押下"),
    // スタンプラリー
    TAP_ALL                     ("スタンプラリー_全てボタン押下"),
    TAP_JOIN                    ("スタンプラリー_参加中ボタン押下"),
    TAP_ALL_LIST_ITEM           ("スタンプラリー_全て項目押下"),
    TAP_JOIN_LIST_ITEM          ("スタンプラリー_参加中項目押下"),
    // スタンプラリー-詳細
    TAP_DETAIL_CAMPAIGN         ("スタンプラリー_詳細_キャンペーンサイトボタン押下"),
    TAP_DETAIL_JOIN             ("スタンプラリー_詳細_参加ボタン押下"),
    TAP_DETAIL_SHEET            ("スタンプラリー_詳細_スタンプシート押下"),
    TAP_DETAIL_STAMP_GET        ("スタンプラリー_詳細_スタンプゲットボタン押下"),
    // スタンプラリー-MAP
    TAP_MAP_CHECKPOINT          ("スタンプラリー_MAP_チェックポイント押下"),
    // スタンプラリー-読取
    TAP_LOAD_STAMP_GET          ("スタンプラリー_読取_スタンプゲット画像取得"),
    /**
     * Unlike most constants, these two labels name an image being obtained rather than a button
     * press.
     */
    TAP_LOAD_STAMP_COMPLETE     ("スタンプラリー_読取_コンプリート画像取得"),
    // フォトフレーム
    TAP_GROUP_LIST_ITEM         ("フォトフレーム_グループ項目押下"),
    TAP_FRAME_LIST_ITEM         ("フォトフレーム_フォトフレーム項目押下"),
    CAPTURE_PHOTO_FRAME         ("フォトフレーム_撮影ボタン押下");

    /**
     * Set once by the constructor; getValue returns it unchanged.
     */
    private final String mValue;
    ContentType(String value) {
        mValue = value;
    }
    public String getValue() {
        return mValue;
    }
}
