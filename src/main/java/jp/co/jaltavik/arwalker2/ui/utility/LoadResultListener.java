package jp.co.jaltavik.arwalker2.ui.utility;

/**
 * ロード結果リスナーです.
 */
public interface LoadResultListener {
    /**
     * ロードの結果を通知します.
     *
     * @param result       ロード結果を示すコード
     * @param errorMessage エラー時のエラーメッセージ
     */
    public void loadResult(int result, String errorMessage);
}
