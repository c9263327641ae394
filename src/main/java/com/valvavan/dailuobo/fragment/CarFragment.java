/*
 * Shows the user's cart split into two tabs, chosen by the field index (1 or 2), and lets the user
 * change quantities, remove items and go to checkout. Each tab's rows come from a POST to
 * getShopChat2.cgi. Each reply is cached per tab in the local database so it can be read offline.
 * countData then totals pieces and money and writes per-tab counts into shared preferences, which
 * later seed the tab badges. Quantity changes, single deletes and bulk deletes each post to the
 * server and, on success, either patch arrayList in place or reload it. goPay.cgi hands its reply
 * to an order screen. Every request runs in an AsyncTask whose onPostExecute drops the reply once
 * the fragment is detached, and replies with code 1001 or 1003 open a dialog that clears the login
 * and starts the login screen.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.DoorOrderDetailActivity;
import com.valvavan.dailuobo.FoodDetialActivity;
import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MainActivity;
import com.valvavan.dailuobo.OrderDetialActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CarDeleteRequestEntity;
import com.valvavan.dailuobo.entity.CarEntity;
import com.valvavan.dailuobo.entity.CarRequestEntity;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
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
 */
public class CarFragment extends BaseFragment {

	/**
	 * Rows of the current tab from the last successful list reply; the add, edit and delete
	 * handlers change it by position and then call countData.
	 */
	private ArrayList<CarEntity> arrayList=new ArrayList<CarEntity>();

	/**
	 * Header views for tab 1; the block at headLayout2 mirrors them for tab 2. setHead styles the
	 * label and underline, and the badge is filled from shared preferences, countData or
	 * getCarDataNum.
	 */
	private LinearLayout headLayout1;
	private TextView headTV1;
	private View lineV1;
	private TextView numTV1;
	
	private LinearLayout headLayout2;
	private TextView headTV2;
	private View lineV2;
	private TextView numTV2;
	
	/**
	 * Every place here that changes listLayout or nodataLayout sets both, keeping exactly one of
	 * them visible.
	 */
	private LinearLayout listLayout;
	private LinearLayout nodataLayout;
	private ListView listView;
	
	/**
	 * Footer views: moneyTV shows the money total, and numTV shows the piece count and also acts
	 * as the checkout button.
	 */
	private TextView moneyTV;
	/**
	 * Last totals computed by countData; they are kept until the next recount, even across tab
	 * switches.
	 */
	private int sumNum=0;
	private double sumMoney=0;
	private TextView numTV;
	
	private MyListAdapter adapter;
	
	private TextView goHomeTV;

	/**
	 * Names of unavailable rows (status 0 or 2) from the last list reply, each preceded by a tab
	 * character, for the bulk-delete prompt.
	 */
	private String goodsNames="";
	/**
	 * Delete entries for those same unavailable rows; rebuilt on each successful list reply and
	 * sent when the bulk-delete prompt is confirmed.
	 */
	private ArrayList<CarDeleteRequestEntity> goodsIds=new ArrayList<CarDeleteRequestEntity>();
	
	/**
	 * Stays true until onCreateView has run, so lazyLoad does nothing before the views exist.
	 */
	private boolean isFirstLoaded=true;
	/**
	 * Read from the host's intent in onAttach; a value of 1 or 2 makes onCreateView open the tab
	 * given by cType at once instead of waiting for lazyLoad.
	 */
	private int type=0;
	/**
	 * Current tab, 1 or 2. It is sent as the type parameter of the list, quantity and
	 * single-delete requests, and countData uses it to pick which badge and preference to update.
	 */
	private int index=1;
	private boolean canGo;
	/**
	 * handerMsgListener and mainActivity both point at the host activity, cast in onAttach.
	 */
	private HanderMsgListener handerMsgListener;
	private MyReceiver myReceiver;
	private MainActivity mainActivity;
	/**
	 * The host's index, read through MainActivity.getIndex after each list load; the
	 * unavailable-items prompt opens by itself only when this equals 2.
	 */
	private int flag;
	/**
	 * Set during list parsing when any row has status 0 or 2. While true, the checkout button
	 * opens the bulk-delete prompt instead of checking out.
	 */
	private boolean hasDrop;
	private int cType;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity.getIntent().getExtras()!=null){
			type=getActivity().getIntent().getExtras().getInt("type");
			cType=getActivity().getIntent().getExtras().getInt("ctype");
		}
		mainActivity=(MainActivity)activity;
		handerMsgListener=(HanderMsgListener)activity;
	}

	@Override
	protected void lazyLoad() {
		if(!isFirstLoaded){
			if(ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){
				getCarDataNum();
			}else{
				Intent intent=new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		if(myReceiver!=null){
			getActivity().unregisterReceiver(myReceiver);
			myReceiver=null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Listeners are attached only after initView has found the views they use. The receiver
		// listens for the "exit" action and either reloads or hides the cart, depending on the
		// stored login flag.
		View view=inflater.inflate(R.layout.fragment_main_car, null);
		initBar(view);
		initView(view);
		setLinstener();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("exit");
		//注册广播    
		myReceiver=new MyReceiver();
		getActivity().registerReceiver(myReceiver, myIntentFilter);
		// From here lazyLoad may load data. A host intent of type 1 or 2 opens the tab given by
		// ctype right away; other types leave loading to lazyLoad.
		isFirstLoaded=false;
		if(type==1 || type==2){
			setHead(cType);
			index = cType;
			getListData();
		}
		return view;
	}

	private void initBar(View view){
		TextView titleTV=((TextView) ((RelativeLayout) view.findViewById(R.id.topbar)).findViewById(R.id.top_title));
		titleTV.setText("购物车");
	}
	
	private void setFoodData() {
		
	}

	/**
	 * Badges start from the counts that countData stored earlier; an empty or "0" value hides the
	 * badge. The list area starts hidden behind the empty-state layout until a list reply
	 * succeeds.
	 */
	private void initView(View view) {
		headLayout1=(LinearLayout)view.findViewById(R.id.car_head_1_layout);
		headTV1=(TextView)view.findViewById(R.id.car_head_1_txt);
		lineV1=(View)view.findViewById(R.id.car_head_1_line);
		numTV1=(TextView)view.findViewById(R.id.car_head_1_num);
		headLayout2=(LinearLayout)view.findViewById(R.id.car_head_2_layout);
		headTV2=(TextView)view.findViewById(R.id.car_head_2_txt);
		lineV2=(View)view.findViewById(R.id.car_head_2_line);
		numTV2=(TextView)view.findViewById(R.id.car_head_2_num);
		if(!"".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum)) && !"0".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum))){
			numTV1.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum));
			numTV1.setVisibility(View.VISIBLE);
		}else{
			numTV1.setVisibility(View.GONE);
		}
		if(!"".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum)) && !"0".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum))){
			numTV2.setText(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum));
			numTV2.setVisibility(View.VISIBLE);
		}else{
			numTV2.setVisibility(View.GONE);
		}
		listLayout=(LinearLayout)view.findViewById(R.id.car_list_layout);
		nodataLayout=(LinearLayout)view.findViewById(R.id.car_nodata_layout);
		goHomeTV=(TextView)view.findViewById(R.id.car_home);
		listView=(ListView)view.findViewById(R.id.car_list);
		// The adapter starts with the arrayList object created at field init; later reloads pass
		// new list objects through setListData.
		adapter=new MyListAdapter(getActivity(), arrayList);
		listView.setAdapter(adapter);
		moneyTV=(TextView)view.findViewById(R.id.car_money);
		numTV=(TextView)view.findViewById(R.id.car_sum);
		listLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.VISIBLE);
	}
	
	private void setLinstener() {
		headLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs clears the visible rows first, so the old tab's rows are not
				// shown while the new request runs. getListData also discards any late reply for
				// the previous tab.
				index=1;
				setHead(index);
				adapter.setListData(new ArrayList<CarEntity>());
				getListData();
			}
		});
		headLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index=2;
				setHead(index);
				adapter.setListData(new ArrayList<CarEntity>());
				getListData();
			}
		});
		goHomeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(handerMsgListener!=null){
					handerMsgListener.showMessage(1);
				}
			}
		});
		// An empty cart only shows a toast. If there are unavailable rows, the mode-0 prompt
		// offers to delete them and checkout does not start. Otherwise ToolUtil.isFastDoubleClick
		// and then saveCarData's canGo flag guard against duplicate goPay calls.
		numTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arrayList.size()<=0){
					Toast.makeText(getActivity(), "购物车空啦，去逛逛吧！", Toast.LENGTH_SHORT).show();
				}else{
					if(hasDrop){
						showDeleteMoreGoodsDialog(goodsIds, goodsNames, " 商品已售完或已下架，是否从购物车里删除？", 0);
					}else{
						if(!ToolUtil.isFastDoubleClick()){
							saveCarData();
						}
					}
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with status "0" cannot be opened. Other rows send a log message through
				// UpLoadLogTools and open the detail screen with request code 0, so a result code
				// of 1 from it reloads the list.
				if(arrayList.get(position).getProductStatus().equals("0")){
					Toast.makeText(getActivity(), "抱歉，该商品已下架", Toast.LENGTH_SHORT).show();
				}else{
					UpLoadLogTools toolLog=new UpLoadLogTools(getActivity());
					toolLog.sendLogMsg("", "100801", "2001", arrayList.get(position).getProductId(), "3");
					Intent intent=new Intent();
					intent.setClass(getActivity(), FoodDetialActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("index", 2);
					bundle.putString("name", arrayList.get(position).getShowName());
					bundle.putString("foodID", arrayList.get(position).getProductId());
					bundle.putString("status", arrayList.get(position).getProductStatus());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * Highlights tab 1 or 2: the selected label gets the selected color, 18sp and a visible
	 * underline, and the other gets 16sp and no underline. Any other value leaves the headers
	 * unchanged.
	 */
	private void setHead(int flag){
		switch (flag) {
		case 1:
			headTV1.setTextColor(getResources().getColor(R.color.car_selected));
			lineV1.setVisibility(View.VISIBLE);
			headTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			headTV2.setTextColor(getResources().getColor(R.color.car_select));
			lineV2.setVisibility(View.GONE);
			headTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 2:
			headTV1.setTextColor(getResources().getColor(R.color.car_select));
			lineV1.setVisibility(View.GONE);
			headTV1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			headTV2.setTextColor(getResources().getColor(R.color.car_selected));
			lineV2.setVisibility(View.VISIBLE);
			headTV2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==0 && resultCode==1){
			getListData();
		}
		if(requestCode==C.ResultCode && resultCode==1){
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Totals the rows of arrayList and shows them in the footer, the current tab's badge and
	 * shared preferences. The parameter only decides whether the host gets showMessage(0); the
	 * field this.index decides which tab's badge and preference are written. For example, rows
	 * with num "2" and "1" give sum 3 and the button text "去结算(3)". Every num and realPrice must
	 * parse as a number, or NumberFormatException is thrown.
	 */
	private void countData(int index){
		int sum=0;
		double moneySum=0;
		int _n=arrayList.size();
		for (int i = 0; i < _n; i++) {
			sum=sum+Integer.parseInt(arrayList.get(i).getNum());
			moneySum=ToolUtil.add(moneySum, ToolUtil.mul(Double.parseDouble(arrayList.get(i).getNum()), Double.parseDouble(arrayList.get(i).getRealPrice())));
		}
		sumMoney=moneySum;
		sumNum=sum;
		// The ##0.00 pattern always prints two decimals, so a zero total shows as 0.00.
		moneyTV.setText("合计：￥"+new DecimalFormat("##0.00").format(moneySum));
		numTV.setText("去结算("+sum+")");
		// carNum holds the count for both tabs: this tab's new sum plus the other tab's stored
		// count when that is neither empty nor "0". On tab 1 with sum 3 and a stored door count of
		// "4", carAutoNum becomes "3" and carNum "7".
		if(this.index==1){
			ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carAutoNum, ""+sumNum);
			if(!"".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum)) && !"0".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum))){
				int sum_=sumNum+Integer.parseInt(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carDoorNum));
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum, ""+sum_);
			}else{
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum, ""+sumNum);
			}
			// A zero sum hides the badge instead of showing 0.
			if(sum != 0 && numTV1!=null){
				numTV1.setVisibility(View.VISIBLE);
				numTV1.setText(""+sumNum);
			}else{
				numTV1.setVisibility(View.GONE);
			}
		}else{
			ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carDoorNum, ""+sumNum);
			if(!"".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum)) && !"0".equals(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum))){
				int sum_=sumNum+Integer.parseInt(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.carAutoNum));
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum, ""+sum_);
			}else{
				ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.carNum, ""+sumNum);
			}
			if(sum != 0 && numTV2!=null){
				numTV2.setVisibility(View.VISIBLE);
				numTV2.setText(""+sumNum);
			}else{
				numTV2.setVisibility(View.GONE);
			}
		}
		if(index==1){
			if(handerMsgListener!=null){
				handerMsgListener.showMessage(0);
			}
		}
	}
	
	/**
	 * Implemented by the host. This fragment calls showMessage(1) from the go-home link and
	 * showMessage(0) after countData(1).
	 */
	public interface HanderMsgListener{
		public void showMessage(int msgType);
	}
	
	/**
	 * Handles the "exit" broadcast. If logged out, it hides the list and both badges. If logged
	 * in, it starts a list reload and a count fetch, recounts the rows already in memory at once,
	 * and shows the list and both badges before either reply arrives.
	 */
	public class MyReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		    if(!ToolSharePerference.getBooleanData(getActivity(), C.fileconfig, C.Logined)){//没有登陆
		    	listLayout.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.VISIBLE);
				numTV1.setVisibility(View.GONE);
				numTV2.setVisibility(View.GONE);
		    }else{
		    	getListData();
		    	getCarDataNum();
		    	countData(1);
		    	listLayout.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				numTV1.setVisibility(View.VISIBLE);
				numTV2.setVisibility(View.VISIBLE);
		    }
	    }
	}
	
	/**
	 * Shows a dialog that back and outside taps cannot close. code must parse as an int. For 1001
	 * and 1003 the button clears the stored login flag and token, then opens LoginActivity with
	 * C.ResultCode so a successful login reloads the list; callers in this class pass only those
	 * two codes.
	 */
	public void showUserStatusDialog(String code) {
		final Dialog mDialog=new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView=LayoutInflater.from(getActivity()).inflate(R.layout.base_showmsg_dialog_item, null);
		TextView msgTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_msg);
		TextView btnTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_btn);
		final int codeIndex=Integer.parseInt(code);
		switch (codeIndex) {
		case 1001:
			msgTV.setText(R.string.error_code_1001);
			break;
		case 1003:
			msgTV.setText(R.string.error_code_1003);
			break;
		}
		btnTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (codeIndex) {
				case 1001:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN, "");
					Intent intent=new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN, "");
					Intent intent2=new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent2, C.ResultCode);
					mDialog.dismiss();
					break;
				}
			}
		});
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}
	
	/**
	 * Views of one cart row, stored as the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		public RoundImageView imageView;
		public TextView nofoodTV;
		public TextView limitTV;
		public TextView titleTV;
		public TextView price1TV;
		public TextView price2TV;
		public TextView contentTV;
		public TextView numTV;
		public TextView remarkTV;
		public ImageView editIV;
		public ImageView addIV;
		public ImageView delIV;
	}
	
	/**
	 * Adapter over a list reference that it does not copy; callers swap in the changed or reloaded
	 * cart through setListData.
	 */
	class MyListAdapter extends BaseAdapter{
		
		private ArrayList<CarEntity> mList=new ArrayList<CarEntity>();
		private Context mContext;
		private DisplayImageOptions options;
		
		public MyListAdapter(Context mContext, ArrayList<CarEntity> mList) {
			super();
			this.mContext = mContext;
			this.mList = mList;
			// Every image state falls back to the same placeholder. Images are cached in memory
			// and on disk and decoded as RGB_565. The view is reset before each load so a recycled
			// row does not briefly show another item's picture.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.foodlist_image_temp)
					.showImageForEmptyUri(R.drawable.foodlist_image_temp)
					.showImageOnFail(R.drawable.foodlist_image_temp)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer())
					.build();
		}
		
		/**
		 * Swaps the backing list and redraws; passing an empty list clears the rows.
		 */
		public void setListData(ArrayList<CarEntity> arrayList){
			this.mList=arrayList;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_car, null);
				holder.imageView=(RoundImageView)convertView.findViewById(R.id.list_item_image);
				holder.nofoodTV=(TextView)convertView.findViewById(R.id.list_item_nofood);
				holder.limitTV=(TextView)convertView.findViewById(R.id.list_item_limit);
				holder.titleTV=(TextView)convertView.findViewById(R.id.list_item_title);
				holder.price1TV=(TextView)convertView.findViewById(R.id.list_item_price1);
				holder.price2TV=(TextView)convertView.findViewById(R.id.list_item_price2);
				holder.contentTV=(TextView)convertView.findViewById(R.id.list_item_num);
				holder.numTV=(TextView)convertView.findViewById(R.id.list_item_txt);
				holder.editIV=(ImageView)convertView.findViewById(R.id.list_item_edit);
				holder.addIV=(ImageView)convertView.findViewById(R.id.list_item_add);
				holder.delIV=(ImageView)convertView.findViewById(R.id.list_item_delete);
				holder.remarkTV=(TextView)convertView.findViewById(R.id.list_item_remark);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.imageView.setRectAdius(12);
			int bw= ImageSizeUtil.getInstance(getActivity()).getFoodlist_img_w();
			int bh= ImageSizeUtil.getInstance(getActivity()).getFoodlist_img_h();
			LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
			mLayoutParams.width=bw;
			mLayoutParams.height=bh;
			holder.imageView.setLayoutParams(mLayoutParams);
			ImageLoaderUtils.displayImage(mList.get(position).getIconPic(),holder.imageView,options);
			// setText runs before the status check, so the "(已下架)" suffix is added once per bind
			// and does not pile up across recycles.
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
			// Status "0" grays the picture with a zero-saturation color filter and marks the
			// title. Status "2" shows the sold-out label. Any other status gives a normal row, and
			// the filter is cleared in those branches because rows are recycled.
			if(mList.get(position).getProductStatus().equals("0")){
				holder.titleTV.append("(已下架)");
				ColorMatrix matrix=new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter=new ColorMatrixColorFilter(matrix);
				holder.imageView.setColorFilter(filter);
				holder.nofoodTV.setVisibility(View.GONE);
			}else if(mList.get(position).getProductStatus().equals("2")){
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setColorFilter(null);
				holder.nofoodTV.setVisibility(View.GONE);
			}
			// A threshold of 0 means no purchase limit; INVISIBLE keeps the label's space so rows
			// stay aligned.
			if(mList.get(position).getThreshold()==0){
				holder.limitTV.setVisibility(View.INVISIBLE);
			}else{
				holder.limitTV.setVisibility(View.VISIBLE);
				holder.limitTV.setText("限购"+mList.get(position).getThreshold()+"份");
			}
			// Minus button: at a quantity of 1 or less it asks to delete the row; otherwise it
			// requests num-1. Both paths use the position captured when the row was bound.
			holder.editIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ToolUtil.judgeNet(getActivity())){//没有网络连接
						Toast.makeText(getActivity(),"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					}else{
						int num=Integer.parseInt(arrayList.get(position).getNum());
						if(num<=1){//删除数据
							showDeleteDialog(arrayList.get(position).getSpecId(), arrayList.get(position).getProductId(), position);
						}else{//编辑数据
							editFoodToCarData(arrayList.get(position).getSpecId(), arrayList.get(position).getProductId(), num-1, position);
						}
					}
				}
			});
			// Plus button: blocked when a non-zero threshold is already reached. For example, with
			// threshold 3, num "3" shows the limit toast while num "2" requests newNum 3. Rows
			// with status 0 or 2 show the sold-out toast instead.
			holder.addIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ToolUtil.judgeNet(getActivity())){//没有网络连接
						Toast.makeText(getActivity(),"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					}else{
						if(Integer.parseInt(mList.get(position).getNum())>=mList.get(position).getThreshold() && mList.get(position).getThreshold()!=0){
							//限购
							Toast.makeText(getActivity(), "抱歉，该商品今日限购"+mList.get(position).getThreshold()+"份，您已购买"+mList.get(position).getNum()+"份，请重新选择！", Toast.LENGTH_SHORT).show();
						}else{
							if(mList.get(position).getProductStatus().equals("0")){
								Toast.makeText(getActivity(), "商品已被抢购一空，下次早点来哦", Toast.LENGTH_SHORT).show();
							}else if(mList.get(position).getProductStatus().equals("2")){
								Toast.makeText(getActivity(), "商品已被抢购一空，下次早点来哦", Toast.LENGTH_SHORT).show();
							}else{
								int num=Integer.parseInt(arrayList.get(position).getNum());
								addFoodToCarData(arrayList.get(position).getSpecId(), arrayList.get(position).getProductId(), num+1, position);
							}
						}
					}
				}
			});
			// Trash button: builds a one-entry delete list tagged with the current tab and opens
			// the prompt in mode 1, which shows both cancel and confirm.
			holder.delIV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<CarDeleteRequestEntity> goodsIds=new ArrayList<CarDeleteRequestEntity>();
					CarDeleteRequestEntity entity=new CarDeleteRequestEntity();
					entity.setCityProductId(mList.get(position).getProductId());
					entity.setSpecId(mList.get(position).getSpecId());
					entity.setType(index+"");
					goodsIds.add(entity);
					showDeleteMoreGoodsDialog(goodsIds, "确定放弃购买["+mList.get(position).getShowName()+"]吗？", "曾经有一份健康更实惠的商品摆在我面前…", 1);
				}
			});
			return convertView;
		}
	
	}
	
	/**
	 * 删除商品
	 */
	private void showDeleteDialog(final String specId,final String foodId,final int position) {
		// Reuses the camera-choice layout. The first entry becomes a disabled message line with an
		// empty click handler, the second becomes the red confirm that runs deleteFoodToCarData,
		// and the third cancels. Back and outside taps are ignored, so only the two buttons close
		// the dialog.
		final Dialog mDialog=new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView=LayoutInflater.from(getActivity()).inflate(R.layout.common_camera_dialog_item, null);
		TextView cameraTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
		TextView cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
		cameraTV.setText("确定放弃购买该商品吗？曾经有一份健康更实惠的商品摆在我面前…?");
		cameraTV.setEnabled(false);
		cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		photoTV.setText("确定");
		photoTV.setTextColor(getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		cameraTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		photoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				deleteFoodToCarData(specId, foodId, position);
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
	 * 删除多个商品
	 */
	private void showDeleteMoreGoodsDialog(final ArrayList<CarDeleteRequestEntity> goodsIds,String names,String txt,int index) {
		// The index parameter here chooses the mode and hides the tab field. Mode 1 uses the photo
		// slot as 取消 and the cancel slot as the red 确定. Any other value swaps the slots, hides the
		// cancel-slot view and the divider, and leaves only 确定. Since the dialog cannot be
		// dismissed any other way, the only way out is then to send the bulk delete.
		final Dialog mDialog=new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView=LayoutInflater.from(getActivity()).inflate(R.layout.common_camera_dialog_item, null);
		TextView cameraTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV;
		TextView cancelTV;
		if(index==1){
			photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
			cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
		}else{
			photoTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_cancel);
			cancelTV=(TextView)mDialogContentView.findViewById(R.id.dialog_item_photo);
		}
		View line=(View)mDialogContentView.findViewById(R.id.dialog_item_line);
		// names and txt are joined with no separator, so callers put any spacing at the start of
		// txt.
		cameraTV.setText(names+txt);
		cameraTV.setEnabled(false);
		cameraTV.setTextColor(getResources().getColor(R.color.main_txt_select));
		cameraTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if(index==1){
			photoTV.setText("取消");
			photoTV.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			photoTV.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		cancelTV.setText("确定");
		cancelTV.setTextColor(getResources().getColor(R.color.red));
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		cameraTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		photoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				deleteMoreFoodToCarData(goodsIds);
			}
		});
	}
	
	 /**
	 * 获取数据
	 */
	private void getListData(){
		// The unavailable-row flag and names are reset before the request, so a failed reply does
		// not leave values from an earlier load.
		hasDrop=false;
		goodsNames="";
		Map<String, String> map=new HashMap<String, String>();
		map.put("type", ""+index);
		// tab fixes the requested tab, so the reply can be checked against the tab selected when
		// it arrives.
		final int tab=index;
		final String cacheKey=MD5.getMD5(tab==1 ? "getShopChat.cgi" : "getShopChat.cgi"+tab);
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				// When online, the reply is stored under cacheKey; when offline, the last stored
				// reply for this tab is used. An empty string becomes null so that onPostExecute
				// shows the offline toast.
				if(param.isNetworkConnected(mainActivity)){
					ViewUtil.showLog("从网络获取数据");
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					// Each tab has its own cache entry, so offline reads return that tab's last
					// reply. The key must stay identical to the one read below.
					SqlHander.getInstance(mainActivity).insertCach(cacheKey, result);
					SqlHander.getInstance(mainActivity).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					result=SqlHander.getInstance(mainActivity).selectJSONString(cacheKey);
					SqlHander.getInstance(mainActivity).close();
				}
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				// Discards replies for a tab the user has since left, so they cannot overwrite the
				// newer tab's list.
				if(tab!=index){
					return;
				}
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						if(jb.getString("result").equals("success")){
							listLayout.setVisibility(View.VISIBLE);
							nodataLayout.setVisibility(View.GONE);
							arrayList=new ArrayList<CarEntity>();
							Type listType = new TypeToken<ArrayList<CarEntity>>(){}.getType();
							Gson gson = new Gson();
							arrayList=gson.fromJson(jb.getString("data"), listType);
							int _n=arrayList.size();
							goodsIds=new ArrayList<CarDeleteRequestEntity>();
							// Rows with status 0 or 2 are collected into goodsIds, each tagged
							// with the current tab, and their names are added to goodsNames with a
							// leading tab character.
							for (int i = 0; i < _n; i++) {
								if(arrayList.get(i).getProductStatus().equals("0") || arrayList.get(i).getProductStatus().equals("2")){
									hasDrop=true;
									goodsNames=goodsNames+"\t"+arrayList.get(i).getShowName();
									CarDeleteRequestEntity entity=new CarDeleteRequestEntity();
									entity.setCityProductId(arrayList.get(i).getProductId());
									entity.setSpecId(arrayList.get(i).getSpecId());
									entity.setType(index+"");
									goodsIds.add(entity);
								}
							}
							adapter.setListData(arrayList);
							countData(1);//统计
							if(mainActivity!=null){
								flag=mainActivity.getIndex();
							}
							// The prompt opens by itself only when the host reports index 2;
							// otherwise it waits for a tap on checkout.
							if(hasDrop && flag==2){
								showDeleteMoreGoodsDialog(goodsIds, goodsNames, " 商品已售完或已下架，是否从购物车里删除？", 0);
							}
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
						}else{
							// Any other failure shows the empty state; countData(1) on the new
							// empty list writes 0 for this tab and hides its badge.
							arrayList=new ArrayList<CarEntity>();
							listLayout.setVisibility(View.GONE);
							nodataLayout.setVisibility(View.VISIBLE);
							countData(1);//统计
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"getShopChat2.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 添加商品
	 */
	private void addFoodToCarData(final String specId,final String foodId,final int num,final int position) {
		// Sends the new quantity as an absolute value, not a change. On success only the row at
		// position is updated locally and totals are recomputed; the list is not reloaded.
		Map<String, String> map=new HashMap<String, String>();
		map.put("specId", specId);
		map.put("cityProductId", foodId);
		map.put("newNum", ""+num);
		map.put("type", ""+index);
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						if(jb.getString("result").equals("success")){
							arrayList.get(position).setNum(num+"");
							adapter.setListData(arrayList);
							countData(1);
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
						}else{
							Toast.makeText(getActivity(), getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"changeChatCount.cgi",param.getMapByEntity(param, map));
	}

	/**
	 * 编辑商品
	 */
	private void editFoodToCarData(final String specId,final String foodId,final int num,final int position) {
		// Same request and success handling as addFoodToCarData; the caller has already lowered
		// num by one.
		Map<String, String> map=new HashMap<String, String>();
		map.put("specId", specId);
		map.put("cityProductId", foodId);
		map.put("newNum", ""+num);
		map.put("type", ""+index);
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						if(jb.getString("result").equals("success")){
							arrayList.get(position).setNum(num+"");
							adapter.setListData(arrayList);
							countData(1);
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
						}else{
							Toast.makeText(getActivity(), getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"changeChatCount.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 删除商品
	 */
	private void deleteFoodToCarData(final String specId,final String foodId,final int position) {
		// On success the row at position is removed locally and totals are recomputed; an empty
		// cart switches to the empty state. A non-success reply with a code other than 1001 or
		// 1003 is dropped with no message.
		Map<String, String> map=new HashMap<String, String>();
		map.put("specId", specId);
		map.put("cityProductId", foodId);
		map.put("type", ""+index);
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						if(jb.getString("result").equals("success")){
							arrayList.remove(position);
							adapter.setListData(arrayList);
							countData(1);
							if(arrayList.size()<=0){
								listLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							}
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"deleteShopChat.cgi",param.getMapByEntity(param, map));
	}
	
	/**
	 * 删除多个商品
	 */
	private void deleteMoreFoodToCarData(final ArrayList<CarDeleteRequestEntity> goodsIds) {
		// Posts the whole delete list in one request. On success it reloads the current tab, so
		// goodsIds and hasDrop are rebuilt from the server's data. Other non-success codes are
		// dropped with no message.
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				ViewUtil.showLog("从网络获取数据");
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						if(jb.getString("result").equals("success")){
							getListData();
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"deleteShopChatMul.cgi",param.getMapByEntity(param, goodsIds));
	}
	
	/**
	 * 保存并去结算
	 */
	private void saveCarData(){
		// canGo is raised before the request so repeated taps cannot start a second goPay call. It
		// is cleared once the request finishes.
		if(!canGo){
			canGo=true;
			// The checkout payload copies only the product id, spec id and quantity of each row,
			// in list order.
			ArrayList<CarRequestEntity> list=new ArrayList<CarRequestEntity>();
			for (CarEntity car : arrayList) {
				CarRequestEntity entity=new CarRequestEntity();
				entity.setProductId(car.getProductId());
				entity.setSpecId(car.getSpecId());
				entity.setNum(car.getNum());
				list.add(entity);
			}
			final CommonParam param=new CommonParam(getActivity());
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					if(result == null || result.equals("")){
						result=null;
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					if (!isAdded()) {
						return;
					}
					canGo=false;
					if(result!=null){
						ViewUtil.showLog(result);
						try {
							JSONObject jb=new JSONObject(result);
							if(jb.getString("result").equals("success")){//可以购买
								UpLoadLogTools tools=new UpLoadLogTools(getActivity());
								tools.sendLogMsg("", "2002", "2001", "", "4");
								Intent intent=new Intent();
								// C.TYPE is a shared static set to 1 for tab 1, which opens
								// OrderDetialActivity, and to 2 otherwise, which opens
								// DoorOrderDetailActivity. The whole reply is passed as json, and
								// request code 0 means a result code of 1 reloads the cart.
								if(index==1){
									C.TYPE=1;
									intent.setClass(getActivity(),OrderDetialActivity.class);
								}else{
									C.TYPE=2;
									intent.setClass(getActivity(),DoorOrderDetailActivity.class);
								}
								Bundle bundle=new Bundle();
								bundle.putInt("type", 0);
								bundle.putInt("index", 0);
								bundle.putString("json", result);
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
								showUserStatusDialog(jb.getString("code"));
							}else{
								// Other failures show the server's msg text.
								Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),0);
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
				}
			}.execute(C.Url+"goPay.cgi",param.getMapByEntity(param, list));
		}
	}
	
	/**
	 * 获取购物车商品数量
	 */
	private void getCarDataNum(){
		// Looks up the latest stored health info for the saved city id and sends its time and id
		// with the count request; the database handle is closed before the request starts.
		Map<String,String> map=new HashMap<String, String>();
		HealthInfoEntity entityInfo=SqlHander.getInstance(getActivity()).getLastInfo(ToolSharePerference.getStringData(getActivity(), C.fileconfig, C.CityID));
		map.put("infoTime", entityInfo.getCreateTime());
		map.put("infoId", entityInfo.getInfoId());
		SqlHander.getInstance(getActivity()).close();
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				result = HttpHelper.sendRequestPost(params[0], params[1]);
				if(result == null || result.equals("")){
					result=null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!isAdded()) {
					return;
				}
				// If there is no reply, nothing is shown: the badges stay as they are and no list
				// load starts.
				if(result!=null){
					ViewUtil.showLog(result);
					try {
						JSONObject jb=new JSONObject(result);
						// data holds both tab counts, productCountAuto for tab 1 and
						// productCountDoor for tab 2, and both badges are refreshed whatever the
						// current tab is.
						if(jb.getString("result").equals("success")){
							JSONObject jb1=new JSONObject(jb.getString("data"));
							int numA=jb1.getInt("productCountAuto");
							int numB=jb1.getInt("productCountDoor");
							if(numA != 0 && numTV1!=null){
								numTV1.setVisibility(View.VISIBLE);
								numTV1.setText(""+numA);
							}else{
								numTV1.setVisibility(View.GONE);
							}
							if(numB != 0 && numTV2!=null){
								numTV2.setVisibility(View.VISIBLE);
								numTV2.setText(""+numB);
							}else{
								numTV2.setVisibility(View.GONE);
							}
							// Tab 2 is chosen only when tab 1 is empty and tab 2 is not; every
							// other case, including both empty, picks tab 1. Counts 0 and 5 open
							// tab 2, while 3 and 5 open tab 1.
							if(numA==0 && numB!=0){//加载门店到达商品
								index = 2;
								setHead(index);
								getListData();
							}else if(numA!=0 && numB==0){//加载自动取商品
								index = 1;
								setHead(index);
								getListData();
							}else{
								index = 1;
								setHead(index);
								getListData();
							}
						}else if(jb.getString("code").equals("1001") || jb.getString("code").equals("1003")){
							showUserStatusDialog(jb.getString("code"));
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
		}.execute(C.Url+"getShopCount.cgi",param.getMapByEntity(param, map));
	}
	
}
