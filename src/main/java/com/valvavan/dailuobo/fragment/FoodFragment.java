/*
 * Shows one product's detail page. onAttach takes the product id and status from the host
 * activity's intent, and onCreateView builds the views and then starts getListData. In
 * getListData, a background step posts the request when a network is available and stores the raw
 * reply in a local table. When offline it reads the stored reply under the same MD5 key instead.
 * onPostExecute parses the reply, fills the text views, rebuilds the image pager through
 * setPagerView and hands the first entry to the host listener. Error codes 1001 and 1003 clear the
 * login state and open LoginActivity, and onActivityResult reloads the data when login returns
 * result code 1.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.MyBaseApplication;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.FoodDetialEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonViewPager;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FoodFragment extends BaseFragment {

	/**
	 * Filled only from the first parsed entry in onPostExecute. Their visibility changes with that
	 * entry's fields.
	 */
	private TextView nameTV, price1TV, price2TV, unit1TV, unit2TV, remarkTV,
			contentTV, nofoodTV, limitTV, subTitleTV, tipTV, doordesTV,
			doorfeeTV;
	private LinearLayout doorLayout;
	private ScrollView scrollView;
	private CommonViewPager viewPager;
	/**
	 * Static, so every instance shares the activity stored by the latest onAttach. The background
	 * task uses it for the network check and SqlHander, and onPostExecute uses it for toasts.
	 */
	private static Context context;
	private RadioGroup radioGroup;
	private PullToRefreshView refreshView;
	/**
	 * Holds the host activity cast in onAttach, so a host that does not implement this interface
	 * throws ClassCastException there.
	 */
	private HanderMsgListener listener;
	/**
	 * The defaults apply only when neither intent extras nor a URI supply values. A missing extra
	 * key or query parameter sets these to null instead.
	 */
	private String foodId = "", status = "1";
	/**
	 * One entry per image. The adapter uses only this list's size as the page count, because
	 * instantiateItem inflates its own page views.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Image URLs indexed by pager position. setPagerView sizes the page list from it, so both
	 * lists keep the same length.
	 */
	private ArrayList<String> foodimages = new ArrayList<String>();

	private MyViewPageAdapter adapter;
	/** 当前图片页序号 */
	private int viewPagerIndex = 0;
	/**
	 * Holds every parsed entry, but only index 0 is displayed or passed to the listener.
	 */
	public ArrayList<FoodDetialEntity> foodDetials = new ArrayList<FoodDetialEntity>();
	/**
	 * Set to true just before it is tested in onCreateView, so the load there runs every time the
	 * view is created.
	 */
	private boolean isPar = false;

	/**
	 * The host implements this. showDetial runs on a footer pull, and showMessage receives the
	 * first entry and its images after a successful load.
	 */
	public interface HanderMsgListener {
		public void showDetial();

		public void showMessage(FoodDetialEntity detial,
				ArrayList<String> images);
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity != null) {
			listener = (HanderMsgListener) activity;
		}
		context = activity;
		// Extras are read first and URI query parameters second, so a deep-link URI overrides
		// extras when both are present.
		if (activity.getIntent().getExtras() != null) {
			foodId = getActivity().getIntent().getExtras().getString("foodID");
			status = getActivity().getIntent().getExtras().getString("status");
		}
		if (activity.getIntent() != null) {
			Intent intent = activity.getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				foodId = uri.getQueryParameter("id");
				status = uri.getQueryParameter("status");
			}
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_food, null);
		initView(view);
		// Listeners are wired before getListData starts, so the page-change listener is in place
		// when the pager gets its adapter.
		setLinstener();
		isPar = true;
		if (isPar) {
			getListData();
		}
		return view;
	}

	@Override
	protected void lazyLoad() {

	}

	private void initView(View view) {
		refreshView = (PullToRefreshView) view.findViewById(R.id.refreshview);
		// With the header hidden, only the footer pull does anything, since the header callback
		// below is empty.
		refreshView.setHideHeaderView();
		scrollView = (ScrollView) view.findViewById(R.id.main_food_scroll);
		viewPager = (CommonViewPager) view
				.findViewById(R.id.main_food_viewpage);
		radioGroup = (RadioGroup) view.findViewById(R.id.main_food_group);
		subTitleTV = (TextView) view.findViewById(R.id.main_food_subtitle);
		tipTV = (TextView) view.findViewById(R.id.main_food_tip);
		nameTV = (TextView) view.findViewById(R.id.main_food_name);
		price1TV = (TextView) view.findViewById(R.id.main_food_price1);
		price2TV = (TextView) view.findViewById(R.id.main_food_price2);
		unit1TV = (TextView) view.findViewById(R.id.main_food_unit1);
		unit2TV = (TextView) view.findViewById(R.id.main_food_unit2);
		contentTV = (TextView) view.findViewById(R.id.main_food_content);
		nofoodTV = (TextView) view.findViewById(R.id.main_food_nofood);
		limitTV = (TextView) view.findViewById(R.id.main_food_limit);
		remarkTV = (TextView) view.findViewById(R.id.main_food_remark);
		doorLayout = (LinearLayout) view.findViewById(R.id.main_food_door_layout);
		doordesTV = (TextView) view.findViewById(R.id.main_food_doordes);
		doorfeeTV = (TextView) view.findViewById(R.id.main_food_doorfee);

	}

	private void setLinstener() {
		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {

					}
				});
		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Ends the refresh at once, because the host handles the detail view
						// itself.
						listener.showDetial();
						refreshView.onFooterRefreshComplete();
					}
				});
		remarkTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMsgDialog("结算说明", getResources().getString(R.string.agreement_money));
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Dot ids equal image indexes, and position is always below the page count here,
				// so the modulo leaves it unchanged. For example, with 3 images, position 2 checks
				// dot 2.
				viewPagerIndex = position;
				radioGroup.check(position % foodimages.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 设置图片页和指示点
	 */
	private void setPagerView() {

		// Rebuilds the dots and the page list from scratch and resets the index, so a reload with
		// fewer images leaves no stale dots.
		int size = foodimages.size();
		this.views = new ArrayList<View>();
		radioGroup.removeAllViews();
		viewPagerIndex = 0;
		for (int i = 0; i < size; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.viewpager_item_fooddetial, null);
			RadioButton rb = new RadioButton(getActivity());
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setBackgroundResource(R.drawable.radiogroup_style);
			int wh = ToolUtil.dp2px(getActivity(), 12);
			rb.setWidth(wh);
			rb.setHeight(wh);
			// Giving dot i the id i lets radioGroup.check(i) select the dot that matches image i.
			rb.setId(i);
			rb.setClickable(false);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			radioGroup.addView(rb, params);
			views.add(view);
		}

		// Both branches create a fresh adapter and set it, so each load replaces all pager pages.
		if (adapter == null) {
			ViewUtil.showLog("views:" + views.size());
			adapter = new MyViewPageAdapter(views);
			viewPager.setAdapter(adapter);
		} else {
			ViewUtil.showLog("foodimages:" + views.size());
			adapter = new MyViewPageAdapter(views);
			viewPager.setAdapter(adapter);
		}
		// viewPagerIndex was just reset to 0, so either branch checks the first dot.
		if (size > 1) {
			radioGroup.check(viewPagerIndex % foodimages.size());
		} else {
			radioGroup.check(0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the login screen opened from showUserStatusDialog returns result code
		// 1.
		if (requestCode == C.ResultCode) {
			if (resultCode == 1) {
				getListData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showMsgDialog(String title, String msg) {
		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_item_agreement, null);
		TextView titleTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_title);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		titleTV.setText(title);
		msgTV.setText(msg);
		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(true);
		// The dialog is anchored to the bottom. Its width is set to the full screen width after
		// show(), once the window attributes exist.
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setWindowAnimations(R.style.anim_dialog);
	}

	/**
	 * 商品图片页适配器
	 */
	class MyViewPageAdapter extends PagerAdapter {

		private DisplayImageOptions options;

		private ArrayList<View> mViews = new ArrayList<View>();

		public MyViewPageAdapter(ArrayList<View> views) {
			this.mViews = views;
			// Uses the same placeholder while loading, for an empty URI and on failure. Images are
			// cached on disk but not in memory and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.fooddetial_image_temp)
					.showImageForEmptyUri(R.drawable.fooddetial_image_temp)
					.showImageOnFail(R.drawable.fooddetial_image_temp)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setList(ArrayList<View> views) {
			this.mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.i("", "");
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflates a new page and loads foodimages at this position, which relies on
			// foodimages matching the page count. An empty-string URL shows the empty-URI
			// placeholder.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.viewpager_item_fooddetial, null);
			ImageView imgIV = (ImageView) view
					.findViewById(R.id.viewpager_item_iamge);
			ImageLoaderUtils.displayImage(foodimages.get(position), imgIV,
					options, MyBaseApplication.detailFDL);
			container.addView(view, 0);
			return view;
		}
	}

	public void showUserStatusDialog(String code) {

		final Dialog mDialog = new Dialog(getActivity(), R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView
				.findViewById(R.id.dialog_item_btn);
		// Throws NumberFormatException for a non-numeric code. getListData calls this only with
		// "1001" or "1003".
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
				// Both codes clear the logged-in flag and token, then open login for a result.
				// Because the dialog cannot be cancelled, this button is the only way to dismiss
				// it.
				switch (codeIndex) {
				case 1001:
					ToolSharePerference.putBooleanData(getActivity(),
							C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(getActivity(),
							C.fileconfig, C.TOKEN, "");
					Intent intent1 = new Intent();
					intent1.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent1, C.ResultCode);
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
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	/**
	 * 获取数据
	 */
	private void getListData() {
		// getMapByEntity turns this map and the common parameters into the request body, which
		// doInBackground receives as params[1].
		Map<String, String> map = new HashMap<String, String>();
		map.put("productId", foodId);
		final CommonParam param = new CommonParam(getActivity());
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				if (param.isNetworkConnected(context)) {
					ViewUtil.showLog("从网络获取数据");
					// The reply is stored even when empty, under the MD5 of the path plus id. For
					// example, id 12 gives the key MD5("getProductsDetial.cgi?id=12"), which is
					// the same key the offline branch reads.
					result = HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(context).insertCach(
							MD5.getMD5("getProductsDetial.cgi?id=" + foodId),
							result);
					SqlHander.getInstance(context).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(context)
							.selectJSONString(
									MD5.getMD5("getProductsDetial.cgi?id="
											+ foodId));
					SqlHander.getInstance(context).close();
				}
				// An empty reply becomes null, so onPostExecute shows the access-error toast
				// instead of trying to parse it.
				if ((result == null) || (result.equals(""))) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// Stops if the fragment was detached while the task ran, because getResources and
				// the views would no longer be usable.
				if (!isAdded()) {
					return;
				}
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject object = new JSONObject(result);

						// The reply carries "result", "code" and "data". Inside data, "dataList"
						// holds the entries and the other keys are fields shared by all entries.
						if (object.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<FoodDetialEntity>>() {
							}.getType();
							Gson gson = new Gson();
							foodDetials = (ArrayList<FoodDetialEntity>) gson
									.fromJson(
											new JSONObject(object
													.getString("data"))
													.getString("dataList"),
											listType);
							/**
							 * 将data中的公共字段写入列表的每一项
							 */
							if (foodDetials.size() > 0) {
								// Copies the shared data fields into each entry. A missing key
								// throws JSONException, which the catch below swallows, so the
								// screen stays unfilled.
								for (FoodDetialEntity detial : foodDetials) {
									detial.setId(new JSONObject(object
											.getString("data"))
											.getString("id"));
									detial.setMemo(new JSONObject(object
											.getString("data"))
											.getString("memo"));
									detial.setName(new JSONObject(object
											.getString("data"))
											.getString("name"));
									detial.setImgUrls(new JSONObject(object
											.getString("data"))
											.getString("imgUrls"));
									detial.setProductStatus(new JSONObject(
											object.getString("data"))
											.getString("productStatus"));
									detial.setCornerTip(new JSONObject(object
											.getString("data"))
											.getString("cornerTip"));
									detial.setSubTitle(new JSONObject(object
											.getString("data"))
											.getString("subTitle"));
									detial.setDoorDes(new JSONObject(object
											.getString("data"))
											.getString("doorDes"));
									detial.setDoorFee(new JSONObject(object
											.getString("data"))
											.getString("doorFee"));
									detial.setProductType(new JSONObject(object
											.getString("data"))
											.getString("productType"));
								}
								scrollView.setVisibility(View.VISIBLE);
								// A null upper-limit flag shows weight text with no remark, "0"
								// shows count text with no remark, and any other value shows
								// weight text plus the tappable settlement remark.
								if (foodDetials.get(0).getIsUpperLimitCharge() == null) {
									remarkTV.setVisibility(View.GONE);
									unit1TV.setText("每份："
											+ foodDetials.get(0).getWeightDesc());
								} else if (foodDetials.get(0)
										.getIsUpperLimitCharge().equals("0")) {// 是否上限结算
									unit1TV.setText("每份："
											+ foodDetials.get(0).getNumDesc());
									remarkTV.setVisibility(View.GONE);
								} else {
									unit1TV.setText("每份："
											+ foodDetials.get(0).getWeightDesc());
									remarkTV.setVisibility(View.VISIBLE);
								}

								// A comma-separated value is split into several pages. For
								// example, "a.jpg,b.jpg" gives 2 pages and 2 dots. An empty value
								// adds one "" entry, so the pager still gets one placeholder page
								// and the dot modulo never divides by zero.
								foodimages = new ArrayList<String>();
								if ((foodDetials.get(0).getImgUrls())
										.contains(",")) {

									String[] images = foodDetials.get(0)
											.getImgUrls().split(",");
									for (int i = 0, j = images.length; i < j; i++) {
										foodimages.add(images[i]);
									}
									setPagerView();
								} else {
									if (!foodDetials.get(0).getImgUrls()
											.equals("")) {
										foodimages.add(foodDetials.get(0)
												.getImgUrls());
									} else {
										foodimages.add("");
									}
									setPagerView();
								}
								nameTV.setText(foodDetials.get(0).getName());
								price1TV.setText(foodDetials.get(0)
										.getRealPriceDesc());
								price2TV.setText("折合"
										+ foodDetials.get(0).getAvgPriceDesc());
								unit2TV.setText(foodDetials.get(0).getNumDesc());
								contentTV.setText(foodDetials.get(0).getMemo());

								// A threshold of 0 means no purchase limit, so the limit label is
								// hidden.
								if (foodDetials.get(0).getThreshold() != 0) {
									limitTV.setVisibility(View.VISIBLE);
									limitTV.setText("限购"
											+ foodDetials.get(0).getThreshold()
											+ "份");
								} else {
									limitTV.setVisibility(View.GONE);
								}
								if ("".equals(foodDetials.get(0)
										.getCornerTip())) {
									tipTV.setVisibility(View.GONE);
								} else {
									tipTV.setVisibility(View.VISIBLE);
									tipTV.setText(foodDetials.get(0)
											.getCornerTip());
								}
								// The product-status check runs after the stock check, so the
								// off-shelf text wins when both are "0". When isHave is "" and the
								// status is not "0", the label shows whatever text the layout
								// provides.
								if (foodDetials.get(0).getIsHave().equals("")
										|| foodDetials.get(0).getIsHave()
												.equals("0")
										|| foodDetials.get(0)
												.getProductStatus().equals("0")) {
									nofoodTV.setVisibility(View.VISIBLE);
									if (foodDetials.get(0).getIsHave().equals(
											"0")) {
										nofoodTV.setText("已售完");
									}
									if (foodDetials.get(0)
											.getProductStatus()
											.equals("0")) {
										nofoodTV.setText("已下架");
									}
								} else {
									nofoodTV.setVisibility(View.GONE);
								}
								if ("".equals(foodDetials.get(0).getSubTitle())) {
									subTitleTV.setVisibility(View.GONE);
								} else {
									subTitleTV.setVisibility(View.VISIBLE);
									subTitleTV.setText(foodDetials.get(0)
											.getSubTitle());
								}
								// Product type "1" hides the door-service section. Any other value
								// shows its description and fee.
								if("1".equals(foodDetials.get(0).getProductType())){
									doorLayout.setVisibility(View.GONE);
								}else{
									doorLayout.setVisibility(View.VISIBLE);
									doordesTV.setText(foodDetials.get(0).getDoorDes());
									doorfeeTV.setText(foodDetials.get(0).getDoorFee());
								}
								if (listener != null) {
									listener.showMessage(foodDetials.get(0),
											foodimages);
								}
							}
						} else if (object.getString("code").equals("1001")
								|| object.getString("code").equals("1003")) {
							showUserStatusDialog(object.getString("code"));
						} else {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.error_data),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(context, context.getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url + "getProductsDetial.cgi",
				param.getMapByEntity(param, map));
	}
}
