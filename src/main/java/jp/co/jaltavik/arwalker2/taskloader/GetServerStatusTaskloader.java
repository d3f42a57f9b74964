/*
 * Checks the server status endpoint and compares the app version the server reports with the
 * version built into this code. processOnLine downloads the JSON and turns each server access
 * exception into its own return code. It then parses the status and version into mServerStatus and
 * mAppVersion and calls dataProcessing, which returns 8 when the server's version is newer.
 * Callers read the results through getServerStatus and getAppVersion, because getValue always
 * returns null.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.datasource.jsonparser.ServerStatusParser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessBadRequestException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessInternalServerErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessRequestTimeoutException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class GetServerStatusTaskloader extends UtilTaskloader
{
    //LOG_TAG
    private static final String LOG_TAG = GetServerStatusTaskloader.class.getSimpleName();

    /** TaskLoader ID */
	protected final int taskLoaderID = 10;
	/** サーバーステータス */
	private int mServerStatus = 0;
    /** AppVersion */
    private int mAppVersion = 0;


	/**
     * コンストラクタ
     *
     * @param pContext コンテキスト
     */
	public GetServerStatusTaskloader(final Context pContext)
	{
		super(pContext);
		this.mContext = pContext;
	}

    /**
     * Only logs; the URL is built inside processOnLine.
     */
    public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
	}

	@Override
    public Object getValue() {
		// Always null; the results come from getServerStatus and getAppVersion instead.
		return null;
	}

    @Override
    public int getTaskLoaderID() {
        return this.taskLoaderID;
    }

    public int getServerStatus(){
        return this.mServerStatus;
    }

    public int getAppVersion(){
        return this.mAppVersion;
    }

    @Override
    protected int processOnLine() {

        LogWrapper.d(LOG_TAG, "processOnLine");
        int rtn = 0;

        // JSON文字列を取得
        //----------------------------------------
        //処理開始
        //----------------------------------------
        String jsonString = null;
        String url = TaskRequestUrlFactory.createUrlCheckServerStatus(this.mContext);
        try{
            // Each server access exception maps to a code: 400 to 15, a 408 and a connection
            // timeout both to 4, 500 to 16, and any other to 2. All of them return early and leave
            // both fields unchanged.
            jsonString = JsonDownloader.getJsonStringHttpStatus(this.mContext, url);
        }catch(ServerAccessBadRequestException e){
            // 400エラー
            return 15;
        }catch(ServerAccessRequestTimeoutException e){
            // 408エラー
            return 4;
        }catch(ServerAccessInternalServerErrorException e){
            // 500エラー
            return 16;
        }catch(ServerAccessTimeoutException e){
            // 通信タイムアウトエラー
            return 4;
        }catch(ServerAccessErrorException e){
            // その他のエラー
            return 2;
        }

        // A null or empty body gives 5.
        if(TextUtils.isEmpty(jsonString)){
            //通信失敗（レスポンス0byte等）
        	rtn = 5;
        }else{
            ServerStatusParser parser = new ServerStatusParser(mContext, jsonString);
            String errorCode = parser.getErrorCode();
            // resultData is stored before the success check, so the server's error details survive
            // a failed parse.
            this.resultData = parser.getResultData();      //サーバー側のエラー原因保持

            if (errorCode.equals("SUCCESS_PARSE")) {
                // パース成功
                LogWrapper.d(LOG_TAG, "parse succeed.");

                //パース成功時、中身のチェックをする
                if (parser.contentValidate() == 0) {
                    //中身のバリデーション成功
                    LogWrapper.d(LOG_TAG, "validate OK");

                    // ServerStatus
                    this.mServerStatus = parser.getServerStatus();

                    // AppVersion
                    this.mAppVersion = parser.getAppVersion();

                    //データ処理
                    int dataRtn = this.dataProcessing();
                    // Only a non-zero result replaces rtn, so a successful run keeps 0.
                    if(dataRtn != 0){
                        rtn = dataRtn;
                    }
                } else {
                    //中身のバリデーション失敗
                    LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
                    // Validation failure gives 6, the same code as a parse failure.
                    rtn = 6;
                }
            } else {
                //パース失敗
                LogWrapper.d(LOG_TAG, "parse failed :" + errorCode);
                rtn = 6;
            }
        }
        return rtn;
    }

	@Override
	protected int dataProcessing() {

        int rtn = 0;

        // 今のアプリバージョン
        int currentVersion = Integer.parseInt("2");

        // サーバー側のバージョンが新しい場合
        if(this.mAppVersion > currentVersion){
            rtn = 8;
        }

		return rtn;
	}
}
