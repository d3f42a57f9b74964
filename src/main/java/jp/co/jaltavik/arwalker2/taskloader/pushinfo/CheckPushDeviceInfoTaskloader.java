/*
 * Task loader with id 601 that runs the push-info check online and exposes the outcome as its
 * value. The value is 0 when PushInfoUpdater attempted a post, 17 when nothing needed sending, and
 * 13 before processOnLine has run.
 */
package jp.co.jaltavik.arwalker2.taskloader.pushinfo;

import android.content.Context;

import jp.co.jaltavik.arwalker2.taskloader.UtilTaskloader;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class CheckPushDeviceInfoTaskloader extends UtilTaskloader{

	private static final String TAG = CheckPushDeviceInfoTaskloader.class.getSimpleName();
	
	private int mResult = 13;
	
	protected final int taskLoaderID = 601;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public CheckPushDeviceInfoTaskloader(Context context) {
		super(context);
		
		mContext = context;
	}
	
	@Override
	public int getTaskLoaderID() {
		return taskLoaderID;
	}

	@Override
	public Integer getValue() {
		return mResult;
	}

	@Override
	protected int processOnLine() {
		LogWrapper.d(TAG, "processOnLine Start");
		int ret = 13;
		
		// True means a post was attempted, not that the server accepted it.
		boolean isUpdated = PushInfoUpdater.checkPushInfoUpdate(mContext);
		if(isUpdated) {
			ret = 0;
		} else {
			ret = 17;
		}
		
		mResult = ret;
		
		LogWrapper.d(TAG, "processOnLine End("+Integer.toString(ret)+")");
		return ret;
	}
}
