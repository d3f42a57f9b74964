/*
 * Resolves a photoframe image to a local file path in the background. It looks up the photoframe
 * record by group id and photoframe id, builds the local path from the record's image name, and
 * reuses the file if it is already there. Otherwise it downloads the file and writes the new path
 * back to the record. The group id comes from the constructor and the photoframe id from
 * setPhotoframeId, which has to be called before the load starts. The result is 0 on success, 3
 * when offline, or 9 when the record is missing or the download yields no path; callers then read
 * the path through getPath.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * フォトフレーム画像読み込み処理 Task Loader(AsyncTaskLoader)
 */
public class PhotoframeImageDownloadTaskLoader extends UtilTaskloader {
    // LOG_TAG(LogWrapper 引数)
    private static final String LOG_TAG = PhotoframeImageDownloadTaskLoader.class.getSimpleName();
    // Context
    private Context context = null;
    // フォトフレームグループID
    private String groupId = "";
    // フォトフレームID
    private String photoframeId = "";
    // ファイルパス
    private String imagePath = "";

    /**
     * Constructor
     * @param _context Context
     * @param _groupId グループID
     */
    public PhotoframeImageDownloadTaskLoader(Context _context,  String _groupId) {
        super(_context);
        context = _context;
        // The photoframe id stays an empty string until setPhotoframeId is called, so a loader
        // started right after construction looks up the record with an empty id.
        groupId = _groupId;
        LogWrapper.d(LOG_TAG, "PhotoframeImageDownloadTaskLoader");
    }

    /**
     * フォトフレームID設定処理
     * @param _photoframeId フォトフレームID
     */
    public void setPhotoframeId(String _photoframeId) {
        // loadInBackground reads this field, so it has to be set before the loader is started.
        photoframeId = _photoframeId;
    }

    /**
     * バックグランド処理
     * @return 処理結果
     */
    @Override
    public Integer loadInBackground() {
        LogWrapper.i(LOG_TAG, "loadInBackground");
        Integer result = 0;

        PhotoframeDataHelper helper = new PhotoframeDataHelper(context);
        // The record is found by both ids together; a null result means no record matches that
        // pair.
        PhotoframeBean photoframeBean = helper.getPhotoframeDataFromId(groupId, photoframeId);
        String imagePhotoframeURL = "";
        if (photoframeBean == null) {
            LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
            // No record gives 9, and control falls through to the final return with imagePath
            // unchanged, which is an empty string on a fresh loader.
            result = 9;
        }else{

            PhotoframeFileManager photoframeFM = new PhotoframeFileManager();

            // フォトフレーム画像ファイル名
            imagePhotoframeURL = photoframeBean.getImage();
            // コンテンツ画像ルートパス
            String rootPhotframeWorkPath = photoframeFM.createPhotoframePath( context ,groupId ,photoframeId, imagePhotoframeURL);

            // 画像パス
            String photoframeWorkPath = rootPhotframeWorkPath;
            File sampleF = new File(rootPhotframeWorkPath);

            LogWrapper.d(LOG_TAG, "path : " + photoframeWorkPath);
            // A cache hit uses the existing path as is, with no network check and no update to the
            // stored record.
            if(sampleF.exists() == true){
                // ファイル存在
                LogWrapper.d(LOG_TAG, "exists");
                imagePath = photoframeWorkPath;
            }else{
                // ファイル無し
                LogWrapper.d(LOG_TAG, "no exists");
                LogWrapper.d(LOG_TAG, "GET_FLOM_SERVER");

                // ネットワークに接続されているか
                if(!Util.getNetworkState(context)) {
                    // OFFLINE !
                    LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");
                    // オフライン
                    result = 3;
                    // Returning here before any download leaves imagePath as it was, so getPath
                    // gives an empty string on a fresh loader.
                    return result;
                }
                //サーバから取得
                photoframeWorkPath = rootPhotframeWorkPath;
                // The download targets the same path that was just checked; an empty or null
                // return means it produced no file path.
                imagePath = photoframeFM.getFileFromServer(context, imagePhotoframeURL, photoframeWorkPath);
                if (TextUtils.isEmpty(imagePath)){
                    // URL NG
                    LogWrapper.d(LOG_TAG, "imagePath is nothing");
                    // A failed download uses 9, the same value as a missing record, so callers
                    // cannot tell the two apart from the result alone.
                    result = 9;
                    return result;
                }
                LogWrapper.d(LOG_TAG, "getFile!! imagePath  " + imagePath);

                // Only a fresh download writes the path back to the record; a cache hit leaves the
                // stored path as it was.
                helper.updatePhotoframeImagePath(groupId, photoframeId, imagePath);

            }
        }
        return result;
    }

    @Override
    public Object getValue() {
        // Returns null rather than the base class's mObject; the outcome reaches callers through
        // the result code and getPath.
        return null;
    }

    // グループID取得
    public String getGroupId() {
        return groupId;
    }

    // フォトフレームID取得
    public String getPhotoframeId() {
        return photoframeId;
    }

    // ファイルパス取得
    public String getPath() {
        return imagePath;
    }

}
