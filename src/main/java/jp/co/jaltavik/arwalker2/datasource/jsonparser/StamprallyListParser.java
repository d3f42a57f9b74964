/*
 * Turns a stamp-rally course list in JSON into StamprallyInfoBean objects, then checks each course
 * the user has joined against the checkpoints stored locally to find courses that need an update.
 * Parsing starts in the constructor through the inherited parse. parseJson fills
 * mStamprallyCourseList, calls checkUpdateStamprally once at least one course exists, and then
 * records the next_data URL. Failures set the inherited errorCode instead of throwing, and
 * contentValidate later checks the parsed beans and returns an int code. Each of the three getters
 * can return null after empty or failed input.
 */
package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/*
スタンプラリーデータ解析クラス
 */
public class StamprallyListParser extends BaseParser {
    private final String LOG_TAG = StamprallyListParser.class.getSimpleName();

    public final static String KEY_PARENT = "stamprally";
    /**
     * The course array is read from this key at the top level of the response, while update_date
     * is read from each course object, not from the top level.
     */
    public final static String KEY_STAMPRALLY_COURSE = "stamprally";
    public final static String KEY_STAMPRALLY_UPDATE_DATE = "update_date";

    public static final String KEY_COURSE_ID = "id";                                 //スタンプラリーID
    public static final String KEY_COURSE_DISP_ORDER = "disp_order";                 //表示順
    public static final String KEY_COURSE_NAME = "name";                             //スタンプラリー名
    public static final String KEY_COURSE_IMAGE = "image";                           //イメージ画像
    public static final String KEY_COURSE_VALID_START = "valid_start";               //有効期間(開始)
    public static final String KEY_COURSE_VALID_END = "valid_end";                   //有効期間(終了)
    public static final String KEY_COURSE_AREA = "area";                             //エリア
    public static final String KEY_COURSE_INDICATION = "indication";                 //開催地
    public static final String KEY_COURSE_SUMMARY = "summary";                       //概要
    /**
     * This key holds a JSON array of spot ID strings, and its length also becomes the course's
     * checkpoint count.
     */
    public static final String KEY_COURSE_CHECKPOINTS_ID = "checkpoint_spots";       //チェックポイントスポットID
    public static final String KEY_COURSE_CHECKPOINT_PASS_COUNT = "checkpoint_pass_count";       //達成済チェックポイント数
    /**
     * This key is read from the top-level object next to the course array, not from each course.
     */
    public static final String KEY_NEXT_DATA = "next_data";                          //次データの取得先URL

    //スタンプラリーオブジェクト
    private ArrayList<StamprallyInfoBean> mStamprallyCourseList;

    //次データの取得先URL
    private String mNextDataUrl = null;

    //データ更新対象ID
    private String[] mUpdateTargetId;

    //コンストラクタ(InputStream)
    public StamprallyListParser(Context context, InputStream is) {
        this.context = context;
        // Parsing runs during construction, so read the getters only after the constructor
        // returns; context is assigned first because parsing uses it for the device language and
        // the local database.
        parse(context, is);
    }

    //コンストラクタ(String)
    public StamprallyListParser(Context context, String jsonString) {
        this.context = context;
        parse(context, jsonString);
    }

    //---- Getter ----

    //スタンプラリーオブジェクト
    @Override
    public ArrayList<StamprallyInfoBean> getParseValue() {
        return mStamprallyCourseList;
    }

    //次データの取得先URL
    public String getNextDataUrl() {
        // Stays null unless next_data was present, was not JSON null, and every earlier step of
        // parseJson succeeded.
        return mNextDataUrl;
    }

    //データ更新対象ID
    public String[] getUpdateTarget() {
        // Only checkUpdateStamprally writes this, so it stays null when no course was parsed or
        // when that comparison threw.
        return mUpdateTargetId;
    }

    /**
     * Null or empty input sets NO_DATA and leaves the list as it was; otherwise a fresh list
     * replaces any earlier one before the try, so a failure partway through keeps the courses
     * parsed so far in the list and sets NG_PARSE.
     */
    @Override
    protected void parseJson(String jsonData) {

        //JSON解析
        if(TextUtils.isEmpty(jsonData)){
            //空の場合、パースジャンプ
            errorCode = "NO_DATA";
        } else {
            //スタンプラリーオブジェクトを初期化する
            mStamprallyCourseList = new ArrayList<>();

            try {
                JSONObject json = new JSONObject(jsonData);

                // getJSONArray throws if the key is missing or its value is not an array, which
                // ends in the catch below as NG_PARSE.
                JSONArray coursesJsonArray = json.getJSONArray(KEY_STAMPRALLY_COURSE);
                for (int i = 0; i < coursesJsonArray.length(); i++) {
                    JSONObject courseJson = coursesJsonArray.getJSONObject(i);

                    // Each field below is copied only when its key exists and is not JSON null, so
                    // absent fields keep the bean's defaults; the language code comes from the
                    // device, not from the JSON, so every course in one response gets the same
                    // value.
                    StamprallyInfoBean courseData = new StamprallyInfoBean();

                    //言語コード設定
                    courseData.setLangCode(CheckLocale.getDeviceLanguage(context));

                    //スタンプラリーID
                    if (courseJson.has(KEY_COURSE_ID) && !courseJson.isNull(KEY_COURSE_ID)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_ID + " : " + courseJson.getString(KEY_COURSE_ID));  //TODO:テスト用ログ
                        courseData.setStamprallyId(courseJson.getString(KEY_COURSE_ID));
                    }

                    //表示順
                    if (courseJson.has(KEY_COURSE_DISP_ORDER) && !courseJson.isNull(KEY_COURSE_DISP_ORDER)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_DISP_ORDER + " : " + courseJson.getInt(KEY_COURSE_DISP_ORDER));  //TODO:テスト用ログ
                        // getInt accepts a JSON number or a numeric string, so "3" becomes 3,
                        // while a non-numeric value throws and the whole parse ends as NG_PARSE.
                        courseData.setDispOrder(courseJson.getInt(KEY_COURSE_DISP_ORDER));
                    }

                    //スタンプラリー名
                    if (courseJson.has(KEY_COURSE_NAME) && !courseJson.isNull(KEY_COURSE_NAME)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_NAME + " : " + courseJson.getString(KEY_COURSE_NAME));  //TODO:テスト用ログ
                        courseData.setName(courseJson.getString(KEY_COURSE_NAME));
                    }

                    // スタンプラリーイメージ画像配列オブジェクトの生成
                    if (courseJson.has(KEY_COURSE_IMAGE) && !courseJson.isNull(KEY_COURSE_IMAGE)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_IMAGE + " : " + courseJson.getString(KEY_COURSE_IMAGE));  //TODO:テスト用ログ
                        // The single image string becomes one image bean with display order 0, and
                        // it copies the course ID set above, so the ID block must stay before this
                        // one.
                        StamprallyImageBean image = new StamprallyImageBean();
                        //スタンプラリーID
                        image.setStamprallyId(courseData.getStamprallyId());
                        //表示順(現時点では表示順「なし」
                        image.setDispOrder(0);
                        //スタンプラリーイメージ画像
                        image.setImage(courseJson.getString(KEY_COURSE_IMAGE));

                        //スタンプラリーイメージ画像配列オブジェクトを格納
                        courseData.addStamprallyImage(image);
                    }

                    //有効期間(開始)
                    if (courseJson.has(KEY_COURSE_VALID_START) && !courseJson.isNull(KEY_COURSE_VALID_START)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_VALID_START + " : " + courseJson.getString(KEY_COURSE_VALID_START));  //TODO:テスト用ログ
                        courseData.setValidStart(courseJson.getString(KEY_COURSE_VALID_START));
                    }

                    //有効期間(終了)
                    if (courseJson.has(KEY_COURSE_VALID_END) && !courseJson.isNull(KEY_COURSE_VALID_END)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_VALID_END + " : " + courseJson.getString(KEY_COURSE_VALID_END));  //TODO:テスト用ログ
                        courseData.setValidEnd(courseJson.getString(KEY_COURSE_VALID_END));
                    }

                    //エリア
                    if (courseJson.has(KEY_COURSE_AREA) && !courseJson.isNull(KEY_COURSE_AREA)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_AREA + " : " + courseJson.getString(KEY_COURSE_AREA));  //TODO:テスト用ログ
                        courseData.setArea(courseJson.getString(KEY_COURSE_AREA));
                    }

                    //開催地
                    if (courseJson.has(KEY_COURSE_INDICATION) && !courseJson.isNull(KEY_COURSE_INDICATION)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_INDICATION + " : " + courseJson.getString(KEY_COURSE_INDICATION));  //TODO:テスト用ログ
                        courseData.setIndication(courseJson.getString(KEY_COURSE_INDICATION));
                    }

                    //概要
                    if (courseJson.has(KEY_COURSE_SUMMARY) && !courseJson.isNull(KEY_COURSE_SUMMARY)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_SUMMARY + " : " + courseJson.getString(KEY_COURSE_SUMMARY));  //TODO:テスト用ログ
                        courseData.setSummary(courseJson.getString(KEY_COURSE_SUMMARY));
                    }

                    //チェックポイントスポットID
                    if (courseJson.has(KEY_COURSE_CHECKPOINTS_ID) && !courseJson.isNull(KEY_COURSE_CHECKPOINTS_ID)) {
                        JSONArray spotsIdJsonArray = courseJson.getJSONArray(KEY_COURSE_CHECKPOINTS_ID);
                        // The array is sized to match the JSON, so ["s1","s2","s3"] fills indexes
                        // 0 to 2 in the same order.
                        String[] spots_Id = new String[spotsIdJsonArray.length()];
                        for (int j = 0; j < spotsIdJsonArray.length(); j++){

                            LogWrapper.i(LOG_TAG, "courseJson " +  KEY_COURSE_CHECKPOINTS_ID + " : " + spotsIdJsonArray.getString(j));  //TODO:テスト用ログ

                            spots_Id[j] = spotsIdJsonArray.getString(j);

                        }
                        courseData.setCheckpointsId(spots_Id);
                        // The count is the raw array length, so three entries give 3 even when an
                        // entry is repeated.
                        courseData.setCheckpointCount(spotsIdJsonArray.length());
                    }

                    //達成済チェックポイント
                    if (courseJson.has(KEY_COURSE_CHECKPOINT_PASS_COUNT) && !courseJson.isNull(KEY_COURSE_CHECKPOINT_PASS_COUNT)) {
                        LogWrapper.i(LOG_TAG, "courseJson " + KEY_COURSE_CHECKPOINT_PASS_COUNT + " : " + courseJson.getString(KEY_COURSE_CHECKPOINT_PASS_COUNT));  //TODO:テスト用ログ
                        // The value is logged as a string but stored through getInt, so "2" and 2
                        // both become 2.
                        courseData.setPassedCheckpointCount(courseJson.getInt(KEY_COURSE_CHECKPOINT_PASS_COUNT));
                    }

                    //最終更新日時
                    if (courseJson.has(KEY_STAMPRALLY_UPDATE_DATE) && !courseJson.isNull(KEY_STAMPRALLY_UPDATE_DATE)) {
                        LogWrapper.i(LOG_TAG, "courseJson " +  KEY_STAMPRALLY_UPDATE_DATE + " : " + courseJson.getString(KEY_STAMPRALLY_UPDATE_DATE));  //TODO:テスト用ログ
                        courseData.setUpdateDate(courseJson.getString(KEY_STAMPRALLY_UPDATE_DATE));
                    }

                    mStamprallyCourseList.add(courseData);

                }

                // With an empty course array the database comparison is skipped and
                // mUpdateTargetId is not assigned.
                if(mStamprallyCourseList.size() > 0){
                    //配列が存在する場合
                    checkUpdateStamprally();
                }

                // This runs after the loop and the comparison, so a failure in any course leaves
                // mNextDataUrl unset.
                if (json.has(KEY_NEXT_DATA) && !json.isNull(KEY_NEXT_DATA)) {
                    LogWrapper.i(LOG_TAG, "courseJson " +  KEY_NEXT_DATA + " : " + json.getString(KEY_NEXT_DATA));  //TODO:テスト用ログ
                    mNextDataUrl = json.getString(KEY_NEXT_DATA);
                }

            } catch (NumberFormatException e) {
                // Both catches record the same NG_PARSE code, so callers cannot tell a number
                // format failure from a JSON failure.
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            } catch (Exception e) {
                errorCode = "NG_PARSE";
                LogWrapper.e(LOG_TAG, e.toString());
            }
        }

    }

    //データ更新が必要なスタンプラリーの確認
    private void checkUpdateStamprally(){

        // For each parsed course the user has joined, the spot IDs stored locally are compared
        // with the IDs in the response after sorting both, so only the contents matter and not
        // their order. For example, stored [B, A] and received [A, B, C] sort to [A, B] and [A, B,
        // C], which differ, so the course ID is added. Stored [B, A] against received [A, B] would
        // match.
        List<String> updateTargetId = new ArrayList<String>();

        try {
            // Any exception in this block is printed and swallowed, which leaves mUpdateTargetId
            // unset while the parse result itself still counts as successful.
            StamprallyDataHelper sdh = new StamprallyDataHelper(context);

            //参加中のスタンプラリーのID
            List<String> joinList = sdh.getStamprallyJoinList();

            //参加中のコースがあるか
            for (StamprallyInfoBean courseData : mStamprallyCourseList) {

                //参加中のコースがある場合
                if (joinList.contains(courseData.getStamprallyId())) {
                    List<CheckpointBean> chkpnt = sdh.getCheckPointList(courseData.getStamprallyId());
                    List<String> chkList = new ArrayList<String>();
                    for(CheckpointBean chk : chkpnt){
                        chkList.add(chk.getSpotId());
                    }
                    String[] checkpointDb = chkList.toArray(new String[0]);
                    String []checkpointNw = courseData.getCheckpointsId();
                    Arrays.sort(checkpointDb);
                    Arrays.sort(checkpointNw);

                    if(!Arrays.equals(checkpointDb, checkpointNw)){
                        updateTargetId.add(courseData.getStamprallyId());
                    }
                }
            }

            // The field is assigned only after every course has been compared, so a partial list
            // of targets is never published.
            mUpdateTargetId = (String[])updateTargetId.toArray(new String[0]);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Walks the courses in list order and returns the code of the first failing check in the first
     * failing course: 12 for the language code, 13 for the ID, 14 for the display order, 15 for
     * the name, 16 for the image list, 18 and 19 for the validity start and end, 20 for the area,
     * 21 for the indication, 22 for the summary, and 100000 for the update date.
     */
    @Override
    public int contentValidate() {

        // A null list, which is the state after empty input on a fresh parser, returns 1 before
        // any course is checked.
        if(mStamprallyCourseList == null || mStamprallyCourseList.size() < 0)
            return 1;

        StamprallyInfoBean data;

        for(int i = 0; i < mStamprallyCourseList.size(); i++){

            data = new StamprallyInfoBean();
            data = mStamprallyCourseList.get(i);

            if (TextUtils.isEmpty(data.getLangCode()))
                return 12;
            if (TextUtils.isEmpty(data.getStamprallyId()))
                return 13;
            // Only a negative display order fails this check, so 0 passes.
            if (data.getDispOrder() < 0)
                return 14;
            if (TextUtils.isEmpty(data.getName()))
                return 15;
            if (data.getStamprallyImageList() == null || data.getStamprallyImageList().size() < 0)
                return 16;
            if (TextUtils.isEmpty(data.getValidStart()))
                return 18;
            if (TextUtils.isEmpty(data.getValidEnd()))
                return 19;
            if (TextUtils.isEmpty(data.getArea()))
                return 20;
            if (TextUtils.isEmpty(data.getIndication()))
                return 21;
            if (TextUtils.isEmpty(data.getSummary()))
                return 22;
            if (data.getRelStampCheckList().size() < 0)
                return 23;
            if (data.getRelStampCheckList().size() < 0 || data.getRelStampCheckList().size() > data.getRelStampCheckList().size())
                return 24;
            if (TextUtils.isEmpty(data.getUpdateDate()))
                return 100000;

        }

        //次データ取得URL　あり→55555  なし→0
        return (!TextUtils.isEmpty(mNextDataUrl) ? 55555 : 0);
    }
}
