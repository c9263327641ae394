/*
 * Shows a checkout screen for one order and lets the user pay through Alipay or WeChat, then sends
 * them to the result, order list or main screen. The amount, order number and a type code come
 * from the launching Intent. The Alipay path chains four steps: fetch a signed order string from
 * the server, run the SDK payment on a worker thread, have the server verify the SDK result, then
 * report the outcome and open PayResultActivity on success. The WeChat path fetches prepay fields,
 * copies the order data into static fields of C and hands a PayReq to the WeChat app, so its
 * outcome is not handled here. orderId and payOrderId are overwritten by server replies and read
 * by later steps.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ZResultParam;
import com.valvavan.dailuobo.pay.z.PayResult;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Checkout activity; the back key and the top-bar back button both lead to a confirm dialog, so
 * the user can only leave through showBackDialog or a payment outcome.
 */
public class SurePayActivity extends SuperActivity {

    /**
     * Created in the WeChat click handler and read later by w_step1_GetUrlParam's callback to send
     * the request, so it stays null until the WeChat option has been tapped.
     */
    private IWXAPI api;
    private TextView moneyTV;
    private LinearLayout zhiLayout, weiLayout;
    /**
     * Replaced by the "money" extra; it must be a decimal string, because initView parses it with
     * Double.parseDouble and w_step1_GetUrlParam with Double.valueOf.
     */
    private String money = "0.01";
    /**
     * Starts as the "orderId" extra and is replaced by the server's orderNo in step one of either
     * payment path; the cancel logs and step four send this value.
     */
    private String orderId = "";
    /**
     * Payment order number taken from the step-one reply; step four sends it as payOrderNo.
     */
    private String payOrderId = "";
    /**
     * Set to payOrderId only after the server verifies an Alipay result, just before step four
     * runs.
     */
    private String zwOrderId = "";
    /**
     * Decides where cancelling leads: 0 and 6 open the order list, any other value just closes
     * this screen.
     */
    private int type = 0;
    // 微信字段
    private String wOrderID = "";
    private String wMoney = "";
    private String wPayOrderID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApp.getInstance().addActivity(this);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_surepay);
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));

        // initData has to run before initView because initView formats money, and initView before
        // setLinstener because the listeners attach to views that initView looks up.
        initData();
        initBar();
        initView();
        setLinstener();
    }

    private void initData() {
        // Without extras the defaults stay: type 0, money "0.01" and an empty orderId.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type");
            money = getIntent().getExtras().getString("money");
            orderId = getIntent().getExtras().getString("orderId");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished directly; the user
        // must pick an option in the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBar() {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
        TextView title = (TextView) top.findViewById(R.id.top_title);
        title.setText("小园收银台");
        LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
        back.setVisibility(View.VISIBLE);
        TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
        backTV.setText("取消支付");
        backTV.setText("");
        // The back button shows the same confirm dialog as the hardware back key.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showBackDialog();
            }
        });
    }

    private void initView() {
        moneyTV = (TextView) this.findViewById(R.id.surepay_money);
        zhiLayout = (LinearLayout) this.findViewById(R.id.surepay_zhi_layout);
        weiLayout = (LinearLayout) this.findViewById(R.id.surepay_wei_layout);
        // "##0.00" always gives at least one integer digit and exactly two decimals: "12.5" shows
        // as "￥12.50" and "0.01" as "￥0.01".
        moneyTV.setText("￥" + (new DecimalFormat("##0.00")).format(Double.parseDouble(money)));
    }

    private void setLinstener() {
        zhiLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Both payment options check the network first and then drop taps that
                // ToolUtil.isFastDoubleClick reports as too quick, so a double tap does not start
                // two requests.
                if (!ToolUtil.judgeNet(SurePayActivity.this)) {
                    Toast.makeText(SurePayActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ToolUtil.isFastDoubleClick()) {
                    return;
                }
                z_step1_GetUrlParam();
            }
        });
        weiLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtil.judgeNet(SurePayActivity.this)) {
                    Toast.makeText(SurePayActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ToolUtil.isFastDoubleClick()) {
                    return;
                }
                // 微信支付参数
                api = WXAPIFactory.createWXAPI(SurePayActivity.this, C.W_APPID);
                api.registerApp(C.W_APPID);
                // The server is contacted only when WeChat is both installed and supports the
                // payment API; otherwise a message dialog explains which check failed.
                if (!api.isWXAppInstalled()) {
                    showMsgDialog("您的手机里没有安装微信客户端\n请先安装客户端");
                } else {
                    if (!api.isWXAppSupportAPI()) {
                        showMsgDialog("您安装的微信客户端暂不支持微信支付功能\n请更换最新版本客户端");
                    } else {
                        w_step1_GetUrlParam();
                    }
                }
            }
        });
    }

    /**
     * Builds the leave-checkout confirm dialog; okTV only closes it and the user stays on the
     * page, while cancelTV abandons payment and navigates away.
     */
    private void showBackDialog() {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.cancel_order_dialog_item, null);
        TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
        TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);
        mDialog.setContentView(mDialogContentView);
        // Touching outside does not close the dialog, so the user must choose one of the two
        // buttons.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        okTV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        cancelTV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // Types 0 and 6 log the cancellation and open OrderListActivity at index 0 with
                // the same type. Type 6 uses startActivityForResult and keeps this screen open so
                // onActivityResult can pass a result back. Type 0 finishes this screen and any
                // open OrderDetialActivity.instance. Every other type logs with a different code
                // and just finishes.
                if (type == 0 || type == 6) {
                    // 增加未支付取消操作
                    UpLoadLogTools utools3 = new UpLoadLogTools(SurePayActivity.this);
                    // The unpaid cancellation is logged with the current orderId before any
                    // navigation.
                    utools3.sendLogMsg("", "5002", "2006", orderId, "4");
                    Intent intent = new Intent();
                    intent.setClass(SurePayActivity.this, OrderListActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("index", 0);
                    b.putInt("type", type);
                    intent.putExtras(b);
                    if (type == 6) {
                        startActivityForResult(intent, 0);
                    } else {
                        startActivity(intent);
                        SurePayActivity.this.finish();
                        if (OrderDetialActivity.instance != null) {
                            OrderDetialActivity.instance.finish();
                        }
                    }
                } else {
                    // 增加未支付取消操作
                    UpLoadLogTools utools3 = new UpLoadLogTools(SurePayActivity.this);
                    utools3.sendLogMsg("", "5003", "2006", orderId, "4");
                    SurePayActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the order list started with request 0 returns result 1, this activity passes result
        // 1 to its own caller and finishes, so the chain of screens closes one by one.
        if (requestCode == 0) {
            if (resultCode == 1) {
                Intent intent = new Intent();
                setResult(1, intent);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single-button message dialog whose button only closes it; used for the WeChat install and
     * version checks.
     */
    private void showMsgDialog(String msg) {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.base_showmsg_dialog_item, null);
        TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
        msgTV.setText(msg);
        mDialog.setContentView(mDialogContentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        btnTV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same layout as showMsgDialog, but the button has its own text and, whatever that
     * text is, pressing it clears the bitmaps held by MyBaseApplication.appFDL and returns to
     * MainActivity at index 0.
     */
    private void showErrorOrderDialog(String msg, String btn) {
        final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
        View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.base_showmsg_dialog_item, null);
        TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
        TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
        msgTV.setText(msg);
        btnTV.setText(btn);
        mDialog.setContentView(mDialogContentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        btnTV.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // 重新下单
                MyBaseApplication.appFDL.clearBitmapAll();
                Intent intent = new Intent();
                intent.setClass(SurePayActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity,
                // so the user lands back on it and does not stack a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("index", 0);
                intent.putExtras(b);
                startActivity(intent);
                SurePayActivity.this.finish();
            }
        });
    }

    /**
     * Unlike w_step1_GetUrlParam, which fills the PayReq from the server reply, this method fills
     * every field from literals and sends it through its own local client, not the api field.
     */
    private void wPay() {

        IWXAPI api = WXAPIFactory.createWXAPI(this, C.W_APPID);
        api.registerApp(C.W_APPID);

        PayReq req = new PayReq();

        req.appId = "YOUR_WX_APP_ID"; // 应用ID
        req.partnerId = "YOUR_PARTNER_ID"; // 商家ID
        req.prepayId = "1101000000140415649af9fc314aa427"; // 预支付订单
        req.nonceStr = "1101000000140429eb40476f8896f4c9"; // 随即字符串
        req.timeStamp = "1398746574";
        req.packageValue = "Sign=WXPay";
        req.sign = "7FFECB600D7157C5AA49810D2D8F28BC2811827B";
        req.extData = "app data"; // optional
        api.sendReq(req);

    }

    /**
     * *
     * 
     * @说明: 支付宝支付前的参数获取
     */
    private void z_step1_GetUrlParam() {
        // The progress dialog opened here is closed at the end of onPostExecute on every branch,
        // including a parse exception, because the dismiss comes after the try block.
        final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
        Map<String, String> param_map = new HashMap<String, String>();
        param_map.put("orderNo", orderId);
        param_map.put("totalFee", money);
        final CommonParam param = new CommonParam(this);
        // doInBackground runs the POST on a worker thread; onPostExecute runs on the main thread,
        // so the UI work and field updates happen there.
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                // An empty body is turned into null so that one null check in onPostExecute covers
                // both a failed and an empty reply.
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        // On "success" the fields are read from the nested "data" object.
                        // Otherwise the "code" field picks the dialog or toast. A missing key
                        // throws JSONException, which is caught and printed with no message to the
                        // user.
                        if (json.getString("result").equals("success")) {
                            orderId = new JSONObject(json.getString("data")).getString("orderNo");
                            payOrderId = new JSONObject(json.getString("data")).getString("payOrderNo");
                            String orderInfo = new JSONObject(json.getString("data")).getString("orderInfo");
                            String sign = new JSONObject(json.getString("data")).getString("sign");
                            ViewUtil.showLog("服务器：" + sign);
                            ViewUtil.showLog("服务器：" + orderInfo);
                            // The sign is URL-encoded in UTF-8 and appended in quotes together
                            // with sign_type. For example, orderInfo a="1" and sign x+y= give
                            // a="1"&sign="x%2By%3D"&sign_type="RSA", which is the string passed to
                            // the Alipay SDK.
                            sign = URLEncoder.encode(sign, "UTF-8"); // 转化URLEncoder
                            ViewUtil.showLog("URLEncoder服务器：" + sign);
                            z_step2_StartPay(orderInfo + "&sign=\"" + sign + "\"" + "&sign_type=\"RSA\"");
                        } else if (json.getString("code").equals("EXEORDER")) {
                            // 重复下单的处理
                            String msg = "您订单中的" + json.getString("msg") + "\n给您带来不便，深感抱歉！";
                            // The server's msg is placed inside the apology text. Like codes 2009
                            // and 2010, this reply ends on showErrorOrderDialog, which sends the
                            // user back to MainActivity to order again.
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("1001") || json.getString("code").equals("1003")) {
                            // 登录信息失效
                            ViewUtil.showUserStatusDialog(SurePayActivity.this, json.getString("code"));
                        } else if (json.getString("code").equals("2009")) {
                            String msg = "抱歉，您的订单处于不能支付状态，请联系客服处理";
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("2010")) {
                            String msg = "您的订单已支付或已取消";
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("2011")) {
                            // The server's msg is placed between "请在" and "之间下单" as the allowed
                            // ordering period. The button text differs, but the dialog still
                            // returns to MainActivity.
                            String msg = "抱歉，请在" + json.getString("msg") + "之间下单";
                            String btn = "我知道了";
                            showErrorOrderDialog(msg, btn);
                        } else {
                            // Any other code only shows a toast, so the user stays here and can
                            // tap a payment option again.
                            Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null reply, whether from a failed request or an empty body, shows the
                    // off-network toast.
                    MyToast.showToastOffNet(SurePayActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {

                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "alipaySign.cgi", param.getMapByEntity(param, param_map));

    }

    /**
     * 
     * @说明: 支付宝支付
     */
    private void z_step2_StartPay(String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it has to run in doInBackground and
        // not on the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SurePayActivity.this);
                // 调用支付接口
                String result = alipay.pay(params[0], true);
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    // PayResult splits the raw SDK string into the result text and the
                    // resultStatus code.
                    PayResult payResult = new PayResult(result);
                    String resultInfo = payResult.getResult();
                    Log.i("SurePayActivity- ?支付宝", "resultInfo：" + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")) {
                        z_step3_CheckParam(resultInfo, resultStatus);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                        // On this failure path payOrderId is passed both as payOrderNo and as
                        // zworderid, because zwOrderId is only set after verification.
                        z_step4_SubmitResult(orderId, payOrderId, money, payOrderId, resultStatus, "false");
                    }
                } else {
                    // A null SDK result shows the off-network toast and reports nothing to the
                    // server.
                    MyToast.showToastOffNet(SurePayActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {

                super.onProgressUpdate(values);
            }
        }.execute(orderInfo);
    }

    /**
     * 
     * @说明: 支付结果确认
     */
    private void z_step3_CheckParam(String orderinfo, final String orderStatus) {
        // ZResultParam carries the raw SDK result text, which CommonParam turns into the POST body
        // for alipaySynVerify.cgi.
        ZResultParam args = new ZResultParam();
        args.setResult(orderinfo);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("success")) {
                            // zwOrderId is set only when the server accepts the verification, just
                            // before the outcome is submitted.
                            zwOrderId = payOrderId;

                            // Only status 9000 submits with success "true", which is the only case
                            // where step four opens PayResultActivity. Status 8000 shows a
                            // confirming toast and submits with "false", so the user stays on this
                            // screen.
                            if (TextUtils.equals(orderStatus, "9000")) {
                                z_step4_SubmitResult(orderId, payOrderId, money, zwOrderId, orderStatus, "true");
                            } else if (TextUtils.equals(orderStatus, "8000")) {
                                Toast.makeText(SurePayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                z_step4_SubmitResult(orderId, payOrderId, money, zwOrderId, orderStatus, "false");
                            } else {
                                Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                                // 提交支付结果
                                z_step4_SubmitResult(orderId, payOrderId, money, zwOrderId, orderStatus, "false");
                            }
                        } else {
                            // If verification fails, only a toast appears and step four never
                            // runs, so the server gets no result notification on this path.
                            Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(SurePayActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "alipaySynVerify.cgi", param.getMapByEntity(param, args, true));
    }

    /**
     * 
     * @说明: 支付结果提交
     */
    private void z_step4_SubmitResult(final String orderid, final String payorderid, final String money,
            final String zworderid, final String orderStatus, final String success) {
        // The server receives the order number, payment order number, amount, the SDK status and
        // the success flag; tradeNo is always sent empty.
        Map<String, String> param_map = new HashMap<String, String>();
        param_map.put("orderNo", orderid);
        param_map.put("payOrderNo", payorderid);
        param_map.put("totalFee", money);
        param_map.put("tradeNo", "");
        param_map.put("tradeStatus", orderStatus);
        param_map.put("success", success);
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("success")) {
                            // Only a "true" submission that the server accepts opens
                            // PayResultActivity and closes checkout; an accepted "false"
                            // submission changes nothing on screen.
                            if ("true".equals(success)) {
                                String pickupDate = new JSONObject(json.getString("data")).getString("pickupDate");
                                String pickupTime = new JSONObject(json.getString("data")).getString("pickupTime");
                                Intent intent = new Intent();
                                intent.setClass(SurePayActivity.this, PayResultActivity.class);
                                Bundle b = new Bundle();
                                b.putString("orderId", orderid);
                                b.putString("money", money);
                                // PayResultActivity gets the pickup date and time on two lines:
                                // pickupDate "D" and pickupTime "T" become "D\nT".
                                b.putString("date", pickupDate + "\n" + pickupTime);
                                intent.putExtras(b);
                                startActivity(intent);
                                SurePayActivity.this.finish();
                            }
                        } else {
                            Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(SurePayActivity.this, getResources().getString(R.string.error_visit), 0);
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "payResultNotify.cgi", param.getMapByEntity(param, param_map));
    }

    /**
     * *
     * 
     * @说明: 微信支付前的参数获取
     */
    private void w_step1_GetUrlParam() {
        // 总费用
        String fees = "";
        // The WeChat amount is sent in whole cents: "12.34" gives 1234.0 and then 1234, and the
        // int cast drops any fraction, so "0.015" gives 1. If money is null, fees stays empty.
        if (money != null) {
            double result = ToolUtil.mul(Double.valueOf(money), 100.0);
            int cents = (int) result;
            fees = String.valueOf(cents);
        }
        final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
        Map<String, String> param_map = new HashMap<String, String>();
        param_map.put("orderNo", orderId); // 传订单号
        // The WeChat request sends cents, while z_step1_GetUrlParam sends money unchanged as a
        // decimal string.
        param_map.put("totalFee", fees); // 单位为分
        param_map.put("prodDesc", "小园APP下单商品"); // 商品描述
        final CommonParam param = new CommonParam(this);
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                String result = HttpHelper.sendRequestPost(params[0], params[1]);
                if (result == null || result.equals("")) {
                    result = null;
                }
                return result;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    ViewUtil.showLog(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("result").equals("success")) {
                            // orderId and payOrderId are replaced from the reply before the PayReq
                            // is built; each field is read from a fresh parse of "data".
                            orderId = new JSONObject(json.getString("data")).getString("orderNo"); // 获取订单号
                            payOrderId = new JSONObject(json.getString("data")).getString("payOrderNo"); // 获取微信交易订单号
                            PayReq req = new PayReq();
                            req.appId = new JSONObject(json.getString("data")).getString("appid"); // 应用ID
                            req.partnerId = new JSONObject(json.getString("data")).getString("partnerid"); // 商家ID
                            req.prepayId = new JSONObject(json.getString("data")).getString("prepayId"); // 预支付订单
                            req.nonceStr = new JSONObject(json.getString("data")).getString("noncestr"); // 随即字符串
                            req.timeStamp = new JSONObject(json.getString("data")).getString("timeStamp");
                            req.packageValue = new JSONObject(json.getString("data")).getString("packageValue");
                            req.sign = new JSONObject(json.getString("data")).getString("sign");
                            req.extData = "app data"; // optional
                            // The payment outcome arrives outside this activity, so the order
                            // number, amount and payment order number are copied into static
                            // fields of C, and this has to happen before sendReq.
                            C.WX_orderID = orderId; // 本应用的订单号传到全局变量中去
                            C.WX_money = money;
                            C.WX_wxorderID = payOrderId; // 微信交易的订单号传到全局变量中去

                            // Sends the request through the api field set in the WeChat click
                            // handler; the WeChat app takes over, and nothing in this activity
                            // waits for the result.
                            api.sendReq(req);
                        } else if (json.getString("code").equals("EXEORDER")) {
                            // 重复下单的处理
                            String msg = "您订单中的" + json.getString("msg") + "\n给您带来不便，深感抱歉！";
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("1001") || json.getString("code").equals("1003")) {
                            // 登录信息失效
                            ViewUtil.showUserStatusDialog(SurePayActivity.this, json.getString("code"));
                        } else if (json.getString("code").equals("2009")) {
                            String msg = "抱歉，您的订单处于不能支付状态，请联系客服处理";
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("2010")) {
                            String msg = "您的订单已支付或已取消";
                            String btn = "重新下单";
                            showErrorOrderDialog(msg, btn);
                        } else if (json.getString("code").equals("2011")) {
                            String msg = "抱歉，请在" + json.getString("msg") + "之间下单";
                            String btn = "我知道了";
                            showErrorOrderDialog(msg, btn);
                        } else {
                            // Unknown codes only show a toast and leave the user on this screen,
                            // as on the Alipay path.
                            Toast.makeText(SurePayActivity.this, "支付失败，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showToastOffNet(SurePayActivity.this, getResources().getString(R.string.error_visit), 0);
                }

                try {
                    // Any exception thrown by dismiss is swallowed, so a failed dismiss cannot
                    // stop the rest of onPostExecute.
                    dialog.dismiss();
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            }

            @Override
            protected void onProgressUpdate(Void... values) {

                super.onProgressUpdate(values);
            }
        }.execute(C.Url + "wxUnifiedOrder.cgi", param.getMapByEntity(param, param_map));
    }

}
