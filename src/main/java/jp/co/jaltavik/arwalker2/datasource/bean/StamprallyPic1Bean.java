/*
 * Extends Pic1Bean with a stamp rally ID and a spot ID, both empty strings by default, and
 * overrides only toString.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * スタンプラリーPic1情報
 */
public class StamprallyPic1Bean extends Pic1Bean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// スタンプラリーID
	protected String stamprallyId = "";
	
	// スポットID
	protected String spotId = "";
	
	/**
	 * スタンプラリーIDをセットする
	 * @param stamprallyId
	 */
	public void setStamprallyId(String stamprallyId) {
		this.stamprallyId = stamprallyId;
	}
	
	/**
	 * スタンプラリーIDを取得する
	 * @return スタンプラリーID
	 */
	public String getStamprallyId() {
		return stamprallyId;
	}
	
	/**
	 * スポットIDをセットする
	 * @param spotId
	 */
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	
	/**
	 * スポットIDを取得する
	 * @return スポットID
	 */
	public String getSpotId() {
		return spotId;
	}
	
	/**
	 * Pic1情報を文字列表現として返却する
	 */
	@Override
	public String toString() {
		// The text includes spotId with the inherited contentId, image and localimage, but leaves
		// out stamprallyId.
		return "StamprallyPic1Bean [spotId=" + spotId + ", contentId="
				+ contentId + ", image=" + image + ", localimage="
				+ localimage + "]";
	}
}
