package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * チェックポイントGPS情報データ
 */
public class CheckpointGpsBean implements Serializable {
	/**
	 * The value 1 must change whenever the serialized field set changes incompatibly, or old
	 * serialized copies will load into the wrong shape.
	 */
	private static final long serialVersionUID = 1L;

	/** ラリーID */
	private String stamprallyId = "";
    /** スポットID */
    private String spotId = "";
    /** 表示順序 */
    private int dispOrder = 0;
    /** 緯度 */
    private double latitude = 0.0;
    /** 経度 */
    private double longitude = 0.0;
    /** 範囲 */
    private double range = 0.0;

    /** 更新日時 */
    private String updateDate = "";

	/**
	 * ラリーIDを設定
	 * @param stamprallyId ラリーID
	 */
	public void setStamprallyId(String stamprallyId) {
		this.stamprallyId = stamprallyId;
	}
	/**
	 * ラリーIDを取得
	 * @return ラリーID
	 */
	public String getStamprallyId() {
		return this.stamprallyId;
	}

    /**
     * スポットIDを設定
     * @param spotId スポットID
     */
    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }
    /**
     * スポットIDを取得
     * @return スポットID
     */
    public String getSpotId() {
        return this.spotId;
    }

    /**
     * 表示順序を設定
     * @param dispOrder 表示順序
     */
    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }
    /**
     * 表示順序を取得
     * @return 表示順序
     */
    public int getDispOrder() {
        return this.dispOrder;
    }

    /**
     * 緯度を設定
     * @param latitude 緯度
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    /**
     * 緯度を取得
     * @return 緯度
     */
    public double getLatitude() {
        return this.latitude;
    }

    /**
     * 経度を設定
     * @param longitude 経度
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    /**
     * 経度を取得
     * @return 経度
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * 範囲を設定
     * @param range 範囲
     */
    public void setRange(double range) {
        this.range = range;
    }
    /**
     * 範囲を取得
     * @return 範囲
     */
    public double getRange() {
        return this.range;
    }

    /**
     * 更新日時を設定
     * @param updateDate 更新日時
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
    /**
     * 更新日時を取得
     * @return 更新日時
     */
    public String getUpdateDate() {
        return this.updateDate;
    }
	/**
	 * No equals or hashCode is overridden here, so two GPS beans with identical values are still
	 * distinct keys in a set or map.
	 */
	@Override
	public String toString() {
		// Each field is printed twice, once directly and once through its getter, so the two
		// halves of the output always match while the getters stay plain field reads.
		return "CheckpointGpsBean [stamprallyId=" + stamprallyId + ", spotId=" + spotId
				+ ", dispOrder=" + dispOrder + ", latitude=" + latitude +", longitude=" + longitude
				+ ", range=" + range + ", updateDate=" + updateDate + ", getStamprallyId()="
				+ getStamprallyId() + ", getSpotId()=" + getSpotId() + ", getDispOrder()="
				+ getDispOrder() + ", getLatitude()=" + getLatitude() + ", getLongitude()="
				+ getLongitude() + ", getRange()=" + getRange() + ", getUpdateDate()=" + getUpdateDate()
				+ "]";
	}
}
