/*
 * Converts a Drawable into a Bitmap. A BitmapDrawable hands back its own bitmap; any other
 * drawable is drawn onto a new ARGB_8888 canvas at its intrinsic size.
 */
package com.valvavan.dailuobo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 本地图片处理
 */
public class LocalMeth {

	/**
	 * Drawable 转 Bitmap：BitmapDrawable 直接取其 Bitmap，其余按固有尺寸画到新 Bitmap 上
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must equal the canvas size before drawing, or the drawable paints at whatever
		// bounds it had before; for example, a 48x48 shape fills the whole 48x48 bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
