/*
 * Turns JSON holding one photo frame group, {"photoframe_group": {..., "photoframe": [...]}}, into
 * a list holding that one PhotoframeGroupBean. parseJson reads the group's fields first. It then
 * builds a PhotoframeBean and a PhotoframeStateBean for each array element, sharing the group id,
 * frame id and update date, and attaches the state to its frame. The group id and language code
 * read at group level are copied down to every frame, so the group must be read before its frames.
 * contentValidate walks groups and frames and returns the first failing check as a numeric code,
 * choosing location and point checks by each frame's lock type.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoframeListParser extends BaseParser {
    private String LOG_TAG = PhotoframeListParser.class.getSimpleName();

    // photoframe_group
    public static final String KEY_PARENT = "photoframe_group";
    public static final String KEY_GROUP = "photoframe_group";
    public static final String KEY_GROUP_LANG = "lang_code";
    public static final String KEY_GROUP_ID = "id";
    public static final String KEY_GROUP_NAME = "name";
    public static final String KEY_GROUP_IMAGE = "image";
    public static final String KEY_GROUP_SUMMARY = "summary";
    public static final String KEY_GROUP_PROVIDER = "provider";
    public static final String KEY_GROUP_UPDATE_DATE = "update_date";
    //photoframe
    public static final String KEY_FRAME = "photoframe";
    public static final String KEY_FRAME_LANG = "lang_code";
    public static final String KEY_FRAME_ID = "id";
    public static final String KEY_FRAME_DISP_ORDER = "disp_order";
    public static final String KEY_FRAME_NAME = "name";
    public static final String KEY_FRAME_IMAGE = "image";
    public static final String KEY_FRAME_MODE = "image_hv";
    public static final String KEY_FRAME_LOCK_TYPE = "lock_type";
    public static final String KEY_FRAME_USE_POINT = "use_point";
    public static final String KEY_FRAME_LOCALE = "locale";
    public static final String KEY_FRAME_LOCALE_LATITUDE = "latitude";
    public static final String KEY_FRAME_LOCALE_LONGITUDE = "longitude";
    public static final String KEY_FRAME_LOCALE_RANGE = "range";
    public static final String KEY_FRAME_HASH_TAG = "hash_tag";
    public static final String KEY_FRAME_UPDATE_DATE = "update_date";

    /**
     * Null until parseJson runs on non-empty input; it then holds at most one group, because each
     * call makes a new list and adds a single group.
     */
    private ArrayList<PhotoframeGroupBean> mPhotoframeGroupDataList;

    /**
     * The context is set before parse is called; parseJson reads it for the device language
     * lookup.
     */
    public PhotoframeListParser(Context context, String photoframeListData) {
        this.context = context;
        parse(context, photoframeListData);
    }

    public PhotoframeListParser(Context context, InputStream photoframeListData) {
        this.context = context;
        parse(context, photoframeListData);
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this parser's result.
     */
    @Override
    public ArrayList<PhotoframeGroupBean> getParseValue() {
        return mPhotoframeGroupDataList;
    }

    @Override
    protected void parseJson(String jsonData) {
        LogWrapper.i(LOG_TAG, "parseJson start");
        if (TextUtils.isEmpty(jsonData)) {
            errorCode = "NO_DATA";
        } else {
            LogWrapper.i(LOG_TAG, "jsonData :" + jsonData);

            // A fresh list replaces any earlier result. If the try fails the list stays empty, and
            // contentValidate returns 0 for an empty list, so errorCode is the only sign of the
            // failure.
            mPhotoframeGroupDataList = new ArrayList<>();
            try {
                JSONObject parentJson = new JSONObject(jsonData);

                // Throws when "photoframe_group" is missing or is not an object; the catch below
                // then sets "NG_PARSE" and no group is stored.
                JSONObject groupJson = parentJson.getJSONObject(KEY_GROUP);
                PhotoframeGroupBean photoframeGroupData = new PhotoframeGroupBean();

                // The value of "lang_code" is never read. Its presence alone, even as JSON null,
                // sets the language to the device language reported by CheckLocale.
                if (groupJson.has(KEY_GROUP_LANG)) {
                    photoframeGroupData.setLangCode(CheckLocale.getDeviceLanguage(context));
                }

                if (groupJson.has(KEY_GROUP_ID) && !groupJson.isNull(KEY_GROUP_ID)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_ID + " : "
                            + groupJson.getString(KEY_GROUP_ID));
                    photoframeGroupData.setGroupId(groupJson.getString(KEY_GROUP_ID));
                }

                if (groupJson.has(KEY_GROUP_NAME) && !groupJson.isNull(KEY_GROUP_NAME)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_NAME + " : "
                            + groupJson.getString(KEY_GROUP_NAME));
                    photoframeGroupData.setGroupName(groupJson.getString(KEY_GROUP_NAME));
                }

                if (groupJson.has(KEY_GROUP_IMAGE) && !groupJson.isNull(KEY_GROUP_IMAGE)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_IMAGE + " : "
                            + groupJson.getString(KEY_GROUP_IMAGE));
                    photoframeGroupData.setImage(groupJson.getString(KEY_GROUP_IMAGE));
                }

                if (groupJson.has(KEY_GROUP_SUMMARY) && !groupJson.isNull(KEY_GROUP_SUMMARY)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_SUMMARY + " : "
                            + groupJson.getString(KEY_GROUP_SUMMARY));
                    photoframeGroupData.setSummary(groupJson.getString(KEY_GROUP_SUMMARY));
                }

                if (groupJson.has(KEY_GROUP_PROVIDER) && !groupJson.isNull(KEY_GROUP_PROVIDER)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_PROVIDER + " : "
                            + groupJson.getString(KEY_GROUP_PROVIDER));
                    photoframeGroupData.setProvider(groupJson.getString(KEY_GROUP_PROVIDER));
                }

                if (groupJson.has(KEY_GROUP_UPDATE_DATE) && !groupJson.isNull(KEY_GROUP_UPDATE_DATE)) {
                    LogWrapper.i(LOG_TAG, "groupJson "
                            + KEY_GROUP_UPDATE_DATE + " : "
                            + groupJson.getString(KEY_GROUP_UPDATE_DATE));
                    photoframeGroupData.setUpdateDate(groupJson.getString(KEY_GROUP_UPDATE_DATE));
                }

                // Without a "photoframe" array the group is still stored but has no frame list, so
                // contentValidate returns 101.
                if (groupJson.has(KEY_FRAME) && !groupJson.isNull(KEY_FRAME)) {
                    LogWrapper.i(LOG_TAG, "groupJson " + KEY_FRAME);

                    // getJSONArray throws if "photoframe" is present but is not an array, for
                    // example an object, and the whole group is dropped.
                    JSONArray frameJsonArray = groupJson.getJSONArray(KEY_FRAME);
                    List<PhotoframeBean> photoframeList = new ArrayList<PhotoframeBean>();

                    for (int j = 0; j < frameJsonArray.length(); j++) {
                        // Each element must be an object; a string element throws and discards the
                        // group.
                        JSONObject frameJson = frameJsonArray.getJSONObject(j);
                        PhotoframeBean photoframeData = new PhotoframeBean();
                        PhotoframeStateBean state = new PhotoframeStateBean();

                        // The group id parsed above is copied into both the frame and its state,
                        // which is why the group fields must be read before this loop.
                        photoframeData.setGroupId(photoframeGroupData.getGroupId());
                        state.setGroupId(photoframeGroupData.getGroupId());

                        // The frame takes the group's device-derived language, and only when the
                        // frame itself has a "lang_code" key; the frame's own value is ignored.
                        if (frameJson.has(KEY_FRAME_LANG)) {
                            photoframeData.setLangCode(photoframeGroupData.getLangCode());
                        }

                        if (frameJson.has(KEY_FRAME_ID) && !frameJson.isNull(KEY_FRAME_ID)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_ID + " : "
                                    + frameJson.getString(KEY_FRAME_ID));
                            photoframeData.setPhotoframeId(frameJson.getString(KEY_FRAME_ID));
                            state.setPhotoframeId(frameJson.getString(KEY_FRAME_ID));
                        }

                        // getInt converts numeric strings such as "3" and truncates doubles such
                        // as 2.7 to 2. A non-numeric value throws JSONException, which the generic
                        // catch handles by dropping the whole group.
                        if (frameJson.has(KEY_FRAME_DISP_ORDER) && !frameJson.isNull(KEY_FRAME_DISP_ORDER)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_DISP_ORDER + " : "
                                    + frameJson.getInt(KEY_FRAME_DISP_ORDER));
                            photoframeData.setDispOrder(frameJson.getInt(KEY_FRAME_DISP_ORDER));
                        }

                        if (frameJson.has(KEY_FRAME_NAME) && !frameJson.isNull(KEY_FRAME_NAME)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_NAME + " : "
                                    + frameJson.getString(KEY_FRAME_NAME));
                            photoframeData.setPhotoframeName(frameJson.getString(KEY_FRAME_NAME));
                        }

                        if (frameJson.has(KEY_FRAME_IMAGE) && !frameJson.isNull(KEY_FRAME_IMAGE)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_IMAGE + " : "
                                    + frameJson.getString(KEY_FRAME_IMAGE));
                            photoframeData.setImage(frameJson.getString(KEY_FRAME_IMAGE));
                        }

                        // "image_hv" becomes the frame mode, which contentValidate accepts only as
                        // 0 or 1.
                        if (frameJson.has(KEY_FRAME_MODE) && !frameJson.isNull(KEY_FRAME_MODE)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_MODE + " : "
                                    + frameJson.getInt(KEY_FRAME_MODE));
                            photoframeData.setMode(frameJson.getInt(KEY_FRAME_MODE));
                        }

                        // The lock type picks which extra checks contentValidate runs: 1 checks
                        // location, 2 checks points, 3 checks both and 0 checks neither.
                        if (frameJson.has(KEY_FRAME_LOCK_TYPE) && !frameJson.isNull(KEY_FRAME_LOCK_TYPE)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_LOCK_TYPE + " : "
                                    + frameJson.getInt(KEY_FRAME_LOCK_TYPE));
                            photoframeData.setLockType(frameJson.getInt(KEY_FRAME_LOCK_TYPE));
                        }

                        if (frameJson.has(KEY_FRAME_USE_POINT) && !frameJson.isNull(KEY_FRAME_USE_POINT)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_USE_POINT + " : "
                                    + frameJson.getInt(KEY_FRAME_USE_POINT));
                            photoframeData.setUsePoint(frameJson.getInt(KEY_FRAME_USE_POINT));
                        }

                        // Latitude, longitude and range sit in a nested "locale" object and are
                        // read as doubles; any entry that is missing is left unset on the bean.
                        if (frameJson.has(KEY_FRAME_LOCALE) && !frameJson.isNull(KEY_FRAME_LOCALE)) {
                            LogWrapper.i(LOG_TAG, "frameJson " + KEY_FRAME_LOCALE);

                            JSONObject localeJson = frameJson.getJSONObject(KEY_FRAME_LOCALE);
                            if (localeJson.has(KEY_FRAME_LOCALE_LATITUDE) && !localeJson.isNull(KEY_FRAME_LOCALE_LATITUDE)) {
                                LogWrapper.i(LOG_TAG, "localeJson "
                                        + KEY_FRAME_LOCALE_LATITUDE + " : "
                                        + localeJson.getDouble(KEY_FRAME_LOCALE_LATITUDE));
                                photoframeData.setLatitude(localeJson.getDouble(KEY_FRAME_LOCALE_LATITUDE));
                            }

                            if (localeJson.has(KEY_FRAME_LOCALE_LONGITUDE) && !localeJson.isNull(KEY_FRAME_LOCALE_LONGITUDE)) {
                                LogWrapper.i(LOG_TAG, "localeJson "
                                        + KEY_FRAME_LOCALE_LONGITUDE + " : "
                                        + localeJson.getDouble(KEY_FRAME_LOCALE_LONGITUDE));
                                photoframeData.setLongitude(localeJson.getDouble(KEY_FRAME_LOCALE_LONGITUDE));
                            }

                            if (localeJson.has(KEY_FRAME_LOCALE_RANGE) && !localeJson.isNull(KEY_FRAME_LOCALE_RANGE)) {
                                LogWrapper.i(LOG_TAG, "localeJson "
                                        + KEY_FRAME_LOCALE_RANGE + " : "
                                        + localeJson.getDouble(KEY_FRAME_LOCALE_RANGE));
                                photoframeData.setRange(localeJson.getDouble(KEY_FRAME_LOCALE_RANGE));
                            }
                        }

                        if (frameJson.has(KEY_FRAME_HASH_TAG) && !frameJson.isNull(KEY_FRAME_HASH_TAG)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_HASH_TAG + " : "
                                    + frameJson.getString(KEY_FRAME_HASH_TAG));
                            photoframeData.setHashtag(frameJson.getString(KEY_FRAME_HASH_TAG));
                        }

                        if (frameJson.has(KEY_FRAME_UPDATE_DATE) && !frameJson.isNull(KEY_FRAME_UPDATE_DATE)) {
                            LogWrapper.i(LOG_TAG, "frameJson "
                                    + KEY_FRAME_UPDATE_DATE + " : "
                                    + frameJson.getString(KEY_FRAME_UPDATE_DATE));
                            photoframeData.setUpdateDate(frameJson.getString(KEY_FRAME_UPDATE_DATE));
                            // The update date goes to both the frame and its state, like the group
                            // and frame ids.
                            state.setUpdateDate(frameJson.getString(KEY_FRAME_UPDATE_DATE));
                        }

                        // 状態情報（初期値）
                        photoframeData.setState(state);

                        photoframeList.add(photoframeData);
                    }
                    photoframeGroupData.setPhotoframeList(photoframeList);
                }

                // The group is added only after every frame has parsed, so an exception in any one
                // frame discards the whole group and leaves the list empty.
                mPhotoframeGroupDataList.add(photoframeGroupData);
            } catch (NumberFormatException e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, "NumberFormatException : " + e.toString());
            } catch (Exception e) {
                // Both catches set the same code; this one also covers JSONException from any
                // getJSONObject, getJSONArray, getInt or getDouble above.
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, "Exception : " + e.toString());
            }
        }
    }

    @Override
    public int contentValidate() {
        // 0 means every check passed and 1 means parseJson never built a list. The group's image
        // and provider are not checked.
        int result = 0;

        if (mPhotoframeGroupDataList != null) {
            // Checks run group by group and frame by frame and return at the first failure, so
            // only one problem is ever reported.
            for (int i = 0; i < mPhotoframeGroupDataList.size(); i++) {
                PhotoframeGroupBean groupData = new PhotoframeGroupBean();
                groupData = mPhotoframeGroupDataList.get(i);

                if (groupData == null) {
                    return 11;
                } else {
                    // Group checks run in this order: id 13, name 14, summary 15, update date 17,
                    // then a missing or empty frame list 101.
                    if (TextUtils.isEmpty(groupData.getGroupId())) {
                        return 13;

                    } else if (TextUtils.isEmpty(groupData.getGroupName())) {
                        return 14;

                    } else if (TextUtils.isEmpty(groupData.getSummary())) {
                        return 15;

                    } else if (TextUtils.isEmpty(groupData.getUpdateDate())) {
                        return 17;

                    } else if (groupData.getPhotoframeList() == null || groupData.getPhotoframeList().size() <= 0) {
                        return 101;

                    } else {

                        for (int j = 0; j < groupData.getPhotoframeList().size(); j++) {
                            PhotoframeBean data = new PhotoframeBean();
                            data = groupData.getPhotoframeList().get(j);

                            // Frame checks run in this order: id 103, negative display order 104,
                            // name 105, image 106, mode outside 0..1 107, lock type outside 0..3
                            // 108.
                            if (TextUtils.isEmpty(data.getPhotoframeId())) {
                                return 103;

                            } else if (data.getDispOrder() < 0) {
                                return 104;

                            } else if (TextUtils.isEmpty(data.getPhotoframeName())) {
                                return 105;

                            } else if (TextUtils.isEmpty(data.getImage())) {
                                return 106;

                            } else if (data.getMode() < 0 || 1 < data.getMode()) {
                                return 107;

                            } else if (data.getLockType() < 0 || 3 < data.getLockType()) {
                                return 108;
                            }

                            // Bounds are inclusive, so latitude 90 and longitude -180 pass. A
                            // range or use point of 0 passes; only negative values fail, with 111
                            // or 112.
                            if (data.getLockType() == 1) {
                                if (data.getLatitude() < -90 || data.getLatitude() > 90) {
                                    return 109;
                                } else if (data.getLongitude() < -180 || data.getLongitude() > 180) {
                                    return 110;
                                } else if (data.getRange() < 0) {
                                    return 111;
                                }

                            } else if (data.getLockType() == 2) {
                                if (data.getUsePoint() < 0) {
                                    return 112;
                                }

                            } else if (data.getLockType() == 3) {
                                if (data.getLatitude() < -90 || data.getLatitude() > 90) {
                                    return 109;
                                } else if (data.getLongitude() < -180 || data.getLongitude() > 180) {
                                    return 110;
                                } else if (data.getRange() < 0) {
                                    return 111;
                                } else if (data.getUsePoint() < 0) {
                                    return 112;
                                }
                            }

                            // The update date is checked for every frame, but only after the
                            // lock-type checks, so a lock type 1 frame with latitude 95 and no
                            // date returns 109, not 113.
                            if (TextUtils.isEmpty(data.getUpdateDate())) {
                                return 113;
                            }
                        }
                    }
                }
            }

        } else {
            result = 1;
        }
        return result;
    }

}
