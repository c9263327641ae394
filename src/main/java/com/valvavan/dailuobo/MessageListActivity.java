/*
 * Shows the messages of one type from the local database in a pull-to-refresh list, with an unread
 * dot on each row. Users can mark one message read by tapping it, or all at once from the top bar.
 * onCreate reads the type from the intent extras, titles the bar, builds the list and attaches the
 * listeners. getData then queries SqlHander off the UI thread and, back on it, hands the rows to
 * the adapter or shows the empty layout. Read state is written twice: to the database through
 * setMessageRead, and to the in-memory entity through setRead(1), so rows can be redrawn without a
 * new query.
 */
package com.valvavan.dailuobo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.entity.MessageEntity;
import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ViewUtil;
import com.valvavan.dailuobo.view.CustomListView;
import com.valvavan.dailuobo.view.CustomListView.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

//消息列表页面
public class MessageListActivity extends SuperActivity {
	private CustomListView listView;
	private LinearLayout noDataLayout;
	private MyListAdapter adapter;
	/**
	 * Starts as the adapter's own list. Click handlers index into it, and getData replaces it only
	 * when a query returns at least one row.
	 */
	private ArrayList<MessageEntity> arrayList = new ArrayList<MessageEntity>();
	// 1-系统通知，2-我的资产
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_messagelist);
		StatusBarUtil.setStatusBarColors(this,
				getResources().getColor(R.color.test));
		// initData must run before initBar because the title depends on type, and initView before
		// setLinstener because the listeners attach to listView.
		initData();
		initBar();
		initView();
		setLinstener();
	}

	// 初始化数据
	private void initData() {
		// Without extras type stays 0, so no title text is set and getMessageList is queried with
		// 0.
		if (this.getIntent().getExtras() != null) {
			type = this.getIntent().getExtras().getInt("type");
		}
	}

	// 初始化顶部标题栏
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		if (type == 1) {
			topTitle.setText("系统通知");
		} else if (type == 2) {
			topTitle.setText("我的资产");
		}

		LinearLayout back = (LinearLayout) view
				.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns result code 1 with an empty intent, the same result the hardware back
				// key produces in onKeyDown.
				setResult(1, intent);
				MessageListActivity.this.finish();
			}
		});
		LinearLayout rightLayout = (LinearLayout) view
				.findViewById(R.id.top_right_layout);

		TextView rightTV = (TextView) view.findViewById(R.id.top_right_txt);
		rightTV.setText("全部已读");
		rightTV.setVisibility(View.VISIBLE);

		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each unread entity costs one database update before it is flagged in memory, and
				// a single rebind afterwards removes all the dots. With an empty list nothing
				// happens.
				int size = arrayList.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						if (arrayList.get(i).getRead() == 0) {
							SqlHander.getInstance(MessageListActivity.this)
									.setMessageRead(arrayList.get(i));
							arrayList.get(i).setRead(1);
						}

					}
					// The same list object is passed back; setListData's notifyDataSetChanged is
					// what redraws the rows.
					adapter.setListData(arrayList);
				}
			}
		});
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set and finish called, but the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化页面布局
	private void initView() {
		listView = (CustomListView) findViewById(R.id.messagelist_list);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		// Both the list and the empty layout stay hidden until the first query finishes, and
		// onPostExecute then shows exactly one of them.
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		adapter = new MyListAdapter(this, arrayList);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false); // 是否自动加载更多
		listView.setMoveToFirstItemAfterRefresh(true); // 刷新完成后是否移动到第一条
		// A zero delay queues the first load on the view's message queue, so it runs after
		// onCreate, and therefore setLinstener, has finished.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 0);
	}

	// 设置监听
	private void setLinstener() {
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData();
				// getData is asynchronous, so this runs before the query ends; onPostExecute calls
				// onRefreshComplete again once the data arrives.
				listView.onRefreshComplete();
			}
		});
		// 列表点击
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 更新数据库
				SqlHander.getInstance(MessageListActivity.this).setMessageRead(
						arrayList.get(position - 1));
				arrayList.get(position - 1).setRead(1);
				// A non-empty scheme is parsed as a URI and opened with ACTION_VIEW. If starting
				// it throws, the exception is only printed and the list is not rebound, so the dot
				// stays until the next redraw.
				if (arrayList.get(position - 1).getScheme() != null
						&& !arrayList.get(position - 1).getScheme()
								.equals("")) {
					Uri url = Uri.parse(arrayList.get(position - 1)
							.getScheme());
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, url);
						// Request code 0 is the value onActivityResult checks before rebinding.
						startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					adapter.setListData(arrayList);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 0 rebinds the list; any other result leaves the tapped
		// row's dot drawn until a later rebind.
		if (requestCode == 0) {
			if (resultCode == 1) {
				adapter.setListData(arrayList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 从数据库获取数据
	private void getData() {
		new AsyncTask<String, Void, ArrayList<MessageEntity>>() {
			@Override
			protected ArrayList<MessageEntity> doInBackground(String... params) {
				ViewUtil.showLog("从本地数据库获取数据");
				// This local arrayList shadows the field, which is replaced only in onPostExecute
				// on the UI thread.
				ArrayList<MessageEntity> arrayList = SqlHander.getInstance(
						MessageListActivity.this).getMessageList(type);
				// The shared SqlHander instance is closed after every query.
				SqlHander.getInstance(MessageListActivity.this).close();
				if (arrayList == null || arrayList.size() < 0) {
					arrayList = null;
				}
				return arrayList;
			}

			@Override
			protected void onPostExecute(ArrayList<MessageEntity> response) {
				// For example, 3 rows make the field that list and show it. Null or 0 rows show
				// the empty layout and give the adapter a fresh empty list, while the field keeps
				// its previous contents.
				if (response != null && response.size() > 0) {
					arrayList = response;
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setListData(response);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					adapter.setListData(new ArrayList<MessageEntity>());
				}
				// Ends the refresh indicator in both branches.
				listView.onRefreshComplete();
				super.onPostExecute(response);
			}
		}.execute("");
	}

	/**
	 * Holds one row's views and is stored as the row's tag, so recycled rows skip findViewById.
	 */
	static final class ViewHandler {
		public ImageView ponitIV;
		public TextView dateTV;
		public TextView titleTV;
		public TextView contentTV;
	}

	/**
	 * Keeps a reference to the list it is given rather than a copy, so setRead changes on the
	 * activity's entities show on the next redraw.
	 */
	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MessageEntity> mList = new ArrayList<MessageEntity>();

		public MyListAdapter(Context context, ArrayList<MessageEntity> list) {
			this.mContext = context;
			this.mList = list;
		}

		public void setListData(ArrayList<MessageEntity> list) {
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
			// Row ids are just positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHandler handler = null;
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// ViewHandler is read back from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_messagelist, null);
				handler = new ViewHandler();
				handler.ponitIV = (ImageView) convertView
						.findViewById(R.id.list_item_point);
				handler.titleTV = (TextView) convertView
						.findViewById(R.id.list_item_title);
				handler.dateTV = (TextView) convertView
						.findViewById(R.id.list_item_date);
				handler.contentTV = (TextView) convertView
						.findViewById(R.id.list_item_content);

				convertView.setTag(handler);
			} else {
				handler = (ViewHandler) convertView.getTag();
			}
			// Read 0 shows the dot and any other value hides it. INVISIBLE keeps the dot's space,
			// so titles stay aligned.
			if (mList.get(position).getRead() == 0) {
				handler.ponitIV.setVisibility(View.VISIBLE);
			} else {
				handler.ponitIV.setVisibility(View.INVISIBLE);
			}
			handler.titleTV.setText(mList.get(position).getTitle());

			// createTime is used as epoch milliseconds through Date(long), and 0 leaves the date
			// blank; a new formatter is built for each row.
			if (mList.get(position).getCreateTime() != 0) {
				handler.dateTV.setText(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(
						mList.get(position).getCreateTime())));
			} else {
				handler.dateTV.setText("");
			}

			handler.contentTV.setText(mList.get(position).getContent());
			return convertView;
		}
	}

}
