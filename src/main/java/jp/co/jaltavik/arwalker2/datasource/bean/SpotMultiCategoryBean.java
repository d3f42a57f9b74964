/*
 * Serializable category tree node with the same fields, equality and child-list handling as
 * SpotCategoryBean, but with no expansion flag. Each node holds id, main category id, display
 * order, language code, name, image, update date and a selection flag. Children of the same type
 * are appended through addSpotCategory to form a tree. equals and hashCode use spotCategoryId
 * alone, so nodes with one id match in hashed collections whatever their other fields or children
 * hold.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SpotMultiCategoryBean implements Serializable {
	/*
	 * SpotMultiCategoryBean that contains information of spot category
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
	    //サブカテゴリ一覧
	    private ArrayList<SpotMultiCategoryBean> spotCategoryList = null;

	    public SpotMultiCategoryBean(){
	        // Creating the list here lets addSpotCategory append without a null check; storing
	        // null through setSpotCategoryList makes the next addSpotCategory throw
	        // NullPointerException.
	        spotCategoryList = new ArrayList<SpotMultiCategoryBean>();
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
	     * Unboxing the Integer argument into the int field throws NullPointerException for null.
	     */
	    public void setDispOrder(Integer dispOrder){
	        this.dispOrder = dispOrder;
	    }
	    /**
	     * Boxed from a primitive field, so the result is never null.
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
	     * Keeps the caller's list reference as given, so the caller and this node share one list.
	     */
	    public void setSpotCategoryList(ArrayList<SpotMultiCategoryBean> spotCategoryList){
	        this.spotCategoryList = spotCategoryList;
	    }
	    public void addSpotCategory(SpotMultiCategoryBean spotCategory) {
	        this.spotCategoryList.add(spotCategory);
	    }
	    /**
	     * Returns the live list; changes made through it alter this node's children.
	     */
	    public ArrayList<SpotMultiCategoryBean> getSpotCategoryList() {
	        return this.spotCategoryList;
	    }
	    public boolean isSelected(){
	        return this.isSelected;
	    }
	    public void setSelected(boolean isSelected) {
	        this.isSelected = isSelected;
	    }
	    public void toggle() {
	        // Inverts only this node's selection flag; children are not updated.
	        this.isSelected = !this.isSelected;
	    }
	    /* (非 Javadoc)
	     * @see java.lang.Object#hashCode()
	     */
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        // Only spotCategoryId feeds the hash, in step with equals; id "A" gives 31 + 65 = 96
	        // and a null id gives 31.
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
	        // Exact runtime class match is required, so a SpotCategoryBean with the same id never
	        // equals this type, nor does a subclass.
	        if (getClass() != obj.getClass())
	            return false;
	        SpotMultiCategoryBean other = (SpotMultiCategoryBean) obj;
	        // Two null ids count as equal.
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
	        // The output starts with the label SpotCategoryBean rather than this class's name,
	        // prints the child list recursively through each child's toString, and repeats most
	        // fields through their getters.
	        return "SpotCategoryBean [spotCategoryId=" + spotCategoryId + ", mainCategoryId=" + mainCategoryId + ", dispOrder=" + dispOrder + ", langCode=" + langCode + ", name=" + name + ", image=" + image + ", updateDate="
	                + updateDate + ", isSelected=" + isSelected + ", spotCategoryList=" + spotCategoryList + ", getSpotCategoryId()=" + getSpotCategoryId() + ", getMainCategoryId()=" + getMainCategoryId() + ", getDispOrder()="
	                + getDispOrder() + ", getLangCode()=" + getLangCode() + ", getName()=" + getName() + ", getImage()=" + getImage() + ", getUpdateDate()=" + getUpdateDate() + ", getSpotCategoryList()=" + getSpotCategoryList()
	                + ", isSelected()=" + isSelected() + ", hashCode()=" + hashCode() + "]";
	    }
}
