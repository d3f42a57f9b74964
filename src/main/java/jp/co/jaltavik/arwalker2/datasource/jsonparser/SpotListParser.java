/*
 * Turns a JSON payload of spots into a list of SpotInfoBean objects, and contentValidate then
 * checks whether every kept spot carries the fields the app relies on. Both constructors store the
 * context and pass the input to parse. parseJson fills mSpotList and mNextDataUrl, and
 * getParseValue and getNextDataUrl only read those two fields afterwards. Each element of the
 * "spot" array becomes one bean holding its image, location, category tree and beacons. A spot
 * whose categories key is missing or whose categories array is empty is dropped. A parse failure
 * sets errorCode to NG_PARSE and keeps whatever spots were added before it.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.SpotBeaconInfoBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse JSON data of Spot list
 */
public class SpotListParser extends BaseParser {

	/** Const Area */
	// KEY PARENT NAME
	public static final String KEY_PARENT = "spot";
	/**
	 * Read from the top-level object beside the "spot" array, once per payload rather than once
	 * per spot, and only after every spot has been parsed.
	 */
	public static final String KEY_NEXT_DATA = "next_data";

	// JSON KEY
	public static final String KEY_SPOT_ID = "id";
	public static final String KEY_SPOT_NAME = "name";
	public static final String KEY_SPOT_IMAGE = "image";
	public static final String KEY_SPOT_SUMMARY = "summary";
	public static final String KEY_SPOT_LOCALE = "locale";
	/**
	 * Latitude and longitude are looked up inside the nested "locale" object, not on the spot
	 * object itself.
	 */
	public static final String KEY_SPOT_LOCALE_LATITUDE = "latitude";
	public static final String KEY_SPOT_LOCALE_LONGITUDE = "longitude";
	public static final String KEY_SPOT_CATEGORY = "categories";
	/**
	 * Inside each element of the "categories" array, "main" holds a single id string and "sub"
	 * holds an array of id strings.
	 */
	public static final String KEY_SPOT_CATEGORY_ID_MAIN = "main";
	public static final String KEY_SPOT_CATEGORY_ID_SUB = "sub";
	public static final String KEY_SPOT_UPDATE_DATE = "update_date";
	public static final String KEY_BEACON = "beacon";
	/**
	 * These four keys are read from each element of the "beacon" array, not from the spot object.
	 */
	public static final String KEY_SEQ_NO = "seq_no";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_MAJOR = "major";
	public static final String KEY_MINOR = "minor";

	// CHECK VALIDATE CODE
	public static final int VALIDATE_NO_LANG = 10;
	/**
	 * Returned by contentValidate for the first spot that fails a check; code 14 is not assigned
	 * by the checks below.
	 */
	public static final int VALIDATE_NO_SPOT_ID = 11;
	public static final int VALIDATE_NO_SPOT_NAME = 12;
	public static final int VALIDATE_NO_SPOT_IMAGE = 13;
	public static final int VALIDATE_NO_SUMMARY = 15;
	public static final int VALIDATE_NO_LATITUDE = 16;
	public static final int VALIDATE_NO_LONGITUDE = 17;
	public static final int VALIDATE_NO_CATEGORY = 18;
	public static final int VALIDATE_NO_MAIN_CATEGORY_ID = 19;
	public static final int VALIDATE_NO_SUB_CATEGORY = 20;
	public static final int VALIDATE_NO_SUB_PARENT = 21;
	public static final int VALIDATE_NO_BEACON_UUID = 22;
	public static final int VALIDATE_NO_BEACON_MAJOR = 23;
	public static final int VALIDATE_NO_BEACON_MINOR = 24;

	private String LOG_TAG = SpotListParser.class.getSimpleName();

	/**
	 * Assigned only in the non-empty branch of parseJson, so it stays null when the input is
	 * empty.
	 */
	private ArrayList<SpotInfoBean> mSpotList;

	private String mNextDataUrl = null; // Url of the next page of data, if any

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param is
	 */
	public SpotListParser(Context context, InputStream is) {
		// The context must be set before parse, because parseJson asks it for the device language
		// when it builds each spot.
		this.context = context;

		parse(context, is);

	}

	public SpotListParser(Context context, String jsonString) {
		// The context is stored first for the same reason as in the stream constructor: parseJson
		// reads the device language from it.
		this.context = context;

		parse(context, jsonString);

	}

	@Override
	public ArrayList<SpotInfoBean> getParseValue() {
		// Returns null for empty input. After a parse error it returns a list holding only the
		// spots completed before the failure.
		return mSpotList;

	}

	/**
	 * Returns null when next_data is absent or JSON null, or when a parse error stopped parsing
	 * before the top-level key was read.
	 */
	public String getNextDataUrl() {
		return mNextDataUrl;

	}

	/**
	 * Main section to parsing spot list. This class use org.json.JSONObject to
	 * parsing. Sample : { "spot": [ { "id": "1",// SpotImpl ID "name":
	 * "Orchard Road", // Spot name "image":
	 * "http://sample/sample.png",// Spot main image "summary":
	 * "Go see Orchard Road!!", // Spot summary "locale": { "latitude": 0.0,
	 * "longitude": 0.0 }, "categories": [ { "main": "-1", "sub": [ "1", "2" ]
	 * }, {...} ], "beacon": [ { "seq_no":0, "uuid" :
	 * "59696863-4A74-4720-9405-C12D9D781017", "major" :
	 * "18938C9F-4D5E-4A99-B5BE-5E5359FD1B88", "minor" :
	 * "18938C9F-4D5E-4A99-B5BE-5E5359FD1B88", / }, { "seq_no 1, "uuid" :
	 * "49696863-4A74-4720-9405-C12D9D781017", "major" :
	 * "13938C9F-4D5E-4A99-B5BE-5E5359FD1B88", "minor" :
	 * "13938C9F-4D5E-4A99-B5BE-5E5359FD1B88", / } ], "update_date":
	 * "yyyy/mm/dd hh:mm:ss.sss" }, { new spot JSON }
	 */
	@Override
    protected void parseJson(String jsonData) {
        // use org.json.JSONObject
        if (TextUtils.isEmpty(jsonData)) {
            // no data
            errorCode = "NO_DATA";
        } else {
            // The list is created before parsing starts, so an exception partway through still
            // leaves a non-null list of the spots already added.
            mSpotList = new ArrayList<SpotInfoBean>();

            try {
                JSONObject json = new JSONObject(jsonData);

                // getJSONArray throws when "spot" is missing or is not an array; the catch below
                // then turns that into NG_PARSE with an empty list.
                JSONArray jsonA = json.getJSONArray(KEY_PARENT);
                for (int i = 0; i < jsonA.length(); i++) {
                    JSONObject jsonO = jsonA.getJSONObject(i);

                    SpotInfoBean spotInfo = new SpotInfoBean();

                    // Every spot in the payload gets the same device language code.
                    // contentValidate returns 10 if that code is empty.
                    spotInfo.setLangCode(CheckLocale.getDeviceLanguage(context));

                    if (jsonO.has(KEY_SPOT_ID) && !jsonO.isNull(KEY_SPOT_ID)) {
                        LogWrapper.i(LOG_TAG, "spotJson id : " + jsonO.getString(KEY_SPOT_ID));
                        // The id must be set before the image block runs, because that block
                        // copies spotInfo.getSpotId() into the image bean.
                        spotInfo.setSpotId(jsonO.getString(KEY_SPOT_ID));
                    }
                    if (jsonO.has(KEY_SPOT_NAME)
                            && !jsonO.isNull(KEY_SPOT_NAME)) {
                        LogWrapper.i(LOG_TAG, "spotJson name : " + jsonO.getString(KEY_SPOT_NAME));
                        spotInfo.setName(jsonO.getString(KEY_SPOT_NAME));
                    }
                    if (jsonO.has(KEY_SPOT_IMAGE)
                            && !jsonO.isNull(KEY_SPOT_IMAGE)) {
                        LogWrapper.i(LOG_TAG, "spotJson image : " + jsonO.getString(KEY_SPOT_IMAGE));
                        SpotImageBean spotImage = new SpotImageBean();
                        // This copies whatever id the block above stored. If "id" was absent, the
                        // image is linked to the bean's unset id.
                        spotImage.setSpotId(spotInfo.getSpotId());
                        spotImage.setImage(jsonO.getString(KEY_SPOT_IMAGE));
                        // Only one image exists per spot in this payload, so it always takes
                        // display order 0.
                        spotImage.setDispOrder(0);
                        spotInfo.addSpotImage(spotImage);
                    }
                    if (jsonO.has(KEY_SPOT_SUMMARY)
                            && !jsonO.isNull(KEY_SPOT_SUMMARY)) {
                        LogWrapper.i(LOG_TAG, "spotJson summary : " + jsonO.getString(KEY_SPOT_SUMMARY));
                        spotInfo.setSummary(jsonO.getString(KEY_SPOT_SUMMARY));
                    }
                    if (jsonO.has(KEY_SPOT_LOCALE)
                            && !jsonO.isNull(KEY_SPOT_LOCALE)) {
                        LogWrapper.i(LOG_TAG, "spotJson locale");
                        // getJSONObject throws if "locale" is not an object, which aborts the
                        // whole payload with NG_PARSE rather than skipping just this spot.
                        JSONObject localeO = jsonO.getJSONObject(KEY_SPOT_LOCALE);
                        if (localeO.has(KEY_SPOT_LOCALE_LATITUDE)
                                && !localeO.isNull(KEY_SPOT_LOCALE_LATITUDE)) {
                            LogWrapper.i(LOG_TAG,
                                    "localeJson latitude : " + localeO.getDouble(KEY_SPOT_LOCALE_LATITUDE));
                            spotInfo.setLatitude(localeO
                                    .getDouble(KEY_SPOT_LOCALE_LATITUDE));
                        }
                        if (localeO.has(KEY_SPOT_LOCALE_LONGITUDE)
                                && !localeO.isNull(KEY_SPOT_LOCALE_LONGITUDE)) {
                            LogWrapper.i(LOG_TAG,
                                    "localeJson longitude : " + localeO.getDouble(KEY_SPOT_LOCALE_LONGITUDE));
                            spotInfo.setLongitude(localeO
                                    .getDouble(KEY_SPOT_LOCALE_LONGITUDE));
                        }
                    }
                    // **********************************************
                    if (jsonO.has(KEY_SPOT_CATEGORY)
                            && !jsonO.isNull(KEY_SPOT_CATEGORY)) {
                        // Only a spot that has a categories array reaches this point. A spot with
                        // no categories key, or with an empty array, skips the continue branches
                        // below and is never added. A spot whose categories value is JSON null
                        // fails both the has/isNull test and the else-if test below, so it is kept
                        // with no categories.
                        LogWrapper.i(LOG_TAG, "spotJson categories");
                        JSONArray categoryJsonArray = jsonO
                                .getJSONArray(KEY_SPOT_CATEGORY);
                        // Each element yields one main-category bean holding its own list of
                        // sub-category beans.
                        int mainSize = categoryJsonArray.length();
                        if (mainSize > 0) {// Not empty
                            for (int j = 0; j < mainSize; j++) {
                                JSONObject categoryJson = categoryJsonArray
                                        .getJSONObject(j);
                                // A fresh bean is created for each element. The continue
                                // statements below skip only this category, not the whole spot.
                                SpotCategoryBean spotCategory = new SpotCategoryBean();
                                if (categoryJson
                                        .has(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN)
                                        && !categoryJson
                                                .isNull(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN)) {

                                    // Skip category with empty main id, e.g.
                                    // "categories":[{"main":""},{"main":"","sub":["0003"]}]
                                    if (categoryJson.getString(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN).length() < 1) {
                                        // Example: {"main":""} and {"main":"","sub":["0003"]} both
                                        // end here, so their sub ids are discarded along with
                                        // them.
                                        continue;
                                    }

                                    // Example: {"main":"5","sub":["1",""]} becomes a main bean
                                    // with main id "-1" and category id "5". Its sub beans are
                                    // (main "5", id "1") and (main "5", id "5"), because an empty
                                    // sub id is replaced by the main id.
                                    spotCategory
                                            .setMainCategoryId("-1"); // Mark
                                                                      // main
                                                                      // category
                                    spotCategory
                                            .setSpotCategoryId(categoryJson
                                                    .getString(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN));
                                } else if (!categoryJson
                                        .has(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN)
                                        || categoryJson
                                                .isNull(SpotListParser.KEY_SPOT_CATEGORY_ID_MAIN)) {
                                    // A category whose main key is missing or null contributes
                                    // nothing, even if it has a sub array.
                                    continue; // Ignore data
                                }
                                if (categoryJson
                                        .has(SpotListParser.KEY_SPOT_CATEGORY_ID_SUB)
                                        && !categoryJson
                                                .isNull(SpotListParser.KEY_SPOT_CATEGORY_ID_SUB)) {
                                    // Every sub bean points back to the main bean through its main
                                    // id. contentValidate reports 21 when that main id is empty.
                                    JSONArray subCategoryJsonArray = categoryJson
                                            .getJSONArray(SpotListParser.KEY_SPOT_CATEGORY_ID_SUB);
                                    int subSize = subCategoryJsonArray.length();
                                    if (subSize > 0) {// Not empty
                                        for (int k = 0; k < subSize; k++) {
                                            SpotCategoryBean subSpotCategory = new SpotCategoryBean();
                                            subSpotCategory
                                                    .setMainCategoryId(spotCategory
                                                            .getSpotCategoryId());
                                            subSpotCategory
                                                    .setSpotCategoryId(subCategoryJsonArray
                                                            .getString(k));
                                            // The sub bean is added before its id is checked. The
                                            // fallback below then overwrites the id on that same
                                            // bean rather than adding a second one.
                                            spotCategory
                                                    .addSpotCategory(subSpotCategory);
                                            if (TextUtils.isEmpty(subSpotCategory
                                                    .getSpotCategoryId())) {
                                                // Empty sub id falls back to the main id
                                                LogWrapper.d(
                                                        LOG_TAG,
                                                        "Skip add [" + spotInfo.getSpotId() + "]"
                                                                + spotInfo.getName() + " subCategory null");
                                                // The fallback keeps every sub bean with a non-empty
                                                // category id, using the main id in place of the
                                                // empty sub id.
                                                subSpotCategory
                                                        .setSpotCategoryId(spotCategory
                                                                .getSpotCategoryId());
                                            }
                                        }
                                    } else { // Sub empty
                                        // An empty "sub" array yields one sub bean whose main id
                                        // and category id both equal the main id. This means each
                                        // kept main category has at least one sub.
                                        SpotCategoryBean subSpotCategory = new SpotCategoryBean();
                                        subSpotCategory
                                                .setMainCategoryId(spotCategory
                                                        .getSpotCategoryId());
                                        subSpotCategory
                                                .setSpotCategoryId(spotCategory
                                                        .getSpotCategoryId());
                                        spotCategory
                                                .addSpotCategory(subSpotCategory);
                                    }
                                } else if (!categoryJson
                                        .has(SpotListParser.KEY_SPOT_CATEGORY_ID_SUB)
                                        || categoryJson
                                                .isNull(SpotListParser.KEY_SPOT_CATEGORY_ID_SUB)) {

                                    // This handles a missing or null "sub" the same way as an
                                    // empty array: a single sub bean that mirrors the main id.
                                    SpotCategoryBean subSpotCategory = new SpotCategoryBean();
                                    subSpotCategory.setMainCategoryId(spotCategory.getSpotCategoryId());
                                    subSpotCategory.setSpotCategoryId(spotCategory.getSpotCategoryId());
                                    spotCategory.addSpotCategory(subSpotCategory);
                                }
                                // This step is reached only for categories that passed the main-id
                                // checks above.
                                spotInfo.addRelSpotCategory(spotCategory);
                            }
                        } else {
                            // Spot with an empty category list is skipped
                            continue;
                        }
                    } else if (!jsonO.has(KEY_SPOT_CATEGORY)
                            || !jsonO.isNull(KEY_SPOT_CATEGORY)) {
                        // Spot without a category key is skipped
                        continue;
                    }

                    // **********************************************
                    if (jsonO.has(KEY_BEACON) && !jsonO.isNull(KEY_BEACON)) {
                        // getString on an array value returns its JSON text, so the whole beacon
                        // array is logged in one line.
                        LogWrapper.i(LOG_TAG, "spotJson beacon : " + jsonO.getString(KEY_BEACON));
                        // getJSONArray throws if "beacon" is not an array, which aborts the entire
                        // payload with NG_PARSE.
                        JSONArray beaconAray = jsonO.getJSONArray(KEY_BEACON);
                        for (int j = 0; j < beaconAray.length(); j++) {
                            // Each beacon takes the spot id as it stands at this point, which is
                            // why the id is parsed first.
                            JSONObject beaconO = beaconAray.getJSONObject(j);
                            SpotBeaconInfoBean spotBeaconInfo = new SpotBeaconInfoBean();
                            spotBeaconInfo.setSpotId(spotInfo.getSpotId());
                            if (beaconO.has(KEY_SEQ_NO) && !beaconO.isNull(KEY_SEQ_NO)) {
                                // getInt throws on a seq_no it cannot read as an int, which fails
                                // the whole payload, not just this beacon.
                                LogWrapper.d(LOG_TAG, "beaconJson seq_no : " + beaconO.getInt(KEY_SEQ_NO));
                                spotBeaconInfo.setSeqNo(beaconO
                                        .getInt(KEY_SEQ_NO));
                            }
                            if (beaconO.has(KEY_UUID)
                                    && !beaconO.isNull(KEY_UUID)) {
                                LogWrapper.d(LOG_TAG, "beaconJson uuid : " + beaconO.getString(KEY_UUID));
                                // The uuid, major and minor strings are stored in lower case, so
                                // values that differ only in letter case end up equal.
                                spotBeaconInfo.setUuid(beaconO.getString(KEY_UUID)
                                        .toLowerCase());
                            }
                            if (beaconO.has(KEY_MAJOR)
                                    && !beaconO.isNull(KEY_MAJOR)) {
                                LogWrapper.d(LOG_TAG, "beaconJson major : " + beaconO.getString(KEY_MAJOR));
                                spotBeaconInfo.setMajor(beaconO
                                        .getString(KEY_MAJOR).toLowerCase());
                            }
                            if (beaconO.has(KEY_MINOR)
                                    && !beaconO.isNull(KEY_MINOR)) {
                                LogWrapper.d(LOG_TAG, "beaconJson minor : " + beaconO.getString(KEY_MINOR));
                                spotBeaconInfo.setMinor(beaconO
                                        .getString(KEY_MINOR).toLowerCase());
                            }
                            // A beacon is kept even if uuid, major or minor is missing;
                            // contentValidate reports those gaps as 22, 23 or 24.
                            spotInfo.addSpotBeaconInfo(spotBeaconInfo);

                        }

                    }

                    // ********************************************
                    if (jsonO.has(KEY_SPOT_UPDATE_DATE)
                            && !jsonO.isNull(KEY_SPOT_UPDATE_DATE)) {
                        LogWrapper.i(LOG_TAG, "spotJson update_date : " + jsonO.getString(KEY_SPOT_UPDATE_DATE));
                        spotInfo.setUpdateDate(jsonO
                                .getString(KEY_SPOT_UPDATE_DATE));
                    }
                    // A spot is added only after it has passed the category checks above. A
                    // skipped spot leaves no trace for contentValidate.
                    mSpotList.add(spotInfo);
                }
                if (json.has(KEY_NEXT_DATA) && !json.isNull(KEY_NEXT_DATA)) {
                    LogWrapper.i(LOG_TAG, "spotJson next_data : " + json.getString(KEY_NEXT_DATA));
                    // Stored for getNextDataUrl. contentValidate also reads it, returning 55555
                    // when every spot is valid and this value is non-empty.
                    mNextDataUrl = json.getString(KEY_NEXT_DATA);
                } else {
                    // The explicit null clears any value left from an earlier parse.
                    mNextDataUrl = null;
                }

            } catch (NumberFormatException e) {
                // If the failure happens inside the spot loop, the next_data step is never
                // reached, so mNextDataUrl keeps its previous value.
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            } catch (Exception e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            }
        }
    }

    /**
     * verify Spot data in Json format
     * 
     * Status code 0 : OK 1 : no SpotImpl data in List 10 : SpotImpl ID's lang
     * empty 11 : SpotImpl ID empty 12 : SpotImpl name empty 13 : SpotImpl image
     * list empty 15 : SpotImpl summary empty 16 : SpotImpl latitude is not
     * -90.0 <= latitude <= 90.0 17 : SpotImpl longitude is not -180.0 <=
     * longitude <= 180.0 18 : SpotImpl category null 19 : Spot Category ID
     * empty 20 : Spot Sub Category null 21 : Spot Sub Category main ID is empty
     * 22 : Spot no beacon uuid 23 : Spot no beacon major 24 : Spot no beacon
     * minor 100000: no update date 55555: all valid and next data exists
     */
    @Override
    public int contentValidate() {
        // Checks run spot by spot in list order and stop at the first failure. Within a spot the
        // order is: language, id, name, image list, summary, latitude, longitude, categories,
        // beacons, then update date.
        int code = 0;
        // mSpotList is null only when parseJson saw empty input. An empty list, for example when
        // every spot was skipped, passes the loop with no failure.
        if (mSpotList == null || mSpotList.size() < 0) {
            code = 1; // 1: no SpotImpl data in List
        } else {// Currently just check required Key in structure
            // Once a spot sets a code, the loop stops, so later spots are never examined.
            for (SpotInfoBean spot : mSpotList) {
                if (TextUtils.isEmpty(spot.getLangCode())) {
                    code = VALIDATE_NO_LANG; // 10: SpotImpl ID's lang empty
                    break;
                } else if (TextUtils.isEmpty(spot.getSpotId())) {
                    code = VALIDATE_NO_SPOT_ID; // 11: SpotImpl ID empty
                    break;
                } else if (TextUtils.isEmpty(spot.getName())) {
                    code = VALIDATE_NO_SPOT_NAME; // 12: SpotImpl name empty
                    break;
                } else if (spot.getSpotImageList() == null
                        || spot.getSpotImageList().size() < 0) {
                    code = VALIDATE_NO_SPOT_IMAGE; // 13: SpotImpl image
                                                   // empty/null
                    break;
                } else if (TextUtils.isEmpty(spot.getSummary())) {
                    code = VALIDATE_NO_SUMMARY; // 15: SpotImpl summary empty
                    break;
                } else if (spot.getLatitude() < -90.0
                        || spot.getLatitude() > 90.0) {
                    code = VALIDATE_NO_LATITUDE; // lati is diff
                    break;
                } else if (spot.getLongitude() < -180.0
                        || spot.getLongitude() > 180.0) {
                    code = VALIDATE_NO_LONGITUDE; // longti is diff
                    break;
                } else if (spot.getRelSpotCategoryList() == null
                        || spot.getRelSpotCategoryList().size() < 0) {
                    code = VALIDATE_NO_CATEGORY; // category is null
                    break;
                } else {
                    // A break at 505 or 514 leaves this loop directly. A break at 523 only leaves
                    // the inner loop, so the check below is needed to stop this one too.
                    for (int j = 0; j < spot.getRelSpotCategoryList().size(); j++) {
                        SpotCategoryBean category = spot
                                .getRelSpotCategoryList().get(j);
                        // The main bean's category id is the JSON "main" value stored by
                        // parseJson.
                        if (TextUtils.isEmpty(category.getSpotCategoryId())) {
                            code = VALIDATE_NO_MAIN_CATEGORY_ID; // No Main
                                                                 // category
                                                                 // ID
                            break;
                        }
                        List<SpotCategoryBean> subCategoryList = category
                                .getSpotCategoryList();
                        if (subCategoryList == null
                                || subCategoryList.size() < 0) {
                            code = VALIDATE_NO_SUB_CATEGORY; // subCategory
                                                             // null
                            break;
                        }
                        // Each sub bean's main id is checked. parseJson copies the main bean's
                        // category id into it, and that id was non-empty when the sub was built.
                        for (int k = 0; k < subCategoryList.size(); k++) {
                            SpotCategoryBean subCategory = subCategoryList
                                    .get(k);
                            if (TextUtils.isEmpty(subCategory
                                    .getMainCategoryId())) {
                                code = VALIDATE_NO_SUB_PARENT; // main category
                                                               // of subCategory
                                                               // id is empty
                                break;
                            }

                        }
                        if (code != 0) {
                            break;
                        }
                    }
                    // Beacons are checked only when the category checks passed. A spot with no
                    // beacons skips this block and is still valid.
                    if (code == 0 && spot.getSpotBeaconInfoList() != null
                            && spot.getSpotBeaconInfoList().size() > 0) {
                        // Checks uuid, then major, then minor for each beacon in turn and stops at
                        // the first gap, so only one code per beacon is reported.
                        for (SpotBeaconInfoBean beacon : spot.getSpotBeaconInfoList()) {
                            if (TextUtils.isEmpty(beacon.getUuid())) {
                                code = VALIDATE_NO_BEACON_UUID; // No beacon
                                                                // uuid
                                break;

                            } else if (TextUtils.isEmpty(beacon.getMajor())) {
                                code = VALIDATE_NO_BEACON_MAJOR; // No beacon
                                                                 // major
                                break;

                            } else if (TextUtils.isEmpty(beacon.getMinor())) {
                                code = VALIDATE_NO_BEACON_MINOR; // No beacon
                                                                 // minor
                                break;

                            }

                        }
                    }
                    // The update date is checked last, so 100000 is returned only when every other
                    // check on this spot passed.
                    if (code != 0) {
                        break;
                    } else if (TextUtils.isEmpty(spot.getUpdateDate())) {
                        // Critical for sync data
                        code = 100000;
                        break;
                    }
                }
            }
            // When every spot is valid, 55555 replaces 0 if a further page URL exists. A result of
            // 0 therefore means valid with no next page.
            if (code == 0 && !TextUtils.isEmpty(mNextDataUrl)) {
                code = 55555;
            }
        }

        // Returns 0 when no failure was found and no next page is set.
        return code;
    }

}
