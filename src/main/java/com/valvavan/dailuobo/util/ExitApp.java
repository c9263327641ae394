/*
 * Process-wide singleton that collects Activities as they register and finishes them all at once.
 * Entries are removed only by exit, which finishes them in the order they were added and then
 * empties the list.
 */
package com.valvavan.dailuobo.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的 Activity，退出应用时全部关闭
 */
public class ExitApp {
	private static final ExitApp instance = new ExitApp();
	private final List<Activity> activities = new LinkedList<Activity>();

	public static ExitApp getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭记录的所有 Activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
