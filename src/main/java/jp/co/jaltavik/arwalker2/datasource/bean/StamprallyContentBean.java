/*
 * Serializable stamp rally content entry that adds a stamp rally id, spot id, content id, a marker
 * and a media object to the fields inherited from ContentBean. Equality and hashing combine the
 * inherited channelId with the marker, so stamprallyId, spotId, contentId and media do not affect
 * whether two entries match. The marker's own equals and hashCode decide the marker part of that
 * comparison.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

public class StamprallyContentBean extends ContentBean implements Serializable{
/*
 * StamprallyContentBean that contains information of stamprally content
 */
    private static final long   serialVersionUID  = 1L;

    //スタンプラリーＩＤ
    protected String            stamprallyId      = "";
    //スポットＩＤ
    protected String            spotId            = "";
    //コンテンツID
    protected String            contentId         = "";
    //スタンプラリーマーカー情報
    protected StamprallyMarkerBean     marker            = null;
    //スタンプラリーメディア情報
    protected StamprallyMediaBean      media             = null;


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
    public void setStamprallyMarker(StamprallyMarkerBean marker){
        this.marker = marker;
    }
    public StamprallyMarkerBean getStamprallyMarker(){
        return this.marker;
    }
    public void setStamprallyMedia(StamprallyMediaBean media){
        this.media = media;
    }
    public StamprallyMediaBean getStamprallyMedia(){
        return this.media;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // channelId is inherited from ContentBean; a null channelId contributes 0.
        result = prime * result + ((channelId == null)? 0 : channelId.hashCode());
        // With both channelId and marker null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((marker != null)? marker.hashCode() : 0);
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
        // Instances of different runtime classes never match, even if channelId and marker agree.
        if (getClass() != obj.getClass())
            return false;
        StamprallyContentBean other = (StamprallyContentBean) obj;
        if (channelId == null) {
            if (other.channelId != null)
                return false;
        } else if (!channelId.equals(other.channelId))
            return false;
        // Two null markers are equal; otherwise the comparison is delegated to
        // StamprallyMarkerBean.equals.
        if (marker == null) {
            if (other.marker != null)
                return false;
        } else if (!marker.equals(other.marker))
            return false;
        return true;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Most values here, such as langCode, latitude and range, come from ContentBean;
        // stamprallyId and contentId are not printed.
        return "StamprallyContentBean [spotId=" + spotId + ", channelId=" + channelId + ", marker=" + marker + ", media=" + media + ", langCode=" + langCode + ", captureFlag=" + captureFlag + ", latitude=" + latitude
                + ", longitude=" + longitude + ", range=" + range + ", website=" + website + ", hashTag=" + hashTag + ", updateDate=" + updateDate + "]";
    }

}
