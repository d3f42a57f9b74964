/*
 * Holds the fields used when registering a device for push notifications. os is fixed to
 * "android", and the other three fields stay null until set fills them.
 */
package jp.co.jaltavik.arwalker2.taskloader.pushinfo;

/**
 * PUSH情報データ保持クラス
 */
public class DevicePushInfoItem {
	public String tokenID = null;
	public String os = "android";
	public String language = null;
	public String endUserID = null;
	
	/**
	 * コンストラクタ
	 */
	public DevicePushInfoItem() {
	}
	
	/**
	 * データ設定
	 * @param tokenID
	 * @param language
	 * @param endUserID
	 */
	public void set(String tokenID, String language, String endUserID) {
		this.tokenID = tokenID;
		this.language = language;
		this.endUserID = endUserID;
	}
}
