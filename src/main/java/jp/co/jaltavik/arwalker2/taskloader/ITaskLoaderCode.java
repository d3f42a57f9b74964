/*
 * Integer ids that tell the loaders apart, each paired with the string keys its parameters use.
 * Fields declared without modifiers are still public static final, because they sit in an
 * interface.
 */
package jp.co.jaltavik.arwalker2.taskloader;

/**
 * ローダーコード群
 *
 */
public interface ITaskLoaderCode {
	/** 処理なしローダー */
	public static final int LOADER_ID_NOTHING = 999;
	
	// エンドユーザIDの取得
	int LOADER_ID_ENDUSER_ID = 100;
	
	//スポット関連
	public static final int LOADER_ID_SPOT_CATEGORY = 200;
	/**
	 * The two corner keys for the spot list loader are separate strings, so both values can travel
	 * side by side under one loader id.
	 */
	public static final int LOADER_ID_SPOT_LIST = 201;
	public static final String LOADER_KEY_SPOT_LIST_LEFT_UP = "LeftUp";
	public static final String LOADER_KEY_SPOT_LIST_RIGHT_BOTTOM = "RightBottom";
	
	public static final int LOADER_ID_SPOT_DETAIL = 202;
	/**
	 * The spot detail key and the realtime key below share the value "spotId", so a caller can
	 * build one argument set and use it for either loader.
	 */
	public static final String LOADER_KEY_SPOT_DETAIL_SPOT_ID = "spotId";

	public static final int LOADER_ID_SPOT_DETAIL_REALTIME_DATA = 203;
	public static final String LOADER_KEY_SPOT_REAL_TIME_DATA_SPOT_ID = "spotId";
	
	//チェックイン機能
	public static final int LOADER_ID_STAMPRALLY_LIST = 300;

	public static final int LOADER_ID_STAMPRALLY_DETAIL = 301;
	/**
	 * The detail, realtime and entry keys all share the value "stamprallyId"; changing one of them
	 * without the others splits them apart.
	 */
	public static final String LOADER_KEY_STAMPRALLY_DETAIL_STAMPRALLY_ID = "stamprallyId";
	
	public static final int LOADER_ID_STAMPRALLY_DETAIL_REALTIME_DATA = 302;
	public static final String LOADER_KEY_STAMPRALLY_REAL_TIME_DATA_STAMPRALLY_ID = "stamprallyId";
	
	public static final int LOADER_ID_STAMPRALLY_ENTRY = 303;
	public static final String LOADER_KEY_STAMPRALLY_ENTRY_STAMPRALLY_ID = "stamprallyId";
	
	public static final int LOADER_ID_STAMPRALLY_GET = 304;

	public static final int LOADER_ID_STAMPRALLY_CONTENT = 305;
	public static final String LOADER_KEY_STAMPRALLY_CONTENT_SPOT_ID = "spotId";
	/**
	 * The value "contentId" is also used by LOADER_KEY_AR_TAG_CONTENT_ID below; both keys read the
	 * same entry.
	 */
	public static final String LOADER_KEY_STAMPRALLY_CONTENT_CONTENT_ID = "contentId";

	public static final int LOADER_ID_AR_TAG_CHANNEL = 400;

	public static final int LOADER_ID_AR_TAG_CONTENT = 401;


	/**
	 * The AR tag keys that follow are grouped under the ARTK init id, although their names refer
	 * to AR tags.
	 */
	public static final int LOADER_ID_INIT_ARTK = 402;
	public static final String LOADER_KEY_AR_TAG_MARKER_TYPE = "markerType";
	public static final String LOADER_KEY_AR_TAG_CHANNEL_ID = "channelId";
	public static final String LOADER_KEY_AR_TAG_CONTENT_ID = "contentId";
	public static final String LOADER_KEY_AR_TAG_CONTENT_URL = "contentUrl";

	public static final int LOADER_ID_CAPTURE = 403;
	
	
	/**
	 * Status, search-route and push-beacon ids use small values, 10, 11 and 20, apart from the
	 * hundreds-based feature groups. Every id in this interface is distinct, so each loader can be
	 * registered side by side.
	 */
	public static final int LOADER_ID_SERVER_STATUS = 10;
	
	public static final int LOADER_ID_SEARCH_ROUTE = 20;
	
	// PUSH BEACON
	public static final int LOADER_ID_GET_PUSH_BEACON_INFO = 11;

	// フォトフレームリスト取得
	public static final int LOADER_ID_PHOTOFRAME_LIST = 500;
	public static final String LOADER_KEY_PHOTOFRAME_LIST_GROUP_ID = "GroupId";

	// フォトフレーム画像を取得
	public static final int LOADER_ID_PHOTOFRAME_IMAGE = 501;
	public static final String LOADER_KEY_PHOTOFRAME_COUNT = "PhotoframeCount";
	
	// 通知の取得のチェック
	public static final int LOADER_ID_CHECK_PUSH_INFO = 601;

	
}
