/*
 * Builds local paths for AR marker and media files and downloads a server file into such a path.
 * The path methods put each file in a folder for its content id under the app's files directory,
 * creating that folder as a side effect. Callers then pass the returned path and the download URL
 * to getFileFromServer. Each download stores its outcome in errorCode, which getErrorCode reads,
 * so the code should be read on the same instance right after its own download call.
 */
package jp.co.jaltavik.arwalker2.datasource.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.taskloader.ITaskErrorCode;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

/**
 * ARコンテンツファイル管理
 * <p>
 * Local files of the AR contents: markers under filesDir/Marker/&lt;contentId&gt;/ and media under
 * filesDir/Contents/&lt;contentId&gt;/ (the settings cache clear deletes these two folders). Only
 * the last segment of the given name or URL is used as the file name, so a download URL and the
 * bare file name map to the same file, and each content id has a folder of its own that can be
 * deleted as a whole.
 * </p>
 */
public class ARContentsFileManager {

	private static final String LOG_TAG = ARContentsFileManager.class.getSimpleName();

	/** マーカー保存ディレクトリ */
	private static final String MARKER_DIR = "Marker";

	/** コンテンツ保存ディレクトリ */
	private static final String CONTENTS_DIR = "Contents";

	/** 一時ファイル拡張子 */
	private static final String TMP_SUFFIX = ".tmp";

	/** 直近のダウンロードのエラーコード(ITaskErrorCode) */
	private int errorCode = ITaskErrorCode.SUCCESS;

	/**
	 * マーカーファイルのパスを作成する
	 * @param context コンテキスト
	 * @param contentId マーカーのコンテンツID
	 * @param name ファイル名またはURL
	 * @return ファイルパス
	 */
	public String createMarkerPath(Context context, String contentId, String name) {
		// Example: contentId "12" and a URL ending in "/m.png" give <filesDir>/Marker/12/m.png.
		return createPath(new File(new File(context.getFilesDir(), MARKER_DIR), contentId), name);
	}

	/**
	 * コンテンツファイルのパスを作成する
	 * @param context コンテキスト
	 * @param contentId メディアのコンテンツID
	 * @param name ファイル名またはURL
	 * @return ファイルパス
	 */
	public String createContentsPath(Context context, String contentId, String name) {
		return createPath(new File(new File(context.getFilesDir(), CONTENTS_DIR), contentId), name);
	}

	/**
	 * ディレクトリとファイル名(URLの最後の部分)からパスを作成する.
	 * The directory is created, because callers write to the path directly.
	 * @param dir ディレクトリ
	 * @param name ファイル名またはURL
	 * @return ファイルパス
	 */
	static String createPath(File dir, String name) {
		// A failed mkdirs is only logged. The path is still returned, so the later write to it
		// fails instead of this call.
		if (!dir.exists() && !dir.mkdirs()) {
			LogWrapper.e(LOG_TAG, "mkdirs failed : " + dir);
		}
		return new File(dir, new File(name).getName()).getAbsolutePath();
	}

	/**
	 * サーバーからファイルを取得する.
	 * The data is written to a temporary file first and then renamed, so localPath exists only
	 * when the whole file arrived; callers take an existing file as already downloaded.
	 * @param context コンテキスト
	 * @param url 取得先URL
	 * @param localPath 保存先パス
	 * @return 保存先パス. null on failure, with the reason in getErrorCode.
	 */
	public String getFileFromServer(Context context, String url, String localPath) {
		LogWrapper.d(LOG_TAG, "getFileFromServer : " + url + " -> " + localPath);
		// Reset first so that a failure from an earlier call is not reported for this one.
		errorCode = ITaskErrorCode.SUCCESS;

		byte[] data;
		try {
			data = ServerAccesser.getBytesFromHttp(context, url);
		} catch (ServerAccessTimeoutException e) {
			LogWrapper.e(LOG_TAG, e.toString());
			errorCode = ITaskErrorCode.TIMEOUT_ERROR;
			return null;
		} catch (ServerAccessErrorException e) {
			LogWrapper.e(LOG_TAG, e.toString());
			errorCode = ITaskErrorCode.DOWNLOAD_ERROR;
			return null;
		}
		// A null body without an exception is also counted as a download failure.
		if (data == null) {
			errorCode = ITaskErrorCode.DOWNLOAD_ERROR;
			return null;
		}

		File file = new File(localPath);
		// The temporary name is the downloading thread's own: two loaders may fetch the same file at
		// once (StampIdPic1Renderer and StampCodeActivity both load a newly detected spot's content),
		// and with one shared name the second rename fails and that loader hands on no path.
		File tmpFile = new File(localPath + "." + Thread.currentThread().getId() + TMP_SUFFIX);
		try {
			UtilFile.byteToFile(tmpFile.getAbsolutePath(), data);
			// renameTo reports failure by returning false rather than throwing, so the result is
			// checked and turned into an IOException; the catch below then removes the temporary
			// file.
			if (!tmpFile.renameTo(file)) {
				throw new IOException("rename failed : " + tmpFile);
			}
		} catch (IOException e) {
			LogWrapper.e(LOG_TAG, e.toString());
			tmpFile.delete();
			// ERROR marks a local write or rename failure, kept apart from TIMEOUT_ERROR and
			// DOWNLOAD_ERROR, which are used for network failures.
			errorCode = ITaskErrorCode.ERROR;
			return null;
		}
		return localPath;
	}

	/**
	 * 直近のダウンロードのエラーコードを取得する
	 * @return ITaskErrorCodeの値. SUCCESS (0) after a successful download.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
