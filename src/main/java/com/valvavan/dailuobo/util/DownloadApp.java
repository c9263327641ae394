/*
 * Shows the new-version dialog and, on confirmation, hands the apk download to the system
 * DownloadManager. DownloadDialog must be called with a Context that can host a dialog. download
 * reads the URL from preferences only at click time, so the URL must already be saved under
 * C.AppUrl by then.
 */
package com.valvavan.dailuobo.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/**
 * 版本更新：弹框提示新版本，确认后用系统 DownloadManager 下载 apk（地址为 getVersion.cgi 存下的 C.AppUrl），
 * 下载完成后点通知栏即可安装
 */
public class DownloadApp {
	private final Context context;

	public DownloadApp(Context context) {
		this.context = context;
	}

	/**
	 * @param isMust 强制更新：没有"以后再说"，也不能按返回键取消
	 */
	public void DownloadDialog(String version, String text, boolean isMust) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("发现新版本 V" + version)
				.setMessage(text)
				.setCancelable(!isMust)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				});
		if (!isMust) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void download() {
		// The URL comes from shared preferences, not from DownloadDialog's arguments, so the
		// dialog text and the file downloaded can come from different saves.
		String url = ToolSharePerference.getStringData(context, C.fileconfig, C.AppUrl);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The apk goes to the app's own external files Downloads directory under a fixed name, and
		// the notification stays after completion so the user can tap it to install.
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "dailuobo.apk");
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
