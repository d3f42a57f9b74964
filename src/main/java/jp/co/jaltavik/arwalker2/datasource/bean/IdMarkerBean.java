/*
 * Holds a content ID, a marker number and two marker widths as a serializable value object whose
 * fields are protected for subclasses. Setters and getters store and return values without checks.
 * equals and hashCode both cover all four fields, so changing a field while the object sits in a
 * hash-based collection changes its hash and can leave it unreachable there.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * IDマーカーデータ
 */
public class IdMarkerBean implements Serializable
{
    private static final long serialVersionUID = 1L;
	/** コンテンツID */
    protected String contentId = "";
	/** デフォルトページフラグ */
    protected int markerNum = 0;
	/** NTFマーカー幅 */
    protected double markerWidth = 0;
	/** NFTマーカー周辺部分幅 */
    protected double markerOutside = 0;

	/**
	 * コンテンツIDを設定
	 * @param contentId コンテンツID
	 */
    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }
	/**
	 * コンテンツIDを取得
	 * @return コンテンツID
	 */
    public String getContentId()
    {
         return this.contentId;
    }

	/**
	 * デフォルトページフラグを設定
	 * @param markerNum デフォルトページフラグ
	 */
    public void setMarkerNum(int markerNum)
    {
        this.markerNum = markerNum;
    }
	/**
	 * デフォルトページフラグを取得
	 * @return デフォルトページフラグ
	 */
    public int getMarkerNum()
    {
        return this.markerNum;
    }

	/**
	 * NFTマーカー幅を設定
	 * @param markerWidth NFTマーカー幅
	 */
    public void setMarkerWidth(double markerWidth)
    {
        this.markerWidth = markerWidth;
    }
	/**
	 * NFTマーカー幅を取得
	 * @return NFTマーカー幅
	 */
    public double getMarkerWidth()
    {
        return this.markerWidth;
    }

	/**
	 * NFTマーカー周辺部分幅を設定
	 * @param markerOutside NFTマーカー周辺部分幅
	 */
    public void setMarkerOutside(double markerOutside)
    {
        this.markerOutside = markerOutside;
    }
	/**
	 * NFTマーカー周辺部分幅を取得
	 * @return NFTマーカー周辺部分幅
	 */
    public double getMarkerOutside()
    {
        return this.markerOutside;
    }

	/* (非 `Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null content ID hashes as 0, and equals accepts null on both sides, so the two methods
        // agree.
        result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
        result = prime * result + markerNum;
        long temp;
        temp = Double.doubleToLongBits(markerOutside);
        // The double's 64-bit pattern is folded by XORing its halves; 1.0 has bits
        // 0x3FF0000000000000, which gives 0x3FF00000 here.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(markerWidth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

	/* (非 `Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requiring the exact same class means a subclass instance, or a CheckpointIdmarkerBean
        // with identical values, never compares equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        IdMarkerBean other = (IdMarkerBean) obj;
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
        // Bit-pattern comparison treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
        // hashCode.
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

	/* (非 `Javadoc)
	 * @see java.lang.Object#toString()
	 */
    @Override
    public String toString() {
        // The string lists the four fields directly and calls no getters.
        return "IdMarkerBean [contentId=" + contentId + ", markerNum=" + markerNum + ", markerWidth="
                + markerWidth + ", markerOutside=" + markerOutside + "]";
    }

}
