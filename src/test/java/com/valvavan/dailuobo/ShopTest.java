/*
 * Tests choosing a shop: locating the user, the city and shop-map pickers, saving the choice to
 * preferences and, when signed in, to the server, and the shop detail with its map. The tests set
 * the location through two system properties; place sets them and the @After method clears them,
 * so a test that never calls place runs without a location. Screens are built with Robolectric and
 * followed through the Intents they start. The saved choice is read back from shared preferences
 * through pref.
 */
package com.valvavan.dailuobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class ShopTest extends AppTest {

	@After
	public void noPlace() {
		// Clearing both properties after every test keeps a location from carrying into the next
		// one. The no-location test depends on this.
		System.clearProperty("dailuobo.location.lat");
		System.clearProperty("dailuobo.location.lng");
	}

	static void place(String lat, String lng) {
		System.setProperty("dailuobo.location.lat", lat);
		System.setProperty("dailuobo.location.lng", lng);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(String key) {
		return ToolSharePerference.getStringData(app(), C.fileconfig, key);
	}

	static void put(String key, String value) {
		ToolSharePerference.putStringData(app(), C.fileconfig, key, value);
	}

	/** A returning user with no shop yet starts the app: splash, then the main screen, which locates the user. */
	static MainActivity startWithoutShop() throws Exception {
		// Setting nofirst takes the returning-user path. Idling the main looper for one second
		// lets the splash start its next screen, and MainActivity is built from that Intent.
		ToolSharePerference.putBooleanData(app(), C.fileconfig, C.nofirst, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns the Intent without building the activity, so a test can read its extras, build it
	 * itself, or pass it to receiveResult.
	 */
	static Intent nextOf(final Activity a, final Class<?> screen) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static BaiduMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	@Test
	public void locatedInACityOfSeveralShopsTheUserPicksOneOnTheMapAndHomeReloads() throws Exception {
		// A point 137 m from the first shop in city 101. The main screen opens the map picker for
		// that city, which lists two shops of the located area.
		place("32.0610", "118.7790");
		MainActivity main = startWithoutShop();
		Intent toMap = nextOf(main, SelectShopMapActivity.class);
		assertEquals("101", toMap.getStringExtra("cityID"));
		SelectShopMapActivity shopMap = Robolectric.buildActivity(SelectShopMapActivity.class, toMap).setup().get();
		final ListView areas = (ListView) shopMap.findViewById(R.id.selectshopmap_left_list);
		final ListView shops = (ListView) shopMap.findViewById(R.id.selectshopmap_right_list);
		waitFor(() -> shops.getAdapter().getCount() == 2);
		assertEquals(2, areas.getAdapter().getCount());
		View first = shops.getAdapter().getView(0, null, shops);
		assertEquals("鼓楼店", text(first, R.id.list_item_title));
		assertEquals("距离您约137m", text(first, R.id.list_item_distance));

		BaiduMap map = map(shopMap, R.id.selectshopmap_map);
		// The map carries the user's location and one marker per listed shop.
		assertEquals(32.061, map.getLocationData().latitude, 1e-6);
		assertEquals(2, map.getMarkers().size());
		Marker second = map.getMarkers().get(1);
		map.getOnMarkerClickListener().onMarkerClick(second);
		// Idles 500 ms so the marker click can post its info window before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View window = map.getInfoWindow().getView();
		assertEquals("湖南路店", text(window, R.id.item_infow_title));
		window.findViewById(R.id.item_infow_layout).performClick();
		assertEquals("1002", nextOf(shopMap, ShopDetialActivity.class).getStringExtra("id"));

		// Selecting row 1 and tapping its detail button returns result 1 and saves shop 1002 and
		// its city.
		shops.performItemClick(null, 1, 1);
		tap(onScreen(shops, 1).findViewById(R.id.list_item_detial));
		assertEquals(1, shadowOf(shopMap).getResultCode());
		assertEquals("1002", pref(C.ShopID));
		assertEquals("南京", pref(C.CityName));

		// Handing result 1 back with the original request makes main show the new shop in its top
		// bar and reload the home list past two rows.
		shadowOf(main).receiveResult(toMap, 1, new Intent());
		assertEquals("湖南路店", ((TextView) main.findViewById(R.id.main_top_shop)).getText().toString());
		final ListView home = (ListView) main.findViewById(R.id.list);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
	}

	@Test
	public void locatedInACityOfOneShopTheShopIsTakenAtOnce() throws Exception {
		// A point in a city with one shop: shop 2001 is saved and no picker screen is started.
		place("31.3100", "120.6200");
		final MainActivity main = startWithoutShop();
		waitFor(() -> pref(C.ShopID).equals("2001"));
		assertEquals("苏州", pref(C.CityName));
		assertEquals("观前店", pref(C.ShopName));
		final ListView home = (ListView) main.findViewById(R.id.list);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void withNoPlaceTheCityListOpensAndOutsideTheCitiesTheLocatedCityIsNotServed() throws Exception {
		MainActivity main = startWithoutShop();
		Intent toCities = nextOf(main, SelectCityActivity.class);
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, toCities).setup().get();
		final ListView list = (ListView) cities.findViewById(R.id.selectcity_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Idles a second so the located-city header settles before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("定位失败", text(cities.getWindow().getDecorView(), R.id.selectcity_city));
		// 南京 has three shops: its map opens; 苏州 has one: it is taken at once.
		list.performItemClick(null, 0, 0);
		Intent toMap = nextOf(cities, SelectShopMapActivity.class);
		assertEquals("101", toMap.getStringExtra("cityID"));
		// Row 1, a city with one shop, saves shop 2001 and returns 1 without opening the map.
		list.performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(cities).getResultCode());
		assertEquals("2001", pref(C.ShopID));
		assertEquals("观前店", pref(C.ShopName));

		// A point outside both cities. A new city list built from the same Intent shows 未开通城市, and
		// tapping it only toasts.
		place("39.9", "116.4");
		final SelectCityActivity far = Robolectric.buildActivity(SelectCityActivity.class, toCities).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> text(far.getWindow().getDecorView(), R.id.selectcity_city).equals("未开通城市"));
		tap(far.findViewById(R.id.selectcity_city));
		assertEquals("当前城市暂不支持呱唝咜~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSignedInUsersChoiceIsKeptByTheServerAndAStaleTokenAsksToLogIn() throws Exception {
		JsonObject user = backend.store.signIn("13900000301");
		ToolSharePerference.putBooleanData(app(), C.fileconfig, C.Logined, true);
		put(C.TOKEN, user.get("token").getAsString());
		put(C.CityID, "101");
		put(C.CityName, "南京");
		put(C.ShopID, "1001");
		put(C.ShopName, "鼓楼店");
		// Opens the map picker directly with the cityID and city extras that the other paths pass.
		Intent toMap = new Intent(app(), SelectShopMapActivity.class).putExtra("cityID", "101").putExtra("city", "南京");
		SelectShopMapActivity shopMap = Robolectric.buildActivity(SelectShopMapActivity.class, toMap).setup().get();
		final ListView areas = (ListView) shopMap.findViewById(R.id.selectshopmap_left_list);
		final ListView shops = (ListView) shopMap.findViewById(R.id.selectshopmap_right_list);
		waitFor(() -> areas.getAdapter().getCount() == 2);
		// the current shop is marked red
		BaiduMap map = map(shopMap, R.id.selectshopmap_map);
		assertTrue(map.getMarkers().get(0).getIcon() != map.getMarkers().get(1).getIcon());
		// Area row 1 narrows the shop list to one shop. Choosing it saves 1003 locally and, with a
		// valid token, as the user's storeId and storeName on the server.
		areas.performItemClick(null, 1, 1);
		assertEquals(1, shops.getAdapter().getCount());
		tap(onScreen(shops, 0).findViewById(R.id.list_item_detial));
		waitFor(() -> shadowOf(shopMap).getResultCode() == 1);
		assertEquals("1003", pref(C.ShopID));
		assertEquals("1003", user.get("storeId").getAsString());
		assertEquals("玄武店", user.get("storeName").getAsString());

		// With a token the server does not accept, choosing a shop raises a dialog whose button
		// opens LoginActivity. The saved shop stays 1003.
		put(C.TOKEN, "stale");
		SelectShopMapActivity again = Robolectric.buildActivity(SelectShopMapActivity.class, toMap).setup().get();
		final ListView rows = (ListView) again.findViewById(R.id.selectshopmap_right_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		tap(onScreen(rows, 0).findViewById(R.id.list_item_detial));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1003", pref(C.ShopID));
	}

	@Test
	public void shopDetailShowsTheShopAndItsMapAndAnUnknownShopFails() throws Exception {
		// The user position saved in preferences gives the detail its 137 m distance.
		put(C.Latitude, "32.0610");
		put(C.Longitude, "118.7790");
		Intent toDetail = new Intent(app(), ShopDetialActivity.class).putExtra("id", "1001").putExtra("name", "鼓楼店")
				.putExtra("cityId", "101");
		final ShopDetialActivity detail = Robolectric.buildActivity(ShopDetialActivity.class, toDetail).setup().get();
		View v = detail.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.shopdetial_address).equals("中山路100号"));
		assertEquals("营业时间08:00-21:00", text(v, R.id.shopdetial_time));
		assertEquals("温馨提示：\n门口停车方便", text(v, R.id.shopdetial_tip));
		assertEquals("距离您约137m", text(v, R.id.shopdetial_distance));
		tap(detail.findViewById(R.id.shopdetial_map));
		Intent toShopMap = nextOf(detail, ShopMapActivity.class);
		ShopMapActivity shopMap = Robolectric.buildActivity(ShopMapActivity.class, toShopMap).setup().get();
		BaiduMap map = map(shopMap, R.id.shopmap_map);
		// The shop map is centred on the shop's own latitude, 32.0603, not on the user's.
		assertEquals(32.0603, map.getMapStatus().target.latitude, 1e-6);
		map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(0));
		assertEquals("中山路100号", text(map.getInfoWindow().getView(), R.id.item_infow_txt));

		// Id -1 is unknown to the backend, so the screen toasts the error_data string.
		Robolectric.buildActivity(ShopDetialActivity.class, toDetail.putExtra("id", "-1")).setup();
		waitFor(() -> app().getString(R.string.error_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
