/*
 * Fetches one photoframe group from the server for the group ID given at construction, stores it
 * in the database and downloads any frame images not yet on disk. processOnLine drives the
 * sequence. It hides the group's existing frames, then downloads and parses the JSON into
 * mDataList. It hands the first group to dataProcessing for storage and then calls dlPhotoFrames,
 * which reads each frame back from the database to get its image URL and records the local path
 * after download. Each stage runs only when the one before succeeded, and processOnLine returns
 * the first non-zero code, or 0 when every stage passes.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.file.PhotoframeFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.PhotoframeListParser;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeDataController;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * つぶやき型フレームグループ情報を取得するための UtilTaskLoader です。
 */
public class GetPhotoframeListTaskloader extends UtilTaskloader
{
    //LOG_TAG
    private static final String LOG_TAG = GetPhotoframeListTaskloader.class.getSimpleName();

    /** TaskLoader ID */
	protected final int taskLoaderID = 500;
	/** レスポンスデータリスト */
	private ArrayList<PhotoframeGroupBean> mDataList = null;
	/** つぶやき型フレームグループID */
	private String mGroupId = null;

	/**
     * コンストラクタ
     *
     * @param pContext コンテキスト
     * @param pGroupId つぶやき型フレームグループID
     */
	public GetPhotoframeListTaskloader(final Context pContext, final String pGroupId)
	{
		super(pContext);
		// mContext is inherited from UtilTaskloader; every helper, controller and URL builder
		// below is created from it.
		this.mContext = pContext;
		this.mGroupId = pGroupId;
	}

    /**
     * Only logs; the request URL is built later in getJsonString, not here.
     */
    public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
	}

	@Override
    public ArrayList<PhotoframeGroupBean> getValue() {
		return this.mDataList;
	}

    @Override
    public int getTaskLoaderID() {
        return this.taskLoaderID;
    }

    /**
     *
     * @return つぶやき型フレームグループID
     */
    public String getGroupId() {
        return this.mGroupId;
    }

    @Override
    protected int processOnLine() {

        LogWrapper.d(LOG_TAG, "processOnLine");
        int rtn = 0;

        // 指定グループのフレーム情報を非表示に設定
        PhotoframeDataHelper pfdHelper = new PhotoframeDataHelper(this.mContext);
        // Hiding runs before the network call, so it has already taken effect by the time any
        // later stage returns an error code.
        pfdHelper.setHiddenPhotoframes(this.mGroupId);

        // json文字列取得
        String jsonString = this.getJsonString();

        // getJsonString turns a null download into an empty string, so this one check covers both
        // no response and a zero-byte body, giving 5.
        if(TextUtils.isEmpty(jsonString)){
            //通信失敗（レスポンス0byte等）
        	rtn = 5;
        }else{
        	// json文字列から、データを引き出す。（パーズ処理）
            this.mDataList = getParseValue(jsonString);
            // null means parsing or content validation failed (see getParseValue); 6 is returned
            // and neither dataProcessing nor dlPhotoFrames runs.
            if(this.mDataList == null){
                //処理が異常終了
            	rtn = 6;
            } else{
                //データ処理
            	rtn= this.dataProcessing();
                // Images are fetched only after the group is stored, because dlPhotoFrames reads
                // each frame's image URL back from the database rather than from mDataList.
                if(rtn == 0){
                    //画像ダウンロード
                	rtn = dlPhotoFrames(this.mDataList);
                }
            }
        }
        return rtn;
    }

    /**
     * サーバーから json 文字列を取得します。
     *
     * @return json 文字列
     */
    private String getJsonString(){
        // The URL carries the end user's ID, fetched on each call, together with mGroupId.
        String url = TaskRequestUrlFactory.createUrlPhotoframeList(
                this.mContext, UserInfoFetcher.fetchEnduserID(this.mContext), this.mGroupId);
        LogWrapper.d(LOG_TAG, "url : " + url);
        String jsonString = JsonDownloader.downloadJsonString(this.mContext, url);
        // Turns a null download into an empty string, so the caller needs only one emptiness
        // check.
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "";
        }
        return jsonString;
    }

    /**
     * json文字列をパース
     *
     * @param pJsonString json 文字列
     * @return つぶやき型フレームグループ配列
     */
    private ArrayList<PhotoframeGroupBean> getParseValue(String pJsonString) {
        ArrayList<PhotoframeGroupBean> arList = null;

        PhotoframeListParser parser = new PhotoframeListParser(this.mContext, pJsonString);
        String errorCode = parser.getErrorCode();
        // resultData is stored before the success check, so the server's error details stay
        // available when this method returns null.
        this.resultData = parser.getResultData();      //サーバー側のエラー原因保持

        // A list is returned only when parsing yields SUCCESS_PARSE and contentValidate returns 0.
        // Every other outcome returns null, which processOnLine maps to 6.
        if (errorCode.equals("SUCCESS_PARSE")) {
            // パース成功
            LogWrapper.d(LOG_TAG, "parse succeed.");

            //パース成功時、中身のチェックをする
            if (parser.contentValidate() == 0) {
                //中身のバリデーション成功
                LogWrapper.d(LOG_TAG, "validate OK");

                //パース成功時、つぶやき型フレームグループ配列取得
                arList = parser.getParseValue();

            } else {
                //中身のバリデーション失敗
                LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
            }
        } else {
            //パース失敗
            LogWrapper.d(LOG_TAG, "parse failed :" + errorCode);
        }

        return arList;
    }

	@Override
	protected int dataProcessing() {

        // 9 is the result for a null or empty list.
        int rtn = 9;
		if (this.mDataList != null && this.mDataList.size() > 0) {

			// Only the first group is stored, even if the response holds several; a false result
			// from setPhotoframeGroupData gives 12.
			PhotoframeGroupBean data = this.mDataList.get(0);

			PhotoframeDataController pfdController = new PhotoframeDataController(this.mContext);
            if(pfdController.setPhotoframeGroupData(data, true) ){
                rtn = 0;
            } else{
                rtn = 12;
            }
		}
		return rtn;
	}

    /**
     * つぶやき型フレーム画像をダウンロードし、フレーム情報を画像ダウンロード済みに更新します。
     *
     * @param pGroupList つぶやき型フレームグループリスト
     * @return 0:成功 0以外:エラー
     */
    private int dlPhotoFrames(ArrayList<PhotoframeGroupBean> pGroupList){

        LogWrapper.i(LOG_TAG, "dlPhotoFrames");

        // つぶやき型フレームグループデータループ
        for(PhotoframeGroupBean group : pGroupList){
            ArrayList<PhotoframeBean> frameList = (ArrayList<PhotoframeBean>) group.getPhotoframeList();
            for(PhotoframeBean frame : frameList){
                // つぶやき型フレーム情報をDBから取得
                PhotoframeDataHelper helper = new PhotoframeDataHelper(this.mContext);
                // The database copy, not the parsed bean, supplies the image URL. If no record
                // exists for the group and frame ID, the whole run stops with 9.
                PhotoframeBean data = helper.getPhotoframeDataFromId(group.getGroupId(), frame.getPhotoframeId());
                if(data == null){
                    //frameDataが確保できない場合、エラー
                	LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
                	return 9;
                }

                // ファイル存在チェック
                PhotoframeFileManager manager = new PhotoframeFileManager();
                String url = data.getImage();
                // The local path is derived from the group ID, frame ID and image URL. A file
                // already at that path counts as downloaded and is skipped.
                String path = manager.createPhotoframePath(
                        this.mContext, group.getGroupId(), frame.getPhotoframeId(), url);
                File file = new File(path);
                LogWrapper.d(LOG_TAG, "path : " + path);
                if(!file.exists()){
                    LogWrapper.d(LOG_TAG, "no exists");

                    // つぶやき型フレーム画像をサーバーから取得
                    LogWrapper.d(LOG_TAG, "GET_FLOM_SERVER");

                    // ネットワーク接続可能か判断
                    if (!Util.getNetworkState(this.mContext)) {
                        LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");

                        // ネットワークに接続できない場合、エラー
                        return 3;
                    }

                    // ファイルをサーバーから取得
                    path = manager.getFileFromServer(this.mContext, url, path);
                    if(TextUtils.isEmpty(path)) {
                        LogWrapper.d(LOG_TAG, "imagePath is nothing");
                        //imagePathが確保できない場合、エラー
                        return 9;
                    }

                    // ダウンロード済として、つぶやき型フレーム情報を更新
                    LogWrapper.d(LOG_TAG, "getFile!! imagePath  " + path); // 画像パス
                    // Writes the returned path into the frame's database record, marking its image
                    // as downloaded.
                    helper.updatePhotoframeImagePath(group.getGroupId(), frame.getPhotoframeId(), path);

                } else{
                    LogWrapper.d(LOG_TAG, "exists");
                    // つぶやき型フレーム画像ファイルが存在する場合、ダウンロード不要
                }
            }
        }
        // Reached only when every frame passed, so dispPhotoframeLog always sees a non-empty
        // mDataList here.
        dispPhotoframeLog();

        return 0;
    }

    /**
     * デバック用、つぶやき型フレーム関連情報の表示
     */
    private void dispPhotoframeLog() {
        // デバックログ出力のチェック
        if (LogWrapper.isLog()) {
            // つぶやき型フレームグループ情報リスト
            ArrayList<PhotoframeGroupBean> dataList = this.getValue();
            LogWrapper.i(LOG_TAG, "getValue");

            if (dataList == null) {
                LogWrapper.e(LOG_TAG, "dataList == null");
            } else {

                // つぶやき型フレームグループ情報
                PhotoframeGroupBean groupData = dataList.get(0);
                LogWrapper.i(LOG_TAG, "groupData");
                LogWrapper.i(LOG_TAG, "groupData Id : " + groupData.getGroupId());
                LogWrapper.i(LOG_TAG, "groupData Name : " + groupData.getGroupName());
                LogWrapper.i(LOG_TAG, "groupData Image : " + groupData.getImage());
                LogWrapper.i(LOG_TAG, "groupData Lang : " + groupData.getLangCode());
                LogWrapper.i(LOG_TAG, "groupData Summary : " + groupData.getSummary());
                LogWrapper.i(LOG_TAG, "groupData Provider : " + groupData.getProvider());
                LogWrapper.i(LOG_TAG, "groupData UpdateDate : " + groupData.getUpdateDate());

                // グループ内のフレーム情報ループ
                for (int i = 0; i < groupData.getPhotoframeList().size(); i++) {
                    // つぶやき型フレーム情報
                    PhotoframeBean frameData = (PhotoframeBean) groupData.getPhotoframeList().get(i);
                    LogWrapper.i(LOG_TAG, "frameData GroupId : " + frameData.getGroupId());
                    LogWrapper.i(LOG_TAG, "frameData DispOrder : " + frameData.getDispOrder());
                    LogWrapper.i(LOG_TAG, "frameData FrameId : " + frameData.getPhotoframeId());
                    LogWrapper.i(LOG_TAG, "frameData Name : " + frameData.getPhotoframeName());
                    LogWrapper.i(LOG_TAG, "frameData Image : " + frameData.getImage());
                    LogWrapper.i(LOG_TAG, "frameData Mode : " + frameData.getMode());
                    LogWrapper.i(LOG_TAG, "frameData LockType : " + frameData.getLockType());
                    LogWrapper.i(LOG_TAG, "frameData UsePoint : " + frameData.getUsePoint());
                    LogWrapper.i(LOG_TAG, "frameData Latitude : " + frameData.getLatitude());
                    LogWrapper.i(LOG_TAG, "frameData Longitude : " + frameData.getLongitude());
                    LogWrapper.i(LOG_TAG, "frameData Range : " + frameData.getRange());
                    LogWrapper.i(LOG_TAG, "frameData Hashtag : " + frameData.getHashtag());
                    LogWrapper.i(LOG_TAG, "frameData UpdateDate : " + frameData.getUpdateDate());
                }


                // データベースに格納した内容を取得
                LogWrapper.i(LOG_TAG, "getDBInfo");

                // つぶやき型フレーム情報をDBから取得
                PhotoframeDataController pfdController = new PhotoframeDataController(this.mContext);
                // Reads the same group back from the database so the stored values can be compared
                // in the log with the parsed ones above.
                List<PhotoframeGroupBean> dbDataList = pfdController.getPhotoframeGroupData(groupData.getGroupId(), true);

                if (dbDataList == null) {
                    LogWrapper.e(LOG_TAG, "dataList == null");
                } else {

                    // つぶやき型フレームグループ情報
                    PhotoframeGroupBean dbGroupData = dbDataList.get(0);

                    LogWrapper.i(LOG_TAG, "db groupData");
                    LogWrapper.i(LOG_TAG, "db groupData Id : " + dbGroupData.getGroupId());
                    LogWrapper.i(LOG_TAG, "db groupData Name : " + dbGroupData.getGroupName());
                    LogWrapper.i(LOG_TAG, "db groupData Image : " + dbGroupData.getImage());
                    LogWrapper.i(LOG_TAG, "db groupData Lang : " + dbGroupData.getLangCode());
                    LogWrapper.i(LOG_TAG, "db groupData Summary : " + dbGroupData.getSummary());
                    LogWrapper.i(LOG_TAG, "db groupData Provider : " + dbGroupData.getProvider());
                    LogWrapper.i(LOG_TAG, "db groupData UpdateDate : " + dbGroupData.getUpdateDate());

                    // グループ内のフレーム情報ループ
                    for (int i = 0; i < dbGroupData.getPhotoframeList().size(); i++) {
                        // つぶやき型フレーム情報
                        PhotoframeBean dbFrameData = (PhotoframeBean) dbGroupData.getPhotoframeList().get(i);
                        LogWrapper.i(LOG_TAG, "db frameData GroupId : " + dbFrameData.getGroupId());
                        LogWrapper.i(LOG_TAG, "db frameData DispOrder : " + dbFrameData.getDispOrder());
                        LogWrapper.i(LOG_TAG, "db frameData FrameId : " + dbFrameData.getPhotoframeId());
                        LogWrapper.i(LOG_TAG, "db frameData Name : " + dbFrameData.getPhotoframeName());
                        LogWrapper.i(LOG_TAG, "db frameData Image : " + dbFrameData.getImage());
                        LogWrapper.i(LOG_TAG, "db frameData Mode : " + dbFrameData.getMode());
                        LogWrapper.i(LOG_TAG, "db frameData LockType : " + dbFrameData.getLockType());
                        LogWrapper.i(LOG_TAG, "db frameData UsePoint : " + dbFrameData.getUsePoint());
                        LogWrapper.i(LOG_TAG, "db frameData Latitude : " + dbFrameData.getLatitude());
                        LogWrapper.i(LOG_TAG, "db frameData Longitude : " + dbFrameData.getLongitude());
                        LogWrapper.i(LOG_TAG, "db frameData Range : " + dbFrameData.getRange());
                        LogWrapper.i(LOG_TAG, "db frameData Hashtag : " + dbFrameData.getHashtag());
                        LogWrapper.i(LOG_TAG, "db frameData UpdateDate : " + dbFrameData.getUpdateDate());
                    }
                }

            }

        }
    }
}
