/*
 * Downloads a course's detail and entry data from the server, reconciles it with the local course
 * database, and then, for marker-based course types, downloads each checkpoint's content.
 * processOnLine runs three stages in order and stops at the first non-zero code: detail fetch and
 * upsert, entry fetch and checkpoint reconciliation, then the per-checkpoint content fetch. The
 * network is checked again before the second and third stages and returns 3 if it is down. Other
 * return codes are 5 for an empty download, 6 for a parse or validation failure, 9 for missing
 * data, 12 for a database error and 14 for inconsistent checkpoint data. mData is shared across
 * the stages, and after a run getValue returns the bean parsed in the entry stage.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyContentParser;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailForEntryParser;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * コース詳細情報とコースエントリー情報を取得クラス
 * 
 * コース情報取得<br>
 * StamprallyDetailParser クラスによってパースされる<br>
 * コースエントリー情報取得<br>
 * StamprallyDetailForEntryParser クラスによってパースされる
 */
public class GetStamprallyDetailForGetAtl extends UtilTaskloader {

	/** ログ用タグ */
	private final static String LOG_TAG = GetStamprallyDetailForGetAtl.class
			.getSimpleName();
	/** TaskLoader ID */
	protected final int taskLoaderID = 304;
	/**
	 * Holds the parsed detail bean, which the entry stage replaces with the entry bean; it is null
	 * whenever the latest stage failed before parsing succeeded.
	 */
	private StamprallyInfoBean mData = null;
	private String mStamprallyId = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param stamprallyId
	 *            スタンプラリーID
	 */
	public GetStamprallyDetailForGetAtl(Context context, String stamprallyId) {
		super(context);
		mStamprallyId = stamprallyId;
	}

	/**
	 * ParceValueBean 取得メソッド<br/>
	 * 
	 * @return データ
	 */
	@Override
	public StamprallyInfoBean getValue() {
		return mData;
	}

	/**
	 * TaskLoader ID を返す。
	 * 
	 * @return TaskLoader ID
	 */
	@Override
	public int getTaskLoaderID() {
		return 304;
	}

	/**
	 * コースID の取得メソッド
	 * 
	 * @return コースID
	 */
	public String getStamprallyId() {
		return mStamprallyId;
	}

	@Override
	protected int processOnLine() {
		int ret = getCourseDetail();
		if (ret != 0) {
			return ret;
		}

		// コースエントリー取得
		if (!Util.getNetworkState(mContext)) {
			return 3;
		}
		// The entry stage reuses the course detail rows written by the first stage, so it must run
		// after getCourseDetail succeeds.
		ret = getCourseEntry();
		if (ret != 0) {
			return ret;
		}
		
		// チェックポイントコンテンツ取得
		if (!Util.getNetworkState(mContext)) {
			return 3;
		}
        // Reads the type from the entry bean now in mData; for any type other than 1 or 2, content
        // is not fetched and ret stays 0 from the entry stage.
        if (mData.getStamprallyType() == 2 || mData.getStamprallyType() == 1) {
            ret = getCheckPointContnetsInfo(mStamprallyId);
        }

		return ret;
	}

	private int getCourseDetail() {
		// Cleared first so that a failed download or parse leaves getValue returning null instead
		// of a stale bean.
		mData = null;

		String jsonString = getCourseDetailJsonString();
		if (TextUtils.isEmpty(jsonString)) {
			// The JSON helper turns a null download into "", so this one check catches both null
			// and empty responses.
			return 5;
		}

		mData = getCourseDetailParseValue(jsonString);
		if (null == mData) {
			return 6;
		}

		return updateDetailData(mData);
	}

	private String getCourseDetailJsonString() {
		// JSON ファイル取得用URL 作成
		String baseUrl = TaskRequestUrlFactory.createUrlGetStamprallyDetail(
				mContext, UserInfoFetcher.fetchEnduserID(mContext),
				mStamprallyId);
		LogWrapper.d(LOG_TAG, "url=" + baseUrl);

		// JSON ファイル取得
		String jsonString = JsonDownloader.downloadJsonString(mContext, baseUrl);
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = "";
		}

		return jsonString;
	}

	private StamprallyInfoBean getCourseDetailParseValue(String jsonString) {
		StamprallyInfoBean stampDetailBean = null;

		StamprallyDetailParser parser = new StamprallyDetailParser(mContext,
				jsonString);
		String resultCode = parser.getErrorCode();
		// resultData is stored from the parser whether or not parsing succeeded, so the base class
		// sees the server result even on failure.
		resultData = parser.getResultData();
		if (resultCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");
			// A bean is returned only when the parse code is "SUCCESS_PARSE" and contentValidate
			// returns 0; every other case yields null, which the caller maps to 6.
			if (parser.contentValidate() == 0) {
				LogWrapper.d(LOG_TAG, "validate OK");
				stampDetailBean = parser.getParseValue();
			} else {
				LogWrapper.d(LOG_TAG, "parser.validate():"
						+ parser.contentValidate());
			}
		} else {
			LogWrapper.d(LOG_TAG, "parse failed :" + resultCode);
		}

		return stampDetailBean;
	}

	/**
	 * Upserts the course row. A new course is inserted with status 1, and an existing row is
	 * overwritten unless its status is 1 and the stored date is not older. Any exception from the
	 * helper becomes 12.
	 */
	private int updateDetailData(StamprallyInfoBean data) {
		int ret = 0;

		if (null == data) {
			return 9;
		}

		StamprallyDataHelper srdHelper = new StamprallyDataHelper(mContext);
		try {
			StamprallyInfoBean dbData = srdHelper.getStamprallyInfo(data.getStamprallyId(), false);

			if (null == dbData) { // コース情報がない場合は登録
				srdHelper.setStamprallyInfo(data, true);
				srdHelper.setDataStatus(data, 1);
			} else {
				// server から取得したデータに DB の表示順と言語コードを引き継ぐ
				data.setDispOrder(dbData.getDispOrder());
				data.setLangCode(dbData.getLangCode());

				LogWrapper.i(LOG_TAG, "DataStatus : " + dbData.getDataStatus());
				if (dbData.getDataStatus() == 0) {
					// dataStatus 0 の場合 上書き
					LogWrapper.i(LOG_TAG,
							"DataStatus is 0. setDetail");
					srdHelper.setStamprallyInfo(data, true);
					srdHelper.setDataStatus(data,
							1);
				} else if (dbData.getDataStatus() == 1) {
					LogWrapper.i(LOG_TAG,
							"DataStatus is 1. date comparing");
					// With status 1 the row is rewritten only when the helper reports the stored
					// course as older than data's update date; otherwise nothing is written and
					// the method still returns 0.
					if (srdHelper.isBeforeStamprally(data.getUpdateDate(),
							data.getStamprallyId())) { // コースデータの更新日時を比較
						LogWrapper.i(LOG_TAG, "update");
						srdHelper.setStamprallyInfo(data, true);
						srdHelper.setDataStatus(data,
								1);
					} else {
						LogWrapper.i(LOG_TAG, "no update");
					}
				} else {
					// Any status other than 0 or 1 is treated like 0: the row is overwritten and
					// the status is reset to 1.
					srdHelper.setStamprallyInfo(data, true);
					srdHelper.setDataStatus(data,
							1);
				}
			}
		} catch (Exception E) {
			ret = 12;
		}

		return ret;
	}

	private int getCourseEntry() {
		// After this stage mData holds the entry bean, which carries the course type that
		// processOnLine checks next.
		mData = null;

		String jsonString = getCourseEntryJsonString();
		if (TextUtils.isEmpty(jsonString)) {
			return 5;
		}

		mData = getCourseEntryParseValue(jsonString);
		if (null == mData) {
			return 6;
		}

		return updateEntryData(mData);
	}

	private String getCourseEntryJsonString() {
		// JSON ファイル取得用URL 作成
		String baseUrl = TaskRequestUrlFactory
				.createUrlGetStamprallyDetailForEntry(mContext,
						UserInfoFetcher.fetchEnduserID(mContext), mStamprallyId);
		LogWrapper.d(LOG_TAG, "url=" + baseUrl);

		// JSON ファイル取得
		String jsonString = JsonDownloader.downloadJsonString(mContext, baseUrl);
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = "";
		}

		return jsonString;
	}

	private StamprallyInfoBean getCourseEntryParseValue(String jsonString) {
		StamprallyInfoBean stampDetailBean = null;

		StamprallyDetailForEntryParser parser = new StamprallyDetailForEntryParser(
				mContext, jsonString);
		String resultCode = parser.getErrorCode();
		resultData = parser.getResultData();
		if (resultCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");

			int result = parser.contentValidate();
			if (result == 0) {
				LogWrapper.d(LOG_TAG, "validate OK");
				stampDetailBean = parser.getParseValue();
			} else {
				LogWrapper.d(LOG_TAG, "parser.validate():" + result);
			}
		} else {
			LogWrapper.d(LOG_TAG, "parse failed :" + resultCode);
		}

		return stampDetailBean;
	}

	/**
	 * ret starts at 9, so a missing course row or a null stored checkpoint list only logs and
	 * still returns 9. Success (0) requires every stored checkpoint to have a server counterpart
	 * with the same spot id, and no server checkpoint to be reported as older than its stored row.
	 */
	private int updateEntryData(StamprallyInfoBean data) {
		int ret = 9;

		if (null == data) {
			return 9;
		}

		StamprallyDataHelper srdHelper = new StamprallyDataHelper(mContext);
		StamprallyArContentDataHelper arHelper 
		= new StamprallyArContentDataHelper(mContext);

		try {
			StamprallyInfoBean dbData = srdHelper.getStamprallyInfo(data
					.getStamprallyId(), true);

			if (null == dbData) {
				LogWrapper.i(LOG_TAG, "NO_DATA");
			}  else {
			    // The course type is stored before checkpoints are compared, so it is saved even
			    // when the method later returns 14.
			    if (!srdHelper.updateStamprallyType(data.getStamprallyId(), data.getStamprallyType())) {
                    LogWrapper.i(LOG_TAG, "DB_ERROR");
                    return 12;
			    }
				if (null == dbData.getRelStampCheckList()) {
					LogWrapper.i(LOG_TAG, "NO_DATA");
				}
				else if (dbData.getRelStampCheckList().size() >= 0) {
					// Each stored checkpoint that matches a server checkpoint by spot id is
					// removed from dbData's list. For example, stored A,B against server A,B,C
					// leaves the list empty, while stored A,D against server A leaves D.
					for (int i = 0; i < dbData.getRelStampCheckList().size(); i += 1) {
						CheckpointBean dbCheckPointData = dbData.getRelStampCheckList().get(i);
						
						for (int k = 0; k < data.getRelStampCheckList().size(); k += 1) {
						    CheckpointBean checkPoint = (CheckpointBean) data.getRelStampCheckList().get(k);
						    LogWrapper.i(LOG_TAG, "db checkPoint id : " + dbCheckPointData.getSpotId());
						    LogWrapper.i(LOG_TAG, "checkPoint id : " + checkPoint.getSpotId());
						    
							if (dbCheckPointData.getSpotId().equals(checkPoint.getSpotId())) {
								dbData.getRelStampCheckList().remove(i);
								// Steps the index back after the removal so the element that
								// shifted into slot i is not skipped.
								i--;
								break;
							}
						}
					}
					// An empty list means every stored checkpoint was matched; extra server
					// checkpoints such as C in the example do not block the update.
					if (dbData.getRelStampCheckList().size() <= 0) {
						for (int k = 0; k < data.getRelStampCheckList().size(); k += 1) {
                            CheckpointBean checkPoint = (CheckpointBean) data.getRelStampCheckList().get(k);
                            // A single server checkpoint reported as older than its stored row
                            // aborts with 14 before anything is written.
                            if (srdHelper.isBeforeCheckpoint(checkPoint.getUpdateDate(), checkPoint.getStamprallyId(), checkPoint.getSpotId())) {
                                LogWrapper.i(LOG_TAG, "should update data : " + "INCONSISTENT_DATA");
                                return 14;
                            }
                        }
                        // Checkpoint contents are written before the completion list; an exception
                        // from either reaches the catch below and yields 12.
                        setContentsInfo(srdHelper, arHelper, data);
                        srdHelper.setCompleteInfoList(data.getCompleteList());

						return 0;
					}
					else {
						// Leftover stored checkpoints, such as D in the example, mean the server
						// no longer lists them, so nothing is written and 14 is returned.
						LogWrapper
									.i(LOG_TAG, "INCONSISTENT_DATA dbData.getRelStampCheckSet().size() > 0 : "
											+ dbData.getRelStampCheckList().size());
							return 14;
					}
				}
			} 
		} catch (Exception E) {
			ret = 12;
		}
		return ret;
	}

	/**
	 * Writes per-checkpoint data by course type: type 0 updates only GPS, type 1 only the content
	 * id and marker rows, and type 2 does both. Other types write nothing.
	 */
	private void setContentsInfo(StamprallyDataHelper srdHelper,
			StamprallyArContentDataHelper arHelper, StamprallyInfoBean stamprarryBean)
			throws Exception {
		if (stamprarryBean != null) {
			ArrayList<CheckpointBean> checkPointList = stamprarryBean
					.getRelStampCheckList();

			for (CheckpointBean checkPoint : checkPointList) {
			    
                // This log reads the marker for every checkpoint, whatever the type, so each
                // checkpoint needs a non-null marker to get past this line.
                LogWrapper.i(LOG_TAG, "checkPoint.getIdmarker().getContentId() : " + checkPoint.getStamprallyMarker().getContentId());
				if (stamprarryBean.getStamprallyType() == 0) {
					srdHelper.updateCheckpointGpsInfo(checkPoint.getStamprallyId(), checkPoint.getSpotId(), checkPoint.getCheckpointGps());
				} else if (stamprarryBean.getStamprallyType() == 1) {
					srdHelper.updateContentId(checkPoint.getStamprallyId(), checkPoint.getSpotId(), checkPoint.getStamprallyMarker().getContentId());
					arHelper.setStamprallyMarker(checkPoint.getStamprallyMarker());
                    arHelper.setStamprallyIdMarker(checkPoint.getStamprallyMarker().getStamprallyIdMarker());
				} else if (stamprarryBean.getStamprallyType() == 2) {
					srdHelper.updateCheckpointGpsInfo(checkPoint.getStamprallyId(), checkPoint.getSpotId(), checkPoint.getCheckpointGps());
                    srdHelper.updateContentId(checkPoint.getStamprallyId(), checkPoint.getSpotId(), checkPoint.getStamprallyMarker().getContentId());
                    arHelper.setStamprallyMarker(checkPoint.getStamprallyMarker());
                    arHelper.setStamprallyIdMarker(checkPoint.getStamprallyMarker().getStamprallyIdMarker());
				}
			}
		}
	}

	/**
	 * Works from the checkpoint list just written to the database, not from mData. It returns 14
	 * for an empty list or a checkpoint without an id marker, and otherwise stops at the first
	 * non-zero result. It returns 0 only when every checkpoint succeeds.
	 */
	private int getCheckPointContnetsInfo(String stamprallyId) {
		int ret = 14;
		LogWrapper.d(LOG_TAG, "getCheckPointContnetsInfo");
		StamprallyDataHelper helper = new StamprallyDataHelper(mContext);
		List<CheckpointBean> checkPointlist = helper.getCheckPointList(stamprallyId);
		if (checkPointlist == null || checkPointlist.size() == 0) {
			return ret;
		}
		// update contents
		for (CheckpointBean bean : checkPointlist) {
			LogWrapper.d(LOG_TAG, "bean:" + bean.getSpotId());
			
			if (null == bean.getStamprallyMarker().getStamprallyIdMarker()) {
				return 14;
			}
			String jsonString = getCheckPointContnetsJsonString(bean);
			LogWrapper.d(LOG_TAG, "jsonString:" + jsonString);
			if (TextUtils.isEmpty(jsonString)) {
				return 5;
			}

			StamprallyMediaBean stamprallyMediaBean =
					getCheckPointContnetsParseValue(jsonString, bean.getSpotId());
			if (null == stamprallyMediaBean) {
				return 6;
			}

			ret = updateCheckPointContnets(stamprallyMediaBean);
			if (ret != 0) {
				LogWrapper.d(LOG_TAG, "return:" + ret);
				return ret;
			}
		}

		return ret;
	}

	private String getCheckPointContnetsJsonString(CheckpointBean bean) {
		// JSON ファイル取得
		String jsonString = getServerContnets(bean.getStamprallyMarker().getStamprallyIdMarker().getContentId());
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = "";
		}

		return jsonString;
    }
	
    private String getServerContnets(String contentsId) {
        // JSON ファイル取得用URL 作成
        String baseUrl = TaskRequestUrlFactory.createUrlGetStamprallyContent(
                mContext, UserInfoFetcher.fetchEnduserID(mContext), contentsId);
        LogWrapper.d(LOG_TAG, "url=" + baseUrl);

        // JSON ファイル取得
        return JsonDownloader.downloadJsonString(mContext, baseUrl);
    }

    /**
     * Opens the bundled file jsons/StampRallyContentInfo_<contentsId>.json and returns null if it
     * cannot be opened, so callers must check for null.
     */
    private InputStream getAssetsContnets(String contentsId) {
        AssetManager assetManager;
        InputStream input = null;

        try {
            assetManager = mContext.getResources().getAssets();

            input = assetManager.open("jsons/StampRallyContentInfo_" + contentsId + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return input;
    }
	
	private StamprallyMediaBean getCheckPointContnetsParseValue(String jsonString, String spotId) {
		StamprallyMediaBean contentsBean = null;

		StamprallyContentParser parser = new StamprallyContentParser(
				mContext, jsonString);
		String resultCode = parser.getErrorCode();
		resultData = parser.getResultData();
		if (resultCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");
			if (parser.contentValidate() == 0) {
				LogWrapper.d(LOG_TAG, "validate OK");
				contentsBean = parser.getParseValue();
				// The parsed media is stamped with this course and spot so that the rows written
				// later are keyed to the right checkpoint.
				supplementData(contentsBean, spotId);
			}
			else {
				LogWrapper.d(LOG_TAG, "parser.validate():" + parser.contentValidate());
			}
		}

		return contentsBean;
	}
	
	private void supplementData(StamprallyMediaBean bean, String spotId) {
		bean.setStamprallyId(mStamprallyId);
		bean.setSpotId(spotId);
		// Assumes the parser always creates a first picture bean, since it is set here without a
		// null check.
		bean.getStamprallyPic1().setStamprallyId(mStamprallyId);
		bean.getStamprallyPic1().setSpotId(spotId);
		LogWrapper.d(LOG_TAG, "supplementData:" + mStamprallyId + "," + spotId);
	}
	
	/**
	 * Writes the media row only when the helper reports the stored content as older, and also
	 * writes the first picture when the content type is 0. An up-to-date row is skipped but still
	 * counts as success (0), and any exception gives 12.
	 */
	private int updateCheckPointContnets(StamprallyMediaBean bean) {
		int ret = 9;

		if (null == bean) {
			return 9;
		}
		StamprallyArContentDataHelper arHelper 
		              = new StamprallyArContentDataHelper(mContext);

		ret = 12;
		LogWrapper.d(LOG_TAG, "dataProcessing:"
				+ bean.getStamprallyId() + ", "
				+ bean.getSpotId() + ", "
				+ bean.getContentId());

		try {
			if (arHelper.isBeforeContent(bean.getUpdateDate(),
					bean.getStamprallyId(), bean.getSpotId(), bean.getContentId())) {
				LogWrapper.d(LOG_TAG, "isBeforeContent");
				arHelper.setStamprallyMedia(bean);
				if (bean.getContentType() == 0) {
					arHelper.setStamprallyPic1(bean.getStamprallyPic1());
				}
			} else {
				LogWrapper.v(
						LOG_TAG, 
						"dataProcessing out:"
								+ bean.getStamprallyId() + ", "
								+ bean.getSpotId() + ", "
								+ bean.getContentId());
			}

			ret = 0;
		} catch (Exception E) {
			ret = 12;
		}
		
		return ret;
	}
	
}
