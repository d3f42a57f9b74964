/*
 * Holds one photo frame as listed in a group: ids, language code, display order, hidden flag,
 * name, image data and its local path, and a mode. It also holds the unlock rule with its point
 * cost and GPS point, a hashtag, an update timestamp and a nested state bean. The state starts as
 * a fresh PhotoframeStateBean, so getState returns a non-null object until setState replaces it.
 * Identity rests on photoframeId alone, so groupId and langCode do not tell apart two beans that
 * share one id.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * フォトフレーム情報保持用Bean
 * 
 */
public class PhotoframeBean implements Serializable {
	/** フォトフレームが非ロック状態 */
	public static final int LOCK_TYPE_NON = 0;
	/** フォトフレームがgpsロック状態 */
	public static final int LOCK_TYPE_GPS = 1;
	/** フォトフレームがポイントロック状態 */
	public static final int LOCK_TYPE_POINT = 2;
	/** フォトフレームがgps+ポイントロック状態 */
	public static final int LOCK_TYPE_GPS_POINT = 3;

	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** グループID */
	private String groupId = "";
	/** フォトフレームID */
	private String photoframeId = "";
	/** 非表示設定 */
	private int hidden = 0;
	/** 言語コード */
	private String langCode = "";
	/** 表示順番 */
	private int dispOrder = 0;
	/** フォトフレーム名 */
	private String photoframeName = "";
	/** 画像データ */
	private String image = "";
	/** 画像格納先パス */
	private String localimage = "";
	/** Mode */
	private int mode = 0;
	/** フォトフレーム開放条件　0:無し,1:GPS,2:ポイント,3:GPSかつポイント */
	private int lockType = 0;
	/** ポイント開放時に消費するポイント数 */
	private int usePoint = 0;
	
	/** ロックかかっている場合、開放するためにOPENFLAG、GPS_FLAGの必要条件にあった座標のlatitude */
	private double latitude = 0;
	/** ロックかかっている場合、開放するためにOPENFLAG、GPS_FLAGの必要条件にあった座標のlongitude */
	private double longitude = 0;
	/** ロックかかっている場合、開放するためにOPENFLAG、GPS_FLAGの必要条件にあった座標の半径 */
	private double range = 0;
	
	/** ハッシュタグ */
	private String hashtag = "";
	/** 更新日時 */
	private String updateDate = "";
	/** フォトフレーム状態 */
	private PhotoframeStateBean state = new PhotoframeStateBean(); 
	
	/****** メソッド ******/
	/** 
	 * フォトフレームの非表示設定を取得する
	 */
	public int getHidden(){
		// Returns the hidden setting as stored; this class neither checks nor defines its values.
		return hidden;
	}
	
	/** 
	 * フォトフレームの非表示設定を設定する
	 */
	public void setHidden(int hidden){
		this.hidden = hidden;
	}
	
	/** 
	 * グループIDを設定する
	 */
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}
	
	/**
	 * グループIDを取得する
	 */
	public String getGroupId(){
		return groupId; 
	}

	/** 
	 * フォトフレームIDを設定する
	 */
	public void setPhotoframeId(String photoframeId){
		this.photoframeId = photoframeId;
	}
	
	/**
	 * フォトフレームIDを取得する
	 */
	public String getPhotoframeId(){
		return photoframeId;
	}

	/** 
	 * 言語コードを設定する
	 */
	public void setLangCode(String langCode){
		this.langCode = langCode;
	}
	
	/**
	 * 言語コードを取得する
	 */
	public String getLangCode(){
		return langCode;
	}

	/** 
	 * 表示順番を設定する
	 */
	public void setDispOrder(int dispOrder){
		this.dispOrder = dispOrder;
	}
	
	/**
	 * 表示順番を取得する
	 */
	public int getDispOrder(){
		return dispOrder;
	}

	/** 
	 * フォトフレーム名を設定する
	 */
	public void setPhotoframeName(String photoframeName){
		this.photoframeName = photoframeName;
	}
	
	/**
	 * フォトフレーム名を取得する
	 */
	public String getPhotoframeName(){
		return photoframeName;
	}

	/** 
	 * 画像データを設定する
	 */
	public void setImage(String image){
		this.image = image;
	}
	
	/**
	 * 画像データを取得する
	 */
	public String getImage(){
		return image;
	}

	/** 
	 * 画像格納先パスを設定する
	 */
	public void setLocalimage(String localimage){
		this.localimage = localimage;
	}
	
	/**
	 * 画像格納先パスを取得する
	 */
	public String getLocalimage(){
		return localimage;
	}

	/** 
	 * Modeを設定する
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * Modeを取得する
	 */
	public int getMode(){
		return mode;
	}
	
	/**
	 * ロック条件を設定する
	 */
	public void setLockType(int lockType) {
		// Expected to be one of the LOCK_TYPE constants, 0 to 3, but the value is stored without a
		// range check.
		this.lockType = lockType;
	}

	/**
	 * ロック条件を取得する
	 */
	public int getLockType() {
		return lockType;
	}

	/**
	 * 開放時に消費するポイントを設定する
	 */
	public void setUsePoint(int usePoint) {
		// Stores the point cost as given; negative values are not rejected.
		this.usePoint = usePoint;
	}

	/**
	 * 開放時に消費するポイントを取得する
	 */
	public int getUsePoint() {
		return usePoint;
	}

	/**
	 * Latitude of the point used for a GPS unlock; it is stored without a range check and defaults
	 * to 0.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Longitude of the same unlock point; it is stored as given and defaults to 0.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Radius around the latitude and longitude point. It is stored as given, so a zero or negative
	 * radius is not rejected.
	 */
	public void setRange(double range) {
		this.range = range;
	}

	public double getRange() {
		return range;
	}
	
	/** 
	 * ハッシュタグを設定する
	 */
	public void setHashtag(String hashtag){
		this.hashtag = hashtag;
	}
	
	/**
	 * ハッシュタグを取得する
	 */
	public String getHashtag(){
		return hashtag;
	}

	/**
	 * フォトフレーム状態を設定する
	 */
	public void setState(PhotoframeStateBean state) {
		// Replaces the state object outright. Passing null makes getState return null, which
		// toString then prints as null.
		this.state = state;
	}

	/**
	 * フォトフレーム状態を取得する
	 */
	public PhotoframeStateBean getState() {
		return state;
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
		return updateDate;
	}

	/**
	 * Hashes photoframeId alone, consistent with equals; a null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((photoframeId == null) ? 0 : photoframeId.hashCode());
		return result;
	}

	/**
	 * Equal when the runtime class and photoframeId match, with null matching only null. Every
	 * other field, the state included, is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoframeBean other = (PhotoframeBean) obj;
		if (photoframeId == null) {
			if (other.photoframeId != null)
				return false;
		} else if (!photoframeId.equals(other.photoframeId))
			return false;
		return true;
	}

	/**
	 * Prints all fields, with the state rendered by PhotoframeStateBean.toString.
	 */
	@Override
	public String toString() {
		return "PhotoframeBean [groupId=" + groupId + ", photoframeId=" + photoframeId + ", hidden=" + hidden + ", langCode=" + langCode + ", dispOrder=" + dispOrder
				+ ", photoframeName=" + photoframeName + ", image=" + image + ", localimage=" + localimage + ", mode=" + mode + ", lockType=" + lockType + ", usePoint=" + usePoint
				+ ", latitude=" + latitude + ", longitude=" + longitude + ", range=" + range + ", hashtag=" + hashtag + ", updateDate=" + updateDate + ", state=" + state + "]";
	}
}
