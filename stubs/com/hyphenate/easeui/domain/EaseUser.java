// Stand-in for the Hyphenate EaseUI kit: a chat user's name, nick and avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;
	private String nick;
	private String avatar;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/** @param avatar 头像地址，或资源 id 的字符串 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
