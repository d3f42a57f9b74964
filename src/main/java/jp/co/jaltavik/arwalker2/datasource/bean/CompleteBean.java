package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * コンプリートデータ
 */
public class CompleteBean implements Serializable {
	/**
	 * The value 1 must change whenever the serialized field set changes incompatibly, or old
	 * serialized copies will load into the wrong shape.
	 */
	private static final long serialVersionUID = 1L;

	/** ラリーID */
	private String stamprallyId = "";
    /** 言語コード */
    private String langCode = "";
    /** コンプリートタイプ */
    private int completeType = 0;
    /** ポイント値 */
    private int pointValue = 0;
    /** ポイント表示名 */
    private String pointDesc = "";
    /** URL */
    private String website = "";
    /** 更新日時 */
    private String updateDate = "";

	/**
	 * ラリーIDを設定
	 * @param stamprallyId ラリーID
	 */
	public void setStamprallyId(String stamprallyId) {
		this.stamprallyId = stamprallyId;
	}
	/**
	 * ラリーIDを取得
	 * @return ラリーID
	 */
	public String getStamprallyId() {
		return this.stamprallyId;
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

    /**
     * コンプリートタイプを設定
     * @param completeType コンプリートタイプ
     */
    public void setCompleteType(int completeType) {
        this.completeType = completeType;
    }
    /**
     * コンプリートタイプを取得
     * @return コンプリートタイプ
     */
    public int getCompleteType() {
        return this.completeType;
    }

    /**
     * ポイント表示名を設定
     * @param pointDesc ポイント表示名
     */
    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
    }
    /**
     * ポイント表示名を取得
     * @return ポイント表示名
     */
    public String getPointDesc() {
        return this.pointDesc;
    }

    /**
     * ポイント値を設定
     * @param pointValue ポイント値
     */
    public void setPointValue(int pointValue) {
        this.pointValue = pointValue;
    }
    /**
     * ポイント値を取得
     * @return ポイント値
     */
    public int getPointValue() {
        return this.pointValue;
    }

    /**
     * URLを設定
     * @param website URL
     */
    public void setWebsite(String website) {
        this.website = website;
    }
    /**
     * URLを取得
     * @return URL
     */
    public String getWebsite() {
        return this.website;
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
	 * No equals or hashCode is overridden, so completion records compare by identity in
	 * collections.
	 */
	@Override
	public String toString() {
		// Each field is printed both directly and through its getter, so the output doubles in
		// length and the two halves only agree while the getters stay plain reads.
		return "CompleteBean [stamprallyId=" + stamprallyId + ", langCode=" + langCode
		+ ", completeType=" + completeType + ", pointValue=" + pointValue + ", pointDesc="
		+ pointDesc + ", website=" + website + ", updateDate=" + updateDate + ", getStamprallyId()="
		+ getStamprallyId() + ", getLangCode()=" + getLangCode() + ", getCompleteType()="
		+ getCompleteType() + ", getPointDesc()=" + getPointDesc() + ", getPointValue()="
		+ getPointValue()+ ", getWebsite()=" + getWebsite() + ", getUpdateDate()=" + getUpdateDate()
		+ "]";
	}
}
