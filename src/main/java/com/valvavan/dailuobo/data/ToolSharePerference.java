/*
 * Static wrappers that open the named private SharedPreferences file on each call and read or
 * write one string or boolean.
 */
package com.valvavan.dailuobo.data;

import android.content.Context;

/**
 * SharedPreferences 读写，file 为偏好设置文件名
 */
public class ToolSharePerference {

	/** 没有保存时返回 "" */
	public static String getStringData(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putStringData(Context context, String file, String key, String value) {
		// commit writes synchronously, blocking the calling thread until the value is saved.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 没有保存时返回 false */
	public static boolean getBooleanData(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void putBooleanData(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
