/*
 * Fetches the spot-category JSON for the current end user from a URL built by
 * TaskRequestUrlFactory and returns it as a string.
 */
package jp.co.jaltavik.arwalker2.taskloader.SpotCategoryManager;

import android.content.Context;
import android.text.TextUtils;

import jp.co.jaltavik.arwalker2.taskloader.JsonDownloader;
import jp.co.jaltavik.arwalker2.taskloader.TaskRequestUrlFactory;
import jp.co.jaltavik.arwalker2.taskloader.UserInfoFetcher;

public class SpotCategoryDownloader {

    private static final String LOG_TAG = SpotCategoryDownloader.class.getSimpleName();

    /**
     * スポットカテゴリ情報の取得
     * @param _context
     * @return
     */
    //スポットカテゴリデータの取得
    public static String downloadSpotCatogoryJson(Context _context){

        String url = TaskRequestUrlFactory.createUrlGetSpotCategory(_context, UserInfoFetcher.fetchEnduserID(_context));
        String jsonString = "";
        String result = JsonDownloader.downloadJsonString(_context, url);
        // TextUtils.isEmpty treats null as empty, so callers get an empty string rather than null
        // when the download yields nothing.
        if (!TextUtils.isEmpty(result)) {
            jsonString = result;
        }

        return jsonString;
    }
}
