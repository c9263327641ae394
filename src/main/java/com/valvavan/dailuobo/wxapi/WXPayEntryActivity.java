/*
 * Receives the WeChat payment callback and reports the outcome to the app's server. onCreate and
 * onNewIntent hand the intent to the WeChat API, which calls onResp. onResp copies the pending
 * order from static fields in C. For a successful payment it then checks the payment with
 * w_step3_CheckParam, which leads to w_step4_SubmitResult; for any other result it submits a
 * failure at once. Each step posts form parameters on an AsyncTask and handles the JSON reply on
 * the UI thread, ending by opening PayResultActivity or by finishing this screen.
 */
package com.valvavan.dailuobo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.valvavan.dailuobo.PayResultActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ViewUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	/**
	 * Copied from the static order fields in onResp; the async steps read these instance copies
	 * after the statics have been cleared.
	 */
	private String orderID = ""; // 订单不空，才能获得返回
	private String money = "";
	private String payOrderID = "";
	private String per;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_wxpayresult);

		api = WXAPIFactory.createWXAPI(this, C.W_APPID);

		// Delivers the payment result carried by the launching intent to onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent matches the newest callback before it is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		orderID = C.WX_orderID;
		money = C.WX_money;
		payOrderID = C.WX_wxorderID;
		
		// Any empty order field means no order is pending, for example on a second callback after
		// the fields were reset below, so the screen closes without contacting the server.
		if (resp == null || "".equals(orderID) || "".equals(money)
				|| "".equals(payOrderID)) { // 检查订单号是否为空
			Toast.makeText(WXPayEntryActivity.this, "", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		
		Bundle bundle = new Bundle();
		// Serialises the response so the prepay id can be read back by its bundle key.
		resp.toBundle(bundle);
		ViewUtil.showLog("onRespbundle: reperID="+bundle.getString("_wxapi_payresp_prepayid"));
		ViewUtil.showLog("onResp:  orderID=" + orderID + "\tmoney=" + money
				+ "\t payOrderID=" + payOrderID);

		// Only errCode 0 is checked with the server. Every other code, including -1 and -2, is
		// submitted directly with success "false" and the code as text, for example tradeStatus
		// "-2".
		if (resp.errCode == 0) { // 0：成功
			w_step3_CheckParam(resp.errCode,bundle.getString("_wxapi_payresp_prepayid"));
		} else if (resp.errCode == -1) { // -1：错误
			Toast.makeText(WXPayEntryActivity.this, "", Toast.LENGTH_SHORT)
					.show();
			// 提交订单交易结果信息
			w_step4_SubmitResult(orderID, payOrderID, money, "",
					resp.errCode + "", "false");
		} else if (resp.errCode == -2) { // -2：用户取消
			Toast.makeText(WXPayEntryActivity.this, "您取消了交易！",
					Toast.LENGTH_SHORT).show();
			// 提交订单交易结果信息
			w_step4_SubmitResult(orderID, payOrderID, money, "",
					resp.errCode + "", "false");
		} else {
			Toast.makeText(WXPayEntryActivity.this, "", Toast.LENGTH_SHORT)
					.show();
			// 提交订单交易结果信息
			w_step4_SubmitResult(orderID, payOrderID, money, "",
					resp.errCode + "", "false");
		}
		// Cleared right after the requests start so a later callback cannot reuse this order; the
		// running tasks already hold the values they need.
		C.WX_orderID = "";
		C.WX_money = "";
		C.WX_wxorderID = "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 微信支付3-第一步： 向服务器查询微信支付订单状态
	 */
	private void w_step3_CheckParam(int code,String prepayID) {
		// 提交订单序号参数
		Map<String, String> resParam = new HashMap<String, String>();// 建立一个临时变量，用于提交订单参数
		// transactionId is always sent empty, so the order is looked up by order number, prepay id
		// and pay order number.
		resParam.put("orderNo", orderID);
		resParam.put("transactionId", "");
		resParam.put("prepayId", prepayID);
		resParam.put("payOrderNo", payOrderID);
		final CommonParam _commonParam = new CommonParam(
				WXPayEntryActivity.this);

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String resParam = HttpHelper
						.sendRequestPost(params[0], params[1]);
				// Empty replies become null, so onPostExecute has a single no-data case.
				if (resParam == null || resParam.equals("")) {
					resParam = null;
				}
				return resParam;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					// 提取服务器返回值
					ViewUtil.showLog(result);
					try {

						JSONObject object = new JSONObject(result);
						String resultFlag = object.getString("result");

						// Only tradeState SUCCESS leads to a submission with "true". Any other
						// state still submits, with "false", and the status is the WeChat code,
						// which is always 0 on this path.
						if (resultFlag.equals("success")) {

							JSONObject objectJson = new JSONObject(
									object.getString("data"));

							String tradeStatus = objectJson
									.getString("tradeState");

							if (tradeStatus
									.equals("SUCCESS")) {

								// 提交订单交易结果信息
								w_step4_SubmitResult(orderID, payOrderID,
										money, "", ""+ code, "true");
							} else {
								// 提交订单交易结果信息
								w_step4_SubmitResult(orderID, payOrderID,
										money, "", ""+ code, "false");
							}

						} else {

							String requestCode = object.getString("code");
							// USERPAYING starts a new query at once with the same arguments and no
							// delay, repeating until the server answers differently.
							if (requestCode.equals("USERPAYING")) {
								w_step3_CheckParam(code,prepayID);
							}else{
								Toast.makeText(WXPayEntryActivity.this,
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								// 查询失败时关闭当前界面
								finish();
							}

						}
					} catch (Exception e) {
						// Missing keys or malformed JSON end up here, and the screen then stays
						// open.
						e.printStackTrace();
					}

				} else {
					Toast.makeText(
							WXPayEntryActivity.this,
							"-_-! 访问数据出错啦，请稍后尝试！", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		// params[0] is the endpoint URL and params[1] is the parameter string built by CommonParam
		// from resParam.
		task.execute(new String[] {
				C.Url + "wxpayOrderQuery.cgi",
				_commonParam.getMapByEntity(_commonParam, resParam) });
	}

	/**
	 * 微信支付4-第二步： 提交订单交易结果信息，返回订单状态，true时为支付成功
	 */
	private void w_step4_SubmitResult(final String orderid,
			final String payorderid, final String money,
			final String zworderid, String orderStatus, final String success) {
		// 提交订单交易结果参数
		Map<String, String> resParam = new HashMap<String, String>();// 建立一个临时变量，用于提交订单参数
		resParam.put("orderNo", orderid);
		resParam.put("payOrderNo", payorderid);
		resParam.put("totalFee", money);
		// Both callers always pass an empty trade number.
		resParam.put("tradeNo", zworderid);
		resParam.put("tradeStatus", orderStatus);
		resParam.put("success", success);
		final CommonParam _commonParam = new CommonParam(
				WXPayEntryActivity.this);
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			protected String doInBackground(String... params) {
				String resParam = HttpHelper
						.sendRequestPost(params[0], params[1]);
				if (resParam == null || resParam.equals("")) {
					resParam = null;
				}
				return resParam;
			}

			protected void onPostExecute(String result) {
				if (result != null) {
					// 提取服务器返回值
					ViewUtil.showLog(result);
					try {

						JSONObject object = new JSONObject(result);
						String resultFlag = object.getString("result");

						if (resultFlag.equals("success")) {

							// Server acceptance alone is not enough: the result page opens only
							// when the caller reported a successful payment; otherwise the screen
							// just closes.
							if ("true".equals(success)) {

								// 获取服务器返回的订单日期
								String pickupDate = new JSONObject(
										object.getString("data"))
										.getString("pickupDate");
								// 获取服务器返回的订单取货时间
								String pickupTime = new JSONObject(
										object.getString("data"))
										.getString("pickupTime");

								Intent intent = new Intent();
								intent.setClass(WXPayEntryActivity.this,
										PayResultActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", orderid);
								bundle.putString("money", money);
								bundle.putString("date", pickupDate + "\n"
										+ pickupTime);
								intent.putExtras(bundle);
								WXPayEntryActivity.this.startActivity(intent);
								// Finishing after starting the result page removes this screen
								// from the back stack.
								WXPayEntryActivity.this.finish();
							} else {
								finish();
							}

						} else {
							Toast.makeText(WXPayEntryActivity.this,
									object.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// 提交订单失败的时候关闭当前界面
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// Null here means the request returned nothing or an empty body.
					Toast.makeText(
							WXPayEntryActivity.this,
							"-_-! 访问数据出错啦，请稍后尝试！", Toast.LENGTH_SHORT)
							.show();
					finish();
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		task.execute(new String[] {
				C.Url + "payResultNotify.cgi",
				_commonParam.getMapByEntity(_commonParam, resParam) });
	}

}
