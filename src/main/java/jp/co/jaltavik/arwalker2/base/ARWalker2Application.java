package jp.co.jaltavik.arwalker2.base;

import android.app.Application;

import jp.co.jaltavik.arwalker2.reseiver.BeaconLocalPushReceiver;
import jp.co.jaltavik.arwalker2.utility.LogWrapper;

public class ARWalker2Application extends Application {

    private BeaconLocalPushReceiver mBeaconLocalPushReceiver;

    /**
     * アプリ起動
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // Application.onCreate runs once per process before any activity starts, so this logging
        // setting applies from the first screen.
        LogWrapper.set(false);

    }

}
