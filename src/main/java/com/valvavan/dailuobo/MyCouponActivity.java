/*
 * Shows the user's coupons in three ViewPager pages, one per coupon state, under a three-tab
 * header. The arrays layouts, txtTVs and lines share the tab index, and arrayList holds the
 * fragments in the same order, so tab i, header views i and page i always refer to the same state.
 * Tapping a tab moves the pager, and the pager's page-change callback calls setHead, so the header
 * follows both taps and swipes. Leaving the screen sets result 1 for the caller.
 */
package com.valvavan.dailuobo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.fragment.CouponNoFragment;
import com.valvavan.dailuobo.fragment.CouponOverFragment;
import com.valvavan.dailuobo.fragment.CouponUsedFragment;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

import java.util.ArrayList;

/**
 * 我的优惠券：0 未使用，1 已使用，2 已过期。
 */
public class MyCouponActivity extends SuperFragmentActivity {
	private ViewPager vp;
	/**
	 * Tab containers, labels and underlines are all indexed 0 to 2, in the same order as the
	 * fragments in arrayList.
	 */
	private LinearLayout[] layouts = new LinearLayout[3];
	private TextView[] txtTVs = new TextView[3];
	private View[] lines = new View[3];
	private ArrayList<Fragment> arrayList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mycoupon);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
		initView();
		initPager();
		setLinstener();
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		((TextView) top.findViewById(R.id.top_title)).setText("我的优惠券");
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		((TextView) top.findViewById(R.id.btn_back_txt)).setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MeFragment 以请求码 1 打开时，结果 1 刷新个人数据
				setResult(1, new Intent());
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets the same result 1 as the back area before finishing.
			setResult(1, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		vp = (ViewPager) findViewById(R.id.pager);
		layouts[0] = (LinearLayout) findViewById(R.id.main_head_1_layout);
		layouts[1] = (LinearLayout) findViewById(R.id.main_head_2_layout);
		layouts[2] = (LinearLayout) findViewById(R.id.main_head_3_layout);
		txtTVs[0] = (TextView) findViewById(R.id.main_head_1_txt);
		txtTVs[1] = (TextView) findViewById(R.id.main_head_2_txt);
		txtTVs[2] = (TextView) findViewById(R.id.main_head_3_txt);
		lines[0] = findViewById(R.id.main_head_1_line);
		lines[1] = findViewById(R.id.main_head_2_line);
		lines[2] = findViewById(R.id.main_head_3_line);
		txtTVs[0].setText("未使用");
		txtTVs[1].setText("已使用");
		txtTVs[2].setText("已过期");
		// The first tab is highlighted directly here, because the page listener is attached later
		// in setLinstener and the pager starts on page 0.
		setHead(0);
	}

	private void initPager() {
		arrayList.add(new CouponNoFragment());
		arrayList.add(new CouponUsedFragment());
		arrayList.add(new CouponOverFragment());
		// The adapter reads arrayList, so all three fragments must be added before setAdapter.
		vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}

	private void setLinstener() {
		for (int i = 0; i < layouts.length; i++) {
			// The index is copied into a final local so each anonymous listener keeps its own tab
			// number.
			final int index = i;
			layouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp.setCurrentItem(index);
				}
			});
		}
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				setHead(index);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 选中的标签变色、加大并显示下划线
	private void setHead(int index) {
		// Styles exactly one tab as selected and resets the rest; an index outside 0 to 2 leaves
		// every tab unselected.
		for (int i = 0; i < txtTVs.length; i++) {
			if (i == index) {
				txtTVs[i].setTextColor(getResources().getColor(R.color.pay_ok_color));
				txtTVs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lines[i].setVisibility(View.VISIBLE);
			} else {
				txtTVs[i].setTextColor(getResources().getColor(R.color.shopdetial_txt_select));
				txtTVs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				lines[i].setVisibility(View.GONE);
			}
		}
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment built in initPager for this page; position runs from 0 to
			// getCount minus 1.
			return arrayList.get(position);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}
	}
}
