/*
 * Gathers one spot's stored fields (id, flags, language, texts, address, coordinates, hashtag,
 * update time) and four lists of related beans in a single serializable object. The lists are held
 * by reference: each set method stores the caller's list itself and each get method returns the
 * stored list, so a change made through either side shows in both. The add methods append to
 * whatever list is currently stored.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Summary and detail of one spot, with its categories, images, beacons and custom fields. range is
 * not stored in the database; it is the distance from the current position, set by the code that
 * lists the spots.
 */
public class SpotInfoBean implements Serializable {
/*
 * SpotInfoBean that contains information of spot
 */
    private static final long serialVersionUID = 1L;

    //スポットID
    private String spotId = "";
    //非表示フラグ
    private int hidden = 0;
    //公開設定ステータス
    private int dataStatus = 0;
    //言語コード
    private String langCode = "";
    //スポット名
    private String name = "";
    //概要
    private String summary = "";
    //説明文
    private String description = "";
    //住所
    private String address = "";
    //緯度
    private double latitude = 0;
    //経度
    private double longitude = 0;
    //ハッシュタグ
    private String hashtag = "";
    //更新日時
    private String updateDate = "";
    //現在地からの距離
    private float range = 0;
    //カテゴリ一覧
    private ArrayList<SpotCategoryBean> relSpotCategoryList = null;
    //画像一覧
    private ArrayList<SpotImageBean> spotImageList = null;
    //ビーコン一覧
    private ArrayList<SpotBeaconInfoBean> spotBeaconInfoList = null;
    //カスタムフィールド一覧
    private ArrayList<SpotCustomfieldBean> spotCustomfieldList = null;

    public SpotInfoBean(){
        // All four lists start empty so their add methods work on a new bean and callers can
        // iterate them without a null check. Each set method can replace a list with null.
        relSpotCategoryList = new ArrayList<SpotCategoryBean>();
        spotImageList = new ArrayList<SpotImageBean>();
        spotBeaconInfoList = new ArrayList<SpotBeaconInfoBean>();
        spotCustomfieldList = new ArrayList<SpotCustomfieldBean>();
    }

    public void setSpotId(String spotId){
        this.spotId = spotId;
    }
    public String getSpotId(){
        return this.spotId;
    }
    /**
     * Kept as an int, not a boolean, and stored without checks, so any value the source holds
     * passes through.
     */
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
    public int getHidden() {
        return this.hidden;
    }
    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }
    public int getDataStatus() {
        return this.dataStatus;
    }
    public void setLangCode(String langCode){
        this.langCode = langCode;
    }
    public String getLangCode(){
        return this.langCode;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    public void setSummary(String summary){
        this.summary = summary;
    }
    public String getSummary(){
        return this.summary;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
    }
    public void setAddress(String address){
        this.address = address;
    }
    public String getAddress(){
        return this.address;
    }
    /**
     * Latitude and longitude default to 0, which is a real point on the map. A bean whose
     * coordinates were never set still yields a position, and a distance computed from it is
     * measured to that point rather than failing.
     */
    public void setLatitude(double latitude){
        this.latitude = latitude;
    }
    public double getLatitude(){
        return this.latitude;
    }
    public void setLongitude(double longitude){
        this.longitude = longitude;
    }
    public double getLongitude(){
        return this.longitude;
    }
    public void setHashtag(String hashtag){
        this.hashtag = hashtag;
    }
    public String getHashtag(){
        return this.hashtag;
    }
    public void setUpdateDate(String updateDate){
        this.updateDate = updateDate;
    }
    public String getUpdateDate(){
        return this.updateDate;
    }
    /**
     * Held as a float, about seven significant digits: a range of 1234.567 keeps its last digit,
     * while 12345678.9 rounds to 12345679.
     */
    public void setRange(float range){
        this.range = range;
    }
    public float getRange(){
        return this.range;
    }
    /**
     * Stores the given list itself, null included. After a null, addRelSpotCategory throws
     * NullPointerException and getRelSpotCategoryList returns null.
     */
    public void setRelSpotCategoryList(ArrayList<SpotCategoryBean> relSpotCategoryList){
        this.relSpotCategoryList = relSpotCategoryList;
    }
    /**
     * Appends, so calling it twice with the same bean lists that category twice.
     */
    public void addRelSpotCategory(SpotCategoryBean relSpotCategory){
        this.relSpotCategoryList.add(relSpotCategory);
    }
    public ArrayList<SpotCategoryBean> getRelSpotCategoryList(){
        return this.relSpotCategoryList;
    }
    public void setSpotImageList(ArrayList<SpotImageBean> spotImageList){
        this.spotImageList = spotImageList;
    }
    public void addSpotImage(SpotImageBean spotImage){
        this.spotImageList.add(spotImage);
    }
    /**
     * Returns the stored list, not a copy; sorting or clearing it changes the bean.
     */
    public ArrayList<SpotImageBean> getSpotImageList(){
        return this.spotImageList;
    }
    public void setSpotBeaconInfoList(ArrayList<SpotBeaconInfoBean> spotBeaconInfoList){
        this.spotBeaconInfoList = spotBeaconInfoList;
    }
    /**
     * Appends without a duplicate check. The beacon beans have no equals, so even a list lookup
     * would match only the same object.
     */
    public void addSpotBeaconInfo(SpotBeaconInfoBean spotBeaconInfo){
        this.spotBeaconInfoList.add(spotBeaconInfo);
    }
    public ArrayList<SpotBeaconInfoBean> getSpotBeaconInfoList(){
        return this.spotBeaconInfoList;
    }
    /**
     * As with the other list setters, this replaces the constructor's empty list, so entries added
     * before the call are no longer reachable through the bean.
     */
    public void setSpotCustomfieldList(ArrayList<SpotCustomfieldBean> spotCustomfieldList){
        this.spotCustomfieldList = spotCustomfieldList;
    }
    public void addSpotCustomfield(SpotCustomfieldBean spotCustomfield){
        this.spotCustomfieldList.add(spotCustomfield);
    }
    public ArrayList<SpotCustomfieldBean> getSpotCustomfieldList(){
        return this.spotCustomfieldList;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints each list through its elements' own toString, so the text grows with every
        // category, image, beacon and custom field.
        return "SpotInfoBean [spotId=" + spotId + ", hidden=" + hidden + ", dataStatus=" + dataStatus + ", langCode=" + langCode + ", name=" + name + ", summary=" + summary
                + ", description=" + description + ", address=" + address + ", latitude=" + latitude + ", longitude=" + longitude + ", hashtag=" + hashtag
                + ", updateDate=" + updateDate + ", range=" + range + ", relSpotCategoryList=" + relSpotCategoryList + ", spotImageList=" + spotImageList
                + ", spotBeaconInfoList=" + spotBeaconInfoList + ", spotCustomfieldList=" + spotCustomfieldList + "]";
    }
}
