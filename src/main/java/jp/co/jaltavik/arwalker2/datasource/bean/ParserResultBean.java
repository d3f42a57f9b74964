/*
 * Holds the three strings of a reply's result block. Only the code can be read back, so message
 * and description show up only through toString.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

/**
 * レスポンス結果
 * The result block of a server reply. code starts empty rather than null, because the parsers
 * compare it with equals whenever a reply has one.
 */
public class ParserResultBean {

	// 結果コード
	private String code = "";

	// メッセージ
	private String message = "";

	// 詳細
	private String description = "";

	/**
	 * 結果コードをセットする
	 * @param code
	 */
	public void setCode(String code) {
		// A null here replaces the empty default, and getCode().equals(...) would then throw
		// NullPointerException.
		this.code = code;
	}

	/**
	 * 結果コードを取得する
	 * @return 結果コード
	 */
	public String getCode() {
		return code;
	}

	/**
	 * メッセージをセットする
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 詳細をセットする
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "ParserResultBean [code=" + code + ", message=" + message + ", description=" + description + "]";
	}
}
