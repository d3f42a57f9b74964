/*
 * Shows the picture for the stamp-rally spot that the native AR library reports as detected, loads
 * that spot's content info and image whenever the detected pair changes, and reports detection to
 * a listener on every frame. onDrawFrame reads the detected stamp-rally and spot IDs. When they
 * differ from the previous frame's pair, it posts a restart of loader 0 to the main thread.
 * onCreateLoader builds a GetStamprallyContentInfoTaskloader, and onLoadFinished pushes the
 * returned placement values and image path to the native side. The previous IDs are shared by the
 * frame loop and onPause, and the empty string marks that nothing is detected.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer.pic1;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyContentInfoTaskloader;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.AbstStampRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IDetectMarkerListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IInitializeCompletionListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IMovieEventListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class StampIdPic1Renderer extends AbstStampRenderer implements LoaderManager.LoaderCallbacks<Integer> {
    private static final String LOG_TAG = StampIdPic1Renderer.class.getSimpleName();

    // マーカー検出の監視用
    private IDetectMarkerListener mListener;
    /**
     * Starts empty rather than null, so the equals comparison in onDrawFrame needs no null check.
     * It is reset to empty when nothing is detected and on pause.
     */
    private String mPrevStamprallyId = "";
    private String mPrevSpotId = "";

    // ローダ用設定値
    private Context mContext = null;
    private LoaderManager mLoaderManager = null;
    private static final String BUNDLE_TAG_STAMPRALLYID = "StamprallyID";
    private static final String BUNDLE_TAG_CHECKPOINTID = "CheckpointID";

    /**
     * コンストラクタ
     * @param context
     * @param loaderManager
     * @param contentsList コンテンツ情報一覧
     */
    public StampIdPic1Renderer(Context context, LoaderManager loaderManager, String stamprallyId, ArrayList<StamprallyMarkerBean> markerList, ArrayList<StamprallyMediaBean> contentsList) {
        super(stamprallyId, markerList, contentsList);
        mContext = context;
        mLoaderManager = loaderManager;
        LogWrapper.d(LOG_TAG, "contentsList size:" + contentsList.size());
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // no process
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // no process
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        LogWrapper.d(LOG_TAG, "onDrawFrame");
        String spotId = null;
        String stamprallyId = null;

        // ネイティブライブラリから現在表示するべきコンテンツIDとチャンネルIDを取得します。
        spotId = BizArNativeLib.nativeGetDetectContetsId();
        stamprallyId = BizArNativeLib.nativeGetDetectChannelId();
        boolean isSuccess = null != spotId && null != stamprallyId;
        LogWrapper.d(LOG_TAG, "<<<<< spotId" + spotId + ", stamprallyId:" + stamprallyId + ">>>>>>");

        // The frame counts as detected only if both IDs are present and the pair exists in the
        // content list.
        StamprallyMediaBean contentsBean = getContentsData(stamprallyId, spotId);
        if (null == contentsBean) {
            isSuccess = false;
        }
        if (isSuccess) {
            // 検出状態の場合

            LogWrapper.d(LOG_TAG, "<<<<<" + spotId + ">>>>>>");

            // 一つ前と異なるコンテンツの場合のみ、イメージ設定処理
            if (!mPrevSpotId.equals(spotId) || !mPrevStamprallyId.equals(stamprallyId) ) {
                // コンテンツ情報取得用Bundle作成
                final Bundle loaderBundle = new Bundle();
                loaderBundle.putString(BUNDLE_TAG_STAMPRALLYID, stamprallyId);
                loaderBundle.putString(BUNDLE_TAG_CHECKPOINTID, spotId);
                // ローダをスタート: on the main thread, as this runs on the GL thread
                final LoaderManager loaderManager = mLoaderManager;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reusing id 0 means each new spot replaces the earlier request instead of
                        // adding another loader.
                        loaderManager.restartLoader(0, loaderBundle, StampIdPic1Renderer.this);
                    }
                });
            }
            // Updated only after the comparison, so the check above always sees the previous
            // frame's pair.
            mPrevSpotId = spotId;
            mPrevStamprallyId = stamprallyId;

            // Drawn on every detected frame, including frames before the image path from the
            // loader arrives.
            BizArNativeLib.nativeIDPic1Draw(stamprallyId, spotId);
        } else {
            // 未検出状態の場合

            if (!TextUtils.isEmpty(mPrevStamprallyId) && !TextUtils.isEmpty(mPrevSpotId)) {
                LogWrapper.d(LOG_TAG, "nativePic1TextureFree:" + mPrevSpotId);
                BizArNativeLib.nativePic1TextureFree(mPrevStamprallyId, mPrevSpotId);
            }
            // Reset to empty so that the next detection, even of the same spot, counts as a change
            // and reloads the content.
            mPrevSpotId = "";
            mPrevStamprallyId = "";
        }

        // Runs on every frame, so the listener hears detect or unDetect at frame rate, not only
        // when the state changes.
        if (mListener != null) {
            if (isSuccess) {
                mListener.detect(stamprallyId, spotId);
            } else {
                mListener.unDetect(mPrevStamprallyId, mPrevSpotId);
            }
        }
    }

    @Override
    public void onPause(GLSurfaceView glSurfaceView) {
        // Cleared so the first detection after resuming reloads the content.
        mPrevStamprallyId = "";
        mPrevSpotId = "";
        LogWrapper.d(LOG_TAG, "onPause size:" + mContentsList.size());
        // 全てのイメージを削除する
        for (StamprallyMediaBean contentsBean : mContentsList) {
            LogWrapper.d(LOG_TAG, "onPause:" + contentsBean.getSpotId());
            // Pairs the renderer's own stamp-rally ID with each spot in the list, releasing every
            // spot's picture.
            BizArNativeLib.nativePic1Release(mStamprallyId, contentsBean.getSpotId());
        }
    }

    @Override
    public void onResume(GLSurfaceView glSurfaceView) {
        // no process
    }

    @Override
    public void setListener(IDetectMarkerListener listener) {
        mListener = listener;
    }

    @Override
    public void setInitializeFinishListener(IInitializeCompletionListener initializeCompListener) {
        mInitCompListener = initializeCompListener;
    }

    @Override
    public void setMovieListener(IMovieEventListener listener) {
        // no process
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void onStop() {
        // 参照を解除
        mContext = null;
        // onCreateLoader passes mContext to the loader it builds.
        mLoaderManager = null;
    }

    @Override
    public void restart() {
        // no process
    }

    @Override
    public void pause() {
        // no process
    }

    @Override
    public void play() {
        // no process
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);
        Loader<Integer> loader = null;
        // スタンプラリーコンテンツ情報取得タスクの生成
        LogWrapper.d(LOG_TAG, "LOADER_ID_INIT");
        String stamprallyId = args.getString(BUNDLE_TAG_STAMPRALLYID);
        String spotId = args.getString(BUNDLE_TAG_CHECKPOINTID);
        LogWrapper.d(LOG_TAG, "stamprallyId:" + stamprallyId + ", spotId:" + spotId);
        // Missing or empty IDs give a null loader. Otherwise the content ID from the matching bean
        // is passed along with both IDs.
        if (!TextUtils.isEmpty(stamprallyId) && !TextUtils.isEmpty(spotId)) {
            LogWrapper.d(LOG_TAG, "StampPic1DownloadTaskLoader create -> spotId:" + spotId);
            StamprallyMediaBean contentsBean = getContentsData(stamprallyId, spotId);
            loader = new GetStamprallyContentInfoTaskloader(mContext, stamprallyId, spotId, contentsBean.getContentId());
        }

        if (loader != null) {
            loader.forceLoad();
        }

        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        LogWrapper.d(LOG_TAG, "onLoaderReset");
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer statusCode) {
        LogWrapper.d(LOG_TAG, "onLoadFinished");
        // A nonzero status changes nothing on the native side.
        if (statusCode.intValue() == 0) {    // ステータスコードが「0」の場合のみ登録する。
            String stamprallyId = ((GetStamprallyContentInfoTaskloader)loader).getStamprallyId();
            String checkPointId = ((GetStamprallyContentInfoTaskloader)loader).getCheckPointId();
            String path = ((GetStamprallyContentInfoTaskloader)loader).getPath();
            LogWrapper.d(LOG_TAG, "SUCCESS:" + path);
            StamprallyMediaBean content = ((GetStamprallyContentInfoTaskloader)loader).getValue();
            LogWrapper.d(LOG_TAG, "SUCCESS:" + content.getContentId());
            // 正常に画像を設定できた場合のみ、詳細情報を更新
            BizArNativeLib.nativeUpdateMediaInfo(
                    stamprallyId,
                    checkPointId,
                    (float) content.getScale(),
                    (float) content.getOffsetX(),
                    (float) content.getOffsetY(),
                    (float) content.getOffsetZ(),
                    0.0F,
                    0.0F,
                    0.0F,
                    content.getMode());
            LogWrapper.d(LOG_TAG, "SUCCESS:" + content.getContentId());
            // The IDs come from the loader, so the path goes to the spot that was requested even
            // if detection has moved on.
            BizArNativeLib.nativePic1SetImagePath(stamprallyId, checkPointId, path);
        }
    }
}
