/*
 * Draws a video on a detected ID marker. A MovieController built from the content list holds the
 * video texture. Each frame, the renderer asks the native library which channel and content ID are
 * detected. When they match a content entry, it hands the texture to the native movie draw call.
 * Playback and lifecycle calls are passed to the controller, and onStop releases it.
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

public class IdMovieRenderer extends AbstRenderer {

    //ログ用タグ
    private static final String LOG_TAG = IdMovieRenderer.class.getSimpleName();

    /** サーフェス幅 */
    private int mWidth = 0;
    /** サーフェス高さ */
    private int mHeight = 0;

    /**
     * Null after onStop or after a failed construction; most methods that use it check for this.
     */
    private MovieController mMovieController; // 動画の再生とテクスチャ更新を担当

    /**
     * The controller is set to loop and to start paused. An IOException from it is logged and
     * rethrown as a plain Exception, which RendererFactory turns into a null result.
     */
    public IdMovieRenderer(ArrayList<ContentBean> contentsList) throws Exception {
        super(contentsList);
        try
        {
            mMovieController = new MovieController(contentsList);
            mMovieController.mLoop = true;
            mMovieController.mStartPaused = true;
        }
        catch (IOException e)
        {
        	LogWrapper.e(LOG_TAG, e.toString(), e);
            mMovieController = null;
            throw new Exception(e);
        }
    }

    /**
     * Empty, as is onSurfaceChanged, so mWidth and mHeight are never updated and getWidth and
     * getHeight return 0.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    	LogWrapper.d(LOG_TAG, "onDrawFrame");

        String detectId = BizArNativeLib.nativeGetDetectChannelId(); //チャンネルID
        String detectNum = BizArNativeLib.nativeGetDetectContetsId(); //コンテンツID
        boolean isDisp = false;
        // The texture is updated every frame, whether or not a marker is detected.
        mMovieController.updateTexture();

        // Drawing needs both IDs to be non-null and a matching content entry from getContentsData.
        if (detectId != null && detectNum != null) {
            isDisp = true;
        }

        // 一致するコンテンツを取得
        ContentBean content = getContentsData(detectId, detectNum);
        if (content == null) {
            isDisp = false;
        }
    	
        if (isDisp) {
        	
            LogWrapper.d(LOG_TAG, "<<<<<" + detectId + "/" + detectNum + ">>>>>>");

            // Records the IDs last drawn; onPause clears them.
            mPrevChannelId = detectId;
            mPrevContentsId = detectNum;
            
            BizArNativeLib.nativeIDMovieDraw(mMovieController.mMovieWidth, mMovieController.mMovieHeigth, 
            		mMovieController.mGLTextureID, mMovieController.mGLTextureMtx, mMovieController.isPreloading);
        } else {
            // Without a match, the stored movie size is reset to fixed values: width 100 and
            // height 50.
            mMovieController.mMovieHeigth = 50;
            mMovieController.mMovieWidth = 100;
        }
    }

    @Override
    public void onResume(GLSurfaceView sv) {
    	LogWrapper.d(LOG_TAG, "onResume");
    	if (mMovieController != null) {
            mMovieController.onResume(sv);
    	}
    }

    @Override
    public void onPause(GLSurfaceView sv) {
    	
        LogWrapper.d(LOG_TAG, "onPause");    

        if (mMovieController != null) {
        	mMovieController.onPause(sv);
        }

        // Forgets the IDs recorded by the last drawn frame.
        mPrevChannelId = null;
        mPrevContentsId = null;
    }

    @Override
    public void onStop() {

        LogWrapper.d(LOG_TAG, "onStop");

        if (mMovieController != null) {
            // The field is nulled after finish, so the null-checked methods skip the controller
            // afterwards.
            mMovieController.finish();
        	mMovieController = null;
        }
        
    }

    @Override
    public void setListener(IDetectMarkerListener listener) {
        mListener = listener;
    }

    @Override
    public void setInitializeFinishListener(IInitializeCompletionListener listener) {
        mInitCompListener = listener;
    }

    @Override
    public void setMovieListener(IMovieEventListener listener) {

    	LogWrapper.d(LOG_TAG, "setMovieListener");

        mMovieController.setMovieEventListener(listener);
    }

    @Override
    public void restart() {
    	LogWrapper.d(LOG_TAG, "restart");
    	if (mMovieController != null) {
    		mMovieController.restart();
    	}
    }

    @Override
    public void pause() {
    	LogWrapper.d(LOG_TAG, "pause");
    	if (mMovieController != null) {
    		mMovieController.pause();
    	}
    }

    @Override
    public void play() {
    	LogWrapper.d(LOG_TAG, "play");
    	if (mMovieController != null) {
    		mMovieController.play();
    	}
    }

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
