// Stand-in for the Hyphenate EaseUI kit: message helpers.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

public class EaseCommonUtils {

	/**
	 * 消息摘要：文本消息为其内容，其他类型为 "[图片]" 之类的标记。
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return message.getBody();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		default:
			return "[文件]";
		}
	}
}
