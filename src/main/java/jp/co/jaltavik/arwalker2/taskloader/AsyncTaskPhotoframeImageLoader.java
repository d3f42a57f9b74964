/*
 * Loads a photo frame's image as a Bitmap on a background thread. loadInBackground looks the frame
 * up in the database by group and frame id and builds its local file path, then uses the file if
 * it is already there. Otherwise, when online, it downloads the image to that path and records the
 * path in the database before decoding it. The chosen path stays in imagePath for getPath after
 * loading; each failed step returns a null Bitmap.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import java.io.File;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

public class AsyncTaskPhotoframeImageLoader extends AsyncTaskLoader<Bitmap> {

    /** ログ用TAG */
    private static final String LOG_TAG = AsyncTaskPhotoframeImageLoader.class.getSimpleName();

    /** Context */
    private Context context = null;

    /**
     * グループ ID
     */
    private String groupId = "";

    /**
     * フォトフレーム ID
     */
    private String photoframeId = "";

    /** 画像ファイルフルパスを保持 */
    private String imagePath = "";
    /**
     * @param context Context
     * @param groupId グループ ID
     * @param photoframeId フォトフレーム ID
     */
    public AsyncTaskPhotoframeImageLoader(Context context, String groupId, String photoframeId) {
        super(context);

        this.context = context;
        this.groupId = groupId;
        this.photoframeId = photoframeId;

        LogWrapper.d(LOG_TAG, "PhotoframeDownloadTaskLoader");
    }

    @Override
    public Bitmap loadInBackground() {

        LogWrapper.i(LOG_TAG, "loadInBackground");

        // db接続
        PhotoframeDataHelper helper = new PhotoframeDataHelper(context);

        // DBデータの取得
        PhotoframeBean data = helper.getPhotoframeDataFromId(groupId, photoframeId);

        // A frame missing from the database ends the load with null before any file or network
        // work.
        if (data == null) {
            LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
            return null;
        }

        // ファイルマネージャークラスの生成
        PhotoframeFileManager photoframeFileManager = new PhotoframeFileManager();

        // ファイル名生成
        String imageUrl = data.getImage();
        // The path is computed from both ids and the image URL; the existence check below treats a
        // file already at that path as downloaded.
        String fileFullPath = photoframeFileManager.createPhotoframePath(context, groupId, photoframeId, imageUrl);

        // イメージファイルチェック用
        File imageFile = new File(fileFullPath);
        LogWrapper.d(LOG_TAG, "path : " + fileFullPath);

        // ファイルの存在確認
        if (imageFile.exists()) {
            // When the file already exists, the database row is not touched; only a fresh download
            // writes the path back.
            LogWrapper.d(LOG_TAG, "exists");

            // ファイル名を格納
            imagePath = fileFullPath;

        } else {
            LogWrapper.d(LOG_TAG, "no exists");

            //オフライン時はファイルを取得しない
            //画像を表示できない
            LogWrapper.d(LOG_TAG, "GET_FLOM_SERVER");
            // Offline with no local copy, the loader returns null instead of attempting the
            // download.
            if (!Util.getNetworkState(context)) {
                LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");
                return null;
            }

            //サーバーからファイルの取得
            imagePath = photoframeFileManager.getFileFromServer(context, imageUrl, fileFullPath);
            // A null or empty result from getFileFromServer counts as a failed download; imagePath
            // keeps that value, so getPath returns it as well.
            if (TextUtils.isEmpty(imagePath)) {
                LogWrapper.d(LOG_TAG, "imagePath is nothing");
                return null;
            }

            LogWrapper.d(LOG_TAG, "getFile!! imagePath  " + imagePath);

            //DBに格納
            helper.updatePhotoframeImagePath(groupId, photoframeId, imagePath);
        }

        Bitmap bitmap = UtilFile.getBitmap(imagePath);
        return bitmap;
    }

    /**
     * @return DBに格納したグループ ID
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @return DBに格納したフォトフレーム ID
     */
    public String getPhotoframeId() {
        return photoframeId;
    }

    /**
     * @return DBに格納した画像名フルパス
     */
    public String getPath() {
        return imagePath;
    }

    /* （非 Javadoc）
     * @see android.support.v4.content.AsyncTaskLoader#deliverResult(java.lang.Object)
     */
    @Override
    public void deliverResult(Bitmap data) {
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Each start forces a new load and no result is cached, so the database lookup and the
        // decode run again every time the loader starts.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // A reset also cancels any load still running, through onStopLoading.
        onStopLoading();
    }
}
