/*
 * Serializable marker record for a stamp rally that adds a stamp rally id and spot id to the
 * content id and marker fields inherited from IdMarkerBean. equals and hashCode use only the
 * inherited contentId, markerNum, markerOutside and markerWidth, so records for different spots or
 * rallies can still compare equal when those four values match.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

public class StamprallyIdMarkerBean extends IdMarkerBean implements Serializable{
/*
 * StamprallyIdMarkerBean that contains information of stamprally content id and marker
 */

    private static final long serialVersionUID = 1L;
    //スタンプラリーＩＤ
    protected String stamprallyId = "";
    //スポットＩＤ
    protected String spotId = "";

    public void setStamprallyId(String stamprallyId){
        this.stamprallyId = stamprallyId;
    }
    public String getStamprallyId(){
        return this.stamprallyId;
    }
    public void setSpotId(String spotId){
        this.spotId = spotId;
    }
    public String getSpotId(){
        return this.spotId;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contentId == null)? 0 : contentId.hashCode());
        // markerNum is added directly into the running hash.
        result = prime * result + markerNum;
        long temp;
        // A double is hashed by its 64-bit pattern folded into 32 bits by XOR of the high and low
        // halves; for 1.0 the bits are 0x3FF0000000000000, which fold to 0x3FF00000.
        temp = Double.doubleToLongBits(markerOutside);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(markerWidth);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Only exact same-class instances reach the field comparison.
        StamprallyIdMarkerBean other = (StamprallyIdMarkerBean) obj;
        if (contentId == null) {
            if (other.contentId != null)
                return false;
        } else if (!contentId.equals(other.contentId))
            return false;
        if (markerNum != other.markerNum)
            return false;
        // Comparing bit patterns instead of using == makes NaN equal to NaN and keeps 0.0 and -0.0
        // apart, consistent with the hash.
        if (Double.doubleToLongBits(markerOutside) != Double.doubleToLongBits(other.markerOutside))
            return false;
        if (Double.doubleToLongBits(markerWidth) != Double.doubleToLongBits(other.markerWidth))
            return false;

        return true;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // stamprallyId is not included in the printed text.
        return "StamprallyIdMarkerBean [spotId=" + spotId + ", contentId=" + contentId + ", markerNum=" + markerNum + ", markerWidth=" + markerWidth + ", markerOutside=" + markerOutside + "]";
    }

}
