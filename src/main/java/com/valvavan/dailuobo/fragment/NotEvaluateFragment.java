/*
 * Shows a paged list of orders awaiting evaluation, fetched by POSTing to myComment.cgi with type
 * 1. onCreateView finds the views, attaches listeners and loads page 1; reaching the list end
 * advances page and appends the next page, and a result of 1 from a launched screen reloads page
 * 1. The shared fields page and sumPage decide whether the footer offers more rows or shows no
 * more data. The first-page load broadcasts a "notevaluate" count, rows open detail, add-service
 * or evaluate screens, and a nested grid adapter shows up to five order images per row.
 */
package com.valvavan.dailuobo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.AddServiceActivity;
import com.valvavan.dailuobo.DoorOrderDetailActivity;
import com.valvavan.dailuobo.EvaluateActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.OrderDetialActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.OrderEntity;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.Anticlockwise;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.CustomListView;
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

public class NotEvaluateFragment extends BaseFragment {

	private CustomListView lsEvaluate;
	
	private MyListAdapter adapter;

	/**
	 * Current page number; bumped before a load-more request, then overwritten by the server's
	 * currentPage.
	 */
	int page=1;
	/**
	 * Total pages from the server's pageCount; page >= sumPage marks the list as fully loaded, and
	 * the starting 0 means page 1 already counts as the last page until a response arrives.
	 */
	int sumPage=0;
	/**
	 * Holds commentCount from the last successful first-page response; it is the count sent in the
	 * "notevaluate" broadcast.
	 */
	int num=0;
	/**
	 * Set to the data index of the row whose detail, service or evaluate screen was opened last.
	 */
	int p=0;
	int sum=0;
	
	/**
	 * 待评价列表的数据源
	 */
	private ArrayList<OrderEntity> arrayList=new ArrayList<OrderEntity>();
	private ArrayList<OrderEntity> arrayLists=new ArrayList<OrderEntity>();
	
	private LinearLayout noData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_not_evaluate_fragment,
				null);
		// Views must be bound before listeners are attached, and the adapter must exist before
		// initData, because the response handler calls adapter.setListData.
		initView(view);
		setLinstener();
		initData();
		return view;
	}


	private void initData() {
		getListData();
	}
	
	private void setLinstener(){
		lsEvaluate.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is raised before the request; getListMoreData captures that value and rolls
				// page back by one if the load fails.
				page++;
				getListMoreData();
			}
		});
		lsEvaluate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a network only a toast appears: nothing is logged and no screen is
				// opened.
				if(!ToolUtil.judgeNet(getActivity())){
					Toast.makeText(getActivity(),
							"网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}else{
					UpLoadLogTools tools=new UpLoadLogTools(getActivity());
					// Subtracting one turns the list position into a data index, so tapping
					// position 3 logs and opens arrayList.get(2).
					tools.sendLogMsg("", "5003", "200803", arrayList.get(position-1).getOrderNo() , "4");
					
					Intent intent = new Intent();
					// Order type "1" opens OrderDetialActivity; any other value, including null,
					// opens DoorOrderDetailActivity.
					if("1".equals(arrayList.get(position-1).getOrderType())){
						intent.setClass(getActivity(), OrderDetialActivity.class);
					}else{
						intent.setClass(getActivity(), DoorOrderDetailActivity.class);
					}
					p = position-1;
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putInt("index", 4);
					bundle.putString("orderId", arrayList.get(position-1).getOrderNo());
					intent.putExtras(bundle);
					// Request code 0 is shared with the service and evaluate screens;
					// onActivityResult reloads only when one of them returns result code 1.
					startActivityForResult(intent, 0);
				}
				
			}
		});
	}
	
	/**
	 * 实例化页卡View的子控件
	 */
	private void initView(View view) {
		sum=0;
		lsEvaluate=(CustomListView)view.findViewById(R.id.ls_evaluate);
		noData=(LinearLayout)view.findViewById(R.id.ll_evaluate);
		// Load-more starts enabled; each response later re-enables it or switches the footer off
		// according to page and sumPage.
		lsEvaluate.setCanLoadMore(true);
		lsEvaluate.setAutoLoadMore(true);
		// The adapter starts out sharing the same arrayList object as the fragment.
		adapter = new MyListAdapter(getActivity(), arrayList);
		lsEvaluate.setAdapter(adapter);
	}
	

	/**
	 * Nothing happens here; loading starts from onCreateView through initData.
	 */
	@Override
	protected void lazyLoad() {
		
	}


	/**
	 * 获取网络数据,并且封装到Entity中
	 * **/
	private void getListData() {
		Map<String, String> paramPost = new HashMap<String, String>();
		// The first load always asks for page 1, and the page and page count then come from the
		// response.
		paramPost.put("currentPage", "1");
		paramPost.put("type", "1");
		CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// A null or empty response becomes null, so onPostExecute has a single offline
				// branch.
				String resultJson = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (resultJson == null || resultJson.equals("")) {
					resultJson = null;
				}
				return resultJson;
			}

			@Override
			protected void onPostExecute(String resultJson) {
				// Once the fragment is detached, getActivity is null and getResources throws, so a
				// late response is dropped.
				if (!isAdded()) {
					return;
				}
				if (resultJson != null) {
					ViewUtil.showLog(resultJson);
					try {
						JSONObject jsonObject = new JSONObject(resultJson);
						// Success needs result "success" and a data value other than the text
						// "null", which is what getString yields for a JSON null.
						if (jsonObject.getString("result").equals("success")
								&& !jsonObject.getString("data").equals("null")) {
							lsEvaluate.setVisibility(View.VISIBLE);
							noData.setVisibility(View.GONE);
							
							// The data object is parsed again for each field read: currentPage
							// into page, pageCount into sumPage, commentCount into num.
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							sumPage = new JSONObject(jsonObject
									.getString("data")).getInt("pageCount");
							num = new JSONObject(jsonObject.getString("data"))
							.getInt("commentCount");
							
							Type listType = new TypeToken<ArrayList<OrderEntity>>() {
							}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(new JSONObject(jsonObject
									.getString("data")).getString("dataList"),
									listType);
							
							// Every fetched order gets a remaining-seconds value of "600" before
							// it is shown.
							if(arrayList.size()>0){
								for(int i=0;i<arrayList.size();i++){
									arrayList.get(i).setRemanderSecond("600");
								}
							}
							
							// The adapter now holds the newly parsed list, which also replaces the
							// fragment's arrayList.
							adapter.setListData(arrayList);
							
							Intent intent = new Intent();
							intent.setAction("notevaluate");
							// The count goes out as a string, so a commentCount of 4 is broadcast
							// as "4".
							intent.putExtra("notevaluatenum", String.valueOf(num));
							intent.putExtra("type", 0);
							getActivity().sendBroadcast(intent);
							
						} else {
							lsEvaluate.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
							
							Intent intent = new Intent();
							intent.setAction("notevaluate");
							intent.putExtra("notevaluatenum", "0");
							intent.putExtra("type", 0);
							getActivity().sendBroadcast(intent);
							
							// On failure the list and adapter are replaced with empty ones, and
							// load-more and the footer are switched off.
							arrayList=new ArrayList<OrderEntity>();
							adapter = new MyListAdapter(getActivity(), arrayList);
							lsEvaluate.setAdapter(adapter);
							lsEvaluate.setCanLoadMore(false);
							lsEvaluate.setFooterViewInVisible();
							
							// Only these two codes open the user-status dialog; any other failure
							// just shows the empty view.
							if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(getActivity(), jsonObject.getString("code"));
							}
							
						}
					} catch (Exception e) {
						// A parse failure is only logged; the visible list stays as it was and the
						// footer logic below still runs.
						e.printStackTrace();
					}

				} else {
					MyToast.showToastOffNet(getActivity(), getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// Runs for every outcome. For example, currentPage 1 with pageCount 3 keeps
				// loading enabled, while 1 of 1, or the initial 1 against sumPage 0, shows the
				// no-data footer.
				lsEvaluate.onRefreshComplete();
				if (page >= sumPage) {
					lsEvaluate.setFooterViewNoData();
				} else {
					lsEvaluate.setCanLoadMore(true);
					lsEvaluate.setFooterViewHasData();
				}
				super.onPostExecute(resultJson);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "myComment.cgi",
				param.getMapByEntity(param, paramPost));
	}
	
	
	/**
	 * 加载更多数据
	 * **/
	private void getListMoreData() {
		Map<String, String> paramPost = new HashMap<String, String>();
		paramPost.put("currentPage", page+"");
		// Remembered so that a failed request can restore page to the value before it was bumped.
		final int requestedPage = page;
		paramPost.put("type", "1");
		CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String resultJson = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (resultJson == null || resultJson.equals("")) {
					resultJson = null;
				}
				return resultJson;
			}

			@Override
			protected void onPostExecute(String resultJson) {
				if (!isAdded()) {
					return;
				}
				boolean loaded = false;
				if (resultJson != null) {
					ViewUtil.showLog(resultJson);
					try {
						// This local list hides the field; only NotEvaluateFragment.this.arrayList
						// feeds the adapter.
						ArrayList<OrderEntity> arrayList = new ArrayList<OrderEntity>();
						JSONObject jsonObject = new JSONObject(resultJson);
						if (jsonObject.getString("result").equals("success")) {
							
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							sumPage = new JSONObject(jsonObject
									.getString("data")).getInt("pageCount");

							Type listType = new TypeToken<ArrayList<OrderEntity>>() {
							}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(new JSONObject(jsonObject
									.getString("data")).getString("dataList"),
									listType);
							
							// New orders are appended, so 10 rows plus a page of 10 gives 20 rows,
							// and earlier rows keep their positions.
							for (OrderEntity noticeEntity : arrayList) {
								NotEvaluateFragment.this.arrayList
										.add(noticeEntity);
							}
							adapter.setListData(NotEvaluateFragment.this.arrayList);
							loaded = true;
							
						} else {
							// A failed page shows the user-status dialog for the two listed codes
							// and a data-error toast for any other code.
							if(jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(getActivity(), jsonObject.getString("code"));
							}else{
								Toast.makeText(getActivity(),
										getResources().getString(R.string.error_data),
										Toast.LENGTH_SHORT).show();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					
					MyToast.showToastOffNet(getActivity(), getResources()
							.getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// Failure, offline or an exception rolls page back: if a request for page 3 fails,
				// page returns to 2 and the next scroll asks for 3 again.
				if (!loaded) {
					page = requestedPage - 1;
				}
				// Unlike the first load, this path calls onLoadMoreComplete and
				// setFooterViewVisible.
				lsEvaluate.onLoadMoreComplete();
				if (page >= sumPage) {
					lsEvaluate.setFooterViewNoData();
				} else {
					lsEvaluate.setCanLoadMore(true);
					lsEvaluate.setFooterViewVisible();
				}
				super.onPostExecute(resultJson);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "myComment.cgi",
				param.getMapByEntity(param, paramPost));
	}
	
	
	
	
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 on request code 0 restarts from page 1; the adapter is rebuilt right away on
		// the current arrayList, before the new response arrives.
		if(requestCode==0 && resultCode==1 ){
			page = 1;
			getListData();
			// A rated order moves to the rated tab, which reloads on "evaluated".
			getActivity().sendBroadcast(new Intent("evaluated"));
			adapter = new MyListAdapter(getActivity(), arrayList);
			lsEvaluate.setAdapter(adapter);
		}
		
		// Results for C.ResultCode also reload page 1, but send no "evaluated" broadcast.
		if(requestCode==C.ResultCode&&resultCode==1){
			page = 1;
			getListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 普通控件listView的适配器,Handler
	 * */
	static final class ViewHandler {
		/**
		 * Caches a row's child views, so findViewById runs only when a row is first inflated.
		 */
		public TextView orderTV, typeTV, moneyTV, oprationTV, serviceTV;
		public CommonGridView gridView;
		public Anticlockwise secondAn;
		public LinearLayout deleteLayout;
		public ImageView okIV, gridViewMoreIV, topImageIV;
		public LinearLayout topLayout;
	}

	/**
	 * Binds each OrderEntity to a list_item_orderlist row; setListData swaps in the given list
	 * reference and refreshes the rows.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<OrderEntity> mList = new ArrayList<OrderEntity>();
		private Context mContext;
		private int seconds;

		public MyListAdapter(Context context, ArrayList<OrderEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		public void setListData(ArrayList<OrderEntity> list) {
			this.mList = list;
			this.notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHandler holder;
			// A new row is inflated and tagged with its holder; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_orderlist, null);
				holder = new ViewHandler();

				holder.orderTV = (TextView) convertView
						.findViewById(R.id.list_item_order);
				holder.typeTV = (TextView) convertView
						.findViewById(R.id.list_item_type);
				holder.moneyTV = (TextView) convertView
						.findViewById(R.id.list_item_money);
				holder.oprationTV = (TextView) convertView
						.findViewById(R.id.list_item_operation);
				holder.serviceTV = (TextView) convertView
						.findViewById(R.id.list_item_service);
				holder.gridView = (CommonGridView) convertView
						.findViewById(R.id.list_item_grid);
				holder.deleteLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_delete_layout);
				holder.okIV = (ImageView) convertView
						.findViewById(R.id.list_item_ok);
				holder.gridViewMoreIV = (ImageView) convertView
						.findViewById(R.id.list_item_grid_more);
				holder.topImageIV = (ImageView) convertView
						.findViewById(R.id.list_item_top_image);
				holder.topLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_top_layout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHandler) convertView.getTag();
			}

			// Order types "0" and "1" get the type1 icon and no top background; every other type
			// gets the type2 icon and the img_orderlist_bg background.
			if ("0".equals(mList.get(position).getOrderType())
					|| "1".equals(mList.get(position).getOrderType())) {
				holder.topImageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.img_orderlist_type1));
				holder.topLayout.setBackgroundDrawable(null);
				
			} else {
				holder.topImageIV.setImageDrawable(getResources().getDrawable(
						R.drawable.img_orderlist_type2));
				holder.topLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.img_orderlist_bg));
			}

			holder.orderTV.setText(mList.get(position).getOrderNo());
			// Context-menu registration is repeated on each bind of the order number view.
			registerForContextMenu(holder.orderTV);

			ArrayList<String> lists = new ArrayList<String>();
			// The image field is a comma-separated URL list. For example, "a,b,c,d,e,f,g" splits
			// into 7 parts, shows the more icon and keeps a to e; trailing empty parts are dropped
			// by split.
			if (mList.get(position).getOrderImgUrl().contains(",")) {
				String[] ss = mList.get(position).getOrderImgUrl()
						.split(",");
				int length = ss.length;
				if (length > 5) {
					holder.gridViewMoreIV.setVisibility(View.VISIBLE);
				} else {
					holder.gridViewMoreIV.setVisibility(View.GONE);
				}
				if (length > 5) {
					length = 5;
				}
				for (int i = 0; i < length; i++) {
					lists.add(ss[i]);
				}
			} else {
				lists.add(mList.get(position).getOrderImgUrl());
				holder.gridViewMoreIV.setVisibility(View.GONE);
			}

			// A fresh grid adapter is built on every bind, so recycled rows never keep another
			// order's images.
			MyGridListAdapter adapter = new MyGridListAdapter(mContext, lists);
			holder.gridView.setAdapter(adapter);

			// Every row gets the same status label and action text, with the delete and OK views
			// hidden and the service button shown.
			holder.typeTV.setVisibility(View.VISIBLE);
			holder.typeTV.setBackgroundResource(R.drawable.orderlist_solid_red_txt_style);
			holder.typeTV.setText("待评价");
			holder.oprationTV.setText("去评价");
			holder.oprationTV.setVisibility(View.VISIBLE);
			
			holder.deleteLayout.setVisibility(View.GONE);
			holder.okIV.setVisibility(View.GONE);
			holder.serviceTV.setVisibility(View.VISIBLE);
			
			// getTotalFee must be a numeric string, or parseDouble throws; for example "12.5"
			// shows as 12.50 and "0.456" as 0.46.
			holder.moneyTV.setText("实付总额：￥"+new DecimalFormat("##0.00").format(Double.parseDouble(mList.get(position).getTotalFee())));

			holder.serviceTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Here position is already an adapter index, so p needs no offset, unlike the
					// row click handler.
					p = position;
					Intent intent = new Intent(getActivity(),AddServiceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNo", mList.get(position).getOrderNo());
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			holder.oprationTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					p = position;
					Intent intent = new Intent();
					intent.setClass(getActivity(), EvaluateActivity.class);
					Bundle bundle = new Bundle();
					// The evaluate screen receives the order number under the key "orderID", while
					// the service screen receives it under "orderNo".
					bundle.putString("orderID", mList.get(position).getOrderNo());
					bundle.putString("type", "1");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}

	/**
	 * grid控件listView的适配器,Handler
	 * **/
	static final class GridViewHandler {
		public RoundImageView image;
	}

	/**
	 * Shows one order's image URLs as rounded thumbnails inside a row's grid.
	 */
	class MyGridListAdapter extends BaseAdapter {
		private ArrayList<String> mList = new ArrayList<String>();
		private Context mContext;
		private DisplayImageOptions options;

		public MyGridListAdapter(Context context, ArrayList<String> list) {
			this.mContext = context;
			this.mList = list;
			// Loading, empty-URL and failed loads all show the same placeholder; images are cached
			// in memory and on disk as RGB_565 bitmaps, and each view is reset before it loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.orderlist_image_temp)
					.showImageForEmptyUri(R.drawable.orderlist_image_temp)
					.showImageOnFail(R.drawable.orderlist_image_temp)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<String> list) {
			this.mList = list;
			this.notifyDataSetChanged();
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
			final GridViewHandler holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_orderlist, null);
				holder = new GridViewHandler();
				holder.image = (RoundImageView) convertView
						.findViewById(R.id.grid_item_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHandler) convertView.getTag();
			}

			// The grid itself is made non-clickable, unpressed and disabled every time a cell is
			// bound.
			parent.setClickable(false);
			parent.setPressed(false);
			parent.setEnabled(false);

			holder.image.setRectAdius(12.0F);
			holder.image.setTag(mList.get(position).toString());

			// Each cell is sized to the order-list image width and height from ImageSizeUtil
			// before loading.
			int bw = ImageSizeUtil.getInstance(getActivity())
					.getOrderlist_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity())
					.getOrderlist_img_h();
			android.view.ViewGroup.LayoutParams mLayoutParams = holder.image
					.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			holder.image.setLayoutParams(mLayoutParams);
			// Loads the URL into the cell with the shared options and MyBaseApplication.orderFDL;
			// the URL is also stored as the image view's tag.
			ImageLoaderUtils.displayImage(mList.get(position).toString(),
					holder.image, options, MyBaseApplication.orderFDL);
			return convertView;
		}
	}
	
	
}
