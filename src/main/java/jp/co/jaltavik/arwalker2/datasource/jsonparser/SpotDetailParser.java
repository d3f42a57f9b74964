/*
 * Builds one SpotInfoBean from the spot object of a spot-detail JSON document, with its images,
 * related categories (each main category holding its subcategories), location, hash tag and custom
 * fields as child beans. The constructors store the context and pass the input to the inherited
 * parse during construction, and getParseValue then returns the result. The parsed bean is
 * published to mSpotDetailData only when parsing reaches the end of the spot object; an early
 * return or exception leaves the blank bean created at the start. contentValidate checks the
 * published bean field by field and returns the first failure code.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * スポット詳細パーサー
 */
public class SpotDetailParser extends BaseParser {

	// ★ParserのサーバーからのJSON構造に依存
	// サーバーからのJSON構造名
	// JSONキー：スポット
	public static final String KEY_PARENT = "spot";
	// スポット詳細
	public static final String KEY_SPOT_DETAIL = "";
	public static final String KEY_SPOT_ID = "id";
	public static final String KEY_SPOT_NAME = "name";
	// スポット画像情報
	public static final String KEY_SPOT_IMAGE = "images";
	public static final String KEY_SPOT_IMAGE_DISP_ORDER = "disp_order";
	public static final String KEY_SPOT_IMAGE_URL = "url";
	public static final String KEY_SPOT_SUMMARY = "summary";
	public static final String KEY_SPOT_DESCRIPTION = "description";
	public static final String KEY_SPOT_ADDRESS = "address";
	public static final String KEY_SPOT_CATEGORY = "categories";
	public static final String KEY_SPOT_CATEGORY_ID_MAIN = "main";
	public static final String KEY_SPOT_CATEGORY_ID_SUB = "sub";
	// スポットロケーション
	public static final String KEY_SPOT_LOCALE = "locale";
	public static final String KEY_SPOT_LOCALE_LATITUDE = "latitude";
	public static final String KEY_SPOT_LOCALE_LONGITUDE = "longitude";
	// ハッシュタグ
	public static final String KEY_SPOT_HASH_TAG = "hash_tag";
	// スポット独自情報
	public static final String KEY_SPOT_FREE = "free";
	public static final String KEY_SPOT_FREE_DISP_ORDER = "disp_order";
	public static final String KEY_SPOT_FREE_TITLE = "title";
	public static final String KEY_SPOT_FREE_DESCIPRION = "description";
	public static final String KEY_SPOT_FREE_IMAGE = "image";
	public static final String KEY_SPOT_FREE_STYLE = "style";

	public static final String KEY_SPOT_UPDATE_DATE = "update_date";

	// パースデータの保持
	private SpotInfoBean mSpotDetailData;

	private String LOG_TAG = SpotDetailParser.class.getSimpleName();

	// コンストラクタ
	/**
	 * コンストラクタ JSON読込み
	 * 
	 * @param context
	 * @param inputStream
	 */
	public SpotDetailParser(Context context, InputStream inputStream) {
		// Context保持
		this.context = context;
		parse(context, inputStream);
	}

	public SpotDetailParser(Context context, String jsonStr) {
		// Context保持
		this.context = context;
		parse(context, jsonStr);
	}

	// パース結果をセット
	@Override
	public SpotInfoBean getParseValue() {
		return mSpotDetailData;
	}

	@Override
	protected void parseJson(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {
			super.errorCode = "NO_DATA";
			return;
		} else {
			// A blank bean is installed first so that non-empty input never leaves the result
			// null; the parsed spot is built separately in spotDetailData and swapped in only at
			// the end.
			mSpotDetailData = new SpotInfoBean();
		}

		JSONObject parentJson = null;
		JSONObject spotJson = null;
		SpotInfoBean spotDetailData = null;
		JSONObject json = null;
		JSONArray jsonArray = null;
		JSONObject categoryJson = null;
		SpotCategoryBean categoryData = null;

		try {
			// jsonStr全体をObjectに変換する
			parentJson = new JSONObject(jsonStr);

			// spot配下を取得
			if (parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT)) {
				spotJson = parentJson.getJSONObject(KEY_PARENT);

				spotDetailData = new SpotInfoBean();

				// 言語コード
				spotDetailData.setLangCode(CheckLocale.getDeviceLanguage(context));

				// スポットデータ取得
				json = spotJson;

				// The spot ID must be read before images and custom fields, because each of those
				// child beans copies it from spotDetailData.
				if (json.has(KEY_SPOT_ID)
						&& !json.isNull(KEY_SPOT_ID)) {
					// スポットIDがnull以外のときセット
					spotDetailData.setSpotId(json
							.getString(KEY_SPOT_ID));
				}

				if (json.has(KEY_SPOT_NAME)
						&& !json.isNull(KEY_SPOT_NAME)) {
					// スポット名がnull以外のときセット
					spotDetailData.setName(json
							.getString(KEY_SPOT_NAME));
				}

				if (json.has(KEY_SPOT_IMAGE)
						&& !json.isNull(KEY_SPOT_IMAGE)) {
					// スポット画像がnull以外のときセット
					JSONObject imagesJson = null;
					SpotImageBean imageData = null;
					JSONArray imagesJsonArray = json.getJSONArray(KEY_SPOT_IMAGE);
					for (int i = 0; i < imagesJsonArray.length(); i++) {

						imagesJson = imagesJsonArray.getJSONObject(i);
						imageData = new SpotImageBean();

						imageData.setSpotId(spotDetailData.getSpotId());

						if (imagesJson.has(KEY_SPOT_IMAGE_URL)
								&& !imagesJson.isNull(KEY_SPOT_IMAGE_URL)) {
							// URLがNULL以外のときセット
							imageData.setImage(imagesJson
									.getString(KEY_SPOT_IMAGE_URL));
						}
						// getInt throws on a non-numeric disp_order, which abandons the whole spot
						// through the catch below and leaves the blank bean as the result.
						if (imagesJson.has(KEY_SPOT_IMAGE_DISP_ORDER)
								&& !imagesJson.isNull(KEY_SPOT_IMAGE_DISP_ORDER)) {
							// 並び順がNULL以外のときセット
							imageData.setDispOrder(imagesJson
									.getInt(KEY_SPOT_IMAGE_DISP_ORDER));
						}

						spotDetailData.addSpotImage(imageData);
					}
				}

				if (json.has(KEY_SPOT_SUMMARY)
						&& !json.isNull(KEY_SPOT_SUMMARY)) {
					// 概要がnull以外のときセット
					spotDetailData.setSummary(json
							.getString(KEY_SPOT_SUMMARY));
				}

				if (json.has(KEY_SPOT_DESCRIPTION)
						&& !json.isNull(KEY_SPOT_DESCRIPTION)) {
					// 説明がnull以外のときセット
					spotDetailData
							.setDescription(json.getString(KEY_SPOT_DESCRIPTION));
				}

				if (json.has(KEY_SPOT_ADDRESS) && !json.isNull(KEY_SPOT_ADDRESS)) {
					// 住所がnull以外のときセット
					spotDetailData.setAddress(json.getString(KEY_SPOT_ADDRESS));
				}

				if (json.has(KEY_SPOT_CATEGORY)
						&& !json.isNull(KEY_SPOT_CATEGORY)) {
					LogWrapper.i(LOG_TAG, "spotJson categories");
					// カテゴリーがnull以外のときセット
					jsonArray = json.getJSONArray(KEY_SPOT_CATEGORY);

					int loopCategoryArray = jsonArray.length();

					// An empty categories array, like a missing categories key below, returns at
					// once without setting errorCode, so location, hash tag, custom fields and
					// update date are never read and the blank bean remains the result.
					if (loopCategoryArray > 0) {

						for (int i = 0; i < loopCategoryArray; i++) {

							// 取得したカテゴリーデータのStringをJsonに変更
							categoryJson = jsonArray.getJSONObject(i);
							// Each entry becomes a main-category bean only when its main value is
							// a non-empty string; entries with a missing, null or empty main are
							// skipped by the continue statements and add nothing.
							categoryData = new SpotCategoryBean();

							// JSONがnullではない
							if (categoryJson.has(KEY_SPOT_CATEGORY_ID_MAIN)
									&& !categoryJson
											.isNull(KEY_SPOT_CATEGORY_ID_MAIN)) {

								LogWrapper.i(LOG_TAG, "categoryJson main : " + categoryJson.getString(KEY_SPOT_CATEGORY_ID_MAIN));
								// 文字列の長さが1以上
								if (categoryJson.getString(KEY_SPOT_CATEGORY_ID_MAIN)
										.length() > 0) {
									// カテゴリーIDがNULL以外のときセット
									categoryData.setMainCategoryId("-1");
									// The main value becomes this bean's ID, and its main-category
									// ID is set to "-1", the same value for every top-level entry;
									// contentValidate only requires that it be non-empty.
									categoryData.setSpotCategoryId(categoryJson
											.getString(KEY_SPOT_CATEGORY_ID_MAIN));

									// サブカテゴリ
									if (categoryJson
											.has(KEY_SPOT_CATEGORY_ID_SUB)
											&& !categoryJson
													.isNull(KEY_SPOT_CATEGORY_ID_SUB)) {
										// カテゴリーIDがNULL以外のときセット

										JSONArray subArray = categoryJson
												.getJSONArray(KEY_SPOT_CATEGORY_ID_SUB);
										int loopSubArray = subArray.length();

										if (loopSubArray > 0) {
											// Each sub ID becomes a child whose main-category ID
											// is the parent's ID. For
											// {"main":"5","sub":["51","52"]} the parent gets
											// children (5, 51) and (5, 52).
											for (int j = 0; j < loopSubArray; j++) {
												SpotCategoryBean subcategoryData = new SpotCategoryBean();

												subcategoryData
														.setMainCategoryId(categoryData
																.getSpotCategoryId());
												subcategoryData
														.setSpotCategoryId(subArray
																.getString(j));
												categoryData
														.addSpotCategory(subcategoryData);
											}
										} else {
											// サブカテゴリが無い
											SpotCategoryBean subcategoryData = new SpotCategoryBean();
											// With an empty sub array, as with a missing or null
											// sub key below, one child is added whose ID equals
											// its parent's, so {"main":"5"} yields a single child
											// (5, 5) and every kept category has at least one
											// child.
											subcategoryData
													.setMainCategoryId(categoryData
															.getSpotCategoryId());
											subcategoryData
													.setSpotCategoryId(categoryData
															.getSpotCategoryId());
											categoryData
													.addSpotCategory(subcategoryData);
										}
									} else {
										// キーはない
										// サブカテゴリが無い
										SpotCategoryBean subcategoryData = new SpotCategoryBean();
										subcategoryData
												.setMainCategoryId(categoryData
														.getSpotCategoryId());
										subcategoryData
												.setSpotCategoryId(categoryData
														.getSpotCategoryId());
										categoryData
												.addSpotCategory(subcategoryData);
									}
								} else {
									continue;
								}
							} else {
								// JSONが無い場合
								continue;
							}

							spotDetailData.addRelSpotCategory(categoryData);
						}

					} else {
						// カテゴリーが1つもない
						return;
					}

				} else {
					return;
				}
				// Latitude and longitude are set only when present; otherwise they keep the bean's
				// defaults, which contentValidate still range-checks.
				if (json.has(KEY_SPOT_LOCALE)
						&& !json.isNull(KEY_SPOT_LOCALE)) {
					JSONObject spotLocaleJson = json
							.getJSONObject(KEY_SPOT_LOCALE);
					if (spotLocaleJson.has(KEY_SPOT_LOCALE_LATITUDE)
							&& !spotLocaleJson
									.isNull(KEY_SPOT_LOCALE_LATITUDE)) {
						// 緯度がNULL以外のときセット
						spotDetailData.setLatitude(spotLocaleJson
								.getDouble(KEY_SPOT_LOCALE_LATITUDE));
					}
					if (spotLocaleJson.has(KEY_SPOT_LOCALE_LONGITUDE)
							&& !spotLocaleJson
									.isNull(KEY_SPOT_LOCALE_LONGITUDE)) {
						// 経度がNULL以外のときセット
						spotDetailData.setLongitude(spotLocaleJson
								.getDouble(KEY_SPOT_LOCALE_LONGITUDE));
					}
				}

				if (json.has(KEY_SPOT_HASH_TAG)
						&& !json.isNull(KEY_SPOT_HASH_TAG)) {
					// ハッシュタグがnull以外のときセット
					spotDetailData.setHashtag(json
							.getString(KEY_SPOT_HASH_TAG));
				}

				if (json.has(KEY_SPOT_FREE)
						&& !json.isNull(KEY_SPOT_FREE)) {
					// スポットのフリーコンテンツ情報がnull以外のときセット
					JSONObject freeJson = null;
					SpotCustomfieldBean freeData = null;
					// getJSONArray and getInt throw when free is not an array or a disp_order or
					// style is not numeric, and any such throw discards the whole spot through the
					// catch.
					JSONArray freeJsonArray = json.getJSONArray(KEY_SPOT_FREE);
					for (int i = 0; i < freeJsonArray.length(); i++) {

						freeJson = freeJsonArray.getJSONObject(i);
						freeData = new SpotCustomfieldBean();

						freeData.setSpotId(spotDetailData.getSpotId());

						if (freeJson.has(KEY_SPOT_FREE_DISP_ORDER)
								&& !freeJson.isNull(KEY_SPOT_FREE_DISP_ORDER)) {
							// 並び順がNULL以外のときセット
							freeData.setDispOrder(freeJson
									.getInt(KEY_SPOT_FREE_DISP_ORDER));
						}
						if (freeJson.has(KEY_SPOT_FREE_STYLE)
								&& !freeJson.isNull(KEY_SPOT_FREE_STYLE)) {
							// スタイルがNULL以外のときセット
							freeData.setStyle(freeJson
									.getInt(KEY_SPOT_FREE_STYLE));
						}
						if (freeJson.has(KEY_SPOT_FREE_TITLE)
								&& !freeJson.isNull(KEY_SPOT_FREE_TITLE)) {
							// タイトルがNULL以外のときセット
							freeData.setTitle(freeJson
									.getString(KEY_SPOT_FREE_TITLE));
						}
						if (freeJson.has(KEY_SPOT_FREE_DESCIPRION)
								&& !freeJson.isNull(KEY_SPOT_FREE_DESCIPRION)) {
							// 説明がNULL以外のときセット
							freeData.setDescription(freeJson
									.getString(KEY_SPOT_FREE_DESCIPRION));
						}
						if (freeJson.has(KEY_SPOT_FREE_IMAGE)
								&& !freeJson.isNull(KEY_SPOT_FREE_IMAGE)) {
							// NULL以外のときセット
							freeData.setImage(freeJson
									.getString(KEY_SPOT_FREE_IMAGE));
						}
						spotDetailData.addSpotCustomfield(freeData);
					}
				}

				if (json.has(KEY_SPOT_UPDATE_DATE)
						&& !json.isNull(KEY_SPOT_UPDATE_DATE)) {
					// 更新日がNULL以外のときセット
					spotDetailData.setUpdateDate(json
							.getString(KEY_SPOT_UPDATE_DATE));
				}

				// Publishing happens only here, after every section has been read, so a partly
				// parsed spot is never returned.
				mSpotDetailData = spotDetailData;

			}
			// 数値フォーマットエラー
		} catch (NumberFormatException ec) {
			// Both catch branches set NG_PARSE; mSpotDetailData stays the blank bean because the
			// swap above was not reached.
			errorCode = "NG_PARSE";
			LogWrapper.e(LOG_TAG, ec.toString());

			// その他のエラー
		} catch (Exception e) {
			errorCode = "NG_PARSE";
			LogWrapper.e(LOG_TAG, e.toString());

		}

	}

	/**
	 * データ検証
	 * 
	 * @return 0 正常 1 対象データなし 11 Null判定 12 言語コード未設定 13 スポットID未設定 14 スポット名未設定
	 *         15 スポット画像リストがNull 17 スポット画像リストの並び順0未満 18 概要未設定 19 説明未設定
	 *         20 関連カテゴリリストがNull 21 メインカテゴリID未設定 22 カテゴリID未設定
	 *         23 緯度が-90未満または90より大きい 24 経度が-180未満または180より大きい
	 *         31 カスタムフィールド並び順0未満 32 カスタムフィールドスタイル不正 100000 更新日時未設定
	 */
	@Override
	public int contentValidate() {

		int resultCd = 0;

		// Empty input left the field null, giving 1; otherwise checks run in a fixed order and the
		// first failing one decides the code, so a spot missing both its name and its summary
		// reports 14.
		if (mSpotDetailData != null) {

			SpotInfoBean data = mSpotDetailData;

			if (data == null) {
				return 11;
			}

			if (TextUtils.isEmpty(data.getLangCode())) {
				return 12;
			}

			if (TextUtils.isEmpty(data.getSpotId())) {
				return 13;
			}

			if (TextUtils.isEmpty(data.getName())) {
				return 14;
			}

			// Every image needs a non-negative display order or 17 is returned; image URLs are not
			// checked.
			if (data.getSpotImageList() == null
					|| data.getSpotImageList().size() < 0) {
				return 15;
			} else {
				SpotImageBean image;
				for (int j = 0; j < data.getSpotImageList().size(); j++) {
					image = new SpotImageBean();
					image = data.getSpotImageList().get(j);

					if (image.getDispOrder() < 0) {
						return 17;
					}
				}
			}

			if (TextUtils.isEmpty(data.getSummary())) {
				return 18;
			}

			if (TextUtils.isEmpty(data.getDescription())) {
				return 19;
			}

			if (data.getRelSpotCategoryList() == null
					|| data.getRelSpotCategoryList().size() < 0) {
				return 20;
			} else {

				SpotCategoryBean category;

				// Each related category needs a non-empty main-category ID and ID; the subcategory
				// children inside it are not checked here.
				for (int j = 0; j < data.getRelSpotCategoryList().size(); j++) {
					category = new SpotCategoryBean();
					category = data.getRelSpotCategoryList().get(j);

					if (TextUtils.isEmpty(category.getMainCategoryId())) {
						return 21;
					}

					if (TextUtils.isEmpty(category.getSpotCategoryId())) {
						return 22;
					}
				}

				// Bounds are inclusive: a latitude of 90.0 passes while 90.5 returns 23; longitude
				// likewise allows -180 through 180 and otherwise returns 24.
				if (data.getLatitude() < -90 || data.getLatitude() > 90) {
					// 緯度がマイナス90度より小さい、または90度より大きい
					return 23;
				}

				if (data.getLongitude() < -180 || data.getLongitude() > 180) {
					// 経度がマイナス180度より小さい、または180度より大きい
					return 24;
				}

				// Custom fields are optional; each present one goes through checkCustomField and
				// the first non-zero code is returned.
				if (data.getSpotCustomfieldList() != null
						&& data.getSpotCustomfieldList().size() > 0) {
					for (int j = 0; j < data.getSpotCustomfieldList().size(); j++) {
						SpotCustomfieldBean free = (SpotCustomfieldBean) data
								.getSpotCustomfieldList().get(j);

						resultCd = checkCustomField(free);
						if (resultCd != 0) {
							return resultCd;
						}
					}
				}

				// The update date is checked last, so every other failure is reported before the
				// code 100000.
				if (TextUtils.isEmpty(data.getUpdateDate())) {
					return 100000;
				}
			}

		} else {
			return 1;
		}

		return resultCd;
	}

	/**
	 * Returns 31 for a negative display order, which is checked before style, then 32 for any
	 * style outside 1 to 5, e.g. 0 or 6; a field passing both gives 0.
	 */
	private int checkCustomField(SpotCustomfieldBean data) {

		int resultCd = 0;

		if (data.getDispOrder() < 0) {
			// disp_order

			return 31;

		}

		switch (data.getStyle()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break;
		default:
			// 1〜5以外のスタイル
			return 32;

		}

		return resultCd;
	}

}
