/*
 * Declares the Java entry points into the native AR library: video frame input, movie and picture
 * drawing, marker registration, display mode, and detection start, stop and results. The static
 * initializer runs when the class is first initialized. It loads the shared C++ runtime before
 * ARNative so that ARNative's dependency is already present when it loads. If either load fails,
 * the class cannot be initialized and none of these methods can be used.
 */
package jp.co.jaltavik.arwalker2.nativelib;

import android.content.Context;

public class BizArNativeLib {

    static {
	    //C++STLライブラリの読み込み
	    System.loadLibrary("c++_shared");

	    //AR(C++）のライブラリを読み込み
	    System.loadLibrary("ARNative");
	}

    // 動画フレーム
    public static native void nativeVideoFrame(byte[] videoData, int videoSize);
    // surface
    public static native void nativeMovieInit(Object surface, Object Listener);
    public static native void nativeMovieFinal();
    public static native void nativeMovieDraw(int tex_1, int tex_2, int ma, float m[] , boolean bFull);
    public static native void nativeIDMovieDraw(int tex_1, int tex_2, int ma, float m[] , boolean bFull);
    // movie for pic
    public static native void nativePic1Init(String id, String image_path);
    public static native void nativePic1Draw(String id, String image_path);
    public static native void nativePic1Release(String id, String url);
    public static native void nativePic1TextureFree(String id, String url);
    public static native boolean nativePic1IsImagePath(String id, String url);
    public static native boolean nativePic1SetImagePath(String id, String url, String local_path);
    public static native void nativeIDPic1Draw(String id, String img_path);
    public static native void nativeSetContentsViewHeight(int x,int y ,int w,int h);
    // configuration changed
    public static native void nativeDisplayParametersChanged(int orientation, int width, int height, int disp_mode);

    // 画面更新
    public static native boolean nativeCreate(Context context);
    public static native boolean nativeDestroy();
    public static native void nativeSurfaceCreated();
    public static native void nativeSurfaceChanged(int orientation, int mode);
    public static native boolean nativeDrawFrame();

    // モード設定
    public static native void nativeSetDispMode(int nmode);
    public static native void nativeSetDispModeFull(int nmode,String title,String url);

    // コンテンツ再生用
    public static native boolean nativeAddIdMarker(String id, String url, int type, float sx, float sy, float tx, float ty, float tz, float ax, float ay, int multi_type, int disp_mode);
    /**
     * Takes the same placement arguments as nativeAddIdMarker but has an NFT data path where that
     * method takes the display mode.
     */
    public static native boolean nativeAddNFTMarker(String id, String url, int type, float sx, float sy, float tx, float ty, float tz, float ax, float ay, int multi_type, String nft_path);
    /**
     * Takes the placement and display mode arguments for an ID and URL, but not the type and
     * multi_type arguments the add methods take.
     */
    public static native boolean nativeUpdateMediaInfo(String id, String url, float sx, float sy, float tx, float ty, float tz, float ax, float ay, int disp_mode);
    public static native boolean nativeVideoInitForID(int video_id, int video_type, String video_path, float aspect_rate);
    /**
     * Unlike nativeVideoInitForID, this takes no aspect ratio.
     */
    public static native boolean nativeVideoInitForNFT(int video_id, int video_type, String video_path);

    // 計測開始
    public static native boolean nativeStart();
    //計測停止（検出停止）
    public static native boolean nativeStop();

    //検出コンテンツID
    public static native String nativeGetDetectContetsId();

    //チャネルID
    public static native String nativeGetDetectChannelId();

    /**
     * Returns the display mode as an int, the same type that nativeSetDispMode takes.
     */
    public static native int nativeGetDispMode();

}
