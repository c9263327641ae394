// Stand-in for the WeChat SDK: creates the handle; payments answer errCode -2 (cancelled) unless a test set nextPayErrCode.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** 仅供测试设置：之后每次支付回给 WXPayEntryActivity 的 errCode，0 为支付成功；测试改回前一直有效。 */
	public static int nextPayErrCode = -2;

	/**
	 * appId is ignored here, unlike the WeChat SDK, which keeps it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPIImpl(context);
	}
}
