/*
 * Holds one static image loader and forwards display calls to it. init must run before any
 * displayImage call, because it configures both this loader and the library's own singleton with
 * the same configuration.
 */
package com.valvavan.dailuobo.util;

import android.content.Context;
import android.widget.ImageView;

import com.valvavan.dailuobo.MyBaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 全局图片加载器：初始化与显示
 */
public class ImageLoaderUtils {
	/**
	 * Uses the package-private constructor, so this instance has no placeholder image set; it
	 * stays unusable until init is given a configuration.
	 */
	private static final ImageLoader imageLoader = new ImageLoader();

	/** 用应用自己的配置（MyBaseApplication.initImageLoader）初始化 */
	public static void initImageLoader(Context context) {
		MyBaseApplication.initImageLoader(context);
	}

	/**
	 * 全局加载器和 universal-image-loader 自己的单例（有页面直接用 ImageLoader.getInstance()）用同一配置，
	 * 两者共用内存与磁盘缓存
	 */
	public static void init(ImageLoaderConfiguration config) {
		imageLoader.init(config);
		// The library's singleton is initialized too, so pages that call ImageLoader.getInstance()
		// directly share the same cache settings.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, options, listener);
	}
}
