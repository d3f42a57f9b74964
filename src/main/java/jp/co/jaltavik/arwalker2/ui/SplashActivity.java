/*
 * Shows the splash screen and then decides where the user goes next. onCreate keeps the push
 * extras in fields and either adds a SplashFragment tagged "splash" or, after recreation, looks up
 * the existing one. onResume tells that fragment whether to show, based on a "key_finish"
 * preference that is cleared on every resume. Through the SplashFragmentEventCallback methods,
 * gotoNextOperation sends users with no end-user ID to terms and users without the tutorial to the
 * tutorial. Unregistered users go to the fragment's registration, and all others go to
 * TopActivity, and each outgoing intent carries the same three push extras.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.settings.TermsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.top.TopActivity;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * クラス名  :SplashActivity.java
 * 機能概要  :スプラッシュ画面を表示し、次の画面へ遷移する。
 * 備考     :なし。
 */
public class SplashActivity extends BaseFragmentActivity implements SplashFragment.SplashFragmentEventCallback {

    private final String LOG_TAG = SplashActivity.class.getSimpleName();

    private FragmentManager manager;

    /** スプラッシュフラグメント */
    private SplashFragment mFragment = null;
    /**
     * The push flag, type and options are copied from the launching intent, passed to
     * SplashFragment and forwarded unchanged to the terms, tutorial and top screens.
     */
    private boolean mIsPushApply    = false;
    private int mPushType;
    private String[] mPushOptions   = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogWrapper.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 画面構築
        setContentView(R.layout.activity_main);

        // パラメータの取得
        Intent param = getIntent();
        mIsPushApply = param.getBooleanExtra("is_push_app_apply", false);
        // The value 999 is used when the intent has no "push_type" extra.
        mPushType    = param.getIntExtra("push_type", 999);
        mPushOptions = param.getStringArrayExtra("push_options");

        // 初期化を行う
        initActivity();

        // フラグメントを生成する
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // スプラッシュフラグメントを作成し表示する
        if (savedInstanceState == null) {
            mFragment = SplashFragment.newInstance(mIsPushApply, mPushType, mPushOptions);
            transaction.add(R.id.container, mFragment, "splash");
        } else {
            mFragment = (SplashFragment) manager.findFragmentByTag("splash");
        }
        transaction.commit();
        // 言語設定の更新
        CheckLocale.setAppLanguage(this, CheckLocale.getDeviceLanguage(this));
    }


    /**
     * 画面実行処理時の実行処理
     */
    @Override
    public void onResume() {
        LogWrapper.d(LOG_TAG, "onResume");
        super.onResume();

        // 終了フラグの確認
        boolean isShow = false;

        // isShow is true unless "key_finish" was stored as true, and the key is removed right
        // after, so a true value affects only this one resume.
        if (!Util.getPreferences(getApplicationContext(), "key_finish", false))
        {
            isShow = true;
        }
        Util.removePreferences(getApplicationContext(), "key_finish");

        if (isShow) {
            if (mFragment != null) {
                mFragment.showSplash(true);
            }
        } else {
            if (mFragment != null) {
                mFragment.showSplash(false);
            } else {
                // With the flag set and no fragment left, because navigation has already removed
                // it, the activity closes instead.
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogWrapper.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * プッシュ情報を取得する
     *
     */
    @Override
    public void getPushBeaconInfo(boolean isShow) {
        LogWrapper.d(LOG_TAG, "getPushBeaconInfo start");
        SplashFragment spf = (SplashFragment) manager.findFragmentByTag("splash");
        // The fragment is found by tag each time and receives the caller's isShow value unchanged.
        spf.loadPushBeaconInfo(isShow);
    }

    /**
     * 初期化を行う
     *
     * @return true 初期化成功
     */
    public boolean initActivity() {
        // ディスプレイのMetricsを取得する
        DisplayUtils di = new DisplayUtils(this);
        di.initDisplayMetrics();

        return true;
    }

    /* (非 Javadoc)
     * @see jp.co.jaltavik.arwalker2.ui.SplashFragment.SplashFragmentEventCallback#gotoNextOperation()
     */
    @Override
    public void gotoNextOperation() {
        // 画面遷移
        LogWrapper.i(LOG_TAG, "gotoNextOperation start");

        // エンドユーザーID取得
        UserInfoDataHelper userInfoHelper = new UserInfoDataHelper(this);
        UserInfoBean userinfo = userInfoHelper.getData();

        // エンドユーザーIDの判定を行う
        boolean isFragmentRemove = true;
        // TextUtils.isEmpty treats both null and an empty ID as missing, and such users go to
        // terms whatever their tutorial or registration state.
        if (TextUtils.isEmpty(userinfo.getEnduserId()))
        {
            // エンドユーザーID未取得時の場合
            LogWrapper.i(LOG_TAG, "end user id is null.");
            // 利用規約画面へ遷移する
            moveTermsPage();
        }
        else
        {
            LogWrapper.i(LOG_TAG, "end user id is not null.");
            // チュートリアルの同意済みか確認
            int prefState = Util.getPreferences(getApplicationContext(), "key_tutorial", 0);
            // A "key_tutorial" value of 0, which is also the default when the key is unset, means
            // the tutorial still has to be shown.
            if (prefState == 0) {
                // チュートリアル画面へ遷移する
                moveTutorialPage();
            } else {
                // ユーザー情報登録済み確認
                LogWrapper.i(LOG_TAG, "tutorial is agree");
                // On this branch the splash fragment is kept, because registration calls into it
                // and gotoTopActivity removes the fragment itself.
                isFragmentRemove = false;
                if (!Util.getPreferences(getApplicationContext(), "key_user_registered", false)) {
                    SplashFragment spf = (SplashFragment) manager.findFragmentByTag("splash");
                    spf.registEnduserID();
                } else {
                    gotoTopActivity();
                }
            }
        }
        // Only the terms and tutorial paths reach here with the flag true; clearing mFragment
        // makes onResume finish this activity if it comes back with "key_finish" set.
        if (isFragmentRemove) {
            // スプラッシュフラグメントを破棄する
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(mFragment);
            transaction.commit();
            mFragment = null;
        }
    }

    /* (非 Javadoc)
     * @see jp.co.jaltavik.arwalker2.ui.SplashFragment.SplashFragmentEventCallback#finishApplication()
     */
    @Override
    public void finishApplication() {
        finish();
    }

    /* (非 Javadoc)
     * @see jp.co.jaltavik.arwalker2.ui.SplashFragment.SplashFragmentEventCallback#gotoTopActivity()
     */
    @Override
    public void gotoTopActivity() {
        LogWrapper.i(LOG_TAG, "go to topactivity");
        // プッシュ情報を引き継いでトップ画面へ遷移する
        Intent intent = new Intent(this, TopActivity.class);
        intent.putExtra("is_push_app_apply", mIsPushApply);
        intent.putExtra("push_type", mPushType);
        intent.putExtra("push_options", mPushOptions);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        // スプラッシュフラグメントを破棄する
        if (mFragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(mFragment);
            transaction.commit();
            mFragment = null;
        }
    }

    /**
     * 利用規約画面に遷移
     */
    public void moveTermsPage() {
        Intent intent = new Intent(getApplication(), TermsActivity.class);
        // データセット
        Bundle bundle = new Bundle();
        // Layout mode 0 and the three push extras are the same values that moveTutorialPage sends.
        bundle.putInt("layoutMode", 0);
        intent.putExtra("bundle", bundle);
        intent.putExtra("is_push_app_apply", mIsPushApply);
        intent.putExtra("push_type", mPushType);
        intent.putExtra("push_options", mPushOptions);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    /**
     * チュートリアル画面に遷移
     */
    private void moveTutorialPage() {
        Intent intent = new Intent(getApplication(), TutorialActivity.class);
        // データセット
        Bundle bundle = new Bundle();
        bundle.putInt("layoutMode", 0);
        intent.putExtra("bundle", bundle);
        intent.putExtra("is_push_app_apply", mIsPushApply);
        intent.putExtra("push_type", mPushType);
        intent.putExtra("push_options", mPushOptions);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }
}
