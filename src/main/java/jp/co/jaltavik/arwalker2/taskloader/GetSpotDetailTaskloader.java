/*
 * Downloads the full detail of one spot and merges it into the local store through SpotDataHelper.
 * processOnLine builds the request URL from the end-user ID and the spot ID, downloads the JSON
 * and parses it. On a valid parse it calls dataProcessing, whose code becomes the result.
 * dataProcessing uses the stored row's data status to decide whether to overwrite it, and every
 * write it makes ends by setting the status to 1. When logging is on, both the fetched bean and
 * the row read back from the store are dumped.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.SpotDetailParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class GetSpotDetailTaskloader extends UtilTaskloader {

    // ----------------------------------------
    // Constants
    // ----------------------------------------
    private static final String LOG_TAG = GetSpotDetailTaskloader.class.getSimpleName();
    // ID用とする
    protected final int taskLoaderID        = 202;
    // ----------------------------------------
    // Use-Properties
    // ----------------------------------------
    private SpotInfoBean mData          = null;
    private String mSpotId              = null;

    // ----------------------------------------
    // Methods
    // ----------------------------------------
    public GetSpotDetailTaskloader(Context context, String spotId) {
        super(context);
        // mContext is set here because URL building, the download, the parser and every
        // SpotDataHelper created below read it.
        mContext = context;
        mSpotId = spotId;
    }

    public void setTargetUrl(){
	LogWrapper.d(LOG_TAG, "setParameter");
    }
    
    @Override
    public SpotInfoBean getValue() {
        return mData;
    }

    @Override
    public int getTaskLoaderID() {
        return 202;
    }
    /**
     * Returns the spot ID given to the constructor, which can differ from the ID inside the parsed
     * bean that dataProcessing uses for database lookups.
     */
    public String getSpotId() {
        return mSpotId;
    }
    /**
     * task process when network is online.
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(LOG_TAG, "processOnLine");

        // 6 is returned when parsing or validation fails. An empty download replaces it with 5,
        // and on a valid parse dataProcessing's code replaces it.
        int retCode = 6;
        // mData gets a fresh empty bean at the start of every run. After a failed download, parse
        // or validation, getValue therefore returns this empty bean, not null and not the previous
        // run's data.
        mData = new SpotInfoBean();
        // create request URL
        String requestUrl = TaskRequestUrlFactory.createUrlGetSpot(mContext, UserInfoFetcher.fetchEnduserID(mContext), mSpotId );

        // request spot detail string
        String responseSpotDetailStr = JsonDownloader.downloadJsonString(mContext, requestUrl);

        // response check
        if (TextUtils.isEmpty(responseSpotDetailStr)) {
            retCode = 5;
        } else {
            // response parse
            SpotDetailParser spotDetailParser = new SpotDetailParser(mContext, responseSpotDetailStr);
            String parseResult = spotDetailParser.getErrorCode();
            // resultData is filled from the parser before the success check, so the superclass
            // field holds the parser's result even on failure.
            resultData = spotDetailParser.getResultData();

            // parse result check
            // "parse failed" is treated as fail.
            if (parseResult.equals("SUCCESS_PARSE")) {
                LogWrapper.d(LOG_TAG, "parse succeed.");

                // contents validate check
                if (spotDetailParser.contentValidate() == 0) {
                    LogWrapper.d(LOG_TAG, "validate OK");

                    // parse value check
                    mData = spotDetailParser.getParseValue();

                    // data processing
                    retCode = dataProcessing();

                } else {
                    LogWrapper.d(LOG_TAG, "parser.validate():" + spotDetailParser.contentValidate());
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
            retCode = 9;
        } else {
            // regist DB
            SpotDataHelper sdHelper = new SpotDataHelper(mContext);
            try {
                SpotInfoBean dbData = sdHelper.getDetail(mData.getSpotId());
                // No stored row for this spot, so the detail is written and then marked with
                // status 1.
                if(dbData == null){
                    LogWrapper.i(LOG_TAG, "dbData == null. setDetail");
                    sdHelper.setDetail(mData);
                    sdHelper.setDataStatus(mData, 1);
                } else {
                    
                    LogWrapper.i(LOG_TAG, "DataStatus : " + dbData.getDataStatus());
                    // A row at status 0 is always overwritten with the detail and moved to status
                    // 1. In this document, GetSpotListTaskloader stores list entries with status
                    // 0, so a spot first seen in a list gets its detail written on the first
                    // detail load.
                    if(dbData.getDataStatus() == 0){
                        LogWrapper.i(LOG_TAG, "DataStatus is 0. setDetail");
                        sdHelper.setDetail(mData);
                        sdHelper.setDataStatus(mData, 1);
                    } else if(dbData.getDataStatus() == 1) {
                        LogWrapper.i(LOG_TAG, "DataStatus is 1. date comparing");
                        // At status 1 the row is rewritten only when isBeforeSpot returns true for
                        // the fetched update date and spot ID. Otherwise the stored detail is kept
                        // and nothing is written.
                        if(sdHelper.isBeforeSpot(mData.getUpdateDate(), mData.getSpotId())){
                            LogWrapper.i(LOG_TAG, "update");
                            sdHelper.setDetail(mData);
                            sdHelper.setDataStatus(mData, 1);
                        } else{
                            LogWrapper.i(LOG_TAG, "no update");
                        }
                    } else {
                        // Any status other than 0 or 1 is handled like a missing detail: it is
                        // overwritten and left at status 1.
                        LogWrapper.i(LOG_TAG, "DataStatus error. setDetail");
                        sdHelper.setDetail(mData);
                        sdHelper.setDataStatus(mData, 1);
                    }
                }
                // log
                dispSpotDetailLog(sdHelper);

                // 0 is returned whether the row was rewritten or left unchanged.
                retCode = 0;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the helper calls or from dispSpotDetailLog ends here with 12.
                // Nothing in this block reverses writes that were already made.
                retCode = 12;
            }
        }

        return retCode;
    }
    
    /**
     * Display Spot detail Data
     */

    private void dispSpotDetailLog(SpotDataHelper _sdHelper) {

	// The whole dump is skipped unless LogWrapper.isLog() is true.
	if (LogWrapper.isLog()) {
	    // log
        SpotInfoBean _data = getValue();
        LogWrapper.i(LOG_TAG, "getValue");

        if (_data == null) {
            LogWrapper.e(LOG_TAG, "data == null");
        } else {
            
            LogWrapper.i(LOG_TAG, "spot detail");
            LogWrapper.i(LOG_TAG, "spot detail Id : " + _data.getSpotId());
            LogWrapper.i(LOG_TAG, "spot detail DataStatus : " + _data.getDataStatus());
            LogWrapper.i(LOG_TAG, "spot detail Name : " + _data.getName());
            SpotImageBean spotImage = new SpotImageBean();
            // Only the first entry of the fetched image list is logged, and likewise only the
            // first category entry below.
            spotImage.setImage(_data.getSpotImageList().get(0).getImage());
            LogWrapper.i(LOG_TAG, "spot detail Image : " + spotImage.getImage());
            LogWrapper.i(LOG_TAG, "spot detail Summary : " + _data.getSummary());
            LogWrapper.i(LOG_TAG, "spot detail Description : " + _data.getDescription());
            LogWrapper.i(LOG_TAG, "spot detail getAddress : " + _data.getAddress());
            LogWrapper.i(LOG_TAG, "spot detail Latitude : " + _data.getLatitude());
            LogWrapper.i(LOG_TAG, "spot detail Longitude : " + _data.getLongitude());
            LogWrapper.i(LOG_TAG, "spot detail hashTag : " + _data.getHashtag());
            SpotCategoryBean spotCategory = new SpotCategoryBean();
            spotCategory.setMainCategoryId(_data.getRelSpotCategoryList().get(0).getMainCategoryId());
            spotCategory.setSpotCategoryId(_data.getRelSpotCategoryList().get(0).getSpotCategoryId());
            LogWrapper.i(LOG_TAG, "spot detail MainCategory : " + spotCategory.getMainCategoryId());
            LogWrapper.i(LOG_TAG, "spot detail SubCategory : " + spotCategory.getSpotCategoryId());
            for(SpotCustomfieldBean custom : _data.getSpotCustomfieldList()){
                LogWrapper.i(LOG_TAG, "spot detail custom SpotId : " + custom.getSpotId());
                LogWrapper.i(LOG_TAG, "spot detail custom DispOrder : " + custom.getDispOrder());
                LogWrapper.i(LOG_TAG, "spot detail custom Style : " + custom.getStyle());
                LogWrapper.i(LOG_TAG, "spot detail custom title : " + custom.getTitle());
                LogWrapper.i(LOG_TAG, "spot detail custom Description : " + custom.getDescription());
                LogWrapper.i(LOG_TAG, "spot detail custom image : " + custom.getImage());
            }
            LogWrapper.i(LOG_TAG, "spot detail UpdateDate : " + _data.getUpdateDate());

            // db log
            LogWrapper.i(LOG_TAG, "getDBInfo");
            // Reads the row back by the fetched spot ID, so the values logged are what the store
            // holds after this call.
            SpotInfoBean _dbdata = _sdHelper.getDetail(_data.getSpotId());

            if (_dbdata == null) {
                LogWrapper.e(LOG_TAG, "dbDataList == null");
            } else {
                
                LogWrapper.i(LOG_TAG, "db spot detail");
                LogWrapper.i(LOG_TAG, "db spot detail Id : " + _dbdata.getSpotId());
                LogWrapper.i(LOG_TAG, "db spot detail DataStatus : " + _dbdata.getDataStatus());
                LogWrapper.i(LOG_TAG, "db spo detailt Name : " + _dbdata.getName());
                // Images, categories and custom fields are logged from separate helper lookups by
                // spot ID; the image and category lists are skipped when they are null or empty.
                List<SpotImageBean> spotImages = _sdHelper.getImage(_dbdata.getSpotId());
                if(spotImages != null && spotImages.size() > 0 ){
                    for(int k=0;k<spotImages.size();k++)
                             {
                        LogWrapper.i(LOG_TAG, "db spot detail Image spotId : " + spotImages.get(k).getSpotId());
                        LogWrapper.i(LOG_TAG, "db spot detail Image image : " + spotImages.get(k).getImage());
                        LogWrapper.i(LOG_TAG, "db spot detail Image DispOrder : " + spotImages.get(k).getDispOrder());
                              
                             }
                }
                LogWrapper.i(LOG_TAG, "db spot detail Summary : " + _dbdata.getSummary());
                LogWrapper.i(LOG_TAG, "db spot detail Description : " + _dbdata.getDescription());
                LogWrapper.i(LOG_TAG, "db spot detail Address : " + _dbdata.getAddress());
                LogWrapper.i(LOG_TAG, "db spot detail Latitude : " + _dbdata.getLatitude());
                LogWrapper.i(LOG_TAG, "db spot detail Longitude : " + _dbdata.getLongitude());
                LogWrapper.i(LOG_TAG, "db spot detail hashTag : " + _dbdata.getHashtag());
                // カテゴリ
                List<SpotCategoryBean> spotCategory2s = _sdHelper.getCategoryList(_data.getSpotId());
                if(spotCategory2s != null && spotCategory2s.size() > 0 ){
                    for(int k=0;k<spotCategory2s.size();k++)
                             {
                        // For each stored category, the value of getSpotCategoryId is printed
                        // under the main-category label, and only the first of its sub-categories
                        // is logged.
                        LogWrapper.i(LOG_TAG, "db spot detail category MainCategory : " + spotCategory2s.get(k).getSpotCategoryId());
                        if(spotCategory2s.get(k).getSpotCategoryList().size() > 0 )
                                    {
                                          LogWrapper.i(LOG_TAG, "db spot detail category SubCategory : " + spotCategory2s.get(k).getSpotCategoryList().get(0).getSpotCategoryId());
                                    }
                              
                             }
                }
                // カスタムフィールド
                List<SpotCustomfieldBean> spotCustomfields = _sdHelper.getCustomField(_dbdata.getSpotId());
                for(SpotCustomfieldBean custom : spotCustomfields){
                    LogWrapper.i(LOG_TAG, "db spot detail custom SpotId : " + custom.getSpotId());
                    LogWrapper.i(LOG_TAG, "db spot detail custom DispOrder : " + custom.getDispOrder());
                    LogWrapper.i(LOG_TAG, "db spot detail custom Style : " + custom.getStyle());
                    LogWrapper.i(LOG_TAG, "db spot detail custom title : " + custom.getTitle());
                    LogWrapper.i(LOG_TAG, "db spot detail custom Description : " + custom.getDescription());
                    LogWrapper.i(LOG_TAG, "db spot detail custom image : " + custom.getImage());
                }
                LogWrapper.i(LOG_TAG, "db spot detail UpdateDate : " + _dbdata.getUpdateDate());
        	}

	    }

	}
    }
    
}
