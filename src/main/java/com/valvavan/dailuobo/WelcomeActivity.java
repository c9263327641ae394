/*
 * First-launch guide that pages through four full-screen images in a ViewPager, with a row of
 * indicator dots kept in step with the current page. The user reaches MainActivity either by the
 * button shown only on the last page or by swiping again while already on the last page. Both
 * paths send a log message, set C.ISFIRST, forward the notice flag, content and scheme, and finish
 * the guide.
 */
package com.valvavan.dailuobo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.valvavan.dailuobo.util.ToolUtil;
import com.valvavan.dailuobo.util.UpLoadLogTools;

import java.util.ArrayList;

public class WelcomeActivity extends SuperActivity {
	private ViewPager viewPager;
	private ArrayList<View> views = new ArrayList<View>();
	private RadioGroup radioGroup;
	private String msg = "";
	private String sch = "";
	private boolean  canNotice;
	/**
	 * One page and one indicator dot are built for each entry.
	 */
	private Integer[] images = { R.drawable.img_guide_01,
			R.drawable.img_guide_02,
			R.drawable.img_guide_03,
			R.drawable.img_guide_04 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_welcome);
		StatusBarUtil.transparencyBar(this);
		
		initData();
		initView();
		setView();
		setListener();
	}
	
	private void initData() {
		if(this.getIntent().getExtras()!=null){
			canNotice = this.getIntent().getBooleanExtra("notice", false);
			if (canNotice) {
				// Content and scheme are read only when notice is true; otherwise both stay empty
				// and are forwarded empty.
				msg = this.getIntent().getExtras().getString("content");
				sch = this.getIntent().getExtras().getString("scheme");
			}
		} 
	}
	

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		radioGroup = (RadioGroup) findViewById(R.id.group);
	}

	private void setView() {
		int width = images.length;
		for (int i = 0; i < width; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.viewpage_items, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.viewpage_item_image);
			TextView button = (TextView) view.findViewById(R.id.viewpage_item_btn);
			imageView.setImageResource(images[i]);
			// Only the last page (index 3 for four images) shows the enter button.
			if(i==width-1){
				button.setVisibility(View.VISIBLE);
			}else{
				button.setVisibility(View.GONE);
			}
			views.add(view);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new UpLoadLogTools(WelcomeActivity.this).sendLogMsg("","10",  "0002","","");
					// Set before MainActivity starts; the swipe path in setListener does the same.
					C.ISFIRST = true;
					Intent mainIntent = new Intent();
					mainIntent.setClass(WelcomeActivity.this,MainActivity.class);
					mainIntent.putExtra("version", true);
					mainIntent.putExtra("notice", canNotice);
					Bundle bundle = new Bundle();
					bundle.putString("content", msg);
					bundle.putString("scheme", sch);
					mainIntent.putExtras(bundle);
					WelcomeActivity.this.startActivity(mainIntent);
					WelcomeActivity.this.finish();
				}
			});

			RadioButton radioButton = new RadioButton(this);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.radiogroup_style));
			int radioh = ToolUtil.dp2px(this, 12);
			radioButton.setWidth(radioh);
			radioButton.setHeight(radioh);
			// The id equals the page index, so radioGroup.check(index) in onPageSelected selects
			// the matching dot.
			radioButton.setId(i);
			// Dots only reflect the pager and cannot be used to change page.
			radioButton.setClickable(false);
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 10;
			radioGroup.addView(radioButton, layoutParams);
		}
		// The adapter keeps the same list object as views, not a copy.
		MyViewPageAdapter adapter = new MyViewPageAdapter(views);
		viewPager.setAdapter(adapter);
		radioGroup.check(0);
	}

	private void setListener() {
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Reset to false when a drag starts (state 1) and set to true on settling (state 2) or
			// idle (state 0); it stays false at idle only when the drag ended with no settle
			// phase.
			boolean misScrolled;

			@Override
			public void onPageSelected(int index) {
				radioGroup.check(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case 0:
					// 停在最后一页时继续滑动，进入主页
					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
						if (!misScrolled) {
							new UpLoadLogTools(WelcomeActivity.this).sendLogMsg("","10", "0002", "", "");
							C.ISFIRST = true;
							Intent mainIntent = new Intent();
							mainIntent.setClass(WelcomeActivity.this,MainActivity.class);
							mainIntent.putExtra("version", true);
							mainIntent.putExtra("notice", canNotice);
							Bundle bundle = new Bundle();
							bundle.putString("content", msg);
							bundle.putString("scheme", sch);
							mainIntent.putExtras(bundle);
							WelcomeActivity.this.startActivity(mainIntent);
							WelcomeActivity.this.finish();
						}
					}
					// Set after the check, so a later idle without a new drag does not trigger
					// entry.
					misScrolled = true;
					break;
				case 1:
					misScrolled = false;
					break;
				case 2:
					misScrolled = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves the prebuilt page views by position.
	 */
	class MyViewPageAdapter extends PagerAdapter {

		private ArrayList<View> mViews = new ArrayList<View>();

		public MyViewPageAdapter(ArrayList<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored view for the position rather than the passed object; the two are
			// the same view because instantiateItem returns it.
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the page key, which is why isViewFromObject compares
			// identities.
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}
	}
}
