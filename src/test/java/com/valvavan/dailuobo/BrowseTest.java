/*
 * Drives the category, product-list, product-detail and search screens under Robolectric against
 * the test backend. Most tests also add to the cart from these screens. signIn puts a server token
 * into the app's preferences and returns the server's cart array, which tests read and change
 * directly as the server state. The helpers work together: next turns the intent the app just
 * started into a running activity, rows strips header wrappers so counts cover only real rows, and
 * add taps a row's add button and then runs the looper and real time until the request's reply
 * reaches the screen.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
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
import com.valvavan.dailuobo.entity.FoodEntity;

/** Categories and product lists, the product detail, search; adding to the cart from each. */
public class BrowseTest extends AppTest {

	/** Signs the phone's user in as LoginActivity does; returns its cart. */
	static JsonArray signIn(String phone) {
		// The store hands out the user's token; writing it and the Logined flag where the app
		// reads them makes screens send signed-in requests.
		JsonObject u = backend.store.signIn(phone);
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.TOKEN, u.get("token").getAsString());
		ToolSharePerference.putBooleanData(RuntimeEnvironment.getApplication(), C.fileconfig, C.Logined, true);
		// The tests read this array and change it in place to stand for changes made elsewhere, as
		// doorListAndTheDailyLimitWhenAddingFromAList does.
		return backend.store.cart(u);
	}

	/** The rows of a list, without the headers and footers the screen added. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Without unwrapping, getCount would include the search screens' headers, e.g. 2 rows plus
		// 1 header would read 3.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Runs the main looper for ms of its clock (animations, delayed starts) and lets requests answer. */
	static void run(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The condition is already true, so this idles the main looper once, handing over replies
		// that arrived meanwhile.
		waitFor(() -> true);
	}

	/** Taps, as a user would, the add button of the list row at i as the list shows it, and waits for the fly-to-cart animation and its request. */
	static void add(ListView list, int i) throws Exception {
		// onScreen counts headers, so with one header add(list, 0) taps list position 1.
		tap(onScreen(list, i + list.getHeaderViewsCount()).findViewById(R.id.list_item_addshop));
		// First a second of looper clock for the animation, then 300 ms of real time for the
		// request to reach the server, then the reply is delivered.
		run(1000);
		Thread.sleep(300);
		run(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue, so a second call gets the next one; it must name the
		// expected class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup creates, starts and resumes the screen with the app's own intent and extras.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void menuTabShowsCategoriesThenAListThatAddsToTheCart() throws Exception {
		JsonArray cart = signIn("13900000401");
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.main_head_2_layout));
		ListView parents = (ListView) main.findViewById(R.id.menu_parent_list);
		final ListView children = (ListView) main.findViewById(R.id.menu_child_list);
		waitFor(() -> parents.getAdapter().getCount() == 3 && rows(children).getCount() == 2);
		// Peeking leaves the intent queued, so next can still take it.
		children.performItemClick(null, 2, 0);
		Intent shown = shadowOf(main).peekNextStartedActivity();
		assertEquals("12", shown.getStringExtra("ID"));
		assertEquals("4", shown.getStringExtra("typeID"));
		final FoodListViewActivity list = next(main, FoodListViewActivity.class);
		final ListView foods = (ListView) list.findViewById(R.id.foodlistview_list);
		waitFor(() -> rows(foods).getCount() == 2);
		assertEquals("根茎", text(list, R.id.top_title));
		// The list asks for one page and gets the last one, so its footer says there is no more.
		assertEquals("没有更多了", text(list, R.id.load_more)); // its one page is the last
		View sold = rows(foods).getView(0, null, foods);
		assertEquals("土豆", ((TextView) sold.findViewById(R.id.list_item_title)).getText().toString());
		// Row 0 is sold out: it shows the sold-out mark and hides its add button.
		assertEquals(View.VISIBLE, sold.findViewById(R.id.list_item_nofood).getVisibility());
		assertEquals(View.GONE, sold.findViewById(R.id.list_item_addshop).getVisibility());
		add(foods, 1);
		waitFor(() -> text(list, R.id.foodlistview_car_num).equals("1"));
		// The server's cart row records the product, its spec, one portion and type "1".
		assertEquals("{\"productId\":\"504\",\"specId\":\"5041\",\"num\":1,\"type\":\"1\"}", cart.get(0).toString());
		// a second portion: the badge counts portions, and so does the list opened again
		add(foods, 1);
		waitFor(() -> text(list, R.id.foodlistview_car_num).equals("2"));
		// A list opened anew gets the cart count back from the server.
		FoodListViewActivity again = category("12", 2);
		waitFor(() -> text(again, R.id.foodlistview_car_num).equals("2"));
	}

	/** A list of a category, as MenuFragment opens it. */
	static FoodListViewActivity category(String id, int count) throws Exception {
		return list("4", id, count);
	}

	/** A product list of a banner ("1"), menu tag ("2"), headline ("3"), category ("4") or home section ("5"). */
	static FoodListViewActivity list(String typeID, String id, int count) throws Exception {
		// The "type" extra only gives a title; typeID chooses which kind of list the screen
		// requests.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodListViewActivity.class);
		i.putExtra("type", "列表").putExtra("typeID", typeID).putExtra("ID", id);
		FoodListViewActivity list = Robolectric.buildActivity(FoodListViewActivity.class, i).setup().get();
		final ListView foods = (ListView) list.findViewById(R.id.foodlistview_list);
		waitFor(() -> rows(foods).getCount() == count);
		return list;
	}

	@Test
	public void bannersTagsHeadlinesAndSectionsListTheirProducts() throws Exception {
		list("1", "2", 3);
		list("2", "2", 2);
		list("3", "2", 3);
		list("5", "1", 4);
		// An id with no products: the list gets 0 rows and is hidden.
		final FoodListViewActivity none = list("3", "9", 0);
		waitFor(() -> none.findViewById(R.id.foodlistview_list).getVisibility() == View.GONE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodListActivity.class);
		i.putExtra("type", "叶菜").putExtra("typeID", "4").putExtra("ID", "11");
		final FoodListActivity grid = Robolectric.buildActivity(FoodListActivity.class, i).setup().get();
		waitFor(() -> ((GridView) grid.findViewById(R.id.foodlist_grid)).getAdapter().getCount() == 2);
	}

	@Test
	public void doorListAndTheDailyLimitWhenAddingFromAList() throws Exception {
		// No sign-in happens before the first add in this test, so tapping add on the door list
		// starts LoginActivity.
		ToolSharePerference.putStringData(RuntimeEnvironment.getApplication(), C.fileconfig, C.ShopID, "1001");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DoorFoodListActivity.class);
		i.putExtra("type", "门店快送").putExtra("typeID", "2").putExtra("ID", "5").putExtra("url", backend.base + "img/door-320x96.png");
		final DoorFoodListActivity door = Robolectric.buildActivity(DoorFoodListActivity.class, i).setup().get();
		final ListView doorFoods = (ListView) door.findViewById(R.id.doorfoodlist_list);
		waitFor(() -> rows(doorFoods).getCount() == 3 && text(door, R.id.doorlist_top_tip).equals("门店快送：每日08:00-21:00送货上门，满额免配送费。"));
		// Row 1 of the door list hides its add button.
		assertEquals(View.GONE, rows(doorFoods).getView(1, null, doorFoods).findViewById(R.id.list_item_addshop).getVisibility());
		add(doorFoods, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(door).getNextStartedActivity().getComponent().getClassName());

		JsonArray cart = signIn("13900000402");
		final FoodListViewActivity list = category("11", 2);
		final ListView foods = (ListView) list.findViewById(R.id.foodlistview_list);
		assertEquals("限购2份", ((TextView) rows(foods).getView(1, null, foods).findViewById(R.id.list_item_limit)).getText().toString());
		add(foods, 1);
		waitFor(() -> text(list, R.id.foodlistview_car_num).equals("1"));
		// Meanwhile the detail screen took the count to the limit: the server refuses one more.
		cart.get(0).getAsJsonObject().addProperty("num", 2);
		add(foods, 1);
		// The refused add leaves the badge at 1 and the server's row at 2.
		assertEquals("1", text(list, R.id.foodlistview_car_num));
		assertEquals(2, cart.get(0).getAsJsonObject().get("num").getAsInt());
		// Back from the detail screen the list asks for the limited rows' counts and stops at the limit.
		foods.performItemClick(null, 2, 0);
		// Sends back result 1 for the detail screen the list started, which makes it ask again for
		// its limited rows' counts.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 1, new Intent());
		waitFor(() -> ((FoodEntity) rows(foods).getItem(1)).getProdCartNum() == 2);
		add(foods, 1);
		// Now the list itself knows the count is 2 and refuses with a toast, without asking the
		// server.
		assertEquals("对不起，该商品今日限购2份，您已购买2份，请重新选择！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheProductAndChangesItsCountInTheCart() throws Exception {
		JsonArray cart = signIn("13900000403");
		FoodListViewActivity list = category("11", 2);
		((ListView) list.findViewById(R.id.foodlistview_list)).performItemClick(null, 1, 0);
		final FoodDetialActivity d = next(list, FoodDetialActivity.class);
		waitFor(() -> text(d, R.id.main_food_name).equals("上海青"));
		assertEquals("￥3.50", text(d, R.id.main_food_price1));
		assertEquals("折合￥3.50/斤", text(d, R.id.main_food_price2));
		assertEquals("每份：1份", text(d, R.id.main_food_unit1));
		assertEquals(2, ((ViewPager) d.findViewById(R.id.main_food_viewpage)).getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.main_food_door_layout).getVisibility());
		tap(d.findViewById(R.id.fooddetial_bottom_add));
		// The tap runs the add animation, then the reply sets the bottom count.
		run(1000);
		waitFor(() -> text(d, R.id.fooddetial_bottom_txt).equals("1"));
		// Real time between taps, as a user would leave.
		Thread.sleep(900);
		tap(d.findViewById(R.id.fooddetial_bottom_add));
		run(1000);
		waitFor(() -> text(d, R.id.fooddetial_bottom_txt).equals("2"));
		Thread.sleep(900);
		// The edit button takes one portion away; the server's row and both counters then read 1.
		tap(d.findViewById(R.id.fooddetial_bottom_edit));
		waitFor(() -> text(d, R.id.fooddetial_bottom_txt).equals("1"));
		assertEquals(1, cart.get(0).getAsJsonObject().get("num").getAsInt());
		assertEquals("1", text(d, R.id.fooddetial_bottom_num));

		tap(d.findViewById(R.id.main_head_2_layout));
		final ListView details = (ListView) d.findViewById(R.id.fooddetial_list);
		waitFor(() -> details.getAdapter().getCount() == 2);
		tap(d.findViewById(R.id.main_top_share));
		// The share dialog opens and the share text saved in preferences joins the product line
		// with the backend's share page.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("新鲜蔬菜，就近自提，" + backend.base + "page/share",
				ToolSharePerference.getStringData(d, C.fileconfig, C.ShareText));
		tap(d.findViewById(R.id.fooddetial_bottom_car_layout));
		Intent car = shadowOf(d).getNextStartedActivity();
		assertEquals(CarActivity.class.getName(), car.getComponent().getClassName());
		// The cart button opens CarActivity with flag 1.
		assertEquals(1, car.getIntExtra("flag", 0));

		Intent big = new Intent(d, ShowBigImageActivity.class).putExtra("image", backend.base + "img/p501d1.png");
		ShowBigImageActivity image = Robolectric.buildActivity(ShowBigImageActivity.class, big).setup().get();
		tap(image.findViewById(R.id.showbigimage_image));
		// Tapping the enlarged image closes its screen.
		assertTrue(image.isFinishing());
	}

	static FoodDetialActivity detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodDetialActivity.class);
		// index 1, the product id and status "1" as extras, the same set detailLeftBeforeItAnswers
		// sends.
		i.putExtra("index", 1).putExtra("foodID", id).putExtra("status", "1");
		return Robolectric.buildActivity(FoodDetialActivity.class, i).setup().get();
	}

	@Test
	public void detailLeftBeforeItAnswers() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FoodDetialActivity.class);
		leaveBeforeAnswer(FoodDetialActivity.class, i.putExtra("index", 1).putExtra("foodID", "501").putExtra("status", "1"),
				d -> tap(d.findViewById(R.id.main_head_2_layout)));
	}

	@Test
	public void detailOfASoldOutAnOffShelfAndAnUnknownProduct() throws Exception {
		// 503 is sold out, 506 is off the shelf and still shows its door section, and 999 is
		// unknown and gets the data-error toast.
		final FoodDetialActivity sold = detail("503");
		waitFor(() -> text(sold, R.id.fooddetial_bottom_no_data).equals("已售完"));
		assertEquals(View.GONE, sold.findViewById(R.id.fooddetial_bottom_op).getVisibility());
		assertEquals("已售完", text(sold, R.id.main_food_nofood));
		final FoodDetialActivity off = detail("506");
		waitFor(() -> text(off, R.id.fooddetial_bottom_no_data).equals("已下架"));
		assertEquals(View.VISIBLE, off.findViewById(R.id.main_food_door_layout).getVisibility());
		detail("999");
		waitFor(() -> "数据异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFromTheMenuTabFindsAProductAndAddsIt() throws Exception {
		JsonArray cart = signIn("13900000404");
		MainActivity main = HomeTest.startWithShop();
		tap(main.findViewById(R.id.main_head_2_layout));
		tap(main.findViewById(R.id.menu_top_layout));
		final SearchActivity search = next(main, SearchActivity.class);
		final GridView hot = (GridView) search.findViewById(R.id.gv_search_taggroup);
		// Both the hot-tag grid and the tag group show 5 tags.
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5);
		assertEquals(5, ((android.view.ViewGroup) search.findViewById(R.id.search_taggroup)).getChildCount());
		EditText edit = (EditText) search.findViewById(R.id.search_top_edit);
		edit.setText("苹果");
		// Enter stores the keyword in Temp_Value at once; the result screen only starts after
		// run(600) advances the clock.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("苹果", ToolSharePerference.getStringData(search, C.fileconfig, C.Temp_Value));
		run(600);
		final SearchResultActivity result = next(search, SearchResultActivity.class);
		final ListView found = (ListView) result.findViewById(R.id.searchresult_list);
		waitFor(() -> rows(found).getCount() == 1);
		// One match comes with one header; the cart row gets type "2", unlike the "1" the lists
		// above send.
		assertEquals(1, found.getHeaderViewsCount());
		add(found, 0);
		waitFor(() -> text(result, R.id.searchresult_car_num).equals("1"));
		assertEquals("2", cart.get(0).getAsJsonObject().get("type").getAsString());
	}

	@Test
	public void searchHistoryNoMatchAndEmptyKeyword() throws Exception {
		com.valvavan.dailuobo.util.ToolUtil.saveOrder(RuntimeEnvironment.getApplication(), "苹果");
		com.valvavan.dailuobo.util.ToolUtil.saveOrder(RuntimeEnvironment.getApplication(), "橙子");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) search.findViewById(R.id.search_list);
		// The keyword saved last comes first.
		assertEquals("橙子", ((TextView) rows(history).getView(0, null, history).findViewById(R.id.list_item_title)).getText());
		// The footer tap clears the stored keyword and hides the history section.
		tap(search.findViewById(R.id.list_bottom_tx));
		assertEquals("", ToolSharePerference.getStringData(search, C.fileconfig, C.Temp_Value));
		assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
		EditText edit = (EditText) search.findViewById(R.id.search_top_edit);
		// Spaces alone count as empty and only raise a toast.
		edit.setText("  ");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入要搜索的小菜园商品", ShadowToast.getTextOfLatestToast());

		Intent i = new Intent(search, SearchResultActivity.class).putExtra("key", "榴莲");
		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		final ListView list = (ListView) none.findViewById(R.id.searchresult_list);
		// A keyword with no match fills the list with 6 rows under 2 headers; searching again with
		// a match gives 1 row under 1 header.
		waitFor(() -> rows(list).getCount() == 6);
		assertEquals(2, list.getHeaderViewsCount());
		EditText again = (EditText) none.findViewById(R.id.searchresult_top_edit);
		again.setText("橙");
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(1, list.getHeaderViewsCount());
		tap(none.findViewById(R.id.searchresult_top_cancel));
		assertTrue(none.isFinishing());
		// Cancel closes the result screen with result code 1.
		assertEquals(1, shadowOf(none).getResultCode());
	}
}
