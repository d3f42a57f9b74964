package jp.co.jaltavik.arwalker2.netio.exception;

/**
 * サーバー通信でHTTPサーバーエラーが発生したことを示す例外
 *
 */
public class ServerAccessInternalServerErrorException extends Exception {
    /**
     * serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param e 原因例外
     */
    public ServerAccessInternalServerErrorException(Throwable e) {
        // 親クラスを呼び出します。
        super(e);
    }
}
