/*
 * Shows the camera preview on a SurfaceView and passes each frame, with the display angle, to the
 * native AR library. surfaceCreated takes the shared camera from CameraHolder and registers
 * buffered preview callbacks. surfaceChanged then applies stabilization, antibanding, white
 * balance, focus mode and the size from prevSizeWidth and prevSizeHeight, queues five frame
 * buffers, starts the preview and starts focusing. onPreviewFrame hands each buffer back to the
 * camera after use, and surfaceDestroyed stops the preview and returns the camera to CameraHolder.
 */
package jp.co.jaltavik.arwalker2.ui.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * カメラ制御Surfaceクラス<BR>
 */
@SuppressWarnings("unused")
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * TAG
	 */
	private static final String TAG = CameraSurface.class.getSimpleName();

	/**
	 * Continuous Auto Focusが有効かどうか
	 */
	private boolean isContinuousAutoFocus = false;

	/**
	 * フォーカス処理中かどうか
	 */
	private boolean isAutoFocusing = true;

	/**
	 * カメラデバイスの変数
	 */
	private Camera mCameraDev;

	/**
	 * プレビューサイズ幅
	 */
	public int prevSizeWidth = 0;

	/**
	 * プレビューサイズ高さ
	 */
	public int prevSizeHeight = 0;

	/**
	 * カメラID
	 */
	private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * カメラ角度
	 */
	private int cameraDegree = 0;

	/**
	 * 自動フォーカスコールバック
	 */
	private final MyAutoFocusCallback mAutoFocusCallback = new MyAutoFocusCallback();

	/**
	 * 自動フォーカスコールバッククラス<BR>
	 */
	private final class MyAutoFocusCallback implements Camera.AutoFocusCallback {

		/**
		 * 自動フォーカス処理のコールバック処理<BR>
		 * @param success フォーカス処理が成功したかどうか
		 * @param camera カメラ
		 * @return なし<BR>
		 */
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		 	LogWrapper.d(TAG, "onAutoFocus("+success+")");
			// Clears the busy flag so the next doAutoFocus can start another pass; the flag starts
			// true, so doAutoFocus does nothing until surfaceChanged resets it.
			isAutoFocusing = false;
		}
	}

	/**
	 * コンストラクタ<BR>
	 * @param context Context<BR>
	 * @return なし<BR>
	 */
	public CameraSurface(Context context) {
		super(context);
		// SurfaceHolderの作成
		setSurfaceHolder();
	}

	/**
	 * コンストラクタ<BR>
	 * @param context Context<BR>
	 * @param attrs AttributeSet<BR>
	 * @return なし<BR>
	 */
	public CameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SurfaceHolderの作成
		setSurfaceHolder();
	}

	/**
	 * コンストラクタ<BR>
	 * @param context Context<BR>
	 * @param attrs AttributeSet<BR>
	 * @param defStyle defStyle<BR>
	 * @return なし<BR>
	 */
	public CameraSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// SurfaceHolderの作成
		setSurfaceHolder();
	}

	/**
	 * SurfaceHolderの作成<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
    private void setSurfaceHolder() {
		LogWrapper.d(TAG, "setSurfaceHolder");
        SurfaceHolder holder = getHolder();
        // Registers this view for surface lifecycle callbacks, which drive opening, configuring
        // and closing the camera.
        holder.addCallback(this);
    }

	/**
	 * SurfaceView生成時の初期化処理<BR>
	 * @param holder Surfaceホルダー<BR>
	 * @return なし<BR>
	 */
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogWrapper.d(TAG, "surfaceCreated");

		try {
			// If the open throws, mCameraDev keeps its previous value, normally null after
			// surfaceDestroyed, and the check below ends setup.
			mCameraDev = CameraHolder.instance().open(cameraId);
		} catch (CameraHardwareException e) {
			LogWrapper.e(TAG, e.toString(), e);
		}

		if (mCameraDev == null) {
			LogWrapper.e(TAG, "camera is null.");
			return;
		}

		try {
			mCameraDev.setPreviewDisplay(holder);
			// With-buffer delivery means frames arrive only in arrays queued by addCallbackBuffer,
			// which surfaceChanged supplies and onPreviewFrame recycles.
			mCameraDev.setPreviewCallbackWithBuffer(this);
		} catch (IOException e) {
			// The camera was opened above, so the count is 1 and release is allowed; clearing
			// mCameraDev makes the later callbacks skip the camera.
			CameraHolder.instance().release();
			mCameraDev = null;
			LogWrapper.e(TAG, e.toString(), e);
		}
	}

	/**
	 * SurfaceView解放時の処理<BR>
	 * @param holder Surfaceホルダー<BR>
	 * @return なし<BR>
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogWrapper.d(TAG, "surfaceDestroyed");
		if (mCameraDev != null) {
			LogWrapper.d(TAG, "Closing camera.");
			mCameraDev.stopPreview();
			// Detaches this view so no further frames are delivered once the camera is handed
			// back.
			mCameraDev.setPreviewCallback(null);
			CameraHolder.instance().release();
			mCameraDev = null;
		}
	}

	/**
	 * SurfaceChanged発生時の処理<BR>
	 * @param holder ホルダー<BR>
	 * @param format format<BR>
	 * @param w 幅<BR>
	 * @param h 高さ<BR>
	 * @return なし<BR>
	 */
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		LogWrapper.i(TAG, "Opening camera.");

		// When surfaceCreated got no camera, nothing is configured and no preview starts.
		if (mCameraDev == null){
			LogWrapper.w(TAG, "camera is null.");
		}else{
			// プレビューサイズの設定
			Camera.Parameters params = mCameraDev.getParameters();

			// 動画手ブレ補正S/Wを適用する
			if( params.isVideoStabilizationSupported() ){
				LogWrapper.d(TAG, "Video Stabilization Supported.");
				params.setVideoStabilization(true);
			}
			// The same params object keeps gathering settings, so each setParameters call also
			// reapplies the earlier changes.
			mCameraDev.setParameters(params);

			// 蛍光灯チラツキ軽減設定(アンチバンディング)
			List<String> supportedAntibandingList = params.getSupportedAntibanding();
			// getSupportedAntibanding may return null, hence the null check before contains.
			if( supportedAntibandingList != null &&
					supportedAntibandingList.contains(Camera.Parameters.ANTIBANDING_AUTO)){
				LogWrapper.d(TAG, "Auto AntiBainding Supported.");
				params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
			}
			mCameraDev.setParameters(params);

			// オートホワイトバランスの設定
			List<String> supportedWhiteBalanceList = params.getSupportedWhiteBalance();
			if( supportedWhiteBalanceList != null &&
					supportedWhiteBalanceList.contains(Camera.Parameters.WHITE_BALANCE_AUTO)){
				LogWrapper.d(TAG, "Auto WhiteBalance Supported.");
				params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
			mCameraDev.setParameters(params);

			// Android4.1以降、かつContinuous Picture Modeに対応する場合
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
					params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// Continuous-picture focus is chosen only on API 16 or later when the device lists
				// it; otherwise doAutoFocus runs one-shot focus passes.
				LogWrapper.d(TAG, "Continuous Auto Focus Supported.");
				params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				isContinuousAutoFocus = true;
			}

			// カメラのプレビューサイズを合わせる
			params.setPreviewSize(prevSizeWidth, prevSizeHeight);
			// Applies the focus mode and preview size together; prevSizeWidth and prevSizeHeight
			// are public and never set in this class, so they should hold a size the camera
			// supports, since setParameters rejects unsupported values.
			mCameraDev.setParameters(params);

			Configuration config = getResources().getConfiguration();
			// Portrait passes 0 and any other orientation passes 90 as the activity rotation; for
			// example, a back camera mounted at 90 gives 90 in portrait and 0 in landscape.
			if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
				cameraDegree = CameraUtil.getCameraOrientation(0 , cameraId);
			}else{
				cameraDegree = CameraUtil.getCameraOrientation(90 , cameraId);
			}

			LogWrapper.d(TAG, "Degree:"+cameraDegree);

			// The same angle goes with every frame to the native library in onPreviewFrame.
			mCameraDev.setDisplayOrientation(cameraDegree);

			int pixelformat  = params.getPreviewFormat();
			PixelFormat pixelinfo = new PixelFormat();
			PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);

			// Bytes in one frame; for example, 1280x720 at 12 bits per pixel gives 1280*720*12/8 =
			// 1382400.
			int bufSize = prevSizeWidth * prevSizeHeight * pixelinfo.bitsPerPixel / 8;
			// Several queued buffers let the camera fill new frames while earlier ones are
			// processed; with none queued, frames are dropped.
			for( int i = 0; i < 5; i++ ){
				mCameraDev.addCallbackBuffer( new byte[bufSize] );
			}

			// プレビュー開始
			mCameraDev.startPreview();

			// Clears the initial busy flag so this first doAutoFocus call really starts focusing.
			isAutoFocusing = false;
			doAutoFocus();
		}
	}

	/**
	 * PreviewCallBack処理<BR>
	 * @param data ビデオフレーム<BR>
	 * @param cam カメラ<BR>
	 * @return なし<BR>
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if( data == null ){
			LogWrapper.w(TAG,"data is NULL.");
		}else{
			// Passes the frame with the display angle computed in surfaceChanged.
			BizArNativeLib.nativeVideoFrame(data, cameraDegree);
		}
		LogWrapper.d(TAG, "onPreviewFrame END");
		// Puts the array back in the camera's queue for refilling; without this the five buffers
		// run out and frames stop arriving.
		cam.addCallbackBuffer(data);
	}

	/* ==================================================
	 * オートフォーカス
	================================================== */
	/**
	 * オートフォーカス処理<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	public synchronized void doAutoFocus() {
		LogWrapper.d(TAG, "doAutoFocus(" + isAutoFocusing + ")");
		// カメラがあり、AFがかかっていない場合
		if(mCameraDev != null && !isAutoFocusing) {
			// Set before the request so overlapping calls are ignored until a callback or a
			// failure clears it.
			isAutoFocusing = true;
			try {
				// In continuous mode autoFocus locks focus, so the callback cancels it to let
				// continuous focusing resume; otherwise any running pass is cancelled before a new
				// one-shot pass.
				if (isContinuousAutoFocus) {
					// Continuous Auto Focusが有効なら再度Focusを合わせる
					mCameraDev.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							LogWrapper.d(TAG, "focus(" + success + ")");
							isAutoFocusing = false;
							// Focusが合ったらautoFocusを自動的にキャンセル
							camera.cancelAutoFocus();
						}
					});
				} else {
					// AutoFocusを開始
					mCameraDev.cancelAutoFocus();
					mCameraDev.autoFocus(mAutoFocusCallback);
				}
			} catch (Exception e) {
				LogWrapper.w(TAG, e.toString(), e);
				// A failed request clears the flag so later calls can try again.
				isAutoFocusing = false;
			}
		}
	}

	/**
	 * 自動フォーカスをキャンセルする<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	public synchronized void cancelAutoFocus() {
		LogWrapper.d(TAG, "cancelAutoFocus");
		if(mCameraDev != null) {
			mCameraDev.cancelAutoFocus();
			// Cleared here directly because the cancelled pass is abandoned.
			isAutoFocusing = false;
		}
	}

	/**
	 * カメラのシャッタ効果音を鳴らす<BR>
	 * @param なし<BR>
	 * @return なし<BR>
	 */
	public void takePictureSoundOnly() {

		// The image is discarded; takePicture stops the preview, so the JPEG callback restarts it.
		if(mCameraDev != null) {
			// シャッタON
			mCameraDev.takePicture(new Camera.ShutterCallback()
			{
				@Override
				public void onShutter() {
					LogWrapper.v(TAG, "<- Camera onShutter ->");
				}
			}
			, null		// 未圧縮時呼び出し
			, null		// ポストビュー時呼び出し
			, new Camera.PictureCallback()			// JPEG時呼び出し
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					LogWrapper.v(TAG, "<- Camera onPictureTaken jpeg ->");

					camera.startPreview();
				}
			});
			LogWrapper.d(TAG, "<- Camera.takePicture ->");
		}
	}
}
