// Part of the replacement backend: the coupon centre (offers grouped by expiry date, each claimed once per user)
// and the user's coupons (usable, used, expired, and those usable for an order's money).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

/**
 * Offers are the catalogue's "coupons" (couponId, couponValue, couponDesc, minMoney, days: the offer runs that many
 * days from the server's start, total: how many can be claimed in all). A claimed coupon is a row of the user's
 * "coupons": {"couponId","couponValue","couponDesc","couponDate","minMoney","expireDate" (yyyy-MM-dd),"status"},
 * status "1" unused, "2" used (confirmOrder sets it); an unused one past its expireDate has expired.
 */
class CouponCalls {
	static final String NO_DATA = "1004";

	static void register(final Backend b) {
		final Store s = b.store;
		for (JsonElement e : s.list("coupons")) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("expireDate", LocalDate.now().plusDays(o.get("days").getAsInt()).toString());
			o.addProperty("claimed", 0);
		}
		b.on("getCouponList", false, req -> {
			Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
			for (JsonElement e : s.list("coupons")) {
				JsonObject o = e.getAsJsonObject();
				if (expired(o)) {
					continue;
				}
				JsonObject c = coupon(o);
				c.addProperty("couponStatus", held(req.user, c.get("couponId").getAsString()) != null ? "2"
						: o.get("claimed").getAsInt() >= o.get("total").getAsInt() ? "3" : "1");
				groups.computeIfAbsent(o.get("expireDate").getAsString(), k -> new JsonArray()).add(c);
			}
			if (groups.isEmpty()) {
				throw new Backend.Refused(NO_DATA, "暂无数据");
			}
			JsonArray out = new JsonArray();
			for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("expireDate", g.getKey() + " 到期");
				o.add("couponList", g.getValue());
				out.add(o);
			}
			return out;
		});
		b.on("getCoupon", true, req -> {
			JsonObject o = s.find("coupons", "couponId", req.str("couponId"));
			if (o == null || expired(o)) {
				throw new Backend.Refused("2005", "该优惠券已下架");
			}
			if (held(req.user, o.get("couponId").getAsString()) != null) {
				throw new Backend.Refused("2005", "您已领取过该优惠券");
			}
			if (o.get("claimed").getAsInt() >= o.get("total").getAsInt()) {
				throw new Backend.Refused("2005", "优惠券已被抢完");
			}
			o.addProperty("claimed", o.get("claimed").getAsInt() + 1);
			JsonObject c = coupon(o);
			c.addProperty("minMoney", o.get("minMoney").getAsString());
			c.addProperty("expireDate", o.get("expireDate").getAsString());
			c.addProperty("status", "1");
			coupons(req.user).add(c);
			return c;
		});
		b.on("getUserCouponList", true, req -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : coupons(req.user)) {
				if (state(e.getAsJsonObject()).equals(req.str("type"))) {
					JsonObject c = e.getAsJsonObject().deepCopy();
					c.addProperty("couponStatus", req.str("type"));
					rows.add(c);
				}
			}
			return couponPage(s, rows, req.num("currentPage", 1));
		});
		b.on("getUserCoupon", true, req -> {
			double money = Double.parseDouble(req.need("money", "缺少订单金额"));
			JsonArray rows = new JsonArray();
			for (JsonElement e : coupons(req.user)) {
				if (state(e.getAsJsonObject()).equals("1")) {
					JsonObject c = e.getAsJsonObject().deepCopy();
					c.addProperty("couponStatus", usable(c, money) ? "1" : "0");
					rows.add(c);
				}
			}
			return couponPage(s, rows, req.num("currentPage", 1));
		});
	}

	/** The user's coupon rows. */
	static JsonArray coupons(JsonObject user) {
		if (!user.has("coupons")) {
			user.add("coupons", new JsonArray());
		}
		return user.getAsJsonArray("coupons");
	}

	/** The user's coupon of that id, or null (also when signed out). */
	static JsonObject held(JsonObject user, String couponId) {
		if (user != null) {
			for (JsonElement e : coupons(user)) {
				if (e.getAsJsonObject().get("couponId").getAsString().equals(couponId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** "1" usable, "2" used, "3" expired: the types getUserCouponList asks for. */
	static String state(JsonObject c) {
		return c.get("status").getAsString().equals("2") ? "2" : expired(c) ? "3" : "1";
	}

	/** Whether an unused, unexpired coupon may be used on an order of this money. */
	static boolean usable(JsonObject c, double money) {
		return state(c).equals("1") && money >= c.get("minMoney").getAsDouble();
	}

	static boolean expired(JsonObject o) {
		return LocalDate.parse(o.get("expireDate").getAsString()).isBefore(LocalDate.now());
	}

	/** An offer as the lists show it (CouponEntity). */
	static JsonObject coupon(JsonObject o) {
		JsonObject c = new JsonObject();
		c.addProperty("couponId", o.get("couponId").getAsString());
		c.addProperty("couponValue", o.get("couponValue").getAsString());
		c.addProperty("couponDesc", o.get("couponDesc").getAsString());
		c.addProperty("couponDate", "有效期至" + o.get("expireDate").getAsString());
		return c;
	}

	/** A page of coupons; an empty list is answered as a failure, which the screens show as their no-data layout. */
	static JsonObject couponPage(Store s, JsonArray rows, int page) throws Backend.Refused {
		if (rows.size() == 0) {
			throw new Backend.Refused(NO_DATA, "暂无数据");
		}
		JsonObject o = s.page(rows, page);
		o.add("couponList", o.remove("dataList"));
		return o;
	}
}
