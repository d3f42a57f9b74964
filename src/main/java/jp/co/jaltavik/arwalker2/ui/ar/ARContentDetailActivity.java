/*
 * Hosts the detail fragment and runs the channel-info loader for it. The fragment stores the
 * content URL here and then calls lanchLoader(400). onCreateLoader builds a
 * GetArChannelInfoTaskloader from the bundled URL and starts it. When it finishes, onLoadFinished
 * hides the fragment's progress view and does one of two things: on a result of 0 it opens
 * ArDrawActivity with the fetched channel ID, otherwise it shows a download error dialog. The
 * loader is kept in a field from creation until it finishes, so its channel ID or result data can
 * be read then, after which the field is cleared.
 */
package jp.co.jaltavik.arwalker2.ui.ar;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.co.jaltavik.arwalker2.datasource.bean.ParserResultBean;
import jp.co.jaltavik.arwalker2.taskloader.GetArChannelInfoTaskloader;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.ui.BaseFragmentActivity;
import jp.co.jaltavik.arwalker2.ui.utility.BitmapCacheUtils;
import jp.co.jaltavik.arwalker2.ui.utility.DisplayUtils;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class ARContentDetailActivity extends BaseFragmentActivity  
	implements LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode{
	
	private static final String LOG_TAG = ARContentDetailActivity.class.getSimpleName();
	
	public static final int DIALOG_CHANNEL_ERROR = 2;
	
    private FragmentManager manager;
    private FragmentTransaction transaction;

	private String mDetailUrl = "";
    
    private String mChannelId = "";
    private String mContentUrl = "";
    
    /** AR表示用チャンネル情報取得タスクローダ */
    private GetArChannelInfoTaskloader mGetArTagChannelInfoTaskloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
        //画面画素数情報取得
        DisplayUtils di  = new DisplayUtils(this);
        di.initDisplayMetrics();
        
        //ビットマップキャッシュ準備
        BitmapCacheUtils bu = new BitmapCacheUtils(this);
        bu.initCache();
	
        // Null if the launching intent carries no "detail_url" extra. The fragment reads it
        // through getDetailURL when it loads its WebView.
        mDetailUrl = getIntent().getStringExtra("detail_url");
		
		// ArContentDetailFragmentクラスを呼び出す
		manager = getSupportFragmentManager();
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the tagged fragment itself. The tag "arcontent_detail" is what
		// onLoadFinished, the dialog listener and onBackPressed look up.
		if(savedInstanceState == null){
			transaction = manager.beginTransaction();
			transaction.add(R.id.container, new ARContentDetailFragment(), "arcontent_detail");
			transaction.commit();
		}
		LogWrapper.set(false);
	}

	public void finishFragmentActivity(){
		finish();
		overridePendingTransition(R.anim.notmove, R.anim.slide_out_left);
    }

	public String getDetailURL(){
		return mDetailUrl;
	}
	
	/**
	 * AR画面に移動
	 * @param channelId : チャンネルID
	 */
	public void moveARPage(String channelId){
		Intent intent = new Intent(this, ArDrawActivity.class);
		
		intent.putExtra("key_channel_id", channelId);
		
		// Uses request code 0. onActivityResult only passes the result to super, so nothing here
		// acts on what ArDrawActivity returns.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.notmove);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * チャンネルIDを設定する
	 * @param channelId : チャンネルID
	 */
	public void setChannelId(String channelId){
		mChannelId = channelId;
	}

	/**
	 * コンテンツURLを設定する
	 * @param contentUrl : コンテンツURL
	 */
	public void setContentUrl(String contentUrl){
		mContentUrl = contentUrl;
	}
	
	/**
	 * ロードを開始する
	 * @param loaderId : ローダID
	 */
	public void lanchLoader(int loaderId){
		Bundle arg = new Bundle();
		// Only loader ID 400 gets the content URL. Any other ID gets an empty bundle, and
		// onCreateLoader returns null for it.
		if(loaderId == 400){
			arg.putString("contentUrl", mContentUrl);
		}
        // restartLoader drops any earlier loader with the same ID, so each call starts a new fetch
        // with the URL set at that moment.
        getLoaderManager().restartLoader(loaderId, arg, this);		
	}

	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args) {
		LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);
        Loader<Integer> loader = null;
        if(id == 400){
    		LogWrapper.d(LOG_TAG, "LOADER_ID_AR_TAG_CHANNEL");
    		String argContentUrl = args.getString("contentUrl");
    		mGetArTagChannelInfoTaskloader = new GetArChannelInfoTaskloader(this, argContentUrl);
    		mGetArTagChannelInfoTaskloader.setTargetUrl();
        	loader = mGetArTagChannelInfoTaskloader;
        }
        
        if(loader != null){
        	// forceLoad starts the background work as soon as the loader is created.
        	loader.forceLoad();
        }
        return loader;
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer data) {
		int id = loader.getId();
		LogWrapper.d(LOG_TAG, "onLoadFinished:" + id);
        if(id == 400){
    		ARContentDetailFragment fragment
    			= (ARContentDetailFragment)manager.findFragmentByTag("arcontent_detail");
    		// The progress view is hidden before either branch, so it goes away on success and on
    		// failure alike.
    		fragment.finishArTagChannel();
        	
    		LogWrapper.d(LOG_TAG, "LOADER_ID_AR_TAG_CHANNEL:" + data);
    	
    		// A result of 0 means the channel info was fetched; any other value takes the error
    		// path.
    		if(data == 0){
    			// チェンネル情報の取得に成功した場合
    			String channelId = mGetArTagChannelInfoTaskloader.getChannelId();
    			LogWrapper.d(LOG_TAG, "channelId : " + channelId);
				// メンバ変数のクリア
				mGetArTagChannelInfoTaskloader = null;
    			moveARPage(channelId);
    		}else{
    			// チェンネル情報の取得に失敗した場合
        		ParserResultBean resultData = mGetArTagChannelInfoTaskloader.getResultData();
        		String errorCode = null;
        		if(resultData != null){
        			errorCode = resultData.getCode();
        		}
				createDialog(DIALOG_CHANNEL_ERROR, errorCode);
				// メンバ変数のクリア
				mGetArTagChannelInfoTaskloader = null;
    		}
        }
	}
	
	@Override
	public void onLoaderReset(Loader<Integer> loader) {
	}
	
	/**
	 * ダイアログを作成する
	 * @param dialogId : ダイアログId
	 * @param errorCode : エラーコード
	 */
	public void createDialog(int dialogId, final String errorCode){
		LogWrapper.d(LOG_TAG, "createDialog(dialogId:" + dialogId + "/errorCode:" + errorCode + ")");
		if(dialogId == DIALOG_CHANNEL_ERROR){
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the neutral button sets the fragment's procFlg again. After that, new
					// link taps and back presses are accepted.
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						ARContentDetailFragment fragment
							= ((ARContentDetailFragment)manager.findFragmentByTag("arcontent_detail"));
						fragment.procFlg = true;
					    dialog.dismiss();
					}
				}
			};
			// ダイアログを作成する
			Bundle args = new Bundle();
			CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
					CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK,
					CustomDialogFragmentV4.ErrorType.ERROR_DOWNLOAD,
					onClickListener);
			cgf.setArguments(args);
			cgf.show(getSupportFragmentManager(), "Dialog");
		}
	}

	@Override
	public void onBackPressed() {
		
		//戻る操作はフラグメントで拾う
		ARContentDetailFragment arcdf = (ARContentDetailFragment)manager.findFragmentByTag("arcontent_detail");
		// With no fragment found, a back press does nothing. Otherwise the fragment decides
		// whether to call finishFragmentActivity.
		if(arcdf != null){
			arcdf.onBackPressed();
		}
	}

}
