/*
 * Captures the current OpenGL frame of a GLSurfaceView and saves it as an image file.
 * loadInBackground queues a task on the GL thread, because glReadPixels needs the thread where the
 * GL context is current. It then blocks on a latch until that task has called the listener, read
 * the pixels, converted them with createBitmap and written the file. setSize must be called before
 * loading, because the pixel buffer and the bitmap are sized from mWidth and mHeight. Afterwards
 * getFilePath returns where the image was saved.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;

import jp.co.jaltavik.arwalker2.ui.ar.ICaptureListener;
import jp.co.jaltavik.arwalker2.ui.photoframe.SaveImage;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * AsyncTaskLoader、GLES2.0のglReadPixelsを使用してキャプチャ画像を取得し保存する<br>
 *
 */
public class CaptureAtl extends AsyncTaskLoader<Integer> implements ITaskErrorCode {

    /** ログ用TAG */
    private static final String TAG = CaptureAtl.class.getSimpleName();

    /**
     * GLSurfaceView
     */
    private GLSurfaceView mGLSurfaceView = null;

    /**
     * ピクセルの幅
     */
    private int mWidth = 0;

    /**
     * ピクセルの高さ
     */
    private int mHeight = 0;

    /**
     * キャプチャ時に通知するリスナー
     */
    private ICaptureListener mCaptureListener = null;

    /** 現在のファイパス */
    private String mFilePath;

    /** チャンネルID */
    private String mChannelId = "";

    /** コンテンツID */
    private String mContentsId = "";

    /** ハッシュタグ */
    private String mHashtag = "";

    /**
     * CaptureAtlのコンストラクター
     *
     * @param context コンテキスト
     * @param sv      GLSurfaceView
     * @param cl      キャプチャ通知用リスナー
     */
    public CaptureAtl(Context context, GLSurfaceView sv, ICaptureListener cl) {
        super(context);
        mGLSurfaceView = sv;
        mCaptureListener = cl;
    }

    /**
     * ピクセル幅と高さをセットする
     *
     * @param width ピクセル幅
     * @param height ピクセル高さ
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Integer loadInBackground() {

        LogWrapper.d(TAG, "doInBackground");

        // One count: the wait below ends when the GL-thread task counts down after saving, and the
        // latch also makes mFilePath, written on that thread, visible after the load.
        final CountDownLatch outputBmp = new CountDownLatch(1);

        //	Run on GLThread
        class OutputBmp implements Runnable {
            private final CountDownLatch doneSignal;

            OutputBmp(CountDownLatch doneSignal) {
                this.doneSignal = doneSignal;
            }
            @Override
            public void run() {
                LogWrapper.d(TAG, "run");
                // For 1080x1920 this allocates 2,073,600 ints, one packed RGBA pixel each.
                int[] pixels = new int[mWidth * mHeight]; //The array to get the pixels
                IntBuffer buf = IntBuffer.wrap(pixels);
                ((Buffer) buf).position(0);
                // The listener is called on the GL thread just before the framebuffer is read.
                mCaptureListener.takePicture();

                //Read the pixels from the current GL frame.
                GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

                //Create the Bitmap.
                Bitmap bmp = createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);

                SaveImage sm = new SaveImage(getContext());
                mFilePath = sm.getStoreCaptureImageFilePath();

                File f = new File(mFilePath);
                // Parent directories are created first so the target folder exists when
                // storeCaptureImage writes to mFilePath.
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                sm.storeCaptureImage(bmp, mFilePath);
                doneSignal.countDown();
            }
        };
        mGLSurfaceView.queueEvent(new OutputBmp(outputBmp));

        try {
            // An interrupt ends the wait early; it is only logged, and 0 is returned as usual.
            outputBmp.await();
        } catch (InterruptedException e) {
            LogWrapper.e(TAG, e.toString(), e);
        }

        return 0;
    }

    /**
     * 変換させたピクセル,ピクセルの幅,ピクセルの高さからBitmapを作る
     *
     * @param pixels ピクセル
     * @param width  ピクセルの幅
     * @param height ピクセルの高さ
     * @param config Bitmapの設定
     * @return Bitmapの値
     */
    private Bitmap createBitmap(int pixels[], int width, int height, Bitmap.Config config) {

        LogWrapper.d(TAG, "createBitmap");

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // 赤と青のチャンネルを入れ替える(GLのRGBA並びをBitmapの並びに合わせる)
        ColorFilter channelSwapFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0
        }));
        // Row 1 outputs the input's blue as red and row 3 outputs the input's red as blue, while
        // green and alpha pass through, e.g. (10,20,30,255) becomes (30,20,10,255).
        paint.setColorFilter(channelSwapFilter);

        Bitmap bmp = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bmp);

        // GLの原点は左下なので上下反転して描画する
        Matrix mtx = new Matrix();
        // Scaling y by -1 and then shifting by height maps y to height - y: with height 100, array
        // row 0 (the GL bottom row) lands at y 100, the bitmap's bottom edge.
        mtx.postScale(1.0f, -1.0f);
        mtx.postTranslate(0.0f, height);
        canvas.concat(mtx);
        // The stride equals width, so rows are read back to back from the array; hasAlpha false
        // draws the pixels as opaque.
        canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, false, paint);
        return bmp;
    }

    /**
     * @return 現在のファイパス
     */
    public String getFilePath() {
        LogWrapper.d(TAG, "getFilePath");
        return this.mFilePath;
    }

    /** コンテンツデータを設定
     *
     * @param channelId CHANNELID
     * @param contentsId CONTENTSID
     * @param hashtag HASHTAG
     */
    public void setContentsData(String channelId, String contentsId, String hashtag) {
        // These values are only stored for the getters; the capture itself never reads them.
        mChannelId = channelId;
        mContentsId = contentsId;
        mHashtag = hashtag;
    }

    /** CHANNELIDを取得
     * @return channelId
     */
    public String getChannelId() {
        return mChannelId;
    }
    
    /** CONTENTSIDを取得
    *
    * @return contentsId
    */
    public String getContentsId() {
       return mContentsId;
    }
    
    /** HASHTAGを取得
     * @return hashtag
     */
    public String getHashtag() {
        return mHashtag;
    }
    
}//class
