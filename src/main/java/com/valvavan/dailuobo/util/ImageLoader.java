/*
 * Subclasses universal-image-loader's ImageLoader to add a lookup that tells whether a given
 * Bitmap object is still held in the configured memory cache.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/**
 * universal-image-loader 的 ImageLoader，加上内存缓存查询 getMemberCach
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {
	/** 占位图资源 id */
	private int tempImage;

	/** ImageLoaderUtils 的全局实例用，由它 init */
	ImageLoader() {
	}

	public ImageLoader(Context context, int tempImage) {
		this.tempImage = tempImage;
	}

	public void setTempImage(int tempImage) {
		this.tempImage = tempImage;
	}

	/**
	 * 配置的内存缓存里是否还存着这张图（存着的图不能回收，见 FirstDisplayListener.clearBitmap）
	 */
	public boolean getMemberCach(Bitmap bitmap) {
		MemoryCache cache = getMemoryCache();
		for (String key : cache.keys()) {
			if (cache.get(key) == bitmap) {
				return true;
			}
		}
		return false;
	}
}
