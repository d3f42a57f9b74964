package jp.co.jaltavik.arwalker2.ui.ar.renderer;

/**
 * マーカー検出リスナ
 */
public interface IDetectMarkerListener {
	/**
	 * マーカー検出時の処理
	 */
	public void detect(String channelId, String contentsId);
	/**
	 * マーカー消失時の処理
	 */
	public void unDetect(String channelId, String contentsId);
}
