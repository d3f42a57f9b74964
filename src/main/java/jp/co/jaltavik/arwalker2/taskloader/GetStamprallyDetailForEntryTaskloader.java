/*
 * Fetches the entry details of one stamp rally from the server and merges them into the local
 * database. processOnLine downloads and validates the JSON into mData and then calls
 * dataProcessing. dataProcessing loads the stored stamp rally, updates its type and checks that
 * every stored checkpoint also appears in the server data. It then writes GPS and AR marker info
 * for each checkpoint, plus the completion list. Results come back as int codes, 0 on success, and
 * the parsed bean is exposed through getValue. When logging is on, a debug dump compares the
 * parsed data with what ended up stored.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.datasource.jsonparser.StamprallyDetailForEntryParser;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーエントリ情報取得タスクローダ
 *
 */
public class GetStamprallyDetailForEntryTaskloader extends UtilTaskloader {

	private static final String LOG_TAG = GetStamprallyDetailForEntryTaskloader.class
			.getSimpleName();
	protected final int taskLoaderID = 303;

	// サーバーから取得したローカルデータ
	private StamprallyInfoBean mData = null;
	private String mStamprallyId = null;

	public GetStamprallyDetailForEntryTaskloader(Context context,
			String stamprallyId) {
		super(context);
		mStamprallyId = stamprallyId;
	}

	@Override
	public int getTaskLoaderID() {

		return taskLoaderID;
	}

	public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
	}

	/**
	 * 実行結果取得
	 */
	@Override
	public StamprallyInfoBean getValue() {
		// Returns the parsed bean. processOnLine replaces it with an empty bean before
		// downloading, so after a failed download or parse this returns that empty bean rather
		// than null.
		return mData;
	}

	public String getStamprallyId() {
		return mStamprallyId;
	}

	/*
	 * サーバへのリクエスト結果をパースします。
	 */
	@Override
	protected int processOnLine() {

		LogWrapper.d(LOG_TAG, "processOnLine: ID" + mStamprallyId);
		String jsonStr = null;

		// パース後の結果セット
		mData = new StamprallyInfoBean();

		// URL作成
		String url = TaskRequestUrlFactory.createUrlGetStamprallyDetailForEntry(mContext, UserInfoFetcher.fetchEnduserID(mContext), mStamprallyId);

		// jsonStrを取得
		jsonStr = JsonDownloader.downloadJsonString(mContext, url);
		// An empty download returns 5 before any parsing or database access happens.
		if (TextUtils.isEmpty(jsonStr)) {
			return 5;
		}
		// JsonParserをインスタンス化
		StamprallyDetailForEntryParser parser = new StamprallyDetailForEntryParser(
				mContext, jsonStr);
		// parserでパースを実施、エラーコードを戻り値に
		String prerCode = parser.getErrorCode();
		// resultData is copied from the parser before the error code is checked, so it is set even
		// on the failure paths that return 6.
		resultData = parser.getResultData();
		// パースが成功したかどうかで処理変更
		if (prerCode.equals("SUCCESS_PARSE")) {
			LogWrapper.d(LOG_TAG, "parse succeed.");
			// パースデータvalidation
			int validationFlag = parser.contentValidate();
			if (validationFlag == 0) {
				LogWrapper.d(LOG_TAG, "validate OK");
				// Only a successful parse with validation result 0 reaches the database. mData is
				// replaced with the parsed bean here because dataProcessing reads it.
				mData = parser.getParseValue();
				return dataProcessing();
			} else {
				LogWrapper.d(LOG_TAG, "parser.validate():" + validationFlag);
			}

		} else {
			LogWrapper.d(LOG_TAG, "parse failed :" + prerCode);
		}

		// Both a parse error and a failed validation end here with 6.
		return 6;
	}

	/**
	 * サーバーから取得したデータを元に、データベース更新します
	 */
	@Override
	protected int dataProcessing() {
		if (mData == null) {
			return 9;
		}

		// StamprallyDataHelper covers the stamp rally, checkpoint and completion data.
		// StamprallyArContentDataHelper covers the AR marker rows that setContentsInfo writes.
		StamprallyDataHelper stamprallyHelper = new StamprallyDataHelper(
				mContext);
		StamprallyArContentDataHelper helper = new StamprallyArContentDataHelper(
				mContext);

		// 更新を始める前にチェック
		try {
			// データ取得
			StamprallyInfoBean dbData = stamprallyHelper.getStamprallyInfo(
					mData.getStamprallyId(), true);
			// The stamp rally must already be stored. This loader only updates an existing entry
			// and returns 9 when none is found.
			if (dbData == null) {
				LogWrapper.i(LOG_TAG, "NO_DATA");
				return 9;
			} else {
				// DB更新
				if (!stamprallyHelper.updateStamprallyType(
						mData.getStamprallyId(),
						mData.getStamprallyType())) {
					LogWrapper.i(LOG_TAG, "DB_ERROR");
					return 12;
				}
				// The type update above is issued before any checkpoint check, so a later 14 or 12
				// from this method does not undo it.
				if (dbData.getRelStampCheckList() != null) {
					if (dbData.getRelStampCheckList().size() >= 0) {
						// Removes each stored checkpoint whose spot id appears in the server list.
						// After removing index i, the index steps back so the element shifted into
						// i is not skipped. Example: stored A, B, D with server A, B leaves D;
						// stored A, B with server A, B, C leaves nothing.
						for (int i = 0; i < dbData.getRelStampCheckList()
								.size(); i++) {
							CheckpointBean dbPoint = dbData
									.getRelStampCheckList().get(i);
							for (int j = 0; j < mData.getRelStampCheckList()
									.size(); j++) {
								CheckpointBean points = mData
										.getRelStampCheckList().get(j);
								LogWrapper.i(LOG_TAG, "db checkPoint id : "
										+ dbPoint.getSpotId());
								LogWrapper.i(LOG_TAG, "checkPoint id : "
										+ points.getSpotId());
								if (dbPoint.getSpotId().equals(
										points.getSpotId())) {
									
									// dbData is never written back in this method, so the removal
									// only affects this consistency check.
									dbData.getRelStampCheckList().remove(i);
									i--;
									break;
								}
							}
						}
						// 追加データしかなければ、Setするだけ
						if (dbData.getRelStampCheckList().size() <= 0) {
							// Validate
							for (int k = 0; k < mData.getRelStampCheckList()
									.size(); k++) {
								// Every server checkpoint goes through isBeforeCheckpoint before
								// any of them is written. A single true result returns 14 and
								// leaves all checkpoint, content and completion data untouched.
								CheckpointBean points = mData
										.getRelStampCheckList().get(k);
								// チェックポイントの更新日確認
								if (stamprallyHelper.isBeforeCheckpoint(points
										.getUpdateDate(),
										points.getStamprallyId(),
										points.getSpotId())) {
									LogWrapper
											.i(LOG_TAG,
													"should update data : INCONSISTENT_DATA");
									return 14;
								}
							}
							// コンテンツ情報の設定
							setContentsInfo(stamprallyHelper, helper,
									mData.getRelStampCheckList());

							// コンプリート情報
							stamprallyHelper.setCompleteInfoList(mData
									.getCompleteList());

							// log
                            dispStamprallyDetailForEntryLog(stamprallyHelper);
                            
                            // 0 is returned only on this path: the stored list fully matched, no
                            // checkpoint was flagged, and the contents and completion list were
                            // written.
                            return 0;

							}
						// Reached when a stored spot id is missing from the server list. It
						// returns 14 without writing checkpoints, contents or completion data.
						LogWrapper.i(LOG_TAG,
								"INCONSISTENT_DATA dbData.getRelStampCheckSet().size() > 0 : "
										+ dbData.getRelStampCheckList().size());
						return 14;
					}
				} else {
					LogWrapper.i(LOG_TAG, "NO_DATA");
					return 9;
				}
			}
		} catch (Exception e) {
			// テーブル更新箇所のエラー
			return 12;
		}
		return 9;
	}

	/**
	 * チェックポイントごとにスタンプラリー種別に応じたGPS・AR情報を登録します。
	 * @param stamprallyHelper
	 * @param arHelper
	 * @param checkPointList
	 * @throws Exception
	 */
	private void setContentsInfo(StamprallyDataHelper stamprallyHelper,
			StamprallyArContentDataHelper arHelper,
			ArrayList<CheckpointBean> checkPointList) throws Exception {

		// The type is read from mData for each checkpoint. Type 0 writes GPS only, 1 writes the
		// content id and both marker rows, and 2 writes both; any other value writes nothing. A
		// null type throws on intValue, which dataProcessing turns into 12.
		for (CheckpointBean checkPoint : checkPointList) {
			// The marker is dereferenced for this log line before the type is checked, so every
			// checkpoint needs a marker bean even when the type is 0.
			LogWrapper.i(LOG_TAG, "checkPoint.getIdmarker().getContentId() : "
					+ checkPoint.getStamprallyMarker().getContentId());
			if (mData.getStamprallyType().intValue() == 0) {
				// GPSのみの設定
				stamprallyHelper.updateCheckpointGpsInfo(
						checkPoint.getStamprallyId(),
						checkPoint.getSpotId(),
						checkPoint.getCheckpointGps());
			} else if (mData.getStamprallyType().intValue() == 1) {
				// ARのみの設定
				stamprallyHelper.updateContentId(checkPoint.getStamprallyId(),
						checkPoint.getSpotId(), checkPoint.getStamprallyMarker()
								.getContentId());
				// The marker row is written before its id-marker child; both come from the same
				// checkpoint marker bean.
				arHelper.setStamprallyMarker(checkPoint.getStamprallyMarker());
				arHelper.setStamprallyIdMarker(checkPoint
						.getStamprallyMarker().getStamprallyIdMarker());
			} else if (mData.getStamprallyType().intValue() == 2) {
				// GPSとAR
				// GPS
				stamprallyHelper.updateCheckpointGpsInfo(
						checkPoint.getStamprallyId(),
						checkPoint.getSpotId(),
						checkPoint.getCheckpointGps());
				// AR
				stamprallyHelper.updateContentId(checkPoint.getStamprallyId(),
						checkPoint.getSpotId(), checkPoint.getStamprallyMarker()
								.getContentId());
				arHelper.setStamprallyMarker(checkPoint.getStamprallyMarker());
				arHelper.setStamprallyIdMarker(checkPoint
						.getStamprallyMarker().getStamprallyIdMarker());
			}
		}
	}

	private void dispStamprallyDetailForEntryLog(
			StamprallyDataHelper stamprallyHelper) {
		// Logging only. It prints the parsed data, then reloads the stamp rally and its marker
		// rows from storage so the two sets can be compared after the writes.
		if(LogWrapper.isLog()){
		StamprallyInfoBean dispData = getValue();
		if (dispData == null) {
			LogWrapper.e(LOG_TAG, "data == null");
		} else {

			LogWrapper.i(LOG_TAG, "stamprally entry");
			LogWrapper.i(LOG_TAG,
					"stamprally entry Id : " + dispData.getStamprallyId());
			LogWrapper.i(LOG_TAG, "stamprally entry Stamprally Type : "
					+ dispData.getStamprallyType());

			ArrayList<CheckpointBean> dispCheckpointSet = dispData
					.getRelStampCheckList();
			if (dispCheckpointSet != null && dispCheckpointSet.size() >= 0) {
				for (int index = 0; index < dispCheckpointSet.size(); index++) {
					CheckpointBean checkpoint = dispCheckpointSet.get(index);
					if (checkpoint == null) {
						LogWrapper.i(LOG_TAG, "checkpoint : [  ] is null.");
					} else {
						LogWrapper.i(LOG_TAG, "entry checkpoint");
						LogWrapper.i(LOG_TAG,
								"entry checkpoint spotId: "
										+ checkpoint.getSpotId());
						LogWrapper.i(LOG_TAG,
								"entry checkpoint dispOrder: "
										+ checkpoint.getDispOrder());
						// GPS情報
						CheckpointGpsBean checkpointGps = checkpoint
								.getCheckpointGps();
						if (checkpointGps != null) {
							LogWrapper.i(LOG_TAG, "entry checkpoint gps latitude: "
											+ checkpointGps.getLatitude());
							LogWrapper.i(LOG_TAG, "entry checkpoint gps longitude: "
											+ checkpointGps.getLongitude());
							LogWrapper.i(LOG_TAG, "entry checkpoint gps range: "
											+ checkpointGps.getRange());
						}
						// ARマーカー情報
						StamprallyIdMarkerBean idmarker = checkpoint
								.getStamprallyMarker().getStamprallyIdMarker();
						if (idmarker != null) {
							LogWrapper.i(LOG_TAG,"entry checkpoint marker contentId: "+ idmarker.getContentId());
							LogWrapper.i(LOG_TAG, "entry checkpoint marker markerNum: " + idmarker.getMarkerNum());
							LogWrapper.i(LOG_TAG,"entry checkpoint marker markerWidth: "+ idmarker.getMarkerWidth());
							LogWrapper.i(LOG_TAG,"entry checkpoint marker markerOutside: "+ idmarker.getMarkerOutside());
						}
						LogWrapper.i(LOG_TAG,
								"entry checkpoint updateDate: "
										+ checkpoint.getUpdateDate());
					}
				}

				// Only the first completion entry is printed. get(0) throws on an empty list, and
				// since this runs inside dataProcessing's try, the run then returns 12 even though
				// the writes finished.
				CompleteBean dispComplete = dispData.getCompleteList().get(0);
				if (dispComplete == null) {
					LogWrapper.i(LOG_TAG, "complete is null.");
				} else {
					LogWrapper.i(LOG_TAG, "entry complete");
					LogWrapper.i(LOG_TAG,
							"entry complete complete type : "
									+ dispComplete.getCompleteType());
					LogWrapper.i(LOG_TAG,
							"entry complete point value : "
									+ dispComplete.getPointValue());
					LogWrapper.i(LOG_TAG,
							"entry complete point disc : "
									+ dispComplete.getPointDesc());
					LogWrapper.i(LOG_TAG, "entry complete website : "
							+ dispComplete.getWebsite());
					LogWrapper.i(LOG_TAG,
							"entry complete updateDate : "
									+ dispComplete.getUpdateDate());
				}

				StamprallyArContentDataHelper arHelper = new StamprallyArContentDataHelper(
						mContext);
				// db check
				StamprallyInfoBean dbData = stamprallyHelper.getStamprallyInfo(
						dispData.getStamprallyId(), true);
				// The stored copy is reloaded by the parsed stamp-rally id, so it reflects the
				// rows dataProcessing just wrote.
				if (dbData == null) {
					LogWrapper.i(LOG_TAG, "dbData is null.");
				} else {
					LogWrapper.i(LOG_TAG, "db stamprally entry");
					LogWrapper.i(LOG_TAG, "db stamprally entry Id : "
							+ dbData.getStamprallyId());
					LogWrapper.i(LOG_TAG, "db stamprally entry Stamprally Type : "
							+ dbData.getStamprallyType());

					ArrayList<CheckpointBean> dbCheckpointSet = dbData
							.getRelStampCheckList();
					if (dbCheckpointSet != null && dbCheckpointSet.size() >= 0) {
						for (int index = 0; index < dbCheckpointSet.size(); index++) {
							CheckpointBean checkpoint = dbCheckpointSet.get(index);

							if (checkpoint == null) {
								LogWrapper.i(LOG_TAG, "db checkpoint : [  ] is null.");
							} else {

								LogWrapper.i(LOG_TAG, "db entry checkpoint");
								LogWrapper.i(LOG_TAG,
										"db entry checkpoint spotId: "
												+ checkpoint.getSpotId());
								LogWrapper.i(LOG_TAG,
										"db entry checkpoint dispOrder: "
												+ checkpoint.getDispOrder());
								// GPS情報
								CheckpointGpsBean checkpointGps = checkpoint
										.getCheckpointGps();
								if (checkpointGps != null) {
									LogWrapper.i(LOG_TAG,"db entry checkpoint gps latitude: "+ checkpointGps.getLatitude());
									LogWrapper.i(LOG_TAG, "db entry checkpoint gps longitude: "+ checkpointGps.getLongitude());
									LogWrapper.i(LOG_TAG, "db entry checkpoint gps range: "+ checkpointGps.getRange());
									LogWrapper.i(LOG_TAG,"db entry checkpoint marker contentId: "+ checkpoint.getStamprallyMarker());
								}
								// ARマーカー情報
								StamprallyMarkerBean dbSearchIdMarkerBean = checkpoint.getStamprallyMarker();
								// Marker rows are looked up in two steps. The checkpoint's marker
								// keys find the stored marker, and that marker's own keys then
								// find its id-marker child.
								StamprallyMarkerBean dbidmarker = arHelper.getStamprallyMarker(
										dbSearchIdMarkerBean
												.getStamprallyId(),
										dbSearchIdMarkerBean.getSpotId(),
										dbSearchIdMarkerBean.getContentId());
								if (dbidmarker != null) {
									StamprallyIdMarkerBean dbSearchCmlMarkerBean = arHelper.getStamprallyIdMarker(
													dbidmarker.getStamprallyId(),
													dbidmarker.getSpotId(),
													dbidmarker.getContentId());
									LogWrapper.i(LOG_TAG,"db entry checkpoint marker contentId: "+ dbSearchCmlMarkerBean.getContentId());
									LogWrapper.i(LOG_TAG,"db entry checkpoint marker markerNum: "+ dbSearchCmlMarkerBean.getMarkerNum());
									LogWrapper.i(LOG_TAG,"db entry checkpoint marker markerWidth: "+ dbSearchCmlMarkerBean.getMarkerWidth());
									LogWrapper.i(LOG_TAG,"db entry checkpoint marker markerOutside: "+ dbSearchCmlMarkerBean.getMarkerOutside());
								}
								LogWrapper.i(LOG_TAG,
										"db entry checkpoint updateDate: "
												+ checkpoint.getUpdateDate());
							}
						}
						// As with the parsed data, only the first stored completion entry is
						// shown, and an empty list throws here.
						CompleteBean dbComplete = dbData.getCompleteList().get(0);
						if (dbComplete == null) {
							LogWrapper.i(LOG_TAG, "db complete is null.");
						} else {
							LogWrapper.i(LOG_TAG, "db entry complete");
							LogWrapper.i(LOG_TAG,"db entry complete complete type : "+ dbComplete.getCompleteType());
							LogWrapper.i(LOG_TAG, "db entry complete point value : "+ dbComplete.getPointValue());
							LogWrapper.i(LOG_TAG, "db entry complete point disc : "+ dbComplete.getPointDesc());
							LogWrapper.i(LOG_TAG,"db entry complete website : "+ dbComplete.getWebsite());
							LogWrapper.i(LOG_TAG,"db entry complete updateDate : "+ dbComplete.getUpdateDate());
						}
					} else {
						LogWrapper.e(LOG_TAG,"dbCheckpointList == null || dbCheckpointList.size() < 0");
					}
				}

			} else {
				LogWrapper.e(LOG_TAG,
						"checkpointList == null || checkpointList.size() < 0");
			}
		}
		}
	}
}
