/*
 * Tests the coupon centre, the user's coupon tabs and the coupon picker of an order against the
 * test server's store. signIn creates a user on the server and writes the token, login flag and
 * phone to preferences the way a login would, so the screens then act as that user. The centre
 * offers four coupons, which centre waits for; claim taps one, and the tests read the server's
 * coupons array to see what was granted. Some tests edit that array directly, to mark a coupon
 * used or expired, or switch the stored token to act as a different user.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class CouponTest extends AppTest {

	/** Signs the phone's user in on the server and keeps its token as the app does after a login. */
	static JsonObject signIn(String phone) {
		// The server's store creates or finds the user for this phone and hands back the record
		// holding its token.
		JsonObject u = backend.store.signIn(phone);
		// Each screen reads the token from these preferences when it calls the server, so any
		// later request is made as this user.
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, u.get("token").getAsString());
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.MOB_NUM, phone);
		return u;
	}

	/** Row i (not counting the list's header) as the adapter draws it. */
	static View row(ListView list, int i) {
		// A fresh row view from the adapter (no view to recycle), at the position after the header
		// views.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static int rows(ListView list) {
		// Counts data rows only: 0 while no adapter is set, else the adapter count less the header
		// and footer views.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static PickUpCouponActivity centre() throws Exception {
		PickUpCouponActivity a = Robolectric.buildActivity(PickUpCouponActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pickupcoupon_list);
		// The centre's list is only usable once all four offers have come from the server.
		waitFor(() -> rows(list) == 4);
		return a;
	}

	/** Taps the claim label of the centre's row i. */
	static void claim(PickUpCouponActivity a, int i) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.pickupcoupon_list);
		// onScreen takes a list position, which counts the header views, so they are added to the
		// data index.
		tap(onScreen(list, i + list.getHeaderViewsCount()).findViewById(R.id.list_item_type));
	}

	@Test
	public void couponCentreFromTheHomeMenuClaimsACouponThatMyCouponsThenLists() throws Exception {
		final JsonObject user = signIn("13900000131");
		MainActivity main = HomeTest.startWithShop();
		final GridView menu = (GridView) main.findViewById(R.id.main_buyfood_grid);
		waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 5);
		// Item 3 of the home menu grid opens the coupon centre.
		menu.performItemClick(null, 3, 3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PickUpCouponActivity.class.getName(), next.getComponent().getClassName());

		PickUpCouponActivity a = centre();
		ListView list = (ListView) a.findViewById(R.id.pickupcoupon_list);
		// grouped by expiry date, soonest first: the 7-day offer, the 15-day one, then the two 30-day ones
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_top_layout).getVisibility());
		// Rows 0 and 2 each open a new date group and show the group's top bar; row 3 shares row
		// 2's date, so its bar is hidden.
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.list_item_top_layout).getVisibility());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.list_item_top_layout).getVisibility());
		assertEquals("满30元可用", text(row(list, 2), R.id.list_item_desc));
		assertEquals("点击领取", text(row(list, 2), R.id.list_item_type));
		// Row 2 is the offer needing 30 yuan; once claimed its label turns to the claimed text and
		// the user's first coupon has id 301.
		claim(a, 2);
		waitFor(() -> "已领取".equals(text(row(list, 2), R.id.list_item_type)));
		assertEquals("301", user.getAsJsonArray("coupons").get(0).getAsJsonObject().get("couponId").getAsString());

		// The top-right button opens the page on how coupons are used.
		tap(a.findViewById(R.id.top_right_layout));
		assertEquals(CouponUseInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// a new visit shows it claimed: it can be claimed only once
		assertEquals("已领取", text(row((ListView) centre().findViewById(R.id.pickupcoupon_list), 2), R.id.list_item_type));

		main.findViewById(R.id.me_coupon_layout).performClick();
		// The intent started by the me tab's coupon entry builds the coupon screen, so any extras
		// it carries are used.
		MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView usable = (ListView) mine.findViewById(R.id.coupon_list);
		waitFor(() -> rows(usable) == 1);
		assertEquals("5", text(row(usable, 0), R.id.list_item_money));
		assertEquals("满30元可用", text(row(usable, 0), R.id.list_item_desc));
		// none used yet: the used tab shows its no-data text
		final View used = ((FragmentPagerAdapter) ((ViewPager) mine.findViewById(R.id.pager)).getAdapter()).getItem(1).getView();
		// The used tab's fragment loads its list separately, so the test waits for its no-data
		// view.
		waitFor(() -> used.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals("无已使用优惠券", text(used, R.id.nodata_layout_txt));
	}

	@Test
	public void myCouponsLeftBeforeItsListsAnswer() throws Exception {
		signIn("13900000136");
		leaveBeforeAnswer(MyCouponActivity.class, null, mine -> { });
	}

	@Test
	public void myCouponsSortsUsedAndExpiredCouponsIntoTheirTabs() throws Exception {
		JsonObject user = signIn("13900000132");
		PickUpCouponActivity a = centre();
		// Each claim is waited for on the server before the next, so the coupons array holds them
		// in claim order.
		claim(a, 0);
		waitFor(() -> user.has("coupons") && user.getAsJsonArray("coupons").size() == 1);
		claim(a, 2);
		waitFor(() -> user.getAsJsonArray("coupons").size() == 2);
		claim(a, 3);
		waitFor(() -> user.getAsJsonArray("coupons").size() == 3);
		// confirmOrder marks a coupon used; time runs another past its date
		user.getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("status", "2");
		// Coupon 1 (the 5-yuan one from row 2) is marked used, coupon 2 (from row 3) gets a past
		// expiry date, and coupon 0 stays usable.
		user.getAsJsonArray("coupons").get(2).getAsJsonObject().addProperty("expireDate", "2020-01-01");

		MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		ViewPager pager = (ViewPager) mine.findViewById(R.id.pager);
		String[] values = { "3", "5", "10" };
		// Tab 0 must list the usable 3-yuan coupon, tab 1 the used 5-yuan one and tab 2 the
		// expired 10-yuan one, one row each.
		for (int tab = 0; tab < 3; tab++) {
			pager.setCurrentItem(tab);
			// Runs the main thread's pending work so the selected tab's fragment has its view
			// before the list is looked up.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.coupon_list);
			waitFor(() -> rows(list) == 1);
			assertEquals(values[tab], text(row(list, 0), R.id.list_item_money));
		}
	}

	@Test
	public void anOrderOffersOnlyTheCouponsItsMoneyReaches() throws Exception {
		JsonObject user = signIn("13900000133");
		PickUpCouponActivity a = centre();
		claim(a, 0);
		waitFor(() -> user.has("coupons") && user.getAsJsonArray("coupons").size() == 1);
		claim(a, 2);
		waitFor(() -> user.getAsJsonArray("coupons").size() == 2);

		// The picker is given an order of 20 yuan and an empty couponID.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectCouponActivity.class).putExtra("money", "20.0").putExtra("couponID", "");
		SelectCouponActivity pick = Robolectric.buildActivity(SelectCouponActivity.class, in).setup().get();
		final ListView list = (ListView) pick.findViewById(R.id.selectcoupon_list);
		waitFor(() -> rows(list) == 2);
		// 满30元可用 is below the order's 20 yuan: tapping it does nothing
		list.performItemClick(null, 2, 2);
		assertEquals(false, pick.isFinishing());
		// Position 1 is the 3-yuan coupon, which a 20-yuan order reaches, so the picker closes
		// with result code 1 and that coupon's id and value.
		list.performItemClick(null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals("303", shadowOf(pick).getResultIntent().getStringExtra("id"));
		assertEquals("3", shadowOf(pick).getResultIntent().getStringExtra("value"));
	}

	@Test
	public void claimingNeedsALoginAndALastCouponGoesToWhoeverTakesItFirst() throws Exception {
		// An empty token means no user is signed in, so claiming opens the login screen instead.
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, "");
		PickUpCouponActivity out = centre();
		claim(out, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// the limited 20-yuan coupon (one in all): two users see it, the second to tap is refused
		JsonObject late = signIn("13900000134");
		// This centre is opened for the late user before anyone claims, so its row still offers
		// the coupon when tapped.
		PickUpCouponActivity slow = centre();
		JsonObject first = signIn("13900000135");
		claim(centre(), 1);
		waitFor(() -> first.has("coupons"));
		// Putting back the late user's token makes the tap on the stale centre come from that
		// user.
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, late.get("token").getAsString());
		claim(slow, 1);
		waitFor(() -> "优惠券已被抢完".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, late.getAsJsonArray("coupons").size());
		// A new visit labels the coupon as all claimed for everyone.
		assertEquals("抢完啦", text(row((ListView) centre().findViewById(R.id.pickupcoupon_list), 1), R.id.list_item_type));
	}
}
