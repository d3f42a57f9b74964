/*
 * Drives ID-marker AR drawing: at construction it registers every content entry with the native
 * library and splits the entries by content type into at most one movie and one image sub-renderer
 * from RendererFactory. On each GL frame it asks the native side to draw, reports the first
 * successful draw after a surface change to the init-completion listener, draws the sub-renderers,
 * then reads the detected ids and calls detect or unDetect. Lifecycle, playback and listener calls
 * are forwarded to the sub-renderers under the same lock that the frame uses.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import android.app.LoaderManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * IDレンダラクラス
 * このクラスに表示コンテンツのマーカー情報を登録し、
 * 各コンテンツに対応したレンダラを呼び出す・
 */
public class IdRenderer extends AbstRenderer {
	/** このクラスのタグ名 */
	private static final String LOG_TAG = IdRenderer.class.getSimpleName();
	/** ロック用オブジェクト */
	private final Object synchroObj = new Object();
	/** Surfaceの幅 */
	private int mWidth = 0;
	/** Surfaceの高さ */
	private int mHeight = 0;
	/** レンダラリスト */
	private ArrayList<IRenderer> rendererList = null;
	/** コンテキスト */
	private Context mContext = null;
	/** ローダーマネージャ */
	private LoaderManager mLoaderManager = null;
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param loaderManager ローダーマネージャ
	 * @param contentsList コンテンツリスト
	 */
	public IdRenderer(Context context, LoaderManager loaderManager, ArrayList<ContentBean> contentsList) {
		super(contentsList);
		mLoaderManager = loaderManager;
		mContext = context;
		// C/C++で管理するマーカーに情報を登録
		addMarkers(contentsList);
		// Runs after mContext and mLoaderManager are set, because the image sub-renderer is built
		// with them.
		createRenderer(contentsList);
	}
	/**
	 * C/C++で管理するマーカー情報を登録する
	 * @param list コンテンツリスト
	 */
	private void addMarkers(ArrayList<ContentBean> list){ 
		LogWrapper.d(LOG_TAG, "addCaontents");
		for (ContentBean tempBean: list) { 
			// マーカー情報を登録する
			boolean ret = BizArNativeLib.nativeAddIdMarker(
					tempBean.getChannelId(), 
					tempBean.getMedia().getContentId(), 
					tempBean.getMedia().getContentType(), 
					(float)tempBean.getMedia().getScale(), 
					(float)tempBean.getMedia().getOffsetX(),
					(float)tempBean.getMedia().getOffsetY(),
					(float)tempBean.getMedia().getOffsetZ(), 
					0, 0, 0, 
					tempBean.getMedia().getMode(), 
					tempBean.getMarker().getIdMarker().getMarkerNum()); 
			// A failed registration is only logged; the entry stays in the list and is still
			// passed to a sub-renderer.
			if (!ret) { 
				// 登録失敗の場合ログ出力
				LogWrapper.e(LOG_TAG, "Marker Load Fail:" + tempBean.getMarker().getContentId()); 
			}
		}
	}
	/**
	 * コンテンツリストからレンダラを生成する
	 * @param contentsList コンテンツリスト
	 */
	private void createRenderer(ArrayList<ContentBean> contentsList){
		ArrayList<ContentBean> pic1List = new ArrayList<ContentBean>();		// 画像レンダラ用リスト
		ArrayList<ContentBean> movieList = new ArrayList<ContentBean>();		// 動画レンダラ用リスト
		// コンテンツの種別によってレンダラ用リストにデータを保持
		for (ContentBean tempBean: contentsList) { 
			// Type 0 goes to the image list and type 4 to the movie list; any other type gets no
			// Java sub-renderer.
			if(tempBean.getMedia().getContentType() == 0){		// 画像
				LogWrapper.i(LOG_TAG, "AR_CONTENTS_TYPE_PIC1");
				pic1List.add(tempBean);
			}
			else if(tempBean.getMedia().getContentType() == 4){		// ストリーミング動画
				LogWrapper.i(LOG_TAG, "AR_CONTENTS_TYPE_STREAMING");
				movieList.add(tempBean);
			}
		}
		rendererList = new ArrayList<IRenderer>();
		// データの種類ごとにレンダラを生成
		if(movieList.size() > 0){
			// The movie renderer is added before the image one, so it is drawn first each frame; a
			// null from the factory is skipped.
			IRenderer movieRenderer = RendererFactory.getInstance().getRenderer(RendererFactory.TYPE.ID_MOVIE, movieList);
			if(movieRenderer != null){
				rendererList.add(movieRenderer);
			}
		}
		if(pic1List.size() > 0){
			IRenderer pic1Renderer = RendererFactory.getInstance().getRenderer(RendererFactory.TYPE.ID_PIC1, mContext, mLoaderManager, pic1List);
			if(pic1Renderer != null){
				rendererList.add(pic1Renderer);
			}
		}
	}
	/**
	 * サーフェス生成時への対応処理
	 */
	@Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		LogWrapper.d(LOG_TAG, "onSurfaceCreated");
		// C/C++側で生成時の処理
		BizArNativeLib.nativeSurfaceCreated();
	}
	/**
	 * サーフェス変更時への対応処理
	 */
	@Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
		LogWrapper.d(LOG_TAG, "onSurfaceChanged");
		mWidth = width;
		mHeight = height;
		// C/C++側で変更時の処理
		BizArNativeLib.nativeSurfaceChanged(width, height);
		// Clearing both flags lets the next frame whose native draw returns true fire
		// onInitializeCompletion again.
		mDrewPrev = false;
		mDrew = false;
	}
	/**
	 * 描画
	 */
	@Override
    public void onDrawFrame(GL10 unused) {
		// The setters and lifecycle methods take this lock too, so listeners and sub-renderers
		// cannot change halfway through a frame.
		synchronized (synchroObj) {
			// C/C++に対して描画命令
			mDrew = BizArNativeLib.nativeDrawFrame();
			// 初期化完了リスナ
			if(mDrewPrev != mDrew && mDrew){		// 以前のステータスから遷移したか
				// Example: after a surface change both flags are false; a frame returning true
				// sets mDrew, the test passes and the listener fires once; later frames see both
				// flags true, and a false return does not reset mDrewPrev, so there is no repeat
				// until onSurfaceChanged.
				mDrewPrev = true;
				if(mInitCompListener != null){		//初期化完了リスナーの実装クラスへ通知
					mInitCompListener.onInitializeCompletion(this);
				}
			}
			// 各コンテンツに対応したレンダラを呼び出す
			for(IRenderer renderer : rendererList){
				renderer.onDrawFrame(unused);
			}

			// 表示中のコンテンツIDを戻り値に取得
			String channelId = BizArNativeLib.nativeGetDetectChannelId();
			String contentsId = BizArNativeLib.nativeGetDetectContetsId();
			// マーカー検出有無のフラグ
			boolean detectMarkerFlg = true;
			// コンテンツIDが null の場合は、情報なし扱いとする
			if(channelId == null || contentsId == null){
				detectMarkerFlg = false;
			}
			// コンテンツリストに該当するコンテンツがない場合は、情報なし扱いとする
			if(getContentsData(channelId, contentsId) == null){
				// This lookup also runs when an id is null; it then matches nothing, since equals
				// with a null argument is false.
				detectMarkerFlg = false;
			}
			// 表示中のコンテンツが < マーカー検出 >
			if(detectMarkerFlg){
				// 検出したマーカーIDを保持
				LogWrapper.d(LOG_TAG,
						"<<<<<" + channelId + "/" + contentsId + ">>>>>>");
				mPrevChannelId = channelId;
				mPrevContentsId = contentsId;
			}
			// リスナークラスへ通知
			if(mListener != null){
				if(detectMarkerFlg){
					mListener.detect(channelId, contentsId);
				}
				else{
					// When there is no valid detection, this fires on every frame with the last
					// detected ids, which are both "" until a first detection.
					mListener.unDetect(mPrevChannelId, mPrevContentsId);
				}
			}
		}
	}

	@Override
	public void onResume(GLSurfaceView sv) {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.onResume(sv);
			}
		}
	}

	@Override
	public void onPause(GLSurfaceView sv) {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.onPause(sv);
			}
		}
	}

	@Override
	public void onStop() {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.onStop();
			}
			// Cleared after the sub-renderers have stopped, dropping this class's references to
			// the context and loader manager.
			mContext = null;
			mLoaderManager = null;
		}
	}

	/**
	 * The listener is passed to every sub-renderer and also kept for this class's own detect and
	 * unDetect calls.
	 */
	@Override
	public void setListener(IDetectMarkerListener listener) {
		synchronized (synchroObj) {
			LogWrapper.d(LOG_TAG, "setListener Size:" + rendererList.size());
			for(IRenderer renderer : rendererList){
				renderer.setListener(listener);
			}
			mListener = listener;
		}
	}

	/**
	 * Unlike the other listeners, this one is kept here only and is not passed to the
	 * sub-renderers.
	 */
	@Override
	public void setInitializeFinishListener(IInitializeCompletionListener listener) {
		LogWrapper.d(LOG_TAG, "setInitializeFinishListener");
		synchronized (synchroObj) {
			LogWrapper.d(LOG_TAG, "setInitializeFinishListener Size:" + rendererList.size());
			mInitCompListener = listener;
		}
	}

	/**
	 * Only forwarded; this class keeps no movie listener of its own.
	 */
	@Override
	public void setMovieListener(IMovieEventListener listener) {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.setMovieListener(listener);
			}
		}
	}

	@Override
	public void restart() {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.restart();
			}
		}
	}

	@Override
	public void pause() {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.pause();
			}
		}
	}

	@Override
	public void play() {
		synchronized (synchroObj) {
			for(IRenderer renderer : rendererList){
				renderer.play();
			}
		}
	}

	/**
	 * Both sizes stay 0 until onSurfaceChanged has run.
	 */
	@Override
	public int getWidth() {
		LogWrapper.d(LOG_TAG, "getWidth");
		return mWidth;
	}
	@Override
	public int getHeight() {
		LogWrapper.d(LOG_TAG, "getHeight");
		return mHeight;
	}
}
