/*
 * Holds the image for one content item: the content id, image data kept as a Base64 string, and
 * the local file path it is stored at, all starting empty. No equals or hashCode is defined, so
 * two instances compare by identity.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * メディア画像情報保持用Bean
 * 
 */
public class Pic1Bean implements Serializable {
	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** コンテンツID */
	protected String contentId = "";
	/** 読み込み時の表示画像Base64形式 */
	protected String image = "";
	/** ローカル保存のファイルパス */
	protected String localimage = "";

	/****** メソッド ******/

	/** 
	 * コンテントIDを設定する
	 */
	public void setContentId(String contentId){
		this.contentId = contentId;
	}
	
	/**
	 * コンテントIDを取得する
	 */
	public String getContentId(){
		return contentId; 
	}

	/** 
	 * 読み込み時の表示画像データ(Base64形式)を設定する
	 */
	public void setImage(String image){
		this.image = image;
	}
	
	/**
	 * 読み込み時の表示画像データ(Base64形式)を取得する
	 */
	public String getImage(){
		return image;
	}

	/** 
	 * 画像格納先ファイルパスを設定する
	 */
	public void setLocalimage(String localimage){
		this.localimage = localimage;
	}
	
	/**
	 * 画像格納先ファイルパスを取得する
	 */
	public String getLocalimage(){
		return localimage;
	}			
	
	/**
	 * Prints each field twice, directly and through its getter, so the full Base64 image text
	 * appears two times in the output.
	 */
	@Override
	public String toString() {
		return "Pic1Bean [contentId=" + contentId + ", image=" + image + ", localimage=" + localimage + ", getContentId()=" + getContentId() + ", getImage()="
				+ getImage() + ", getLocalimage()=" + getLocalimage() + "]";
	}
}
