/*
 * Lets the user pick a sex from two fixed choices and returns it to the caller. initData reads the
 * current value from the sex extra, and the adapter ticks the row whose text equals it. A tap
 * finishes with result 1 and the extras sex and id, taken from the same position in SEXES and IDS.
 * The back area finishes without setting a result.
 */
package com.valvavan.dailuobo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

//选择性别：返回结果 1，带 sex（文字）和 id（1-男，2-女）
public class SelectSexActivity extends SuperActivity {
	/**
	 * SEXES and IDS are parallel arrays: index 0 is 男 with id 1, and index 1 is 女 with id 2.
	 * Adding a choice therefore means extending both.
	 */
	private static final String[] SEXES = { "男", "女" };
	private static final String[] IDS = { "1", "2" };
	private ListView listView;
	// 当前性别
	private String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selectsex);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		// initData runs before initView, so the adapter already sees the current sex when it first
		// draws.
		initData();
		initBar();
		initView();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			// If the extra is absent this gives null, which just leaves no row ticked, because
			// equals with a null argument is false.
			sex = getIntent().getExtras().getString("sex");
		}
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText("性别");
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.selectsex_list);
		listView.setAdapter(new MyListAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("sex", SEXES[position]);
				bundle.putString("id", IDS[position]);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}

	class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count comes from SEXES, so positions 0 and 1 line up with both arrays used
			// in the click handler.
			return SEXES.length;
		}

		@Override
		public Object getItem(int position) {
			return SEXES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are fully rebound, including the tick, because both branches below set
			// its visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_selectsex, null);
			}
			TextView titleTV = (TextView) convertView.findViewById(R.id.list_item_title);
			ImageView selectIV = (ImageView) convertView.findViewById(R.id.list_item_select_image);
			titleTV.setText(SEXES[position]);
			// 当前性别打勾
			if (SEXES[position].equals(sex)) {
				selectIV.setVisibility(View.VISIBLE);
			} else {
				selectIV.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
