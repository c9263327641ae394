/*
 * Measures and empties the app's internal and external cache directories. Both public methods walk
 * each directory's tree recursively. A null external directory counts as empty and is skipped.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;

import java.io.File;

/**
 * 本地缓存（应用内部与外部存储的 cache 目录）的大小与清除
 */
public class DataCleanManager {
	private static final String[] UNITS = {"K", "M", "G"};

	/**
	 * 缓存总大小，如 "0K"、"12.50K"、"3.20M"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		// The size is in KB from here on. A total under 1024 bytes reports "0K", and the loop
		// moves up a unit only while the value reaches 1024, stopping at G; for example, 5242880
		// bytes gives 5120K and then "5.00M".
		double value = size / 1024.0;
		if (value < 1) {
			return "0K";
		}
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format("%.2f%s", value, UNITS[unit]);
	}

	/**
	 * 删除两个 cache 目录里的全部内容（目录本身保留）
	 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	/** dir 为 null（外部存储不可用）时为 0 */
	private static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Subdirectories are summed recursively, so the total covers files at any depth,
				// while directory entries themselves add nothing.
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteContents(file);
				}
				file.delete();
			}
		}
	}
}
