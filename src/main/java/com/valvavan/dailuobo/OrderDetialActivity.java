/*
 * Shows one order in two modes: a checkout screen built from JSON handed over by the caller (type
 * 0 or 6), or an existing order loaded from the server by its number (type 1 or 2, or a deep
 * link). The fields type and index pick which title, buttons, footer rows and click actions apply,
 * and index acts as the order status (1 pending payment, 2 awaiting pickup, 4 awaiting review, 6
 * completed, and so on). onCreate runs a fixed chain: read the intent, build the bar and views,
 * set visibility per status, attach listeners, then fill the data. Fill, submit, cancel, delete
 * and refund each post to a C.Url endpoint through an AsyncTask and update views or finish in
 * onPostExecute. The money fields, couponValue and timeID are shared between the coupon and time
 * pickers, countData and saveData, so their current values decide what is submitted.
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 订单详情页Acitvity
 * 
 */

public class OrderDetialActivity extends SuperActivity {

	private LinearLayout tipLayout;
	/**
	 * String state filled by getData or getListData. couponValue starts as "-", which countData
	 * treats as no coupon. cancelStatus stays "0" until the server answers, so a refund tap before
	 * then only shows the "cancel before cutoff" message. timeID must be non-empty before a submit
	 * is allowed.
	 */
	private String orderID = "",nameStr = "",storeName = "",addressStr = "",shopId = "",isdefault = "",timeID = "", couponID = "",couponValue = "-",isShowDetail="0",cancelStatus="0";
	private double sumMoney = 0;
	/**
	 * money is the actual price and balance the account balance used, both kept as server strings
	 * and parsed with Double.parseDouble when needed, so they must hold numeric text. countbalance
	 * is written only by countData and gives the balance shown after a coupon is picked.
	 */
	private String money = "0";
	private String balance = "0";
	private String countbalance = "0";
	/**
	 * Countdown in seconds for a pending-payment order, starting at 1200 (20 minutes). getListData
	 * overwrites it with the server's remainderSecond while the timer is already running.
	 */
	private int seconds = 20*60;
	/**
	 * Set while a confirmOrder request is in flight and cleared in its onPostExecute.
	 */
	private boolean canGo = false;
	private CommonListView listView;
	/**
	 * Holds the most recently created instance; nothing in this class clears it.
	 */
	public static OrderDetialActivity instance;
	/**
	 * The adapter starts on this same list object, but getData and getListData replace both the
	 * field and the adapter's list with the Gson result.
	 */
	private ArrayList<FoodPaperEntity> arrayList = new ArrayList<FoodPaperEntity>();
	private MyListAdapter adapter;
	private TextView bsumTV,bpayTV,bbalanceTV,bcouponTV,refundTV;
	private TextView persumTV,bperpayTV;
	private LinearLayout bpayLayout,bperpayLayout,refundLayout,detailaLayout,persumLayout,refundsumLayout;
	private LinearLayout secondsLayout,bottomLayout,pickupLayout,pickupItemLayout;
	private TextView secondsTV,coupon,serviceTV;
	/**
	 * Written by the timer thread and read by the pay click. It stays true for checkout types
	 * because the timer only starts for a pending-payment order.
	 */
	private boolean canPay = true;
	private LinearLayout deleteLayout,iswillingLayout,iswillingItemLayout;
	private TextView orderTV,dateTV,addressTV,timeTV,couponTV,payMethodTV, pickupTV,pickupItemOneTV,pickupItemTwoTV;
	private ScrollView scrollView;
	private TextView iswillingTV,iswillingItemOneTV,iswillingItemTwoTV, nameTV,shopNameTV,defaultTV,orderTypeTV,moneyTV,oprationTV;
	private ImageView okIV,tipDelIV,couponMoreIV;
	private LinearLayout clickLayout,payMethodLayout,orderLayout;
	private LinearLayout addressLayout,timeLayout,couponLayout;
	private TextView rightTxt;
	private Button delete;
	private TimerTask task;
	private Timer timer;
	private ImageView addressMoreIV,timeMoreIV;
	/**
	 * type picks the entry mode (0 or 6 checkout from JSON, 1 or 2 loaded by order number). index
	 * is the order status code that drives titles, buttons and footer rows.
	 */
	private int index = 0, type = 0;

	/**
	 * Raw server response passed in by the caller for checkout mode; getData parses it directly
	 * and makes no request.
	 */
	private String json = "";
	private int refoundStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_orderdetial);
		StatusBarUtil.setStatusBarColors(this,getResources().getColor(R.color.test));
		instance = this;
		// Order matters: initData must set type, index, json and orderID before the views read
		// them. initView creates the adapter and footer views that drawView and getData write to,
		// and getData comes last so data lands in views that already exist.
		initData();
		initBar();
		initView();
		drawView();
		setLinstener();
		getData();
	}

	/**
	 * Reads the entry mode from intent extras and then from a deep-link Uri. When a Uri is present
	 * it overrides orderID and forces type 1, even if extras were also given.
	 */
	private void initData() {
		if(getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type");
			index = getIntent().getExtras().getInt("index");  
			// Types 0 and 6 carry the whole order as a JSON string. Types 1 and 2 carry only an
			// order number that getListData later fetches.
			if(type == 0||type == 6) {
				
				json = getIntent().getExtras().getString("json");
	        }
			if(type == 1) {
				orderID = getIntent().getExtras().getString("orderId");
	        }
			if(type == 2) {
				orderID = getIntent().getExtras().getString("orderId");
	        }
		}
		if(getIntent() != null){
			Intent intent = getIntent();
			Uri uri = intent.getData();
			if(uri != null){
				orderID = uri.getQueryParameter("order");
				String orderStatus = uri.getQueryParameter("orderstatus");
				if(orderStatus!=null&&!orderStatus.equals("")){
					// orderstatus must be decimal text; Integer.parseInt throws
					// NumberFormatException otherwise. When the parameter is missing or empty,
					// index keeps whatever the extras gave, or 0.
					index = Integer.parseInt(orderStatus);
				}
				type=1;
			}
		}
	}

	/**
	 * Sets up the top bar: title, back button, and the two right-side actions (a delete/cancel
	 * button and a refund link). onActivityResult calls it again after a status change, and each
	 * call re-attaches the click listeners.
	 */
	private void initBar() {
		// bar
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		if(type == 0||type == 6) {

			topTitle.setText("支付");
	    }else {
			switch(index) {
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
			topTitle.setText("订单详情");
		}
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		if(type == 0||type == 6) {
			backTV.setText("购物车");
	    }else if(type == 1) {
	    	backTV.setText("订单列表");
	    }
		backTV.setText("");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		deleteLayout = (LinearLayout)top.findViewById(R.id.top_right_layout);
		rightTxt = (TextView)top.findViewById(R.id.top_right_txt);
		rightTxt.setText("退款");
		delete = (Button) top.findViewById(R.id.btn_add);
		// The delete button appears only for loaded orders (type 1) whose status allows deleting
		// or cancelling, for example index 1, 3 or 6. For index 2 and 7 it stays hidden.
		if(type == 1&&(index==1||index==3||index==4||index==5||index==6||index==8||index==10||index==11)){
			delete.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
		}else {
			delete.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.GONE);
		}
		
		// Status 2 (awaiting pickup) swaps in the refund link instead. getListData hides it again
		// when the server reports cancelStatus "0".
		if(index==2){
			deleteLayout.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			rightTxt.setVisibility(View.VISIBLE);
		}
		
		delete.setBackgroundResource(R.drawable.top_delete_bg);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both actions check the network first, so no dialog opens while offline.
				if(!ToolUtil.judgeNet(OrderDetialActivity.this)){
					Toast.makeText(OrderDetialActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// For a pending-payment order the same button means cancel; for any other
					// status it deletes the record. showDeleteDialog repeats this test to choose
					// the endpoint.
					if(type == 1&&index==1){
						showDeleteDialog("好货不等人！确认取消订单？");
					}else {
						showDeleteDialog("确认删除订单记录？");
					}
				}
			}
		});
		
		deleteLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!ToolUtil.judgeNet(OrderDetialActivity.this)){
					Toast.makeText(OrderDetialActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// cancelStatus "0" (the default, or the server's value) means the cutoff has
					// passed, so only an information dialog opens. Any other value opens the
					// refund confirmation.
					if(cancelStatus.equals("0")){
						showMsgNoBackDialog("抱歉，只能在截单前取消订单");
					}else {
						showBackDialog();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * The back key finishes the activity; every key event is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setData() {
		
		
	}

	/**
	 * Looks up all views, adds the header and the price-summary footer to the list, attaches the
	 * adapter and starts the countdown when the order is pending payment.
	 */
	private void initView() {
		tipLayout = (LinearLayout) findViewById(R.id.orderdetail_top_tip_layout);
		tipDelIV = (ImageView) findViewById(R.id.orderdetail_top_del_image);
		scrollView = (ScrollView) findViewById(R.id.orderdetial_scroll);
		orderLayout = (LinearLayout) findViewById(R.id.orderdetial_order_layout);
		orderTypeTV = (TextView) findViewById(R.id.orderdetial_type);
		orderTV = (TextView) findViewById(R.id.orderdetial_order);
		orderTV.setText(orderID);
		// Long-pressing the order number opens the context menu built in onCreateContextMenu,
		// which copies it.
		registerForContextMenu(orderTV);
		dateTV = (TextView) findViewById(R.id.orderdetial_date);
		addressLayout = (LinearLayout) findViewById(R.id.orderdetial_address_layout);
		clickLayout = (LinearLayout) findViewById(R.id.orderdetial_address_click);
		nameTV = (TextView) findViewById(R.id.orderdetial_address_name);
		shopNameTV = (TextView) findViewById(R.id.orderdetial_address_shop);
		addressTV = (TextView) findViewById(R.id.orderdetial_address);
		defaultTV = (TextView) findViewById(R.id.orderdetial_address_default);
		addressMoreIV = (ImageView) findViewById(R.id.orderdetial_address_more);
		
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
		//down
		secondsLayout = (LinearLayout) findViewById(R.id.orderdetial_seconds_layout);
		moneyTV = (TextView) findViewById(R.id.orderdetial_money);
		oprationTV = (TextView) findViewById(R.id.orderdetial_opration);
		bottomLayout = (LinearLayout) findViewById(R.id.orderdetial_opration_bottom_layout);
		secondsTV = (TextView) findViewById(R.id.orderdetial_seconds );
		okIV = (ImageView) findViewById(R.id.orderdetial_ok );
		
		
		//list
		listView = (CommonListView) findViewById(R.id.orderdetial_list);
		listView.setFocusable(false);
		// Header and footer views are added before setAdapter. The footer holds every price row
		// (sum, paid, balance, coupon, refund) that getData, getListData and the coupon result
		// write to.
		View headView = LayoutInflater.from(this).inflate(R.layout.list_head_item_orderdetial, null);
		listView.addHeaderView(headView);
		View bottomView = LayoutInflater.from(this).inflate(R.layout.list_bottom_item_orderdetial, null);
		bsumTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_sum);
		bpayTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_pay);
		bbalanceTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_balance);
		bcouponTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_quan);
		// couponValue is still "-" here, so the coupon row shows a dash until a coupon is chosen
		// or the server reports one.
		bcouponTV.setText(couponValue);
		bbalanceTV.setText("-");
		refundTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_refund);
		refundLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_refund_layout);
		detailaLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_detail_layout);
		
		persumLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_persum_line_layout);
		refundsumLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_refund_line_layout);
		persumTV  = (TextView) bottomView.findViewById(R.id.list_bottom_item_persummoney);
		bperpayTV = (TextView) bottomView.findViewById(R.id.list_bottom_item_permoney);
		bpayLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_pay_layout);
		bperpayLayout = (LinearLayout) bottomView.findViewById(R.id.list_bottom_item_per_layout);
		
		listView.addFooterView(bottomView);
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		
		// Only a loaded order with status 1 gets the visible countdown and a running timer; all
		// other cases leave the timer null, which onDestroy checks.
		if(type == 0||type == 6) {
			secondsLayout.setVisibility(View.GONE);
	    }else if(type == 1&&index == 1) {
			secondsLayout.setVisibility(View.VISIBLE);
			startTime();
	    }else {
			secondsLayout.setVisibility(View.GONE);
	    }
		
	}

	/**
	 * Starts a Timer that ticks every 1000 ms with no initial delay. Each tick lowers seconds by
	 * one on the timer thread and sends the remaining count to myHandler, which updates the label
	 * on the main thread.
	 */
	private void startTime() {
		
		timer = new Timer();
		task = new TimerTask() {  
		    @Override  
		    public void run() {  
		    	// Starting from 1200, the first tick makes 1199, which the handler shows as 19:59.
		    	// Once seconds reaches 0, canPay turns false and every later tick sends 0, so the
		    	// expired text stays.
		    	seconds = seconds-1;
		    	if(seconds>0){
		    		canPay = true;
		    		Message msg = new Message();
			    	msg.arg1 = seconds;
			    	OrderDetialActivity.this.myHandler.sendMessage(msg);
		    	}else {
		    		canPay = false;
		    		Message msg = new Message();
			    	msg.arg1 = 0;
			    	OrderDetialActivity.this.myHandler.sendMessage(msg);
				}
		    	  
		    }  
		};
		// The timer is not stopped at zero; onDestroy cancels it.
		timer.schedule(task, 0, 1000);
	}
	
	/**
	 * Runs on the main thread. arg1 0 shows the expired text; any other value is turned into
	 * minutes and seconds for the countdown label.
	 */
	private Handler myHandler = new Handler() {  
	      public void handleMessage(Message msg) {   
	         if(msg.arg1 == 0 ) {
	        	 secondsTV.setText("订单已失效");
	         }else{
	        	 // Seconds become milliseconds so dateFormat can print them: 1199 becomes 1199000
	        	 // ms and prints as 19:59. The mm:ss pattern only shows the minutes within an
	        	 // hour.
	        	 Date date = new Date(msg.arg1*1000);
	        	 secondsTV.setText(dateFormat.format(date)+"后订单失效");
	         }
	         super.handleMessage(msg);   
	      }   
	};
	
	/**
	 * Field initializers run when the object is constructed, so this and myHandler exist before
	 * onCreate can start the timer.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");  
	
	
	/**
	 * Applies the visibility and labels for the current type and index. Loaded orders first get a
	 * read-only base layout and then one status branch; checkout mode hides the order header and
	 * the post-payment rows. onActivityResult calls it again after changing index.
	 */
	private void drawView() {
		// Loaded orders cannot be edited here: the arrows are hidden and the time and coupon rows
		// are disabled, while the bottom action text changes by status.
		if(type != 0&&type != 6) {
			tipLayout.setVisibility(View.VISIBLE);
			addressMoreIV.setVisibility(View.GONE);
			timeMoreIV.setVisibility(View.GONE);
			couponMoreIV.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			okIV.setVisibility(View.GONE);
			orderTypeTV.setVisibility(View.GONE);
			timeLayout.setEnabled(false);
			couponLayout.setEnabled(false);
			detailaLayout.setVisibility(View.GONE);
			serviceTV.setVisibility(View.GONE);
			
			persumLayout.setVisibility(View.GONE);
			refundsumLayout.setVisibility(View.GONE);
		
			bperpayLayout.setVisibility(View.VISIBLE);
			bpayLayout.setVisibility(View.GONE);

			// Each status block sets its own label, drawable and footer rows. The blocks are
			// separate ifs, but each one tests a distinct type and index pair, so at most one
			// applies.
			if(type == 1&&index==1){
				orderTypeTV.setText("待付款");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==2){
				moneyTV.setText(" ");
				oprationTV.setText("去取货");
				orderTypeTV.setText("待取货");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			// Type 2 only has a branch for index 2. Other type 2 statuses keep just the base
			// layout.
			if(type == 2&&index==2){
				moneyTV.setText(" ");
				oprationTV.setText("去取货");
				orderTypeTV.setText("待取货");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==3){
				moneyTV.setText(" ");
				oprationTV.setText("已取消");
				oprationTV.setVisibility(View.GONE);
				orderTypeTV.setText("已取消");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				okIV.setVisibility(View.VISIBLE);
				okIV.setBackgroundResource(R.drawable.orderdetial_cancel_bg);
				bpayLayout.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==4){
				moneyTV.setText(" ");
				orderTypeTV.setText("待评价");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("去评价");
				okIV.setVisibility(View.GONE);
				detailaLayout.setVisibility(View.VISIBLE);
				serviceTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==5){
				moneyTV.setText(" ");
				orderTypeTV.setText("退款售后");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				 orderTypeTV.setVisibility(View.VISIBLE);
				 oprationTV.setText("");
				 oprationTV.setVisibility(View.GONE);
				 okIV.setVisibility(View.GONE);
				 okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE); 
				persumLayout.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==6){
				orderTypeTV.setText("已完成");
				oprationTV.setBackgroundResource(R.drawable.orderlist_stroke_green_style);
				oprationTV.setTextColor(getResources().getColor(R.color.test));
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("查看评价");
				okIV.setVisibility(View.GONE);
				detailaLayout.setVisibility(View.VISIBLE);
				serviceTV.setVisibility(View.VISIBLE);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			
			if(type == 1&&index==7){
				orderTypeTV.setText("退款中");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				 orderTypeTV.setVisibility(View.VISIBLE);
				 oprationTV.setText("");
				 oprationTV.setVisibility(View.GONE);
				 okIV.setVisibility(View.GONE);
				 okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE); 
				persumLayout.setVisibility(View.VISIBLE);
			}
			if(type == 1&&index==8){
				moneyTV.setText(" ");
				orderTypeTV.setText("已退款");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				 orderTypeTV.setVisibility(View.VISIBLE);
				 oprationTV.setText("");
				 oprationTV.setVisibility(View.GONE);
				 okIV.setVisibility(View.GONE);
				 okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE); 
				persumLayout.setVisibility(View.VISIBLE);
			}
			
			if(type == 1&&index==9){
				orderTypeTV.setText("处理中");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				 orderTypeTV.setVisibility(View.VISIBLE);
				 oprationTV.setText("");
				 oprationTV.setVisibility(View.GONE);
				 okIV.setVisibility(View.GONE);
				 okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE); 
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}

			if(type == 1&&index==10){
				orderTypeTV.setText("已处理");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_lightgreen_txt_style);
				 orderTypeTV.setVisibility(View.VISIBLE);
				 oprationTV.setText("");
				 oprationTV.setVisibility(View.GONE);
				 okIV.setVisibility(View.GONE);
				 okIV.setBackgroundResource(R.drawable.orderdetial_refund_bg);
				bpayLayout.setVisibility(View.VISIBLE); 
				persumLayout.setVisibility(View.VISIBLE);
				refundsumLayout.setVisibility(View.VISIBLE);
			}
			
			
			
			if(type == 1&&index==11){
				tipLayout.setVisibility(View.VISIBLE);
				orderTypeTV.setText("已放弃");
				orderTypeTV.setBackgroundResource(R.drawable.orderlist_solid_gray_txt_style);
				orderTypeTV.setVisibility(View.VISIBLE);
				oprationTV.setText("");
				oprationTV.setVisibility(View.GONE);
				okIV.setVisibility(View.VISIBLE);
				okIV.setBackgroundResource(R.drawable.orderdetial_giveup_bg);
				bpayLayout.setVisibility(View.VISIBLE);
				persumLayout.setVisibility(View.VISIBLE);
			}
			
			
	    }else {
			// Checkout mode hides the order number, the status stamp, the detail and service links
			// and the paid rows, leaving only the prepay row.
			orderLayout.setVisibility(View.GONE);
			okIV.setVisibility(View.GONE);
			detailaLayout.setVisibility(View.GONE);
			serviceTV.setVisibility(View.GONE);
			bpayLayout.setVisibility(View.GONE);
			bperpayLayout.setVisibility(View.VISIBLE);
			persumLayout.setVisibility(View.GONE);
			refundsumLayout.setVisibility(View.GONE);
			timeTV.setTextColor(getResources().getColor(R.color.time_selected));
	    }
		
		
	}

	/**
	 * Attaches every click handler for the body and the bottom action. Most handlers branch on
	 * type and index in the same way as drawView.
	 */
	private void setLinstener() {
		tipDelIV.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
			}
		});
		// Opens the pickup shop with its id, name and the city id saved in shared preferences.
		addressLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				 Intent intent = new Intent();
				 intent.setClass(OrderDetialActivity.this, ShopDetialActivity.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("id", shopId);
				 bundle.putString("name", storeName);
				 bundle.putString("cityId", ToolSharePerference.getStringData(OrderDetialActivity.this, C.fileconfig, C.CityID));
				 intent.putExtras(bundle);
				 startActivity(intent); 
			}
		});
		
		// The pickup-type and willingness rows toggle a two-item chooser in checkout mode. For
		// type 1 they only show a toast asking the user to contact customer service.
		pickupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1){
					Toast.makeText(OrderDetialActivity.this, "请联系客服更改信息！", Toast.LENGTH_SHORT).show();
				}else {
					if(pickupItemLayout.getVisibility()==View.GONE){
						pickupItemLayout.setVisibility(View.VISIBLE);
					}else {
						pickupItemLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// Choosing self pickup shows the willingness row, and choosing someone else hides it.
		// saveData sends empty strings for both values.
		pickupItemOneTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickupTV.setText("自行提货");
				pickupItemLayout.setVisibility(View.GONE);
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
				if(type == 1){
					Toast.makeText(OrderDetialActivity.this, "请联系客服更改信息！", Toast.LENGTH_SHORT).show();
				}else {
					if(iswillingItemLayout.getVisibility()==View.GONE){
						iswillingItemLayout.setVisibility(View.VISIBLE);
					}else {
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
		
		// The chosen time comes back through onActivityResult with request code 1 and result 1,
		// which sets timeTV and timeID.
		timeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(type == 1){
					Toast.makeText(OrderDetialActivity.this, "请联系客服更改信息！", Toast.LENGTH_SHORT).show();
				}else {
					 Intent intent = new Intent();
					 intent.setClass(OrderDetialActivity.this, SelectTimeActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("time", timeTV.getText().toString().trim());
					 bundle.putString("type", "1");
					 intent.putExtras(bundle);
					 startActivityForResult(intent, 1);
				}
			}
		});
		
		couponLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(type == 1){
					Toast.makeText(OrderDetialActivity.this, "请联系客服更改信息！", Toast.LENGTH_SHORT).show();
				}else {
					 Intent intent = new Intent();
					 intent.setClass(OrderDetialActivity.this, SelectCouponActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("couponID", couponID);
					 // The coupon picker receives money plus balance as the order amount. For
					 // example, money "30" and balance "5" send "35.0". Both fields must hold
					 // numeric text, or parseDouble throws.
					 bundle.putString("money", ToolUtil.add(Double.parseDouble(money),Double.parseDouble(balance))+"");
					 intent.putExtras(bundle);
					 startActivityForResult(intent, 2);
				}
			}
		});
		
		oprationTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submitting is allowed in checkout mode and for a pending-payment order. Each
				// guard returns early with a toast, and saveData runs only after all of them pass.
				if (type == 0||type == 6||(type==1&&index==1)) {
					if(!ToolUtil.judgeNet(OrderDetialActivity.this)){
						Toast.makeText(OrderDetialActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// "-1" is the shop id for an order without a chosen pickup point; getData
						// and getListData show the pick-a-shop row in that case.
						if(shopId.equals("")||shopId.equals("-1")) {
							Toast.makeText(OrderDetialActivity.this, "请选择取货点", Toast.LENGTH_SHORT).show();
							return;
						}
						// For loaded orders getListData sets timeID to "-2", so this check passes
						// without choosing a time.
						if(timeID.equals("")) {
							Toast.makeText(OrderDetialActivity.this, "请选择取货时间段", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// canPay becomes false only after the countdown reaches zero.
						if(!canPay){
							Toast.makeText(OrderDetialActivity.this, "抱歉，该订单因为20分钟内没有完成付款，已自动取消", Toast.LENGTH_SHORT).show();
							return;
						}
						
						if(ToolUtil.isFastDoubleClick()){
							return;
						}
						saveData();
					}
					
				}
				
				// Awaiting pickup: if the order's shop differs from the shop saved in preferences,
				// the user is asked to switch. Otherwise the image cache is cleared and
				// MainActivity is brought to the top on tab 3 with this order number, and this
				// screen finishes.
				if(type==1&&index==2){
					if(!shopId.equals(ToolSharePerference.getStringData(OrderDetialActivity.this, C.fileconfig, C.ShopID))){
						showShopDialog(storeName,shopId);
					}else {
						MyBaseApplication.appFDL.clearBitmapAll();
						  Intent intent2 = new Intent();
						  intent2.setClass(OrderDetialActivity.this, MainActivity.class);
						  intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					      Bundle bundle = new Bundle();
					      bundle.putInt("index", 3);
						  bundle.putInt("type", 1);
						  bundle.putInt("test", 100);
						  bundle.putString("orderID", orderID);
					      intent2.putExtras(bundle);
					      startActivity(intent2);
					      finish();
					}	
				}
				
				if(type==1&&index==4){
					 Intent intent = new Intent();
					 intent.setClass(OrderDetialActivity.this, EvaluateActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("orderID", orderID);
					 bundle.putString("type", "2");
					 intent.putExtras(bundle);
					 startActivityForResult(intent,3);
				}
				if(type==1&&index==13){
					
				}
				if(type==1&&index==5){

				}
				// Viewing a completed order's review first calls getRead when
				// C.EVALUATE_READED_STATU is 1, then opens the review detail with request code 1.
				if(type==1&&index==6){
					if(C.EVALUATE_READED_STATU==1){
						getRead(orderID);
					}
					 Intent intent = new Intent();
					 intent.setClass(OrderDetialActivity.this, EvaluateDetailActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putString("orderID", orderID);
					 bundle.putString("orderType", "1");
					 bundle.putString("Type", "2");
					 intent.putExtras(bundle);
					 startActivityForResult(intent,1);
				}
				// A type 2 order that is awaiting pickup only closes this screen.
				if(type==2&&index==2){
					finish();
				}	
				
			}
		});
		
		// Hands over the footer's current displayed text rather than numbers, so the detail screen
		// shows whatever getListData last wrote.
		detailaLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetialActivity.this, OrderMoneyDetailsActivity.class);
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
				Intent intent = new Intent(OrderDetialActivity.this, AddServiceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderNo", orderID);
				bundle.putString("type", "2");
				intent.putExtras(bundle);
				// A result of 1 from this request moves the order to status 9 in onActivityResult.
				startActivityForResult(intent, 4);
			}
		});
		
	}

	/**
	 * Asks whether to switch to the order's shop. Yes saves that shop as the current one in
	 * preferences, restarts MainActivity on tab 0 with FLAG_ACTIVITY_CLEAR_TOP and finishes this
	 * screen; No only dismisses.
	 */
	private void showShopDialog(final String shopname, final String shopid) {
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View mDialogContentView = inflater.inflate(R.layout.cancel_order_dialog_item, null);
	    TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
	    TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);
	    TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_title);
	    TextView contentTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_content);
	    titleTV.setText("温馨提示");
	    contentTV.setText("是否需要切换到门店["+shopname+"]去取菜");
	    okTV.setText("是");
	    cancelTV.setText("否");
	    
	    mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		
		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				ToolSharePerference.putStringData(OrderDetialActivity.this, C.fileconfig, C.ShopID, shopid);
				ToolSharePerference.putStringData(OrderDetialActivity.this, C.fileconfig, C.ShopName, shopname);
				Intent intent2 = new Intent();
				intent2.setClass(OrderDetialActivity.this, MainActivity.class);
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
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Fills the screen. Checkout mode parses the JSON passed in; loaded modes request the order
	 * from the server through getListData.
	 */
	private void getData() {
		if(type==0||type==6){
			if(json!=null){
				ViewUtil.showLog(json);
				try {
					// Every field is read by parsing the "data" string again into a new
					// JSONObject. A missing key throws JSONException, which the catch only prints,
					// leaving the fields read before it filled and the rest at their defaults.
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getString("result").equals("success")){
						shopId = new JSONObject(jsonObject.getString("data")).getString("storeId");
						nameStr = new JSONObject(jsonObject.getString("data")).getString("customName");
						storeName = new JSONObject(jsonObject.getString("data")).getString("storeName");
						addressStr = new JSONObject(jsonObject.getString("data")).getString("address");
						// This local isdefault only controls the default badge; the field of the
						// same name is not changed.
						String isdefault = new JSONObject(jsonObject.getString("data")).getString("isDefault");
						dateTV.setText(new JSONObject(jsonObject.getString("data")).getString("expectedDeliveryTime"));
						nameTV.setText("["+nameStr+"]");
						shopNameTV.setText("["+storeName+"]");
						addressTV.setText(addressStr);
						// seconds is stored, but no timer runs in checkout mode, so it has no
						// visible effect here.
						seconds = new JSONObject(jsonObject.getString("data")).getInt("remainderSecond");
						String mobile = new JSONObject(jsonObject.getString("data")).getString("telephone");
						if(!mobile.equals("")){
							addressTV.append("\n联系电话："+mobile);
						}
						// A shop id of "-1" shows the row that prompts the user to pick a pickup
						// point.
						if(shopId.equals("-1")){
							clickLayout.setVisibility(View.VISIBLE);
						}else {
							clickLayout.setVisibility(View.GONE);
						}
						if(isdefault.equals("0")){
							defaultTV.setVisibility(View.GONE);
						}else {
							defaultTV.setVisibility(View.VISIBLE);
						}

						if(new JSONObject(jsonObject.getString("data")).getString("hasCoupon").equals("1")){
							coupon.setVisibility(View.VISIBLE);
						}else {
							coupon.setVisibility(View.GONE);
						}
						couponID = new JSONObject(jsonObject.getString("data")).getString("couponId");
						// Gson needs a TypeToken so the element type FoodPaperEntity is kept for
						// the generic list.
						Type listType = new TypeToken<ArrayList<FoodPaperEntity>>(){}.getType();
						Gson gson = new Gson();
						arrayList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("productList"), listType);
						adapter.setListData(arrayList);
						// money and balance are kept as strings for countData, the coupon picker
						// and saveData.
						money = new JSONObject(jsonObject.getString("data")).getString("actualPrice");
						balance = new JSONObject(jsonObject.getString("data")).getString("balance");
						moneyTV.setText("预付款：￥"+new DecimalFormat("##0.00").format(Double.valueOf(money)));
						bperpayTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("actualPrice"))));
						bsumTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("totalPrice"))));
						bbalanceTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("balance"))));
					}else{
						Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A null json means no checkout data was passed, which is reported as a
				// network-style error toast.
				MyToast.showToastOffNet(this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
			}
	    }else {
	    	getListData(orderID);
		}
		
	}
	/**
	 * Handles every child screen. Request codes 1 and 2 return the chosen time and coupon, 3 and 4
	 * change the order status and redraw, and 5 relays a finished payment. Branches are separate
	 * ifs, so one result can match more than one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1&&resultCode==1){
			timeTV.setText(data.getExtras().getString("time"));
			timeTV.setTextColor(getResources().getColor(R.color.orderdetail_time_color));
			timeID = data.getExtras().getString("id");
		}
		// A coupon was chosen: its id and value replace the current ones and all totals are
		// recalculated through countData.
		if(requestCode==2&&resultCode==1){
			couponID = data.getExtras().getString("id");
			couponValue = data.getExtras().getString("value");
			coupon.setVisibility(View.GONE);
			couponTV.setText("减"+new DecimalFormat("##0.00").format(Double.valueOf(couponValue))+"元");
			bcouponTV.setText("-￥"+new DecimalFormat("##0.00").format(Double.valueOf(couponValue)));
			// countData must run before countbalance is shown, because it writes countbalance as a
			// side effect. It is called twice here with the same input, giving the same result.
			moneyTV.setText("预付款：￥"+new DecimalFormat("##0.00").format(Double.parseDouble(countData(couponValue))));
			bperpayTV.setText("￥"+new DecimalFormat("##0.00").format(Double.parseDouble(countData(couponValue))));
			bbalanceTV.setText("￥"+new DecimalFormat("##0.00").format(Double.parseDouble(countbalance)));
		}
		// A result of 1 for C.ResultCode reloads the data through getData.
		if(requestCode==C.ResultCode&&resultCode==1){
			getData();
		}
		// After reviewing, the order counts as completed (index 6) and the bar and layout are
		// rebuilt. The detail link is then set again from the server flag, because drawView turns
		// it on for status 6.
		if(requestCode == 3&&resultCode==1){
			index = 6;
			initBar();
			drawView();
			if(isShowDetail.equals("0")){
				detailaLayout.setVisibility(View.GONE);
			}else {
				detailaLayout.setVisibility(View.VISIBLE);
			}
			
		}

		// Result 3 from the review screen also sets result 1 for this screen's caller before the
		// same redraw.
		if(requestCode == 3&&resultCode==3){
			Intent intent = new Intent();
			setResult(1, intent);
			index = 6;
			initBar();
			drawView();
			if(isShowDetail.equals("0")){
				detailaLayout.setVisibility(View.GONE);
			}else {
				detailaLayout.setVisibility(View.VISIBLE);
			}
		}
		// Request code 1 is shared by the time picker and the review detail; result 10 only sets
		// result 1 for this screen's caller.
		if(requestCode == 1&&resultCode==10){
			Intent intent = new Intent();
			setResult(1, intent);
		}
		
		// An after-sales request was submitted: the order moves to status 9 and the caller gets
		// result 1.
		if(requestCode == 4&&resultCode==1){
			Intent intent = new Intent();
			setResult(1, intent);
			index = 9;
			initBar();
			drawView();
			if(isShowDetail.equals("0")){
				detailaLayout.setVisibility(View.GONE);
			}else {
				detailaLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Only type 6 starts the payment screen for a result. When it reports 1, this screen
		// finishes with result 1 as well.
		if(requestCode == 5&&resultCode==1){
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the amount still to pay after a coupon, as a string, and sets countbalance to the
	 * balance used. The coupon is applied first to money plus balance, and the balance then covers
	 * what remains before cash.
	 */
	private String countData(String value) {
		String resultValue;
		// With no coupon the result is money and countbalance is left unchanged.
		if(value.equals("-")||value.equals("")){
			resultValue = money;
		}else {
			// Example with money 30, balance 5 and coupon 10: the total is 35, after the coupon
			// 25, minus balance 20, so "20.0" is returned and countbalance stays "5".
			countbalance = balance;
			double sjmoney = ToolUtil.add(Double.parseDouble(money), Double.parseDouble(balance));
			double yhmoeny = ToolUtil.add(sjmoney, ToolUtil.mul(-1.0f, Double.parseDouble(value)));
			// A coupon larger than the total, for example 40 against 35, means nothing is paid and
			// no balance is used.
			if(yhmoeny<=0){
				countbalance = "0";
				resultValue = "0";
			}else if(yhmoeny>0){
				// With a coupon of 33, 35 - 33 = 2 is left, and 2 - 5 is at or below zero, so the
				// balance covers it: countbalance becomes "2.0" and the result is "0".
				double bmoney = ToolUtil.add(yhmoeny,  ToolUtil.mul(-1.0f, Double.parseDouble(balance)));
				if(bmoney>0){
					resultValue = bmoney+"";
				}else if(bmoney<=0){
					countbalance =  ToolUtil.add(yhmoeny,  ToolUtil.mul(-1.0f, 0.00))+"";
					resultValue = "0";
				}else {
					resultValue = "0";
				}
			}else {
				resultValue = "0";
			}
		}
		return resultValue;
	}
	
	//弹出取消dialog
	private void showBackDialog() {
		// Asks before a refund cancel. The layout's cancel slot carries the confirm text and
		// starts cancelOrderRefund, while the ok slot carries "let me think" and only dismisses.
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View mDialogContentView = inflater.inflate(R.layout.cancel_order_dialog_item, null);
	    TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_title);
	    TextView contentTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_content);
	    TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
	    TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);
	    titleTV.setText("确认取消订单？");
	    contentTV.setText("好货不等人！确认取消订单？\n （只可在当日截单前取消当日订单）");
	    cancelTV.setTextColor(getResources().getColor(R.color.refund_ok_color));
	    cancelTV.setText("确认取消");
	    okTV.setText("容我三思");
	    okTV.setTextColor(getResources().getColor(R.color.refund_cancel_color));
	    mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		
		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				cancelOrderRefund(orderID);
			}
		});
	}
	
	//弹出删除dialog
	private void showDeleteDialog(String msg) {
		// Bottom dialog reusing the camera/photo picker layout. The first slot shows the message
		// and does nothing on tap, the second confirms and the third dismisses.
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
	    LayoutInflater inflater = LayoutInflater.from(this);
		View mDialogContentView = inflater.inflate(R.layout.common_camera_dialog_item, null);
		TextView cameraTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_photo);
		TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
		cameraTV.setText(msg);
		cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		photoTV.setText("确定");
		photoTV.setTextColor(getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		
		cameraTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// The same type/index test as in initBar picks the endpoint: a pending-payment order is
		// cancelled, any other order is deleted.
		photoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(type == 1&&index==1){
					cancelOrder(orderID);
				}else {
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

	/**
	 * Posts the order number to cancelOrder.cgi. On success it sets result 1 and finishes so the
	 * caller can refresh; any other result shows a submit-error toast.
	 */
	private void cancelOrder(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		CommonParam param = new CommonParam(this);
		
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... url) {
				String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
				// An empty response counts as null, so onPostExecute shows the network error
				// instead of trying to parse it.
				if(responseStrJson == null || responseStrJson.equals("")) {
					responseStrJson = null;
				}
				return responseStrJson;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						}else{
							Toast.makeText(OrderDetialActivity.this, getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		// The first argument is the endpoint URL and the second is the body that CommonParam
		// builds from this screen's context plus the order number.
		asyncTask.execute(C.Url+"cancelOrder.cgi",param.getMapByEntity(param, map));
		
	}
	
	/**
	 * Same flow as cancelOrder but against delOrder.cgi: success finishes with result 1, any other
	 * result shows a toast.
	 */
	private void deleteOrder(String orderId) {
		CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... url) {
				String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
				if(responseStrJson == null || responseStrJson.equals("")) {
					responseStrJson = null;
				}
				return responseStrJson;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						}else{
							Toast.makeText(OrderDetialActivity.this, getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		asyncTask.execute(C.Url+"delOrder.cgi",param.getMapByEntity(param, map));
		
	}
	
	/**
	 * Posts to cancelOrderRefund.cgi and reports the outcome in a dialog. Success uses
	 * showMsgDialog, so closing it finishes this screen with result 1.
	 */
	private void cancelOrderRefund(String orderId){
		CommonParam param = new CommonParam(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... url) {
				String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
				if(responseStrJson == null || responseStrJson.equals("")) {
					responseStrJson = null;
				}
				return responseStrJson;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							showMsgDialog("订单已取消，"
									+ "退款金额将在"+"2"+"-"+"5"+"个工作日内返还您的支付账户");
						}else if(jsonObject.getString("code").equals("2016")){
							showMsgDialog(jsonObject.getString("msg"));
						}else if(jsonObject.getString("code").equals("2017")||jsonObject.getString("code").equals("2018")){
							showMsgDialog("退款发生异常，请重试");
						}
						else{
							Toast.makeText(OrderDetialActivity.this, getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		asyncTask.execute(C.Url+"cancelOrderRefund.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * Information dialog that only closes itself and leaves this screen open.
	 */
	private void showMsgNoBackDialog(String msg) {
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View mDialogContentView = inflater.inflate(R.layout.base_showmsg_dialog_item, null);
	    TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
	    TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
	    msgTV.setText(msg);
	    mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		btnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});
	}
	/**
	 * Like showMsgNoBackDialog, but its button also sets result 1 and finishes, so the caller
	 * refreshes after a cancel or a rejected submit.
	 */
	private void showMsgDialog(String msg) {
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View mDialogContentView = inflater.inflate(R.layout.base_showmsg_dialog_item, null);
	    TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
	    TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);
	    msgTV.setText(msg);
	    mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		btnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		});
	}
	
	//进入该页面，获取订单数据
	private void getListData(String orderid) {
		// Loads the order from getOrderDetail.cgi behind a progress dialog and fills every view
		// and field that drawView and the listeners rely on, including shopId, timeID,
		// couponValue, cancelStatus and isShowDetail.
		final Dialog dialog = ViewUtil.showSendMsg(OrderDetialActivity.this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderid);
		CommonParam param = new CommonParam(this);
		
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... url) {
				String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
				if(responseStrJson == null || responseStrJson.equals("")) {
					responseStrJson = null;
				}
				return responseStrJson;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.getString("result").equals("success")){
							orderTV.setText(orderID);
							shopId = new JSONObject(jsonObject.getString("data")).getString("storeId");
							nameStr = new JSONObject(jsonObject.getString("data")).getString("customName");
							storeName = new JSONObject(jsonObject.getString("data")).getString("storeName");
							addressStr = new JSONObject(jsonObject.getString("data")).getString("address");
							dateTV.setText("");
							if(type==1&&index==1){
								dateTV.setText("");
							}
							dateTV.append(new JSONObject(jsonObject.getString("data")).getString("expectedDeliveryTime"));
							timeTV.setText(new JSONObject(jsonObject.getString("data")).getString("pickupTime"));
							// "-2" only fills timeID so the non-empty check before submitting
							// passes for a loaded order.
							timeID = "-2";
							nameTV.setText("["+nameStr+"]");
							shopNameTV.setText("["+storeName+"]");
							addressTV.setText(addressStr);
							// Replaces the countdown's starting value; a timer that is already
							// running picks it up on its next tick.
							seconds = new JSONObject(jsonObject.getString("data")).getInt("remainderSecond");
							String mobile = new JSONObject(jsonObject.getString("data")).getString("telephone");
							if(!mobile.equals("")){
								addressTV.append("\n联系电话："+mobile);
							}
							String isdefault = new JSONObject(jsonObject.getString("data")).getString("isDefault");
							if(shopId.equals("-1")){
								clickLayout.setVisibility(View.VISIBLE);
							}else {
								clickLayout.setVisibility(View.GONE);
							}
							if(isdefault.equals("0")){
								defaultTV.setVisibility(View.GONE);
							}else {
								defaultTV.setVisibility(View.VISIBLE);
							}
							couponValue = new JSONObject(jsonObject.getString("data")).getString("couponValue");
							// couponValue "0" means no coupon amount. Otherwise the value is shown
							// as a deduction in both the coupon row and the footer.
							if(couponValue.equals("0")){
								bcouponTV.setText("-");
								coupon.setVisibility(View.VISIBLE);
								couponTV.setText("");
							}else {
								coupon.setVisibility(View.GONE);
								bcouponTV.setText("-￥"+new DecimalFormat("##0.00").format(Double.valueOf(couponValue)));
								couponTV.setText("减"+new DecimalFormat("##0.00").format(Double.valueOf(couponValue))+"元");
							}
							// A couponId of -1 overrides the line above and shows "not used".
							// getInt throws if the value is not numeric, which ends the fill in
							// the catch.
							if(new JSONObject(jsonObject.getString("data")).getInt("couponId")==-1){
								coupon.setVisibility(View.GONE);
								couponTV.setText("未使用");
							}
							couponID = new JSONObject(jsonObject.getString("data")).getString("couponId");
							Type listType = new TypeToken<ArrayList<FoodPaperEntity>>(){}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(new JSONObject(jsonObject.getString("data")).getString("productList"), listType);
							adapter.setListData(arrayList);
							money = new JSONObject(jsonObject.getString("data")).getString("actualPrice");
							balance = new JSONObject(jsonObject.getString("data")).getString("balance");
							cancelStatus = new JSONObject(jsonObject.getString("data")).getString("cancelStatus");
							// The server key is spelled "isShowDetial"; a response without it
							// throws and stops the fill here.
							isShowDetail = new JSONObject(jsonObject.getString("data")).getString("isShowDetial");
							String payMethod = new JSONObject(jsonObject.getString("data")).getString("payMethod");
							if(isShowDetail.equals("0")){
								detailaLayout.setVisibility(View.GONE);
							}else {
								detailaLayout.setVisibility(View.VISIBLE);
							}
							
							// For status 2 the refund link is shown only when the server says the
							// order can still be cancelled.
							if(cancelStatus.equals("0")&&index==2){
								deleteLayout.setVisibility(View.GONE);
							}else if(cancelStatus.equals("1")&&index==2){
								deleteLayout.setVisibility(View.VISIBLE);
							}
							
							// Payment method codes: "0" shows a dash, "1" Alipay, "2" WeChat Pay;
							// any other value is shown as received.
							if(payMethod.equals("0")){
								payMethodTV.setText("-");
							}else if(payMethod.equals("1")){
								payMethodTV.setText("支付宝");
							}else if(payMethod.equals("2")){
								payMethodTV.setText("微信支付");
							}else {
								payMethodTV.setText(payMethod);
							}
			
							// The payment method row appears only for statuses that follow
							// payment.
							if((type == 1||type == 2)&&(index==2||index==4||index==5||index==6||index==7||index==8||index==9||index==10||index==11)){
								payMethodLayout.setVisibility(View.VISIBLE);
							}else {
								payMethodLayout.setVisibility(View.GONE);
							}
							
							// Three money displays: statuses 1 and 3 show the actual price as a
							// prepayment. Statuses outside 2, 5, 7, 8 and 11 (for example 4 or 6)
							// show actualMoney as the amount paid. The rest show money plus
							// balance as the prepaid total.
							if(type == 1&&(index==1||index==3)){//待付款
								moneyTV.setText("预付款：￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("actualPrice"))));
								moneyTV.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
							}else if(!((type == 1||type == 2)&&(index==2||index==5||index==7||index==8||index==11))){
								double price = Double.valueOf(money);
								double balance1 = Double.valueOf(balance);
								double total = ToolUtil.add(price, balance1);
								persumTV.setText("￥"+new DecimalFormat("##0.00").format(total));
								moneyTV.setText("实付总额：￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("actualMoney"))));
							}else{
								// Example: actualPrice "30" and balance "5" give "￥35.00" both in
								// the bottom bar and in the footer sum row.
								double price = Double.valueOf(money);
								double balance1 = Double.valueOf(balance);
								double total = ToolUtil.add(price, balance1);
								moneyTV.setText("预付总额：￥"+new DecimalFormat("##0.00").format(total));
								moneyTV.setTextColor(getResources().getColor(R.color.shopdetial_txt_selected));
								persumTV.setText("￥"+new DecimalFormat("##0.00").format(total));
							}
							bpayTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("actualMoney"))));
							bperpayTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(money)));
							bsumTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("totalPrice"))));
							bbalanceTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(balance)));
							refundTV.setText("￥"+new DecimalFormat("##0.00").format(Double.valueOf(new JSONObject(jsonObject.getString("data")).getString("getBalance"))));
							// For status 5 the server's orderStatus "1" means the refund is done:
							// the label says refunded and delete becomes available; any other
							// value shows refund in progress.
							if(type == 1&&index==5){
								if(new JSONObject(jsonObject.getString("data")).getString("orderStatus").equals("1")){
									orderTypeTV.setText("已退款");
									refoundStatus = 1;
									delete.setVisibility(View.VISIBLE);
								}else {
									refoundStatus = 0;
									orderTypeTV.setText("退款中");
									delete.setVisibility(View.GONE);
								}
							}

						}else{
							// Codes "1001" and "1003" go to ViewUtil.showUserStatusDialog; any
							// other failure shows a data-error toast.
							if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(OrderDetialActivity.this, jsonObject.getString("code"));
							}else {
								Toast.makeText(OrderDetialActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// The progress dialog is dismissed after every outcome, and any exception from
				// dismiss is swallowed so onPostExecute still completes.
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
			
		};
		asyncTask.execute(C.Url+"getOrderDetail.cgi",param.getMapByEntity(param, map));
		
	}
	
	
	
	//提交订单到服务器
		private void saveData() {
			// canGo blocks a second submit while one is in flight. It is cleared once the request
			// finishes.
			if(!canGo){//防连点
				canGo = true;
				// The progress dialog stays up until onPostExecute dismisses it.
				final Dialog dialog = ViewUtil.showSendMsg(OrderDetialActivity.this, "提交数据中...");

				ConfirmOrderEntity entity = new ConfirmOrderEntity();
				// The price sent is recomputed by countData from the current couponValue, money
				// and balance, so a changed coupon is applied at submit time.
				entity.setActualPrice(countData(couponValue));
				entity.setCustomName(nameTV.getText().toString().trim());
				entity.setOrderNo(orderID);
				entity.setPickupId(timeID);
				entity.setPickupTime(timeTV.getText().toString().trim());
				entity.setStoreId(shopId);
				entity.setSpecList(arrayList);
				entity.setCouponId(couponID);
				entity.setCouponDesc(couponTV.getText().toString());
				entity.setIsWilling("");
				entity.setPickupTypeId("");
				
				CommonParam param = new CommonParam(this);
				AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
					@Override
					protected String doInBackground(String... url) {
						String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
						if(responseStrJson == null || responseStrJson.equals("")) {
							responseStrJson = null;
						}
						return responseStrJson;
					}

					@Override
					protected void onPostExecute(String result) {
						// canGo is cleared before the result is parsed, so a failed, empty or
						// unparsable response also allows another submit.
						canGo = false;
						if(result!=null){
							ViewUtil.showLog(result);
							try {

								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.getString("result").equals("success")){
									// These locals hold the response's price and order number; the
									// fields money and orderID stay as they were.
									String money = new JSONObject(jsonObject.getString("data")).getString("actualPrice");
									String orderID = new JSONObject(jsonObject.getString("data")).getString("orderNo");
									// A zero or empty price needs no payment and goes straight to
									// the result screen with the pickup date and time; any other
									// price opens the payment screen.
									if(money.equals("")||money.equals("0")){
										String pickupDate = new JSONObject(jsonObject.getString("data")).getString("pickupDate");
										String pickupTime = new JSONObject(jsonObject.getString("data")).getString("pickupTime");
										if(type == 0||type == 6) {
											// The log entry's codes differ by type and by whether
											// payment is needed; the values are passed to
											// UpLoadLogTools as they stand.
											UpLoadLogTools tools = new UpLoadLogTools(OrderDetialActivity.this);
											tools.sendLogMsg("", "2008", "2002", new JSONObject(jsonObject.getString("data")).getString("orderNo"), "4");
										}
										if(type == 1) {
											UpLoadLogTools tools = new UpLoadLogTools(OrderDetialActivity.this);
											tools.sendLogMsg("", "2008", "5003", new JSONObject(jsonObject.getString("data")).getString("orderNo"), "4");
										}
										Intent intent = new Intent();
										intent.setClass(OrderDetialActivity.this, PayResultActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderId", orderID);
										bundle.putString("money", money);
										bundle.putString("date", pickupDate+"\n"+pickupTime);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									}else{
										if(type == 0||type == 6) {
											UpLoadLogTools tools = new UpLoadLogTools(OrderDetialActivity.this);
											tools.sendLogMsg("", "2006", "2002", new JSONObject(jsonObject.getString("data")).getString("orderNo"), "4");
										}
										if(type == 1) {
											UpLoadLogTools tools = new UpLoadLogTools(OrderDetialActivity.this);
											tools.sendLogMsg("", "2006", "5003", new JSONObject(jsonObject.getString("data")).getString("orderNo"), "4");
										}
										Intent intent = new Intent();
										intent.setClass(OrderDetialActivity.this, SurePayActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("type", type);
										bundle.putString("money", money);
										bundle.putString("orderId", orderID);
										intent.putExtras(bundle);
										// Only type 6 waits for the payment screen's result;
										// onActivityResult request 5 then finishes this screen.
										if(type == 6) {
											startActivityForResult(intent, 5);
										}else{
											startActivity(intent);
										}
									}
								}else{
									// Codes "1001" and "1003" go to the user-status dialog. Known
									// codes 2001 to 2014 show a message through showMsgDialog, so
									// closing it finishes this screen with result 1.
									if(jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")){
										ViewUtil.showUserStatusDialog(OrderDetialActivity.this, jsonObject.getString("code"));
									}else{
										if(jsonObject.getString("code").equals("2001")) {
											showMsgDialog(jsonObject.getString("msg"));
										} else if(jsonObject.getString("code").equals("2007")) {
											showMsgDialog("抱歉，该订单因为20分钟内没有完成付款，已自动取消");
										}else if(jsonObject.getString("code").equals("2008")) {
											showMsgDialog("抱歉，您的订单处于不可支付状态，请联系客服处理");
										}else if(jsonObject.getString("code").equals("2009")) {
											showMsgDialog("抱歉，您的订单处于不能支付状态，请联系客服处理");
										}else if(jsonObject.getString("code").equals("2010")) {
											showMsgDialog("您的订单已支付或已取消");
										}else if(jsonObject.getString("code").equals("2011")) {
											// For "2011" the server's msg is put inside the
											// sentence as the allowed ordering time window.
											showMsgDialog("抱歉，请在"+jsonObject.getString("msg")+"之间下单");
										} else if(jsonObject.getString("code").equals("2014")){
											showMsgDialog(jsonObject.getString("msg"));
										}else {
											// Any other failure code shows an order-error toast
											// and finishes at once with result 1.
											Toast.makeText(OrderDetialActivity.this, getResources().getString(R.string.error_order), Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
											setResult(1, intent);
											finish();
										}
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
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

				};
				asyncTask.execute(C.Url+"confirmOrder.cgi",param.getMapByEntity(param, entity));
			}
		}
	
	
	
	
	
	/**
	 * Lists the order's products, one row each with name, quantity and price.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<FoodPaperEntity> mList = new ArrayList<FoodPaperEntity>();
		public MyListAdapter(Context context, ArrayList<FoodPaperEntity> arrayList) {
			mContext = context;
			mList = arrayList;
		}

		/**
		 * Replaces the list reference and redraws; the list passed in is used as is.
		 */
		public void setListData(ArrayList<FoodPaperEntity> arrayList){
			mList = arrayList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, but the three TextViews are looked up again on
			// every call.
			if(convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				convertView = mInflater.inflate(R.layout.list_item_orderdetial, null);
			}
			TextView titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
			TextView numTV = (TextView) convertView.findViewById(R.id.list_item_num);
			TextView moneyTV = (TextView) convertView.findViewById(R.id.list_item_money);
			
			titleTV.setText(mList.get(position).getProductName());
			numTV.setText(mList.get(position).getNum());
			// getPrice must return numeric text, or parseDouble throws while drawing the row. For
			// example, "12.5" is shown as 12.50.
			moneyTV.setText(new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getPrice())));


			return convertView;
		}

	}

	/**
	 * Only orderTV is registered for a context menu, so v is always that TextView. The menu shows
	 * its text as the header and offers one copy item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {   
		TextView txtView= (TextView) v;   
		// 设置上下文菜单的 标题   
		menu.setHeaderTitle(txtView.getText());   
		// 添加上下文菜单项   
		menu.add(0,0,0,"复制");   
		super.onCreateContextMenu(menu, v, menuInfo);   
	}
	/**
	 * Copies the order number to the clipboard as plain text for whichever item is chosen; the
	 * menu has only one item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {  
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		ClipData clipData = ClipData.newPlainText(null, orderTV.getText().toString());
		cmb.setPrimaryClip(clipData);
		return true;   
	}
	
	/**
	 * The timer exists only for a pending-payment order. Cancelling it stops the ticks from
	 * posting to myHandler after the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(timer!=null){
			task.cancel();
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Posts the order number to seeAlreadyReplyOrder.cgi without waiting for it; the review detail
	 * opens at once. The response is only logged, and only a missing response produces a toast.
	 */
	private void getRead(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderId);
		CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>(){
			@Override
			protected String doInBackground(String... url) {
				String responseStrJson = HttpHelper.sendRequestPost(url[0], url[1]);
				if(responseStrJson == null || responseStrJson.equals("")) {
					responseStrJson = null;
				}
				return responseStrJson;
			}

			@Override
			protected void onPostExecute(String result) {
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The comparison's result is discarded, so success and failure are handled
						// the same way.
						jsonObject.getString("result").equals("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(OrderDetialActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		};
		asyncTask.execute(C.Url+"seeAlreadyReplyOrder.cgi", param.getMapByEntity(param, map));
	}
}
