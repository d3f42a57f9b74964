/*
 * Shows one stamp rally read from the local DB and lets the user join it, open a checkpoint's
 * spot, get stamps or share it. Each onResume rebuilds the texts, checkpoint cells, custom fields
 * and buttons from the DB, but images are added only on the first build. Actions that need server
 * data first take the EventUtils stamp-detail lock and start a loader through one shared
 * callbacker. loadFinished then opens the next screen, or records the join and redraws. Taps pass
 * only through checkEventDuplicate and, apart from back, only while the lock is free.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.Manifest;
import android.app.LoaderManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.CompleteBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyCustomfieldBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyDetailForEntryTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyDetailForGetAtl;
import jp.co.jaltavik.arwalker2.taskloader.UtilTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DateTimeUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.ImageUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.comparator.CheckpointComparator;
import jp.co.jaltavik.arwalker2.ui.utility.comparator.StampCustomFieldComparator;
import jp.co.jaltavik.arwalker2.ui.utility.comparator.StamprallyImageComparator;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スタンプラリー詳細画面<br>
 * Shows a rally stored by loader 301, joins it (loader 303), opens a checkpoint's spot detail
 * (loader 202) and starts the stamp-getting screens: GPS for rally type 0 or 2, ID marker for type
 * 1 or 2 (after loader 304 has stored the marker contents).
 */
public class StampDetailFragment extends BaseFragment implements BackPressedListener {

    // ログ用
    private static final String LOG_TAG = StampDetailFragment.class.getSimpleName();

    /** Request code of every screen opened from here (RequestCode.FROM_STAMP_DETAIL). */
    private static final int REQUEST_FROM_STAMP_DETAIL = 10005;

    // ビュー
    private View view = null;
    /**
     * Kept from onCreateView to inflate checkpoint and custom field cells on every refresh.
     */
    private LayoutInflater inflater = null;

    /** スタンプラリーID */
    private String mStamprallyId = null;
    /** 一覧でキャッシュ済みの画像ファイル名 */
    private String mImageFileName = null;

    /** スタンプラリー情報Bean */
    private StamprallyInfoBean mStamprallyInfoBean = null;

    /** The images are added once; later refreshes only update texts and checkpoints. */
    private boolean isImageCreated = false;

    /** Bundle handed to the spot detail once loader 202 has finished. */
    private Bundle mTransBundle = null;

    private LoaderManager mLoaderManager = null;
    /**
     * One callbacker serves all three loaders; each launch sets this fragment as its listener
     * again.
     */
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker = null;

    /** Analytics */
    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_stamp_detail, container, false);
        // The overlay is inflated into the root, so R.id.progress_view is found through view.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);

        // The screen name is set later in createContentView, once join and completion are known.
        mAnalytics = new Analytics(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments come from StampViewFragment: "id", "img", "locate" and "request".
        Bundle bundle = getArguments();
        // Without arguments both fields stay null, and a null image name means every image is
        // downloaded.
        if (bundle != null) {
            mStamprallyId = bundle.getString("id");
            mImageFileName = bundle.getString("img");
        }

        // destroyLoader uses this manager to drop loaders 202, 303 and 304.
        mLoaderManager = getActivity().getLoaderManager();

        // ナビゲーション設定
        setBackgroundResource(view, R.id.navigationbar, R.color.stampview_color);
        setText(view, R.id.navigation_title, R.string.nav_stamprally_detail);
        setVisibility(view, R.id.navigation_back, View.VISIBLE);
        setVisibility(view, R.id.navigation_close, View.GONE);
        getViewSetOnClick(view, R.id.navigation_back, this);

        getViewSetOnClick(view, R.id.stamp_detail_join, this);
        getViewSetOnClick(view, R.id.stamp_detail_get_gps, this);
        getViewSetOnClick(view, R.id.stamp_detail_get_idmarker, this);
        getViewSetOnClick(view, R.id.stamp_detail_share, this);

        // The overlay starts hidden and is shown only while a loader runs.
        setVisibility(view, R.id.progress_view, View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Locks taken when another screen was opened are released on return.
        EventUtils.setEventLockedStampDetail(false);
        // Refreshes the time DateTimeUtils holds before the contents, including the term text, are
        // built.
        DateTimeUtils.setCurrentDateTime();

        // Passed checkpoints and the join state may have changed on the stamp-getting screens, so
        // the contents are read again from the DB.
        createContentView();
    }

    @Override
    public void onPause() {
        // Loaders are dropped on pause, so a load still running when another screen opens does not
        // report back; the lock it took is released by onResume.
        destroyLoader();
        setVisibility(view, R.id.progress_view, View.GONE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Runs again in case a loader is left; destroying an id with no loader does nothing.
        destroyLoader();
        cleanUpAllView(view);
        super.onDestroy();
    }

    private void destroyLoader() {
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(202);
            mLoaderManager.destroyLoader(303);
            mLoaderManager.destroyLoader(304);
        }
    }

    //------------------------------------
    // 画面表示
    //------------------------------------

    /**
     * スタンプラリー画像の表示<br>
     * Images are sorted by display order. The first one is taken from the cache filled by the list
     * when it is there, the others are downloaded.
     */
    private void createImageView(ArrayList<StamprallyImageBean> images) {
        // Set before the null check, so a rally without images is not tried again on later
        // refreshes.
        isImageCreated = true;
        if (images == null) {
            return;
        }
        // Sorts the bean's own list in place.
        Collections.sort(images, new StamprallyImageComparator());

        LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.stamp_detail_images);
        for (int i = 0; i < images.size(); i++) {
            CustomImageViewV2 civ = new CustomImageViewV2(getActivity());
            civ.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            civ.setAspectRatio(ImageUtils.LIST_ASPECT_RATIO_X, ImageUtils.LIST_ASPECT_RATIO_Y);
            civ.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageLayout.addView(civ);

            // Only the first image may come from the cache, and only when the list passed a file
            // name; a cache miss falls back to the URL.
            Bitmap cache = i == 0 && !TextUtils.isEmpty(mImageFileName)
                    ? BitmapCacheUtils.getBitmapCache(mImageFileName) : null;
            if (cache != null) {
                civ.setImageBitmap(cache);
            } else {
                civ.setUrl(images.get(i).getImage());
            }
        }
    }

    /**
     * コンテンツ画面表示
     */
    private void createContentView() {

        StamprallyDataHelper sdh = new StamprallyDataHelper(getActivity());
        mStamprallyInfoBean = sdh.getStamprallyInfo(mStamprallyId, true);

        // The rally is stored by loader 301 before this screen opens. Without it there is nothing
        // to show, so the activity is closed.
        if (mStamprallyInfoBean == null) {
            LogWrapper.w(LOG_TAG, "stamprally not found : " + mStamprallyId);
            onBackPressed();
            // Returns so that nothing below touches the null bean.
            return;
        }

        boolean isJoin = sdh.isStamprallyJoin(mStamprallyId);
        boolean isComplete = sdh.isStamprallyComplete(mStamprallyId);

        // スクリーン名
        if (isComplete) {
            mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_DETAIL_COMPLETE);
        } else if (isJoin) {
            mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_DETAIL_JOIN);
        } else {
            mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_DETAIL);
        }

        // 画像
        if (!isImageCreated) {
            createImageView(mStamprallyInfoBean.getStamprallyImageList());
        }

        String formatOrigin = getString(R.string.simple_date_format_origin);

        // テキスト
        setText(view, R.id.stamp_detail_name, mStamprallyInfoBean.getName());
        // The term text is built from the start and end values with the simple_date_format_origin
        // pattern.
        setText(view, R.id.stamp_detail_term, DateTimeUtils.getDiffDateTime(formatOrigin,
                mStamprallyInfoBean.getValidStart(), mStamprallyInfoBean.getValidEnd()));
        setText(view, R.id.stamp_detail_area, mStamprallyInfoBean.getArea());
        setText(view, R.id.stamp_detail_summary, mStamprallyInfoBean.getSummary());
        setText(view, R.id.stamp_detail_description, mStamprallyInfoBean.getDescription());

        // 完成賞
        CompleteBean complete = sdh.getCompleteInfo(mStamprallyId);
        // The prize line shows only when a complete record exists and its point description is not
        // empty.
        if (complete != null && !TextUtils.isEmpty(complete.getPointDesc())) {
            setText(view, R.id.stamp_detail_complete, complete.getPointDesc());
            setVisibility(view, R.id.stamp_detail_complete, View.VISIBLE);
        } else {
            setVisibility(view, R.id.stamp_detail_complete, View.GONE);
        }

        // チェックポイント
        int passedCount = createCheckpointView(sdh);
        // The progress format gets passed and total counts, e.g. 2 of 5 checkpoints passed fills
        // it with 2 and 5.
        int checkpointNum = mStamprallyInfoBean.getRelStampCheckList().size();
        setText(view, R.id.stamp_detail_progress,
                getString(R.string.stamp_progress_format, passedCount, checkpointNum));

        // カスタムフィールド
        createCustomFieldView();

        // ボタン
        // Joining is offered until the rally is joined. Stamps can be got only after joining and
        // until the rally is complete; the rally type decides which way.
        int stamprallyType = mStamprallyInfoBean.getStamprallyType();
        // Type 2 shows both get buttons; e.g. a joined, incomplete type 1 rally shows only the ID
        // marker button, and once the rally is complete neither shows.
        boolean canGet = isJoin && !isComplete;
        setVisibility(view, R.id.stamp_detail_join, isJoin ? View.GONE : View.VISIBLE);
        setVisibility(view, R.id.stamp_detail_get_gps,
                canGet && (stamprallyType == 0 || stamprallyType == 2) ? View.VISIBLE : View.GONE);
        setVisibility(view, R.id.stamp_detail_get_idmarker,
                canGet && (stamprallyType == 1 || stamprallyType == 2) ? View.VISIBLE : View.GONE);
    }

    /**
     * チェックポイント一覧の表示
     *
     * @return 通過済みチェックポイント数
     */
    private int createCheckpointView(StamprallyDataHelper sdh) {
        LinearLayout checkpointLayout = (LinearLayout) view.findViewById(R.id.stamp_detail_checkpoints);
        // Old cells are removed first, since this runs on every resume.
        checkpointLayout.removeAllViews();

        ArrayList<CheckpointBean> checkpoints = mStamprallyInfoBean.getRelStampCheckList();
        // Sorts the bean's list in place before the cells are built in that order.
        Collections.sort(checkpoints, new CheckpointComparator());

        int passedCount = 0;
        for (final CheckpointBean checkpoint : checkpoints) {
            View cell = inflater.inflate(R.layout.layout_stamp_checkpoint_cell, checkpointLayout, false);

            // Pass state is read from the DB for each checkpoint, not from the bean.
            boolean isPassed = sdh.isCheckPointPass(mStamprallyId, checkpoint.getSpotId());
            if (isPassed) {
                passedCount++;
            }

            setText(cell, R.id.stamp_checkpoint_name, checkpoint.getSpotName());
            // The stamp is shown faint until it has been got, as on the ID marker screen.
            CustomImageViewV2 stamp = (CustomImageViewV2) cell.findViewById(R.id.stamp_checkpoint_image);
            stamp.setAlpha(isPassed ? 1.0f : 0.3f);
            stamp.setUrl(checkpoint.getImage());
            setVisibility(cell, R.id.stamp_checkpoint_passed, isPassed ? View.VISIBLE : View.GONE);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final loop variable lets each cell's listener open its own spot.
                    onCheckpointSelect(checkpoint);
                }
            });
            checkpointLayout.addView(cell);
        }
        return passedCount;
    }

    /**
     * カスタムフィールドの表示
     */
    private void createCustomFieldView() {
        LinearLayout customLayout = (LinearLayout) view.findViewById(R.id.stamp_detail_customfields);
        // Cleared first because of repeated refreshes; with no fields the area stays empty.
        customLayout.removeAllViews();

        ArrayList<StamprallyCustomfieldBean> customFields = mStamprallyInfoBean.getStamprallyCustomfieldList();
        if (customFields == null) {
            return;
        }
        Collections.sort(customFields, new StampCustomFieldComparator());

        for (StamprallyCustomfieldBean custom : customFields) {
            View cell = inflater.inflate(R.layout.layout_stamp_customfield_cell, customLayout, false);
            setText(cell, R.id.stamp_customfield_title, custom.getTitle());
            setText(cell, R.id.stamp_customfield_description, custom.getDescription());
            // Cells without an image hide the view; the others get the list aspect ratio before
            // loading.
            if (TextUtils.isEmpty(custom.getImage())) {
                setVisibility(cell, R.id.stamp_customfield_image, View.GONE);
            } else {
                CustomImageViewV2 civ = (CustomImageViewV2) cell.findViewById(R.id.stamp_customfield_image);
                civ.setAspectRatio(ImageUtils.LIST_ASPECT_RATIO_X, ImageUtils.LIST_ASPECT_RATIO_Y);
                civ.setUrl(custom.getImage());
            }
            customLayout.addView(cell);
        }
    }

    //------------------------------------
    // イベント
    //------------------------------------

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Taps are handled only when EventUtils.checkEventDuplicate returns true, and, apart from
        // back, only while no other screen or load of this one is pending.
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }

        if (v.getId() == R.id.navigation_back) {
            // Back works even while locked, so the user can leave during a pending load.
            onBackPressed();
            return;
        }

        // Also ignores taps when the rally could not be read.
        if (EventUtils.isEventLockedStampDetail() || mStamprallyInfoBean == null) {
            return;
        }

        if (v.getId() == R.id.stamp_detail_join) {
            // The lock stays until loadFinished(303) reports success or failure.
            EventUtils.setEventLockedStampDetail(true);
            joinStamprally();

        } else if (v.getId() == R.id.stamp_detail_get_gps) {
            mAnalytics.logStampRallyEvent(ContentType.TAP_DETAIL_STAMP_GET, getItemId());
            // Location permission (code 1) is asked through the activity, which closes the screen
            // when it is denied.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No lock is taken while permission is missing, so the button works again after
                // the answer.
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            // onResume releases the lock when the GPS screen returns.
            EventUtils.setEventLockedStampDetail(true);
            ((StampDetailActivity) getActivity()).moveStampGetPageGPS(createStampGetBundle());

        } else if (v.getId() == R.id.stamp_detail_get_idmarker) {
            mAnalytics.logStampRallyEvent(ContentType.TAP_DETAIL_STAMP_GET, getItemId());
            // The ID marker screen reads the marker contents from the DB, so they are fetched
            // first; StampCodeActivity releases the lock when it opens.
            EventUtils.setEventLockedStampDetail(true);
            setVisibility(view, R.id.progress_view, View.VISIBLE);
            launchLoader(new GetStamprallyDetailForGetAtl(getActivity(), mStamprallyId));

        } else if (v.getId() == R.id.stamp_detail_share) {
            mAnalytics.logStampRallyEvent(ContentType.TAP_STAMP_SHARE, getItemId());
            // onClickShare releases the lock again.
            EventUtils.setEventLockedStampDetail(true);
            ((StampDetailActivity) getActivity()).onClickShare(mStamprallyInfoBean);
        }
    }

    /**
     * チェックポイント選択<br>
     * The spot detail is read from the DB, so loader 202 stores it before the page opens.
     */
    private void onCheckpointSelect(CheckpointBean checkpoint) {
        // Cell taps do not pass through onClick, so the same duplicate and lock checks are
        // repeated here.
        if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedStampDetail()) {
            EventUtils.setEventLockedStampDetail(true);

            mTransBundle = new Bundle();
            mTransBundle.putString("id", checkpoint.getSpotId());
            mTransBundle.putInt("request", REQUEST_FROM_STAMP_DETAIL);

            setVisibility(view, R.id.progress_view, View.VISIBLE);
            launchLoader(new GetSpotDetailTaskloader(getActivity(), checkpoint.getSpotId()));
        }
    }

    /**
     * スタンプラリー参加
     */
    private void joinStamprally() {
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        // Entry loader 303; the join is recorded only when it succeeds.
        launchLoader(new GetStamprallyDetailForEntryTaskloader(getActivity(), mStamprallyId));
    }

    private void launchLoader(UtilTaskloader taskloader) {
        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        // The listener is set on every launch, so results of 202, 303 and 304 all come to
        // loadFinished.
        mUtilHttpLoaderCallbacker.setListener(this);
        mUtilHttpLoaderCallbacker.launchLoader(taskloader);
    }

    /**
     * The stamp-getting screens read the rally id under "stamprally_id".
     */
    private Bundle createStampGetBundle() {
        Bundle b = new Bundle();
        b.putString("stamprally_id", mStamprallyId);
        return b;
    }

    private String getItemId() {
        // Analytics item id made of name and id, e.g. rally "Walk" with id 7 gives "Walk_7".
        return mStamprallyInfoBean.getName() + "_" + mStamprallyInfoBean.getStamprallyId();
    }

    @Override
    public void loadFinished(int id, int errorCode) {
        // Hidden for every result, success or not.
        setVisibility(view, R.id.progress_view, View.GONE);

        if (errorCode == 0) {
            if (id == 202) {
                // チェックポイント詳細画面へ
                ((StampDetailActivity) getActivity()).moveCheckpointDetailPage(mTransBundle);
            } else if (id == 303) {
                // The entry loader stores the rally type, GPS data and prize, but not the join
                // itself.
                StamprallyDataHelper sdh = new StamprallyDataHelper(getActivity());
                // The join is stored locally before redrawing, so createContentView sees isJoin
                // and swaps the join button for the get buttons.
                sdh.setStamprallyJoin(mStamprallyId);
                mAnalytics.logStampRallyJoinEvent(ContentType.TAP_DETAIL_JOIN, getItemId());
                // Released here because no other screen opens after joining to release it.
                EventUtils.setEventLockedStampDetail(false);
                createContentView();
                alertJoinStamprally(mStamprallyInfoBean.getName());
            } else if (id == 304) {
                // IDマーカー読み取り画面へ
                ((StampDetailActivity) getActivity()).moveStampGetPageIDMarker(createStampGetBundle());
            }
        } else {
            // Any failed load releases the lock so the buttons work again.
            EventUtils.setEventLockedStampDetail(false);
            if (!isShowing) {
                // Code 3 gives the network dialog, 4 the timeout dialog and any other code the
                // data failure dialog; none opens while isShowing is true.
                if (errorCode == 3) {
                    alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                } else if (errorCode == 4) {
                    alertError(CustomDialogFragmentV4.ErrorType.ERROR_TIMEOUT);
                } else {
                    alertError(CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        StampDetailActivity sda = (StampDetailActivity) getActivity();
        // The navigation back button, system back and a missing rally all end here, closing
        // through StampDetailActivity.
        sda.finishFragmentActivity();
    }
}
