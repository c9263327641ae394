/*
 * Measures the pixel sizes of a set of placeholder drawables as decoded on the current device, and
 * caches them in a process-wide singleton. getInstance creates the instance on first use, and its
 * constructor runs init. init decodes each drawable through decodeResource, copies its width and
 * height into a field pair, and recycles the bitmap at once, since only the dimensions are kept.
 * Callers read the sizes through the getters, and the setters overwrite the shared values for
 * every later reader.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import com.valvavan.dailuobo.R;

public class ImageSizeUtil {
	/**
	 * Each _w/_h pair holds the decoded pixel width and height of one placeholder drawable, set
	 * once in init.
	 */
	private int bananer_img_w;
	private int bananer_img_h;
	private int menulist_img_w;
	private int menulist_img_h;
	private int foodlist_img_w;
	private int foodlist_img_h;
	private int fooddetail_img_w;
	private int fooddetail_img_h;
	private int healthlist_img_w;
	private int healthlist_img_h;
	private int orderlist_img_w;
	private int orderlist_img_h;
	private int foodlist_home_img_w;
	private int foodlist_home_img_h;
	private int photo_img_w;
	private int photo_img_h;
	private int me_top_img_w;
	private int me_top_img_h;
	private int menu_img_w;
	private int menu_img_h;
	private int part_img_w;
	private int part_img_h;
	private int part_icon_img_w;
	private int part_icon_img_h;
	/**
	 * Set by the first getInstance call and reused after that for as long as the class stays
	 * loaded.
	 */
	private static ImageSizeUtil instance;

	private ImageSizeUtil(Context context) {
		init(context);
	}

	/**
	 * Only the Context of the first call is used; later calls return the sizes measured then,
	 * whatever Context they pass.
	 */
	public static ImageSizeUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageSizeUtil(context);
		}
		return instance;
	}

	/**
	 * Each decode is followed by recycle so the bitmap's pixel memory is released at once; only
	 * the dimensions outlive this method. The blocks are independent of each other, so their order
	 * does not matter.
	 */
	private void init(Context context) {
		 Bitmap bitmap = decodeResource(context.getResources(),
					R.drawable.bannar_image_temp);
			bananer_img_w = bitmap.getWidth();// 获取当前机子上banner图片宽高
			bananer_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.menu_image_temp);
			menulist_img_w = bitmap.getWidth();
			menulist_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.foodlist_image_temp);
			foodlist_img_w = bitmap.getWidth();
			foodlist_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.fooddetial_image_temp);
			fooddetail_img_w = bitmap.getWidth();
			fooddetail_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.health_list_temp);
			healthlist_img_w = bitmap.getWidth();
			healthlist_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.orderlist_image_temp);
			orderlist_img_w = bitmap.getWidth();
			orderlist_img_h = bitmap.getHeight();

			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.foodlist_temp_home);
			foodlist_home_img_w = bitmap.getWidth();
			foodlist_home_img_h = bitmap.getHeight();
			bitmap.recycle();

			// Unlike the other drawables, this one goes through BitmapFactory.decodeResource
			// directly, so it is always scaled to the display density, even above 240 dpi.
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.me_image_login_bg);// 获取本机背景图片
			photo_img_w = bitmap.getWidth();
			photo_img_h = bitmap.getHeight();
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.me_login_bg);// 获取本机背景图片
			me_top_img_w = bitmap.getWidth();// 本机图片宽度
			me_top_img_h = bitmap.getHeight();// 本机图片高度
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.menu_temp_bg);
			menu_img_w = bitmap.getWidth();// 本机图片宽度
			menu_img_h = bitmap.getHeight();// 本机图片高度
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.part_temp_bg);
			part_img_w = bitmap.getWidth();// 本机图片宽度
			part_img_h = bitmap.getHeight();// 本机图片高度
			bitmap.recycle();

			bitmap = decodeResource(context.getResources(), R.drawable.img_home_part_icon);
			part_icon_img_w = bitmap.getWidth();// 本机图片宽度
			part_icon_img_h = bitmap.getHeight();// 本机图片高度
			bitmap.recycle();

	}

	/**
	 * Decodes a drawable resource. On screens denser than 240 dpi it decodes at the resource's own
	 * density, so the bitmap is not scaled; otherwise default scaling to the screen density
	 * applies.
	 */
	public static Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		int ded = resources.getDisplayMetrics().densityDpi;
		// openRawResource fills value with the density of the resource variant picked for this
		// device, which the high-density branch reads.
		resources.openRawResource(id, value);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Requests one byte per pixel; only the high-density branch passes these options.
		opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
		// 分辨率
		if (ded > 240) {
			// A target density equal to the source density means no scaling: on a 480 dpi screen,
			// a 720 px wide image from a 320 dpi folder decodes at 720 px instead of 1080.
			opts.inTargetDensity = value.density;
			Bitmap bmp = BitmapFactory.decodeResource(resources, id, opts);
			return bmp;
		} else {
			// At 240 dpi or below, default options scale to the screen density; for example, a 100
			// px asset from a 160 dpi folder decodes at 150 px on a 240 dpi screen.
			return BitmapFactory.decodeResource(resources, id);
		}
	}

	/**
	 * Getters return the values measured in init; each setter overwrites the shared singleton's
	 * value for every caller that reads it afterwards.
	 */
	public int getBananer_img_w() {
		return bananer_img_w;
	}

	public void setBananer_img_w(int bananer_img_w) {
		this.bananer_img_w = bananer_img_w;
	}

	public int getBananer_img_h() {
		return bananer_img_h;
	}

	public void setBananer_img_h(int bananer_img_h) {
		this.bananer_img_h = bananer_img_h;
	}

	public int getMenulist_img_w() {
		return menulist_img_w;
	}

	public void setMenulist_img_w(int menulist_img_w) {
		this.menulist_img_w = menulist_img_w;
	}

	public int getMenulist_img_h() {
		return menulist_img_h;
	}

	public void setMenulist_img_h(int menulist_img_h) {
		this.menulist_img_h = menulist_img_h;
	}

	public int getFoodlist_img_w() {
		return foodlist_img_w;
	}

	public void setFoodlist_img_w(int foodlist_img_w) {
		this.foodlist_img_w = foodlist_img_w;
	}

	public int getFoodlist_img_h() {
		return foodlist_img_h;
	}

	public void setFoodlist_img_h(int foodlist_img_h) {
		this.foodlist_img_h = foodlist_img_h;
	}

	public int getFooddetail_img_w() {
		return fooddetail_img_w;
	}

	public void setFooddetail_img_w(int fooddetail_img_w) {
		this.fooddetail_img_w = fooddetail_img_w;
	}

	public int getFooddetail_img_h() {
		return fooddetail_img_h;
	}

	public void setFooddetail_img_h(int fooddetail_img_h) {
		this.fooddetail_img_h = fooddetail_img_h;
	}

	public int getHealthlist_img_w() {
		return healthlist_img_w;
	}

	public void setHealthlist_img_w(int healthlist_img_w) {
		this.healthlist_img_w = healthlist_img_w;
	}

	public int getHealthlist_img_h() {
		return healthlist_img_h;
	}

	public void setHealthlist_img_h(int healthlist_img_h) {
		this.healthlist_img_h = healthlist_img_h;
	}

	public int getOrderlist_img_w() {
		return orderlist_img_w;
	}

	public void setOrderlist_img_w(int orderlist_img_w) {
		this.orderlist_img_w = orderlist_img_w;
	}

	public int getOrderlist_img_h() {
		return orderlist_img_h;
	}

	public void setOrderlist_img_h(int orderlist_img_h) {
		this.orderlist_img_h = orderlist_img_h;
	}

	public int getFoodlist_home_img_w() {
		return foodlist_home_img_w;
	}

	public void setFoodlist_home_img_w(int foodlist_home_img_w) {
		this.foodlist_home_img_w = foodlist_home_img_w;
	}

	public int getFoodlist_home_img_h() {
		return foodlist_home_img_h;
	}

	public void setFoodlist_home_img_h(int foodlist_home_img_h) {
		this.foodlist_home_img_h = foodlist_home_img_h;
	}

	public int getPhoto_img_w() {
		return photo_img_w;
	}

	public void setPhoto_img_w(int photo_img_w) {
		this.photo_img_w = photo_img_w;
	}

	public int getPhoto_img_h() {
		return photo_img_h;
	}

	public void setPhoto_img_h(int photo_img_h) {
		this.photo_img_h = photo_img_h;
	}

	public int getMe_top_img_w() {
		return me_top_img_w;
	}

	public void setMe_top_img_w(int me_top_img_w) {
		this.me_top_img_w = me_top_img_w;
	}

	public int getMe_top_img_h() {
		return me_top_img_h;
	}

	public void setMe_top_img_h(int me_top_img_h) {
		this.me_top_img_h = me_top_img_h;
	}

	public int getMenu_img_w() {
		return menu_img_w;
	}

	public void setMenu_img_w(int menu_img_w) {
		this.menu_img_w = menu_img_w;
	}

	public int getMenu_img_h() {
		return menu_img_h;
	}

	public void setMenu_img_h(int menu_img_h) {
		this.menu_img_h = menu_img_h;
	}

	public int getPart_img_w() {
		return part_img_w;
	}

	public void setPart_img_w(int part_img_w) {
		this.part_img_w = part_img_w;
	}

	public int getPart_img_h() {
		return part_img_h;
	}

	public void setPart_img_h(int part_img_h) {
		this.part_img_h = part_img_h;
	}

	public int getPart_icon_img_w() {
		return part_icon_img_w;
	}

	public void setPart_icon_img_w(int part_icon_img_w) {
		this.part_icon_img_w = part_icon_img_w;
	}

	public int getPart_icon_img_h() {
		return part_icon_img_h;
	}

	public void setPart_icon_img_h(int part_icon_img_h) {
		this.part_icon_img_h = part_icon_img_h;
	}
}
