/*
 * Hosts one of four child screens (spot, AR, stamp, photo frame), chosen by the TRANSITION
 * argument, and overlays a shared navigation bar, a slide-up category search panel and a fading
 * spot modal. Category choices live in the SpotCategoryBean objects in items. Pressing Done copies
 * the choices into the mSelected* and mExpandedParentId arrays, and reopening the panel rebuilds
 * the beans from those arrays, so edits not confirmed by Done are dropped. The modal's detail
 * button locks events, shows a progress view and starts a spot detail loader; loadFinished then
 * either opens the detail page or shows an error. The search panel stays locked until a category
 * load (loader id 200) produces at least one group.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.analytics.TravelClass;
import jp.co.jaltavik.arwalker2.datasource.bean.MapLocationDataBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotCategoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotImageBean;
import jp.co.jaltavik.arwalker2.datasource.bean.SpotInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.CategoryDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetSpotDetailTaskloader;
import jp.co.jaltavik.arwalker2.ui.animation.TransferAnimation;
import jp.co.jaltavik.arwalker2.ui.ar.ARViewFragment;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageView;
import jp.co.jaltavik.arwalker2.ui.photoframe.PhotoframeViewFragment;
import jp.co.jaltavik.arwalker2.ui.spot.SpotSearchMultiCategoryAdapter;
import jp.co.jaltavik.arwalker2.ui.spot.SpotViewFragment;
import jp.co.jaltavik.arwalker2.ui.stamp.StampViewFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BitFlgUtils;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * Receives its own clicks, long clicks and expand/collapse events, the end of the panel slide
 * (Animation) and the end of the modal fade (Animator).
 */
public class MainFragment extends BaseFragment
	    implements Animation.AnimationListener,
	    		Animator.AnimatorListener,
	    		View.OnLongClickListener,
	    		ExpandableListView.OnGroupExpandListener,
				ExpandableListView.OnGroupCollapseListener
{
	/**
	 * Argument key whose int value picks the child screen; the bundle must carry it.
	 */
	public static final String TRANSITION = "TRANSITION";
	private static final String LOG_TAG = MainFragment.class.getSimpleName();
	/**
	 * The four mode values also index the navi_name and navi_color resource arrays in
	 * changeNavigation.
	 */
	public static final int TRANSITION_SPOT  = 0;
	public static final int TRANSITION_AR    = 1;
	public static final int TRANSITION_STAMP = 2;
	public static final int TRANSITION_PHOTO = 3;
	/**
	 * Static root view set in onCreateView; every lookup in this class goes through it rather than
	 * a view parameter.
	 */
	public static View view = null;
	/**
	 * Holds "NOMAL_VIEW", "MENU_OPEN" or "SPOT_MAP_OPEN", which decide which navigation buttons
	 * show and whether navigation_close acts.
	 */
	public String viewType;
	
	/**
	 * Used by back() to find the child fragment by tag.
	 */
	private int contentMode = TRANSITION_SPOT;
	
	ImageButton closeButton;
	ImageButton backButton;
	
	private FragmentManager manager;
	
	/**
	 * Toggled by displaySearchView; onClick and closeExpandedView read it to decide whether the
	 * panel is open.
	 */
	private boolean mSearchViewExpanded = false;
	/**
	 * Flipped as soon as a modal fade starts, so onAnimationEnd(Animator) sees the new state.
	 */
	private boolean mSpotModalViewExpanded = false;
	private boolean mSubModalViewExpanded = false;
	
	/**
	 * A starting value of 1 means the OR button is checked the first time the panel opens.
	 */
	public int mExtendSelectFlg = 1;	//拡張選択フラグ（bit 1: OR検索）
	/**
	 * While true, displaySearchView does not open the panel and only releases the event lock.
	 */
	private boolean categorySearchLock = false;
	
	private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;

	/**
	 * Built in moveSpotDetailFromModalInfo and handed to MainActivity when the detail load for id
	 * 202 succeeds.
	 */
	private Bundle mTransBundle;
	/**
	 * Kept from the last non-null modal open; moveSpotDetailFromModalInfo reads its spot id.
	 */
	private SpotInfoBean spotInfo;
	
	private LoaderManager mLoaderManager;
	private Analytics mAnalytics = null;
	
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saveInstanceState) {
		viewType = "NOMAL_VIEW";
        // The search panel and the spot modal are inflated into the root, so both lie over the
        // main layout and start out with whatever visibility their layouts give.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        inflater.inflate(R.layout.layout_search_view, (ViewGroup) view);
		inflater.inflate(R.layout.layout_spot_modal_view, (ViewGroup) view);
		mAnalytics = new Analytics(getActivity());
        return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle bundle = getArguments();
		// getArguments() must be non-null. The same bundle is passed on to the spot and stamp
		// children.
		contentMode = (int) bundle.getInt(TRANSITION);
        
		mLoaderManager = getActivity().getLoaderManager();
        
        closeButton = (ImageButton) getViewSetOnClick(view, R.id.navigation_close, this);
		backButton = (ImageButton) getViewSetOnClick(view, R.id.navigation_back, this);
		getViewSetOnClick(view, R.id.searchview_clear , this);
		getViewSetOnClick(view, R.id.searchview_segmented_and, this);
		getViewSetOnClick(view, R.id.searchview_segmented_or, this);

		changeNavigation(contentMode);
		changeContent(contentMode, bundle);
		
		// viewType is "NOMAL_VIEW" here, so the back button shows and the close button is hidden.
		changeNavigationType(viewType);
		
		//カテゴリ絞り込み（表示言語が変更されていない場合のみ準備する）
		if (!CheckLocale.changedLanguage(getActivity().getApplicationContext())) {
			// Empty arrays mean nothing is restored as selected on the first open, and
			// getSelectedCategoryId returns null because joining empty arrays gives null.
			mSelectedParentId = new String[0];
			mSelectedChildId  = new String[0];
			mSelectedCategoryName = new String[0];
			mExpandedParentId = new String[0];
			mMultiCategoryList =(ExpandableListView) view.findViewById(R.id.searchview_categorylist);
			// These listeners copy the list's expand state into the beans so checkSearchViewList
			// can record it.
			mMultiCategoryList.setOnGroupExpandListener(this);
			mMultiCategoryList.setOnGroupCollapseListener(this);
			//カテゴリ一覧が作成されるまで絞り込みをロック
			categorySearchLock = true;
		}
	}

	/**
	 * Replaces the R.id.content child and gives it a tag ("spot", "ar", "stamp", "photo") that
	 * back() and the spot helper methods look up. Only spot and stamp receive the bundle, and any
	 * other value adds nothing.
	 */
	private void changeContent(int content, Bundle bundle){
		manager = getChildFragmentManager();
		switch (content) {
			case TRANSITION_SPOT:
				Fragment spot = new SpotViewFragment();
				spot.setArguments(bundle);
				manager.beginTransaction().replace(R.id.content, spot, "spot").commit();
				break;
			case TRANSITION_AR:
				Fragment ar   = new ARViewFragment();
				manager.beginTransaction().replace(R.id.content, ar, "ar").commit();
				break;
			case TRANSITION_STAMP:
				Fragment stamp = new StampViewFragment();
				stamp.setArguments(bundle);
				manager.beginTransaction().replace(R.id.content, stamp, "stamp").commit();
				break;
			case TRANSITION_PHOTO:
				Fragment photo = new PhotoframeViewFragment();
				manager.beginTransaction().replace(R.id.content, photo, "photo").commit();
				break;
		}
	}


	/**
	 * The callback helper is created once and reused. Setting this fragment as its listener routes
	 * the result to loadFinished with the detail loader's id.
	 */
	private void loadSpotDetail(String spotId) {
		if (mUtilHttpLoaderCallbacker == null) {
			mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
		}
		mUtilHttpLoaderCallbacker.setListener(this);

        GetSpotDetailTaskloader loader = new GetSpotDetailTaskloader(getContext(), spotId);
		mUtilHttpLoaderCallbacker.launchLoader(loader);

	}

	//ナビゲーションバーのパラメータ変更
	public void changeNavigation(int page) {
		String [] names   = getResources().getStringArray(R.array.navi_name);
		int    [] colors  = getResources().getIntArray(R.array.navi_color);
		changeNavigationName(names[page]);
		changeNavigationColor(colors[page]);
	}
	private void changeNavigationName(String name){
		TextView title = (TextView) view.findViewById(R.id.navigation_title);
		title.setText(name);
	}
	private void changeNavigationColor(int hex_color){
		RelativeLayout frame = (RelativeLayout) view.findViewById(R.id.navigationbar);
		frame.setBackgroundColor(hex_color);
	}

	/**
	 * Any other text is still stored in viewType but leaves both buttons as they were.
	 */
	public String changeNavigationType(String text) {
		viewType = text;
		if (text.equals("NOMAL_VIEW")){
			closeButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		}
		if (text.equals("MENU_OPEN")) {
			closeButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		if (text.equals("SPOT_MAP_OPEN")) {
			closeButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		}
		return text;
	}

	/**
	 * Toggles the category panel. Opening slides it from the root's bottom edge to 0; closing
	 * reverses this and ends INVISIBLE. The lock is released in onAnimationEnd(Animation) once the
	 * slide finishes.
	 */
	public void displaySearchView() {
		// ログ
		LogWrapper.d(LOG_TAG, "displaySearchView");

		if (!categorySearchLock) {
			// ログ
			LogWrapper.d(LOG_TAG, "categorySearchLock == false");
			LinearLayout sv = (LinearLayout) view.findViewById(R.id.spot_search_view);
			ImageButton close = (ImageButton) view.findViewById(R.id.searchview_close);
			Button done = (Button) view.findViewById(R.id.searchview_done);
			sv.setOnClickListener(this);
			close.setOnClickListener(this);
			done.setOnClickListener(this);
			// The listeners are attached on every call, so the close and Done buttons only work
			// after the panel has been shown once.
			TransferAnimation translate = new TransferAnimation(sv);
			translate.setDuration(350);
			if (mSearchViewExpanded) {
				mSearchViewExpanded = false;
				translate.setParams(sv.getLeft(), 0, sv.getLeft(), view.getBottom(), View.INVISIBLE);
			} else {
				mSearchViewExpanded = true;
				// Before the slide starts, the beans and the AND/OR button are reset from the last
				// confirmed state.
				translate.setParams(sv.getLeft(), view.getBottom(), sv.getLeft(), 0, View.VISIBLE);
				//前回選択箇所の残像を実現するために、オブジェクトの状態をいじる
				adjustSearchViewList();
				adjustSearchViewContents();
				// Google Analytics 画面遷移イベント通知
				mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_REFINE);
			}
			translate.setAnimationListener(this);
			sv.startAnimation(translate);
		} else {
			// ログ
			LogWrapper.d(LOG_TAG, "categorySearchLock == true");
			EventUtils.setEventLockedSpotView(false);
		}
	}

	private ExpandableListView mMultiCategoryList;
	public List<SpotCategoryBean> items;
	private SpotSearchMultiCategoryAdapter ssmlcAdapter;

	/**
	 * Builds the category tree for the current app language and gives it a new adapter. The search
	 * lock is lifted only if at least one group exists. This relies on mMultiCategoryList having
	 * been found in onViewCreated.
	 */
	public void createMultiSearchViewList(){
		LogWrapper.d(LOG_TAG, "createMultiSearchViewList");
		CategoryDataHelper categoryHelper = new CategoryDataHelper(getActivity());
		String langCode = CheckLocale.getCurrentAppLanguage(getActivity());
		items = categoryHelper.getGroupCategories(langCode);
		ssmlcAdapter = new SpotSearchMultiCategoryAdapter(getActivity(), 0, items);
		mMultiCategoryList.setAdapter(ssmlcAdapter);
		if (items.size() >= 1) {
			categorySearchLock = false;
		} else if (items.size() < 1) {
			categorySearchLock = true;
		}
	}
	
	public String[] mSelectedParentId;
	public String[] mSelectedChildId;
	public String[] mSelectedCategoryName;
	public String[] mExpandedParentId;
	
	/**
	 * Turns the checked beans into the saved arrays. The name list starts with BitFlgUtils names
	 * for the AND/OR flag, then each selected parent's name and its selected children's names.
	 * Expansion is recorded for every parent, selected or not.
	 */
	private void checkSearchViewList(){
		if (mMultiCategoryList != null && ssmlcAdapter != null) {
			List<String>tempParentList = new ArrayList<String>();
			List<String>tempChildList  = new ArrayList<String>();
			List<String>tempNameList   = new ArrayList<String>();
			List<String>tempExpandedParentList = new ArrayList<String>();
			
			mExtendSelectFlg = checkSearchViewContents();
			tempNameList    = BitFlgUtils.getBitflgNames(mExtendSelectFlg);
			
			int itemSize = items.size();
			for (int i = 0; i < itemSize; i++) {
				int selectCount = 0;
				SpotCategoryBean parentItem = items.get(i);
				List<SpotCategoryBean> childItems = parentItem.getSpotCategoryList();	//カテゴリ定義
				if (parentItem.isSelected()) {
					int childSize = childItems.size();
					tempNameList.add(parentItem.getName());
					for (int j =0; j < childSize; j++) {
						SpotCategoryBean childItem = childItems.get(j);
						if (childItem.isSelected()) {
							selectCount += 1;
							tempChildList.add(childItem.getSpotCategoryId());
							tempNameList.add(childItem.getName());
						}
					}
					//第2階層が全て選択されている（または第2階層がない）場合は第1階層のIDを記憶
					if (childSize == selectCount) {
						tempParentList.add(parentItem.getSpotCategoryId());
					}
				}
				if (parentItem.isExpanded()) {	//これは、前回の状態を残すか否かを決定する
					tempExpandedParentList.add(parentItem.getSpotCategoryId());
				}
			}
			mSelectedParentId = tempParentList.toArray(new String [tempParentList.size()]);	//第1階層の
			mSelectedChildId  = tempChildList.toArray(new String [tempChildList.size()]);		//第2階層の
			mSelectedCategoryName = tempNameList.toArray(new String [tempNameList.size()]);
			mExpandedParentId = tempExpandedParentList.toArray(new String [tempExpandedParentList.size()]);
		}
	}
	
	/**
	 * Returns 1 when the OR segment is checked and 0 otherwise; bit 1 is the only bit set.
	 */
	private int checkSearchViewContents(){
		int bitflg = 0;
		RadioGroup searchType = (RadioGroup) view.findViewById(R.id.searchview_segmented_group);
		if (searchType.getCheckedRadioButtonId() == R.id.searchview_segmented_or) {
			bitflg |= 1;
		}
		return bitflg;
	}
	
	
	//残像の実現（SearchViewそのものと、そのコンテンツ両方）
	private void adjustSearchViewContents() {
		switchSearchViewType((mExtendSelectFlg & 1) != 0);
	}
	
	
	private void switchSearchViewType(boolean flg) {
		if (flg) {
			RadioButton orButton = (RadioButton) view.findViewById(R.id.searchview_segmented_or);
			orButton.setChecked(true);
		} else {
			RadioButton andButton = (RadioButton) view.findViewById(R.id.searchview_segmented_and);
			andButton.setChecked(true);
		}
	}
	
	/**
	 * The reverse of checkSearchViewList. A child is checked when its id is in mSelectedChildId. A
	 * childless parent is checked from mSelectedParentId. A parent with children is checked when
	 * any child is checked, and only such parents get their expand state restored. items must
	 * already be loaded.
	 */
	public void adjustSearchViewList() {
		int itemSize = items.size();
		for (int i = 0; i < itemSize; i++) {
			int selectCount = 0;
			SpotCategoryBean parentItem = items.get(i);
			List<SpotCategoryBean> childItems = parentItem.getSpotCategoryList();	//カテゴリ定義インスタンス
			int childSize = childItems.size();
			for (int j =0; j < childSize; j++) {
				SpotCategoryBean childItem = childItems.get(j);
				if (mSelectedChildId != null) {
					if (Arrays.asList(mSelectedChildId).contains(childItem.getSpotCategoryId())) {
						childItem.setSelected(true); //itemから参照されているので、itemのsetSelectedTrueに等しい
						selectCount += 1;
					} else {
						childItem.setSelected(false);
					}
				} else {
					childItem.setSelected(false);
				}
			}
			if (childSize == 0) {
				if (mSelectedParentId != null) {
					if(Arrays.asList(mSelectedParentId).contains(parentItem.getSpotCategoryId())) {
						parentItem.setSelected(true);
					} else {
						parentItem.setSelected(false);
					}
				} else {
					parentItem.setSelected(false);
				}
			} else {
				if (selectCount > 0) {
					parentItem.setSelected(true);
				} else {
					parentItem.setSelected(false);
				}
				if (mExpandedParentId != null) {
					if (Arrays.asList(mExpandedParentId).contains(parentItem.getSpotCategoryId())) {
						parentItem.setExpanded(true);
					} else {
						parentItem.setExpanded(false);
					}
				}
			}
		}
		// The adapter is refreshed first, then the list's groups are expanded or collapsed to
		// match the beans.
		ssmlcAdapter.notifyDataSetChanged();
		switchSearchViewListExpanded();
	}
	
	/**
	 * Expanding or collapsing a group calls onGroupExpand or onGroupCollapse, which write the same
	 * value back to the bean, so the two stay consistent.
	 */
	private void switchSearchViewListExpanded() {
		if (ssmlcAdapter != null) {
			int count = ssmlcAdapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				if (ssmlcAdapter.getGroup(i).isExpanded()) {
					mMultiCategoryList.expandGroup(i);
				} else {
					mMultiCategoryList.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * Clears only the beans. The saved arrays stay unchanged until Done, so closing the panel
	 * after Clear brings back the previous selection on the next open.
	 */
	private void clearSearchViewList() {
		int itemSize = items.size();
		for (int i = 0; i < itemSize; i++) {
			SpotCategoryBean parentItem = items.get(i);
			List<SpotCategoryBean> childItems = parentItem.getSpotCategoryList();
			int childSize = childItems.size();
			parentItem.setSelected(false);
			for (int j = 0; j < childSize; j++) {
				SpotCategoryBean childItem = childItems.get(j);
				childItem.setSelected(false);
			}
		}
		
		ssmlcAdapter.notifyDataSetChanged();
	}
	
	private void closeSearchViewList() {
		if (ssmlcAdapter != null) {
			int count = ssmlcAdapter.getGroupCount();
			for (int i = 0; i < count; i++) {
				mMultiCategoryList.collapseGroup(i);
			}
		}
		mMultiCategoryList.setSelection(0);
	}
	
	/**
	 * Joins the parent ids and then the child ids with commas; for example, parents {"p1"} and
	 * children {"c1","c2"} give "p1,c1,c2". It returns null when either array is null or both are
	 * empty.
	 */
	public String getSelectedCategoryId(){
		String ids = null;
		if (mSelectedParentId != null && mSelectedChildId != null) {
			String[] selectedId = new String[mSelectedParentId.length + mSelectedChildId.length];
			System.arraycopy(mSelectedParentId, 0, selectedId, 0, mSelectedParentId.length);
			System.arraycopy(mSelectedChildId,  0, selectedId, mSelectedParentId.length, mSelectedChildId.length);
			ids = getArrayString(selectedId);
		}
		return ids;
	}

	/**
	 * Each element gets a trailing comma and the final one is cut off. An empty array gives null
	 * instead of an empty string.
	 */
	private String getArrayString(final String[] selectedId_) {
		StringBuilder sb_ = new StringBuilder();
		for (String s_ : selectedId_) {
			sb_.append(s_).append(",");
		}
		return (sb_.length() > 0) ? sb_.substring(0, sb_.length()-1) : null;
	}
	
	/**
	 * Null or empty input falls back to the all-categories label.
	 */
	private String getCategoryName(String idsParam) {
		return TextUtils.isEmpty(idsParam) ? getString(R.string.search_category_all) : idsParam;
	}

    /**
     * Only works while the spot child is shown, since its tag lookup is cast and used at once.
     */
    public void createSpotListByAirtag(MapLocationDataBean mapData, boolean updateflg){
		SpotViewFragment spot = (SpotViewFragment) manager.findFragmentByTag("spot");
		spot.createSpotListByAirtag(mapData, updateflg);
	}

	public void displaySpotModalView(SpotInfoBean param) {
		displaySpotModalView(param, 0);
	}
	
    /**
     * Toggles the modal. A non-null sib fills the name, distance, categories, summary and image
     * before fading in; null only toggles, which is how the close paths hide it.
     */
    public void displaySpotModalView(SpotInfoBean sib, final int loaderId) {

    	LoaderManager loaderManager = getActivity().getLoaderManager();

    	RelativeLayout sv = (RelativeLayout) getViewSetOnClick (view, R.id.modal_back,  this);
		getViewSetOnClick ( view, R.id.modal_close, this );
		CustomImageView detail = (CustomImageView) getViewSetOnLongClick( view, R.id.modal_image, this );
		Button showdetail = (Button) getViewSetOnClick(view, R.id.modal_showdetail, this);
		TextView name = (TextView) view.findViewById(R.id.modal_spotname);
		TextView range = (TextView) view.findViewById(R.id.modal_range);
		TextView category = (TextView) view.findViewById(R.id.modal_category);
		TextView summary = (TextView) view.findViewById(R.id.modal_spotsummary);

		if (sib != null) {
			spotInfo = sib; //スポット詳細に遷移時、利用する
			// calcDistances[0] is the value shown as the distance from MapUtils' stored current
			// position.
			float[] calcDistances = new float[3];
			MapUtils.getDistanceBetween(
					MapUtils.myLocationLat,
					MapUtils.myLocationLon,
					sib.getLatitude(),
					sib.getLongitude(),
					calcDistances);
			name.setText(sib.getName());
			range.setText(MapUtils.calcDistance(calcDistances[0]));
			String cate = "";
			Boolean flg = true;
			// Joins the names of categories whose main category id is empty with ", ". For names X
			// (no main id), Y (has one) and Z (no main id), the result is "X, Z".
			for (SpotCategoryBean s : sib.getRelSpotCategoryList()) {
				//メインカテゴリIDを持たないカテゴリのみ表示する
				if (TextUtils.isEmpty(s.getMainCategoryId())) {
					if (!flg) {
						cate += ", ";
					} else {
						flg = false;
					}
					cate += s.getName();
				}
			}
			category.setText(cate);
			summary.setText(sib.getSummary());
			setMultipleEllipsize(summary, 2);
			ArrayList<SpotImageBean> sImg = sib.getSpotImageList();
			// Only the first image is loaded, with loader id -1 and the image view as the
			// callbacks. Without images the view keeps what it had, which the close fade clears.
			if(sImg.size() > 0 ){
				detail.setScaleType(ImageView.ScaleType.MATRIX);
				detail.setUrl(sImg.get(0).getImage());
				detail.setAspectRatio(16, 9);
				loaderManager.restartLoader(-1, null, detail);
			}
			// Google Analytics 画面遷移イベント通知
			mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_MODAL);
		}

		ObjectAnimator anim;
		// An open modal fades from 1 to 0. A closed one is made VISIBLE at alpha 0 and faded to 1,
		// and onAnimationEnd(Animator) hides it after a fade-out.
		if (mSpotModalViewExpanded) {
			sv.setAlpha(1);
			anim = ObjectAnimator.ofFloat(sv, "alpha", 0);
		} else {
			sv.setAlpha(0);
			sv.setVisibility(View.VISIBLE);
			anim = ObjectAnimator.ofFloat(sv, "alpha", 1);	//ObjectAnimator:Property Animation
		}
		anim.setDuration(400);
		anim.addListener(this);
		anim.start();
		mSpotModalViewExpanded = !mSpotModalViewExpanded;
	}
    
    public void stopConnectLocation() {
    	//マップの位置情報接続を停止
		SpotViewFragment spot = (SpotViewFragment) manager.findFragmentByTag("spot");
		spot.stopConnectLocation();
    }
    
	/**
	 * Runs only when EventUtils.checkEventDuplicate() allows it. It saves the modal image's file
	 * name and on-screen frame for the detail page, then starts the detail load; spotInfo must
	 * already be set by an earlier modal open.
	 */
	public void moveSpotDetailFromModalInfo() {
		if (EventUtils.checkEventDuplicate()) {
			CustomImageView iv = (CustomImageView) view.findViewById(R.id.modal_image);

			String cutheURL = null;
			
			try {
				URL url = new URL (iv.getUrl());
				// The file name is the last path segment of the image URL. If the URL is
				// malformed, "img" is stored as null.
				String [] pathElements = url.getPath().split("/");
				cutheURL = pathElements[pathElements.length - 1];
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

				int [] anchorPos = new int [2];
				iv.getLocationOnScreen(anchorPos);
				int iv_x = anchorPos[0];
				// The y position is shifted up by DisplayUtils.statusbarHeight, so it is measured
				// from below the status bar.
				int iv_y = anchorPos[1] - DisplayUtils.statusbarHeight;
				int iv_width  = iv.getWidth();
				int iv_height = iv.getHeight();

				HashMap<String,Integer> map = new HashMap<String,Integer>();
				map.put("x", iv_x);
				map.put("y", iv_y);
				map.put("width", iv_width);
				map.put("height", iv_height);

				mTransBundle = new Bundle();
				mTransBundle.putString("id", spotInfo.getSpotId());
				mTransBundle.putString("img", cutheURL);
				mTransBundle.putSerializable("locate", map);
				mTransBundle.putInt("request", 10002);

				loadSpotDetail(spotInfo.getSpotId());
		}
	}
    
	/**
	 * Closes one open layer per call, in this order: modal, search panel, expanded map. It returns
	 * true if something was closed and false when nothing was open or manager is not set yet, so
	 * the caller can handle back itself.
	 */
	public boolean closeExpandedView() {
		if (manager != null) {
			SpotViewFragment spot = (SpotViewFragment)
				manager.findFragmentByTag("spot");
			if (mSpotModalViewExpanded) {
				displaySpotModalView(null);
				return true;
			}
			if (mSearchViewExpanded)  {
				displaySearchView();
				return true;
			}
			if (spot != null && spot.mMapViewExpanded){
				spot.expandMapView(true);
				spot.mMapViewExpanded = false;
				changeNavigationType("NOMAL_VIEW");
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navigation_close && viewType.equals("SPOT_MAP_OPEN")){
			SpotViewFragment spot = (SpotViewFragment)manager.findFragmentByTag("spot");
			spot.expandMapView(true);
			spot.mMapViewExpanded = false;
			changeNavigationType("NOMAL_VIEW");
		}
		
		if(v.getId() == R.id.navigation_back) {
			//戻るボタンを押したときの流れは各ページにより違うため、表示中のページに任せる
			back();
		}
		
		if (v.getId() == R.id.searchview_close && mSearchViewExpanded) {
			displaySearchView();
		}
		
		if (v.getId() == R.id.searchview_clear && mSearchViewExpanded) {
			clearSearchViewList();
		}
		
		if (v.getId() == R.id.searchview_done && mSearchViewExpanded) {
			SpotViewFragment spot = (SpotViewFragment)manager.findFragmentByTag("spot");
			// Closing the panel does not touch the beans, so checkSearchViewList still reads the
			// edits that were just confirmed.
			displaySearchView();				//Viewを下げる
			checkSearchViewList();				//カテゴリ選択状況を残す
			spot.clearSpotData();				//前回の表示を残像なく消去
			spot.createSpotData();
			getSelectedCategoryId();

			// Google Analytics イベント通知
			mAnalytics.setScreenName(getActivity(), ScreenName.SPOT_REFINE);
			// The reported label is the joined category names, or the all-categories label when
			// there are none.
			mAnalytics.logSearchEvent(getCategoryName(getArrayString(mSelectedCategoryName)), TravelClass.SPOT_REFINE_RESULT);
		}
		
		if (v.getId() == R.id.modal_close && mSpotModalViewExpanded ) {
			displaySpotModalView(null);
		}
		
		if (v.getId() == R.id.modal_showdetail) {
			// The lock blocks repeat taps while a detail load runs. loadFinished releases it on
			// failure.
			if (!EventUtils.isEventLockedSpotView()) {
				EventUtils.setEventLockedSpotView(true);
				setVisibility(view, R.id.modal_progress_view, View.VISIBLE);
				moveSpotDetailFromModalInfo();
			}
		}
	}

    /**
     * Each child screen handles back itself. Only children that are BaseMainFragment receive
     * onClickBack, and an unknown mode or a missing tag does nothing.
     */
    public void back() {
    	Fragment f;
    	switch (contentMode) {
    	case MainFragment.TRANSITION_SPOT:
			f = manager.findFragmentByTag("spot");
    		break;
    	case MainFragment.TRANSITION_AR:
			f = manager.findFragmentByTag("ar");
    		break;
    	case MainFragment.TRANSITION_STAMP:
			f = manager.findFragmentByTag("stamp");
    		break;
    	case MainFragment.TRANSITION_PHOTO:
			f = manager.findFragmentByTag("photo");
    		break;
    	default:
    		f = null;
    		break;
    	}

    	if (f instanceof BaseMainFragment) {
    		BaseMainFragment bmf = (BaseMainFragment) f;
    		bmf.onClickBack();
    	}
    }

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * Fires when the search panel slide ends, in either direction, and lets spot-view events
	 * through again.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		EventUtils.setEventLockedSpotView(false);
	}

	@Override
	public void onAnimationStart(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation) {}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {
		RelativeLayout modal = (RelativeLayout) getViewLayout(view, R.id.modal_back);
		CustomImageView modal_image =  (CustomImageView) getViewLayout(view, R.id.modal_image);
		if (!mSpotModalViewExpanded) {
			modal.setVisibility(View.GONE);
			modal_image.setImageBitmap(null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void loadFinished(int id, int rcode) {
		switch(id) {
			case 200:	//スポットカテゴリ取得
				if (rcode == 0) {
					LogWrapper.d(LOG_TAG, "LOADER_ID_SPOT_CATEGORY : SUCCESS");
					categorySearchLock = false;
					createMultiSearchViewList();
				} else {
					LogWrapper.d(LOG_TAG, "LOADER_ID_SPOT_CATEGORY : " + rcode);
					createMultiSearchViewList();
				}
				EventUtils.setEventLockedSpotView(false);
				break;
			case 202:	//スポット詳細取得
				if (rcode == 0) {
					//INTENT TRANSITION
					MainActivity main = (MainActivity) getActivity();
					main.moveSpotDetailPage(mTransBundle);
				} else {
					EventUtils.setEventLockedSpotView(false);
					if(rcode == 3){	//ネットワークエラー
						if(!isShowing){
							alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
						}
					} else {
						if(!isShowing){
							alertError(CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL);
						}
					}
				}
				setVisibility(view, R.id.modal_progress_view, View.GONE);
				break;
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (ssmlcAdapter != null) {
			ssmlcAdapter.getGroup(groupPosition).setExpanded(true);
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		if (ssmlcAdapter != null) {
			ssmlcAdapter.getGroup(groupPosition).setExpanded(false);
		}
	}
}
