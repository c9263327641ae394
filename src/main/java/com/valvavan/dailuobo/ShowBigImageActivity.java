/*
 * Shows one image, from the URL in the "image" extra, in an ImageView sized to a width taken from
 * ImageSizeUtil with a 2:3 width-to-height ratio. Tapping the image or pressing back finishes the
 * activity and calls MyBaseApplication.findFDL.clearBitmapAll().
 */
package com.valvavan.dailuobo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.valvavan.dailuobo.util.ImageSizeUtil;
import com.valvavan.dailuobo.util.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ShowBigImageActivity extends SuperActivity {
	private ImageView imageView;
	private String imageurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_showbigimage);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}
	
	private void initData() {
		if(this.getIntent().getExtras()!=null){
			// Without extras the URL is an empty string, which the loader treats as an empty URI
			// and shows the placeholder for.
			imageurl = this.getIntent().getExtras().getString("image");
		}else{
			imageurl = "";
		}
	}
	
	/**
	 * 初始化titlebar
	 */
	private void initBar() {

	}
	
	private void initView() {
		imageView = (ImageView)findViewById(R.id.showbigimage_image);
		// One placeholder drawable covers loading, empty and failed loads; RGB_565 uses 2 bytes
		// per pixel against 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.fooddetial_image_temp)
		.showImageForEmptyUri(R.drawable.fooddetial_image_temp)
		.showImageOnFail(R.drawable.fooddetial_image_temp)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.resetViewBeforeLoading(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		int bw = ImageSizeUtil.getInstance(this).getFooddetail_img_w();
		ViewGroup.LayoutParams mLayoutParams = imageView.getLayoutParams();
		mLayoutParams.width = bw;
		// Height is 1.5 times the width; for example, a width of 600 px gives 900 px.
		mLayoutParams.height = bw*3/2;
		imageView.setLayoutParams(mLayoutParams);
		ImageLoaderUtils.displayImage(imageurl, imageView,options,MyBaseApplication.showImageFDL);
	}
	
	private void setLinstener() {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes first, then clears the bitmaps held by findFDL.
				finish();
				MyBaseApplication.findFDL.clearBitmapAll();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same finish-and-clear as a tap, and is then passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MyBaseApplication.findFDL.clearBitmapAll();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
