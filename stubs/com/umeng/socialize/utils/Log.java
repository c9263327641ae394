// Stand-in for the Umeng share SDK: its log, switched by LOG.
package com.umeng.socialize.utils;

public class Log {

	/** 日志开关 */
	public static boolean LOG = true;

	public static void d(String msg) {
		if (LOG) {
			android.util.Log.d("umengsocial", msg);
		}
	}
}
