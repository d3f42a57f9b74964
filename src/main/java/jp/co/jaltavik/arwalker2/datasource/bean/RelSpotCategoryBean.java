package jp.co.jaltavik.arwalker2.datasource.bean;

/**
 * スポット・カテゴリ関連Bean
 * 
 */
public class RelSpotCategoryBean {
	/** スポットID */
	private String	spotId = "";
	/** カテゴリID */
	private String	categoryId = "";
	
	/** 
	 * スポットIDを取得する。
	 * 
	 * @return スポットID
	 */
	public String getSpotId() {
		return spotId;
	}
	/** 
	 * スポットIDを設定する。
	 * 
	 * @param spotId スポットID
	 */
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}
	
	/** 
	 * カテゴリIDを取得する。
	 * 
	 * @return カテゴリID
	 */
	public String getCategoryId() {
		return categoryId;
	}
	/** 
	 * カテゴリIDを設定する。
	 * 
	 * @param categoryId カテゴリID
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	/**
	 * This class does not implement Serializable or override equals, so instances compare by
	 * identity.
	 */
	@Override
	public String toString() {
		return "RelSpotCategoryBean [spotId=" + spotId + ", categoryId=" + categoryId
				+ ", getSpotId()=" + getSpotId() + ", getCategoryId()=" + getCategoryId() + "]";
	}
	
}
