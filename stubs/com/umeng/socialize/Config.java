// Stand-in for the Umeng share SDK: global switches.
package com.umeng.socialize;

public class Config {

	/** 是否弹出 SDK 自己的 Toast 提示 */
	public static boolean IsToastTip = true;
}
