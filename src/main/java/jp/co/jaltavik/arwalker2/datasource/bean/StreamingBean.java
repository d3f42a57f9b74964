package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * ストリーミング情報
 */
public class StreamingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// コンテンツID
	private String contentId = "";
	
	// ストリーミングURL
	private String url = "";
	
	// パス
	private String path = "";
	
	// ループフラグ
	private int loopFlag = 0;
	
	/**
	 * コンテンツIDをセットする
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * コンテンツIDを取得する
	 * @return コンテンツID
	 */
	public String getContentId() {
		return contentId;
	}
	
	/**
	 * ストリーミングURLをセットする
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * ストリーミングURLを取得する
	 * @return ストリーミングURL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * ループフラグをセットする
	 * @param loopFlag
	 */
	public void setLoopFlag(int loopFlag) {
		this.loopFlag = loopFlag;
	}
	
	/**
	 * ループフラグを取得する
	 * @return ループフラグ
	 */
	public int getLoopFlag() {
		return loopFlag;
	}
	
	/**
	 * パスをセットする
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * パスを取得する
	 * @return パス
	 */
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		// path is not printed, and each field appears twice, once directly and once through its
		// getter.
		return "StreamingBean [contentId=" + contentId + ", url=" + url + ", loopFlag=" + loopFlag
				+ ", getContentId()=" + getContentId() + ", getUrl()=" + getUrl() + ", getLoopFlag()="
				+ getLoopFlag() + "]";
	}
}
