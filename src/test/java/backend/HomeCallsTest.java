/*
 * Robolectric tests that call the backend directly, without screens. start creates one Backend for
 * the whole class. call sends a named request with a JSON body through answer and parses the
 * reply. The tests check which shops getCityShop returns for a location, how getShopCount adds up
 * cart items and orders with and without a token, and that an unknown call name gets a fail
 * result.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend's rules behind the start and the home page (run in the app's sandbox, which holds the one backend). */
@RunWith(RobolectricTestRunner.class)
public class HomeCallsTest {
	/**
	 * Shared by every test in the class, so a user created in one test stays for the others.
	 */
	static Backend b;

	@BeforeClass
	public static void start() throws Exception {
		b = Backend.start();
	}

	/**
	 * Every reply is parsed as a JSON object, and the tests read its data or result member.
	 */
	static JsonObject call(String name, String body) {
		return new JsonParser().parse(b.answer(name, body)).getAsJsonObject();
	}

	@Test
	public void cityShopIsFoundFromThePlace() {
		// three shops in Nanjing: a list; one in Suzhou: the shop itself; far away or no place: none
		JsonObject nanjing = call("getCityShop", "{\"latitude\":\"32.06\",\"longitude\":\"118.78\"}").getAsJsonObject("data");
		assertEquals(3, nanjing.get("count").getAsInt());
		assertEquals(3, nanjing.getAsJsonArray("shopList").size());
		JsonObject suzhou = call("getCityShop", "{\"latitude\":\"31.30\",\"longitude\":\"120.60\"}").getAsJsonObject("data");
		// With a single match, shopList is expected to be the shop object itself rather than an
		// array.
		assertEquals("2001", suzhou.getAsJsonObject("shopList").get("shopId").getAsString());
		assertEquals(0, call("getCityShop", "{\"latitude\":\"39.9\",\"longitude\":\"116.4\"}").getAsJsonObject("data").get("count").getAsInt());
		assertEquals(0, call("getCityShop", "{}").getAsJsonObject("data").get("count").getAsInt());
	}

	@Test
	public void shopCountCountsThePortionsOfEachCartSideAndTheOrdersToPickUp() {
		JsonObject u = b.store.signIn("13900000801");
		b.store.cart(u).add(new JsonParser().parse("{\"productId\":\"501\",\"specId\":\"5011\",\"num\":2,\"type\":\"1\"}"));
		b.store.cart(u).add(new JsonParser().parse("{\"productId\":\"505\",\"specId\":\"5051\",\"num\":1,\"type\":\"2\"}"));
		b.store.orders(u).add(new JsonParser().parse("{\"orderNo\":\"1\",\"status\":\"2\"}"));
		b.store.orders(u).add(new JsonParser().parse("{\"orderNo\":\"2\",\"status\":\"1\"}"));
		JsonObject d = call("getShopCount", "{\"token\":\"" + u.get("token").getAsString() + "\"}").getAsJsonObject("data");
		// Cart entries of type "1" are expected to count in productCountAuto and type "2" in
		// productCountDoor, summed by num: 2 and 1, for a total of 3; only one of the two orders,
		// by status, counts in goodsCount.
		assertEquals(2, d.get("productCountAuto").getAsInt());
		assertEquals(1, d.get("productCountDoor").getAsInt());
		assertEquals(3, d.get("productCount").getAsInt());
		assertEquals(1, d.get("goodsCount").getAsInt());
		JsonObject anon = call("getShopCount", "{}").getAsJsonObject("data");
		// With no token, the cart and order counts are expected to be zero.
		assertEquals(0, anon.get("productCountAuto").getAsInt() + anon.get("goodsCount").getAsInt());
	}

	@Test
	public void anUnknownCallIsRefused() {
		assertEquals("fail", call("noSuchCall", "{}").get("result").getAsString());
	}
}
