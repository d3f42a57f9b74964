/*
 * Composite stamp-rally renderer for ID markers. At construction it registers every marker in the
 * list with the native AR library and builds one ID_PIC1 child renderer through RendererFactory.
 * In onDrawFrame the native library draws first, then each child draws. Lifecycle calls, playback
 * calls and the marker-detection listener are forwarded to the children, while the
 * initialization-complete listener is kept here. Every access to the child list is guarded by
 * synchroObj, so GL-thread drawing and calls from other threads do not interleave.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import android.app.LoaderManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class StampIdRenderer extends AbstStampRenderer {

    private static final String LOG_TAG = StampIdRenderer.class.getSimpleName();

    /**
     * Lock shared by onDrawFrame on the GL thread and by the lifecycle, playback and listener
     * methods.
     */
    private final Object synchroObj = new Object();

    /** サーフェス幅 */
    private int mWidth = 0;
    /** サーフェス高さ */
    private int mHeight = 0;

    /**
     * Children built by createRenderer; this stays null until the constructor reaches that step.
     */
    private ArrayList<IRenderer> rendererList = null;

    private Context mContext = null;

    private LoaderManager mLoaderManager = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param loaderManager ローダーマネージャ
     * @param stamprallyId スタンプラリーID
     * @param markerList マーカーリスト
     * @param contentsList コンテンツリスト
     */
    public StampIdRenderer(Context context, LoaderManager loaderManager, String stamprallyId, ArrayList<StamprallyMarkerBean> markerList, ArrayList<StamprallyMediaBean> contentsList) {
        // mContext and mLoaderManager must be assigned before createRenderer, which passes them to
        // the factory. addMarkers runs first, so the markers are registered before the child
        // exists.
        super(stamprallyId, markerList, contentsList);
        mLoaderManager = loaderManager;
        mContext = context;

        addMarkers(markerList);
        createRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogWrapper.d(LOG_TAG, "onSurfaceCreated");

        // Surface events go only to the native library; this class passes no surface callbacks to
        // the children.
        BizArNativeLib.nativeSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogWrapper.d(LOG_TAG, "onSurfaceChanged");

        mWidth = width;
        mHeight = height;

        BizArNativeLib.nativeSurfaceChanged(width, height);

        // Clearing both flags lets onDrawFrame report initialization completion again after each
        // surface change.
        mDrewPrev = false;
        mDrew = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        synchronized (synchroObj) {
            mDrew = BizArNativeLib.nativeDrawFrame();

            // True only on the first frame the native draw succeeds after the flags were cleared.
            // For example, results false, false, true, true fire the listener once, on the third
            // frame, because mDrewPrev then stays true.
            if ((mDrewPrev != mDrew) && mDrew) {
                mDrewPrev = true;
                if (mInitCompListener != null) {
                    mInitCompListener.onInitializeCompletion(this);
                }
            }

            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.onDrawFrame(gl);
            }
        }
    }

    @Override
    public void onResume(GLSurfaceView sv) {

        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.onResume(sv);
            }
        }
    }

    @Override
    public void onPause(GLSurfaceView sv) {

        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.onPause(sv);
            }
        }
    }

    @Override
    public void onStop() {

        synchronized (synchroObj) {

            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.onStop();
            }

            // These references are dropped after the children are stopped. They are only needed to
            // build children, which happens only in the constructor.
            mContext = null;
            mLoaderManager = null;
        }
    }

    @Override
    public void setListener(IDetectMarkerListener listener) {
        LogWrapper.d(LOG_TAG, "setListener");
        synchronized (synchroObj) {
            LogWrapper.d(LOG_TAG, "setListener Size:" + rendererList.size());
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.setListener(listener);
            }
        }
    }

    @Override
    public void setInitializeFinishListener(IInitializeCompletionListener listener) {
        LogWrapper.d(LOG_TAG, "setInitializeFinishListener");
        synchronized (synchroObj) {
            LogWrapper.d(LOG_TAG, "setInitializeFinishListener Size:" + rendererList.size());
            // Stored on this renderer only; onDrawFrame invokes it, and it is never passed to the
            // children.
            mInitCompListener = listener;
        }
    }

    @Override
    public void setMovieListener(IMovieEventListener listener) {
        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.setMovieListener(listener);
            }
        }
    }

    @Override
    public void restart() {
        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.restart();
            }
        }
    }

    @Override
    public void pause() {

        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.pause();
            }
        }
    }

    @Override
    public void play() {
        synchronized (synchroObj) {
            //各種別ごとのレンダラー呼び出し
            for(IRenderer renderer : rendererList) {
                renderer.play();
            }
        }
    }

    @Override
    public int getWidth() {

        LogWrapper.d(LOG_TAG, "getWidth");

        // Zero until onSurfaceChanged has run.
        return mWidth;
    }

    @Override
    public int getHeight() {

        LogWrapper.d(LOG_TAG, "getHeight");

        return mHeight;
    }

    /**
     * Registers each marker with the native library, looking up its marker number by stamp-rally
     * ID and spot ID. The lookup result is dereferenced, so every bean must have matching marker
     * data.
     */
    private void addMarkers(ArrayList<StamprallyMarkerBean> markerList) {
        LogWrapper.d(LOG_TAG, "addCaontents stamprallyId:" + mStamprallyId);
        // マーカーを登録
        StamprallyMarkerBean stamprallyMarker = null;
        for (StamprallyMarkerBean bean : markerList) {

            //マーカーIDからマーカー登録番号取得

            stamprallyMarker = getStamprallyMarkerData(bean.getStamprallyId(), bean.getSpotId());

            LogWrapper.d(LOG_TAG, bean.getContentId() + ":" + stamprallyMarker.getStamprallyIdMarker().getMarkerNum());

            // A failed registration is logged and the loop continues with the next marker.
            if (!BizArNativeLib.nativeAddIdMarker(mStamprallyId, bean.getSpotId(), 0, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, stamprallyMarker.getStamprallyIdMarker().getMarkerNum())) {
                LogWrapper.e(LOG_TAG, "Marker Load Fail:" + bean.getContentId());
            }
        }
    }

    private void createRenderer() {
        // Currently holds a single ID_PIC1 child; the list stays empty if the factory failed.
        rendererList = new ArrayList<>();
        IRenderer pic1Renderer = RendererFactory.getInstance().getStampRenderer(RendererFactory.TYPE.ID_PIC1, mContext, mLoaderManager, mStamprallyId, mMarkerList, mContentsList);
        if (pic1Renderer != null) {
            rendererList.add(pic1Renderer);
        }
    }
}
