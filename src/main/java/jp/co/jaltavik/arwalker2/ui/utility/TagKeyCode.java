package jp.co.jaltavik.arwalker2.ui.utility;

/**
 * Fragment間でのTAG用Key定数.
 */
public interface TagKeyCode {
    /** Bundle用Key */
    public static final String KEY_BUNDLE = "bundle";

	/** フラグメントTagキー(トップ画面)  */
    public static final String KEY_FRAGMENT_TOP = "top";
    /** フラグメントTagキー(スプラッシュ画面)  */
    public static final String KEY_FRAGMENT_SPLASH = "splash";
    /** フラグメントTagキー(チュートリアル画面)  */
    public static final String KEY_FRAGMENT_TUTORIAL = "tutorial";
    
    /** フラグメントTagキー(スポット一覧)  */
    public static final String KEY_FRAGMENT_SPOT_LIST = "spot";
    /** フラグメントTagキー(スタンプラリー一覧)  */
    public static final String KEY_FRAGMENT_STAMP = "stamp";
    /** フラグメントTagキー(フレーム一覧)  */
    public static final String KEY_FRAGMENT_PHOTOFRAME = "photo_frame";  
    /** フラグメントTagキー(設定画面)  */
    public static final String KEY_FRAGMENT_SETTING = "settings";

    /** フラグメントTagキー(スポットDetail画面)  */
    public static final String KEY_FRAGMENT_SPOT_DETAIL = "spot_detail";
    /** フラグメントTagキー(スタンプDetail画面)  */
    public static final String KEY_FRAGMENT_STAMP_DETAIL = "stamp_detail";
    /** フラグメントTagキー(スタンプ獲得画面)  */
    public static final String KEY_FRAGMENT_STAMP_COMPLETE = "complete";
    /** フラグメントTagキー(スタンプ位置確認画面)  */
    public static final String KEY_FRAGMENT_STAMP_GPS_CHECK = "gps_check";
    /** フラグメントTagキー(フレームビュー画面)  */
    public static final String KEY_FRAGMENT_PHOTOFRAME_VIEW = "photo";    
    /** フラグメントTagキー(フレーム一覧)  */
    public static final String KEY_FRAGMENT_PHOTOFRAME_LIST = "photo_frame_list";    
    
    /** フラグメントTagキー(スポットAR画面)  */
    public static final String KEY_FRAGMENT_AR = "ar";
    /** フラグメントTagキー(モーダル画面) */
    public static final String KEY_FRAGMENT_AR_DETAIL = "arcontent_detail";
    

    /** フラグメントTagキー(利用規約画面) */
    public static final String KEY_FRAGMENT_TERM = "term";
    /** フラグメントTagキー(プライバシーポリシー画面)  */
    public static final String KEY_FRAGMENT_PRIVACY_POLICY = "privacy_policy";

    /** Intent extra layoutMode */
    public static final String KEY_LAYOUT_MODE = "layoutMode";
	
    /** Intent extra ContentType */
    public static final String KEY_CONTENT_TYPE = "contentType";

    /** Intent extra TUTORIAL TYPE */
    public static final String KEY_TUTORIAL_TYPE = "tutorial_type";

    /** AIRTAG(詳細画面&AR) */
    public static final String KEY_FRAGMENT_SPOT_AIRTAG = "airtag";
}
