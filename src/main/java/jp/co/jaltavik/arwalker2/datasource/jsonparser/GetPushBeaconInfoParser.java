/*
 * Reads a top-level JSON array under "uuid" into a list holding one PushBeaconInfoBean per
 * element, in array order. contentValidate then checks that each stored value has the 8-4-4-4-12
 * hexadecimal UUID layout. A missing key is a parse error here, because getJSONArray throws when
 * "uuid" is absent or is not an array; errorCode then becomes "NG_PARSE" and the list stays empty.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PushBeaconInfoBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPushBeaconInfoParser extends BaseParser {
    private static final String TAG = GetPushBeaconInfoParser.class.getSimpleName();

    public static final String KEY_PARENT = "uuid";

    public static final int VALID_ERROR_NO_UUID = 12;
    public static final int VALID_ERROR_INVALID_UUID = 13;

    private List<PushBeaconInfoBean> mPushBeaconInfoList;

    public GetPushBeaconInfoParser(Context context, String jsonString) {
        this.context = context;
        parse(context, jsonString);
    }

    public GetPushBeaconInfoParser(Context context, InputStream is) {
        this.context = context;
        parse(context, is);
    }

    @Override
    public List<PushBeaconInfoBean> getParseValue() {
        return mPushBeaconInfoList;
    }

    @Override
    protected void parseJson(String jsonData) {
        LogWrapper.d(TAG, "jsonData : " + jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            errorCode = "NO_DATA";
        } else {
            // Created before the try, so after a parse failure getParseValue returns an empty list
            // rather than null.
            mPushBeaconInfoList = new ArrayList<>();
            try {
                JSONObject parentJson = new JSONObject(jsonData);
                JSONArray infoJsonArray = parentJson.getJSONArray(KEY_PARENT);

                for (int i = 0; i < infoJsonArray.length(); i++) {
                    PushBeaconInfoBean bean = new PushBeaconInfoBean();

                    String jsonUuid = infoJsonArray.getString(i);

                    // A bean is added even for an empty string, which keeps list positions equal
                    // to array positions; that bean's uuid simply stays unset.
                    if (!TextUtils.isEmpty(jsonUuid)) {
                        LogWrapper.d(TAG, "infoJson uuid:" + jsonUuid);
                        bean.setUuid(jsonUuid);
                    }

                    mPushBeaconInfoList.add(bean);
                }

            } catch (JSONException e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(TAG, e.toString(), e);
            }
        }
    }

    @Override
    public int contentValidate() {
        int result = 0;

        // A null or empty list returns 0. Example: ["12345678-90ab-cdef-1234-567890abcdef", "xyz"]
        // gives 13, while ["", "xyz"] gives 0 because the empty first entry stops the loop.
        if (mPushBeaconInfoList != null && mPushBeaconInfoList.size() > 0) {
            for (int i = 0; i < mPushBeaconInfoList.size(); i++) {
                PushBeaconInfoBean bean = mPushBeaconInfoList.get(i);

                // An empty UUID ends the check without an error
                if (TextUtils.isEmpty(bean.getUuid())) {
                    break;
                } else if (!bean.getUuid().matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")) {
                    result = VALID_ERROR_INVALID_UUID;
                    break;
                }
            }
        }

        return result;
    }
}
