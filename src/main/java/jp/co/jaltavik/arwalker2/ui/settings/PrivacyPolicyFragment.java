/*
 * Shows the privacy policy page in a WebView and styles the header for the layout mode given in
 * the fragment arguments. Lifecycle callbacks record the analytics screen name, and onDestroy
 * clears the views through the static root. onClick acts only on the back button and hands the
 * exit to the host PrivacyPolicyActivity. Mode constants match those used by the hosting activity.
 */
package jp.co.jaltavik.arwalker2.ui.settings;

import android.annotation.SuppressLint;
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
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * プライバシーポリシーFragmentです。
 */
public class PrivacyPolicyFragment extends BaseFragment implements BackPressedListener {

    // 画面レイアウトモード
    /** ActionBar非表示モード. */
    public static final int LAYOUT_MODE_FIRST = 0;
    /** ActionBar表示モード. */
    public static final int LAYOUT_MODE_NORMAL = 1;

    /** このクラスのルートView. */
    public static View view = null;

    /**
     * 画面レイアウトモード.<br>
     * Activityからセットされます。
     */
    public int mLayoutMode = LAYOUT_MODE_FIRST;

    /** アナリティクス.  */
    private Analytics mAnalytics = null;

    /**
     * 画面表示時のイベント.
     * @param inflater
     * @param container
     * @param saveInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // A static root is shared across instances; changeLayout and onDestroy read it instead of
        // a parameter.
        view = inflater.inflate(R.layout.fragment_privacypolicy, container, false);
        // The Analytics object is created here, before onStart uses it, so onStart always finds it
        // set.
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_PRIVACYPOLICY);
        return view;
    }

    /**
     * 画面ビュー作成後に呼び出される.
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null. A missing key gives 0, which is first-launch mode.
        mLayoutMode = getArguments().getInt("layoutMode");

        // 画面モード変更（ActionBar表示設定等）
        changeLayout(mLayoutMode);

        setWebView(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.SETTINGS_PRIVACYPOLICY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        cleanUpAllView(view);
        super.onDestroy();
    }

    /**
     * レイアウトモードのセット.<br>
     * @param layoutMode 画面レイアウトモード
     */
    public void setLayoutMode(int layoutMode) {
        mLayoutMode = layoutMode;
    }

    /**
     * 画面レイアウトモード切替.<br>
     * LAYOUT_MODE_FIRST: ActionBar非表示<br>
     * LAYOUT_MODE_NORMAL: ActionBar表示<br>
     * @param layoutMode 画面レイアウトモード
     */
    public void changeLayout(int layoutMode) {
        // FIRST uses a black header and hides the back, close and OK controls. NORMAL uses the
        // settings colour, hides close and OK, leaves the back button's visibility unchanged, and
        // releases the settings-view lock.
        if (layoutMode == LAYOUT_MODE_FIRST) {
            // ActionBarの背景色
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.navigationbar);
            rl.setBackgroundResource(R.color.Black);
            // タイトル
            setText(view, R.id.navigation_title, R.string.nav_privacypolicy);
            // Backボタン
            setVisibility(view, R.id.navigation_back, View.GONE);
            // Closeボタン
            setVisibility(view, R.id.navigation_close, View.GONE);
            // OKボタン
            setVisibility(view, R.id.ok_layout, View.GONE);
        } else if (layoutMode == LAYOUT_MODE_NORMAL) {
            // ActionBarの背景色
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.navigationbar);
            rl.setBackgroundResource(R.color.settings_color);
            // タイトル
            setText(view, R.id.navigation_title, R.string.nav_privacypolicy);
            // Closeボタン
            setVisibility(view, R.id.navigation_close, View.GONE);

            // OKボタン
            setVisibility(view, R.id.ok_layout, View.GONE);

            EventUtils.setEventLockedSettingView(false);
        }
    }

    /**
     * WebViewのセットアップ.<br>
     * @param view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(View view) {
        // Caching is turned off, so each open fetches the page again.
        WebView webview = (WebView) view.findViewById(R.id.web_privacypolicy);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setBuiltInZoomControls(true);
        // This second client replaces the plain one set above, so only this one receives
        // callbacks.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String reqUrl, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden rather than showing the error page.
                view.setVisibility(View.INVISIBLE);
            }
        });
        // The URL comes from a string resource, the same one SettingsActivity opens externally.
        webview.loadUrl(getResources().getString(R.string.url_privacy_policy));
    }

    /**
     * このクラスにセットされているボタンのクリック時に呼ばれるメソッド.<br>
     * @param v クリックされたボタンのView
     */
    @Override
    public void onClick(View v) {
        // The lock is set through the public field, not the setter used elsewhere, before the ID
        // is checked. Other clicked IDs therefore leave it set.
        if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedShareFlg()) {
            EventUtils.eventLockedShareFlg = true;
            if (v.getId() == R.id.navigation_back) {
                finishFragmentActivity();
            }
        }
    }

    /**
     * Activityを終了します。<br>
     */
    private void finishFragmentActivity() {
        // The cast requires the host to be PrivacyPolicyActivity; another host throws
        // ClassCastException.
        PrivacyPolicyActivity ppActivity =  (PrivacyPolicyActivity) getActivity();
        ppActivity.finishFragmentActivity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
    }
}
