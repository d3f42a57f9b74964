/*
 * Holds a content ID, a marker number and two marker width values as a serializable value object.
 * Setters and getters store and return each field with no checks, and equals and hashCode both
 * cover all four fields. Because of that, changing any field after the object is put in a HashSet
 * or used as a HashMap key changes its hash and can leave it unreachable there.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * IDマーカーデータ
 */
public class CheckpointIdmarkerBean implements Serializable {
    /**
     * An explicit value keeps the serialization stream identifier fixed, instead of one computed
     * from the class shape, so adding a field does not by itself stop older serialized instances
     * from being read.
     */
    private static final long serialVersionUID = 1L;
	/** コンテンツID */
    private String contentId = "";
	/** デフォルトページフラグ */
	private int markerNum = 0;
	/** NTFマーカー幅 */
	private double markerWidth = 0;
	/** NFTマーカー周辺部分幅 */
	private double markerOutside = 0;

	/**
	 * コンテンツIDを設定
	 * @param markerId コンテンツID
	 */
	public void setContentId(String markerId) {
        this.contentId = markerId;
	}
	/**
	 * コンテンツIDを取得
	 * @return コンテンツID
	 */
    public String getContentId() {
         return this.contentId;
    }

	/**
	 * デフォルトページフラグを設定
	 * @param markerNum デフォルトページフラグ
	 */
	public void setMarkerNum(int markerNum) {
		this.markerNum = markerNum;
	}
	/**
	 * デフォルトページフラグを取得
	 * @return デフォルトページフラグ
	 */
	public int getMarkerNum() {
		return this.markerNum;
	}

	/**
	 * NFTマーカー幅を設定
	 * @param markerWidth NFTマーカー幅
	 */
	public void setMarkerWidth(double markerWidth) {
		this.markerWidth = markerWidth;
	}
	/**
	 * NFTマーカー幅を取得
	 * @return NFTマーカー幅
	 */
	public double getMarkerWidth() {
		return this.markerWidth;
	}

	/**
	 * NFTマーカー周辺部分幅を設定
	 * @param markerOutside NFTマーカー周辺部分幅
	 */
	public void setMarkerOutside(double markerOutside) {
		this.markerOutside = markerOutside;
	}
	/**
	 * NFTマーカー周辺部分幅を取得
	 * @return NFTマーカー周辺部分幅
	 */
	public double getMarkerOutside() {
		return this.markerOutside;
	}

	/* (非 `Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null content ID contributes 0, so hashing never throws, and equals treats two nulls as
        // equal to match.
        result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
        result = prime * result + markerNum;
        long temp;
        // Each double is folded by XORing the high and low 32 bits of its bit pattern; for example
        // 1.0 has bits 0x3FF0000000000000, so it contributes 0x3FF00000.
        temp = Double.doubleToLongBits(markerOutside);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(markerWidth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        // Using getClass rather than instanceof means an instance never equals a subclass
        // instance, nor an IdMarkerBean holding the same values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CheckpointIdmarkerBean other = (CheckpointIdmarkerBean) obj;
        if (contentId == null) {
            if (other.contentId != null) {
                return false;
            }
        } else if (!contentId.equals(other.contentId)) {
            return false;
        }
        if (markerNum != other.markerNum) {
            return false;
        }
        // Comparing bit patterns rather than using == makes NaN equal to NaN and keeps 0.0 and
        // -0.0 unequal, which stays consistent with hashCode.
        if (Double.doubleToLongBits(markerOutside) != Double
                .doubleToLongBits(other.markerOutside)) {
            return false;
        }
        if (Double.doubleToLongBits(markerWidth) != Double
                .doubleToLongBits(other.markerWidth)) {
            return false;
        }
        return true;
    }
    @Override
    public String toString() {
        return "IdMarkerBean [markerId=" + contentId + ", markerNum=" + markerNum + ", markerWidth="
                + markerWidth + ", markerOutside=" + markerOutside + ", getMarkerId()=" + getContentId()
                + ", getMarkerNum()=" + getMarkerNum() + ", getMarkerWidth()=" + getMarkerWidth()
                + ", getMarkerOutside()=" + getMarkerOutside() + "]";
    }
}
