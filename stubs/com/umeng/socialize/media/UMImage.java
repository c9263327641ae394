// Stand-in for the Umeng share SDK: an image to share; nothing is sent, so the bitmap is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
