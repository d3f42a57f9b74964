package jp.co.jaltavik.arwalker2.datasource.jsonparser;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Iterator;

import jp.co.jaltavik.arwalker2.datasource.bean.ParserResultBean;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.UtilFile;

import org.json.JSONObject;

/**
 * JSONデータ用Parser基底クラス.
 * <p>JSONの大枠の解析の骨子のみを提供する。</p>
 * <TABLE BORDER="1" CELLPADDING="3" CELLSPACING="0">
 * <TR>
 * <TD BGCOLOR="#00ccff">参照名</TD>
 * <TD BGCOLOR="#00ccff">参照</TD>
 * <TD BGCOLOR="#00ccff">サンプル</TD>
 * </TR>
 * <TR>
 * <TD>result[object]</TD>
 * <TD>レスポンス結果</TD>
 * <TD></TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>code[string]</TD>
 * <TD>結果コード(OK:処理成功の場合 以外:エラー)</TD>
 * <TD>OK</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>message[string]</TD>
 * <TD>結果文字列</TD>
 * <TD>Success</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#ffffcc">&nbsp;</TD>
 * <TD>description[string]</TD>
 * <TD>結果詳細</TD>
 * <TD>取得成功</TD>
 * </TR>
 * <TR>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * <TD BGCOLOR="#00ccff">&nbsp;</TD>
 * </TABLE>
 */
public abstract class BaseParser {
	private static final String LOG_TAG = BaseParser.class.getSimpleName();

	public final static String NO_DATA = "NO_DATA";
	public final static String NG_PARSE = "NG_PARSE";
	public final static String NG_ERROR = "NG_ERROR";
	public final static String SUCCESS_PARSE = "SUCCESS_PARSE";
	
	public final static String OK = "OK";
	public final static String WE201 = "WE201";

	public static final String KEY_RESULT = "result";
	public static final String KEY_RESULT_CODE = "code";
	public static final String KEY_RESULT_MESSAGE = "message";
	public static final String KEY_RESULT_DESCRIPTION = "description";

    public static final int VALIDATE_OK = 0;
    public static final int VALIDATE_NO_RUSULT_CODE = -1;
    public static final int VALIDATE_NO_DATA = 1;
    public static final int VALIDATE_EXIST_NEXT = 55555;
	public static final int VALIDATE_NO_UPDATE_DATE = 100000;
	
	/** コンテキスト. */
	protected Context context = null;
	public ParserResultBean resultData = null;
	
	/** 解析エラーコード. */
	protected String errorCode = SUCCESS_PARSE;
	
	/**
	 * コンストラクタ.
	 */
	public BaseParser() {
	}
	
	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public BaseParser(Context context) {
		this.context = context;
	}
	
	/**
	 * エラーコード取得.
	 * @return エラーコード
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * レスポンス結果取得.
	 * @return レスポンス結果
	 */
	public ParserResultBean getResultData() {
		return resultData;
	}
	
	/**
	 * JSONデータをパース.
	 * @param context コンテキスト
	 * @param inputStream JSONデータ入力ストリーム
	 */
	protected void parse(Context context, InputStream inputStream) {
		String jsonData = "";
		// The code is reset at the start so that a parser used more than once does not report an
		// earlier failure.
		errorCode = SUCCESS_PARSE;
		
		try {
			jsonData = UtilFile.changeISToString(inputStream);
		} catch (Exception e) {
			errorCode = NG_PARSE;
			e.printStackTrace();
		}
		
		// レスポンスコード解析
		parseResult(jsonData);
		// The detail parse runs only when the result block has a non-empty code equal to "OK".
		// resultValidate returns VALIDATE_OK only when resultData is non-null and the code is
		// non-empty, so getCode() cannot be null when equals runs. A read failure above leaves
		// jsonData empty, so this branch is skipped.
		if (resultValidate() == VALIDATE_OK && resultData.getCode().equals(OK)) {
		
			// 詳細解析
			parseJson(jsonData);
		}
	}
	
	/**
	 * JSONデータをパース.
	 * <p>JSONデータから大枠の解析を行う。</p>
	 * @param context コンテキスト
	 * @param jsonData JSONデータ文字列
	 */
	protected void parse(Context context, String jsonData) {
		errorCode = SUCCESS_PARSE;
		
		// レスポンスコード解析
		parseResult(jsonData);
		if (resultValidate() == VALIDATE_OK && resultData.getCode().equals(OK)) {
		
			// 詳細解析
			parseJson(jsonData);
		} else if (resultData == null) {
			errorCode = NO_DATA;
		} else {
			// Only WE201 is mapped to NO_DATA. Any other code that is not "OK" leaves errorCode as
			// it was set during result parsing.
			if(WE201.equals(resultData.getCode())){
				LogWrapper.d(LOG_TAG, "NO_DATA");
				errorCode = NO_DATA;
			}
		}
	}
	
	/**
	 * レスポンスコード解析.
	 * <p>レスポンス結果の解析処理。errorCode,resultDataに結果が格納される。</p>
	 * @param jsonData JSONデータ文字列
	 * @return JSONデータ文字列
	 */
	public String parseResult(String jsonData) {
		if (TextUtils.isEmpty(jsonData)) {
			errorCode = NO_DATA;
			// On empty input resultData is cleared to null.
			resultData = null;
			jsonData = null;
		} else {
			resultData = new ParserResultBean();
			try {
				// Jsonパース
				JSONObject json = new JSONObject(jsonData);
				
				// レスポンス情報
				if (json.has(KEY_RESULT) && !json.isNull(KEY_RESULT)) {
					JSONObject resultJson = json.getJSONObject(KEY_RESULT);
					if (resultJson.has(KEY_RESULT_CODE) && !resultJson.isNull(KEY_RESULT_CODE)) {
						resultData.setCode(resultJson.getString(KEY_RESULT_CODE));
					}
					if (resultJson.has(KEY_RESULT_MESSAGE) && !resultJson.isNull(KEY_RESULT_MESSAGE)) {
						resultData.setMessage(resultJson.getString(KEY_RESULT_MESSAGE));
					}
					if (resultJson.has(KEY_RESULT_DESCRIPTION) && !resultJson.isNull(KEY_RESULT_DESCRIPTION)) {
						resultData.setDescription(resultJson.getString(KEY_RESULT_DESCRIPTION));
					}
				}
			} catch (Exception e) {
				LogWrapper.e(LOG_TAG, e.toString());
				errorCode = NG_PARSE;
				// Unparsable JSON clears resultData, and the callers treat this as
				// VALIDATE_NO_DATA.
				resultData = null;
			}
		}
		
		return jsonData;
	}
	
	/**
	 * 解析結果取得.
	 * サブクラスで実装
	 * @return 解析したデータ
	 */
	public abstract Object getParseValue();

	/**
	 * データ確認.
	 * @return エラーコード
	 */
	public abstract int contentValidate();
	
	/**
	 * キー取得.
	 * Objectのキーを取得
	 * @param json jsonData
	 * @return 取得したキーの内容
	 */
	protected String getKeyName(JSONObject json) {
		// This returns the last key the iterator yields, or an empty string when the object has no
		// keys. It is meant for objects that hold a single key.
		Iterator<String> iterator = json.keys();
		String keyName = "";
		while (iterator.hasNext()) {
			keyName = iterator.next();
		}
		return keyName;
	}
	
	/**
	 * レスポンス確認.
	 * @return エラーコード
	 */
	public int resultValidate(){
		int errorcode = VALIDATE_OK;
		if(resultData == null){
			errorcode = VALIDATE_NO_DATA;
		}else{
			if(TextUtils.isEmpty(resultData.getCode())){
				// This sets the string errorCode field (capital C) to NG_ERROR, while the local
				// errorcode carries the numeric result. A result block without a code is therefore
				// reported as an error in both places.
				errorCode = NG_ERROR;
				errorcode = VALIDATE_NO_RUSULT_CODE;
			}
		}
		return errorcode;
	}
	
	/**
	 * JSONデータをパース.
	 * サブクラスで実装.
	 * @param jsonData JSONデータ文字列
	 */
    protected abstract void parseJson(String jsonData);
}
