// Stand-in for the Umeng share SDK: the share and sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ("QQ", "com.tencent.mobileqq"),
	QZONE("QQ空间", "com.tencent.mobileqq"),
	WEIXIN("微信", "com.tencent.mm"),
	WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
	SINA("新浪微博", "com.sina.weibo");

	/** 分享面板上显示的名字 */
	public final String showWord;
	/** 平台客户端的包名 */
	public final String clientPackage;

	SHARE_MEDIA(String showWord, String clientPackage) {
		this.showWord = showWord;
		this.clientPackage = clientPackage;
	}
}
