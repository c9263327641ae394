/*
 * Shows a two-pane category menu: a left list of top-level categories and a right pull-to-refresh
 * list of image tiles for the chosen category's subcategories. onCreateView finds the views and
 * sets up the adapters, then getListData loads the top level; on success it marks the first entry
 * selected and calls getChildListData, which fills the right list. Each load runs in an AsyncTask.
 * When a network is present it posts to the server and stores the reply in a local cache keyed by
 * an MD5 of the request name; offline, it reads that cache instead. Parent clicks reselect and
 * reload children; child clicks open a food list, and a result of 1 from that screen or from
 * search asks the host activity to show the cart count.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.FoodListViewActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.SearchActivity;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.ChildCatagory;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.ParentCatagory;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuFragment extends BaseFragment {
	
	private ListView parentListView;
	private CustomListView childListView;
	private LinearLayout topSearchLayout;
	
	private MyListAdapter adapter;
	private MyChildListAdapter childListAdapter;
	
	private ArrayList<ParentCatagory> parentCatagories;
	private ArrayList<ChildCatagory> childCatagories;
	private NewBuyFoodFragment.HanderBuyFoodListener carnumListener;
	/**
	 * Position that held the selection before the latest parent click. MyListAdapter plays the
	 * dismiss animation on this row and the "gone" animation on other unselected rows. It starts
	 * at 0.
	 */
	private int index = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement NewBuyFoodFragment.HanderBuyFoodListener, or this cast
		// throws ClassCastException on attach.
		carnumListener=(NewBuyFoodFragment.HanderBuyFoodListener) activity;
	}
	@Override
	protected void lazyLoad() {
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root view's layout attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_main_menu, null);
		initBar(view);
		// initView must run before setLinstener, because the listeners attach to the views it
		// looks up. The first fetch starts only if both lists were found in the layout.
		initData();
		initView(view);
		setLinstener();
		if (parentListView!=null&&childListView!=null) {
			getListData();
		}
		return view;
	}
	private void initBar(View view){
		topSearchLayout=(LinearLayout) view.findViewById(R.id.menu_top_layout);
	}
	private void initData(){
		
	}
	private void initView(View view){
		parentListView=(ListView) view.findViewById(R.id.menu_parent_list);
		childListView=(CustomListView) view.findViewById(R.id.menu_child_list);
		// The child list supports pull-to-refresh but never load-more. A refresh reloads the whole
		// top level, not just the current children.
		childListView.setCanRefresh(true);
		childListView.setCanLoadMore(false);
		childListView.setMoveToFirstItemAfterRefresh(true);
		childListView.postDelayed(new Runnable() {
			public void run() {
			}
		}, 0);
		
		// Both adapters start on empty lists. Fetch results replace these lists through
		// setListData.
		parentCatagories=new ArrayList<ParentCatagory>();
		childCatagories=new ArrayList<ChildCatagory>();
		
		adapter=new MyListAdapter(getActivity(), parentCatagories);
		childListAdapter=new MyChildListAdapter(getActivity(),childCatagories);
		
		parentListView.setAdapter(adapter);
		childListView.setAdapter(childListAdapter);
		
	}
	
	private void setLinstener(){
		topSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a usage log entry before opening search. Request code 1 routes that
				// screen's result to onActivityResult.
				new UpLoadLogTools(getActivity()).sendLogMsg("", "6004", "60", "","");
				Intent intent=new Intent(getActivity(), SearchActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				new UpLoadLogTools(getActivity()).sendLogMsg("", "6002", "60", "", "","id="+parentCatagories.get(position).getCatagoryId());
				int length=parentCatagories.size();
				// Records which row was selected before clearing every flag, so the redraw can
				// animate the row losing the selection. For example, if row 2 was selected and row
				// 5 is clicked, index becomes 2, all flags clear, and row 5 is set. If no row was
				// selected, index keeps its previous value.
				for (int i = 0; i < length; i++) {
					if (parentCatagories.get(i).isSelected()) {
						index=i;
					}
					parentCatagories.get(i).setSelected(false);
				}
				parentCatagories.get(position).setSelected(true);
				// The list reference is unchanged here; the call only triggers a redraw with the
				// new flags.
				adapter.setListData(parentCatagories);

				// Loads the subcategories of the clicked category into the right pane.
				getChildListData(parentCatagories.get(position).getCatagoryId());
			
			}
		});
		
		childListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getListData();
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// This code treats click positions as one higher than indexes into
				// childCatagories, so the first tile arrives as position 1 and maps to index 0.
				int i=position-1;

				new UpLoadLogTools(getActivity()).sendLogMsg("", "600301", "6003", "", "","id="+childCatagories.get(i).getCatagoryId());
				Intent intent = new Intent();
				intent.setClass(getActivity(), FoodListViewActivity.class);
				Bundle bundle = new Bundle();
				// The food list receives the subcategory name, its id, and a fixed typeID of "4".
				bundle.putString("type", childCatagories.get(i).getCatagoryName());
				bundle.putString("typeID",  "4");
				bundle.putString("ID",   childCatagories.get(i).getCatagoryId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Search and the food list both use request code 1. Only a result code of 1 makes the host
		// show the cart count.
		if (requestCode==1&&resultCode==1) {
			if (carnumListener!=null) {
				carnumListener.showCarNum(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//获取一级列表数据
	private void getListData() {
		// Empty map: the top-level request carries only the common parameters that CommonParam
		// adds.
		Map<String, String> map=new HashMap<String, String>();
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			// Captures the activity when the task is created, so doInBackground uses that context.
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String response=null;
				if(param.isNetworkConnected(context)){
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The network reply is cached under the MD5 of the request name. The offline
					// branch reads that same key, so offline mode shows the last successful reply.
					SqlHander.getInstance(context).insertCach(MD5.getMD5("getPrimaryCatagory.cgi"),response);
					SqlHander.getInstance(context).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					response=SqlHander.getInstance(context).selectJSONString(MD5.getMD5("getPrimaryCatagory.cgi"));
					SqlHander.getInstance(context).close();
				}
				// Treats an empty string like null, so onPostExecute has a single no-data case.
				if (response==null||response.equals("")) {
					response=null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				// If the fragment is no longer attached, getActivity and getResources cannot be
				// used, so the result is dropped.
				if (!isAdded()) {
					return;
				}
				// Set when a child fetch is started. That fetch ends the refresh animation itself,
				// so this task skips onRefreshComplete.
				boolean childLoading=false;
				if (response!=null) {
					ViewUtil.showLog(response);
					try{
						JSONObject job=new JSONObject(response);
						// Reset before parsing, so an error reply or exception leaves an empty
						// list rather than the previous data.
						parentCatagories=new ArrayList<ParentCatagory>();
						if (job.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<ParentCatagory>>() {}.getType();
							Gson gson = new Gson();
							// Gson can return null when "data" is a JSON null. The catch block
							// below handles that case by restoring an empty list.
							parentCatagories=gson.fromJson(job.getString("data"), listType);
							// Auto-selection and the child fetch happen only when more than one
							// category is returned. With zero or one category, the right pane
							// keeps its old contents.
							if (parentCatagories.size()>1) {
								parentCatagories.get(0).setSelected(true);
								getChildListData(parentCatagories.get(0).getCatagoryId());
								childLoading=true;
							}
							adapter.setListData(parentCatagories);
						}else{
							// On a non-success reply, the left list is rebuilt around the empty
							// list. Codes 1001 and 1003 open the user-status dialog; any other
							// code shows the generic data-error toast.
							adapter=new MyListAdapter(getActivity(), parentCatagories);
							parentListView.setAdapter(adapter);
							if(job.getString("code").equals("1001")||job.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(getActivity(), job.getString("code"));
							}else{
								Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						// Also reached when parsing throws or a null list comes back. The left
						// pane is then redrawn with an empty list.
						if (parentCatagories==null) {
							parentCatagories=new ArrayList<ParentCatagory>();
						}
						adapter.setListData(parentCatagories);
					}
				}else{
					// A null response means neither the server nor the cache had data, so an
					// offline-style toast is shown.
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				if (!childLoading) {
					childListView.onRefreshComplete();
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"getPrimaryCatagory.cgi",
				param.getMapByEntity(param, map));
	}

	//获取二级列表数据
	private void getChildListData(final String catagoryId) {
		Map<String, String> map=new HashMap<String, String>();
		// The chosen category id is the only extra request parameter.
		map.put("catagoryId", catagoryId);
		final CommonParam param=new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String response=null;
				if(param.isNetworkConnected(context)){
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The cache key includes the category id, so each category is cached
					// separately. For id 7, the key is the MD5 of
					// "getMiddleCatagory.cgi?catagoryId=7".
					SqlHander.getInstance(context).insertCach(MD5.getMD5("getMiddleCatagory.cgi?catagoryId="+catagoryId),response);
					SqlHander.getInstance(context).close();
				}else{
					ViewUtil.showLog("从本地数据库获取数据");
					response=SqlHander.getInstance(context).selectJSONString(MD5.getMD5("getMiddleCatagory.cgi?catagoryId="+catagoryId));
					SqlHander.getInstance(context).close();
				}
				if (response==null||response.equals("")) {
					response=null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				if (!isAdded()) {
					return;
				}
				if (response!=null) {
					ViewUtil.showLog(response);
					try{
						JSONObject job=new JSONObject(response);
						// Cleared before parsing, so a failed reply empties the right pane instead
						// of leaving the previous category's tiles.
						childCatagories=new ArrayList<ChildCatagory>();
						if (job.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<ChildCatagory>>() {}.getType();
							Gson gson = new Gson();
							childCatagories=gson.fromJson(job.getString("data"), listType);
							childListAdapter.setListData(childCatagories);
						}else{
							// On a non-success reply, the adapter is rebuilt on the empty list and
							// reattached.
							childListAdapter=new MyChildListAdapter(getActivity(), childCatagories);
							childListView.setAdapter(childListAdapter);
							if(job.getString("code").equals("1001")||job.getString("code").equals("1003")){
								ViewUtil.showUserStatusDialog(getActivity(), job.getString("code"));
							}else{
								Toast.makeText(getActivity(), getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						childListAdapter.setListData(childCatagories);
					}
				}else{
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// Unlike the top-level task, this task always ends the refresh animation. That
				// covers both a pull-to-refresh and the follow-up load started by getListData.
				childListView.setCanLoadMore(false);
				childListView.onRefreshComplete();
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"getMiddleCatagory.cgi",
				param.getMapByEntity(param, map));
	}

	/**
	 * 菜品一级分类list对象
	 * 
	 **/
	class MyListAdapter extends BaseAdapter {
		/**
		 * This initial list is replaced in the constructor; setListData swaps the reference and
		 * redraws.
		 */
		private ArrayList<ParentCatagory> mList = new ArrayList<ParentCatagory>();
		private Context mContext;

		public MyListAdapter(Context context,ArrayList<ParentCatagory> list) {
			mContext = context;
			mList=list;
		}
		public void setListData(ArrayList<ParentCatagory> list){
			mList=list;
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
			// The row id is just its position; categories are identified by getCatagoryId.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows, so every styling property is set on both branches below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu_parent, null);
			}
			View lineView=convertView.findViewById(R.id.list_item_line);
			TextView catTV=(TextView) convertView.findViewById(R.id.list_item_name);
			LinearLayout linearLayout=(LinearLayout) convertView.findViewById(R.id.list_item_layout);
			// A selected row gets a visible indicator line, the selected text color, a white
			// background and the show animation. Animations restart on every bind, including binds
			// caused by scrolling.
			if (mList.get(position).isSelected()) {
				lineView.setVisibility(View.VISIBLE);
				catTV.setTextColor(getResources().getColor(R.color.menu_list_selected));
				linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
				lineView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_set_menu_show));
			}else{
				lineView.setVisibility(View.INVISIBLE);
				catTV.setTextColor(getResources().getColor(R.color.menu_list_select));
				linearLayout.setBackgroundColor(getResources().getColor(R.color.menu_list_bg));
				// Only the row recorded in index plays the dismiss animation; all other unselected
				// rows play the "gone" animation.
				if (index==position) {
					lineView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_menu_dismiss));
				}else{
					lineView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_menu_gone));
				}
			}
			catTV.setText(mList.get(position).getCatagoryName());

			return convertView;
		}

	}
	/**
	 * 菜品二级分类list对象
	 * 
	 **/
	class MyChildListAdapter extends BaseAdapter {
		private ArrayList<ChildCatagory> mList = new ArrayList<ChildCatagory>();
		private Context mContext;
		private DisplayImageOptions options;

		public MyChildListAdapter(Context context,ArrayList<ChildCatagory> list) {
			mContext = context;
			mList=list;
			// Uses one placeholder drawable for loading, empty URI and failure, and caches images
			// in memory and on disk. RGB_565 stores two bytes per pixel instead of four.
			// resetViewBeforeLoading clears a recycled view's old picture before the new one
			// loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.menu_temp_bg)
					.showImageForEmptyUri(R.drawable.menu_temp_bg)
					.showImageOnFail(R.drawable.menu_temp_bg).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}
		public void setListData(ArrayList<ChildCatagory> list){
			mList=list;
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
			ViewHolder holder;
			// Holder pattern: the image view lookup runs only when a row is first inflated.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu_child, null);
				holder.imageView=(ImageView) convertView.findViewById(R.id.list_item_image);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Every bind applies the tile size from ImageSizeUtil, so all tiles share the same
			// width and height.
			int bw=ImageSizeUtil.getInstance(getActivity()).getMenu_img_w();
			int bh=ImageSizeUtil.getInstance(getActivity()).getMenu_img_h();
			ViewGroup.LayoutParams mLayoutParams=holder.imageView.getLayoutParams();
			mLayoutParams.width=bw;
			mLayoutParams.height=bh;
			holder.imageView.setLayoutParams(mLayoutParams);
			// Each child row shows only the subcategory image; the name is passed on only when the
			// row is clicked.
			ImageLoaderUtils.displayImage(mList.get(position).getCatagoryImg(), holder.imageView, options,MyBaseApplication.appFDL);

			return convertView;
		} 

	}
	
	/**
	 * Per-row cache of the child tile's ImageView, stored as the row view's tag.
	 */
	static class ViewHolder {
		public ImageView imageView;
	}
}
