/*
 * Draws one downloaded picture over whatever content the native AR library reports as detected,
 * and fetches that picture when it is needed. On each onDrawFrame the renderer asks the native
 * side for the detected channel and contents IDs and looks them up in the content list. If the
 * native side has no image path for that content yet, it starts a Pic1DownloadTaskLoader on loader
 * id 0. onLoadFinished then hands the downloaded path back to the native side, and later frames
 * only draw. The frame loop, the loader callbacks and onPause share the mIsLoading flag and the
 * last detected IDs.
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

public class IdPic1Renderer extends AbstRenderer implements LoaderManager.LoaderCallbacks<Integer> {
    private static final String LOG_TAG = IdPic1Renderer.class.getSimpleName();

    // ローダ用設定値
    private Context mContext = null;
    private LoaderManager mLoaderManager = null;
    private static final String BUNDLE_TAG_CHANNELID = "ChannelID";
    private static final String BUNDLE_TAG_CONTENTSID = "ContentsID";
    /**
     * Set when onDrawFrame starts a download and cleared in onLoadFinished. It is volatile because
     * the GL frame loop and the loader callback can run on different threads, and each must see
     * the other's latest write.
     */
    private volatile boolean mIsLoading = false;

    /**
     * コンストラクタ
     * @param context
     * @param loaderManager
     * @param contentsList コンテンツ情報一覧
     */
    public IdPic1Renderer(Context context, LoaderManager loaderManager, ArrayList<ContentBean> contentsList) {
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
        String channelId = null;
        String contentsId = null;

        // ネイティブライブラリから現在表示するべきコンテンツIDとチャンネルIDを取得します。
        channelId = BizArNativeLib.nativeGetDetectChannelId();
        contentsId = BizArNativeLib.nativeGetDetectContetsId();
        // Detection needs both IDs from the native side and a matching entry in the content list.
        // A null ID or an unknown pair is handled the same as nothing detected.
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
            // Kept so the undetected branch knows which texture to free once the content is lost.
            mPrevContentsId = contentsId;

            contentsBean = getContentsData(channelId, contentsId);

            // 描画するAR情報からデータパスを取得する
            boolean isImagePath = BizArNativeLib.nativePic1IsImagePath(channelId, contentsId);
            if (!isImagePath) {
                // データパスが無い場合

                // コンテンツ情報取得用Bundle作成
                Bundle info = new Bundle();
                info.putString(BUNDLE_TAG_CHANNELID, channelId);
                info.putString(BUNDLE_TAG_CONTENTSID, contentsId);
                // Only loader id 0 is used, so this renderer tracks a single download slot.
                Loader loader = mLoaderManager.getLoader(0);
                // A download already running for this same content is left to finish.
                boolean isSameLoading = mIsLoading && loader instanceof Pic1DownloadTaskLoader
                        && channelId.equals(((Pic1DownloadTaskLoader) loader).getChannelId())
                        && contentsId.equals(((Pic1DownloadTaskLoader) loader).getContentsId());
                // Example: while a download for channel A / contents 1 is running, frames that
                // detect A/1 leave it alone. When A/2 is detected, the A/1 loader is destroyed and
                // a new one starts for A/2. After a failed download mIsLoading is false, so the
                // next frame that still finds no image path starts the download again.
                if (!isSameLoading) {
                    if (null != loader) {
                        mLoaderManager.destroyLoader(0);
                    }
                    mIsLoading = true;
                    // restartLoader calls onCreateLoader with this bundle, which builds the
                    // download loader and starts it.
                    mLoaderManager.restartLoader(0, info, this);
                }
            }
            // Drawn on every detected frame, whether or not the image path has arrived yet.
            BizArNativeLib.nativeIDPic1Draw(channelId, contentsId);

        } else {
            // 未検出状態の場合

            if (!TextUtils.isEmpty(mPrevChannelId) && !TextUtils.isEmpty(mPrevContentsId)) {
                // The previous IDs are not cleared here, so this free repeats on each undetected
                // frame until something is detected again or onPause runs.
                BizArNativeLib.nativePic1TextureFree(mPrevChannelId, mPrevContentsId);
            }
        }
    }

    @Override
    public int getWidth() {
        // Width and height are always reported as 0.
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
        // With the IDs cleared, the undetected branch frees nothing until content is detected
        // again.
        mPrevChannelId = null;
        mPrevContentsId = null;
        // 全てのイメージを削除する
        for (ContentBean contentsBean : mContentsList) {
            // Releases the picture for every entry in the content list, not only the one last
            // shown.
            BizArNativeLib.nativePic1Release(contentsBean.getChannelId(), contentsBean.getMedia().getContentId());
        }
    }

    @Override
    public void onStop() {
        // 参照を解除
        mContext = null;
        // The download branch of onDrawFrame and onCreateLoader both use these references.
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
        // Empty or missing IDs yield a null loader and no download. The content bean is looked up
        // again because the bundle carries only the IDs.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(contentsId)) {
            LogWrapper.d(LOG_TAG, "Pic1DownloadTaskLoader create -> contentsId:" + contentsId);
            ContentBean contentsBean = getContentsData(channelId, contentsId);
            loader = new Pic1DownloadTaskLoader(mContext, channelId, contentsBean.getMedia());
        }

        if (loader != null) {
            // forceLoad begins the background load right away.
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
        // Cleared before the status check, so the download slot is freed whether the download
        // succeeded or not.
        mIsLoading = false;
        if (statusCode.intValue() == 0) {    // ステータスコードが「0」の場合のみ登録する。
            // The IDs are read from the loader, not from the current detection, so the path goes
            // to the content that was downloaded even if the detected marker changed in the
            // meantime.
            String originalChannelId = ((Pic1DownloadTaskLoader)loader).getChannelId();
            String originalContentsId = ((Pic1DownloadTaskLoader)loader).getContentsId();
            String path = ((Pic1DownloadTaskLoader)loader).getPath();
            BizArNativeLib.nativePic1SetImagePath(originalChannelId, originalContentsId, path);
        }
    }
}
