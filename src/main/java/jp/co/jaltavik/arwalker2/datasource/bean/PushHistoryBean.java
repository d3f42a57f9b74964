/*
 * Records one push as a spot id, the triggering beacon's uuid, major and minor, and the time it
 * was sent. All strings start empty and pushDate starts at 0, the epoch itself, so a bean whose
 * date was never set reads as a push made long before any real one.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * Push通知履歴Bean
 * The last local push sent for a spot, with the beacon that triggered it. pushDate is in
 * milliseconds since the epoch, as System.currentTimeMillis gives it.
 */
public class PushHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** スポットID */
    private String spotId = "";
    /** uuid */
    private String uuid = "";
    /** major */
    private String major = "";
    /** minor */
    private String minor = "";
    /** 通知日時 */
    private long pushDate = 0;

    public void setSpotId(String spotId){
        this.spotId = spotId;
    }

    public String getSpotId(){
        return this.spotId;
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

    public void setPushDate(long pushDate){
        // Expects milliseconds. A push sent one minute before now differs from
        // System.currentTimeMillis() by 60000, and a value given in seconds would make it look far
        // older.
        this.pushDate = pushDate;
    }

    public long getPushDate(){
        return this.pushDate;
    }

    @Override
    public String toString() {
        return "PushHistoryBean [spotId=" + spotId + ", uuid=" + uuid + ", major=" + major + ", minor=" + minor + ", pushDate=" + pushDate + "]";
    }
}
