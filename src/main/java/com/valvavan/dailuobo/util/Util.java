/*
 * Caches downloaded images as PNG files under the external cc_file/img directory. The lookup key
 * is the UTF-8 URL-encoded url, so saveFile's caller must pass that same encoded string for
 * catcheImg to find the file later.
 */
package com.valvavan.dailuobo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络图片的本地文件缓存：外部存储 cc_file/img 下，文件名为 UTF-8 编码后的 url
 */
public class Util {

	private static File cacheDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "cc_file/img");
		dir.mkdirs();
		return dir;
	}

	/**
	 * url 对应的缓存图；没有缓存或读不出时为 null（调用方再去下载）
	 *
	 * @param original 调用方当前显示的原图，读取时不用
	 */
	public static Bitmap catcheImg(String url, Bitmap original) {
		try {
			// URL-encoding turns ':' and '/' into %3A and %2F, so a url becomes a single flat file
			// name; decodeFile returns null when the file does not exist.
			return BitmapFactory.decodeFile(new File(cacheDir(), URLEncoder.encode(url, "utf-8")).getPath());
		} catch (UnsupportedEncodingException e) {
			// UTF-8 在所有平台上都有
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把图存为缓存文件 fileName（调用方传编码后的 url）
	 */
	public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(cacheDir(), fileName));
		// PNG keeps transparency; its quality argument is ignored by the encoder.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
