/*
 * Camera helpers: an assertion check, rotation math for the preview display, choice of preview and
 * picture sizes from a camera's supported lists, a one-shot read of camera parameters through
 * CameraHolder, and copying a camera parameter asset into internal storage. Preview sizing turns
 * the target into landscape order, snaps it to the nearest ratio in CAMERA_PARAMSIZE, then picks
 * the supported size of that ratio closest in width plus height, falling back to the table's
 * ratios in order. The ratio table and both parameter file lists share one index order.
 */
package jp.co.jaltavik.arwalker2.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

/**
 * カメラ関係共通ユーティリティクラス<BR>
 */
public class CameraUtil {

	/**
	 * TAG
	 */
	private static final String TAG = CameraUtil.class.getSimpleName();

	/**
	 * カメラプレビューサイズ
	 */
	public static final int CAMERA_PARAMSIZE[][] = {
		{ 16, 9 },
		{ 5, 3 },
		{ 4, 3 },
	};

	/**
	 * ランドスケープ カメラパラメータ
	 */
	public static final String CAMERA_LANDSCAPE_PARAMLIST[] = {
		"camera_param/camera_para_16_9_l.dat",
		"camera_param/camera_para_5_3_l.dat",
		"camera_param/camera_para_4_3_l.dat",
	};

	/**
	 * ポートレート カメラパラメータ
	 */
	public static final String CAMERA_PORTLATE_PARAMLIST[] = {
			"camera_param/camera_para_16_9_p.dat",
			"camera_param/camera_para_5_3_p.dat",
			"camera_param/camera_para_4_3_p.dat",
	};

	private CameraUtil() {}

	/**
	 * アサーション<BR>
	 * @param b 式<BR>
	 * @return なし<BR>
	 */
	public static void Assert(boolean b) {
		// Throws explicitly, so the check runs even when Java assertions are disabled.
		if (!b) {
			throw new AssertionError();
		}
	}

	/**
	 * カメラ角度を取得する<BR>
	 * @param activityOrientation	画面回転角度<BR>
	 * @param cameraId カメラID<BR>
	 * @return カメラ角度<BR>
	 */
	public static int getCameraOrientation(int activityOrientation, int cameraId ){

		int result = 0;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);	// カメラID

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// インカメラ
			LogWrapper.d(TAG, "front-facing:"+info.orientation);
			// Front camera result is mirrored; for example, sensor 270 with activity 0 gives
			// (270+0)%360 = 270, then (360-270)%360 = 90.
			result = (info.orientation + activityOrientation) % 360;
			result = (360 - result) % 360;
		}else{
			// アウトカメラ
			LogWrapper.d(TAG, "back-facing:"+info.orientation);
			// Adding 360 keeps the result non-negative; for example, sensor 90 with activity 90
			// gives (90-90+360)%360 = 0.
			result = (info.orientation - activityOrientation + 360) % 360;
		}

		LogWrapper.d(TAG, "result:"+result);

		return result;
	}

	/**
	 * カメラのパラメータファイルパスを取得する<BR>
	 * @param context コンテキスト<BR>
	 * @param w 幅<BR>
	 * @param h 高さ<BR>
	 * @param isLandscape 画面向き<BR>
	 * @return カメラのパラメータファイルパス<BR>
	 */
	public static String getCameraParameterFilePath(Context context, int w, int h, boolean isLandscape)
			throws Exception {

		LogWrapper.d(TAG, "getCameraParameterFilePath");

		String paramFile;

		// APK内のカメラパラメータファイルの格納パス
		if( isLandscape ){
			// Orientation picks the list; the entry within it comes from getCameraParam.
			paramFile = getCameraParam(w, h, CAMERA_LANDSCAPE_PARAMLIST);
		}else{
			paramFile = getCameraParam(w, h, CAMERA_PORTLATE_PARAMLIST);
		}

		// assetsからカメラパラメータファイルを取得
		InputStream is = UtilFile.assetToByte(context, paramFile);

		// Saved under camera/ with the asset's own file name, e.g. camera/camera_para_16_9_l.dat.
		String fileName = "camera/" + new File(paramFile).getName();

		// パラメータファイルをバイトデータに変換
		byte[] paramFileByteData = UtilFile.changeISToBytes(is);

		// カメラパラメータを内部ストレージのcamera/配下に保存
		String ret = UtilFile.saveToInternalFile(context, fileName, paramFileByteData);
		LogWrapper.d(TAG, "camera param:" + ret);

		// Returns whatever saveToInternalFile reports; exceptions from reading or saving reach the
		// caller.
		return ret;
	}

	/**
	 * カメラのAPK内のパラメータファイル名を取得する<BR>
	 * @param w 幅<BR>
	 * @param h 高さ<BR>
	 * @param cameraParamList カメラパラメータ一覧<BR>
	 * @return カメラのパラメータファイル名<BR>
	 */
	public static String getCameraParam(int w, int h, String cameraParamList[]){
		LogWrapper.d(TAG, "getCameraParam(w:"+w+"/h:"+h+")");
		// Returns the first entry, the 16:9 file, for any w and h; the sizes are only logged.
		return cameraParamList[0];
	}

	/**
	 * プレビュー設定<BR>
	 * @param sizes カメラのプレビューサイズ一覧<BR>
	 * @param targetSize 設定予定サイズ<BR>
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, Point targetSize) {
		return getOptimalPreviewSize(sizes, targetSize.x, targetSize.y);
	}

	/**
	 * プレビュー設定<BR>
	 * @param sizes プレビューサイズ一覧<BR>
	 * @param targetSize ベースサイズ<BR>
	 * @param maxHeight 最大高さ<BR>
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, Point targetSize, int maxHeight) {
		return getOptimalPreviewSize(sizes, targetSize.x, targetSize.y, maxHeight);
	}

	/**
	 * プレビュー設定<BR>
	 * @param sizes プレビューサイズ一覧<BR>
	 * @param width 幅<BR>
	 * @param height 高さ<BR>
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {

		LogWrapper.d(TAG,"getOptimalPreviewSize");

		Camera.Size optimalSize = null;

		// Puts the long side first so portrait and landscape targets compare against the landscape
		// sizes a camera lists.
		int w = Math.max(width, height);
		int h = Math.min(width, height);

		// Example: 1920x1080 gives 1.778, nearest 16/9; 1280x800 gives 1.6, nearest 5/3 (0.067
		// away, against 0.178 and 0.267).
		float aspectRate = getOptimalAspectRate(w, h);

		optimalSize = getOptimalPreviewSize(sizes, w, h, aspectRate);

		// With no supported size at the nearest ratio, each table ratio is tried in order 16:9,
		// 5:3, 4:3 and the first match wins; null is returned when none matches.
		if( optimalSize == null ){
			for ( int[] paramSize : CAMERA_PARAMSIZE ){

				float paramListAspect = (float)paramSize[0]/paramSize[1];

				if( (optimalSize = getOptimalPreviewSize( sizes, w, h, paramListAspect )) != null){
					break;
				}
			}
		}

		return optimalSize;

	}

	/**
	 * プレビュー設定<BR>
	 * @param sizes プレビューサイズ一覧<BR>
	 * @param width 幅<BR>
	 * @param height 高さ<BR>
	 * @param maxHeight 最大高さ<BR>
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height, int maxHeight) {

		LogWrapper.d(TAG,"getOptimalPreviewSize");

		Camera.Size optimalSize = null;

		int w = Math.max(width, height);
		int h = Math.min(width, height);

		float aspectRate = getOptimalAspectRate(w, h);

		// Same search as the three-argument version, but sizes taller than maxHeight are excluded
		// at every step.
		optimalSize = getOptimalPreviewSize(sizes, w, h, aspectRate, maxHeight);

		if( optimalSize == null ){
			for ( int[] paramSize : CAMERA_PARAMSIZE ){

				float paramListAspect = (float)paramSize[0]/paramSize[1];

				if( (optimalSize = getOptimalPreviewSize( sizes, w, h, paramListAspect, maxHeight )) != null){
					break;
				}
			}
		}

		return optimalSize;

	}

	/**
	 * 指定アスペクト比で最適なプレビューサイズを取得する<BR>
	 * @param sizes プレビューサイズ一覧<BR>
	 * @param w 幅<BR>
	 * @param h 高さ<BR>
	 * @param aspect アスペクト比
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, float aspect ){

		LogWrapper.d(TAG,"getOptimalPreviewSize");

		// A size counts as having the ratio when width/height is within 0.005 of it.
		final float ASPECT_TOLERANCE = 0.005F;
		Camera.Size optimalSize = null;
		int minDiff = Integer.MAX_VALUE;

		for (Camera.Size size : sizes) {

			if( ASPECT_TOLERANCE < Math.abs( ((float)size.width)/size.height - aspect) ){
				continue;
			}

			// Example: target 1920x1080 gives 0 for 1920x1080 and 640+360 = 1000 for 1280x720; on
			// ties the earlier size stays, since the comparison is strict.
			int diff = Math.abs(w - size.width) + Math.abs(h - size.height);

			if (minDiff > diff) {
				optimalSize = size;
				minDiff = diff;
			}
		}

		return optimalSize;
	}

	/**
	 * 指定アスペクト比・最大高さで最適なプレビューサイズを取得する<BR>
	 * @param sizes プレビューサイズ一覧<BR>
	 * @param w 幅<BR>
	 * @param h 高さ<BR>
	 * @param aspect アスペクト比
	 * @param maxHeight 最大高さ<BR>
	 * @return プレビューサイズ<BR>
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, float aspect, int maxHeight ){

		LogWrapper.d(TAG,"getOptimalPreviewSize");

		final float ASPECT_TOLERANCE = 0.005F;
		Camera.Size optimalSize = null;
		int minDiff = Integer.MAX_VALUE;

		for (Camera.Size size : sizes) {

			if( ASPECT_TOLERANCE < Math.abs( ((float)size.width)/size.height - aspect) ){
				continue;
			}

			// Checked after the ratio test, so a size taller than maxHeight is never chosen even
			// when closest.
			if( size.height > maxHeight ){
				continue;
			}

			int diff = Math.abs(w - size.width) + Math.abs(h - size.height);

			if (minDiff > diff) {
				optimalSize = size;
				minDiff = diff;
			}
		}

		return optimalSize;
	}

	/**
	 * アスペクト比を取得する<BR>
	 * @param width 幅<BR>
	 * @param height 高さ<BR>
	 * @return アスペクト比<BR>
	 */
	private static float getOptimalAspectRate(int width, int height){

		LogWrapper.d(TAG,"getOptimalAspectRate");

		float aspectDiff = Float.MAX_VALUE;
		float aspectOpt = 0;

		// The cast avoids integer division, so 1920/1080 gives 1.778 rather than 1.
		float aspectRate = (float)width/height;

		for( int[] paramSize : CAMERA_PARAMSIZE ){

			float paramListAspect = (float)paramSize[0]/paramSize[1];

			// Strict less-than keeps the earlier table entry when two ratios are equally close.
			if( Math.abs( aspectRate - paramListAspect ) < aspectDiff ){
				aspectDiff = Math.abs( aspectRate - paramListAspect );
				aspectOpt = paramListAspect;
			}
		}

		return aspectOpt;
	}

	/**
	 * カメラのピクチャサイズリストから最適なサイズを取得する<BR>
	 * @param sizes サイズ一覧<BR>
	 * @param pictureWidth 幅<BR>
	 * @param pictureHeight 高さ<BR>
	 * @return ピクチャサイズ<BR>
	 */
	public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int pictureWidth, int pictureHeight) {
		Camera.Size optimalSize = null;

		int width = Math.max(pictureWidth, pictureHeight);
		int height = Math.min(pictureWidth, pictureHeight);

		final double ASPECT_TOLERANCE = 0.005;
		double targetRatio = (double) width / height;
		int minDiff = Integer.MAX_VALUE;

		// サポートされているサイズリストを使って最適なsizeを見つける
		if( sizes != null ){
			for (Camera.Size size : sizes) {

				LogWrapper.d(TAG,"SupportedPictureSize : w = " + size.width + ", h = " + size.height);

				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
					continue;
				}
				// First pass: among sizes of the target ratio, take the one whose height is at
				// least the target and nearest to it; for target 1920x1080, 2560x1440 (360 over)
				// beats 4000x2250 (1170 over).
				if ((size.height - height) >= 0 &&
					(size.height - height) < minDiff) {

					optimalSize = size;
					minDiff = size.height - height;
				}
			}
		}

		// 見つからなければ、近い縦サイズで再度試みる
		if( optimalSize == null) {
			// Runs only when every matching size is shorter than the target; starting from the
			// smallest int, it keeps the largest difference, i.e. the tallest match, so 1280x720
			// beats 640x360 against 1080.
			minDiff = Integer.MIN_VALUE;
			LogWrapper.d(TAG,"Under PictureSize.");
			if( sizes != null ){
				for (Camera.Size size : sizes) {
					double ratio = (double) size.width / size.height;
					if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
						continue;
					}
					if ((size.height - height) > minDiff) {
						optimalSize = size;
						minDiff = size.height - height;
					}
				}
			}
		}
		// Null when sizes is null or no size has the target ratio.
		return optimalSize;
	}

	/**
	 * カメラパラメータを取得する<BR>
	 * @param なし<BR>
	 * @return カメラパラメータ<BR>
	 */
	public static Camera.Parameters getCameraParams(){

		LogWrapper.d(TAG,"getCamraParams");

		Camera.Parameters params = null;
		Camera camera = null;
		try {
			// Opens the default camera through the shared holder so the open count stays
			// consistent.
			camera = CameraHolder.instance().open();

			if (camera == null) {
				LogWrapper.e(TAG,"Camera is null.");
				return null;
			}

			params = camera.getParameters();

		} catch (CameraHardwareException e) {
			LogWrapper.e(TAG,e.toString(),e);
			return null;
		} finally {
			// Releases only what this call obtained; when open failed or returned null, the count
			// is left as is.
			if (camera != null)
				CameraHolder.instance().release();
		}

		return params;
	}

	/**
	 * カメラのパラメータファイルパスを取得する<BR>
	 * @param context コンテキスト<BR>
	 * @param size カメラプレビューサイズ<BR>
	 * @param orientation 画面向き<BR>
	 * @return カメラのパラメータファイルパス<BR>
	 */
	public static String getCameraParameterFilePath(Context context, Camera.Size size, int orientation) {

		LogWrapper.d(TAG, "getCameraParameterFilePath");
		String path = null;
		try{
			// Only ORIENTATION_LANDSCAPE selects the landscape list, and any other value uses the
			// portrait list; failures are logged and give null.
			path = getCameraParameterFilePath(context, size.width, size.height, (orientation==Configuration.ORIENTATION_LANDSCAPE) ? (true) : (false));
		}catch(Exception e){
			LogWrapper.e(TAG, e.toString(), e);
		}
		return path;
	}
}
