package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.IdMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.MediaBean;
import jp.co.jaltavik.arwalker2.datasource.bean.NftMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.Pic1Bean;
import jp.co.jaltavik.arwalker2.datasource.bean.StreamingBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * チャンネルのJSONデータ用Parser.
 * Json Example
 * <TABLE BORDER="1" CELLPADDING="3" CELLSPACING="0">
 * <TR>
 * <TD BGCOLOR="#00ccff">参照名</TD>
 * <TD BGCOLOR="#00ccff" COLSPAN="2">参照</TD>
 * <TD BGCOLOR="#00ccff">サンプル</TD>
 * </TR>
 * <TR>
 * <TD>channels [object]</TD>
 * <TD COLSPAN="2">チャンネルの情報</TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>patt_type[int]</TD>
 * <TD>マーカ種別(2:NFTマーカ,3:IDマーカ)</TD>
 * <TD>3</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>channel_id[string]</TD>
 * <TD>チャンネルを一意に識別する値</TD>
 * <TD>111</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>contents[array]</TD>
 * <TD COLSPAN="2">コンテンツ(チェックポイント)情報</TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>content_id[string]</TD>
 * <TD>コンテンツを一意に識別する値</TD>
 * <TD>R1_381_551_50_0</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>locale[object]</TD>
 * <TD COLSPAN="2">位置情報</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>latitude[double]</TD>
 * <TD>緯度</TD>
 * <TD>36.082452</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>longitude[double]</TD>
 * <TD>経度</TD>
 * <TD>140.251127</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>range[double]</TD>
 * <TD>コンテンツ表示可能エリア</TD>
 * <TD>50</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>content_type[int]</TD>
 * <TD>コンテンツの大分類</TD>
 * <TD>0(0:Pic1,4:動画)</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>id_marker[object]</TD>
 * <TD COLSPAN="2">IDマーカ(マーカタイプ:3)</TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>marker_num[int]</TD>
 * <TD>マーカ内部有効ビット数</TD>
 * <TD>50</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>marker_width[double]</TD>
 * <TD>現実空間上のマーカの長さ</TD>
 * <TD>0.10</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>marker_outside[double]</TD>
 * <TD>マーカ白枠に実画像付加する場合の白枠幅</TD>
 * <TD>
 * 0はマーカに白枠無、0以上の場合は白枠付き
 * </TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>nft_marker[object]</TD>
 * <TD COLSPAN="2">NFTマーカ(マーカタイプ:2)</TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>id[string]</TD>
 * <TD>NFTマーカID</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>thumbnail[string]</TD>
 * <TD>サムネイル画像保存先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>iset[string]</TD>
 * <TD>マーカセット(イメージセット)保存先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>fset[string]</TD>
 * <TD>認識データ(フィーチャセット)保存先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>fset3[string]</TD>
 * <TD>フィーチャセット3保存先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>content[object]</TD>
 * <TD COLSPAN="2">メディア種別ごとのコンテンツ情報</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>content[object]</TD>
 * <TD COLSPAN="2">コンテンツの詳細情報</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>id[string]</TD>
 * <TD>コンテンツ識別値</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>url[string]</TD>
 * <TD>コンテンツの保存先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>scale[double]</TD>
 * <TD>コンテンツ大きさに掛ける倍率</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>offset_x[double]</TD>
 * <TD>コンテンツの表示位置調整(マーカX中心)</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>offset_y[double]</TD>
 * <TD>コンテンツの表示位置調整(マーカY中心)</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>mode[int]</TD>
 * <TD>描画モード</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>hash_tag[string]</TD>
 * <TD>コンテンツのハッシュタグ</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>is_none_photo[int]</TD>
 * <TD>カメラ起動フラグ</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>link_url[string]</TD>
 * <TD>コンテンツの連携先</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD BGCOLOR="#ccffff">&nbsp;</TD>
 * <TD>movie_loop[int]</TD>
 * <TD>動画ループ再生の有無(0:ループしない,1:ループする)</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * </TABLE>
 */
public class ArChannelInfoParser extends BaseParser {
	private String LOG_TAG = ArChannelInfoParser.class.getSimpleName();
	private ArrayList<ContentBean> mDataList;
	private String mChannelId = null;	
	private int mMarkerType = 0;
	
	public static final String KEY_PARENT = "channels";
	
	public static final String KEY_AR_TAG_TYPE = "patt_type";
	public static final String KEY_AR_TAG_CHANNEL_ID = "channel_id";
	public static final String KEY_AR_TAG_CONTENTS = "contents";
	
	public static final String KEY_CONTENT = "content";
	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_CONTENT_LOCALE = "locale";
	public static final String KEY_CONTENT_LATITUDE = "latitude";
	public static final String KEY_CONTENT_LONGITUDE = "longitude";
	public static final String KEY_CONTENT_RANGE = "range";
	public static final String KEY_CONTENT_UPDATE_DATE = "update";
	public static final String KEY_CONTENT_TYPE = "content_type";
	public static final String KEY_CONTENT_ID_MARKER = "id_marker";
	public static final String KEY_CONTENT_NFT_MARKER = "nft_marker";
	public static final String KEY_CONTENT_MEDIA = "content";
	public static final String KEY_CONTENT_OPEN_DATE = "open_date";
	public static final String KEY_CONTENT_CLOSE_DATE = "close_date";
	
	public static final String KEY_ID_MARKER_NUM = "marker_num";
	public static final String KEY_ID_MARKER_WIDTH = "marker_width";
	public static final String KEY_ID_MARKER_OUTSIDE = "marker_outside";
	
	public static final String KEY_NFT_MARKER_ID = "id";
	public static final String KEY_NFT_MARKER_THUMBNAIL = "thumbnail";
	public static final String KEY_NFT_MARKER_URL_ISET = "iset";
	public static final String KEY_NFT_MARKER_URL_FSET = "fset";
	public static final String KEY_NFT_MARKER_URL_FSET3 = "fset3";
	
	public static final String KEY_MEDIA_ID = "id";
	public static final String KEY_MEDIA_URL = "url";
	public static final String KEY_MEDIA_SCALE = "scale";
	public static final String KEY_MEDIA_OFFSET_X = "offset_x";
	public static final String KEY_MEDIA_OFFSET_Y = "offset_y";
	public static final String KEY_MEDIA_MODE = "mode";
	public static final String KEY_MEDIA_HASH_TAG = "hash_tag";
	public static final String KEY_MEDIA_CAPTURE_FLAG = "is_none_photo";
	public static final String KEY_MEDIA_LINK_URL = "link_url";
	public static final String KEY_MEDIA_MOVIE_LOOP = "movie_loop";
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param inputStream JSONデータ入力ストリーム
	 */
	public ArChannelInfoParser(Context context, InputStream inputStream) {
		this.context = context;
		// Parsing runs inside the constructor, so the results, the error code and getChannelId are
		// ready as soon as the object exists.
		parse(context, inputStream);
	}
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param jsonData JSONデータ文字列
	 */
	public ArChannelInfoParser(Context context, String jsonData) {
		this.context = context;
		parse(context, jsonData);
	}
	
	@Override
	public ArrayList<ContentBean> getParseValue() {
		return mDataList;
	}
	
	public String getChannelId() {
		return mChannelId;
	}
	
	@Override
	protected void parseJson(String jsonData) {
		LogWrapper.i(LOG_TAG, "parseJson start");
		String block;
		// Empty or null input sets NO_DATA and leaves mDataList unset.
		if (TextUtils.isEmpty(jsonData)) {
			errorCode = BaseParser.NO_DATA;
		} else {
			try {
				// Jsonパース
				JSONObject parentJson = new JSONObject(jsonData);
				
				// 大枠解析
				if (parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT)) {
					// チャンネルごとに解析
					block = parentJson.getString(KEY_PARENT);
					// getString on an object returns its JSON text, so the whole channel block is
					// logged.
					LogWrapper.i(LOG_TAG, "parentJson " + KEY_PARENT+ " : " + block);
					JSONObject json = parentJson.getJSONObject(KEY_PARENT);
					buildBean(json);
				}
			} catch (NumberFormatException e) {
				// 数値型で解析abort
				errorCode = BaseParser.NG_PARSE;
				LogWrapper.e(LOG_TAG, e.toString());
			} catch (Exception e) {
				errorCode = BaseParser.NG_PARSE;
				LogWrapper.e(LOG_TAG, e.toString());
			}
		}
	}
	
	/**
	 * チャンネル解析処理.
	 * @param json 対象のjsonデータ
	 * @throws JSONException
	 */
	private void buildBean(JSONObject json) throws JSONException{
		String block;
		// The list is created only once a "channels" object exists. If there is no channel, or the
		// result code is not "OK", it stays null and contentValidate returns VALIDATE_NO_DATA.
		mDataList = new ArrayList<ContentBean>();
		// チャンネル：マーカータイプ
		if (json.has(KEY_AR_TAG_TYPE) && !json.isNull(KEY_AR_TAG_TYPE)) {
			block = String.valueOf(json.getInt(KEY_AR_TAG_TYPE));
			LogWrapper.i(LOG_TAG, "json " + KEY_AR_TAG_TYPE + " : " + block);
			mMarkerType = json.getInt(KEY_AR_TAG_TYPE);
		}
		
		// チャンネル：チャンネルID
		if (json.has(KEY_AR_TAG_CHANNEL_ID) && !json.isNull(KEY_AR_TAG_CHANNEL_ID)) {
			block = json.getString(KEY_AR_TAG_CHANNEL_ID);
			LogWrapper.i(LOG_TAG, "json " + KEY_AR_TAG_CHANNEL_ID + " : " + block);
			mChannelId = json.getString(KEY_AR_TAG_CHANNEL_ID);
		}

		
		// チャンネルコンテンツ解析
		if (json.has(KEY_AR_TAG_CONTENTS)) {
			buildContentBeans(json);
		}
	}
	
	/**
	 * チャンネルコンテンツ解析処理.
	 * @param json 対象のjsonデータ
	 * @throws JSONException
	 */
	private void buildContentBeans(JSONObject json) throws JSONException{
		if(json == null){
			throw new JSONException("json is null");
		}
		String block;
		JSONArray jsonArray = json.getJSONArray(KEY_AR_TAG_CONTENTS);
		
		for (int contentIndex = 0; contentIndex < jsonArray.length(); contentIndex++) {
			// getJSONObject throws if an element is not an object. parseJson catches this, sets
			// NG_PARSE and keeps the contents already added to the list.
			JSONObject contentJson = jsonArray.getJSONObject(contentIndex);
			LogWrapper.i(LOG_TAG, "contentJson " + contentJson);
			
			ContentBean contentData = new ContentBean();
			MarkerBean markerData = new MarkerBean();
			MediaBean mediaData = new MediaBean();
					
			// The ID defaults to an empty string rather than null when content_id is missing or
			// null. The marker and media then still receive a value, and validation reports 300 or
			// 600.
			String contentId = "";
			
			// 全コンテンツに共通な項目
			contentData.setChannelId(mChannelId);
			// The language code is taken from the device setting at parse time, not from the JSON,
			// so the same data parses differently on devices with different languages.
			contentData.setLangCode(CheckLocale.getDeviceLanguage(context));
			markerData.setMarkerType(mMarkerType);
			
			// コンテントID
			if (contentJson.has(KEY_CONTENT_ID) && !contentJson.isNull(KEY_CONTENT_ID)) {
				block = contentJson.getString(KEY_CONTENT_ID);
				LogWrapper.i(LOG_TAG, "contentJson " + KEY_CONTENT_ID + " : " + block);
				contentId = contentJson.getString(KEY_CONTENT_ID);
			}
			markerData.setContentId(contentId);
			mediaData.setContentId(contentId);
			
			// This must follow setContentId and setMarkerType. buildMarkerBean copies the content
			// ID into the child marker, and it keeps id_marker or nft_marker only when it matches
			// the channel-wide type.
			buildMarkerBean(contentJson, markerData);
			
			// 位置情報
			if (contentJson.has(KEY_CONTENT_LOCALE)) {
				LogWrapper.i(LOG_TAG, "channelJson " + KEY_CONTENT_LOCALE);
				buildLocationData(contentJson.getJSONObject(KEY_CONTENT_LOCALE), contentData);
			}
			
			// コンテンツタイプ
			if (contentJson.has(KEY_CONTENT_TYPE)) {
				block = String.valueOf(contentJson.getInt(KEY_CONTENT_TYPE));
				LogWrapper.i(LOG_TAG, "contentJson " + KEY_CONTENT_TYPE + " : " + block);
				// This has to run before buildMedia below. buildMedia chooses its branch by the
				// content type set here, and it writes into the Pic1Bean or StreamingBean created
				// here.
				buildContentType(contentJson, mediaData);
			}
			
			if (contentJson.has(KEY_CONTENT_MEDIA)) {
				LogWrapper.i(LOG_TAG, "contentJson " + KEY_CONTENT_MEDIA);
				buildMedia(contentJson.getJSONObject(KEY_CONTENT_MEDIA), mediaData, contentData);
			}
			
			// コンテンツ更新日
			if (contentJson.has(KEY_CONTENT_UPDATE_DATE) && !contentJson.isNull(KEY_CONTENT_UPDATE_DATE)) {
				block = contentJson.getString(KEY_CONTENT_UPDATE_DATE);
				LogWrapper.i(LOG_TAG, "checkPointJson " + KEY_CONTENT_UPDATE_DATE + " : " + block);
				// The one update date is copied into the content, marker and media beans. Each of
				// them is checked separately by contentValidate.
				contentData.setUpdateDate(contentJson.getString(KEY_CONTENT_UPDATE_DATE));
				markerData.setUpdateDate(contentJson.getString(KEY_CONTENT_UPDATE_DATE));
				mediaData.setUpdateDate(contentJson.getString(KEY_CONTENT_UPDATE_DATE));
			}

			contentData.setMarker(markerData);
			contentData.setMedia(mediaData);
			
			this.mDataList.add(contentData);
		}
	}
	
	/**
	 * マーカー種類処理.
	 * @param json 対象のjsonデータ
	 * @param bean Markerbean
	 * @throws JSONException
	 */
	private void buildMarkerBean(JSONObject json, MarkerBean bean) throws JSONException{
		// IDマーカ(マーカタイプ:3)
		if (json.has(KEY_CONTENT_ID_MARKER)) {
			LogWrapper.i(LOG_TAG, "json " + KEY_CONTENT_ID_MARKER);
			// The marker type comes from the channel's patt_type, not from the content. An
			// id_marker block under a channel of type 2 is therefore skipped entirely, and
			// likewise for nft_marker under type 3.
			if (checkMarkertype(bean, 3)) {
				IdMarkerBean idmarkerData = new IdMarkerBean();
				idmarkerData.setContentId(bean.getContentId());
				buildIdMarkerBean(json.getJSONObject(KEY_CONTENT_ID_MARKER), idmarkerData);
				bean.setIdMarker(idmarkerData);
			}
		}
		
		// NFTマーカ(マーカタイプ:2)
		if (json.has(KEY_CONTENT_NFT_MARKER)) {
			LogWrapper.i(LOG_TAG, "json " + KEY_CONTENT_NFT_MARKER);
			if (checkMarkertype(bean, 2)) {
				NftMarkerBean nftmarkerData = new NftMarkerBean();
				nftmarkerData.setContentId(bean.getContentId());
				buildNFTMarkerBean(json.getJSONObject(KEY_CONTENT_NFT_MARKER), nftmarkerData);
				bean.setNftMarker(nftmarkerData);
			}
		}
	}
	
	/**
	 * IDマーカ解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean IDMarkerbean
	 * @throws JSONException
	 */
	private void buildIdMarkerBean(JSONObject json, IdMarkerBean bean) throws JSONException{
		if(json == null){
    		throw new JSONException("json is null");
		}
		String block;
		// マーカー内部有効ビット数
		if (json.has(KEY_ID_MARKER_NUM) && !json.isNull(KEY_ID_MARKER_NUM)) {
			block = String.valueOf(json.getInt(KEY_ID_MARKER_NUM));
			LogWrapper.i(LOG_TAG, "json " + KEY_ID_MARKER_NUM+ " : " + block);
			bean.setMarkerNum(json.getInt(KEY_ID_MARKER_NUM));
		}
		
		// 現実空間上のマーカーの長さ
		if (json.has(KEY_ID_MARKER_WIDTH) && !json.isNull(KEY_ID_MARKER_WIDTH)) {
			block = String.valueOf(json.getDouble(KEY_ID_MARKER_WIDTH));
			LogWrapper.i(LOG_TAG, "markerJson " + KEY_ID_MARKER_WIDTH+ " : " + block);
			bean.setMarkerWidth(json.getDouble(KEY_ID_MARKER_WIDTH));
		}
		
		// 白枠幅
		if (json.has(KEY_ID_MARKER_OUTSIDE) && !json.isNull(KEY_ID_MARKER_OUTSIDE)) {
			block = String.valueOf(json.getDouble(KEY_ID_MARKER_OUTSIDE));
			LogWrapper.i(LOG_TAG, "markerJson " + KEY_ID_MARKER_OUTSIDE+ " : " + block);
			bean.setMarkerOutside(json.getDouble(KEY_ID_MARKER_OUTSIDE));
		}
	}
	
	/**
	 * NFTマーカー解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean NFTMarkerbean
	 * @throws JSONException
	 */
	private void buildNFTMarkerBean(JSONObject json, NftMarkerBean bean) throws JSONException{
		if(json == null){
			throw new JSONException("json is null");
		}
		String block;
		//NFTマーカID
		if (json.has(KEY_NFT_MARKER_ID) && !json.isNull(KEY_NFT_MARKER_ID)) {
			// The NFT marker ID and thumbnail are only logged and are not stored in the bean.
			block = json.getString(KEY_NFT_MARKER_ID);
			LogWrapper.i(LOG_TAG, "json " + KEY_NFT_MARKER_ID+ " : " + block);
		}
				
		//サムネイル画像保存先
		if (json.has(KEY_NFT_MARKER_THUMBNAIL) && !json.isNull(KEY_NFT_MARKER_THUMBNAIL)) {
			block = json.getString(KEY_NFT_MARKER_THUMBNAIL);
			LogWrapper.i(LOG_TAG, "json " + KEY_NFT_MARKER_THUMBNAIL+ " : " + block);
		}
		
		//マーカセット(イメージセット)保存先
		if (json.has(KEY_NFT_MARKER_URL_ISET) && !json.isNull(KEY_NFT_MARKER_URL_ISET)) {
			block = json.getString(KEY_NFT_MARKER_URL_ISET);
			LogWrapper.i(LOG_TAG, "json " + KEY_NFT_MARKER_URL_ISET+ " : " + block);
			bean.setMarkerIset(json.getString(KEY_NFT_MARKER_URL_ISET));
		}
		
		//認識データ(フィーチャセット)保存先
		if (json.has(KEY_NFT_MARKER_URL_FSET) && !json.isNull(KEY_NFT_MARKER_URL_FSET)) {
			block = json.getString(KEY_NFT_MARKER_URL_FSET);
			LogWrapper.i(LOG_TAG, "json " + KEY_NFT_MARKER_URL_FSET+ " : " + block);
			bean.setMarkerFset(json.getString(KEY_NFT_MARKER_URL_FSET));
		}
		
		//フィーチャセット3保存先
		if (json.has(KEY_NFT_MARKER_URL_FSET3) && !json.isNull(KEY_NFT_MARKER_URL_FSET3)) {
			block = json.getString(KEY_NFT_MARKER_URL_FSET3);
			LogWrapper.i(LOG_TAG, "json " + KEY_NFT_MARKER_URL_FSET3+ " : " + block);
			bean.setMarkerFset3(json.getString(KEY_NFT_MARKER_URL_FSET3));
		}
	}
	
	/**
	 * コンテンツタイプ解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean MediaBean
	 * @throws JSONException
	 */
	private void buildContentType(JSONObject json, MediaBean bean) throws JSONException{
		if(json == null){
    		throw new JSONException("json is null");
		}
		
		// Only 0 gets a Pic1Bean, and every other value gets a StreamingBean. buildMedia fills the
		// streaming fields only for type 4, so a type such as 5 keeps an empty URL and fails
		// validation with 607.
		bean.setContentType(json.getInt(KEY_CONTENT_TYPE));
		// 0:Pic1 それ以外:動画
		if(bean.getContentType() == 0){
			Pic1Bean pic1Bean = new Pic1Bean();
			bean.setPic1Set(pic1Bean);
			bean.getPic1().setContentId(bean.getContentId());
		}else{
			StreamingBean streamingBean = new StreamingBean();
			bean.setStreaming(streamingBean);
			bean.getStreaming().setContentId(bean.getContentId());
		}
	}
	
	/**
	 * ロケーション解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean Contentbean
	 * @throws JSONException
	 */
	private void buildLocationData(JSONObject json, ContentBean bean) throws JSONException{
		if(json == null){
			throw new JSONException("json is null");
		}
		
		String block;
		// 緯度
		if (json.has(KEY_CONTENT_LATITUDE) && !json.isNull(KEY_CONTENT_LATITUDE)) {
			block = String.valueOf(json.getDouble(KEY_CONTENT_LATITUDE));
			LogWrapper.i(LOG_TAG, "json " + KEY_CONTENT_LATITUDE+ " : " + block);
			bean.setLatitude(json.getDouble(KEY_CONTENT_LATITUDE));
		}
		
		// 経度
		if (json.has(KEY_CONTENT_LONGITUDE) && !json.isNull(KEY_CONTENT_LONGITUDE)) {
			block = String.valueOf(json.getDouble(KEY_CONTENT_LONGITUDE));
			LogWrapper.i(LOG_TAG, "json " + KEY_CONTENT_LONGITUDE+ " : " + block);
			bean.setLongitude(json.getDouble(KEY_CONTENT_LONGITUDE));
		}
		
		// コンテンツ表示可能エリア
		if (json.has(KEY_CONTENT_RANGE) && !json.isNull(KEY_CONTENT_RANGE)) {
			block = String.valueOf(json.getDouble(KEY_CONTENT_RANGE));
			LogWrapper.i(LOG_TAG, "json " + KEY_CONTENT_RANGE+ " : " + block);
			bean.setRange(json.getDouble(KEY_CONTENT_RANGE));
		}
	}
	
	/**
	 * Media解析処理.
	 * @param json 対象のjsonデータ
	 * @param media MediaBean
	 * @param content ContentBean
	 * @throws JSONException
	 */
	private void buildMedia(JSONObject json, MediaBean media, ContentBean content) throws JSONException{
		if(json == null){
    		throw new JSONException("json is null");
		}

		String block;
		
		// 0:Pic1 4:動画
		if(media.getContentType() == 0){
			// The key "content" appears at two levels. This object is already the outer "content",
			// and the Pic1 or streaming fields are read from a second "content" object nested
			// inside it. Scale, offsets, mode, hash tag, capture flag and link URL are read from
			// the outer level.
			buildMediaBeanPic1(json.getJSONObject(KEY_CONTENT_MEDIA), media);
		}else if(media.getContentType() == 4){
			buildMediaBeanStreaming(json.getJSONObject(KEY_CONTENT_MEDIA), media);
		}
		
		// コンテンツ大きさに掛ける倍率
		if (json.has(KEY_MEDIA_SCALE) && !json.isNull(KEY_MEDIA_SCALE)) {
			block = String.valueOf(json.getDouble(KEY_MEDIA_SCALE));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_SCALE+ " : " + block);
			media.setScale(json.getDouble(KEY_MEDIA_SCALE));
		}
		
		// コンテンツの表示位置調整X
		if (json.has(KEY_MEDIA_OFFSET_X) && !json.isNull(KEY_MEDIA_OFFSET_X)) {
			block = String.valueOf(json.getDouble(KEY_MEDIA_OFFSET_X));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_OFFSET_X+ " : " + block);
			media.setOffsetX(json.getDouble(KEY_MEDIA_OFFSET_X));
		}
		
		// コンテンツの表示位置調整Y
		if (json.has(KEY_MEDIA_OFFSET_Y) && !json.isNull(KEY_MEDIA_OFFSET_Y)) {
			block = String.valueOf(json.getDouble(KEY_MEDIA_OFFSET_Y));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_OFFSET_Y+ " : " + block);
			media.setOffsetY(json.getDouble(KEY_MEDIA_OFFSET_Y));
		}
		
		// 描画モード
		if (json.has(KEY_MEDIA_MODE) && !json.isNull(KEY_MEDIA_MODE)) {
			block = String.valueOf(json.getInt(KEY_MEDIA_MODE));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_MODE+ " : " + block);
			media.setMode(json.getInt(KEY_MEDIA_MODE));
		}
	
		// コンテンツのハッシュタグ
		if (json.has(KEY_MEDIA_HASH_TAG) && !json.isNull(KEY_MEDIA_HASH_TAG)) {
			block = json.getString(KEY_MEDIA_HASH_TAG);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_HASH_TAG+ " : " + block);
			content.setHashTag(json.getString(KEY_MEDIA_HASH_TAG));
		}
		
		// カメラ起動フラグ
		if (json.has(KEY_MEDIA_CAPTURE_FLAG) && !json.isNull(KEY_MEDIA_CAPTURE_FLAG)) {
			block = String.valueOf(json.getInt(KEY_MEDIA_CAPTURE_FLAG));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_CAPTURE_FLAG+ " : " + block);
			content.setCaptureFlag(json.getInt(KEY_MEDIA_CAPTURE_FLAG));
		}
		
		// コンテンツの連携先
		if (json.has(KEY_MEDIA_LINK_URL) && !json.isNull(KEY_MEDIA_LINK_URL)) {
			block = json.getString(KEY_MEDIA_LINK_URL);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_LINK_URL+ " : " + block);
			content.setWebsite(json.getString(KEY_MEDIA_LINK_URL));
		}
	}
	
	/**
	 * 動画コンテンツ解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean MediaBean
	 * @throws JSONException
	 */
	private void buildMediaBeanStreaming(JSONObject json, MediaBean bean) throws JSONException{
		if(json == null){
			throw new JSONException("json is null");
		}
		LogWrapper.i(LOG_TAG, "contentInfoJson " + KEY_CONTENT_MEDIA);
		String block;
		// コンテンツID
		if (json.has(KEY_MEDIA_ID) && !json.isNull(KEY_MEDIA_ID)) {
			// The media ID is only logged. The IDs in the beans come from content_id instead.
			block = json.getString(KEY_MEDIA_ID);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_ID+ " : " + block);
		}
		
		// コンテンツの保存先
		if (json.has(KEY_MEDIA_URL) && !json.isNull(KEY_MEDIA_URL)) {
			block = json.getString(KEY_MEDIA_URL);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_URL+ " : " + block);
			bean.getStreaming().setUrl(json.getString(KEY_MEDIA_URL));
		}
		
		// 動画ループフラグ
		if (json.has(KEY_MEDIA_MOVIE_LOOP) && !json.isNull(KEY_MEDIA_MOVIE_LOOP)) {
			block = String.valueOf(json.getInt(KEY_MEDIA_MOVIE_LOOP));
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_MOVIE_LOOP+ " : " + block);
			bean.getStreaming().setLoopFlag(json.getInt(KEY_MEDIA_MOVIE_LOOP));
		}
	}
	
	/**
	 * 画像コンテンツ解析処理.
	 * @param json 対象のjsonデータ
	 * @param bean MediaBean
	 * @throws JSONException
	 */
	private void buildMediaBeanPic1(JSONObject json, MediaBean bean) throws JSONException{
		if(json == null){
			throw new JSONException("json is null");
		}
		LogWrapper.i(LOG_TAG, "contentInfoJson " + KEY_CONTENT_MEDIA);
		String block;
		// コンテンツID
		if (json.has(KEY_MEDIA_ID) && !json.isNull(KEY_MEDIA_ID)) {
			block = json.getString(KEY_MEDIA_ID);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_ID+ " : " + block);
		}
		
		// コンテンツの保存先
		if (json.has(KEY_MEDIA_URL) && !json.isNull(KEY_MEDIA_URL)) {
			block = json.getString(KEY_MEDIA_URL);
			LogWrapper.i(LOG_TAG, "json " + KEY_MEDIA_URL+ " : " + block);
			bean.getPic1().setImage(json.getString(KEY_MEDIA_URL));
		}
	}
	/**
	 * マーカータイプが一致するかの判定処理. 
	 * @param marker Markerbean
	 * @param type マーカータイプ
	 * @return 判定結果
	 */
    private boolean checkMarkertype(MarkerBean marker, int type){
    	
    	// The marker type must be set on the bean before this is called.
    	return marker.getMarkerType() == type;
    }
	
	
	@Override
	public int contentValidate() {
		// This holds the marker type of the first content checked, so later contents can be
		// compared against it.
		int currentMarkerType = VALIDATE_NO_RUSULT_CODE;
		if (mDataList == null || mDataList.size() < 0) {
			return VALIDATE_NO_DATA;
		}
		
		// The checks stop at the first failure and return its code. Codes 2xx cover content and
		// location, 3xx the marker, 4xx the ID marker, 5xx the NFT marker and 6xx the media. The
		// missing update date is reported as VALIDATE_NO_UPDATE_DATE at every level.
		for (int i = 0; i < mDataList.size(); i++) {
			ContentBean content = mDataList.get(i);
			if (content == null) {
				return VALIDATE_NO_DATA;
			}
			
			/* 位置情報 */
			if (TextUtils.isEmpty(content.getChannelId())) {
				 return 200;
			}
			if (TextUtils.isEmpty(content.getLangCode())) {
				 return 201;
			}
			// Latitude must be within -90 to 90 and longitude within -180 to 180, inclusive at
			// both ends.
			if (content.getLatitude() < -90.0 || content.getLatitude() > 90.0) {
				 return 202;
			}
			if (content.getLongitude() < -180.0 || content.getLongitude() > 180.0) {
				 return 203;
			}
			// A range of 0 passes. Only negative values are rejected.
			if (content.getRange() < 0) {
				 return 204;
			}
			if (TextUtils.isEmpty(content.getUpdateDate())) {
				 return VALIDATE_NO_UPDATE_DATE;
			}
			
			/* Marker Info*/
			MarkerBean markerInfo = content.getMarker();
			if (markerInfo == null) {
				return VALIDATE_NO_DATA;
			}
			
			if (TextUtils.isEmpty(markerInfo.getContentId())) {
				 return 300;
			}
			if (TextUtils.isEmpty(markerInfo.getUpdateDate())) {
				 return VALIDATE_NO_UPDATE_DATE;
			}
			// Marker types from 0 to 6 are accepted. Only 3 and 2 get the extra ID or NFT checks
			// below.
			if (markerInfo.getMarkerType() < 0 || markerInfo.getMarkerType() > 6) {
				 return 302;
			}
			
			/* IDMarker */
			if (markerInfo.getMarkerType() == 3) {
				// All contents must share one marker type. currentMarkerType starts at
				// VALIDATE_NO_RUSULT_CODE (-1), meaning none seen yet, and then holds the first
				// type met. For example, 3 followed by 2 returns 504. Because every content here
				// copies mMarkerType, 404 and 504 are reached only if the beans are changed
				// elsewhere.
				if (currentMarkerType != VALIDATE_NO_RUSULT_CODE && 
						currentMarkerType != 3) {
					 return 404;
				}
				currentMarkerType = 3;
				IdMarkerBean marker = markerInfo.getIdMarker();
				if (marker == null) {
					return VALIDATE_NO_DATA;
				}
				if (TextUtils.isEmpty(marker.getContentId())) {
					 return 400;
				}
				if (marker.getMarkerNum() < 0) {
					 return 401;
				}
				if (marker.getMarkerWidth() < 0) {
					 return 402;
				}
				if (marker.getMarkerOutside() < 0) {
					 return 403;
				}
				
			/* NFTMarker */
			} else if (markerInfo.getMarkerType() == 2) {
				if (currentMarkerType != VALIDATE_NO_RUSULT_CODE &&
						currentMarkerType != 2) {
					 return 504;
				}
				currentMarkerType = 2;
				NftMarkerBean marker = markerInfo.getNftMarker();
				if (marker == null) {
					return VALIDATE_NO_DATA;
				}
				if (TextUtils.isEmpty(marker.getContentId())) {
					 return 500;
				}
				if (TextUtils.isEmpty(marker.getMarkerFset())) {
					 return 501;
				}
				if (TextUtils.isEmpty(marker.getMarkerFset3())) {
					 return 502;
				}
				if (TextUtils.isEmpty(marker.getMarkerIset())) {
					 return 503;
				}
			}
			
			/* Media */
			MediaBean mediaData = content.getMedia();
			if (mediaData == null) {
				return VALIDATE_NO_DATA;
			}
			if (TextUtils.isEmpty(mediaData.getContentId())) {
				return 600;
			}
			if (TextUtils.isEmpty(mediaData.getUpdateDate())) {
				 return VALIDATE_NO_UPDATE_DATE;
			}
			// A negative content type fails here. A type of 0 is checked as Pic1, and any other
			// value is checked as streaming.
			if (mediaData.getContentType() < 0) {
				return 601;
			}
			 
			// PIC1
			if (mediaData.getContentType() == 0) {
				Pic1Bean pic1 = mediaData.getPic1();
				if (pic1 == null) {
					 return 602;
				}
				if (TextUtils.isEmpty(pic1.getContentId())) {
					 return 603;
				}
				if (TextUtils.isEmpty(pic1.getImage())) {
					 return 604;
				}
			
			// STREAMING
			} else {
				StreamingBean streaming = mediaData.getStreaming();
				if (streaming == null) {
					// バリデートエラーコード
					return 605;
				}
				if (TextUtils.isEmpty(streaming.getContentId())) {
					// バリデートエラーコード
					return 606;
				}
				if (TextUtils.isEmpty(streaming.getUrl())) {
					// バリデートエラーコード
					return 607;
				}
				// The loop flag must be exactly 0 (no loop) or 1 (loop).
				if (streaming.getLoopFlag() != 0 && streaming.getLoopFlag() != 1) {
					// バリデートエラーコード
					return 608;
				}
			}
		}
		
		return VALIDATE_OK;
	}
}
