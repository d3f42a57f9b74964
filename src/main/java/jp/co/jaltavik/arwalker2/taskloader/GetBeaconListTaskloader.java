/*
 * Fetches the push beacon list as JSON from a URL built by TaskRequestUrlFactory, parses and
 * validates it, and hands the result to PushBeaconInfoDataHelper to store. processOnLine maps each
 * HTTP failure to its own result code. It fills mPushBeaconInfoList only after a successful parse
 * and validation, and then calls dataProcessing, whose return value becomes the result of the run.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PushBeaconInfoDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.GetPushBeaconInfoParser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessBadRequestException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessInternalServerErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessRequestTimeoutException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * ビーコン情報取得のタスクローダー
 *
 */
public class GetBeaconListTaskloader extends UtilTaskloader {

    /** Log タグ文字列 */
    private static final String TAG = GetBeaconListTaskloader.class.getSimpleName();

    /** タスクID */
    protected final int taskLoaderID = 11;

    /**
     * Replaced by an empty list at the start of every online run; getValue returns it to callers,
     * and dataProcessing passes it to the helper.
     */
    private List<PushBeaconInfoBean> mPushBeaconInfoList;

    /**
     * コンストラクタ
     */
    public GetBeaconListTaskloader(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * パラメータ設定
     *
     */
    public void setTargetUrl() {
        // Only logs; the URL is built inside processOnLine.
        LogWrapper.d(TAG, "setParameter");
        return;
    }

    /**
     * ビーコン情報を取得
     * 
     * @return List : ビーコン情報リスト
     */
    @Override
    public List<PushBeaconInfoBean> getValue() {
        return mPushBeaconInfoList;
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
     * オンライン時の制御処理
     * 
     * @return int : 行動指定
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(TAG, "processOnLine");

        // Code 6 remains when parsing or validation fails.
        int rtn = 6;

        mPushBeaconInfoList = new ArrayList<PushBeaconInfoBean>();

        String url = TaskRequestUrlFactory.createUrlPushBeaconInfo(mContext);
        String json;

        try {
            // HTTP接続
            json = JsonDownloader.getJsonStringHttpStatus(mContext, url);
        } catch (ServerAccessBadRequestException e) {
            // Each HTTP failure returns its own code: 15 for a bad request, 4 for both request
            // timeout and connection timeout, 16 for an internal server error, and 2 for any other
            // server access error. The list stays empty in every one of these cases.
            return 15;
        } catch (ServerAccessRequestTimeoutException e) {
            return 4;
        } catch (ServerAccessInternalServerErrorException e) {
            return 16;
        } catch (ServerAccessTimeoutException e) {
            return 4;
        } catch (ServerAccessErrorException e) {
            return 2;
        }

        // Jsonの取得に失敗
        if (TextUtils.isEmpty(json)) {
            // An empty or null body ends the run with 5 before parsing.
            return 5;
        } else {
            // Jsonのパース
            GetPushBeaconInfoParser parser = new GetPushBeaconInfoParser(mContext, json);
            String errorCode = parser.getErrorCode();
            // resultData is set before the success check, so it is available even when parsing
            // fails.
            resultData = parser.getResultData();

            // パースに成功
            if (errorCode.equals("SUCCESS_PARSE")) {
                LogWrapper.d(TAG, "parse success.");

                // validate
                if (parser.contentValidate() == 0) {
                    LogWrapper.d(TAG, "validate OK");
                    mPushBeaconInfoList = parser.getParseValue();

                    // ビーコン情報をDBに登録
                    rtn = dataProcessing();
                } else {
                    // The log line calls contentValidate a second time to show the failing code.
                    LogWrapper.d(TAG, "parser.validate():" + parser.contentValidate());
                }
            } else {
                LogWrapper.d(TAG, "parse failed:" + errorCode);
            }
        }

        return rtn;
    }

    /**
     * データ加工処理
     *
     * @return 行動指定
     */
    @Override
    protected int dataProcessing() {
        PushBeaconInfoDataHelper dataHelper = new PushBeaconInfoDataHelper(mContext);
        // The helper's return value is passed back unchanged as the result of the run.
        return dataHelper.updatePushBeaconData(mPushBeaconInfoList);
    }
}
