/*
 * Hosts the photoframe list screen for one group. It reads the group id from the intent extras,
 * loads the group and its photoframes through PhotoframeDataController, and adds a
 * PhotoframeListFragment that reads them back through the getters. Images are downloaded one frame
 * at a time: startLoader starts loader 0 for the frame at imageDLCount, and each successful
 * onLoadFinished passes the image path to the fragment and starts the next frame. Opening a
 * photoframe starts PhotoframeActivity for a result; on return, the states are reread from the
 * database into the cached list and the fragment is told to refresh.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.taskloader.PhotoframeImageDownloadTaskLoader;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class PhotoframeListActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode
{
	/**
	 * Extra key for the group id; movePhotoframePage writes the same literal key when it opens a
	 * frame.
	 */
	public final static String INTENT_GROUP_ID = "group_id";
	private final static String LOG_TAG = PhotoframeListActivity.class.getSimpleName();
	private FragmentManager manager;
	/**
	 * Starts empty, and initActivity stops early while it is empty.
	 */
	private String mGroupId = ""; // Group Id
	private PhotoframeGroupBean mGroupData = null;
	private List<PhotoframeBean> mPhotoframeList = null;
	private static final String BUNDLE_KEY_PHOTOFRAME_ID = "photoframeId";
	/**
	 * Holds the latest loader so that setPhotoframeImage can read its path after it finishes.
	 */
	private PhotoframeImageDownloadTaskLoader mPhotoframeImageDownloadTaskLoader = null;
	/**
	 * Index in mPhotoframeList of the frame whose image is being downloaded; reset to 0 on each
	 * resume.
	 */
	private int imageDLCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		LogWrapper.i(LOG_TAG, "onCreate");
		
	    setContentView(R.layout.activity_main);
	    
	    // The fragment's arguments come from a nested bundle extra, while initActivity reads the
	    // group id from the top-level extras.
	    Bundle bundle = getIntent().getBundleExtra("bundle");
	    
	    // Data is loaded synchronously here, before the fragment transaction below is committed.
	    initActivity();
	    
	    manager = getSupportFragmentManager();
	    
	    // Photoframe List Fragment
	    FragmentTransaction transaction = manager.beginTransaction();
	    PhotoframeListFragment sdf = new PhotoframeListFragment();
	    sdf.setArguments(bundle);
	    // On recreation the fragment manager restores the existing fragment, so a second one is
	    // not added and this new instance goes unused.
	    if (savedInstanceState == null) {
	        transaction.add(R.id.container, sdf, "photo_frame_list");
	    }
	    transaction.commit();
	    
	    LogWrapper.i(LOG_TAG, "onCreate is correct");
	}
	
	@Override
	protected void onResume()
	{
		LogWrapper.i(LOG_TAG, "onResume");
		super.onResume();
		// Resetting the count makes image downloads start again from the first frame after each
		// resume.
		imageDLCount = 0;
		// Re-arms the lock that movePhotoframePage clears, so only one frame can be opened per
		// visit.
		EventUtils.setEventLockedPhotoframeList(true);
	}
	
	@Override
	protected void onRestart()
	{
		LogWrapper.i(LOG_TAG, "onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogWrapper.i(LOG_TAG, "onActivityResult");
	    PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(this);
	    PhotoframeStateBean pfBean = null;
	    pfHelper.getAllPhotoframeStateList();
	    if (mPhotoframeList != null) {
	    	for(int i=0;i<mPhotoframeList.size();i++){
	    		// Each cached frame has its state reread by id, picking up changes made in
	    		// PhotoframeActivity, before the fragment is asked to reset its state display.
	    		pfBean = pfHelper.getPhotoframeStateDataFromId(mPhotoframeList.get(i).getPhotoframeId());
	    		mPhotoframeList.get(i).setState(pfBean);
	    	}
	    		
		    PhotoframeListFragment sdf = (PhotoframeListFragment)manager.findFragmentByTag("photo_frame_list");
		    if (sdf != null) {
		    	sdf.resetStateInfo();
		    }
	    }

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause()
	{
		LogWrapper.i(LOG_TAG, "onPause");
		super.onPause();
        // Destroying loader 0 stops the download chain; it resumes only through a later
        // startLoader call.
        getLoaderManager().destroyLoader(0);
	}
	
	@Override
	protected void onDestroy()
	{
		LogWrapper.i(LOG_TAG, "onDestroy");
		super.onDestroy();
	}
	
	public boolean initActivity(){
		
		boolean ret = false;
		
		analizeIntent();
		
		do{
			// Without a group id nothing is loaded, and both cached fields stay null.
			if(TextUtils.isEmpty(mGroupId) == true){
				LogWrapper.i(LOG_TAG, "GroupId is nothing");
				break;
			}

			PhotoframeDataController pfdController = new PhotoframeDataController(getApplicationContext());
			List<PhotoframeGroupBean> groupList = pfdController.getPhotoframeGroupData(mGroupId, false);
			
			if(groupList == null){
				LogWrapper.e(LOG_TAG, "photoframeGroupData is nothing.");
				break;
			}
			
			// Only the first matching group is kept.
			mGroupData = groupList.get(0);
			
			mPhotoframeList = pfdController.getPhotoframeData(mGroupId);
			
			if(mPhotoframeList == null){
				LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
				break;
			}
			
			if(mPhotoframeList.size() <= 0){
				break;
			}
			LogWrapper.i(LOG_TAG, "initActivity is correct");
			ret = true;
		}while(false);
		
		return ret;
	}
	
	public boolean analizeIntent(){
		boolean ret = false;
		Bundle extras = getIntent().getExtras();
		
		// With no extras, mGroupId keeps its empty default; with extras but no key, getString
		// gives null.
		if(extras != null){
			mGroupId = extras.getString(INTENT_GROUP_ID);
			LogWrapper.d(LOG_TAG, "GroupId : " + mGroupId);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * get group id
	 * @return group id
	 */
	public String getGroupId(){
		return mGroupId;
	}
	
	public PhotoframeGroupBean getGroupData(){
		return mGroupData;
	}
	
	public List<PhotoframeBean> getPhothoframeList(){
		return mPhotoframeList;
	}
	
	
	/**
	 * Finish Activity
	 */
	public void finishFragmentActivity()
	{
		finish();
		overridePendingTransition(R.anim.notmove, R.anim.slide_out_left);
	}
	
	public void startLoader(){
		LogWrapper.i(LOG_TAG, "startLoader imageDLCount : " + imageDLCount);
	    if(imageDLCount < 0){
		    LogWrapper.v(LOG_TAG, "count up.");
	    }else{
	    	
	    	// A download starts only while the index is inside the list; restartLoader replaces
	    	// any loader still running under id 0.
	    	if(mPhotoframeList.size() > imageDLCount){
			    String photoframeId = mPhotoframeList.get(imageDLCount).getPhotoframeId();
			    Bundle args = new Bundle();
			    args.putString(BUNDLE_KEY_PHOTOFRAME_ID, photoframeId);
		
			    getLoaderManager().restartLoader(0, args, this);	    		
	    	}
	    }
	}
	
	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args)
	{
		LogWrapper.d(LOG_TAG, "onCreateLoader");
	    String photoframeId = args.getString(BUNDLE_KEY_PHOTOFRAME_ID);
	    Loader loader = null;
	    // An empty id yields a null loader.
	    if(TextUtils.isEmpty(photoframeId) == true)
	    {
		    LogWrapper.v(LOG_TAG, "count up.");
	    }
	    else
	    {
	    	mPhotoframeImageDownloadTaskLoader = new PhotoframeImageDownloadTaskLoader(this, mGroupId);
	    	mPhotoframeImageDownloadTaskLoader.setPhotoframeId(photoframeId);
	    	loader = mPhotoframeImageDownloadTaskLoader;
		    if(loader != null)
		    {
		        // forceLoad is called so the download runs as soon as the loader is created.
		        loader.forceLoad();
		    }
		    LogWrapper.d(LOG_TAG, "onCreateLoader correct");
	    }
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer data)
	{
		LogWrapper.d(LOG_TAG, "onLoadFinished");
		// Result 0 means success; any other value shows the error dialog and ends the chain,
		// because imageDLCount is not advanced.
		if(data.intValue() == 0)
		{
			setPhotoframeImage();
		}
		else
		{
			failedDownloadDialog();
		}
	}
	
	private void failedDownloadDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LogWrapper.d(LOG_TAG, "onClick");
				dialog.dismiss();
				mPhotoframeImageDownloadTaskLoader = null;
			}
		};
		Bundle args = new Bundle();
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK, CustomDialogFragmentV4.ErrorType.ERROR_DOWNLOAD, listener);
        cgf.setArguments(args);
        cgf.show(getSupportFragmentManager(), "Dialog");
	}
	
	private void setPhotoframeImage(){
		
		String imagePath = mPhotoframeImageDownloadTaskLoader.getPath();
	    PhotoframeListFragment sdf = (PhotoframeListFragment)manager.findFragmentByTag("photo_frame_list");
		if(sdf != null){
		    // The fragment receives the image for the current index before the index advances,
		    // e.g. index 0 for the first frame.
		    sdf.setPhotoframeImage(imageDLCount, imagePath);
		}
	    
	    imageDLCount++;
	    // With 3 frames, counts 1 and 2 start the next download and count 3 ends the chain.
	    if(imageDLCount < mPhotoframeList.size()){
	    	startLoader();
	    }
	    LogWrapper.i(LOG_TAG, "setPhotoframeImage end");
	}

	@Override
	public void onLoaderReset(Loader<Integer> loader)
	{
		//NOP
	}
	
	public void movePhotoframePage(String groupId, String frameId) {
		// The flag set in onResume blocks repeated taps: the first call clears it and opens the
		// frame, and later calls do nothing until the next resume.
		if (EventUtils.isEventLockedPhotoframeList()) {
			EventUtils.setEventLockedPhotoframeList(false);
			LogWrapper.d(LOG_TAG, "movePhotoframePage");
			Intent i = new Intent(getApplicationContext(), PhotoframeActivity.class);
			i.putExtra("group_id", groupId);
			i.putExtra("frame_id", frameId);
			int requestCode = 0;
			// onActivityResult does not check this request code; it reloads the states for any
			// result.
			startActivityForResult(i, requestCode);
		    //  Photoframe Page - In
		    overridePendingTransition(R.anim.slide_in_bottom, R.anim.notmove);
		}
	}
	
	@Override
    public void onBackPressed() {
	    // Back handling is passed entirely to the fragment; super.onBackPressed is not called, so
	    // the activity's default back behaviour does not run here.
	    PhotoframeListFragment sdf = (PhotoframeListFragment)manager.findFragmentByTag("photo_frame_list");
		if(sdf != null){
		    sdf.onBackPressed();
		}
    }
}
