/*
 * Base for support-library activities, following the same pattern as the plain-activity base. A
 * language change found on resume restarts the app at SplashActivity, and numeric error codes
 * become one-button error dialogs shown through the support fragment manager. It also measures the
 * window: the status bar height from the visible display frame and the pixel size of the default
 * display.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import jp.co.jaltavik.arwalker2.ui.utility.CheckLocale;
import jp.co.jaltavik.arwalker2.ui.utility.TagKeyCode;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;

public class BaseFragmentActivity extends FragmentActivity implements TagKeyCode {

    @Override
    protected void onResume() {
        super.onResume();
        if (CheckLocale.changedLanguage(this)) {
            restartAppForChangeLangage(this);
        }
    }

    /**
     * Clears back to SplashActivity in a new task with the "exit" extra set, then finishes the
     * caller so it does not stay in the stack.
     */
    public void restartAppForChangeLangage(FragmentActivity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exit", true);
        activity.startActivity(intent);
        activity.finish();
    }

    public void createErrorDialog(int errorCode) {
        // Unmatched codes keep this default, so only 3, 4 and 9 select a different type; 5, 6 and
        // every other value show ERROR_DOWNLOAD.
        CustomDialogFragmentV4.ErrorType type = CustomDialogFragmentV4.ErrorType.ERROR_DOWNLOAD;

        if (errorCode == 5) {
            type = CustomDialogFragmentV4.ErrorType.ERROR_DOWNLOAD;
        } else if (errorCode == 3) {
            type = CustomDialogFragmentV4.ErrorType.ERROR_NETWORK;
        } else if (errorCode == 9) {
            type = CustomDialogFragmentV4.ErrorType.ERROR_DATA_FAIL;
        } else if (errorCode == 4) {
            type = CustomDialogFragmentV4.ErrorType.ERROR_TIMEOUT;
        } else if (errorCode == 6) {
            type = CustomDialogFragmentV4.ErrorType.ERROR_DOWNLOAD;
        }

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                // Only neutral dismisses; unlike BaseFragment's alerts, no event lock or showing
                // flag is reset here.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                }
            }
        };

        Bundle args = new Bundle();
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK, type,
                listener);

        cgf.setArguments(args);
        cgf.show(getSupportFragmentManager(), "Dialog");
    }

    /***
     * ステータスバーの高さを取得
     *
     * @return ステータスバーの高さ
     */
    protected int getStatusbarHeight() {
        Rect rect = new Rect();
        Window window = getWindow();
        // Viewの表示領域を取得
        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        // The top of the visible display frame is the space the status bar takes above the app
        // window, in pixels.
        return rect.top;
    }

    /**
     * デバイスの画面サイズを取得する。
     *
     * @return Deviceの画面サイズ
     */
    protected Point getDisplaySize() {
        //ウインドウ・マネージャのインスタンス取得
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        //デフォルトのディスプレイを取得
        Display disp = wm.getDefaultDisplay();

        // Display.getWidth and getHeight follow the current orientation, so the two values swap
        // when the device rotates.
        int width = disp.getWidth();
        int height = disp.getHeight();

        return new Point(width, height);
    }
}
