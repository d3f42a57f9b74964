/*
 * Downloads a channel's AR content list as JSON from the URL given at construction, parses and
 * validates it, then brings the local database and the marker files on disk in line with it.
 * processOnLine drives the run and calls dataProcessing only after both parse and validation
 * succeed, so mDataList and mChannelId are filled before the sync starts. For each received
 * content, the sync refreshes NFT marker files and rows when the stored copy needs it. It also
 * rewrites media rows when any compared field differs. Finally it deletes the rows and marker
 * directories of stored contents that the response no longer lists.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.bean.Pic1Bean;
import jp.co.jaltavik.arwalker2.datasource.bean.StreamingBean;
import jp.co.jaltavik.arwalker2.datasource.file.ARContentsFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.ArContentsDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.ArChannelInfoParser;
import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

public class GetArChannelInfoTaskloader extends UtilTaskloader {
    private static final String LOG_TAG = GetArChannelInfoTaskloader.class.getSimpleName();

    /**
     * Returned by getTaskLoaderID to tell this loader apart from others, such as the beacon
     * loader's 11.
     */
    protected final int taskLoaderID = 401;

    /**
     * Holds the parsed contents that dataProcessing syncs into the database and that getValue
     * hands back to callers.
     */
    private ArrayList<ContentBean> mDataList = null;

    /**
     * Set only after validation succeeds; dataProcessing reads it to load the channel's stored
     * contents, so it must be filled before that call.
     */
    private String mChannelId = null;
    private String mContentUrl = null;
    /**
     * No method here assigns it, so getMarkerType reports 0.
     */
    private int    mMarkerType = 0;

    /**
     * コンストラクタ
     */
    public GetArChannelInfoTaskloader(Context context, String contentUrl) {
        super(context);

        mContext = context;
        // The URL is fixed here; setTargetUrl does not change it, and processOnLine reads it back
        // through getContentUrl.
        mContentUrl = contentUrl;
        LogWrapper.d(LOG_TAG, "url=" + mContentUrl);
    }

    /**
     * ロード条件設定
     *
     */
    public void setTargetUrl() {
        // Only logs; the target URL always comes from the constructor.
        LogWrapper.d(LOG_TAG, "setParameter");
        return;
    }

    /**
     * 取得したデータを返す
     *
     * @return 取得データ
     */
    @Override
    public ArrayList<ContentBean> getValue() {
        return mDataList;
    }

    /**
     * タスクローダーIDを取得する
     *
     * @return タスクローダーID
     */
    @Override
    public int getTaskLoaderID() {
        return taskLoaderID;
    }

    /**
     * 取得したチャンネルIDを返す
     *
     * @return チャンネルID
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * コンテンツURLを返す
     *
     * @return コンテンツURL
     */
    public String getContentUrl() {
        return mContentUrl;
    }

    /**
     * マーカータイプを返す
     *
     * @return マーカータイプ
     */
    public int getMarkerType() {
        return mMarkerType;
    }

    /**
     * オンライン時の制御処理
     *
     * @return 処理結果
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(LOG_TAG, "processOnLine");

        // Code 6 is what remains when parsing or validation fails. The other exits are 5 for an
        // empty response, and whatever dataProcessing returns (0, 4, 5, 9 or 12) once the data is
        // valid.
        int rtn = 6;

        // Reset at the start of every run, so after a failed download or parse getValue returns an
        // empty list rather than the previous run's data.
        mDataList = new ArrayList<ContentBean>();

        // 取得URLの設定
        String url = getContentUrl();

        // サーバー接続
        String json = JsonDownloader.downloadJsonString(mContext, url);

        // Jsonの取得に失敗
        if (TextUtils.isEmpty(json)) {
            // An empty or null response ends the run with 5 before any parsing, and the database
            // is not touched.
            return 5;
        }

        // Jsonのパース
        ArChannelInfoParser parser = new ArChannelInfoParser(mContext, json);
        String errorCode = parser.getErrorCode();
        // resultData is taken from the parser before the success check, so it carries the parser's
        // result even when parsing or validation fails.
        resultData = parser.getResultData();

        // パースに成功
        if (errorCode.equals("SUCCESS_PARSE")) {
            LogWrapper.d(LOG_TAG, "parse succeed.");

            // validate
            int validateResult = parser.contentValidate();

            // Only a validation result of 0 proceeds; any other value keeps rtn at 6 and leaves
            // the database untouched.
            if (validateResult == 0) {
                LogWrapper.d(LOG_TAG, "validate OK");
                mDataList = parser.getParseValue();
                // Must be set before dataProcessing runs, because that method fetches the stored
                // rows for this channel id.
                mChannelId =  parser.getChannelId();

                // AR情報をDBに登録
                rtn = dataProcessing();
            } else {
                LogWrapper.d(LOG_TAG, "parser.validate():" + validateResult);
            }
        } else {
            LogWrapper.d(LOG_TAG, "parse failed :" + errorCode);
        }
        return rtn;
    }

    /**
     * 取得したチャンネル情報をDBに反映し、不要になった情報を削除する
     *
     * @return 処理結果
     */
    @Override
    protected int dataProcessing() {
        LogWrapper.d(LOG_TAG, "dataProcessing");

        // Only a marker download assigns rtn, and downloadNFTPatt returns 0, so a run that reaches
        // the end reports 0.
        int rtn = 0;

        if (mDataList == null) {
            LogWrapper.d(LOG_TAG, "mDataList is null");
            // Returns 9 without reading or writing the database when there is no list to sync.
            return 9;
        }

        ArContentsDataHelper arHelper = new ArContentsDataHelper(mContext);
        // Stored contents of this channel. The loop below removes every entry that matches a
        // received content, so whatever is left afterwards is exactly the set the server no longer
        // sends.
        ArrayList<ContentBean> before = arHelper.getChannelData(mChannelId);

        try {
            // コンテンツ情報をDBに登録
            for (int i = 0; i < mDataList.size(); i++) {
                ContentBean dataBean = mDataList.get(i);
                if (before != null) {
                    for (ContentBean tmp : before) {
                        // Matching is by media content id. Removing inside the for-each works only
                        // because the break leaves the loop at once, before the iterator advances
                        // again. Example: stored A, B, C and received A, C leave only B for
                        // deletion.
                        if (tmp.getMedia().getContentId().equals(
                                            dataBean.getMedia().getContentId())) {
                            before.remove(tmp);
                            break;
                        }
                    }
                }
                // isBeforeChanelInfo decides, from the received update date, channel id and media
                // content id, whether the stored channel row needs refreshing. Only in that case
                // are markers re-fetched and the channel row rewritten.
                if (arHelper.isBeforeChanelInfo(dataBean.getUpdateDate(),
                                                dataBean.getChannelId(),
                                                dataBean.getMedia().getContentId())) {
                    LogWrapper.d(LOG_TAG, "update [ " + dataBean.getChannelId() + "/" + dataBean.getMedia().getContentId() + " ]");

                    //
                    // Marker
                    //
                    MarkerBean marker = dataBean.getMarker();
                    // The old marker files are deleted before the new ones are downloaded. Both
                    // use the same marker directory, so the reverse order would delete the fresh
                    // files. The marker and channel rows are written only after the download, so
                    // a download that throws leaves them stale and the next load fetches again.
                    if (arHelper.isBefore(marker.getUpdateDate(), marker.getContentId())) {
                        LogWrapper.d(LOG_TAG, " marker update [ " + marker.getContentId() + " ]");

                        // 古いマーカー削除
                        deleteOldNFTPatt( marker );

                        // 新しいマーカー取得
                        rtn = downloadNFTPatt(marker);

                        // マーカー情報をDBに登録
                        ArrayList<MarkerBean> markerList = new ArrayList<MarkerBean>();
                        markerList.add(marker);
                        // The marker row is saved after downloadNFTPatt has set the local fset,
                        // fset3 and iset paths on the bean, so the stored row carries those paths.
                        arHelper.setMarkerData(markerList);
                    }

                    // Media
                    updateMedia(arHelper, dataBean.getMedia());
                    // The channel row is written last, after the marker and media rows, so the
                    // update date that selects this branch is stored only once those rows are in
                    // place.
                    arHelper.setChannelData(dataBean);

                } else {
                    // 未更新Channel情報
                    LogWrapper.d(LOG_TAG, "no update Channel [ " + dataBean.getChannelId() + "/" + dataBean.getMedia().getContentId() + " ]");
                    // Media is still checked when the channel row is current, because
                    // isNecessaryToUpdateMedia compares the media fields itself and may find
                    // changes on its own.
                    updateMedia(arHelper, dataBean.getMedia());
                }
            }

            // 今回取得されなかったコンテンツ情報とチャンネル情報をDBから削除
            if (before != null) {
                // Each leftover content loses its marker directory, its media and marker rows, and
                // its channel row. When before is null, nothing is deleted.
                for (ContentBean dataBean : before) {
                    // 古いマーカー削除
                    deleteOldNFTPatt( dataBean.getMarker());
                    arHelper.deleteContents(dataBean.getMedia().getContentId());
                    // Marker rows are also removed through deleteContents, keyed by the marker's
                    // content id.
                    arHelper.deleteContents(dataBean.getMarker().getContentId());
                    arHelper.deleteChannel(dataBean.getChannelId(),
                                           dataBean.getMedia().getContentId());
                }
            }

            dispArContentsLog();
        } catch (ServerAccessTimeoutException e) {
            // A timeout from a marker download stops the loop. Later contents and the deletion of
            // dropped ones then wait for the next run.
            return 4;
        } catch (ServerAccessErrorException e) {
            return 5;
        } catch (Exception e) {
            // Any other failure, including file write errors from the downloads, maps to 12.
            return 12;
        }
        return rtn;
    }

    /*
     * メディア情報を更新する
     *
     * @param arHelper
     * @param newMedia
     * @return 常にtrue
     */
    private boolean updateMedia(ArContentsDataHelper arHelper, MediaBean newMedia) {
        ArrayList<MediaBean> dbMediaList;
        // Whether anything is rewritten is decided entirely by isNecessaryToUpdateMedia. The
        // method's result is true in every case, so callers cannot tell whether a change was made.
        if (isNecessaryToUpdateMedia(arHelper, newMedia)) {
            LogWrapper.d(LOG_TAG, " media update [ " + newMedia.getContentId() + " ]");

            dbMediaList = (ArrayList<MediaBean>) arHelper.getMediaData(newMedia.getContentId());
            // Old image files are removed only when more than one stored row exists for this
            // content id and the first of them is Pic1 (type 0). With a single stored row the
            // files stay on disk.
            if (dbMediaList.size() > 1) {
                // Pic1の場合は古い画像ファイルを削除
                if (dbMediaList.get(0).getContentType() == 0) {
                    deletePic1(dbMediaList.get(0));
                }
            }

            // Existing rows for the id are deleted before the new media is inserted, so the new
            // row replaces them rather than adding to them.
            arHelper.deleteContents(newMedia.getContentId());

            // メディア情報をDBに登録
            ArrayList<MediaBean> mData = new ArrayList<MediaBean>();

            mData.add(newMedia);
            arHelper.setMediaData(mData);
        } else {
            LogWrapper.d(LOG_TAG, "no update Media [ " + newMedia.getContentId() + " ]");
        }
        return true;
    }

    /*
     * メディア情報を更新する必要があるかチェックする
     *
     * @param arHelper
     * @param newMedia
     * @return true:更新する必要あり、false:更新する必要なし
     */
    private boolean isNecessaryToUpdateMedia(ArContentsDataHelper arHelper, MediaBean newMedia) {
        ArrayList<MediaBean> dbMediaList;

        // メディア情報がない場合も更新対象とする
        if (newMedia == null) {
            return true;
        }
        // When isBefore reports the received date as newer, or when no stored row exists, an
        // update is forced without comparing fields.
        if (arHelper.isBefore(newMedia.getUpdateDate(), newMedia.getContentId())) {
            return true;
        }
        dbMediaList = (ArrayList<MediaBean>) arHelper.getMediaData(newMedia.getContentId());
        if (dbMediaList.size() < 1) {
            return true;
        }

        // Only the first stored row is compared. Each check below can set need but none clears it,
        // so one differing field is enough. Example: same type 0 and same image but a different
        // OffsetX gives true.
        MediaBean dbMedia = dbMediaList.get(0);
        boolean need = false;

        // コンテンツタイプが同じか
        if (dbMedia.getContentType() != newMedia.getContentType()) {
            need = true;
        // コンテンツ情報が同じか（0:Pic1、4:Streaming）
        } else if (dbMedia.getContentType() == 0) {
            need = isNecessaryToUpdatePic1(dbMedia.getPic1(), newMedia.getPic1());
        } else if (dbMedia.getContentType() == 4) {
            need = isNecessaryToUpdateStreaming(dbMedia.getStreaming(), newMedia.getStreaming());
        }

        // モードが同じか
        if (dbMedia.getMode() != newMedia.getMode()) {
            need = true;
        }

        // オフセットXが同じか
        if (dbMedia.getOffsetX() != newMedia.getOffsetX()) {
            need = true;
        }

        // オフセットYが同じか
        if (dbMedia.getOffsetY() != newMedia.getOffsetY()) {
            need = true;
        }

        // オフセットZが同じか
        if (dbMedia.getOffsetZ() != newMedia.getOffsetZ()) {
            need = true;
        }

        // 拡大率情報が同じか
        if (dbMedia.getScale() != newMedia.getScale()) {
            need = true;
        }

        // 更新日が同じか
        if (!dbMedia.getUpdateDate().equals(newMedia.getUpdateDate())) {
            // Plain string equality on the update date catches any difference, even one that
            // isBefore did not report as newer.
            need = true;
        }

        return need;
    }

    /*
     * Pic1のコンテンツ情報を更新する必要があるかチェックする
     *
     * @param dbPic1
     * @param newPic1
     * @return true:更新する必要あり、false:更新する必要なし
     */
    private boolean isNecessaryToUpdatePic1(Pic1Bean dbPic1, Pic1Bean newPic1) {
        // 画像パスが同じか
        LogWrapper.d(LOG_TAG, "ImageURL" + dbPic1.getImage() + ", " + newPic1.getImage());
        // Only the image path is compared; no other Pic1 field triggers an update.
        if (!dbPic1.getImage().equals(newPic1.getImage())) {
            return true;
        }

        return false;
    }

    /*
     * 動画のコンテンツ情報を更新する必要があるかチェックする
     *
     * @param dbStreaming
     * @param newStreaming
     * @return true:更新する必要あり、false:更新する必要なし
     */
    private boolean isNecessaryToUpdateStreaming(StreamingBean dbStreaming, StreamingBean newStreaming) {
        // URLが同じか
        if (!dbStreaming.getUrl().equals(newStreaming.getUrl())) {
            // The URL and the loop flag are the only streaming fields compared.
            return true;
        }
        // ループフラグが同じか
        if (dbStreaming.getLoopFlag() != newStreaming.getLoopFlag()) {
            return true;
        }
        return false;
    }

    /*
     * マーカーファイルを削除する
     *
     * @param marker
     */
    private void deleteOldNFTPatt(MarkerBean marker)
    {
        ARContentsFileManager fileManager = new ARContentsFileManager();
        String pathfset;
        String urlfset;
        File filefset;
        File fset;

        // マーカータイプがNFTの場合
        if (marker.getMarkerType() == 2)
        {
            // fsetファイルの保存先からマーカーのディレクトリを特定して削除
            urlfset = marker.getNftMarker().getMarkerFset();
            // Only the file name of the remote fset location is used; for example, a location
            // ending in /m1.fset yields m1.fset. createMarkerPath then places that name under the
            // marker's content id. Markers whose type is not 2 are skipped.
            filefset = new File(urlfset);
            pathfset = fileManager.createMarkerPath(
                mContext, marker.getContentId(), filefset.getName()
            );

            fset = new File(pathfset);

            File parent = fset.getParentFile();

            // The whole parent directory is removed, which is the directory createMarkerPath gives
            // for this content id, rather than the fset file alone.
            UtilFile.deleteFile(parent);
        }

        return;
    }

    /*
     * メディアファイルを削除する
     */
    private void deletePic1(MediaBean media)
    {
        ARContentsFileManager fileManager = new ARContentsFileManager();
        String urlImage;
        String pathImage;
        File fileImage;
        File fset;

        // Pic1の場合
        if (media.getContentType() == 0) {
            if (media.getPic1() != null) {
    
                // 画像ファイルの保存先からディレクトリを特定して削除
                urlImage = media.getPic1().getImage();
                // Same scheme as the marker deletion: the image's file name selects a path under
                // the content's directory, and that path's parent directory is removed.
                fileImage = new File(urlImage);
                pathImage = fileManager.createContentsPath(
                    mContext, media.getContentId(), fileImage.getName()
                );

                fset = new File(pathImage);

                File parent = fset.getParentFile();

                UtilFile.deleteFile(parent);
            }
        }
        return;
    }

    /*
     * マーカーファイルをダウンロードする
     *
     * @param marker
     *
     * @return 0
     * @throws IOException
     */
    private int downloadNFTPatt(MarkerBean marker) throws ServerAccessErrorException, ServerAccessTimeoutException, IOException {
        // Network and write exceptions are not caught here; they propagate to dataProcessing,
        // which maps them to 4, 5 or 12.
        ARContentsFileManager fileManager = new ARContentsFileManager();
        byte[] datafset;
        String pathfset;
        String urlfset;
        File filefset;
        byte[] datafset3;
        String pathfset3;
        String urlfset3;
        File filefset3;
        byte[] dataiset;
        String pathiset;
        String urliset;
        File fileiset;

        // マーカータイプがNFTの場合
        if (marker.getMarkerType() == 2) {
            // マーカーデータ（fsetファイル）のダウンロード
            urlfset = marker.getNftMarker().getMarkerFset();
            filefset = new File(urlfset);
            pathfset = fileManager.createMarkerPath(mContext, marker.getContentId(), filefset.getName());

            // Each of the three files goes through the same steps: derive the local path from the
            // remote file name, fetch the bytes, write them only if non-null, and record the local
            // path on the NFT marker.
            datafset = ServerAccesser.getBytesFromHttp(mContext, urlfset);
            if (datafset != null) {
                UtilFile.byteToFile(pathfset, datafset);
                LogWrapper.d(LOG_TAG, pathfset);
            }

            // The local path is recorded even when the fetch returned null and nothing was
            // written.
            marker.getNftMarker().setLocalFset(pathfset);

            // マーカーデータ（fset3ファイル）のダウンロード
            urlfset3 = marker.getNftMarker().getMarkerFset3();
            filefset3 = new File(urlfset3);
            pathfset3 = fileManager.createMarkerPath(mContext, marker.getContentId(), filefset3.getName());

            datafset3 = ServerAccesser.getBytesFromHttp(mContext, urlfset3);
            if (datafset3 != null) {
                UtilFile.byteToFile(pathfset3, datafset3);
                LogWrapper.d(LOG_TAG, pathfset3);
            }

            marker.getNftMarker().setLocalFset3(pathfset3);

            // マーカーデータ（isetファイル）のダウンロード
            urliset = marker.getNftMarker().getMarkerIset();
            fileiset = new File(urliset);
            pathiset = fileManager.createMarkerPath(mContext, marker.getContentId(), fileiset.getName());

            dataiset = ServerAccesser.getBytesFromHttp(mContext, urliset);
            if (dataiset != null) {
                UtilFile.byteToFile(pathiset, dataiset);
                LogWrapper.d(LOG_TAG, pathiset);
            }


            marker.getNftMarker().setLocalIset(pathiset);

        }

        // Always 0; failures reach the caller only as exceptions.
        return 0;
    }

    /*
     * assetsからマーカー、メディアコンテンツファイルを生成する（debug用）
     *
     */
    private void assetToLocal(Context context, ContentBean contentBean) throws Exception {
        // Copies content files from the app's assets instead of the network. For NFT markers (type
        // 2), the three marker files go to the marker path and their local paths are set. For
        // streaming media (type 4), the stream file goes to the contents path and its path is set.
        // The two checks are independent, so one bean can trigger both.
        ARContentsFileManager fileManager = new ARContentsFileManager();

        // マーカータイプがNFTの場合
        if (contentBean.getMarker().getMarkerType() == 2) {
            // マーカーデータ（fsetファイル）のコピー
            String urlfset = contentBean.getMarker().getNftMarker().getMarkerFset();
            File filefset = new File(urlfset);
            InputStream isfset = UtilFile.assetToByte(context, urlfset);
            String pathfset = fileManager.createMarkerPath(context, contentBean.getMarker().getContentId(), filefset.getName());

            UtilFile.saveStreamToFile(isfset, new File(pathfset));
            contentBean.getMarker().getNftMarker().setLocalFset(pathfset);
            LogWrapper.d(LOG_TAG, pathfset);

            // マーカーデータ（fset3ファイル）のコピー
            String urlfset2 = contentBean.getMarker().getNftMarker().getMarkerFset3();
            File filefset2 = new File(urlfset2);
            InputStream isfset2 = UtilFile.assetToByte(context, urlfset2);
            String pathfset2 = fileManager.createMarkerPath(context, contentBean.getMarker().getContentId(), filefset2.getName());

            UtilFile.saveStreamToFile(isfset2, new File(pathfset2));
            contentBean.getMarker().getNftMarker().setLocalFset3(pathfset2);

            // マーカーデータ（isetファイル）のコピー
            String urliset = contentBean.getMarker().getNftMarker().getMarkerIset();
            File fileiset = new File(urliset);
            InputStream isiset = UtilFile.assetToByte(context, urliset);
            String pathiset = fileManager.createMarkerPath(context, contentBean.getMarker().getContentId(), fileiset.getName());

            UtilFile.saveStreamToFile(isiset, new File(pathiset));
            contentBean.getMarker().getNftMarker().setLocalIset(pathiset);

        }
        // Streamingの場合
        if (contentBean.getMedia().getContentType() == 4) {
            // streamファイルのコピー
            String urlStream = contentBean.getMedia().getStreaming().getUrl();
            File fileStream = new File(urlStream);
            InputStream isStream = UtilFile.assetToByte(context, urlStream);
            String pathStream = fileManager.createContentsPath(
                context, contentBean.getMedia().getContentId(), fileStream.getName()
            );
            UtilFile.saveStreamToFile( isStream, new File(pathStream) );

            LogWrapper.d(LOG_TAG, pathStream);

            // The streaming bean keeps the local copy's path, so later readers find the file on
            // disk.
            contentBean.getMedia().getStreaming().setPath(pathStream);

        }
    }

    private void dispArContentsLog()
    {
        ArrayList<ContentBean>      dataList;

        dataList = getValue();
        LogWrapper.i(LOG_TAG, "getValue");
        // Logs an error when getValue is null; it has no other effect.
        if ( dataList == null )
        {
            LogWrapper.e(LOG_TAG, "dataList == null");
        }

    }
}
