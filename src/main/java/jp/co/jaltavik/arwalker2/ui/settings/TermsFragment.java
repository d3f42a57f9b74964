/*
 * Terms-of-use screen that loads a page from a string-resource URL into a WebView. In first mode
 * the OK button asks for analytics consent and stores the answer. It then shows a progress overlay
 * and runs CreateEndUserIdTaskloader through UtilHttpLoaderCallbacker. When loader 100 succeeds,
 * loadFinished records the terms agreement and moves the host TermsActivity to the tutorial;
 * failures show an alert instead. Normal mode shows only a back button that closes the host.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.taskloader.CreateEndUserIdTaskloader;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.UtilHttpLoaderCallbacker;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class TermsFragment extends BaseFragment implements BackPressedListener{
    public static final int LAYOUT_MODE_FIRST = 0;
    public static final int LAYOUT_MODE_NORMAL = 1;
    /**
     * Static and shared by every instance; changeLayout, startLoading, loadFinished and onDestroy
     * read it instead of an instance view.
     */
    public static View view = null;
    LoaderManager mLoaderManager;
    private UtilHttpLoaderCallbacker mUtilHttpLoaderCallbacker;
    public int mLayoutMode = LAYOUT_MODE_FIRST;
    private Analytics mAnalytics = null;

    // ****************************************
    // override_methods
    // ****************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        view = inflater.inflate(R.layout.fragment_terms, container, false);
        // The progress overlay is inflated into the root view, which requires the root of
        // fragment_terms to be a ViewGroup.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);
        // This is the framework LoaderManager of the activity, which loadEndUserId passes to
        // UtilHttpLoaderCallbacker.
        mLoaderManager = getActivity().getLoaderManager();
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_TERMSOFUSE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the key is missing, getInt returns 0, which selects LAYOUT_MODE_FIRST; the arguments
        // themselves must be set.
        mLayoutMode = getArguments().getInt("layoutMode");
        changeLayout(mLayoutMode);

        setWebView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_TERMSOFUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * レイアウトモードをセットする
     *
     * @param mode レイアウトモード数値
     * @return 無し
     */
    public void setLayoutMode(int mode) {
        mLayoutMode = mode;
    }

    /**
     * レイアウトを変更します.
     *
     * @param mode フラグメントのレイアウトモード
     * @return 無し
     */
    public void changeLayout(int mode) {
        // The overlay starts hidden in both modes and is shown again only by startLoading.
        setVisibility(view, R.id.progress_view, View.GONE);
        if (mode == LAYOUT_MODE_FIRST) {
            RelativeLayout navigationBar = (RelativeLayout) view.findViewById(R.id.navigationbar);
            navigationBar.setBackgroundResource(R.color.settings_color);
            setText(view, R.id.navigation_title, R.string.nav_terms);

            // In first mode there is no back or close button; the user can only continue through
            // the OK button.
            setVisibility(view, R.id.navigation_back, View.GONE);
            setVisibility(view, R.id.navigation_close, View.GONE);

            setBackgroundResource(view, R.id.ok_layout, R.color.settings_color);
            getViewSetOnClick(view, R.id.ok_button, this);
            setVisibility(view, R.id.ok_button, View.VISIBLE);
        } else if (mode == LAYOUT_MODE_NORMAL) {
            RelativeLayout navigationBar = (RelativeLayout) view.findViewById(R.id.navigationbar);
            navigationBar.setBackgroundResource(R.color.settings_color);
            setText(view, R.id.navigation_title, R.string.nav_terms);
            getViewSetOnClick(view, R.id.navigation_back, this);
            setVisibility(view, R.id.navigation_close, View.GONE);
            setVisibility(view, R.id.ok_layout, View.GONE);
            // Normal mode is reached from the settings screen, so the setting-view lock taken by
            // that click is released here.
            EventUtils.setEventLockedSettingView(false);
        }
    }

    /**
     * WebViewにhtmlを読み込ませる処理.
     *
     * @return 無し
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(View view) {
        WebView webview;
        webview = (WebView) view.findViewById(R.id.web_terms);
        // LOAD_NO_CACHE makes the WebView fetch the page from the network on every load.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setBuiltInZoomControls(false);

        // This client replaces the one set just above, so these overrides are the ones that take
        // effect.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the WebView is hidden rather than showing the error page.
                view.setVisibility(WebView.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

        });
        webview.loadUrl(getResources().getString(R.string.url_terms));
    }

    /**
     * クリックイベント.
     *
     * @return 無し
     */
    @Override
    public void onClick(View v) {
        // The shared lock is taken on an accepted click. It is cleared by
        // TermsActivity.finishFragmentActivity or after a successful end-user ID load.
        if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedShareFlg()) {
            EventUtils.eventLockedShareFlg = true;

            if (v.getId() == R.id.navigation_back) {
                finishFragmentActivity();
            }

            if (v.getId() == R.id.ok_button) {
                // OK acts only in first mode, because normal mode hides the OK layout.
                if (mLayoutMode == LAYOUT_MODE_FIRST) {
                    createAllowAnalyticsDialog();
                }
            }

        }
    }

    /**
     * TermsActivityを終了する.
     *
     * @return 無し
     */
    private void finishFragmentActivity() {
        TermsActivity termActivity = (TermsActivity) getActivity();
        termActivity.finishFragmentActivity();

    }

    /**
     * ダイアログ生成.
     *
     * @return 無し
     */
    private void createAllowAnalyticsDialog() {
        Bundle args = new Bundle();
        CustomDialogFragment dlg = new CustomDialogFragment(CustomDialogFragment.DialogType.DIALOG_YES_NO,
            /*OK*/new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both answers store the choice and continue to loading: yes stores true and
                    // no stores false.
                    setAnalytics(true);
                }
            },
            /*Cancel*/new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAnalytics(false);
                }
            });
        args.putString("message", getString(R.string.message_allow_analytics));
        args.putString("ok", getString(R.string.yes));  // はい
        args.putString("cancel", getString(R.string.no));  // いいえ
        dlg.setArguments(args);
        // The dialog goes to the activity's framework FragmentManager, not the support manager.
        dlg.show(getActivity().getFragmentManager(), "AllowAnalyticsDialog");
    }

    /**
     * 解析データ送信可否の設定をして、エンドユーザーID作成処理を開始する.
     *
     * @return 無し
     */
    private void setAnalytics(boolean isEnabled){
        // The answer is written under key_analytics_enabled, the same key that SettingsFragment
        // uses for its analytics checkbox.
        Util.setPreferences(getActivity().getBaseContext(), "key_analytics_enabled", isEnabled);

        startLoading();
    }


    private void startLoading() {
        // The overlay stays visible until loadFinished handles loader id 100.
        setVisibility(view, R.id.progress_view, View.VISIBLE);
        loadEndUserId();
    }

    private void loadEndUserId() {
        // The callbacker is created once and reused; the listener is set again on each load so
        // results come back to this fragment.
        if (mUtilHttpLoaderCallbacker == null) {
            mUtilHttpLoaderCallbacker = new UtilHttpLoaderCallbacker(getActivity(), mLoaderManager);
        }
        mUtilHttpLoaderCallbacker.setListener(this);
        CreateEndUserIdTaskloader createEndUserIdTaskloader = new CreateEndUserIdTaskloader(getContext());
        mUtilHttpLoaderCallbacker.launchLoader(createEndUserIdTaskloader);
    }
    @Override
    public void loadFinished(int id, int errorCode) {
        // Only loader id 100 is handled here; results for any other id are ignored.
        if (id == 100) {
            setVisibility(view, R.id.progress_view, View.GONE);
            if (errorCode == 0) {
                // Writing key_term = 1 satisfies the terms half of the agreement check in
                // SettingsFragment.changeBeaconPush.
                Util.setPreferences(getActivity().getApplicationContext(), "key_term", 1);
                TermsActivity terms = (TermsActivity) getActivity();
                terms.moveTutorialPage();
                // The lock is released after moving to the tutorial so that the next screen's
                // clicks are accepted.
                EventUtils.eventLockedShareFlg = false;
            } else if (errorCode == 3) {
                if(!isShowing) alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
            } else {
                if(!isShowing) alertError(CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL);
            }
        }
    }
    /**
     * This does nothing, so the fragment adds no back handling of its own.
     */
    @Override
    public void onBackPressed() {

    }
}
