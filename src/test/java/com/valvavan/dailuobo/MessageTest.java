/*
 * Checks how push notifications become stored messages and how the message centre, its list and
 * its settings show, mark and clear them. push builds the broadcast the push SDK would send, with
 * the message as JSON in its extra, and the app's receiver stores it. Each test first empties the
 * message table because the database outlives a test, and signIn sets the session values that
 * decide whether order pushes are kept. Type 1 counts toward the system badge and type 2 toward
 * the money badge, while type 3 is stored already read.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.sql.SqlHander;

public class MessageTest extends AppTest {

	/** The push SDK's broadcast of a notification: the alert text and the message entity as its extra. */
	static void push(String action, int type, String msgId, String title, String alert, String scheme) {
		Intent i = new Intent(action);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgId\":\"" + msgId + "\",\"title\":\"" + title + "\",\"type\":" + type
				+ ",\"msgType\":1,\"createTime\":" + System.currentTimeMillis() + ",\"scheme\":\"" + scheme + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Runs the queued main-thread work now, so the receiver has stored the message before push
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void signIn(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		ToolSharePerference.putBooleanData(app, C.fileconfig, C.Logined, true);
		ToolSharePerference.putStringData(app, C.fileconfig, C.TOKEN, backend.store.signIn(phone).get("token").getAsString());
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String shown(Activity a, int id) {
		TextView t = (TextView) a.findViewById(id);
		// A hidden badge reads as empty, which is how a zero count is checked.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void pushesAreStoredCountedListedAndMarkedRead() throws Exception {
		SqlHander.getInstance(RuntimeEnvironment.getApplication()).dropMessage(); // the database outlives a test
		signIn("13800000017");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "m1", "订单已备好", "请到鼓楼店取货", "dlb://main?index=3");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "m2", "新品上架", "春笋到店", "");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, "m3", "优惠券到账", "满30减5", "");
		MainActivity main = HomeTest.startWithShop();
		main.findViewById(R.id.main_top_notice).performClick();
		MessageActivity centre = next(main, MessageActivity.class);
		// Two type 1 pushes give the system badge 2; the single type 2 push gives the money badge
		// 1.
		assertEquals("2", shown(centre, R.id.message_system_readnum));
		assertEquals("1", shown(centre, R.id.message_money_readnum));

		tap(centre.findViewById(R.id.message_system_layout));
		MessageListActivity list = next(centre, MessageListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.messagelist_list);
		// The list fills asynchronously, so the test waits for its four rows.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		rows.performItemClick(null, 2, 0); // the older one, m1, opens its link
		Intent link = shadowOf(list).getNextStartedActivity();
		assertEquals("dlb://main?index=3", link.getDataString());
		// Opening m1 marks only that message read, leaving one type 1 message unread.
		assertEquals(1, SqlHander.getInstance(list).getUnReadNum(1));
		tap(list.findViewById(R.id.top_right_layout)); // 全部已读
		assertEquals(0, SqlHander.getInstance(list).getUnReadNum(1));

		tap(list.findViewById(R.id.btn_back_layout));
		// Leaving the list reaches the centre as a result; delivering it refreshes the badges and
		// hides the system one.
		shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivityForResult().intent, 1, new Intent());
		assertEquals("", shown(centre, R.id.message_system_readnum));
		assertEquals("1", shown(centre, R.id.message_money_readnum));
	}

	@Test
	public void signedOutOrderPushesAreDroppedTappingMarksReadAndSettingsClearAll() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SqlHander.getInstance(app).dropMessage(); // the database outlives a test
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "m4", "订单已备好", "请取货", "");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 3, "m5", "活动", "周末特价", "");
		assertEquals(0, SqlHander.getInstance(app).getUnReadNum()); // type 1 not kept signed out; type 3 kept as read
		assertEquals(1, SqlHander.getInstance(app).getMessageList(3).size());

		signIn("13800000018");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, "m6", "余额变动", "充值到账", "dlb://main?index=4");
		// Reports the app's own process as foreground, so an opened notification starts its link
		// directly.
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2, "m6", "余额变动", "充值到账", "dlb://main?index=4");
		assertEquals("dlb://main?index=4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// Opening the notification marked the type 2 message read.
		assertEquals(0, SqlHander.getInstance(app).getUnReadNum(2));
		// in the background, the link opens from the splash screen, which goes on into the app when the link returns
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(top));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2, "m6", "余额变动", "充值到账", "dlb://main?index=4");
		ToolSharePerference.putBooleanData(app, C.fileconfig, C.nofirst, true);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
		Intent link = shadowOf(splash).getNextStartedActivity();
		assertEquals("dlb://main?index=4", link.getDataString());
		// A cancelled answer from the link still moves on: after a second of looper time the
		// splash starts MainActivity.
		shadowOf(splash).receiveResult(link, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
		tap(centre.findViewById(R.id.top_right_layout));
		MessageSettingActivity setting = next(centre, MessageSettingActivity.class);
		tap(setting.findViewById(R.id.setting_clear_layout));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming clears every message type, and no screen is started afterwards.
		confirm.findViewById(R.id.dialog_item_ok).performClick();
		assertEquals(0, SqlHander.getInstance(app).getMessageList(2).size());
		assertEquals(0, SqlHander.getInstance(app).getMessageList(3).size());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}
}
