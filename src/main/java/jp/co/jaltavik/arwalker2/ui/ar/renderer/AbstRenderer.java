/*
 * Base for the marker-driven renderers: it keeps the content list given at construction, the
 * detection and init-completion listeners, the last detected ids and two drawn flags that
 * subclasses update each frame, and it finds the content entry that matches a detected marker.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * レンダラ抽象クラス
 */
public abstract class AbstRenderer implements IRenderer {
	/** このクラスのタグ名 */
	protected static final String LOG_TAG = AbstRenderer.class.getSimpleName();
	/** コンテンツリスト */
	protected ArrayList<ContentBean> mContentsList = null;
	/** マーカー検出リスナ */
	protected IDetectMarkerListener mListener = null;
	/** 初期化完了リスナ */
	protected IInitializeCompletionListener mInitCompListener = null;
	/** マーカーID（前回） */
	protected String mPrevChannelId = "";
	/** マーカーID（前回） */
	protected String mPrevContentsId = "";
	/** 現在描画されているか */
	protected boolean mDrew = false;
	/** 以前は描画されていたか */
	protected boolean mDrewPrev = false;
	/**
	 * Stores the caller's list itself rather than a copy, so lookups see any later changes made to
	 * that list.
	 */
	public AbstRenderer(ArrayList<ContentBean> contentsList){
		mContentsList = contentsList;
	}
	/**
	 * コンテンツリストから、検出したマーカーの情報を持つコンテンツデータを
	 * 抽出する
	 * @param channelId　検出したマーカーのコンテンツID
	 * @param contentsId　検出したマーカーのメディアID
	 * @return　検出したマーカーの情報を持つコンテンツデータ
	 */
	protected ContentBean getContentsData(String channelId, String contentsId){
		LogWrapper.d(LOG_TAG, "getContentsData");
		ContentBean ret = null;
		// Linear scan that returns the first entry whose channel id and media content id both
		// match; with no match, ret stays null.
		for(ContentBean data : mContentsList){
			if(data.getChannelId().equals(channelId)&&
					data.getMedia().getContentId().equals(contentsId)){
				ret = data;
				break;
			}
		}
		return ret;
	}
}
