package jp.co.jaltavik.arwalker2.netio.exception;

/**
 * サーバー通信でタイムアウトが発生したことを示す例外
 * <p>
 * Exceptionクラスを継承したクラスです。 サーバーアクセスでタイムアウトした場合に発生する例外です。
 * </p>
 * 
 */
public class ServerAccessTimeoutException extends Exception {
	/**
	 * serial ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * 
	 * @param e
	 *            原因例外
	 */
	public ServerAccessTimeoutException(Throwable e) {
		// 親クラスを呼び出し
		super(e);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param errorMessage
	 *            エラーメッセージ
	 */
	public ServerAccessTimeoutException(String errorMessage) {
		// 親クラスを呼び出し
		super(errorMessage);
	}

}
