/*
 * Resolves the first image of a stamp-rally content item to a local file in the background. It
 * reads the media record for the rally, spot and content ids from the stamp-rally data helper and
 * takes the pic1 image name from it. It then builds the local path from the rally id, the spot id
 * and that name; the content id is used only for the record lookup. An existing file is reused;
 * otherwise the image is downloaded when the device is online. The result is 0 on success, 3 when
 * offline, or the file manager's error code when the download gives no path, and callers read the
 * path through getPath.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.file.StampARContentsFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * スタンプラリー画像読み込み処理 Task Loader(AsyncTaskLoader)
 */
public class StampPic1DownloadTaskLoader extends AsyncTaskLoader<Integer>  implements ITaskErrorCode{
    // LOG_TAG(LogWrapper 引数)
    private static final String LOG_TAG = StampPic1DownloadTaskLoader.class.getSimpleName();
    // Context
    private Context context = null;
    // スタンプラリーID
    private String stamprallyId = "";
    // スポットID
    private String spotId = "";
    // コンテンツID
    private String contentsId = "";
    // ファイルパス
    private String imagePath = "";

    /**
     * Constructor
     * @param _context Context
     * @param _stamprallyId スタンプラリーID
     * @param _spotId スポットID
     * @param _contentsId コンテンツID
     */
    public StampPic1DownloadTaskLoader(Context _context,  String _stamprallyId, String _spotId, String _contentsId) {
        super(_context);
        context = _context;
        stamprallyId = _stamprallyId;
        spotId = _spotId;
        contentsId = _contentsId;
        // All three ids are fixed at construction and there is no setter, so a different item
        // needs a new loader.
        LogWrapper.d(LOG_TAG, "StampPic1DownloadTaskLoader");
    }

    /**
     * バックグランド処理
     * @return 処理結果
     */
    @Override
    public Integer loadInBackground(){
        LogWrapper.d(LOG_TAG, "loadInBackground");
        Integer result = 0;

        // スタンプラリーDataHelper
        StamprallyArContentDataHelper arContentHelper = new StamprallyArContentDataHelper(context);
        // スタンプラリーMediaBean
        StamprallyMediaBean stamprallyMediaBean = arContentHelper.getStamprallyMediaBean(stamprallyId,spotId,contentsId);

        // The image name is read here for the download and again below for the path, from the same
        // bean, so both calls see the same name.
        String imageThumURL = stamprallyMediaBean.getStamprallyPic1().getImage();

        // スタンプラリーコンテンツファイル管理
        StampARContentsFileManager saContentsFileManager = new StampARContentsFileManager();
        // スタンプラリーコンテンツ画像ルートパス
        String rootImageThumPath = saContentsFileManager.createContentsPath(context ,stamprallyId, spotId, stamprallyMediaBean.getStamprallyPic1().getImage());

        // 画像パス
        String imageThumWorkPath = rootImageThumPath;
        File sampleF = new File(rootImageThumPath);
        LogWrapper.d(LOG_TAG, rootImageThumPath);

        // A cache hit makes the existing path the result with no network check and no record
        // update.
        if(sampleF.exists() == true){
            // ファイル存在
            imagePath = imageThumWorkPath;
        }else{
            // ネットワークに接続されているか
            if(!Util.getNetworkState(context)){
                // OFFLINE !
                LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");
                // オフライン
                result = 3;
                // When offline, 3 is returned before any download and imagePath stays an empty
                // string on a fresh loader.
                return result;
            }
            //サーバから取得
            imageThumWorkPath = rootImageThumPath;
            imagePath = saContentsFileManager.getFileFromServer(context, imageThumURL, imageThumWorkPath);
            if (TextUtils.isEmpty(imagePath)){
                // URL NG
                LogWrapper.d(LOG_TAG, rootImageThumPath);
                // Returns the error code recorded by this file manager instance, and imagePath
                // keeps the empty or null download result.
                result = saContentsFileManager.getErrorCode();
                return result;
            }
        }
        return result;
    }

    // スタンプラリーID取得
    public String getStamprallyId() {
        return stamprallyId;
    }

    // コンテンツID取得
    public String getContentsId() {
        // Returns the id passed to the constructor, which was used for the record lookup but not
        // for the file path.
        return contentsId;
    }

    // ファイルパス取得
    public String getPath() {
        return imagePath;
    }
}
