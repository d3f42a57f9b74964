/*
 * Prepares AR recognition for one stamp rally in the background. loadInBackground reads the
 * rally's checkpoints and, for each one, loads its media bean and marker bean from the local AR
 * content store. It passes both lists to an ID-type stamp renderer and starts native video with
 * the screen size and camera parameters. setParameter must run before the load, because the native
 * call reads the values it stores. The renderer and the content list are read afterwards through
 * the getters.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.arwalker2.datasource.bean.CheckpointBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyArContentDataHelper;
import jp.co.jaltavik.arwalker2.datasource.helper.StamprallyDataHelper;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.RendererFactory;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class InitARTKForStampTaskloader extends AsyncTaskLoader<Integer> implements ITaskErrorCode{
	/** LOG_TAG */
	private static final String LOG_TAG = InitARTKForStampTaskloader.class.getSimpleName();
	
	private Context mContext = null;//コンテキスト
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Defaults used by the native init when setParameter has not been called: width 0, height 0
	 * and an empty camera parameter.
	 */
	private String mCameraParam = "";
	
	/**
	 * The two lists grow in step, so index i in each comes from the same checkpoint.
	 */
	private ArrayList<StamprallyMediaBean> mContentsList = null;
	private ArrayList<StamprallyMarkerBean> mMarkerList = null;
	
	private IRenderer mRenderer = null;
	
	private String stamprallyId = "";
	
	private LoaderManager mLoaderManager = null;
	
	public InitARTKForStampTaskloader(Context context, LoaderManager loaderManager, String stamprallyId) {
		super(context);
		this.mContext = context;
		this.stamprallyId = stamprallyId;
		this.mLoaderManager = loaderManager;
	}

	@Override
	public Integer loadInBackground() {
		LogWrapper.d(LOG_TAG, "loadInBackground");
		// New lists on every load, so a reload does not append to the previous run's beans.
		this.mContentsList = new ArrayList<>();
		this.mMarkerList = new ArrayList<>();
		StamprallyDataHelper stamprallyDataHelper = new StamprallyDataHelper(mContext);
		List<CheckpointBean> beanList = stamprallyDataHelper.getCheckPointList(stamprallyId);
		// A null or empty checkpoint list gives INCONSISTENT_DATA before any renderer or native
		// setup.
		if (beanList == null) {
			return ITaskErrorCode.INCONSISTENT_DATA;
		} else if (beanList.size() == 0) {
			return ITaskErrorCode.INCONSISTENT_DATA;
		}
		
		// DBからデータ格納
		/* 今回のデータは２つ必要。AR認識用（マーカーIDとindex）　と　コンテンツデータ */
		
		StamprallyArContentDataHelper contensHelper = new StamprallyArContentDataHelper(mContext);
		for (CheckpointBean bean : beanList) {
			// Returning here leaves the lists partly filled and mRenderer unchanged.
			if (bean.getStamprallyMarker().getStamprallyIdMarker() == null) {
				return ITaskErrorCode.INCONSISTENT_DATA;
			}
			
			String stampid = bean.getStamprallyId();
			String spotid  = bean.getSpotId();
			String contentid = bean.getStamprallyMarker().getContentId();
			LogWrapper.d(LOG_TAG, "contentsHelper.getContentsData：" + contentid);
			
			/* コンテンツデータ */
			mContentsList.add(contensHelper.getStamprallyMediaBean(stampid, spotid, contentid));
			
			/* マーカーデータ */
			mMarkerList.add(contensHelper.getStamprallyMarker(stampid, spotid, contentid));
		}
		
		//Rendererのインスタンス化
		mRenderer = RendererFactory.getInstance().getStampRenderer(RendererFactory.TYPE.ID_MASTER, mContext, mLoaderManager, stamprallyId, mMarkerList, mContentsList);

		
		//BizArNativeLibに初期化パラメータのsetとVideoInitを呼んでもらう
		BizArNativeLib.nativeVideoInitForID(mHeight, mWidth, mCameraParam, 0.25f);
		
		// SUCCESS does not depend on the factory's result; a null renderer is still reported as
		// success.
		return ITaskErrorCode.SUCCESS;
	}
	
	/**
	 * 画面サイズ、カメラパラメータを渡す
	 * @param width 画面の横サイズ
	 * @param height 画面の縦サイズ
	 * @param cameraParam カメラパラメータ
	 */
	public void setParameter(int width,int height,String cameraParam) {
		LogWrapper.d(LOG_TAG, "setParameter(width:" + width + "/height:" + height + "/caeraParam:" + cameraParam + ")");
		// Plain field writes; they take effect only if made before loadInBackground runs.
		this.mWidth = width;
		this.mHeight = height;
		this.mCameraParam = cameraParam;
	}
	
	/**
	 * Null until the first load starts. After an early INCONSISTENT_DATA return it may hold only
	 * some checkpoints.
	 */
	public ArrayList<StamprallyMediaBean> getContentsBeanList() {
		LogWrapper.d(LOG_TAG, "getContensBeanList");
		return this.mContentsList;
	}
	
	/**
	 * Null until a load reaches the renderer step.
	 */
	public IRenderer getRenderer() {
		LogWrapper.d(LOG_TAG, "getRenderer");
		return this.mRenderer;
	}

}
