package jp.co.jaltavik.arwalker2.ui.utility;

/**
 * ロード完了リスナーです.
 */
public interface LoadFinishedListener {
    /**
     * ロード完了済みのデータ数の変更が発生したときに呼ばれます.
     *
     * @param currentCount ロード完了済みのデータ数
     * @param maxCount     ロード対象の登録データ数
     */
    public void loadFinished(int currentCount, int maxCount);
}
