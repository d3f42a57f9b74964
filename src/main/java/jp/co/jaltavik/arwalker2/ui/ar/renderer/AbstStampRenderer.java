/*
 * Base for stamp-rally renderers: it holds a rally id plus marker and media lists given at
 * construction, and provides linear lookups that return the first media or marker entry matching a
 * rally id and spot id, optionally narrowed by a content id. Every lookup returns null at once
 * when any key is null or empty, and null when no entry matches. The init-completion listener and
 * the drawn flags are left for subclasses to manage.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * スタンプラリーレンダラ抽象クラス
 */
public abstract class AbstStampRenderer implements IRenderer {
	/** このクラスのタグ名 */
	protected static final String LOG_TAG = AbstStampRenderer.class.getSimpleName();
	/** コンテンツリスト */
	protected ArrayList<StamprallyMediaBean> mContentsList = null;
	/** マーカーリスト */
	protected ArrayList<StamprallyMarkerBean> mMarkerList = null;
	/** スタンプラリーID */
	protected String mStamprallyId = "";
	/** 初期化完了リスナ */
	protected IInitializeCompletionListener mInitCompListener = null;
	/** 現在描画されているか */
	protected boolean mDrew = false;
	/** 以前は描画されていたか */
	protected boolean mDrewPrev = false;
	/**
	 * Both lists are kept by reference, so the lookups scan whatever the caller's lists hold at
	 * call time.
	 */
	public AbstStampRenderer(String stamprallyId, ArrayList<StamprallyMarkerBean> markerList, ArrayList<StamprallyMediaBean> contentsList){
		mContentsList = contentsList;
		mMarkerList = markerList;
		mStamprallyId = stamprallyId;
	}
	/**
	 * コンテンツリストから、検出したマーカーの情報を持つコンテンツデータを
	 * 抽出する
	 * @param stamprallyId
	 * @param spotId
	 * @return　検出したマーカーの情報を持つコンテンツデータ
	 */
	protected StamprallyMediaBean getContentsData(String stamprallyId ,String spotId){
		LogWrapper.d(LOG_TAG, "getContentsData");
		// TextUtils.isEmpty is true for null or "", so a missing key never reaches the scan.
		if(TextUtils.isEmpty(stamprallyId)||TextUtils.isEmpty(spotId)){
			return null;
		}
		StamprallyMediaBean ret = null;
		// The first match on rally id and spot id wins, so a spot with several media entries
		// yields only the earliest one in the list.
		for(StamprallyMediaBean data : mContentsList){
			if(data.getStamprallyId().equals(stamprallyId)&&
					data.getSpotId().equals(spotId)){
				ret = data;
				break;
			}
		}
		return ret;
	}
	/**
	 * コンテンツリストから、検出したマーカーの情報を持つコンテンツデータを
	 * 抽出する
	 * @param stamprallyId
	 * @param spotId
	 * @param contentsId
	 * @return　検出したマーカーの情報を持つコンテンツデータ
	 */
	protected StamprallyMediaBean getStamprallyContentsData(String stamprallyId
			,String spotId, String contentsId){
		LogWrapper.d(LOG_TAG, "getContentsData");
		if(TextUtils.isEmpty(stamprallyId)||TextUtils.isEmpty(spotId)||TextUtils.isEmpty(contentsId)){
			return null;
		}
		StamprallyMediaBean ret = null;
		// Same scan as getContentsData, but the content id must also match, which tells apart
		// several media entries for one spot.
		for(StamprallyMediaBean data : mContentsList){
			if(data.getStamprallyId().equals(stamprallyId)&&
					data.getSpotId().equals(spotId) &&
					data.getContentId().equals(contentsId)){
				ret = data;
				break;
			}
		}
		return ret;
	}
	/**
	 * マーカーリストから、検出したマーカーの情報を持つマーカーデータを
	 * 抽出する
	 * @param stamprallyId
	 * @param spotId
	 * @return　検出したマーカーの情報を持つマーカーデータ
	 */
	protected StamprallyMarkerBean getStamprallyMarkerData(String stamprallyId ,String spotId){
		LogWrapper.d(LOG_TAG, "getMarkerData");
		if(TextUtils.isEmpty(stamprallyId)||TextUtils.isEmpty(spotId)){
			return null;
		}
		StamprallyMarkerBean ret = null;
		// Searches the marker list, not the media list; the first entry matching both rally and
		// spot ids is returned, else null.
		for(StamprallyMarkerBean data : mMarkerList){
			if(data.getStamprallyId().equals(stamprallyId)&&
					data.getSpotId().equals(spotId)){
				ret = data;
				break;
			}
		}
		return ret;
	}
	/**
	 * マーカーリストから、検出したマーカーの情報を持つマーカーデータを
	 * 抽出する
	 * @param stamprallyId
	 * @param spotId
	 * @param contentsId
	 * @return　検出したマーカーの情報を持つマーカーデータ
	 */
	protected StamprallyMarkerBean getStamprallyMarkerData(String stamprallyId
			,String spotId, String contentsId){
		LogWrapper.d(LOG_TAG, "getMarkerData");
		if(TextUtils.isEmpty(stamprallyId)||TextUtils.isEmpty(spotId)||TextUtils.isEmpty(contentsId)){
			return null;
		}
		StamprallyMarkerBean ret = null;
		// Three-key form of the marker lookup; rally, spot and content ids must all match.
		for(StamprallyMarkerBean data : mMarkerList){
			if(data.getStamprallyId().equals(stamprallyId)&&
					data.getSpotId().equals(spotId)&&
					data.getContentId().equals(contentsId)){
				ret = data;
				break;
			}
		}
		return ret;
	}
}
