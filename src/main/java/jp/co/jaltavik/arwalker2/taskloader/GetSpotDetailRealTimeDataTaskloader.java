/*
 * Fetches the live view and favorite counts for one spot. processOnLine builds a request URL from
 * the end-user ID and the spot ID, downloads the JSON and parses it. After a valid parse it passes
 * the bean to dataProcessing, which stamps the spot ID onto it and returns the code that
 * processOnLine returns. getValue exposes that bean afterwards, and nothing here writes to the
 * local store.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotDetailRealTimeBean;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.SpotDetailRealTimeDataParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class GetSpotDetailRealTimeDataTaskloader extends UtilTaskloader {

    // ----------------------------------------
    // Constants
    // ----------------------------------------
    private static final String LOG_TAG = GetSpotDetailRealTimeDataTaskloader.class.getSimpleName();
    protected final int taskLoaderID        = 203;

    // ----------------------------------------
    // Use-Properties
    // ----------------------------------------
    private String mSpotId         = null;
    private SpotDetailRealTimeBean mData          = null;

    // ----------------------------------------
    // Methods
    // ----------------------------------------
    public GetSpotDetailRealTimeDataTaskloader(Context context, String SpotId) {
        // The context is also kept in mContext because URL building, the download, the parser and
        // dataProcessing all read it from there.
        super(context);
        mContext = context;
        mSpotId = SpotId;
    }

    public void setTargetUrl(){
	LogWrapper.d(LOG_TAG, "setParameter");
    }
    
    @Override
    public SpotDetailRealTimeBean getValue() {
        return mData;
    }

    @Override
    public int getTaskLoaderID() {
        // Returns the literal 203 rather than reading the taskLoaderID field; both hold the same
        // value.
        return 203;
    }
    
    /**
     * task process when network is online.
     */
    @Override
    protected int processOnLine() {
	LogWrapper.d(LOG_TAG, "processOnLine");
       
	// Starts at 6 and stays 6 whenever parsing does not report SUCCESS_PARSE or validation is not
	// 0. Only an empty download (5) or a completed dataProcessing call replaces it.
	int retCode = 6;
            
        // create request URL
        String requestUrl = TaskRequestUrlFactory.createUrlGetSpotDetailRealTimeData(mContext, UserInfoFetcher.fetchEnduserID(mContext),mSpotId);

        // request spot detail real time data string
        String responseSpotDetailRealTimeDataStr = JsonDownloader.downloadJsonString(mContext, requestUrl);

        // response check
        if (TextUtils.isEmpty(responseSpotDetailRealTimeDataStr)) {
            retCode = 5;
        } else {
            // response parse
            SpotDetailRealTimeDataParser spotDetailRealTimeDataParser = new SpotDetailRealTimeDataParser(mContext, responseSpotDetailRealTimeDataStr);
            String parseResult = spotDetailRealTimeDataParser.getErrorCode();
            // resultData is set from the parser before any success check, so the superclass field
            // carries the parser's result even when parsing or validation fails.
            resultData = spotDetailRealTimeDataParser.getResultData();

            // parse result check
            // "parse failed" is treated as fail.
            if (parseResult.equals("SUCCESS_PARSE")) {
                LogWrapper.d(LOG_TAG, "parse succeed.");

                // contents validate check
                if (spotDetailRealTimeDataParser.contentValidate() == 0) {
                    LogWrapper.d(LOG_TAG, "validate OK");

                    // parse value check
                    mData = spotDetailRealTimeDataParser.getParseValue();

                    // data processing
                    retCode = dataProcessing();

                } else {
                    LogWrapper.d(LOG_TAG, "parser.validate():" + spotDetailRealTimeDataParser.contentValidate());
                }

            } else {
                LogWrapper.d(LOG_TAG, "parse failed :" + parseResult);
            }
        }

        return retCode;
    }
    
    /**
     * task process for data processing after network access.
     */
    @Override
    protected int dataProcessing() {
        int retCode;

        if (mData == null) {
            // Reached when getParseValue returned null after a valid parse.
            retCode = 9;
        } else {
            // The spot ID from the constructor overwrites whatever the bean holds, so getValue
            // always returns a bean tagged with the requested ID.
            mData.setSpotId(mSpotId);

            // log
            dispSpotRealTimeDatalLog();

            retCode = 0;
        }

        return retCode;
    }
    
    /**
     * Display Spot Real-Time-Data Data
     */

    private void dispSpotRealTimeDatalLog() {

        // All logging is skipped unless LogWrapper.isLog() is true, and it never changes the
        // return code.
        if (LogWrapper.isLog()) {
            // log
            SpotDetailRealTimeBean _data = getValue();
            LogWrapper.i(LOG_TAG, "getValue");

            if (_data == null) {
                LogWrapper.e(LOG_TAG, "data == null");
            } else {
                LogWrapper.i(LOG_TAG, "real time data");
                LogWrapper.i(LOG_TAG, "real time data SpotId: " + _data.getSpotId());
                LogWrapper.i(LOG_TAG, "real time data ViewCount: " + _data.getViewCount());
                LogWrapper.i(LOG_TAG, "real time data FavoriteCount: " + _data.getFavoriteCount());
            }
        }
	}
        
}
