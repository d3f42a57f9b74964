/*
 * Loads the spots inside a map rectangle given by two corner coordinates and merges them into the
 * local store through SpotDataHelper. processOnLine chooses the URL: one built from the corners
 * for a first page, or the stored next-page URL. It then downloads and parses the JSON and records
 * the next-page URL the parser reports. On a first page it hides every stored spot before
 * dataProcessing writes or re-shows each returned one. To load a further page, setParameter must
 * receive a non-empty URL, such as the one getNextDataUrl returns, before processOnLine runs.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.SpotListParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class GetSpotListTaskloader extends UtilTaskloader {

    // ----------------------------------------
    // Constants
    // ----------------------------------------
    private static final String LOG_TAG = GetSpotListTaskloader.class.getSimpleName();
    // ID用とする
    protected final int taskLoaderID        = 201;

    // ----------------------------------------
    // Use-Properties
    // ----------------------------------------
    private ArrayList<SpotInfoBean> mDataList   = null;

    /**
     * Corners of the search rectangle, read only when the first-page URL is built.
     */
    private LatLng mLeftUp           = null;
    private LatLng mRightBottom      = null;

    /**
     * After setParameter turns paging on, mIsNextLoad is never cleared here. mNextLoadUrl is
     * overwritten with the parser's next-page URL after each valid reply.
     */
    private boolean mIsNextLoad      = false;
    private String mNextLoadUrl      = null;

    // ----------------------------------------
    // Methods
    // ----------------------------------------
    public GetSpotListTaskloader(Context context, LatLng leftUp, LatLng rightBottom) {
        super(context);
        mLeftUp = leftUp;
        mRightBottom = rightBottom;
    }

    @Override
    public void setParameter(String nextLoadUrl){
	LogWrapper.d(LOG_TAG, "setParameter");
	// A null or empty URL is ignored, which leaves the mode as it was: first-page mode unless an
	// earlier call already switched it.
	if(!TextUtils.isEmpty(nextLoadUrl)){
	    mNextLoadUrl = nextLoadUrl;
	    mIsNextLoad = true;
	}
    }
    
    @Override
    public ArrayList<SpotInfoBean> getValue() {
        return mDataList;
    }

    @Override
    public int getTaskLoaderID() {
        return 201;
    }
    @Override
    public String getNextDataUrl() {
        return mNextLoadUrl;
    }
            
    /**
     * task process when network is online.
     */
    @Override
    protected int processOnLine() {
        LogWrapper.d(LOG_TAG, "processOnLine");

        int retCode = 6;
        
        // A fresh empty list is set before the download. After a failed parse or validation,
        // getValue therefore returns an empty list, not null and not the previous page.
        mDataList = new ArrayList<SpotInfoBean>();
        
        // create request URL
        String requestUrl = "";
        // First page: the URL is built from the end-user ID and both corners. Next page: the
        // stored URL is used as it is.
        if(!mIsNextLoad){
            LogWrapper.i(LOG_TAG, "normal load");
            requestUrl = TaskRequestUrlFactory.createUrlGetSpotList(mContext, UserInfoFetcher.fetchEnduserID(mContext), mLeftUp , mRightBottom);
        } else {
            // mIsNextLoad is only set together with a non-empty URL, but mNextLoadUrl may have
            // been replaced since by the parser's value. If that value is empty, requestUrl stays
            // the empty string.
            if(mIsNextLoad && !TextUtils.isEmpty(mNextLoadUrl)) {
                LogWrapper.i(LOG_TAG, "next load");
                requestUrl = mNextLoadUrl;
            }
        }
        LogWrapper.i(LOG_TAG, "url: " + requestUrl);
        Log.v("mark", "url::"+requestUrl);
        // request spot list string
        String responseSpotListStr = JsonDownloader.downloadJsonString(mContext, requestUrl);
        
            // response parse
            SpotListParser spotListParser = new SpotListParser(mContext, responseSpotListStr);
            String parseResult = spotListParser.getErrorCode();
            // resultData is taken from the parser before the success check, so it is set even when
            // parsing fails.
            resultData = spotListParser.getResultData();

            // parse result check
            // "parse failed" is treated as fail.
            if (parseResult.equals("SUCCESS_PARSE")) {
                LogWrapper.d(LOG_TAG, "parse succeed.");

                // contents validate check
                if (spotListParser.contentValidate() == 0
                    || spotListParser.contentValidate() == 55555) {
                    LogWrapper.d(LOG_TAG, "validate OK");

                    // parse value check
                    mDataList = spotListParser.getParseValue();
                    // Because the next-page URL is stored only after a valid reply, a failed run
                    // keeps whatever URL was there before.
                    mNextLoadUrl = spotListParser.getNextDataUrl();
                    // hide all
                    SpotDataHelper sdHelper;
                    // Only a first-page load hides every stored spot, once a valid reply has come.
                    // Spots returned by this load are shown again, either through
                    // setHiddenFlag(…, 0) or by being rewritten. Next-page loads must not hide the
                    // spots of earlier pages.
                    if(!mIsNextLoad){
                        sdHelper = new SpotDataHelper(mContext);
                        sdHelper.setHiddenAllSpots();
                    }
                    // data processing
                    retCode = dataProcessing();

                } else {
                    LogWrapper.d(LOG_TAG, "parser.validate():" + spotListParser.contentValidate());
                }

            } else {
                LogWrapper.d(LOG_TAG, "parse failed :" + parseResult);
            }

        return retCode;
    }
    
    /**
     * task process for data processing after network access.
     */
    @Override
    protected int dataProcessing() {
        int retCode;

        // 9 is returned only when the parser gave a null list. An empty list runs the loop zero
        // times and returns 0.
        if (mDataList == null || mDataList.size() < 0) {
            retCode = 9;
        } else {
            SpotDataHelper sdHelper = new SpotDataHelper(mContext);
            // 12 is preset so that an exception anywhere in the loop, caught by the empty catch
            // below, returns 12. Spots handled before the exception stay written and shown.
            retCode = 12;

            try {
                for(SpotInfoBean data : mDataList){
                    // Each spot is matched to its stored row by ID. A new spot is stored as list
                    // data with status 0, which GetSpotDetailTaskloader treats as needing its full
                    // detail written.
                    SpotInfoBean dbData = sdHelper.getDetail(data.getSpotId());
                    // データが無い or 更新がある場合
                    if(dbData == null){   
                        sdHelper.setData(data);
                        // Only the first image is stored; a spot without one is stored without.
                        if (!data.getSpotImageList().isEmpty()) {
                            SpotImageBean image = data.getSpotImageList().get(0);
                            sdHelper.setImage(data.getSpotId(), image);
                        }
                        sdHelper.setDataStatus(data, 0);
                    } else{
                        // For a known spot, isBeforeSpot chooses between rewriting and keeping the
                        // row. A rewrite resets the status to 0 and deletes the spot's image
                        // cache, so a detail that was at status 1 is rewritten by the next detail
                        // load.
                        if(sdHelper.isBeforeSpot(data.getUpdateDate(), data.getSpotId())){
                            LogWrapper.i(LOG_TAG, "update");
                            sdHelper.setData(data);
                            if (!data.getSpotImageList().isEmpty()) {
                                SpotImageBean image = data.getSpotImageList().get(0);
                                sdHelper.setImage(data.getSpotId(), image);
                            }
                            sdHelper.setDataStatus(data, 0);
                            // 画像キャッシュを削除
                            sdHelper.deleteSpotImageCache(data.getSpotId());
                        } else{
                            // An unchanged spot keeps its stored row, including a status 1 detail.
                            // It is only made visible again after the first-page hide.
                            sdHelper.setHiddenFlag(data.getSpotId(),0);
                            LogWrapper.i(LOG_TAG, "no update");
                        }
                    }
                }
            // Set only after every spot has been handled without an exception.
            retCode = 0;
            } catch (Exception e) {
                
            }
        }

        return retCode;
    }

    /**
     * Display Spot list Data
     */

    private void dispSpotListLog(SpotDataHelper _sdHelper) {

	// Dumps the fetched list and then the stored spots, only when LogWrapper.isLog() is true. The
	// helper is passed in so the database half reads through the caller's helper.
	if (LogWrapper.isLog()) {
	    // log
        List<SpotInfoBean> _dataList = getValue();
        LogWrapper.i(LOG_TAG, "getValue");

        if (_dataList == null) {
            LogWrapper.e(LOG_TAG, "dataList == null");
        } else {
            for (int j = 0; j < _dataList.size(); j++) {
                SpotInfoBean _data = _dataList.get(j);
                LogWrapper.i(LOG_TAG, "spot");
                LogWrapper.i(LOG_TAG, "spot Id : " + _data.getSpotId());
                LogWrapper.i(LOG_TAG, "spot Name : " + _data.getName());
                SpotImageBean spotImage = new SpotImageBean();
                spotImage.setImage(_data.getSpotImageList().get(0).getImage());
                LogWrapper.i(LOG_TAG, "spot Image : " + spotImage.getImage());
                LogWrapper.i(LOG_TAG, "spot Summary : " + _data.getSummary());
                LogWrapper.i(LOG_TAG, "spot Latitude : " + _data.getLatitude());
                LogWrapper.i(LOG_TAG, "spot Longitude : " + _data.getLongitude());
                // カテゴリ
                SpotCategoryBean spotCategory = new SpotCategoryBean();
                spotCategory.setMainCategoryId(_data.getRelSpotCategoryList().get(0).getMainCategoryId());
                spotCategory.setSpotCategoryId(_data.getRelSpotCategoryList().get(0).getSpotCategoryId());
                LogWrapper.i(LOG_TAG, "spot MainCategory : " + spotCategory.getMainCategoryId());
                LogWrapper.i(LOG_TAG, "spot SubCategory : " + spotCategory.getSpotCategoryId());
                LogWrapper.i(LOG_TAG, "spot DataStatus : " + _data.getDataStatus());
                LogWrapper.i(LOG_TAG, "spot UpdateDate : " + _data.getUpdateDate());
            }

            // db log
            LogWrapper.i(LOG_TAG, "getDBInfo");
            // getList reads the stored spots through the helper rather than only those returned in
            // this reply.
            List<SpotInfoBean> _dbDataList = _sdHelper.getList();

            if (_dbDataList == null) {
                LogWrapper.e(LOG_TAG, "dbDataList == null");
            } else {
                for (int j = 0; j < _dbDataList.size(); j++) {
                    SpotInfoBean _data = _dbDataList.get(j);
                    LogWrapper.i(LOG_TAG, "db spot");
                    LogWrapper.i(LOG_TAG, "db spot Id : " + _data.getSpotId());
                    LogWrapper.i(LOG_TAG, "db spot Name : " + _data.getName());
                    List<SpotImageBean> spotImages = _sdHelper.getImage(_data.getSpotId());
                    if(spotImages != null && spotImages.size() > 0 ){
                        for(int k=0;k<spotImages.size();k++)
                                 {
                            LogWrapper.i(LOG_TAG, "db spot Image spotId : " + spotImages.get(k).getSpotId());
                            LogWrapper.i(LOG_TAG, "db spot Image image : " + spotImages.get(k).getImage());
                            LogWrapper.i(LOG_TAG, "db spot Image DispOrder : " + spotImages.get(k).getDispOrder());
                                  
                                 }
                    }
                    LogWrapper.i(LOG_TAG, "db spot Summary : " + _data.getSummary());
                    LogWrapper.i(LOG_TAG, "db spot Latitude : " + _data.getLatitude());
                    LogWrapper.i(LOG_TAG, "db spot Longitude : " + _data.getLongitude());
                    // カテゴリ
                    List<SpotCategoryBean> spotCategory2s = _sdHelper.getCategoryList(_data.getSpotId());
                    if(spotCategory2s != null && spotCategory2s.size() > 0 ){
                        for(int k=0;k<spotCategory2s.size();k++)
                                 {
                            // For each stored category, the value of getSpotCategoryId is logged
                            // under the main-category label, and only the first of its
                            // sub-categories is printed.
                            LogWrapper.i(LOG_TAG, "db spot MainCategory : " + spotCategory2s.get(k).getSpotCategoryId());
                            if(spotCategory2s.get(k).getSpotCategoryList().size() > 0 )
                                        {
                                              LogWrapper.i(LOG_TAG, "db spot SubCategory : " + spotCategory2s.get(k).getSpotCategoryList().get(0).getSpotCategoryId());
                                        }
                                  
                                 }
                    }
                    LogWrapper.i(LOG_TAG, "db spot DataStatus : " + _data.getDataStatus());
                    LogWrapper.i(LOG_TAG, "db spot UpdateDate : " + _data.getUpdateDate());
                }
        	}
	    }
	}
    }
    
}
