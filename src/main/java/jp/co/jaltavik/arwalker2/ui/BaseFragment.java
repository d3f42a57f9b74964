/*
 * Base fragment with shared helpers for its subclasses: dialogs built with CustomDialogFragmentV4,
 * typed lookups that fill text or image views, implicit intents for browser, dialer, maps and
 * mail, layout-time text truncation, a location-provider check and recursive view release. The
 * error and OK-only alerts set isShowing to true before showing. Their neutral-button listeners
 * clear it, release the global event lock through EventUtils.setEventLockedAllFlg(false) and
 * dismiss the dialog. checkGpsService reads isShowing so it does not stack a second alert. Empty
 * loader and click callbacks let subclasses override only what they need.
 */
package jp.co.jaltavik.arwalker2.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jaltavik.arwalker2.taskloader.ITaskErrorCode;
import jp.co.jaltavik.arwalker2.taskloader.ITaskLoaderCode;
import jp.co.jaltavik.arwalker2.ui.customview.CustomImageViewV2;
import jp.co.jaltavik.arwalker2.ui.customview.CustomTextView;
import jp.co.jaltavik.arwalker2.ui.utility.EventUtils;
import jp.co.jaltavik.arwalker2.ui.utility.LoadFinishedListener;
import jp.co.jaltavik.arwalker2.ui.utility.LoadResultListener;
import jp.co.jaltavik.arwalker2.ui.utility.TagKeyCode;
import jp.co.jaltavik.arwalker2.ui.utility.dialog.CustomDialogFragmentV4;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

public class BaseFragment extends Fragment implements ITaskLoaderCode, ITaskErrorCode,
        TagKeyCode, View.OnClickListener, View.OnLongClickListener, LoadResultListener, LoadFinishedListener {

    ////////////////////////
    // 共通メンバ変数
    ////////////////////////
    LoaderManager mLoaderManager;
    /**
     * Appended as the trailing marker by setMultipleEllipsize; it is three separate characters, so
     * it adds three to the text length.
     */
    private String ELLIPSIZE_END = "...";

    ////////////////////////
    // 画面毎に処理を変える場合はオーバーライドして使用。
    ////////////////////////
    /**
     * 先に定義しておくことで実装不要となる。
     */
    @Override
    public void loadResult(int id, String value) {
    }

    /**
     * 先に定義しておくことで実装不要となる。
     */
    @Override
    public void loadFinished(int id, int error) {
    }

    /**
     * ダイアログ表示中かどうか
     */
    protected boolean isShowing = false;

    /***
     * エラーダイアログ
     *
     * @param errorType
     */
    protected void alertError(CustomDialogFragmentV4.ErrorType errorType) {

        // Neutral is the only button handled: it clears isShowing, unlocks events and dismisses.
        // Any other button leaves isShowing true.
        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    isShowing = false;
                    EventUtils.setEventLockedAllFlg(false);
                    dialog.dismiss();
                }
            }
        };

        // Set before show, so checkGpsService already treats an alert as open while the dialog is
        // still being added.
        isShowing = true;
        // The bundle stays empty here; unlike alertErrorResources, no "message" key is put, and
        // only errorType goes to the constructor.
        Bundle args = new Bundle();
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                CustomDialogFragmentV4.DialogType.ERROR_DIALOG_OK, errorType, listener);

        cgf.setArguments(args);
        // Needs an attached fragment: getActivity() returns null when the fragment is detached,
        // and this call would then throw.
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /***
     * OK ボタンだけのアラート
     *
     * @param resId 説明文
     */
    protected void alertErrorResources(final int resId) {

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    isShowing = false;
                    EventUtils.setEventLockedAllFlg(false);
                    dialog.dismiss();
                }
            }
        };

        isShowing = true;
        Bundle args = new Bundle();
        // The resource is resolved to text now and stored under the "message" key that the OK
        // dialog is given.
        args.putString("message", getString(resId));
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                CustomDialogFragmentV4.DialogType.DIALOG_OK, listener);
        cgf.setArguments(args);
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /***
     * スタンプラリー参加のアラート
     *
     * @param stamprallyName スタンプラリー名
     */
    protected void alertJoinStamprally(String stamprallyName) {

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    isShowing = false;
                    EventUtils.setEventLockedAllFlg(false);
                    dialog.dismiss();
                }
            }
        };

        isShowing = true;
        Bundle args = new Bundle();
        // String.format fills the placeholders of notes_stamprally_join with stamprallyName, and
        // the result becomes the dialog message.
        args.putString("message", String.format(getString(R.string.notes_stamprally_join), stamprallyName));
        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                CustomDialogFragmentV4.DialogType.DIALOG_OK, listener);
        cgf.setArguments(args);
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    ///////////////////////
    // Viewへのセットアップ用
    ///////////////////////

    /***
     * TextViewの設定
     *
     * @param parentView 親viewもしくは今のviewの場所
     * @param viewId     今のviewのid
     * @param strId      入れるテキストのid
     * @return
     */
    protected TextView setText(View parentView, int viewId, int strId) {
        String text = getString(strId);
        return setText(parentView, viewId, text);
    }

    /***
     * TextViewの設定
     *
     * @param parentView 親viewもしくは今のviewの場所
     * @param viewId     今のviewのid
     * @param text       入れるテキスト
     * @return
     */
    protected TextView setText(View parentView, int viewId, String text) {
        View v = parentView;
        // The check compares the exact runtime class, so a view whose class merely extends
        // TextView fails it and the method returns null without setting text. A missing id makes
        // getClass throw.
        Class c = v.findViewById(viewId).getClass();
        TextView tv = null;

        if (TextView.class != c) {
            // nop
        } else {
            // Looks up the same id a second time; this is the view that just passed the class
            // check.
            tv = (TextView) v.findViewById(viewId);
            tv.setText(text);
        }

        return tv;
    }

    /***
     * CustomTextViewの設定
     *
     * @param parentView 親viewもしくは今のviewの場所
     * @param viewId     今のviewのid
     * @param strId      入れるテキストのid
     * @return
     */
    protected CustomTextView setCustomText(View parentView, int viewId, int strId) {
        String text = getString(strId);
        return setCustomText(parentView, viewId, text);
    }

    /***
     * CustomText の設定
     *
     * @param parentView 親viewもしくは今のviewの場所
     * @param viewId     今のviewのid
     * @param text       入れるテキスト
     * @return
     */
    protected CustomTextView setCustomText(View parentView, int viewId, String text) {
        View v = parentView;
        // Same exact-class rule: only a view whose class is exactly CustomTextView is filled, and
        // any other class yields null.
        Class c = v.findViewById(viewId).getClass();
        CustomTextView ctv = null;

        if (CustomTextView.class != c) {
            // nop
        } else {
            ctv = (CustomTextView) v.findViewById(viewId);
            ctv.setText(text);
        }
        return ctv;
    }

    /***
     * CustomImageViewの設定
     *
     * @param parentView 親viewもしくは今のviewの場所
     * @param id         今のviewのid
     * @param url        入れる画像のurl
     * @param aspect_w
     * @param aspect_h
     * @return
     */
    protected CustomImageViewV2 setImage(View parentView, int id, String url, int aspect_w,
                                         int aspect_h) {
        // Refreshes the shared mLoaderManager from the host activity on every call; the found view
        // is cast without a check, so a view of another type throws ClassCastException.
        mLoaderManager = getActivity().getLoaderManager();
        CustomImageViewV2 civ = (CustomImageViewV2) parentView.findViewById(id);
        // The ratio is given as width and height parts, e.g. 16 and 9; the ratio and scale type
        // are applied before setUrl is called.
        civ.setAspectRatio(aspect_w, aspect_h);
        civ.setScaleType(ImageView.ScaleType.FIT_CENTER);
        civ.setUrl(url);
        return civ;
    }

    /***
     * @param parentView　親view
     * @param viewId      設定したいviewのid
     * @param visibleType　消す or　ON or OFFの種類
     * @return
     */
    protected View setVisibility(View parentView, int viewId, int visibleType) {
        // visibleType goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
        // GONE; a missing id throws on the null view.
        View v = parentView.findViewById(viewId);
        v.setVisibility(visibleType);
        return v;
    }

    /***
     * @param parentView　親view
     * @param viewId      設定したいviewのid
     * @param colorId     背景色のid
     * @return
     */
    protected View setBackgroundResource(View parentView, int viewId, int colorId) {
        View v = parentView.findViewById(viewId);
        v.setBackgroundResource(colorId);
        return v;
    }

    /***
     * @param parentView　親view
     * @param viewId      設定したいviewのid
     * @param l
     * @return
     */
    protected View getViewSetOnClick(View parentView, int viewId, View.OnClickListener l) {
        // Returns the found view so callers keep a reference after wiring. This fragment itself
        // implements OnClickListener and can be passed as l.
        View view = parentView.findViewById(viewId);
        view.setOnClickListener(l);
        return view;
    }

    /***
     * @param parentView　親view
     * @param viewId      設定したいviewのid
     * @param l
     * @return
     */
    protected View getViewSetOnLongClick(View parentView, int viewId, View.OnLongClickListener l) {
        // Same pattern for long clicks; passing this fragment gives the default onLongClick, which
        // returns false.
        View view = parentView.findViewById(viewId);
        view.setOnLongClickListener(l);
        return view;
    }

    /***
     * @param parentView　親view
     * @param viewId      設定したいviewのid
     * @return
     */
    protected View getViewLayout(View parentView, int viewId) {
        // Plain findViewById; returns null when the id is not in parentView's tree.
        return parentView.findViewById(viewId);
    }

    //////////////////////////
    // URL等のイベント呼び出し用
    //////////////////////////
    /**
     * webブラウザ立ち上げ
     *
     * @param url
     */
    protected void openBrowser(String url) {
        // Opens directly, with no confirmation dialog.
        openBrowser(url, false);
    }

    /**
     * webブラウザ立ち上げ
     *
     * @param url
     * @param isConfirm
     */
    protected void openBrowser(final String url, boolean isConfirm) {
        android.content.DialogInterface.OnClickListener listener;

        // In the confirm path a single listener serves both the yes and no buttons and decides by
        // which.
        if (isConfirm) {
            listener = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        openUrlForImplicitIntents(url);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }

                    // Runs for any button, so the event lock is released whether the user
                    // confirmed or cancelled.
                    EventUtils.setEventLockedAllFlg(false);
                }
            };


            CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                    CustomDialogFragmentV4.DialogType.DIALOG_YES_NO, listener, listener);
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.message_out_website));
            cgf.setArguments(args);
            cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
        } else {
            // The direct path shows no dialog and leaves the event lock untouched.
            openUrlForImplicitIntents(url);
        }
    }

    /**
     * 暗黙的インテントからWEBの呼び出し
     *
     * @param url
     */
    protected void openUrlForImplicitIntents(String url) {
        String targetUrl = url;
        if (!targetUrl.toLowerCase().startsWith("http")) {
            targetUrl = "http://" + targetUrl;
        }

        Uri uri = Uri.parse(targetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the intent, so the method
        // does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * 電話呼び出し
     *
     * @param tel
     */
    protected void openDial(final String tel) {

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts: the raw tel text is appended to "tel:" and handed
                // to whichever app resolves ACTION_VIEW, and only if one exists.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Uri uri = Uri.parse("tel:" + tel);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
                // Runs for any button, so the event lock is released after both call and cancel.
                EventUtils.setEventLockedAllFlg(false);
            }
        };

        CustomDialogFragmentV4 cgf = new CustomDialogFragmentV4(
                CustomDialogFragmentV4.DialogType.DIALOG_CALL, listener, listener);
        Bundle args = new Bundle();
        // The message shows the number on its own line, followed by the alert_tel_caution text.
        args.putString("message", tel + "\n" + getString(R.string.alert_tel_caution));
        cgf.setArguments(args);
        cgf.show(getActivity().getSupportFragmentManager(), "Dialog");
    }

    /**
     * Googleマップ呼び出し
     *
     * @param latitude     緯度
     * @param longitude    経度
     * @param name         場所の名前
     */
    protected void openMap(final double latitude, final double longitude , String name) {
        // The point goes into the URI twice, once as the map position and once in q with the name
        // in parentheses. For example, 10.0, 20.0 and "Park" give geo:10.0,20.0?q=10.0,20.0(Park).
        String uriBegin = latitude + "," + longitude;
        String encodedQuery = latitude + "," + longitude + "(" + name + ")";
        String uriString = "geo:" + uriBegin + "?q=" + encodedQuery;
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Googleマップ呼び出し
     *
     * @param startLat     経路起点緯度
     * @param startLong    経路起点経度
     * @param goalLat      経路終点緯度
     * @param goalLong     経路終点経度
     * @param dirflg       経路種別
     */
    protected void openMap2(final double startLat, final double startLong,
                            final double goalLat, final double goalLong, final String dirflg) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Targets the Maps app explicitly; nothing starts if that app is absent or disabled.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        // Coordinates are written with Java's default double formatting. For example, start 1.0,
        // 2.0 and goal 3.0, 4.0 give saddr=1.0,2.0&daddr=3.0,4.0, and dirflg is added only when it
        // is neither null nor empty.
        String url = "http://maps.google.com/maps?saddr=" + startLat + ","
                + startLong + "&daddr=" + goalLat + "," + goalLong;
        if (!TextUtils.isEmpty(dirflg)) {
            url += "&dirflg=" + dirflg;
        }
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * メール立ち上げ
     *
     * @param addresses
     */
    protected void openMail(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The bare mailto: data lets only mail-capable apps resolve the intent; the recipients
        // travel in EXTRA_EMAIL rather than in the URI.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * @param textView
     */
    protected void setSingleSuppressTextSize(final TextView textView) {

        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private boolean isPassFlg = false;

            @Override
            public void onGlobalLayout() {
                int lineCount = textView.getLineCount();

                if (lineCount > 1) {
                    textView.getTextSize();
                    if (isPassFlg) {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    isPassFlg = true;
                } else {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

    }

    /**
     * @param textView
     */
    protected void setMultipleEllipsize(final TextView textView, final int lines) {

        // Works in a global-layout listener because line count and line offsets are only known
        // after the TextView has been laid out.
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Records whether one truncation has already happened; setText triggers another layout
            // pass, which calls this listener again.
            private boolean isPassFlg = false;

            @Override
            public void onGlobalLayout() {
                int lineCount = textView.getLineCount();

                // If the text fits in lines or fewer, the listener removes itself at once and
                // leaves the text unchanged.
                if (lineCount > lines) {
                    Layout layout = textView.getLayout();
                    // getLineEnd(lines - 1) is the offset just past the last allowed line, so
                    // lines must be at least 1.
                    int maxCut = layout.getLineEnd(lines - 1);
                    int cut = isPassFlg ? maxCut : maxCut - 1;
                    CharSequence sub = textView.getText().subSequence(0,
                            isPassFlg && isShortReplace(textView.getText(), maxCut) ? cut - 1 : cut);
                    textView.setText(sub + ELLIPSIZE_END);

                    // The listener is removed after the second truncation even if the text still
                    // overflows, so at most two passes run.
                    if (isPassFlg) {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    isPassFlg = true;
                } else {
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });

    }

    /**
     * 文字置換処理
     *
     * @param charSequence
     * @param maxCut
     * @return
     */
    private boolean isShortReplace(CharSequence charSequence, int maxCut) {
        // The text overflows, so another line follows line lines - 1 and maxCut indexes a real
        // character. The single character is turned into a String for the checks below.
        String str = String.valueOf(charSequence.charAt(maxCut));
        if (ELLIPSIZE_END.equals(str)) {
            return true;
        } else {
            return isCheckAscii(str);
        }
    }

    /**
     * 文字種類のチェック
     *
     * @param str
     * @return
     */
    private boolean isCheckAscii(String str) {
        // Matches when str is exactly one ASCII character; on a one-character input, find with ^
        // and $ behaves like a full match. The pattern is compiled on each call.
        Pattern pt = Pattern.compile("^[\\p{ASCII}]$");
        Matcher mt = pt.matcher(str);
        return mt.find();
    }

    /**
     * GPS
     *
     * @return
     */
    protected boolean checkGpsService() {
        // Requires an attached fragment, since the location service is fetched through the host
        // activity.
        Activity main = getActivity();
        // GPSまたはネットワーク位置情報が有効かどうか調べます。
        LocationManager locationManager = (LocationManager) main
                .getSystemService(Context.LOCATION_SERVICE);

        // Returns false only when both the GPS and network providers are disabled; either one
        // enabled counts as available.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            // Skips the alert while a helper dialog is already marked open, but still reports
            // false.
            if (!isShowing) {
                alertError(CustomDialogFragmentV4.ErrorType.ERROR_GPS_OFF);
            }
            return false;
        }

        return true;
    }

    /**
     * Viewの解放処理　無理やり解放
     *
     * @param v
     */
    protected void cleanUpAllView(View v) {

        // These are independent ifs, so a view matching several types runs each matching block; an
        // ImageButton is also an ImageView, so both of the first two blocks run for it.
        if (v instanceof ImageButton) {
            ImageButton ib = (ImageButton) v;
            // Drops the image and background drawables so this view no longer holds references to
            // them.
            ib.setImageDrawable(null);
            ib.setBackground(null);
            ib.destroyDrawingCache();
            ib.removeCallbacks(null);
        }
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.setImageDrawable(null);
            iv.setBackground(null);
            iv.destroyDrawingCache();
            iv.removeCallbacks(null);
        }
        if (v instanceof Button) {
            Button b = (Button) v;
            b.setBackground(null);
            b.destroyDrawingCache();
            b.removeCallbacks(null);
        }
        // Recurses into every child before clearing the group's own cache, so the whole subtree is
        // visited depth first.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            int cc = vg.getChildCount();
            for (int i = 0; i < cc; i++) {
                cleanUpAllView(vg.getChildAt(i));
            }

            vg.destroyDrawingCache();
            vg.removeCallbacks(null);
        }
        if (v instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) v;

            int cc = ll.getChildCount();
            for (int i = 0; i < cc; i++) {
                cleanUpAllView(ll.getChildAt(i));
            }

            ll.destroyDrawingCache();
            ll.removeCallbacks(null);
        }
        if (v instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) v;

            int cc = rl.getChildCount();
            for (int i = 0; i < cc; i++) {
                cleanUpAllView(rl.getChildAt(i));
            }

            rl.destroyDrawingCache();
            rl.removeCallbacks(null);
        }
        if (v instanceof FrameLayout) {
            FrameLayout fl = (FrameLayout) v;

            int cc = fl.getChildCount();
            for (int i = 0; i < cc; i++) {
                cleanUpAllView(fl.getChildAt(i));
            }

            fl.destroyDrawingCache();
            fl.removeCallbacks(null);
        }
    }

    /**
     * The lifecycle overrides below only forward to the superclass; subclasses that override them
     * must still call super, or the framework throws.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses override it to react to views wired with this fragment
     * as their listener.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the view's normal click handling
        // can still run.
        return false;
    }
}
