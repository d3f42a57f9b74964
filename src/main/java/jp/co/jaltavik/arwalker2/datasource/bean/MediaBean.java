/*
 * Holds how one piece of content is shown: its type, a scale factor that starts at 1.0, x/y/z
 * offsets that start at 0, a display mode, an update timestamp string, and optional image and
 * streaming sub-records. Identity rests on contentId alone, because equals and hashCode ignore
 * every other field. Two beans for the same content with different offsets or scale therefore
 * count as equal and replace each other in a hash set. The setters store values without checks.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * メディア情報保持用Bean
 * 
 */
public class MediaBean implements Serializable {
	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** コンテンツID */
	protected String contentId = "";
	/** コンテンツタイプ */
	protected int contentType = 0;
	/** 表示サイズ */
	protected double scale = 1.0;
	/** 表示位置X */
	protected double offsetX = 0;
	/** 表示位置Y */
	protected double offsetY = 0;
	/** 表示位置Z */
	protected double offsetZ = 0;
	/** 表示方向(0:なし,1:Billboard) */
	protected int mode = 0;
	/** 更新日時 */
	protected String updateDate = "";
	/** 画像データ */
	protected Pic1Bean pic1 = null;
	/** ストリーミングデータ */
	protected StreamingBean streaming = null;
	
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
	 * コンテントタイプを設定する
	 */
	public void setContentType(int contentType){
		this.contentType = contentType;
	}
	
	/**
	 * コンテントタイプを取得する
	 */
	public int getContentType(){
		return contentType;
	}

	/** 
	 * 表示Scaleを設定する
	 */
	public void setScale(double scale){
		this.scale = scale;
	}
	
	/**
	 * 表示scaleを取得する
	 */
	public double getScale(){
		return scale;
	}
	
	/** 
	 * 表示OffsetXを設定する
	 */
	public void setOffsetX(double offsetX){
		this.offsetX = offsetX;
	}
	
	/**
	 * 表示OffsetXを取得する
	 */
	public double getOffsetX(){
		return offsetX;
	}
	
	/** 
	 * 表示OffsetYを設定する
	 */
	public void setOffsetY(double offsetY){
		this.offsetY = offsetY;
	}
	
	/**
	 * 表示OffsetYを取得する
	 */
	public double getOffsetY(){
		return offsetY;
	}
	
	/** 
	 * 表示OffsetZを設定する
	 */
	public void setOffsetZ(double offsetZ){
		this.offsetZ = offsetZ;
	}
	
	/**
	 * 表示OffsetZを取得する
	 */
	public double getOffsetZ(){
		return offsetZ;
	}
	
	/** 
	 * 表示方向を設定する
	 */
	public void setMode(int mode){
		this.mode = mode;
	}
	
	/**
	 * 表示方向を取得する
	 */
	public int getMode(){
		return mode;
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
	 * 画像データを設定する
	 */
	public void setPic1Set(Pic1Bean pic1){
		// Stores the image sub-record that getPic1 returns; null clears it.
		this.pic1 = pic1;
	}
	
	/**
	 * 画像データを取得する
	 */
	public Pic1Bean getPic1(){
		return pic1;
	}

	/** 
	 * ストリーミングデータを設定する
	 */
	public void setStreaming(StreamingBean streaming) {
		this.streaming = streaming;
	}

	/**
	 * ストリーミングデータを取得する
	 */
	public StreamingBean getStreaming() {
		return streaming;
	}
	
	/**
	 * Hashes only contentId, matching equals. A null contentId gives 31, and the hash stays stable
	 * while any other field is edited.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contentId == null) ? 0 : contentId.hashCode());
		return result;
	}

	/**
	 * Two beans are equal when they have the same runtime class and the same contentId, with null
	 * matching only null. Scale, offsets, mode, date and the sub-records play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaBean other = (MediaBean) obj;
		if (contentId == null) {
			if (other.contentId != null)
				return false;
		} else if (!contentId.equals(other.contentId))
			return false;
		return true;
	}

	/**
	 * Includes the nested image and streaming beans through their own toString, or null when
	 * unset.
	 */
	@Override
	public String toString() {
		return "MediaBean [contentId=" + contentId + ", contentType=" + contentType + ", scale=" + scale + ", offsetX=" + offsetX + ", offsetY="
				+ offsetY + ", offsetZ=" + offsetZ + ", mode=" + mode + ", updateDate=" + updateDate + ", pic1=" + pic1 + ", streaming=" + streaming + "]";
	}

}
