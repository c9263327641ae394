// Stand-in for the Umeng share SDK: click on a share board entry.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {

	/** @param share_media 所点的平台，自定义按钮为 null */
	void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
