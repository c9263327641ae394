// Part of the replacement backend: the cart (both sides and deletes; GoodsCalls changes the counts) and checkout
// (goPay, time slots, confirmOrder creating the order from the cart with the coupon and address the user holds).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

class CartCalls {
	/** The form of an order's createTime. */
	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("getShopChat2", true, req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.cart(req.user)) {
				JsonObject row = e.getAsJsonObject();
				if (Req.text(row, "type").equals(req.str("type"))) {
					out.add(carRow(s, row));
				}
			}
			if (out.size() == 0) {
				// an empty side is refused, as the other empty lists are: the cart tab then shows its empty page
				throw new Backend.Refused(CouponCalls.NO_DATA, "购物车空啦，去逛逛吧！");
			}
			return out;
		});
		b.on("deleteShopChat", true, req -> {
			if (!remove(s, req.user, req.str("specId"), req.str("type"))) {
				throw new Backend.Refused("1002", "购物车中没有该商品");
			}
			return null;
		});
		b.on("deleteShopChatMul", true, req -> {
			for (JsonElement e : req.data.getAsJsonArray()) {
				remove(s, req.user, Req.text(e.getAsJsonObject(), "specId"), Req.text(e.getAsJsonObject(), "type"));
			}
			return null;
		});
		b.on("goPay", true, req -> checkout(s, req));
		b.on("getTimeList", true, req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : slots(s, req.str("type"))) {
				JsonObject slot = e.getAsJsonObject();
				JsonObject t = new JsonObject();
				t.addProperty("pickupId", slot.get("pickupId").getAsString());
				t.addProperty("pickupTime", slot.get("pickupTime").getAsString());
				t.addProperty("pickupStatus", full(s, slot) ? "1" : "0");
				out.add(t);
			}
			return out;
		});
		b.on("confirmOrder", true, req -> req.str("orderNo").isEmpty() ? newOrder(s, req) : payAgain(s, req));
	}

	/** A cart row as CarEntity: the product's current name, price, state and limit with the row's count. */
	static JsonObject carRow(Store s, JsonObject row) throws Backend.Refused {
		JsonObject p = s.product("specId", row.get("specId").getAsString());
		JsonObject c = new JsonObject();
		c.addProperty("productId", p.get("id").getAsString());
		c.addProperty("specId", p.get("specId").getAsString());
		c.addProperty("showName", p.get("name").getAsString());
		c.addProperty("productStatus", p.get("productStatus").getAsString());
		c.addProperty("num", row.get("num").getAsString());
		c.addProperty("realPrice", p.get("price").getAsString());
		c.addProperty("realPriceDetail", "￥" + p.get("price").getAsString());
		c.addProperty("avgPriceDetail", "￥" + p.get("originalPrice").getAsString());
		c.addProperty("weightDetail", p.get("weightDesc").getAsString());
		c.addProperty("numberDetail", p.get("numDesc").getAsString());
		c.addProperty("iconPic", s.url(p.getAsJsonArray("imgs").get(0).getAsString()));
		c.addProperty("iconTips", p.get("iconTips").getAsString());
		c.addProperty("threshold", p.get("threshold").getAsInt());
		return c;
	}

	static boolean remove(Store s, JsonObject user, String specId, String type) {
		for (Iterator<JsonElement> it = s.cart(user).iterator(); it.hasNext();) {
			JsonObject r = it.next().getAsJsonObject();
			if (Req.text(r, "specId").equals(specId) && Req.text(r, "type").equals(type)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * goPay: the rows sent ({productId, specId, num}) must be rows of one side of the cart, all on sale. Keeps them
	 * as the user's "checkout" and answers what the order screens read.
	 */
	static JsonObject checkout(Store s, Req req) throws Backend.Refused {
		JsonArray rows = req.data.getAsJsonArray();
		if (rows.size() == 0) {
			throw new Backend.Refused("1002", "购物车空啦，去逛逛吧！");
		}
		String type = null;
		JsonArray items = new JsonArray();
		StringBuilder gone = new StringBuilder();
		for (JsonElement e : rows) {
			JsonObject sent = e.getAsJsonObject();
			JsonObject cartRow = null;
			for (JsonElement c : s.cart(req.user)) {
				if (Req.text(c.getAsJsonObject(), "specId").equals(Req.text(sent, "specId"))
						&& (type == null || Req.text(c.getAsJsonObject(), "type").equals(type))) {
					cartRow = c.getAsJsonObject();
				}
			}
			if (cartRow == null || !cartRow.get("num").getAsString().equals(Req.text(sent, "num"))) {
				throw new Backend.Refused("2001", "购物车已变化，请刷新后重新结算");
			}
			type = cartRow.get("type").getAsString();
			JsonObject p = s.product("specId", cartRow.get("specId").getAsString());
			if (!p.get("productStatus").getAsString().equals("1")) {
				gone.append(gone.length() == 0 ? "" : "、").append(p.get("name").getAsString());
			}
			JsonObject item = new JsonObject();
			item.addProperty("productId", p.get("id").getAsString());
			item.addProperty("specId", p.get("specId").getAsString());
			item.addProperty("name", p.get("name").getAsString());
			item.addProperty("price", p.get("price").getAsString());
			item.addProperty("num", cartRow.get("num").getAsInt());
			item.addProperty("imgUrl", s.url(p.getAsJsonArray("imgs").get(0).getAsString()));
			items.add(item);
		}
		if (gone.length() > 0) {
			throw new Backend.Refused("2014", gone + "已售完或已下架，请从购物车删除后再结算");
		}
		JsonObject keep = new JsonObject();
		keep.addProperty("type", type);
		keep.add("items", items);
		req.user.add("checkout", keep);

		JsonObject shop = s.find("shops", "shopId", req.shopId);
		BigDecimal goods = goods(items);
		BigDecimal fee = type.equals("2") ? doorFee(s, goods) : BigDecimal.ZERO;
		JsonObject o = new JsonObject();
		o.addProperty("storeId", shop == null ? "-1" : req.shopId);
		o.addProperty("storeName", shop == null ? "" : shop.get("shopName").getAsString());
		o.addProperty("address", shop == null ? "" : shop.get("address").getAsString());
		o.addProperty("telephone", shop == null ? "" : shop.get("mobile").getAsString());
		o.addProperty("customName", customName(req.user));
		o.addProperty("expectedDeliveryTime", pickupDate());
		o.addProperty("remainderSecond", OrderCalls.PAY_MINUTES * 60);
		JsonObject door = type.equals("2") ? defaultDoor(req.user) : null;
		o.addProperty("isDefault", door == null ? "0" : Req.text(door, "isDefault"));
		for (String k : new String[] { "doorId", "doorName", "doorPhone", "doorAddress" }) {
			o.addProperty(k, door == null ? "" : Req.text(door, k));
		}
		o.addProperty("doorFee", money(fee));
		o.addProperty("doorDes", type.equals("2") ? s.catalog.getAsJsonObject("delivery").get("doorDes").getAsString() : "");
		boolean hasCoupon = false;
		for (JsonElement e : CouponCalls.coupons(req.user)) {
			hasCoupon |= CouponCalls.usable(e.getAsJsonObject(), goods.add(fee).doubleValue());
		}
		o.addProperty("hasCoupon", hasCoupon ? "1" : "0");
		o.addProperty("couponId", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : items) {
			JsonObject f = new JsonObject();
			f.addProperty("productName", e.getAsJsonObject().get("name").getAsString());
			f.addProperty("num", e.getAsJsonObject().get("num").getAsString());
			f.addProperty("price", e.getAsJsonObject().get("price").getAsString());
			list.add(f);
		}
		o.add("productList", list);
		o.addProperty("totalPrice", money(goods.add(fee)));
		o.addProperty("actualPrice", money(goods.add(fee)));
		o.addProperty("balance", "0.00");
		return o;
	}

	/** confirmOrder for a new order: from the user's checkout, with the chosen slot, coupon and address. */
	static JsonObject newOrder(Store s, Req req) throws Backend.Refused {
		String type = req.str("type").equals("2") ? "2" : "1";
		JsonObject keep = req.user.getAsJsonObject("checkout");
		if (keep == null || !keep.get("type").getAsString().equals(type)) {
			throw new Backend.Refused("2001", "购物车已变化，请返回购物车重新结算");
		}
		JsonObject shop = s.find("shops", "shopId", req.str("storeId"));
		if (shop == null) {
			throw new Backend.Refused("2001", "请选择取货点");
		}
		JsonObject slot = null;
		for (JsonElement e : slots(s, type)) {
			if (e.getAsJsonObject().get("pickupId").getAsString().equals(req.str("pickupId"))) {
				slot = e.getAsJsonObject();
			}
		}
		if (slot == null) {
			throw new Backend.Refused("2001", "请选择取货时间段");
		}
		if (full(s, slot)) {
			throw new Backend.Refused("2014", slot.get("pickupTime").getAsString() + "预约已满，请选择其他时间");
		}
		JsonObject door = null;
		if (type.equals("2")) {
			for (JsonElement e : AddressCalls.addresses(req.user)) {
				if (Req.text(e.getAsJsonObject(), "doorId").equals(req.str("doorId"))) {
					door = e.getAsJsonObject();
				}
			}
			if (door == null) {
				throw new Backend.Refused("2001", "请选择收货地址");
			}
		}
		JsonArray items = keep.getAsJsonArray("items");
		for (JsonElement e : items) {
			if (!s.product("specId", e.getAsJsonObject().get("specId").getAsString()).get("productStatus").getAsString().equals("1")) {
				throw new Backend.Refused("2014", e.getAsJsonObject().get("name").getAsString() + "已售完或已下架");
			}
		}
		BigDecimal goods = goods(items);
		BigDecimal fee = type.equals("2") ? doorFee(s, goods) : BigDecimal.ZERO;
		BigDecimal off = BigDecimal.ZERO;
		JsonObject coupon = null;
		if (!req.str("couponId").isEmpty() && !req.str("couponId").equals("-1")) {
			coupon = CouponCalls.held(req.user, req.str("couponId"));
			if (coupon == null || !CouponCalls.usable(coupon, goods.add(fee).doubleValue())) {
				throw new Backend.Refused("2014", "该优惠券不可用于本订单");
			}
			off = new BigDecimal(Req.text(coupon, "couponValue")).min(goods.add(fee));
		}
		BigDecimal pay = goods.add(fee).subtract(off);

		JsonObject o = new JsonObject();
		o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ UUID.randomUUID().toString().replaceAll("\\D", "").substring(0, 4));
		o.addProperty("orderType", type);
		o.addProperty("status", "1");
		o.addProperty("createTime", new SimpleDateFormat(TIME).format(new Date()));
		o.addProperty("shopId", shop.get("shopId").getAsString());
		o.addProperty("storeName", shop.get("shopName").getAsString());
		o.add("items", items);
		o.addProperty("customName", customName(req.user));
		o.addProperty("pickupId", slot.get("pickupId").getAsString());
		o.addProperty("pickupTime", slot.get("pickupTime").getAsString());
		o.addProperty("pickupDate", pickupDate());
		o.addProperty("couponId", coupon == null ? "-1" : Req.text(coupon, "couponId"));
		o.addProperty("couponValue", money(off));
		o.addProperty("doorFee", money(fee));
		o.addProperty("totalPrice", money(goods.add(fee)));
		o.addProperty("balance", "0.00");
		o.addProperty("actualPrice", money(pay));
		o.addProperty("actualMoney", "0.00");
		o.addProperty("payMethod", "0");
		if (door != null) {
			for (String k : new String[] { "doorId", "doorName", "doorPhone", "doorAddress" }) {
				o.addProperty(k, Req.text(door, k));
			}
			o.addProperty("doorDes", s.catalog.getAsJsonObject("delivery").get("doorDes").getAsString());
		}
		if (coupon != null) {
			coupon.addProperty("status", "2");
			coupon.addProperty("orderNo", o.get("orderNo").getAsString());
		}
		for (JsonElement e : items) {
			remove(s, req.user, e.getAsJsonObject().get("specId").getAsString(), type);
		}
		req.user.remove("checkout");
		s.orders(req.user).add(o);
		JsonObject r = new JsonObject();
		r.addProperty("orderNo", o.get("orderNo").getAsString());
		if (pay.signum() == 0) {
			PayCalls.paid(o, "0");
			r.addProperty("actualPrice", "0");
			r.addProperty("pickupDate", o.get("pickupDate").getAsString());
			r.addProperty("pickupTime", o.get("pickupTime").getAsString());
		} else {
			r.addProperty("actualPrice", money(pay));
		}
		return r;
	}

	/** confirmOrder for an order placed before (pay from its detail): still payable within the window. */
	static JsonObject payAgain(Store s, Req req) throws Backend.Refused {
		JsonObject o = PayCalls.payable(s, req.user, req.str("orderNo"));
		JsonObject r = new JsonObject();
		r.addProperty("orderNo", o.get("orderNo").getAsString());
		r.addProperty("actualPrice", o.get("actualPrice").getAsString());
		return r;
	}

	/** The slots of a side: "1" pickup times, "2" delivery times. */
	static JsonArray slots(Store s, String type) {
		return s.list(type.equals("2") ? "deliverySlots" : "pickupSlots");
	}

	/** A slot is full when its capacity of live orders (paid, or unpaid within the pay window) for its day is taken. */
	static boolean full(Store s, JsonObject slot) {
		int n = 0;
		for (JsonObject u : s.users.values()) {
			for (JsonElement e : s.orders(u)) {
				JsonObject o = e.getAsJsonObject();
				String st = o.get("status").getAsString();
				if (Req.text(o, "pickupId").equals(slot.get("pickupId").getAsString()) && Req.text(o, "pickupDate").equals(pickupDate())
						&& (st.equals("2") || st.equals("12") || st.equals("1") && OrderCalls.secondsToPay(o) > 0)) {
					n++;
				}
			}
		}
		return n >= slot.get("capacity").getAsInt();
	}

	/** Orders are picked up or delivered the next day. */
	static String pickupDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
	}

	static BigDecimal goods(JsonArray items) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : items) {
			JsonObject i = e.getAsJsonObject();
			sum = sum.add(new BigDecimal(i.get("price").getAsString()).multiply(new BigDecimal(i.get("num").getAsInt())));
		}
		return sum;
	}

	/** The delivery fee, waived from the free-delivery amount up. */
	static BigDecimal doorFee(Store s, BigDecimal goods) {
		JsonObject d = s.catalog.getAsJsonObject("delivery");
		return goods.compareTo(new BigDecimal(d.get("freeOver").getAsString())) >= 0 ? BigDecimal.ZERO
				: new BigDecimal(d.get("doorFee").getAsString());
	}

	static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String customName(JsonObject user) {
		return Req.text(user, "nickName").isEmpty() ? Req.text(user, "phone") : Req.text(user, "nickName");
	}

	/** The default address, else the first one, else null. */
	static JsonObject defaultDoor(JsonObject user) {
		JsonObject first = null;
		for (JsonElement e : AddressCalls.addresses(user)) {
			if (Req.text(e.getAsJsonObject(), "isDefault").equals("1")) {
				return e.getAsJsonObject();
			}
			first = first == null ? e.getAsJsonObject() : first;
		}
		return first;
	}
}
