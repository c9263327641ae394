/*
 * Shows a pull-to-refresh list of health info items for the city id kept in shared preferences,
 * and opens each item's link in WebActivity. Loading starts only after the view exists and a shop
 * id other than empty or "0" is stored. getWebListData then asks the server for entries newer than
 * the newest one stored locally and saves them through SqlHander. getSqlListData then loads every
 * stored entry for the city into sqlList and shows the first page. Each refresh gesture runs
 * getSqlMoreListData, which raises page and shows a longer slice of sqlList. Server codes 1001 and
 * 1003 clear the login state and open LoginActivity; when login returns, the list reloads from the
 * local store.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.WebActivity;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.HealthInfoEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.ToolUtil;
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

public class FindFragment extends BaseFragment
{

	/**
	 * Pull-to-refresh list; refresh is the only gesture enabled, and it pages further back through
	 * the local cache.
	 */
	private CustomListView listView;
	/**
	 * Rows currently shown. Each load replaces it with a new list instead of changing it in place.
	 * The click handler and getSqlMoreListData read it.
	 */
	private ArrayList<HealthInfoEntity> arrayList;
	private MyListAdapter adapter;
	/**
	 * Set in onAttach and used to read the city id and open the database. It is static, so it
	 * holds the last attached activity for every instance.
	 */
	private static Context context;
	/**
	 * Number of pages shown so far, starting at 1; getSqlListData resets it to 1 and
	 * getSqlMoreListData raises it by one per refresh.
	 */
	private int page = 1;
	/**
	 * Total page count; refresh stays enabled only while page is below it.
	 */
	private int sumpage = 1;
	/**
	 * True until onCreateView has built the list, so getData does nothing if called before the
	 * views and adapter exist.
	 */
	private boolean isFirstLoaded = true;
	/**
	 * Full result of the last local query for the city, in the order SqlHander returns it;
	 * getSqlMoreListData slices it without querying the database again.
	 */
	private ArrayList<HealthInfoEntity> sqlList;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = activity;
	}

	@Override
	protected void lazyLoad()
	{
		// Fetches only after onCreateView has run; see getData.
		getData();
	}

	private void getData()
	{
		// Requires the view to be built and a stored shop id that is neither empty nor "0";
		// otherwise nothing loads and the list stays empty.
		if (!isFirstLoaded
				&& !ToolSharePerference.getStringData(getActivity(),
						C.fileconfig, C.ShopID).equals("")
				&& !ToolSharePerference.getStringData(getActivity(),
						C.fileconfig, C.ShopID).equals("0"))
		{
			getWebListData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_main_find, null);
		initBar(view);
		initView(view);
		setLinstener();
		// Cleared before getData so that this first call can actually fetch.
		isFirstLoaded = false;
		getData();
		return view;
	}

	private void initBar(View view)
	{
		RelativeLayout top_title = (RelativeLayout) view
				.findViewById(R.id.topbar);
		TextView titleTv = (TextView) top_title.findViewById(R.id.top_title);
		titleTv.setText("发现");
	}

	private void initView(View view)
	{
		listView = (CustomListView) view.findViewById(R.id.find_list);
		arrayList = new ArrayList<HealthInfoEntity>();
		adapter = new MyListAdapter(getActivity(), arrayList);
		listView.setAdapter(adapter);
		// Pulling down pages further back through the cached list; load-more at the bottom stays
		// off.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.postDelayed(new Runnable()
		{
			public void run()
			{
			}
		}, 0);
	}

	private void setLinstener()
	{
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Shows one more page of the cached local list; no network request is made here.
				getSqlMoreListData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				UpLoadLogTools logTools = new UpLoadLogTools(getActivity());
				// Logs the click with the item's id before opening it. Row positions run one ahead
				// of arrayList indices, so each lookup subtracts one.
				logTools.sendLogMsg("", "4001", "40",
						arrayList.get(position - 1).getInfoId(), "6");
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebActivity.class);
				Bundle mBundle = new Bundle();
				// WebActivity receives the title as "type" and the link as "weburl".
				mBundle.putString("type", arrayList.get(position - 1)
						.getInfoTitle());
				mBundle.putString("weburl", arrayList.get(position - 1)
						.getInfoUrl());
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// C.ResultCode is the request code used when showUserStatusDialog opens LoginActivity. A
		// result of 1 reloads from the local store with page reset to 1, without a new server
		// request.
		if (requestCode == C.ResultCode && resultCode == 1)
		{// 从登录返回后刷新列表数据
			getSqlListData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Modal dialog for server codes 1001 and 1003, the only codes its callers pass. The code must
	 * be numeric, since Integer.parseInt throws otherwise.
	 */
	public void showUserStatusDialog(String code)
	{
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_btn);
		final int codeIndex = Integer.parseInt(code);
		switch (codeIndex)
		{
		case 1001:
			msgTV.setText(R.string.error_code_1001);
			break;
		case 1003:
			msgTV.setText(R.string.error_code_1003);
			break;
		default:

			break;
		}
		btnTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both handled codes do the same thing: clear the logged-in flag and token, then
				// open LoginActivity for a result that onActivityResult handles.
				switch (codeIndex)
				{
				case 1001:
					ToolSharePerference.putBooleanData(getActivity(),
							C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(),
							C.fileconfig, C.TOKEN, "");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(getActivity(),
							C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(),
							C.fileconfig, C.TOKEN, "");
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent2, C.ResultCode);
					mDialog.dismiss();
					break;
				default:

					break;
				}

			}
		});
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		// Back and outside touches don't close it, so the button is the only way out.
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	/**
	 * Requests one server page, numbered by page, from getHealthInfo.cgi and replaces the shown
	 * list with it.
	 */
	private void getListData()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page + "");
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				// Runs off the main thread. An empty body is turned into null, so onPostExecute
				// treats it like a failed request.
				String response = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (null == response || response.equals(""))
				{
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response)
			{
				if (response != null)
				{
					ViewUtil.showLog(response);
					try
					{
						// Reset first, so that on a failure result or a parse error the adapter
						// gets an empty or partial list instead of the old one.
						arrayList = new ArrayList<HealthInfoEntity>();
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success"))
						{
							// The data object carries pageCount, currentPage and dataList; the
							// server's page number overwrites the local one.
							sumpage = new JSONObject(jsonObject
									.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");
							Type listType = new TypeToken<ArrayList<HealthInfoEntity>>()
							{
							}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(
									new JSONObject(jsonObject
											.getString("data"))
											.getString("dataList"), listType);
							adapter.setListData(arrayList);
							if (arrayList.size() > 0)
								listView.setSelection(arrayList.size() - 1);
							// At page 2 of 5 refresh stays on; at page 5 of 5 it is turned off.
							if (page >= sumpage)
							{
								listView.setCanRefresh(false);
							}
							else
							{
								listView.setCanRefresh(true);
							}
						}
						else
						{
							adapter.setListData(arrayList);
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003"))
							{
								showUserStatusDialog(jsonObject
										.getString("code"));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						adapter.setListData(arrayList);
					}
				}
				else
				{
					MyToast.showToastOffNet(getActivity(),
							getResources().getString(R.string.error_visit), 0);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

		}.execute(new String[]
		{ C.Url + "getHealthInfo.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Same request as getListData, but the new page is shown above the rows already loaded.
	 */
	private void getListMoreData()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("currentPage", page + "");
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				String response = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (null == response || response.equals(""))
				{
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response)
			{
				if (response != null)
				{
					ViewUtil.showLog(response);
					try
					{

						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success"))
						{
							sumpage = new JSONObject(jsonObject
									.getString("data")).getInt("pageCount");
							page = new JSONObject(jsonObject.getString("data"))
									.getInt("currentPage");

							ArrayList<HealthInfoEntity> list = new ArrayList<HealthInfoEntity>();
							Type listType = new TypeToken<ArrayList<HealthInfoEntity>>()
							{
							}.getType();
							Gson gson = new Gson();
							list = gson.fromJson(
									new JSONObject(jsonObject
											.getString("data"))
											.getString("dataList"), listType);
							// Old rows are appended after the new page. With 10 new rows and 20
							// old, the adapter gets 30 rows, and the selection goes to index 10,
							// where the old first row now sits.
							for (HealthInfoEntity entity : arrayList)
							{
								list.add(entity);
							}
							adapter.setListData(list);
							listView.setSelection(list.size()
									- arrayList.size());
							listView.onRefreshComplete();
							if (page >= sumpage)
							{
								listView.setCanRefresh(false);
							}
							else
							{
								listView.setCanRefresh(true);
							}
						}
						else
						{

							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003"))
							{
								showUserStatusDialog(jsonObject
										.getString("code"));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					MyToast.showToastOffNet(getActivity(),
							getResources().getString(R.string.error_visit), 0);
				}
				// Called on every path, including network failure, so the refresh header always
				// closes.
				listView.onRefreshComplete();
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

		}.execute(new String[]
		{ C.Url + "getHealthInfo.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Syncs the local store with the server. It sends the creation time and id of the newest
	 * stored item for the city, saves what comes back, then redraws from the database.
	 */
	private void getWebListData()
	{
		Map<String, String> map = new HashMap<String, String>();
		HealthInfoEntity entity = new HealthInfoEntity();
		String cityId = "";
		if (context != null)
		{
			cityId = ToolSharePerference.getStringData(context,
					C.fileconfig, C.CityID);
			// When context is null, the request goes out with a fresh HealthInfoEntity and an
			// empty city id.
			entity = SqlHander.getInstance(context).getLastInfo(cityId);
		}
		map.put("infoTime", entity.getCreateTime());
		map.put("infoId", entity.getInfoId());
		final String s = cityId;
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String... params)
			{
				String response = HttpHelper.sendRequestPost(params[0],
						params[1]);
				if (null == response || response.equals(""))
				{
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response)
			{
				if (response != null)
				{
					ViewUtil.showLog(response);
					try
					{
						ArrayList<HealthInfoEntity> webLists = new ArrayList<HealthInfoEntity>();
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success"))
						{
							Type listType = new TypeToken<ArrayList<HealthInfoEntity>>()
							{
							}.getType();
							Gson gson = new Gson();
							// Here data is the list itself, not an object with paging fields as in
							// getListData.
							webLists = gson.fromJson(
									jsonObject.getString("data"), listType);
							if (webLists.size() > 0)
							{
								int size = webLists.size();
								for (int i = 0; i < size; i++)
								{
									// Each row is tagged with the current city id before
									// insertion, because getSqlListData later filters stored rows
									// by that id.
									webLists.get(i).setCityId(s);
								}
								SqlHander.getInstance(getActivity())
										.insertHealth(webLists);
								SqlHander.getInstance(getActivity()).close();
							}
							// Runs even when no new rows came back, so the list shows whatever is
							// stored.
							getSqlListData();
						}
						else
						// 更新列表显示
						{
							// A failure result still redraws the stored rows before any login
							// dialog opens.
							getSqlListData();
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals(
											"1003"))
							{
								showUserStatusDialog(jsonObject
										.getString("code"));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// With no response the list is not redrawn; only a toast is shown.
					MyToast.showToastOffNet(getActivity(),
							getResources().getString(R.string.error_visit), 0);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

		}.execute(new String[]
		{ C.Url + "getHealthInfo.cgi",
				param.getMapByEntity(param, map) });
	}

	/**
	 * Loads every stored row for the city off the main thread and shows the first page; page is
	 * reset before the task starts.
	 */
	private void getSqlListData()
	{
		page = 1;
		String cityId = "";
		if (context != null)
		{
			cityId = ToolSharePerference.getStringData(context,
					C.fileconfig, C.CityID);
		}
		final String s = cityId;
		new AsyncTask<Void, Void, ArrayList<HealthInfoEntity>>()
		{

			@Override
			protected ArrayList<HealthInfoEntity> doInBackground(Void... params)
			{
				ArrayList<HealthInfoEntity> arraysList = new ArrayList<HealthInfoEntity>();
				arraysList = SqlHander.getInstance(getActivity()).getHealthList(
						s);
				SqlHander.getInstance(getActivity()).close();
				return arraysList;
			}

			@Override
			protected void onPostExecute(ArrayList<HealthInfoEntity> response)
			{
				if (response != null)
				{
					sqlList = response;// 保存一份query的list到内存中，未做内存释放
					final int size = response.size();
					// sumpage is the row count divided by C.Health_PageSize, rounded up: with a
					// page size of 10, 25 rows give 3 pages and 20 rows give 2.
					if (size % C.Health_PageSize > 0)
						sumpage = size / C.Health_PageSize + 1;
					else
						sumpage = size / C.Health_PageSize;

					ArrayList<HealthInfoEntity> temp = new ArrayList<HealthInfoEntity>();
					// Rows to show: page times the page size while more pages remain, and all rows
					// on the last page. With 25 rows and a page size of 10, page 1 gives 10. With
					// no rows, sumpage is 0, page 1 exceeds it, and the length is 0.
					final int length = page < sumpage ? page
							* C.Health_PageSize
							: (page == sumpage ? size : 0);
					for (int i = 0; i < size; i++)
					{
						if (i < length)
							temp.add(response.get(i));
					}
					int temp_size = temp.size();
					arrayList = new ArrayList<HealthInfoEntity>();
					// Copies the slice in reverse, so the first stored row ends up at the bottom,
					// where setSelection then scrolls.
					for (int i = 1; i <= temp_size; i++)
					{
						arrayList.add(temp.get(temp_size - i));
					}

					adapter.setListData(arrayList);
					if (arrayList.size() > 0)
						listView.setSelection(arrayList.size() - 1);
					if (page >= sumpage)
					{
						listView.setCanRefresh(false);
					}
					else
					{
						listView.setCanRefresh(true);
					}
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}

		}.execute();

	}

	/**
	 * Raises page before the task runs, so doInBackground sees the new value. The task also reads
	 * sqlList and sumpage from the background thread.
	 */
	private void getSqlMoreListData()
	{
		page++;
		new AsyncTask<Void, Void, ArrayList<HealthInfoEntity>>()
		{

			@Override
			protected ArrayList<HealthInfoEntity> doInBackground(Void... params)
			{
				ArrayList<HealthInfoEntity> sqlist = new ArrayList<HealthInfoEntity>();
				sqlist = sqlList;
				// Null when getSqlListData has not yet delivered a result; onPostExecute then only
				// closes the refresh header.
				if (sqlist == null)
					return null;
				final int size = sqlist.size();
				ArrayList<HealthInfoEntity> temp = new ArrayList<HealthInfoEntity>();
				// Unlike getSqlListData, a page at or past sumpage gives all rows: with 25 rows
				// and a page size of 10, page 2 gives 20 and page 3 gives 25.
				final int length = page < sumpage ? page
						* C.Health_PageSize
						: size;
				for (int i = 0; i < size; i++)
				{
					if (i < length)
						temp.add(sqlist.get(i));
				}
				int temp_size = temp.size();
				sqlist = new ArrayList<HealthInfoEntity>();
				// Reversed as in getSqlListData, so the newly included rows appear at the top.
				for (int i = 1; i <= temp_size; i++)
				{
					sqlist.add(temp.get(temp_size - i));
				}
				return sqlist;
			}

			@Override
			protected void onPostExecute(ArrayList<HealthInfoEntity> response)
			{
				if (response != null)
				{
					adapter.setListData(response);
					// arrayList still holds the previous rows here. With 10 rows before and 20
					// now, 10 were added at the top, and the list lands on position 11, 50dp below
					// its top edge, so the earlier rows stay where the user was looking.
					if (response.size() - arrayList.size() >= 0)
						listView.setSelectionFromTop(response.size()
								- arrayList.size() + 1,
								ToolUtil.dp2px(getActivity(), 50));
					else
						listView.setSelection(0);
					// Assigned only after the offset is computed, since that needs the old size.
					arrayList = response;

					if (page >= sumpage)
					{
						listView.setCanRefresh(false);
					}
					else
					{
						listView.setCanRefresh(true);
					}
				}
				// Runs even when response is null, so the refresh header closes.
				listView.onRefreshComplete();
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				super.onProgressUpdate(values);
			}
		}.execute();
	}

	/**
	 * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		public ImageView imageView;
		public TextView titleTV, contentTV, dateTV;
	}

	/**
	 * Binds HealthInfoEntity rows to list_item_findfragment views: title, content, creation time
	 * and a photo scaled to the screen width.
	 */
	class MyListAdapter extends BaseAdapter
	{
		private Context mContext;
		private ArrayList<HealthInfoEntity> mList = new ArrayList<HealthInfoEntity>();
		private DisplayImageOptions options;

		/**
		 * Keeps the given list by reference; initView passes arrayList, so the two start out as
		 * the same list.
		 */
		public MyListAdapter(Context context, ArrayList<HealthInfoEntity> list)
		{
			this.mContext = context;
			this.mList = list;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.health_list_temp)
					// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.health_list_temp)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.health_list_temp)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)
					// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565)
					// 设置图片以如何的编码方式显示
					.resetViewBeforeLoading(true)
					// 设置图片在下载前是否重置，复位
					.displayer(new SimpleBitmapDisplayer())
					// 设置显示
					.build(); // 构建完成
		}

		/**
		 * Swaps in a new list by reference and redraws; the fragment builds a fresh list for each
		 * load.
		 */
		public void setListData(ArrayList<HealthInfoEntity> list)
		{
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and looks up child views only for a new row; a recycled row reuses its
			// ViewHolder.
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_findfragment, null);
				holder.titleTV = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.contentTV = (TextView) convertView
						.findViewById(R.id.list_item_content);
				holder.dateTV = (TextView) convertView
						.findViewById(R.id.list_item_time);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_item_image);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTV.setText(mList.get(position).getInfoTitle());
			holder.contentTV.setText(mList.get(position).getInfoContent());
			holder.dateTV.setText(mList.get(position).getCreateTime());

			int bw = ImageSizeUtil.getInstance(getActivity())
					.getHealthlist_img_w();
			int bh = ImageSizeUtil.getInstance(getActivity())
					.getHealthlist_img_h();
			int sw = getResources().getDisplayMetrics().widthPixels;
			// The image is the screen width minus 52dp wide, and its height keeps the ratio bh/bw
			// from ImageSizeUtil. Multiplying before dividing loses less to integer division. If
			// the screen is 1080px and 52dp is 156px, the width is 924px; with bw 690 and bh 300,
			// the height is 924*300/690 = 401px.
			int iw = sw - ToolUtil.dp2px(mContext, 52);
			int vh = iw * bh / bw;
			ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
			mLayoutParams.width = iw;
			mLayoutParams.height = vh;
			holder.imageView.setLayoutParams(mLayoutParams);
			// Shows the item's photo with the options above; the placeholder appears while it
			// loads and when its URI is empty or loading fails.
			ImageLoaderUtils.displayImage(mList.get(position).getInfoPhoto(),
					holder.imageView, options,
					MyBaseApplication.appFDL);

			return convertView;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	public interface HanderFindListener
	{
		public void hidePoint();
	}

}
