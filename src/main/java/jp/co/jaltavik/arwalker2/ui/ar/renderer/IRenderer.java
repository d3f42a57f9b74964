package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import android.opengl.GLSurfaceView;

/**
 * Rendererインターフェースクラス
 */
public interface IRenderer extends GLSurfaceView.Renderer {
	/**
	 * マーカー検出リスナを設定する
	 * @param listener マーカー検出リスナ
	 */
	public void setListener(IDetectMarkerListener listener);
	/**
	 * 動画イベントリスナを設定する
	 * @param listener 動画イベントリスナ
	 */
	public void setMovieListener(IMovieEventListener listener);
	/**
	 * 動画を最初から再生し直す
	 */
	public void restart();
	/**
	 * ループした動画を停止する
	 */
	public void pause();
	/**
	 * ループした動画を再生する
	 */
	public void play();
	/**
	 * 初期化完了リスナを設定する
	 * @param listener 初期化完了リスナ
	 */
	public void setInitializeFinishListener(IInitializeCompletionListener listener);
	/**
	 * Returns the surface size last passed to onSurfaceChanged; it stays 0 until the surface has
	 * been sized.
	 */
	public int getWidth();
	public int getHeight();
	/**
	 * ライフサイクル onResume
	 * @param sv 保持されているSurfaceView
	 */
	public void onResume(GLSurfaceView sv);
	/**
	 * ライフサイクル onPuase
	 * @param sv 保持されているSurfaceView
	 */
	public void onPause(GLSurfaceView sv);
	/**
	 * コンテキスト終了時のコールバック onStop
	 */
	public void onStop();
}
