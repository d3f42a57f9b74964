/*
 * Downloads one page of the stamp rally list for the current end user, merges each entry into the
 * local store, then downloads and stores the detail of every ID the parser marks for update.
 * setParameter switches the loader to paging mode with a next-page URL; without it the first page
 * is built from the end-user ID. On the first page, a valid response or NO_DATA hides every stored
 * course first, and list processing then clears the hidden flag for each returned course that
 * needs no rewrite. The detail loop checks the network again before each request and stops at the
 * first nonzero code, which processOnLine returns.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailParser;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyListParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * スタンプラリーリスト取得タスクローダー
 */
public class GetStamprallyListTaskloader extends UtilTaskloader {

    private static final String LOG_TAG = GetStamprallyListTaskloader.class.getSimpleName();

    // TaskLoaderID
    protected final int taskLoaderID = 300;
    // ListView用データリスト
    private ArrayList<StamprallyInfoBean> mStampListData = null;
    // 詳細データ
    private StamprallyInfoBean mStampData = null;
    // 次データ取得有無
    private boolean mIsNextLoad = false;
    // 次データ取得用URL
    private String mNextLoadUrl = null;
    // 更新対象取得用ID配列
    private String[] mUpdateTargetId;


    public GetStamprallyListTaskloader(Context context) {
        super(context);
    }


    /**
     * 次データ取得用URLを受け取ります。空の場合は通常取得となります。
     *
     * @param _setobj 次データ取得用URL
     */
    @Override
    public void setParameter (String _setobj){
        LogWrapper.d(LOG_TAG, "setParameter");
        // Null or empty leaves the loader in first-page mode. mIsNextLoad is never cleared in this
        // class, and mNextLoadUrl is replaced by the parser's next URL after each valid page.
        if (!TextUtils.isEmpty(_setobj)) {
            mNextLoadUrl = _setobj;
            mIsNextLoad = true;
        }
    }


    /**
     * 非同期処理の結果を返却します。
     *
     * @return 処理結果
     */
    @Override
    public ArrayList<StamprallyInfoBean> getValue() {
        // Null before processOnLine runs, an empty list when the download is empty or parsing or
        // validation fails, and the parsed list after a valid response.
        return mStampListData;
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
     * getNextDataUrl
     *
     * @return getNextDataUrl
     */
    @Override
    public String getNextDataUrl() {
        // Holds the URL given to setParameter (or null) until a valid page is parsed, then
        // whatever parser.getNextDataUrl() returned.
        return mNextLoadUrl;
    }


    /**
     * ネットワークに接続できる環境の場合に実行される処理です。
     * 処理の実態はプロセスメソッドに持ち、本メソッドはプロセスメソッドへの橋渡しとします。
     *
     * @return 処理結果コード
     */
    @Override
    protected int processOnLine() {
        // Codes returned: 0 when all steps succeed, 3 when the network is lost before a detail
        // request, 5 for an empty download, 6 for a parse or validation failure, 9 for no data and
        // 12 when a store write throws.
        LogWrapper.d(LOG_TAG, "processOnLine");

        //スタンプラリーリストデータ取得・更新
        int rtn = getStamprallyListData();

        //スタンプラリー更新チェックが付いているデータの詳細を取得する。
        if( rtn == 0 && mUpdateTargetId.length > 0 ){
            // rtn is 0 only after the valid branch assigned mUpdateTargetId, so the length test
            // reads a value set in this run. For targets {"A","B"}, if A's detail returns 9, B is
            // never requested and 9 is returned.
            for (String data : mUpdateTargetId){
                //ネットワーク接続状態の再チェック
                if( Util.getNetworkState(mContext) == false ) {
                    //ネットワーク接続無しの場合
                    return 3;
                }
                // Each call reuses mStampData, so after the loop it holds the last detail
                // requested.
                rtn = getStamprallyDetailData(data);
                if(rtn != 0) {//エラーが返って来た場合
                    break;
                }
            }
        }

        return rtn;
    }


    /**
     * スタンプラリーリストデータ取得・更新
     */
    private int getStamprallyListData(){
        // Stays 6 for an unrecognised parse code or a failed validation; hiding is skipped in both
        // cases.
        int rtn = 6;

        // リターン用インスタンス生成
        mStampListData = new ArrayList<>();

        // URL設定
        String url = "";
        // For a first-page load, every stored course is hidden once a valid response arrives.
        // Courses present in the response are unhidden in stampListDataProcessing, so courses the
        // server no longer returns stay hidden.
        if(!mIsNextLoad){//通常取得様URLを設定
            LogWrapper.i(LOG_TAG, "normal load");
            url = TaskRequestUrlFactory.createUrlStamprallyList(mContext, UserInfoFetcher.fetchEnduserID(mContext));
        }else if( mIsNextLoad && !TextUtils.isEmpty(mNextLoadUrl)){//pagingURLを設定
            LogWrapper.i(LOG_TAG, "next load");
            url = mNextLoadUrl;
        }

        // json取得
        String result = JsonDownloader.downloadJsonString(mContext, url);
        // An empty download returns 5 before any hiding, so stored courses keep their visibility.
        if (TextUtils.isEmpty(result)){
            rtn = 5;
            return rtn;
        }else{
            // データ整形
            StamprallyListParser parser = new StamprallyListParser(mContext, result);
            // パース ・・・エラーコードを取得してみる。
            String returnCode = parser.getErrorCode();

            // Taken before the switch, so resultData is filled for every parse code, including
            // failures.
            resultData = parser.getResultData();

            switch (returnCode) {
                case "SUCCESS_PARSE":
                    LogWrapper.d(LOG_TAG, "parse succeed.");
                    // Either of the two accepted validation codes lets the page through.
                    if (parser.contentValidate() == 0 || parser.contentValidate() == 55555) {
                        LogWrapper.d(LOG_TAG, "validate OK");
                        // Update targets, list data and the next URL are all captured before any
                        // store write, so a later exception in processing still leaves
                        // getNextDataUrl current.
                        mUpdateTargetId = parser.getUpdateTarget();
                        mStampListData = parser.getParseValue();
                        mNextLoadUrl = parser.getNextDataUrl();
                        // Hiding must come before stampListDataProcessing, because that method
                        // clears the hidden flag per course and would otherwise be undone.
                        hideAllCoursesOnFirstLoad();
                        // リストデータ処理
                        rtn = stampListDataProcessing();
                    } else {//バリデーションNG
                        LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
                    }
                    break;
                case "NO_DATA":
                    LogWrapper.d(LOG_TAG, "no data :" + returnCode);
                    // NO_DATA on the first page hides every stored course, since the server
                    // returned none; on a later page nothing is hidden. Either way the code is 9.
                    hideAllCoursesOnFirstLoad();
                    rtn = 9;
                    break;
                default:
                    // Any other parser code leaves rtn at 6 and hides nothing.
                    LogWrapper.d(LOG_TAG, "parse failed :" + returnCode);
            }
        }
        return rtn;
    }

    /**
     * 次ページ取得ではない場合、UPDATEが付いていないので全コースを非表示に更新する(すべてに対して実施)
     */
    private void hideAllCoursesOnFirstLoad() {
        // Only first-page loads hide; a later page must not hide courses that earlier pages
        // already showed.
        if (!mIsNextLoad) {
            new StamprallyDataHelper(mContext).setHiddenAllCourse();
        }
    }

    /**
     * スタンプラリー詳細データ取得・更新
     */
    private int getStamprallyDetailData(String _id){
        int rtn = 6;

        // リターン用インスタンス生成
        mStampData = new StamprallyInfoBean();

        // URL設定
        String url = TaskRequestUrlFactory.createUrlGetStamprallyDetail(mContext, UserInfoFetcher.fetchEnduserID(mContext), _id);

        // json取得
        String result = JsonDownloader.downloadJsonString(mContext, url);
        // An empty detail download returns 5, which stops the update loop in processOnLine.
        if (TextUtils.isEmpty(result)){
            rtn = 5;
            return rtn;
        }else{
            // データ整形
            StamprallyDetailParser parser = new StamprallyDetailParser(mContext, result);
            // パース ・・・エラーコードを取得してみる。
            String returnCode = parser.getErrorCode();

            // Filled for every parse code, so after the loop resultData holds the last detail
            // response parsed.
            resultData = parser.getResultData();

            if (returnCode.equals("SUCCESS_PARSE")) {
                LogWrapper.d(LOG_TAG, "parse succeed.");
                if (parser.contentValidate() == 0) {
                    LogWrapper.d(LOG_TAG, "validate OK");
                    mStampData = parser.getParseValue();
                    // 詳細データ処理
                    rtn = stampDetailDataProcessing();
                } else {//バリデーションNG
                    LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
                }
            } else {
                LogWrapper.d(LOG_TAG, "parse failed :" + returnCode);
                // NO_DATA maps to 9; any other failed parse code leaves 6. Both stop the update
                // loop.
                if (returnCode.equals("NO_DATA")) {
                    rtn = 9;
                }
            }
        }
        return rtn;
    }

    /**
     * スタンプラリーリスト取得
     */
    private int stampListDataProcessing(){
        // Returns 0 when every entry is merged, 9 when the parser gave no list, and 12 at the
        // first exception; entries merged before that exception stay written.
        int rtn = 0;

        if( mStampListData == null || mStampListData.size() < 0 ){
            rtn = 9;
        }else{
            // リモートDB管理用ヘルパーの生成
            StamprallyDataHelper srdHelper = new StamprallyDataHelper(mContext);

            // 登録処理 (データ存在判定 : データ無→追加、一致→無視、日付未来→更新)
            try {
                for (StamprallyInfoBean data : mStampListData){
                    StamprallyInfoBean dbData = srdHelper.getStamprallyInfo(data.getStamprallyId(), false);
                    // A new ID is stored with list fields only (second argument false), its first
                    // image and status 0, so the detail step later writes the full detail without
                    // a date check. The date comparison below still runs for it.
                    if (dbData == null) {//初回
                        LogWrapper.i(LOG_TAG, "dbData == null. setDetail");
                        LogWrapper.i(LOG_TAG, "update");
                        srdHelper.setStamprallyInfo(data, false);
                        // Reads the first image unchecked, so every list entry must carry at least
                        // one image; an empty list throws and the remaining entries are skipped
                        // with code 12.
                        StamprallyImageBean image = data.getStamprallyImageList().get(0);
                        srdHelper.setImage(data.getStamprallyId(), image);
                        //ステータス
                        srdHelper.setDataStatus(data, 0);
                    }

                    //日付比較
                    if (srdHelper.isBeforeStamprally(data.getUpdateDate(), data.getStamprallyId())) {
                        // A newer server date rewrites the list fields and first image and resets
                        // the status to 0, so the next detail merge writes the detail without a
                        // date check.
                        LogWrapper.i(LOG_TAG, "update");
                        srdHelper.setStamprallyInfo(data, false);
                        StamprallyImageBean image = data.getStamprallyImageList().get(0);
                        srdHelper.setImage(data.getStamprallyId(), image);
                        //ステータス
                        srdHelper.setDataStatus(data, 0);
                    } else {
                        // 再表示のためのフラグ設定
                        srdHelper.setHiddenFlag(data.getStamprallyId(), 0);
                        //ディスプレイオーダー設定
                        srdHelper.updateDispOrder(data.getStamprallyId(), data.getDispOrder());
                        // This branch clears the hidden flag set by hideAllCoursesOnFirstLoad and
                        // copies the server's display order, even when nothing else changes.
                        LogWrapper.i(LOG_TAG, "no update");
                    }
                }
            } catch (Exception e) {
                //例外処理
                rtn = 12;
            }
        }
        return rtn;
    }

    /**
     * スタンプラリー詳細データ取得・更新
     */
    private int stampDetailDataProcessing(){
        // Same status rules as the detail loader's merge, applied to mStampData, without the
        // logging step.
        int rtn = 0;

        if( mStampData == null ){
            rtn = 9;
        }else{
            // リモートDB管理用ヘルパーの生成
            StamprallyDataHelper srdHelper = new StamprallyDataHelper(mContext);
            // 登録処理 (データ存在判定 : データ無→追加、一致→無視、日付未来→更新)
            try {
                // The stored row is looked up by the downloaded ID, so an entry in mUpdateTargetId
                // that the server answers under another ID updates that other row.
                StamprallyInfoBean dbData = srdHelper.getStamprallyInfo(mStampData.getStamprallyId(), false);
                if (dbData == null) {//初回
                    srdHelper.setStamprallyInfo(mStampData, true);
                    //ステータス
                    srdHelper.setDataStatus(mStampData, 1);
                } else {
                    //以前のデータから引き継ぐデータ
                    mStampData.setDispOrder(dbData.getDispOrder());
                    // Copied before any write, so the display order set by the list merge and the
                    // stored language code survive the detail write.
                    mStampData.setLangCode(dbData.getLangCode());

                    LogWrapper.i(LOG_TAG, "DataStatus : " + dbData.getDataStatus());
                    // Status 0 comes from the list merge above; the detail is written without a
                    // date check and the status becomes 1.
                    if (dbData.getDataStatus() == 0) {//詳細データが未取得の状態(日付比較自体不可)
                        LogWrapper.i(LOG_TAG, "DataStatus is 0. setDetail");
                        srdHelper.setStamprallyInfo(mStampData, true);
                        //ステータス
                        srdHelper.setDataStatus(mStampData, 1);
                    } else if (dbData.getDataStatus() == 1){
                        // With status 1 the detail is rewritten only when isBeforeStamprally
                        // returns true; otherwise nothing is written and the code stays 0.
                        LogWrapper.i(LOG_TAG, "DataStatus is 1. date comparing");
                        //日付比較
                        if (srdHelper.isBeforeStamprally(mStampData.getUpdateDate(), mStampData.getStamprallyId())) {
                            LogWrapper.i(LOG_TAG, "update");
                            srdHelper.setStamprallyInfo(mStampData, true);
                            //ステータス
                            srdHelper.setDataStatus(mStampData, 1);
                        }else{
                            LogWrapper.i(LOG_TAG, "no update");
                        }
                    }else{
                        // Any other status is overwritten with the downloaded detail and set to 1.
                        srdHelper.setStamprallyInfo(mStampData, true);
                        //ステータス
                        srdHelper.setDataStatus(mStampData, 1);
                    }
                }

            } catch (Exception e) {
                //例外処理
                rtn = 12;
            }
        }
        // A nonzero value here ends the update loop in processOnLine and becomes its result.
        return rtn;
    }
}
