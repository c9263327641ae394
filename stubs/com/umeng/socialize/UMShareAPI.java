// Stand-in for the Umeng share SDK: sign-in through a platform; there is no platform app here, so sign-in fails unless a test hands in the user data.
package com.umeng.socialize;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	/**
	 * Test switch: when set, sign-in and profile requests complete with this map (e.g. openid,
	 * nickname, headimgurl, sex); when null they answer onError.
	 */
	public static Map<String, String> testUserData;

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static UMShareAPI get(Context context) {
		// Each call gives a new instance, whereas Umeng's get hands back one shared instance.
		return new UMShareAPI();
	}

	/**
	 * @return 平台客户端是否已安装
	 */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		try {
			activity.getPackageManager().getPackageInfo(platform.clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 授权，结果（openid 等）稍后在主线程回调 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	/** 取用户资料，结果稍后在主线程回调 */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/**
	 * 接收平台页面返回的结果；这里不打开平台页面，没有结果可收。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		final Map<String, String> data = testUserData;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					listener.onComplete(platform, action, data);
				} else {
					listener.onError(platform, action, new Throwable(platform.showWord + "授权不可用"));
				}
			}
		});
	}
}
