/*
 * Resolves the first image of a content item to a local file in the background. It builds the
 * local path from the bean's content id and the image name in its pic1 entry, reuses an existing
 * file, and otherwise downloads the file when the device is online. Nothing is written back to a
 * data store. A failed download returns the file manager's own error code instead of a fixed
 * value, and callers read the resulting path through getPath.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.file.ARContentsFileManager;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * 画像読み込み処理 Task Loader(AsyncTaskLoader)
 */
public class Pic1DownloadTaskLoader extends AsyncTaskLoader<Integer> implements ITaskErrorCode {
    // LOG_TAG(LogWrapper 引数)
    private static final String LOG_TAG = Pic1DownloadTaskLoader.class.getSimpleName();

    // Context
    private Context mContext = null;
    // チャンネルID
    private String mChannelId = "";
    // コンテンツデータ
    private MediaBean mContentsBean = null;
    // ファイルパス
    private String imagePath = "";

    /**
     * Constructor
     * @param _context Context
     * @param _channelId チャンネルID
     * @param _contentsBean コンテンツデータ
     */
    public Pic1DownloadTaskLoader(Context _context, String _channelId, MediaBean _contentsBean) {
        super(_context);
        this.mContext = _context;
        this.mChannelId = _channelId;
        // The bean is dereferenced during the load and by getContentsId, so it and its pic1 entry
        // must be non-null.
        this.mContentsBean = _contentsBean;
    }

    /**
     * バックグランド処理
     * @return 処理結果
     */
    @Override
    public Integer loadInBackground() {
        LogWrapper.d(LOG_TAG, "loadInBackground");
        Integer result = 0;

        ARContentsFileManager arcFM = new ARContentsFileManager();

        // 画像ファイル名
        String imageThumURL = mContentsBean.getPic1().getImage();
        // 画像ルートパス
        String rootImageThumPath = arcFM.createContentsPath(mContext, mContentsBean.getContentId(), imageThumURL);

        // 画像パス
        String imageThumWorkPath = rootImageThumPath;
        File sampleF = new File(rootImageThumPath);

        // Log ログ
        LogWrapper.d(LOG_TAG, "Save Dir/Name:" + imageThumWorkPath);

        // An existing file is reused without any network access.
        if(sampleF.exists() == true){
            // ファイル存在
            LogWrapper.i(LOG_TAG, "file.exists:" + imageThumWorkPath);
            imagePath = imageThumWorkPath;
        }else{
            // ファイル無し
            // ネットワークに接続されているか
            if(!Util.getNetworkState(mContext)) {
                // OFFLINE !
                LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");
                // オフライン
                result = 3;
                // When offline, 3 is returned before any download and imagePath keeps its earlier
                // value, an empty string on a fresh loader.
                return result;
            }
            //サーバから取得
            imageThumWorkPath = rootImageThumPath;
            // The file is saved to the same path that was just checked; an empty or null return
            // means the download gave no path.
            imagePath = arcFM.getFileFromServer(mContext, imageThumURL, imageThumWorkPath);
            if (TextUtils.isEmpty(imagePath)){
                // URL NG
                LogWrapper.i(LOG_TAG, "DL NG:" + imageThumWorkPath);
                // The code comes from the same file manager instance that just failed, so it
                // describes this download; imagePath holds the empty or null return.
                result = arcFM.getErrorCode();
                return result;
            }
        }

        return result;
    }

    // チャンネルID取得
    public String getChannelId() {
        return mChannelId;
    }

    // コンテンツID取得
    public String getContentsId() {
        // Reads the id from the bean on each call instead of storing a copy at construction.
        return mContentsBean.getContentId();
    }

    // ファイルパス取得
    public String getPath() {
        return imagePath;
    }
}
