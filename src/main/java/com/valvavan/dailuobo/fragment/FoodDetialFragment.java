/*
 * Shows a product's detail images as a vertical list, loading them lazily once the view exists and
 * the fragment is visible. The product ID comes from the host activity's intent extras, or from
 * the "id" query parameter of the intent's data URI when there is one. getListData posts the ID on
 * a background task, or reads the last cached response from the local database when offline. It
 * splits the response's comma-separated image URLs into the inner adapter. Server codes 1001 and
 * 1003 instead open a dialog that clears the login state and starts the login screen.
 */
package com.valvavan.dailuobo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 产品详情页图片fragment
 */
public class FoodDetialFragment extends BaseFragment {
	private ListView listView;
	/**
	 * Replaced with a new list on each parsed response and handed to the adapter, so the adapter
	 * holds the current list.
	 */
	private ArrayList<String> images;
	private MyListAdapter adapter;
	private String productID = "";// 产品ID
	/**
	 * Set false as soon as any non-null response arrives, before its result is checked, so later
	 * lazy loads skip the request.
	 */
	private boolean isFirstLoaded = true;// 是否尚未加载过数据
	/**
	 * Becomes true only at the end of onCreateView, after listView and adapter are built.
	 */
	private boolean isPar = false;// 视图是否已创建

	@Override
	protected void lazyLoad() {
		// Before the view exists listView is still null, so nothing can be loaded yet.
		if (isFirstLoaded && !isPar) {
			return;
		}
		if (isPar) {
			if (!getUserVisibleHint()) {
				return;
			}
			if (isFirstLoaded) {
				if (listView.getVisibility() == View.VISIBLE) {
					getListData();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Extras give the ID first; a data URI, when present, then overrides it with its id query
		// parameter.
		if (activity.getIntent().getExtras() != null) {
			productID = getActivity().getIntent().getExtras().getString("foodID");
		}
		if (activity.getIntent() != null) {
			Intent intent = activity.getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				productID = uri.getQueryParameter("id");
			}
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Covers a fragment that is already visible when its activity finishes creating; unlike
		// lazyLoad this path does not check isFirstLoaded.
		if (isPar) {
			if (getUserVisibleHint()) {
				if (listView.getVisibility() == View.VISIBLE) {
					getListData();
				}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fooddetial, null);
		initView(view);
		setLinstener();
		// Set last so lazyLoad and onActivityCreated never reach a null listView.
		isPar = true;
		return view;
	}

	/**
	 * 初始化布局
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.fooddetial_list);
		images = new ArrayList<String>();
		// The adapter starts on this empty list; results later arrive through setListData.
		adapter = new MyListAdapter(getActivity(), images);
		listView.setAdapter(adapter);
	}

	private void setLinstener() {

	}

	/**
	 * 显示用户状态对话框，状态码 1001、1003 时需重新登录
	 */
	public void showUserStatusDialog(String code) {
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);

		// Throws NumberFormatException on non-numeric input; here it is only called with "1001" or
		// "1003".
		final int codeIndex = Integer.parseInt(code);
		switch (codeIndex) {
		case 1001:
			msgTV.setText(R.string.error_code_1001);
			break;
		case 1003:
			msgTV.setText(R.string.error_code_1003);
			break;
		default:
			break;
		}

		btnTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (codeIndex) {
				case 1001:
					// Logs the user out locally by clearing the flag and token before opening the
					// login screen for a result.
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN,
							"");
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent1, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(getActivity(), C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(), C.fileconfig, C.TOKEN,
							"");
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
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	private void getListData() {
		UpLoadLogTools log = new UpLoadLogTools(getActivity());
		// A log entry is sent on every call, whether or not the request then succeeds.
		log.sendLogMsg("", "100802", "100801", productID, "3");//上传log
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", productID);
		// Built on the UI thread; the task uses it both for the network check and to build the
		// request body.
		final CommonParam param = new CommonParam(getActivity());
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			// Captured once so the background thread does not call getActivity, which may return
			// null after detachment.
			private final Context context = getActivity();

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					// params[0] is the endpoint URL and params[1] the encoded body, as passed to
					// execute below.
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					// 创建缓存的数据
					SqlHander.getInstance(context)
							.insertCach(MD5.getMD5("getProductsDetial.cgi?id=" + productID), result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context)
							.selectJSONString(MD5.getMD5("getProductsDetial.cgi?id=" + productID));
					SqlHander.getInstance(context).close();
				}
				// An empty result is turned into null so onPostExecute treats it as a failed load.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String response) {
				// The task can finish after the fragment is detached, when getResources and the
				// adapter's views are no longer usable.
				if (!isAdded()) {
					return;
				}
				if (response != null) {
					ViewUtil.showLog(response);
					try {
						isFirstLoaded = false;// 加载出来了
						images = new ArrayList<String>();
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("result").equals("success")) {
							String dataStr = jsonObject.getString("data");
							JSONObject j = new JSONObject(dataStr);
							String imagesUrls = j.getString("detailImgUrls");
							// For example "a.jpg,b.jpg" gives two entries, "a.jpg" one, and ""
							// none; split also drops trailing empty pieces, so "a.jpg," gives one.
							if (imagesUrls.contains(",")) {
								String[] s = imagesUrls.split(",");
								for (int i = 0; i < s.length; i++) {
									images.add(s[i]);
								}
							} else {
								if (!imagesUrls.equals("")) {
									images.add(imagesUrls);
								}
							}
							adapter.setListData(images);
						} else {
							// Only these two codes mean a login problem; any other failure code
							// shows a generic data-error toast.
							if (jsonObject.getString("code").equals("1001")
									|| jsonObject.getString("code").equals("1003")) {
								showUserStatusDialog(jsonObject.getString("code"));
							} else {
								images = new ArrayList<String>();
								Toast.makeText(getActivity(), getResources().getString(R.string.error_data),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// JSON errors are only printed; the list keeps whatever it showed before.
						e.printStackTrace();
					}
				} else {
					// Reached when neither the network nor the cache gave a non-empty response.
					MyToast.showToastOffNet(getActivity(), getResources().getString(R.string.error_visit),
							Toast.LENGTH_SHORT);
				}
				super.onPostExecute(response);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		};
		task.execute(C.Url + "getProductsDetial.cgi", param.getMapByEntity(param, map));
	}

	/**
	 * Binds one image URL per row, reusing row views through ViewHolder.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mList = new ArrayList<String>();
		private DisplayImageOptions options;

		public MyListAdapter(Context mContext, ArrayList<String> mList) {
			this.mContext = mContext;
			this.mList = mList;
			// Shows the same placeholder while loading, for an empty URL and on failure, caching
			// in memory and on disk; RGB_565 uses two bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.fooddetial_image_temp)
					.showImageForEmptyUri(R.drawable.fooddetial_image_temp)
					.showImageOnFail(R.drawable.fooddetial_image_temp)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.resetViewBeforeLoading(true)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<String> mList) {
			// Keeps the caller's list by reference and redraws all rows.
			this.mList = mList;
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their ImageView is cached in the tag; recycled rows
			// reuse it.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_fooddetial, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_item_image);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// resetViewBeforeLoading clears a recycled row, so an earlier product image is not
			// shown while the new one loads.
			ImageLoaderUtils.displayImage(mList.get(position),
					holder.imageView, options,MyBaseApplication.detailFDL);
			return convertView;
		}

	}

	/**
	 * Static, so each holder keeps no reference to the fragment.
	 */
	static class ViewHolder {
		public ImageView imageView;
	}
}
