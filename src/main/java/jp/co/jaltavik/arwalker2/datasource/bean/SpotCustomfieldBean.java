/*
 * Holds one spot's custom field as a display position, an int style, and three strings: title,
 * description and image URL. It is a plain serializable holder; nothing here checks that the style
 * is known or that the image string is a valid URL.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * One custom field of a spot, ordered by dispOrder. style tells how the title, description and
 * image are laid out. There is no equals or hashCode, so comparison is by identity.
 */
public class SpotCustomfieldBean implements Serializable {

    private static final long serialVersionUID = 1L;

    //スポットID
    private String spotId = "";
    //表示順
    private int dispOrder = 0;
    //スタイル
    private int style = 0;
    //タイトル
    private String title = "";
    //説明文
    private String description = "";
    //画像URL
    private String image = "";

    public void setSpotId(String spotId){
        this.spotId = spotId;
    }
    public String getSpotId(){
        return this.spotId;
    }
    /**
     * Stored as given; the bean neither sorts nor checks for duplicates, so two fields with the
     * same dispOrder for one spot are both kept.
     */
    public void setDispOrder(int dispOrder){
        this.dispOrder = dispOrder;
    }
    public int getDispOrder(){
        return this.dispOrder;
    }
    /**
     * Any int is accepted; nothing here restricts it to the styles a layout knows.
     */
    public void setStyle(int style){
        this.style = style;
    }
    public int getStyle(){
        return this.style;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getTitle(){
        return this.title;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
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
        return "SpotCustomfieldBean [spotId=" + spotId + ", dispOrder=" + dispOrder + ", style=" + style + ", title=" + title + ", description=" + description + ", image=" + image + "]";
    }
}
