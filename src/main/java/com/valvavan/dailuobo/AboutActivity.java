/*
 * Sets up the about screen with a title-less window, a tinted status bar, a top bar whose back
 * control closes the screen, and two images sized from the screen width. onCreate runs the setup
 * in a fixed order: the window feature and layout come first, because the top bar and images are
 * only found once the layout is inflated.
 */
package com.valvavan.dailuobo;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

public class AboutActivity extends SuperActivity {
	private ImageView iconIV, codeIV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature must be called before setContentView, or Android throws when the
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_about);
		StatusBarUtil.setStatusBarColors(AboutActivity.this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}
	private void initData() {
		
	}
	
	private void initBar(){
		RelativeLayout view = (RelativeLayout)findViewById(R.id.topbar);
		TextView top_title = (TextView)view.findViewById(R.id.top_title);
		top_title.setText("");

		LinearLayout back_layout = (LinearLayout)view.findViewById(R.id.btn_back_layout);
		back_layout.setVisibility(View.VISIBLE);
		
		TextView btn_back_txt = (TextView)view.findViewById(R.id.btn_back_txt);
		btn_back_txt.setText("");
		btn_back_txt.setText("");
		// Back simply finishes this activity, returning to whatever started it.
		back_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
	}
	private void initView() {
		iconIV = (ImageView) findViewById(R.id.about_img);
		codeIV = (ImageView) findViewById(R.id.about_code_img);

		// Both images are sized in pixels from the screen width, so they scale with the device
		// rather than the layout XML; on a 1080-pixel-wide screen the icon becomes 270×270 (sw/4).
		ViewGroup.LayoutParams params = iconIV.getLayoutParams();
		int sw = getResources().getDisplayMetrics().widthPixels;
		params.width = sw/4;
		params.height = sw/4;
		iconIV.setLayoutParams(params);

		ViewGroup.LayoutParams paramsc = codeIV.getLayoutParams();
		// Half the screen width for the second image, e.g. 540×540 on a 1080-pixel screen, twice
		// the icon's side.
		paramsc.width = sw / 2;
		paramsc.height = sw / 2;
		codeIV.setLayoutParams(paramsc);
	}
	private void setLinstener() {
		
	}
}
