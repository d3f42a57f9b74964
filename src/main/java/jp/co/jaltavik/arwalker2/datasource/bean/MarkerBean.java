/*
 * Holds one marker record as a serializable value: a marker id, a content id, an integer type,
 * optional NFT and ID marker sub-records, and an update timestamp string. String fields start
 * empty and the two sub-records start null, and every setter stores the given value as is, null
 * included. equals and hashCode use all six fields. Two instances therefore act as the same map
 * key or set member only when every field matches, with the nested marker beans compared through
 * their own equals and hashCode.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * マーカー情報保持用Bean
 * 
 */
public class MarkerBean implements Serializable {
	/****** インスタンス変数 ******/

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/** マーカID */
	protected String		 markerId			= "";
	/** コンテンツID */
	protected String		 contentId			= "";
	/** タイプ */
	protected int			 markerType 		= 0;
	/** Nftマーカ */
	protected NftMarkerBean  nftMarker			= null;
	/** IDマーカ */
	protected IdMarkerBean   idMarker			= null;
	/** 更新日時 */
	protected String		 updateDate 		= "";

	/****** メソッド ******/

	/** 
	 * コンテンツIDを設定する
	 */
	public void setContentId(String contentId){
		this.contentId = contentId;
	}
	
	/**
	 * コンテンツIDを取得する
	 */
	public String getContentId(){
		return contentId; 
	}

	/** 
	 * マーカタイプを設定する
	 */
	public void setMarkerType(int markerType){
		this.markerType = markerType;
	}
	
	/** 
	 * マーカタイプを取得する
	 */
	public int getMarkerType(){
		return this.markerType;
	}

	/** 
	 * NFTマーカ情報を設定する
	 */
	public void setNftMarker(NftMarkerBean nftMarker){
		this.nftMarker = nftMarker;
	}
	
	/**
	 * NFTマーカ情報を取得する 
	 */
	public NftMarkerBean getNftMarker(){
		return nftMarker;
	}
	
	/**
	 * IDマーカ情報を設定する
	 */
	public void setIdMarker(IdMarkerBean idMarker){
		this.idMarker = idMarker;
	}
	
	/**
	 * IDマーカ情報を取得する 
	 */
	public IdMarkerBean getIdMarker(){
		return idMarker;
	}
	
	/** 
	 * 更新日時を設定する
	 */
	public void setUpdateDate(String updateDate){
		this.updateDate = updateDate;
	}
	
	/** 
	 * 更新日時を取得する
	 */
	public String getUpdateDate(){
		return this.updateDate;
	}
	
	/**
	 * Folds the six fields in a fixed order with the multiplier 31, treating null as 0. An
	 * instance whose fields are all null and whose type is 0 hashes to 31^6 = 887503681. The
	 * nested beans contribute through their own hashCode, so a change inside them changes this
	 * value too.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + markerType;
		result = prime * result + ((idMarker == null) ? 0 : idMarker.hashCode());
		result = prime * result + ((markerId == null) ? 0 : markerId.hashCode());
		result = prime * result + ((nftMarker == null) ? 0 : nftMarker.hashCode());
		result = prime * result + ((updateDate == null) ? 0 : updateDate.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a plain
	 * MarkerBean. After that, each field must match, with null equal only to null. It checks the
	 * same fields that hashCode uses, which keeps equal objects hashing alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MarkerBean other = (MarkerBean) obj;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId))
			return false;
		if (markerType != other.markerType)
			return false;
		if (idMarker == null) {
			if (other.idMarker != null)
				return false;
		} else if (!idMarker.equals(other.idMarker))
			return false;
		if (markerId == null) {
			if (other.markerId != null)
				return false;
		} else if (!markerId.equals(other.markerId))
			return false;
		if (nftMarker == null) {
			if (other.nftMarker != null)
				return false;
		} else if (!nftMarker.equals(other.nftMarker))
			return false;
		if (updateDate == null) {
			if (other.updateDate != null)
				return false;
		} else if (!updateDate.equals(other.updateDate))
			return false;
		return true;
	}

	/**
	 * Prints every field, with the nested beans rendered by their own toString, or as null when
	 * unset.
	 */
	@Override
	public String toString() {
		return "MarkerBean [markerId=" + markerId + ", contentId=" + contentId + ", markerType=" + markerType + ", nftMarker=" + nftMarker
				+ ", idMarker=" + idMarker + ", updateDate=" + updateDate + "]";
	}

}
