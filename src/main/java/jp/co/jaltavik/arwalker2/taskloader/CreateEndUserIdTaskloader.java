/*
 * Requests an end-user id from the server and stores it locally. processOnLine builds the request
 * URL, downloads JSON, and checks the parser's status and content validation. It then hands the
 * parsed UserInfoBean to dataProcessing, which writes it through UserInfoDataHelper and sets the
 * key_user_registered preference. The result is an integer code: 5 for an empty download, 6 for a
 * parse or validation failure, 9 when no bean was parsed, 12 when storing throws, and 0 on
 * success. getValue returns the parsed bean after a run.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.EndUserIdParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**<br>
 * エンドユーザーIDを取得して登録するTaskloader<br>
 *
 */
public class CreateEndUserIdTaskloader extends UtilTaskloader {

    /** ログ用TAG */
    private static final String LOG_TAG = CreateEndUserIdTaskloader.class.getSimpleName();

    /** データ格納保存用 */
    private UserInfoBean mUserInfo = null;

    /** このTaskloaderのID */
    protected final int taskLoaderID;

    /**<br>
     * @param context is Context<br>
     */
    public CreateEndUserIdTaskloader(Context context) {
        super(context);

        // This field and getTaskLoaderID each hold 100 separately, so changing the ID means
        // changing both.
        taskLoaderID = 100;

        //	 コンテキスト設定
        mContext = context;
    }

    /**<br>
     *  setParameter<br>
     */
    public void setTargetUrl() {
        // Takes no arguments and only logs; the request URL is built inside processOnLine.
        LogWrapper.d(LOG_TAG, "setParameter");
    }

    /**<br>
     * <br>
     * getValue <br>
     */
    @Override
    public UserInfoBean getValue() {
        return mUserInfo;
    }
    /**<br>
     * @return taskLoaderID このTaskloaderのID<br>
     */
    @Override
    public  int getTaskLoaderID() {
        return 100;
    }

    /**<br>
     *  create a url<br>
     * <br>
     * @return createErrorCode error code<br>
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(LOG_TAG, "processOnLine");

        int createErrorCode = 5;

        // エンドユーザーID取得用URLを生成
        String url = TaskRequestUrlFactory.createUrlEndUserId(mContext);

        String jsonString = JsonDownloader.downloadJsonString(mContext, url);

        if (TextUtils.isEmpty(jsonString)) {
            return createErrorCode;
        }

        EndUserIdParser parser = new EndUserIdParser(mContext, jsonString);

        // 終了コード確認
        String retCode = parser.getErrorCode();

        // 処理部に移行
        resultData = parser.getResultData();

        // get json error.
        if (!retCode.equals("SUCCESS_PARSE")) {
            // resultData was already taken from the parser above, so it holds the parser's result
            // even when this failure code is returned.
            createErrorCode = 6;
            LogWrapper.d(LOG_TAG, "parse failed :" + retCode);
            return createErrorCode;
        }

        // get json success.
        LogWrapper.d(LOG_TAG, "parse succeed.");

        // 内容の検証
        if (parser.contentValidate() != 0) {
            createErrorCode = 6;
            LogWrapper.d(LOG_TAG, "parser.validate():" +  parser.contentValidate());
            return createErrorCode;
        }

        LogWrapper.d(LOG_TAG, "validate OK");

        // パーサー格納データ取得
        mUserInfo = parser.getParseValue();

        // mUserInfo is assigned before dataProcessing, which reads it; if the parser returns null,
        // the result is code 9.
        createErrorCode = dataProcessing();
        return createErrorCode;
    }

    /**
     * dataProcessing<br>
     * @return createErrorCode error code<br>
     */
    @Override
    protected int dataProcessing() {
        int createErrorCode = 9;

        // パーサー格納データ確認
        if (mUserInfo == null) {
            return createErrorCode;
        }

        // DB接続
        UserInfoDataHelper uidHelper = new UserInfoDataHelper(mContext);

        // テーブルの値を更新
        createErrorCode = 12;
        // 12 is preset so that an exception from setData, the log dump or the preference write
        // returns it; the registered flag is written only after setData completes.
        try {
            uidHelper.setData(mUserInfo);

            //　動作確認用
            dispUserInfoLog(uidHelper);

            // ユーザー登録フラグセット
            Util.setPreferences(mContext, "key_user_registered", true);

            createErrorCode = 0;
        } catch (Exception e) {
            return createErrorCode;
        }

        return createErrorCode;
    }

    /**
     * 取得、登録したユーザーIDをログに表示<br>
     * @param _uidHelper UserInfoDataHelper
     */
    private void dispUserInfoLog(UserInfoDataHelper _uidHelper) {

        // ログ出力が無効なら何もしない
        if (!(LogWrapper.isLog())) {
            // With logging off, neither the parsed bean nor a database read-back is touched.
            return;
        }

        // 取得した登録エンドユーザーID確認
        UserInfoBean data = getValue();
        LogWrapper.i(LOG_TAG, "getValue");
        if (data == null) {
            LogWrapper.e(LOG_TAG, "data == null");
            return;
        }

        // 取得したユーザーIDを表示
        LogWrapper.i(LOG_TAG, "userInfo");
        LogWrapper.i(LOG_TAG, "userInfo endUserId : " + data.getEnduserId());

        // Reading the row back after setData lets the log compare the parsed id with the stored
        // id.
        UserInfoBean dbData = _uidHelper.getData();
        if (dbData == null) {
            LogWrapper.e(LOG_TAG, "dbData == null");
            return;
        }

        // 保存したユーザーIDを取得して表示
        LogWrapper.i(LOG_TAG, "db userInfo");
        LogWrapper.i(LOG_TAG, "db userInfo endUserId : " + dbData.getEnduserId());
    }
}
