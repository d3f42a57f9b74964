/*
 * Fetches one stamp-rally AR content item from the server by content id, reconciles it with the
 * locally stored copy and makes sure its image file exists on disk. processOnLine downloads and
 * parses the JSON, copies the stamp-rally and spot ids given to the constructor into the parsed
 * bean, and then hands off to dataProcessing. dataProcessing uses the helper's isBeforeContent
 * check to decide between two paths: store the server bean, or reload the stored one. getImage
 * then resolves the local image path and downloads the file when it is absent. After a run returns
 * 0, callers read the bean through getValue and the image path through getPath.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.file.StampARContentsFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyContentParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

public class GetStamprallyContentInfoTaskloader extends UtilTaskloader {

	private static final String LOG_TAG = GetStamprallyContentInfoTaskloader.class
			.getSimpleName();
	protected final int taskLoaderID = 305;
	/**
	 * Bean parsed from the server response. Each processOnLine run first resets it to an empty
	 * bean, and it is replaced only when parsing and validation both pass.
	 */
	private StamprallyMediaBean mData = null;
	private String mContentId = null;
	private String mStamprallyId = null;
	private String mSpotId = null;
	/**
	 * Local path of the content image, set by getImage. It is empty when the file manager returns
	 * no path for a download.
	 */
	private String mImagePath = null;
	/**
	 * Bean handed out by getValue. It stays null until dataProcessing picks either the server copy
	 * or the stored copy, so a run that fails before that point leaves it null.
	 */
	private StamprallyMediaBean mRtnBean = null;

	public GetStamprallyContentInfoTaskloader(Context context,
			String stamprallyId, String spotId, String contentId) {
		super(context);
		mContext = context;
		mContentId = contentId;
		mStamprallyId = stamprallyId;
		mSpotId = spotId;
	}

	public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
	}

	@Override
	public StamprallyMediaBean getValue() {
		return mRtnBean;
	}

	@Override
	public int getTaskLoaderID() {
		return taskLoaderID;
	}

	public String getContentId() {
		return mContentId;
	}

	public String getStamprallyId() {
		return mStamprallyId;
	}

	public String getCheckPointId() {
		return mSpotId;
	}

	public String getPath() {
		return mImagePath;
	}

	@Override
	protected int processOnLine() {
		LogWrapper.d(LOG_TAG, "processOnLine");
		String jsonStr = null;
		// パース後の結果セット
		// 1件だけの取得なのでリスト構造にしない
		mData = new StamprallyMediaBean();
		// The request carries only the current end-user id and the content id; the stamp-rally and
		// spot ids are not sent, and supplementData adds them afterwards.
		String url = TaskRequestUrlFactory.createUrlGetStamprallyContent(
				mContext, UserInfoFetcher.fetchEnduserID(mContext),
				mContentId);
		// jsonStrを取得
		jsonStr = JsonDownloader.downloadJsonString(mContext, url);
		if (TextUtils.isEmpty(jsonStr)) {
			return 5;
		}
		// JsonParserをインスタンス化
		StamprallyContentParser parser = new StamprallyContentParser(mContext,
				jsonStr);
		// parserでパースを実施、エラーコードを戻り値に
		String prerCode = parser.getErrorCode();
		// resultData is taken from the parser before the error code is checked, so it is set even
		// when parsing fails and 6 is returned.
		resultData = parser.getResultData();

		// パースが成功したかどうかで処理変更
		if (prerCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");
			// パースデータvalidation
			int validationFlag = parser.contentValidate();
			if (validationFlag == 0) {
				LogWrapper.d(LOG_TAG, "validate OK");
				// supplementData must run before dataProcessing. isBeforeContent,
				// setStamprallyMedia and the stored-copy lookup all key on the stamp-rally and
				// spot ids held in the bean.
				mData = parser.getParseValue();
				// 足りないデータを上方に追加
				supplementData(mData);
				LogWrapper.d(LOG_TAG, "mData.getScale:" + mData.getScale());
				return dataProcessing();
			}

			else {
				LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
			}

		}

		else {
			LogWrapper.d(LOG_TAG, "parse failed :" + prerCode);
		}
		// Reached both for a parse error and for any validation result other than 0.
		return 6;
	}
    /**
     * パースされたデータに足りないデータを上方から補完します。
     * @param data 対象のデータ1件
     */
	private void supplementData(StamprallyMediaBean data) {
		// Fills both the media bean and its Pic1 child with the ids from the constructor; this
		// throws if getStamprallyPic1 returns null.
		data.setStamprallyId(mStamprallyId);
		data.setSpotId(mSpotId);
		data.getStamprallyPic1().setStamprallyId(mStamprallyId);
		data.getStamprallyPic1().setSpotId(mSpotId);
		LogWrapper.d(LOG_TAG, mStamprallyId + "," + mSpotId);
	}

	@Override
	protected int dataProcessing() {
		if (mData == null) {
			return 9;
		}

		StamprallyArContentDataHelper helper = new StamprallyArContentDataHelper(
				mContext);
		LogWrapper.i(LOG_TAG, "dataProcessing");

		try {
			// When isBeforeContent is true, the server bean is written and returned. Otherwise the
			// stored bean with the same stamp-rally, spot and content ids is returned, and the
			// server data goes unused.
			if (helper.isBeforeContent(mData.getUpdateDate(),
					mData.getStamprallyId(), mData.getSpotId(),
					mData.getContentId())) {
				// mRtnBean is set before the writes, so if a write throws, getValue still returns
				// the server bean while the run result is 12.
				mRtnBean = mData;
				// テーブル更新
				helper.setStamprallyMedia(mData);
				// On this branch only content type 0 stores Pic1 and fetches its image; the
				// stored-copy branch below fetches the image for every type.
				if (mData.getContentType() == 0) {
					helper.setStamprallyPic1(mData.getStamprallyPic1());
					int imageResult = getImage(mData);
					if (imageResult != 0) {
						return imageResult;
					}
				}

			} else {
				// マップテーブルからStamprallyMediaBeanの取得
				mRtnBean = helper.getStamprallyMediaBean(
						mData.getStamprallyId(), mData.getSpotId(),
						mData.getContentId());
				// 画像の取得
				int imageResult = getImage(mRtnBean);
				if (imageResult != 0) {
					return imageResult;
				}
			}

			// Log データ
			dispStamprallyContentLog(helper);
		} catch (Exception e) {
			// Any exception from the helpers, from the image step or from logging ends in 12. This
			// includes a null stored bean reaching getImage.
			LogWrapper.e(LOG_TAG, e.toString(), e);
			return 12;

		}
		return 0;
	}

	private Integer getImage(StamprallyMediaBean bean) {
		StampARContentsFileManager filemanager = new StampARContentsFileManager();
		// The path is built from the loader's own stamp-rally and content ids plus the Pic1 image
		// name of the bean passed in. A stored bean and a server bean therefore resolve to the
		// same file when their image names match.
		String imagePath = filemanager.createContentsPath(mContext,
				mStamprallyId, mContentId, bean.getStamprallyPic1().getImage());
		// 対象のファイルが無かったら、サーバーから持ってくる。
		File Exist = new File(imagePath);
		// An existing file is reused as it is, even right after the content row was updated.
		if (Exist.exists()) {
			// すでに存在するから更新しない。
			mImagePath = imagePath;
		} else {
			// サーバーからファイルを持ってくる。
			if (!Util.getNetworkState(mContext)) {
				// Without a network no download is tried and 3 is returned, and mImagePath keeps
				// whatever value it had before.
				LogWrapper.d(LOG_TAG, "OFFLINE_ERROR");
				return 3;
			}
			mImagePath = filemanager.getFileFromServer(mContext, bean
					.getStamprallyPic1().getImage(), imagePath);
			// An empty path from the file manager means the download failed. The manager's own
			// error code is passed up, and dataProcessing returns it as the run result.
			if (TextUtils.isEmpty(mImagePath)) {
				LogWrapper.i(LOG_TAG, "NG Download");
				return filemanager.getErrorCode();
			}
		}
		LogWrapper.d(LOG_TAG, "getImage:" + mImagePath);
		return 0;
	}

	private void dispStamprallyContentLog(StamprallyArContentDataHelper helper) {
		// Runs only when logging is enabled. It prints the returned bean, then the row read back
		// from storage by the same ids, so the two can be compared.
		if(LogWrapper.isLog()){
		StamprallyMediaBean bean = getValue();
		if (bean == null) {
			LogWrapper.e(LOG_TAG, "data == null");
		} else {
			LogWrapper.i(LOG_TAG, "stamprally conetnt");
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Id : " + bean.getContentId());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Content Type : "
							+ bean.getContentType());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Scale : " + bean.getScale());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Offset X : " + bean.getOffsetX());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Offset Y : " + bean.getOffsetY());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Offset Z : " + bean.getOffsetZ());
			LogWrapper.i(LOG_TAG, "stamprally conetnt Mode : " + bean.getMode());
			LogWrapper.i(LOG_TAG, "stamprally conetnt Pic1 ContentId : "
					+ bean.getStamprallyPic1().getContentId());
			LogWrapper.i(LOG_TAG, "stamprally conetnt Pic1 Image : "
					+ bean.getStamprallyPic1().getImage());
			LogWrapper.i(LOG_TAG,
					"stamprally conetnt Update Date : " + bean.getUpdateDate());
			StamprallyMediaBean dbBean = helper.getStamprallyMediaBean(
					bean.getStamprallyId(), bean.getSpotId(),
					bean.getContentId());
			dbBean.setStamprallyPic1Set(helper.getStamprallyPic1(
					bean.getStamprallyId(), bean.getSpotId(),
					bean.getContentId()));
			// db check
			LogWrapper.i(LOG_TAG, "db stamprally conetnt");
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Id : " + dbBean.getContentId());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Content Type : "
							+ dbBean.getContentType());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Scale : " + dbBean.getScale());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Offset X : " + dbBean.getOffsetX());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Offset Y : " + dbBean.getOffsetY());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Offset Z : " + dbBean.getOffsetZ());
			LogWrapper.i(LOG_TAG, "db stamprally conetnt Mode : "
					+ dbBean.getMode());
			LogWrapper.i(LOG_TAG, "db stamprally conetnt Pic1 ContentId : "
					+ dbBean.getStamprallyPic1().getContentId());
			LogWrapper.i(LOG_TAG, "db stamprally conetnt Pic1 Image : "
					+ dbBean.getStamprallyPic1().getImage());
			LogWrapper.i(LOG_TAG,
					"db stamprally conetnt Update Date : "
							+ dbBean.getUpdateDate());
		}
		
		}
		}
	}
