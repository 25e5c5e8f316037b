/*
 * Forwards warnings to android.util.Log.w with tag, message and throwable unchanged.
 */
package com.jaldevex.youxiangw.utils;

public class Log {
	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}
}
