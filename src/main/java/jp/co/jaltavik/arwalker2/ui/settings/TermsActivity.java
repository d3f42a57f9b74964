/*
 * Activity that hosts TermsFragment. onCreate copies a layout-mode bundle and push-notification
 * extras from its launching Intent; the bundle goes to the fragment as arguments. moveTutorialPage
 * forwards the same push extras to TutorialActivity and closes this screen. Back handling depends
 * on the layout mode: first mode needs two presses within three seconds to exit, and normal mode
 * closes the screen and clears both EventUtils locks.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class TermsActivity extends BaseFragmentActivity {
    private final String LOG_TAG = TermsActivity.class.getSimpleName();

    private boolean isFinishFlg = false;
    private int mLayoutMode = TermsFragment.LAYOUT_MODE_FIRST;
    private boolean mIsPushApply = false;
    private int mPushType;
    private String[] mPushOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // The Intent must carry the "bundle" extra, since its layoutMode is read directly below
        // and the bundle becomes the fragment's arguments.
        Bundle bundle = intent.getBundleExtra("bundle");
        mIsPushApply = intent.getBooleanExtra("is_push_app_apply", false);
        mPushType = intent.getIntExtra("push_type", 999);
        mPushOptions = intent.getStringArrayExtra("push_options");
        mLayoutMode = bundle.getInt("layoutMode", TermsFragment.LAYOUT_MODE_FIRST);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        TermsFragment termsFragment = new TermsFragment();
        termsFragment.setArguments(bundle);
        // After recreation the FragmentManager restores the old fragment, so the new one is added
        // only on a fresh start; the commit still runs either way.
        if (savedInstanceState == null) {
            transaction.add(R.id.container, termsFragment, "term");
        }
        transaction.commit();
    }

    /**
     * 利用ガイド画面呼び出しメソッド.
     * @return 無し
     */
    public void moveTutorialPage() {
        LogWrapper.d(LOG_TAG, "go to TutorialActivity");
        Intent intent = new Intent(getApplication(), TutorialActivity.class);
        Bundle bundle = new Bundle();
        // The tutorial is always opened in layout mode 0, and the push extras are passed on so the
        // next screen still has them.
        bundle.putInt("layoutMode", 0);
        intent.putExtra("bundle", bundle);
        intent.putExtra("is_push_app_apply", mIsPushApply);
        intent.putExtra("push_type", mPushType);
        intent.putExtra("push_options", mPushOptions);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.notmove);
        // Finishing here removes the terms screen, so pressing back from the tutorial does not
        // return to it.
        finish();
    }


    @SuppressLint("ShowToast")
    @Override
    public void onBackPressed() {
        LogWrapper.d(LOG_TAG, "onBackPressed");
        if(mLayoutMode == TermsFragment.LAYOUT_MODE_FIRST){
            if(EventUtils.checkEventDuplicate()) {
                // The first press arms isFinishFlg and shows a toast; a second press while it is
                // still armed records key_finish and closes the activity.
                if (isFinishFlg) {
                    Util.setPreferences(getApplicationContext(), "key_finish", true);
                    finish();
                } else {
                    isFinishFlg = true;
                    Toast.makeText(this, getString(R.string.finish_app_wait), 3000).show();
                    final Handler handler = new Handler();
                    // The flag is disarmed after 3000 ms, so two presses more than three seconds
                    // apart each count as a first press.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFinishFlg = false;
                        }
                    }, 3000L);
                }
            }
        } else if (mLayoutMode == TermsFragment.LAYOUT_MODE_NORMAL){
            finishFragmentActivity();
        }
    }

    public void finishFragmentActivity() {
        // Both locks are cleared before finishing so that clicks on the settings screen and the
        // terms screen are accepted again.
        EventUtils.setEventLockedShareFlg(false);
        EventUtils.setEventLockedSettingView(false);
        finish();
        overridePendingTransition(R.anim.notmove, R.anim.slide_out_left);
    }


}
