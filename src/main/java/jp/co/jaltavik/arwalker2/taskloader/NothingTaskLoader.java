/*
 * Placeholder loader: its id is LOADER_ID_NOTHING, and its load returns SUCCESS without doing any
 * work.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;

import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class NothingTaskLoader extends UtilTaskloader {
	/** LOG_TAG */
	private static final String LOG_TAG = NothingTaskLoader.class.getSimpleName();

	/** ローダID */
	protected final int taskLoaderID = ITaskLoaderCode.LOADER_ID_NOTHING;

	/**
	 * コンストラクタ
	 * @param _context コンテキスト
	 */
	public NothingTaskLoader(Context _context) {
		super(_context);
		// Stores the context in the inherited mContext field.
		this.mContext = _context;
	}

	/**
	 * ログ出力のみ行う
	 */
	public void setTargetUrl() {
		LogWrapper.d(LOG_TAG, "setParameter");
		return ;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public int getTaskLoaderID() {
		return (taskLoaderID);
	}

	@Override
	public Integer loadInBackground() {
		// Returns at once; no data is loaded and getValue stays null.
		return ITaskErrorCode.SUCCESS;
	}
}
