/*
 * Shares one Camera device across the app, with an open count that stays at 0 or 1. open creates
 * the device when the count is zero and cancels any pending delayed release. release lowers the
 * count, stops the preview and calls releaseCamera. Within three seconds of keep, releaseCamera
 * does not free the device but posts a delayed message to a background HandlerThread, whose
 * handler frees it only if nothing reopened it. All state is guarded by the holder's monitor,
 * which the synchronized methods and the handler share.
 */
package jp.co.jaltavik.arwalker2.ui.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * カメラをオープン・リリースする<BR>
 */
public class CameraHolder {

	/**
	 * TAG
	 */
	private static final String TAG = CameraHolder.class.getSimpleName();

	private static final int RELEASE_CAMERA = 1;

	/**
	 * Created when the class loads, so the background HandlerThread starts on first use of
	 * CameraHolder.
	 */
	private static final CameraHolder holder = new CameraHolder();

	private Camera mCamera = null;

	/**
	 * Wall-clock time in ms before which releaseCamera defers freeing the device; 0 means no
	 * deferral, and every successful open resets it.
	 */
	private long mKeepBeforeTime = 0;

	private Handler mHandler = null;

	/**
	 * Kept at 0 or 1 by the asserts; opening again while at 1 returns the same camera without
	 * raising the count.
	 */
	private int mOpenCnt = 0;

	private class MyHandler extends Handler {

		MyHandler(Looper looper){
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASE_CAMERA:
				// Takes the holder's lock so this check cannot interleave with open or release,
				// and re-checks the count in case an open ran after the message was posted.
				synchronized (CameraHolder.this) {
					if( mOpenCnt == 0 ){
						releaseCamera();
					}
				}
				break;
			}
		}
	}

	/**
	 * CameraHolderクラス<BR>
	 * @param なし<BR>
	 */
	private CameraHolder() {
		HandlerThread ht = new HandlerThread("CameraHolder");
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
	}

	/**
	 * CameraHolderのインスタンスを取得する<BR>
	 * @param なし<BR>
	 * @return CameraHolderクラス<BR>
	 */
	public static CameraHolder instance() {
		return holder;
	}

	/**
	 * カメラをオープンする<BR>
	 * @param なし<BR>
	 * @return Cameraクラス<BR>
	 * @throws CameraHardwareException 例外<BR>
	 */
	public synchronized Camera open()throws CameraHardwareException  {

		LogWrapper.d(TAG,"open");

		CameraUtil.Assert( (mOpenCnt == 0) || (mOpenCnt == 1) );

		if( mOpenCnt == 1 ){
			if( mCamera != null ){
				LogWrapper.w(TAG,"Camera already opened.");
			}else{
				LogWrapper.w(TAG,"Camera already opened. but Carera is null.");
				// Drops the stale count so the block below opens a fresh device.
				mOpenCnt--;
			}
		}

		if( mOpenCnt == 0 ){
			if( mCamera == null ){
				try{
					mCamera = Camera.open();
				}catch(RuntimeException e){
					LogWrapper.e(TAG,"fail to connect Camera.", e);
					throw new CameraHardwareException(e);
				}
			}else{
				LogWrapper.w(TAG, "camera already opened.");
			}
			mOpenCnt++;
		}

		// Cancels any release scheduled by releaseCamera and clears the keep window, so the camera
		// just returned is not freed under the caller.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;

		return mCamera;
	}

	/**
	 * カメラをオープンする<BR>
	 * @param cameraId CAMERA_FACING_FRONT:前方カメラ
	 *        またはCAMERA_FACING_BACK：背面カメラを指定する<BR>
	 * @return Cameraクラス<BR>
	 * @throws CameraHardwareException 例外<BR>
	 */
	public synchronized Camera open(int cameraId)throws CameraHardwareException  {

		LogWrapper.d(TAG,"open");

		CameraUtil.Assert( (mOpenCnt == 0) || (mOpenCnt == 1) );

		if( mOpenCnt == 1 ){
			if( mCamera != null ){
				LogWrapper.w(TAG,"Camera already opened.");
			}else{
				LogWrapper.w(TAG,"Camera already opened. but Carera is null.");
				mOpenCnt--;
			}
		}

		if( mOpenCnt == 0 ){
			if( mCamera == null ){
				try{
					mCamera = Camera.open(cameraId);
				}catch(RuntimeException e){
					LogWrapper.e(TAG,"fail to connect Camera.", e);
					throw new CameraHardwareException(e);
				}
			}else{
				LogWrapper.w(TAG, "camera already opened.");
			}
			mOpenCnt++;
		}

		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;

		return mCamera;
	}

	/**
	 * カメラをオープンする<BR>
	 * @param なし<BR>
	 * @return カメラ<BR>
	 */
	public synchronized Camera tryOpen(){

		Camera camera = null;

		LogWrapper.d(TAG,"tryOpen");

		try{
			// Opens only from the closed state; when already open this returns null rather than
			// the shared camera, and a failed open is logged and also yields null.
			if( mOpenCnt == 0 ){
				camera = open();
			}
		}catch(CameraHardwareException e){
			LogWrapper.e(TAG,e.toString(),e);
		}

		return camera;
	}

	/**
	 * カメラをリリースする<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	public synchronized void release() {

		LogWrapper.d(TAG,"release");

		CameraUtil.Assert(mOpenCnt==1);

		// Lowered before releaseCamera, whose assert requires a count of 0.
		mOpenCnt--;

		mCamera.stopPreview();

		releaseCamera();
	}

	/**
	 * カメラをリリースする<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	private synchronized void releaseCamera(){

		LogWrapper.d(TAG,"releaseCamera");

		CameraUtil.Assert( mOpenCnt==0 );
		CameraUtil.Assert( mCamera != null );

		long now = System.currentTimeMillis();

		// Example: keep at time T and release at T+1000 give a delay of 2000 ms; the handler then
		// calls this again and frees the device.
		if (now < mKeepBeforeTime) {
			mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
		} else {
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * カメラをキープする<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	public synchronized void keep() {

		CameraUtil.Assert( (mOpenCnt==1) || (mOpenCnt == 0) );

		// Starts a 3000 ms window during which a release only schedules the free instead of doing
		// it.
		mKeepBeforeTime = System.currentTimeMillis()+3000;
	}
}
