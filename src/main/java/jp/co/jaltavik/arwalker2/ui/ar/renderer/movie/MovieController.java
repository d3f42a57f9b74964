/*
 * Plays one of several marker-linked videos into an external OES texture that the AR renderer
 * draws. Each frame, the GL thread calls updateTexture. It creates the texture if needed, latches
 * new frames, copies the video size into the public fields, and switches or starts the video to
 * match the marker that the native library detects. The UI thread drives onResume, onPause, finish
 * and the play controls, and MediaPlayer callbacks update the prepared and playing flags. All of
 * these are synchronized on the controller except onFrameAvailable, which only sets a volatile
 * flag. The call order is: constructor, onResume to start preparing, then onPause/onResume pairs,
 * and finish last.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer.movie;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StreamingBean;
import jp.co.jaltavik.arwalker2.nativelib.BizArNativeLib;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.IMovieEventListener;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

/**
 * 動画コントローラクラス
 * : MediaPlayerで動画を再生し、SurfaceTexture経由でGLテクスチャ(GL_TEXTURE_EXTERNAL_OES)に描き込む.
 *   レンダラは毎フレーム updateTexture() を呼び、公開フィールドのテクスチャID・変換行列・動画サイズを
 *   ネイティブの描画に渡す.
 *
 * 動画(コンテンツ種別4)が複数ある場合は、検出されたマーカーの動画に切り替える.
 * 動画はローカルのファイル(StreamingBean.getPath)があればそれを、無ければURLをストリーミング再生する.
 * mStartPaused の場合は、準備完了後もマーカーが検出されるまで再生を開始しない.
 * endPreload は検出中のマーカーの動画の準備ができた時(検出・再検出・切り替えの度)に通知する.
 * リスナーへの通知(startPreload / endPreload / movieEnd)はメインスレッドで行う.
 */
public class MovieController implements SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener {

    /** ログタグ */
    private static final String LOG_TAG = MovieController.class.getSimpleName();

    /** ループ再生する */
    public boolean mLoop = false;
    /** 準備完了後、即座に再生しない(マーカー検出時に再生する) */
    public boolean mStartPaused = false;
    /** 動画の幅(レンダラが未検出時に上書きするため、updateTextureで毎回設定し直す) */
    public int mMovieWidth = 100;
    /** 動画の高さ */
    public int mMovieHeigth = 50;
    /** 動画を描き込むGLテクスチャID(GL_TEXTURE_EXTERNAL_OES) */
    public int mGLTextureID = 0;
    /** テクスチャ座標の変換行列 */
    public float[] mGLTextureMtx = new float[16];
    /** 読み込み(バッファリング)中 */
    public boolean isPreloading = false;

    /** 動画コンテンツリスト */
    private ArrayList<ContentBean> mMovieContents;
    /** 再生中の動画コンテンツ */
    private ContentBean mContent;
    /** プレイヤー */
    private MediaPlayer mPlayer;
    /** 動画の描き込み先 */
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /** 新しいフレームが届いている(任意のスレッドから設定される) */
    private volatile boolean mFrameAvailable = false;

    /** 動画の実サイズ */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /** 再生準備完了 */
    private boolean mPrepared = false;
    /** 再生中 */
    private boolean mPlaying = false;
    /** 自動で再生を開始する(再生・一時停止の操作をすると解除) */
    private boolean mAutoStart = true;
    /** 再生中の動画のマーカーを検出中 */
    private boolean mDetected = false;
    /** onPause時に再生中だった */
    private boolean mResumePlaying = false;

    /** イベントリスナ(メインスレッドから読む) */
    private volatile IMovieEventListener mListener;
    /** リスナー通知用(メインスレッド) */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ
     * 最初の動画をプレイヤーに設定する. 読み込みは onResume で開始する.
     *
     * @param movieContents 動画コンテンツリスト
     * @throws IOException 動画を設定できない場合
     */
    public MovieController(ArrayList<ContentBean> movieContents) throws IOException {
        // The matrix starts as identity, so the renderer has a usable transform before the first
        // frame arrives.
        Matrix.setIdentityM(mGLTextureMtx, 0);
        mMovieContents = movieContents;
        // The list must hold at least one entry. The first video is set as the source but is not
        // prepared until onResume.
        mContent = movieContents.get(0);

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnInfoListener(this);
        // setDataSource may throw IOException here, which the constructor passes on to its caller.
        mPlayer.setDataSource(getSource(mContent));
    }

    /**
     * テクスチャを更新する(GLスレッドから毎フレーム呼ばれる)
     */
    public synchronized void updateTexture() {
        // After finish the player is null, so this returns before touching any GL state.
        if (mPlayer == null) {
            return;
        }
        // GLコンテキスト上でテクスチャを生成する(onPause後は作り直す)
        if (mSurfaceTexture == null) {
            createTexture();
        }
        // The flag is cleared before updateTexImage, so a frame that arrives during the update
        // sets it again and is latched on the next frame.
        if (mFrameAvailable) {
            mFrameAvailable = false;
            // updateTexImage must run on the thread that owns the GL context, which is why texture
            // creation and updates happen only here.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mGLTextureMtx);
        }
        // The real size stays 0 until onVideoSizeChanged reports it, and again after changeMovie
        // clears it. Until then the public fields keep their last values.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mMovieWidth = mVideoWidth;
            mMovieHeigth = mVideoHeight;
        }

        // 検出したマーカーの動画に切り替える
        ContentBean detected = getDetectedContent();
        // This is a reference comparison. getDetectedContent returns an element of mMovieContents,
        // so the same bean means the same video and no reload.
        if (detected != null) {
            if (detected != mContent) {
                changeMovie(detected);
            } else if (!mDetected && mPrepared) {
                // 準備済みの動画のマーカーを検出した
                notifyEvent(EVENT_END_PRELOAD);
            }
            // mDetected is set after changeMovie has cleared it, so the new video counts as
            // detected. Once it is prepared, onPrepared starts it through startIfReady and sends
            // endPreload.
            mDetected = true;
            startIfReady();
        } else {
            // Losing the marker does not pause playback. It only lets endPreload fire again the
            // next time a prepared video's marker is detected.
            mDetected = false;
        }
    }

    /**
     * 再開処理. 初回は動画の読み込みを開始し、一時停止前に再生中だった場合は再生を再開する.
     */
    public synchronized void onResume(GLSurfaceView sv) {
        LogWrapper.d(LOG_TAG, "onResume");
        if (mPlayer == null) {
            return;
        }
        // Once prepared, a resume restarts only playback that onPause stopped. A video the user
        // paused with pause() stays paused.
        if (mPrepared) {
            if (mResumePlaying) {
                mResumePlaying = false;
                startMovie();
            }
        } else if (!isPreloading) {
            try {
                // prepareAsync throws IllegalStateException when the player has no usable data
                // source, and that case is caught below.
                prepare();
            } catch (IllegalStateException e) {
                // 動画を設定できなかった場合は読み込まない
                LogWrapper.e(LOG_TAG, e.toString(), e);
                isPreloading = false;
            }
        }
    }

    /**
     * 一時停止処理. 再生を止め、GLスレッドでテクスチャを解放する(再開後の描画で作り直す).
     * 1回の画面停止で複数回呼ばれても良い.
     */
    public synchronized void onPause(GLSurfaceView sv) {
        LogWrapper.d(LOG_TAG, "onPause");
        // Only a playing video is paused and marked for resume, so a second onPause call keeps the
        // resume flag instead of clearing it.
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
            mResumePlaying = true;
        }
        sv.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseTexture(true);
            }
        });
    }

    /**
     * 終了処理. プレイヤーを解放する.
     */
    public synchronized void finish() {
        LogWrapper.d(LOG_TAG, "finish");
        // The listener is cleared first, so events already posted to the main thread find no
        // listener and are dropped.
        mListener = null;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlaying = false;
        isPreloading = false;
        // false because finish may run off the GL thread. Only the SurfaceTexture and Surface are
        // released; the GL texture name is just forgotten.
        releaseTexture(false);
    }

    /**
     * イベントリスナを設定する
     */
    public synchronized void setMovieEventListener(IMovieEventListener listener) {
        mListener = listener;
    }

    /**
     * 先頭から再生する
     */
    public synchronized void restart() {
        // Any explicit control turns off auto start, so a later detection or onPrepared no longer
        // starts playback on its own.
        mAutoStart = false;
        if (mPrepared) {
            // Before preparation this does nothing. Because auto start is now off, the video will
            // not start by itself once prepared.
            mPlayer.seekTo(0);
            startMovie();
        }
    }

    /**
     * 一時停止する
     */
    public synchronized void pause() {
        mAutoStart = false;
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
        }
    }

    /**
     * 再生する
     */
    public synchronized void play() {
        mAutoStart = false;
        if (mPrepared) {
            startMovie();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This can be called on any thread, so it only sets the volatile flag and leaves
        // updateTexImage to updateTexture on the GL thread.
        mFrameAvailable = true;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        LogWrapper.d(LOG_TAG, "onPrepared");
        mPrepared = true;
        isPreloading = false;
        // mLoop is read only here, so a change made after preparation takes effect only for the
        // next prepared video.
        mPlayer.setLooping(mLoop);
        startIfReady();
        // endPreload is sent only if this video's marker is currently detected. Otherwise
        // updateTexture sends it at the next detection.
        if (mDetected) {
            notifyEvent(EVENT_END_PRELOAD);
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        LogWrapper.d(LOG_TAG, "onCompletion");
        // With looping on, MediaPlayer does not report completion, so movieEnd comes only from
        // non-looping playback.
        mPlaying = false;
        isPreloading = false;
        notifyEvent(EVENT_MOVIE_END);
    }

    @Override
    public synchronized void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public synchronized boolean onInfo(MediaPlayer mp, int what, int extra) {
        // ストリーミング再生中のバッファリング
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            isPreloading = true;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            isPreloading = false;
        }
        // Returning false means this listener only records the buffering state and does not claim
        // the event.
        return false;
    }

    /**
     * 動画の読み込みを開始する
     */
    private void prepare() {
        isPreloading = true;
        mPlayer.prepareAsync();
        // startPreload is always posted, but endPreload follows only for a detected marker, so a
        // listener may see startPreload without a matching endPreload.
        notifyEvent(EVENT_START_PRELOAD);
    }

    /**
     * 再生する動画を切り替える
     */
    private void changeMovie(ContentBean content) {
        LogWrapper.d(LOG_TAG, "changeMovie:" + content.getMedia().getContentId());
        // reset returns the player to the idle state so a new data source can be set; the current
        // surface is set again below.
        mPlayer.reset();
        mContent = content;
        mPrepared = false;
        mPlaying = false;
        // A switch turns auto start back on, even if the user had paused the previous video.
        mAutoStart = true;
        mDetected = false;
        // The sizes are cleared so that updateTexture keeps the last public size until the new
        // video reports its own.
        mVideoWidth = 0;
        mVideoHeight = 0;
        try {
            mPlayer.setDataSource(getSource(content));
            // changeMovie runs only from updateTexture after the texture exists, so mSurface is
            // valid here.
            mPlayer.setSurface(mSurface);
            prepare();
        } catch (IOException e) {
            // On failure the player has no source and is not prepared. Since mContent already
            // points to this content, only a different video's marker triggers another switch.
            LogWrapper.e(LOG_TAG, e.toString(), e);
            isPreloading = false;
        }
    }

    /**
     * 準備ができていれば自動再生を開始する(mStartPausedの場合はマーカー検出後)
     */
    private void startIfReady() {
        // Example: with mStartPaused set, a prepared video waits until its marker is detected;
        // without it, the video starts as soon as it is prepared. Auto start fires only once per
        // video.
        if (mAutoStart && mPrepared && (!mStartPaused || mDetected)) {
            mAutoStart = false;
            startMovie();
        }
    }

    private void startMovie() {
        mPlayer.start();
        mPlaying = true;
    }

    /**
     * 動画のデータソース(ダウンロード済みファイル、無ければURL)
     */
    private String getSource(ContentBean content) {
        StreamingBean streaming = content.getMedia().getStreaming();
        String path = streaming.getPath();
        // An empty path, or a file that no longer exists, falls back to streaming the URL.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return streaming.getUrl();
    }

    /**
     * 検出中のマーカーに対応する動画コンテンツを取得する(無ければnull)
     */
    private ContentBean getDetectedContent() {
        // The native ids are compared with equals against each bean, so a null id from the native
        // side matches nothing.
        String channelId = BizArNativeLib.nativeGetDetectChannelId();
        String contentsId = BizArNativeLib.nativeGetDetectContetsId();
        // The first bean whose channel id and content id both match is returned, so later
        // duplicates in the list are never chosen.
        for (ContentBean data : mMovieContents) {
            if (data.getChannelId().equals(channelId)
                    && data.getMedia().getContentId().equals(contentsId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * 動画の描き込み先のテクスチャを生成し、プレイヤーに設定する(GLスレッド)
     */
    private void createTexture() {
        int[] textures = new int[1];
        // This runs on the GL thread from updateTexture, since glGenTextures needs the current GL
        // context.
        GLES20.glGenTextures(1, textures, 0);
        mGLTextureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mGLTextureID);
        // External OES textures allow only linear or nearest filtering and clamp-to-edge wrapping,
        // hence these parameters.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        mSurfaceTexture = new SurfaceTexture(mGLTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
        // Once the surface is attached, decoded frames go into this texture, and onFrameAvailable
        // signals updateTexture to latch them.
        mPlayer.setSurface(mSurface);
    }

    /**
     * テクスチャを解放する
     *
     * @param onGLThread GLスレッドから呼ばれた場合true(GLテクスチャも削除する)
     */
    private synchronized void releaseTexture(boolean onGLThread) {
        if (mSurfaceTexture == null) {
            return;
        }
        if (mPlayer != null) {
            // The player is detached before the surface is released, so it never draws into a
            // released surface.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        mFrameAvailable = false;
        if (onGLThread) {
            // A GL texture name can be deleted only while the context is current, hence the flag.
            GLES20.glDeleteTextures(1, new int[] { mGLTextureID }, 0);
        }
        mGLTextureID = 0;
    }

    /** 通知イベント */
    private static final int EVENT_START_PRELOAD = 0;
    private static final int EVENT_END_PRELOAD = 1;
    private static final int EVENT_MOVIE_END = 2;

    /**
     * リスナーにメインスレッドで通知する
     */
    private void notifyEvent(final int event) {
        // Posting keeps listener calls on the main thread, and they run only after the caller has
        // released the controller lock.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the job runs, not when it was posted, so a finish or a
                // new listener set in between takes effect.
                IMovieEventListener listener = mListener;
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case EVENT_START_PRELOAD:
                        listener.startPreload();
                        break;
                    case EVENT_END_PRELOAD:
                        listener.endPreload();
                        break;
                    case EVENT_MOVIE_END:
                        listener.movieEnd();
                        break;
                }
            }
        });
    }
}
