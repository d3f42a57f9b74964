/*
 * Builds IRenderer instances for the AR screen from a TYPE value through one eagerly created
 * shared instance. getRenderer covers all six types for ordinary content lists. getStampRenderer
 * covers only ID_MASTER and ID_PIC1, for stamp-rally marker and media lists. Both methods catch
 * any exception thrown while a renderer is constructed and return null, so callers must check the
 * result.
 */
package jp.co.jaltavik.arwalker2.ui.ar.renderer;

import android.app.LoaderManager;
import android.content.Context;

import java.util.ArrayList;

import jp.co.jaltavik.arwalker2.datasource.bean.ContentBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMarkerBean;
import jp.co.jaltavik.arwalker2.datasource.bean.StamprallyMediaBean;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.movie.IdMovieRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.movie.NftMovieRenderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.pic1.IdPic1Renderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.pic1.NftPic1Renderer;
import jp.co.jaltavik.arwalker2.ui.ar.renderer.pic1.StampIdPic1Renderer;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class RendererFactory {
    //ログ用TAG
    private static final String LOG_TAG = RendererFactory.class.getSimpleName();

    /**
     * Created when the class is initialized; the private constructor keeps this the only instance.
     */
    private static RendererFactory instance = new RendererFactory();
    
    public enum TYPE {
        NFT_MASTER,
        NFT_MOVIE,
        NFT_PIC1,
        ID_MASTER,
        ID_MOVIE,
        ID_PIC1,
    }
    
    private RendererFactory() {
    }

    public static RendererFactory getInstance() {
        return instance;
    }
    
    /**
     * Shortcut that passes null for both context and loaderManager. Only the two movie renderers
     * take neither; the other four types receive null for both.
     */
    public IRenderer getRenderer(TYPE type, ArrayList<ContentBean> contentsList) {
        return getRenderer(type, null, null, contentsList);
    }

    public IRenderer getRenderer(TYPE type, Context context, LoaderManager loaderManager, ArrayList<ContentBean> contentsList) {
        IRenderer renderer = null;
        try {
            // A null type makes this switch throw NullPointerException, which the catch below
            // turns into a null return.
            switch (type) {
                //一括管理
                case NFT_MASTER:
                    renderer = new NftRenderer(context, loaderManager, contentsList);
                    break;
                case NFT_MOVIE:
                    renderer = new NftMovieRenderer(contentsList);
                    break;
                case NFT_PIC1:
                    renderer = new NftPic1Renderer(context, loaderManager, contentsList);
                    break;
                case ID_MASTER:
                    renderer = new IdRenderer(context, loaderManager, contentsList);
                    break;
                case ID_MOVIE:
                    renderer = new IdMovieRenderer(contentsList);
                    break;
                case ID_PIC1:
                    renderer = new IdPic1Renderer(context, loaderManager, contentsList);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderer;
    }

    /**
     * スタンプラリー用Rendererの取得
     * @param type 種別
     * @param context コンテキスト
     * @param loaderManager ローダーマネージャ
     * @param stamprallyId スタンプラリーID
     * @param markerList マーカーリスト
     * @param contentsList コンテンツリスト
     * @return IRenderer
     */
    public IRenderer getStampRenderer(TYPE type, Context context, LoaderManager loaderManager, String stamprallyId, ArrayList<StamprallyMarkerBean> markerList, ArrayList<StamprallyMediaBean> contentsList) {
        IRenderer renderer = null;

        try {
            // Any TYPE other than ID_MASTER or ID_PIC1 matches no case, so the method returns
            // null.
            switch (type) {
                //一括管理
                case ID_MASTER:
                    LogWrapper.d(LOG_TAG, "getStampRenderer ID_MASTER");
                    // StampIdRenderer itself calls getStampRenderer with ID_PIC1 to build its
                    // child, so ID_MASTER yields a composite that wraps an ID_PIC1 renderer.
                    renderer = new StampIdRenderer(context, loaderManager, stamprallyId, markerList, contentsList);
                    break;
                case ID_PIC1:
                    renderer = new StampIdPic1Renderer(context, loaderManager, stamprallyId, markerList, contentsList);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderer;
    }
}
