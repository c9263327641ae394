// Stand-in for the Hyphenate chat SDK: listener for the chat server connection.
package com.hyphenate;

public interface EMConnectionListener {

	void onConnected();

	/** @param error EMError code, e.g. EMError.USER_REMOVED */
	void onDisconnected(int error);
}
