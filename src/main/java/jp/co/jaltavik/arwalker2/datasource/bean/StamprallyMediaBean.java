/*
 * Holds AR media data tied to one stamp rally and one spot. It adds a rally ID, a spot ID and a
 * StamprallyPic1Bean image set to the fields inherited from MediaBean. Identity rests on contentId
 * alone: equals and hashCode ignore every other field, so beans for different spots with the same
 * content ID compare equal.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * スタンプラリーARメディア情報
 */
public class StamprallyMediaBean extends MediaBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// スタンプラリーID
	protected String stamprallyId = "";
	
	// スポットID
	protected String spotId = "";
	
	// 画像セット
	protected StamprallyPic1Bean pic1 = null;
	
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
	 * スタンプPic1をセットする
	 * @param item
	 */
	public void setStamprallyPic1Set(StamprallyPic1Bean item) {
		// The setter is named setStamprallyPic1Set while the getter is getStamprallyPic1; both
		// work on the pic1 field that toString prints.
		this.pic1 = item;
	}
	
	/**
	 * スタンプPic1を取得する
	 * @return スタンプPic1
	 */
	public StamprallyPic1Bean getStamprallyPic1() {
		return this.pic1;
	}
	
	@Override
	public int hashCode() {
		// Hashes only contentId, in step with equals; a null contentId gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((contentId == null) ? 0 : contentId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		StamprallyMediaBean other = (StamprallyMediaBean)obj;
		if (contentId == null) {
			if (other.contentId != null) {
				return false;
			}
		} else if (!contentId.equals(other.contentId)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return "StamprallyMediaBean [spotId=" + spotId + ", contentId="
				+ contentId + ", contentType=" + contentType + ", scale="
				+ scale + ", offsetX=" + offsetX + ", offsetY=" + offsetY
				+ ", offsetZ=" + offsetZ + ", mode=" + mode + ", updateDate="
				+ updateDate + ", pic1=" + pic1 + ", streaming=" + streaming
				+ "]";
	}
}
