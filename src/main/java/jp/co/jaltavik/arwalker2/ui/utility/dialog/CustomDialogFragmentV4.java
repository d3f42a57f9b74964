/*
 * Builds the app's modal dialogs as a support-library DialogFragment. A constructor fixes the
 * dialog kind, an optional error kind and the button listeners, and onCreateDialog then builds a
 * dialog for that kind. The message comes either from the fragment's arguments under
 * BUNDLE_KEY_MESSAGE or, for the error kinds and retry, from getMessage, which maps the error kind
 * to a string resource. Arguments must be set before the dialog is shown, because onCreateDialog
 * reads the cancelable flag from them for every kind. The two kinds survive recreation through
 * onSaveInstanceState and onCreate.
 */
package jp.co.jaltavik.arwalker2.ui.utility.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 *
 * ダイアログを共通クラス
 * Dialog共通
 */
public class CustomDialogFragmentV4 extends DialogFragment {
    private static final String LOG_TAG = CustomDialogFragmentV4.class.getSimpleName();

    /**
     * エラータイプ
     */
    public enum ErrorType{
        /**
         * Each value selects one message string in getMessage; ERROR is also the field default
         * when a constructor takes no error kind.
         */
        ERROR_NETWORK,      // ネットワークダウン
        ERROR_CAMERA,       // カメラ
        ERROR_DOWNLOAD,     // ダウンロードエラー
        ERROR_SERVICE_STOP, // サービス停止
        ERROR_SERVICE_END,  // サービス終了
        ERROR_TIMEOUT,      // タイムアウトエラー
        ERROR_DATA_FAIL,    // データ取得失敗
        ERROR_NEW_VERSION,   // 新しいアプリがある
        ERROR_DECODE_FAIL,   // デコード失敗
        ERROR_CHANGE_LANG,   // 言語変更
        ERROR_GPS_OFF,      // GPSがOFF
        ERROR,               // 予期しないエラー
    }

    /**
     * メッセージ
     */
    public static final String BUNDLE_KEY_MESSAGE        = "message";

    /**
     * ダイアログをキャンセルできるか
     */
    public static final String BUNDLE_KEY_CANCELABLE     = "cancelable";

    /**
     * ダイアログタイプ
     */
    public enum DialogType {
        /**
         * Chosen at construction and read only by onCreateDialog: DIALOG_YES_NO, DIALOG_OK,
         * DIALOG_SPINNER and DIALOG_CALL take their text from arguments, while
         * ERROR_DIALOG_YES_NO, ERROR_DIALOG_OK and DIALOG_RETRY take it from the error kind.
         */
        DIALOG_YES_NO,       // YES/NO
        DIALOG_OK,           // OKのみ
        ERROR_DIALOG_YES_NO, // エラーダイアログYES/NO
        ERROR_DIALOG_OK,     // エラーダイアログOKのみ
        DIALOG_SPINNER,      // スピナーメッセージ
        DIALOG_PROGRESS, // 処理中ダイアログ
        DIALOG_RETRY,          // リトライ
        DIALOG_CALL, // 電話
    }

    //// メンバー変数 ////
    private ErrorType mErrorType = ErrorType.ERROR;
    /**
     * Default for the no-argument constructor, which the framework uses when it recreates the
     * fragment; onCreate then puts back the saved kind.
     */
    private DialogType mDialogType = DialogType.DIALOG_YES_NO;
    /**
     * Set only by the two constructors that take a pair of listeners, and attached to the
     * OK/Retry/Call and Cancel buttons; a null listener still shows the button, which then only
     * dismisses the dialog.
     */
    private DialogInterface.OnClickListener mPositiveListener = null;
    private DialogInterface.OnClickListener mNegativeListener = null;
    /**
     * Set only by the single-listener constructors and attached only in DIALOG_OK and
     * ERROR_DIALOG_OK, the two kinds with one neutral OK button.
     */
    private DialogInterface.OnClickListener mNeutralListener = null;

    /**
     * コンストラクタ
     */
    public CustomDialogFragmentV4() {
        // nop
    }

    /**
     * コンストラクタ
     */
    @SuppressLint("ValidFragment")
    public CustomDialogFragmentV4(DialogType dialogType) {
        this.mDialogType = dialogType;
    }

    /**
     * コンストラクタ
     */
    @SuppressLint("ValidFragment")
    public CustomDialogFragmentV4(DialogType dialogType, DialogInterface.OnClickListener okListener) {
        this.mDialogType = dialogType;
        // The single listener goes to the neutral slot, so it has effect only with DIALOG_OK or
        // ERROR_DIALOG_OK; with any other kind the button it was meant for gets no listener.
        this.mNeutralListener = okListener;
    }

    /**
     * コンストラクタ
     */
    @SuppressLint("ValidFragment")
    public CustomDialogFragmentV4(DialogType dialogType, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.mDialogType = dialogType;
        // With DIALOG_OK or ERROR_DIALOG_OK these two listeners are never attached, since those
        // kinds use only the neutral listener.
        this.mPositiveListener = positiveListener;
        this.mNegativeListener = negativeListener;
    }

    /**
     * コンストラクタ
     */
    @SuppressLint("ValidFragment")
    public CustomDialogFragmentV4(DialogType dialogType, ErrorType errorType, DialogInterface.OnClickListener okListener) {
        this.mDialogType = dialogType;
        // The error kind changes the text only for ERROR_DIALOG_YES_NO, ERROR_DIALOG_OK and
        // DIALOG_RETRY; with the other kinds it is stored but unused.
        this.mErrorType = errorType;
        this.mNeutralListener = okListener;
    }

    /**
     * コンストラクタ
     */
    @SuppressLint("ValidFragment")
    public CustomDialogFragmentV4(DialogType dialogType, ErrorType errorType, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        this.mDialogType = dialogType;
        this.mErrorType = errorType;
        this.mPositiveListener = positiveListener;
        this.mNegativeListener = negativeListener;
    }

    /** 保存キー：ダイアログ種別 */
    private static final String STATE_KEY_DIALOG_TYPE = "dialog_type";

    /** 保存キー：エラー種別 */
    private static final String STATE_KEY_ERROR_TYPE = "error_type";

    /**
     * 再生成時は保存したダイアログ種別とエラー種別を戻す(リスナーは戻らない)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the kinds given to the constructor stay; a missing key also
        // leaves the field at its default, DIALOG_YES_NO or ERROR.
        if (savedInstanceState != null) {
            DialogType dialogType = (DialogType) savedInstanceState.getSerializable(STATE_KEY_DIALOG_TYPE);
            if (dialogType != null) {
                this.mDialogType = dialogType;
            }
            ErrorType errorType = (ErrorType) savedInstanceState.getSerializable(STATE_KEY_ERROR_TYPE);
            if (errorType != null) {
                this.mErrorType = errorType;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Enum constants are Serializable, so both kinds can be stored as they are and cast back
        // to their enum types in onCreate.
        outState.putSerializable(STATE_KEY_DIALOG_TYPE, this.mDialogType);
        outState.putSerializable(STATE_KEY_ERROR_TYPE, this.mErrorType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog dialog = null;

        // ダイアログの表示
        boolean  dCancelable  = getArguments().getBoolean(BUNDLE_KEY_CANCELABLE,false);
        // Defaults to false when the key is absent, so back press and outside touches do not close
        // the dialog unless the caller stores true; getArguments() must be non-null here for every
        // kind.
        setCancelable(dCancelable);             // ダイアログをキャンセルできるか

        // Every branch wraps the activity in the Holo light dialog theme, so each built dialog
        // takes its look from that theme rather than from the activity's own.
        if (mDialogType == DialogType.DIALOG_YES_NO) {
            // YES/NOダイアログ
            String  dTitle	    = "";
            String  dMassage 	= getArguments().getString(BUNDLE_KEY_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            builder.setTitle(dTitle);
            builder.setMessage(dMassage);
            // OK goes to mPositiveListener and Cancel to mNegativeListener, matching the order of
            // the two-listener constructor's parameters.
            builder.setPositiveButton(R.string.ok, mPositiveListener);
            builder.setNegativeButton(R.string.cancel, mNegativeListener);
            dialog = builder.create();
        } else if (mDialogType == DialogType.DIALOG_OK) {
            // OKダイアログ
            String  dTitle	    = "";
            String  dMassage 	= getArguments().getString(BUNDLE_KEY_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            builder.setTitle(dTitle);
            builder.setMessage(dMassage);
            builder.setNeutralButton(R.string.ok, mNeutralListener);
            dialog = builder.create();
        } else if (mDialogType == DialogType.ERROR_DIALOG_YES_NO) {
            // エラーメッセージダイアログYES/NO
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            String  dTitle 	    = "";
            // The text comes from the error kind, so any BUNDLE_KEY_MESSAGE argument is ignored in
            // this branch.
            String  dErrMassage = getMessage(getActivity(), mErrorType);
            builder.setTitle(dTitle);
            builder.setMessage(dErrMassage);
            builder.setPositiveButton(R.string.ok, mPositiveListener);
            builder.setNegativeButton(R.string.cancel, mNegativeListener);
            dialog = builder.create();
        } else if (mDialogType == DialogType.ERROR_DIALOG_OK) {
            // エラーメッセージダイアログOK
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            String  dTitle 	    = "";
            String  dErrMassage = getMessage(getActivity(), mErrorType);
            builder.setTitle(dTitle);
            builder.setMessage(dErrMassage);
            builder.setNeutralButton(R.string.ok, mNeutralListener);
            dialog = builder.create();
        } else if (mDialogType == DialogType.DIALOG_SPINNER){
            // スピナーメッセージダイアログ
            String  dTitle	    = "";
            String  dMassage 	= getArguments().getString(BUNDLE_KEY_MESSAGE);

            // ProgressDialog extends AlertDialog, so it fits the same variable, and the casts
            // below reach its progress-only setters; no buttons are added, so while it is not
            // cancelable only code can close it.
            dialog = new ProgressDialog(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            dialog.setTitle(dTitle);
            dialog.setMessage(dMassage);
            ((ProgressDialog)dialog).setIndeterminate(false);
            ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else if (mDialogType == DialogType.DIALOG_PROGRESS){
            // ダイアログ設定
            dialog = null;
        } else if (mDialogType == DialogType.DIALOG_RETRY) {
            // エラーメッセージダイアログPositive/Negative(ボタンContent入替のみ）
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            String  dTitle 	    = "";
            // The text comes from the error kind as in the error kinds; the only difference from
            // ERROR_DIALOG_YES_NO is the Retry label on the positive button.
            String  dErrMassage = getMessage(getActivity(), mErrorType);
            builder.setTitle(dTitle);
            builder.setMessage(dErrMassage);
            builder.setPositiveButton(R.string.retry, mPositiveListener);
            builder.setNegativeButton(R.string.cancel, mNegativeListener);
            dialog = builder.create();
            return dialog;

        } else if (mDialogType == DialogType.DIALOG_CALL) {
            // 電話ダイアログ
            String  dTitle	    = "";
            String  dMassage 	= getArguments().getString(BUNDLE_KEY_MESSAGE);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
            builder.setTitle(dTitle);
            builder.setMessage(dMassage);
            // Built like DIALOG_YES_NO with its text from arguments; only the positive label
            // differs, and the action on press is whatever mPositiveListener does.
            builder.setPositiveButton(R.string.call, mPositiveListener);
            builder.setNegativeButton(R.string.cancel, mNegativeListener);
            dialog = builder.create();
            return dialog;

        }
        return dialog;
    }

    /**
     * エラーメッセージ作成
     */
    private static String getMessage(Activity activity, ErrorType type){
        // activity must be non-null; onCreateDialog passes getActivity(), which is available while
        // the fragment is attached and creating its dialog.
        String errorMsg = null;
        switch(type){
            case ERROR_NETWORK:         // ネットワークエラー
                errorMsg = activity.getString(R.string.error_msg_network);
                break;
            case ERROR_CAMERA:          // カメラエラー
                errorMsg = activity.getString(R.string.error_msg_camera);
                break;
            case ERROR_DOWNLOAD:        // ダウンロードエラー
                errorMsg = activity.getString(R.string.error_msg_download);
                break;
            case ERROR_SERVICE_STOP:    // サービス停止
                errorMsg = activity.getString(R.string.error_msg_service_stop);
                break;
            case ERROR_SERVICE_END:     // サービス終了
                errorMsg = activity.getString(R.string.error_msg_service_end);
                break;
            case ERROR_TIMEOUT:         // タイムアウトエラー
                errorMsg = activity.getString(R.string.error_msg_timeout);
                break;
            case ERROR_DATA_FAIL:       // データ取得失敗
                errorMsg = activity.getString(R.string.error_msg_data_fail);
                break;
            case ERROR_NEW_VERSION:     // 新しいアプリがある
                errorMsg = activity.getString(R.string.error_msg_new_version);
                break;
            // Reuses the data-failure string, so the user sees the same text for ERROR_DECODE_FAIL
            // as for ERROR_DATA_FAIL.
            case ERROR_DECODE_FAIL:     // デコード失敗
                errorMsg = activity.getString(R.string.error_msg_data_fail);
                break;
            case ERROR_CHANGE_LANG:     // 言語変更
                errorMsg = activity.getString(R.string.error_msg_change_langage);
                break;
            case ERROR_GPS_OFF:         // GPSがOFF
                errorMsg = activity.getString(R.string.error_msg_gps_off);
                break;
            case ERROR:                 // 予期しないエラー
                errorMsg = activity.getString(R.string.error_msg_error);
                break;
            // Every ErrorType constant has its own case, so this branch only matters if a value is
            // added to the enum without a matching case here.
            default:
                errorMsg = activity.getString(R.string.error_msg_error);
                break;
        }
        return errorMsg;
    }
}
