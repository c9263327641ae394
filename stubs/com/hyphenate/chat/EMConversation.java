// Stand-in for the Hyphenate chat SDK: a conversation with one peer.
package com.hyphenate.chat;

public class EMConversation {

	public enum EMConversationType {
		/** 单聊 */
		Chat
	}
}
