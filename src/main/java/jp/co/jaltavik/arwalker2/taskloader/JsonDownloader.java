/*
 * Static helpers that fetch JSON from the server through ServerAccesser. They differ in how they
 * report failure: downloadJsonString and downloadJsonStringByPost return an empty string,
 * getInputStream returns null, and getJsonStringHttpStatus passes the typed server-access
 * exceptions on to its caller.
 */
package jp.co.jaltavik.arwalker2.taskloader;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import jp.co.jaltavik.arwalker2.netio.ServerAccesser;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessBadRequestException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessInternalServerErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessRequestTimeoutException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class JsonDownloader implements ITaskErrorCode {
	/** LOG_TAG */
	private static final String LOG_TAG = JsonDownloader.class.getSimpleName();

	/**
	 * サーバーからJsonデータを取得し解析クラスで使用するInputStreamを返す
	 * Jsonデータが無い場合はnullを返す
	 */
	public static InputStream getInputStream(Context _context, String url) {
		// Any exception from the HTTP call ends with a null return, so callers must null-check.
		InputStream in = null;
		try {
			in = ServerAccesser.getInputStreamFromHttp(_context, url);
		} catch (Exception e) {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (Exception ee) {
					LogWrapper.d(LOG_TAG, ee.getMessage());
				}
			}
			
			// Only non-null messages are logged.
			if (e.getMessage() != null) {
				LogWrapper.d(LOG_TAG, e.getMessage());
			}
		}
		return in;
	}
	
	/**
	 * サーバーからJson文字列を取得する
	 * @param _context コンテキスト
	 * @param url Json文字列を取得するURL
	 * @return Json文字列(無ければNULL文字)
	 */
	public static String getJsonStringHttpStatus(Context _context, String url) throws ServerAccessBadRequestException, ServerAccessRequestTimeoutException, ServerAccessInternalServerErrorException, ServerAccessTimeoutException, ServerAccessErrorException {
		// Each typed exception is rethrown as a new instance of the same type wrapping the
		// original, so callers can tell the HTTP failure kinds apart. Unchecked exceptions not
		// listed here are not caught.
		String rtn = "";
		try {
			rtn = ServerAccesser.getStringFromHttpStatus(_context, url);
		} catch (ServerAccessBadRequestException e) {
			throw new ServerAccessBadRequestException(e);
		} catch (ServerAccessRequestTimeoutException e) {
			throw new ServerAccessRequestTimeoutException(e);
		} catch (ServerAccessInternalServerErrorException e) {
			throw new ServerAccessInternalServerErrorException(e);
		} catch (ServerAccessTimeoutException e) {
			throw new ServerAccessTimeoutException(e);
		} catch (ServerAccessErrorException e) {
			throw new ServerAccessErrorException(e);
		}
		
		return rtn;
	}
	
	/**
	 * サーバーからJson文字列を取得する。
	 * @param _context コンテキスト
	 * @param url Json文字列を取得するURL
	 * @return Json文字列(無ければNULL文字)
	 */
	public static String downloadJsonString(Context _context, String url) {
		String rtn = "";
		try {
			// Every exception is swallowed without logging and yields "". Callers such as
			// GetStamprallyMultiContentInfoAtl cannot tell a failed request from an empty body.
			rtn = ServerAccesser.getStringFromHttp(_context, url);
		} catch (Exception e) {
			rtn = "";
		} 
		return rtn;
	}

	/**
	 * サーバーからJson文字列を取得する。（POST）
	 * @param context コンテキスト
	 * @param url Json文字列を取得するURL
	 * @param param POSTパラメータ
	 * @return Json文字列(無ければNULL文字)
	 */
	public static String downloadJsonStringByPost(Context context, String url, HashMap<String, String> param) {
		LogWrapper.d(LOG_TAG, "downloadJsonStringByPost Start");
		String rtn = "";
		try {
			rtn = ServerAccesser.getStringByPost(context, url, param);
		} catch (Exception e) {
			// Unlike the GET variant, failures are logged with their stack trace before "" is
			// returned.
			LogWrapper.e(LOG_TAG, e.toString(), e);
			rtn = "";
		}
		LogWrapper.d(LOG_TAG, "downloadJsonStringByPost End");
		return rtn;
	}

}
