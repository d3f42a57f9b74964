package jp.co.jaltavik.arwalker2.ui.ar.renderer;

/**
 * 初期化完了リスナークラス
 */
public interface IInitializeCompletionListener {
	/**
	 * 初期化完了時の処理
	 * @param renderer 初期化完了を行ったレンダラクラス
	 */
	public void onInitializeCompletion(IRenderer renderer);
}
