// Stand-in for the Umeng share SDK: share board and share; nothing is sent, so a share reports onError unless a test sets testShareSucceeds.
package com.umeng.socialize;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

	/** Test switch: when true, share() reports onResult (shared); when false (no platform app here) onError. */
	public static boolean testShareSucceeds;

	private final Activity activity;
	private final List<SnsPlatform> boardItems = new ArrayList<SnsPlatform>();
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/** 分享面板上的平台 */
	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		for (SHARE_MEDIA media : list) {
			boardItems.add(new SnsPlatform(media.showWord, media));
		}
		return this;
	}

	/** 分享面板上的自定义按钮，点击时平台为 null */
	public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
		// keyWord and both icons are dropped here, whereas Umeng's share board shows the icons.
		boardItems.add(new SnsPlatform(showWord, null));
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	/**
	 * 打开分享面板（一个列表对话框），点击一项交给 ShareBoardlistener。
	 */
	public void open() {
		String[] words = new String[boardItems.size()];
		for (int i = 0; i < words.length; i++) {
			words[i] = boardItems.get(i).mShowWord;
		}
		new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SnsPlatform item = boardItems.get(which);
				boardListener.onclick(item, item.mPlatform);
			}
		}).show();
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		// The title, like the text, URL and image below, is dropped here, whereas the Umeng SDK
		// puts them into the shared content.
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	/**
	 * 分享到所设平台：不发送任何内容；测试打开 testShareSucceeds 时回调 onResult，否则回调 onError。
	 */
	public void share() {
		if (testShareSucceeds) {
			callback.onResult(platform);
		} else {
			callback.onError(platform, new Throwable((platform == null ? "" : platform.showWord) + "分享不可用"));
		}
	}
}
