/*
 * Downloads, checks and stores the per-checkpoint content definitions for one stamp rally.
 * processOnLine reads the rally's checkpoint list from StamprallyDataHelper, and for each
 * checkpoint fetches that marker's content JSON from the server through getServerContnets. It then
 * passes the JSON to procParse, which parses and validates it. supplementData stamps the rally and
 * spot ids onto the parsed bean, and dataProcessing writes it through
 * StamprallyArContentDataHelper. The first failing checkpoint ends the run with its error code,
 * and checkpoints handled before it stay stored.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyContentParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class GetStamprallyMultiContentInfoAtl extends UtilTaskloader {

	private static final String LOG_TAG = GetStamprallyMultiContentInfoAtl.class.getSimpleName();
	
	/**
	 * Rally id used both to look up the checkpoint list and, in supplementData, as the rally id
	 * written into every parsed bean.
	 */
	private String mStamprallyId = null;
	
	public GetStamprallyMultiContentInfoAtl(Context context, String stamprallyId) {
		super(context);
		this.mStamprallyId = stamprallyId;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	protected int processOnLine() {
		LogWrapper.d(LOG_TAG, "processOnLine");
		
		// Stays SUCCESS when every checkpoint parses and saves; the empty-list case returns before
		// the loop, so the loop always runs at least once.
		int rtn = ITaskErrorCode.SUCCESS;
		
		StamprallyDataHelper stamprallyDataHelper = new StamprallyDataHelper(mContext);
		List<CheckpointBean> beanList = stamprallyDataHelper.getCheckPointList(mStamprallyId);
		// A null list and an empty list are treated the same: both mean the rally has no usable
		// checkpoints.
		if (beanList == null) {
			return ITaskErrorCode.INCONSISTENT_DATA;
		} else if (beanList.size() == 0) {
			return ITaskErrorCode.INCONSISTENT_DATA;
		}
		
		for (CheckpointBean bean : beanList) {
			LogWrapper.d(LOG_TAG, "bean:" + bean.getSpotId());
			
			// Every checkpoint needs an id marker, because its content id selects which content
			// JSON to download.
			if (bean.getStamprallyMarker().getStamprallyIdMarker() == null) {
				return ITaskErrorCode.INCONSISTENT_DATA;
			}
			
			//サーバから取得
			String contentsJsonStr = getServerContnets(bean.getStamprallyMarker().getStamprallyIdMarker().getContentId());
			
			// downloadJsonString returns an empty string on any exception, so this check is what
			// turns network failures into DOWNLOAD_ERROR.
			if (TextUtils.isEmpty(contentsJsonStr)) {
				return ITaskErrorCode.DOWNLOAD_ERROR;
			}

			//解析
			rtn = procParse(contentsJsonStr, bean.getSpotId());
			if (rtn != ITaskErrorCode.SUCCESS) {
				LogWrapper.d(LOG_TAG, "rtn");
				return rtn;
			}
		}
		return rtn;
	}

	/**
	 * アセットからコンテンツデータを取得する。
	 * @param contentsId
	 * @return　コンテンツデータ
	 */
	private InputStream getAssetsContnets(String contentsId) {
		InputStream is = null;
		try {
	        AssetManager as = mContext.getResources().getAssets();
	        is = as.open("jsons/StampRallyContentInfo_" + contentsId + ".json");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		
		return is;
	}
	
	/**
	 * サーバからコンテンツデータを取得する。
	 * @param contentsId
	 * @return　コンテンツデータ
	 */
	private String getServerContnets(String contentsId) {
		// The request URL combines the end-user id with the checkpoint's content id.
		String url = TaskRequestUrlFactory.createUrlGetStamprallyContent(
				mContext, 
				UserInfoFetcher.fetchEnduserID(mContext),
				contentsId); 

		return JsonDownloader.downloadJsonString(mContext, url);
	}
	
	/**
	 * コンテンツ解析を行う。
	 * @param inputString 解析対象
	 * @param spotId スポットId
	 * @return 処理結果
	 */
	private int procParse(String inputString, String spotId) {
		// Starts as PARSER_ERROR, so a parse error code other than "SUCCESS_PARSE" and a nonzero
		// contentValidate result both end with PARSER_ERROR; only the save path overwrites it.
		int rtn = ITaskErrorCode.PARSER_ERROR;
		
		//解析したデータを登録する
		StamprallyContentParser parser = new StamprallyContentParser(mContext, inputString);
		String errorCode = parser.getErrorCode();
		// The parser's result data is kept in the inherited field before the success check, so it
		// is set even when parsing fails.
		resultData = parser.getResultData();
		if(errorCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");
			
			//コンテンツデータの最低限の整合性チェック
			int result = parser.contentValidate();
			if(result == 0){
				LogWrapper.d(LOG_TAG, "validate OK");
				
				StamprallyMediaBean contentsBean = parser.getParseValue();
				
				// The ids must be filled in before saving, because dataProcessing uses the rally
				// id and spot id as the keys for the date comparison and the write.
				this.supplementData(contentsBean, spotId);
				
				rtn = this.dataProcessing(contentsBean);
			} else {
				LogWrapper.d(LOG_TAG , "parser.validate():" + parser.contentValidate());
			}
		}
		
		return rtn;
	}
	
	/**
	 * スタンプラリーIDとスポットIDを補完する
	 * @param contentsBean
	 */
	private void supplementData(StamprallyMediaBean contentsBean, String spotId) {	
		contentsBean.setStamprallyId(mStamprallyId);
		contentsBean.setSpotId(spotId);
		// Needs getStamprallyPic1 to be non-null; its ids are set whatever the content type,
		// although only type 0 stores it.
		contentsBean.getStamprallyPic1().setStamprallyId(mStamprallyId);
		contentsBean.getStamprallyPic1().setSpotId(spotId);
		
		LogWrapper.d(LOG_TAG, "supplementData:" + mStamprallyId + "," + spotId);
	}
	
	/**
	 * データの格納処理を行う
	 * @param contentsBean
	 * @return 処理結果
	 */
	private int dataProcessing(StamprallyMediaBean contentsBean) {
		// A null bean gives NO_DATA without touching the database.
		if(contentsBean == null) return ITaskErrorCode.NO_DATA;

		int rtn = ITaskErrorCode.SUCCESS;
		
		StamprallyArContentDataHelper helper = new StamprallyArContentDataHelper(mContext);
		
		LogWrapper.d(LOG_TAG, "dataProcessing:" + contentsBean.getStamprallyId() + ", " + contentsBean.getSpotId() + ", " + contentsBean.getContentId());
		
		try {
			// The content is written only when isBeforeContent reports that the stored copy is
			// older than this update date. Otherwise nothing is written, and the result is still
			// SUCCESS.
			if(helper.isBeforeContent(contentsBean.getUpdateDate(), contentsBean.getStamprallyId(), contentsBean.getSpotId(), contentsBean.getContentId())){
				// 更新日付比較
				LogWrapper.d(LOG_TAG, "isBeforeContent");
				helper.setStamprallyMedia(contentsBean);
				// Only content type 0 also writes the pic1 record; the media record is written for
				// every type.
				if(contentsBean.getContentType() == 0) {
					helper.setStamprallyPic1(contentsBean.getStamprallyPic1());
				}
			} else {
				LogWrapper.v(LOG_TAG, "dataProcessing out:" + contentsBean.getStamprallyId() + ", " + contentsBean.getSpotId() + ", " + contentsBean.getContentId());
			}
		} catch (Exception e) {
			// Any exception from the helper gives DB_ERROR. If the pic1 write fails, the media
			// record written just before it is not undone.
			rtn = ITaskErrorCode.DB_ERROR;
		}
		
		return rtn;
	}
	
}
