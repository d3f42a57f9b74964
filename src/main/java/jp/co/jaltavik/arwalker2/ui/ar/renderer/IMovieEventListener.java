package jp.co.jaltavik.arwalker2.ui.ar.renderer;

/**
 * 動画イベントリスナ
 */
public interface IMovieEventListener {
	/**
	 * 動画読み込み開始時の処理
	 */
	public void startPreload();
	/**
	 * 動画読み込み終了時の処理
	 */
	public void endPreload();
	/**
	 * 動画再生終了時の処理
	 */
	public void movieEnd();
}
