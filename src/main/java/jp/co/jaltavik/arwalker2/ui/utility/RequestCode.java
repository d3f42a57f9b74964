package jp.co.jaltavik.arwalker2.ui.utility;

/**
 * リクエストコード群
 */
public class RequestCode {

	/** 地点一覧 */
    public static final int MENU_SPOT = 1001;
    /** AR */
    public static final int MENU_AR = 1002;
    /** スタンプラリー */
    public static final int MENU_STAMP = 1003;
    /** フレーム一覧 */
    public static final int MENU_PHOTOFRAME = 1004;
    
    /** Menu open Key */
    public static final String MENU_OPEN = "MENU_OPEN";
    /** Menu Transition Process Key */
    public static final String TRANSITION_PROCESS = "TRANSITION_PROCESS";

	/** スポット一覧 → 詳細画面 */
    public static final int FROM_SPOT_LIST = 10001;
    /** スポットモーダル → 詳細画面 */
    public static final int FROM_SPOT_MODAL = 10002;
    /** スタンプビュー → 詳細画面 */
    public static final int FROM_STAMP_VIEW = 10003;
    /** スタンプ一覧 → 詳細画面 */
    public static final int FROM_STAMP_LIST = 10004;
    /** スタンプ詳細 → AR画面 */
    public static final int FROM_STAMP_DETAIL = 10005;
    /** Destination Bar → AR画面 */
    public static final int FROM_DESTINATION_BAR = 10006;
    /** AR画面 → 地点一覧画面 */
    public static final int FROM_AR_VIEW = 10007;
    /** フレームビュー → 地点一覧画面 */
    public static final int FROM_PHOTOFRAME_VIEW = 10008;
    /** スプラッシュ → 利用規約 */
    public static final int FROM_SPLASH_TO_TERM = 100101;
    /** スプラッシュ → プライバシーポリシー */
    public static final int FROM_SPLASH_TO_PRIVACY = 100102;
    /** スプラッシュ → チュートリアル */
    public static final int FROM_SPLASH_TO_TUTRIAL = 100103;
    
    /** try to get location framework */
    public static final int LOCATION_FAILED_GPS_AND_NW = 99001;
    /** receive location information TIMEOUT */
    public static final int LOCATION_FAILED_TIMEOUT = 99002;
    /** All spot out of range */
    public static final int LOCATION_FAILED_OUT_OF_RANGE = 99003;

    /** 詳細画面からの画面終了(完全終了) */
    public static final int SPOT_DETAIL_FINISH = 100;
    
    
	/** Read permission in splash   */
    public static final int PERMISSION_SPLASH = 0;
    /** Location permission in MAP   */
    public static final int PERMISSION_MAP = 1;
	/** Camera permission in AR   */
    public static final int PERMISSION_CAMERA = 2;

    /** 詳細画面のMiniMap */
    public static final int DETAIL_MINI_MAP = 20001;
    /** 詳細画面のFullMap */
    public static final int DETAIL_FULL_MAP = 20002;
    
    /** ルート検索ボタンクリック（徒歩） */
    public static final int MAP_ROUTE_WALK = 11001;
    /** ルート検索ボタンクリック（車） */
    public static final int MAP_ROUTE_CAR = 11002;

    /** フリーセルスタイル */
    public static final int FREECELL_STYLE_1 = 1;
    /**
     * Only style 1 carries a label; styles 2 to 5 are plain consecutive values 2 through 5, so a
     * new style would take 6.
     */
    public static final int FREECELL_STYLE_2 = 2;
    public static final int FREECELL_STYLE_3 = 3;
    public static final int FREECELL_STYLE_4 = 4;
    public static final int FREECELL_STYLE_5 = 5;

    /** 各画面からの現在地設定画面への遷移用コード */
    public static final String SPOT_MAP_OPEN = "SPOT_MAP_OPEN";
    /**
     * Like SPOT_MAP_OPEN, this key is compared as a string, so its text must stay unique among the
     * transition codes.
     */
    public static final String SPOT_AR_OPEN = "SPOT_AR_OPEN";
    /**
     * Together with SPOT_MAP_OPEN and SPOT_AR_OPEN this names the screen that opened location
     * setup; renaming the text changes which origin a receiver matches.
     */
    public static final String SPOT_SEARCH_OPEN = "SPOT_SEARCH_OPEN";
    
    /** 現在地未設定時のエリア内地点周遊リストからの現在地設定画面遷移 */
    public static final String NOMAL_VIEW = "NOMAL_VIEW";  

    /** Request Code : REQUEST_AIRTAG_VIEW */
    public static final int REQUEST_AIRTAG_VIEW = 11008;
    
}
