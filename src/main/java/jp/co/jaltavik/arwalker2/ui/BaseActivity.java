/*
 * Base class for plain activities. On each resume it asks CheckLocale whether the language has
 * changed, and if so it restarts the app at the splash screen, so every subclass gets this check
 * without extra code. It also maps a numeric error code to an error type and shows a one-button
 * error dialog through the platform fragment manager.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragment;

public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        if (CheckLocale.changedLanguage(this)) {
            restartAppForChangeLangage(this);
        }
    }

    /**
     * Starts SplashActivity with CLEAR_TOP and NEW_TASK and an "exit" extra, then finishes the
     * given activity. Any activities above an existing SplashActivity are cleared, and the caller
     * does not stay behind.
     */
    public void restartAppForChangeLangage(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exit", true);
        activity.startActivity(intent);
        activity.finish();
    }

    public void createErrorDialog(int errorCode) {
        // Codes not matched below keep this default, so every code other than 3, 4 and 9 shows
        // ERROR_DOWNLOAD, including 5 and 6.
        CustomDialogFragment.ErrorType type = CustomDialogFragment.ErrorType.ERROR_DOWNLOAD;

        if (errorCode == 5) {
            type = CustomDialogFragment.ErrorType.ERROR_DOWNLOAD;
        } else if (errorCode == 3) {
            type = CustomDialogFragment.ErrorType.ERROR_NETWORK;
        } else if (errorCode == 9) {
            type = CustomDialogFragment.ErrorType.ERROR_DATA_FAIL;
        } else if (errorCode == 4) {
            type = CustomDialogFragment.ErrorType.ERROR_TIMEOUT;
        } else if (errorCode == 6) {
            type = CustomDialogFragment.ErrorType.ERROR_DOWNLOAD;
        }

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                // Only the neutral button dismisses. Unlike the fragment helpers, no shared flag
                // or event lock is touched here.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                }
            }
        };

        Bundle args = new Bundle();
        CustomDialogFragment cgf = new CustomDialogFragment(
                CustomDialogFragment.DialogType.ERROR_DIALOG_OK, type,
                listener);

        cgf.setArguments(args);
        cgf.show(getFragmentManager(), "Dialog");
    }
}
