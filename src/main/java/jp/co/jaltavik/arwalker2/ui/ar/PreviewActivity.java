/*
 * Shows a captured image named by file path in the launching intent and lets the user go back or
 * share it. onCreate sets fullscreen and keep-screen-on and reads the extras. It decodes the image
 * into a Bitmap that onDestroy recycles, and toasts the save location unless CheckLocale reports a
 * language change. Both buttons share isProc, so only the first tap acts until onResume or a
 * missing share target clears it.
 */
package jp.co.jaltavik.arwalker2.ui.ar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.arwalker2.analytics.Analytics;
import jp.co.jaltavik.arwalker2.analytics.ContentType;
import jp.co.jaltavik.arwalker2.analytics.ScreenName;
import jp.co.jaltavik.arwalker2.ui.BaseActivity;
import jp.co.jaltavik.arwalker2.ui.photoframe.SaveImage;
import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.arwalker2.utility.UtilShare;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * AR画像プレヴューアクティビティ.
 */
public class PreviewActivity extends BaseActivity {
	private static final String TAG = PreviewActivity.class.getSimpleName();

	private String mChannelId = "";
	private String mContentsId = "";
	private String mHashtag = "";

	/** 画像ファイルパス. */
	private String mFilePath = null;
	/** 画像コンテンツURI. */
	private String mContentUri = null;
	/** 一時ファイル. */
	private File mTmpFile = null;

	/**
	 * Recycled before replacement in setCaptureImage and again in onDestroy.
	 */
	private Bitmap mBmp = null;
	/** タブ２重処理防止フラグ(true=1回処理). */
	private boolean isProc = false;

	private Analytics mAnalytics = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogWrapper.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		//スクリーンオン＋上部テキストエリアさよなら
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_ar_preview);

		// A failure to hide the status bar is swallowed, leaving only the window flags applied.
		try {
			// ステータスバーを隠す
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		} catch (Exception e) {
			// noop
		}

		Bundle extras = getIntent().getExtras();
		getIntentPrams(extras);

		// 画像表示
		setCaptureImage(mFilePath);

		if (! CheckLocale.changedLanguage(getApplicationContext())) {
			SaveImage saveImage = new SaveImage(this);
			showSavePath(saveImage.getCaptureImageFileParentDirectory(), mFilePath);
		}

		mAnalytics = new Analytics(this);
		mAnalytics.setScreenName(this, ScreenName.AR_CAPTURE);
	}

	/**
	 * IntentのExtrasparamを取得.
	 * @param extras Bundle
	 */
	private void getIntentPrams(Bundle extras) {
        // Without extras the ids keep their empty defaults and the path stays null;
        // Bundle.getString returns null for any missing key.
        if (extras != null) {
            mFilePath = extras.getString("key_capture_image_path");
            mContentUri = extras.getString("key_capture_image_content_path");
			mChannelId = extras.getString("key_channel_id");
			mContentsId = extras.getString("key_contents_id");
			mHashtag = extras.getString("key_hashtag");
        }
	}

	/**
	 * 撮影画像を読み込み表示します.
	 * @param imagePath 画像ファイルパス.
	 */
	private void setCaptureImage(String imagePath) {
		LogWrapper.d(TAG, "setCaptureImage(" + imagePath + ")");
		ImageView view = (ImageView) findViewById(R.id.preview_image);
		// On the first call from onCreate mBmp is still null, so nothing is recycled.
		if (mBmp != null) {
			mBmp.recycle();
		}

		mBmp = UtilFile.getBitmap(imagePath);
		view.setImageBitmap(mBmp);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogWrapper.d(TAG, "onResume");
		super.onResume();
		// Re-enables both buttons after returning from the share target.
		isProc = false;
	}

	@Override
	protected void onDestroy() {
		LogWrapper.d(TAG, "onDestroy");

		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
		super.onDestroy();
	}

	/**
	 * 戻るボタン押下時の処理.
	 */
	public void onClickBack(View v) {
		LogWrapper.d(TAG, "onClickShare");
		if (!isProc) {
			isProc = true;
			finish();
		}
	}

	/**
	 * 共有ボタン押下時の処理.
	 */
	public void onClickShare(View v) {
		LogWrapper.d(TAG, "onClickShare");
		if (!isProc) {
			isProc = true;

			// 共有時のメッセージングメッセージ
			String text = UtilShare.createShareText(getString(R.string.hash_tag_str), mHashtag);

			// ShareIntentを生成
			Intent intent = UtilShare.buildShareImageIntent(getApplicationContext(), mFilePath, text, mTmpFile);

			// 共有先アプリの有無を確認して実行
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent,0);
			// With no activity able to handle the intent, a held temporary file's parent directory
			// is deleted and isProc is reset so the user may retry.
			if (resInfo.isEmpty()){
				if (mTmpFile != null) {
					UtilFile.deleteFile(mTmpFile.getParentFile());
					mTmpFile = null;
				}
				isProc = false;
			} else{
				try {
					// Request code 70; the analytics event below is logged even when
					// ActivityNotFoundException is caught.
					startActivityForResult(intent, 70);
				} catch(ActivityNotFoundException e) {
					LogWrapper.e(TAG, e.toString(), e);
				}
				mAnalytics.logArMovieEvent(ContentType.TAP_AR_SHARE, mChannelId + "_" + mContentsId);
			}
		}
	}

	/**
	 * 画像保存先を表示します.
	 * @param path 画像保存先ディレクトリ.
	 * @param fileName 画像ファイル名.
	 */
	private void showSavePath(String path, String fileName) {
		String format = getString(R.string.toast_message_saved_the_captured_image);
		// The format takes two arguments: the save directory and the image file path.
		String msg = String.format(format, path, fileName);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
