/*
 * Static helpers that send HTTP requests with HttpURLConnection and return the response as a
 * stream, a string or a byte array. Each request method sets up its connection the same way:
 * caching off, redirects followed, 10000 ms connect and read timeouts, and a User-Agent from
 * createUserAgent. getStringFromHttp and getStringByPost both hand off to getStringFromServer.
 * That method uses getParamString to turn a parameter map into a URL-encoded string, then adds it
 * to the URL for GET or writes it as the body for POST. Each method maps non-200 status codes to
 * exceptions in its own way.
 */
package jp.co.jaltavik.arwalker2.netio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessBadRequestException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessInternalServerErrorException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessRequestTimeoutException;
import jp.co.jaltavik.arwalker2.netio.exception.ServerAccessTimeoutException;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every member is static, and the only values shared between methods are
 * the constants below.
 */
public class ServerAccesser
{
	private final static String TAG = ServerAccesser.class.getSimpleName();
	
	private static final boolean mIsSelfCert = false;
	
	/**
	 * Timeouts in milliseconds: up to 10 seconds to connect, then up to 10 seconds for each
	 * blocking read.
	 */
	private static final int CONNECTION_TIMEOUT_TIME = 10000;
	private static final int SOCKET_TIMEOUT_TIME = 10000;

	// 引数=urlからInputStreamの取得GETを行う
	// @Param
	// String url 取得先
	// @Return
	// InputStream ISデータ
	// @Thrown
	// Exception エラー
	public static InputStream getInputStreamFromHttp(@NonNull Context context, @NonNull String url) throws Exception
	{
		LogWrapper.d(TAG, "getInputStreamFromHttp Start" + "(" + url + ")");
		URL connectUrl = null;
		HttpURLConnection con = null;
		InputStream is = null;
		
		try
		{
			connectUrl = new URL(url);
			con = (HttpURLConnection)connectUrl.openConnection();
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
			con.setReadTimeout(SOCKET_TIMEOUT_TIME);
			con.setRequestProperty("User-Agent", createUserAgent(context));
			con.connect();
			int responseCode = con.getResponseCode();
			LogWrapper.d(TAG, "ResponseCode:" + responseCode);
			// Only 200 gives a stream; 404, 408 and every other code throw a plain Exception
			// carrying the code, e.g. "StatusCode:404".
			switch (responseCode)
			{
				case 200:
				{
					is = con.getInputStream();
					break;
				}
				case 404:
				{
					throw new Exception("StatusCode:" + responseCode);
				}
				case 408:
				{
					throw new Exception("StatusCode:" + responseCode);
				}
				default:
				{
					throw new Exception("StatusCode:" + responseCode);
				}
			}
		}
		catch (Exception ex)
		{
			if (ex.toString() == null)
				throw new Exception("Exception");
			else
				throw ex;
		}
		finally
		{
			// The connection stays open only when a 200 stream is returned, because disconnecting
			// would end the stream handed to the caller, who then has to close it. On any other
			// outcome is stays null and the connection is closed.
			if (con != null && is == null)
				con.disconnect();
		}
		LogWrapper.d(TAG, "getStringForPost End");
		return is;
	}

	// 引数=urlにStringデータの取得GETを行う
	// @Param
	// String url 取得先
	// @Return
	// String JSONデータ
	// @Thrown
	// ServerAccessErrorException エラー
	// ServerAccessTimeoutException タイムアウト
	// ServerAccessBadRequestException リクエスト失敗
	// ServerAccessRequestTimeoutException リクエストタイムアウト
	// ServerAccessInternalServerErrorException 内部エラー
	public static String getStringFromHttpStatus(@NonNull Context context, @NonNull String url) throws ServerAccessErrorException, ServerAccessTimeoutException, ServerAccessBadRequestException, ServerAccessRequestTimeoutException, ServerAccessInternalServerErrorException
	{
		LogWrapper.d(TAG, "getStringFromHttpStatus Start" + "(" + url + ")");
		String result = null;
		URL connectUrl = null;
		HttpURLConnection con = null;
		
		try
		{
			connectUrl = new URL(url);
			con = (HttpURLConnection)connectUrl.openConnection();
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
			con.setReadTimeout(SOCKET_TIMEOUT_TIME);
			con.setRequestProperty("User-Agent", createUserAgent(context));
			con.connect();
			
			int responseCode = con.getResponseCode();
			LogWrapper.d(TAG, "ResponseCode:" + responseCode);
			// Codes 400, 408 and 500 each get their own exception type, and any other non-200 code
			// becomes ServerAccessErrorException. The body is read only on 200.
			switch (responseCode)
			{
				case 200:
				{
					result = UtilFile.changeISToString(con.getInputStream());
					break;
				}
				case 400:
				{
					throw new ServerAccessBadRequestException(new Throwable("StatusCode:" + responseCode));
				}
				case 408:
				{
					throw new ServerAccessRequestTimeoutException(new Throwable("StatusCode:" + responseCode));
				}
				case 500:
				{
					throw new ServerAccessInternalServerErrorException(new Throwable("StatusCode:" + responseCode));
				}
				default:
				{
					throw new ServerAccessErrorException(new Throwable("StatusCode:" + responseCode));
				}
			}
		}
		catch (ServerAccessTimeoutException ex)
		{
			throw new ServerAccessTimeoutException(ex);
		}
		catch (SocketTimeoutException ex)
		{
			throw new ServerAccessTimeoutException(ex);
		}
		catch (URISyntaxException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (ClientProtocolException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (ServerAccessBadRequestException ex)
		{
			throw new ServerAccessBadRequestException(ex);
		}
		catch (ServerAccessRequestTimeoutException ex)
		{
			throw new ServerAccessRequestTimeoutException(ex);
		}
		catch (ServerAccessInternalServerErrorException ex)
		{
			throw new ServerAccessInternalServerErrorException(ex);
		}
		catch (IllegalStateException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (IOException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (Exception ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		finally
		{
			// Disconnecting in every case leaves the result intact, because on 200 the body has
			// already been turned into a string by changeISToString.
			if (con != null)
				con.disconnect();
		}
		LogWrapper.d(TAG, "getStringForPost End" + "(" + result + ")");
		return result;
	}

	/**
	 * 引数=urlにStringデータの取得GETを行う
	 * @param context
	 * @param url
	 * @return String JSONデータ
	 * @throws Exception
	 */
	public static String getStringFromHttp(Context context, String url) throws Exception
	{
		LogWrapper.d(TAG, "getStringFromHttp Start" + "(url: " + url + ")");
		// A null map makes getParamString return an empty string. getStringFromServer then adds
		// only a bare '?' to a URL without a query, or a bare '&' to one that has one.
		String responseString = getStringFromServer(context, url, "GET", null);
		LogWrapper.d(TAG, "getStringFromHttp End" + "(url: " + responseString + ")");
		return responseString;
	}

	// 引数=urlにバイトデータの取得GETを行う
	// @Param
	// String url 取得先
	// @Return
	// byte[] 取得データ
	// @Thrown
	// ServerAccessErrorException エラー
	// ServerAccessTimeoutException タイムアウト
	public static byte[] getBytesFromHttp(@NonNull Context context, @NonNull String url) throws ServerAccessErrorException, ServerAccessTimeoutException
	{
		LogWrapper.d(TAG, "getBytesFromHttp Start" + "(" + url + ")");
		URL connectUrl = null;
		HttpURLConnection con = null;
		byte[] resultByte = null;
		ByteArrayOutputStream out = null;
		InputStream inputStream = null;
		byte[] buffer = new byte[1024];
		int size = 0;
		
		try
		{
			connectUrl = new URL(url);
			con = (HttpURLConnection)connectUrl.openConnection();
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setRequestMethod("GET");
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
			con.setReadTimeout(SOCKET_TIMEOUT_TIME);
			con.setRequestProperty("User-Agent", createUserAgent(context));
			con.connect();
			int responseCode = con.getResponseCode();
			LogWrapper.d(TAG, "ResponseCode:"+responseCode);
			switch (responseCode)
			{
				case 200:
				{
					inputStream = con.getInputStream();
					out = new ByteArrayOutputStream();
					// Copies the body in 1024-byte chunks and stops once read reports no more
					// bytes (size <= 0).
					while (true)
					{
						size = inputStream.read(buffer);
						if (size <= 0)
						{
							break;
						}
						out.write(buffer, 0, size);
					}
					resultByte = out.toByteArray();
					break;
				}
				// Here a 408 status is reported as a timeout, not as a general error.
				case 408:
				{
					throw new ServerAccessTimeoutException(new Throwable("StatusCode:" + responseCode));
				}
				default:
				{
					throw new ServerAccessErrorException(new Throwable("StatusCode:" + responseCode));
				}
			}
		}
		catch (ConnectTimeoutException ex)
		{
			throw new ServerAccessTimeoutException(ex);
		}
		catch (SocketTimeoutException ex)
		{
			throw new ServerAccessTimeoutException(ex);
		}
		catch (ClientProtocolException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (SocketException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (IllegalStateException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (IOException ex)
		{
			throw new ServerAccessErrorException(ex);
		}
		catch (ServerAccessTimeoutException ex)
		{
			throw new ServerAccessTimeoutException(ex);
		}
		catch (Exception ex)
		{
			LogWrapper.e(TAG, ex.toString(), ex);
			throw new ServerAccessErrorException(ex);
		}
		finally
		{
			// Streams are closed before the connection is dropped. A failure while closing is only
			// logged, so it cannot replace the returned bytes or an exception already being
			// thrown.
			try
			{
				if (inputStream != null) inputStream.close();
				if (out != null) out.close();
			}
			catch (Exception ex)
			{
				LogWrapper.e(TAG, ex.toString(), ex);
			}
			if (con != null) con.disconnect();
		}
		LogWrapper.d(TAG, "getStringForPost End");
		return resultByte;
	}

	// 引数=urlにStringデータの取得POSTを行う
	// @Param
	// String sPostUrl 取得先
	// HashMap<String, String> param POST値
	// @Return
	// String JSONデータ
	// @Thrown
	// ServerAccessErrorException エラー
	// ServerAccessTimeoutException タイムアウト
	public static String getStringByPost(@NonNull Context context, @NonNull String sPostUrl, HashMap<String, String> param) throws ServerAccessErrorException, ServerAccessTimeoutException
	{
		LogWrapper.d(TAG, "getStringByPost Start" + "(" + sPostUrl + ")");
		String sResult = null;
		// param may be null, in which case an empty body (Content-Length 0) is posted.
		sResult = getStringFromServer(context, sPostUrl, "POST", param);
		LogWrapper.d(TAG, "getStringByPost End");
		return sResult;
	}

	// 引き数=urlにStringデータの取得を行う
	// @Param
	// String url 取得先
	// @Param
	// String Method GET or POST
	// @Param
	// HashMap<String, String> param リクエスト引数
	// @Return
	// String JSONデータ
	// @Thrown
	// ServerAccessErrorException エラー
	// ServerAccessTimeoutException タイムアウト
	public static String getStringFromServer(@NonNull Context context, @NonNull String url, @NonNull String Method, HashMap<String, String> param) throws ServerAccessErrorException, ServerAccessTimeoutException
	{
		LogWrapper.d(TAG, "getStringForPost Start" + "(" + url + ")");
		String result = null;
		// Parameters are encoded once, up front, because the same string serves as either the GET
		// query or the POST body.
		String sParamData = getParamString(param);
		HttpURLConnection con = null;
		URL connectUrl = null;
		
		// For GET the encoded parameters go on the URL after '?' if it has no query yet, or after
		// '&' if it does. For example, "/list?a=1" with {b: "x y"} becomes "/list?a=1&b=x+y".
		if (Method.equalsIgnoreCase("GET"))
		{
			if (url.indexOf('?') < 0)
				url += "?";
			else
				url += "&";
			url += sParamData;
		}
		try
		{
			connectUrl = new URL(url);
			con = (HttpURLConnection)connectUrl.openConnection();
			con.setUseCaches(false);
			con.setDoInput(true);
			con.setRequestMethod(Method);
			con.setInstanceFollowRedirects(true);
			con.setConnectTimeout(CONNECTION_TIMEOUT_TIME);
			con.setReadTimeout(SOCKET_TIMEOUT_TIME);
			con.setRequestProperty("User-Agent", createUserAgent(context));
			if (Method.equalsIgnoreCase("POST"))
			{
				// The Connection: close header is sent only on API levels 14 to 18, i.e. above
				// HONEYCOMB_MR2 (13) and below KITKAT (19).
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					con.setRequestProperty("Connection", "close");
				}
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Fixed-length streaming needs the exact body size and must be set before the
				// output stream opens. URLEncoder output is ASCII, so the UTF-8 byte count equals
				// the string length, e.g. "b=x+y" is 5 bytes.
				con.setFixedLengthStreamingMode(sParamData.getBytes("UTF-8").length);
				con.setDoOutput(true);
				PrintStream ps = null;
				// A failed write is only logged. The request still goes on to connect() and
				// getResponseCode(), whose own failures reach the outer catch.
				try
				{
					ps = new PrintStream(con.getOutputStream());
					ps.print(sParamData);
				}
				catch (IOException ex)
				{
					LogWrapper.e(TAG, ex.toString(), ex);
				}
				finally
				{
					if (ps != null) ps.close();
				}
			}
			// For POST, getOutputStream has already opened the connection, so this connect() call
			// then has no further effect.
			con.connect();
			int responseCode = con.getResponseCode();
			LogWrapper.d(TAG, "ResponseCode:" + responseCode);
			switch (responseCode)
			{
				case 200:
				{
					result = UtilFile.changeISToString(con.getInputStream());
					break;
				}
				// A 404 is not an error here: its error-stream body is returned as the result,
				// just as a 200 body would be.
				case 404:
				{
					result = UtilFile.changeISToString(con.getErrorStream());
					break;
				}
				case 408:
				// Both 408 and 504 count as timeouts.
				case 504:
				{
					throw new ServerAccessTimeoutException("StatusCode:" + responseCode);
				}
				// Other codes log the error body, re-serialized as JSON when it parses and as the
				// raw text otherwise, then throw an error carrying the status code.
				default:
				{
					String resStr = UtilFile.changeISToString(con.getErrorStream());
					try
					{
						JSONObject resJson = new JSONObject(resStr);
						LogWrapper.e(TAG, "ServerAccess Error:" + resJson.toString());
					}
					catch (JSONException e)
					{
						LogWrapper.e(TAG, "ServerAccess Error:" + resStr);
					}
					throw new ServerAccessErrorException("StatusCode:" + responseCode);
				}
			}
		}
		catch (ServerAccessTimeoutException ex)
		{
			throw ex;
		}
		catch (ServerAccessErrorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			LogWrapper.e(TAG, ex.toString(), ex);
			throw new ServerAccessErrorException(ex);
		}
		finally
		{
			if (con != null)
				con.disconnect();
		}
		LogWrapper.d(TAG, "getStringForPost End" + "(" + result + ")");
		return result;
	}

	// ＨＴＴＰＳ接続用
	// 自己認証環境のＳＳＬ接続を許可するのでセキュリティ注意！
	private static HttpURLConnection getHttpsUrlConnection(@NonNull URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{
		LogWrapper.d(TAG, "getHttpsUrlConnection Start" + "(" + url.toString() + ")");
		HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
		connection.setHostnameVerifier(new HostnameVerifier()
		{
			@Override
			@SuppressLint("BadHostnameVerifier")
			public boolean verify(final String hostname, final SSLSession session)
			{
				return true;
			}
		});
		TrustManager[] trustManagers =
		{
			new X509TrustManager()
			{
				@Override
				@SuppressLint("TrustAllX509TrustManager")
				public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
				{
				}
				
				@Override
				@SuppressLint("TrustAllX509TrustManager")
				public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
				{
				}
				
				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			}
		};
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, trustManagers, new SecureRandom());
		connection.setSSLSocketFactory(sslContext.getSocketFactory());
		LogWrapper.d(TAG, "getHttpUrlConnection End");
		return connection;
	}

	// HashMapをurlParam形式に変更
	private static String getParamString(HashMap<String, String> param)
	{
		LogWrapper.d(TAG, "getParamString Start");
		// Joins entries as key=value pairs separated by '&', URL-encoding both sides in UTF-8. For
		// example, {a: "1", q: "a&b"} gives "a=1&q=a%26b", in whatever order the HashMap iterates.
		// A null or empty map yields an empty string.
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		if (param != null)
		{
			if (param.size() > 0)
			{
				for(Map.Entry<String, String> elem : param.entrySet())
				{
					// isFirst keeps a separator from being written before the first pair.
					if (!isFirst) builder.append('&');
					try
					{
						builder.append(URLEncoder.encode(elem.getKey(), "UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						LogWrapper.e(TAG, e.toString(), e);
						builder.append(elem.getKey());
					}
					builder.append('=');
					try
					{
						builder.append(URLEncoder.encode(elem.getValue(), "UTF-8"));
					}
					catch (UnsupportedEncodingException e)
					{
						LogWrapper.e(TAG, e.toString(), e);
						builder.append(elem.getValue());
					}
					isFirst = false;
				}
			}
		}
		String s = builder.toString();
		LogWrapper.d(TAG, "getParamString End" + "(" + s + ")");
		return s;
	}

	// ユーザーエージェント作成
	private static String createUserAgent(Context context)
	{
		// The useragent resource is a format string; its placeholder is filled with the fixed
		// value "1.5.0".
		String ret = String.format( context.getString( R.string.useragent ), "1.5.0" );
		return ret;
	}
}
