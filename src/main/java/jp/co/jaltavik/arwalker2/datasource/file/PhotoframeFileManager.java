/*
 * Builds the local path of a photoframe image and downloads it, reusing ARContentsFileManager for
 * the last-segment naming, the folder creation and the temp-file download.
 */
package jp.co.jaltavik.arwalker2.datasource.file;

import android.content.Context;

import java.io.File;

/**
 * フォトフレームファイル管理
 * <p>
 * Local frame images under filesDir/Photoframe/&lt;groupId&gt;/&lt;photoframeId&gt;/, named by the
 * last segment of the image URL. The stored image path replaces the URL in the database after a
 * download, and both give the same path here.
 * </p>
 */
public class PhotoframeFileManager {

	/** フォトフレーム保存ディレクトリ */
	private static final String PHOTOFRAME_DIR = "Photoframe";

	/**
	 * フォトフレーム画像のパスを作成する
	 * @param context コンテキスト
	 * @param groupId グループID
	 * @param photoframeId フォトフレームID
	 * @param image 画像URLまたはパス
	 * @return ファイルパス
	 */
	public String createPhotoframePath(Context context, String groupId, String photoframeId, String image) {
		// Example: group "g1", frame "f2" and an image ending in "/frame.png" give
		// <filesDir>/Photoframe/g1/f2/frame.png.
		File dir = new File(new File(new File(context.getFilesDir(), PHOTOFRAME_DIR), groupId), photoframeId);
		return ARContentsFileManager.createPath(dir, image);
	}

	/**
	 * サーバーからファイルを取得する
	 * @param context コンテキスト
	 * @param url 取得先URL
	 * @param localPath 保存先パス
	 * @return 保存先パス. null on failure.
	 */
	public String getFileFromServer(Context context, String url, String localPath) {
		// A new manager is made for each call, so its error code cannot be reached here and
		// callers only see null on failure.
		return new ARContentsFileManager().getFileFromServer(context, url, localPath);
	}
}
