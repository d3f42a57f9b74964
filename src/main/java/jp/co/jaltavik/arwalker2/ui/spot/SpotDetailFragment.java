/*
 * Fills the spot detail screen from the local DB and fetches what is missing through loaders.
 * onViewCreated either renders at once and starts the real-time loader, or shows the progress view
 * and starts the detail loader; loadFinished(202) reads the DB again, renders and then starts the
 * real-time loader, and loadFinished(203) reads the counts from the kept loader. Links in the
 * description and custom fields become clickable spans that route to onClickLink. Both loaders are
 * destroyed in onDestroy.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.app.LoaderManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotDetailRealTimeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailRealTimeDataTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.comparator.SpotCustomFieldComparator;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スポット詳細画面<br>
 * Hosted by SpotDetailActivity (tag "spot_detail"). The arguments carry "id" (spot id), "img",
 * "locate" and "request". The detail is read from the local DB; when only the list-level row is
 * stored (data status 0) or none, the detail loader (202) fetches it first. The real-time data
 * (203) follows.
 */
public class SpotDetailFragment extends BaseFragment implements BackPressedListener {

    private static final String LOG_TAG = SpotDetailFragment.class.getSimpleName();

    // ビュー
    private View view = null;
    /**
     * Kept for inflating the custom field cells in createContentView.
     */
    private LayoutInflater inflater;

    /** スポットID */
    private String mSpotId;
    /** スポット情報 */
    private SpotInfoBean mSpotInfo;

    private LoaderManager mLoaderManager;
    /**
     * Created on first use by getCallbacker and then reused for both loaders.
     */
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;
    /** Kept because the callbacker only reports the id and the result code. */
    private GetSpotDetailRealTimeDataTaskloader mRealTimeDataTaskloader;

    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_spot_detail, container, false);
        // Attached to the root, which must be a ViewGroup, so the progress view lies over the
        // content; it is shown only while the detail loader runs.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_DETAIL);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loaders belong to the activity, not to this fragment, which is why onDestroy
        // destroys them explicitly.
        mLoaderManager = getActivity().getLoaderManager();

        // ナビゲーション
        setText(view, R.id.navigation_title, R.string.nav_spot_detail);
        setVisibility(view, R.id.navigation_close, View.GONE);
        getViewSetOnClick(view, R.id.navigation_back, this);

        // Share and map act only once mSpotInfo is loaded; see onClick.
        getViewSetOnClick(view, R.id.spot_detail_share, this);
        getViewSetOnClick(view, R.id.spot_detail_map, this);
        setVisibility(view, R.id.progress_view, View.GONE);

        // Without arguments mSpotId stays null, getDetailData returns null and the detail loader
        // is launched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSpotId = bundle.getString("id");
        }

        // 詳細データ(データステータス1)が保存済みであれば表示、なければ取得
        mSpotInfo = getDetailData();
        // Example: a row with data status 0 is not shown yet; the detail loader runs and the
        // screen is drawn in loadFinished.
        if (mSpotInfo != null && mSpotInfo.getDataStatus() == 1) {
            createContentView();
            loadRealTimeData();
        } else {
            loadDetailData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_DETAIL);
    }

    @Override
    public void onDestroy() {
        // Destroyed so that their results no longer reach this fragment after it is gone.
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(202);
            mLoaderManager.destroyLoader(203);
        }
        //ビュー全ての画像を解放
        cleanUpAllView(view);
        super.onDestroy();
    }

    //------------------------------------
    // データ処理
    //------------------------------------

    private SpotInfoBean getDetailData() {
        // A null or empty id returns null without querying the DB.
        if (TextUtils.isEmpty(mSpotId)) {
            return null;
        }
        String langCode = CheckLocale.getCurrentAppLanguage(getActivity());
        SpotDataHelper sdh = new SpotDataHelper(getActivity());
        return sdh.getDetail(mSpotId, langCode);
    }

    private UtilHttpLoaderCallbacker getCallbacker() {
        // One callbacker for both loaders; the listener is set on every call so results come back
        // to this fragment's loadFinished.
        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        return mUtilHttpLoaderCallbacker;
    }

    /**
     * スポット詳細を取得(DBへ保存される)
     */
    private void loadDetailData() {
        // Hidden again in loadFinished(202), whatever the result.
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        GetSpotDetailTaskloader getSpotDetailTaskloader = new GetSpotDetailTaskloader(getContext(), mSpotId);
        getCallbacker().launchLoader(getSpotDetailTaskloader);
    }

    /**
     * スポットのリアルタイムデータを取得
     */
    private void loadRealTimeData() {
        // Kept so loadFinished(203) can read getValue from it.
        mRealTimeDataTaskloader = new GetSpotDetailRealTimeDataTaskloader(getContext(), mSpotId);
        getCallbacker().launchLoader(mRealTimeDataTaskloader);
    }

    /**
     * コンテンツ画面表示
     */
    private void createContentView() {
        // Requires mSpotInfo to be non-null; it can run twice when loadFinished redraws.
        SpotInfoBean spot = mSpotInfo;

        // 画像
        LinearLayout imageList = (LinearLayout) view.findViewById(R.id.spot_detail_image_list);
        // Cleared first so that a second call does not add the images again.
        imageList.removeAllViews();
        for (SpotImageBean image : spot.getSpotImageList()) {
            CustomImageViewV2 iv = new CustomImageViewV2(getActivity());
            iv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each image box is 16:9 across the full width and the image is fitted inside it.
            iv.setAspectRatio(16, 9);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageList.addView(iv);
            iv.setUrl(image.getImage());
        }

        setText(view, R.id.spot_detail_name, spot.getName());

        // 距離(現在地から)
        setText(view, R.id.spot_detail_range, MapUtils.getDistanceUnit(
                MapUtils.myLocationLat, MapUtils.myLocationLon, spot.getLatitude(), spot.getLongitude()));

        // カテゴリ(メインカテゴリIDを持たないカテゴリのみ表示する)
        String categoryName = "";
        boolean isFirst = true;
        // Example: categories A (no main category id), B (main id set) and C (none) give "A, C".
        for (SpotCategoryBean relC : spot.getRelSpotCategoryList()) {
            if (TextUtils.isEmpty(relC.getMainCategoryId())) {
                if (!isFirst) {
                    categoryName += ", ";
                } else {
                    isFirst = false;
                }
                categoryName += relC.getName();
            }
        }
        setText(view, R.id.spot_detail_category, categoryName);

        setText(view, R.id.spot_detail_summary, spot.getSummary());
        // Phone numbers and URLs in the description become links through setLinkText.
        setLinkText((TextView) view.findViewById(R.id.spot_detail_description), spot.getDescription());
        setText(view, R.id.spot_detail_address, spot.getAddress());

        // カスタムフィールド(表示順)
        LinearLayout fieldList = (LinearLayout) view.findViewById(R.id.spot_detail_customfield_list);
        fieldList.removeAllViews();
        ArrayList<SpotCustomfieldBean> fields = spot.getSpotCustomfieldList();
        if (fields != null) {
            // Sorts the list held by mSpotInfo in place.
            Collections.sort(fields, new SpotCustomFieldComparator());
            for (SpotCustomfieldBean field : fields) {
                // Inflated without attaching so it is added at the end, after it has been filled.
                View cell = inflater.inflate(R.layout.layout_spot_detail_customfield_cell, fieldList, false);
                setText(cell, R.id.spot_customfield_title, field.getTitle());
                // Without an image the image view keeps the visibility set in the cell layout.
                if (!TextUtils.isEmpty(field.getImage())) {
                    setVisibility(cell, R.id.spot_customfield_image, View.VISIBLE);
                    setImage(cell, R.id.spot_customfield_image, field.getImage(), 16, 9);
                }
                setLinkText((TextView) cell.findViewById(R.id.spot_customfield_description), field.getDescription());
                fieldList.addView(cell);
            }
        }
    }

    /**
     * 電話番号とURLをリンクにする。A tap asks first: the call dialog for a number, the leave-the-app
     * dialog for a web site.
     */
    private void setLinkText(TextView textView, String text) {
        // A null text is shown as an empty string.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(ss, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // Each URLSpan from Linkify is swapped for a ClickableSpan over the same range, so a tap
        // goes to onClickLink instead of opening the URL directly.
        for (URLSpan span : ss.getSpans(0, ss.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            ss.removeSpan(span);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickLink(url);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ss);
        // The spans receive taps only with LinkMovementMethod set.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onClickLink(String url) {
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }
        // Linkify gives phone links the "tel:" scheme; "tel:123" opens the dialer with "123", any
        // other link goes to openBrowser.
        if (url.startsWith("tel:")) {
            openDial(url.substring("tel:".length()));
            mAnalytics.logSpotEvent(ContentType.TAP_SPOT_DETAIL_TEL, mSpotId);
        } else {
            openBrowser(url, true);
            mAnalytics.logSpotEvent(ContentType.TAP_SPOT_DETAIL_WEB, mSpotId);
        }
    }

    //------------------------------------
    // コールバック処理
    //------------------------------------

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_back) {
            onBackPressed();
        }

        // 共有
        if (v.getId() == R.id.spot_detail_share && mSpotInfo != null) {
            if (EventUtils.checkEventDuplicate()) {
                ((SpotDetailActivity) getActivity()).onClickShare(mSpotInfo);
                mAnalytics.logSpotEvent(ContentType.TAP_SPOT_SHARE, mSpotId);
            }
        }

        // 地図アプリ
        if (v.getId() == R.id.spot_detail_map && mSpotInfo != null) {
            if (EventUtils.checkEventDuplicate()) {
                openMap(mSpotInfo.getLatitude(), mSpotInfo.getLongitude(), mSpotInfo.getName());
                mAnalytics.logSpotEvent(ContentType.TAP_MAP_MAPAPP, mSpotId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        ((SpotDetailActivity) getActivity()).finishFragmentActivity();
    }

    @Override
    public void loadFinished(int id, int errorCode) {

        // スポット詳細取得
        if (id == 202) {
            // The progress view is hidden whatever the result.
            setVisibility(view, R.id.progress_view, View.GONE);
            if (errorCode == 0) {
                // The loader stores the detail in the DB, so the row is read again from there.
                mSpotInfo = getDetailData();
            } else {
                LogWrapper.d(LOG_TAG, "LOADER_ID_SPOT_DETAIL : " + errorCode);
                // Error code 3 shows the network alert and any other code the data-fail alert,
                // each only while isShowing is false.
                if (errorCode == 3) {
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                } else {
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL);
                    }
                }
            }
            // A list-level row, if one is stored, is still shown after a failed load.
            if (mSpotInfo != null) {
                createContentView();
                // The real-time data is loaded only after a successful detail load.
                if (errorCode == 0) {
                    loadRealTimeData();
                }
            }
        }

        // リアルタイムデータ取得
        if (id == 203) {
            // Needs a success and a loaded value; otherwise the real-time section is never made
            // visible here.
            if (errorCode == 0 && mRealTimeDataTaskloader != null && mRealTimeDataTaskloader.getValue() != null) {
                SpotDetailRealTimeBean data = mRealTimeDataTaskloader.getValue();
                setText(view, R.id.spot_detail_view_count, getString(R.string.spot_detail_view_count, data.getViewCount()));
                setText(view, R.id.spot_detail_favorite_count, getString(R.string.spot_detail_favorite_count, data.getFavoriteCount()));
                setVisibility(view, R.id.spot_detail_realtime, View.VISIBLE);
            } else {
                LogWrapper.d(LOG_TAG, "LOADER_ID_SPOT_DETAIL_REALTIME_DATA : " + errorCode);
            }
        }
    }
}
