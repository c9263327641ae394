// Stand-in for the Hyphenate chat SDK: the chat client; there is no chat server, so any login succeeds.
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	/** 当前登录的用户，未登录为 "" */
	private volatile String currentUser = "";

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * 初始化；没有服务器可连，无事可做。
	 */
	public void init(Context context, EMOptions options) {
	}

	/**
	 * 调试日志开关；这里不输出日志。
	 */
	public void setDebugMode(boolean debugMode) {
	}

	/**
	 * 登录。与真实 SDK 一样在后台线程回调：记下用户，回调 onSuccess，再通知连接监听。
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The password is ignored and onError is never called; each login starts its own
				// thread.
				currentUser = username;
				callback.onSuccess();
				for (EMConnectionListener listener : connectionListeners) {
					listener.onConnected();
				}
			}
		}).start();
	}

	/**
	 * @param unbindToken 是否解绑推送 token（这里没有推送）
	 */
	public void logout(boolean unbindToken) {
		currentUser = "";
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
