/*
 * Posts a system notification for a PushInfoBean. notifyPush returns early for type 999. Otherwise
 * it takes the next notification ID from the "key_push_id" preference and builds a high-priority
 * notification, registering a channel first on Android O and later. Unless the type is 998, it
 * attaches a tap intent that launches SplashActivity. It then posts the notification under its tag
 * and saves the ID back. The saved counter is the state shared between calls and instances. The
 * notification manager is created on first use and reused.
 */
package jp.co.jaltavik.arwalker2.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import jp.co.jaltavik.arwalker2.datasource.bean.PushInfoBean;
import jp.co.jaltavik.arwalker2.ui.SplashActivity;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * プッシュ通知の処理を行います。
 *
 */
public class PushContents {

	/** クラス名を表すタグ */
	private static final String TAG = PushContents.class.getSimpleName();

	/** Push通知マネージャ */
	private NotificationManagerCompat mNotificationManager;

	// コンテキスト
	private Context mContext = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public PushContents(Context context) {
		// The private constructor does nothing. mContext must be set here because every step of
		// notifyPush uses it.
		this(); // プライベートコンストラクタ処理空呼び

		// メンバ変数に置き換え
		mContext = context;
	}

	/**
	 * コンストラクタ(Privateコンストラクタ)
	 */
	private PushContents() {

	}

	/**
	 * Push通知を行います。
	 * 
	 * @param pushInfo
	 *            通知対象のPUSH情報
	 */
	public void notifyPush(@NonNull PushInfoBean pushInfo) {

		// The type read here decides three things below: whether anything is posted, whether a tap
		// intent is added, and which push_type the intent carries.
		LogWrapper.d(TAG, "notifyPush Start(" + pushInfo.getType() + ")");

		// Type 999 returns before the counter is read or saved, so hidden pushes use no
		// notification ID.
		if (pushInfo.getType() == 999) {
			// 非表示指定のため、何もせず
			LogWrapper.d(TAG, "notifyPush End(TYPE_HIDE)");
			return;
		}

		// PUSH通知識別ID取得
		int pushId = Util.getPreferences(mContext, "key_push_id", 0);
		// An int cannot exceed MAX_VALUE, so this catches the case where incrementing would
		// overflow to a negative number. For example, stored 5 gives 6, while stored
		// Integer.MAX_VALUE wraps to 0.
		if (pushId >= Integer.MAX_VALUE) {
			// 最終に到達した場合
			// 初期値からやり直し
			pushId = 0;

		} else {
			// 通常処理
			// IDをインクリメントする
			pushId++;
		}

		/**
		 * PUSH通知に表示する内容を指定します。
		 */
		// Push通知のビルダー
		NotificationCompat.Builder builder;

		// Android O and later require a channel. Registering one with an ID that already exists
		// does not add a second channel, so repeating this on every call is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = mContext.getString(R.string.channel_id_beacon_push);
			CharSequence name =
					mContext.getString(R.string.channel_name_beacon_push);
			NotificationChannel notificationChannel =
					new NotificationChannel(id, name,
							NotificationManager.IMPORTANCE_HIGH);
			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
			builder = new NotificationCompat.Builder(mContext,
					notificationChannel.getId());
		} else {
			// Versions before O have no channels, so the builder is created without a channel ID.
			builder = new NotificationCompat.Builder(mContext);
		}
		// ビルダーを初期化
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// Public visibility shows the full text on the lock screen. The call is limited to
		// Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		// PUSH通知のタップ時にオートキャンセルする
		builder.setAutoCancel(true);
		// 発生時間を設定する
		builder.setWhen(System.currentTimeMillis());

		// タイトルを設定する
		builder.setContentTitle(mContext.getResources().getString(
				R.string.app_name));
		// 本文を設定する
		builder.setContentText(pushInfo.getTitle());
		// アイコンの設定
		builder.setSmallIcon(R.drawable.ic_push);
		// The large icon bitmap is decoded from resources again on every notification.
		builder.setLargeIcon(BitmapFactory.decodeResource(
				mContext.getResources(), R.mipmap.icon));
		// 通知時の音・バイブ・光をすべてデフォルトで設定
		builder.setDefaults(NotificationCompat.DEFAULT_ALL);

		// Type 998 still posts the notification but sets no content intent, so tapping it opens no
		// screen.
		if (pushInfo.getType() != 998) {
			// 遷移なしフラグを検査
			// ステータスバーをタップした時(通知をクリックした時)
			// スプラッシュを起動する

			Intent tempIntent = new Intent(Intent.ACTION_MAIN);
			// The launcher action and category make SplashActivity start as the app's entry point.
			tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			tempIntent.setClassName(mContext.getPackageName(),
					SplashActivity.class.getName());
			// NEW_TASK is needed because the launch comes from a notification rather than from an
			// activity. CLEAR_TOP removes activities above an existing SplashActivity.
			tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Splash画面にPUSHからの起動で有ることを渡すためのフラグを付加
			tempIntent.putExtra("is_push_app_apply", true);
			// The switch below may overwrite this value.
			tempIntent.putExtra("push_type", pushInfo.getType());
			// Options are passed as a String array, so the option list must not be null.
			tempIntent.putExtra("push_options", pushInfo.getOptionList().toArray(new String[0]));

			// PUSH通知内容の形式によって、起動する画面を変えるようにするため、
			// 渡す値を変更
			switch (pushInfo.getType()) {

			// Types 0 through 7 keep their value in the intent. For example, the beacon receiver's
			// type 3 passes through unchanged.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// 上記のTYPEの場合は値をそのまま設定
				break;
			// Any other type, such as 12, is sent to SplashActivity as type 0.
			default:
				// それ以外の場合
				// 0を設定
				tempIntent.putExtra("push_type", 0);
				break;
			}

			// ステータスバーをタップ時に起動するアクティビティを指定するIntent
			PendingIntent pi = PendingIntent.getActivity(mContext, pushId,
					tempIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			// pushId is used as the request code, which keeps each notification's PendingIntent
			// separate so a later push does not replace the extras of an earlier one.
			builder.setContentIntent(pi);
		}

		// 本文詳細の設定
		NotificationCompat.BigTextStyle bigTextStyle =
				new NotificationCompat.BigTextStyle(builder);
		// The expanded view repeats the app name and shows the full title text, which the
		// collapsed view may cut short.
		bigTextStyle.setBigContentTitle(mContext.getResources().getString(
				R.string.app_name));
		bigTextStyle.bigText(pushInfo.getTitle());

		// 通知を行う
		if (mNotificationManager == null) {
			// The manager is created from mContext on the first post and then kept for later
			// calls.
			mNotificationManager = NotificationManagerCompat.from(mContext);
		}
		// The same pushId is used as the notification ID and then saved, so the next call starts
		// from this value. The tag keeps these IDs apart from BeaconScanService's foreground
		// notification (ID 1), which a push of the same ID would replace and take away on stop.
		mNotificationManager.notify(TAG, pushId, bigTextStyle.build());

		// IDの情報を書き込み
		Util.setPreferences(mContext, "key_push_id", pushId);

		// The ID is saved only after notify, so a notify that throws leaves the stored counter
		// unchanged.
		LogWrapper.d(TAG, "notifyPush End");
	}

}
