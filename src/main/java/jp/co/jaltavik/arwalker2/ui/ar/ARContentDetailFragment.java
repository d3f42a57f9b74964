package jp.co.jaltavik.arwalker2.ui.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.ui.BaseFragment;
import jp.co.jaltavik.arwalker2.ui.utility.BackPressedListener;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class ARContentDetailFragment extends BaseFragment implements
	BackPressedListener, View.OnClickListener{
	
//	<scheme prop="kampla://" url="ar_start/<EncodedContentURL>/"/>
	public static final String INTENT_URL = "intent_url";
	
	public static final String URL_HEAD = "file://";
	
	private static final String LOG_TAG = ARContentDetailFragment.class.getSimpleName();
	/**
	 * Static so the WebViewClient callbacks can reach the layout through
	 * ARContentDetailFragment.view. It holds the layout inflated most recently.
	 */
	public static View view = null;
	
	//アクティビティ
	private Context context = null;

	//AR表示用チャンネルID
	private String mChannelId = null;
	// URL
	private String mUrl = null;
	//Webビュー
	private WebView webView	= null;
	/**
	 * Set by onReceivedError but acted on only in onPageFinished. createHtml clears it.
	 */
	private boolean pageErrorFlg = false;
	/**
	 * Public so that the activity's error dialog listener can open the gate again.
	 */
	public boolean procFlg = false;
	
	//アナリティクス
	private Analytics mAnalytics = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		LogWrapper.set(false);
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_ar_detail, container,
				false);
        // Passing the root makes the progress layout a child of the fragment layout. It is shown
        // and hidden through R.id.progress_view.
        inflater.inflate(R.layout.layout_progress_view, (ViewGroup) view);
        
		//アナリティクス
        mAnalytics = new Analytics(getActivity());
        mAnalytics.setScreenName(getActivity(), ScreenName.AR_LOAD_DESCRIPTION);
        
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		//Webビュー設定
		setWebView();
		
	    //×ボタン非表示なので非表示にする
		setVisibility(view, R.id.navigation_close, View.GONE);
		setBackgroundResource(view, R.id.navigationbar, R.color.arview_color);
		setText(view, R.id.navigation_title, R.string.nav_ar);
		
		setOnclickListener();
		
		super.onViewCreated(view, savedInstanceState);
	}
	
    @Override 
    public void onStart() { 
        super.onStart(); 
        //アナリティクス
        mAnalytics.setScreenName(getActivity(), ScreenName.AR_LOAD_DESCRIPTION);
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Opens the gate on every resume, for example when returning from ArDrawActivity after a
    	// link tap.
    	procFlg = true;
    }
    
	/***
	 * チャンネルIDの取得
	 * 
	 * @param id : チャンネルID
	 * @param url : URL
	 */
	private void getChannelInfo(String id, String url) {
		LogWrapper.d(LOG_TAG, "getChannelInfo = " + id);
		//プログレスを表示				
		setVisibility(view, R.id.progress_view, View.VISIBLE);
		
		// AR表示用チャンネル情報取得タスクを起動
		mChannelId = id;
		ARContentDetailActivity activity = ((ARContentDetailActivity) context);
		activity.setChannelId(id);
		activity.setContentUrl(url);
		// 400 is the only loader ID for which the activity puts the content URL into the bundle.
		activity.lanchLoader(400);
	}

	public void finishArTagChannel(){
		//プログレスを非表示
		setVisibility(view, R.id.progress_view, View.GONE);
	}
	
	/***
	 * Web ビュー設定
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		webView = (WebView) view.findViewById(R.id.ar_detail_webview);
		
		// JavaScriptを使うよ
		webView.getSettings().setJavaScriptEnabled(true);
		// スケールの設定
		webView.setInitialScale(1);
		// ユーザーコントロールの設定
		webView.getSettings().setSupportZoom(false);
		// 画面のあれこれ設定
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setBuiltInZoomControls(false);
		// 広げるに設定
		webView.getSettings().setUseWideViewPort(true);

		//　スクロールバー
		webView.setVerticalScrollBarEnabled (true);
		webView.setHorizontalScrollBarEnabled (false);
		//　スクロールバーを内部に配置
		webView.setVerticalScrollbarOverlay (true);
		webView.setHorizontalScrollbarOverlay (false);
		
		webView.setHorizontalFadingEdgeEnabled(false);
		//キャッシュを使わないモード
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		/**
		 * Webページのロード状態を検知するリスナー
		 * shouldOverrideUrlLoading：　クリックしたリンクのURLを検知しWebViewによる描画をキャンセル　自分で描画を行う
		 * **/
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				setVisibility(ARContentDetailFragment.view, R.id.progress_view, View.GONE);
				
				LogWrapper.d(LOG_TAG, "onPageFinished = " + url);
				
				// Loading the blank page fires onPageFinished again. createHtml has already
				// cleared the flag, so the error dialog appears once per failure.
				if (pageErrorFlg) {
					//エラーメッセージの表示
					webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
					alertErrorConnectionFailed();
				}
				
				// The gate opens when any page finishes, including the blank error page, so back
				// stays usable after an error.
				procFlg = true;
				
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				LogWrapper.d(LOG_TAG, "Load Error = " + failingUrl + "   [" + errorCode + "]" + description);
				
				pageErrorFlg = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				LogWrapper.d(LOG_TAG, "Loading Url = " + url);
				
				// カンプラ固有のアプリ呼び出しでの処理実装
				if(url.startsWith("kampla://")){	//kampla://ar_start/ から始まった場合、arstartがくる場合
					// All three guards must pass: no event lock, the duplicate check, and an open
					// gate. Otherwise the tap is ignored and procFlg stays as it was.
					if (!EventUtils.isEventLockedARDetail()
						&& EventUtils.checkEventDuplicate()
						&& procFlg) {
						
						// The gate is closed before parsing, so a second tap during the request is
						// ignored. Every branch that does not start the request opens it again.
						procFlg = false;
						
						String scheme_type = Util.separateText(url, "kampla://");
						LogWrapper.d(LOG_TAG, "scheme_type = " + scheme_type);
	
						if(TextUtils.isEmpty(scheme_type)){
							procFlg = true;
						}else if(scheme_type.contains("ar_start/")){
							//<AR表示のタイプ>
							String idurl = Util.separateText(scheme_type, "ar_start/");
	
							if (TextUtils.isEmpty(idurl)) {
								procFlg = true;
							} else {
								String taskUri = Util.separateText(idurl, "/");
								// Uri.decode undoes percent-encoding to give the content URL sent
								// to the loader. The channel ID passed alongside stays in its raw,
								// encoded form.
								String taskUrl = Uri.decode(taskUri);
								
								LogWrapper.d(LOG_TAG, "taskUrl = " + taskUrl);
								
								getChannelInfo(idurl, taskUrl);
							}
						}
						else{
							procFlg = true;
						}
					}
				}
				else{
					procFlg = true;
				}
				// Returning true for every URL keeps the WebView on the current page, even for
				// ordinary http links.
				return true;
			}
		});
		
		// コンテンツURLを取得する
		ARContentDetailActivity ArContentDetailActivity = (ARContentDetailActivity)getActivity();
		mUrl = ArContentDetailActivity.getDetailURL();
		
		// When there is no network, the page URL is never requested; the blank page and the error
		// dialog are shown at once.
		if(!Util.getNetworkState(context)){
			//エラーメッセージの表示
			webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
			alertErrorConnectionFailed();
		}else{
			webView.loadUrl(mUrl);
		}
	}
	
	/***
	 * 表示サイズを取得する
	 * 
	 * @return Rect : サイズ
	 */
	@SuppressWarnings("deprecation")
	private Rect getDisplaySize() {
		Rect rtn = new Rect();
		
		WindowManager wm = getActivity().getWindowManager();
		Display disp = wm.getDefaultDisplay();
		rtn.left = 0;
		rtn.top = 0;
		rtn.right = disp.getWidth();
		rtn.bottom= disp.getHeight();
		
		return rtn;
	}
	
	/***
	 * リロード処理
	 */
	private void reloadWebView() {
		if(!Util.getNetworkState(context)){
			//エラーメッセージの表示
			webView.loadDataWithBaseURL(null, createHtml(), "text/html", "UTF-8", null);
			alertErrorConnectionFailed();
	    } else {
			if (webView != null) {
				// Reloads the same detail URL that the activity supplied at setup.
				webView.loadUrl(mUrl);
			}
		}
	}

	/***
	 * HTML作成
	 */
	private String createHtml() {
		// Clearing the error flag here stops the blank page's own onPageFinished from raising a
		// second dialog.
		pageErrorFlg = false;
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<html>");
		htmlBuilder.append("<head>"); 
		htmlBuilder.append("<style>"); 
		htmlBuilder.append("body {background-color:#e3f2fd;}");
		htmlBuilder.append("</style>"); 
		htmlBuilder.append("</head>"); 
		htmlBuilder.append("<body>"); 
		htmlBuilder.append("</body>"); 
		htmlBuilder.append("</html>");
		
		return htmlBuilder.toString();
	}

	/***
	 * OnClickListener設定
	 */
	private void setOnclickListener() {
		getViewSetOnClick(view, R.id.navigation_back, this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.navigation_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same guards as link handling. Closing the gate before finishing stops repeated
		// back presses during the exit animation from calling finish again.
		if (!EventUtils.isEventLockedARDetail()
				&& EventUtils.checkEventDuplicate()
				&& procFlg) {
		
			procFlg = false;
		
			ARContentDetailActivity ArContentDetailActivity = (ARContentDetailActivity)getActivity();
			ArContentDetailActivity.finishFragmentActivity();
		}
	}

	@Override
	public void loadFinished(int loadId, int status) {
		super.loadFinished(loadId, status);
		// Reacts only to load ID 401, and only once getChannelInfo has recorded a channel ID.
		if(loadId == 401
			&& !TextUtils.isEmpty(mChannelId)){
			ARContentDetailActivity arda = new ARContentDetailActivity();
			arda.moveARPage(mChannelId);
		}
	}
	
	/***
	 * 接続クラッシュメッセージダイアログ
	 */
	private void alertErrorConnectionFailed() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The neutral button dismisses the dialog and then goes through onBackPressed, so
				// the screen closes only if the gate is open at that moment.
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					dialog.dismiss();
					onBackPressed();
				}
			}
		};
		// ダイアログを作成する
		Bundle args = new Bundle();
		CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
				CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK,
				CustomDialogFragmentV4.ErrorType.ERROR_NETWORK,
				onClickListener);
		cgf.setArguments(args);
		cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
	}
}
