package jp.co.jaltavik.arwalker2.ui.photoframe;

/**
 * <pre>
 * 電子フォトフレーム用コールバックインターフェース
 * </pre>
 */
public interface PhotoframeCallback {
    /**
     * <pre>
     * シャッター処理コールバック
     * </pre>
     */
    public void shutterButtonControl();

    /**
     * <pre>
     * フォーカス処理
     * </pre>
     *
     * @param rectF Rect
     * @param range 範囲
     */
    public void doFocus(float rectF , float range);

    /**
     * <pre>
     * GPS状態変化して画面の見え方変化処理コールバック
     * </pre>
     */
    public void gpsStateControl();

    /**
     * <pre>
     * MAPボタン処理コールバック
     * </pre>
     */
    public void photoframeMapControl();

    /**
     * <pre>
     * 画面データ変更
     * </pre>
     */
    public void mainUIControl();
}
