/*
 * Pulls the end user id out of JSON of the form {"userdata": {"enduser_id": ...}} into a
 * UserInfoBean, taking the input as either a string or an InputStream and handing it to the
 * inherited parse. contentValidate returns 0 when an id is present, 1 when no bean exists and 2
 * when the id is empty.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONObject;

public class EndUserIdParser extends BaseParser {
    private String LOG_TAG = EndUserIdParser.class.getSimpleName();
    public static final String KEY_PARENT = "userdata";

    public static final String KEY_ENDUSER_ID = "enduser_id";

    private UserInfoBean mEndUserData;

    public EndUserIdParser(Context context, String jsonString) {
        // Stores the context in the inherited field directly instead of going through a superclass
        // constructor; both constructors do this before calling parse.
        this.context = context;
        parse(context, jsonString);
    }

    public EndUserIdParser(Context context, InputStream is) {
        this.context = context;
        parse(context, is);
    }

    @Override
    public UserInfoBean getParseValue() {
        return mEndUserData;
    }

    @Override
    protected void parseJson(String jsonData) {
        LogWrapper.i(LOG_TAG, "parentJson start : " + jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            errorCode = "NO_DATA";
        } else {
            // Created before parsing, so "{}" or a null "userdata" leaves an empty bean and
            // contentValidate returns 2.
            mEndUserData = new UserInfoBean();
            try {
                JSONObject parentJson = new JSONObject(jsonData);

                LogWrapper.i(LOG_TAG, "parentJson : " + parentJson);

                if (parentJson.has(KEY_PARENT)
                        && !parentJson.isNull(KEY_PARENT)) {
                    LogWrapper.i(LOG_TAG, "parentJson "
                            + KEY_PARENT + " : "
                            + parentJson.getString(KEY_PARENT));

                    JSONObject json = parentJson.getJSONObject(KEY_PARENT);
                    if (json.has(KEY_ENDUSER_ID) && !json.isNull(KEY_ENDUSER_ID)) {
                        // getString converts a numeric id, so 42 is kept as "42".
                        mEndUserData.setEnduserId(json.getString(KEY_ENDUSER_ID));
                    }

                }
            } catch (NumberFormatException e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            } catch (Exception e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            }
        }
    }

    @Override
    public int contentValidate() {
        int result = 0;

        if (mEndUserData == null) {
            result = 1;
        } else if (TextUtils.isEmpty(mEndUserData.getEnduserId())) {
            result = 2;
        }
        return result;
    }
}
