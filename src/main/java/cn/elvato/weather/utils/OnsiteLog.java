/*
 * Thin wrappers over android.util.Log that pass each message through only while the shared static
 * switch is on.
 */
package cn.elvato.weather.utils;

import android.util.Log;

public final class OnsiteLog {
	
	/**
	 * Process-wide and on by default; setLogSwitch changes it for all callers at once.
	 */
	private static boolean sEnableOutlogs = true;
	
	private OnsiteLog() {}
	
	public static void setLogSwitch(boolean enabled) {
		sEnableOutlogs = enabled;
	}
	
	public static boolean isEnableLogs() {
		return sEnableOutlogs;
	}
	
	public static void v(String tag, String msg) {
		if (sEnableOutlogs) {
			Log.v(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (sEnableOutlogs) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (sEnableOutlogs) {
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (sEnableOutlogs) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (sEnableOutlogs) {
			Log.e(tag, msg);
		}
	}
}
