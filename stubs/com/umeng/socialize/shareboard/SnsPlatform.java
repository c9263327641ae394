// Stand-in for the Umeng share SDK: one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

	/** 显示的名字；自定义按钮为 addButton 时给的名字 */
	public String mShowWord;
	/** 对应的平台，自定义按钮为 null */
	public SHARE_MEDIA mPlatform;

	public SnsPlatform(String showWord, SHARE_MEDIA platform) {
		mShowWord = showWord;
		mPlatform = platform;
	}
}
