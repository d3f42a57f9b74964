/*
 * Serializable holder for one image of a spot, made of the spot id, a display order and an image
 * URL, with plain getters and setters. It does not override equals or hashCode, so two instances
 * compare by identity.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

public class SpotImageBean implements Serializable {
/*
 * SpotImageBean that contains information of spot image
 */
    private static final long serialVersionUID = 1L;

    //スポットID
    private String spotId = "";
    //表示順
    private int dispOrder = 0;
    //画像URL
    private String image = "";

    public void setSpotId(String spotId){
        this.spotId = spotId;
    }
    public String getSpotId(){
        return this.spotId;
    }
    /**
     * The Integer argument is unboxed into an int, so null throws NullPointerException.
     */
    public void setDispOrder(Integer dispOrder){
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
        // spotId is left out of the output, and dispOrder and image are each printed twice.
        return "SpotImageBean [dispOrder=" + dispOrder + ", image=" + image + ", getDispOrder()=" + getDispOrder() + ", getImage()=" + getImage() + "]";
    }
}
