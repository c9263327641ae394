// Part of the replacement backend: my orders: the list by state, one order's detail and money detail,
// paying an unpaid order later, cancelling it, refund-cancelling a paid one and deleting a finished one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * An order (in Store.orders(user)) is read here through: "orderNo", "orderType" ("1" pickup, "2" door delivery),
 * "status", "createTime" ("yyyy-MM-dd HH:mm:ss"), "shopId", "items" (rows {"productId","specId","name","price",
 * "num","imgUrl"}), "customName", "pickupDate", "pickupTime", "couponId" ("-1" none), "couponValue", "balance",
 * "doorFee", "actualPrice" (the money to pay), "payMethod" ("0" unpaid, "1" Alipay, "2" WeChat), "pickupCode",
 * and for door delivery "doorId", "doorName", "doorPhone", "doorAddress", "doorDes". Kept here: "childStatus"
 * (refund "0" under way, "1" done) and, by CommentCalls, "alreadySee" and "comment".
 * <p>
 * The status codes are those of OrderListActivity: 1 unpaid, 2 paid and awaiting pickup (or delivery), 3 cancelled,
 * 4 picked up and to rate, 5 refund, 6 rated, 7 after-sales refund, 8 refunded, 9 being handled, 10 handled,
 * 11 given up, 12 on its way (door delivery).
 */
class OrderCalls {
	/** Minutes an unpaid order waits for payment before it is cancelled. */
	static final int PAY_MINUTES = 20;
	/** States whose record the user may delete (state 5 only once refunded). */
	static final List<String> DELETABLE = Arrays.asList("3", "4", "5", "6", "8", "10", "11");
	/** States in which the goods were handed over. */
	static final List<String> HANDED = Arrays.asList("4", "6", "9", "10");
	/** States in which the money went back. */
	static final List<String> REFUNDED = Arrays.asList("5", "7", "8");

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("getOrderGoods", true, req -> {
			String status = req.str("status");
			JsonArray all = new JsonArray();
			JsonArray orders = s.orders(req.user);
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject o = orders.get(i).getAsJsonObject();
				if (status.isEmpty() || status(o).equals(status)) {
					all.add(row(s, o));
				}
			}
			return s.page(all, req.num("page", 1));
		});
		b.on("getOrderDetail", true, req -> detail(s, order(s, req)));
		b.on("getOrderMoneyDetail", true, req -> {
			JsonObject o = order(s, req);
			boolean handed = HANDED.contains(status(o));
			JsonArray rows = new JsonArray();
			// One row a portion: what was bought and what was handed over.
			for (JsonElement e : o.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				for (int i = 0; i < item.get("num").getAsInt(); i++) {
					JsonObject r = new JsonObject();
					r.addProperty("productName", Req.text(item, "name"));
					r.addProperty("productUrl", Req.text(item, "imgUrl"));
					r.addProperty("isUpperLimitCharge", "0");
					r.addProperty("weigth", "1");
					r.addProperty("actualWeigth", handed ? "1" : "0");
					r.addProperty("price", Req.text(item, "price"));
					r.addProperty("actualPrice", handed ? Req.text(item, "price") : "0");
					rows.add(r);
				}
			}
			return rows;
		});
		b.on("goCashier", true, req -> {
			JsonObject o = order(s, req);
			if (Req.text(o, "status").equals("1") && secondsToPay(o) == 0) {
				o.addProperty("status", "3");
				throw new Backend.Refused("2007", "该订单因为20分钟内没有完成付款，已自动取消");
			}
			if (!status(o).equals("1")) {
				throw new Backend.Refused("2008", "订单不是待付款状态");
			}
			JsonObject d = new JsonObject();
			d.addProperty("orderNo", Req.text(o, "orderNo"));
			d.addProperty("actualPrice", Req.text(o, "actualPrice"));
			return d;
		});
		b.on("cancelOrder", true, req -> {
			JsonObject o = order(s, req);
			if (!status(o).equals("1")) {
				throw new Backend.Refused("2010", "已支付或已取消");
			}
			o.addProperty("status", "3");
			return null;
		});
		b.on("cancelOrderRefund", true, req -> {
			JsonObject o = order(s, req);
			if (!status(o).equals("2")) {
				throw new Backend.Refused("2016", "抱歉，只能在截单前取消订单");
			}
			o.addProperty("status", "5");
			o.addProperty("childStatus", "0");
			return null;
		});
		b.on("delOrder", true, req -> {
			JsonObject o = order(s, req);
			if (!DELETABLE.contains(status(o)) || status(o).equals("5") && !Req.text(o, "childStatus").equals("1")) {
				throw new Backend.Refused("2008", "该订单不能删除");
			}
			s.orders(req.user).remove(o);
			return null;
		});
	}

	/** The signed-in user's order named by the payload's orderNo; refused when there is none. */
	static JsonObject order(Store s, Req req) throws Backend.Refused {
		for (JsonElement e : s.orders(req.user)) {
			if (Req.text(e.getAsJsonObject(), "orderNo").equals(req.str("orderNo"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Backend.Refused("2001", "订单不存在");
	}

	/** The order's state; an unpaid order past its payment time is cancelled first. */
	static String status(JsonObject o) {
		if (Req.text(o, "status").equals("1") && secondsToPay(o) == 0) {
			o.addProperty("status", "3");
		}
		return Req.text(o, "status");
	}

	/** Seconds left to pay an unpaid order. */
	static long secondsToPay(JsonObject o) {
		try {
			long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Req.text(o, "createTime")).getTime();
			return Math.max(0, (created + PAY_MINUTES * 60000L - System.currentTimeMillis()) / 1000);
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An order as the lists show it (OrderEntity). */
	static JsonObject row(Store s, JsonObject o) {
		JsonObject r = new JsonObject();
		StringBuilder imgs = new StringBuilder();
		for (JsonElement e : o.getAsJsonArray("items")) {
			imgs.append(imgs.length() == 0 ? "" : ",").append(Req.text(e.getAsJsonObject(), "imgUrl"));
		}
		JsonObject shop = s.find("shops", "shopId", Req.text(o, "shopId"));
		r.addProperty("orderNo", Req.text(o, "orderNo"));
		r.addProperty("orderType", Req.text(o, "orderType"));
		r.addProperty("orderState", status(o));
		r.addProperty("childStatus", Req.text(o, "childStatus"));
		r.addProperty("alreadySee", o.has("alreadySee") ? Req.text(o, "alreadySee") : "0");
		r.addProperty("orderImgUrl", imgs.toString());
		r.addProperty("totalFee", Req.text(o, "actualPrice"));
		r.addProperty("perPrice", money(o, "actualPrice").add(money(o, "balance")).toPlainString());
		r.addProperty("actualPrice", actualMoney(o).toPlainString());
		r.addProperty("remanderSecond", (status(o).equals("1") ? secondsToPay(o) : 0) + "");
		r.addProperty("storeId", Req.text(o, "shopId"));
		r.addProperty("storeName", Req.text(shop, "shopName"));
		r.addProperty("pickupCode", Req.text(o, "pickupCode"));
		r.addProperty("pickupTime", Req.text(o, "pickupDate") + " " + Req.text(o, "pickupTime"));
		return r;
	}

	/** The answer of getOrderDetail. */
	static JsonObject detail(Store s, JsonObject o) {
		String status = status(o);
		JsonObject shop = s.find("shops", "shopId", Req.text(o, "shopId"));
		JsonObject d = new JsonObject();
		d.addProperty("storeId", Req.text(o, "shopId"));
		d.addProperty("storeName", Req.text(shop, "shopName"));
		d.addProperty("address", Req.text(shop, "address"));
		d.addProperty("telephone", Req.text(shop, "mobile"));
		d.addProperty("isDefault", "0");
		d.addProperty("customName", Req.text(o, "customName"));
		d.addProperty("expectedDeliveryTime", Req.text(o, "pickupDate"));
		d.addProperty("pickupTime", Req.text(o, "pickupTime"));
		d.addProperty("remainderSecond", status.equals("1") ? secondsToPay(o) : 0);
		d.addProperty("couponId", Req.text(o, "couponId"));
		d.addProperty("couponValue", Req.text(o, "couponValue"));
		JsonArray products = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject p = new JsonObject();
			p.addProperty("productName", Req.text(item, "name"));
			p.addProperty("num", Req.text(item, "num"));
			p.addProperty("price", Req.text(item, "price"));
			products.add(p);
			total = total.add(money(item, "price").multiply(money(item, "num")));
		}
		d.add("productList", products);
		d.addProperty("totalPrice", total.toPlainString());
		d.addProperty("actualPrice", Req.text(o, "actualPrice"));
		d.addProperty("balance", Req.text(o, "balance"));
		d.addProperty("actualMoney", actualMoney(o).toPlainString());
		d.addProperty("getBalance", REFUNDED.contains(status)
				? money(o, "actualPrice").add(money(o, "balance")).toPlainString() : "0");
		d.addProperty("payMethod", Req.text(o, "payMethod"));
		d.addProperty("cancelStatus", status.equals("2") ? "1" : "0");
		d.addProperty("isShowDetial", HANDED.contains(status) ? "1" : "0");
		d.addProperty("orderStatus", Req.text(o, "childStatus"));
		d.addProperty("doorFee", Req.text(o, "doorFee"));
		for (String k : new String[] { "doorId", "doorName", "doorPhone", "doorAddress", "doorDes" }) {
			d.addProperty(k, Req.text(o, k));
		}
		return d;
	}

	/** The money finally charged: the payment, or nothing once it went back. */
	static BigDecimal actualMoney(JsonObject o) {
		return REFUNDED.contains(status(o)) ? BigDecimal.ZERO : money(o, "actualPrice");
	}

	static BigDecimal money(JsonObject o, String key) {
		return new BigDecimal(Req.text(o, key));
	}
}
