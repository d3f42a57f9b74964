// A stand-in for the native AR engine (libARNative, libc++_shared) that nativelib/BizArNativeLib loads: a Robolectric shadow that registers markers, reports the marker a run sets as seen, and keeps picture registrations; it draws nothing.
package stubhost;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;

/**
 * The engine's side of BizArNativeLib. A marker is registered under the pair (id, url) Java passes
 * to nativeAddIdMarker/nativeAddNFTMarker (channel and content id, or stamp rally and spot id); a
 * test names one as in view with {@link #show(String, String)} or {@link #showIdMarker(int)}, and
 * while the engine is started nativeGetDetectChannelId/nativeGetDetectContetsId report that pair.
 * What the engine was asked to draw is kept in {@link #drawn()}. Called from the main, loader, GL
 * and camera threads, so every member is synchronized.
 */
@Implements(value = BizArNativeLib.class, isInAndroidSdk = false)
public class ShadowBizArNativeLib {

    /** A registered marker: the content type, and the ID marker number or the NFT data set prefix. */
    public static class Marker {
        public final String id, url, nftPath;
        public final int type, markerNum;

        Marker(String id, String url, int type, int markerNum, String nftPath) {
            this.id = id;
            this.url = url;
            this.type = type;
            this.markerNum = markerNum;
            this.nftPath = nftPath;
        }
    }

    private static final Map<String, Marker> markers = new LinkedHashMap<>();
    private static final Map<String, String> picturePaths = new HashMap<>();
    private static final List<String> drawn = new ArrayList<>();
    private static boolean created, started, videoInit;
    private static Marker inView;

    @Implementation
    protected static void __staticInitializer__() {
        // the libraries are not loaded
    }

    @Resetter
    public static synchronized void reset() {
        markers.clear();
        picturePaths.clear();
        drawn.clear();
        created = started = videoInit = false;
        inView = null;
    }

    // ---------------------------------------------------------------- for tests

    /** Puts the registered marker (id, url) in front of the camera. */
    public static synchronized void show(String id, String url) {
        inView = markers.get(key(id, url));
        if (inView == null) {
            throw new IllegalArgumentException("no marker registered for " + key(id, url));
        }
    }

    /** Puts the registered ID marker of that number in front of the camera. */
    public static synchronized void showIdMarker(int markerNum) {
        for (Marker m : markers.values()) {
            if (m.nftPath == null && m.markerNum == markerNum) {
                inView = m;
                return;
            }
        }
        throw new IllegalArgumentException("no ID marker registered with number " + markerNum);
    }

    /** Takes every marker out of view. */
    public static synchronized void hide() {
        inView = null;
    }

    public static synchronized Marker marker(String id, String url) {
        return markers.get(key(id, url));
    }

    /** The picture file registered for (id, url), or null. */
    public static synchronized String picturePath(String id, String url) {
        return picturePaths.get(key(id, url));
    }

    /** Draw requests in order: "pic1 id/url path" (path null before one is set) and "movie id/url" (the marker in view). */
    public static synchronized List<String> drawn() {
        return new ArrayList<>(drawn);
    }

    private static String key(String id, String url) {
        return id + "/" + url;
    }

    // ---------------------------------------------------------------- the engine

    @Implementation
    protected static synchronized boolean nativeCreate(Context context) {
        created = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeDestroy() {
        created = started = false;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeStart() {
        started = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeStop() {
        started = false;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeVideoInitForID(int height, int width, String cparam, float rate) {
        videoInit = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeVideoInitForNFT(int height, int width, String cparam) {
        videoInit = true;
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeAddIdMarker(String id, String url, int type, float sx, float sy,
            float tx, float ty, float tz, float ax, float ay, int mode, int markerNum) {
        markers.put(key(id, url), new Marker(id, url, type, markerNum, null));
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeAddNFTMarker(String id, String url, int type, float sx, float sy,
            float tx, float ty, float tz, float ax, float ay, int mode, String nftPath) {
        markers.put(key(id, url), new Marker(id, url, type, -1, nftPath));
        return true;
    }

    @Implementation
    protected static synchronized boolean nativeUpdateMediaInfo(String id, String url, float sx, float sy,
            float tx, float ty, float tz, float ax, float ay, int mode) {
        return markers.containsKey(key(id, url));
    }

    /** A frame is drawn once the engine is created, started and its video initialised. */
    @Implementation
    protected static synchronized boolean nativeDrawFrame() {
        return created && started && videoInit;
    }

    @Implementation
    protected static synchronized String nativeGetDetectChannelId() {
        return started && inView != null ? inView.id : null;
    }

    @Implementation
    protected static synchronized String nativeGetDetectContetsId() {
        return started && inView != null ? inView.url : null;
    }

    @Implementation
    protected static synchronized boolean nativePic1SetImagePath(String id, String url, String path) {
        picturePaths.put(key(id, url), path);
        return true;
    }

    @Implementation
    protected static synchronized boolean nativePic1IsImagePath(String id, String url) {
        return picturePaths.containsKey(key(id, url));
    }

    @Implementation
    protected static synchronized void nativePic1Release(String id, String url) {
        picturePaths.remove(key(id, url));
    }

    @Implementation
    protected static synchronized void nativeIDPic1Draw(String id, String url) {
        drawn.add("pic1 " + key(id, url) + " " + picturePaths.get(key(id, url)));
    }

    @Implementation
    protected static synchronized void nativePic1Draw(String id, String url) {
        nativeIDPic1Draw(id, url);
    }

    @Implementation
    protected static synchronized void nativeIDMovieDraw(int width, int height, int texture, float[] matrix,
            boolean preloading) {
        drawn.add("movie " + (inView == null ? null : key(inView.id, inView.url)));
    }

    @Implementation
    protected static synchronized void nativeMovieDraw(int width, int height, int texture, float[] matrix,
            boolean preloading) {
        nativeIDMovieDraw(width, height, texture, matrix, preloading);
    }
}
