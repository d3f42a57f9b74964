/*
 * Serializable description of one stamp rally, with its id, visibility and publication status
 * codes, language, order, texts, validity window, area, type, hashtag, checkpoint counters, join
 * flag and update date. Four child lists (completion conditions, checkpoints, images and custom
 * fields) are created empty in the constructor so the add methods can append to them at once.
 * Counters and the checkpoint id array are set separately from those lists, and nothing here keeps
 * them in step. equals and hashCode depend on stamprallyId alone.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class StamprallyInfoBean implements Serializable {
/*
 * StamprallyInfoBean that contains information of stamprally
 */
    private static final long serialVersionUID = 1L;

    //スタンプラリーID
    private String stamprallyId = "";
    //非表示フラグ
    private int hidden = 0;
    //公開設定ステータス
    private int dataStatus = 0;
    //言語コード
    private String langCode = "";
    //表示順
    private int dispOrder = 0;
    //スタンプラリー名
    private String name = "";
    //概要
    private String summary = "";
    //説明文
    private String description = "";
    //有効開始日時
    private String validStart = "";
    //有効終了日時
    private String validEnd = "";
    //エリア
    private String area = "";
    /**
     * Stored and printed by toString like the other text fields, but not part of equality.
     */
    private String indication = "";
    //スタンプラリータイプ
    private int stamprallyType = 0;
    //ハッシュタグ
    private String hashtag = "";
    //チェックポイント数
    private int checkpointCount = 0;
    //チェックポイントID配列
    private String[] checkpointsId = null;
    //通過済みチェックポイント数
    private int passedCheckpointCount = 0;
    //更新日時
    private String updateDate  = "";
    //達成条件設定一覧
    private ArrayList<CompleteBean> completeList = null;
    //チェックポイント一覧
    private ArrayList<CheckpointBean> stampCheckList = null;
    //画像一覧
    private ArrayList<StamprallyImageBean> stamprallyImageList = null;
    //カスタムフィールド一覧
    private ArrayList<StamprallyCustomfieldBean> stamprallyCustomfieldList = null;
    /**
     * Kept as a plain int defaulting to 0; it is left out of toString and equality.
     */
    private int joinFlg = 0;                //スタンプラリー参加状態フラグ

    /**
     * Only the four lists are created here; checkpointsId stays null until setCheckpointsId is
     * called.
     */
    public StamprallyInfoBean(){
        completeList = new ArrayList<CompleteBean>();
        stampCheckList = new ArrayList<CheckpointBean>();
        stamprallyImageList = new ArrayList<StamprallyImageBean>();
        stamprallyCustomfieldList = new ArrayList<StamprallyCustomfieldBean>();
    }

    public void setStamprallyId(String stamprallyId){
        this.stamprallyId = stamprallyId;
    }
    public String getStamprallyId(){
        return this.stamprallyId;
    }
    public int getHidden() {
        return this.hidden;
    }
    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
    public int getDataStatus() {
        return this.dataStatus;
    }
    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setLangCode(String langCode){
        this.langCode = langCode;
    }
    public String getLangCode(){
        return this.langCode;
    }
    /**
     * Unboxing the Integer argument throws NullPointerException for null.
     */
    public void setDispOrder(Integer dispOrder){
        this.dispOrder = dispOrder;
    }
    /**
     * Never null, since the value comes from an int field.
     */
    public Integer getDispOrder(){
        return this.dispOrder;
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
    public void setValidStart(String validStart){
        this.validStart = validStart;
    }
    public String getValidStart(){
        return this.validStart;
    }
    /**
     * Start and end are stored as strings with no parsing or ordering check between them.
     */
    public void setValidEnd(String validEnd){
        this.validEnd = validEnd;
    }
    public String getValidEnd(){
        return this.validEnd;
    }
    public void setArea(String area) {
        this.area = area;
    }
    public String getArea() {
        return this.area;
    }
    public void setIndication(String indication) {
        this.indication = indication;
    }
    public String getIndication() {
        return this.indication;
    }
    /**
     * The Integer argument is unboxed into an int field, so null throws NullPointerException.
     */
    public void setStamprallyType(Integer stamprallyType){
        this.stamprallyType = stamprallyType;
    }
    public Integer getStamprallyType(){
        return this.stamprallyType;
    }
    public void setHashtag(String hashtag){
        this.hashtag = hashtag;
    }
    public String getHashtag() {
        return this.hashtag;
    }
    public void setUpdateDate(String updateDate){
        this.updateDate = updateDate;
    }
    public String getUpdateDate() {
        return this.updateDate;
    }
    /**
     * Stores the caller's list reference; passing null makes a later addComplete throw
     * NullPointerException.
     */
    public void setCompleteList(ArrayList<CompleteBean> completeList){
        this.completeList = completeList;
    }
    public void addComplete(CompleteBean complete) {
        this.completeList.add(complete);
    }
    public ArrayList<CompleteBean> getCompleteList(){
        return this.completeList;
    }
    /**
     * Replacing the list this way shares it with the caller, and null breaks addStampCheck.
     */
    public void setStampCheckList(ArrayList<CheckpointBean> stampCheckList){
        this.stampCheckList = stampCheckList;
    }
    public void addStampCheck(CheckpointBean stampCheck) {
        this.stampCheckList.add(stampCheck);
    }
    /**
     * Reads the list filled by setStampCheckList and addStampCheck; because the getter name
     * differs from the setter, tools that pair bean properties by name see them as separate.
     */
    public ArrayList<CheckpointBean> getRelStampCheckList(){
        return this.stampCheckList;
    }
    /**
     * Keeps the given reference, so a null here makes addStamprallyImage throw
     * NullPointerException.
     */
    public void setStamprallyImageList(ArrayList<StamprallyImageBean> stamprallyImageList){
        this.stamprallyImageList = stamprallyImageList;
    }
    public void addStamprallyImage(StamprallyImageBean stamprallyImage) {
        this.stamprallyImageList.add(stamprallyImage);
    }

    /**
     * Returns the live list, so changes made through it alter this bean.
     */
    public ArrayList<StamprallyImageBean> getStamprallyImageList(){
        return this.stamprallyImageList;
    }
    /**
     * Swaps in the caller's list reference; after a null, addStamprallyCustomfield throws
     * NullPointerException.
     */
    public void setStamprallyCustomfieldList(ArrayList<StamprallyCustomfieldBean> spotCustomfieldSet) {
        stamprallyCustomfieldList = spotCustomfieldSet;
    }
    public void addStamprallyCustomfield(StamprallyCustomfieldBean spotCustomfield) {
        this.stamprallyCustomfieldList.add(spotCustomfield);
    }
    public ArrayList<StamprallyCustomfieldBean> getStamprallyCustomfieldList(){
        return this.stamprallyCustomfieldList;
    }
    /**
     * Not derived from stampCheckList or checkpointsId, so the count can differ from their sizes
     * unless callers keep them aligned.
     */
    public void setCheckpointCount(int checkpointCount){
        this.checkpointCount = checkpointCount;
    }
    public int getCheckpointCount(){
        return this.checkpointCount;
    }
    /**
     * The array is kept as given, so later writes by the caller to its elements are visible here.
     */
    public void setCheckpointsId(String[] checkpointsId){
        this.checkpointsId = checkpointsId;
    }
    /**
     * Returns null when no array has been set.
     */
    public String[] getCheckpointsId(){
        return this.checkpointsId;
    }
    /**
     * Not checked against checkpointCount, so it can exceed it.
     */
    public void setPassedCheckpointCount(int passedCheckpointCount){
        this.passedCheckpointCount = passedCheckpointCount;
    }
    public int getPassedCheckpointCount(){
        return this.passedCheckpointCount;
    }
    
    public int getJoinFlg() {
        return joinFlg;
    }

    public void setJoinFlg(int joinFlg) {
        this.joinFlg = joinFlg;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash, matching equals; id "A" gives 31 + 65 = 96 and a null id
        // gives 31.
        result = prime * result + ((stamprallyId == null)? 0 : stamprallyId.hashCode());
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
        // A subclass instance with the same id is never equal.
        if (getClass() != obj.getClass())
            return false;
        StamprallyInfoBean other = (StamprallyInfoBean) obj;
        // Two beans with null ids are treated as equal.
        if (stamprallyId == null) {
            if (other.stamprallyId != null)
                return false;
        } else if (!stamprallyId.equals(other.stamprallyId))
            return false;
        return true;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString prints the checkpoint ids themselves rather than the array reference,
        // and each list prints its elements through their toString; joinFlg is not included.
        return "StamprallyInfoBean [stamprallyId=" + stamprallyId + ", hidden=" + hidden + ", dataStatus=" + dataStatus + ", langCode=" + langCode + ", dispOrder=" + dispOrder + ", name=" + name + ", summary=" + summary
                + ", description=" + description + ", validStart=" + validStart + ", validEnd=" + validEnd + ", area=" + area + ", indication=" + indication + ", stamprallyType=" + stamprallyType
                + ", hashtag=" + hashtag + ", checkpointCount=" + checkpointCount + ", checkpointsId=" + Arrays.toString(checkpointsId) + ", passedCheckpointCount=" + passedCheckpointCount + ", updateDate=" + updateDate + ", completeList="
                + completeList + ", stampCheckList=" + stampCheckList + ", stamprallyImageList=" + stamprallyImageList 
                + ", stamprallyCustomfieldList="
                + stamprallyCustomfieldList + "]";
    }
}
