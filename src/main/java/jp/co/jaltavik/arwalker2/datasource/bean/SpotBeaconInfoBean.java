/*
 * Carries one beacon's identity as three strings, together with the spot id it belongs to and its
 * sequence number. The bean only stores values: it neither checks the uuid format nor changes
 * case, so whatever the setters receive is what the getters return.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * One beacon placed at a spot, numbered by seqNo within the spot. uuid, major and minor start
 * empty rather than null because they are lower-cased and compared without a null check. There is
 * no equals or hashCode, so comparison is by identity.
 */
public class SpotBeaconInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //スポットID
    private String spotId = "";
    //連番
    private int seqNo = 0;
    //uuid
    private String uuid = "";
    //major
    private String major = "";
    //minor
    private String minor = "";

    public void setSpotId(String spotId){
        this.spotId = spotId;
    }
    public String getSpotId(){
        return this.spotId;
    }
    /**
     * seqNo defaults to 0, so a bean whose number was never set cannot be told apart from one
     * numbered 0.
     */
    public void setSeqNo(int seqNo){
        this.seqNo = seqNo;
    }
    public int getSeqNo(){
        return this.seqNo;
    }
    public void setUuid(String uuid){
        this.uuid = uuid;
    }
    public String getUuid(){
        return this.uuid;
    }
    public void setMajor(String major){
        this.major = major;
    }
    public String getMajor(){
        return this.major;
    }
    public void setMinor(String minor){
        this.minor = minor;
    }
    public String getMinor(){
        return this.minor;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SpotBeaconInfoBean [spotId=" + spotId + ", seqNo=" + seqNo + ", uuid=" + uuid + ", major=" + major + ", minor=" + minor + "]";
    }
}
