/*
 * Shows a two-tab shopping cart screen, where tab 1 and tab 2 are selected by the field index and
 * sent to the server as "type". getListData loads the current tab's items into arrayList and
 * MyListAdapter, and countData turns them into the total, the checkout label and the badge counts
 * stored in shared preferences. Row buttons change quantities or delete items through server calls
 * that update arrayList and call countData again, or that reload the list. Checkout sends every
 * row to goPay.cgi and opens an order screen with the raw response. The views must be bound in
 * initView before listeners are set or any request returns, because every callback writes to those
 * fields.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CarDeleteRequestEntity;
import com.valvavan.dailuobo.entity.CarEntity;
import com.valvavan.dailuobo.entity.CarRequestEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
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
 * 购物车
 *
 */
public class CarActivity extends SuperActivity {
	

	/**
	 * Header views of tab 1: the tappable area, its label, the underline shown while it is
	 * selected, and the item-count badge.
	 */
	private LinearLayout headLayout1;
	private TextView headTV1;
	private View lineV1;
	private TextView numTV1;
	
	/**
	 * Header views of tab 2, styled as the mirror image of tab 1 by setHead.
	 */
	private LinearLayout headLayout2;
	private TextView headTV2;
	private View lineV2;
	private TextView numTV2;
	
	private LinearLayout listLayout;
	private LinearLayout nodataLayout;
	private TextView goHomeTV;
	private ListView listView;
	private TextView moneyTV;
	private TextView numTV;
	
	/**
	 * Rows of the current tab; getListData and the no-data branch replace this reference rather
	 * than clearing it, and the edit, add and delete callbacks index into it by adapter position.
	 */
	private ArrayList<CarEntity> arrayList = new ArrayList<CarEntity>();
	private MyListAdapter adapter;
	
	/**
	 * Totals written only by countData; sumNum is also what countData stores as the current tab's
	 * badge count.
	 */
	private int sumNum = 0;
	private double sumMoney = 0.0;
	
	/**
	 * Names of removed or sold-out items, each prefixed with a tab character, shown at the start
	 * of the bulk-delete dialog message; getListData resets it before each load.
	 */
	private String goodsNames = "";
	/**
	 * Items with status "0" or "2" found by the last successful list load, sent as one bulk delete
	 * when the user confirms.
	 */
	private ArrayList<CarDeleteRequestEntity> goodsIds = new ArrayList<CarDeleteRequestEntity>();
	/**
	 * Set while the loaded list holds removed or sold-out items, so that checkout shows the delete
	 * dialog instead of paying.
	 */
	private boolean hasDrop;
	
	/**
	 * Current tab, 1 or 2, defaulting to 1 and overridden by the "flag" extra. If extras exist
	 * without "flag", Bundle.getInt yields 0, which setHead leaves unstyled and countData handles
	 * like tab 2.
	 */
	private int index = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with ExitApp before the window is built; requestWindowFeature has
		// to come before setContentView.
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_car);
		
		StatusBarUtil.setStatusBarColors(this, this.getResources().getColor(R.color.test));
		
		// initData runs first because initView calls setHead(index), and initView runs before
		// setLinstener and the two requests because they dereference the bound views.
		initData();
		initBar();
		initView();
		setLinstener();
		getCarDataNum();
		getListData();
	}
	
	private void initData(){
		if(getIntent().getExtras() != null){
			// Only read when the launching intent carries extras, so with no extras the field
			// keeps its default of 1.
			index = getIntent().getExtras().getInt("flag");
		}
	}
	
	private void initBar(){
		RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.topbar);
		TextView titleTV = (TextView)barLayout.findViewById(R.id.top_title);
		titleTV.setText("购物车");
		LinearLayout leftLayout = (LinearLayout)barLayout.findViewById(R.id.btn_back_layout);
		leftLayout.setVisibility(View.VISIBLE);
		TextView backTV = (TextView)barLayout.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		// The back area finishes with result code 1, the same code that makes the caller's
		// onActivityResult reload, mirroring the hardware back key below.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent back_intent = new Intent();
				CarActivity.this.setResult(1,back_intent);
				CarActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1 and finishes, then still passes the event to super and returns its
		// value.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			setResult(1,intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the detail screen and the order screens are started with request code 0, so
		// returning from them with result 1 refreshes the badges and the current tab's list.
		if(requestCode == 0 && resultCode == 1){
			getCarDataNum();
			getListData();
		}
		if(requestCode == C.ResultCode && resultCode == 1){
			getCarDataNum();
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Highlights the tab given by flag with the selected color, a visible underline and 18sp text,
	 * and dims the other one to 16sp; any value but 1 or 2 leaves both headers unchanged.
	 */
	private void setHead(int flag){
		switch (flag) {
		case 1:
			headTV1.setTextColor(this.getResources().getColor(R.color.car_selected));
			lineV1.setVisibility(View.VISIBLE);
			headTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			headTV2.setTextColor(this.getResources().getColor(R.color.car_select));
			lineV2.setVisibility(View.GONE);
			headTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 2:
			headTV1.setTextColor(this.getResources().getColor(R.color.car_select));
			lineV1.setVisibility(View.GONE);
			headTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			headTV2.setTextColor(this.getResources().getColor(R.color.car_selected));
			lineV2.setVisibility(View.VISIBLE);
			headTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		headLayout1 = (LinearLayout) findViewById(R.id.car_head_1_layout);
		headTV1 = (TextView) findViewById(R.id.car_head_1_txt);
		lineV1 = (View) findViewById(R.id.car_head_1_line);
		numTV1 = (TextView) findViewById(R.id.car_head_1_num);
		
		headLayout2 = (LinearLayout) findViewById(R.id.car_head_2_layout);
		headTV2 = (TextView) findViewById(R.id.car_head_2_txt);
		lineV2 = (View) findViewById(R.id.car_head_2_line);
		numTV2 = (TextView) findViewById(R.id.car_head_2_num);
		// Badges start from the counts countData last stored, and are hidden when the stored value
		// is empty or "0"; getCarDataNum later overwrites them with server counts.
		if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum))
				&& !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum))){
			numTV1.setText(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum));
			numTV1.setVisibility(View.VISIBLE);
		}else{
			numTV1.setVisibility(View.GONE);
		}
		if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum))
				&& !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum))){
			numTV2.setText(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum));
			numTV2.setVisibility(View.VISIBLE);
		}else{
			numTV2.setVisibility(View.GONE);
		}
		
		listLayout = (LinearLayout) findViewById(R.id.car_list_layout);
		nodataLayout = (LinearLayout) findViewById(R.id.car_nodata_layout);
		goHomeTV = (TextView) findViewById(R.id.car_home);
		listView = (ListView) findViewById(R.id.car_list);
		// The adapter starts out sharing arrayList's reference; later loads pass the new list
		// through setListData.
		adapter=new MyListAdapter(CarActivity.this, arrayList);
		listView.setAdapter(adapter);
		moneyTV = (TextView) findViewById(R.id.car_money);
		numTV = (TextView) findViewById(R.id.car_sum);
		// The empty-cart layout stays visible until a successful load in getListData flips the two
		// layouts.
		listLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.VISIBLE);
		setHead(index);
	}
	
	private void setLinstener() {
		// Switching tabs empties the adapter at once so the other tab's rows do not stay on screen
		// while the new list loads; getListData drops any reply for a tab that is no longer
		// current.
		headLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 1;
				setHead(index);
				adapter.setListData(new ArrayList<CarEntity>());
				getListData();
			}
		});
		headLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 2;
				setHead(index);
				adapter.setListData(new ArrayList<CarEntity>());
				getListData();
			}
		});
		// Clears the application's bitmap cache and returns to MainActivity with CLEAR_TOP,
		// passing index 0 and type 1, then closes the cart.
		goHomeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyBaseApplication.appFDL.clearBitmapAll();
				Intent intent_home = new Intent();
				intent_home.setClass(CarActivity.this, MainActivity.class);
				intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle_home = new Bundle();
				bundle_home.putInt("index", 0);
				bundle_home.putInt("type", 1);
				intent_home.putExtras(bundle_home);
				startActivity(intent_home);
				CarActivity.this.finish();
			}
		});

		// Checkout: an empty list only shows a toast. When removed or sold-out items are present,
		// it re-offers their bulk deletion instead of paying. Otherwise ToolUtil.isFastDoubleClick
		// filters rapid taps before saveCarData.
		numTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (arrayList.size() <= 0) {
					Toast.makeText(CarActivity.this, "购物车空啦，去逛逛吧！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(hasDrop){
					showDeleteMoreGoodsDialog(goodsIds, goodsNames, " 商品已售完或已下架，是否从购物车里删除？", 0);
				}else{
					if(ToolUtil.isFastDoubleClick()){
						return;
					}else{
						saveCarData();
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Removed items (status "0") cannot be opened. Others log a tap and open the
				// detail screen with request code 0, so a result of 1 on return reloads the cart.
				if(arrayList.get(position).getProductStatus().equals("0")){
					Toast.makeText(CarActivity.this, "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
					return;
				}
				UpLoadLogTools util = new UpLoadLogTools(CarActivity.this);
				util.sendLogMsg("", "100801", "2001", arrayList.get(position).getProductId(), "3");
				Intent intent_detial = new Intent();
				intent_detial.setClass(CarActivity.this,FoodDetialActivity.class);
				Bundle bundle_home = new Bundle();
				bundle_home.putInt("index", 3);
				bundle_home.putString("name", arrayList.get(position).getShowName());
				bundle_home.putString("foodID",arrayList.get(position).getProductId());
				bundle_home.putString("status",arrayList.get(position).getProductStatus());
				intent_detial.putExtras(bundle_home);
				startActivityForResult(intent_detial, 0);
			}
		});
	}

	/**
	 * Recomputes the totals from arrayList, using the parameter only to hide the field index,
	 * which still selects the tab. num is the sum of the parsed quantities, and each quantity and
	 * real price goes through ToolUtil.mul into a running ToolUtil.add total. Example: quantities
	 * "2" and "1" give num 3 and the label "去结算(3)". DecimalFormat "##0.00" shows a total of 17.5
	 * as "17.50" and an empty cart as "0.00". Non-numeric quantity or price strings throw
	 * NumberFormatException to the caller.
	 */
	private void countData(int index){
		int num = 0;
		double price = 0.0;
		int size = arrayList.size();
		for(int i=0;i<size;i++){
			num += Integer.parseInt(arrayList.get(i).getNum());
			price = ToolUtil.add(price, ToolUtil.mul(Double.parseDouble(arrayList.get(i).getNum()), Double.parseDouble(arrayList.get(i).getRealPrice())));
		}
		sumMoney = price;
		sumNum = num;
		moneyTV.setText("合计：￥"+(new DecimalFormat("##0.00")).format(price));
		numTV.setText("去结算("+num+")");
		// The current tab's count is saved under its own key, and carNum becomes that count plus
		// the other tab's stored count when that count is neither empty nor "0". Example: sumNum 3
		// on tab 1 with carDoorNum "2" stores carNum "5".
		if(this.index == 1){
			ToolSharePerference.putStringData(this, C.fileconfig, C.carAutoNum, sumNum+"");
			if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum))
					&& !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum))){
				int carNum = sumNum+Integer.parseInt(ToolSharePerference.getStringData(this, C.fileconfig, C.carDoorNum));
				ToolSharePerference.putStringData(this, C.fileconfig, C.carNum, carNum+"");
			}else{
				ToolSharePerference.putStringData(this, C.fileconfig, C.carNum, sumNum+"");
			}
			// The badge is hidden at zero and shows sumNum otherwise, keeping it in step with the
			// value just saved.
			if(num == 0){
				numTV1.setVisibility(View.GONE);
			}else{
				numTV1.setVisibility(View.VISIBLE);
				numTV1.setText(sumNum+"");
			}
		}else{
			ToolSharePerference.putStringData(this, C.fileconfig, C.carDoorNum, sumNum+"");
			if(!"".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum))
					&& !"0".equals(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum))){
				int carNum = sumNum+Integer.parseInt(ToolSharePerference.getStringData(this, C.fileconfig, C.carAutoNum));
				ToolSharePerference.putStringData(this, C.fileconfig, C.carNum, carNum+"");
			}else{
				ToolSharePerference.putStringData(this, C.fileconfig, C.carNum, sumNum+"");
			}
			if(num == 0){
				numTV2.setVisibility(View.GONE);
			}else{
				numTV2.setVisibility(View.VISIBLE);
				numTV2.setText(sumNum+"");
			}
		}
	}
	
	/**
	 * 删除提示
	 */
	private void showDeleteDialog(final String specId,final String foodId,final int position) {
		// Reuses the camera/photo choice layout as a confirm dialog: the top item is a disabled
		// message line, the middle item is the red 确定 button and the bottom item cancels.
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(CarActivity.this).inflate(
				R.layout.common_camera_dialog_item, null);
		TextView cameraTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
		TextView cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
		cameraTV.setText("确定放弃购买该商品吗？曾经有一份健康更实惠的商品摆在我面前…");
		cameraTV.setEnabled(false);
		cameraTV.setTextColor(this.getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		photoTV.setText("确定");
		photoTV.setTextColor(this.getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		// Neither an outside touch nor the back key closes it, so it can only end through the two
		// buttons.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            }
        });
        photoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
            	// The dialog closes before the request starts; the row's position is captured now
            	// and used when the reply arrives.
            	deleteFoodToCarData(specId, foodId, position);
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
            }
        });
	}
	
	/**
	 * 删除多条提示
	 */
	private void showDeleteMoreGoodsDialog(final ArrayList<CarDeleteRequestEntity> goodsIds, String goodsName, String msg, final int index) {
		// Also built on the camera/photo layout; index here is the parameter, not the field. With
		// 1, used by a row's delete icon, the two button views swap roles: the bottom view becomes
		// the red 确定 and the middle view shows 取消 above a divider line. With 0, used for removed
		// or sold-out items, the middle view and the line are hidden, so 确定 is the only way out of
		// the non-cancelable dialog.
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(CarActivity.this).inflate(
				R.layout.common_camera_dialog_item, null);
		TextView cameraTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV;
		TextView cancelTV;
		if(index == 1){
			photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
			cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
		}else{
			photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
			cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
		}
		View line=mDialogContentView.findViewById(R.id.dialog_item_line);
		// The message is goodsName followed by msg, for example the tab-prefixed names collected
		// in getListData and then the sold-out question.
		cameraTV.setText(goodsName+msg);
		cameraTV.setEnabled(false);
		cameraTV.setTextColor(this.getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if(index == 1){
			photoTV.setText("取消");
			photoTV.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			photoTV.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		cancelTV.setText("确定");
		cancelTV.setTextColor(this.getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		
        cameraTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            }
        });
        photoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
            	// Confirming sends the goodsIds passed in, which hides the field of the same name.
            	deleteMoreFoodToCarData(goodsIds);
            }
        });
	}
	
	/**
	 * Loads the current tab's cart. Online it posts to getShopChat2.cgi and stores the reply in
	 * the local SQL cache; offline it reads that cache. An empty reply is treated like null, which
	 * leads to the off-network toast.
	 */
	private void getListData() {
		// Reset before each load, so the sold-out state describes only the list about to arrive.
		hasDrop = false;
		goodsNames = "";
		// The tab is captured here, so onPostExecute can tell whether the user switched tabs while
		// the request ran.
		final int type = index;
		final String cacheKey = MD5.getMD5(type == 1 ? "getShopChat.cgi" : "getShopChat.cgi" + type);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("type", index+"");
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				if (param.isNetworkConnected(CarActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0],params[1]);
					// The cache key includes the tab type, so offline each tab shows its own last
					// stored cart response.
					SqlHander.getInstance(CarActivity.this).insertCach(cacheKey, result);
					SqlHander.getInstance(CarActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(CarActivity.this).selectJSONString(cacheKey);
					SqlHander.getInstance(CarActivity.this).close();
				}
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (type != index) {
					return;
				}
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result")
								.equals("success")) {
							listLayout.setVisibility(View.VISIBLE);
							nodataLayout.setVisibility(View.GONE);
							// Gson fills a new list, so the adapter's old reference is replaced
							// through setListData below rather than changed in place.
							arrayList=new ArrayList<CarEntity>();
							Type listType = new TypeToken<ArrayList<CarEntity>>() {}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(jsonObject.getString("data"), listType);
							int size = arrayList.size();
							goodsIds=new ArrayList<CarDeleteRequestEntity>();
							for(int i=0;i<size;i++){
								// Status "0" is treated as removed and "2" as sold out; both are
								// queued for the bulk delete. Example: items A with status "0" and
								// B with status "2" give goodsNames "\tA\tB" and two entries in
								// goodsIds.
								if(arrayList.get(i).getProductStatus().equals("0") || arrayList.get(i).getProductStatus().equals("2")){
									hasDrop = true;
									goodsNames += "\t"+arrayList.get(i).getShowName();
									CarDeleteRequestEntity entity = new CarDeleteRequestEntity();
									entity.setCityProductId(arrayList.get(i).getProductId());
									entity.setSpecId(arrayList.get(i).getSpecId());
									entity.setType(index+"");
									goodsIds.add(entity);
								}
							}
							adapter.setListData(arrayList);
							// Totals and badges are recomputed before the dialog opens, so they
							// include the rows the dialog offers to delete.
							countData(1);
							if(hasDrop){
								showDeleteMoreGoodsDialog(goodsIds, goodsNames, " 商品已售完或已下架，是否从购物车里删除？", 0);
							}
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}else{
							// Any other failure shows the empty layout, and countData then stores
							// a count of 0 for this tab.
							arrayList = new ArrayList<CarEntity>();
							listLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							countData(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "getShopChat2.cgi",param.getMapByEntity(param, parmas));
	}
	
	/**
	 * Sends the new absolute quantity, not a step, to changeChatCount.cgi. The add button passes
	 * the current quantity plus one, and only a success reply writes it into the row at position
	 * and recomputes the totals.
	 */
	private void addFoodToCarData(final String specId, final String foodId, final int num, final int position){
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("specId", specId);
		parmas.put("cityProductId", foodId);
		parmas.put("newNum", num+"");
		parmas.put("type", index+"");
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0],params[1]);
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
						if (jsonObject.getString("result")
								.equals("success")) {
							arrayList.get(position).setNum(num+"");
							adapter.setListData(arrayList);
							countData(1);
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}else{
							// Failures other than the account codes leave the local quantity
							// unchanged and show the submit error.
							Toast.makeText(CarActivity.this,getResources().getString(R.string.error_submit),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "changeChatCount.cgi",param.getMapByEntity(param, parmas));
	}
	/**
	 * Same request as addFoodToCarData, used by the minus button with the quantity minus one.
	 * Callers only use it when the current quantity is above 1; a quantity of 1 goes through the
	 * delete dialog instead.
	 */
	private void editFoodToCarData(final String specId, final String foodId, final int num, final int position){
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("specId", specId);
		parmas.put("cityProductId", foodId);
		parmas.put("newNum", num+"");
		parmas.put("type", index+"");
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0],params[1]);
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
						if (jsonObject.getString("result")
								.equals("success")) {
							arrayList.get(position).setNum(num+"");
							adapter.setListData(arrayList);
							countData(1);
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}else{
							Toast.makeText(CarActivity.this,getResources().getString(R.string.error_submit),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "changeChatCount.cgi",param.getMapByEntity(param, parmas));
	}
	/**
	 * Deletes one row on the server and, on success, removes it locally by the position captured
	 * when the dialog was confirmed. The empty layout appears when the last row goes. Non-account
	 * failure codes are ignored without a message.
	 */
	private void deleteFoodToCarData(final String specId, final String foodId,final int position){
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("specId", specId);
		parmas.put("cityProductId", foodId);
		parmas.put("type", index+"");
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0],params[1]);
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
						if (jsonObject.getString("result")
								.equals("success")) {
							arrayList.remove(position);
							adapter.setListData(arrayList);
							countData(1);
							if(arrayList.size() <=0){
								listLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							}
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "deleteShopChat.cgi",param.getMapByEntity(param, parmas));
	}
	/**
	 * Posts the whole list of delete entities to deleteShopChatMul.cgi. On success it reloads the
	 * tab through getListData rather than removing rows locally, which also rebuilds hasDrop,
	 * goodsNames and goodsIds.
	 */
	private void deleteMoreFoodToCarData(final ArrayList<CarDeleteRequestEntity> goodsIds){
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0],params[1]);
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
						if (jsonObject.getString("result")
								.equals("success")) {
							getListData();
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "deleteShopChatMul.cgi",param.getMapByEntity(param, goodsIds));
	}
	
	private boolean canGo;
	
	/**
	 * canGo is set before the goPay request and cleared in onPostExecute. While it is set, further
	 * taps return without sending another request.
	 */
	private void saveCarData(){
		if(canGo)
			return;
		else{
			canGo = true;
			ArrayList<CarRequestEntity> goodsList = new ArrayList<CarRequestEntity>();
			// Each row contributes its product id, spec id and quantity string; prices are not
			// sent.
			for(CarEntity entity : arrayList){
				CarRequestEntity car = new CarRequestEntity();
				car.setProductId(entity.getProductId());
				car.setSpecId(entity.getSpecId());
				car.setNum(entity.getNum());
				goodsList.add(car);
			}
			final CommonParam param = new CommonParam(this);
			AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					result = HttpHelper.sendRequestPost(params[0],params[1]);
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
							// canGo is cleared once the reply parses, before the result check, so
							// a failure reply also allows another checkout attempt.
							canGo = false;
							if (jsonObject.getString("result").equals("success")) {
								
								UpLoadLogTools util = new UpLoadLogTools(CarActivity.this);
								util.sendLogMsg("", "2002", "2001", "", "4");
								
								Intent intent_order_submit = new Intent();
								// Tab 1 opens OrderDetialActivity and any other tab opens
								// DoorOrderDetailActivity. Both get type 6, index 0 and the raw
								// reply as "json", and are started with request code 0 so that a
								// result of 1 reloads the cart.
								if (index == 1) {
									intent_order_submit
											.setClass(CarActivity.this,
													OrderDetialActivity.class);
								} else {
									intent_order_submit
											.setClass(CarActivity.this,
													DoorOrderDetailActivity.class);
								}
								Bundle bundle_order_submit = new Bundle();
								bundle_order_submit.putInt("type", 6);
								bundle_order_submit.putInt("index", 0);
								bundle_order_submit.putString("json", result);
								intent_order_submit.putExtras(bundle_order_submit);
								startActivityForResult(intent_order_submit,0);
							} else if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
							} else {
								// A non-account failure shows the server's own "msg" text.
								Toast.makeText(CarActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							canGo = false;
							e.printStackTrace();
						}
					} else {
						canGo = false;
						MyToast.showToastOffNet(CarActivity.this,getResources().getString(R.string.error_visit),Toast.LENGTH_SHORT);
					}
					super.onPostExecute(result);
				}
	
				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			};
			loader.execute(C.Url + "goPay.cgi",param.getMapByEntity(param, goodsList));
		}
	}
	
	/**
	 * Asks getShopCount.cgi for both tabs' counts, sending the creation time and id of the last
	 * health info stored for the saved city. The SqlHander instance is closed right after that
	 * read.
	 */
	private void getCarDataNum() {
		Map<String, String> parmas = new HashMap<String, String>();
		HealthInfoEntity entity = SqlHander.getInstance(this).getLastInfo(ToolSharePerference.getStringData(this, C.fileconfig, C.CityID));
		parmas.put("infoTime", entity.getCreateTime());
		parmas.put("infoId", entity.getInfoId());
		
		SqlHander.getInstance(this).close();
		
		final CommonParam param = new CommonParam(this);
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				result = HttpHelper.sendRequestPost(params[0],params[1]);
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
						if (jsonObject.getString("result")
								.equals("success")) {
							// Both counts come from the "data" object; zero hides a badge. Unlike
							// countData, nothing here is written to preferences.
							int numAuto = (new JSONObject(jsonObject.getString("data"))).getInt("productCountAuto");
							int numDoor = (new JSONObject(jsonObject.getString("data"))).getInt("productCountDoor");
							if (numAuto != 0 && numTV1 != null) {
								numTV1.setVisibility(View.VISIBLE);
								numTV1.setText(numAuto+"");
							}else{
								numTV1.setVisibility(View.GONE);
							}
							if (numDoor != 0 && numTV2 != null) {
								numTV2.setVisibility(View.VISIBLE);
								numTV2.setText(numDoor+"");
							}else{
								numTV2.setVisibility(View.GONE);
							}
						}else if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
							ViewUtil.showUserStatusDialog(CarActivity.this, jsonObject.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		loader.execute(C.Url + "getShopCount.cgi",
				param.getMapByEntity(param, parmas));
	}
	
	/**
	 * Binds CarEntity rows to list_item_car views; mList and the activity's arrayList are the same
	 * list after every setListData call from the activity, except when a tab switch puts in an
	 * empty one.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;

		private ArrayList<CarEntity> mList = new ArrayList<CarEntity>();
		
		private DisplayImageOptions options;
		
		public MyListAdapter(Context context,ArrayList<CarEntity> list) {
			mContext = context;
			mList = list;
			// Every image state uses the same placeholder, and reset-before-loading clears
			// recycled views so they do not show another row's picture while loading.
			options = new DisplayImageOptions.Builder()
	 		  .showImageOnLoading(R.drawable.foodlist_image_temp)
	 		  .showImageForEmptyUri(R.drawable.foodlist_image_temp)
	 		  .showImageOnFail(R.drawable.foodlist_image_temp)
	 		  .cacheInMemory(true) //加载图片时会在内存中加载缓存
	 		  .cacheOnDisk(true)   //加载图片时会在磁盘中加载缓存
			  .bitmapConfig(Bitmap.Config.RGB_565)
	 		  .resetViewBeforeLoading(true)//设置图片在加载前是否重置，复位
	 		  .displayer(new SimpleBitmapDisplayer())
	 		  .build();
		}
		
		/**
		 * Replaces the reference instead of copying, so later in-place changes to that list show
		 * up on the next notifyDataSetChanged.
		 */
		public void setListData(ArrayList<CarEntity> list) {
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
			// Ids are positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ViewHolder is created only for fresh views; recycled views reuse it from the
			// tag, so every visual state below is set on each call.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_car, null);
				holder.imageView=(RoundImageView)convertView.findViewById(R.id.list_item_image);
				holder.nofoodTV=(TextView)convertView.findViewById(R.id.list_item_nofood);
				holder.limitTV=(TextView)convertView.findViewById(R.id.list_item_limit);
				holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.price1TV = (TextView) convertView.findViewById(R.id.list_item_price1);
				holder.price2TV = (TextView) convertView.findViewById(R.id.list_item_price2);
				holder.contentTV = (TextView) convertView.findViewById(R.id.list_item_num);
				holder.numTV = (TextView) convertView.findViewById(R.id.list_item_txt);
				holder.editIV = (ImageView) convertView.findViewById(R.id.list_item_edit);
				holder.addIV = (ImageView) convertView.findViewById(R.id.list_item_add);
				holder.delIV = (ImageView) convertView.findViewById(R.id.list_item_delete);
				holder.remarkTV = (TextView) convertView.findViewById(R.id.list_item_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The image size comes from ImageSizeUtil for each call and is applied to the layout
			// params before loading.
			holder.imageView.setRectAdius(12f);
			int bw = ImageSizeUtil.getInstance(CarActivity.this).getFoodlist_img_w();
			int bh = ImageSizeUtil.getInstance(CarActivity.this).getFoodlist_img_h();
			ViewGroup.LayoutParams mLayoutParams=holder.imageView.getLayoutParams();
			mLayoutParams.width=bw;
			mLayoutParams.height=bh;
			holder.imageView.setLayoutParams(mLayoutParams);
			
			ImageLoaderUtils.displayImage(mList.get(position).getIconPic(), holder.imageView, options,MyBaseApplication.appFDL);
			
			holder.titleTV.setText(mList.get(position).getShowName());
			holder.price1TV.setText(mList.get(position).getRealPriceDetail());
			holder.price2TV.setText(mList.get(position).getAvgPriceDetail());
			holder.numTV.setText(mList.get(position).getNum());
			holder.contentTV.setText("每份："+mList.get(position).getWeightDetail()+"\t"+mList.get(position).getNumberDetail());
			if("".equals(mList.get(position).getIconTips())){
				holder.remarkTV.setVisibility(View.GONE);
			}else{
				holder.remarkTV.setVisibility(View.VISIBLE);
				holder.remarkTV.setText(mList.get(position).getIconTips());
			}
			// Status "0" appends "(已下架)" after the title was just reset and grays the image out
			// with zero saturation. Status "2" keeps color but shows the sold-out label, and any
			// other status clears both, so recycled rows lose the previous row's marks.
			if (mList.get(position).getProductStatus().equals("0")) {
				holder.titleTV.append("(已下架)");
				ColorMatrix matrix = new ColorMatrix(); 
		        matrix.setSaturation(0);
		        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				holder.imageView.setColorFilter(filter);
				holder.nofoodTV.setVisibility(View.GONE);
			}else if(mList.get(position).getProductStatus().equals("2")){
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.GONE);
			}
			// A threshold of 0 means no purchase limit. INVISIBLE still keeps the label's space,
			// so rows line up.
			if(mList.get(position).getThreshold() == 0){
				holder.limitTV.setVisibility(View.INVISIBLE);
			}else{
				holder.limitTV.setVisibility(View.VISIBLE);
				holder.limitTV.setText("限购"+mList.get(position).getThreshold()+"份");
			}

			// Listeners are rebuilt on every bind so that each captures this call's position.
			// Example: quantity 3 sends 2, while quantity 1 or less opens the delete dialog.
			holder.editIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!ToolUtil.judgeNet(CarActivity.this)){
						Toast.makeText(CarActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}
					int num = Integer.parseInt(arrayList.get(position).getNum());
					if (num <= 1) {
						showDeleteDialog(arrayList.get(position).getSpecId(),arrayList.get(position).getProductId(), position);
					} else {
						editFoodToCarData(arrayList.get(position).getSpecId(),arrayList.get(position).getProductId(), num - 1, position);
					}
				}
			});
			holder.addIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!ToolUtil.judgeNet(CarActivity.this)){
						Toast.makeText(CarActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						return;
					}
					// The limit applies only when threshold is non-zero. Example: threshold 3 with
					// quantity 3 shows the limit toast, while threshold 0 never blocks.
					if(Integer.parseInt(mList.get(position).getNum()) >= mList.get(position).getThreshold() && mList.get(position).getThreshold() != 0){
						Toast.makeText(CarActivity.this, "抱歉，该商品今日限购"+mList.get(position).getThreshold()+"份，"+"您已购买"+mList.get(position).getNum()+"份，请重新选择！", Toast.LENGTH_SHORT).show();
						return;
					}
					// Removed ("0") and sold-out ("2") items show the same toast and cannot be
					// increased.
					if(mList.get(position).getProductStatus().equals("0")){
						Toast.makeText(CarActivity.this, "商品已被抢购一空，下次早点来哦", Toast.LENGTH_SHORT).show();
						return;
					}
					if (mList.get(position).getProductStatus().equals("2")) {
						Toast.makeText(CarActivity.this, "商品已被抢购一空，下次早点来哦", Toast.LENGTH_SHORT).show();
						return;
					}
					int num = Integer.parseInt(arrayList.get(position).getNum());
					addFoodToCarData(arrayList.get(position).getSpecId(),arrayList.get(position).getProductId(), num + 1, position);
				}
			});
			holder.delIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Builds a one-item delete list for this row and reuses the bulk dialog in
					// mode 1, so the delete goes through deleteMoreFoodToCarData and a full
					// reload.
					ArrayList<CarDeleteRequestEntity> goodsIds = new ArrayList<CarDeleteRequestEntity>();
					CarDeleteRequestEntity entity = new CarDeleteRequestEntity();
					entity.setCityProductId(mList.get(position).getProductId());
					entity.setSpecId(mList.get(position).getSpecId());
					entity.setType(index+"");
					goodsIds.add(entity);
					showDeleteMoreGoodsDialog(goodsIds, "确定放弃购买["+mList.get(position).getShowName()+"]吗？","曾经有一份健康更实惠的商品摆在我面前…", 1);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Holds one row's subviews so recycled views skip findViewById; getView stores it in the
	 * view's tag.
	 */
	static class ViewHolder {
		public RoundImageView imageView;
		public TextView nofoodTV;
		public TextView limitTV;
		public TextView titleTV;
		public TextView price1TV;
		public TextView price2TV;
		public TextView contentTV;
		public TextView numTV;
		public ImageView editIV;
		public ImageView addIV;
		public ImageView delIV;
		public TextView remarkTV;
	}
}
