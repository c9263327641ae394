// Stand-in for the Hyphenate chat SDK: message listeners and conversations, kept in memory.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hyphenate.EMMessageListener;

public class EMChatManager {

	private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		// Listeners are only stored; nothing in the stub delivers messages to them.
		messageListeners.add(listener);
	}

	/**
	 * 从本地库载入会话；这里会话只存在内存中，没有可载入的。
	 */
	public void loadAllConversations() {
	}

	/**
	 * @param createIfNotExists 不存在时是否新建
	 * @return 与该用户的会话，不存在且不新建时为 null
	 */
	public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}
}
