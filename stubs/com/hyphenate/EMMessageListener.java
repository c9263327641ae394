// Stand-in for the Hyphenate chat SDK: listener for incoming messages and their receipts.
package com.hyphenate;

import java.util.List;

import com.hyphenate.chat.EMMessage;

public interface EMMessageListener {

	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageReadAckReceived(List<EMMessage> messages);

	void onMessageDeliveryAckReceived(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
