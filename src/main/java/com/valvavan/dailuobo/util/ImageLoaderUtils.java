package com.valvavan.dailuobo.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 全局图片加载器：初始化与显示
 */
public class ImageLoaderUtils {
	private static final ImageLoader imageLoader = new ImageLoader();

	/**
	 * 用同一配置初始化全局加载器和 universal-image-loader 自己的单例（有页面直接用 ImageLoader.getInstance()），
	 * 两者共用内存与磁盘缓存。配置同 MyBaseApplication.initImageLoader：2M 强引用 LRU 内存缓存，
	 * 50M 磁盘缓存，后请求的先加载
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800)
				.memoryCache(new LRULimitedMemoryCache(2 * 1024 * 1024))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		imageLoader.init(config);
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
