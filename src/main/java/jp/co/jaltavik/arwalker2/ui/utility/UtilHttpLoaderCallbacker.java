/*
 * Runs a chain of HTTP loads through a LoaderManager and reports each outcome through two
 * listeners. launchLoader hands the current target URL to a UtilTaskloader, records it in a map
 * under its loader ID and restarts that ID; onCreateLoader then looks the loader up by ID and
 * forces it to load. When a load returns 0, onLoadFinished takes the next URL from the finished
 * loader and tells the result listener; if that URL is non-empty, it launches the loader set with
 * setNextTaskloader. The chain goes on until a loader reports no next URL, and the first launch
 * uses the URL last given to setTargetUrl, which is empty by default.
 */
package jp.co.jaltavik.arwalker2.ui.utility;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.taskloader.UtilTaskloader;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * http接続を行い、結果を返す汎用utilクラス.
 */
public class UtilHttpLoaderCallbacker implements LoaderManager.LoaderCallbacks<Integer>, ITaskLoaderCode {
	/** ログ用タグ */
	protected static final String LOG_TAG = UtilHttpLoaderCallbacker.class.getSimpleName();
	protected static int i = 0;
	/** 次にloadされるURL */
	protected String mTargetUrl = "";
	/** targetUrl設定用メソッド */
	public void setTargetUrl(String _targetUrl){
		// The next launchLoader reads this value, and onLoadFinished overwrites it after each
		// successful load, so setting it while a chain runs changes only the URL of the next step.
		mTargetUrl = _targetUrl;
	}
	/** context */
	protected Context mContext;
	/** loader管理用 */
	protected LoaderManager mLoaderManager;
	
	
	/** Taskの実行指示の変わりにLoaderのIDを付与して管理する.IDは一意になるようにする. */
	protected Map<Integer, UtilTaskloader> mTaskLoader;


	/**
	 * コンストラクタ.
	 * @param _context アプリケーションコンテキスト
	 * @param _loaderManager 使用元のloaderManagerを入れる
	 */
	public UtilHttpLoaderCallbacker(Context _context, LoaderManager _loaderManager){
		mContext = _context;
		mLoaderManager = _loaderManager;
		// Keyed by loader ID; a second launch with the same ID replaces the earlier entry.
		mTaskLoader = new HashMap<Integer, UtilTaskloader>();
		
	}

	
	/** 通信後の処理結果が帰ってくるリスナ */
	protected  LoadResultListener result;
	public void setResult(LoadResultListener _res){
		result = _res;
	}
	/** 終了報告用リスナ */
	protected LoadFinishedListener listener;
	public void setListener(LoadFinishedListener _listener){
		listener = _listener;
	}
	
	/**
	 * 次に処理すべきURLのタスクローダーをセットする.
	 * @param _taskloader
	 */
	protected UtilTaskloader mNextTaskLoader;
	/**
	 * The same instance is launched again for every later URL in a chain, from onLoadFinished.
	 */
	public void setNextTaskloader(UtilTaskloader _taskloader){
		mNextTaskLoader = _taskloader;
	}
	
	
	/**
	 * タスクローダーを実行する.
	 * @param _taskLoader 実行するタスクローダー
	 */
	public void launchLoader(UtilTaskloader _taskLoader){
		Bundle args = new Bundle();
		_taskLoader.setParameter(mTargetUrl);
		int _loaderID = _taskLoader.getTaskLoaderID();
		// onCreateLoader, which restartLoader calls for this ID, finds the loader only through
		// this map, so the entry must exist before the restart.
		mTaskLoader.put(_loaderID, _taskLoader);
		//すでに起動している可能性を考慮しrestart 
		LogWrapper.d(LOG_TAG, "***** loaderID:" + _loaderID );
		// restartLoader drops any loader already running under this ID and starts a new load. args
		// is empty because the URL travels on the loader itself.
		mLoaderManager.restartLoader(_loaderID, args, this);
		
	}
	
	
	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args) {
		 LogWrapper.d(LOG_TAG,  "onCreateLoader:" + id);
		Loader<Integer> neededLoader = mTaskLoader.get(id);
		// An ID with no registered loader returns null here; otherwise forceLoad starts the load
		// at once.
		if(neededLoader != null)neededLoader.forceLoad();
		return (Loader<Integer>)neededLoader;
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer data) {

		
		//loaderを最大複数回使う場合を考慮し、IDで取り出す.
		int _loaderID = loader.getId();
		// Can be null if the entry was removed already; such a result was handled before and is
		// ignored.
		UtilTaskloader _generatedLoader = mTaskLoader.get(_loaderID); 
		if(_generatedLoader == null)return;

		// Only 0 counts as success; any other value takes the error branch, removes the entry and
		// ends the chain.
		if(data.intValue() == 0){//正常データ取得

			//次のURLを求め、リセット
			mTargetUrl = _generatedLoader.getNextDataUrl();
			mTaskLoader.remove(_loaderID);
			if(result != null){
				// The listener receives the next URL, not the one just loaded, so an empty value
				// tells it the chain ends here.
				result.loadResult(loader.getId(), mTargetUrl);
			}
			
			//再帰的処理 次に続くURLがあればロード処理
			if( !TextUtils.isEmpty(mTargetUrl)  ){
				// Example: if A's loader names B as its next URL, mNextTaskLoader is launched with
				// B, and when B reports an empty next URL the chain stops.
				launchLoader(mNextTaskLoader);
			} else{
				//最後の受け取りURLがなくなったらnullを入れる.
				mTargetUrl = null;
			}

		}else{//エラーデータ処理
			mTaskLoader.remove(_loaderID);
			//終了&エラーリスナーコール
		}
		// Called on both success and error, after any chained launch has begun, with the raw
		// status value.
		if(listener != null)listener.loadFinished(_loaderID, data);
		
	}

	@Override
	public void onLoaderReset(Loader<Integer> loader) {
		if(loader.getId() == 201){}
		
	}

}
