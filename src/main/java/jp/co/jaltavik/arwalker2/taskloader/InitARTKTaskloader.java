/*
 * Prepares AR recognition for one channel in the background. loadInBackground loads the channel's
 * content beans from the local store and takes the marker type from the first bean only. Type 2
 * (NFT) resolves local paths for each bean's three marker files. Both type 2 and type 3 (ID)
 * resolve local paths for streaming or image media. The matching renderer is then built and native
 * video init runs with the width, height and camera values that setParameter stored before the
 * load.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.file.ARContentsFileManager;
import jp.co.jaltavik.arwalker2.datasource.helper.ArContentsDataHelper;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.RendererFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class InitARTKTaskloader extends AsyncTaskLoader<Integer> implements ITaskErrorCode{
	/** LOG_TAG */
	private static final String LOG_TAG = InitARTKTaskloader.class.getSimpleName();
	
	private Context mContext = null;//コンテキスト
	private int mWidth = 0;
	private int mHeight = 0;
	private String mCameraParam = "";
	
	/**
	 * Replaced on every load by the store's result. The beans in it are modified in place with
	 * local file paths.
	 */
	private ArrayList<ContentBean> mContentsList = null;
	
	private IRenderer mRenderer = null;
	
	private String channelId = "";
	
	private LoaderManager mLoaderManager = null;
	
	public InitARTKTaskloader(Context context, LoaderManager loaderManager, String channelId) {
		super(context);
		this.mContext = context;
		this.channelId = channelId;
		this.mLoaderManager = loaderManager;
	}

	@Override
	public Integer loadInBackground() {
		LogWrapper.d(LOG_TAG, "loadInBackground");
		
		// Data
		ArContentsDataHelper arContentsHelper = new ArContentsDataHelper(mContext);
		// The whole list is handled under one marker type, taken from its first entry.
		mContentsList = arContentsHelper.getChannelData(channelId);
		
		LogWrapper.i(LOG_TAG, "mContentsList : " + mContentsList);
		// DBからデータが存在しない場合
		if (mContentsList == null) {
			return ITaskErrorCode.NO_DATA;
			
		} else if (mContentsList.size() == 0) {
			return ITaskErrorCode.NO_DATA;
			
		}
		
		// マーカータイプの取得
		int markerType = mContentsList.get(0).getMarker().getMarkerType();

		// ARコンテンツのファイルパス取得
		ARContentsFileManager fileManager = new ARContentsFileManager();
		
		// With any marker type other than 2 or 3, no renderer is created and no native init runs,
		// so the result is ERROR.
		if(markerType == 2) {
		// ★ NFTの場合 ★
			for (ContentBean contentBean : mContentsList) {
				// markerFset 
				String localFsetPath = fileManager.createMarkerPath(mContext, contentBean.getMarker().getContentId(), contentBean.getMarker().getNftMarker().getMarkerFset());
				// Each NFT marker file name is turned into a local path keyed by the marker's
				// content id. This is done for the fset, fset3 and iset files, and each path is
				// stored back on the bean.
				contentBean.getMarker().getNftMarker().setLocalFset(localFsetPath);
				
				// markerFset3
				String localFsetPath3 = fileManager.createMarkerPath(mContext, contentBean.getMarker().getContentId(), contentBean.getMarker().getNftMarker().getMarkerFset3());
				contentBean.getMarker().getNftMarker().setLocalFset3(localFsetPath3);
				
				// markerISet 
				String localIsetPath = fileManager.createMarkerPath(mContext, contentBean.getMarker().getContentId(), contentBean.getMarker().getNftMarker().getMarkerIset());
				contentBean.getMarker().getNftMarker().setLocalIset(localIsetPath);
				
				// Only type 4 (streaming) and type 0 (image) get a local path; other content types
				// are left as they are.
				int systemContentType = contentBean.getMedia().getContentType();
				
				// movieの場合
				if (systemContentType == 4) {
					// The streaming URL is mapped to a local path, which is set on the streaming
					// object; the URL itself stays.
					String streamingPath = fileManager.createContentsPath(mContext, contentBean.getMedia().getContentId(), contentBean.getMedia().getStreaming().getUrl());
					contentBean.getMedia().getStreaming().setPath(streamingPath);
					LogWrapper.d(LOG_TAG,streamingPath);
				
				// 画像の場合
				} else if (systemContentType == 0) {
					// 画像タイプのチェック
					if (contentBean.getMedia().getPic1() == null) {
						// Returning here leaves the beans handled earlier with their paths set,
						// but no renderer is created and no native init runs.
						return ITaskErrorCode.NO_DATA;
					}
					// 画像のファイルパス設定
					String pic1Path = fileManager.createContentsPath(mContext, contentBean.getMedia().getContentId(), contentBean.getMedia().getPic1().getImage());
					contentBean.getMedia().getPic1().setLocalimage(pic1Path);
				}
 			}

			// Rendererのインスタンス化
			mRenderer = RendererFactory.getInstance().getRenderer(RendererFactory.TYPE.NFT_MASTER, mContext, mLoaderManager, mContentsList);
			
			//BizArNativeLibに初期化パラメータのsetとVideoInitを呼んでもらう
			BizArNativeLib.nativeVideoInitForNFT(mHeight, mWidth, mCameraParam);
				
		} else if(markerType == 3) {
			
		// ★ IDの場合 ★
			for (ContentBean contentBean : mContentsList) {
				// The ID branch does the same media path handling as the NFT branch but sets no
				// marker file paths.
				int type = contentBean.getMedia().getContentType();
				
				// ★Movieの場合★
				if (type == 4) {
					String streamingPath = fileManager.createContentsPath(mContext, contentBean.getMedia().getContentId(), contentBean.getMedia().getStreaming().getUrl());
					contentBean.getMedia().getStreaming().setPath(streamingPath);
					LogWrapper.d(LOG_TAG,streamingPath);
				
				// ★画像の場合★
				} else if (type == 0) {
					// 画像タイプのチェック
					if (contentBean.getMedia().getPic1() == null) {
						return ITaskErrorCode.NO_DATA;
					}
					// 画像パスのセット
					String pic1Path = fileManager.createContentsPath(mContext, contentBean.getMedia().getContentId(), contentBean.getMedia().getPic1().getImage());
					contentBean.getMedia().getPic1().setLocalimage(pic1Path);
				}
			}
			
			//Rendererのインスタンス化
			mRenderer = RendererFactory.getInstance().getRenderer(RendererFactory.TYPE.ID_MASTER, mContext, mLoaderManager, mContentsList);

			//BizArNativeLibに初期化パラメータのsetとVideoInitを呼んでもらう
			BizArNativeLib.nativeVideoInitForID(mHeight, mWidth, mCameraParam, 0.25f);
		}
		
		// The result depends only on whether a renderer was built. An unsupported marker type, or
		// a factory that returns null, gives ERROR.
		return mRenderer == null ? ITaskErrorCode.ERROR : ITaskErrorCode.SUCCESS;
	}
	
	/**
	 * 画面サイズ、カメラパラメータを渡す
	 * @param width 画面の横サイズ
	 * @param height 画面の縦サイズ
	 * @param cameraParam カメラパラメータ
	 */
	public void setParameter(int width,int height,String cameraParam){
		// Must be called before loadInBackground runs; the native init reads these fields. Note
		// that it receives height before width.
		LogWrapper.d(LOG_TAG, "setParameter(width:"+width+"/height:" + height + "/caeraParam:"+cameraParam +")");
		this.mWidth = width;
		this.mHeight = height;
		this.mCameraParam = cameraParam;
	}
	
	/**
	 * Null before the first load; after NO_DATA it may be empty or hold beans with only some paths
	 * set.
	 */
	public ArrayList<ContentBean> getContentsBeanList() {
		LogWrapper.d(LOG_TAG, "getContensBeanList");
		return this.mContentsList;
	}
	
	/**
	 * Null on ERROR, on NO_DATA and before any load.
	 */
	public IRenderer getRenderer() {
		LogWrapper.d(LOG_TAG, "getRenderer");
		return this.mRenderer;
	}

}
