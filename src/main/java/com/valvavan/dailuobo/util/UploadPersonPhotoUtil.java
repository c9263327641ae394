/*
 * Builds the intents for camera capture, gallery pick and system crop, plus the file handling
 * around their results, all under the external cc_file directory. A typical flow is to call
 * takePhoto and keep its path, then call getUriAndSave on result 1989 if the file is still empty.
 * For a gallery pick, the flow runs from selectImageFromLocal to getPathFromIntent on result 1990,
 * then copyAndCrop, whose callback supplies the Uri that cropRawPhoto crops into output for result
 * 1991. getBitmapFromFile and zoomBitmapForImageView then load the result at display size.
 */
package com.valvavan.dailuobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前的取图：拍照（请求码 1989）、相册选图（1990）、系统裁剪（1991）和读图。
 * 图片文件放在外部存储 cc_file 目录下。
 */
public class UploadPersonPhotoUtil {

	/**
	 * 相册图复制完成的回调，给出副本的 Uri 和路径
	 */
	public interface CopyFileCallback {
		void copyCallback(Uri uri, String path);
	}

	private static File photoDir() {
		// The directory is created on every call, and the mkdirs result is ignored, so a missing
		// or unwritable external storage shows up only when a file is written.
		File dir = new File(Environment.getExternalStorageDirectory(), "cc_file");
		dir.mkdirs();
		return dir;
	}

	/**
	 * cc_file 下以当前时间命名的新 jpg 文件路径（文件未创建）
	 */
	public static String createAvatarPath() {
		// The name comes from the millisecond clock, so two calls within the same millisecond
		// return the same path.
		return new File(photoDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	/**
	 * 把头像图存为 cc_file/name.jpg（聊天头像用），返回路径；写入失败返回 ""
	 */
	public static String createAvatarPath(String name, Bitmap bitmap) {
		// An existing file with the same name is overwritten, so saving the same name again
		// replaces that avatar.
		File file = new File(photoDir(), name + ".jpg");
		try {
			saveBitmap(bitmap, file);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 先建好空文件再启动相机，照片写进这个文件；返回它的路径。
	 * 相机没写入时文件长度为 0，调用方改用 getUriAndSave。
	 */
	public static String takePhoto(Activity activity) {
		File file = new File(createAvatarPath());
		try {
			// The empty file lets the caller tell afterwards whether the camera wrote into it, by
			// checking its length. A failure to create it is only logged, and the camera is
			// started anyway.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1989);
		return file.getAbsolutePath();
	}

	/**
	 * 打开相册选图
	 */
	public static void selectImageFromLocal(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1990);
	}

	/**
	 * 相册返回的图片文件路径；没选图（data 为 null）或查不到路径时为 null
	 */
	public static String getPathFromIntent(Intent data, Context context) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		// file: Uris already carry the path; other Uris are looked up through the MediaStore DATA
		// column, which can be absent for some providers and then leaves the path null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 相机没写入 path 时，把它随结果返回的图（data 的 Uri，没有则取 "data" 缩略图）存到 path
	 */
	public static void getUriAndSave(Activity activity, Intent data, String path) {
		// 取消拍照时没有 data，什么也不存
		if (data == null) {
			return;
		}
		try {
			Uri uri = data.getData();
			// A full image from the returned Uri is preferred; without one, the "data" extra is
			// used, which holds only a small thumbnail.
			Bitmap bitmap = uri != null
					? MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri)
					: data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
			if (bitmap == null) {
				return;
			}
			saveBitmap(bitmap, new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台把相册图复制到 cc_file 下（裁剪不动原图），完成后在主线程回调副本；复制失败不回调
	 */
	public static void copyAndCrop(final File file, final Activity activity, final CopyFileCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// The copy gets a fresh timestamp name, so cropping writes over the copy and never
				// over the user's gallery file.
				final File copy = new File(createAvatarPath());
				try {
					InputStream in = new FileInputStream(file);
					OutputStream out = new FileOutputStream(copy);
					byte[] buffer = new byte[8192];
					int len;
					// read returns -1 at end of stream, and a non-empty buffer never gets 0, so
					// this loop copies the whole file.
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// The callback runs on the main thread, so the caller may touch views or start the
				// crop activity directly from it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.copyCallback(Uri.fromFile(copy), copy.getAbsolutePath());
					}
				});
			}
		}.start();
	}

	/**
	 * 系统裁剪，1:1，结果写到 output
	 */
	public static void cropRawPhoto(Uri uri, Activity activity, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// With return-data false the result is not sent back in the intent extras, so the caller
		// must read the cropped image from output.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 1991);
	}

	/**
	 * 缩小采样读图：取 2 的幂的最大采样率，使结果仍不小于 width x height；读不出时为 null
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 缩放到 width x height 用于显示（原图不动）
	 */
	public static Bitmap zoomBitmapForImageView(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 100 keeps the most detail, but JPEG has no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}
}
