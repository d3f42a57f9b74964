package jp.co.jaltavik.arwalker2.ui.utility;

import android.graphics.Bitmap;

/**
 * 画像ダウンロードのリスナー.
 */
public interface AsyncTaskImageDownloadListener {
    /**
     * 画像取得完了.
     *
     * @param bitmap 画像データ
     */
    void onFinishedImageDownloader(Bitmap bitmap);
}
