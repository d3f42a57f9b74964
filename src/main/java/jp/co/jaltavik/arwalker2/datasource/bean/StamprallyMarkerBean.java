/*
 * Holds a marker record tied to one stamp rally and one spot. It adds a rally ID, a spot ID and a
 * StamprallyIdMarkerBean to the fields inherited from MarkerBean. The setters and getters only
 * store and return references; both IDs start as empty strings and the ID marker starts as null.
 * Equality and hashing use the same six fields: contentId, markerType, idMarker, markerId,
 * nftMarker and updateDate. So two beans that differ only in rally ID or spot ID compare equal and
 * share a hash.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * スタンプラリーArpalyマーカ情報
 */
public class StamprallyMarkerBean extends MarkerBean implements Serializable {

	/**
	 * Fixed serialization version; if it changes, instances serialized under the old value can no
	 * longer be read back.
	 */
	private static final long serialVersionUID = 1L;
	
	// スタンプラリーID
	protected String stamprallyId = "";
	
	// スポットID
	protected String spotId = "";
	
	// IDマーカ
	protected StamprallyIdMarkerBean idMarker = null;
	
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
	 * IDマーカをセットする
	 * @param stamprallyIdMarker
	 */
	public void setStamprallyIdMarker(StamprallyIdMarkerBean stamprallyIdMarker) {
		// Stored in the idMarker field, which hashCode, equals and toString all read.
		this.idMarker = stamprallyIdMarker;
	}
	
	/**
	 * IDマーカを取得する
	 * @return IDマーカ
	 */
	public StamprallyIdMarkerBean getStamprallyIdMarker() {
		return this.idMarker;
	}
	
	@Override
	public int hashCode() {
		// Each field's hash (0 for null) is added after the running total is multiplied by 31, so
		// field order matters, and this field list must stay in step with the one in equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + markerType;
		result = prime * result + ((idMarker == null) ? 0 : idMarker.hashCode());
		result = prime * result + ((markerId == null) ? 0 : markerId.hashCode());
		result = prime * result + ((nftMarker == null) ? 0 : nftMarker.hashCode());
		result = prime * result + ((updateDate != null) ? updateDate.hashCode() : 0);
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
		
		// The cast cannot fail because the class check above requires the exact same class, so an
		// instance of a subclass never equals one of this class.
		StamprallyMarkerBean other = (StamprallyMarkerBean)obj;
		if (contentId == null) {
			if (other.contentId != null) {
				return false;
			}
		} else if (!contentId.equals(other.contentId)) {
			return false;
		}
		if (markerType != other.markerType) {
			return false;
		}
		if (idMarker == null) {
			if (other.idMarker != null) {
				return false;
			}
		} else if (!idMarker.equals(other.idMarker)) {
			return false;
		}
		if (markerId == null) {
			if (other.markerId != null) {
				return false;
			}
		} else if (!markerId.equals(other.markerId)) {
			return false;
		}
		if (nftMarker == null) {
			if (other.nftMarker != null) {
				return false;
			}
		} else if (!nftMarker.equals(other.nftMarker)) {
			return false;
		}
		if (updateDate == null) {
			if (other.updateDate != null) {
				return false; 
			}
		} else if (!updateDate.equals(other.updateDate)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// The text shows spotId but not stamprallyId.
		String text = "StamprallyMarkerBean [spotId=" + spotId + ", markerId=" + markerId + ", contentId="
				+ contentId + ", markerType=" + markerType + ", nftMarker=" + nftMarker + ", idMarker="
				+ idMarker + ", updateDate=" + updateDate + "]";
		
		return text;
	}
}
