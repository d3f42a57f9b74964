/*
 * Fragment that shows one photo-frame group: a header with the group image, name, frame count,
 * location notice, summary and provider, then a three-column grid of frame cells, all taken from
 * the hosting PhotoframeListActivity. onCreateView inflates the layout into the static view, and
 * onViewCreated then pulls the group id, group data and frame list from the activity, fills the
 * header, builds one cell per frame and wires the back button. onResume re-arms the back button
 * and asks the activity to start its loader. setPhotoframeImage and resetStateInfo are public
 * entry points that address cells by list position, so they need cell_list to exist already.
 * onDestroyView drops the cell bitmaps.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageView;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class PhotoframeListFragment extends Fragment implements View.OnClickListener, BackPressedListener {

    private static final String LOG_TAG = PhotoframeListFragment.class.getSimpleName();

    // フォトスポットリスト列
    private static final int photoframeListColumn = 3;
    
    /**
     * Static field shared by every instance; setGroupUI reads this field rather than a parameter,
     * so it must be assigned in onCreateView before onViewCreated runs.
     */
    public static View view = null;

    /**
     * Set true in each onResume and cleared by the first onBackPressed, so repeated back taps call
     * finishFragmentActivity at most once per resume.
     */
    private boolean mButtonFlag = false;

    private LayoutInflater mInflater = null;

    // フォトフレームグループID
    private String mGroupId = "";

    // フォトフレームグループデータ
    private PhotoframeGroupBean mGroupData = null;

    // フォトフレーム一覧
    private List<PhotoframeBean> mPhotoframeList = null;
    
    /**
     * One inflated cell per frame, in the same order as mPhotoframeList; setPhotoframeImage and
     * resetStateInfo use the frame index directly as an index into this list.
     */
    private List<View> cell_list;
    
    // DLした画像数
    private int imageDLCount = 0;
    
    // アナリティクス用
    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // フラグメントのUI生成
        view = inflater.inflate(R.layout.fragment_photoframe_list, container, false);

        // Inflater used later to create cells and row layouts with no parent.
        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // analytics用
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_FRAME_LIST);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhotoframeListActivity pflActivity = (PhotoframeListActivity)getActivity();
        
        // These must be read before setGroupUI and setPhotoframeListView, because both dereference
        // mGroupData and mPhotoframeList without null checks.
        this.mGroupId = pflActivity.getGroupId();
        this.mGroupData = pflActivity.getGroupData();
        this.mPhotoframeList = pflActivity.getPhothoframeList();
        
        // 画面UI生成
        setGroupUI();

        // Receives the same view that onCreateView returned and stored in the static field, so
        // header and grid go into one hierarchy.
        setPhotoframeListView(view);
        
        // The back button is looked up in the activity's views, not the fragment's, so the
        // activity layout must contain it.
        setOnclickListener();

        LogWrapper.i(LOG_TAG, "onViewCreated is correct");
    }

    @Override
    public void onStart() {
        super.onStart();

        // analytics
        mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_FRAME_LIST);
    }

    
    @Override
    public void onResume() {
        super.onResume();

        this.mButtonFlag = true;
        
        // Thumbnails are not loaded here; cells keep their placeholder until setPhotoframeImage is
        // called with their index.
        createPhotoframeImage();

        LogWrapper.i(LOG_TAG, "onResume is correct");
    }

    
    @Override
    public void onPause() {
        super.onPause();
    }

    
    @Override
    public void onDestroyView() {
        // イメージをすべてクリアする。

        if (this.cell_list != null) {
            // Clears each cell's bitmap so the cells no longer hold decoded images once the view
            // is destroyed.
            for (View view : this.cell_list) {
                CustomImageView civ = (CustomImageView) view.findViewById(R.id.photoframe_cell_image);
                civ.setImageBitmap(null);
            }
        }

        // Another instance may have replaced the static view since, so it is cleared only while it
        // still refers to this fragment's view.
        if (PhotoframeListFragment.view == getView()) {
            PhotoframeListFragment.view = null;
        }

        super.onDestroyView();
    }

    /**
     * Fills the header from mGroupData and mPhotoframeList; the return value is always true.
     */
    private boolean setGroupUI() {

        // フォトフレームグループ画像
        CustomImageViewV2 groupImageView = (CustomImageViewV2)view.findViewById(R.id.photoframe_list_image);
        groupImageView.setScaleType(ImageView.ScaleType.MATRIX);
        groupImageView.setUrl(this.mGroupData.getImage());

        // フォトフレームグループ名
        TextView groupName = (TextView)view.findViewById(R.id.photoframe_list_name);
        groupName.setText(this.mGroupData.getGroupName());

        // フォトフレーム数
        TextView groupNum = (TextView)view.findViewById(R.id.photoframe_list_number);
        groupNum.setText(String.valueOf(this.mPhotoframeList.size()));

        TextView gpsStatusText = (TextView) view.findViewById(R.id.photoframe_list_gps_status);
        
        // いずれか一つのフォトフレームが位置情報を利用していれば表示する。
        for (int i = 0; i < mPhotoframeList.size(); ++i) {
        	
        	// Lock types 1 and 3 are the ones checked for location state; the notice is shown as
        	// soon as one such frame has GPS status 1. If none has, including an empty list,
        	// visibility is left as the layout sets it.
        	int lockType = this.mPhotoframeList.get(i).getLockType();
        	if ((lockType == 1) || (lockType == 3)) {
        		PhotoframeStateBean state = this.mPhotoframeList.get(i).getState();
        		if (state.getGPSStatus() == 1) {
                    gpsStatusText.setVisibility(TextView.VISIBLE);
        			break;
        		}
        	}
        }
        
        // 説明
        TextView groupSummary = (TextView)view.findViewById(R.id.photoframe_list_summary);
        groupSummary.setText(this.mGroupData.getSummary());

        // データ提供者
        TextView groupProvider = (TextView)view.findViewById(R.id.photoframe_list_provider);
        // A provider line appears only for a non-empty provider, substituted into the
        // R.string.provider format; if formatting throws, the trace is printed and the text stays
        // as the layout sets it.
        if (TextUtils.isEmpty(this.mGroupData.getProvider()) == false) {
            groupProvider.setVisibility(View.VISIBLE);
            String format = getString(R.string.provider);
            try {
                String msg = String.format(format, this.mGroupData.getProvider());
                groupProvider.setText(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            groupProvider.setVisibility(View.GONE);
        }
        
        return true;
    }
    
    @SuppressWarnings({ "deprecation", "null" })
	private boolean setPhotoframeListView(View view) {
        // Builds the cells first and then packs them three per row into the list view.
        int contentCount = mPhotoframeList.size();

        LogWrapper.i(LOG_TAG, "setPhotoframeListView contentCount : " + contentCount);

        this.cell_list = new ArrayList<View>();

        // フォトフレームリストセット
        for (int i = 0; i < contentCount; ++i) {
        	
            LogWrapper.i(LOG_TAG, "mPhotoframeList.get(" + i + ") : " + mPhotoframeList.get(i).toString());

            View cell = this.mInflater.inflate(R.layout.layout_photoframe_list_cell, null);
            // The frame id and name travel as view tags, so the click handler reads them from the
            // tapped view instead of capturing the loop index.
            cell.setTag(R.string.tagkey_photoframe_list_id, mPhotoframeList.get(i).getPhotoframeId());
            cell.setTag(R.string.tagkey_photoframe_list_name, mPhotoframeList.get(i).getPhotoframeName());

            cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String frameId = (String)v.getTag(R.string.tagkey_photoframe_list_id);
                            String frameName = (String)v.getTag(R.string.tagkey_photoframe_list_name);

                            // analytics
                            mAnalytics.logPhotoFrameEvent(
                                    ContentType.TAP_FRAME_LIST_ITEM,
                                    frameName + "_" + frameId);

                            // フレーム画面遷移
                            PhotoframeListActivity main = (PhotoframeListActivity) getActivity();

                            // Opens the tapped frame with the group id read in onViewCreated.
                            main.movePhotoframePage(mGroupId, frameId);
                        }
                    });

            CustomImageView civ = (CustomImageView)cell.findViewById(R.id.photoframe_cell_image);
            // Placeholder shown until a thumbnail is delivered.
            civ.setImageResource(R.drawable.dummy_spot_image);

            TextView photoframeName = (TextView)cell.findViewById(R.id.photoframe_cell_name);
            photoframeName.setText(this.mPhotoframeList.get(i).getPhotoframeName());

            ImageView imageGpsStatus = (ImageView)cell.findViewById(R.id.photoframe_cell_gps_status);

            int lockType = this.mPhotoframeList.get(i).getLockType();
            LogWrapper.i(LOG_TAG, "frame [ " + this.mPhotoframeList.get(i).getPhotoframeName() + " ] lockType [ " + lockType + " ]");

            // Icon rule for lock types 1 and 3 with user status 0: GPS status 1 shows the layout's
            // default icon, status 2 switches to gps_unlock, and anything else hides it. User
            // status 1 hides it, any other user status leaves it unchanged, and the remaining lock
            // types hide it.
            if ((lockType == 1) || (lockType == 3))  {
	        	PhotoframeStateBean state = this.mPhotoframeList.get(i).getState();
	        	if (state.getUserStatus() == 0) {
	        		if (state.getGPSStatus() == 1) {
	            		imageGpsStatus.setVisibility(View.VISIBLE);
	        		} else if(state.getGPSStatus() == 2) {
	        			//閾値外ロック画像の表示変更
	        			imageGpsStatus.setImageResource(R.drawable.gps_unlock);
	            		imageGpsStatus.setVisibility(View.VISIBLE);	        			
	        		} else {
	            		imageGpsStatus.setVisibility(View.INVISIBLE);	        			
	        		}
	        	} else if(state.getUserStatus() == 1) {
            		imageGpsStatus.setVisibility(View.INVISIBLE);
	        	}
            } else {
        		imageGpsStatus.setVisibility(View.INVISIBLE);
            }

            cell_list.add(cell);
        }

        List<FrameLayout> list_list = new ArrayList<FrameLayout>();

        // 変数の初期化
        int addcount = 0;

        // Each pass fills left, center and right in turn, and stops adding rows once every cell is
        // placed. With 7 frames, rows hold cells 0–2, 3–5 and then 6 alone on the left, giving 3
        // rows. With 6 frames, the break after the right slot adds the second row, and no empty
        // row follows. With 0 frames, no row is made.
        for (addcount = 0; addcount < contentCount; ) {

            LogWrapper.i(LOG_TAG, "addcount : " + addcount);

            int layoutCount = 0;

            // 左・中央・右にスペースが取れているリストレイアウト作成
            FrameLayout list_layout = (FrameLayout)this.mInflater.inflate(R.layout.layout_photoframe_list_view, null);

            // リストレイアウト 左
            RelativeLayout left_cell = (RelativeLayout)list_layout.findViewById(R.id.photoframe_list_cell_left);
            left_cell.addView(cell_list.get(addcount));
            ++addcount;
            ++layoutCount;

            if (addcount >= contentCount) {
                list_list.add(list_layout);
                break;
            }

            // リストレイアウト センター
            RelativeLayout center_cell = (RelativeLayout)list_layout.findViewById(R.id.photoframe_list_cell_center);
            center_cell.addView(cell_list.get(addcount));
            ++addcount;
            ++layoutCount;

            if (addcount >= contentCount) {
                list_list.add(list_layout);
                break;
            }

            // リストレイアウト 右
            RelativeLayout right_cell = (RelativeLayout)list_layout.findViewById(R.id.photoframe_list_cell_right);
            right_cell.addView(cell_list.get(addcount));
            ++addcount;
            ++layoutCount;

            if (addcount >= contentCount) {
                list_list.add(list_layout);
                break;
            }

            // Reached only after all three slots are filled, so layoutCount is 3 here and each
            // full row is added exactly once.
            if (layoutCount >= photoframeListColumn) {
                // レイアウト内のセル数が列数以上ならリストレイアウトを加える
                list_list.add(list_layout);
            }

            LogWrapper.i(LOG_TAG, "layoutCount : " + layoutCount);
        }

        // スポットリストレイアウト
        LinearLayout photoframeListView = (LinearLayout)view.findViewById(R.id.photoframe_list_list_view);

        // Rows are appended top to bottom in the order of mPhotoframeList.
        for (int i = 0; i < list_list.size(); ++i) {
            photoframeListView.addView(list_list.get(i));
            LogWrapper.i(LOG_TAG, "i : " + i);
        }

        return true;
    }
    
    /**
     * Re-reads the frame list from the activity and applies the icon rules again to the existing
     * cells, matched by index. The list must not be longer than cell_list, or get(i) throws.
     * Unlike the initial build, GPS status 1 sets gps_lock explicitly, so a cell that earlier
     * switched to gps_unlock goes back to the lock image.
     */
    public void resetStateInfo() {
    	
    	// 再セット
        PhotoframeListActivity pflActivity = (PhotoframeListActivity)getActivity();
    	
        this.mPhotoframeList = pflActivity.getPhothoframeList();

        if (this.mPhotoframeList != null) {
        
            for (int i = 0; i < this.mPhotoframeList.size(); ++i) {
                ImageView imageGpsStatus = (ImageView)cell_list.get(i).findViewById(R.id.photoframe_cell_gps_status);

                int lockType = this.mPhotoframeList.get(i).getLockType();
    
                LogWrapper.i(LOG_TAG, "frame [ " + this.mPhotoframeList.get(i).getPhotoframeName() + " ] lockType [ " + lockType + " ]");
    
                if ((lockType == 1) || (lockType == 3))  {
    	        	PhotoframeStateBean state = this.mPhotoframeList.get(i).getState();
    	        	if (state.getUserStatus() == 0) {
    	        		if (state.getGPSStatus() == 1) {
    	        			imageGpsStatus.setImageResource(R.drawable.gps_lock);
    	            		imageGpsStatus.setVisibility(View.VISIBLE);
    	        		} else if(state.getGPSStatus() == 2) {
    	        			//閾値外ロック画像の表示変更
    	        			imageGpsStatus.setImageResource(R.drawable.gps_unlock);
    	            		imageGpsStatus.setVisibility(View.VISIBLE);	        			
    	        		} else {
    	            		imageGpsStatus.setVisibility(View.INVISIBLE);	        			
    	        		}
    	        	} else if(state.getUserStatus() == 1) {
                		imageGpsStatus.setVisibility(View.INVISIBLE);
    	        	}
                } else {
            		imageGpsStatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    
    private void createPhotoframeImage() {

        PhotoframeListActivity main = (PhotoframeListActivity) getActivity();
        
        // The activity's loader produces the thumbnails; this fragment only receives them through
        // setPhotoframeImage.
        main.startLoader();
    }
    
    
    /**
     * count is the frame's position in cell_list; invalidate makes the view redraw with the new
     * bitmap.
     */
    public void setPhotoframeImage(int count, Bitmap image) {

        // フォトフレームの画像をロード
        CustomImageView civ = (CustomImageView) this.cell_list.get(count).findViewById(R.id.photoframe_cell_image);
        civ.setImageBitmap(image);
        civ.invalidate();
    }
    
    
    public void setPhotoframeImage(int count, String imagePath) {
        

        // 画像生成
        Bitmap image = UtilFile.getBitmap(imagePath, 300, 300);
        
        // フォトフレームの画像をロード
        if (image != null) {
	        CustomImageView civ = (CustomImageView) this.cell_list.get(count).findViewById(R.id.photoframe_cell_image);
	        civ.setImageBitmap(image);
	        civ.invalidate();
        }
    }

    
	private void setOnclickListener() {
    	
        // 戻るボタン
        ImageButton backButton = (ImageButton)getActivity().findViewById(R.id.photoframe_list_navigation_back);
        backButton.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {

		// Only the back button is handled; other views that use this listener do nothing.
		switch (v.getId()) {
			case R.id.photoframe_list_navigation_back:
				this.onBackPressed();
				break;
			default:
				break;
		}
	}

	
	@Override
	public void onBackPressed() {
        // Guarded by mButtonFlag so that the on-screen button and the system back key together
        // finish the activity only once until the next onResume.
        if (this.mButtonFlag == true) {
        	this.mButtonFlag = false;
            PhotoframeListActivity photoframeActivity = ((PhotoframeListActivity)getActivity());
            photoframeActivity.finishFragmentActivity();
        }
	}
}
