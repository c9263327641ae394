/*
 * Shows an order's money breakdown: amounts passed in through the intent extras fill fixed text
 * views, and a POST request fetches the order's per-item lines for a list. onCreate runs initData
 * before initView because the views are filled from the fields initData sets. getListData runs
 * last because its callback hands results to the adapter that initView creates. The background
 * task returns the raw response or null, and onPostExecute parses it on the UI thread. On success
 * it replaces the adapter's list; otherwise it empties and hides the list, and shows a user-status
 * dialog for codes 1001 or 1003.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.OrderMoneyEntity;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单金额明细活动
 */
public class OrderMoneyDetailsActivity extends SuperActivity {
	private MyListAdapter adapter;
	private ListView listView;
	private TextView sumTV;// 金额合计
	private TextView couponTV;// 发放优惠券
	private TextView balanceTV;// 账户余额支付
	private TextView fundTV;// 奖励基金支付
	private TextView moneyTV;// 仍需支付
	private TextView perMoneyTV;// 每天仍须支付
	private TextView perSumMoneyTV;// 每期总计仍需支付

	/**
	 * These default to empty strings, but initData overwrites them whenever the intent has extras,
	 * and a missing key then yields null, which setText shows as empty text.
	 */
	private String orderNo = "";
	private String sum = "";
	private String coupon = "";
	private String balance = "";
	private String fund = "";
	private String money = "";
	private String permony = "";
	private String persummoney = "";

	/**
	 * The list is replaced rather than mutated: initView and onPostExecute each assign a new list,
	 * and the adapter draws from whichever list was last handed to it.
	 */
	private ArrayList<OrderMoneyEntity> arrayList = new ArrayList<OrderMoneyEntity>();// 存放数据

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_ordermoneydetails);

		StatusBarUtil.setStatusBarColors(OrderMoneyDetailsActivity.this,getResources().getColor(R.color.test));

		initData();
		initBar();
		initView();
		setLinstener();

		getListData();

	}


	private void initData() {
		if (getIntent().getExtras() != null) {
			orderNo = getIntent().getExtras().getString("orderNo");
			sum = getIntent().getExtras().getString("sum");
			coupon = getIntent().getExtras().getString("coupon");
			balance = getIntent().getExtras().getString("balance");
			fund = getIntent().getExtras().getString("fund");
			// The amount still to pay comes from the "price" extra, not from a key named after the
			// field.
			money = getIntent().getExtras().getString("price");
			permony = getIntent().getExtras().getString("permoney");
			persummoney = getIntent().getExtras().getString("persummoney");
		}
	}

	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView title = (TextView) view.findViewById(R.id.top_title);
		title.setText("详细明细");

		// 返回按钮（左上角）
		LinearLayout backLayout = (LinearLayout) view.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView backTextViee = (TextView) view.findViewById(R.id.btn_back_txt);
		backTextViee.setText("返回");
		// The second call overwrites the first, so the back label ends up empty.
		backTextViee.setText("");
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		LinearLayout topRightLayoutLinearLayout = (LinearLayout) view.findViewById(R.id.top_right_layout);
		TextView topRightTextView = (TextView) view.findViewById(R.id.top_right_txt);
		topRightTextView.setText("购物说明");
		topRightTextView.setVisibility(View.VISIBLE);

		// The top-right button opens a bottom dialog showing the agreement_food string under the
		// shopping-notes title.
		topRightLayoutLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMsgDialog("购物说明", getResources().getString(R.string.agreement_food));
			}
		});
	}

	private void initView() {
		sumTV = (TextView) findViewById(R.id.ordermoneydetail_sum);
		couponTV = (TextView) findViewById(R.id.ordermoneydetail_quan);
		balanceTV = (TextView) findViewById(R.id.ordermoneydetail_balance);
		fundTV = (TextView) findViewById(R.id.ordermoneydetail_refund);
		moneyTV = (TextView) findViewById(R.id.ordermoneydetail_pay);
		perMoneyTV = (TextView) findViewById(R.id.ordermoneydetail_perpay);
		perSumMoneyTV = (TextView) findViewById(R.id.ordermoneydetail_persumpay);

		sumTV.setText(sum);
		couponTV.setText(coupon);
		balanceTV.setText(balance);
		fundTV.setText(fund);
		moneyTV.setText(money);
		perMoneyTV.setText(permony);
		perSumMoneyTV.setText(persummoney);

		listView = (ListView) findViewById(R.id.ordermoneydetail_list);
		// The adapter receives this same list object, so both start from one empty list until a
		// response arrives.
		arrayList = new ArrayList<OrderMoneyEntity>();
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
	}

	private void setLinstener() {

	}

	// 显示协议对话框
	private void showMsgDialog(String titleString, String msgString) {
		// The dialog docks at the bottom and closes on an outside touch. Its width is set to the
		// full screen width by reading and writing back the window attributes after show().
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
		View mDialogContentView = (View) LayoutInflater.from(this).inflate(R.layout.dialog_item_agreement, null);
		TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_title);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
		titleTV.setText(titleString);
		msgTV.setText(msgString);
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;// 设置宽为屏幕宽度
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setWindowAnimations(R.style.anim_dialog);
	}

	private void getListData() {
		// 显示发送对话框
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		// The request body carries only the order number; CommonParam merges it with its own
		// common fields through getMapByEntity.
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo);
		final CommonParam param = new CommonParam(OrderMoneyDetailsActivity.this);
		new AsyncTask<String, Void, String>() {
			// The URL and the encoded body passed to execute below arrive here as params[0] and
			// params[1].
			protected String doInBackground(String... params) {
				String result = null;
				// 直接返回http请求结果
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				// An empty response is turned into null, so onPostExecute treats it the same as a
				// failed connection and shows the network error toast.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String result) {
				// 返回结果,没有网络链接为空
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						// This is reset first so that the failure branch hands the adapter an
						// empty list, clearing any rows shown before.
						arrayList = new ArrayList<OrderMoneyEntity>();
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<OrderMoneyEntity>>() {
							}.getType();
							Gson gson = new Gson();
							// Gson reads the "data" field as text and turns it into a list of
							// entities through the TypeToken, because a generic type cannot be
							// passed as a class literal.
							arrayList = gson.fromJson(jsonObject.getString("data"), listType);
							adapter.setListData(arrayList);
						} else {
							// A missing "result" or "code" key throws JSONException. The catch
							// below only prints it, and the loading dialog is still dismissed
							// afterwards.
							listView.setVisibility(View.GONE);
							adapter.setListData(arrayList);
							if (jsonObject.getString("code").equals("1001")||
									jsonObject.getString("code").equals("1003")) {
								// 用户状态异常时提示
								ViewUtil.showUserStatusDialog(OrderMoneyDetailsActivity.this,
										jsonObject.getString("code"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(OrderMoneyDetailsActivity.this, getResources().getString(R.string.error_visit), 0);
				}
				// Dismissal sits after both branches, so the loading dialog closes after success,
				// a server failure, a parse error or no response alike; any exception from dismiss
				// is ignored.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getOrderMoneyDetail.cgi", param.getMapByEntity(param, map));
	}

	/**
	 * Binds each OrderMoneyEntity to one row. setListData swaps in the whole list and notifies the
	 * ListView to redraw.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<OrderMoneyEntity> mList = new ArrayList<OrderMoneyEntity>();
		private Context mContext;
		private DisplayImageOptions options;

		public MyListAdapter(Context context, ArrayList<OrderMoneyEntity> list) {
			mContext = context;
			mList = list;

			// The same placeholder drawable is used while loading, for an empty URI and on
			// failure. RGB_565 uses two bytes per pixel instead of four. resetViewBeforeLoading
			// clears a recycled row's old image before the new one loads.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.orderlist_image_temp)
					.showImageForEmptyUri(R.drawable.orderlist_image_temp)
					.showImageOnFail(R.drawable.orderlist_image_temp).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<OrderMoneyEntity> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the ListView has no recycled view to offer. The
			// looked-up child views are cached in the tag, so later binds skip findViewById.
			ViewHandler holdView;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_ordermoneydetail, null);
				holdView = new ViewHandler();
				holdView.imageIV = (ImageView) convertView.findViewById(R.id.list_item_image);
				holdView.nameTV = (TextView) convertView.findViewById(R.id.list_item_name);
				holdView.weightTV = (TextView) convertView.findViewById(R.id.list_item_weight);
				holdView.priceTV = (TextView) convertView.findViewById(R.id.list_item_price);
				holdView.aclpriceTV = (TextView) convertView.findViewById(R.id.list_item_trueprice);
				holdView.aclweightTV = (TextView) convertView.findViewById(R.id.list_item_trueweight);
				holdView.aclweightTxtTV= (TextView)convertView.findViewById(R.id.list_item_trueweight_txt);
				holdView.weightTxtTV=(TextView)convertView.findViewById(R.id.list_item_weight_txt);
				holdView.aclpriceTxtTV=(TextView)convertView.findViewById(R.id.list_item_trueprice_txt);
				convertView.setTag(holdView);
			} else {
				holdView = (ViewHandler) convertView.getTag();
			}
			holdView.nameTV.setText(mList.get(position).getProductName());

			// The image view is resized on every bind to the width and height from ImageSizeUtil,
			// so recycled rows get the same dimensions.
			int bw = ImageSizeUtil.getInstance(OrderMoneyDetailsActivity.this).getOrderlist_img_w();
			int bh = ImageSizeUtil.getInstance(OrderMoneyDetailsActivity.this).getOrderlist_img_h();
			ViewGroup.LayoutParams mLayoutParams = holdView.imageIV.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			holdView.imageIV.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getProductUrl(), holdView.imageIV, options,
					MyBaseApplication.orderFDL);
			
			// A flag of "1" shows weights in grams. A flag of "0", null or any other value shows
			// counts: the ordered count is always "1份", and the actual count is "0份" only when
			// actualWeigth is "0", otherwise "1份".
			if(mList.get(position).getIsUpperLimitCharge()!=null && mList.get(position).getIsUpperLimitCharge().equals("0")){
				//按数量显示
				holdView.weightTxtTV.setText("购买数量");
				holdView.aclweightTxtTV.setText("实际数量");
				holdView.weightTV.setText( "1" + "份");
				if (mList.get(position).getActualWeigth().equals("0")) {
					holdView.aclweightTV.setText("0" + "份");
				} else {
					holdView.aclweightTV.setText("1" + "份");
				}
				
			}else if(mList.get(position).getIsUpperLimitCharge()!=null && mList.get(position).getIsUpperLimitCharge().equals("1")) {
				//按重量显示
				holdView.weightTxtTV.setText("购买重量");
				// In this branch the raw weight strings get a gram suffix, so a weigth of "500"
				// shows as "500g".
				holdView.weightTV.setText(mList.get(position).getWeigth() + "g");
				holdView.aclweightTV.setText(mList.get(position).getActualWeigth() + "g");
			}else{
				//其他情况按数量显示
				holdView.weightTxtTV.setText("购买数量");
				holdView.weightTV.setText( "1" + "份");
				holdView.aclweightTxtTV.setText("实际数量");
				if (mList.get(position).getActualWeigth().equals("0")) {
					holdView.aclweightTV.setText("0" + "份");
				} else {
					holdView.aclweightTV.setText("1" + "份");
				}
			}
			
			// Prices are parsed as doubles and formatted with two decimals, so "12.5" shows as
			// "12.50" and "5" as "5.00". A price that is not a number throws NumberFormatException
			// out of getView.
			holdView.priceTV.setText(new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getPrice())));
			holdView.aclpriceTV.setText(
					new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getActualPrice())));
			return convertView;
		}
	}

	/**
	 * Holds one row's views. It is created once per inflated row and stored as that row's tag for
	 * reuse.
	 */
	final static class ViewHandler {
		public ImageView imageIV;
		public TextView nameTV;// 商品名称
		public TextView weightTV;// 规格
		public TextView priceTV;// 下单单价
		public TextView aclpriceTV;// 实际单价
		public TextView aclweightTV;// 实际重量
		public TextView aclweightTxtTV;// 实际重量TXT
		public TextView weightTxtTV;// 下单重量TXT
		public TextView aclpriceTxtTV;// 实际单价TXT
	}

}
