package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * チェックポイントデータ
 *
 */
public class CheckpointBean implements Serializable {
	/**
	 * The value 1 must change whenever the serialized field set changes incompatibly, or old
	 * serialized copies will load into the wrong shape.
	 */
	private static final long serialVersionUID = 1L;

    /** ラリーID */
	private String stamprallyId = "";
	/** チェックポイント情報データ */
	private SpotInfoBean spotInfo = null;
    /** スポットID */
    private String spotId = "";
    /** 表示順序 */
	private int dispOrder = 0;
	/** チェックポイント表示名 */
	private String spotName = "";
	/** スタンプ画像 */
	private String image = "";
	/** 更新日時 */
	private String updateDate = "";
	/** チェックポイントデータ */
	private CheckpointGpsBean checkpointGps = null;
	/** マーカーデータ */
	private StamprallyMarkerBean marker = null;

	/** チェックポイント緯度 */
    private double latitude;
	/** チェックポイント経度 */
    private double longitude;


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
	 * チェックポイント表示名を設定
	 * @param spotName チェックポイント表示名
	 */
	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}
	/**
	 * チェックポイント表示名を取得
	 * @return チェックポイント表示名
	 */
	public String getSpotName() {
		return this.spotName;
	}

	/**
	 * スタンプ画像を設定
	 * @param image スタンプ画像
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * スタンプ画像を取得
	 * @return スタンプ画像
	 */
	public String getImage() {
		return this.image;
	}

    /**
     * スポット情報を設定
     * @param spotInfo スポット情報
     */
    public void setSpotInfo(SpotInfoBean spotInfo) {
        this.spotInfo = spotInfo;
    }
    /**
     * スポット情報を取得
     * @return スポット情報
     */
    public SpotInfoBean getSpotInfo() {
        return this.spotInfo;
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
     * チェックポイントデータを設定
     * @param checkpointGps チェックポイントデータ
     */
    public void setCheckpointGps(CheckpointGpsBean checkpointGps) {
        this.checkpointGps = checkpointGps;
    }
    /**
     * チェックポイントデータを取得
     * @return チェックポイントデータ
     */
    public CheckpointGpsBean getCheckpointGps() {
        return this.checkpointGps;
    }

	/**
	 * マーカーデータを設定
	 * @param marker マーカーデータ
	 */
	public void setStamprallyMarker(StamprallyMarkerBean marker) {
		this.marker = marker;
	}
	/**
	 * マーカーデータを取得
	 * @return マーカーデータ
	 */
	public StamprallyMarkerBean getStamprallyMarker() {
		return this.marker;
	}

	/**
	 * チェックポイントの緯度を取得
	 * @return チェックポイントの緯度
	 */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Unlike the other fields, latitude and longitude have no initializer and start at the Java
     * default of 0.0.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

	/**
	 * チェックポイントの経度を取得
	 * @return チェックポイントの経度
	 */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int hashCode() {
        // The hash covers stamprallyId and spotId, matching equals.
        final int prime = 31;
        int result = 1;
        // A null rally ID hashes to 0, so a bean whose ID was set to null still hashes without
        // throwing.
        result = prime * result + ((stamprallyId == null) ? 0 : stamprallyId.hashCode());
        result = prime * result + ((spotId == null) ? 0 : spotId.hashCode());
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
        // getClass rather than instanceof makes a subclass instance never equal to a
        // CheckpointBean, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CheckpointBean other = (CheckpointBean) obj;
        // The rally ID and spot ID are compared, so two checkpoints of one rally with different
        // display orders but the same spot ID are equal and collapse to one entry in a set or map.
        if (stamprallyId == null) {
            if (other.stamprallyId != null) {
                return false;
            }
        } else if (!stamprallyId.equals(other.stamprallyId)) {
            return false;
        }
        if (spotId == null) {
            if (other.spotId != null) {
                return false;
            }
        } else if (!spotId.equals(other.spotId)) {
            return false;
        }
        return true;
    }
    @Override
    public String toString() {
        // Nested beans are printed through their own toString, so a null spotInfo, checkpointGps
        // or marker prints as "null" rather than throwing.
        return "CheckpointBean [stamprallyId=" + stamprallyId + ", spotInfo=" + spotInfo + ", spotId=" + spotId
                + ", dispOrder=" + dispOrder + ", spotName=" + spotName + ", image=" + image + ", updateDate="
                + updateDate + ", checkpointGps=" + checkpointGps + ", marker=" + marker + ", latitude="
                + latitude + ", longitude=" + longitude + "]";
    }
}
