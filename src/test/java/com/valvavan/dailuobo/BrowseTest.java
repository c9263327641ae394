package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

/** Jobs 4, 5 and 6: categories and product lists, the product detail, search; adding to the cart from each. */
public class BrowseTest extends AppTest {

	/** Signs the phone's user in as LoginActivity does; returns its cart. */
	static JsonArray signIn(String phone) {
		JsonObject u = backend.store.signIn(phone);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, u.get("token").getAsString());
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		return backend.store.cart(u);
	}

	/** The rows of a list, without the headers and footers the screen added. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Runs the main looper for ms of its clock (animations, delayed starts) and lets requests answer. */
	static void run(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		waitFor(() -> true);
	}

	/** Taps the add button of the list row at i and waits for the fly-to-cart animation and its request. */
	static void add(ListView list, int i) throws Exception {
		rows(list).getView(i, null, list).findViewById(R.id.list_item_addshop).performClick();
		run(1000);
		Thread.sleep(300);
		run(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void menuTabShowsCategoriesThenAListThatAddsToTheCart() throws Exception {
		JsonArray cart = signIn("13900000401");
		MainActivity main = HomeTest.startWithShop();
		main.findViewById(R.id.main_head_2_layout).performClick();
		ListView parents = (ListView) main.findViewById(R.id.menu_parent_list);
		final ListView children = (ListView) main.findViewById(R.id.menu_child_list);
		waitFor(() -> parents.getAdapter().getCount() == 3 && rows(children).getCount() == 2);
		children.performItemClick(null, 2, 0);
		Intent shown = shadowOf(main).peekNextStartedActivity();
		assertEquals("12", shown.getStringExtra("ID"));
		assertEquals("4", shown.getStringExtra("typeID"));
		FoodListViewActivity list = next(main, FoodListViewActivity.class);
		final ListView foods = (ListView) list.findViewById(R.id.foodlistview_list);
		waitFor(() -> rows(foods).getCount() == 2);
		assertEquals("根茎", text(list, R.id.top_title));
		View sold = rows(foods).getView(0, null, foods);
		assertEquals("土豆", ((TextView) sold.findViewById(R.id.list_item_title)).getText().toString());
		assertEquals(View.VISIBLE, sold.findViewById(R.id.list_item_nofood).getVisibility());
		assertEquals(View.GONE, sold.findViewById(R.id.list_item_addshop).getVisibility());
		add(foods, 1);
		assertEquals("1", text(list, R.id.foodlistview_car_num));
		assertEquals("{\"productId\":\"504\",\"specId\":\"5041\",\"num\":1,\"type\":\"1\"}", cart.get(0).toString());
	}
}
