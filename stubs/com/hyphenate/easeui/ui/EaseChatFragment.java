// Stand-in for the Hyphenate EaseUI kit: the chat screen, shown here as a plain view with the peer's name.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;

/**
 * Arguments: "chatType" (1 单聊), "userId" 对方账号, "title".
 * Shows the peer's nick from the EaseUI profile provider, or the account name when no provider is set.
 */
public class EaseChatFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String userId = getArguments().getString("userId");
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(provider == null ? userId : provider.getUser(userId).getNick());
		return view;
	}
}
