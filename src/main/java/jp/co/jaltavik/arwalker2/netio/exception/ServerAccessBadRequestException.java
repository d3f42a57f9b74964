package jp.co.jaltavik.arwalker2.netio.exception;

/**
 * サーバー通信でHTTPリクエストエラーが発生したことを示す例外
 *
 */
public class ServerAccessBadRequestException extends Exception {
    /**
     * serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param e 原因例外
     */
    public ServerAccessBadRequestException(Throwable e) {
        // 親クラスを呼び出します。
        super(e);
    }
}
