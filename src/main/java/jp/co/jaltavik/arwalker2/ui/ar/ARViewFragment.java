/*
 * Hosts a WebView list of AR channels inside a pull-to-refresh layout and turns taps on
 * custom-scheme links into navigation to an AR detail page. onViewCreated sets up the refresh
 * control and the WebView. It then loads a URL built from the stored end-user id and language, or
 * an inline error page when offline. A WebViewClient drives the state: onReceivedError marks a
 * failure that onPageFinished replaces with the error page, and the first finished load slides the
 * WebView into view. Repeated taps are guarded by procFlg together with the global lock in
 * EventUtils, which onPageFinished, onResume, back navigation and non-scheme loads release.
 */
package jp.co.jaltavik.arwalker2.ui.ar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.UserInfoBean;
import jp.co.jaltavik.arwalker2.datasource.helper.UserInfoDataHelper;
import jp.co.jaltavik.arwalker2.ui.BaseMainFragment;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class ARViewFragment extends BaseMainFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = ARViewFragment.class.getSimpleName();

    /**
     * Static, so every instance shares the most recently inflated root; setUI, setWebView, the
     * WebViewClient callbacks and onDestroy all read it from here rather than from the parameter
     * of onViewCreated.
     */
    public static View view = null;

    private Context context = null;
    private WebView webView = null;
    /**
     * Set by onReceivedError and cleared by createHtml, so the inline error page does not trigger
     * another replacement when it finishes loading.
     */
    private boolean pageErrorFlg = false;
    /**
     * True while a custom-scheme tap may be handled; shouldOverrideUrlLoading clears it when it
     * starts handling one, and onPageFinished, onResume, onClickBack and ordinary loads set it
     * again.
     */
    private boolean procFlg = false;
    /**
     * Becomes true on the first onPageFinished, so the slide-in in translateWebView runs once per
     * fragment instance.
     */
    private boolean isStartupFlg = false;
    /**
     * Kept so reloadWebView can load the same address on pull-to-refresh without rebuilding it.
     */
    private String mUrl;

    private Analytics mAnalytics = null;

    public SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        LogWrapper.set(false);
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_ar, container, false);
        // Adds the progress overlay as a child of the inflated root, which therefore must be a
        // ViewGroup; the WebViewClient shows and hides it by R.id.progress_view.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.AR_LIST);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadWebView();
    }

    private void translateWebView() {
        // Animates translationY from the root view's bottom coordinate to the WebView's x
        // coordinate over 600 ms with deceleration, so the list rises from the bottom; its only
        // caller is the first onPageFinished, while the WebView is still GONE.
        ObjectAnimator anim = ObjectAnimator.ofFloat(webView, "translationY", view.getBottom(), webView.getX());
        anim.setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        webView.setVisibility(WebView.VISIBLE);
    }

    private void loadWebView() {
        // setUI must run first because onPageFinished calls swipeRefresh.setRefreshing, so the
        // refresh control has to exist before any load starts.
        setUI();
        setWebView();
    }

    private void setUI() {
        // 引っ張って更新の設定
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.listRefresh);
        // 色の設定
        swipeRefresh.setColorSchemeResources(
                R.color.photoframeview_color,
                R.color.spotview_color,
                R.color.arview_color,
                R.color.stampview_color
        );
        // リスナーの設定
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAnalytics.setScreenName(getActivity(), ScreenName.AR_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // イベント排他処理無効
        procFlg = true;
        // Releasing both guards here re-enables link handling when returning from the detail page,
        // since the ar_detail branch of shouldOverrideUrlLoading leaves them held after navigating
        // away.
        EventUtils.setEventLockedARView(false);
    }

    @Override
    public void onDestroy() {
        cleanUpAllView(view);
        super.onDestroy();
    }

    private void gotoARDetail(String detailUrl) {
        LogWrapper.d(LOG_TAG, "getChannelInfo = " + detailUrl);

        // The host activity must be a MainActivity, otherwise this cast throws ClassCastException.
        MainActivity main = (MainActivity) context;
        main.moveARDetailPage(detailUrl);
    }

    /**
     * WebView設定.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {

        webView = (WebView) view.findViewById(R.id.ar_channel_list_webview);

        // Hidden until the first onPageFinished, when translateWebView reveals it.
        webView.setVisibility(View.GONE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        // LOAD_NO_CACHE makes each load, including pull-to-refresh, fetch the list from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The user-agent resource is used as a format string whose placeholder receives the fixed
        // app version string.
        webView.getSettings().setUserAgentString(String.format(
                context.getString(R.string.useragent)
                , "1.5.0"));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView web, String url, Bitmap favicon) {
                setVisibility(view, R.id.progress_view, View.VISIBLE);
                super.onPageStarted(web, url, favicon);
            }

            @Override
            public void onPageFinished(WebView web, String url) {

                if(!isStartupFlg) {
                    isStartupFlg = true;
                    translateWebView();
                }

                // Stops the pull-to-refresh spinner after every finished load, whether onRefresh
                // started it or not.
                swipeRefresh.setRefreshing(false);

                LogWrapper.d(LOG_TAG, "onPageFinished = " + url);
                // A failed load still reaches onPageFinished, so the flag set by onReceivedError
                // triggers the inline HTML here; the error dialog opens only when isShowing is
                // false.
                if(pageErrorFlg) {
                    // エラー画面を表示
                    LogWrapper.d(LOG_TAG, "errorFlg");
                    web.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
                    if (!isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                    // Made visible directly because translateWebView runs only on the first
                    // finished load.
                    webView.setVisibility(View.VISIBLE);
                }
                // 読込中画像表示の非表示化
                setVisibility(view, R.id.progress_view, View.GONE);
                // イベント排他処理
                EventUtils.setEventLockedARView(false);
                // Releasing the lock after each load also ends a refresh started by onRefresh,
                // which took the lock before reloading.
                procFlg = true;
                super.onPageFinished(web, url);
            }

            @Override
            public void onReceivedError(WebView web, int errorCode, String description, String failingUrl) {
                LogWrapper.d(LOG_TAG, "Load Error = " + failingUrl + "   [" + errorCode + "]" + description);
                // Only records the failure; onPageFinished swaps in the error page later.
                pageErrorFlg = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                LogWrapper.d(LOG_TAG, "Loading Url = " + url);
                // Every custom-scheme URL returns true so the WebView never navigates to it; any
                // other URL releases both guards and returns false so the WebView loads it itself.
                if (url.startsWith("kampla://")) {
                    // Homeから指示を取得
                    // URLスキームの場合
                    // イベント排他処理
                    if(EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedARView()) {

                        EventUtils.setEventLockedARView(true);
                        // Takes the lock first, then backs out if an earlier tap is still being
                        // handled (procFlg false), so two quick taps cannot both navigate.
                        if(!procFlg) {
                            // イベント排他処理
                            EventUtils.setEventLockedARView(false);
                            return true;
                        }
                        procFlg = false;
                        // スキーム切り出し
                        String scheme_type = Util.separateText(url, "kampla://");
                        LogWrapper.d(LOG_TAG, "scheme_type = " + scheme_type);
                        // An empty remainder after the scheme, or an empty part after ar_detail/,
                        // releases both guards and consumes the tap without navigating.
                        if (TextUtils.isEmpty(scheme_type)) {
                            // イベント排他処理
                            procFlg = true;
                            EventUtils.setEventLockedARView(false);
                            return true;
                        } else if (scheme_type.contains("ar_detail/")) {
                            String idurl = Util.separateText(scheme_type, "ar_detail/");
                            LogWrapper.d(LOG_TAG, "idurl = " + idurl);
                            if (TextUtils.isEmpty(idurl)) {
                                // イベント排他処理
                                procFlg = true;
                                EventUtils.setEventLockedARView(false);
                                return true;
                            }

                            // The text Util.separateText yields for the "/" delimiter is
                            // percent-decoded with Uri.decode before being handed to
                            // MainActivity.moveARDetailPage.
                            String detailUri = Util.separateText(idurl, "/");
                            String detailUrl = Uri.decode(detailUri);
                            LogWrapper.d(LOG_TAG, "detailUrl = " + detailUrl);

                            // Both guards stay held after this navigation until onResume releases
                            // them.
                            gotoARDetail(detailUrl);
                            return true;
                        } else {
                            // Any other command is ignored but releases both guards so later taps
                            // still work.
                            EventUtils.setEventLockedARView(false);
                            // イベント排他処理
                            procFlg = true;
                        }
                    }
                    return true;
                } else {
                    // イベント排他処理
                    EventUtils.setEventLockedARView(false);
                    procFlg = true;
                    return false;
                }
            }
        });
        mUrl = createUrl();
        LogWrapper.i(LOG_TAG, "url : " + mUrl);
        // When offline at start, the inline error page replaces the list; mUrl is still stored so
        // a later refresh can retry the real address.
        if(!Util.getNetworkState(context)) {
            // エラー画面を表示
            webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
            if (!isShowing) {
                alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
            }
        }else {
            // 通常処理
            webView.loadUrl(mUrl);
        }
    }

    /**
     * WebView用HTMLを作成する
     *
     * @return HTML文字列
     */
    private String createHtml() {

        // Clearing the flag before the HTML is loaded keeps the error page's own onPageFinished
        // from replacing it again.
        pageErrorFlg = false;
        StringBuilder htmlBuilder = new StringBuilder();

        //  エラーメッセージを埋め込む
        String error = getString(R.string.error_msg_failed_connection).replaceAll("\n", "<br>");
        // The 30 dp top margin is converted to pixels and written into the CSS as px.
        int marginTop = DisplayUtils.getDpToPx(30);

        htmlBuilder.append("<html>");
        htmlBuilder.append("<head>");
        htmlBuilder.append("<style>");
        htmlBuilder.append("html {");
        // With a 16px browser default, 62.5% makes 1rem 10px, so the 3.8rem paragraph text renders
        // at 38px.
        htmlBuilder.append("font-size:62.5%;");
        htmlBuilder.append("}");
        htmlBuilder.append("body {");
        htmlBuilder.append("background-color:#e3f2fd;");
        htmlBuilder.append("width:100%;");
        htmlBuilder.append("}");
        htmlBuilder.append(".main {");
        htmlBuilder.append("width:50%;");
        htmlBuilder.append("margin:0 auto;");
        htmlBuilder.append("margin-top:").append(marginTop).append("px;");
        htmlBuilder.append("}");
        htmlBuilder.append("p {");
        htmlBuilder.append("color:#6a7176;");
        htmlBuilder.append("font-size:3.8rem;");
        htmlBuilder.append("background-color:#e3f2fd;");
        htmlBuilder.append("}");
        htmlBuilder.append("</style>");
        htmlBuilder.append("</head>");
        htmlBuilder.append("<body>");
        htmlBuilder.append("<div class=\"main\">");
        htmlBuilder.append("<p>");
        htmlBuilder.append(error);
        htmlBuilder.append("</p>");
        htmlBuilder.append("</div>");
        htmlBuilder.append("</body>");
        htmlBuilder.append("</html>");

        return htmlBuilder.toString();

    }

    private Rect getDisplaySize() {
        Rect rtn = new Rect();
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display disp = wm.getDefaultDisplay();
        rtn.left = 0;
        rtn.top = 0;
        rtn.right = disp.getWidth();
        rtn.bottom = disp.getHeight();
        return rtn;
    }

    private void reloadWebView(){
        // Same offline check as setWebView; in either case the following onPageFinished releases
        // the lock taken in onRefresh.
        if (!Util.getNetworkState(context)) {
            // エラー画面を表示
            webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
            if (!isShowing) {
                alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
            }
        } else {
            // 通常処理
            if(webView != null) {
                webView.loadUrl(mUrl);
            }
        }
    }


    private String createUrl() {
        // Stays empty when UserInfoDataHelper returns no stored user, so enduser_id is then sent
        // empty.
        String enduserId= "";

        UserInfoDataHelper helper = new UserInfoDataHelper(context);
        UserInfoBean bean = helper.getData();
        if(bean != null) {
            enduserId = bean.getEnduserId();
        }
        // The same language value goes into both the path segment and the lang query parameter.
        String lang = context.getString(R.string.lang);

        StringBuilder url = new StringBuilder();
        url.append("https://ar-service.example/kampla/data/bizar-ar-taxonomy/");
        url.append(lang);
        url.append("/?");
        url.append("enduser_id=");
        url.append(enduserId);
        url.append("&lang=");
        url.append(lang);
        url.append("&platform=android&v=3&appliv=");
        url.append("1.5.0");

        return url.toString();
    }

    @Override
    protected void onClickBack() {
        // Back steps through WebView history first and leaves the screen through the base class
        // only when there is none; procFlg is set so links on the previous page work.
        if (webView.canGoBack()) {
            webView.goBack();
            procFlg = true;
        } else {
            super.onClickBack();
        }
    }

    @Override
    public void onRefresh() {
        // A pull while the lock is held does nothing, and the spinner keeps showing until a later
        // onPageFinished stops it.
        if(! EventUtils.isEventLockedARView()) {
            EventUtils.setEventLockedARView(true);
            reloadWebView();
        }
    }
}
