/*
 * Reads a beacon-triggered local push notice from JSON of the form {"localpush": {"post_id",
 * "beacon": {"uuid", "major", "minor"}, "message"}} into one BeaconPushMessageInfo. The
 * constructor passes the input string to the inherited parse. parseJson copies each value only
 * when its key is present and not JSON null, and records "NO_DATA" or "NG_PARSE" in the inherited
 * errorCode. contentValidate then checks the bean's fields in a fixed order, and getParseValue
 * hands the same bean to callers.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.datasource.bean.BeaconPushMessageInfo;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconPushMessageParser extends BaseParser {
    private static final String TAG = BeaconPushMessageParser.class.getSimpleName();

    public static final String KEY_PARENT = "localpush";
    public static final String KEY_SPOT_ID = "post_id";
    public static final String KEY_BEACON = "beacon";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_MAJOR = "major";
    public static final String KEY_MINOR = "minor";
    public static final String KEY_MESSAGE = "message";

    /**
     * Codes returned by contentValidate for the first empty field; 0 means every field is filled
     * and 1 means no bean was ever built.
     */
    public static final int VALIDATE_NO_SPOT_ID = 10;
    public static final int VALIDATE_NO_UUID = 11;
    public static final int VALIDATE_NO_MAJOR = 12;
    public static final int VALIDATE_NO_MINOR = 13;
    public static final int VALIDATE_NO_MESSAGE = 14;

    private BeaconPushMessageInfo mBeaconPushMessageInfo;

    public BeaconPushMessageParser(Context context, String jsonString) {
        super(context);
        parse(context, jsonString);
    }

    @Override
    public BeaconPushMessageInfo getParseValue() {
        return mBeaconPushMessageInfo;
    }

    @Override
    protected void parseJson(String jsonData) {
        LogWrapper.d(TAG, "parseJson Start");
        if (TextUtils.isEmpty(jsonData)) {
            errorCode = "NO_DATA";
        } else {
            // Built before the try, so a document that parses but lacks keys, such as "{}", still
            // yields an empty bean; contentValidate then reports 10 rather than 1.
            mBeaconPushMessageInfo = new BeaconPushMessageInfo();
            try {
                JSONObject parentJson = new JSONObject(jsonData);
                // A missing or null "localpush" is not a parse error: errorCode is left as it was
                // and the bean stays empty.
                if (parentJson.has(KEY_PARENT) && !parentJson.isNull(KEY_PARENT)) {
                    LogWrapper.d(TAG, "parentJson localpush : " + parentJson.getString(KEY_PARENT));

                    // getJSONObject throws JSONException when "localpush" is not an object, for
                    // example a plain string, which lands in the catch below.
                    JSONObject json = parentJson.getJSONObject(KEY_PARENT);
                    if (json.has(KEY_SPOT_ID) && !json.isNull(KEY_SPOT_ID)) {
                        LogWrapper.d(TAG, "json post_id : " + json.getString(KEY_SPOT_ID));
                        // getString also accepts numbers and converts them, so "post_id": 123 is
                        // stored as "123"; major and minor below are converted the same way.
                        mBeaconPushMessageInfo.setSpotId(json.getString(KEY_SPOT_ID));
                    }

                    // When "beacon" is absent, uuid, major and minor all stay unset and
                    // contentValidate returns 11.
                    if (json.has(KEY_BEACON) && !json.isNull(KEY_BEACON)) {
                        LogWrapper.d(TAG, "json beacon : " + json.getString(KEY_BEACON));
                        JSONObject beaconJson = json.getJSONObject(KEY_BEACON);
                        if (beaconJson.has(KEY_UUID) && !beaconJson.isNull(KEY_UUID)) {
                            LogWrapper.d(TAG, "json uuid : " + beaconJson.getString(KEY_UUID));
                            mBeaconPushMessageInfo.setUuid(beaconJson.getString(KEY_UUID));
                        }

                        if (beaconJson.has(KEY_MAJOR) && !beaconJson.isNull(KEY_MAJOR)) {
                            LogWrapper.d(TAG, "json major : " + beaconJson.getString(KEY_MAJOR));
                            mBeaconPushMessageInfo.setMajor(beaconJson.getString(KEY_MAJOR));
                        }

                        if (beaconJson.has(KEY_MINOR) && !beaconJson.isNull(KEY_MINOR)) {
                            LogWrapper.d(TAG, "json minor : " + beaconJson.getString(KEY_MINOR));
                            mBeaconPushMessageInfo.setMinor(beaconJson.getString(KEY_MINOR));
                        }
                    }

                    if (json.has(KEY_MESSAGE) && !json.isNull(KEY_MESSAGE)) {
                        LogWrapper.d(TAG, "json message : " + json.getString(KEY_MESSAGE));
                        mBeaconPushMessageInfo.setMessage(json.getString(KEY_MESSAGE));
                    }
                }
            } catch (JSONException e) {
                // Values copied before the failure stay in the bean, so a partly filled bean can
                // get past the first few checks in contentValidate.
                errorCode = "NG_PARSE";
                LogWrapper.e(TAG, e.toString(), e);
            }
        }
    }

    @Override
    public int contentValidate() {
        // Only the first missing field is reported: with both post_id and message absent the
        // result is 10, not 14.
        int result = 0;

        if (mBeaconPushMessageInfo == null) {
            result = 1;
        } else if (TextUtils.isEmpty(mBeaconPushMessageInfo.getSpotId())) {
            result = VALIDATE_NO_SPOT_ID;
        } else if (TextUtils.isEmpty(mBeaconPushMessageInfo.getUuid())) {
            result = VALIDATE_NO_UUID;
        } else if (TextUtils.isEmpty(mBeaconPushMessageInfo.getMajor())) {
            result = VALIDATE_NO_MAJOR;
        } else if (TextUtils.isEmpty(mBeaconPushMessageInfo.getMinor())) {
            result = VALIDATE_NO_MINOR;
        } else if (TextUtils.isEmpty(mBeaconPushMessageInfo.getMessage())) {
            result = VALIDATE_NO_MESSAGE;
        }

        return result;
    }
}
