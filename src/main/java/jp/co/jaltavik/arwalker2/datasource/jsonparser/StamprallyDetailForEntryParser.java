/*
 * Parses a stamp rally detail JSON document into a StamprallyInfoBean and then checks the parsed
 * result against field rules. The constructors store the context and hand the input to the
 * inherited parse method; parseJson is the override that does the reading. parseJson reads the
 * "stamprally" object, and parseCheckpointJson turns each checkpoint entry into a CheckpointBean
 * with its GPS and marker beans. Failures are recorded in the inherited errorCode field rather
 * than thrown. contentValidate then walks mData and returns 0 when every check passes, or the
 * numeric code of the first failed check.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スタンプラリー詳細情報(データ送信用済み)
 *
 */
public class StamprallyDetailForEntryParser extends BaseParser{

	/**
	 * Tag passed to every LogWrapper call in this class.
	 */
	private String LOG_TAG = StamprallyDetailForEntryParser.class.getSimpleName();

	public static final String KEY_STAMPRALLY_DETAIL = "";			//ルート定義はないため空文字定義
	//スタンプラリー情報
	public static final String KEY_PARENT = "stamprally"; 			//ルート定義
	public static final String KEY_STAMPRALLY_ID = "id";			//スタンプラリーID
	public static final String KEY_STAMPRALLY_TYPE = "stamprally_type"; 	//スタンプラリータイプ
	public static final String KEY_STAMPRALLY_CHECKPOINT = "checkpoint"; 	//チェックポイント
	public static final String KEY_STAMPRALLY_COMPLETE = "complete";		//コンプリート

	//チェックポイント情報
	public static final String KEY_CHECKPOINT_SPOT_ID = "spot_id";				//スポットID
	/**
	 * Same key text as KEY_COMPLETE_UPDATE_DATE, but this one is read from each checkpoint object
	 * and that one from the complete object.
	 */
	public static final String KEY_CHECKPOINT_SPOT_UPDATE_DATE = "update_date";	//更新日時
	public static final String KEY_CHECKPOINT_DISP_ORDER = "disp_order";		//表示順
	public static final String KEY_CHECKPOINT_GPS = "gps";						//GPS情報
	public static final String KEY_CHECKPOINT_ID_MARKER = "id_marker";			//IDマーカー

	//GPS情報
	public static final String KEY_GPS_LATITUDE = "latitude";		//緯度
	public static final String KEY_GPS_LONGITUDE = "longitude";		//経度
	public static final String KEY_GPS_RANGE = "range";				//範囲

	//IDマーカー情報
	public static final String KEY_ID_MARKER_CONTENT_ID = "content_id";		//コンテンツID
	public static final String KEY_ID_MARKER_NUM = "marker_num";			//マーカー個数
	public static final String KEY_ID_MARKER_WIDTH = "marker_width";		//マーカー幅
	public static final String KEY_ID_MARKER_OUTSIDE = "marker_outside";	//マーカー外線幅

	//コンプリート情報
	public static final String KEY_COMPLETE_TYPE = "complete_type";				//完了タイプ
	public static final String KEY_COMPLETE_POINT = "point";					//獲得ポイント情報
	public static final String KEY_COMPLETE_POINT_VALUE = "point_value";		//ポイント値
	public static final String KEY_COMPLETE_POINT_DESC = "point_desc";			//ポイント説明文
	public static final String KEY_COMPLETE_WEBSITE = "website";				//Webサイト
	public static final String KEY_COMPLETE_UPDATE_DATE = "update_date";		//更新日時


	/**
	 * スタンプラリー詳細情報パース結果
	 */
	private StamprallyInfoBean mData;

	/**
	 * コンストラクタ
	 * @param context
	 * @param jsonData
	 */
	public StamprallyDetailForEntryParser(Context context, String jsonData)	{
		// 親のコンストラクタを呼び出し
		super();

		// The context must be set before parsing, because parseJson reads the device language from
		// it when it builds the complete entry.
		this.context = context;
		this.parse(context, jsonData);
	}

	public StamprallyDetailForEntryParser(Context context, InputStream is)	{
		// 親のコンストラクタを呼び出し
		super();

		// Same order as the String constructor, with a stream as the input instead of a string.
		this.context = context;
		this.parse(context, is);
	}

	@Override
	public StamprallyInfoBean getParseValue() {
		// Stays null when the JSON text was empty; it is non-null but possibly only partly filled
		// when parsing failed partway.
		return mData;
	}

	@Override
	protected void parseJson(String jsonData) {
		LogWrapper.i(LOG_TAG,"parseJson");
		// Empty input leaves mData null, which contentValidate treats as nothing to check.
		if (TextUtils.isEmpty(jsonData)) {
			// このエントリに対応するパースデータ無し
			errorCode = "NO_DATA";
		} else {
			// The bean is created before the try block, so fields read before an exception stay
			// set even though errorCode becomes NG_PARSE.
			mData = new StamprallyInfoBean();
			LogWrapper.i(LOG_TAG, "parse start");

			try{
				JSONObject parentJson = new JSONObject(jsonData);

				// A missing or null "stamprally" key produces an empty bean with no errorCode set;
				// contentValidate then reports it as 200.
				if (parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT)) {
					LogWrapper.i(LOG_TAG, "parentJson "+KEY_PARENT+" : " + parentJson.getString(KEY_PARENT));
					JSONObject json = parentJson.getJSONObject(KEY_PARENT);

					// The id has to be read before the checkpoint array and the complete object,
					// because both copy it from mData into their child beans.
					if (json.has(KEY_STAMPRALLY_ID) && !json.isNull(KEY_STAMPRALLY_ID)) {
						LogWrapper.i(LOG_TAG, "json "+KEY_STAMPRALLY_ID+" : " + json.getString(KEY_STAMPRALLY_ID));
						mData.setStamprallyId(json.getString(KEY_STAMPRALLY_ID));
					}

					// getInt throws JSONException when the value can't be read as a number, and
					// that exception ends the whole parse in the generic catch.
					if (json.has(KEY_STAMPRALLY_TYPE) && !json.isNull(KEY_STAMPRALLY_TYPE)) {
						LogWrapper.i(LOG_TAG, "json "+KEY_STAMPRALLY_TYPE+" : " + json.getInt(KEY_STAMPRALLY_TYPE));
						mData.setStamprallyType(json.getInt(KEY_STAMPRALLY_TYPE));

					}

					// Each optional key is checked with both has and isNull, so an absent key and
					// an explicit JSON null are both skipped and leave the bean's default.
					if (json.has(KEY_STAMPRALLY_CHECKPOINT) && !json.isNull(KEY_STAMPRALLY_CHECKPOINT)) {
					/*
					 * チェックポイント情報JSON配列の解析
					 */
						LogWrapper.i(LOG_TAG, "json "+KEY_STAMPRALLY_CHECKPOINT);
						parseCheckpointJson(json.getJSONArray(KEY_STAMPRALLY_CHECKPOINT), mData);
					}

					if (json.has(KEY_STAMPRALLY_COMPLETE) && !json.isNull(KEY_STAMPRALLY_COMPLETE)) {
					/*
					 * コンプリート情報JSONの解析
					 */
						LogWrapper.i(LOG_TAG, "json "+KEY_STAMPRALLY_COMPLETE);
						JSONObject completeJson = json.getJSONObject(KEY_STAMPRALLY_COMPLETE);

						// The complete object becomes exactly one CompleteBean, added to mData's
						// complete list once all of its fields are read.
						CompleteBean completeData = new CompleteBean();

						completeData.setStamprallyId(mData.getStamprallyId());
						// Records the device's current language on the entry, so the same JSON
						// parsed under a different locale gives a different lang code.
						completeData.setLangCode(CheckLocale.getDeviceLanguage(context));

						if (completeJson.has(KEY_COMPLETE_TYPE) && !completeJson.isNull(KEY_COMPLETE_TYPE)) {
							LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_TYPE+" : " + completeJson.getInt(KEY_COMPLETE_TYPE));
							completeData.setCompleteType(completeJson.getInt(KEY_COMPLETE_TYPE));
						}

						// Point value and description sit in a nested "point" object; if that
						// object is absent, neither field is set.
						if (completeJson.has(KEY_COMPLETE_POINT) && !completeJson.isNull(KEY_COMPLETE_POINT)) {
							LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_POINT);
							JSONObject pointJson = completeJson.getJSONObject(KEY_COMPLETE_POINT);

							if (pointJson.has(KEY_COMPLETE_POINT_VALUE) && !pointJson.isNull(KEY_COMPLETE_POINT_VALUE)) {
								LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_POINT_VALUE+" : " + pointJson.getInt(KEY_COMPLETE_POINT_VALUE));
								completeData.setPointValue(pointJson.getInt(KEY_COMPLETE_POINT_VALUE));
							}

							if (pointJson.has(KEY_COMPLETE_POINT_DESC) && !pointJson.isNull(KEY_COMPLETE_POINT_DESC)) {
								LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_POINT_DESC+" : " + pointJson.getString(KEY_COMPLETE_POINT_DESC));
								completeData.setPointDesc(pointJson.getString(KEY_COMPLETE_POINT_DESC));
							}
						}

						if (completeJson.has(KEY_COMPLETE_WEBSITE) && !completeJson.isNull(KEY_COMPLETE_WEBSITE)) {
							LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_WEBSITE+" : " + completeJson.getString(KEY_COMPLETE_WEBSITE));
							completeData.setWebsite(completeJson.getString(KEY_COMPLETE_WEBSITE));
						}

						// This reads update_date from completeJson, so the complete entry takes
						// its own date if one is present.
						if (completeJson.has(KEY_COMPLETE_UPDATE_DATE) && !completeJson.isNull(KEY_COMPLETE_UPDATE_DATE)) {
							LogWrapper.i(LOG_TAG, "completeJson "+KEY_COMPLETE_UPDATE_DATE+" : " + completeJson.getString(KEY_COMPLETE_UPDATE_DATE));
							completeData.setUpdateDate(completeJson.getString(KEY_COMPLETE_UPDATE_DATE));
						}
						// Reached only when the complete object parsed without exception; an error
						// on any of its fields leaves it out of the list.
						mData.addComplete(completeData);
					}
				}
			}catch(NumberFormatException nfe){
				// 致命的エラーにはしない。パースエラーとして保持
				errorCode = "NG_PARSE";
				// Both catches set the same code, so a caller can't tell a number format failure
				// from a JSON structure failure.
				LogWrapper.e(LOG_TAG, nfe.toString());
			} catch (Exception e) {
				// 致命的エラーにはしない。パースエラーとして保持
				errorCode = "NG_PARSE";
				LogWrapper.e(LOG_TAG, e.toString());
			}
		}
	}

	/**
	 * チェックポイント情報JSON解析
	 * @param checkPointsJsonArray
	 * @param stamprallyInfo
	 * @throws JSONException
	 */
	private void parseCheckpointJson(JSONArray checkPointsJsonArray, StamprallyInfoBean stamprallyInfo)throws JSONException{

		// Entries are added in array order; disp_order is stored but not used to sort them here.
		for (int i = 0; i < checkPointsJsonArray.length(); i++) {
			JSONObject checkPointJson = checkPointsJsonArray.getJSONObject(i);
			CheckpointBean checkPoint = new CheckpointBean();
			StamprallyMarkerBean marker = new StamprallyMarkerBean();
			StamprallyIdMarkerBean idMarkerBean = new StamprallyIdMarkerBean();

			// Checkpoint and marker both carry the rally id so each can stand alone once it is
			// stored.
			checkPoint.setStamprallyId(stamprallyInfo.getStamprallyId());
			marker.setStamprallyId(stamprallyInfo.getStamprallyId());

			// The spot id goes to both the checkpoint and its marker; later the id marker takes it
			// from the marker.
			if (checkPointJson.has(KEY_CHECKPOINT_SPOT_ID) && !checkPointJson.isNull(KEY_CHECKPOINT_SPOT_ID)) {
				LogWrapper.i(LOG_TAG, "checkPointJson "+KEY_CHECKPOINT_SPOT_ID+" : " + checkPointJson.getString(KEY_CHECKPOINT_SPOT_ID));

				checkPoint.setSpotId(checkPointJson.getString(KEY_CHECKPOINT_SPOT_ID));
				marker.setSpotId(checkPointJson.getString(KEY_CHECKPOINT_SPOT_ID));
			}

			if (checkPointJson.has(KEY_CHECKPOINT_DISP_ORDER) && !checkPointJson.isNull(KEY_CHECKPOINT_DISP_ORDER)) {
				checkPoint.setDispOrder(checkPointJson.getInt(KEY_CHECKPOINT_DISP_ORDER));
			}

			if (checkPointJson.has(KEY_CHECKPOINT_GPS) && !checkPointJson.isNull(KEY_CHECKPOINT_GPS)) {
			/* GPS情報JSONの解析 */
				JSONObject gpsJson = checkPointJson.getJSONObject(KEY_CHECKPOINT_GPS);
				// A GPS bean is attached only when the "gps" key is present, so a checkpoint
				// without one has no GPS bean to check later.
				CheckpointGpsBean gpsData = new CheckpointGpsBean();

				if (gpsJson.has(KEY_GPS_LATITUDE) && !gpsJson.isNull(KEY_GPS_LATITUDE)) {
					gpsData.setLatitude(gpsJson.getDouble(KEY_GPS_LATITUDE));
				}
				if (gpsJson.has(KEY_GPS_LONGITUDE) && !gpsJson.isNull(KEY_GPS_LONGITUDE)) {
					gpsData.setLongitude(gpsJson.getDouble(KEY_GPS_LONGITUDE));
				}
				if (gpsJson.has(KEY_GPS_RANGE) && !gpsJson.isNull(KEY_GPS_RANGE)) {
					gpsData.setRange(gpsJson.getDouble(KEY_GPS_RANGE));
				}

				checkPoint.setCheckpointGps(gpsData);
			}

			if (checkPointJson.has(KEY_CHECKPOINT_ID_MARKER) && !checkPointJson.isNull(KEY_CHECKPOINT_ID_MARKER)) {
			/* IDマーカー情報JSONの解析 */
				JSONObject markerJson = checkPointJson.getJSONObject(KEY_CHECKPOINT_ID_MARKER);

				// IDマーカーを設定
				marker.setMarkerType(3);	// 3:IDマーカー（固定）

				// The content id is written to both the marker and the id marker bean, which
				// contentValidate checks separately (codes 321 and 315).
				if (markerJson.has(KEY_ID_MARKER_CONTENT_ID) && !markerJson.isNull(KEY_ID_MARKER_CONTENT_ID)) {
					marker.setContentId(markerJson.getString(KEY_ID_MARKER_CONTENT_ID));
					idMarkerBean.setContentId(markerJson.getString(KEY_ID_MARKER_CONTENT_ID));
				}

				if (markerJson.has(KEY_ID_MARKER_NUM) && !markerJson.isNull(KEY_ID_MARKER_NUM)) {
					idMarkerBean.setMarkerNum(markerJson.getInt(KEY_ID_MARKER_NUM));
				}

				if (markerJson.has(KEY_ID_MARKER_WIDTH) && !markerJson.isNull(KEY_ID_MARKER_WIDTH)) {
					idMarkerBean.setMarkerWidth(markerJson.getDouble(KEY_ID_MARKER_WIDTH));
				}

				if (markerJson.has(KEY_ID_MARKER_OUTSIDE) && !markerJson.isNull(KEY_ID_MARKER_OUTSIDE)) {
					idMarkerBean.setMarkerOutside(markerJson.getDouble(KEY_ID_MARKER_OUTSIDE));
				}

				marker.setStamprallyIdMarker(idMarkerBean);
			}

			// The checkpoint's update_date is copied to both the marker and the checkpoint, so one
			// missing key causes both the 322 and 319 checks to fail.
			if (checkPointJson.has(KEY_CHECKPOINT_SPOT_UPDATE_DATE) && !checkPointJson.isNull(KEY_CHECKPOINT_SPOT_UPDATE_DATE)) {
				marker.setUpdateDate(checkPointJson.getString(KEY_CHECKPOINT_SPOT_UPDATE_DATE));
				checkPoint.setUpdateDate(checkPointJson.getString(KEY_CHECKPOINT_SPOT_UPDATE_DATE));
			}

			// The id marker bean always gets these ids, but it is attached to the marker only when
			// id_marker was present.
			idMarkerBean.setStamprallyId(stamprallyInfo.getStamprallyId());
			idMarkerBean.setSpotId(marker.getSpotId());
			checkPoint.setStamprallyMarker(marker);

			// Each checkpoint carries its marker, which in turn holds the id marker, so all three
			// are stored through this one call.
			stamprallyInfo.addStampCheck(checkPoint);
		}
	}

	@Override
	public int contentValidate(){
		// 1 means there is no parsed data; 0 means every check passed; 2xx codes are rally-level,
		// 3xx are checkpoint-level and 4xx are complete-level failures.
		int ret = 1;

		if(mData ==null){
			return ret; //コンテンツのパースに失敗しているため何もせずに返す
		}

		if(TextUtils.isEmpty(mData.getStamprallyId())){
			ret = 200;
			return ret;
		}else if(!(mData.getStamprallyType().intValue() >= 0 && mData.getStamprallyType().intValue() <= 2) ){
			ret = 210;
			return ret;
		}else if(mData.getRelStampCheckList() == null || mData.getRelStampCheckList().size()<0){
			ret = 300;
			return ret;
		}

		//コンテンツパースのバリデーションチェック
		for(int i=0; i< mData.getStamprallyImageList().size(); i++){
			CheckpointBean cpbean = mData.getRelStampCheckList().get(i);

			// Checks run in a fixed order and the first failure returns at once, so a checkpoint
			// with both an empty image and a disp order of -1 reports 310, not 311.
			if(cpbean ==null){
				return 301;
			}else if(TextUtils.isEmpty(cpbean.getImage())){
				return 310;
			}else if(cpbean.getDispOrder() <0){
				return 311;
			}

			// GPS is optional: without a bean these bounds are skipped, but with one, a latitude
			// of 91 returns 312 and a range of -0.5 returns 314.
			CheckpointGpsBean gpsBean = cpbean.getCheckpointGps();
			if(gpsBean != null){
				if(gpsBean.getLatitude() < -90 || gpsBean.getLatitude() > 90){
					return 312;
				}else if(gpsBean.getLongitude() < -180 || gpsBean.getLongitude() > 180){
					return 313;
				}else if(gpsBean.getRange() < 0){
					return 314;
				}
			}

			// Unlike GPS, the marker is required; since parseCheckpointJson always attaches one,
			// its content id and update date are what usually fail here.
			StamprallyMarkerBean markerBean = cpbean.getStamprallyMarker();
			if(markerBean ==null){
				return 320;
			}else if(TextUtils.isEmpty(markerBean.getContentId())){
				return 321;
			}else{
				// APIドキュメントにて要検討
				if(markerBean.getMarkerType()< 0){
					return 321;
				}
			}
			// Read from the marker, which parseCheckpointJson fills from the checkpoint's
			// update_date key.
			if(TextUtils.isEmpty(markerBean.getUpdateDate())){
				return 322;
			}

			// A checkpoint whose JSON had no id_marker object has no id marker attached and
			// returns 323.
			StamprallyIdMarkerBean IdMarker = markerBean.getStamprallyIdMarker();
			if(IdMarker == null){
				return 323;
			}else{
				if(TextUtils.isEmpty(IdMarker.getContentId())){
					return 315;
				}else if(IdMarker.getMarkerNum() < 0){
					return 316;
				}else if(IdMarker.getMarkerWidth() < 0){
					return 317;
				}else if(IdMarker.getMarkerOutside() < 0){
					return 318;
				}
			}

			if(TextUtils.isEmpty(cpbean.getUpdateDate())){
				return 319;
			}
		}

		// Checked only after every checkpoint has passed, so checkpoint errors take priority over
		// complete errors.
		if(mData.getCompleteList() == null || mData.getCompleteList().size()<0){
			ret = 400;
			return ret;
		}

		// Every complete entry is checked the same way, but parseJson adds at most one.
		for(int i=0; i< mData.getCompleteList().size(); i++){
			CompleteBean conBean = mData.getCompleteList().get(i);
			if(conBean == null){
				return 401;
			}else if(conBean.getCompleteType() <0 || conBean.getCompleteType() >2){
				return 410;
			}else if(conBean.getCompleteType() == 1){ //Complete Type=1 の場合はポイント情報が必須
				if(conBean.getPointValue() <0){
					return 411;
				}else if(TextUtils.isEmpty(conBean.getPointDesc())){
					return 412;
				}
			}else if(conBean.getCompleteType() == 2){
				if(TextUtils.isEmpty(conBean.getWebsite())){
					return 413;
				}
			}

		}
		// Zero is returned only after every rally, checkpoint and complete check has passed.
		return 0;
	}
}
