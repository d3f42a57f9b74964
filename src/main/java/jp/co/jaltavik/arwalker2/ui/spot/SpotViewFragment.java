/*
 * Runs the spot screen, which shows a map above a list. When the map is ready, the area to search
 * is sent to the paged spot-list loader. Each finished page rebuilds the rows and pins from the
 * local DB, filtered by the parent's selected category. Location fixes from GPSDecision move the
 * camera to the user once and search again, and beacon broadcasts mark rows in the list. A row tap
 * loads the spot detail first and opens its page only after that load succeeds, guarded by the
 * EventUtils spot-view lock, while a pin tap goes straight to the parent's modal. mMapData is
 * shared by the loaders, the DB query and the air tag page, so searchSpotData must set it before
 * createSpotData can show anything.
 */
package jp.co.jaltavik.arwalker2.ui.spot;

import android.Manifest;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.altbeacon.beacon.Beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.analytics.TravelClass;
import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.SpotDataHelper;
import jp.co.jaltavik.arwalker2.service.BeaconScanService;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotCategoryTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotListTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseMainFragment;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.MainFragment;
import jp.co.jaltavik.arwalker2.ui.customview.SpotMapWrapper;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecision;
import jp.co.jaltavik.arwalker2.ui.utility.GPSDecisionListener;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * スポット一覧画面(地図とリスト)<br>
 * Child of MainFragment (tag "spot"). The spots of the map's area are loaded by the list loader
 * (201), stored in the local DB, then read back by category and shown as pins and rows.
 */
public class SpotViewFragment extends BaseMainFragment
        implements SpotSelectListener, GPSDecisionListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private static final String LOG_TAG = SpotViewFragment.class.getSimpleName();

    /** 初期座標(東京駅)とズーム(現在地が未取得の場合) */
    private static final LatLng DEFAULT_LOCATION = new LatLng(35.681382, 139.766091);
    /**
     * Three zoom levels below LOCATION_ZOOM, so the fallback view covers a wider area until a
     * location fix arrives.
     */
    private static final float DEFAULT_ZOOM = 13f;
    /** 現在地表示時のズーム(MapUtils.getZoomLevelの既定値) */
    private static final float LOCATION_ZOOM = 16f;

    //------------------------------------
    // フラグ
    //------------------------------------

    /**
     * True while the map fills the screen. MainFragment reads it and sets it back to false after
     * calling expandMapView(true).
     */
    public boolean mMapViewExpanded = false;
    /** 現在地で地図を合わせたかどうか */
    private boolean mLocationCentering = false;

    //------------------------------------
    // 変数
    //------------------------------------

    private View view;
    /**
     * The activity's loader manager rather than a child one; it is also handed to the adapter, and
     * loaders 201 and 202 are destroyed through it in onDestroy.
     */
    private LoaderManager mLoaderManager;

    /**
     * Backing list of the adapter, whose clear and addAll act on it directly, so the field is
     * never reassigned.
     */
    private ArrayList<SpotInfoBean> items = new ArrayList<SpotInfoBean>();
    private SpotListAdapter adapter;
    private ListView listView;
    /**
     * Filled by onSpotSelect and read when loader 202 finishes; while that load is pending the
     * lock keeps another tap from overwriting it.
     */
    private Bundle mTransBundle;

    // 地図
    private SpotMapWrapper mMapWrapper;
    /**
     * Null until onMapReady; every map call checks it, and searchSpotData does nothing while it is
     * null.
     */
    private GoogleMap gMap;
    /** The area of the last search; both the list loader and the DB query use it. */
    private MapLocationDataBean mMapData;
    /** ピンとスポットの対応 */
    private HashMap<Marker, SpotInfoBean> mMarkerSpots = new HashMap<Marker, SpotInfoBean>();

    // 位置情報
    private GPSDecision gpsDecision = null;
    private LocationManager locationManager = null;
    /**
     * Latest fix; onMapReady starts at this position when a fix arrived before the map did.
     */
    private Location mCurrentLocation = null;

    // ローダー: one callbacker per loader, because a callbacker chains its next page URL into any
    // loader it launches next.
    private UtilHttpLoaderCallbacker mSpotListCallbacker;
    private UtilHttpLoaderCallbacker mSpotDetailCallbacker;
    private UtilHttpLoaderCallbacker mCategoryCallbacker;

    private Analytics mAnalytics = null;

    /**
     * ビーコン検知の受信(BeaconScanService)。UNDETECT carries no beacons, which clears the marks.
     */
    private BroadcastReceiver mBeaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whatever list arrives, including null, goes to the adapter unchanged.
            ArrayList<Beacon> beacons = intent.getParcelableArrayListExtra(BeaconScanService.EXTRA_DETECT_BEACON_BEACONS);
            if (adapter != null) {
                adapter.setBeaconList(beacons);
                // Redraws the visible rows so their marks follow the new beacon list.
                adapter.notifyDataSetChanged();
            }
        }
    };

    //------------------------------------
    // ライフサイクル
    //------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        view = inflater.inflate(R.layout.fragment_spot_view, container, false);
        // The progress overlay is inflated into the fragment root, so R.id.progress_view can be
        // toggled through view like any other child; the root must be a ViewGroup for this cast.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);

        mAnalytics = new Analytics(getActivity());
        // Logged as the list screen first; onStart logs the map name instead whenever the map is
        // expanded.
        mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_LIST);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoaderManager = getActivity().getLoaderManager();

        // These clicks arrive in this fragment's onClick.
        getViewSetOnClick(view, R.id.spot_refine, this);
        getViewSetOnClick(view, R.id.spot_airtag, this);
        getViewSetOnClick(view, R.id.spot_map_expand, this);
        getViewSetOnClick(view, R.id.spot_map_research, this);

        //リストビュー
        listView = (ListView) view.findViewById(R.id.spot_listView);
        // The adapter works on items directly and reports row taps through onSpotSelect.
        adapter = new SpotListAdapter(getActivity(), 0, items, mLoaderManager);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // The empty message stays hidden until a search returns no rows or fails.
        switchEmptyData(false, R.string.string_null);

        // 位置情報
        gpsDecision = new GPSDecision(getActivity(), this);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // 地図
        mMapWrapper = (SpotMapWrapper) view.findViewById(R.id.spot_map_wrapper);
        // Must run before CameraUpdateFactory or marker factories are used, which happens as soon
        // as onMapReady arrives.
        MapsInitializer.initialize(getActivity());
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.spot_map);
        // onMapReady arrives later on the main thread; until then gMap stays null and searches are
        // skipped.
        map.getMapAsync(this);

        // カテゴリ取得(MainFragmentの絞り込みを有効にする)
        loadCategoryData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the screen name that matches the current map size when the screen is shown
        // again.
        mAnalytics.setScreenName(getActivity(), mMapViewExpanded ? ScreenName.SPOT_MAP : ScreenName.SPOT_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A lock left from the last visit must not block the list.
        EventUtils.setEventLockedSpotView(false);

        // Paired with unregisterReceiver in onPause, so beacon updates are taken only while the
        // screen is in front.
        getActivity().registerReceiver(mBeaconReceiver, new IntentFilter(BeaconScanService.ACTION_DETECT_BEACON));

        // Request code 1 with both permissions: MainActivity reads grantResults[0] and [1].
        if (ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When neither permission is held, no location listener is started on this path;
            // setGPSListener runs on a later onResume once one is granted.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            setGPSListener();
        }
    }

    @Override
    public void onPause() {
        // Removes both GPS and network listeners so no fix arrives while paused; onResume
        // registers them again.
        stopConnectLocation();
        getActivity().unregisterReceiver(mBeaconReceiver);
        // Hides an overlay left by a pending load so that it is not still showing on return.
        setVisibility(view, R.id.progress_view, View.GONE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null if onViewCreated never ran.
        if (mLoaderManager != null) {
            // スポット一覧・詳細のローダー
            mLoaderManager.destroyLoader(201);
            mLoaderManager.destroyLoader(202);
        }
        //ビュー全ての画像を解放
        cleanUpAllView(view);
        super.onDestroy();
    }

    //------------------------------------
    // 地図
    //------------------------------------

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;

        UiSettings ui = gMap.getUiSettings();
        ui.setTiltGesturesEnabled(false);        // 傾きジェスチャ無効
        ui.setRotateGesturesEnabled(false);      // 回転ジェスチャ無効
        // Pin taps come to onMarkerClick.
        gMap.setOnMarkerClickListener(this);
        // setMyLocationEnabled throws SecurityException without a location permission, so the
        // blue-dot layer is turned on only when one is held.
        if (isLocationPermitted()) {
            gMap.setMyLocationEnabled(true);
        }

        // 現在地が取得済みであれば現在地、未取得であれば初期座標を表示
        if (mCurrentLocation != null) {
            // Records that the camera already follows the user, so acquireLocation will not
            // recenter and search a second time.
            mLocationCentering = true;
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), LOCATION_ZOOM));
        } else {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));
        }
        // Searches the area just shown; on the first layout this waits until the wrapper has a
        // height.
        searchSpotData();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Pins are looked up by their Marker object; a marker with no entry gives null and nothing
        // opens.
        SpotInfoBean spot = mMarkerSpots.get(marker);
        if (spot != null) {
            // The item is logged as name and id joined by an underscore, e.g. spot "A" with id 12
            // gives "A_12".
            mAnalytics.logSpotEvent(ContentType.TAP_MAP_PIN, spot.getName() + "_" + spot.getSpotId());
            ((MainFragment) getParentFragment()).displaySpotModalView(spot);
        }
        // The click is consumed, so the map shows no info window of its own.
        return true;
    }

    /**
     * 地図の拡大・縮小
     *
     * @param expanded true: 拡大中の地図を閉じる, false: 地図を拡大する
     */
    public void expandMapView(boolean expanded) {
        // The argument is the current state, not the target: true shrinks the map back to
        // spot_map_height and shows the bar and list, while false fills the parent and hides them.
        // The caller updates mMapViewExpanded itself.
        ViewGroup.LayoutParams lp = mMapWrapper.getLayoutParams();
        if (expanded) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.spot_map_height);
            setVisibility(view, R.id.spot_button_bar, View.VISIBLE);
            setVisibility(view, R.id.spot_list_layout, View.VISIBLE);
            mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_LIST);
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setVisibility(view, R.id.spot_button_bar, View.GONE);
            setVisibility(view, R.id.spot_list_layout, View.GONE);
            mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_MAP);
        }
        // Setting the params again triggers a new layout with the new height.
        mMapWrapper.setLayoutParams(lp);
    }

    //------------------------------------
    // 位置情報
    //------------------------------------

    private boolean isLocationPermitted() {
        // True when either fine or coarse is granted; the map's location layer and the updates
        // need only one of them.
        return ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 位置情報の取得開始
     */
    private void setGPSListener() {
        // GPSもネットワークも無効の場合はダイアログ表示
        if (!checkGpsService()) {
            // With no provider on, no listener is registered and mCurrentLocation stays unset.
            return;
        }

        int time = getResources().getInteger(R.integer.threshold_min_time);          //位置取得タイミング(ms)
        int distance = getResources().getInteger(R.integer.threshold_min_distance);  //位置情報更新する条件(m)

        // The permission can be revoked after the check in onResume; the SecurityException is only
        // logged, and location stays off.
        try {
            // 最後に取得された位置を初期値とする
            Location last = gpsDecision.requestLocationUpdates(locationManager, time, distance);
            // The last known fix is null on a device that has not located yet; the map then waits
            // for the first update.
            if (last != null) {
                acquireLocation(last);
            }
        } catch (SecurityException e) {
            LogWrapper.w(LOG_TAG, "Permission Ignore.");
        }
    }

    /**
     * 地図の位置情報接続を停止
     */
    public void stopConnectLocation() {
        // Both are null before onViewCreated; the listeners removed must be the same objects that
        // GPSDecision registered.
        if (locationManager != null && gpsDecision != null) {
            locationManager.removeUpdates(gpsDecision.gpsLocationListener());
            locationManager.removeUpdates(gpsDecision.networkLocationListener());
        }
    }

    @Override
    public void acquireLocation(Location location) {
        // A null fix changes nothing.
        if (location == null) {
            return;
        }
        mCurrentLocation = location;

        // 距離表示の基準を更新
        MapUtils.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        // Rows show their distance from the location MapUtils holds, so they are redrawn on every
        // fix.
        adapter.notifyDataSetChanged();

        // 初回のみ現在地に地図を合わせて検索
        if (!mLocationCentering && gMap != null) {
            mLocationCentering = true;
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), LOCATION_ZOOM));
            // The old area's rows and pins are removed before the new search so they do not show
            // while it loads.
            clearSpotData();
            searchSpotData();
        }
    }

    //------------------------------------
    // データ処理
    //------------------------------------

    private void loadCategoryData() {
        // Created once per fragment instance and reused on later calls.
        if (mCategoryCallbacker == null) {
            mCategoryCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        // MainFragment.loadFinished(200) builds the category list and unlocks the search view.
        mCategoryCallbacker.setListener((MainFragment) getParentFragment());
        GetSpotCategoryTaskloader getSpotCategoryTaskloader = new GetSpotCategoryTaskloader(getContext());
        mCategoryCallbacker.launchLoader(getSpotCategoryTaskloader);
    }

    /**
     * 地図の表示範囲のスポットを取得
     */
    private void searchSpotData() {
        // A call before onMapReady does nothing; onMapReady searches itself.
        if (gMap == null) {
            return;
        }
        // The area comes from the map's projection, so it waits until the map has a size.
        if (mMapWrapper.getHeight() == 0) {
            // The listener stays attached through layouts that still report a height of 0, then
            // removes itself and retries, so at most one search follows.
            mMapWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mMapWrapper.getHeight() != 0) {
                        mMapWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        searchSpotData();
                    }
                }
            });
            return;
        }

        // The small map searches the area the enlarged map would show (calcVirtualExpandMap).
        mMapData = MapUtils.getMapArea(gMap, !mMapViewExpanded);

        // The overlay stays until createSpotData, or a failure in loadFinished, hides it.
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        if (mSpotListCallbacker == null) {
            mSpotListCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        // A first page: no next URL may be left from an earlier chain.
        mSpotListCallbacker.setTargetUrl(null);
        // This fragment receives both loadResult, which queues the next page, and loadFinished for
        // every page.
        mSpotListCallbacker.setResult(this);
        mSpotListCallbacker.setListener(this);
        // The loader gets the corners of the searched area, and the next-page loaders in
        // loadResult reuse the same corners.
        GetSpotListTaskloader getSpotListTaskloader = new GetSpotListTaskloader(getContext(), mMapData.getLeftTop(), mMapData.getRightBottom());
        mSpotListCallbacker.launchLoader(getSpotListTaskloader);
    }

    /**
     * スポットデータを作成(DBから選択カテゴリで取得し、リストとピンに表示)
     */
    public void createSpotData() {
        // Null until searchSpotData or createSpotListByAirtag has set an area.
        if (mMapData == null) {
            return;
        }
        MainFragment main = (MainFragment) getParentFragment();
        String langCode = CheckLocale.getCurrentAppLanguage(getActivity());
        SpotDataHelper sdh = new SpotDataHelper(getActivity());
        // The DB holds every page stored so far, and rows are filtered by the parent's category,
        // its mExtendSelectFlg, the app language and mMapData. Because loadFinished(201) calls
        // this once per page, the list grows as pages arrive.
        List<SpotInfoBean> list = sdh.getListByCategory(main.getSelectedCategoryId(), mMapData, main.mExtendSelectFlg, langCode);

        // Notifications are off while clearing and adding, so the list redraws once on the
        // explicit notifyDataSetChanged, which also turns them back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();

        // ピン
        if (gMap != null) {
            // All pins are replaced and mMarkerSpots is cleared with them, so a pin tap only finds
            // spots of the current list.
            MapUtils.removeMarker(gMap);
            mMarkerSpots.clear();
            for (SpotInfoBean item : list) {
                Marker marker = MapUtils.addMarker(gMap, item.getName(), new LatLng(item.getLatitude(), item.getLongitude()));
                mMarkerSpots.put(marker, item);
            }
        }

        // 表示項目がゼロ件の場合、メッセージを画面に表示する
        if (list.size() == 0) {
            switchEmptyData(true, R.string.spot_list_empty);
        } else {
            switchEmptyData(false, R.string.string_null);
        }

        // プログレスを消す
        setVisibility(view, R.id.progress_view, View.GONE);
    }

    /**
     * データクリーン処理
     */
    public void clearSpotData() {
        adapter.clear();
        if (gMap != null) {
            MapUtils.removeMarker(gMap);
        }
        mMarkerSpots.clear();
        // Scrolls back to the top so the next result starts at its first row.
        listView.setSelection(0);
    }

    /**
     * エアタグ画面から戻った時のリスト作成
     *
     * @param mapData   エアタグ画面に渡した地図の範囲(null可)
     * @param updateflg エアタグ画面でカテゴリ選択が変わった場合true
     */
    public void createSpotListByAirtag(MapLocationDataBean mapData, boolean updateflg) {
        // A null area keeps the current one, so the list is rebuilt from the earlier search area.
        if (mapData != null) {
            mMapData = mapData;
        }
        // Without a category change, the list and pins are left as they are, even when a new area
        // came back.
        if (updateflg) {
            clearSpotData();
            createSpotData();
        }
    }

    /**
     * 空のリストビューを切り替える
     */
    private void switchEmptyData(boolean emptyFlg, int rsrcId) {
        // The text is set even when hiding, so a later show never displays the previous message.
        setText(view, R.id.spot_empty_message, rsrcId);
        setVisibility(view, R.id.spot_empty_message, emptyFlg ? View.VISIBLE : View.GONE);
    }

    /**
     * スポット詳細を取得
     */
    private void loadSpotDetailData(String spotId) {
        // loadFinished(202) hides the overlay on success and on failure alike.
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        if (mSpotDetailCallbacker == null) {
            mSpotDetailCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mSpotDetailCallbacker.setListener(this);
        GetSpotDetailTaskloader getSpotDetailTaskloader = new GetSpotDetailTaskloader(getContext(), spotId);
        mSpotDetailCallbacker.launchLoader(getSpotDetailTaskloader);
    }

    //------------------------------------
    // コールバック処理
    //------------------------------------

    @Override
    public void onSpotSelect(View v, SpotInfoBean spot) {
        // The lock is released by MainActivity.onActivityResult(10001), or here on a failed load.
        if (EventUtils.checkEventDuplicate()) {
            if (!EventUtils.isEventLockedSpotView()) {
                EventUtils.setEventLockedSpotView(true);
                // The tapped cell's image gives the starting frame of the page transition.
                ImageView iv = (ImageView) v.findViewById(R.id.spot_cell_image);

                //遷移時アニメーションのためのパラメータ(画像がない場合はNULL)
                ArrayList<SpotImageBean> images = spot.getSpotImageList();
                // With no images "img" is null; otherwise it is the first image's name as
                // SpotListAdapter.getFileName returns it.
                String fileName = images.size() > 0 ? SpotListAdapter.getFileName(images.get(0).getImage()) : null;

                //座標情報を取得
                int[] anchorPos = new int[2];
                iv.getLocationOnScreen(anchorPos);
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("x", anchorPos[0]);
                // y is measured from below the status bar, e.g. a top of 300 px on screen with a
                // 75 px bar gives 225.
                map.put("y", anchorPos[1] - DisplayUtils.statusbarHeight);
                map.put("width", iv.getWidth());
                map.put("height", iv.getHeight());

                // Built before the loader starts: loadFinished(202) hands it to the next page.
                mTransBundle = new Bundle();
                mTransBundle.putString("id", spot.getSpotId());
                mTransBundle.putString("img", fileName);
                mTransBundle.putSerializable("locate", map);
                // 10001 is the request code that MainActivity.onActivityResult uses to release the
                // lock.
                mTransBundle.putInt("request", 10001);

                loadSpotDetailData(spot.getSpotId());

                mAnalytics.logSpotEvent(ContentType.TAP_LIST_ITEM, spot.getName() + "_" + spot.getSpotId());
            }
        }
    }

    /**
     * ボタンイベント処理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // 絞り込み: MainFragment releases the lock when its panel has moved, or at once if locked.
        if (v.getId() == R.id.spot_refine) {
            // Taking the lock also blocks row taps and the air tag button until MainFragment
            // releases it.
            if (!EventUtils.isEventLockedSpotView()) {
                EventUtils.setEventLockedSpotView(true);
                ((MainFragment) getParentFragment()).displaySearchView();
                mAnalytics.logSpotEvent(ContentType.TAP_LIST_REFINE);
            }
        }
        // エアタグ: the map area goes along and comes back through MainActivity.closedAirTagPage.
        if (v.getId() == R.id.spot_airtag) {
            // No lock is taken here; mMapData goes along as it is and may be null before the first
            // search.
            if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedSpotView()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("mapData", mMapData);
                ((MainActivity) getActivity()).moveAirTagPage(bundle);
                mAnalytics.logSpotEvent(ContentType.TAP_LIST_AIRTAG);
            }
        }
        // 地図拡大: closing goes through MainFragment's close button or back.
        if (v.getId() == R.id.spot_map_expand) {
            // Only expanding is handled here: expandMapView(false) makes the map fill the screen,
            // and the flag is set afterwards.
            if (!mMapViewExpanded) {
                expandMapView(false);
                mMapViewExpanded = true;
                ((MainFragment) getParentFragment()).changeNavigationType("SPOT_MAP_OPEN");
            }
        }
        // 再検索
        if (v.getId() == R.id.spot_map_research) {
            // Searches around the current camera position, not the user's location.
            clearSpotData();
            searchSpotData();
            mAnalytics.logSearchEvent(null, TravelClass.SPOT_MAP_RESEARCH);
        }
    }

    /**
     * ローダー通信終了時の流れを定義
     */
    @Override
    public void loadResult(int id, String value) {
        // Each page queues one more list loader with the same corners from mMapData, so the chain
        // walks all pages of one search area.
        if (id == 201) {
            // スポット一覧の次ページを処理キューに加える(次のURLがある場合のみ起動される)
            GetSpotListTaskloader nextGetSpotListTaskloader = new GetSpotListTaskloader(getContext(), mMapData.getLeftTop(), mMapData.getRightBottom());
            mSpotListCallbacker.setNextTaskloader(nextGetSpotListTaskloader);
        }
    }

    @Override
    public void loadFinished(int id, int errorCode) {

        // スポット一覧取得(ページごと)
        if (id == 201) {
            // 9 means no results: the list is still built, so the empty message shows.
            if (errorCode == 0 || errorCode == 9) {
                // Codes 0 and 9 both rebuild from the DB, so the rows reflect every page stored so
                // far.
                createSpotData();
            } else {
                // Code 3 opens the network dialog and any other code the connection message;
                // neither opens while isShowing is true.
                if (errorCode == 3) {
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                } else {
                    if (!isShowing) {
                        alertErrorResources(R.string.error_msg_failed_connection);
                    }
                }
                // A failed page clears every row and pin, including pages that had already
                // arrived, and shows the connection message in the empty area.
                clearSpotData();
                switchEmptyData(true, R.string.error_msg_failed_connection);
                // Also releases the lock, so row taps are not left blocked by a failed search.
                EventUtils.setEventLockedSpotView(false);
                setVisibility(view, R.id.progress_view, View.GONE);
            }
        }

        // スポット詳細取得
        if (id == 202) {
            // Only a successful detail load opens the page, using the bundle built in
            // onSpotSelect.
            if (errorCode == 0) {
                //次の画面に移行
                MainActivity main = (MainActivity) getActivity();
                main.moveSpotDetailPage(mTransBundle);
            } else {
                // On failure no page opens to release the lock taken in onSpotSelect, so it is
                // released here.
                EventUtils.setEventLockedSpotView(false);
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
            setVisibility(view, R.id.progress_view, View.GONE);
        }
    }
}
