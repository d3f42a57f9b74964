/*
 * Serializable tree node for a spot category that carries its id, main category id, display order,
 * language code, name, image, update date and two UI flags, selection and expansion. Child
 * categories of the same type hang off each node in an ArrayList, so a whole category tree is
 * built by calling addSpotCategory on parent nodes. Equality and hashing look only at
 * spotCategoryId, so two nodes with the same id count as equal in sets and maps even when their
 * names, flags or children differ.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotCategoryBean implements Serializable {
/*
 * SpotCategoryBean that contains information of spot category
 */
    private static final long serialVersionUID = 1L;

    //スポットカテゴリID
    private String spotCategoryId = "";
    //メインカテゴリID
    private String mainCategoryId = "";
    //表示順
    private int dispOrder = 0;
    //言語コード
    private String langCode = "";
    //名前
    private String name = "";
    //画像
    private String image = "";
    //更新日時
    private String updateDate = "";
    //チェック状態
    private boolean isSelected = false;
    //ノードの開閉状態
    private boolean isExpanded = false;
    //サブカテゴリ一覧
    private ArrayList<SpotCategoryBean> spotCategoryList = null;

    public SpotCategoryBean(){
        // The child list is created here so addSpotCategory can append straight away; if
        // setSpotCategoryList later stores null, addSpotCategory throws NullPointerException.
        spotCategoryList = new ArrayList<SpotCategoryBean>();
    }

    public void setSpotCategoryId(String spotCategoryId){
        this.spotCategoryId = spotCategoryId;
    }
    public String getSpotCategoryId(){
        return this.spotCategoryId;
    }
    public void setMainCategoryId(String mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }
    public String getMainCategoryId() {
        return this.mainCategoryId;
    }
    /**
     * The Integer argument is auto-unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setDispOrder(Integer dispOrder){
        this.dispOrder = dispOrder;
    }
    /**
     * The value is boxed from a primitive field, so it is never null and defaults to 0.
     */
    public Integer getDispOrder(){
        return this.dispOrder;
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
    public void setImage(String image){
        this.image = image;
    }
    public String getImage(){
        return this.image;
    }
    public void setUpdateDate(String updateDate){
        this.updateDate = updateDate;
    }
    public String getUpdateDate(){
        return this.updateDate;
    }
    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up in this node's children.
     */
    public void setSpotCategoryList(ArrayList<SpotCategoryBean> spotCategoryList){
        this.spotCategoryList = spotCategoryList;
    }
    public void addSpotCategory(SpotCategoryBean spotCategory) {
        this.spotCategoryList.add(spotCategory);
    }
    /**
     * Returns the live child list, so adding to or removing from it changes this node directly.
     */
    public ArrayList<SpotCategoryBean> getSpotCategoryList() {
        return this.spotCategoryList;
    }
    public boolean isSelected(){
        return this.isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    public boolean isExpanded(){
        return this.isExpanded;
    }
    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
    /**
     * Flips only the selection flag of this node; child nodes and isExpanded are left as they are.
     */
    public void toggle() {
        this.isSelected = !this.isSelected;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash comes only from spotCategoryId, matching equals; for id "A" the result is 31 *
        // 1 + 65 = 96, and a null id gives 31.
        result = prime * result + ((spotCategoryId == null)? 0 : spotCategoryId.hashCode());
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
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // SpotCategoryBean.
        if (getClass() != obj.getClass())
            return false;
        SpotCategoryBean other = (SpotCategoryBean) obj;
        // Two nodes whose ids are both null are treated as equal.
        if (spotCategoryId == null) {
            if (other.spotCategoryId != null)
                return false;
        } else if (!spotCategoryId.equals(other.spotCategoryId))
            return false;
        return true;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Printing spotCategoryList calls toString on every child, so the whole subtree is
        // rendered recursively; most fields appear twice, once directly and once through their
        // getters, and isExpanded is not included.
        return "SpotCategoryBean [spotCategoryId=" + spotCategoryId + ", mainCategoryId=" + mainCategoryId + ", dispOrder=" + dispOrder + ", langCode=" + langCode + ", name=" + name + ", image=" + image + ", updateDate="
                + updateDate + ", isSelected=" + isSelected + ", spotCategoryList=" + spotCategoryList + ", getSpotCategoryId()=" + getSpotCategoryId() + ", getMainCategoryId()=" + getMainCategoryId() + ", getDispOrder()="
                + getDispOrder() + ", getLangCode()=" + getLangCode() + ", getName()=" + getName() + ", getImage()=" + getImage() + ", getUpdateDate()=" + getUpdateDate() + ", getSpotCategoryList()=" + getSpotCategoryList()
                + ", isSelected()=" + isSelected() + ", hashCode()=" + hashCode() + "]";
    }
}
