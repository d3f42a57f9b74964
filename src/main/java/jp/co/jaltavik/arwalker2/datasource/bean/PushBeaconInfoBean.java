/*
 * Identifies a push beacon by a uuid with optional major and minor values. The constructors chain
 * so that uuid is set before the extra fields. No equals or hashCode is defined, so instances
 * compare by identity.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Pushビーコンの識別用情報保持Bean
 */
public class PushBeaconInfoBean implements Serializable {

    /** uuid */
    private String uuid;
    /** major */
    private String major;
    /** minor */
    private String minor;

    /**
     * Leaves all three fields null until a setter or another constructor fills them.
     */
    public PushBeaconInfoBean(){
    }

    /**
     * ビーコン識別用Bean
     * @param uuid
     */
    public PushBeaconInfoBean(@NonNull String uuid){
        this();
        this.uuid = uuid;
    }

    /**
     * ビーコン識別用Bean
     * @param uuid
     * @param major major or null
     * @param minor minor or null
     */
    public PushBeaconInfoBean(@NonNull String uuid, @Nullable String major, @Nullable String minor){
        // The @NonNull and @Nullable marks are for static analysis and are not checked at run
        // time, so a null uuid is still stored.
        this(uuid);
        this.major = major;
        this.minor = minor;
    }

    public void setUuid(@NonNull String uuid){
        this.uuid = uuid;
    }

    public String getUuid(){
        return this.uuid;
    }

    public void setMajor(@Nullable String major){
        this.major = major;
    }

    public String getMajor(){
        return this.major;
    }

    public void setMinor(@Nullable String minor){
        this.minor = minor;
    }

    public String getMinor(){
        return this.minor;
    }


}
