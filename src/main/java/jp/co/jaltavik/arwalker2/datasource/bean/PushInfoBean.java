/*
 * Collects the parts of one notification: title, body text, an int type and an ordered list of
 * option strings appended one by one. messageText has a setter but no getter, so it is visible
 * only through toString.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.util.ArrayList;

/**
 * Push通知情報
 * One notification to show. type selects the screen opened on tap (0-7), 998 opens nothing and
 * 999 marks a push not yet classified. Options hold the ids taken from the push URI, and an entry
 * may be null when the URI lacks it.
 */
public class PushInfoBean {

	// タイトル
	private String title = "";

	// メッセージ本文
	private String messageText = "";

	// 種別
	private int type = 0;

	// オプション
	private ArrayList<String> optionList = new ArrayList<String>();

	/**
	 * タイトルをセットする
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * タイトルを取得する
	 * @return タイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * メッセージ本文をセットする
	 * @param messageText
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/**
	 * 種別をセットする
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 種別を取得する
	 * @return 種別
	 */
	public int getType() {
		return type;
	}

	/**
	 * オプションを追加する
	 * @param option
	 */
	public void addOption(String option) {
		// ArrayList keeps nulls, so a null option still takes a slot and later options keep their
		// positions; adding "a", null, "b" puts "b" at index 2.
		this.optionList.add(option);
	}

	/**
	 * オプションを取得する
	 * @return オプション
	 */
	public ArrayList<String> getOptionList() {
		// Returns the bean's own list, not a copy, so changes a caller makes show up in the bean.
		return optionList;
	}

	@Override
	public String toString() {
		return "PushInfoBean [title=" + title + ", messageText=" + messageText + ", type=" + type + ", optionList=" + optionList + "]";
	}
}
