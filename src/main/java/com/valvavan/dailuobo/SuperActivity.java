/*
 * Base activity that watches connectivity broadcasts for its whole lifetime and forwards each real
 * change to onChangeNet, which subclasses override. The receiver is registered in onCreate and
 * unregistered in onDestroy, so a subclass that overrides either method must call super.
 */
package com.valvavan.dailuobo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 普通页面的基类。监听网络变化，网络变化时调用 onChangeNet。
 * onCreate 不设置布局，子类在 super.onCreate 之后 requestWindowFeature 再 setContentView。
 */
public class SuperActivity extends Activity {
	private NetReceiver netReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netReceiver = new NetReceiver();
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	/**
	 * 网络变化
	 * @param b 是否有网络
	 * @param position 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1
	 */
	protected void onChangeNet(boolean b, int position) {
	}

	class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 注册时收到的粘性广播不是变化
			if (isInitialStickyBroadcast()) {
				return;
			}
			// Reads the current active network rather than the broadcast extras. A connected
			// network reports true with its type; anything else reports false with -1.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				onChangeNet(true, info.getType());
			} else {
				onChangeNet(false, -1);
			}
		}
	}
}
