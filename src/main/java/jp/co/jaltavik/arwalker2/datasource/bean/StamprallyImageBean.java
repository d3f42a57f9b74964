/*
 * Serializable holder for one image of a stamp rally: the rally id, a display order and an image
 * URL, with plain accessors and identity-based equality since equals is not overridden.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

public class StamprallyImageBean implements Serializable {
/*
 * StamprallyImageBean that contains information of stamprally image
 */
    private static final long serialVersionUID = 1L;

    //スタンプラリーＩＤ
    private String stamprallyId = "";
    //表示順
    private int dispOrder = 0;
    //画像URL
    private String image = "";

    public void setStamprallyId(String stamprallyId){
        this.stamprallyId = stamprallyId;
    }
    public String getStamprallyId(){
        return this.stamprallyId;
    }
    /**
     * Takes a primitive int, so unlike the Integer setters in sibling beans it cannot receive
     * null.
     */
    public void setDispOrder(int dispOrder){
        this.dispOrder = dispOrder;
    }
    public int getDispOrder(){
        return this.dispOrder;
    }
    public void setImage(String image){
        this.image = image;
    }
    public String getImage(){
        return this.image;
    }
    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Each field is printed twice, once directly and once through its getter.
        return "StamprallyImageBean [stamprallyId=" + stamprallyId + ", dispOrder=" + dispOrder + ", image=" + image + ", getStamprallyId()=" + getStamprallyId() + ", getDispOrder()=" + getDispOrder() + ", getImage()="
                + getImage() + "]";
    }
}
