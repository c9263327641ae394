package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class CartTest extends AppTest {

	/** Signs the phone's user in on the server and in the app, with these cart rows (specId, num, type). */
	static JsonObject signIn(String phone, Object... rows) {
		JsonObject user = backend.store.signIn(phone);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, user.get("token").getAsString());
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		JsonArray cart = backend.store.cart(user);
		for (int i = 0; i < rows.length; i += 3) {
			JsonObject r = new JsonObject();
			r.addProperty("productId", ((String) rows[i]).substring(0, 3));
			r.addProperty("specId", (String) rows[i]);
			r.addProperty("num", (Integer) rows[i + 1]);
			r.addProperty("type", (String) rows[i + 2]);
			cart.add(r);
		}
		return user;
	}

	/** Starts the app and opens the cart tab; waits until the list shows n rows. */
	static MainActivity openCart(int n) throws Exception {
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.main_head_3_layout));
		final ListView list = (ListView) main.findViewById(R.id.car_list);
		waitFor(() -> list.getAdapter().getCount() == n && list.getChildCount() == n);
		return main;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void cartShowsBothSidesChangesCountsAndDeletes() throws Exception {
		JsonObject user = signIn("13900000701", "5011", 2, "1", "5031", 1, "1", "5051", 1, "2");
		MainActivity main = openCart(2);
		ListView list = (ListView) main.findViewById(R.id.car_list);
		assertEquals("合计：￥9.80", text(main, R.id.car_money));
		// 土豆 is sold out: the cart tab asks at once to remove it; 确定 removes every unavailable row.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_photo));
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1 && backend.store.cart(user).size() == 2);
		assertEquals("去结算(2)", text(main, R.id.car_sum));

		tap(list.getChildAt(0).findViewById(R.id.list_item_add));
		waitFor(() -> text(main, R.id.car_sum).equals("去结算(3)"));
		assertEquals("合计：￥10.50", text(main, R.id.car_money));
		assertEquals(3, backend.store.cart(user).get(0).getAsJsonObject().get("num").getAsInt());

		tap(main.findViewById(R.id.car_head_2_layout));
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1 && text(main, R.id.car_sum).equals("去结算(1)"));
		tap(list.getChildAt(0).findViewById(R.id.list_item_delete));
		shadowOf(Looper.getMainLooper()).idle();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_cancel));
		// the emptied side shows the empty cart page (购物车空啦 / 去逛逛) in place of the list
		waitFor(() -> main.findViewById(R.id.car_nodata_layout).isShown() && backend.store.cart(user).size() == 1);
		assertFalse(list.isShown());
		assertEquals("3", text(main, R.id.car_head_1_num));
		assertEquals(View.GONE, main.findViewById(R.id.car_head_2_num).getVisibility());
	}

	@Test
	public void aCheckoutThatGotNoAnswerCanBeTappedAgain() throws Exception {
		signIn("13900000702", "5011", 1, "1");
		MainActivity main = openCart(1);
		String url = noServer();
		// past the app's 800 ms guard against double taps, which a tap an earlier test made can still hold
		Thread.sleep(850);
		final long tapped = System.currentTimeMillis();
		try {
			int toasts = ShadowToast.shownToastCount();
			tap(main.findViewById(R.id.car_sum));
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			C.Url = url;
		}
		// the user taps again once the toast is read, past the app's 800 ms guard against double taps
		waitFor(() -> System.currentTimeMillis() - tapped > 800);
		tap(main.findViewById(R.id.car_sum));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(OrderDetialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
