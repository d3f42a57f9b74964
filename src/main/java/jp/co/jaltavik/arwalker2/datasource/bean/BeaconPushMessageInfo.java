/*
 * Carries one beacon message as five strings: the spot id, the beacon's uuid, major and minor, and
 * the message text. Each starts as an empty string, so a getter returns "" rather than null until
 * its setter runs. A setter given null stores null, and the getter then returns it.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * ビーコンPushメッセージ情報
 * The message the server returns for a detected beacon, with the spot it belongs to.
 */
public class BeaconPushMessageInfo implements Serializable {

    /**
     * Fixed at 1, so a serialized copy stays readable only while the field set keeps a compatible
     * shape; raise it when a field is removed or retyped.
     */
    private static final long serialVersionUID = 1L;

    /** スポットID */
    private String spotId = "";
    /** uuid */
    private String uuid = "";
    /** major */
    private String major = "";
    /** minor */
    private String minor = "";
    /** メッセージ */
    private String message = "";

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

    public void setMessage(String message){
        this.message = message;
    }

    public String getMessage(){
        return this.message;
    }

    @Override
    public String toString() {
        return "BeaconPushMessageInfo [spotId=" + spotId + ", uuid=" + uuid + ", major=" + major + ", minor=" + minor + ", message=" + message + "]";
    }
}
