/*
 * Hosts one tutorial fragment, chosen by the "tutorial_type" value in the launching intent's
 * "bundle" extra, and hands that same bundle to the fragment as its arguments. Push-notification
 * extras from the intent are held in fields and forwarded unchanged to TopActivity when
 * TutorialFragment calls moveTopPage. The "layoutMode" value decides what back does. Mode 0 needs
 * two presses within three seconds and records a finish preference. Mode 1 clears the event locks
 * and closes with a slide-out animation.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * TutorialActivityクラス
 * 
 */
public class TutorialActivity extends BaseFragmentActivity {

    private final String LOG_TAG = TutorialActivity.class.getSimpleName();

    /**
     * Set by the first back press in layout mode 0 and cleared by a delayed task 3000 ms later. A
     * second press while it is true finishes the activity.
     */
    private boolean isFinishFlg = false;

    /**
     * Read from the "layoutMode" argument. 0 gives the press-twice back behavior, 1 closes
     * directly, and any other value makes back do nothing.
     */
    private int mLayoutMode = 0;

    public final static int TUTORIAL_TYPE_HELP = 0;

    public final static int TUTORIAL_TYPE_ADVICE = 1;

    public final static int TUTORIAL_TYPE_BASIC_INFO = 2;

    /**
     * One of the TUTORIAL_TYPE_ constants. Unknown values fall back to the help tutorial.
     */
    private int mTutorialType = 0;

    /**
     * This field and the two below are only held to be passed on to TopActivity in moveTopPage.
     */
    private boolean mIsPushApply = false;

    private int mPushType;

    private String[] mPushOptions = null;

    private Analytics mAnalytics = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // ---------------------------------------------------------------------
        // 引数を取得
        // ---------------------------------------------------------------------
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");

        mIsPushApply = intent.getBooleanExtra("is_push_app_apply", false);
        // 999 is used when the extra is absent, and it is forwarded as is.
        mPushType = intent.getIntExtra("push_type", 999);
        mPushOptions = intent.getStringArrayExtra("push_options");

        // The launching intent must carry a "bundle" extra, otherwise bundle is null and these
        // reads throw.
        mLayoutMode = bundle.getInt("layoutMode", 0);
        mTutorialType = bundle.getInt("tutorial_type", 0);

        mAnalytics = new Analytics(this);
        mAnalytics.setScreenName(this, ScreenName.SPOT_LIST);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        BaseTutorialFragment fragment;
        // For example, tutorial_type 2 gives BasicInfoFragment, while 5 hits default and shows the
        // help tutorial.
        switch (mTutorialType) {
        case TUTORIAL_TYPE_HELP:
            // フラグメントの生成
            fragment = new TutorialFragment();
            break;

        case TUTORIAL_TYPE_ADVICE:
            // フラグメントの生成
            fragment = new AdviceFragment();
            break;

        case TUTORIAL_TYPE_BASIC_INFO:
            // フラグメントの生成
            fragment = new BasicInfoFragment();
            break;
        default:
            fragment = new TutorialFragment();
            break;
        }

        // フラグメントに引数を設定
        fragment.setArguments(bundle);
        // FragmentActivityに追加(再生成時は復元されたフラグメントを使う)
        if (savedInstanceState == null) {
            // On recreation the system restores the earlier fragment, so adding again would stack
            // a second copy. The instance built above is then simply discarded.
            fragmentTransaction.add(R.id.container, fragment, "tutorial");
        }
        // コミットする。
        fragmentTransaction.commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreate and on every return to the foreground, so this screen name
        // replaces the one set in onCreate.
        mAnalytics.setScreenName(this, ScreenName.SETTINGS_HOWTO);
    }

    /**
     * Starts TopActivity with the stored push extras, then finishes this activity so back from the
     * top page does not return here.
     */
    public void moveTopPage() {
        LogWrapper.d(LOG_TAG, "go to MainActivity");

        // TOP画面へ遷移
        Intent toTop = new Intent(getApplication(), TopActivity.class);
        // ---------------------------------------------------------------------
        // Push通知関連
        // ---------------------------------------------------------------------
        toTop.putExtra("is_push_app_apply", mIsPushApply);
        toTop.putExtra("push_type", mPushType);
        toTop.putExtra("push_options", mPushOptions);

        startActivity(toTop);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
        finish();
    }

    @Override
    @SuppressLint("ShowToast")
    public void onBackPressed() {
        LogWrapper.d(LOG_TAG, "onBackPressed");

        if (mLayoutMode == 0) {
            // イベントの重複チェック
            if (!EventUtils.checkEventDuplicate()) {
                // A false result means the press counts as a duplicate and is ignored entirely.
                return;
            }

            if (isFinishFlg) {
                Util.setPreferences(getApplicationContext(), "key_finish", true);
                finish();
            } else {
                // Arms the second press. The Handler task below resets the flag after 3000 ms, so
                // presses more than three seconds apart each only show the toast.
                isFinishFlg = true;
                Toast.makeText(this, getString(R.string.finish_app_wait), 3000).show();
                // 3秒後に実行する
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // アプリ終了待ちフラグを元に戻す
                        isFinishFlg = false;
                    }
                }, 3000);
            }
        } else if (mLayoutMode == 1) {
            finishFragmentActivity();
        }

    }

    /**
     * Clears both EventUtils lock flags, including the one TutorialFragment.onClick sets, before
     * closing with the notmove/slide_out_left animation pair.
     */
    public void finishFragmentActivity() {
        EventUtils.setEventLockedShareFlg(false);
        EventUtils.setEventLockedSettingView(false);
        finish();
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_left);
    }

}
