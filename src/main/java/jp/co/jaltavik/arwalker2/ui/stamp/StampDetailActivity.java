/*
 * Hosts a detail fragment under tag "stamp_detail", built from the "bundle" intent extra on first
 * creation. Public methods start the spot detail, GPS stamp and code entry activities with request
 * code 10005, share the rally as text, or close this activity without an exit animation. Back
 * presses, and any denial in permission request 1, go to the fragment's onBackPressed instead of
 * the default handling.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyInfoBean;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.spot.SpotDetailActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilShare;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class StampDetailActivity extends BaseFragmentActivity {

	private static final String LOG_TAG = StampDetailActivity.class.getSimpleName();

	Bundle bundle = null;
	FragmentManager manager = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// コンテンツフレームの指定
		setContentView(R.layout.activity_main);

		// 遷移先へ渡すデータ取得
		Intent intent = getIntent();
		// May be null when the caller sent no extra; it goes to the fragment unchanged.
		bundle = intent.getBundleExtra("bundle");

		// フラグメント作成
		manager = getSupportFragmentManager();
		// With saved state the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (arg0 == null) {
			FragmentTransaction transaction = manager.beginTransaction();

			StampDetailFragment sdf = new StampDetailFragment();
			sdf.setArguments(bundle);

			// The tag is how onBackPressed finds this fragment later.
			transaction.add(R.id.container, sdf, "stamp_detail");
			transaction.commit();
		}


	}

	/**
	 * チェックポイント詳細画面遷移処理
	 */
	public void moveCheckpointDetailPage(Bundle bundle) {

		// Intentの作成
		Intent intent = new Intent(this, SpotDetailActivity.class);
		intent.putExtra("bundle", bundle);

		// 画面遷移
		startActivityForResult(intent, 10005);
		// アニメーション無効化
		overridePendingTransition(0, 0);
	}

	/**
	 * ID マーカー以外のスタンプ取得画面遷移
	 * @param b
	 */
	public void moveStampGetPageGPS(Bundle b) {

		// Intentの作成
		Intent intent = new Intent(this, StampGpsActivity.class);

		// StampGpsActivity reads this same "bundle" extra and passes it to its first fragment.
		intent.putExtra("bundle", b);

		// 画面遷移
		startActivityForResult(intent, 10005);

		// アニメーション無効化
		overridePendingTransition(0, 0);
	}

	/**
	 * コールバック
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ID マーカー時のスタンプ取得画面遷移処理
	 * @param b　バンドル
	 */
	public void moveStampGetPageIDMarker(Bundle b) {
		// The code entry screen gets only the id as a plain string extra, not the whole bundle; a
		// null b throws here.
		String id = b.getString("stamprally_id");

		// Intentの作成
		Intent intent = new Intent(this, StampCodeActivity.class);

		intent.putExtra("stamprally_id", id);

		// 画面遷移
		startActivityForResult(intent, 10005);

		// 下から上がってくるアニメーション
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.notmove);
	}

	/**
	 * Activity終了
	 */
	public void finishFragmentActivity() {
		// The transition override must follow finish to suppress the closing animation.
		finish();
		// 画面を閉じるアニメーションを無効にする
		overridePendingTransition(0, 0);
	}

	/**
	 * タイムライン投稿時のインテントを作成し、空でないか確認してから起動する
	 * @param stampInfo
	 */
	public void onClickShare(final StamprallyInfoBean stampInfo) {
		// 2重タップできるようにする
		EventUtils.setEventLockedStampDetail(false);

		// The tap lock is released before the null check, so a null info still re-enables taps.
		if (stampInfo != null) {
			Intent intent = UtilShare.buildShareTextIntent(getString(R.string.hash_tag_str),stampInfo.getName(), stampInfo.getHashtag());
			List<ResolveInfo> resInfo = getPackageManager()
					.queryIntentActivities(intent, 0);
			// Starting only when some activity can handle the intent avoids
			// ActivityNotFoundException.
			if (!resInfo.isEmpty()) {
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// フラグメント取得
		StampDetailFragment sdf = (StampDetailFragment)manager.findFragmentByTag("stamp_detail");
		// super.onBackPressed is never called, so the fragment decides what back does; with no
		// fragment under the tag, back does nothing.
		if (sdf != null) {
			sdf.onBackPressed();

		}

	}

	/**
	 * Activity:onStart
	 */
	@Override
	protected void onStart() {

		LogWrapper.d(LOG_TAG, "onStart");

		super.onStart();
	}

	/**
	 * Activity:onResume
	 */
	@Override
	protected void onResume() {

		LogWrapper.d(LOG_TAG, "onResume");

		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// 1つ以上拒否されている場合は終了
				for (int res : grantResults) {
					// The first denied result shows a toast and backs out; an empty result array,
					// as when the request is cancelled, falls through to return with nothing done.
					if (res != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();

						// 戻る動作を行う
						onBackPressed();
						return;
					}
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
