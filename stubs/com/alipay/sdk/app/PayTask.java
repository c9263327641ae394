// Stand-in for the Alipay SDK: answers "not paid" (6001, user cancelled) unless a test set nextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** 仅供测试设置：之后每次 pay 的 resultStatus，"9000" 为支付成功；测试改回前一直有效。 */
	public static String nextResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * 返回 resultStatus={..};memo={..};result={..} 形式的结果。成功时 result 是订单信息加 &success="true"，否则为空。
	 */
	public String pay(String orderInfo, boolean showLoading) {
		// Returns at once without showing any payment page and ignores showLoading, while Alipay's
		// pay blocks until its cashier closes.
		String result = "9000".equals(nextResultStatus) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + nextResultStatus + "};memo={};result={" + result + "}";
	}
}
