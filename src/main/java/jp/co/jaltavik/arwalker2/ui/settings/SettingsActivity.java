/*
 * Hosts SettingsFragment under the tag "settings" and provides the actions it triggers. It opens
 * the privacy policy in an external viewer, and the terms and tutorial screens in normal layout
 * mode. It also shows the cache-clear confirmation and result dialogs and passes the back key to
 * the fragment. The dialog callbacks find the fragment again by its tag and either ask it to clear
 * caches or release the settings-view lock. The dialog IDs form a small protocol: a confirmation
 * ID leads, on "yes", to DIALOG_CACHE_CLEAR_OK.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * 設定Activityです。
 */
public class SettingsActivity extends BaseFragmentActivity {

    /** ログ出力用TAG. */
    @SuppressWarnings("unused")
    private final String LOG_TAG = SettingsActivity.class.getSimpleName();

    /** ダイアログID. キャッシュクリア */
    public static final int DIALOG_CACHE_CLEAR = 1;
    	/** ダイアログID. キャッシュクリア-OK */
    public static final int DIALOG_CACHE_CLEAR_OK = 2;
    	/** ダイアログID. キャッシュクリア-NG */
    public static final int DIALOG_CACHE_CLEAR_NG = -2;

    /** ダイアログID. スポットキャッシュクリア */
    public static final int DIALOG_SPOT_CACHE_CLEAR = 10;

    /** Fragmentマネージャ. */
    private FragmentManager manager;

    /**
     * onCreateイベント処理.<br>
     * 設定Activityを初期化します。
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogWrapper.d(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initActivity();

        manager = this.getSupportFragmentManager();
        // On recreation the framework restores the existing fragment under "settings", so it is
        // added only on a fresh start, which avoids a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.container, new SettingsFragment(), "settings");
            ft.commit();
        }
    }

    /**
     * onResumeイベント処理.<br>
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        LogWrapper.d(LOG_TAG, "onResume");
        super.onResume();
    }

    /**
     * 一旦の動作を停止する.<br>
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 設定画面の終了処理実施。<br>
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The settings-view lock is released on destroy, so it cannot outlive this screen.
        EventUtils.setEventLockedSettingView(false);
        super.onDestroy();
    }

    /**
     * Activityを終了します。<br>
     */
    public void finishFragmentActivity() {
        finish();
        // An enter animation of 0 means no animation for the screen underneath; only this screen
        // slides out.
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * Activityを初期化します。<br>
     * @return trueなら初期化成功
     */
    @SuppressWarnings("static-method")
    public boolean initActivity() {
        // No setup is done, so this always returns true.
        return true;
    }
    /**
     * プライバシーポリシーに移動します。<br>
     */
    public void movePrivacyPolicyPage() {
        // ACTION_VIEW hands the policy URL to whatever app handles it, unlike
        // PrivacyPolicyActivity, which shows the same URL in its own WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(getString(R.string.url_privacy_policy)));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * 利用規約に移動します。<br>
     */
    public void moveTermsPage() {
        Intent intent = new Intent(getApplication(), TermsActivity.class);
        Bundle bundle = new Bundle();
        // 1 equals LAYOUT_MODE_NORMAL, so the terms screen is shown with its normal header.
        bundle.putInt("layoutMode", 1);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * チュートリアルに移動します。<br>
     */
    public void moveTutorialPage() {
        LogWrapper.d(LOG_TAG, "go to TutorialActivity");

        Intent intent = new Intent(getApplication(), TutorialActivity.class);
        Bundle bundle = new Bundle();
        // Normal mode shows the header and back button and never shows the OK strip, so the
        // OK-button rules in controlButtonVisible do not apply.
        bundle.putInt("layoutMode", BaseTutorialFragment.LAYOUT_MODE_NORMAL);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.notmove);
    }

    /**
     * ダイアログ処理をします。<br>
     * @param dialogId
     *            ダイアログ処理

     */
    public void createDialog(final int dialogId) {
        // One argument bundle is filled by whichever branch runs; only its "message" key is set.
        Bundle args = new Bundle();

        // On "yes" the fragment clears the cache and the result dialog follows by a recursive
        // call. If the fragment is missing, nothing is cleared, no result is shown and the lock
        // stays set. On "no" the settings-view lock is released.
        if (dialogId == DIALOG_CACHE_CLEAR) {
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {

                    SettingsFragment stf = (SettingsFragment) manager
                            .findFragmentByTag("settings");
                    if (stf != null) {
                        stf.doCacheClear();
                        createDialog(DIALOG_CACHE_CLEAR_OK);
                    }
                }
            };

            DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    EventUtils.setEventLockedSettingView(false);
                }
            };

            CustomDialogFragment cgf = new CustomDialogFragment(
                    CustomDialogFragment.DialogType.DIALOG_YES_NO, positive, negative);

            args.putString("message", this
                    .getString(R.string.message_cacheclear_confirm));
            cgf.setArguments(args);
            // Dialogs are shown through the platform FragmentManager, while the settings fragment
            // lives in the support manager held in manager.
            cgf.show(this.getFragmentManager(), "CacheClear");

        } else if (dialogId == DIALOG_CACHE_CLEAR_OK) {
            // Closing the result dialog is what releases the settings-view lock after a successful
            // clear.
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    EventUtils.setEventLockedSettingView(false);
                }
            };

            CustomDialogFragment cgf = new CustomDialogFragment(
                    CustomDialogFragment.DialogType.DIALOG_OK, positive);

            args.putString("message", this
                    .getString(R.string.message_cacheclear_finish));
            cgf.setArguments(args);
            cgf.show(this.getFragmentManager(), "CacheClear_OK");

        } else if (dialogId == DIALOG_SPOT_CACHE_CLEAR) {
            // Follows the same yes/no pattern as the full cache clear, but calls doSpotCacheClear
            // and shows its own confirmation text. It then reuses the same result dialog.
            CustomDialogFragment dlg = new CustomDialogFragment(CustomDialogFragment.DialogType.DIALOG_YES_NO,
                                                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // キャッシュクリア
                    SettingsFragment fragment = (SettingsFragment) manager.findFragmentByTag("settings");
                    if (fragment != null) {
                        fragment.doSpotCacheClear();
                        createDialog(DIALOG_CACHE_CLEAR_OK);
                    }
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // クリアせずダイアログを閉じる
                    EventUtils.setEventLockedSettingView(false);
                }
            });

            args.putString("message", this.getString(R.string.message_spot_cache_clear_confirm));
            dlg.setArguments(args);
            dlg.show(this.getFragmentManager(), "SpotCacheClear");
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes only to the settings fragment, and super is not called, so the activity closes
        // only if the fragment's handler does so. If the fragment is missing, back does nothing.
        SettingsFragment stf = (SettingsFragment) manager.findFragmentByTag("settings");
        if (stf != null) {
            stf.onBackPressed();
        }
    }
}
