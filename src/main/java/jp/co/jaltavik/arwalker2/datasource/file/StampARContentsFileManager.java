/*
 * Adds a stamp rally folder layout to ARContentsFileManager and keeps its download and error-code
 * handling unchanged.
 */
package jp.co.jaltavik.arwalker2.datasource.file;

import android.content.Context;

import java.io.File;

/**
 * スタンプラリーARコンテンツファイル管理
 * <p>
 * Local files of the stamp rally AR contents, under
 * filesDir/StampContents/&lt;stamprallyId&gt;/&lt;id&gt;/, named by the last segment of the given
 * name or URL. Downloads and their error codes are those of ARContentsFileManager.
 * </p>
 */
public class StampARContentsFileManager extends ARContentsFileManager {

	/** スタンプラリーコンテンツ保存ディレクトリ */
	private static final String STAMP_CONTENTS_DIR = "StampContents";

	/**
	 * コンテンツファイルのパスを作成する
	 * @param context コンテキスト
	 * @param stamprallyId スタンプラリーID
	 * @param id スポットIDまたはコンテンツID (the two callers differ)
	 * @param name ファイル名またはURL
	 * @return ファイルパス
	 */
	public String createContentsPath(Context context, String stamprallyId, String id, String name) {
		// Example: rally "3", id "7" and name "x.mp4" give <filesDir>/StampContents/3/7/x.mp4.
		// This overload takes one more id than the inherited createContentsPath, so both remain
		// callable.
		File dir = new File(new File(new File(context.getFilesDir(), STAMP_CONTENTS_DIR), stamprallyId), id);
		return createPath(dir, name);
	}
}
