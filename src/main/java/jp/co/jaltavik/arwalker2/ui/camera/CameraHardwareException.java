package jp.co.jaltavik.arwalker2.ui.camera;

/**
 * Camera例外クラス<BR>
 */
public class CameraHardwareException extends Exception{

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -1483145368616092721L;

	/**
	 * CameraHardwareExceptionクラス<BR>
	 * 例外を指定して利用する<BR>
	 * @param e Exceptionオブジェクト<BR>
	 */
	public CameraHardwareException(Throwable e) {
		// Wraps the RuntimeException that Camera.open throws so callers must handle a failed
		// connect as a checked exception.
		super(e);
	}

	/**
	 * CameraHardwareExceptionクラス<BR>
	 * 例外メッセージを指定して利用する<BR>
	 * @param detailMessage 例外メッセージ
	 */
	public CameraHardwareException(String detailMessage) {
		super(detailMessage);
	}

}
