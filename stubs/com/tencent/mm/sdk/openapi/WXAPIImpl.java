// Stand-in for the WeChat SDK: answers a PayReq the way WeChat does, by starting the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXAPIImpl implements IWXAPI {

	private final Context context;

	WXAPIImpl(Context context) {
		this.context = context;
	}

	/** 没有微信进程可登记，无事可做。 */
	@Override
	public void registerApp(String appId) {
	}

	/** 看设备上是否装有微信 (com.tencent.mm)。 */
	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 替身不区分微信版本：装了就支持。 */
	@Override
	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	/** 支付请求的结果以 extras 交给本应用的 wxapi.WXPayEntryActivity。 */
	@Override
	public void sendReq(BaseReq req) {
		// Only a PayReq is handled here, whereas the WeChat SDK passes any request on to WeChat.
		PayResp resp = new PayResp();
		resp.errCode = WXAPIFactory.nextPayErrCode;
		resp.prepayId = ((PayReq) req).prepayId;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
			return;
		}
		PayResp resp = new PayResp();
		resp.fromBundle(extras);
		handler.onResp(resp);
	}
}
