package jp.co.jaltavik.arwalker2.ui.camera;

/**
 * プレビュー開始イベントを受け取るインタフェース<br>
 */
public interface IStartCameraPreviewListener {
	/**
	 * プレビュー開始イベント<br>
	 */
	public void onStartPreview();
}
