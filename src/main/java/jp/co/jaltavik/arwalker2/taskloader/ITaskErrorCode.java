/*
 * Integer result codes shared by the loaders and downloaders in this package.
 */
package jp.co.jaltavik.arwalker2.taskloader;

/**
 * The values run 0 through 17 with no gaps or repeats. SUCCESS is 0, and the loaders here compare
 * their results against it; every other value marks one distinct failure or state.
 */
public interface ITaskErrorCode {
	/** 処理成功 */
	public static final int SUCCESS = 0;

	/** ユーザ中断 */
	public static final int CANCEL = 1;

	/** その他エラー */
	public static final int ERROR = 2;

	/** オフラインエラー */
	public static final int OFFLINE_ERROR = 3;

	/** タイムアウトエラー */
	public static final int TIMEOUT_ERROR = 4;

	/** ダウンロードエラー */
	public static final int DOWNLOAD_ERROR = 5;

	/** パースエラー */
	public static final int PARSER_ERROR = 6;

	/** キャパシティエラー */
	public static final int CAPACITY_ERROR = 7;

	/** アプリバージョンエラー */
	public static final int APL_VERSION_ERROR = 8;
	
	/** コンテンツが存在しなかった場合のエラー */
	public static final int NO_DATA = 9;
	
	/** コンテンツが公開前の場合 */
	public static final int PUBLIC_AFTER = 10;
	
	/** チャンネルIDもしくは、PUSHの入力コードが空 */
	public static final int INPUT_CODE_EMPTY = 11;
	
	/** データベースアクセスエラー */
	public static final int DB_ERROR = 12;

	/** 該当データがない場合 */
	public static final int NOTHING = 13;
	
	/** スタンプラリーデータの不整合 */
	public static final int INCONSISTENT_DATA = 14;
	
	/** サービス終了 */
	public static final int SERVICE_END = 15;
	
	/** サービス停止中 */
	public static final int SERVICE_STOP = 16;
	
	/** アプリバージョンが最新 */
	public static final int NOT_UPDATE = 17;
}
