// Stand-in for the Hyphenate EaseUI kit: holds the notifier, the user profile provider and the started chat activities.
package com.hyphenate.easeui.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {

	private static final EaseUI instance = new EaseUI();

	private EaseNotifier notifier;
	private EaseUserProfileProvider userProvider;
	/** 已启动（在前台）的 EaseBaseActivity */
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static EaseUI getInstance() {
		return instance;
	}

	/**
	 * @param options 聊天选项，为 null 时用默认值
	 * @return 是否初始化成功
	 */
	public boolean init(Context context, EMOptions options) {
		// options are ignored and the result is always true; each call makes a new notifier,
		// dropping any info provider set on the old one.
		notifier = new EaseNotifier(context);
		return true;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}

	public void setUserProfileProvider(EaseUserProfileProvider provider) {
		userProvider = provider;
	}

	public EaseUserProfileProvider getUserProfileProvider() {
		return userProvider;
	}

	public synchronized void pushActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public synchronized boolean hasForegroundActivies() {
		return !activityList.isEmpty();
	}

	/**
	 * 按用户名提供昵称和头像
	 */
	public interface EaseUserProfileProvider {

		EaseUser getUser(String username);
	}
}
