/*
 * Checks the feedback screen's contact paths and the agreement entry. Each path is reached by
 * tapping a layout on the main screen or on FeedBackActivity and is judged by the activity it
 * starts. Sign-in and building the started screen come from MessageTest's helpers. A phone call
 * needs both a sign-in and a number, and a rejected token surfaces as an error dialog instead of
 * the chat.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.hyphenate.chat.EMClient;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class FeedBackTest extends AppTest {

	private static FeedBackActivity feedBack(String tel) {
		// The "tel" extra carries the number the call button dials; an empty one disables calling.
		return Robolectric.buildActivity(FeedBackActivity.class, new Intent().putExtra("tel", tel)).setup().get();
	}

	@Test
	public void onlineServiceLogsIntoTheChatAndOpensItWithTheServiceAccount() throws Exception {
		MessageTest.signIn("13800000019");
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.me_kefu_layout));
		final FeedBackActivity feedBack = MessageTest.next(main, FeedBackActivity.class);
		tap(feedBack.findViewById(R.id.feedback_kefu_layout));
		// The chat tap first logs into the chat client, so the test waits for the chat screen to
		// start before reading the client's user and the stored service account.
		waitFor(() -> shadowOf(feedBack).peekNextStartedActivity() != null);
		Context app = RuntimeEnvironment.getApplication();
		// The chat user is the phone number with the "dlb" prefix.
		assertEquals("dlb13800000019", EMClient.getInstance().getCurrentUser());
		assertEquals("dlbkefu", ToolSharePerference.getStringData(app, C.fileconfig, C.KFName));
		KeFuChatActivity chat = MessageTest.next(feedBack, KeFuChatActivity.class);
		ViewGroup container = (ViewGroup) chat.findViewById(R.id.container);
		// The first child of the container's first child holds the chat's title text.
		assertEquals("小萝卜", ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
		tap(chat.findViewById(R.id.btn_back_layout));
		assertTrue(chat.isFinishing());
		// Leaving the chat also logs the chat client out, so no user remains.
		assertEquals("", EMClient.getInstance().getCurrentUser());

		tap(main.findViewById(R.id.me_agreement_layout));
		AgreementActivity agreement = MessageTest.next(main, AgreementActivity.class);
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void callNeedsSignInAndANumberAndAStaleSignInIsAskedToSignInAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Nothing has signed in during this test, so the call tap leads to login.
		FeedBackActivity signedOut = feedBack("025-84461234");
		tap(signedOut.findViewById(R.id.feedback_tel_layout));
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		MessageTest.signIn("13800000020");
		FeedBackActivity noTel = feedBack("");
		tap(noTel.findViewById(R.id.feedback_tel_layout));
		// An empty number starts nothing at all.
		assertNull(shadowOf(noTel).getNextStartedActivity());
		FeedBackActivity withTel = feedBack("025-84461234");
		tap(withTel.findViewById(R.id.feedback_tel_layout));
		Intent call = shadowOf(withTel).getNextStartedActivity();
		// ACTION_CALL dials straight away, with the number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-84461234", call.getDataString());
		tap(withTel.findViewById(R.id.feedback_service_layout));
		assertEquals(ServiceActivity.class.getName(), shadowOf(withTel).getNextStartedActivity().getComponent().getClassName());

		// With a token the server rejects, the chat tap shows the server's 1001 error text in a
		// dialog and starts no screen.
		ToolSharePerference.putStringData(app, C.fileconfig, C.TOKEN, "stale");
		tap(withTel.findViewById(R.id.feedback_kefu_layout));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_msg) != null);
		assertEquals(app.getString(R.string.error_code_1001),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_msg)).getText().toString());
		assertNull(shadowOf(withTel).getNextStartedActivity());
	}
}
