/*
 * Stores photoframe groups, photoframes and their acquisition states through PhotoframeDataHelper,
 * and reads them back with each photoframe's state attached. setPhotoframeGroupData saves a group
 * when the helper reports that its stored copy is older. When asked, it also passes each member to
 * setPhotoframeData, which in turn calls setPhotoframeStateData; a false from any photoframe ends
 * the group save with false. The getters run the other way: getPhotoframeGroupData can fill each
 * group's list through getPhotoframeData, which looks up each frame's state by photoframe id.
 * Every public method builds its own helper from the stored Context, so the object holds no other
 * state.
 */
package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeStateBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class PhotoframeDataController
{
	private final static String LOG_TAG = PhotoframeDataController.class.getSimpleName();
	/**
	 * Context given to each PhotoframeDataHelper the methods create; it is kept for the object's
	 * lifetime.
	 */
	private Context mContext;
	
	public PhotoframeDataController(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Set photoframe group information
	 * 
	 * @param data : photoframe group data
	 * @param isGetPhotoframeData : photoframe group data flag (true : need get photoframe data)
	 * @return true : set success, false : set failure
	 */
	public boolean setPhotoframeGroupData(PhotoframeGroupBean data, boolean isGetPhotoframeData)
	{
		PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(mContext);
		boolean ret = false;
		

		// The do/while(false) block lets each failure break out to the single return of ret, which
		// becomes true only after every step inside has finished.
		do
		{
			if(data == null){
				break;
			}
			
			try{
				// isBeforeGroup compares the incoming update date with the stored group; only a
				// true result rewrites the group, but the member photoframes below are still
				// processed either way.
				boolean ischeck = pfHelper.isBeforeGroup(data.getUpdateDate(), data.getGroupId());
				
				if(ischeck){
					LogWrapper.i(LOG_TAG, "setPhotoframeGroupData update");
					pfHelper.setPhotoframeGroup(data);
				}else{
					LogWrapper.i(LOG_TAG, "setPhotoframeGroupData no update");
				}
				
				if(isGetPhotoframeData){
					// A null list ends with false, because break skips ret = true.
					if(data.getPhotoframeList() == null || data.getPhotoframeList().size() < 0){
						LogWrapper.i(LOG_TAG, "data.PhotoframeList() == null || data.PhotoframeList().size() < 0");
						break;
					}
					
					for(int i=0; i<data.getPhotoframeList().size();i++){
						boolean checkdata = setPhotoframeData(data.getPhotoframeList().get(i));
						// The first photoframe that fails returns false at once; earlier frames
						// stay saved and later ones are not attempted.
						if(!checkdata){
							return false;
						}
					}
					
				}
			}catch(Exception e){
				// Any exception from the helper also ends with false.
				break;
			}
			
			ret = true;
		}while(false);
		
		return ret;
	}
	
	/**
	 * Set photoframe information
	 * 
	 * @param data : photoframe data
	 * @return true : set success, false : set failure
	 */
	public boolean setPhotoframeData(PhotoframeBean data){
		
		boolean ret = false;
		LogWrapper.i(LOG_TAG, "setPhotoframeData start");
		PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(mContext);
		
		do{
			if(data == null){
				break;
			}
			
			try{
				// isBefore checks the stored row, keyed by group and photoframe id, against the
				// incoming update date.
				boolean ischeck = pfHelper.isBefore(data.getUpdateDate(), data.getGroupId(), data.getPhotoframeId());
				if(ischeck){
					LogWrapper.i(LOG_TAG, "setPhotoframeDataupdate");
					pfHelper.setPhotoframe(data);
				}else{//日付が一緒でも順番が変わっている事もあるので更新する
					pfHelper.updateDispOrder(data.getPhotoframeId(),data.getDispOrder());
					// Hidden flag 0 is written on this path only, together with the display order.
					pfHelper.setHiddenFlag(data.getGroupId(), data.getPhotoframeId(), 0);
					LogWrapper.i(LOG_TAG, "setPhotoframeData no update");
				}
				
				// The state is saved even when the photoframe row was unchanged, and the result of
				// this call alone decides the return value.
				boolean state = setPhotoframeStateData(data.getLockType(), data.getState());
				
				if(state){
					LogWrapper.i(LOG_TAG, "setPhotoframeData end");
					ret = true;
				}else{
					break;
				}
			}
			catch(Exception e){
				// The exception is logged and leaves ret false; the loop then ends because its
				// condition is false.
				LogWrapper.i(LOG_TAG, "setPhotoframeData Exception : " + e);
			}
		}while(false);
		
		return ret;
	}
	
	/**
	 * Set photoframe acquisition state information
	 * 
	 * @param lockType : Photoframe lock type
	 * @param state : Photoframe acquisition state data
	 * @return true : set success, false : set failure
	 */
	public boolean setPhotoframeStateData(int lockType, PhotoframeStateBean state){
		
		boolean ret = false;
		LogWrapper.i(LOG_TAG, "setPhotoframeStateData start");
		PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(mContext);
		PhotoframeStateBean dbState = new PhotoframeStateBean();
		do{
			
			// Lock types 0 to 3 map, per the log text, to none, GPS, point, and GPS plus point;
			// any other value returns false.
			if(lockType < 0 || lockType > 3){
				LogWrapper.i(LOG_TAG, "lockType error : " + lockType);
				break;
			}
			
			if(state == null){
				LogWrapper.i(LOG_TAG, "state is null.");
				break;
			}
					
			try{
				// The stored state is looked up by photoframe id only; null means the frame has no
				// state row yet.
				dbState = pfHelper.getPhotoframeStateDataFromId(state.getPhotoframeId());
				if(dbState == null){
					LogWrapper.i(LOG_TAG, "dbState is null.");
					
					// For a new row the statuses come only from the lock type, e.g. lockType 3
					// gives user 0, GPS 1, point 1; the caller's bean itself is changed and saved.
					if(lockType == 0){
						LogWrapper.i(LOG_TAG, "set state LOCK_TYPE_NON");
						state.setUserStatus(1);
						state.setGPSStatus(0);
						state.setPointStatus(0);
					}else if(lockType == 1){
						LogWrapper.i(LOG_TAG, "set state LOCK_TYPE_GPS");
						state.setUserStatus(0);
						state.setGPSStatus(1);
						state.setPointStatus(0);
					}else if(lockType == 2){
						LogWrapper.i(LOG_TAG, "set state LOCK_TYPE_POINT");
						state.setUserStatus(0);
						state.setGPSStatus(0);
						state.setPointStatus(1);
					}else if(lockType == 3){
						LogWrapper.i(LOG_TAG, "set state LOCK_TYPE_GPS_POINT");
						state.setUserStatus(0);
						state.setGPSStatus(1);
						state.setPointStatus(1);
					}
					
					pfHelper.setPhotoframeState(state);
				}else{
					// For an existing row, a change is applied only when isBeforeStateData reports
					// the stored copy as older; otherwise the method still ends with true.
					boolean ischeck = pfHelper.isBeforeStateData(state.getUpdateDate(), state.getGroupId(), state.getPhotoframeId());
					if(ischeck){
						LogWrapper.i(LOG_TAG, "update state");
						// User status 1 is treated as acquired, so the stored row is left as it is
						// and true is returned.
						if(dbState.getUserStatus() == 1){
							LogWrapper.i(LOG_TAG, "photoframe is acquired. do nothung here.");
							ret = true;
							break;
						}else if(dbState.getUserStatus() == 0){
							// Lock type 0 marks the stored row acquired and sets GPS status 1 or 2
							// to 0, and point status 1 to 0 with use point 0.
							if(lockType == 0){
								LogWrapper.i(LOG_TAG, "set state LOCK_TYPE_NON");
								dbState.setUserStatus(1);
								
								if(dbState.getGPSStatus() == 2){
									dbState.setGPSStatus(0);
								}
								if(dbState.getGPSStatus() == 1){
									dbState.setGPSStatus(0);
								}
								if(dbState.getPointStatus() == 1){
									dbState.setPointStatus(0);
									dbState.setUsePoint(0);
								}
							}else if(lockType == 1){
								// A GPS status of 0 becomes 1, and the second check then sees 1,
								// so point status and use point are reset to 0; a stored GPS
								// status of 2 leaves the points as they are.
								if(dbState.getGPSStatus() == 0){
									dbState.setGPSStatus(1);
								}
								if(dbState.getGPSStatus() == 1){
									dbState.setPointStatus(0);
									dbState.setUsePoint(0);
								}
							}else if(lockType == 2){
								// Point locks clear GPS status 1 and copy the incoming use point
								// whenever point status is 0 or 1, setting point status to 1 if it
								// was 0.
								if(dbState.getGPSStatus() == 1){
									dbState.setGPSStatus(0);
								}
								
								if(dbState.getPointStatus() == 0){
									dbState.setPointStatus(1);
									dbState.setUsePoint(state.getUsePoint());
								}else if(dbState.getPointStatus() == 1){
									dbState.setUsePoint(state.getUsePoint());
								}
							}else if(lockType == 3){
								// Same as the point case, except that GPS status 0 is raised to 1
								// and is never cleared.
								if(dbState.getGPSStatus() == 0){
									dbState.setGPSStatus(1);
								}
								
								if(dbState.getPointStatus() == 0){
									dbState.setPointStatus(1);
									dbState.setUsePoint(state.getUsePoint());
								}else if(dbState.getPointStatus() == 1){
									dbState.setUsePoint(state.getUsePoint());
								}
							}
							// Only the stored bean is saved here, so the incoming state
							// contributes nothing but its use point.
							pfHelper.setPhotoframeState(dbState);
							ret = true;
							break;
						}
					}else{
						LogWrapper.i(LOG_TAG, "no update state");
					}
				}
			}
			catch(Exception e){
				LogWrapper.i(LOG_TAG, "setPhotoframeStateData Exception : " + e);
				break;
			}

			// Reached after a new row is saved, when no update is needed, or when the stored user
			// status is neither 0 nor 1; each of these returns true.
			LogWrapper.i(LOG_TAG, "setPhotoframeStateData end");
			ret = true;
		}while(false);
		
		return ret;
	}
		
	/**
	 * Get photoframe group information (collection of photoframe information)
	 * 
	 * @param GroupId : photoframe group id
	 * @param isGetPhotoframeData : Photoframe group data flag(true : need get photoframe data)
	 * @return PhotoframeGroupData
	 * 
	 */
	public List<PhotoframeGroupBean> getPhotoframeGroupData(String GroupId, boolean isGetPhotoframeData){
		
		List<PhotoframeGroupBean> photoframeGroupData = new ArrayList<PhotoframeGroupBean>();
		PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(mContext);
		
		do{
			
			// A null id loads every group; otherwise only groups matching GroupId.
			if(GroupId == null){
				photoframeGroupData = pfHelper.getAllPhotoframeGroupList();
			}else{
				photoframeGroupData = pfHelper.getPhotoframeGroupList(GroupId);
			}
			
			// An empty or missing result is returned as null rather than as an empty list, so
			// callers must check for null.
			if(photoframeGroupData == null || photoframeGroupData.size() <= 0){
				LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
				photoframeGroupData = null;
				break;
			}
			
			if(isGetPhotoframeData){
				for(int i=0;i<photoframeGroupData.size();i++){
					String groupId = photoframeGroupData.get(i).getGroupId();
					// The list may be null when the group has no frames; it is stored on the group
					// as it is.
					List<PhotoframeBean> photoframeList = getPhotoframeData(groupId);
					if(photoframeList == null){
						LogWrapper.e(LOG_TAG, "photoframeState is nothing.");
					}
					photoframeGroupData.get(i).setPhotoframeList(photoframeList);
				}
			}
			
		}while(false);
		
		return photoframeGroupData;
	}

	/**
	 * Get photoframe information
	 * 
	 * @param GroupId : photoframe group id
	 * @return PhotoframeData
	 */
	public List<PhotoframeBean> getPhotoframeData(String GroupId){
		
		List<PhotoframeBean> mPhotoframeList = new ArrayList<PhotoframeBean>();
			PhotoframeDataHelper pfHelper = new PhotoframeDataHelper(mContext);
		
		do{
			// A null id loads every photoframe; otherwise only those of GroupId.
			if(GroupId == null){
				mPhotoframeList = pfHelper.getAllPhotoframeList();
			}else{
				mPhotoframeList = pfHelper.getPhotoframeList(GroupId);
			}
			
			// As with groups, no frames means a null return rather than an empty list.
			if(mPhotoframeList == null || mPhotoframeList.size() <= 0){
				LogWrapper.e(LOG_TAG, "photoframeData is nothing.");
				mPhotoframeList = null;
				break;
			}
			
			for(int i=0; i < mPhotoframeList.size(); i++){
				PhotoframeStateBean pfStateData = new PhotoframeStateBean();
				String frameId = mPhotoframeList.get(i).getPhotoframeId();
				// State is fetched per frame id; a missing state is attached as null instead of
				// the frame being skipped.
				pfStateData = pfHelper.getPhotoframeStateDataFromId(frameId);
				
				if(pfStateData == null){
					LogWrapper.e(LOG_TAG, "photoframeState is nothing.");
				}
				
				mPhotoframeList.get(i).setState(pfStateData);
			}
			
		}while(false);
		
		return mPhotoframeList;
	}
}
