/*
 * Reads the stored end-user id through the user info data helper and returns an empty string when
 * the helper has no record.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;

/**
 * ユーザー情報取得処理
 */
public class UserInfoFetcher {

	/**
	 * EnduserID取得処理
	 * @param _context Context
	 * @return 取得EndUserID
	 */
	public static String fetchEnduserID(Context _context) {
		// ユーザ情報ヘルパ生成
		UserInfoDataHelper helper = new UserInfoDataHelper(_context);

		// DBよりデータ取得
		UserInfoBean bean = helper.getData();
		// A missing record yields "" instead of null; otherwise the bean's stored value is
		// returned as is.
		return bean != null ? bean.getEnduserId() : "";
	}
}
