/*
 * Wraps one end-user ID, empty by default, and bases equality and hashing on that ID alone.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * ユーザー情報
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// エンドユーザーID
	private String enduserId = "";
	
	/**
	 * エンドユーザーIDをセットする
	 * @param enduserId
	 */
	public void setEnduserId(String enduserId) {
		this.enduserId = enduserId;
	}
	
	/**
	 * エンドユーザーIDを取得する
	 * @return エンドユーザーID
	 */
	public String getEnduserId() {
		return enduserId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null ID hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((enduserId == null) ? 0 : enduserId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserInfoBean other = (UserInfoBean) obj;
		if (enduserId == null) {
			if (other.enduserId != null) {
				return false;
			}
		} else if (!enduserId.equals(other.enduserId)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Calls hashCode, so the printed text changes whenever the ID does; the ID appears twice,
		// once read from the field and once through the getter.
		return "UserInfoBean [enduserId=" + enduserId + ", getEnduserId()="
				+ getEnduserId() + ", hashCode()=" + hashCode()	+ "]";
	}
}
