// Stand-in for the Hyphenate EaseUI kit: the chat screen, shown here as a plain view with the peer's name and the kit's input box, which holds the focus.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;

/**
 * Arguments: "chatType" (1 单聊), "userId" 对方账号, "title".
 * Shows the peer's nick from the EaseUI profile provider, or the account name when no provider is set, above the
 * message input box; the input box takes the focus when the screen shows, as the kit's does.
 */
public class EaseChatFragment extends Fragment {

	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only userId is read, and chatType and title are ignored here, whereas the kit's own
		// fragment uses chatType to choose between a single and a group chat.
		String userId = getArguments().getString("userId");
		EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
		LinearLayout screen = new LinearLayout(getActivity());
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(getActivity());
		name.setGravity(Gravity.CENTER);
		name.setText(provider == null ? userId : provider.getUser(userId).getNick());
		screen.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		input = new EditText(getActivity());
		screen.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return screen;
	}

	@Override
	public void onResume() {
		super.onResume();
		input.requestFocus();
	}
}
