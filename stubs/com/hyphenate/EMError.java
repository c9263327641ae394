// Stand-in for the Hyphenate chat SDK: error codes handed to the listeners.
package com.hyphenate;

public class EMError {

	/** 账号在其他设备登录 */
	public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
	/** 账号已被删除 */
	public static final int USER_REMOVED = 207;
}
