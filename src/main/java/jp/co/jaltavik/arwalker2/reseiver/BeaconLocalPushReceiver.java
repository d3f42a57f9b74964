/*
 * Turns a batch of ranged beacons into spot notifications. pushSpotMessage does nothing when the
 * "key_push_enabled" preference is false. Otherwise it skips beacons farther than 50 and those
 * notified within the last 12 hours, according to PushBeaconInfoDataHelper. For each remaining
 * beacon it starts one LocalPushMessageGetTask with the lowercased uuid, major and minor. Each
 * task fetches the message through BeaconPushMessageGetter in the background. On the main thread
 * it posts the message through PushContents as type 3 and records history, which starts that
 * beacon's 12-hour window. History is written only after a message arrives.
 */
package jp.co.jaltavik.arwalker2.reseiver;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.util.Collection;

import jp.co.jaltavik.arwalker2.datasource.bean.BeaconPushMessageInfo;
import jp.co.jaltavik.arwalker2.datasource.bean.PushHistoryBean;
import jp.co.jaltavik.arwalker2.datasource.bean.PushInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PushBeaconInfoDataHelper;
import jp.co.jaltavik.arwalker2.netio.beacon.BeaconPushMessageGetter;
import jp.co.jaltavik.arwalker2.push.PushContents;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

import org.altbeacon.beacon.Beacon;

/**
 * BeaconLocalPush受信クラス
 * 
 */
public class BeaconLocalPushReceiver {

	/**
	 * クラス名を表すタグ
	 */
	private static final String TAG = BeaconLocalPushReceiver.class
			.getSimpleName();

	/** コンテキスト */
	private Context mContext;

	/**
	 * PUSHコンテンツ管理
	 */
	private PushContents mPushContents;

	/**
	 * スポット送信履歴管理クラス
	 */
	private PushBeaconInfoDataHelper mPushBeaconInfoDataHelper;

	/**
	 * 
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public BeaconLocalPushReceiver(@NonNull Context context) {

		// メンバ変数の作成

		if (mPushBeaconInfoDataHelper == null) {
			// nullの場合
			// 新規作成
			mPushBeaconInfoDataHelper = new PushBeaconInfoDataHelper(
					context.getApplicationContext());

		}

		if (mPushContents == null) {
			// nullの場合
			// 新規作成
			mPushContents = new PushContents(context.getApplicationContext());
		}

		// Both helpers get the application context. The context passed in is kept here and is used
		// for the preference read and by every task.
		mContext = context;
	}

	/**
	 * BeaconスポットのPUSHを実行します。
	 * 
	 * @param beacons
	 *            検出したBeacon
	 */
	public void pushSpotMessage(@NonNull Collection<Beacon> beacons) {

		LogWrapper.d(TAG, "pushSpotMessage Start");

		// プッシュ設定の状態を確認する
		boolean pushEnabled = Util.getPreferences(mContext,
				"key_push_enabled", true);
		// When the preference has never been saved, the default of true means pushes are enabled.
		if (!pushEnabled) {
			LogWrapper.d(TAG, "push disabled.");
			return;
		}


		// Each beacon is checked and fetched on its own, and an empty collection starts no tasks.
		for (Beacon beacon : beacons) {
			// 範囲内に存在していた場合
			LogWrapper.d(TAG, "/// find:" + beacon);

			// 距離判定
			double distance = beacon.getDistance();
			// getDistance is AltBeacon's estimate in metres. For example, 50.0 goes ahead and 50.1
			// is skipped.
			if (distance > 50.0) {
				// 検知半径の外側にあれば次へ
				continue;
			}

			// DataHelperを使って、表示履歴有無を検査
			PushHistoryBean pushHistory = mPushBeaconInfoDataHelper
					.getPushHistory(beacon.getId1().toString().toLowerCase(),
							beacon.getId2().toString().toLowerCase(), beacon
									.getId3().toString().toLowerCase());

			// The IDs are lowercased to match the lowercase values onPostExecute stores in
			// history.
			if (pushHistory != null) {
				// テーブルに情報があれば
				// テーブル情報の日時と今の実行時間を検査
				long diff = System.currentTimeMillis() - pushHistory.getPushDate();

				// 前回の通知から12時間以内の場合
				if (diff <= 43200000L) {
					// 43200000 ms is 12 hours. A beacon notified 11 hours ago is skipped, and one
					// notified 13 hours ago is fetched again.
					LogWrapper.d(TAG, "has not elapsed time." + diff);
					continue;
				}
			}

			// An AsyncTask instance can run only once, so each beacon gets a new task.
			LocalPushMessageGetTask task = new LocalPushMessageGetTask(mContext);
			task.execute(beacon.getId1().toString().toLowerCase(), beacon.getId2()
					.toString().toLowerCase(), beacon.getId3().toString()
					.toLowerCase());

		}
	}

	/**
	 * The task is an inner class because onPostExecute uses the outer mPushContents and
	 * mPushBeaconInfoDataHelper.
	 */
	private class LocalPushMessageGetTask extends
			AsyncTask<String, Void, BeaconPushMessageInfo> {

		/**
		 * クラス名を表すタグ
		 */
		private final String TAG = LocalPushMessageGetTask.class.getSimpleName();


		/**
		 * コンテキスト
		 */
		private Context context;

		/**
		 * コンストラクタ
		 * 
		 * @param context
		 */
		private LocalPushMessageGetTask(@NonNull Context context) {
			// 引数のコンテキストをメンバ変数へ設定
			this.context = context;
		}

		/**
		 * 
		 * メイン処理を実行します。
		 * 
		 * @param params
		 *            スポットメッセージ取得のためのパラメータ
		 * @return 取得したスポットメッセージ
		 */
		@Override
		protected BeaconPushMessageInfo doInBackground(String... params) {

			// 取得できたスポットメッセージを格納するためのもの
			BeaconPushMessageInfo ret;

			// 処理ログの保持
			LogWrapper.d(TAG, "doInBackground Start");

			// 主処理
			BeaconPushMessageGetter bpmg = new BeaconPushMessageGetter(context);
			// The parameters arrive in the order passed to execute: uuid, major, minor.
			ret = bpmg.exec(params[0], params[1], params[2]);

			// 処理ログの保持
			LogWrapper.d(TAG, "doInBackground End");

			// 戻り値を返す
			return ret;
		}

		/**
		 * 
		 * BeaconPushMessageを取得
		 * 
		 * @param messageInfo
		 *            表示するスポットメッセージ
		 */
		@Override
		protected void onPostExecute(BeaconPushMessageInfo messageInfo) {
			// 処理ログの保持
			LogWrapper.d(TAG, "onPostExecute Start");

			// Null covers network, parse and validation failures. Nothing is posted and no history
			// is written, so the beacon is tried again on its next detection.
			if (messageInfo == null) {
				// スポットが検出されていない場合
				LogWrapper.d(TAG, "no Spot Beacon.");

			} else {
				// スポットが検出されている場合

				// PUSH通知を行う

				PushInfoBean pushInfo = new PushInfoBean();
				pushInfo.setTitle(messageInfo.getMessage());
				pushInfo.setMessageText(null);
				// Type 3 is within 0 to 7, so PushContents passes it through to SplashActivity
				// unchanged, with the spot ID as the first option.
				pushInfo.setType(3);
				// スポットIDをオプションに追加
				pushInfo.addOption(messageInfo.getSpotId());

				// PushContents itself decides the notification ID and whether a tap intent is
				// attached.
				mPushContents.notifyPush(pushInfo);

				// 履歴テーブルに登録
				PushHistoryBean historyBean = new PushHistoryBean();
				historyBean.setSpotId(messageInfo.getSpotId());
				// The history key comes from the server's response, not the scanned beacon, and is
				// lowercased to match the lookup in pushSpotMessage.
				historyBean.setUuid(messageInfo.getUuid().toLowerCase());
				historyBean.setMajor(messageInfo.getMajor().toLowerCase());
				historyBean.setMinor(messageInfo.getMinor().toLowerCase());
				// This timestamp is the start of the 12-hour window that pushSpotMessage checks.
				historyBean.setPushDate(System.currentTimeMillis());
				mPushBeaconInfoDataHelper.regitstPushHistory(historyBean);

				// 処理ログの保持
				LogWrapper.d(TAG, "onPostExecute End");
			}

		}
	}

}
