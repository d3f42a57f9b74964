/*
 * Holds one piece of content as a serializable bean with protected fields for subclasses. The
 * fields are a channel ID, marker and media data, a language code, a capture flag, a position with
 * a range, a website, a hashtag and an update time. Setters and getters store and return values
 * with no validation. equals and hashCode rest only on the channel ID and the marker, so two
 * instances with different media, coordinates or text still count as equal when those two match.
 * getMarkerParentPath derives a path string from the marker's local fset file and logs whether
 * that file exists.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

public class ContentBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The class's simple name serves as the tag for the debug log written in getMarkerParentPath.
	 */
	private static final String LOG_TAG = ContentBean.class.getSimpleName();
	/** チャンネルID */
	protected String channelId = "";
	/** マーカーデータ */
	protected MarkerBean marker = null;
	/** メディアデータ */
	protected MediaBean media = null;
	/** 言語コード */
	protected String langCode = "";
  /** カメラからのキャプチャフラグ */
	protected int captureFlag = 0;
	/** 緯度 */
	protected double latitude = 0.0;
	/** 経度 */
	protected double longitude = 0.0;
	/** 範囲 */
	protected double range = 0.0;
	/** ウェブサイトURL */
	protected String website = "";
	/** ハッシュタグ */
	protected String hashTag = "";
	/** 更新日時 */
	protected String updateDate = "";

	/**
	 * チャンネルIDを設定します。
	 * @param channelId チャンネルID
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	/**
	 * チャンネルIDを取得します。
	 * @return チャンネルID
	 */
	public String getChannelId() {
		return this.channelId;
	}

	/**
	 * マーカーデータを設定
	 * @param marker マーカーデータ
	 */
	public void setMarker(MarkerBean marker) {
		this.marker = marker;
	}

	/**
	 * マーカーデータを取得
	 * @return マーカーデータ
	 */
	public MarkerBean getMarker() {
		return this.marker;
	}

	/**
         * メディアデータを設定します。
         * @param media メディアデータ
         */
        public void setMedia(MediaBean media ) {
                this.media = media;
        }

        /**
         * メディアデータを取得します。
         * @return メディアデータ
         */
        public MediaBean getMedia() {
                return this.media;
        }

	/**
	 * 言語コードを設定
	 * @param langCode 言語コード
	 */
	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}
	/**
	 * 言語コードを取得
	 * @return 言語コード
	 */
	public String getLangCode() {
		return this.langCode;
	}

	public void setCaptureFlag(int captureFlag) {
    this.captureFlag = captureFlag;
  }

  public int getCaptureFlag() {
    return captureFlag;
  }

  /**
	 * 緯度を設定
	 * @param latitude 緯度
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * 緯度を取得
	 * @return 緯度
	 */
	public double getLatitude() {
		return this.latitude;
	}

	/**
	 * 経度を設定
	 * @param longitude 経度
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * 経度を取得
	 * @return 経度
	 */
	public double getLongitude() {
		return this.longitude;
	}

	/**
	 * 範囲を設定
	 * @param range 範囲
	 */
	public void setRange(double range) {
		this.range = range;
	}
	/**
	 * 範囲を取得
	 * @return 範囲
	 */
	public double getRange() {
		return this.range;
	}

	/**
	 * ウェブサイトURLを設定
	 * @param website ウェブサイトURL
	 */
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * ウェブサイトURLを取得
	 * @return ウェブサイトURL
	 */
	public String getWebsite() {
		return this.website;
	}

	/**
	 * ハッシュタグを設定
	 * @param hashTag ハッシュタグ
	 */
	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}
	/**
	 * ハッシュタグを取得
	 * @return ハッシュタグ
	 */
	public String getHashTag() {
		return this.hashTag;
	}

	/**
	 * 更新日時を設定
	 * @param updateDate 更新日時
	 */
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * 更新日時を取得
	 * @return 更新日時
	 */
	public String getUpdateDate() {
		return this.updateDate;
	}

    /**
     * マーカーの親ディレクトリの絶対パス文字列を取得
     * @return 親ディレクトリのパス
     */
    public String getMarkerParentPath() {
        String parentDir = "";
        // With no marker the empty string is returned, so callers always get a non-null value from
        // this early exit.
        if ( marker == null ) {
            return parentDir;
        }
        String fset = marker.getNftMarker().getLocalFset();
        // An empty or null fset path also yields the empty string, since TextUtils.isEmpty covers
        // both cases.
        if (TextUtils.isEmpty(fset)) {
            return parentDir;
        }
        File markerFile = new  File(fset);
        // The File is built only to report existence in the debug log; the returned value comes
        // from the path string alone, whether or not the file exists.
        LogWrapper.d(LOG_TAG, fset + " is " + markerFile.exists());
        // The result is whatever Util.getFilenameWithoutExtention returns for the fset path.
        parentDir = Util.getFilenameWithoutExtention(fset);
        return parentDir;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((channelId == null) ? 0 : channelId.hashCode());
        // Marker hashing delegates to MarkerBean's own hashCode, so it must agree with
        // MarkerBean.equals for this method to stay consistent with equals below.
        result = prime * result + ((marker != null) ? marker.hashCode() : 0);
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
        // The exact-class check means a subclass instance never equals a plain ContentBean, even
        // with the same channel and marker.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ContentBean other = (ContentBean) obj;
        if (channelId == null) {
            if (other.channelId != null) {
                return false;
            }
        } else if (!channelId.equals(other.channelId)) {
            return false;
        }
        // Markers are compared with MarkerBean.equals, so what counts as the same marker is
        // decided there.
        if (marker == null) {
            if (other.marker != null) {
                return false;
            }
        } else if (!marker.equals(other.marker)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // toString also prints the marker and media objects, so its output depends on their own
        // toString methods.
        return "ContentBean [channelId=" + channelId + ", marker=" + marker + ", media=" + media
                + ", langCode=" + langCode + ", captureFlag=" + captureFlag + ", latitude="
                + latitude + ", longitude=" + longitude + ", range=" + range + ", website="
                + website + ", hashTag=" + hashTag + ", updateDate=" + updateDate + "]";
    }

}
