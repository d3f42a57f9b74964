package jp.co.jaltavik.arwalker2.ui.photoframe;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Rect;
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

import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.datasource.bean.PhotoframeGroupBean;
import jp.co.jaltavik.arwalker2.datasource.helper.PhotoframeDataHelper;
import jp.co.jaltavik.arwalker2.taskloader.GetPhotoframeListTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.taskloader.TaskRequestUrlFactory;
import jp.co.jaltavik.arwalker2.ui.BaseMainFragment;
import jp.co.jaltavik.arwalker2.ui.MainActivity;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * Photoframe group list fragment class.
 */
public class PhotoframeViewFragment extends BaseMainFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode {
    private static final String LOG_TAG = PhotoframeViewFragment.class.getSimpleName();
    /**
     * Shared by every instance of this fragment. setUI, setWebView, translateWebView and the
     * progress toggles look views up through mRootView instead.
     */
    public static View view = null;
    /**
     * Root of the inflated layout with the progress layout appended; every view lookup in this
     * class goes through it.
     */
    private View mRootView = null;
    /**
     * The hosting activity, captured in onCreateView and used for network checks and URL building.
     */
    private Context context = null;
    /**
     * Taken from the activity in onViewCreated; it stays null before that, which is why
     * destroyLoader checks it.
     */
    private LoaderManager mLoaderManager = null;
    /**
     * Created in onCreateLoader; onLoadFinished reads the group id from it and then clears it.
     */
    private GetPhotoframeListTaskloader mGetPhotoframeListAtl = null;
    private WebView webView = null;
    /**
     * Built once in setWebView; reloadWebView loads this same URL again.
     */
    private String mUrl;
    /**
     * Set by onReceivedError and read in onPageFinished. createHtml clears it, so finishing the
     * error page itself does not load the error page again.
     */
    private boolean pageErrorFlg = false;
    public boolean procFlg = false;
    /**
     * Makes the slide-in animation run only after the first finished page.
     */
    private boolean isStartupFlg = false;
    public SwipeRefreshLayout swipeRefresh;
    private static final String BUNDLE_GROUP_ID = "groupId";

    private Analytics mAnalytics = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle saveInstanceState) {
        this.context = this.getActivity();

        // Assigned before anything else runs because onViewCreated and its helpers read views from
        // mRootView.
        this.mRootView = inflater.inflate(R.layout.fragment_photoframe_group_list, container, false);
        // onDestroy clears this shared field only while it still points at this instance's root.
        PhotoframeViewFragment.view = this.mRootView;

        // layout_progress_view.xmlが巻き込まれていないので追加
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) this.mRootView);

        mAnalytics = new Analytics(getActivity());

        mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_GROUP_LIST);

        return this.mRootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader 500 is registered with the activity's loader manager, not a fragment-level one.
        this.mLoaderManager = getActivity().getLoaderManager();
        this.loadWebView();
    }

    /**
     * WebViewを画面下外からスライド表示する
     */
    private void translateWebView() {
        // アニメーション
        final ObjectAnimator anim = ObjectAnimator.ofFloat(this.webView, "translationY", new float[] { this.mRootView.getBottom(),
                this.webView.getX() });
        anim.setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        // Made visible right after the animation starts, so the view first appears at its starting
        // offset.
        this.webView.setVisibility(View.VISIBLE);
    }

    private void loadWebView() {
        // setUI must run first: the page client's onPageFinished uses swipeRefresh, which setUI
        // assigns.
        this.setUI();
        this.setWebView();
    }

    private void setUI() {
        this.swipeRefresh = (SwipeRefreshLayout) this.mRootView.findViewById(R.id.listRefresh);
        this.swipeRefresh.setColorSchemeResources(
                R.color.photoframeview_color,
                R.color.spotview_color,
                R.color.arview_color,
                R.color.stampview_color);

        this.swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen on every start, not only when the view is created.
        mAnalytics.setScreenName(getActivity(), ScreenName.PHOTO_GROUP_LIST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens link handling each time the fragment becomes active again, together with
        // releasing the lock.
        this.procFlg = true;
        EventUtils.setEventLockedPhotoframeview(false);
    }

    @Override
    public void onPause() {
        // Destroying loader 500 here means a list request still running at pause delivers nothing
        // to onLoadFinished.
        this.destroyLoader();
        setVisibility(this.mRootView, R.id.progress_view, View.GONE);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.destroyLoader();
        this.cleanUpAllView(this.mRootView);
        // The identity check keeps a newer instance's root from being cleared by an older
        // instance's destroy.
        if (PhotoframeViewFragment.view == this.mRootView) {
            PhotoframeViewFragment.view = null;
        }
        super.onDestroy();
    }

    private void destroyLoader() {
        if (this.mLoaderManager != null) {
            // 500 is the loader id also used by getPhotoframeList and both loader callbacks.
            this.mLoaderManager.destroyLoader(500);
        }
    }

    private void getPhotoframeList(final String id) {
        final Bundle args = new Bundle();
        args.putString(BUNDLE_GROUP_ID, id);
        // restartLoader discards any earlier loader 500 and calls onCreateLoader with these args.
        this.mLoaderManager.restartLoader(500, args, this);
    }

    @Override
    public Loader<Integer> onCreateLoader(final int id, final Bundle args) {
        LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);
        Loader<Integer> loader = null;
        final String groupId = args.getString(BUNDLE_GROUP_ID);
        switch (id) {
        case 500:
            LogWrapper.d(LOG_TAG, "LOADER_ID_PHOTOFRAME_LIST");
            // The progress view is shown when loading starts; onLoadFinished and onPause hide it.
            setVisibility(this.mRootView, R.id.progress_view, View.VISIBLE);
            if (!TextUtils.isEmpty(groupId)) {
                this.mGetPhotoframeListAtl = new GetPhotoframeListTaskloader(getActivity().getApplicationContext(),
                        groupId);
                this.mGetPhotoframeListAtl.setTargetUrl();
                loader = this.mGetPhotoframeListAtl;
            }
            break;
        default:
            break;
        }
        if (loader != null) {
            // forceLoad starts the background request at once instead of waiting for
            // onStartLoading.
            loader.forceLoad();
        }
        // Returns null for an unknown id or an empty group id.
        return loader;
    }

    @Override
    public void onLoaderReset(final Loader<Integer> loader) {
    }

    @Override
    public void onLoadFinished(final Loader<Integer> loader, final Integer data) {
        final int id = loader.getId();
        final MainActivity main = (MainActivity) this.getActivity();
        switch (id) {
        case 500:
            LogWrapper.d(LOG_TAG, "LOADER_ID_PHOTOFRAME_LIST");
            LogWrapper.d(LOG_TAG, "Res" + data);
            // 正常回復
            if (data.intValue() == 0) {
                // The group id is read before the loader field is cleared below.
                final String groupId = this.mGetPhotoframeListAtl.getGroupId();
                // 遷移
                main.movePhotoframeListPage(groupId);
            } else {
                // 異常回復
                EventUtils.setEventLockedPhotoframeview(false);
                // The integer result is passed on so the activity can choose the dialog.
                main.createErrorDialog(data);
            }
            // Taskloader 破棄
            this.mGetPhotoframeListAtl = null;
            break;
        default:
            break;
        }

        // Reopens link handling whether the request succeeded or failed.
        this.procFlg = true;
        setVisibility(this.mRootView, R.id.progress_view, View.GONE);
    }

    /**
     * This suppresses warnings about calling setJavaScriptEnabled() on our WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        this.webView = (WebView) this.mRootView.findViewById(R.id.photoframe_webview);
        // Stays hidden until the first page finishes, when translateWebView shows it.
        this.webView.setVisibility(View.GONE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Used together with the wide viewport below to set how the page is scaled to the screen.
        this.webView.setInitialScale(1);

        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setLoadWithOverviewMode(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setUseWideViewPort(true);

        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setHorizontalScrollbarOverlay(false); // no display horizontal

        this.webView.setHorizontalFadingEdgeEnabled(false);

        // Pages are always fetched from the network and never from cache, so offline the page
        // cannot be shown and the createHtml message is used instead.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webView.setWebViewClient(new WebViewClient() {

            /*
             * リンク先がkamplaスキームの場合は内部処理を行い、
             * それ以外のリンクは何もしない
             */
            @Override
            public boolean shouldOverrideUrlLoading(final WebView web, final String url) {
                LogWrapper.d(LOG_TAG, "Loading Url = " + url);

                // Url kampla://で始まる場合は内部処理で完結させる(kamplaスキーム)
                if (url.startsWith("kampla://")) {
                    // ダブルタップによる重複呼び出しチェック
                    if (EventUtils.checkEventDuplicate() && !EventUtils.isEventLockedPhotoframeview()) {
                        // The lock is taken before procFlg is checked. Any branch that ends
                        // handling must release it again, or later taps stay blocked.
                        EventUtils.setEventLockedPhotoframeview(true);
                        // 処理中チェック
                        if (!PhotoframeViewFragment.this.procFlg) {
                            // 処理中フラグオフ
                            EventUtils.setEventLockedPhotoframeview(false);
                            // Returning true here too keeps the WebView from following the link.
                            return true;
                        }
                        PhotoframeViewFragment.this.procFlg = false;

                        String scheme_type = "";
                        // kampla://を削除する
                        scheme_type = Util.separateText(url, "kampla://");
                        LogWrapper.d(LOG_TAG, "scheme_type = " + scheme_type);

                        // 空の場合は処理をしない
                        if (TextUtils.isEmpty(scheme_type)) {
                            PhotoframeViewFragment.this.procFlg = true;
                            EventUtils.setEventLockedPhotoframeview(false);
                        } else {
                            // スキームの種類毎に対応する処理をする
                            if (scheme_type.contains("photoframe_group/")) {
                                // The group id is the text after the photoframe_group/ marker.
                                final String id = Util.separateText(scheme_type, "photoframe_group/");
                                // Starts loader 500; the result arrives in onLoadFinished.
                                PhotoframeViewFragment.this.getPhotoframeList(id);

                                // Analytics
                                final List<PhotoframeGroupBean> beans = new PhotoframeDataHelper(
                                        getActivity()).getPhotoframeGroupData("group_id", id);
                                // The analytics event is sent only when exactly one group row
                                // matches the id; zero or several matches send nothing.
                                if (beans.size() == 1) {
                                    final PhotoframeGroupBean bean = beans.get(0);
                                    PhotoframeViewFragment.this.mAnalytics.logPhotoFrameEvent(
                                            ContentType.TAP_GROUP_LIST_ITEM,
                                            bean.getGroupName() + "_" + bean.getGroupId());
                                }

                                // procFlg is reopened here, but the lock stays held. It is
                                // released when the load fails, on resume, or when a page
                                // finishes.
                                PhotoframeViewFragment.this.procFlg = true;
                            } else {
                                EventUtils.setEventLockedPhotoframeview(false);
                                PhotoframeViewFragment.this.procFlg = true;
                            }
                        }
                    }
                } else {
                    EventUtils.setEventLockedPhotoframeview(false);
                    PhotoframeViewFragment.this.procFlg = true;
                }
                // 外部ブラウザで開くことを抑止するためtrueを返却
                return true;
            }

            @Override
            public void onPageStarted(final WebView web, final String url, final Bitmap favicon) {
                super.onPageStarted(web, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView web, final String url) {
                super.onPageFinished(web, url);

                // isStartupFlg makes the slide-in run only once per fragment, not on every reload.
                if (!PhotoframeViewFragment.this.isStartupFlg) {
                    PhotoframeViewFragment.this.isStartupFlg = true;
                    PhotoframeViewFragment.this.translateWebView();
                }
                // Stops the pull-to-refresh spinner for both the first load and swipe reloads.
                PhotoframeViewFragment.this.swipeRefresh.setRefreshing(false);
                LogWrapper.d(LOG_TAG, "onPageFinished = " + url);
                // Cache 未使用ロジック
                if (PhotoframeViewFragment.this.pageErrorFlg) {
                    // createHtml clears pageErrorFlg before this load. When this error page
                    // finishes loading, the flag is false, so the branch is not entered again.
                    PhotoframeViewFragment.this.webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8",
                            null);
                    // isShowing keeps a second network alert from opening over one that is already
                    // shown.
                    if (!PhotoframeViewFragment.this.isShowing) {
                        alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
                    }
                    PhotoframeViewFragment.this.webView.setVisibility(View.VISIBLE);
                }

                // The progress view is hidden after every page, including the error page.
                setVisibility(PhotoframeViewFragment.this.mRootView, R.id.progress_view, View.GONE);

                PhotoframeViewFragment.this.procFlg = true;
                // Ends a swipe refresh, which took the lock in onRefresh.
                EventUtils.setEventLockedPhotoframeview(false);
            }

            @Override
            public void onReceivedError(final WebView web, final int errorCode, final String description,
                    final String failingUrl) {
                // Only the flag is set here; the error page is swapped in once onPageFinished
                // runs.
                LogWrapper.d(LOG_TAG, "Load Error = " + failingUrl + "   " + "[" + errorCode + "]" + description);
                // Cache 未使用ロジック
                PhotoframeViewFragment.this.pageErrorFlg = true;
            }
        });

        // Kept in mUrl so reloadWebView can load it again.
        this.mUrl = this.createUrl();
        LogWrapper.i(LOG_TAG, "url : " + this.mUrl);
        // ネットワーク接続チェック
        if (!Util.getNetworkState(this.context)) {
            // ネットワークに接続されていない時はエラー表示用のHtmlデータを読み込む
            this.webView.loadDataWithBaseURL(null, this.createHtml(), "text/html", "UTF-8", null);
            // エラーアラート未表示時はエラーアラートを表示する
            if (!this.isShowing) {
                // The HTML load above still ends in onPageFinished, which hides the progress view
                // and releases the lock.
                alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
            }
        } else {
            // WebViewに表示するURLを設定する
            this.webView.loadUrl(this.mUrl);
        }
    }

    /**
     * WebViewに表示するHtmlデータ(body)を生成する
     *
     * @return Htmlデータ(body)
     */
    private String createHtml() {
        // エラーフラグを初期化
        this.pageErrorFlg = false;

        // The HTML is built by hand with inline CSS, so the message shows without a network
        // connection.
        final StringBuilder htmlBuilder = new StringBuilder();
        // アラートタイトル取得
        final String error = this.getString(R.string.error_msg_failed_connection).replaceAll("\n", "<br>");
        final int marginTop = DisplayUtils.getDpToPx(30);

        // 組み立て開始
        htmlBuilder.append("<html>");

        // ヘッダ
        htmlBuilder.append("<head>");
        htmlBuilder.append("<style>");
        // 文字関係
        htmlBuilder.append("html {");
        // With the usual 16px browser default, 62.5% makes 1rem equal to 10px, so the 3.8rem text
        // below is about 38px.
        htmlBuilder.append("font-size:62.5%;");
        htmlBuilder.append("}");
        // 背景関係
        htmlBuilder.append("body {");
        htmlBuilder.append("background-color:#e3f2fd;");
        htmlBuilder.append("width:100%;");
        htmlBuilder.append("}");
        // テキスト表示領域関係
        htmlBuilder.append(".main {");
        // The message column is half the page width, centred by the auto side margins.
        htmlBuilder.append("width:50%;");
        htmlBuilder.append("margin:0 auto;");
        htmlBuilder.append("margin-top:").append(marginTop).append("px;");
        htmlBuilder.append("}");
        // テキスト関係
        htmlBuilder.append("p {");
        htmlBuilder.append("color:#6a7176;");
        htmlBuilder.append("font-size:3.8rem;");
        // Matches the body colour, so the paragraph box does not show against the page.
        htmlBuilder.append("background-color:#e3f2fd;");
        htmlBuilder.append("}");
        htmlBuilder.append("</style>");
        htmlBuilder.append("</head>");

        // 本文
        htmlBuilder.append("<body>");
        htmlBuilder.append("<div class=\"main\">");
        htmlBuilder.append("<p>");
        htmlBuilder.append(error);
        htmlBuilder.append("</p>");
        htmlBuilder.append("</div>");
        htmlBuilder.append("</body>");

        // 組み立て完了
        htmlBuilder.append("</html>");
        return htmlBuilder.toString();

    }

    private Rect getDisplaySize() {
        final Rect rtn = new Rect();
        final WindowManager wm = getActivity().getWindowManager();
        final Display disp = wm.getDefaultDisplay();

        // X座標取得
        rtn.left = 0;

        // Y座標取得
        rtn.top = 0;

        // 幅取得
        rtn.right = disp.getWidth();

        // 高さ取得
        rtn.bottom = disp.getHeight();

        return rtn;
    }

    /**
     * Webviewリロード
     */
    private void reloadWebView() {
        // Cache 保持しないためオフライン状態での画面表示不可
        if (!Util.getNetworkState(this.context)) {
            // Offline, the error page is loaded instead of the URL. Its onPageFinished releases
            // the lock taken by onRefresh.
            this.webView.loadDataWithBaseURL(null, this.createHtml(), "text/html", "UTF-8", null);
            // エラーアラートが表示されていない場合、アラートを表示する
            if (!this.isShowing) {
                alertError(CustomDialogFragmentV4.ErrorType.ERROR_NETWORK);
            }
        } else {
            // Webview リロード
            if (this.webView != null) {
                // The null check covers a refresh arriving before setWebView has assigned the
                // WebView.
                this.webView.loadUrl(this.mUrl);
            }
        }

    }

    private String createUrl() {
        // An empty string is passed as the second argument when building the group list URL.
        return TaskRequestUrlFactory.createUrlPhotoframeGroupList(this.context, "");
    }

    /**
     * Web View を更新する
     */
    @Override
    public void onRefresh() {

        // 処理中チェック
        if (!EventUtils.isEventLockedPhotoframeview()) {
            // The lock is taken before reloading, so swipes are ignored until onPageFinished
            // releases it.
            EventUtils.setEventLockedPhotoframeview(true);
            this.reloadWebView();
        }

    }
}
