/*
 * Turns a spot_category JSON array into a list of SpotCategoryBean objects, one per top-level
 * category, each carrying its subcategories as child beans. The constructors store the context and
 * pass the input to the inherited parse during construction, and the list is read afterwards with
 * getParseValue. contentValidate walks the same list and returns the first numeric code for a
 * missing or invalid required field. Parse problems set the inherited errorCode to NO_DATA or
 * NG_PARSE instead of throwing.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * スポットカテゴリパーサー
 */
public class SpotCategoryParser extends BaseParser {

	// ★ParserのサーバーからのJSON構造に依存
	// サーバーからのJSON構造名
	// JSONキー：スポットカテゴリ
	public static final String KEY_CATEGORY = "spot_category";
	public static final String KEY_CATEGORY_ID = "id";
	public static final String KEY_CATEGORY_DISP_ORDER = "disp_order";
	public static final String KEY_CATEGORY_NAME = "name";
	public static final String KEY_CATEGORY_IMAGE = "image";
	public static final String KEY_CATEGORY_UPDATE_DATE = "update_date";
	public static final String KEY_SUB_CATEGORY = "subcategory";
	public static final String KEY_SUB_CATEGORY_ID = "id";
	public static final String KEY_SUB_CATEGORY_DISP_ORDER = "disp_order";
	public static final String KEY_SUB_CATEGORY_NAME = "name";
	public static final String KEY_SUB_CATEGORY_IMAGE = "image";
	public static final String KEY_SUB_CATEGORY_UPDATE_DATE = "update_date";

	// パースデータの保持
	private ArrayList<SpotCategoryBean> mSpotCategoryDataList;

	private String LOG_TAG = SpotCategoryParser.class.getSimpleName();

	// コンストラクタ
	/**
	 * コンストラクタ JSON読込み
	 *
	 * @param context
	 * @param inputStream
	 */
	public SpotCategoryParser(Context context, InputStream inputStream) {
		// Context保持
		this.context = context;
		parse(context, inputStream);
	}

	public SpotCategoryParser(Context context, String jsonStr) {
		// Context保持
		this.context = context;
		parse(context, jsonStr);
	}

	// パース結果をセット
	@Override
	public ArrayList<SpotCategoryBean> getParseValue() {
		return mSpotCategoryDataList;
	}

	@Override
	protected void parseJson(String jsonStr) {

		LogWrapper.i(LOG_TAG, "parseJson start");

		if (TextUtils.isEmpty(jsonStr)) {
			super.errorCode = "NO_DATA";
			return;
		} else {
			// The list is created before parsing starts, so a missing spot_category key or a
			// malformed document yields an empty, non-null list, which contentValidate accepts
			// with 0.
			mSpotCategoryDataList = new ArrayList<SpotCategoryBean>();
		}

		JSONObject parentJson = null;
		JSONArray jsonArray = null;
		SpotCategoryBean spotCategoryData = null;
		JSONObject json = null;

		try {
			// jsonStr全体をObjectに変換する
			parentJson = new JSONObject(jsonStr);

			// spot_category配下を取得
			jsonArray = parentJson.getJSONArray(KEY_CATEGORY);

			for (int cnt = 0; cnt < jsonArray.length(); cnt++) {
				// A category bean is added to the list only after all its fields are read, so an
				// exception partway through drops that category but keeps earlier ones.
				spotCategoryData = new SpotCategoryBean();

				json = jsonArray.getJSONObject(cnt);

				// The language code comes from the device, not from the JSON, so every bean from
				// one parse carries the same code.
				spotCategoryData.setLangCode(CheckLocale.getDeviceLanguage(context));

				if (json.has(KEY_CATEGORY_ID)
						&& !json.isNull(KEY_CATEGORY_ID)) {
					// IDがNULL以外のときセット
					spotCategoryData.setSpotCategoryId(json
							.getString(KEY_CATEGORY_ID));
				}
				if (json.has(KEY_CATEGORY_DISP_ORDER)
						&& !json.isNull(KEY_CATEGORY_DISP_ORDER)) {
					// DISP順がNULL以外のときセット
					spotCategoryData.setDispOrder(json
							.getInt(KEY_CATEGORY_DISP_ORDER));
				}

				if (json.has(KEY_CATEGORY_NAME)
						&& !json.isNull(KEY_CATEGORY_NAME)) {
					// 名前がNULL以外のときセット
					String name;
					// API level 24 added the flags overload of Html.fromHtml; older devices use
					// the single-argument form. Either way markup is removed and entities decoded,
					// e.g. "A &amp; B" becomes "A & B".
					if (Build.VERSION.SDK_INT >= 24) {
						name = Html.fromHtml(json.getString(KEY_CATEGORY_NAME),Html.FROM_HTML_MODE_LEGACY).toString();
					} else {
						name = Html.fromHtml(json.getString(KEY_CATEGORY_NAME)).toString();
					}
					spotCategoryData.setName(name);
				}
				if (json.has(KEY_CATEGORY_IMAGE)
						&& !json.isNull(KEY_CATEGORY_IMAGE)) {
					// 画像URLがNULL以外のときセット
					spotCategoryData.setImage(json
							.getString(KEY_CATEGORY_IMAGE));
				}
				if (json.has(KEY_SUB_CATEGORY)
						&& !json.isNull(KEY_SUB_CATEGORY)) {
					// サブ分類がNULL以外のときセット
					JSONObject subCategoryJson = null;
					SpotCategoryBean subCategoryData = null;
					JSONArray subCategoryJsonArray = json
							.getJSONArray(KEY_SUB_CATEGORY);
					for (int i = 0; i < subCategoryJsonArray.length(); i++) {

						// 取得したサブ分類データのStringをJsonに変更
						subCategoryJson = subCategoryJsonArray.getJSONObject(i);
						subCategoryData = new SpotCategoryBean();

						// This relies on the parent's id having been set above before
						// subcategories are read; moving the id step after this loop would leave
						// children without a parent ID.
						subCategoryData.setMainCategoryId(spotCategoryData
								.getSpotCategoryId());
						subCategoryData.setLangCode(CheckLocale.getDeviceLanguage(context));

						if (subCategoryJson.has(KEY_SUB_CATEGORY_ID)
								&& !subCategoryJson.isNull(KEY_SUB_CATEGORY_ID)) {
							// IDがNULL以外のときセット
							subCategoryData.setSpotCategoryId(subCategoryJson
									.getString(KEY_SUB_CATEGORY_ID));
						}
						if (subCategoryJson.has(KEY_SUB_CATEGORY_DISP_ORDER)
								&& !subCategoryJson
										.isNull(KEY_SUB_CATEGORY_DISP_ORDER)) {
							// DISP順がNULL以外のときセット
							subCategoryData.setDispOrder(subCategoryJson
									.getInt(KEY_SUB_CATEGORY_DISP_ORDER));
						}
						if (subCategoryJson.has(KEY_SUB_CATEGORY_NAME)
								&& !subCategoryJson
										.isNull(KEY_SUB_CATEGORY_NAME)) {
							// 名前がNULL以外のときセット
							String name;
							if (Build.VERSION.SDK_INT >= 24) {
								name =Html.fromHtml(
										subCategoryJson
												.getString(KEY_SUB_CATEGORY_NAME),Html.FROM_HTML_MODE_LEGACY).toString();
							} else {
								name =Html.fromHtml(
										subCategoryJson
												.getString(KEY_SUB_CATEGORY_NAME)).toString();
							}
							subCategoryData.setName(name);
						}
						if (subCategoryJson.has(KEY_SUB_CATEGORY_IMAGE)
								&& !subCategoryJson
										.isNull(KEY_SUB_CATEGORY_IMAGE)) {
							// 画像URLがNULL以外のときセット
							subCategoryData.setImage(subCategoryJson
									.getString(KEY_SUB_CATEGORY_IMAGE));
						}
						if (subCategoryJson.has(KEY_SUB_CATEGORY_UPDATE_DATE)
								&& !subCategoryJson
										.isNull(KEY_SUB_CATEGORY_UPDATE_DATE)) {
							// 更新日がNULL以外のときセット
							subCategoryData.setUpdateDate(subCategoryJson
									.getString(KEY_SUB_CATEGORY_UPDATE_DATE));
						}

						spotCategoryData.addSpotCategory(subCategoryData);

					}
				}

				// The parent's update date is read after its subcategories; nothing earlier in the
				// iteration depends on it, so this order is harmless.
				if (json.has(KEY_CATEGORY_UPDATE_DATE)
						&& !json.isNull(KEY_CATEGORY_UPDATE_DATE)) {
					// 更新日がNULL以外のときセット
					spotCategoryData.setUpdateDate(json
							.getString(KEY_CATEGORY_UPDATE_DATE));
				}

				mSpotCategoryDataList.add(spotCategoryData);

			}
			// 数値フォーマットエラー
		} catch (NumberFormatException ec) {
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
	 * @return 0 正常 1 対象データなし 11 Null判定 13 スポットカテゴリーID未設定
	 *         14 カテゴリ名未設定 17 カテゴリ更新日未設定
	 *         103 サブカテゴリID未設定 104 サブカテゴリの並び順0未満
	 *         105 サブカテゴリ名未設定
	 */
	@Override
	public int contentValidate() {

		int resultCd = 0;

		// A null list, from empty input, returns 1; an empty list returns 0 because the loop has
		// nothing to reject.
		if (mSpotCategoryDataList != null) {

			for (int i = 0; i < mSpotCategoryDataList.size(); i++) {
				SpotCategoryBean spotCategoryData = new SpotCategoryBean();
				spotCategoryData = mSpotCategoryDataList.get(i);

				if (spotCategoryData == null) {
					return 11;
				}

				// Top-level categories need an ID, a name and an update date; the first missing
				// one ends validation with 13, 14 or 17.
				if (TextUtils.isEmpty(spotCategoryData.getSpotCategoryId())) {
					return 13;
				}

				if (TextUtils.isEmpty(spotCategoryData.getName())) {
					return 14;
				}

				if (TextUtils.isEmpty(spotCategoryData.getUpdateDate())) {
					return 17;
				}

				if (spotCategoryData.getSpotCategoryList() != null
						&& spotCategoryData.getSpotCategoryList().size() > 0) {
					// Subcategories are checked for ID, a non-negative display order and name,
					// giving 103, 104 or 105; their update date is not required. For example a
					// child with disp_order -1 returns 104 even when its parent is complete.
					for (int j = 0; j < spotCategoryData.getSpotCategoryList()
							.size(); j++) {
						SpotCategoryBean data = spotCategoryData
								.getSpotCategoryList().get(j);

						if (TextUtils.isEmpty(data.getSpotCategoryId())) {
							return 103;
						}

						if (data.getDispOrder() < 0) {
							return 104;
						}

						if (TextUtils.isEmpty(data.getName())) {
							return 105;
						}
					}
				}

			}

		} else {
			// カテゴリリスト無し
			resultCd = 1;
		}

		return resultCd;
	}

}
