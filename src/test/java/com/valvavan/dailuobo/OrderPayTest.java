/*
 * Drives checkout and payment through the app's screens against the test server, then checks the
 * orders the server stored. Each test signs in with a cart, opens the order screen from the cart
 * tab, fills the time, address and coupon rows by running each picker and handing its result back,
 * then taps pay. Placing the order happens on that tap, before the cashier shows; Alipay and
 * WeChat answers come from static fields on their SDK classes, which each test resets in a finally
 * block. Helpers read the server's JSON under its lock and append records straight into a user's
 * JSON.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;
import com.valvavan.dailuobo.wxapi.WXPayEntryActivity;

public class OrderPayTest extends AppTest {

	/** The activity that from started next, once its request has answered. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Waits for the app's asynchronous request to start the next screen, so this works both
		// for screens opened at once and for those opened only after the server answers.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is consumed and rebuilt as a real activity, so its extras reach
		// onCreate as the app sent them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** From the cart tab, 去结算 opens the order screen. */
	static <T extends Activity> T checkout(MainActivity main, Class<T> type) throws Exception {
		Thread.sleep(850);
		tap(main.findViewById(R.id.car_sum));
		return next(main, type);
	}

	/** Opens the picker by tapping the row, taps list item pos in it, and hands its result back. */
	static void pick(Activity order, int row, Class<? extends Activity> type, int list, int pos) throws Exception {
		tap(order.findViewById(row));
		// The request must be peeked before next consumes it, because receiveResult needs that
		// same intent to deliver the result to onActivityResult.
		Intent request = shadowOf(order).peekNextStartedActivity();
		Activity picker = next(order, type);
		ListView lv = (ListView) picker.findViewById(list);
		waitFor(() -> lv.getAdapter().getCount() > pos && lv.getAdapter().getItem(pos) != null);
		shadowOf(lv).performItemClick(pos);
		// Lets tasks the picker posted on its click run, so it can set its result and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> picker.isFinishing());
		shadowOf(order).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void pay(Activity order) throws Exception {
		Thread.sleep(850);
		tap(order.findViewById(R.id.orderdetial_opration));
	}

	/**
	 * Throws IndexOutOfBoundsException when the user has no orders; callers use it only after the
	 * app has placed one.
	 */
	static JsonObject lastOrder(JsonObject user) {
		JsonArray all = backend.store.orders(user);
		return all.get(all.size() - 1).getAsJsonObject();
	}

	/** A text field down the path of keys, "" while absent; read under the server's lock. */
	static String at(JsonObject o, String... keys) {
		synchronized (backend) {
			// Walks every key but the last as nested objects; a missing level makes o null and
			// ends the walk. For example at(placed, "payment", "tradeStatus") gives "" until the
			// app reports a payment result.
			for (int i = 0; i < keys.length - 1 && o != null; i++) {
				o = o.getAsJsonObject(keys[i]);
			}
			return o == null || !o.has(keys[keys.length - 1]) ? "" : o.get(keys[keys.length - 1]).getAsString();
		}
	}

	/**
	 * Creates the array under key on first use, so records of a kind can be added one at a time.
	 */
	static void add(JsonObject user, String key, String json) {
		if (!user.has(key)) {
			user.add(key, new JsonArray());
		}
		// JsonParser parses leniently, which is why callers can write single-quoted values and
		// unquoted keys.
		user.getAsJsonArray(key).add(new JsonParser().parse(json));
	}

	@Test
	public void pickupOrderTakesASlotAndIsPaidByAlipay() throws Exception {
		JsonObject user = CartTest.signIn("13900000901", "5011", 2, "1", "5041", 1, "1");
		OrderDetialActivity order = checkout(CartTest.openCart(2), OrderDetialActivity.class);
		// The pickup order shows ￥10.00 as its prepayment for the two cart lines signed in above.
		assertEquals("预付款：￥10.00", ((TextView) order.findViewById(R.id.orderdetial_money)).getText().toString());
		// Tapping pay with no pickup slot chosen is refused by a toast and places no order.
		tap(order.findViewById(R.id.orderdetial_opration));
		assertEquals("请选择取货时间段", ShadowToast.getTextOfLatestToast());
		pick(order, R.id.orderdetial_time_layout, SelectTimeActivity.class, R.id.selecttime_list, 0);
		pay(order);
		SurePayActivity cashier = next(order, SurePayActivity.class);
		// The order exists as soon as the cashier opens: status "1", the slot picked from row 0,
		// and the server cart emptied.
		JsonObject placed = lastOrder(user);
		assertEquals("1", placed.get("status").getAsString());
		assertEquals("08:00-10:00", placed.get("pickupTime").getAsString());
		assertEquals(0, backend.store.cart(user).size());
		// Back asks first; 继续支付 stays at the cashier.
		cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cashier.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_ok));
		assertFalse(cashier.isFinishing());

		// The Alipay stand-in answers unpaid: the order stays unpaid.
		Thread.sleep(850);
		tap(cashier.findViewById(R.id.surepay_zhi_layout));
		// The toast is checked only after the payment record shows 6001, because the result
		// reaches the server asynchronously.
		waitFor(() -> at(placed, "payment", "tradeStatus").equals("6001"));
		assertEquals("支付失败，稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("1", placed.get("status").getAsString());
		try {
			// A 9000 answer from the next PayTask marks the order "2" and opens the result screen
			// with the slot appended to its date line.
			PayTask.nextResultStatus = "9000";
			Thread.sleep(850);
			tap(cashier.findViewById(R.id.surepay_zhi_layout));
			PayResultActivity result = next(cashier, PayResultActivity.class);
			assertEquals("2", placed.get("status").getAsString());
			assertEquals("10.00", placed.get("actualMoney").getAsString());
			assertEquals("￥10.00", ((TextView) result.findViewById(R.id.payresult_money)).getText().toString());
			assertTrue(((TextView) result.findViewById(R.id.payresult_date)).getText().toString().endsWith("\n08:00-10:00"));
			// Its share button fetches the share text and opens the share board.
			tap(result.findViewById(R.id.top_right_layout));
			waitFor(() -> !ToolSharePerference.getStringData(result, C.fileconfig, C.ShareText).isEmpty());
			// The share text is fetched from the server and stored in the app's preferences before
			// the share board opens.
			assertEquals("新鲜蔬菜，就近自提，" + backend.base + "page/share", ToolSharePerference.getStringData(result, C.fileconfig, C.ShareText));
			assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		} finally {
			// Restores the default answer so later tests start with unpaid results.
			PayTask.nextResultStatus = "6001";
		}
	}

	@Test
	public void doorOrderWithAddressAndCouponIsPaidByWeChat() throws Exception {
		JsonObject user = CartTest.signIn("13900000902", "5051", 2, "2");
		// The default address is listed first and is what the order screen shows before any pick.
		add(user, "addresses", "{doorId:'d1',doorName:'张三',doorPhone:'13900000902',areaId:'41',areaName:'金陵小区',doorAddress:'3栋201',"
				+ "shopId:'1001',storeName:'鼓楼店',cityName:'南京',isDefault:'1'}");
		add(user, "addresses", "{doorId:'d2',doorName:'李四',doorPhone:'13900000912',areaId:'42',areaName:'鼓楼花园',doorAddress:'5栋101',"
				+ "shopId:'1001',storeName:'鼓楼店',cityName:'南京',isDefault:'0'}");
		add(user, "coupons", "{couponId:'c1',couponValue:'5',couponDesc:'满20减5',couponDate:'2026-01-01',expireDate:'2099-12-31',minMoney:'20',status:'1'}");
		add(user, "coupons", "{couponId:'c2',couponValue:'10',couponDesc:'满50减10',couponDate:'2026-01-01',expireDate:'2099-12-31',minMoney:'50',status:'1'}");
		DoorOrderDetailActivity order = checkout(CartTest.openCart(1), DoorOrderDetailActivity.class);
		assertEquals("张三 13900000902", ((TextView) order.findViewById(R.id.orderdetial_address_name)).getText().toString());
		// The ￥24.80 total reaches the 20 minimum of the first coupon but not the 50 of the
		// second.
		assertEquals("预付款：￥24.80", ((TextView) order.findViewById(R.id.orderdetial_money)).getText().toString());
		pick(order, R.id.orderdetial_address_layout, SelectAddressActivity.class, R.id.selectaddress_list, 1);
		assertEquals("李四 13900000912", ((TextView) order.findViewById(R.id.orderdetial_address_name)).getText().toString());
		pick(order, R.id.orderdetial_time_layout, SelectTimeActivity.class, R.id.selecttime_list, 1);
		// Row 1 of the coupon list (after its header) is the usable 满20减5; 满50减10 cannot be picked.
		pick(order, R.id.orderdetial_coupon_layout, SelectCouponActivity.class, R.id.selectcoupon_list, 1);
		// Taking the 5 coupon lowers the prepayment from 24.80 to 19.80.
		assertEquals("预付款：￥19.80", ((TextView) order.findViewById(R.id.orderdetial_money)).getText().toString());
		pay(order);
		SurePayActivity cashier = next(order, SurePayActivity.class);
		JsonObject placed = lastOrder(user);
		assertEquals("19.80", placed.get("actualPrice").getAsString());
		assertEquals("5栋101", placed.get("doorAddress").getAsString());
		// Placing the order marks the coupon used (status "2") on the server.
		assertEquals("2", user.getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsString());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering the WeChat package makes the app treat WeChat as installed and start its pay
		// flow.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		Thread.sleep(850);
		tap(cashier.findViewById(R.id.surepay_wei_layout));
		next(cashier, WXPayEntryActivity.class);
		// The default error code -2 gives the cancel toast and a -2 payment record; the order
		// stays "1".
		assertEquals("您取消了交易！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> at(placed, "payment", "tradeStatus").equals("-2"));
		assertEquals("1", placed.get("status").getAsString());
		// WeChat answers again once the app has let go of the order: the screen closes
		Bundle late = new Bundle();
		new PayResp().toBundle(late);
		// A PayResp bundle arriving after the order is settled makes the entry screen finish at
		// once.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(late)).setup().get().isFinishing());
		try {
			WXAPIFactory.nextPayErrCode = 0;
			// paid, but the app's query for the payment gets no answer: the screen closes and the order stays unpaid
			Thread.sleep(850);
			tap(cashier.findViewById(R.id.surepay_wei_layout));
			waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
			// noServer returns the previous C.Url, which the finally restores so the last payment
			// can reach the server.
			String url = noServer();
			try {
				WXPayEntryActivity lost = next(cashier, WXPayEntryActivity.class);
				waitFor(lost::isFinishing);
			} finally {
				C.Url = url;
			}
			assertEquals("1", placed.get("status").getAsString());
			Thread.sleep(850);
			tap(cashier.findViewById(R.id.surepay_wei_layout));
			WXPayEntryActivity wx = next(cashier, WXPayEntryActivity.class);
			PayResultActivity result = next(wx, PayResultActivity.class);
			assertEquals("2", placed.get("status").getAsString());
			// A WeChat payment is stored as payMethod "2".
			assertEquals("2", placed.get("payMethod").getAsString());
			assertEquals("￥19.80", ((TextView) result.findViewById(R.id.payresult_money)).getText().toString());
		} finally {
			// Puts back the cancel code that other tests expect.
			WXAPIFactory.nextPayErrCode = -2;
		}
	}

	@Test
	public void fullSlotIsRefusedAndAFreeOrderSkipsTheCashier() throws Exception {
		JsonObject user = CartTest.signIn("13900000903", "5011", 1, "1");
		add(user, "coupons", "{couponId:'c3',couponValue:'5',couponDesc:'无门槛5元',couponDate:'2026-01-01',expireDate:'2099-12-31',minMoney:'0',status:'1'}");
		MainActivity main = CartTest.openCart(1);
		OrderDetialActivity order = checkout(main, OrderDetialActivity.class);
		// Row 2 of the slot list is 17:00-19:00.
		pick(order, R.id.orderdetial_time_layout, SelectTimeActivity.class, R.id.selecttime_list, 2);
		// Someone else takes the last place of 17:00-19:00 before this order is sent.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		// A paid pickup order of another user in that slot for tomorrow fills it on the server.
		add(backend.store.signIn("13900000904"), "orders", "{orderNo:'x1',orderType:'1',status:'2',pickupId:'13',pickupDate:'" + tomorrow + "'}");
		pay(order);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_msg) != null);
		assertEquals("17:00-19:00预约已满，请选择其他时间", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_msg)).getText().toString());
		// The refused order leaves no order stored for this user.
		assertEquals(0, backend.store.orders(user).size());

		order = checkout(main, OrderDetialActivity.class);
		tap(order.findViewById(R.id.orderdetial_time_layout));
		SelectTimeActivity time = next(order, SelectTimeActivity.class);
		ListView slots = (ListView) time.findViewById(R.id.selecttime_list);
		// Waits for all three slots so row 2 can be rendered with its full mark.
		waitFor(() -> slots.getAdapter().getCount() == 3);
		assertEquals("17:00-19:00(预约满，请选择其他时间)",
				((TextView) slots.getAdapter().getView(2, null, slots).findViewById(R.id.list_item_title)).getText().toString());
		shadowOf(slots).performItemClick(2);
		// Tapping the full slot does not close the picker, so no full slot can be chosen.
		assertFalse(time.isFinishing());
		pick(order, R.id.orderdetial_time_layout, SelectTimeActivity.class, R.id.selecttime_list, 1);
		// Row 1 is the coupon with minimum 0; it brings the money to ￥0.00.
		pick(order, R.id.orderdetial_coupon_layout, SelectCouponActivity.class, R.id.selectcoupon_list, 1);
		pay(order);
		// With nothing to pay the order is settled at once and the result screen opens straight
		// from the order screen, skipping the cashier.
		PayResultActivity result = next(order, PayResultActivity.class);
		assertEquals("2", lastOrder(user).get("status").getAsString());
		assertEquals("￥0.00", ((TextView) result.findViewById(R.id.payresult_money)).getText().toString());
	}
}
