/*
 * Turns an incoming Firebase message into an app notification. onMessageReceived drops the message
 * while the saved key_tutorial preference is 0. Otherwise parse takes a display text and a URI
 * string, either from the data payload or, when there is no data, from the notification.
 * getPushInfoBean then maps the URI's host and path to a numeric type and an optional id, and
 * PushContents shows the result. A message is dropped with only a log line if either string is
 * empty, the scheme differs, or the URI matches no handled form.
 */
package jp.co.jaltavik.arwalker2.service.push;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.jaltavik.arwalker2.datasource.bean.PushInfoBean;
import jp.co.jaltavik.arwalker2.push.PushContents;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;
import jp.co.jaltavik.arwalker2.utility.Util;
import jp.co.jaltavik.bizar.arwalker2.ttg.R;

/**
 * FCMから通知を受信した場合のService
 *
 */
public class FCMReceiverService extends FirebaseMessagingService {

    /** ログ用TAG */
    private static final String TAG = FCMReceiverService.class.getSimpleName();

    /**
     * 通知を受信した時に呼ばれる<br>
     * @param remoteMessage 受信したメッセージ<br>
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //	初回チュートリアルが終わっていなければ何もしない
        LogWrapper.d(TAG, "onMessageReceived Start");
        // Defaults to 0 when nothing has been stored, so a fresh install ignores every push until
        // a non-zero value is written under key_tutorial.
        int reportTutorial = Util.getPreferences(getApplicationContext(),
                "key_tutorial", 0);
        if (reportTutorial == 0) {
            LogWrapper.d(TAG, "使い方を未確認");
            LogWrapper.d(TAG, "onMessageReceived End");
            return;
        }

        //	パースに進む
        parse(remoteMessage);
        LogWrapper.d(TAG, "onMessageReceived End");
    }

    /**
     * push情報をパースして通知を出す
     * @param msg 受信メッセージ
     */
    private void parse(RemoteMessage msg) {

        LogWrapper.d(TAG, "parse Start");

        // title receives the URI string (the data key url, or the notification body) and message
        // receives the text to display; both must be non-empty at the end or nothing is shown.
        String title = null;
        String message = null;
        //	メッセージ解析
        if (msg != null) {
            //	messageがあればそれを使う
            if (msg.getData().size() > 0) {
                Map<String, String> data = msg.getData();

                //	全文取得
                for (Map.Entry<String, String> item : data.entrySet()) {
                    LogWrapper.d(TAG, "[" + item.getKey() + "]:" + item.getValue());
                }

                //	messageを優先する
                if (data.get("message") != null) {
                    message = data.get("message");
                } else if (data.get("default") != null) {
                    //	送信失敗が考えられる
                    message = data.get("default");
                }

                //	URL検知
                if (data.get("url") != null) {
                    title = data.get("url");
                }
            } else if (msg.getNotification() != null) {
                // With no data payload, the notification's title becomes the display text and its
                // body is treated as the URI.
                message = msg.getNotification().getTitle();
                title = msg.getNotification().getBody();
            }
        }

        // message goes in as the first argument, which getPushInfoBean stores as the bean title;
        // title goes in second and is the string it parses as a URI.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)) {
            PushInfoBean pushBean = getPushInfoBean(message, title);
            if (pushBean != null) {
                //	通知する
                LogWrapper.d(TAG, "Push.");
                PushContents push = new PushContents(getApplicationContext());
                push.notifyPush(pushBean);
            } else {
                LogWrapper.d(TAG, "PushInfoBean is null.");
            }
        }
        LogWrapper.d(TAG, "parse End");
    }

    /**
     * @param title プッシュ表示するタイトル
     * @param msg    URLスキーム
     * @return push情報bean
     */
    private PushInfoBean getPushInfoBean(@NonNull String title, @NonNull String msg) {
        LogWrapper.d(TAG, "parse Start(" + msg + ")");

        //	パースする
        Uri uri = Uri.parse(msg);

        PushInfoBean pushBean = null;
        // Only URIs whose scheme equals the app's R.string.scheme resource are handled; any other
        // scheme returns null.
        if ((uri != null) && (getApplicationContext().getString(R.string.scheme).equals(uri.getScheme()))) {
            pushBean = new PushInfoBean();
            pushBean.setTitle(title);
            pushBean.setMessageText(msg);
            // 999 is a placeholder: each matching branch below overwrites it, so a bean still at
            // 999 afterwards means the host and path were not recognised.
            pushBean.setType(999);

            //	ホスト部取得とデータ作成
            String host = uri.getHost();
            //	 /xxxxx/の様にスラッシュがついている可能性があるので除去
            if (!TextUtils.isEmpty(host)) {
                // Stripping every slash makes trailing-slash forms compare equal, e.g. path
                // /detail/ becomes detail.
                host = host.replaceAll("/", "");
            }
            //	パス部取得
            String path = uri.getPath();
            //	 /xxxxx/の様にスラッシュがついている可能性があるので除去
            if (!TextUtils.isEmpty(path)) {
                path = path.replaceAll("/", "");
            }
            if ("info".equals(host)) {
                pushBean.setType(1);
                //	id取得
                pushBean.addOption(uri.getQueryParameter("id"));
            } else if ("spot".equals(host)) {
                if ("detail".equals(path)) {
                    pushBean.setType(3);
                    //	id取得
                    pushBean.addOption(uri.getQueryParameter("id"));
                } else if (TextUtils.isEmpty(path)) {
                    pushBean.setType(2);
                }
            } else if ("stamprally".equals(host)) {
                if ("detail".equals(path)) {
                    pushBean.setType(5);
                    //	id取得
                    pushBean.addOption(uri.getQueryParameter("id"));
                } else if (TextUtils.isEmpty(path)) {
                    pushBean.setType(4);
                }
            } else if ("ar".equals(host)) {
                if (TextUtils.isEmpty(path)) {
                    pushBean.setType(6);
                }
            } else if ("photoframe".equals(host)) {
                if (TextUtils.isEmpty(path)) {
                    pushBean.setType(7);
                }
            } else if (TextUtils.isEmpty(host)) {
                pushBean.setType(0);
            } else {
                pushBean.setType(0);
            }

            if (pushBean.getType() == 999) {
                LogWrapper.w(TAG, "unknown path:" + uri.toString());
                // Returning null makes parse log that the bean is null and skip the notification.
                pushBean = null;
            }  else {
                LogWrapper.d(TAG, "parse End");
            }
        } else {
            LogWrapper.d(TAG, "parse End(null). invalid scheme.");
        }
        return pushBean;
    }
}
