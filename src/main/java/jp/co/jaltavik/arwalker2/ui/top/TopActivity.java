/*
 * Hosts the top screen and acts as the navigation hub for TopFragment. onCreate reads the
 * push-launch extras, sets the app language, and initialises the display, map, bitmap-cache and
 * date helpers. It then starts the push-device registration loader and adds a TopFragment carrying
 * the push extras, but only when the fragment manager holds no fragments yet. TopFragment calls
 * the goto methods, which start MainActivity, TutorialActivity or SettingsActivity with a slide-in
 * animation. The app exits on a second back press within 3 seconds or when the permission request
 * with code 0 is not fully granted; both paths store "key_finish" as true before finish().
 */
package jp.co.jaltavik.arwalker2.ui.top;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.jaltavik.arwalker2.taskloader.pushinfo.CheckPushDeviceInfoTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.settings.SettingsActivity;
import jp.co.jaltavik.arwalker2.ui.settings.TutorialActivity;
import jp.co.jaltavik.arwalker2.ui.spot.AtFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.DateTimeUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.LoadFinishedListener;
import jp.co.jaltavik.arwalker2.ui.utility.MapUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * トップ
 */
public class TopActivity extends BaseFragmentActivity implements LoadFinishedListener {
    /**
     * TAG: LogCat tag
     */
    private static final String TAG = TopActivity.class.getSimpleName();

    /** 各種利用ローダー */
    private LoaderManager mLoaderManager;
    /**
     * Created lazily in initActivity and kept for the activity's lifetime; the listener is set to
     * this activity so loader results arrive in loadFinished.
     */
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;
    private FragmentManager manager;
    /**
     * Set by the first back press and cleared by a delayed runnable 3000 ms later; a back press
     * while it is true finishes the activity.
     */
    private boolean isFinishFlg = false;

    /**
     * Copied from the launching intent and forwarded unchanged to TopFragment.newInstance; the
     * activity itself never acts on these three fields.
     */
    private boolean mIsPushApply = false;// PUSH通知タップによる起動
    private int mPushType;  // PUSH通知のタイプ
    private String[] mPushOptions = null;  // PUSH通知のオプション

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** D ログ */
        LogWrapper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /** アプリの言語を設定 */
        CheckLocale.setAppLanguage(this, CheckLocale.getDeviceLanguage(this));
        Intent intent = getIntent();
        // The extras are read before the fragment is built because they become its arguments.
        mIsPushApply = intent.getBooleanExtra("is_push_app_apply", false);// PUSH通知タップによる起動
        // Uses 999 when the intent has no push_type; TopFragment only reacts to types 2 and 3, so
        // 999 means no push-driven jump.
        mPushType = intent.getIntExtra("push_type", 999);// 仮定数999
        // Null when the intent has no push_options extra, and passed on as null.
        mPushOptions = intent.getStringArrayExtra("push_options");// PUSH通知のオプション

        /** LoaderManager */
        mLoaderManager = this.getLoaderManager();

        /** 表示系ライブラリの共通初期設定 */
        initActivity();

        /** メインフラグメント */
        manager = this.getSupportFragmentManager();
        // After recreation the fragment manager restores previously added fragments, so adding
        // only when the list is null or empty avoids stacking a second TopFragment.
        List<Fragment> fragments = manager.getFragments();
        if(fragments == null || fragments.size() == 0) {
            // 初回起動時は、Fragmentなし
            FragmentTransaction transaction = manager.beginTransaction();
            // Uses the tag "top"; nextView reuses the same tag for AtFragment.
            transaction.add(R.id.container, TopFragment.newInstance(mIsPushApply, mPushType, mPushOptions), "top");
            transaction.commit();
        }
    }

    @Override
    protected void onStart() {
        /** D ログ */
        LogWrapper.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        /** D ログ */
        LogWrapper.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        /** D ログ */
        LogWrapper.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        /** D ログ */
        LogWrapper.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        /** D ログ */
        LogWrapper.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Activity初期化
     */
    public boolean initActivity() {
        /** 画面サイズ取得 */
        DisplayUtils displayUtils = new DisplayUtils(this);
        displayUtils.initDisplayMetrics();

        /** マップ初期設定 */
        MapUtils mapUtils = new MapUtils(this);
        // The helpers are initialised in sequence; DateTimeUtils must come after the language has
        // been set in onCreate.
        mapUtils.initMap();

        /** ビットマップキャッシュ初期化 */
        BitmapCacheUtils cacheUtils = new BitmapCacheUtils(this);
        cacheUtils.initCache();

        /** 日付処理ライブラリの初期化(Locale設定後に実行) */
        new DateTimeUtils(this);

        /** ローダーの準備 */
        if (mUtilHttpLoaderCallbacker == null) {
            // Built only once; later calls reuse the instance and just re-register the listener.
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(this, mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);

        // endpoint_id登録・更新
        CheckPushDeviceInfoTaskloader checkPushDeviceInfoTaskloader = new CheckPushDeviceInfoTaskloader(getApplicationContext());
        // Starts the endpoint registration; completion is reported through the listener to
        // loadFinished and does not block the top screen.
        mUtilHttpLoaderCallbacker.launchLoader(checkPushDeviceInfoTaskloader);
        // Always returns true.
        return true;
    }

    /**
     * メインへ遷移
     * @param layoutType
     * @param bundle
     */
    public void gotoMainPage(int layoutType, Bundle bundle) {
        /** 遷移モード/復帰設定 */
        Bundle extras = new Bundle();
        // layoutType is passed as TRANSITION; TopFragment uses 1 for AR mode and 0 for spot info.
        extras.putInt("TRANSITION", layoutType);
        // repossession is copied only when a bundle is given, defaulting to false; the AR path
        // passes null, so its extras contain no repossession key.
        if (bundle != null) {
            extras.putBoolean("repossession", bundle.getBoolean("repossession", false));
        }

        /** メインへ遷移 */
        Intent intent = new Intent(getApplication(), MainActivity.class);
        // The values are nested under the "bundle" key instead of being top-level intent extras.
        intent.putExtra("bundle", extras);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * チュートリアルへ遷移
     * @param layoutType
     */
    public void gotoTutorialPage(int layoutType) {
        /** チュートリアルへ遷移 */
        Intent intent = new Intent(getApplication(), TutorialActivity.class);
        Bundle extras = new Bundle();
        // layoutMode is always 1 here; tutorial_type selects the page, with the wrappers below
        // passing 0, 1 and 2.
        extras.putInt("layoutMode", 1);
        extras.putInt("tutorial_type", layoutType);
        intent.putExtra("bundle", extras);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }
    /**
     * Tutorial page (type 0).
     */
    public void gotoTutorialPage() {
        gotoTutorialPage(0);
    }
    /**
     * Advice page (type 1), opened from the photo-frame menu.
     */
    public void gotoAdvicePage() {
        gotoTutorialPage(1);
    }
    /**
     * Basic-info page (type 2), opened from the stamp-rally menu.
     */
    public void gotoBasicInfoPage() {
        gotoTutorialPage(2);
    }

    /**
     * 設定へ遷移
     */
    public void gotoSettingPage() {
        /** 設定へ遷移 */
        Intent intent = new Intent(getApplication(), SettingsActivity.class);
        // Bundleの設定なし
        startActivity(intent);
        // Same slide-in and stationary exit animation as the other transitions.
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * 前へ押下
     */
    @Override
    public void onBackPressed() {
        // A press rejected by the duplicate-event check is dropped completely and does not arm the
        // exit flag.
        if (!EventUtils.checkEventDuplicate()) {
            return;
        }

        /** 2回続けて押下された場合は、アプリ終了処理 */
        if (isFinishFlg) {
            // 終了フラグ(TRUE)
            Util.setPreferences(getApplicationContext(), "key_finish", true);
            // The preference is written before finish() so that it is stored before the activity
            // closes.
            finish();
        } else {
            // First press: arm the flag and show the wait toast; the runnable disarms it after 3
            // seconds.
            isFinishFlg = true;
            Toast.makeText(getApplicationContext(), getString(R.string.finish_app_wait), Toast.LENGTH_LONG).show();
            // 3秒後の処理依頼
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFinishFlg = false;
                }
            }, 3000);
        }

    }

    /**
     * ステータス確認後の画面遷移先（トップ→次へ）
     */
    public void nextView() {
        // Adds AtFragment with add rather than replace, so it sits above the existing TopFragment
        // in the same container.
        manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container, new AtFragment(), "top");
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        /** D ログ */
        LogWrapper.d(TAG, "onRequestPermissionsResult[" + requestCode + "]:" + Arrays.toString(permissions) + " / " + Arrays.toString(grantResults));

        boolean isPermissionOk;
        switch (requestCode) {
            case 0:
                // Request code 0 is the one TopFragment uses. The result is OK only if every entry
                // was granted: for example, 4 requested and 3 granted gives 3 != 4, so the app
                // finishes. An empty array gives 0 == 0, which counts as OK.
                int cntOk = 0;
                for (int i=0; i< permissions.length; i++) {
                    /** D ログ */
                    LogWrapper.d(TAG, "Permission["+ permissions[i] + "]:"+ grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) cntOk++;
                }
                isPermissionOk = (cntOk == permissions.length ? true : false);
                break;
            // Any other request code is treated as granted.
            default:
                /** 権限付与が必要なAPIのリクエストなし */
                isPermissionOk = true;
                break;
        }

        // On success nothing further happens here; only a refusal changes state.
        if (!isPermissionOk) {
            /** 一部権限を許可しない場合はアプリを終了 */
            Toast.makeText(getApplicationContext(), R.string.finish_ignore_permission, Toast.LENGTH_SHORT).show();
            // 終了フラグ(TRUE)
            Util.setPreferences(getApplicationContext(), "key_finish", true);
            finish();
        }
    }

    @Override
    public void loadFinished(int id, int errorCode) {
        /** D ログ */
        LogWrapper.d(TAG, "loadFinished Start(id:" + id + "/errorCode:" + errorCode + ")");

        switch (id) {
            // Endpoint registration result: error code 0 means success. Either outcome is only
            // logged and nothing is retried.
            case 601://endpoint_id の登録・更新
                if (errorCode == 0) {
                    /** D ログ */
                    LogWrapper.d(TAG, "EndpointID登録成功");
                } else {
                    /** D ログ */
                    LogWrapper.d(TAG, "EndpointID登録失敗");
                }
                break;
            // Ids other than 601 are only warned about.
            default:
                /** W ログ */
                LogWrapper.w(TAG, "unknown loader id:" + id);
                break;
        }

        /** D ログ */
        LogWrapper.d(TAG, "loadFinished End");
    }

}
