package jp.co.jaltavik.arwalker2.taskloader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import jp.co.jaltavik.arwalker2.datasource.bean.ParserResultBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;

/**
 * 汎用処理 Task Loader(AsyncTaskLoader)
 */
public class UtilTaskloader extends AsyncTaskLoader<Integer> implements ITaskErrorCode, Cloneable {

    // LOG_TAG(LogWrapper 引数)
    private static final String  LOG_TAG = UtilTaskloader.class.getSimpleName();

    // Context
    protected Context mContext = null;
    // TaskLoader ID
    protected final int taskLoaderID = 999;
    //  連続表示(DISP1→DISP2へ引継）URL
    String nextDatasDispUrl = "";
    // json解析データ
    protected ParserResultBean resultData = null;

    /**
     * 処理結果
     */
    Object mObject;

    /**
     * Constructor
     * @param context Context
     */
    public UtilTaskloader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 処理結果取得処理
     * @return 処理結果
     */
    public Object getValue() {
        return mObject;
    }

    /**
     * TaskLoaderID 取得処理
     * @return TaskLoaderID
     */
    public int getTaskLoaderID() {
        // This is a fixed 999 that is shared by every subclass unless it is shadowed.
        return this.taskLoaderID;
    }

    /**
     * 実行URL 設定処理
     * @param _targetUrl 実行URL
     */
    public void setParameter(String _targetUrl){

        nextDatasDispUrl = _targetUrl;
    }

    /**
     * 実行URL 取得処理
     * @return 実行URL
     */
    public String getNextDataUrl(){

        return nextDatasDispUrl;
    }

    /**
     * 解析データ取得処理
     * @return 解析データ
     */
    public ParserResultBean getResultData(){

        return resultData;
    }

    /**
     * クローン生成
     * @return Object 生成されたクローン
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        try {
            // The class implements Cloneable, so super.clone cannot throw here, and the catch
            // converts the checked exception into an Error. The clone is shallow, so fields such
            // as mContext and resultData are shared with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * バックグランド処理
     * @return 処理結果
     */
    @Override
    public Integer loadInBackground() {

        /* log */LogWrapper.d(LOG_TAG, "loadInBackground");
        Integer result = 0;
        // Offline returns 3 without calling processOnLine. Subclasses put their network work in
        // dataProcessing so that this check always runs first.
        if(!Util.getNetworkState(mContext)){
            // OFFLINE !
            /* log */LogWrapper.d(LOG_TAG, "OFFLine");
            // オフライン
            result = 3;
        }else{
            /* log */LogWrapper.d(LOG_TAG, "ONLine");
            result = processOnLine();
        }
        return result;
    }

    /**
     * ネットワーク接続時処理
     * @return 処理結果
     */
    protected int processOnLine() {

        return dataProcessing();
    }

    /**
     * 子クラス個別処理
     * @return 処理結果
     */
    protected int dataProcessing(){

        // The default returns 0, so a subclass that does not override this reports success while
        // doing nothing.
        return 0;
    }

}
