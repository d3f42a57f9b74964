/*
 * Renders a single downloaded picture for the content the native AR library currently reports as
 * detected, and downloads that picture on demand. Each frame reads the detected channel and
 * contents IDs and checks them against the content list. If the native side has no image path for
 * them yet, the renderer starts a Pic1DownloadTaskLoader under loader id 0. When the download
 * succeeds, onLoadFinished registers the file path with the native side, so later frames find the
 * path and only draw. The mIsLoading flag and the previous IDs link the frame loop, the loader
 * callbacks and onPause.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer.pic1;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.taskloader.Pic1DownloadTaskLoader;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.AbstRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IDetectMarkerListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IInitializeCompletionListener;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IMovieEventListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class NftPic1Renderer extends AbstRenderer implements LoaderManager.LoaderCallbacks<Integer> {
    private static final String LOG_TAG = NftPic1Renderer.class.getSimpleName();

    // ローダ用設定値
    private Context mContext = null;
    private LoaderManager mLoaderManager = null;
    private static final String BUNDLE_TAG_CHANNELID = "ChannelID";
    private static final String BUNDLE_TAG_CONTENTSID = "ContentsID";
    /**
     * True from the moment a download is started until its onLoadFinished. It is volatile because
     * onDrawFrame and the loader callback may run on different threads.
     */
    private volatile boolean mIsLoading = false;

    /**
     * コンストラクタ
     * @param context
     * @param loaderManager
     * @param contentsList コンテンツ情報一覧
     */
    public NftPic1Renderer(Context context, LoaderManager loaderManager, ArrayList<ContentBean> contentsList) {
        super(contentsList);
        mContext = context;
        mLoaderManager = loaderManager;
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
        String channelId;
        String contentsId;

        // ネイティブライブラリから現在表示するべきコンテンツIDとチャンネルIDを取得します。
        channelId = BizArNativeLib.nativeGetDetectChannelId();
        contentsId = BizArNativeLib.nativeGetDetectContetsId();
        // Both IDs must be non-null and must match a content entry. Otherwise the frame takes the
        // undetected branch.
        boolean isSuccess = null != channelId && null != contentsId;

        ContentBean contentsBean = getContentsData(channelId, contentsId);
        if (null == contentsBean) {
            isSuccess = false;
        }

        if (isSuccess) {
            // 検出状態の場合

            LogWrapper.d(LOG_TAG, "<<<<<" + channelId + "/" + contentsId + ">>>>>>");
            // 過去に検出したコンテンツ情報としてメンバーに保持
            mPrevChannelId = channelId;
            // Remembered for the undetected branch, which frees this texture after the content
            // disappears.
            mPrevContentsId = contentsId;
            // 描画するAR情報からデータパスを取得する
            boolean isImagePath = BizArNativeLib.nativePic1IsImagePath(channelId, contentsId);
            if (!isImagePath) {
                // データパスが無い場合

                // コンテンツ情報取得用Bundle作成
                Bundle info = new Bundle();
                info.putString(BUNDLE_TAG_CHANNELID, channelId);
                info.putString(BUNDLE_TAG_CONTENTSID, contentsId);
                // This renderer only ever uses loader id 0, so a new request replaces the previous
                // one.
                Loader loader = mLoaderManager.getLoader(0);
                boolean isSameLoading = mIsLoading && loader instanceof Pic1DownloadTaskLoader
                        && channelId.equals(((Pic1DownloadTaskLoader) loader).getChannelId())
                        && contentsId.equals(((Pic1DownloadTaskLoader) loader).getContentsId());
                // A download already running for this content is left to finish.
                if (!isSameLoading) {
                    if (null != loader) {
                        mLoaderManager.destroyLoader(0);
                    }
                    mIsLoading = true;
                    // restartLoader calls back into onCreateLoader with this bundle.
                    mLoaderManager.restartLoader(0, info, this);
                }
            }
            // Called on every detected frame, even while the image is still downloading.
            BizArNativeLib.nativePic1Draw(channelId, contentsId);

        } else {
            // 未検出状態の場合

            if (!TextUtils.isEmpty(mPrevChannelId) && !TextUtils.isEmpty(mPrevContentsId)) {
                // The previous IDs stay set, so this free is issued on every undetected frame
                // until a new detection or onPause.
                BizArNativeLib.nativePic1TextureFree(mPrevChannelId, mPrevContentsId);
            }
        }
    }

    @Override
    public int getWidth() {
        // Both dimensions are fixed at 0.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void onResume(GLSurfaceView glSurfaceView) {
        // no process
    }

    @Override
    public void onPause(GLSurfaceView glSurfaceView) {
        // Cleared so no texture free is attempted for content detected before the pause.
        mPrevChannelId = null;
        mPrevContentsId = null;
        // 全てのイメージを削除する
        for (ContentBean contentsBean : mContentsList) {
            // Releases the image of every listed content item.
            BizArNativeLib.nativePic1Release(contentsBean.getChannelId(), contentsBean.getMedia().getContentId());
        }
    }

    @Override
    public void onStop() {
        // 参照を解除
        mContext = null;
        // Frames and onCreateLoader rely on these fields when a download is needed.
        mLoaderManager = null;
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
        // コンテンツ情報取得タスクの生成
        LogWrapper.d(LOG_TAG, "LOADER_ID_INIT");
        String channelId = args.getString(BUNDLE_TAG_CHANNELID);
        String contentsId = args.getString(BUNDLE_TAG_CONTENTSID);
        LogWrapper.d(LOG_TAG, "channelId:" + channelId + ", contentsId:" + contentsId);
        // No loader is created when either ID is empty. Otherwise the media of the matching
        // content bean is passed to the download task.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(contentsId)) {
            LogWrapper.d(LOG_TAG, "Pic1DownloadTaskLoader create -> contentsId:" + contentsId);
            ContentBean contentsBean = getContentsData(channelId, contentsId);
            loader = new Pic1DownloadTaskLoader(mContext, channelId, contentsBean.getMedia());
        }

        if (loader != null) {
            // Starts the background download immediately.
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
        // Reset for any status, so the next frame may request the content again if it is still
        // missing.
        mIsLoading = false;
        if (statusCode.intValue() == 0) {    // ステータスコードが「0」の場合のみ登録する。
            // The path is registered under the IDs the loader was created with, not the IDs
            // detected now.
            String originalChannelId = ((Pic1DownloadTaskLoader)loader).getChannelId();
            String originalContentsId = ((Pic1DownloadTaskLoader)loader).getContentsId();
            String path = ((Pic1DownloadTaskLoader)loader).getPath();
            BizArNativeLib.nativePic1SetImagePath(originalChannelId, originalContentsId, path);
        }
    }
}
