/*
 * Runs the GPS stamp flow as fragments in one container: StampGpsCheckFragment first, then
 * StampGpsFragment, then StampCompleteFragment, each replacing the last and pushing a back-stack
 * entry. onBackPressed uses the back-stack depth to tell which fragment is showing and forwards
 * the press to it. When CheckLocale.changedLanguage returns true, onCreate builds nothing and
 * leaves manager null, so the move methods and onBackPressed do nothing.
 */
package jp.co.jaltavik.arwalker2.ui.stamp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointGpsBean;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * ID マーカー以外のスタンプ取得Activity
 *
 */
public class StampGpsActivity extends BaseFragmentActivity {

	private static final String LOG = StampGpsActivity.class.getSimpleName();

    private Bundle bundle = null;
    private FragmentManager manager = null;
    /**
     * Reused: each navigation method begins a fresh transaction and overwrites this field.
     */
    private FragmentTransaction transaction = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// コンテンツフレームの指定
		setContentView(R.layout.activity_main);

		if (CheckLocale.changedLanguage(this)) {

			LogWrapper.d(LOG,"changedLanguage");

		} else {

			// 遷移先へ渡すデータ取得
			Intent intent = getIntent();
			bundle = intent.getBundleExtra("bundle");

			// フラグメント作成
			manager = getSupportFragmentManager();
			transaction = manager.beginTransaction();

			// 必ず最下層のフラグメント
			StampGpsCheckFragment sgcf = new StampGpsCheckFragment();

			sgcf.setArguments(bundle);

			// Only the first creation adds the fragment; after recreation the manager restores it,
			// and manager is still set so navigation keeps working.
			if (arg0 == null) {
				transaction.add(R.id.container,sgcf,"gps_check");
				transaction.commit();
			}
		}
	}

	/**
	 * スタンプ取得画面に遷移
	 * @param cpgb
	 */
	public void moveStampGetView(CheckpointGpsBean cpgb) {

        // manager stays null after the language-change branch, making this a no-op.
        if (manager != null) {

            transaction = manager.beginTransaction();

            // 自己位置チェックの上画面
            StampGpsFragment sgf = new StampGpsFragment();

            Bundle cpBundle = new Bundle();
            // The checkpoint travels as a Serializable under "checkpoint".
            cpBundle.putSerializable("checkpoint",cpgb);

            sgf.setArguments(cpBundle);

            transaction.replace(R.id.container,sgf,"gps_check");
            // Pushes the first back-stack entry, so depth is 1 while this fragment shows.
            transaction.addToBackStack(null);
            transaction.commit();

        }
	}

    /**
     * スタンプ取得完了画面に遷移
     * @param b
     */
	public void moveStampCompleteView(Bundle b) {

        if (manager != null) {

            transaction = manager.beginTransaction();

            // スタンプ取得完了画面
            StampCompleteFragment scf = new StampCompleteFragment();

            scf.setArguments(b);

            // Second back-stack entry: depth 2 marks the complete screen in onBackPressed.
            transaction.replace(R.id.container, scf, "complete");
            transaction.addToBackStack(null);
            transaction.commit();
        }
	}

	/**
	 * Activity終了
	 */
	public void finishFragmentActivity() {
		finish();
		// 画面を閉じるアニメーションを無効にする
		overridePendingTransition(0, 0);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {

		if (manager != null) {

			// Depth maps to screen: 0 check, 1 GPS, 2 complete, each judged by the first entry of
			// getFragments(). The class test is exact, so a subclass would not match.
			// super.onBackPressed is never called, so the stack is never popped here and each
			// fragment handles back itself.
			if (manager.getBackStackEntryCount() == 0) {

				Class c = manager.getFragments().get(0).getClass();

				if (StampGpsCheckFragment.class == c) {

					StampGpsCheckFragment sgcf = (StampGpsCheckFragment)manager.getFragments().get(0);

					if (sgcf != null) {
						sgcf.onBackPressed();
					}

				}

			} else if (manager.getBackStackEntryCount() == 1) {

				Class c = manager.getFragments().get(0).getClass();

				if (StampGpsFragment.class == c) {

					StampGpsFragment sgf = (StampGpsFragment)manager.getFragments().get(0);

					if (sgf != null) {
						sgf.onBackPressed();
					}

				}

			} else if (manager.getBackStackEntryCount() == 2) {

				Class c = manager.getFragments().get(0).getClass();

				if (StampCompleteFragment.class == c) {

					StampCompleteFragment scf = (StampCompleteFragment)manager.getFragments().get(0);

					if (scf != null) {
						// On the complete screen this slides its view out and, for rally type 0,
						// closes the activity.
						scf.onBackPressed();
					}

				}
			}

		}

	}
}
