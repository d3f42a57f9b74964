package jp.co.jaltavik.arwalker2.netio.exception;

/**
 * サーバー通信でエラーが発生したことを示す例外
 * <p>
 * Exceptionクラスを継承したクラスです。
 * </p>
 *
 */
public class ServerAccessErrorException extends Exception {
    /**
     * serial ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param e 原因例外
     */
    public ServerAccessErrorException(Throwable e) {
        // 親クラスを呼び出しします。
        super(e);
    }

    /**
     * コンストラクタ
     *
     * @param errorMessage エラーメッセージ
     */
    public ServerAccessErrorException(String errorMessage) {
        // 親クラスを呼び出しします。
        super(errorMessage);
    }

}
