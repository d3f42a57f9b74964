/*
 * Downloads the detail of one stamp rally for the current end user, checks it, and merges it into
 * the local store. processOnLine builds the request URL from the stored end-user ID and the stamp
 * rally ID given to the constructor. Only a SUCCESS_PARSE result whose contentValidate() is 0
 * reaches dataProcessing. dataProcessing reads the stored row's data status and update date to
 * decide whether to write the detail and set status 1, and it carries the stored display order and
 * language code over first. The downloaded bean stays in mData for getValue, and resultData is
 * taken from the parser on every parsed response.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリー詳細取得タスクローダー
 */
public class GetStamprallyDetailTaskloader extends UtilTaskloader {

    /**
     * Simple class name, used as the tag for every log line this loader writes.
     */
    private static final String LOG_TAG = GetStamprallyDetailTaskloader.class.getSimpleName();

    // TaskLoaderID
    protected final int taskLoaderID = 301;
    // 詳細データ取得情報
    private StamprallyInfoBean mData = null;
    /**
     * Set once by the constructor and used only to build the detail URL, so it must identify the
     * stamp rally before processOnLine runs.
     */
    private String mStamprallyId = null;



    /**
     * Keeps the context in mContext as well as passing it to super, because URL building, the
     * download, the parser and the data helper all read mContext.
     */
    public GetStamprallyDetailTaskloader(Context context, String stamprallyId) {
        super(context);
        mContext = context;
        mStamprallyId = stamprallyId;
    }

    /**
     * Only writes a debug log; no field is changed.
     */
    public void setTargetUrl() {
        LogWrapper.d(LOG_TAG, "setParameter");
    }

    /**
     * 非同期処理の結果を返却します。
     *
     * @return 処理結果
     */
    @Override
    public StamprallyInfoBean getValue() {
        // Null before processOnLine runs, an empty bean when the download is empty or parsing or
        // validation fails (mData is replaced at the start of processOnLine), and the parsed bean
        // once validation passes.
        return mData;
    }

    /**
     * getTaskLoaderID
     *
     * @return getTaskLoaderID
     */
    @Override
    public int getTaskLoaderID() {
        return taskLoaderID;
    }

    /**
     * スタンプラリー詳細IDを保持
     *
     * @return mStamprallyId
     */
    public String getStamprallyId() {
        return mStamprallyId;
    }

    /**
     * ネットワークに接続できる環境の場合に実行される処理です。
     *
     * @return 処理結果コード
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(LOG_TAG, "processOnLine");
        // Stays 6 when the parser's code is not SUCCESS_PARSE or validation fails; otherwise it
        // becomes 5 for an empty download or the code returned by dataProcessing (0, 9 or 12).
        int rtn = 6;

        // リターン用インスタンス生成
        mData = new StamprallyInfoBean();

        // URL設定
        String url = TaskRequestUrlFactory.createUrlGetStamprallyDetail(mContext, UserInfoFetcher.fetchEnduserID(mContext), mStamprallyId);

        // json取得
        String result = JsonDownloader.downloadJsonString(mContext, url);
        // isEmpty is true for both null and "", so a failed or blank download returns 5 without
        // creating a parser and leaves mData as the empty bean.
        if (TextUtils.isEmpty(result)){
            rtn = 5;
            return rtn;
        }else{
            // データ整形
            StamprallyDetailParser parser = new StamprallyDetailParser(mContext, result);
            // パース ・・・エラーコードを取得してみる。
            String returnCode = parser.getErrorCode();

            // Taken before the code is checked, so resultData is filled even when parsing or
            // validation then fails.
            resultData = parser.getResultData();

            if (returnCode.equals("SUCCESS_PARSE")) {
                LogWrapper.d(LOG_TAG, "parse succeed.");
                // A nonzero result is logged by calling contentValidate() a second time, so
                // validation runs twice on that path.
                if (parser.contentValidate() == 0) {
                    LogWrapper.d(LOG_TAG, "validate OK");
                    // mData must be replaced before dataProcessing, which reads only mData and
                    // never the parser.
                    mData = parser.getParseValue();
                    // 詳細データ処理
                    rtn = dataProcessing();
                } else {//バリデーションNG
                    LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
                }
            } else {
                LogWrapper.d(LOG_TAG, "parse failed :" + returnCode);
            }
        }
        return rtn;
    }

    @Override
    protected int dataProcessing() {
        // Returns 0 when the merge and logging finish, 9 when the parser gave a null bean, and 12
        // when any helper call or the logging step throws.
        int rtn = 0;

        if( mData == null ){
            rtn = 9;
        }else{
            // リモートDB管理用ヘルパーの生成
            StamprallyDataHelper srdHelper = new StamprallyDataHelper(mContext);
            // 登録処理 (データ存在判定 : データ無→追加、一致→無視、日付未来→更新)
            try {
                // Looks up the stored row by the downloaded ID, not by mStamprallyId, so the row
                // written below is the one the server names.
                StamprallyInfoBean dbData = srdHelper.getStamprallyInfo(mData.getStamprallyId(), false);
                // No stored row yet: the full detail is written (second argument true) and the
                // status is set to 1 without comparing dates.
                if (dbData == null) {//初回
                    srdHelper.setStamprallyInfo(mData, true);
                    srdHelper.setDataStatus(mData, 1);
                } else {
                    //以前のデータから引き継ぐデータ
                    mData.setDispOrder(dbData.getDispOrder());
                    // Both values are copied before any write, so every setStamprallyInfo call
                    // below stores the stored display order and language code instead of the
                    // downloaded ones.
                    mData.setLangCode(dbData.getLangCode());

                    LogWrapper.i(LOG_TAG, "DataStatus : " + dbData.getDataStatus());
                    // Status 0 is what the list loader writes for a list-only row, so the detail
                    // is written without a date check and the status moves to 1.
                    if (dbData.getDataStatus() == 0) {//詳細データが未取得の状態(日付比較自体不可)
                        LogWrapper.i(LOG_TAG, "DataStatus is 0. setDetail");
                        srdHelper.setStamprallyInfo(mData, true);
                        srdHelper.setDataStatus(mData, 1);
                    } else if (dbData.getDataStatus() == 1){
                        // Status 1 means a detail was stored before; it is rewritten only when
                        // isBeforeStamprally returns true for the downloaded update date and ID,
                        // and otherwise the stored row is left as it is.
                        LogWrapper.i(LOG_TAG, "DataStatus is 1. date comparing");
                        //日付比較
                        if (srdHelper.isBeforeStamprally(mData.getUpdateDate(), mData.getStamprallyId())) {
                            LogWrapper.i(LOG_TAG, "update");
                            srdHelper.setStamprallyInfo(mData, true);
                            srdHelper.setDataStatus(mData, 1);
                        }else{
                            LogWrapper.i(LOG_TAG, "no update");
                        }
                    }else{
                        // Any other status value is treated like a missing detail: the row is
                        // overwritten and the status is set to 1.
                        srdHelper.setStamprallyInfo(mData, true);
                        srdHelper.setDataStatus(mData, 1);
                    }
                }

                // ログ出力
                dispStamprallyDetailLog(srdHelper);

            }catch (Exception e) {
                //例外処理
                rtn = 12;
            }
        }
        return rtn;
    }

    /**
     * Does nothing unless LogWrapper.isLog() is true. It logs the downloaded bean from getValue
     * and then the stored row read back with the second argument true, so the two can be compared
     * after the write. It runs inside dataProcessing's try block, so an exception here also makes
     * dataProcessing return 12.
     */
    private void dispStamprallyDetailLog(StamprallyDataHelper _srdHelper){
        if (LogWrapper.isLog()) {
            // データ取得・表示を行う（動作確認用）
            StamprallyInfoBean data = getValue();
            LogWrapper.i(LOG_TAG, "getValue");
            // dataProcessing reaches this method only when mData is not null, so this branch is
            // not taken from that caller.
            if (data == null) {
                LogWrapper.e(LOG_TAG, "dataList == null");
            } else {
                LogWrapper.i(LOG_TAG, "stamprally detail");
                LogWrapper.i(LOG_TAG, "stamprally detail Id : " + data.getStamprallyId());
                LogWrapper.i(LOG_TAG, "stamprally detail name : " + data.getName());

                ArrayList<StamprallyImageBean> imageList = data.getStamprallyImageList();
                // The downloaded image, checkpoint and custom-field lists are read without a null
                // check, so the parser must supply lists; a null list throws and dataProcessing
                // returns 12.
                for (int index = 0; index < imageList.size(); index++) {
                    StamprallyImageBean stamplallyImage = imageList.get(index);
                    LogWrapper.i(LOG_TAG, "stamprally detail detail Image : " + stamplallyImage.getImage());
                    LogWrapper.i(LOG_TAG, "stamprally detail detail Disp Order : " + stamplallyImage.getDispOrder());
                }

                LogWrapper.i(LOG_TAG, "stamprally detail summary : " + data.getSummary());
                LogWrapper.i(LOG_TAG, "stamprally detail DispOrder : " + data.getDispOrder());
                LogWrapper.i(LOG_TAG, "stamprally detail valid start : " + data.getValidStart());
                LogWrapper.i(LOG_TAG, "stamprally detail valid end : " + data.getValidEnd());
                LogWrapper.i(LOG_TAG, "stamprally detail area : " + data.getArea());
                LogWrapper.i(LOG_TAG, "stamprally detail indication : " + data.getIndication());
                ArrayList<CheckpointBean> checkPointList = data.getRelStampCheckList();
                for (int index = 0; index < checkPointList.size(); index++) {
                    CheckpointBean checkpoint = checkPointList.get(index);
                    LogWrapper.i(LOG_TAG, "stamprally detail checkpoint spot Id : " + checkpoint.getSpotId());
                    LogWrapper.i(LOG_TAG, "stamprally detail checkpoint spot Disp Order : " + checkpoint.getDispOrder());
                    LogWrapper.i(LOG_TAG, "stamprally detail checkpoint spot Name : " + checkpoint.getSpotName());
                    LogWrapper.i(LOG_TAG, "stamprally detail checkpoint spot Image : " + checkpoint.getImage());
                    LogWrapper.i(LOG_TAG, "stamprally detail checkpoint spot Update Date : " + checkpoint.getUpdateDate());
                }
                LogWrapper.i(LOG_TAG, "stamprally detail Hashtag : " + data.getHashtag());

                ArrayList<StamprallyCustomfieldBean> customList = data.getStamprallyCustomfieldList();
                for (int index = 0; index < customList.size(); index++) {
                    StamprallyCustomfieldBean custom = customList.get(index);
                    LogWrapper.i(LOG_TAG, "stamprally detail custom spot DispOrder : " + custom.getDispOrder());
                    LogWrapper.i(LOG_TAG, "stamprally detail custom spot Style : " + custom.getStyle());
                    LogWrapper.i(LOG_TAG, "stamprally detail custom spot Title : " + custom.getTitle());
                    LogWrapper.i(LOG_TAG, "stamprally detail custom spot Description : " + custom.getDescription());
                    LogWrapper.i(LOG_TAG, "stamprally detail custom spot Image : " + custom.getImage());
                }
                LogWrapper.i(LOG_TAG, "stamprally detail data status : " + data.getDataStatus());
                LogWrapper.i(LOG_TAG, "stamprally detail update date : " + data.getUpdateDate());

                // Read after the write above, so the logged values are what the store now holds
                // for this ID.
                StamprallyInfoBean dbData = _srdHelper.getStamprallyInfo(data.getStamprallyId(), true);

                LogWrapper.i(LOG_TAG, "db stamprally detail");
                LogWrapper.i(LOG_TAG, "db stamprally detail Id : " + dbData.getStamprallyId());
                LogWrapper.i(LOG_TAG, "db stamprally detail name : " + dbData.getName());

                ArrayList<StamprallyImageBean> dbimageList = dbData.getStamprallyImageList();
                if (dbimageList == null || dbimageList.size() < 0) {
                    LogWrapper.i(LOG_TAG, "dbimageList == null or dbimageList.size() < 0 : " + dbimageList);
                } else {
                    LogWrapper.i(LOG_TAG, "dbimageList.size() : " + dbimageList.size());
                }

                // The stored image list may be null, so the loop is guarded; the size line above
                // logs the null itself.
                if (dbimageList != null) {
                    for (int index = 0; index < dbimageList.size(); index++) {
                        StamprallyImageBean stamplallyImage = dbimageList.get(index);
                        LogWrapper.i(LOG_TAG, "db stamprally detail detail Image : " + stamplallyImage.getImage());
                        LogWrapper.i(LOG_TAG, "db stamprally detail detail Disp Order : " + stamplallyImage.getDispOrder());
                    }
                }

                LogWrapper.i(LOG_TAG, "db stamprally detail summary : " + dbData.getSummary());
                LogWrapper.i(LOG_TAG, "db stamprally detail DispOrder : " + dbData.getDispOrder());
                LogWrapper.i(LOG_TAG, "db stamprally detail valid start : " + dbData.getValidStart());
                LogWrapper.i(LOG_TAG, "db stamprally detail valid end : " + dbData.getValidEnd());
                LogWrapper.i(LOG_TAG, "db stamprally detail area : " + dbData.getArea());
                LogWrapper.i(LOG_TAG, "db stamprally detail indication : " + dbData.getIndication());
                ArrayList<CheckpointBean> dbcheckPointList = dbData.getRelStampCheckList();

                if (dbcheckPointList == null || dbcheckPointList.size() < 0) {
                    LogWrapper.i(LOG_TAG, "dbcheckPointList == null or dbcheckPointList.size() < 0 : " + dbcheckPointList);
                } else {
                    LogWrapper.i(LOG_TAG, "dbcheckPointList.size() : " + dbcheckPointList.size());
                }

                // Same guard for the stored checkpoint list before iterating it.
                if (dbcheckPointList != null) {
                    for (int index = 0; index < dbcheckPointList.size(); index++) {
                        CheckpointBean checkpoint = dbcheckPointList.get(index);
                        LogWrapper.i(LOG_TAG, "db stamprally detail checkpoint spot Id : " + checkpoint.getSpotId());
                        LogWrapper.i(LOG_TAG, "db stamprally detail checkpoint spot Disp Order : " + checkpoint.getDispOrder());
                        LogWrapper.i(LOG_TAG, "db stamprally detail checkpoint spot Name : " + checkpoint.getSpotName());
                        LogWrapper.i(LOG_TAG, "db stamprally detail checkpoint spot Image : " + checkpoint.getImage());
                        LogWrapper.i(LOG_TAG, "db stamprally detail checkpoint spot Update Date : " + checkpoint.getUpdateDate());
                    }
                }
                LogWrapper.i(LOG_TAG, "db stamprally detail Hashtag : " + dbData.getHashtag());

                ArrayList<StamprallyCustomfieldBean> dbcustomList = dbData.getStamprallyCustomfieldList();
                // The stored custom-field list is iterated without the null guard the image and
                // checkpoint lists get.
                for (int index = 0; index < dbcustomList.size(); index++) {
                    StamprallyCustomfieldBean custom = dbcustomList.get(index);
                    LogWrapper.i(LOG_TAG, "db stamprally detail custom spot DispOrder : " + custom.getDispOrder());
                    LogWrapper.i(LOG_TAG, "db stamprally detail custom spot Style : " + custom.getStyle());
                    LogWrapper.i(LOG_TAG, "db stamprally detail custom spot Title : " + custom.getTitle());
                    LogWrapper.i(LOG_TAG, "db stamprally detail custom spot Description : " + custom.getDescription());
                    LogWrapper.i(LOG_TAG, "db stamprally detail custom spot Image : " + custom.getImage());
                }
                LogWrapper.i(LOG_TAG, "db stamprally detail data status : " + dbData.getDataStatus());
                // The stored update date is what isBeforeStamprally compares against on the next
                // run.
                LogWrapper.i(LOG_TAG, "db stamprally detail update date : " + dbData.getUpdateDate());
            }
        }
    }
}
