/*
 * Shows the stamp rally list with an "all" tab and a "joined" tab, and opens a rally's detail page
 * when a row is tapped. Each resume starts the list loader through UtilHttpLoaderCallbacker, first
 * fetching spot categories when the fragment was opened with the "repossession" argument;
 * loadFinished then calls createStampData, which reads the stored rallies through
 * StamprallyDataHelper, filters them by tab and builds or merges the adapter. A row tap builds
 * mTransBundle and starts the detail loader, and only its success in loadFinished moves to the
 * detail page. The shared EventUtils stamp-view lock is set on refresh and on taps, and cleared on
 * resume and when a load ends.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotCategoryTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyDetailTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetStamprallyListTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseMainFragment;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.customview.CustomSwipeRefreshLayout;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DateTimeUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * This fragment is handed to the loader helper as its listener and as the adapter's listener, so
 * loader results come back through loadResult and loadFinished, and row taps come back through
 * onStampSelect.
 */
public class StampViewFragment extends BaseMainFragment implements StampSelectListener, SwipeRefreshLayout.OnRefreshListener {

    //------------------------------------
    // フラグ
    //------------------------------------

    private boolean isStartupFlg = false;
    /**
     * Reset at the start of each list load, so the empty message and the list clearing in
     * createStampData run at most once per load.
     */
    private boolean duplicateDialogFlg = false;
    /**
     * Taken from the "repossession" argument; while true, loadData fetches spot categories before
     * the list, and it is reset once that fetch succeeds.
     */
    private boolean isRepossessionFlg = false;

    //------------------------------------
    // 変数
    //------------------------------------

    private View view;
    /**
     * Kept so that onViewCreated can inflate the header and footer rows.
     */
    private LayoutInflater inflater;
    /**
     * The activity's LoaderManager, shared with the loader helper and the adapter; it stays null
     * until onViewCreated, which is why destroyLoader checks it.
     */
    private LoaderManager mLoaderManager;

    /**
     * After createStampData this holds only the rows of the current tab, and onPause uses it to
     * decide whether to show the connection-failure message.
     */
    private List<StamprallyInfoBean> items;
    /**
     * Built anew when it is null or empty; otherwise createStampData merges new data into it so
     * that the visible rows stay in place.
     */
    private StampListAdapter adapter;
    private ListView listView;
    /**
     * Filled in onStampSelect and passed to the detail page only after the detail loader reports
     * success.
     */
    private Bundle mTransBundle;
    /**
     * Stopped at the end of every load path so that the spinner never stays on.
     */
    public CustomSwipeRefreshLayout swipeRefresh;

    //オブジェクト
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;

    /**
     * Tab modes: NARROW_LIST_ALL hides rallies that have ended unless they were joined, and
     * NARROW_LIST_JOINED keeps only joined rallies.
     */
    private final int NARROW_LIST_ALL    = 0;
    private final int NARROW_LIST_JOINED = 1;
    private int mNarrowListSwitch = NARROW_LIST_ALL;

    /**
     * Created in onCreateView, so onStart and onStampSelect depend on the view having been created
     * first.
     */
    private Analytics mAnalytics = null;
    /**
     * Set by createStampData to match the tab; it stays null until the first build, and row taps
     * log no analytics event until then.
     */
    private ContentType mEventName = null;

    //------------------------------------
    // ライフサイクル
    //------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        this.inflater = inflater;
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_stamp, container, false);
        // The progress overlay is inflated straight into the root view, so the root of
        // fragment_stamp must be a ViewGroup or the cast fails.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);

        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LIST);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments() must not be null here; when the key is absent the value is false, and the
        // plain list load is used.
        isRepossessionFlg = getArguments().getBoolean("repossession");

        mLoaderManager = getActivity().getLoaderManager();

        setBackgroundResource(view, R.id.stamp_setmented_field, R.color.stampview_color);
        // Both tab views route their clicks to onClick, which switches mNarrowListSwitch.
        getViewSetOnClick(view, R.id.stamp_segmented_all, this);
        getViewSetOnClick(view, R.id.stamp_segmented_joined, this);

        swipeRefresh = (CustomSwipeRefreshLayout) view.findViewById(R.id.listRefresh);
        swipeRefresh.setColorScheme(R.color.stampview_color, R.color.photoframeview_color, R.color.spotview_color, R.color.arview_color);
        swipeRefresh.setOnRefreshListener(this);

        //リストビュー
        listView = (ListView) view.findViewById(R.id.stamp_listView);
        // Views inflated from the same layout are added as header and footer, to pad the top and
        // bottom of the list.
        View header = inflater.inflate(R.layout.layout_header_footer_cell, null);
        // The header and footer rows are counted in getDisplaySpotForecastSize as the top and
        // bottom margin of the list.
        listView.addHeaderView(header);
        listView.addFooterView(inflater.inflate(R.layout.layout_header_footer_cell, null));
    }

    /**
     * Slides the list up from the bottom of the fragment view over 600 ms, slowing as it ends;
     * createStampData runs it at most once per fragment instance.
     */
    private void translateListView() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(listView, "translationY", view.getBottom(), listView.getX());
        anim.setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.STAMP_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();

        //現在日時を設定
        DateTimeUtils.setCurrentDateTime();

        //ロード
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        // Releases the stamp-view lock so that a tap or refresh left locked from before the pause
        // does not block the screen, and then starts the load.
        EventUtils.setEventLockedStampView(false);
        loadData();
    }

    @Override
    public void onPause() {
        // Stopping the loaders first keeps results from arriving while paused; when nothing was
        // loaded, the failure message is left on screen for the return.
        destroyLoader();
        setVisibility(view, R.id.progress_view, View.GONE);
        swipeRefresh.setRefreshing(false);

        if (items == null || items.size() == 0) {
            switchEmptyData(true, R.string.error_msg_failed_connection);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Loaders are stopped before the images are released, so no callback touches views that
        // cleanUpAllView has cleared.
        destroyLoader();
        //ビュー全ての画像を解放
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * Ids 300 and 301 are the ones that loadFinished handles as the list and detail results.
     */
    private void destroyLoader() {
        if (mLoaderManager != null) {
            // スタンプラリー一覧・詳細のローダー
            mLoaderManager.destroyLoader(300);
            mLoaderManager.destroyLoader(301);
        }
    }

    //------------------------------------
    // データ処理
    //------------------------------------

    /**
     * 再取得しない場合はスタンプ一覧から読み込みを実施
     * スタンプ再取得した場合はスポットカテゴリの読み込みも予め実施
     */
    private void loadData() {
        // With the flag false, only the list is loaded; otherwise the category load runs and its
        // success in loadFinished (id 200) starts the list load.
        if (!isRepossessionFlg) {
            loadStamprallyData();
        } else {
            loadCategoryData();
        }
    }

    /**
     * The helper is created lazily and reused by all three loads; only the listener is set here,
     * since the result callback is used only for the list.
     */
    private void loadCategoryData() {
        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        GetSpotCategoryTaskloader getSpotCategoryTaskloader = new GetSpotCategoryTaskloader(getContext());
        mUtilHttpLoaderCallbacker.launchLoader(getSpotCategoryTaskloader);
    }

    /**
     * スタンプラリー一覧（最新の状態）を取得
     */
    private void loadStamprallyData() {

        // Cleared so that an empty result in this load may show its message once.
        duplicateDialogFlg = false;

        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        // Registering the result callback lets loadResult queue a further list loader after result
        // 300.
        mUtilHttpLoaderCallbacker.setResult(this);
        mUtilHttpLoaderCallbacker.setListener(this);
        GetStamprallyListTaskloader getStamprallyListTaskloader = new GetStamprallyListTaskloader(getContext());
        mUtilHttpLoaderCallbacker.launchLoader(getStamprallyListTaskloader);
    }

    /**
     * スタンプラリー詳細を取得
     *
     * @param stampId
     */
    private void loadStamprallyDetailData(String stampId) {

        // An empty or null id starts nothing, so no detail result reaches loadFinished.
        if (!TextUtils.isEmpty(stampId)) {
            //ロード中
            setVisibility(view, R.id.progress_view, View.VISIBLE);
            //ローダー開始
            if (mUtilHttpLoaderCallbacker == null) {
                mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
            }
            mUtilHttpLoaderCallbacker.setListener(this);
            GetStamprallyDetailTaskloader getStamprallyDetailTaskloader = new GetStamprallyDetailTaskloader(getContext(), stampId);
            mUtilHttpLoaderCallbacker.launchLoader(getStamprallyDetailTaskloader);
        }
    }

    /**
     * スタンプラリーデータを作成
     */
    private void createStampData() {

        // The date format passed to getTermStatus to read each rally's start and end.
        String formatOrigin = getString(R.string.simple_date_format_origin);
        List<StamprallyInfoBean> sortItems = new ArrayList<StamprallyInfoBean>();

        String langCode = CheckLocale.getCurrentAppLanguage(getActivity());
        StamprallyDataHelper sdh = new StamprallyDataHelper(getActivity());
        // Rebuilt from stored data on every call, so a tab switch filters again without a network
        // request.
        items = sdh.getStamprallyInfoList(true, langCode);

        // リスト絞り込み
        if (mNarrowListSwitch == NARROW_LIST_JOINED) {
            // Joined tab: only rallies whose join flag is exactly 1 are kept.
            for (StamprallyInfoBean item : items) {
                // 「参加済み」リストの場合は、参加済みのみ
                if (item.getJoinFlg() == 1) {
                    sortItems.add(item);
                }
            }
            mEventName = ContentType.TAP_JOIN_LIST_ITEM;
        } else if (mNarrowListSwitch == NARROW_LIST_ALL) {
            for (StamprallyInfoBean item : items) {
                // All tab: a term status of 2 marks an ended rally; for example, an ended rally
                // with join flag 0 is skipped, while an ended rally with join flag 1 is kept.
                int termStatus = DateTimeUtils.getTermStatus(formatOrigin, item.getValidStart(), item.getValidEnd());

                // 「すべて」リストの場合
                // 以下スタンプは含まない
                // * 終了し、参加していない
                if (termStatus == 2 &&
                    item.getJoinFlg() != 1) {
                    // 何もしない
                    continue;
                }
                sortItems.add(item);
            }
            mEventName = ContentType.TAP_ALL_LIST_ITEM;
        }

        // 絞り込み済のアイテムに切り替える
        items = sortItems;

        // 表示項目がゼロ件の場合、メッセージを画面に表示する
        if (items.size() == 0) {
            // Runs once per load: it shows the tab's empty message, releases every event lock and
            // empties the adapter.
            if (!duplicateDialogFlg) {
                duplicateDialogFlg = true;

                // すべてタブの場合
                if (mNarrowListSwitch == NARROW_LIST_ALL) {
                    switchEmptyData(true, R.string.error_msg_empty_all_stamplist);
                }
                // 参加済みタブの場合
                else if (mNarrowListSwitch == NARROW_LIST_JOINED) {
                    switchEmptyData(true, R.string.error_msg_empty_joined_stamplist);
                }

                EventUtils.setEventLockedAllFlg(false);
                clearStampData();
            }
        } else {
            // メッセージを見えなくする
            switchEmptyData(false, R.string.string_null);
        }

        // After clearStampData the adapter count is 0, so a tab switch or refresh always gets a
        // fresh adapter here, and the merge below runs only when rows are still shown.
        if (adapter == null || adapter.getCount() == 0) {
            adapter = new StampListAdapter(getActivity(), 0, items, mLoaderManager);
            adapter.setListener(this);
            listView.setAdapter(adapter);
            // The slide-in plays only on the first non-empty build of this fragment instance.
            if (!isStartupFlg && items.size() != 0) {
                isStartupFlg = true;
                //リストを下からスライド表示
                translateListView();
            }
        } else {
            // 表示件数を取得
            int displayForecastSize = getDisplaySpotForecastSize();
            // The count is read before the loop, so rows appended during the loop are not searched
            // again; rows no longer present in items stay in the adapter.
            int count = adapter.getCount();
            // アイテムを取得
            for (StamprallyInfoBean item : items) {
                boolean find = false;
                for (int i = 0; i < count; i++) {
                    StamprallyInfoBean adapterItem = adapter.getItem(i);

                    // Rows are matched by stamp rally id, and a row is replaced only when its
                    // checkpoints differ.
                    if (adapterItem.getStamprallyId().equals(item.getStamprallyId())) {
                        // チェックポイントに変化があったか検出するためのチェック
                        boolean updateflg = false;
                        // When the new data has no checkpoints, the row is never replaced,
                        // whatever the old data held.
                        int adpt_chkpnt = adapterItem.getRelStampCheckList().size();
                        int new_chkpnt = item.getRelStampCheckList().size();
                        if (new_chkpnt > 0) {
                            // チェックポイント総数の変化をチェック
                            if (adpt_chkpnt == new_chkpnt) {
                                // チェック済みポイント数の変化をチェック
                                if (adapterItem.getPassedCheckpointCount() != item.getPassedCheckpointCount()) {
                                    updateflg = true;
                                }
                                // チェックポイントのスポットIDの変化をチェック
                                for (CheckpointBean adpt_item : adapterItem.getRelStampCheckList()) {
                                    boolean matchflg = false;
                                    for (CheckpointBean new_item : item.getRelStampCheckList()) {
                                        if (adpt_item.getSpotId().equals(new_item.getSpotId())) {
                                            matchflg = true;
                                        }
                                    }
                                    if (!matchflg) {
                                        updateflg = true;
                                        break;
                                    }
                                }
                            } else {
                                // A change in the checkpoint total always marks the row.
                                updateflg = true;
                            }
                        }
                        // チェックポイントに変化があった場合は、リストデータを置き換える
                        if (updateflg && listView != null) {
                            try {
                                // Removing and then inserting at i keeps the row at the same
                                // position.
                                adapter.remove(adapterItem);
                                adapter.insert(item, i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    // When the adapter already holds more rows than fit on screen, the new row is
                    // added with the change notification sent once after the add, because it lands
                    // below the visible area; the notification is turned back on for later edits.
                    // Example: with 10 rows and a forecast of 6, the add runs before the notify.
                    if ( adapter.getCount() > displayForecastSize) {
                        adapter.setNotifyOnChange(false);
                        adapter.add(item);
                        adapter.setNotifyOnChange(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.add(item);
                    }
                }
            }
        }

        // リフレッシュ終了
        swipeRefresh.setRefreshing(false);

        // イベントロック解除
        EventUtils.setEventLockedStampView(false);

        // プログレスを消す
        setVisibility(view, R.id.progress_view, View.GONE);

    }

    /**
     * Estimates how many rows fit on screen: the list height minus two dividers and the header and
     * footer, divided by the first row's height plus a divider, plus one for a partly shown row.
     * For example, with a 1000 px list, 2 px dividers and a 20 px header and footer, the margin is
     * 44, giving 956 / 152 = 6, plus one, so 7. It returns 0 when the adapter is empty or not even
     * one row fits.
     */
    private int getDisplaySpotForecastSize() {

        if (adapter == null || adapter.getCount() == 0) {
            return 0;
        }

        // The first row's height stands for every row, so rows of other heights make the estimate
        // inexact.
        View rowView = adapter.getPositionView(0);

        int dividerSize = (int) getResources().getDimension(R.dimen.listview_divider);
        int headerSize = (int) getResources().getDimension(R.dimen.listview_header_footer);
        int footerSize = (int) getResources().getDimension(R.dimen.listview_header_footer);

        int marginHeight = dividerSize + headerSize + (dividerSize + footerSize);
        int rowHeight = dividerSize + rowView.getHeight();
        int listViewHeight = listView.getHeight() - marginHeight;

        int displayForecastSize = 0;
        if ( listViewHeight >= rowHeight) {
            displayForecastSize = listViewHeight / rowHeight + 1;
        }

        return displayForecastSize;
    }

    /**
     * 空のリストビューを切り替える
     *
     * @param emptyFlg
     * @param rsrcId
     */
    private void switchEmptyData(boolean emptyFlg, int rsrcId) {
        // The message text is set in both cases, and hiding uses string_null; an empty list gets
        // the invisible background color, and a filled list the normal one.
        if (emptyFlg) {
            setText(view, R.id.empty_listView_message, rsrcId);
            setBackgroundResource(view, R.id.stamp_listView, R.color.invisible);
        } else {
            setText(view, R.id.empty_listView_message, rsrcId);
            setBackgroundResource(view, R.id.stamp_listView, R.color.stampview_background);
        }
    }

    /**
     * データクリーン処理
     */
    public void clearStampData() {
        // The adapter may be null before the first build; the list is then scrolled back to the
        // top.
        if (adapter != null) {
            adapter.clear();
        }
        listView.setSelection(0);
    }

    //------------------------------------
    // コールバック処理
    //------------------------------------

    /**
     * スワイプ更新
     */
    @Override
    public void onRefresh() {
        // The lock keeps a refresh from starting while another load or tap is in progress.
        if (!EventUtils.isEventLockedStampView()) {
            EventUtils.setEventLockedStampView(true);
            //ロード
            destroyLoader();
            clearStampData();
            switchEmptyData(false, R.string.string_null);
            loadData();
        } else {
            // A refresh refused under the lock just stops the spinner.
            swipeRefresh.setRefreshing(false);
            EventUtils.setEventLockedStampView(true);
        }
    }

    @Override
    public void onStampSelect(View v, StamprallyInfoBean sld) {
        // A tap counts only if it passes the duplicate-event check and no other action holds the
        // stamp-view lock, which this tap then takes.
        if (EventUtils.checkEventDuplicate()) {
            if (!EventUtils.isEventLockedStampView()) {
                EventUtils.setEventLockedStampView(true);
                mTransBundle = new Bundle();
                ImageView iv = (ImageView) v.findViewById(R.id.stamp_cell_image);

                //遷移時アニメーションのためのパラメータ
                //サーバーからイメージ情報が来なかった場合のエラーを防ぐためNULL値を入れる
                String fileName = null;
                // Only the first image is used; with no images, the file name stays null and
                // nothing is cached.
                ArrayList<StamprallyImageBean> images = sld.getStamprallyImageList();
                if (images.size() > 0) {
                    StamprallyImageBean image = images.get(0);

                    //イメージURLから、ファイル名を取得する
                    String image_url = image.getImage();
                    try {
                        // Only the URL path is split, so a query string is not taken into the
                        // name; for example, the path "/a/b/stamp.png" gives "stamp.png". A
                        // malformed URL leaves the name null.
                        String[] pathElements = new URL(image_url).getPath().split("/");
                        fileName = pathElements[pathElements.length - 1];
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    //コンプリート済みなのかを確認する（タグで判定）
                    if (iv.getTag() != null && iv.getTag().toString().equals("COMPLETE") && iv.getDrawable() != null) {
                        //Bitmapへ変換し、メモリーキャッシュへ保存する
                        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                        BitmapCacheUtils.addBitmapMemCache(fileName, bmp);
                    }
                }

                //座標情報を取得
                int[] anchorPos = new int[2];
                iv.getLocationOnScreen(anchorPos);
                int iv_x = anchorPos[0];
                // The status bar height is subtracted, so y is measured from below the status bar.
                int iv_y = anchorPos[1] - DisplayUtils.statusbarHeight;
                int iv_width = iv.getWidth();
                int iv_height = iv.getHeight();

                //座標Mapを作る
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("x", iv_x);
                map.put("y", iv_y);
                map.put("width", iv_width);
                map.put("height", iv_height);

                mTransBundle.putString("id", sld.getStamprallyId());
                mTransBundle.putString("img", fileName);
                mTransBundle.putSerializable("locate", map);
                mTransBundle.putInt("request", 10004);

                //ローダー開始
                loadStamprallyDetailData(sld.getStamprallyId());

                // 解析イベント
                if (mEventName != null) {
                    // The event label is the rally name and id joined by an underscore.
                    mAnalytics.logStampRallyEvent(mEventName, sld.getName() + "_" + sld.getStamprallyId());
                }
            }
        }
    }

    /**
     * ボタンイベント処理
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        // すべてタブ
        if (v.getId() == R.id.stamp_segmented_all) {
            // Switching tabs stops the loaders, clears the rows, changes the mode and rebuilds
            // from stored data without a network call.
            if (mNarrowListSwitch != NARROW_LIST_ALL) {
                destroyLoader();
                clearStampData();
                mNarrowListSwitch = NARROW_LIST_ALL;
                // すべてタブ
                setVisibility(view, R.id.progress_view, View.VISIBLE);
                createStampData();
                mAnalytics.logStampRallyEvent(ContentType.TAP_ALL);
            } else {
                // Tapping the current tab only releases the stamp-view lock.
                EventUtils.setEventLockedStampView(false);
            }
        }
        // 参加済みタブ
        if (v.getId() == R.id.stamp_segmented_joined) {
            if (mNarrowListSwitch != NARROW_LIST_JOINED) {
                destroyLoader();
                clearStampData();
                mNarrowListSwitch = NARROW_LIST_JOINED;
                setVisibility(view, R.id.progress_view, View.VISIBLE);
                createStampData();
                mAnalytics.logStampRallyEvent(ContentType.TAP_JOIN);
            } else {
                EventUtils.setEventLockedStampView(false);
            }
        }
    }

    /**
     * ローダー通信終了時の流れを定義
     */
    @Override
    public void loadResult(int id, String value) {
        // After a list result, another list loader is queued in the helper.
        if (id == 300) {
            //スタンプ一覧取得を処理キューに加える
            GetStamprallyListTaskloader nextGetStamprallyListTaskloader = new GetStamprallyListTaskloader(getContext());
            mUtilHttpLoaderCallbacker.setNextTaskloader(nextGetStamprallyListTaskloader);
        }
    }

    @Override
    public void loadFinished(int id, int errorCode) {

        // スポットカテゴリ取得
        if (id == 200) {
            // Category success clears the repossession flag, so the next loadData fetches only the
            // list.
            if (errorCode == 0) {
                //フラグを戻す
                isRepossessionFlg = false;
                //スタンプ一覧を取得（最新の状態）
                loadStamprallyData();
            } else {
                // Error code 3 shows the network dialog and other codes show the
                // connection-failure message; isShowing keeps a second dialog from stacking.
                if (errorCode == 3) {
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                } else {
                    if (!isShowing) {
                        alertErrorResources(R.string.error_msg_failed_connection);
                    }
                }
                // On failure the screen is left ready: the message is shown, the lock released,
                // and the progress and spinner stopped.
                switchEmptyData(true, R.string.error_msg_failed_connection);
                EventUtils.setEventLockedStampView(false);
                setVisibility(view, R.id.progress_view, View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        }

        // スタンプラリー一覧取得
        if (300 == id) {
            if (errorCode == 0) {
                //リストのデータを作成
                createStampData();
            } else {
                // Error code 9 (no result) still runs createStampData, so the empty-list message
                // is shown instead of a connection error.
                if (errorCode == 9) {
                    //結果なし
                    createStampData();
                } else {
                    //通信失敗処理
                    if (errorCode == 3) {
                        if (!isShowing) {
                            alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                        }
                    } else {
                        if (!isShowing) {
                            alertErrorResources(R.string.error_msg_failed_connection);
                        }
                    }
                    switchEmptyData(true, R.string.error_msg_failed_connection);
                }
                EventUtils.setEventLockedStampView(false);
                swipeRefresh.setRefreshing(false);
                setVisibility(view, R.id.progress_view, View.GONE);
                destroyLoader();
                clearStampData();
            }
        }

        // スタンプラリー詳細取得
        if (301 == id) {
            // Only success opens the detail page, which assumes the host activity is MainActivity.
            if (errorCode == 0) {
                //次の画面に移行
                MainActivity main = (MainActivity) getActivity();
                main.moveStampDetailPage(mTransBundle);
            } else {
                if (errorCode == 3) {
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                } else {
                    if (!isShowing) {
                        // Failures other than network errors show the data-failure dialog.
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL);
                    }
                }
            }
            // The progress view is hidden whether the detail load succeeded or failed.
            setVisibility(view, R.id.progress_view, View.GONE);
        }
    }
}
