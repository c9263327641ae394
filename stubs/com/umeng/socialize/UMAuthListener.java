// Stand-in for the Umeng share SDK: result of a sign-in (authorize) or profile request.
package com.umeng.socialize;

import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMAuthListener {

	/** @param data 授权结果（openid 等）或用户资料（nickname、headimgurl、sex 等） */
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
