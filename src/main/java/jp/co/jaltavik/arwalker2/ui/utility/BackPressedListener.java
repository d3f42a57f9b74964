package jp.co.jaltavik.arwalker2.ui.utility;

/**
 * [BackPressedListener Class] 戻るボタン押下リスナインタフェース.
 */
public interface BackPressedListener {
    /**
     * 戻るボタン押下.
     */
	void onBackPressed();
}
