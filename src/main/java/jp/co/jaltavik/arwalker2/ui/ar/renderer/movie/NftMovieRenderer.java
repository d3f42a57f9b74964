/*
 * Draws a looping video over an NFT marker that the native library detects, using a
 * MovieController that the constructor creates with looping on and starting paused. On each
 * onDrawFrame the class reads the detected channel and content IDs from the native side and
 * refreshes the video texture. The texture's size, ID, matrix and preload flag go to the native
 * drawing call only when both IDs match an entry in the content list. Lifecycle and playback calls
 * go on to the controller while it exists; onStop ends it for good.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer.movie;

import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.AbstRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IDetectMarkerListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IInitializeCompletionListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IMovieEventListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * NFT動画Rendererクラス
 * : 検出したマーカー上に動画を描画するNFTレンダラ
 *
 */
public class NftMovieRenderer extends AbstRenderer {

	/** ログタグ */
	private static final String LOG_TAG = NftMovieRenderer.class.getSimpleName();

	@Override
	public void setListener(IDetectMarkerListener listener) {
		super.mListener = listener;
	}

	@Override
	public void setInitializeFinishListener(IInitializeCompletionListener initListener) {
		super.mInitCompListener = initListener;
	}
	private MovieController mMovieController = null;

	/** デバイス表示幅 */
	private int mWidth = 0;
	/** デバイス表示高さ */
	private int mHeight = 0;

	/**
	 * コンストラクタ
	 * @param contentsList コンテンツリスト
	 */
	public NftMovieRenderer(ArrayList<ContentBean> contentsList) throws Exception{
		super(contentsList);
		try {
			// An IOException here is logged and rethrown wrapped in a plain Exception, so no
			// renderer is returned without a controller.
			this.mMovieController = new MovieController(contentsList);
			this.mMovieController.mLoop = true;			// ループ再生する
			this.mMovieController.mStartPaused = true;	// 即座に再生しない
		}
		catch(IOException e) {
			LogWrapper.e(LOG_TAG, e.toString(), e);
			this.mMovieController = null;
			throw new Exception(e);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		LogWrapper.d(LOG_TAG, "onDrawFrame");

		// 検出IDを取得
		String channelId = BizArNativeLib.nativeGetDetectChannelId();
		String contentsId = BizArNativeLib.nativeGetDetectContetsId();

		// Movie更新
		this.mMovieController.updateTexture();

		// Detection holds only when both IDs are non-null and getContentsData finds a matching
		// entry; either failing sets it to false.
		boolean isDetect = true;

		// 未検知の場合は検出なしとする
		if( (channelId == null) || (contentsId == null)) {
			isDetect = false;
		}

		if(this.getContentsData(channelId, contentsId) == null) {
			isDetect = false;
		}

		if(isDetect) {
			LogWrapper.d(LOG_TAG, "<<<<<" + channelId + "/" + contentsId + ">>>>>>");

			// The last shown channel and content are kept in the base class; onPause clears them
			// again.
			super.mPrevChannelId = channelId;
			super.mPrevContentsId = contentsId;

			// Native側Draw
			BizArNativeLib.nativeMovieDraw(this.mMovieController.mMovieWidth, this.mMovieController.mMovieHeigth, this.mMovieController.mGLTextureID, this.mMovieController.mGLTextureMtx, this.mMovieController.isPreloading);
		}
		// 検知されていない場合
		else {
			// With no detection the controller's stored movie size becomes 100 wide by 50 high,
			// and these values stay on the controller until something else changes them.
			this.mMovieController.mMovieHeigth = 50;
			this.mMovieController.mMovieWidth = 100;
		}
	}

	@Override
	public void onPause(GLSurfaceView sv) {
		LogWrapper.d(LOG_TAG, "onPause");

		// Movie Pause処理
		if(this.mMovieController != null) {
			this.mMovieController.onPause(sv);
		}
		// Clearing the previous IDs means no earlier detection is carried over once the view
		// resumes.
		super.mPrevChannelId = null;
		super.mPrevContentsId = null;
}

	@Override
	public void onStop() {
		LogWrapper.d(LOG_TAG, "onStop");
		// Movie ストップ処理
		if(this.mMovieController != null) {
			this.mMovieController.finish();
			// Dropping the controller after finish makes later play, pause, restart, onPause and
			// onResume calls skip it.
			this.mMovieController = null;
		}
	}

	@Override
	public void onResume(GLSurfaceView sv) {
		LogWrapper.d(LOG_TAG, "onResume");
		// Movie レジューム
		if(this.mMovieController != null) {
			this.mMovieController.onResume(sv);
		}
	}

	@Override
	public void restart() {
		LogWrapper.d(LOG_TAG, "restart");
		if(this.mMovieController != null) {
			this.mMovieController.restart();
		}
	}

	@Override
	public void play() {
		LogWrapper.d(LOG_TAG, "play");
		if(this.mMovieController != null) {
			this.mMovieController.play();
		}
	}

	@Override
	public void pause() {
		LogWrapper.d(LOG_TAG, "pause");
		if(this.mMovieController != null) {
			this.mMovieController.pause();
		}
	}

	@Override
	public void setMovieListener(IMovieEventListener eventListener) {
		LogWrapper.d(LOG_TAG, "setMovieListener");
		this.mMovieController.setMovieEventListener(eventListener);
	}

	@Override
	public int getWidth() {
		LogWrapper.d(LOG_TAG, "getWidth");
		// Nothing in this class assigns mWidth or mHeight, and onSurfaceChanged ignores its size,
		// so both keep their starting value of 0.
		return mWidth;
	}

	@Override
	public int getHeight() {
		LogWrapper.d(LOG_TAG, "getHeight");
		return mHeight;
	}
}
