/*
 * Runs the search screen: a keyword typed and sent with Enter, a tapped hot-search tag or grid
 * cell, or a tapped history row is put into the edit box, and half a second later
 * SearchResultActivity opens with that keyword under "key" via request code 0. onCreate wires the
 * views in a fixed order, then getListData loads the hot terms in the background, storing each
 * network reply in the local database and reading it back when offline. Result code 1 from the
 * result screen closes this screen too; code 2 puts focus back on the edit box.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.entity.CommonParam;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.HttpHelper;
import com.valvavan.dailuobo.util.MD5;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.MyToast;
import com.valvavan.dailuobo.view.TagGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends SuperActivity {
	/**
	 * strings holds the hot-search terms shown by both tagGroup and the grid; historys holds the
	 * saved keywords in stored order, which both the history list and its click handler read from
	 * the end.
	 */
	private ArrayList<String> strings,historys;
	private ArrayList<String> string;
	private ListView listView;
	private TagGroup tagGroup;
	private GridView griViewGroup;
	private GridViewAdapter gridViewAdapter;
	private MyListAdapter adapter;
	private LinearLayout historyLayout,hotLayout;
	private EditText editText;
	private ImageView clearIV;
	private TextView cancelTV,clearTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_search);
		
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		// Must run after initView, since it attaches listeners to clearTV, griViewGroup, tagGroup
		// and listView, which initView assigns.
		setLinstener();
		//获取服务端返回的热搜产品列表
		getListData();
	}
	
	private void initData() {
		
	}

	private void initBar(){
		cancelTV = (TextView) findViewById(R.id.search_top_cancel);
		clearIV = (ImageView) findViewById(R.id.search_top_clear);
		editText = (EditText) findViewById(R.id.search_top_edit);
		editText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up half of Enter triggers a search, so one press starts one search
				// instead of two.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					final String keywords = editText.getText().toString().trim();
					// A blank or all-space entry is trimmed to "", so it only shows a hint and
					// saves and opens nothing.
					if ("".equals(keywords)) {
						Toast.makeText(SearchActivity.this, "请输入要搜索的小菜园商品", Toast.LENGTH_SHORT).show();
					}
					else {
						// The keyword is saved to history before the delayed launch, so it is
						// stored even if the screen closes within the delay.
						ToolUtil.saveOrder(SearchActivity.this, keywords);
						//延迟启动页
						Handler handler=new Handler();
						Runnable runnable=new Runnable(){
						  @Override
						  public void run() {
							  UpLoadLogTools tools = new UpLoadLogTools(SearchActivity.this);
							  // Code 6005 marks a typed search, while the hot-term paths below log
							  // 6006.
							  tools.sendLogMsg("", "6007", "6005", "", "", "keyword="+keywords);
							  Intent intent =new Intent(SearchActivity.this, SearchResultActivity.class);
							  Bundle bundle = new Bundle();
							  bundle.putString("key", keywords);
							  intent.putExtras(bundle);
							  startActivityForResult(intent, 0);
						  }
						};
						// The Handler belongs to the main thread, so the launch runs there 500 ms
						// later; each Enter press queues its own launch.
						handler.postDelayed(runnable, 500);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// normal key handling.
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible exactly when the box holds any text, spaces included.
				if (!"".equals(s.toString())) {
					clearIV.setVisibility(View.VISIBLE);
				}
				else{
					clearIV.setVisibility(View.GONE);
				}
			}
		});
		clearIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				Intent intent = new Intent();
				// Result code 1 with an empty intent is the same result the back key sends.
				setResult(1, intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1 and finishes, then still hands the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		tagGroup = (TagGroup) findViewById(R.id.search_taggroup);
		griViewGroup = (GridView) findViewById(R.id.gv_search_taggroup);
		
		strings = new ArrayList<String>();
		hotLayout = (LinearLayout) findViewById(R.id.search_hot_layout);
		historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
		
		// The tag list starts empty; the real terms come from getListData, which swaps in a new
		// list.
		tagGroup.setTags(strings);

		
		// History is rebuilt from one string kept under C.Temp_Value in the C.fileconfig
		// preferences.
		historys = ToolUtil.stringToList(ToolSharePerference.getStringData(this, C.fileconfig, C.Temp_Value));
		listView = (ListView) findViewById(R.id.search_list);
		View view = LayoutInflater.from(this).inflate(R.layout.list_bottom_item_search, null);
		clearTV = (TextView) view.findViewById(R.id.list_bottom_tx);
		// The footer carries the clear-history text and sits after the last history row, at
		// position historys.size().
		listView.addFooterView(view);
		adapter = new MyListAdapter(this, historys);
		listView.setAdapter(adapter);
		
		// strings is still empty here, so the hot section always starts hidden and getListData
		// shows it when terms arrive.
		if (strings.size()<=0) {
			hotLayout.setVisibility(View.GONE);
		}
		if (historys.size()<=0) {
			historyLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void setLinstener(){
		clearTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the stored history string is emptied and the section hidden; historys and
				// the adapter keep their rows for this screen.
				ToolSharePerference.putStringData(SearchActivity.this, C.fileconfig, C.Temp_Value, "");
				historyLayout.setVisibility(View.GONE);
			}
		});
		griViewGroup.setOnItemClickListener(new OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            final int position, long id) {
		    	TextView textView = (TextView) view.findViewById(R.id.tv_grid_view);
		    	final String s = textView.getText().toString(); 
		    	// Clearing then appending puts the chosen term in the box with the cursor after
		    	// it.
		    	editText.setText("");
		    	editText.append(s);
		    	
		    	//延迟启动页
				Handler handler=new Handler();
				Runnable runnable=new Runnable(){
				  @Override
				  public void run() {
					  UpLoadLogTools tools = new UpLoadLogTools(SearchActivity.this);
					  // Hot-term picks from the grid and from the tags both log 6006.
					  tools.sendLogMsg("", "6007", "6006", "", "", "keyword="+s);
					  Intent intent =new Intent(SearchActivity.this, SearchResultActivity.class);
					  Bundle bundle = new Bundle();
					  bundle.putString("key", s);
					  intent.putExtras(bundle);
					  startActivityForResult(intent, 0);
				  }
				};
				handler.postDelayed(runnable, 500);
		    }
		});
		tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(final String tag) {
            	//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				// Unlike the grid path, a tag tap also hides the keyboard before the delayed
				// search.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            	editText.setText("");
		    	editText.append(tag);
		    	
		    	//延迟启动页
				Handler handler=new Handler();
				Runnable runnable=new Runnable(){
				  @Override
				  public void run() {
					  UpLoadLogTools tools = new UpLoadLogTools(SearchActivity.this);
					  tools.sendLogMsg("", "6007", "6006", "", "", "keyword="+tag);
					  Intent intent =new Intent(SearchActivity.this, SearchResultActivity.class);
					  Bundle bundle = new Bundle();
					  bundle.putString("key", tag);
					  intent.putExtras(bundle);
					  startActivityForResult(intent, 0);
				  }
				};
				handler.postDelayed(runnable, 500);
		    	
            }
        });
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//收起键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				
				//跳转到搜索结果列表
				Handler handler=new Handler();
				Runnable runnable=new Runnable(){
				  @Override
				  public void run() {
					  // Rows are shown newest first, so a tapped position maps back to index
					  // size-position-1: with historys [a, b, c], position 0 gives index 2, "c". A
					  // tap on the footer gives position 3 and index -1, which fails this check
					  // and starts nothing.
					  if ((historys.size()-position-1)>=0) {
						  editText.setText("");
							editText.append(historys.get(historys.size()-position-1));
						  Intent intent =new Intent(SearchActivity.this, SearchResultActivity.class);
						  Bundle bundle = new Bundle();
						  bundle.putString("key", historys.get(historys.size()-position-1));
						  intent.putExtras(bundle);
						  startActivityForResult(intent, 0);
					  }
				  }
				};
				handler.postDelayed(runnable, 500);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the only request this screen makes; result 1 closes this screen as well,
		// result 2 brings focus back to the edit box.
		if (requestCode==0&&resultCode==1) {
			finish();
		}
		if (requestCode==0&&resultCode==2) {
			editText.requestFocus();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getListData(){
		// The progress dialog stays up until onPostExecute, which dismisses it on every path,
		// including a parse failure.
		final Dialog dialog = ViewUtil.showSendMsg(this, "获取数据中...");
		Map<String, String> map = new HashMap<String, String>();
		// CommonParam checks the network and turns the empty map into the request parameters sent
		// with the call.
		final CommonParam param = new CommonParam(this);
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				// Online, the reply is stored under the MD5 of "getHotSearch.cgi"; offline, the
				// last reply stored under that key is read back instead.
				if (param.isNetworkConnected(SearchActivity.this)) {
					ViewUtil.showLog("从网络获取数据");
					result=HttpHelper.sendRequestPost(params[0], params[1]);
					SqlHander.getInstance(SearchActivity.this).insertCach(
							MD5.getMD5("getHotSearch.cgi"), result);
					SqlHander.getInstance(SearchActivity.this).close();
				} else {
					ViewUtil.showLog("从本地数据库获取数据");
					result = SqlHander.getInstance(SearchActivity.this)
							.selectJSONString(MD5.getMD5("getHotSearch.cgi"));
					SqlHander.getInstance(SearchActivity.this).close();
				}
				// An empty reply is turned into null, so onPostExecute treats it like a failed
				// fetch and shows the offline toast.
				if (result == null || result.equals("")) {
					result = null;
				}
				return result;
			}

			protected void onPostExecute(String s) {
				if (null!=s) {
					ViewUtil.showLog(s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						// A new list is created for each reply, so the tags and grid below get a
						// fresh list, not one they already hold.
						strings = new ArrayList<String>();
						if (jsonObject.getString("result").equals("success")) {
							//成功
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
							// productName is a comma-separated string: "A,B" gives two terms, "A"
							// gives one, and "" hides the hot section and leaves the list empty.
							String temp =jsonObject2.getString("productName");
							if ("".equals(temp)) {
								hotLayout.setVisibility(View.GONE);
							}
							else if (!temp.contains(",")) {
								hotLayout.setVisibility(View.VISIBLE);
								strings.add(temp);
							}
							else {
								hotLayout.setVisibility(View.VISIBLE);
								String [] strs = temp.split(",");
								for (int i = 0, size = strs.length; i < size; i++) {
									strings.add(strs[i]);
								}
							}
							tagGroup.setTags(strings);
							gridViewAdapter = new GridViewAdapter(strings);
						    griViewGroup.setAdapter(gridViewAdapter);
						}
						else{
							// Any result other than "success" empties both views and hides the hot
							// section.
							strings = new ArrayList<String>();
							tagGroup.setTags(strings);
							gridViewAdapter = new GridViewAdapter(strings);
						    griViewGroup.setAdapter(gridViewAdapter);
						    hotLayout.setVisibility(View.GONE);
							//验证结果并根据结果更新UI
							if (jsonObject.getString("code").equals("1001")||jsonObject.getString("code").equals("1003")) {
								ViewUtil.showUserStatusDialog(SearchActivity.this,jsonObject.getString("code"));
							}
							else {
								Toast.makeText(SearchActivity.this, getResources().getString(R.string.error_data), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A malformed reply is only printed, and the views keep whatever they
						// showed before.
						e.printStackTrace();
					}
				}
				else{
					MyToast.showToastOffNet(SearchActivity.this, getResources().getString(R.string.error_visit), Toast.LENGTH_SHORT);
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
					
				}
				super.onPostExecute(s);
			}

			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}.execute(C.Url+"getHotSearch.cgi", param.getMapByEntity(param, map));
	}
    
    /**
     * Binds each hot term to one grid cell; the activity reads the term back from the cell's
     * TextView on click.
     */
    public class GridViewAdapter extends BaseAdapter{
    	private Context context;
    	private List<String> listitem;

    	public GridViewAdapter(List<String> listitem) {
    	   this.listitem = listitem;
    	}
    	
		@Override
		public int getCount() {
			return listitem.size();
		}

		@Override
		public Object getItem(int position) {
			return listitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is and only its text is replaced.
			if (convertView==null) {
			    convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_grid_view, null);
			}

			TextView autoText = (TextView) convertView.findViewById(R.id.tv_grid_view);
			
			autoText.setText(listitem.get(position));
			return convertView;
		}
    	
    }
    

    /**
     * Shows the history list in reverse order; the list it holds is the activity's own historys
     * object, not a copy.
     */
    class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> mList = new ArrayList<String>();

		public MyListAdapter(Context context, ArrayList<String> list) {
			mContext = context;
			mList = list;
		}

		/**
		 * Swaps in a new list and refreshes the rows at once.
		 */
		public void setListData(ArrayList<String> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the item in stored order, unlike getView, which reads from the end.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_selectsex, null);
			}
			
			TextView trips_order_type = (TextView) convertView
					.findViewById(R.id.list_item_title);

			ImageView img_select = (ImageView) convertView
					.findViewById(R.id.list_item_select_image);
			
			// newest history entry is shown first
			trips_order_type.setText(mList.get(mList.size() - position - 1));
			// The color is set on every bind, so a recycled row always gets the search-list color.
			trips_order_type.setTextColor(getResources().getColor(R.color.search_list_txt_color));
			img_select.setVisibility(View.GONE);
			return convertView;
		}

	}
}
