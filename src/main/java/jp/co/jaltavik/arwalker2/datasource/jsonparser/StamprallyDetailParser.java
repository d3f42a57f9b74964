/*
 * Reads a stamp rally detail JSON payload into a StamprallyInfoBean and then checks that bean,
 * reporting the first problem as a numeric code. Parsing runs from either constructor. parseJson
 * takes the object under "stamprally" and copies each field that is present and not null. It also
 * builds image, checkpoint and free-field beans that carry the rally id. Empty input sets
 * errorCode "NO_DATA" and leaves the result unset, while any exception sets "NG_PARSE" and keeps
 * whatever was filled so far. contentValidate then walks the bean in a fixed order and returns 0
 * only when every check passes.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyIdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * スタンプラリー詳細のパーサ
 */
public class StamprallyDetailParser extends BaseParser {

	/** 親key */
	public static final String KEY_PARENT = "stamprally";

	/*****************************************
	 * stamprally
	 *****************************************/
	
	/** キー：ID  */
	public static final String KEY_STAMPRALLY_ID = "id";

	/** キー：name */
	public static final String KEY_STAMPRALLY_NAME = "name";

	/** キー：images */
	public static final String KEY_STAMPRALLY_IMAGES = "images";
	/** キー：images - url */
	public static final String KEY_STAMPRALLY_IMAGE_URL = "url";
	/** キー：images - disp_order */
	public static final String KEY_STAMPRALLY_IMAGE_DISP_ORDER = "disp_order";

	/** キー：summary  */
	public static final String KEY_STAMPRALLY_SUMMARY = "summary";

	/** キー：description  */
	public static final String KEY_STAMPRALLY_DESCRIPTION = "description";

	/** キー：valid_start  */
	public static final String KEY_STAMPRALLY_VALID_START = "valid_start";

	/** キー：valid_end  */
	public static final String KEY_STAMPRALLY_VALID_END = "valid_end";

	/** キー：area  */
	public static final String KEY_STAMPRALLY_AREA = "area";

	/** キー：indication  */
	public static final String KEY_STAMPRALLY_INDICATION = "indication";

	/** キー：checkpoint  */
	public static final String KEYKEY_STAMPRALLY_CHECKPOINT = "checkpoint";
	/** キー：checkpoint - spot_id */
	public static final String KEY_STAMPRALLY_CHECKPOINT_SPOT_ID = "spot_id";
	/** キー：checkpoint - disp_order */
	public static final String KEY_STAMPRALLY_CHECKPOINT_DISP_ORDER = "disp_order";
	/** キー：checkpoint - spot_name */
	public static final String KEY_STAMPRALLY_CHECKPOINT_SPOT_NAME = "spot_name";
	/** キー：checkpoint - spot_image */
	public static final String KEY_STAMPRALLY_CHECKPOINT_SPOT_IMAGE = "spot_image";
	/** キー：checkpoint - locale */
	public static final String KEY_STAMPRALLY_CHECKPOINT_LOCALE = "locale";
	/** キー：checkpoint - locale - latitude */
	public static final String KEY_STAMPRALLY_CHECKPOINT_LOCALE_LATITUDE = "latitude";
	/** キー：checkpoint - locale - longitude */
	public static final String KEY_STAMPRALLY_CHECKPOINT_LOCALE_LONGITUDE = "longitude";
	/** キー：checkpoint - update_date */
	public static final String KEY_STAMPRALLY_CHECKPOINT_SPOT_UPDATE_DATE = "update_date";
	
	/** キー：hash_tag  */
	public static final String KEY_STAMPRALLY_HASH_TAG = "hash_tag";

	
	
	/** キー：free  */
	public static final String KEY_STAMPRALLY_FREE = "free";
	/** キー：free - disp_order  */
	public static final String KEY_STAMPRALLY_FREE_DISP_ORDER = "disp_order";
	/** キー：free - style  */
	public static final String KEY_STAMPRALLY_FREE_STYLE = "style";
	/** キー：free - title  */
	public static final String KEY_STAMPRALLY_FREE_TITLE = "title";
	/** キー：free - description */
	public static final String KEY_STAMPRALLY_FREE_DESCIPRION = "description";
	/** キー：free - image  */
	public static final String KEY_STAMPRALLY_FREE_IMAGE = "image";
	

	/** キー：update_date  */
	public static final String KEY_STAMPRALLY_UPDATE_DATE = "update_date";


	/** JSONのルートキー */
	public static final String KEY_STAMPRALLY_DETAIL = "";

	/**
	 * Tag for LogWrapper calls, taken from the class's simple name.
	 */
	private String LOG_TAG = StamprallyDetailParser.class.getSimpleName();

	// パース結果
	private StamprallyInfoBean mStamprallyDetailData;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param is 入力ストリーム
	 */
	public StamprallyDetailParser(Context context, InputStream is) {

		// context is stored before parse is called, so it is already set on the instance while
		// parsing runs.
		this.context = context;
		parse(context, is);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param json 入力文字列
	 */
	public StamprallyDetailParser(Context context, String json) {

		this.context = context;
		parse(context, json);
	}

	/**
	 * パースした値を返す
	 * 
	 * @return パースした値
	 */
	@Override
	public StamprallyInfoBean getParseValue() {

		return mStamprallyDetailData;
	}

	/**
	 * JSONをパースする
	 * 
	 * @param json 入力文字列
	 */
	@Override
	protected void parseJson(String json) {
		LogWrapper.i(LOG_TAG, "parseJson start");
		
		if (TextUtils.isEmpty(json)) {
			// NO_DATAのときはパースしない
			errorCode = "NO_DATA";

		} else {
			// The bean is created before the try block. After a failure partway through,
			// getParseValue returns a partly filled bean rather than null, and contentValidate
			// then reports a field code such as 13 instead of 1.
			mStamprallyDetailData = new StamprallyInfoBean();

			try {
				// If the input is not a JSON object, this throws and the generic catch sets
				// "NG_PARSE". A valid object without "stamprally" raises nothing and leaves every
				// field at the bean's defaults.
				JSONObject parentJson = new JSONObject(json);
				if( parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT) ){
					// getString on an object value yields its JSON text, so the whole rally object
					// is logged.
					LogWrapper.i(LOG_TAG, "parentJson stamprally : " + parentJson.getString(KEY_PARENT));
					JSONObject widthJsonObject = parentJson.getJSONObject(KEY_PARENT);
					/* ID */
					if( widthJsonObject.has(KEY_STAMPRALLY_ID) && !widthJsonObject.isNull(KEY_STAMPRALLY_ID) ){
						LogWrapper.i(LOG_TAG, "json id : " + widthJsonObject.getString(KEY_STAMPRALLY_ID));
						// The id must be stored before images and checkpoints are parsed, because
						// each of those beans copies getStamprallyId(). If this block moved later,
						// they would carry no id.
						mStamprallyDetailData.setStamprallyId( widthJsonObject.getString(KEY_STAMPRALLY_ID) );
					}
					/* 名前 */
					if( widthJsonObject.has(KEY_STAMPRALLY_NAME) && !widthJsonObject.isNull(KEY_STAMPRALLY_NAME) ){
						LogWrapper.i(LOG_TAG, "json name : " + widthJsonObject.getString(KEY_STAMPRALLY_NAME));
						mStamprallyDetailData.setName( widthJsonObject.getString(KEY_STAMPRALLY_NAME) );
					}
					/* 画像 */
					if(			widthJsonObject.has(KEY_STAMPRALLY_IMAGES)
							&&	!widthJsonObject.isNull(KEY_STAMPRALLY_IMAGES) ){
						JSONArray imagesJsonArray = widthJsonObject.getJSONArray(KEY_STAMPRALLY_IMAGES);
						// Every element must be an object; a non-object makes getJSONObject throw,
						// which stops all later fields and sets "NG_PARSE".
						for(int index = 0; index < imagesJsonArray.length(); index++){
							JSONObject imagesJsonObject = imagesJsonArray.getJSONObject(index);
							StamprallyImageBean bean = new StamprallyImageBean();
							bean.setStamprallyId(mStamprallyDetailData.getStamprallyId());
							/* URL */
							if( imagesJsonObject.has(KEY_STAMPRALLY_IMAGE_URL) && !imagesJsonObject.isNull(KEY_STAMPRALLY_IMAGE_URL) ){
								bean.setImage( imagesJsonObject.getString(KEY_STAMPRALLY_IMAGE_URL) );
							}
							/* 表示順 */
							if( imagesJsonObject.has(KEY_STAMPRALLY_IMAGE_DISP_ORDER) && !imagesJsonObject.isNull(KEY_STAMPRALLY_IMAGE_DISP_ORDER) ){
								// getInt accepts numeric strings and truncates decimals, for
								// example "3" gives 3 and 2.7 gives 2. Text that is not a number
								// throws. If disp_order is absent, the bean keeps its default
								// order.
								bean.setDispOrder( imagesJsonObject.getInt(KEY_STAMPRALLY_IMAGE_DISP_ORDER) );
							}
							mStamprallyDetailData.addStamprallyImage(bean);
						}
					}
					/* 概要 */
					if( widthJsonObject.has(KEY_STAMPRALLY_SUMMARY) && !widthJsonObject.isNull(KEY_STAMPRALLY_SUMMARY) ){
						LogWrapper.i(LOG_TAG, "json summary : " + widthJsonObject.getString(KEY_STAMPRALLY_SUMMARY));
						mStamprallyDetailData.setSummary( widthJsonObject.getString(KEY_STAMPRALLY_SUMMARY) );
					}
					/* 詳細 */
					if( widthJsonObject.has(KEY_STAMPRALLY_DESCRIPTION) && !widthJsonObject.isNull(KEY_STAMPRALLY_DESCRIPTION) ){
						LogWrapper.i(LOG_TAG, "json description : " + widthJsonObject.getString(KEY_STAMPRALLY_DESCRIPTION));
						mStamprallyDetailData.setDescription( widthJsonObject.getString(KEY_STAMPRALLY_DESCRIPTION) );
					}
					/* 開始日 */
					if( widthJsonObject.has(KEY_STAMPRALLY_VALID_START) && !widthJsonObject.isNull(KEY_STAMPRALLY_VALID_START) ){
						LogWrapper.i(LOG_TAG, "json valid_start : " + widthJsonObject.getString(KEY_STAMPRALLY_VALID_START));
						mStamprallyDetailData.setValidStart( widthJsonObject.getString(KEY_STAMPRALLY_VALID_START) );
					}else{
						// Only logs; a missing valid_start surfaces later as validation code 20.
						LogWrapper.i(LOG_TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					}
					/* 終了日 */
					if( widthJsonObject.has(KEY_STAMPRALLY_VALID_END) && !widthJsonObject.isNull(KEY_STAMPRALLY_VALID_END) ){
						LogWrapper.i(LOG_TAG, "json valid_end : " + widthJsonObject.getString(KEY_STAMPRALLY_VALID_END));
						mStamprallyDetailData.setValidEnd( widthJsonObject.getString(KEY_STAMPRALLY_VALID_END) );
					}
					/* エリア */
					if( widthJsonObject.has(KEY_STAMPRALLY_AREA) && !widthJsonObject.isNull(KEY_STAMPRALLY_AREA) ){
						mStamprallyDetailData.setArea( widthJsonObject.getString(KEY_STAMPRALLY_AREA) );
					}
					/* 目安 */
					if( widthJsonObject.has(KEY_STAMPRALLY_INDICATION) && !widthJsonObject.isNull(KEY_STAMPRALLY_INDICATION) ){
						mStamprallyDetailData.setIndication( widthJsonObject.getString(KEY_STAMPRALLY_INDICATION) );
					}
					
					/* チェックポイント */
					if(			widthJsonObject.has(KEYKEY_STAMPRALLY_CHECKPOINT)
							&&	!widthJsonObject.isNull(KEYKEY_STAMPRALLY_CHECKPOINT) ){
						JSONArray checkpointJsonArray = widthJsonObject.getJSONArray(KEYKEY_STAMPRALLY_CHECKPOINT);
						// The count is taken from the array length before the loop. If element 3
						// of 5 fails, the count stays 5 while only two checkpoints were added.
						mStamprallyDetailData.setCheckpointCount(checkpointJsonArray.length());
						for(int index = 0; index < checkpointJsonArray.length(); index++){
							JSONObject checkpointJsonObject = checkpointJsonArray.getJSONObject(index);
							CheckpointBean bean = new CheckpointBean();
							bean.setStamprallyId(mStamprallyDetailData.getStamprallyId());
							/* spot ID */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_SPOT_ID) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_SPOT_ID) ){
								bean.setSpotId( checkpointJsonObject.getString(KEY_STAMPRALLY_CHECKPOINT_SPOT_ID) );
							}
							/* 表示順 */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_DISP_ORDER) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_DISP_ORDER) ){
								bean.setDispOrder(checkpointJsonObject.getInt(KEY_STAMPRALLY_CHECKPOINT_DISP_ORDER));
							}
							/* spot名 */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_SPOT_NAME) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_SPOT_NAME) ){
								bean.setSpotName(checkpointJsonObject.getString(KEY_STAMPRALLY_CHECKPOINT_SPOT_NAME));
							}
							/* 画像 */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_SPOT_IMAGE) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_SPOT_IMAGE) ){
								bean.setImage(checkpointJsonObject.getString(KEY_STAMPRALLY_CHECKPOINT_SPOT_IMAGE));
							}
							/* locale */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_LOCALE) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_LOCALE) ){
								// locale must be an object; any other type throws and aborts the
								// parse.
								JSONObject localeJsonObject = checkpointJsonObject.getJSONObject(KEY_STAMPRALLY_CHECKPOINT_LOCALE);
								/* 緯度 */
								if( localeJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LATITUDE) && !localeJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LATITUDE) ){
									// Coordinates go through getDouble, so numeric strings such as
									// "35.6" are accepted; absent keys leave the bean's defaults.
									bean.setLatitude(localeJsonObject.getDouble(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LATITUDE));
								}
								/* 経度 */
								if( localeJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LONGITUDE) && !localeJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LONGITUDE) ){
									bean.setLongitude(localeJsonObject.getDouble(KEY_STAMPRALLY_CHECKPOINT_LOCALE_LONGITUDE));
								}
							}
							/* 最終更新日 */
							if( checkpointJsonObject.has(KEY_STAMPRALLY_CHECKPOINT_SPOT_UPDATE_DATE) && !checkpointJsonObject.isNull(KEY_STAMPRALLY_CHECKPOINT_SPOT_UPDATE_DATE) ){
								bean.setUpdateDate(checkpointJsonObject.getString(KEY_STAMPRALLY_CHECKPOINT_SPOT_UPDATE_DATE));
							}

							// 空のマーカー情報を設定
							StamprallyMarkerBean stamprallyMarker = new StamprallyMarkerBean();
							// Each checkpoint gets a new, empty marker with an empty id marker
							// attached, so it never carries a null marker.
							StamprallyIdMarkerBean stamprallyIdMarker = new StamprallyIdMarkerBean();
							stamprallyMarker.setStamprallyIdMarker(stamprallyIdMarker);
							bean.setStamprallyMarker(stamprallyMarker);

							// 空のGPS情報を設定
							CheckpointGpsBean checkpointGps = new CheckpointGpsBean();
							// An empty GPS bean is attached the same way, and the checkpoint is
							// added to the list only after all its fields are set.
							bean.setCheckpointGps(checkpointGps);
							mStamprallyDetailData.addStampCheck(bean);
						}
					}
					/* ハッシュタグ */
					if( widthJsonObject.has(KEY_STAMPRALLY_HASH_TAG) && !widthJsonObject.isNull(KEY_STAMPRALLY_HASH_TAG) ){
						mStamprallyDetailData.setHashtag( widthJsonObject.getString(KEY_STAMPRALLY_HASH_TAG) );
					}
					
					/* 自由項目 */
					if(			widthJsonObject.has(KEY_STAMPRALLY_FREE)
							&&	!widthJsonObject.isNull(KEY_STAMPRALLY_FREE) ){
						JSONArray freeJsonArray = widthJsonObject.getJSONArray(KEY_STAMPRALLY_FREE);
						for(int index = 0; index < freeJsonArray.length(); index++){
							JSONObject customfieldJsonObject = freeJsonArray.getJSONObject(index);
							StamprallyCustomfieldBean bean = new StamprallyCustomfieldBean();
							if( widthJsonObject.has(KEY_STAMPRALLY_ID) && !widthJsonObject.isNull(KEY_STAMPRALLY_ID) ){
								// Free fields read the id straight from the JSON rather than from
								// the bean, and it is read again for each element.
								bean.setStamprallyId(widthJsonObject.getString(KEY_STAMPRALLY_ID));
							}
							/* 表示順 */
							if( customfieldJsonObject.has(KEY_STAMPRALLY_FREE_DISP_ORDER) ){
								bean.setDispOrder(customfieldJsonObject.getInt(KEY_STAMPRALLY_FREE_DISP_ORDER));
							}
							/* 形式 */
							if( customfieldJsonObject.has(KEY_STAMPRALLY_FREE_STYLE) ){
								bean.setStyle(customfieldJsonObject.getInt(KEY_STAMPRALLY_FREE_STYLE));
							}
							/* タイトル */
							if( customfieldJsonObject.has(KEY_STAMPRALLY_FREE_TITLE) ){
								bean.setTitle(customfieldJsonObject.getString(KEY_STAMPRALLY_FREE_TITLE));
							}
							/* 詳細 */
							if( customfieldJsonObject.has(KEY_STAMPRALLY_FREE_DESCIPRION) ){
								bean.setDescription(customfieldJsonObject.getString(KEY_STAMPRALLY_FREE_DESCIPRION));
							}
							/* 画像 */
							if( customfieldJsonObject.has(KEY_STAMPRALLY_FREE_IMAGE) ){
								bean.setImage(customfieldJsonObject.getString(KEY_STAMPRALLY_FREE_IMAGE));
							}
							// Free fields are added in array order; disp_order is stored but not
							// used to sort here.
							mStamprallyDetailData.addStamprallyCustomfield(bean);
						}
					}
					
					/* 更新日 */
					if( widthJsonObject.has(KEY_STAMPRALLY_UPDATE_DATE) && !widthJsonObject.isNull(KEY_STAMPRALLY_UPDATE_DATE) ){
						mStamprallyDetailData.setUpdateDate( widthJsonObject.getString(KEY_STAMPRALLY_UPDATE_DATE) );
					}
				}
				
			} catch (NumberFormatException e) {
				// Both catch branches do the same thing: the error is logged and the code is set
				// to "NG_PARSE".
				errorCode = "NG_PARSE";
				LogWrapper.e(LOG_TAG, e.toString());

			} catch (Exception e) {
				errorCode = "NG_PARSE";
				LogWrapper.e(LOG_TAG, e.toString());

			}
		}
	}

	/**
	 * パースした値を検証する
	 * 
	 * @return int (0=正常、それ以外=異常)
	 */
	@Override
	public int contentValidate() {

		if (mStamprallyDetailData == null) {
			// Reached only when parseJson was given empty input (or never ran), because any other
			// path creates the bean.
			return 1;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getStamprallyId())) {
			// Checks return early, so only the first failing field is reported. For example, a
			// payload with id, name and images but no summary yields 18.
			return 13;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getName())) {
			return 14;
		}
		
		// 画像リストがないチェック
		if( mStamprallyDetailData.getStamprallyImageList() == null ){
			// An empty image list passes; only a null list is rejected.
			return 15;
		}

		for(int i=0; i<mStamprallyDetailData.getStamprallyImageList().size(); i++)
		{
			StamprallyImageBean bean = new StamprallyImageBean();
			bean = mStamprallyDetailData.getStamprallyImageList().get(i);
			// Images are rejected only for a negative disp_order; a missing URL is not checked.
			if (bean.getDispOrder() < 0) {
				return 17;
			}
		}
		if (TextUtils.isEmpty(mStamprallyDetailData.getSummary())) {
			return 18;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getDescription())) {
			return 19;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getValidStart())) {
			return 20;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getValidEnd())) {
			return 21;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getArea())) {
			return 22;
		}

		if (TextUtils.isEmpty(mStamprallyDetailData.getIndication())) {
			return 23;
		}

		// コンプリートリストがないチェック
		if( mStamprallyDetailData.getCompleteList() == null ){
			// The completion list is not filled by parseJson, so this result depends only on what
			// the bean holds.
			return 24;
		}
		
		// チェックポイント情報が正しいかチェック
		for(int i=0; i<mStamprallyDetailData.getRelStampCheckList().size(); i++)
		{
			CheckpointBean bean = new CheckpointBean();
			bean = mStamprallyDetailData.getRelStampCheckList().get(i);
			// For each checkpoint, spot_id, disp_order, spot_name and update_date are checked in
			// that order. spot_image and locale are not checked, so a checkpoint without
			// coordinates passes.
			if (TextUtils.isEmpty(bean.getSpotId())) {
				
				return 25;
			}

			if (bean.getDispOrder() < 0) {
				
				return 26;
			}

			if (TextUtils.isEmpty(bean.getSpotName())) {
				
				return 27;
			}
			
			if (TextUtils.isEmpty(bean.getUpdateDate())) {
				
				return 29;
			}
		}
		
		// 自由項目がある場合のみチェック
		if( mStamprallyDetailData.getStamprallyCustomfieldList() != null && (mStamprallyDetailData.getStamprallyCustomfieldList().size() > 0)){
			
			StamprallyCustomfieldBean bean;
			for(int i=0; i<mStamprallyDetailData.getStamprallyCustomfieldList().size(); i++)
			{
				bean = mStamprallyDetailData.getStamprallyCustomfieldList().get(i);
				int freeValidateCode = checkCustomField(bean);
				if( freeValidateCode != 0 ){
					
					return freeValidateCode;
				}
			}
		}
		
		if (TextUtils.isEmpty(mStamprallyDetailData.getUpdateDate())) {
			
			// The rally's own update date is checked last, after all lists, with its own code.
			return 100000;
		}
		return 0;
	}

	/**
	 * 自由項目の中身が正しいかチェック
	 * 
	 * @param bean 自由項目
	 * @return int (0=正常、それ以外=異常)
	 */
	private int checkCustomField(StamprallyCustomfieldBean bean) {

		// 表示順
		if ( bean.getDispOrder() < 0) {

			// A negative display order is rejected before the style is looked at, so a field
			// failing both checks reports 31.
			return 31;
		}
		// 形式
		switch ( bean.getStyle() ) {
			// Only styles 1 to 5 are accepted; 0 or 6 returns 32, as does a style key that was
			// absent if the bean's default lies outside that range.
			case 1 : case 2 : case 3 : case 4 : case 5 :
				break;

			default :

				return 32;
		}
		return 0;
	}
}
