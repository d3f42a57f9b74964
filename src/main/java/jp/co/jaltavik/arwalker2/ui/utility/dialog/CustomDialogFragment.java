/*
 * Builds the app's yes/no, OK, error, retry and spinner dialogs as a DialogFragment whose layout
 * is chosen by a DialogType. For the error and retry layouts, an ErrorType picks the message text.
 * Callers pass the types and button listeners through the constructors, and pass the message,
 * button labels and cancelable flag through the arguments Bundle under the BUNDLE_KEY constants;
 * onCreateDialog reads both to build the dialog. Both types are written to the saved state and
 * read back in onCreate, so a re-created fragment shows the same kind of dialog, but the listeners
 * are not saved. getMessage maps each error type to a string resource.
 */
package jp.co.jaltavik.arwalker2.ui.utility.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * 表示するダイアログ(DialogFragment).
 * 
 */
@SuppressLint("ValidFragment")
public class CustomDialogFragment extends DialogFragment {

    /** Bundleキー：MESSAGE */
    public static final String BUNDLE_KEY_MESSAGE = "message";

    /** Bundleキー：OK */
    public static final String BUNDLE_KEY_OK = "ok";

    /** Bundleキー：CANCEL */
    public static final String BUNDLE_KEY_CANCEL = "cancel";
    
    /** Bundleキー：cancelable */
    public static final String BUNDLE_KEY_CANCELABLE = "cancelable";

	/** エラー種別 */
	public enum ErrorType {
		/** 通信不正エラー */
		ERROR_NETWORK,
		/** カメラエラー */
		ERROR_CAMERA,
		/** ダウンロードエラー */
	    ERROR_DOWNLOAD,
	    /** サービス停止エラー */
	    ERROR_SERVICE_STOP,
	    /** サービス終了エラー */
	    ERROR_SERVICE_END,
	    /** 通信タイムアウトエラー */
	    ERROR_TIMEOUT,
		/** データ取得エラー */
	    ERROR_DATA_FAIL,
		/** 新バージョンエラー */
	    ERROR_NEW_VERSION,
		/** データ解析エラー */
	    ERROR_DECODE_FAIL,
		/** 言語変更有効 */
	    ERROR_CHANGE_LANG,
		/** GPS OFFエラー */
	    ERROR_GPS_OFF,
		/** その他エラー */
	    ERROR,
	};

	/** ダイアログ種別 */
	public enum DialogType {
		/** はい・いいえダイアログ */
	    DIALOG_YES_NO,
		/** OKダイアログ */
	    DIALOG_OK,
		/** エラーダイアログ(ok・cancel) */
	    ERROR_DIALOG_YES_NO,
		/** エラーダイアログ(ok) */
	    ERROR_DIALOG_OK,
		/** スピナーダイアログ */
	    DIALOG_SPINNER,
		/** プログレスダイアログ */
	    DIALOG_PROGRESS,
		/** リトライダイアログ */
	    DIALOG_RETRY,
	};

	/** エラー種別 */
    private ErrorType mErrorType = ErrorType.ERROR;
	/** ダイアログ種別 */
    private DialogType mDialogType = DialogType.DIALOG_YES_NO;

	/** OKボタン押下時リスナ */
	private DialogInterface.OnClickListener mPositiveListener = null;
	/** NGボタン押下時リスナ */
	private DialogInterface.OnClickListener mNegativeListener = null;
	/** NETRALボタン押下時リスナ */
	private DialogInterface.OnClickListener mNeutralListener = null;

    /**
     * コンストラクタ.
     */
    public CustomDialogFragment() {
    	// Needed so the framework can re-create the fragment. That path restores the types from
    	// the saved state but has no listeners, because those are set only through the other
    	// constructors.
    	super();
    }
        
    /**
     * コンストラクタ(ダイアログ種別のみ).
     * @param dialogtype ダイアログ種別
     */
    public CustomDialogFragment(DialogType dialogtype) {
    	super();
    	// The type is stored in a field and kept in the saved state, so it is restored when the
    	// fragment is re-created.
    	mDialogType = dialogtype;
	}

    /**
     * コンストラクタ(ダイアログ種別・OKリスナ).
     * @param dialogtype ダイアログ種別
     * @param neutral OKリスナ
     */
    public CustomDialogFragment(DialogType dialogtype,
    		DialogInterface.OnClickListener neutral) {
    	super();
    	mDialogType = dialogtype;
    	// The layouts that have one button show it as a neutral button, so this listener goes into
    	// the neutral slot.
    	mNeutralListener = neutral;
    }

	/**
     * コンストラクタ(ダイアログ種別・OK/NGリスナ).
     * @param dialogtype ダイアログ種別
     * @param positive OKリスナ
     * @param negative NGリスナ
     */
    public CustomDialogFragment(DialogType dialogtype,
    		DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
    	super();
    	mDialogType = dialogtype;
    	// DIALOG_YES_NO, ERROR_DIALOG_YES_NO and DIALOG_RETRY attach these listeners to their
    	// positive and negative buttons.
    	mPositiveListener = positive;
    	mNegativeListener = negative;
	}

	/**
     * コンストラクタ(ダイアログ種別・エラー種別・OKリスナ).
     * @param dialogtype ダイアログ種別
     * @param errortype エラー種別
     * @param neutral OKリスナ
     */
    public CustomDialogFragment(DialogType dialogtype, ErrorType errortype,
    		DialogInterface.OnClickListener neutral) {
    	super();
    	mDialogType = dialogtype;
    	// Only ERROR_DIALOG_YES_NO, ERROR_DIALOG_OK and DIALOG_RETRY read the error type; the
    	// other layouts ignore it.
    	mErrorType = errortype;
    	mNeutralListener = neutral;
	}

	/**
     * コンストラクタ(ダイアログ種別・エラー種別・OK/NGリスナ).
     * @param dialogtype ダイアログ種別
     * @param errortype エラー種別
     * @param positive OKリスナ
     * @param negative NGリスナ
     */
    public CustomDialogFragment(DialogType dialogtype, ErrorType errortype,
    		DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
    	super();
    	mDialogType = dialogtype;
    	mErrorType = errortype;
    	mPositiveListener = positive;
    	mNegativeListener = negative;
	}

    /** 保存キー：ダイアログ種別 */
    private static final String STATE_KEY_DIALOG_TYPE = "dialog_type";

    /** 保存キー：エラー種別 */
    private static final String STATE_KEY_ERROR_TYPE = "error_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// On first creation savedInstanceState is null, so the values from the constructor stay.
    	// On re-creation the saved types replace the defaults set by the no-argument constructor.
    	if (savedInstanceState != null) {
    		DialogType dialogType = (DialogType) savedInstanceState.getSerializable(STATE_KEY_DIALOG_TYPE);
    		// If a key is missing, the field keeps its current value, which after the no-argument
    		// constructor is DIALOG_YES_NO or ERROR.
    		if (dialogType != null) {
    			mDialogType = dialogType;
    		}
    		ErrorType errorType = (ErrorType) savedInstanceState.getSerializable(STATE_KEY_ERROR_TYPE);
    		if (errorType != null) {
    			mErrorType = errorType;
    		}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Enum values are Serializable, so they can be stored as they are; these keys are the ones
    	// onCreate reads back.
    	outState.putSerializable(STATE_KEY_DIALOG_TYPE, mDialogType);
    	outState.putSerializable(STATE_KEY_ERROR_TYPE, mErrorType);
    }

	/** 
	 * 初期処理.<br>
	 * ダイアログ種別よりダイアログを生成し返す。
	 * @param savedInstanceState 保存インスタンス
	 * @return ダイアログ
	 */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
		// The arguments Bundle is read on every path, so callers set it before the dialog is
		// shown. If the cancelable key is absent, the dialog cannot be cancelled.
		boolean cancelable = getArguments().getBoolean(CustomDialogFragment.BUNDLE_KEY_CANCELABLE, false);
		setCancelable(cancelable);

    	// No branch changes the title, so every dialog gets an empty title.
    	String title = "";
    	String message = "";
    	String ok = "";
    	String cancel = "";
		Dialog dialog = null;
		if (mDialogType == DialogType.DIALOG_YES_NO) {
	        message = getArguments().getString(CustomDialogFragment.BUNDLE_KEY_MESSAGE);
	        ok = getArguments().getString(CustomDialogFragment.BUNDLE_KEY_OK);
	        cancel = getArguments().getString(CustomDialogFragment.BUNDLE_KEY_CANCEL);

	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        builder.setTitle(title);
	        builder.setMessage(message);
	        // If a label is missing from the arguments, the button falls back to a string
	        // resource; with only a message supplied, the buttons show R.string.ok and
	        // R.string.cancel.
	        if (ok == null) {
	        	builder.setPositiveButton(R.string.ok, mPositiveListener);
	        } else {
	        	builder.setPositiveButton(ok, mPositiveListener);
	        }

	        if (cancel == null) {
	        	builder.setNegativeButton(R.string.cancel, mNegativeListener);
	        } else {
	        	builder.setNegativeButton(cancel, mNegativeListener);
	        }
	        dialog = builder.create();
		} else if (mDialogType == DialogType.DIALOG_OK) {
	        message = getArguments().getString(CustomDialogFragment.BUNDLE_KEY_MESSAGE);

	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        builder.setTitle(title);
	        builder.setMessage(message);
        	// DIALOG_OK ignores BUNDLE_KEY_OK and always labels its single neutral button with
        	// R.string.ok.
        	builder.setNeutralButton(R.string.ok, mNeutralListener);
	        dialog = builder.create();
		} else if (mDialogType == DialogType.ERROR_DIALOG_YES_NO) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        
	        // The error layouts ignore BUNDLE_KEY_MESSAGE; their text comes only from mErrorType
	        // through getMessage.
	        message = getMessage(getActivity(), mErrorType);

	        builder.setTitle(title);
	        builder.setMessage(message);
        	builder.setPositiveButton(R.string.ok, mPositiveListener);
        	builder.setNegativeButton(R.string.cancel, mNegativeListener);
	        dialog = builder.create();
		} else if (mDialogType == DialogType.ERROR_DIALOG_OK) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        
	        message = getMessage(getActivity(), mErrorType);

	        builder.setTitle(title);
	        builder.setMessage(message);
        	builder.setNeutralButton(R.string.ok, mNeutralListener);
	        dialog = builder.create();
		} else if (mDialogType == DialogType.DIALOG_SPINNER) {
	        message = getArguments().getString(CustomDialogFragment.BUNDLE_KEY_MESSAGE);
	        // The spinner dialog gets no buttons; it closes when code dismisses it, or through the
	        // user if the cancelable flag was set.
	        ProgressDialog progDlg = new ProgressDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        dialog = progDlg;
	        progDlg.setTitle(title);
	        progDlg.setMessage(message);
	        progDlg.setIndeterminate(false);
	        progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else if (mDialogType == DialogType.DIALOG_PROGRESS) {
			// プログレスダイアログはここでは生成しない(null を返す)
		} else if (mDialogType == DialogType.DIALOG_RETRY) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
	        message = getMessage(getActivity(), mErrorType);
	        builder.setTitle(title);
	        builder.setMessage(message);
	        // The retry layout differs from ERROR_DIALOG_YES_NO only in its positive label,
	        // R.string.retry.
	        builder.setPositiveButton(R.string.retry, mPositiveListener);
	        builder.setNegativeButton(R.string.cancel, mNegativeListener);
	        dialog = builder.create();
		}
        // Every DialogType except DIALOG_PROGRESS has a branch that assigns the dialog, so a null
        // is returned only for that type.
        return dialog;
	}

	/** 
	 * エラーメッセージ文字列の取得.<br>
	 * エラー種別より文字列を取得し返す。
	 * @param activity 呼び出しアクティビティ
	 * @param errorType エラー種別
	 * @return エラーメッセージ文字列
	 */
	private static String getMessage(Activity activity, ErrorType errorType) {
		int messageId;
		// ERROR_DATA_FAIL and ERROR_DECODE_FAIL share error_msg_data_fail, and ERROR along with
		// any value not listed falls back to error_msg_error.
		switch (errorType) {
		case ERROR_NETWORK:
			messageId = R.string.error_msg_network;
			break;
		case ERROR_CAMERA:
			messageId = R.string.error_msg_camera;
			break;
		case ERROR_DOWNLOAD:
			messageId = R.string.error_msg_download;
			break;
		case ERROR_SERVICE_END:
			messageId = R.string.error_msg_service_end;
			break;
		case ERROR_SERVICE_STOP:
			messageId = R.string.error_msg_service_stop;
			break;
		case ERROR_TIMEOUT:
			messageId = R.string.error_msg_timeout;
			break;
		case ERROR_DATA_FAIL:
			messageId = R.string.error_msg_data_fail;
			break;
		case ERROR_NEW_VERSION:
			messageId = R.string.error_msg_new_version;
			break;
		case ERROR_DECODE_FAIL:
			messageId = R.string.error_msg_data_fail;
			break;
		case ERROR_CHANGE_LANG:
			messageId = R.string.error_msg_change_langage;
			break;
		case ERROR_GPS_OFF:
			messageId = R.string.error_msg_gps_off;
			break;
		case ERROR:
		default:
			messageId = R.string.error_msg_error;
			break;
		}
		// The string is resolved through the activity that onCreateDialog passes in, at the moment
		// the dialog is built.
		return activity.getString(messageId);
	}
}
