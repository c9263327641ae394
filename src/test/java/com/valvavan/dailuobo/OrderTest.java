/*
 * Seeds orders straight into the test server's store for a signed-in user, then drives the order
 * list and order detail screens to check filtering, paying, cancelling, pickup and deletion.
 * Orders are built with fixed items so totals and pickup codes are known in advance, and each test
 * reads back the same JSON objects the server keeps to see what the app changed. List positions
 * are counted after one header row, so data row n sits at adapter position n. Screens are opened
 * either from the main screen's buttons or directly with the extras the list itself sends.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderTest extends AppTest {

	/** Signs a user in on the server and in the app; returns the server's user. */
	static JsonObject signIn(String phone) {
		// The app's preferences get the logged-in flag, the server-issued token and the phone, so
		// the app's requests are made as this user.
		JsonObject user = backend.store.signIn(phone);
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN,
				user.get("token").getAsString());
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Phone, phone);
		return user;
	}

	/** Puts an order of shop 1001 for 2 x 上海青 (3.50) and 1 x 苹果 (9.90), created minutesAgo, in the store. */
	static JsonObject order(JsonObject user, String no, String type, String status, int minutesAgo) {
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", no);
		o.addProperty("orderType", type);
		o.addProperty("status", status);
		// createTime is minutesAgo before now, which the 20 minute payment limit is judged
		// against.
		o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		o.addProperty("shopId", "1001");
		JsonArray items = new JsonArray();
		items.add(item("501", "上海青", "3.50", 2));
		items.add(item("505", "苹果", "9.90", 1));
		o.add("items", items);
		o.addProperty("customName", "张三");
		o.addProperty("pickupDate", "2026-12-16");
		o.addProperty("pickupTime", "17:00-19:00");
		o.addProperty("couponId", "-1");
		o.addProperty("couponValue", "0");
		o.addProperty("balance", "0");
		o.addProperty("doorFee", "0");
		// 2 × 3.50 + 1 × 9.90 = 16.90.
		o.addProperty("actualPrice", "16.90");
		// Unpaid orders (status "1") get payMethod "0" and no pickup code; all others get "1" and
		// a code.
		o.addProperty("payMethod", status.equals("1") ? "0" : "1");
		// "8" plus the last five digits of the number, e.g. 201612150011 gives 850011.
		o.addProperty("pickupCode", status.equals("1") ? "" : "8" + no.substring(no.length() - 5));
		// Only door-delivery orders (type "2") carry the delivery contact and address fields.
		if (type.equals("2")) {
			o.addProperty("doorId", "7");
			o.addProperty("doorName", "李四");
			o.addProperty("doorPhone", "13800000000");
			o.addProperty("doorAddress", "鼓楼区中山路1号");
			o.addProperty("doorDes", "");
		}
		// Added to the live store array, so the app sees the order on its next request.
		backend.store.orders(user).add(o);
		return o;
	}

	private static JsonObject item(String id, String name, String price, int num) {
		JsonObject i = new JsonObject();
		i.addProperty("productId", id);
		// The spec id is the product id with "1" appended, e.g. 501 gives 5011.
		i.addProperty("specId", id + "1");
		i.addProperty("name", name);
		i.addProperty("price", price);
		i.addProperty("num", num);
		i.addProperty("imgUrl", backend.base + "img/p" + id + ".png");
		return i;
	}

	/** Rows of a list with one header and one footer (CustomListView, CommonListView). */
	static int rows(ListView list) {
		// Gives -1 while the list has no adapter yet, so waits on a row count keep waiting until
		// data arrives.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Unlike the waiting next in the payment tests, this needs the screen to have been started
		// already.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** "我的" → 我的订单: all orders, filter to unpaid, pay one later, cancel one from its detail. */
	@Test
	public void myOrdersFilterPayLaterAndCancel() throws Exception {
		JsonObject user = signIn("13900000101");
		order(user, "201612150001", "1", "1", 1);
		order(user, "201612150002", "2", "1", 2);
		order(user, "201612150003", "1", "2", 30);
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.me_order_layout));
		final OrderListActivity orders = next(main, OrderListActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.orderlist_list);
		// All three seeded orders are listed before filtering.
		waitFor(() -> rows(list) == 3);

		tap(orders.findViewById(R.id.orderlist_top_txt));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.dialog_list);
		// Menu item 1 is the unpaid filter, leaving the two status "1" orders.
		shadowOf(menu).performItemClick(1);
		waitFor(() -> rows(list) == 2);
		assertEquals("待付款", ((TextView) orders.findViewById(R.id.orderlist_top_txt)).getText().toString());

		// 去付款 on the newest row: the cashier answers the order's money
		list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_operation).performClick();
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(SurePayActivity.class.getName(), pay.getComponent().getClassName());
		// The cashier is started with the order's 16.90 and its number as extras.
		assertEquals("16.90", pay.getStringExtra("money"));
		assertEquals("201612150002", pay.getStringExtra("orderId"));

		// the other unpaid one, cancelled from its detail
		shadowOf(list).performItemClick(2);
		final OrderDetialActivity detail = next(orders, OrderDetialActivity.class);
		waitFor(() -> "17:00-19:00".equals(((TextView) detail.findViewById(R.id.orderdetial_time)).getText().toString()));
		tap(detail.findViewById(R.id.btn_add));
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_item_photo).performClick();
		waitFor(() -> detail.isFinishing());
		// The first stored order, 201612150001, is now status "3" on the server.
		assertEquals("3", backend.store.orders(user).get(0).getAsJsonObject().get("status").getAsString());
	}

	/** 待取货 → 去取货: the pickup tab opens on that order with its pickup code, its count on the tab badge. */
	@Test
	public void goToPickupOpensThePickupTabOnTheOrder() throws Exception {
		JsonObject user = signIn("13900000102");
		order(user, "201612150011", "1", "2", 40);
		order(user, "201612150012", "1", "2", 30);
		order(user, "201612150013", "1", "4", 90);
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.me_order_quhuo_layout));
		final OrderListActivity orders = next(main, OrderListActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.orderlist_list);
		// Only the two status "2" orders pass the pickup filter; the status "4" one is left out.
		waitFor(() -> rows(list) == 2);
		// the older one, second row
		list.getAdapter().getView(2, null, list).findViewById(R.id.list_item_operation).performClick();
		final MainActivity back = next(orders, MainActivity.class);
		final ViewPager pager = (ViewPager) back.findViewById(R.id.main_getfood_vp);
		waitFor(() -> pager.getAdapter().getCount() == 2);
		// The main pager switches to tab 3, and the pickup pager shows the chosen order as the
		// second of two.
		assertEquals(3, ((ViewPager) back.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", ((TextView) back.findViewById(R.id.main_getfood_count)).getText().toString());
		String codes = "";
		// Codes are read from every page the pager has created, in any order.
		for (int i = 0; i < pager.getChildCount(); i++) {
			codes += ((TextView) pager.getChildAt(i).findViewById(R.id.viewpage_item_code)).getText() + " ";
		}
		assertTrue(codes, codes.contains("850011") && codes.contains("850012"));
		assertEquals("2", ((TextView) back.findViewById(R.id.main_head_4_num)).getText().toString());
	}

	@Test
	public void mainScreenLeftBeforeItsTabsAnswer() throws Exception {
		signIn("13900000109");
		// Passes no intent and checks nothing after leaving.
		leaveBeforeAnswer(MainActivity.class, null, main -> { });
	}

	/** Detail of a paid door-delivery order: refund-cancel it; a picked-up one shows its money details; a cancelled one is deleted. */
	@Test
	public void refundMoneyDetailsAndDelete() throws Exception {
		JsonObject user = signIn("13900000103");
		JsonObject paid = order(user, "201612150021", "2", "2", 30);
		JsonObject done = order(user, "201612150022", "1", "4", 90);
		order(user, "201612150023", "1", "3", 120);
		final DoorOrderDetailActivity detail = detail(DoorOrderDetailActivity.class, "201612150021", 2);
		waitFor(() -> "李四 13800000000".equals(((TextView) detail.findViewById(R.id.orderdetial_address_name)).getText().toString()));
		tap(detail.findViewById(R.id.top_right_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_cancel).performClick();
		// Cancelling the paid delivery order sets it to "5" on the server and opens a message
		// dialog.
		waitFor(() -> "5".equals(paid.get("status").getAsString()) && ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_item_msg) != null);
		assertEquals("0", paid.get("childStatus").getAsString());

		final OrderDetialActivity picked = detail(OrderDetialActivity.class, "201612150022", 4);
		// The paid amount of the picked-up order shows its 16.90 total.
		waitFor(() -> "￥16.90".equals(((TextView) picked.findViewById(R.id.list_bottom_item_pay)).getText().toString()));
		tap(picked.findViewById(R.id.list_bottom_item_detail_layout));
		OrderMoneyDetailsActivity money = next(picked, OrderMoneyDetailsActivity.class);
		final ListView rows = (ListView) money.findViewById(R.id.ordermoneydetail_list);
		// The money details screen lists three rows; viewing them leaves the order at "4".
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertEquals("4", done.get("status").getAsString());

		final OrderDetialActivity cancelled = detail(OrderDetialActivity.class, "201612150023", 3);
		waitFor(() -> "17:00-19:00".equals(((TextView) cancelled.findViewById(R.id.orderdetial_time)).getText().toString()));
		tap(cancelled.findViewById(R.id.btn_add));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_photo).performClick();
		waitFor(() -> cancelled.isFinishing());
		// Deleting the cancelled order leaves two of the three stored orders.
		assertEquals(2, backend.store.orders(user).size());
	}

	/** The list stays open past the 20 payment minutes: 去付款 is refused and the order is cancelled. */
	@Test
	public void payingAfterTwentyMinutesIsRefused() throws Exception {
		JsonObject user = signIn("13900000104");
		// Created 19 minutes ago, the order is still payable when the list loads it.
		JsonObject o = order(user, "201612150031", "1", "1", 19);
		final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.orderlist_list);
		waitFor(() -> rows(list) == 1);
		// Moving createTime to 21 minutes ago while the list stays open makes the server treat the
		// order as past the limit on the next tap.
		o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 21 * 60000L)));
		list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_operation).performClick();
		waitFor(() -> "3".equals(o.get("status").getAsString()));
		waitFor(() -> "抱歉，该订单因为20分钟内没有完成付款，已自动取消".equals(ShadowToast.getTextOfLatestToast()));
		// No cashier is started for the refused order.
		assertEquals(null, shadowOf(orders).getNextStartedActivity());
	}

	/** An order's detail as the list opens it. */
	static <T extends Activity> T detail(Class<T> cls, String orderNo, int state) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras match what the list sends: type 1, the order's state as index and its number as
		// orderId.
		i.putExtra("type", 1);
		i.putExtra("index", state);
		i.putExtra("orderId", orderNo);
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
