/*
 * Loads a remote image through a LoaderManager loader into a view that inherits ratio sizing and
 * top alignment from CustomImageViewV2. setUrl derives a cache file name from the URL,
 * onCreateLoader builds an AsyncTaskImageLoader from the URL and that name, and onLoadFinished
 * swaps the placeholder background for the bitmap. The URL must be set before the loader starts,
 * because onCreateLoader reads it.
 */
package jp.co.jaltavik.arwalker2.ui.customview;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.net.MalformedURLException;
import java.net.URL;

import jp.co.jaltavik.arwalker2.ui.utility.AsyncTaskImageLoader;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

// ***********************************************************************************************
//
//   URLの画像をローダー(LoaderManager)経由で表示するImageView
//
// ***********************************************************************************************
/**
 * アスペクト比と上端基準の表示は CustomImageViewV2 と同じ.
 * setUrl はURLを保持するだけでダウンロードは始めない. 呼び出し側がこのビューをコールバックとして
 * ローダーを開始する(LoaderManager.restartLoader(id, null, view)).
 */
public class CustomImageView extends CustomImageViewV2 implements LoaderManager.LoaderCallbacks<Bitmap> {

    private static final String LOG_TAG = CustomImageView.class.getSimpleName();

    private String mUrl;                    // イメージURL
    private String mFileName;               // イメージFile名(cache作成用)

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 画像のURLを設定する(ダウンロードはローダー開始時に行う)
     *
     * @param urlStr URL
     */
    @Override
    public void setUrl(String urlStr) {
        mUrl = urlStr;
        // The old name is cleared first, so a URL that fails to parse leaves no cache key from the
        // previous URL.
        mFileName = null;

        if (!TextUtils.isEmpty(mUrl)) {
            try {
                // URLパスの最後の要素をキャッシュのキーにする
                String[] fileUrls = new URL(mUrl).getPath().split("/");
                mFileName = fileUrls[fileUrls.length - 1];
            } catch (MalformedURLException e) {
                LogWrapper.e(LOG_TAG, e.toString(), e);
            }
        }
    }

    /**
     * 画像のURLを取得する
     */
    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        LogWrapper.d(LOG_TAG, "onCreateLoader:" + id);
        // URLが無い場合はローダーを生成しない
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFileName)) {
            // An unparsable URL leaves mFileName null, so it also ends here without a loader.
            return null;
        }
        return new AsyncTaskImageLoader(getContext(), mUrl, mFileName);
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap bmp) {
        // ダミー画像セット(画像が取得できなかった場合はダミーのままで表示)
        setBackgroundResource(R.drawable.dummy_spot_image);

        // The placeholder is set first on every result, so a null bitmap leaves it showing and a
        // valid bitmap hides it right after.
        if (bmp != null) {
            setBackgroundResource(R.color.invisible);// ダミー画像非表示
            // onLayoutで上端基準のマトリックスを掛けるため、setImageBitmapより先にタグを付ける
            // (キャッシュへの格納はローダーが行う)
            setTag("ORIGINAL");
            setImageBitmap(bmp);
        }
    }

    /**
     * Nothing is released on reset, and the bitmap already set stays on the view.
     */
    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {

    }
}
