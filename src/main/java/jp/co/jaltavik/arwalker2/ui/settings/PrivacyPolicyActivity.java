/*
 * Hosts PrivacyPolicyFragment and handles the back key according to the layout mode passed in the
 * launching intent's "bundle" extra. The same bundle becomes the fragment's arguments, so the
 * activity and the fragment read the same "layoutMode". In first-launch mode, back needs two
 * presses within three seconds to finish. In normal mode, back finishes at once through
 * finishFragmentActivity, which the fragment's back button also calls.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * プライバシーポリシーActivityです。
 */
public class PrivacyPolicyActivity extends BaseFragmentActivity {

    /** ログ出力用TAG. */
    @SuppressWarnings("unused")
    private final String LOG_TAG = PrivacyPolicyActivity.class.getSimpleName();

    /** 終了ボタン2回目押下チェックフラグ. */
    private boolean isFinishFlg = false;

    /**
     * 画面レイアウトモード.<br>
     */
    private int mLayoutMode = 0;

    /**
     * onCreate.<br>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The intent must carry a "bundle" extra, or getInt below throws on null. A missing
        // "layoutMode" falls back to first-launch mode.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mLayoutMode = bundle.getInt("layoutMode", PrivacyPolicyFragment.LAYOUT_MODE_FIRST);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when none exists under this tag; on recreation the restored
        // one is kept.
        if (fm.findFragmentByTag("privacy_policy") == null) {
            FragmentTransaction ftTrans = fm.beginTransaction();
            PrivacyPolicyFragment ppf = new PrivacyPolicyFragment();
            ppf.setArguments(bundle);
            ftTrans.add(R.id.container, ppf, "privacy_policy");
            ftTrans.commit();
        }
    }

    /**
     * 戻るボタンが押された場合の処理.<br>
     */
    @SuppressLint("ShowToast")
    @Override
    public void onBackPressed() {
        LogWrapper.d(LOG_TAG, "onBackPressed");
        // First press: the flag is set and a notice is shown. A second press while the flag is
        // still set finishes the activity. Presses rejected by checkEventDuplicate count for
        // nothing.
        if (mLayoutMode == PrivacyPolicyFragment.LAYOUT_MODE_FIRST) {
            if (EventUtils.checkEventDuplicate()) {
                if (isFinishFlg) {
                    finish();
                } else {
                    // アプリ終了ボタンの2回目押下チェックフラグをON
                    isFinishFlg = true;
                    Toast.makeText(this, getString(R.string.finish_app_wait), 3000).show();

                    // 3秒後にアプリ終了ボタンON/OFF フラグをクリア
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFinishFlg = false;
                        }
                    }, 3000L);
                }
            }
        } else if (mLayoutMode == PrivacyPolicyFragment.LAYOUT_MODE_NORMAL) {
            // Any mode other than 0 or 1 makes back do nothing.
            finishFragmentActivity();
        }
    }

    /**
     * Activityを終了します。<br>
     */
    public void finishFragmentActivity() {
        // Both shared locks are released before finishing, so the screen underneath can accept
        // clicks again.
        EventUtils.setEventLockedShareFlg(false);
        EventUtils.setEventLockedSettingView(false);
        finish();
        // The transition is set right after finish() so that this exit uses the slide animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
