/*
 * Reads one stamp-rally content object from a JSON payload into a StamprallyMediaBean and checks
 * it for required values. Both constructors store the context and pass the input to parse;
 * parseJson builds the bean from the nested "content" object, and getParseValue returns it.
 * Missing or JSON-null keys are left unset rather than treated as errors. contentValidate then
 * applies range and presence rules in a fixed order and returns the first failing code.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyPic1Bean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONObject;

/**
 * Parse JSON data of Stamprally
 */
public class StamprallyContentParser extends BaseParser {

	/** Const Area */
	// KEY PARENT NAME
	public static final String KEY_PARENT = "content";

    // JSON KEY
	public static final String KEY_STAMPRALLY_CONTENT = "";
	/**
	 * These keys are read from inside the "content" object. x, y and z sit one level deeper,
	 * inside "offset".
	 */
	public static final String KEY_CONTENT_ID = "id";
	public static final String KEY_CONTENT_TYPE = "content_type";
	public static final String KEY_CONTENT_SCALE = "scale";
	public static final String KEY_CONTENT_OFFSET = "offset";
	public static final String KEY_OFFSET_X = "x";
	public static final String KEY_OFFSET_Y = "y";
	public static final String KEY_OFFSET_Z = "z";
	public static final String KEY_CONTENT_MODE = "mode";
	public static final String KEY_CONTENT_PIC1 = "pic1";
	public static final String KEY_CONTENT_UPDATE_DATE = "update_date";

	private String LOG_TAG = StamprallyContentParser.class.getSimpleName();

	/**
	 * Stays null only when parseJson receives empty input. Any non-empty input creates the bean,
	 * even if parsing then fails.
	 */
	private StamprallyMediaBean mData = null;

	public StamprallyContentParser(Context context, InputStream is) {
		// The context is stored before parse is called.
		this.context = context;

		parse(context, is);

	}

	/**
	 * Same as the stream constructor, but the JSON text is passed in directly as a string.
	 */
	public StamprallyContentParser(Context context, String jsonString) {
		this.context = context;

		parse(context, jsonString);

	}

	@Override
	public StamprallyMediaBean getParseValue() {
		// Returns null for empty input. After a parse error it returns a bean holding only the
		// fields read before the failure.
		return mData;

	}

	/**
	 * Main section to parsing stamprally content. This class use
	 * org.json.JSONObject to parsing.
	 * 
	 * Sample : {"content": { "id": "StampRallyContentID_1234",
	 * "content_type": 1, "scale": 0.12, "offset":{"x": 0.0 , "y": 0.0 , "z":
	 * 0.0}, "mode": 1, "pic1": "http://H.P/Pic1.ico", "update_date":
	 * "yyyy/mm/dd" } }
	 */
	@Override
    protected void parseJson(String jsonData) {
        // use org.json.JSONObject
        if (TextUtils.isEmpty(jsonData)) {
            // no data
            errorCode = "NO_DATA";
        } else {
            // The bean is created before parsing, so a payload without "content" still yields a
            // non-null bean with nothing set, and contentValidate returns 1 only for empty input.
            mData = new StamprallyMediaBean();

            try {
                JSONObject json = new JSONObject(jsonData);

                // An absent or null "content" key sets no error code; the missing fields surface
                // only through contentValidate.
                if (json.has(KEY_PARENT) && !json.isNull(KEY_PARENT)) {
                    JSONObject jsonO = json.getJSONObject(KEY_PARENT);
                    if (jsonO.has(KEY_CONTENT_ID)
                            && !jsonO.isNull(KEY_CONTENT_ID)) {
                        mData.setContentId(jsonO.getString(KEY_CONTENT_ID));
                    }
                    if (jsonO.has(KEY_CONTENT_TYPE)
                            && !jsonO.isNull(KEY_CONTENT_TYPE)) {
                        mData.setContentType(jsonO.getInt(KEY_CONTENT_TYPE));
                    }
                    if (jsonO.has(KEY_CONTENT_SCALE)
                            && !jsonO.isNull(KEY_CONTENT_SCALE)) {
                        mData.setScale(jsonO.getDouble(KEY_CONTENT_SCALE));
                    }
                    if (jsonO.has(KEY_CONTENT_OFFSET)
                            && !jsonO.isNull(KEY_CONTENT_OFFSET)) {
                        // getJSONObject throws if "offset" is not an object; the catch below then
                        // records NG_PARSE.
                        JSONObject offsetO = jsonO
                                .getJSONObject(KEY_CONTENT_OFFSET);
                        if (offsetO.has(KEY_OFFSET_X)
                                && !offsetO.isNull(KEY_OFFSET_X)) {
                            mData.setOffsetX(offsetO.getDouble(KEY_OFFSET_X));
                        }
                        if (offsetO.has(KEY_OFFSET_Y)
                                && !offsetO.isNull(KEY_OFFSET_Y)) {
                            mData.setOffsetY(offsetO.getDouble(KEY_OFFSET_Y));
                        }
                        if (offsetO.has(KEY_OFFSET_Z)
                                && !offsetO.isNull(KEY_OFFSET_Z)) {
                            mData.setOffsetZ(offsetO.getDouble(KEY_OFFSET_Z));
                        }
                    }
                    if (jsonO.has(KEY_CONTENT_MODE)
                            && !jsonO.isNull(KEY_CONTENT_MODE)) {
                        mData.setMode(jsonO.getInt(KEY_CONTENT_MODE));
                    }
                    if (jsonO.has(KEY_CONTENT_PIC1)
                            && !jsonO.isNull(KEY_CONTENT_PIC1)) {
                        StamprallyPic1Bean pic1 = new StamprallyPic1Bean();
                        // The pic1 bean copies the content id already stored on mData, which is
                        // why "id" must be parsed before "pic1".
                        pic1.setContentId(mData.getContentId());
                        pic1.setImage(jsonO.getString(KEY_CONTENT_PIC1));
                        mData.setStamprallyPic1Set(pic1);
                    }

                    if (jsonO.has(KEY_CONTENT_UPDATE_DATE)
                            && !jsonO.isNull(KEY_CONTENT_UPDATE_DATE)) {
                        mData.setUpdateDate(jsonO
                                .getString(KEY_CONTENT_UPDATE_DATE));
                    }
                }

            } catch (NumberFormatException e) {
                // Fields set before the failing key remain on mData.
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            } catch (Exception e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            }
        }
    }

    /**
	 * verify Stamprally content data in Json format
	 * 
	 * Status code 0 : OK 1 : no content data 100 : content ID empty 200 :
	 * Content type not 0 <= x <= 6 300 : Scale <= 0 500 : Mode < 0 600 : no
	 * pic1 objs 601 : no pic1 ID or no pic1 images 100000: no update date
	 */
    @Override
    public int contentValidate() {
        int code = 0;
        if (mData == null) {
            code = 1; // 1: no content data
        } else {// Currently just check required Key in structure
            if (TextUtils.isEmpty(mData.getContentId())) {
                code = 100; // content ID empty
            } else if (mData.getContentType() < 0 || mData.getContentType() > 6) {
                code = 200;
            } else if (mData.getScale() <= 0.0) {
                code = 300;
            } else if (mData.getMode() < 0) {
                code = 500;
            } else {
                // pic1 is checked only after the id, type, scale and mode checks pass, so 600 and
                // 601 can appear only for content that is otherwise valid.
                StamprallyPic1Bean pic1 = mData.getStamprallyPic1();
                if (pic1 == null) {
                    code = 600;
                } else if (TextUtils.isEmpty(pic1.getContentId())
                        || TextUtils.isEmpty(pic1.getImage())) {
                    code = 601;
                } else {
                    // The update date is checked last, so 100000 is returned only when every other
                    // rule holds.
                    if (TextUtils.isEmpty(mData.getUpdateDate())) {
                        // Critical for sync data
                        code = 100000;
                    }
                }
            }
        }
        // Returns 0 when every rule holds, otherwise the code of the first rule that failed.
        return code;
    }

}
