/*
 * Holds a user's state for one photo frame: whether it is acquired, opened and working, how its
 * GPS and point locks stand, the points needed to unlock it and an update timestamp. The status
 * fields are public ints that start at the zero-valued constants. Code can read or write them
 * directly or through the getters and setters, which store any int without checks. Several
 * constant groups reuse the numbers 0 and 1, so a status value only has meaning together with the
 * field it sits in. Identity rests on photoframeId alone.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * フォトフレーム状態保持用Bean
 * 
 */
public class PhotoframeStateBean implements Serializable {
	// フレームの管理ステータス
	/** フレーム未取得 */
	public static final int FRAME_STATUS_UNACQUIRED = 0;
	/** フレーム取得 */
	public static final int FRAME_STATUS_ACQUIRED = 1;
	/** フレームの公開ステータス(閉じている) */
	public static final int FRAME_STATUS_CLOSED = 0;
	/** フレームの公開ステータス(開いている) */
	public static final int FRAME_STATUS_OPENED = 1;
	/** フレームの稼働ステータス(稼働していない) */
	public static final int FRAME_STATUS_STOP_WORKING = 0;
	/** フレームの稼働ステータス(稼働している) */
	public static final int FRAME_STATUS_NOW_WORKING = 1;
	/** フレームのGPSステータス(ロックなし) */
	public static final int GPS_STATUS_NON = 0;
	/** フレームのGPSステータス(ロックあり) */
	public static final int GPS_STATUS_LOCK = 1;
	/** フレームのGPSステータス(解除可能) */
	public static final int GPS_STATUS_UNLOCK = 2;
	/** フレームのGPSステータス(解除済み) */
	public static final int GPS_STATUS_RELEASE = 3;
	/** フレームのポイントステータス(ロックなし) */
	public static final int POINT_STATUS_NON = 0;
	/** フレームのポイントステータス(ロックあり・未解除) */
	public static final int POINT_STATUS_UNUSED = 1;
	/** フレームのポイントステータス(ロックあり・解除済み) */
	public static final int POINT_STATUS_USED = 2;

	/****** インスタンス変数 ******/

	/**
	 * シリアルライズ用
	 */
	private static final long serialVersionUID = 1L;
	/** グループID */
	private String groupId = "";
	/** フォトフレームID */
	private String photoframeId = "";
	/** ユーザーステータス(取得/未取得) */
	public int user_status = FRAME_STATUS_UNACQUIRED;
	/** フレームの公開ステータス(解放/ロック) */
	public int open_status = FRAME_STATUS_CLOSED;
	/** フレームの稼働ステータス(稼働/非稼働中) */
	public int work_status = FRAME_STATUS_STOP_WORKING;
	/** フレームのGPSステータス(0:ロックなし/1:ロックあり) */
	public int gps_status = GPS_STATUS_NON;
	/** フレームのポイントステータス(0:ロックなし/1:ポイント消費前/2:ポイント消費済み) */
	public int point_status = POINT_STATUS_NON;
	/** フレームを解除するのに必要なPt */
	public int use_point = 0;
	/** 更新日時 */
	private String updateDate = "";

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
	 * フォトフレームIDを設定する
	 */
	public void setPhotoframeId(String photoframeId){
		this.photoframeId = photoframeId;
	}
	
	/**
	 * フォトフレームIDを取得する
	 */
	public String getPhotoframeId(){
		return photoframeId;
	}

	/** 
	 * フレーム状態を設定する(取得/未取得)
	 */
	public void setUserStatus(int frame_user_status){
		// Expects FRAME_STATUS_UNACQUIRED (0) or FRAME_STATUS_ACQUIRED (1), though any other int
		// is stored as well.
		user_status = frame_user_status;
	}
	
	/**
	 * フレーム状態を取得する
	 */
	public int getUserStatus(){
		return user_status;
	}

	/** 
	 * フレーム公開状態を設定する(解放/ロック)
	 */
	public void setOpenStatus(int frame_open_flag){
		// Expects FRAME_STATUS_CLOSED (0) or FRAME_STATUS_OPENED (1), though the value is not
		// checked.
		open_status = frame_open_flag;
	}
	
	/**
	 * フレーム公開状態を取得する
	 */
	public int getOpenStatus(){
		return open_status;
	}

	/** 
	 * フレーム稼働状態を設定する(稼働中/非稼働中)
	 */
	public void setWorkStatus(int frame_work_flag){
		// Expects FRAME_STATUS_STOP_WORKING (0) or FRAME_STATUS_NOW_WORKING (1), though the value
		// is not checked.
		work_status = frame_work_flag;
	}
	
	/**
	 * フレーム稼働状態を取得する
	 */
	public int getWorkStatus(){
		return work_status;
	}

	/** 
	 * フレームGPS条件状態を設定する(0:ロックなし/1:ロックあり)
	 */
	public void setGPSStatus(int gps_status){
		// The GPS_STATUS constants run from 0 to 3 (none, locked, unlockable, released), and the
		// value is stored unchecked.
		this.gps_status = gps_status;
	}
	
	/**
	 * フレームGPS条件状態を取得する
	 */
	public int getGPSStatus(){
		return gps_status;
	}

	/** 
	 * フレームポイント条件状態を設定する(0:ロックなし/1:ポイント消費前/2:ポイント消費済み)
	 */
	public void setPointStatus(int point_status){
		// Expects one of the POINT_STATUS constants, 0 to 2, though other values are stored too.
		this.point_status = point_status;
	}
	
	/**
	 * フレームポイント条件状態を取得する
	 */
	public int getPointStatus(){
		return point_status;
	}
	
	/** 
	 * フレームを解除するのに必要なポイントを設定する
	 */
	public void setUsePoint(int use_point){
		this.use_point = use_point;
	}
	
	/**
	 * フレームを解除するのに必要なポイントを取得する
	 */
	public int getUsePoint(){
		return use_point;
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
	 * Hashes photoframeId alone, matching equals; a null id gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((photoframeId == null) ? 0 : photoframeId.hashCode());
		return result;
	}

	/**
	 * Equal when the runtime class and photoframeId match. groupId and every status field are
	 * ignored, so two states for the same frame with different statuses are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoframeStateBean other = (PhotoframeStateBean) obj;
		if (photoframeId == null) {
			if (other.photoframeId != null)
				return false;
		} else if (!photoframeId.equals(other.photoframeId))
			return false;
		return true;
	}

	/**
	 * Prints each field twice, directly and through its getter, then the hash. The text starts
	 * with the label PhotoframeBean, the same label that PhotoframeBean.toString uses.
	 */
	@Override
	public String toString() {
		return "PhotoframeBean [groupId=" + groupId + ", photoframeId=" + photoframeId + ", user_status=" + user_status + ", open_status=" + open_status + ", work_status=" + work_status + ", gps_status=" + gps_status
				+ ", point_status=" + point_status + ", use_point=" + use_point + ", updateDate=" + updateDate + ", getGroupId()=" + getGroupId() + ", getPhotoframeId()=" + getPhotoframeId() + ", getUserStatus()=" + getUserStatus()
				+ ", getOpenStatus()=" + getOpenStatus() + ", getWorkStatus()=" + getWorkStatus() + ", getGPSStatus()=" + getGPSStatus() + ", getPointStatus()=" + getPointStatus() + ", getUsePoint()=" + getUsePoint()+ ", getUpdateDate()=" + getUpdateDate()
				+ ", hashCode()=" + hashCode() + "]";
	}

}
