/*
 * Holds the three data sets of one NFT marker (fset, fset3 and iset), each with the local file
 * path it is saved to, keyed by a content id. All seven strings start empty, and the setters store
 * values unchanged. Equality and hashing use the content id and the three data fields but never
 * the local paths. Filling in a local path after saving a file therefore leaves the bean equal to
 * its earlier state with the same hash, and a MarkerBean holding it keeps its hash as well.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * NFTマーカ情報保持用Bean
 * 
 */
public class NftMarkerBean implements Serializable {
	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** コンテンツID */
	private String	contentId	= "";
	/** NFTマーカfsetデータ */
	private String	markerFset	= "";
	/** NFTマーカfsetデータ(ローカル保存パス) */
	private String	localFset	= "";
	/** NFTマーカfset3データ */
	private String	markerFset3	= "";
	/** NFTマーカfset3データ(ローカル保存パス) */
	private String	localFset3	= "";
	/** NFTマーカisetデータ */
	private String	markerIset	= "";
	/** NFTマーカisetデータ(ローカル保存パス) */
	private String	localIset	= "";

	/****** メソッド ******/

	/** 
	 * コンテントIDを設定する
	 */
	public void setContentId(String contentId){
		this.contentId = contentId;
	}
	
	/**
	 * コンテントIDを取得する
	 */
	public String getContentId(){
		return contentId; 
	}

	/** 
	 * NFTマーカfsetデータを設定する
	 */
	public void setMarkerFset(String markerFset){
		this.markerFset = markerFset;
	}
	
	/** 
	 * NFTマーカfsetデータを取得する
	 */
	public String getMarkerFset(){
		return markerFset;
	}

	/** 
	 * NFTマーカ-fsetデータ格納先パスを設定する
	 */
	public void setLocalFset(String localFset){
		this.localFset = localFset;
	}
	
	/** 
	 * NFTマーカ-fsetデータ格納先パスを取得する
	 */
	public String getLocalFset(){
		return localFset;
	}
	
	/** 
	 * NFTマーカfset3データを設定する
	 */
	public void setMarkerFset3(String markerFset3){
		this.markerFset3 = markerFset3;
	}
	
	/** 
	 * NFTマーカfset3データを取得する
	 */
	public String getMarkerFset3(){
		return markerFset3;
	}

	/** 
	 * NFTマーカfset3データ格納先パスを設定する
	 */
	public void setLocalFset3(String localFset3){
		this.localFset3 = localFset3;
	}
	
	/** 
	 * NFTマーカfset3データ格納先パスを取得する
	 */
	public String getLocalFset3(){
		return localFset3;
	}

	/** 
	 * NFTマーカisetデータを設定する
	 */
	public void setMarkerIset(String markerIset){
		this.markerIset = markerIset;
	}
	
	/** 
	 * NFTマーカisetデータを取得する
	 */
	public String getMarkerIset(){
		return markerIset;
	}
	
	/** 
	 * NFTマーカisetデータ格納先パスを設定する
	 */
	public void setLocalIset(String localIset){
		this.localIset = localIset;
	}
	
	/** 
	 * NFTマーカ-isetデータ格納先パスを取得する
	 */
	public String getLocalIset(){
		return localIset;
	}
	
	
	/**
	 * Combines markerFset, markerFset3, contentId and markerIset in that order with the multiplier
	 * 31, with null counting as 0; if all four are null the result is 31^4 = 923521. The three
	 * local path fields are left out, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((markerFset == null) ? 0 : markerFset.hashCode());
		result = prime * result + ((markerFset3 == null) ? 0 : markerFset3.hashCode());
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		result = prime * result + ((markerIset == null) ? 0 : markerIset.hashCode());
		return result;
	}

	/**
	 * Checks the same four fields as hashCode, each with String.equals and with null matching only
	 * null. A bean that differs from another only in localFset, localFset3 or localIset is equal
	 * to it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NftMarkerBean other = (NftMarkerBean) obj;
		if (markerFset == null) {
			if (other.markerFset != null)
				return false;
		} else if (!markerFset.equals(other.markerFset))
			return false;
		if (markerFset3 == null) {
			if (other.markerFset3 != null)
				return false;
		} else if (!markerFset3.equals(other.markerFset3))
			return false;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId))
			return false;
		if (markerIset == null) {
			if (other.markerIset != null)
				return false;
		} else if (!markerIset.equals(other.markerIset))
			return false;
		return true;
	}
	
	/**
	 * Unlike equals, this prints all seven fields, local paths included.
	 */
	@Override
	public String toString() {
		return "NftMarkerBean [contentId=" + contentId + ", markerFset=" + markerFset + ", localFset=" + localFset + ", markerFset3=" + markerFset3
				+ ", localFset3=" + localFset3 + ", markerIset=" + markerIset + ", localIset=" + localIset + "]";
	}

}
