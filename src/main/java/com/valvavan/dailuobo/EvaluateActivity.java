/*
 * Shows the goods of one order, each with a star rating bar, above a footer where the user writes
 * up to 100 characters of feedback and attaches up to five photos from the camera or gallery. On
 * start it posts the order number to getGoodsByOrderId.cgi and caches the reply in a local
 * database under an MD5 key of endpoint name plus order id, reading that cache instead when there
 * is no network. Submitting compresses each photo to JPEG, Base64-encodes and comma-joins them,
 * and posts them with the text, order number and rated goods list to evaluateOrder.cgi. The images
 * list is shared by the grid adapter, the grid click handler, onActivityResult and saveData; it
 * holds photo paths plus, at its end, a placeholder string made from the add-button drawable id
 * that marks the "add" cell.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.entity.EvaluateOrderEntity;
import com.valvavan.dailuobo.entity.EvaluteEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToastHelper;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UploadPersonPhotoUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CommonGridView;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateActivity extends SuperActivity {
	/**
	 * Character counter in the footer, kept as "n/100" by the text watcher.
	 */
	private TextView numTV;
	private ListView listView;
	/**
	 * Goods rows shown in the list; replaced by the parsed server data, updated with star numbers
	 * by the rating bars and sent back as the spec list on submit.
	 */
	private ArrayList<EvaluteEntity> arrayList;
	private MyListAdapter adapter;

	private EditText editText;       //评价编辑框
	/**
	 * Frame around the editor whose background switches to the focus style whenever the text is
	 * non-empty.
	 */
	private LinearLayout focusLayout;
	private Button btn;

	private CommonGridView addImageList;
	private MyGridListAdapter addImageAdapter;
	/**
	 * Photo paths followed by at most one placeholder entry, for at most five entries in total;
	 * the placeholder is always appended last, which onActivityResult relies on when it removes
	 * the final entry.
	 */
	private ArrayList<String> images;
	private InputMethodManager imm;

	/**
	 * Set by the camera action before the camera returns and read back for request code 1989;
	 * overwritten by the gallery result for 1990.
	 */
	private String mPhotoPath = "";
	/**
	 * Order number from the intent extras; it is both the request parameter and part of the cache
	 * key, and stays empty when no extras are passed.
	 */
	private String orderID = "";
	/**
	 * Selects the result code sent back after a successful submit: "1" gives 1, "2" gives 3.
	 */
	private String type = "";

	/**
	 * Order matters: initData must run before getListData so the order number is set, and initView
	 * before setLinstener because the listeners attach to views inflated there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_evaluate);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
		getListData();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			orderID = getIntent().getExtras().getString("orderID");
			type = getIntent().getExtras().getString("type");
		}
	}


	/**
	 * The back button hides the soft keyboard through the editor's window token before finishing;
	 * imm is assigned later in initView but is only read on click.
	 */
	private void initBar() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTV = (TextView) topLayout.findViewById(R.id.top_title);
		topTV.setText("评价反馈");

		LinearLayout backLayout = (LinearLayout) topLayout.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView leftTV = (TextView) topLayout.findViewById(R.id.btn_back_txt);
		leftTV.setText("");
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imm.hideSoftInputFromWindow((editText.getWindowToken()), 0);
				finish();
			}
		});
	}

	/**
	 * The editor, counter, photo grid and submit button all live in a footer view inflated here
	 * rather than in the activity layout.
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) findViewById(R.id.evaluate_list);
		View bottomView = LayoutInflater.from(this).inflate(R.layout.list_bottom_item_evaluate, null);

		editText = (EditText)bottomView.findViewById(R.id.evaluate_edit);
		numTV = (TextView)bottomView.findViewById(R.id.evaluate_count);
		addImageList = (CommonGridView)bottomView.findViewById(R.id.evaluate_grid);
		focusLayout = (LinearLayout)bottomView.findViewById(R.id.evaluate_edit_layout);
		btn = (Button)bottomView.findViewById(R.id.evaluate_btn);

		// The placeholder is the drawable id turned into a string so it can sit in the same String
		// list as file paths; the grid adapter parses it back into an int to load the drawable.
		images = new ArrayList<String>();
		//"添加图片"按钮的占位项
		images.add(R.drawable.addservice_add_bg + "");
		addImageAdapter = new MyGridListAdapter(this, images);
		addImageList.setAdapter(addImageAdapter);



		// The footer is added before setAdapter, since older list views only accept footers added
		// before the adapter is set.
		listView.addFooterView(bottomView);
		arrayList = new ArrayList<EvaluteEntity>();
		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
	}

	private void setLinstener() {
		editText.addTextChangedListener(new TextWatcher() {
			// Marks that the last change was a truncation, so the watcher pass triggered by
			// setText inside afterTextChanged does not truncate again.
			boolean flag;

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!charSequence.toString().equals("")) {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_focus_bg_style));
				} else {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_bg_style));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!charSequence.toString().equals("")) {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_focus_bg_style));
				} else {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_bg_style));
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!editable.toString().equals("")) {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_focus_bg_style));
				} else {
					focusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_bg_style));
				}
				// Example: pasting 101 characters gives length 101 with flag false, so the text is
				// cut to 100, the cursor moves to the end and flag turns true; the nested pass
				// then sees 100 with flag true, clears the flag and shows "100/100".
				int lenght = editable.toString().length();
				if (lenght >= 100 && !flag) {
					flag = true;
					editText.setText(editable.toString().substring(0, 100));
					Editable etable = editText.getText();
					Selection.setSelection(etable, etable.length());
					numTV.setText("100/100");
				} else {
					flag = false;
					numTV.setText(lenght + "/100");
				}
			}
		});

		// Network availability is checked before the text; blank or whitespace-only input is
		// rejected with a prompt instead of being submitted.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ToolUtil.judgeNet(EvaluateActivity.this)) {
					Toast.makeText(EvaluateActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				} else {
					if (!editText.getText().toString().trim().equals("")) {
						saveData();
					} else {
						ToastHelper.showToast(EvaluateActivity.this, "请输入1~100个字");
					}
				}
			}
		});

		//添加图片
		addImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping the placeholder cell opens the photo source dialog; tapping any other
				// cell deletes that photo.
				if (images.get(i).equals(R.drawable.addservice_add_bg + "")) {  //添加照片
					showCameraDialog();

				} else {   //删除

					images.remove(i);
					// After a delete the add cell returns if it was missing, e.g. deleting one of
					// five photos leaves four photos plus the placeholder.
					if (images.size() < 5 && !images.contains(R.drawable.addservice_add_bg + "")) {
						images.add(R.drawable.addservice_add_bg + "");
					}
					addImageAdapter.setListData(images);


				}
			}
		});
	}


	/**
	 * Bottom-anchored dialog that cannot be closed by touching outside; the camera action keeps
	 * the path it returns in mPhotoPath for the later result check, while the gallery path arrives
	 * in the result intent.
	 */
	private void showCameraDialog() {
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.common_camera_dialog_item, null);

		TextView cameraTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_camera);
		TextView photoTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_photo);
		TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialog.show();

		cameraTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPhotoPath = UploadPersonPhotoUtil.takePhoto(EvaluateActivity.this);
				mDialog.dismiss();
			}
		});

		photoTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UploadPersonPhotoUtil.selectImageFromLocal(EvaluateActivity.this);
				mDialog.dismiss();
			}
		});

		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == C.ResultCode && resultCode == 1) {

		}


		//拍照返回
		if (requestCode == 1989) {
			if (mPhotoPath == null) {
				return;
			}
			File file = new File(mPhotoPath);
			// The path is used only when a real file exists there; otherwise the list is left
			// unchanged and a failure toast is shown.
			if (file.isFile()) {
				images.remove(images.size() - 1);
				images.add(mPhotoPath);
				if (images.size() < 5) {
					images.add(R.drawable.addservice_add_bg + "");
				}
				addImageAdapter.setListData(images);
			} else {
				Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			}
		}
		//相册返回
		if (requestCode == 1990) {
			// The gallery path is taken from the returned intent and replaces whatever the camera
			// action left in mPhotoPath.
			mPhotoPath = UploadPersonPhotoUtil.getPathFromIntent(intent, EvaluateActivity.this);
			if (mPhotoPath == null) {
				return;
			}

			File file = new File(mPhotoPath);

			if (file.isFile()) {
				images.remove(images.size() - 1);
				images.add(mPhotoPath);
				if (images.size() < 5) {
					images.add(R.drawable.addservice_add_bg + "");
				}
				addImageAdapter.setListData(images);
			} else {
				Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 获取数据
	 */
	private void getListData(){
		final Dialog dialog = ViewUtil.showSendMsg(this,
				"获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo",orderID);
		final CommonParam param = new CommonParam(EvaluateActivity.this);

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = "";
				if (param.isNetworkConnected(EvaluateActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					response = HttpHelper.sendRequestPost(params[0], params[1]);
					// The online reply is stored under the same MD5 key the offline branch reads,
					// so the next offline visit shows the last fetched goods.
					SqlHander.getInstance(EvaluateActivity.this).insertCach(
							MD5.getMD5("getGoodsByOrderId.cgi" + orderID),
							response);
					SqlHander.getInstance(EvaluateActivity.this)
							.close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					response = SqlHander.getInstance(EvaluateActivity.this)
							.selectJSONString(
									MD5.getMD5("getGoodsByOrderId.cgi" + orderID));
					SqlHander.getInstance(EvaluateActivity.this).close();
				}
				// An empty reply is turned into null, so it produces the network error toast
				// rather than a JSON parse attempt.
				if (response == null || response.equals("")) {
					return null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ViewUtil.showLog(result);
					try {

						JSONObject jsonObject = new JSONObject(result);
						// Reset first so the failure branch and the catch show an empty list
						// rather than older data; if parsing throws, arrayList is still this empty
						// list.
						arrayList=new ArrayList<>();
						if (jsonObject.getString("result").equals("success")) {
							Type listType = new TypeToken<ArrayList<EvaluteEntity>>(){}.getType();
							Gson gson = new Gson();
							arrayList = gson.fromJson(jsonObject
									.getString("data"), listType);
							adapter.setListData(arrayList);
						} else {
							// On a non-success result a fresh adapter over the empty list is set;
							// codes 1001 and 1003 open the user status dialog and any other code
							// shows a generic data error.
							adapter = new MyListAdapter(EvaluateActivity.this, arrayList);
							listView.setAdapter(adapter);
							if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(EvaluateActivity.this, jsonObject.getString("code"));
							} else {
								Toast.makeText(EvaluateActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						adapter.setListData(arrayList);
					}
				} else {
					MyToast.showToastOffNet(EvaluateActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				// Dismissal is wrapped because the dialog's window may already be gone if the
				// activity finished while the request ran.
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
		}.execute(C.Url + "getGoodsByOrderId.cgi",
				param.getMapByEntity(param, map));

	}



	/**
	 * 保存数据
	 */
	private void saveData() {
		final Dialog dialog = ViewUtil.showSendMsg(this,
				"提交数据中...");
		String redircUrl = "";
		String imgName = "";
		if (images.contains(R.drawable.addservice_add_bg + "")){
			images.remove(R.drawable.addservice_add_bg + "");
		}
		int size = images.size();
		for (int i=0;i<size;i++){
			// Each photo is decoded with the bounds 720 and 1280 and compressed to JPEG quality 60
			// before Base64 encoding; a file that fails to decode is skipped.
			Bitmap mBitmap = UploadPersonPhotoUtil.getBitmapFromFile(images.get(i), 720, 1280);
			if (mBitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				// Items are comma-separated with no trailing comma after the last index; e.g.
				// /a/x.jpg and /b/y.jpg give file names "x.jpg,y.jpg" and two Base64 strings
				// joined by one comma.
				if(i==size-1){
					redircUrl += (Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
					imgName +=images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length());
				}else{
					redircUrl += (Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT))+",";
					imgName +=images.get(i).substring(images.get(i).lastIndexOf("/") + 1, images.get(i).length())+",";
				}
				// Frees the bitmap's pixel memory once its bytes are in the stream, since up to
				// five large images are decoded in a row.
				mBitmap.recycle();
			}
		}
		EvaluateOrderEntity entity= new EvaluateOrderEntity();
		entity.setImgUrlStr(redircUrl);
		entity.setFileName(imgName);
		entity.setContext(editText.getText().toString().trim());
		entity.setOrderNo(orderID);
		// Carries the star numbers the user set on each goods row.
		entity.setSpecList(arrayList);
		final CommonParam param = new CommonParam(EvaluateActivity.this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String response = HttpHelper.sendRequestPost(params[0], params[1]);
				if (response == null || response.equals("")) {
					return null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				// The placeholder is restored whatever the outcome, so the grid shows the add cell
				// again after a failed submit.
				if (images.size() < 5 && !images.contains(R.drawable.addservice_add_bg + "")) {
					images.add(R.drawable.addservice_add_bg + "");
				}
				addImageAdapter.setListData(images);
				if (result != null) {
					ViewUtil.showLog(result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("success")) {
							MyToast.showImageToast(EvaluateActivity.this, R.drawable.coupon_list_right_image, "感谢您的评价！", Toast.LENGTH_SHORT);
                            // Waits 500 ms so the thank-you toast is seen before finishing; with a
                            // type other than "1" or "2" the activity stays open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
									if(type.equals("1")) {
										Intent intent = new Intent();
										setResult(1, intent);
										finish();
									}else if (type.equals("2")){
										Intent intent = new Intent();
										setResult(3, intent);
										finish();
									}
                                }
                            }, 500);
						} else {
							if (jsonObject.getString("code").equals("1001") || jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(EvaluateActivity.this, jsonObject.getString("code"));
							} else {
								Toast.makeText(EvaluateActivity.this, getResources().getString(R.string.error_submit), Toast.LENGTH_SHORT).show();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showToastOffNet(EvaluateActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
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
		}.execute(C.Url + "evaluateOrder.cgi", param.getMapByEntity(param,entity));
	}

	/**
	 * 返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	//更新列表中评分条的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int visblepostion = listView.getFirstVisiblePosition();
			View view = listView.getChildAt(msg.arg1 - visblepostion);
			RatingBar bar = (RatingBar) view.findViewById(R.id.list_item_ratingbar);
			bar.setProgress(msg.arg2);
			super.handleMessage(msg);
		}
	};

	/**
	 * 列表适配器
	 *
	 */
	class MyListAdapter extends BaseAdapter {

		private Context mContext; // 运行上下文

		private ArrayList<EvaluteEntity> mList = new ArrayList<EvaluteEntity>(); // 数据列表

		private DisplayImageOptions options;

		public MyListAdapter(Context context, ArrayList<EvaluteEntity> list) {
			mContext = context;
			mList = list; // 为数据列表赋值
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.orderlist_image_temp)
					.showImageForEmptyUri(R.drawable.orderlist_image_temp)
					.showImageOnFail(R.drawable.orderlist_image_temp)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		public void setListData(ArrayList<EvaluteEntity> list) {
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

		/**
		 * Rows reuse a ViewHolder stored in the view tag, and the image is resized each bind to
		 * the order-list size from ImageSizeUtil.
		 */
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				// 装载布局
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_evaluate, null);
				// 获取列表中的组件
				holder.imageView = (RoundImageView) convertView
						.findViewById(R.id.list_item_image);
				holder.titleTV =(TextView)convertView.findViewById(R.id.list_item_title);
				holder.contentTV =(TextView)convertView.findViewById(R.id.list_item_content);
				holder.bar=(RatingBar)convertView.findViewById(R.id.list_item_ratingbar);
				convertView.setTag(holder);
			} else {
				// 获取列表中的视图对象
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setRectAdius(12);
			int bw = ImageSizeUtil.getInstance(EvaluateActivity.this)
					.getOrderlist_img_w();
			int bh = ImageSizeUtil.getInstance(EvaluateActivity.this)
					.getOrderlist_img_h();
			ViewGroup.LayoutParams mLayoutParams = holder.imageView.getLayoutParams();
			mLayoutParams.width = bw;
			mLayoutParams.height = bh;
			holder.imageView.setLayoutParams(mLayoutParams);

			ImageLoaderUtils.displayImage(mList.get(position).getProductIcon(), holder.imageView, options, MyBaseApplication.orderFDL);
			holder.titleTV.setText(mList.get(position).getProductName());
			// Price strings are parsed and formatted with two decimals, e.g. price "5" and num 2
			// show "￥5.00x2".
			holder.contentTV.setText("￥"+new DecimalFormat("##0.00")
					.format(Double.parseDouble(mList.get(position).getPrice()))+"x"+mList.get(position).getNum());
			holder.bar.setProgress( mList.get(position).getStarNum());
			// The listener is set again on every bind so a recycled row reports its current
			// position, not the one it was first built for.
			holder.bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Any rating below 1, including 0.5, is raised to 1, so a goods row can never
					// be submitted with zero stars.
					if ((int)rating==0){
						rating=1;
					}
					// Only user touches change the data; the setProgress call above also fires
					// this listener, but with fromUser false it is ignored.
					if(fromUser) {
						arrayList.get(position).setStarNum((int) rating);
						Message message = new Message();
						message.arg1 = position;
						message.arg2 = (int) rating;
						handler.sendMessage(message);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Cached views of one goods row, kept in the row's tag.
	 */
	static class ViewHolder {
		private RoundImageView imageView;
		private TextView titleTV;
		private TextView contentTV;
		private RatingBar bar;
	}


	/**
	 * 列表适配器
	 *
	 */
	class MyGridListAdapter extends BaseAdapter {

		private Context mContext; // 运行上下文

		private ArrayList<String> mList = new ArrayList<String>(); // 数据列表


		public MyGridListAdapter(Context context, ArrayList<String> list) {
			mContext = context;
			mList = list; // 为数据列表赋值

		}

		public void setListData(ArrayList<String> list) {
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

		public View getView(final int position, View convertView,
							ViewGroup parent) {

			// The holder type used here is the one declared in AddServiceActivity.
			AddServiceActivity.GridViewHandler mHandler;
			if (convertView == null) {
				// 装载布局
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gridview_item_addservice, null);
				mHandler = new AddServiceActivity.GridViewHandler();
				// 获取列表中的组件
				mHandler.image = (RoundImageView) convertView.findViewById(R.id.grid_item_image);
				mHandler.delIV = (ImageView) convertView.findViewById(R.id.grid_item_delete);

				convertView.setTag(mHandler);
			} else {
				mHandler = (AddServiceActivity.GridViewHandler) convertView.getTag();
			}
			mHandler.image.setRectAdius(12);
			// Null or empty entries fall back to the add image; a NumberFormatException from a
			// file path sends the load through the catch as a path.
			if (mList.get(position) != null && !mList.get(position).equals("")) {
				try {
					int imgageId = Integer.parseInt(mList.get(position));
					Glide.with(mContext).load(imgageId).into(mHandler.image);
				} catch (Exception e) {
					Glide.with(mContext).load(mList.get(position)).into(mHandler.image);
				}

			} else {
				Glide.with(mContext).load(R.drawable.addservice_add_bg).into(mHandler.image);
			}
			// Only real photos show the delete icon; the placeholder cell hides it.
			if (mList.get(position).equals(R.drawable.addservice_add_bg + "")) {
				mHandler.delIV.setVisibility(View.GONE);
			} else {
				mHandler.delIV.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Holder fields for one grid cell: the photo view and its delete icon.
	 */
	static class GridViewHandler {
		public RoundImageView image;
		public ImageView delIV;
	}


}
