/*
 * Displays and submits a store fast-delivery order. It either prepares a freshly created order for
 * payment or shows an existing order by its status. initData reads `type` and `index` from the
 * intent extras or a deep-link Uri. onCreate then runs initBar, initView, drawView, setLinstener
 * and getData in that order; every later step reads the views found in initView and the type/index
 * pair. For type 0 or 6 the order JSON passed in is parsed locally; otherwise getListData fetches
 * getOrderDetail.cgi. Both fill shared fields (money, balance, couponValue, doorId, timeID,
 * couponID) that the picker results in onActivityResult alter and that saveData posts to
 * confirmOrder.cgi before routing to a pay screen. Separate AsyncTasks cancel, delete, refund or
 * mark an evaluation read, while a one-second Timer counts down unpaid orders.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ConfirmOrderEntity;
import com.valvavan.dailuobo.entity.FoodPaperEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonListView;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * <p>
 * ClassName: DoorOrderDetailActivity
 * </p>
 * <p>
 * Description: 门店快送订单支付
 * </p>
 */
public class DoorOrderDetailActivity extends SuperActivity {
	/**
	 * Refers to the most recently created instance of this screen; onCreate assigns it and nothing
	 * in this class resets it.
	 */
	public static DoorOrderDetailActivity instance;

	private CommonListView listView; // 列表数据加载
	private MyListAdapter adapter; // 适配器
	private ScrollView scrollView;

	private LinearLayout orderLayout; // 订单行
	private TextView orderTypeTV; // 订单状态
	private TextView orderTV; // 单号

	private TextView dateTV; // 时间

	private LinearLayout addressLayout; // 地址
	private LinearLayout clickLayout; // 点击修改
	private TextView nameTV; // 接货人及联系电话
	private TextView shopNameTV;
	private TextView addressTV; // 地址
	private TextView defaultTV;
	private ImageView addressMoreIV;
	private TextView storeTV; // 取货门店名称

	private LinearLayout pickupLayout; // 取货方式
	private LinearLayout pickupItemLayout; // 自行提货或找人代提
	private TextView pickupTV;
	private TextView pickupItemOneTV; // 自行提货
	private TextView pickupItemTwoTV; // 找人代提

	private LinearLayout iswillingLayout; // 用户是否愿意电话联系
	private LinearLayout iswillingItemLayout;
	private TextView iswillingTV;
	private TextView iswillingItemOneTV; // 愿意
	private TextView iswillingItemTwoTV; // 不愿意

	private LinearLayout timeLayout; // 时间
	private TextView timeTV;
	private ImageView timeMoreIV;

	private LinearLayout couponLayout; // 优惠券
	private TextView couponTV;
	private TextView coupon;
	private ImageView couponMoreIV;

	private LinearLayout payMethodLayout; // 支付方式
	private TextView payMethodTV;

	// 订单合计
	private TextView serviceTV; // 申请所有售后服务
	private LinearLayout secondsLayout; // 剩余时间行
	private TextView moneyTV; // 支付订单按钮上方合计价格
	private TextView oprationTV; // 支付订单按钮

	private LinearLayout bottomLayout;
	private TextView secondsTV; // 剩余支付时间
	private ImageView okIV; // 订单状态图标

	private Button delete; // 删除
	private LinearLayout deleteLayout;
	private TextView rightTxt;
	private LinearLayout tipLayout; // 提示
	private ImageView tipDelIV;
	/**
	 * Order status code that drives the titles, visibility and click actions. drawView labels 1
	 * unpaid, 2 to pick up, 3 cancelled, 4 to evaluate, 5 refund and after-sale, 6 completed, 7
	 * refunding, 8 refunded, 9 processing, 10 processed, 11 given up and 12 awaiting receipt. It
	 * can be overwritten from the deep-link "orderstatus" parameter, and onActivityResult sets it
	 * to 6 or 9.
	 */
	private int index = 0;// 菜单状态
	/**
	 * Entry source. 0 and 6 mean a new order whose JSON came in the extras (the pay flow); 1 and 2
	 * mean an existing order loaded by orderId, and any deep link forces 1. The only difference
	 * between 6 and 0 here is that type 6 opens SurePayActivity for a result.
	 */
	private int type = 0; // 进入页面的来源
	/**
	 * Read only for types 0 and 6. getData expects a top-level "result" string and a "data" object
	 * serialized as a string.
	 */
	private String json = ""; // 创建好的订单Json
	private int refoundStatus = 0; // 申请退货的状态
	/**
	 * Order product lines. This list is handed to the adapter in initView, then replaced by the
	 * Gson-parsed list in getData or getListData and passed again through setListData. saveData
	 * sends whichever list is current as the spec list.
	 */
	private ArrayList<FoodPaperEntity> arrayList = new ArrayList<FoodPaperEntity>();
	/**
	 * The orderNo sent by every request in this class. It is filled from the "orderId" extra for
	 * types 1 and 2 or from the deep-link "order" parameter. For types 0 and 6 nothing here
	 * assigns it, so saveData sends the empty string.
	 */
	private String orderID = ""; // 订单号
	private String nameStr = ""; // name
	private String storeName = ""; // 门店
	private String addressStr = ""; // 地址
	/**
	 * The order's store id from the server. The pick-up button compares it with the stored current
	 * shop and offers to switch when they differ.
	 */
	private String shopId = ""; // 门店ID
	private String isdefault = ""; // 是否默认
	/**
	 * Id of the chosen delivery address. It is passed to SelectAddressActivity so the picker can
	 * mark it, replaced by that picker's result, and sent in saveData.
	 */
	private String doorId = ""; // 默认地址的ID
	/**
	 * An empty value blocks both submit paths with a "choose a time slot" toast. It is set from
	 * the SelectTimeActivity result or, for loaded orders, to "-2" so the check passes.
	 */
	private String timeID = ""; // 时间ID
	private String couponID = ""; // 优惠券ID
	/**
	 * "-" (the initial value) or "" means no coupon. countData then returns money unchanged. Any
	 * other value must parse as a double, or the coupon result handling and saveData throw
	 * NumberFormatException.
	 */
	private String couponValue = "-"; // 优惠券价格
	/**
	 * Filled from the server key "isShowDetial" in getListData and checked after evaluation or
	 * after-sale results.
	 */
	private String isShowDetail = "0"; // 是否显示详情
	/**
	 * Server refund eligibility. "0" makes the refund button show a "only before cut-off" message
	 * instead of the confirm dialog. With index 12, "0" hides the refund button and "1" shows it.
	 */
	private String cancelStatus = "0";

	private TextView bsumTV; // 商品总价
	private TextView bpayTV; // 实付总额
	private TextView bbalanceTV; // 储值支付
	private TextView bcouponTV; // 扣减优惠
	private LinearLayout refundsumLayout; // 退款总计整行
	private LinearLayout refundLayout; // 退款总额
	private TextView refundTV;
	private LinearLayout detailaLayout; // 退款详情
	private LinearLayout persumLayout; // 预付总计整行
	private LinearLayout bperpayLayout; // 预付总额
	private LinearLayout doorFeeLayout; // 运费
	private TextView doorFeeTV;
	private TextView doorDesTV;
	private TextView bperpayTV;
	private TextView persumTV;
	private LinearLayout bpayLayout; // 快送实付
	private double sumMoney = 0.00;
	/**
	 * The server "actualPrice" kept as a string. countData and the total displays parse it with
	 * Double.
	 */
	private String money = "0"; // 支付页面的价格
	/**
	 * The server "totalPrice". It is sent to SelectCouponActivity as "money" after a parse and
	 * concatenation, so "30" travels as "30.0".
	 */
	private String couponMoney = "0"; // 原始价
	/**
	 * Stored-value amount from the server "balance". countData adds it back before subtracting a
	 * coupon.
	 */
	private String balance = "0"; // 储值支付抵扣的价格
	/**
	 * Stored-value deduction recomputed by countData after a coupon is applied. bbalanceTV shows
	 * it after a coupon result.
	 */
	private String countbalance = "0"; // 计算储值支付抵扣的金额

	/**
	 * Countdown in seconds, 1200 by default. getData and getListData replace it with the server
	 * "remainderSecond". For unpaid orders the Timer starts in initView, before that reply
	 * arrives, so the first ticks count down from 1200.
	 */
	private int seconds = 20 * 60;// 剩余时间倒计时
	private Timer timer;// execute task
	/**
	 * Formats a Date built from remaining milliseconds. It uses the default time zone, so with a
	 * whole-hour zone offset 754 seconds shows as 12:34.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	private TimerTask task;// timmer task
	/**
	 * Written on the Timer thread and read by the submit button on the UI thread. It turns false
	 * once seconds drops to 0 or below, which blocks submission.
	 */
	private boolean canPay = true; // 支付时间是否在20分钟内
	/**
	 * Delivery fee string from the server. "" or "0" is shown as ￥0.00, and saveData sends it
	 * unchanged.
	 */
	private String doorFee = "0";// 门店快送的运费

	/**
	 * The call order below is required. initData sets type/index, which the next three steps read.
	 * initView finds the views that drawView, setLinstener and getData use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires a window feature to be requested before setContentView installs the
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_doororderdetial);
		StatusBarUtil.setStatusBarColors(this,
				getResources().getColor(R.color.test));
		instance = this;

		initData();
		initBar();
		initView();
		drawView();
		setLinstener();
		getData();
	}

	/**
	 * 
	 * <p>
	 * Method name: initData
	 * </p>
	 * <p>
	 * Description: 初始数据
	 * </p>
	 */
	private void initData() {
		// Bundle.getInt returns 0 for an absent key, so extras without "type" fall into the pay
		// flow (type 0).
		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type");
			index = getIntent().getExtras().getInt("index");
			if (type == 0 || type == 6) {
				json = getIntent().getExtras().getString("json");
			}
			if (type == 1) {
				orderID = getIntent().getExtras().getString("orderId");
			}
			if (type == 2) {
				orderID = getIntent().getExtras().getString("orderId");
			}
		}
		// 通过链接唤起时从 Uri 读取订单号和订单状态
		if (null != getIntent()) {
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				// A deep link overrides anything read from the extras. getQueryParameter yields
				// null when "order" is absent, so orderID can become null here.
				orderID = uri.getQueryParameter("order");
				String orderstatus = uri.getQueryParameter("orderstatus");
				if (null != orderstatus && !orderstatus.equals("")) {
					// Integer.parseInt is not guarded. A non-numeric "orderstatus" throws during
					// onCreate.
					index = Integer.parseInt(orderstatus);
				}

				// Any Uri forces type 1, so deep-linked orders are always fetched from the server
				// instead of parsed from "json".
				type = 1;
			}

		}

	}

	/**
	 * 
	 * <p>
	 * Method name: initBar
	 * </p>
	 * <p>
	 * Description: 标题栏
	 * </p>
	 */
	private void initBar() {

		// Also called again from onActivityResult after index changes. It re-finds the bar views,
		// re-binds the listeners and recomputes the button visibility from the new index.
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);

		// 判断是否为下单后状态
		if (type == 0 || type == 6) {
			topTitle.setText("支付");
		} else {
			switch (index) {
			case 1:
				topTitle.setText("待付款");
				break;
			case 2:
				topTitle.setText("待收货");
				break;
			case 3:
				topTitle.setText("已取消");
				break;
			case 4:
				topTitle.setText("待评价");
				break;
			case 5:
				topTitle.setText("退款");
				break;
			case 6:
				topTitle.setText("已完成");
				break;
			case 7:
				topTitle.setText("售后");
				break;
			case 8:
				topTitle.setText("已放弃");
				break;
			}
			// Runs after the switch, so every non-pay entry ends up titled 订单详情 whatever status
			// the switch matched.
			topTitle.setText("订单详情");
		}

		LinearLayout back = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);

		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		// 返回按钮文字
		if (type == 0 || type == 6) {
			backTV.setText("购物车");
		} else if (type == 1) {
			backTV.setText("订单列表");
		}
		// This runs last, so the back label ends up empty on every entry path.
		backTV.setText("");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteLayout = (LinearLayout) top
				.findViewById(R.id.top_right_layout);
		rightTxt = (TextView) top
				.findViewById(R.id.top_right_txt);
		rightTxt.setText("退款");
		delete = (Button) top.findViewById(R.id.btn_add);
		// 可删除的状态
		if (type == 1
				&& (index == 1 || index == 3 || index == 4 || index == 5
						|| index == 6 || index == 8 || index == 10 || index == 11)) {
			// The delete or cancel button appears only for type 1 with index 1, 3, 4, 5, 6, 8, 10
			// or 11. All other cases hide both right-hand controls before the index 2/12 check
			// below.
			delete.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
		} else {
			delete.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
		}
		// Index 2 or 12 shows the 退款 control whatever the type. For index 12, getListData later
		// hides it again when cancelStatus is "0".
		if (index == 2 || index == 12) {// 待收货显示退款按钮
			deleteLayout.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			rightTxt.setVisibility(View.VISIBLE);
		}

		delete.setBackgroundResource(R.drawable.top_delete_bg);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the network before any dialog opens, so an offline tap only shows a
				// toast.
				if (!ToolUtil.judgeNet(DoorOrderDetailActivity.this)) {
					Toast.makeText(DoorOrderDetailActivity.this,
							"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				// 取消订单
				if (type == 1 && index == 1) {
					// An unpaid order (type 1, index 1) is cancelled; any other deletable state is
					// deleted. showDeleteDialog's confirm button repeats this same test to choose
					// cancelOrder or deleteOrder.
					showDeleteDialog("好货不等人！确认取消订单？");
				} else {
					showDeleteDialog("确认删除订单记录？");
				}
			}
		});
		deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtil.judgeNet(DoorOrderDetailActivity.this)) {
					Toast.makeText(DoorOrderDetailActivity.this,
							"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				// 取消订单
				if (cancelStatus.equals("0")) {
					// 不可退款
					showMsgNoBackDialog("抱歉，只能在截单前取消订单");
				} else {
					// Only reached when cancelStatus is not "0". The confirm dialog then calls
					// cancelOrderRefund.
					showBackDialog();
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called first, and super.onKeyDown still runs, so no result is set for the
		// caller on back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setData() {

	}

	/**
	 * 
	 * <p>
	 * Method name: initView
	 * </p>
	 * <p>
	 * Description: 控件初始化
	 * </p>
	 */
	private void initView() {
		// Besides finding views, this builds the list header and the footer of totals, creates the
		// adapter and, for unpaid existing orders, starts the countdown.
		tipLayout = (LinearLayout) findViewById(R.id.orderdetail_top_tip_layout);
		tipDelIV = (ImageView) findViewById(R.id.orderdetail_top_del_image);

		scrollView = (ScrollView) findViewById(R.id.orderdetial_scroll);
		orderLayout = (LinearLayout) findViewById(R.id.orderdetial_order_layout);
		orderTypeTV = (TextView) findViewById(R.id.orderdetial_type);
		orderTV = (TextView) findViewById(R.id.orderdetial_order);
		// orderID may still be empty or null here for the pay flow. getListData sets this text
		// again once the detail arrives.
		orderTV.setText(orderID);
		// Long-pressing the order number opens the single-item menu from onCreateContextMenu,
		// which copies the number.
		registerForContextMenu(orderTV);
		dateTV = (TextView) findViewById(R.id.orderdetial_date);

		// 门店快送订单
		addressLayout = (LinearLayout) findViewById(R.id.orderdetial_address_layout);
		clickLayout = (LinearLayout) findViewById(R.id.orderdetial_address_click);
		nameTV = (TextView) findViewById(R.id.orderdetial_address_name);
		shopNameTV = (TextView) findViewById(R.id.orderdetial_address_shop);
		addressTV = (TextView) findViewById(R.id.orderdetial_address);
		defaultTV = (TextView) findViewById(R.id.orderdetial_address_default);
		addressMoreIV = (ImageView) findViewById(R.id.orderdetial_address_more);
		storeTV = (TextView) findViewById(R.id.orderdetial_address_store);

		pickupLayout = (LinearLayout) findViewById(R.id.orderdetial_pickuptype_layout);
		pickupItemLayout = (LinearLayout) findViewById(R.id.orderdetial_pickuptype_item_layout);
		pickupTV = (TextView) findViewById(R.id.orderdetial_pickuptype);
		pickupItemOneTV = (TextView) findViewById(R.id.orderdetial_pickuptype_item_one);
		pickupItemTwoTV = (TextView) findViewById(R.id.orderdetial_pickuptype_item_two);

		iswillingLayout = (LinearLayout) findViewById(R.id.orderdetial_iswilling_layout);
		iswillingItemLayout = (LinearLayout) findViewById(R.id.orderdetial_iswilling_item_layout);
		iswillingTV = (TextView) findViewById(R.id.orderdetial_iswilling);
		iswillingItemOneTV = (TextView) findViewById(R.id.orderdetial_iswilling_item_one);
		iswillingItemTwoTV = (TextView) findViewById(R.id.orderdetial_iswilling_item_two);

		timeLayout = (LinearLayout) findViewById(R.id.orderdetial_time_layout);
		timeTV = (TextView) findViewById(R.id.orderdetial_time);
		timeMoreIV = (ImageView) findViewById(R.id.orderdetial_time_more);

		couponLayout = (LinearLayout) findViewById(R.id.orderdetial_coupon_layout);
		couponTV = (TextView) findViewById(R.id.orderdetial_coupon);
		coupon = (TextView) findViewById(R.id.tv_orderdetial_coupon);
		couponMoreIV = (ImageView) findViewById(R.id.orderdetial_coupon_more);

		payMethodLayout = (LinearLayout) findViewById(R.id.orderdetial_paymethod_layout);
		payMethodTV = (TextView) findViewById(R.id.orderdetial_paymethod);

		serviceTV = (TextView) findViewById(R.id.orderdetail_service);
		secondsLayout = (LinearLayout) findViewById(R.id.orderdetial_seconds_layout);
		moneyTV = (TextView) findViewById(R.id.orderdetial_money);
		oprationTV = (TextView) findViewById(R.id.orderdetial_opration);
		bottomLayout = (LinearLayout) findViewById(R.id.orderdetial_opration_bottom_layout);
		secondsTV = (TextView) findViewById(R.id.orderdetial_seconds);
		okIV = (ImageView) findViewById(R.id.orderdetial_ok);

		listView = (CommonListView) findViewById(R.id.orderdetial_list);
		listView.setFocusable(false);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.list_head_item_orderdetial, null);
		// The header must be added before setAdapter, as the footer is below.
		listView.addHeaderView(headView);

		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.list_bottom_item_orderdetial, null);
		// These totals views live in the inflated footer, not in the activity layout, so they must
		// be found through bottomView.
		bsumTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_sum);
		bpayTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_pay);
		bbalanceTV = (TextView) bottomView
				.findViewById(R.id.list_bottom_item_balance);
		bcouponTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_quan);
		// The footer coupon line starts as "-" (the initial couponValue) until a coupon is loaded
		// or picked.
		bcouponTV.setText(couponValue);
		bbalanceTV.setText("-");

		refundTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_refund);
		refundLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_refund_layout);
		detailaLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_detail_layout);
		persumLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_persum_line_layout);
		refundsumLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_refund_line_layout);
		persumTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_persummoney);
		bperpayTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_permoney);
		bpayLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_pay_layout);
		bperpayLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_per_layout);
		doorFeeLayout = (LinearLayout) bottomView
				.findViewById(R.id.list_bottom_item_doorfee_line_layout);
		doorFeeTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_doorFee);
		doorDesTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_doorDes);

		doorFeeLayout.setVisibility(View.VISIBLE);
		listView.addFooterView(bottomView);

		// The adapter first holds the still-empty arrayList. getData or getListData later hands it
		// the parsed list.
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);

		if (type == 0 || type == 6) { // 隐藏
			secondsLayout.setVisibility(View.GONE);

		} else if (type == 1 && index == 1) {
			// Only unpaid existing orders show and run the countdown. The pay flow hides it, so
			// canPay stays true there.
			secondsLayout.setVisibility(View.VISIBLE);
			startTime();
		} else {
			secondsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * <p>
	 * Method name: startTime
	 * </p>
	 * <p>
	 * Description: 待付款的时间
	 * </p>
	 */
	private void startTime() {
		// Timer runs the task on its own background thread every 1000 ms with no initial delay.
		// onDestroy cancels both task and timer.
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				// The decrement happens before the check. The first tick, at time zero, therefore
				// reports 1199 from the default, and the value keeps going negative after expiry.
				seconds = seconds - 1;
				if (seconds > 0) {
					canPay = true;
					// The view update is handed to myHandler because views may only be touched on
					// the UI thread. arg1 carries the remaining seconds, and 0 means expired.
					// After expiry each tick sends 0 again until the timer is cancelled.
					Message message = new Message();
					message.arg1 = seconds;
					myHandler.sendMessage(message);
				} else {
					canPay = false;
					Message message = new Message();
					message.arg1 = 0;
					myHandler.sendMessage(message);
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 
	 * <p>
	 * Method name: drawView
	 * </p>
	 * <p>
	 * Description: 页面显示
	 * </p>
	 */
	private void drawView() {
		// Pay flow: it hides the order-number row and status stamp, shows only the prepayment line
		// in the footer, and colours the time text as selectable.
		if (type == 0 || type == 6) {
			orderLayout.setVisibility(View.GONE);
			okIV.setVisibility(View.GONE);
			detailaLayout.setVisibility(View.GONE);
			serviceTV.setVisibility(View.GONE);
			bpayLayout.setVisibility(View.GONE);
			bperpayLayout.setVisibility(View.VISIBLE);

			persumLayout.setVisibility(View.GONE);
			refundsumLayout.setVisibility(View.GONE);
			timeTV.setTextColor(getResources().getColor(R.color.time_selected));
		} else {
			// Existing orders first get a read-only baseline with address, time and coupon rows
			// disabled and their arrows hidden. The independent if blocks below then apply
			// per-status overrides.
			tipLayout.setVisibility(View.VISIBLE);
			addressMoreIV.setVisibility(View.GONE);
			timeMoreIV.setVisibility(View.GONE);
			couponMoreIV.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			okIV.setVisibility(View.GONE);
			orderTypeTV.setVisibility(View.GONE);
			// These disabled layouts match the type 1 guards in setLinstener that show "contact
			// customer service" toasts.
			timeLayout.setEnabled(false);
			couponLayout.setEnabled(false);
			addressLayout.setEnabled(false);
			detailaLayout.setVisibility(View.GONE);
			serviceTV.setVisibility(View.GONE);

			persumLayout.setVisibility(View.GONE);
			refundsumLayout.setVisibility(View.GONE);
			bperpayLayout.setVisibility(View.VISIBLE);
			bpayLayout.setVisibility(View.GONE);
			// Each block tests type and index on its own. A type 2 order changes only when index
			// is 2, and any other type 2 index keeps the baseline.
			if (type == 1 && index == 1) {
				orderTypeTV.setText("待付款");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 2) {
				moneyTV.setText(" ");
				oprationTV.setText("去取货");
				orderTypeTV.setText("待取货");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);

				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 2 && index == 2) {
				moneyTV.setText(" ");
				oprationTV.setText("去取货");
				orderTypeTV.setText("待取货");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);

				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 3) {
				moneyTV.setText(" ");
				oprationTV.setText("已取消");
				oprationTV.setVisibility(View.GONE);
				orderTypeTV.setText("已取消");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);

				// A cancelled order keeps the bottom bar visible, hides the action button and
				// shows the cancel stamp image.
				bottomLayout.setVisibility(View.VISIBLE);
				okIV.setVisibility(View.VISIBLE);
				okIV.setBackgroundResource(R.drawable.orderdetial_cancel_bg);

				bpayLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 4) {
				moneyTV.setText(" ");
				orderTypeTV.setText("待评价");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("去评价");
				okIV.setVisibility(View.GONE);
				detailaLayout.setVisibility(View.GONE);
				serviceTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 5) {
				moneyTV.setText(" ");
				orderTypeTV.setText("退款售后");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 6) {
				orderTypeTV.setText("已完成");
				oprationTV.setBackgroundResource(R.drawable.orderlist_stroke_green_style);
				oprationTV.setTextColor(getResources().getColor(R.color.test));
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("查看评价");
				okIV.setVisibility(View.GONE);
				detailaLayout.setVisibility(View.GONE);
				serviceTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 7) {
				orderTypeTV.setText("退款中");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 8) {
				moneyTV.setText(" ");
				orderTypeTV.setText("已退款");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 9) {
				orderTypeTV.setText("处理中");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 10) {
				orderTypeTV.setText("已处理");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			// A given-up order shows the give-up stamp; its action button is hidden.
			if (type == 1 && index == 11) {
				tipLayout.setVisibility(View.VISIBLE);
				orderTypeTV.setText("已放弃");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.VISIBLE);
				okIV.setBackgroundResource(R.drawable.orderdetial_giveup_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1 && index == 12) {
				tipLayout.setVisibility(View.VISIBLE);
				orderTypeTV.setText("待收货");
				orderTypeTV
						.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.GONE);
				serviceTV.setVisibility(View.GONE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A Handler created without a Looper argument binds to the thread that builds it. This field
	 * initializer runs while the activity is constructed on the main thread, so handleMessage runs
	 * there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				secondsTV.setText("订单已失效");
			} else {
				// arg1 is an int, so arg1 * 1000 is int arithmetic. For example, 125 seconds gives
				// 125000 ms and is shown as 02:05 followed by the expiry suffix.
				Date date = new Date(msg.arg1 * 1000);
				secondsTV.setText(dateFormat.format(date) + "后订单失效");
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 
	 * <p>
	 * Method name: setLinstener
	 * </p>
	 * <p>
	 * Description: 事件
	 * </p>
	 */
	private void setLinstener() {
		// Closing the tip banner only hides it for this screen instance; drawView shows it again
		// when it reruns for existing orders.
		tipDelIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});

		// 收货地址
		addressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DoorOrderDetailActivity.this,
						SelectAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("doorId", doorId);
				intent.putExtras(bundle);
				// Request code 0 is answered in onActivityResult only when resultCode is 1. That
				// branch updates doorId, name, phone and address.
				startActivityForResult(intent, 0);
			}
		});

		pickupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Existing orders (type 1) cannot change the pick-up method here. For new orders
				// the tap toggles the choice list.
				if (type == 1) {
					Toast.makeText(DoorOrderDetailActivity.this, "请联系客服更改信息！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (pickupItemLayout.getVisibility() == View.GONE) {
						pickupItemLayout.setVisibility(View.VISIBLE);
					} else {
						pickupItemLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		pickupItemOneTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupTV.setText("自行提货");
				pickupItemLayout.setVisibility(View.GONE);
				// Choosing self pick-up reveals the phone-contact willingness row, and choosing a
				// proxy hides it. Both choices only change on-screen text.
				iswillingLayout.setVisibility(View.VISIBLE);
			}
		});
		pickupItemTwoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupTV.setText("找人代提");
				pickupItemLayout.setVisibility(View.GONE);
				iswillingLayout.setVisibility(View.GONE);
			}
		});

		iswillingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Toast.makeText(DoorOrderDetailActivity.this, "请联系客服更改信息！",
							Toast.LENGTH_SHORT).show();
				} else {
					if (iswillingItemLayout.getVisibility() == View.GONE) {
						iswillingItemLayout.setVisibility(View.VISIBLE);
					} else {
						iswillingItemLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		iswillingItemOneTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iswillingTV.setText("愿意");
				iswillingItemLayout.setVisibility(View.GONE);
			}
		});
		iswillingItemTwoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iswillingTV.setText("不愿意");
				iswillingItemLayout.setVisibility(View.GONE);
			}
		});

		// 取货时间
		timeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Toast.makeText(DoorOrderDetailActivity.this, "请联系客服更改信息！",
							Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent();
					intent.setClass(DoorOrderDetailActivity.this,
							SelectTimeActivity.class);
					Bundle bundle = new Bundle();
					// The picker receives the current slot text and "2" as its type. Its result
					// (request 1, result 1) sets timeTV and timeID.
					bundle.putString("time", timeTV.getText().toString().trim());
					bundle.putString("type", "2");
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		});

		// 优惠券
		couponLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					Toast.makeText(DoorOrderDetailActivity.this, "请联系客服更改信息！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(DoorOrderDetailActivity.this,
							SelectCouponActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("couponID", couponID);
					// couponMoney must be numeric here, or parseDouble throws on the click.
					bundle.putString("money", Double.parseDouble(couponMoney)
							+ "");
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			}
		});

		oprationTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay flow guards, in order: network, address chosen, time slot chosen, countdown
				// not expired, then a fast-double-click filter. Any failure returns before
				// saveData.
				if (type == 0 || type == 6) {

					if (!ToolUtil.judgeNet(DoorOrderDetailActivity.this)) {
						Toast.makeText(DoorOrderDetailActivity.this,
								"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}

					// nameTV holds doorName, a space and doorPhone. After trim it is empty only
					// when both parts are empty.
					if ("".equals(nameTV.getText().toString().trim())) {
						Toast.makeText(DoorOrderDetailActivity.this, "请选择收货地址",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (timeID.equals("")) {
						Toast.makeText(DoorOrderDetailActivity.this,
								"请选择取货时间段", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!canPay) {
						Toast.makeText(
								DoorOrderDetailActivity.this,
								"抱歉，该订单因为20分钟内没有完成付款，已自动取消",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// ToolUtil.isFastDoubleClick filters rapid repeat taps; saveData's canGo flag
					// also blocks a second request while one is in flight.
					if (ToolUtil.isFastDoubleClick()) {
						return;
					}
					saveData();
				}

				// 待付款订单提交
				if ((type == 1 && index == 1)) {
					// Unpaid existing orders go through the same guard chain. Their timeID is "-2"
					// from getListData, so the time-slot check passes once the detail has loaded.
					if (!ToolUtil.judgeNet(DoorOrderDetailActivity.this)) {
						Toast.makeText(DoorOrderDetailActivity.this,
								"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}

					if ("".equals(nameTV.getText().toString().trim())) {
						Toast.makeText(DoorOrderDetailActivity.this, "请选择收货地址",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (timeID.equals("")) {
						Toast.makeText(DoorOrderDetailActivity.this,
								"请选择取货时间段", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!canPay) {
						Toast.makeText(
								DoorOrderDetailActivity.this,
								"抱歉，该订单因为20分钟内没有完成付款，已自动取消",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (ToolUtil.isFastDoubleClick()) {
						return;
					}
					saveData();
				}
				// 去评价
				if (type == 1 && index == 4) {
					// Request code 3 leads to onActivityResult. Result 1 or 3 moves this screen to
					// index 6 and redraws it.
					Intent intent = new Intent();
					intent.setClass(DoorOrderDetailActivity.this,
							EvaluateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderID", orderID);
					bundle.putString("type", "2");
					intent.putExtras(bundle);
					startActivityForResult(intent, 3);
				}
				// 已退货
				if (type == 1 && index == 5) {
				}
				// 查看评价
				if (type == 1 && index == 6) {
					// 需要时通知服务器评价已读
					if (C.EVALUATE_READED_STATU == 1) {
						// getRead runs asynchronously, so the evaluation detail screen opens
						// without waiting for its reply.
						getRead(orderID);
					}

					Intent intent2 = new Intent();
					intent2.setClass(DoorOrderDetailActivity.this,
							EvaluateDetailActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("orderID", orderID);
					bundle2.putString("orderType", "2");
					bundle2.putString("Type", "2");
					intent2.putExtras(bundle2);
					// Request code 1 is shared with the time picker. onActivityResult separates
					// them by resultCode: 1 means a time was picked and 10 means a reply from the
					// evaluation detail.
					startActivityForResult(intent2, 1);
				}
				// 待取货
				if (type == 1 && index == 2) {
					// When the order's store differs from the shop saved in ToolSharePerference,
					// the user is asked to switch shops instead of opening pick-up.
					if (!shopId.equals(ToolSharePerference.getStringData(
							DoorOrderDetailActivity.this,
							C.fileconfig, C.ShopID))) {
						showShopDialog(storeName, shopId);
						return;
					}

					// Cached bitmaps are cleared before MainActivity is brought back with
					// CLEAR_TOP. It is opened at index 3 with this order number, and this screen
					// finishes.
					MyBaseApplication.appFDL.clearBitmapAll(); // 内存清理

					Intent intent = new Intent();
					intent.setClass(DoorOrderDetailActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putInt("index", 3);
					bundle.putInt("type", 1);
					bundle.putString("orderID", orderID);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				if (type == 2 && index == 2) {
					// Type 2 pick-up orders simply close this screen.
					finish();
				}
			}
		});

		// 退款详情
		detailaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The receiving screen gets the displayed texts, including the ￥ sign and
				// formatting, not raw numbers.
				Intent intent = new Intent(DoorOrderDetailActivity.this,
						OrderMoneyDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", orderID);
				bundle.putString("sum", bsumTV.getText().toString());
				bundle.putString("coupon", bcouponTV.getText().toString());
				bundle.putString("balance", bbalanceTV.getText().toString());
				bundle.putString("fund", refundTV.getText().toString());
				bundle.putString("price", bpayTV.getText().toString());
				bundle.putString("permoney", bperpayTV.getText().toString());
				bundle.putString("persummoney", persumTV.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		serviceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 4 with result 1 sets result 1 for the caller and redraws this
				// screen as index 9.
				Intent intent = new Intent(DoorOrderDetailActivity.this,
						AddServiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", orderID);
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Method name: showDialog
	 * </p>
	 * <p>
	 * Description: 切换到该门店
	 * </p>
	 */
	private void showShopDialog(String shopName, String shopId) {
		// The shop dialog is not cancelable by touching outside. Only the two buttons close it,
		// and "是" switches the stored shop.
		final String shopname = shopName;
		final String shopid = shopId;
		final Dialog mDialog = new Dialog(DoorOrderDetailActivity.this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.cancel_order_dialog_item, null);

		TextView cancelTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_cancel);
		TextView okTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_ok);

		TextView titleTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_title);
		TextView contentTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_content);

		titleTV.setText("温馨提示");
		contentTV.setText("是否需要切换到门店[" + shopname + "]去取菜");

		okTV.setText("是");
		cancelTV.setText("否");

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);// 点外部不能消失
		mDialog.getWindow().setGravity(Gravity.CENTER); // 设置显示的位置
		mDialog.show();

		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				// The saved shop id and name are written before navigating, so MainActivity reads
				// the new shop when it is brought to the front at index 0.
				ToolSharePerference.putStringData(
						DoorOrderDetailActivity.this, C.fileconfig,
						C.ShopID, shopid);
				ToolSharePerference.putStringData(
						DoorOrderDetailActivity.this, C.fileconfig,
						C.ShopName, shopname);

				// 跳到首页
				Intent intent2 = new Intent();
				intent2.setClass(DoorOrderDetailActivity.this,
						MainActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("index", 0);
				bundle2.putInt("type", 1);
				intent2.putExtras(bundle2);
				startActivity(intent2);

				finish();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Method name: getData
	 * </p>
	 * <p>
	 * Description: 通过页面传来的数据显示
	 * </p>
	 */
	private void getData() {
		// Only the pay flow parses locally; every other type fetches the order from the server in
		// getListData.
		if (type == 0 || type == 6) {
			// getString on the extras yields null when "json" was absent, and this branch then
			// shows the access-error toast.
			if (json != null) {
				ViewUtil.showLog(json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getString("result").equals("success")) {
						// Each field re-parses the "data" string into a new JSONObject. Any
						// missing key throws JSONException into the catch below, and every field
						// after it stays unset.
						shopId = new JSONObject(jsonObject.getString("data"))
								.getString("storeId");
						nameStr = new JSONObject(jsonObject.getString("data"))
								.getString("customName");
						storeName = new JSONObject(jsonObject
								.getString("data")).getString("storeName");
						addressStr = new JSONObject(jsonObject
								.getString("data")).getString("address");
						// The value is discarded, but the lookup still throws when "isDefault" is
						// absent, which aborts the rest of the parsing.
						new JSONObject(jsonObject
								.getString("data")).getString("isDefault");

						dateTV.setText(new JSONObject(jsonObject
								.getString("data"))
								.getString("expectedDeliveryTime"));
						// This changes the countdown value, but the pay flow never starts the
						// Timer, so it is not shown here.
						seconds = new JSONObject(jsonObject.getString("data"))
								.getInt("remainderSecond");

						storeTV.setText(storeName); // 取货门店显示
						doorFee = new JSONObject(jsonObject.getString("data"))
								.getString("doorFee");
						doorId = new JSONObject(jsonObject.getString("data"))
								.getString("doorId");

						// Shown as "name phone". An empty doorName makes the address prompt
						// visible below.
						nameTV.setText(new JSONObject(jsonObject
								.getString("data")).getString("doorName")
								+ " "
								+ new JSONObject(jsonObject.getString("data"))
										.getString("doorPhone"));
						addressTV.setText(new JSONObject(jsonObject
								.getString("data")).getString("doorAddress"));

						doorDesTV.setText("+运费");
						// The fee label becomes "+运费" or, with a description, "+运费(desc)".
						if (!"".equals(new JSONObject(jsonObject
								.getString("data")).getString("doorDes"))) {
							doorDesTV
									.append("("
											+ new JSONObject(jsonObject
													.getString("data"))
													.getString("doorDes") + ")");
						}
						// A non-zero fee is formatted to two decimals, so "8.5" shows as ￥8.50. A
						// non-numeric value throws and aborts the rest of the parsing.
						if ("".equals(doorFee) || "0".equals(doorFee)) {
							doorFeeTV.setText("￥0.00");
						} else {
							DecimalFormat df1 = new DecimalFormat("##0.00");
							doorFeeTV.setText("￥"
									+ df1.format(Double.valueOf(doorFee)));
						}

						// The "tap to choose address" prompt appears only when the server sent no
						// delivery name.
						if ("".equals(new JSONObject(jsonObject
								.getString("data")).getString("doorName"))) {
							clickLayout.setVisibility(View.VISIBLE);
						} else {
							clickLayout.setVisibility(View.GONE);
						}

						// "1" shows the "coupon available" hint next to the coupon row.
						if (new JSONObject(jsonObject.getString("data"))
								.getString("hasCoupon").equals("1")) {
							coupon.setVisibility(View.VISIBLE);
						} else {
							coupon.setVisibility(View.GONE);
						}

						couponID = new JSONObject(jsonObject.getString("data"))
								.getString("couponId");

						Type listType = new TypeToken<ArrayList<FoodPaperEntity>>() {
						}.getType();
						Gson gson = new Gson();
						// Gson maps "productList" into FoodPaperEntity objects. The adapter then
						// shows each item's product name, quantity and price.
						arrayList = gson.fromJson(
								new JSONObject(jsonObject.getString("data"))
										.getString("productList"), listType);
						adapter.setListData(arrayList);

						// 计算总价
						money = new JSONObject(jsonObject.getString("data"))
								.getString("actualPrice");
						// totalPrice is kept as couponMoney for the coupon picker and shown as the
						// goods total below.
						couponMoney = new JSONObject(jsonObject
								.getString("data"))
								.getString("totalPrice");
						balance = new JSONObject(jsonObject.getString("data"))
								.getString("balance");
						// The returned value is not stored, so this line changes nothing on
						// screen.
						ToolUtil.add(Double.valueOf(money),
								ToolUtil.mul(Double.valueOf(balance), -1));

						// The bottom bar shows actualPrice as the prepayment, for example "12.3"
						// as 预付款：￥12.30.
						moneyTV.setText("预付款：￥"
								+ new DecimalFormat("##0.00")
										.format(Double
												.valueOf(new JSONObject(
														jsonObject
																.getString("data"))
														.getString("actualPrice"))));

						bperpayTV.setText("￥"
								+ new DecimalFormat("##0.00")
										.format(Double
												.valueOf(new JSONObject(
														jsonObject
																.getString("data"))
														.getString("actualPrice"))));
						bsumTV.setText("￥"
								+ new DecimalFormat("##0.00")
										.format(Double
												.valueOf(new JSONObject(
														jsonObject
																.getString("data"))
														.getString("totalPrice"))));
						bbalanceTV.setText("￥"
								+ new DecimalFormat("##0.00")
										.format(Double
												.valueOf(new JSONObject(
														jsonObject
																.getString("data"))
														.getString("balance"))));
					} else {
						Toast.makeText(DoorOrderDetailActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception ex) {
					// Parse failures are only printed, leaving the screen partly filled.
					ex.printStackTrace();
				}
			} else {
				MyToast.showToastOffNet(DoorOrderDetailActivity.this,
						getResources().getString(R.string.error_visit),
						Toast.LENGTH_SHORT);
			}
		} else {
			getListData(orderID);
		}
	}

	/**
	 * 
	 * <p>
	 * Method name: onActivityResult
	 * </p>
	 * <p>
	 * Description: 界面返回处理
	 * </p>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch assumes data and its extras are non-null whenever the matching resultCode
		// comes back.
		if (requestCode == 0 && resultCode == 1) {
			doorId = data.getExtras().getString("doorId");
			storeTV.setText(data.getExtras().getString("shop"));
			nameTV.setText(data.getExtras().getString("name") + " "
					+ data.getExtras().getString("phone"));
			// The address is shown as city + area + "（小区）" + street address with no separators.
			addressTV.setText(data.getExtras().getString("city")
					+ data.getExtras().getString("area") + "（小区）"
					+ data.getExtras().getString("address"));
			clickLayout.setVisibility(View.GONE);
		}
		if (requestCode == 1 && resultCode == 1) {
			timeTV.setText(data.getExtras().getString("time"));
			timeTV.setTextColor(getResources().getColor(
					R.color.orderdetail_time_color));
			// A picked slot id replaces "" or "-2", which clears the time-slot guard on submit.
			timeID = data.getExtras().getString("id");
		}
		if (requestCode == 2 && resultCode == 1) {
			// A picked coupon hides the "available" hint and shows "减X元" in the row and "-￥X" in
			// the footer.
			couponID = data.getExtras().getString("id");
			couponValue = data.getExtras().getString("value");
			coupon.setVisibility(View.GONE);
			couponTV.setText("减"
					+ new DecimalFormat("##0.00").format(Double
							.valueOf(couponValue)) + "元");
			bcouponTV.setText("-￥"
					+ new DecimalFormat("##0.00").format(Double
							.valueOf(couponValue)));
			// countData runs here and again for bperpayTV. Each call also rewrites countbalance,
			// which the balance line below then shows.
			moneyTV.setText("预付款：￥"
					+ new DecimalFormat("##0.00").format(Double
							.parseDouble(countData(couponValue))));
			bperpayTV.setText("￥"
					+ new DecimalFormat("##0.00").format(Double
							.parseDouble(countData(couponValue) + "")));
			// countbalance was set by the countData calls just above. It is the stored-value
			// deduction after the coupon.
			bbalanceTV.setText("￥"
					+ new DecimalFormat("##0.00").format(Double
							.parseDouble(countbalance + "")));
		}
		// When the request code equals C.ResultCode and result is 1, the data is reloaded the same
		// way as on create.
		if (requestCode == C.ResultCode && resultCode == 1) {
			getData();
		}
		// After an evaluation is submitted, the screen is redrawn as completed (index 6). initBar
		// and drawView rerun with the new index.
		if (requestCode == 3 && resultCode == 1) {
			index = 6;
			initBar();
			drawView();

			if (isShowDetail.equals("0")) {
				detailaLayout.setVisibility(View.GONE);
			} else {
				detailaLayout.setVisibility(View.GONE);
			}
		}
		// Result 3 does the same redraw and also sets result 1 for the caller.
		if (requestCode == 3 && resultCode == 3) {
			Intent intent = new Intent();
			setResult(1, intent);

			index = 6;
			initBar();
			drawView();

			if (isShowDetail.equals("0")) {
				detailaLayout.setVisibility(View.GONE);
			} else {
				detailaLayout.setVisibility(View.GONE);
			}
		}
		// A reply from the evaluation detail only sets result 1 for whoever opened this screen.
		if (requestCode == 1 && resultCode == 10) {
			Intent intent = new Intent();
			setResult(1, intent);
		}
		// After an after-sale request the screen becomes index 9 and tells the caller to refresh.
		if (requestCode == 4 && resultCode == 1) {
			Intent intent = new Intent();
			setResult(1, intent);
			index = 9;
			initBar();
			drawView();

			if (isShowDetail.equals("0")) {
				detailaLayout.setVisibility(View.GONE);
			} else {
				detailaLayout.setVisibility(View.GONE);
			}
		}
		// Only type 6 starts SurePayActivity for this result (request 5). A successful payment
		// closes this screen with result 1.
		if (requestCode == 5 && resultCode == 1) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 计算价格
	private String countData(String value) {
		// Computes the amount still to pay after a coupon, treating money as actualPrice and
		// balance as stored value. It also updates countbalance. With ToolUtil.add and mul as sum
		// and product: money 30, balance 10, coupon 5 gives 40, then 35, then 25, so it returns
		// "25.0" and countbalance stays "10". With money 3, balance 10, coupon 5 it gives 13, then
		// 8, then -2, so it returns "0" and countbalance becomes "8.0". With money 0, balance 2,
		// coupon 5 it gives -3, so both become "0".
		if (value.equals("-") || value.equals("")) {
			value = money;
		} else {
			// countbalance starts each coupon computation equal to the full balance and is lowered
			// below only when the coupon eats into it.
			countbalance = balance;

			double sjmoney = ToolUtil.add(Double.parseDouble(money),
					Double.parseDouble(balance));
			double yhmoeny = ToolUtil.add(sjmoney,
					ToolUtil.mul(-1.0, Double.parseDouble(value)));

			// The coupon covers both cash and stored value, so nothing is paid and no stored value
			// is used.
			if (yhmoeny <= 0) {
				countbalance = "0";
				value = "0";
			} else if (yhmoeny > 0) {
				double bmoney = ToolUtil.add(yhmoeny,
						ToolUtil.mul(-1.0, Double.parseDouble(balance)));
				if (bmoney > 0) {
					// String concatenation of a double yields its Double form, for example "25.0".
					// saveData sends that text as actualPrice.
					value = bmoney + "";
				} else if (bmoney <= 0) {
					// The coupon leaves less than the stored balance, so the remainder yhmoeny is
					// taken from stored value and cash due is zero.
					countbalance = ToolUtil
							.add(yhmoeny, ToolUtil.mul(-1.0, 0)) + "";
					value = "0";
				} else {
					value = "0";
				}
			} else {
				value = "0";
			}
		}
		return value;
	}

	/**
	 * 
	 * <p>
	 * Method name: showBackDialog
	 * </p>
	 * <p>
	 * Description: 退货前提示
	 * </p>
	 */
	private void showBackDialog() {
		// The confirm-refund dialog can only be closed by its buttons, not by touching outside.
		final Dialog mDialog = new Dialog(DoorOrderDetailActivity.this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.cancel_order_dialog_item, null);

		TextView titleTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_title);
		TextView contentTV = (TextView) mDialogContentView
				.findViewById(R.id.cancel_dialog_item_content);
		TextView cancelTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_cancel);
		TextView okTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_ok);

		titleTV.setText("确认取消订单？");
		contentTV
				.setText("好货不等人！确认取消订单？\n （只可在当日截单前取消当日订单）");

		cancelTV.setTextColor(getResources().getColor(
				R.color.refund_ok_color));
		// The button texts are swapped against their view ids. cancelTV carries "确认取消" and
		// triggers the refund, while okTV, "容我三思", only dismisses.
		cancelTV.setText("确认取消");
		okTV.setText("容我三思");
		okTV.setTextColor(getResources().getColor(
				R.color.refund_cancel_color));

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);// 点外部不能消失
		mDialog.getWindow().setGravity(Gravity.CENTER); // 设置显示的位置
		mDialog.show();

		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				// The dialog is dismissed first, then the refund request starts. Its reply is
				// shown through showMsgDialog, which closes this screen.
				cancelOrderRefund(orderID);
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Method name: showDeleteDialog
	 * </p>
	 * <p>
	 * Description: 删除订单
	 * </p>
	 *
	 * @param msg
	 */
	private void showDeleteDialog(String msg) {
		// The bottom-sheet layout is reused: cameraTV serves as the message line, photoTV as the
		// red confirm button and cancelTV as dismiss.
		final Dialog mDialog = new Dialog(DoorOrderDetailActivity.this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.common_camera_dialog_item, null);

		TextView cameraTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_camera);
		TextView photoTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_photo);
		TextView cancelTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_cancel);

		cameraTV.setText(msg);
		cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		photoTV.setText("确定");
		photoTV.setTextColor(getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);// 点外部不能消失
		mDialog.getWindow().setGravity(Gravity.BOTTOM); // 设置显示的位置
		mDialog.show();

		// The message line has an empty click listener, so tapping it does nothing.
		cameraTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		photoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Same routing as the delete button: unpaid type 1 orders are cancelled, and
				// everything else is deleted.
				if (type == 1 && index == 1) {
					cancelOrder(orderID);
				} else {
					deleteOrder(orderID);
				}
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	// cancelOrder.cgi 取消订单
	private void cancelOrder(String orderId) {
		// Posts the order number to cancelOrder.cgi through CommonParam's mapping. On success it
		// sets result 1 and finishes, so the caller can refresh its list.
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		CommonParam param = new CommonParam(this);

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// params[0] is the URL and params[1] the mapped body. This runs off the UI thread,
				// and onPostExecute handles the reply on it.
				String result = HttpHelper
						.sendRequestPost(params[0], params[1]);

				// An empty reply is treated like no reply, which leads to the network-error toast.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Any non-success reply shows the generic submit error, and a reply
						// without "result" is caught and only printed.
						if (jsonObject.getString("result").equals("success")) {
							Intent intent = new Intent();
							setResult(1, intent);
							finish();

						} else {
							Toast.makeText(
									DoorOrderDetailActivity.this,
									getResources().getString(
											R.string.error_submit),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(DoorOrderDetailActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
					// 断网
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "cancelOrder.cgi",
				param.getMapByEntity(param, map));
	}

	// delOrder.cgi 删除记录
	private void deleteOrder(String orderId) {
		// Same request pattern as cancelOrder, but posted to delOrder.cgi. Success likewise
		// finishes with result 1.
		CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper
						.sendRequestPost(params[0], params[1]);

				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							Intent intent = new Intent();
							setResult(1, intent);
							finish();

						} else {
							Toast.makeText(
									DoorOrderDetailActivity.this,
									getResources().getString(
											R.string.error_submit),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(DoorOrderDetailActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
					// 断网
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "delOrder.cgi",
				param.getMapByEntity(param, map));
	}

	// cancelOrderRefund.cgi 取消订单
	private void cancelOrderRefund(String orderId) {
		// Posts a refund cancellation. Every outcome the dialog covers (success, 2016, 2017 or
		// 2018) goes through showMsgDialog, which finishes this screen with result 1 when its
		// button is tapped.
		CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper
						.sendRequestPost(params[0], params[1]);

				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							// On success the user is told the refund returns to the payment
							// account in 2-5 working days.
							showMsgDialog("订单已取消，退款金额将在2-5个工作日内返还您的支付账户");
						} else if (jsonObject.getString("code").equals("2016")) {
							// On failure "code" is read. A reply without it throws into the catch,
							// and nothing is shown.
							showMsgDialog(jsonObject.getString("msg"));
						} else if (jsonObject.getString("code").equals("2017")
								|| jsonObject.getString("code").equals("2018")) {
							showMsgDialog("退款发生异常，请重试");
						} else {
							Toast.makeText(
									DoorOrderDetailActivity.this,
									getResources().getString(
											R.string.error_submit),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(DoorOrderDetailActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
					// 断网
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "cancelOrderRefund.cgi",
				param.getMapByEntity(param, map));
	}

	// 只提示，不关闭页面
	private void showMsgNoBackDialog(String msg) {
		// A one-button notice that only dismisses itself; the screen and its result stay as they
		// are.
		final Dialog mDialog = new Dialog(DoorOrderDetailActivity.this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_btn);
		msgTV.setText(msg);
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);// 点外部不能消失
		mDialog.getWindow().setGravity(Gravity.CENTER); // 设置显示的位置
		mDialog.show();

		btnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	};

	/**
	 * Unlike showMsgNoBackDialog, its button also sets result 1 and finishes this screen.
	 */
	private void showMsgDialog(String msg) {
		final Dialog mDialog = new Dialog(DoorOrderDetailActivity.this,
				R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(
				R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_btn);
		msgTV.setText(msg);
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);// 点外部不能消失
		mDialog.getWindow().setGravity(Gravity.CENTER); // 设置显示的位置
		mDialog.show();
		btnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Method name: getListData
	 * </p>
	 * <p>
	 * Description: 刚下单没有显示过全部信息，通过订单获取
	 * </p>
	 *
	 * @param orderid
	 */
	private void getListData(String orderid) {
		// Fetches the order from getOrderDetail.cgi and fills every view. The "获取数据中..." dialog
		// shown here is dismissed at the end of onPostExecute on every path.
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderid);
		CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper
						.sendRequestPost(params[0], params[1]);

				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							// orderTV is set again from the field, since it may have been empty
							// when initView ran.
							orderTV.setText(orderID);
							shopId = new JSONObject(jsonObject.getString("data"))
									.getString("storeId");
							nameStr = new JSONObject(jsonObject
									.getString("data")).getString("customName");
							storeName = new JSONObject(jsonObject
									.getString("data")).getString("storeName");
							addressStr = new JSONObject(jsonObject
									.getString("data")).getString("address");

							// The date text is cleared before the expected delivery time is
							// appended, so repeated loads do not stack text.
							dateTV.setText("");
							if (type == 1 && index == 1)
								dateTV.setText("");
							dateTV.append(new JSONObject(jsonObject
									.getString("data"))
									.getString("expectedDeliveryTime"));
							// The booked pick-up time comes from the server. timeID is then set to
							// "-2" so the submit guard sees a slot as chosen.
							timeTV.setText(new JSONObject(jsonObject
									.getString("data")).getString("pickupTime"));
							timeID = "-2";
							// The running countdown continues from the server's remaining seconds
							// on its next tick.
							seconds = new JSONObject(jsonObject
									.getString("data"))
									.getInt("remainderSecond");
							storeTV.setText(storeName);

							doorFee = new JSONObject(jsonObject
									.getString("data")).getString("doorFee");
							doorId = new JSONObject(jsonObject
									.getString("data")).getString("doorId");

							nameTV.setText(new JSONObject(jsonObject
									.getString("data")).getString("doorName")
									+ " "
									+ new JSONObject(jsonObject
											.getString("data"))
											.getString("doorPhone"));
							addressTV.setText(new JSONObject(jsonObject
									.getString("data"))
									.getString("doorAddress"));

							if ("".equals(new JSONObject(jsonObject
									.getString("data")).getString("doorName"))) {
								clickLayout.setVisibility(View.VISIBLE);
							} else {
								clickLayout.setVisibility(View.GONE);
							}

							doorDesTV.setText("+运费");
							if (!"".equals(new JSONObject(jsonObject
									.getString("data")).getString("doorDes"))) {
								doorDesTV
										.append("("
												+ new JSONObject(jsonObject
														.getString("data"))
														.getString("doorDes")
												+ ")");
							}

							if ("".equals(doorFee) || "0".equals(doorFee)) {
								doorFeeTV.setText("￥0.00");
							} else {
								DecimalFormat df1 = new DecimalFormat("##0.00");
								doorFeeTV.setText("￥"
										+ df1.format(Double.valueOf(doorFee)));
							}

							couponValue = new JSONObject(
									jsonObject.getString("data"))
									.getString("couponValue");
							// "0" means no coupon was applied: the hint shows, the footer coupon
							// line shows "-" and the row text is cleared.
							if (couponValue.equals("0")) {
								coupon.setVisibility(View.VISIBLE);
								bcouponTV.setText("-");
								couponTV.setText("");
							} else {
								coupon.setVisibility(View.GONE);
								bcouponTV.setText("-￥"
										+ new DecimalFormat("##0.00")
												.format(Double
														.valueOf(couponValue)));
								couponTV.setText("减"
										+ new DecimalFormat("##0.00")
												.format(Double
														.valueOf(couponValue))
										+ "元");
							}
							// getInt fails on a non-numeric couponId and aborts the rest of the
							// fill. An id of -1 overrides the text above with "未使用" and hides the
							// hint.
							if (new JSONObject(jsonObject.getString("data"))
									.getInt("couponId") == -1) {
								coupon.setVisibility(View.GONE);
								couponTV.setText("未使用");
							}

							couponID = new JSONObject(jsonObject
									.getString("data")).getString("couponId");

							Type listType = new TypeToken<ArrayList<FoodPaperEntity>>() {
							}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(new JSONObject(jsonObject
									.getString("data")).getString("productList"),
									listType);
							adapter.setListData(arrayList);

							money = new JSONObject(jsonObject.getString("data"))
									.getString("actualPrice");
							balance = new JSONObject(jsonObject.getString("data"))
									.getString("balance");
							// cancelStatus decides both the refund-button visibility for index 12
							// and the refund dialog's behaviour.
							cancelStatus = new JSONObject(jsonObject
									.getString("data"))
									.getString("cancelStatus"); // 退货的状态
							isShowDetail = new JSONObject(jsonObject.getString("data"))
									.getString("isShowDetial");

							String payMethod = new JSONObject(
									jsonObject.getString("data"))
									.getString("payMethod");
							// For index 12 this overrides the visibility initBar chose, depending
							// on whether the server allows cancellation.
							if (cancelStatus.equals("0") && index == 12) {
								deleteLayout.setVisibility(View.GONE);
							}else if(cancelStatus.equals("1") && index == 12){
								deleteLayout.setVisibility(View.VISIBLE);
							}
							// Codes 1 and 2 map to the two payment names and 0 to "-". Any other
							// value is shown as sent.
							if (payMethod.equals("0")) {
								payMethodTV.setText("-");
							} else if (payMethod.equals("1")) {
								payMethodTV.setText("支付宝");
							} else if (payMethod.equals("2")) {
								payMethodTV.setText("微信支付");
							} else {
								payMethodTV.setText(payMethod);
							}
							// The payment-method row is shown only for statuses where a payment
							// exists (2 and 4 to 12), and is hidden for unpaid or cancelled
							// orders.
							if ((type == 1 || type == 2)
									&& (index == 2 || index == 4 || index == 5
											|| index == 6 || index == 7
											|| index == 8 || index == 9
											|| index == 10 || index == 11 || index == 12)) {
								payMethodLayout.setVisibility(View.VISIBLE);
							} else {
								payMethodLayout.setVisibility(View.GONE);
							}

							// 计算总价
							if (type == 1
									&& (index == 1 || index == 3)) {
								// Unpaid and cancelled orders show the prepayment actualPrice,
								// highlighted.
								moneyTV.setText("预付款：￥"
										+ new DecimalFormat("##0.00")
												.format(Double.valueOf(money)));
								moneyTV.setTextColor(
										getResources().getColor(R.color.shopdetial_txt_selected));
							}else if((type == 1 || type == 2) && (index == 2 || index == 5
									|| index == 7 || index == 8 || index == 11)){
								// Pick-up, refund and given-up states show cash plus stored value
								// as the prepay total. For example, money 25 and balance 10 show
								// 预付总额：￥35.00 in both the bar and the footer.
								double money1 = Double.valueOf(money);
								double money2 = Double.valueOf(balance);
								double mm = ToolUtil.add(money1, money2);
								moneyTV.setText("预付总额：￥"
										+ new DecimalFormat("##0.00").format(mm));
								moneyTV.setTextColor(getResources().getColor
										(R.color.shopdetial_txt_selected));
								persumTV.setText("￥"
										+ new DecimalFormat("##0.00").format(mm));
							}else {
								// All remaining states show the server's actualMoney as the paid
								// total, while the footer prepay line still shows cash plus stored
								// value.
								double money1 = Double.valueOf(money);
								double money2 = Double.valueOf(balance);
								double mm = ToolUtil.add(money1, money2);
								persumTV.setText("￥"
										+ new DecimalFormat("##0.00").format(mm));
								moneyTV.setText("实付总额：￥"
										+ new DecimalFormat("##0.00")
												.format(Double.valueOf(new JSONObject(
														jsonObject.getString("data"))
														.getString("actualMoney"))));
							}

							// The footer paid line uses actualMoney, and the prepay line uses
							// actualPrice (money).
							bpayTV.setText("￥"
									+ new DecimalFormat("##0.00")
											.format(Double.valueOf(new JSONObject(
													jsonObject.getString("data"))
													.getString("actualMoney"))));
							bperpayTV.setText("￥"
									+ new DecimalFormat("##0.00")
											.format(Double.valueOf(money)));
							bsumTV.setText("￥"
									+ new DecimalFormat("##0.00")
											.format(Double.valueOf(new JSONObject(
													jsonObject.getString("data"))
													.getString("totalPrice"))));
							bbalanceTV.setText("￥"
									+ new DecimalFormat("##0.00").format(Double
											.valueOf(balance)));
							// The refund total shows the server's "getBalance" value.
							refundTV.setText("￥"
									+ new DecimalFormat("##0.00")
											.format(Double.valueOf(new JSONObject(
													jsonObject.getString("data"))
													.getString("getBalance"))));

							// For refund orders the status label is refined: orderStatus "1" means
							// refunded and allows deletion, and anything else means refund in
							// progress.
							if (type == 1 && index == 5) {
								String refundStatus = new JSONObject(
										jsonObject.getString("data"))
										.getString("orderStatus");
								if (refundStatus.equals("1")) {
									orderTypeTV.setText("已退款");
									refoundStatus = 1;
									delete.setVisibility(View.VISIBLE);
								} else {
									refoundStatus = 0;
									orderTypeTV.setText("退款中");
									delete.setVisibility(View.GONE);
								}
							}
						} else if (jsonObject.getString("code").equals("1001")
								|| jsonObject.getString("code").equals("1003")) {
							// Codes 1001 and 1003 are passed to ViewUtil.showUserStatusDialog; any
							// other failure shows the data-error toast.
							ViewUtil.showUserStatusDialog(
									DoorOrderDetailActivity.this,
									jsonObject.getString("code"));
						} else {
							Toast.makeText(
									DoorOrderDetailActivity.this,
									getResources()
											.getString(R.string.error_data),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(DoorOrderDetailActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
					// 断网
				}

				try {
					// The dismiss is wrapped in a try, so an exception from it, for example once
					// the window is gone, does not escape onPostExecute.
					dialog.dismiss();
				} catch (Exception ex) {
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getOrderDetail.cgi",
				param.getMapByEntity(param, map));
	}

	private boolean canGo = false; // 防止重复提交

	/**
	 * 
	 * <p>
	 * Method name: saveData
	 * </p>
	 * <p>
	 * Description: 提交数据
	 * </p>
	 */
	private void saveData() {
		// canGo blocks a second submission while one is in flight. It is cleared once the
		// request returns, whatever the reply.
		if (!canGo) {
			// Builds a ConfirmOrderEntity from the on-screen selections and the price fields,
			// posts it to confirmOrder.cgi, and on success opens either the result screen (amount
			// zero) or the pay screen.
			canGo = true;

			final Dialog dialog = ViewUtil.showSendMsg(this, "提交数据中...");
			ConfirmOrderEntity entity = new ConfirmOrderEntity();
			// countData is evaluated here, so submitting also recomputes countbalance. For
			// example, with no coupon ("-") it sends money unchanged.
			entity.setActualPrice(countData(couponValue));
			entity.setCustomName(nameTV.getText().toString().trim());
			entity.setOrderNo(orderID);
			entity.setPickupId(timeID);
			entity.setPickupTime(timeTV.getText().toString().trim());
			entity.setStoreId(shopId);
			// The current product list is sent as the spec list; after a successful load it is the
			// parsed list.
			entity.setSpecList(arrayList);
			entity.setCouponId(couponID);
			entity.setCouponDesc(couponTV.getText().toString());
			entity.setIsWilling("");
			entity.setPickupTypeId("");
			entity.setDoorId(doorId);
			entity.setType("2");//门店快送订单标志
			entity.setDoorFee(doorFee);

			CommonParam param = new CommonParam(this);
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = HttpHelper.sendRequestPost(params[0],
							params[1]);

					if (result == null || result.equals("")) {
						result = null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					// Cleared first, so every outcome below, including parse errors and no reply,
					// re-enables submission.
					canGo = false;
					if (result != null) {
						ViewUtil.showLog(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// 成功跳到支付页面
							if (jsonObject.getString("result").equals(
									"success")) {
								// These locals shadow the fields of the same names, so the
								// returned price and order number are passed on without changing
								// this screen's state.
								String money = new JSONObject(jsonObject
										.getString("data"))
										.getString("actualPrice");
								String orderID = new JSONObject(jsonObject
										.getString("data"))
										.getString("orderNo");
								// An actual price of "" or "0" means nothing is left to pay. The
								// flow goes straight to PayResultActivity with the pick-up date
								// and time, and this screen finishes.
								if (money.equals("") || money.equals("0")) {// 0元接货
									String date = new JSONObject(jsonObject
											.getString("data"))
											.getString("pickupDate");
									String time = new JSONObject(jsonObject
											.getString("data"))
											.getString("pickupTime");

									if (type == 0 || type == 6) {
										// UpLoadLogTools.sendLogMsg gets "2008" on the zero-amount
										// path and "2006" on the payment path. The third argument
										// is "2002" for new orders (types 0 and 6) and "5003" for
										// type 1.
										UpLoadLogTools tools = new UpLoadLogTools(
												DoorOrderDetailActivity.this);
										tools.sendLogMsg(
												"",
												"2008",
												"2002",
												new JSONObject(jsonObject
														.getString("data"))
														.getString("orderNo"),
												"4");
									}
									if (type == 1) {
										UpLoadLogTools tools = new UpLoadLogTools(
												DoorOrderDetailActivity.this);
										tools.sendLogMsg(
												"",
												"2008",
												"5003",
												new JSONObject(jsonObject
														.getString("data"))
														.getString("orderNo"),
												"4");
									}

									Intent intent = new Intent();
									intent.setClass(
											DoorOrderDetailActivity.this,
											PayResultActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderID);
									bundle.putString("money", money);
									bundle.putString("date", date + "\n" + time);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();

								} else { // 支付页面
									if (type == 0 || type == 6) {
										UpLoadLogTools tools = new UpLoadLogTools(
												DoorOrderDetailActivity.this);
										tools.sendLogMsg(
												"",
												"2006",
												"2002",
												new JSONObject(jsonObject
														.getString("data"))
														.getString("orderNo"),
												"4");
									}
									if (type == 1) {
										UpLoadLogTools tools = new UpLoadLogTools(
												DoorOrderDetailActivity.this);
										tools.sendLogMsg(
												"",
												"2006",
												"5003",
												new JSONObject(jsonObject
														.getString("data"))
														.getString("orderNo"),
												"4");
									}

									// For a non-zero amount SurePayActivity receives the entry
									// type, amount and order number. This screen stays open
									// underneath.
									Intent intent = new Intent();
									intent.setClass(
											DoorOrderDetailActivity.this,
											SurePayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("type", type);
									bundle.putString("money", money);
									bundle.putString("orderId", orderID);
									intent.putExtras(bundle);
									// Only type 6 waits for the pay result (request 5);
									// onActivityResult then finishes with result 1.
									if (type == 6) {
										startActivityForResult(intent, 5);
									} else {
										startActivity(intent);
									}
								}
							} else if (jsonObject.getString("code").equals(
									"1001")
									|| jsonObject.getString("code").equals(
											"1003")) {
								// Codes 1001 and 1003 go to ViewUtil.showUserStatusDialog, as in
								// getListData.
								ViewUtil.showUserStatusDialog(
										DoorOrderDetailActivity.this,
										jsonObject.getString("code"));
							} else if (jsonObject.getString("code").equals(
									"2001")) {
								// The remaining known codes each show showMsgDialog, which
								// finishes this screen with result 1 when its button is tapped.
								// 2001 and 2014 show the server's message.
								showMsgDialog(jsonObject.getString("msg"));
							} else if (jsonObject.getString("code").equals(
									"2007")) {
								showMsgDialog("抱歉，该订单因为20分钟内没有完成付款，已自动取消");
							} else if (jsonObject.getString("code").equals(
									"2008")) {
								showMsgDialog("抱歉，您的订单处于不可支付状态，请联系客服处理");
							} else if (jsonObject.getString("code").equals(
									"2009")) {
								showMsgDialog("抱歉，您的订单处于不能支付状态，请联系客服处理");
							} else if (jsonObject.getString("code").equals(
									"2010")) {
								showMsgDialog("您的订单已支付或已取消");
							} else if (jsonObject.getString("code").equals(
									"2011")) {
								// For 2011 the server message supplies the allowed ordering
								// window, which is inserted into the sentence.
								showMsgDialog("抱歉，请在"
										+ jsonObject.getString("msg")
										+ "之间下单");
							} else if (jsonObject.getString("code").equals(
									"2014")) {
								showMsgDialog(jsonObject.getString("msg"));
							}
							else {
								// Any unlisted code shows the order-error toast and closes this
								// screen at once with result 1.
								Toast.makeText(
										DoorOrderDetailActivity.this,
										getResources().getString(
												R.string.error_order),
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(1, intent);
								finish();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						MyToast.showToastOffNet(
								DoorOrderDetailActivity.this,
								getResources()
										.getString(R.string.error_visit),
								Toast.LENGTH_SHORT);
						// 断网
					}

					try {
						// The submit dialog is dismissed after the reply is handled. It is guarded
						// like getListData's, so a failed dismiss is ignored.
						dialog.dismiss();
					} catch (Exception ex) {
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url + "confirmOrder.cgi",
					param.getMapByEntity(param, entity));
		}
	}

	/**
	 * 
	 * <p>
	 * ClassName: MyListAdapter.java
	 * </p>
	 * <p>
	 * Description: 列表
	 * </p>
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * Renders one row per product with its name, quantity and price. The list reference is
		 * replaced, not copied, so the adapter sees the same list object the activity holds.
		 */
		private Context mContext;
		private ArrayList<FoodPaperEntity> mList = new ArrayList<FoodPaperEntity>();

		/**
		 * Receives the activity's initial, still-empty list; the real data arrives later through
		 * setListData.
		 */
		public MyListAdapter(Context context, ArrayList<FoodPaperEntity> list) {
			mContext = context;
			mList = list;
		}

		/**
		 * Swaps in the new list and notifies the ListView, so it re-queries getCount and getView.
		 */
		public void setListData(ArrayList<FoodPaperEntity> list) {
			mList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; the three text views are looked up again and
			// overwritten on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_orderdetial, null);
			}

			TextView titleTV = (TextView) convertView
					.findViewById(R.id.list_item_title);
			TextView numTV = (TextView) convertView
					.findViewById(R.id.list_item_num);
			TextView moneyTV = (TextView) convertView
					.findViewById(R.id.list_item_money);

			titleTV.setText(mList.get(position).getProductName());
			numTV.setText(mList.get(position).getNum());
			// The price string must parse as a double. It is formatted with at least one integer
			// digit and two decimals, so "3.5" shows as 3.50.
			moneyTV.setText(
					new DecimalFormat("##0.00").format(Double.parseDouble(mList
							.get(position).getPrice())));

			return convertView;
		}
	}

	/**
	 * Only orderTV is registered for a context menu, so v is always that TextView. The menu header
	 * shows the order number with a single "复制" item.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		TextView tv = (TextView) v;
		menu.setHeaderTitle(tv.getText()).add(0, 0, 0, "复制");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@SuppressWarnings("deprecation")
	public boolean onContextItemSelected(MenuItem item) {

		// Since the menu has one item, any selection copies the current order-number text to the
		// clipboard as plain text.
		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cbm.setPrimaryClip(ClipData.newPlainText(null,
				orderTV.getText().toString()));
		return true;
	};

	@Override
	protected void onDestroy() {
		// timer is only created in startTime, which also creates task, so task is non-null
		// whenever timer is. Cancelling both stops further handler messages after the screen is
		// gone.
		if (timer != null) {
			task.cancel();
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * <p>功能描述:向服务器发送已读请求，服务器更改状态</p>
	 */
	private void getRead(String orderNo) {
		// Posts the order number to seeAlreadyReplyOrder.cgi so the server can mark the evaluation
		// reply as read. The reply changes nothing on screen; only a missing reply shows the
		// network toast.
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo);
		CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = HttpHelper
						.sendRequestPost(params[0], params[1]);
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						List<Integer> arrayList = new ArrayList<Integer>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
						} else {
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(DoorOrderDetailActivity.this,
							getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
					// 断网
				}

				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "seeAlreadyReplyOrder.cgi",
				param.getMapByEntity(param, map));
	}

}
