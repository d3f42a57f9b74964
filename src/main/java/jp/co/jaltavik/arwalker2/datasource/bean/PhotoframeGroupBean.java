/*
 * Holds one group of photo frames: group id, language code, name, header image data, summary,
 * provider, update timestamp and the list of frames in the group. The frame list starts as an
 * empty ArrayList, and its getter and setter share it by reference. Identity rests on groupId
 * alone, so groups with the same id in different languages count as equal.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * フォトフレームグループ情報保持用Bean
 * 
 */
public class PhotoframeGroupBean implements Serializable {
	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** グループID */
	private String groupId = "";
	/** 言語コード */
	private String langCode = "";
	/** グループ名 */
	private String groupName = "";
	/** ヘッダ画像データ */
	private String image = "";
	/** 概要説明 */
	private String summary = "";
	/** 提供元 */
	private String provider = "";
	/** 更新日時 */
	private String updateDate = "";
	/** フォトフレームリスト */
	private List<PhotoframeBean> photoframeList = new ArrayList<PhotoframeBean>(); 

	/****** メソッド ******/

	/** 
	 * グループIDを設定する
	 */
	public void setGroupId(String groupId){
		this.groupId = groupId;
	}
	
	/**
	 * グループIDを取得する
	 */
	public String getGroupId(){
		return groupId; 
	}

	/** 
	 * 言語コードを設定する
	 */
	public void setLangCode(String langCode){
		this.langCode = langCode;
	}
	
	/**
	 * 言語コードを取得する
	 */
	public String getLangCode(){
		return langCode; 
	}
	
	/** 
	 * グループ名を設定する
	 */
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	
	/**
	 * グループ名を取得する
	 */
	public String getGroupName(){
		return groupName; 
	}

	/** 
	 * ヘッダ画像データを設定する
	 */
	public void setImage(String image){
		this.image = image;
	}
	
	/**
	 * ヘッダ画像データを取得する
	 */
	public String getImage(){
		return image;
	}

	/** 
	 * 概要説明を設定する
	 */
	public void setSummary(String summary){
		this.summary = summary;
	}
	
	/**
	 * 概要説明を取得する
	 */
	public String getSummary(){
		return summary;
	}

	/** 
	 * 提供元を設定する
	 */
	public void setProvider(String provider){
		this.provider = provider;
	}
	
	/**
	 * 提供元を取得する
	 */
	public String getProvider(){
		return provider;
	}

	/** 
	 * フォトフレームリストを設定する
	 */
	public void setPhotoframeList(List<PhotoframeBean> photoframeList){
		// Keeps the caller's list object itself, so later changes to that list show up here.
		// Passing null makes getPhotoframeList return null.
		this.photoframeList = photoframeList;
	}
	
	/**
	 * フォトフレームリストを取得する
	 */
	public List<PhotoframeBean> getPhotoframeList(){
		// Returns the live list, so adding to or removing from it changes this group's frames
		// directly.
		return photoframeList;
	}

	/** 
	 * 更新日時を設定する
	 */
	public void setUpdateDate(String updateDate){
		this.updateDate = updateDate;
	}
	
	/**
	 * 更新日時を取得する
	 */
	public String getUpdateDate(){
		return updateDate;
	}

	/**
	 * Hashes groupId alone, matching equals; a null groupId gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		return result;
	}

	/**
	 * Equal when the runtime class and groupId match, with null matching only null. langCode and
	 * the frame list are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoframeGroupBean other = (PhotoframeGroupBean) obj;
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		return true;
	}

	/**
	 * Prints each scalar field twice, once directly and once through its getter, then the hash.
	 * The frame list is not printed.
	 */
	@Override
	public String toString() {
		return "PhotoframeGroupBean [groupId=" + groupId + ", langCode=" + langCode + ", groupName=" + groupName + ", image=" + image + ", summary=" + summary
				+ ", provider=" + provider + ", updateDate=" + updateDate + ", getGroupId()=" + getGroupId() + ", getLangCode()=" + getLangCode() + ", getGroupName()="
				+ getGroupName() + ", getImage()=" + getImage() + ", getSummary()=" + getSummary() + ", getProvider()=" + getProvider() + ", getUpdateDate()="
				+ getUpdateDate() + ", hashCode()=" + hashCode() + "]";
	}
}
