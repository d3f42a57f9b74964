/*
 * Static helpers used across the app. One group reads and writes typed values in a single private
 * preferences file. Another asks system services whether the network, GPS and Bluetooth are on and
 * reads the screen orientation and display size. The last two split strings by a separator or a
 * file extension. None of the helpers keeps any state of its own between calls.
 */
package jp.co.jaltavik.arwalker2.utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;

/**
 * Preference, device state and string helpers.
 */
public class Util {
    /**
     * Tag for debug logging of device state.
     */
    private static final String LOG_TAG = Util.class.getSimpleName();

    /**
     * All keys live in one preferences file, so activity, base and application contexts see the
     * same values.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(BaseUtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Reads a boolean preference.
     *
     * @param context  context
     * @param key      preference key
     * @param defValue value returned when the key is not stored
     * @return stored value
     */
    public static boolean getPreferences(Context context, String key, boolean defValue) {
        // A key stored as another type makes SharedPreferences throw ClassCastException. Each key
        // must be read with the same type it was written with.
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    /** Reads an int preference.
     *
     * @param context  context
     * @param key      preference key
     * @param defValue value returned when the key is not stored
     * @return stored value
     */
    public static int getPreferences(Context context, String key, int defValue) {
        return getSharedPreferences(context).getInt(key, defValue);
    }

    /** Reads a String preference.
     *
     * @param context  context
     * @param key      preference key
     * @param defValue value returned when the key is not stored (may be null)
     * @return stored value
     */
    public static String getPreferences(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    /** Stores a boolean preference.
     *
     * @param context context
     * @param key     preference key
     * @param value   value to store
     */
    public static void setPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        editor.commit();
    }

    /** Stores an int preference.
     *
     * @param context context
     * @param key     preference key
     * @param value   value to store
     */
    public static void setPreferences(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /** Stores a String preference. A null value removes the key.
     *
     * @param context context
     * @param key     preference key
     * @param value   value to store
     */
    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /** Removes a preference.
     *
     * @param context context
     * @param key     preference key
     */
    public static void removePreferences(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /** ネットワーク接続状態を取得する.
     *
     * @param context context
     * @return true when the active network is connected
     */
    public static boolean getNetworkState(Context context) {
        // The cast relies on the service name constant. getActiveNetworkInfo returns null when
        // there is no default network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Being connected is checked, not merely connecting, so a network still coming up counts
        // as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        LogWrapper.d(LOG_TAG, "network is not connected.");
        return false;
    }

    /** GPSが有効かどうかを取得する.
     *
     * @param context context
     * @return true when the GPS location provider is enabled
     */
    public static boolean getGpsService(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. A device with only the network provider on returns
        // false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Bluetoothが有効かどうかを取得する.
     *
     * @param context context
     * @return true when the device has a Bluetooth adapter and it is on
     */
    public static boolean isBtEnabled(Context context) {
        // getDefaultAdapter returns null on a device without Bluetooth, and this is reported as
        // disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogWrapper.d(LOG_TAG, "Bluetooth is not supported.");
            return false;
        }
        return adapter.isEnabled();
    }

    /** 画面の向きを取得する.
     *
     * @param context context
     * @return Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE
     */
    public static int getScreenOrientation(Context context) {
        // This is the orientation of the current configuration, so it follows rotation when the
        // configuration changes.
        return context.getResources().getConfiguration().orientation;
    }

    /** 画面サイズを取得する.
     *
     * @param activity activity
     * @return display size in pixels (x: width, y: height)
     */
    public static Point getDisplayTargetSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills the Point passed to it. A new Point is made for each call, so callers may
        // change the result.
        display.getSize(size);
        LogWrapper.d(LOG_TAG, "display size:" + size.x + "x" + size.y);
        return size;
    }

    /** Returns the text after the first occurrence of the separator.
     * For example ("kampla://ar_detail/1", "kampla://") gives "ar_detail/1".
     *
     * @param text      source text
     * @param separator separator
     * @return text after the separator, "" when the separator is not found
     */
    public static String separateText(String text, String separator) {
        // Only the first occurrence counts. An empty separator is found at index 0, and the whole
        // text is returned.
        int index = text.indexOf(separator);
        if (index < 0) {
            return "";
        }
        return text.substring(index + separator.length());
    }

    /** Strips the extension from a file path. For example a/b/m.fset gives a/b/m.
     *
     * @param path file path
     * @return path without extension, or the path itself when the file name has none
     */
    public static String getFilenameWithoutExtention(String path) {
        int dot = path.lastIndexOf('.');
        // A dot only counts when it is after the last '/', so "a.b/c" is returned unchanged
        // because its dot belongs to a folder name. A path with no dot gives -1 on both sides and
        // is returned as it is.
        if (dot > path.lastIndexOf('/')) {
            return path.substring(0, dot);
        }
        return path;
    }
}
