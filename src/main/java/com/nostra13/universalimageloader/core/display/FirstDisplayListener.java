/*
 * Fades in each image URI the first time it finishes loading and keeps every loaded bitmap in a
 * list so callers can recycle them later. clearBitmap recycles only bitmaps that getMemberCach
 * reports false for and keeps the rest, while clearBitmapAll recycles all of them.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.valvavan.dailuobo.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FirstDisplayListener implements ImageLoadingListener {
	private List<Bitmap> Images = new ArrayList<Bitmap>();
	/**
	 * Remembers URIs already animated, so a repeat load of the same URI shows without the fade.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	public FirstDisplayListener() {
	}

	public  synchronized void clearBitmap() {
		List<Bitmap> temp = Images;
		List<Bitmap> temp2 = new ArrayList<Bitmap>();
		int size = temp.size();
		if (temp != null && size > 0) {
			for (int i = 0; i < size; i++) {
				Bitmap bitmap =  temp.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					// A true result keeps the bitmap in the new list instead of recycling it; null
					// or already recycled entries are dropped.
					if (!ImageLoaderUtils.getImageLoader().getMemberCach(bitmap)) {
						bitmap.recycle();
					} else {
						temp2.add(bitmap);
					}
				}
			}
			// The list is only swapped in when the old list was not empty.
			Images = temp2;
		}
	}

	public  synchronized void clearBitmapAll() {
		if (Images != null) {
			int size = Images.size();
			for (int i = 0; i < size; i++) {
				Bitmap bitmap = Images.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			Images = null;
			Images = new ArrayList<Bitmap>();
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// Assumes the view is an ImageView; any other view type throws ClassCastException
			// here.
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
			Images.add(loadedImage);
		}

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
