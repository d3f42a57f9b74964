package jp.co.jaltavik.arwalker2.ui.customview;

/**
 * 現在ページの通知リスナー
 */
public interface OnCurrentPageListener {
	/**
	 * 現在のページを通知する
	 * @param nextPage 　ページの番号
	 */
	public void onCurrentPage(int nextPage);
}
