/*
 * Wraps android.util.Log behind one static switch. Verbose, debug and info calls write only while
 * the flag is on and return 0 otherwise, while warning and error calls always write. The flag
 * starts true and is shared by every caller, so any set overload changes logging for the whole
 * process.
 */
package jp.co.jaltavik.arwalker2.utility;

import android.util.Log;

/*
 * Logヘルパー
 */
public final class LogWrapper {
	private static boolean log_flag = true;

	public static void set(boolean flag) {
		log_flag = flag;
	}

	/**
	 * Accepts true or on and false or off in any letter case; any other text turns logging off,
	 * and a null string throws NullPointerException.
	 */
	public static void set(String flag) {
		
		if (flag.equalsIgnoreCase("true")){
			log_flag = true;
		}else if (flag.equalsIgnoreCase("false")){
			log_flag = false;
		}else if (flag.equalsIgnoreCase("on")){
			log_flag = true;
		}else if (flag.equalsIgnoreCase("off")){
			log_flag = false;
		}else{
			log_flag = false;
		}
	}

	public static void set(int flag) {
		// Only 1 turns logging on; 0 and every other value turn it off.
		if (flag == 1) {
			log_flag = true;
		}else if(flag == 0){
			log_flag = false;
		}else{
			log_flag = false;
		}
	}

	public static boolean isLog(){
		return log_flag;
	}
	
	public static int v(String tag, String msg) {
		// When skipped this returns 0 in place of the byte count that Log would report.
		if( log_flag ) {
			return Log.v(tag, msg);
		}else{
			return 0;
		}
	}
	
	public static int v(String tag, String msg, Throwable tr) {
		if( log_flag ) {
			return Log.v(tag, msg, tr);
		}else{
			return 0;
		}
	}
	
	public static int d(String tag, String msg) {
		if( log_flag ) {
			return Log.d(tag, msg);
		}else{
			return 0;
		}
	}
	
	public static int d(String tag, String msg, Throwable tr) {
		if( log_flag ) {
			return Log.d(tag, msg, tr);
		}else{
			return 0;
		}
	}

	public static int i(String tag, String msg) {
		if( log_flag ) {
			return Log.i(tag, msg);
		}else{
			return 0;
		}
	}
	
	public static int i(String tag, String msg, Throwable tr) {
		if( log_flag ) {
			return Log.i(tag, msg, tr);
		}else{
			return 0;
		}
	}

	public static int w(String tag, String msg) {
		return Log.w(tag, msg);
	}
	
	public static int w(String tag, String msg, Throwable tr) {
		return Log.w(tag, msg, tr);
	}
	
	public static int w(String tag, Throwable tr) {
		return Log.w(tag, tr);
	}

	public static int e(String tag, String msg) {
		return Log.e(tag, msg);
	}
	
	public static int e(String tag, String msg, Throwable tr) {
		return Log.e(tag, msg, tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
}
