// Part of the replacement backend: the calls of browsing and search (categories, product lists, door-delivery
// hours, hot words, search), of the product detail (detail, share text) and of adding to the cart.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class GoodsCalls {
	static void register(final Backend b) {
		final Store s = b.store;
		b.on("getPrimaryCatagory", false, req -> categories(s, ""));
		b.on("getMiddleCatagory", false, req -> categories(s, req.need("catagoryId", "请选择分类")));
		b.on("getProductsList", false, req -> {
			JsonArray all = new JsonArray();
			for (JsonObject p : listed(s, req.str("type"), req.str("id"))) {
				all.add(s.food(p, req.user));
			}
			return s.page(all, req.num("currentPage", 1));
		});
		b.on("getDeliveryTime", false, req -> {
			JsonObject shop = s.find("shops", "shopId", req.shopId);
			if (shop == null) {
				throw new Backend.Refused("1002", "请先选择门店");
			}
			String[] hours = shop.get("shopTime").getAsString().split("-");
			JsonObject o = new JsonObject();
			o.addProperty("startTime", hours[0]);
			o.addProperty("endTime", hours[1]);
			return o;
		});
		// The user's count in the cart of each limited product, in the order asked.
		b.on("getLimitedCartProducts", false, req -> {
			JsonArray out = new JsonArray();
			for (String id : req.need("prodIds", "请选择商品").split(",")) {
				out.add(s.food(s.product("id", id), req.user));
			}
			return out;
		});
		b.on("addGoodsFromList", true, req -> add(s, req));
		b.on("addShopChat", true, req -> add(s, req));
		b.on("changeChatCount", true, req -> {
			JsonObject p = s.product("id", req.need("cityProductId", "请选择商品"));
			String specId = spec(p, req);
			JsonObject row = row(s, req.user, specId, req.str("type"));
			int newNum = req.num("newNum", 0);
			if (row == null) {
				throw new Backend.Refused("1002", "购物车中没有该商品");
			}
			if (newNum < 1) {
				throw new Backend.Refused("1002", "数量有误");
			}
			int more = newNum - row.get("num").getAsInt();
			if (more > 0) {
				check(s, p, req.user, more);
			}
			row.addProperty("num", newNum);
			return s.food(p, req.user);
		});
		b.on("getProductsDetial", false, req -> detail(s, s.product("id", req.need("productId", "请选择商品")), req.user));
		b.on("getShareText", false, req -> {
			JsonObject share = s.catalog.getAsJsonObject("shareText");
			JsonObject o = new JsonObject();
			o.addProperty("shareTitle", share.get("title").getAsString());
			o.addProperty("shareText", share.get("content").getAsString());
			o.addProperty("shareUrl", s.url(share.get("url").getAsString()));
			return o;
		});
		b.on("getHotSearch", false, req -> {
			List<String> words = new ArrayList<String>();
			for (JsonElement e : s.list("hotSearch")) {
				words.add(e.getAsString());
			}
			JsonObject o = new JsonObject();
			o.addProperty("productName", String.join(",", words));
			return o;
		});
		// Products whose name holds the keyword; when none does, code 3333 with the products on the shelf instead.
		b.on("getSearchContent", false, req -> {
			String key = req.need("productName", "请输入要搜索的关键字").trim().toLowerCase(Locale.ROOT);
			JsonArray found = new JsonArray();
			JsonArray shelf = new JsonArray();
			for (JsonElement e : s.list("products")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(key)) {
					found.add(s.food(p, req.user));
				}
				if (p.get("productStatus").getAsString().equals("1")) {
					shelf.add(s.food(p, req.user));
				}
			}
			return found.size() > 0 ? found : new Backend.Answer("3333", "", shelf);
		});
	}

	/** The categories under parentId ("" = the top level). */
	static JsonArray categories(Store s, String parentId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.list("categories")) {
			if (Req.text(e.getAsJsonObject(), "parentId").equals(parentId)) {
				out.add(HomeCalls.urls(s, e.getAsJsonObject()));
			}
		}
		return out;
	}

	/**
	 * The products a list shows. type: "1" a banner, "2" a menu tag ("5"-type tags list door-delivery products only),
	 * "3" a headline, "4" a category, "5" a home section; id names it. Banners, tags and headlines point at a category.
	 */
	static List<JsonObject> listed(Store s, String type, String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject item = null;
		String category = null;
		if (type.equals("1")) {
			item = s.find("banners", "bannerId", id);
			category = item == null ? null : item.get("targetUrl").getAsString();
		} else if (type.equals("2")) {
			item = s.find("tags", "id", id);
			category = item == null ? null : item.get("tagUrl").getAsString();
		} else if (type.equals("3")) {
			item = s.find("headlines", "headlineId", id);
			category = item == null ? null : item.get("targetUrl").getAsString();
		} else if (type.equals("4")) {
			category = id;
		} else if (type.equals("5")) {
			item = s.find("parts", "partId", id);
			if (item != null) {
				for (JsonElement p : item.getAsJsonArray("products")) {
					out.add(s.find("products", "id", p.getAsString()));
				}
			}
		}
		boolean door = type.equals("2") && item != null && item.get("tagType").getAsString().equals("5");
		for (JsonElement e : category == null ? new JsonArray() : s.list("products")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject c = s.find("categories", "catagoryId", p.get("catagoryId").getAsString());
			if ((c.get("catagoryId").getAsString().equals(category) || c.get("parentId").getAsString().equals(category))
					&& (!door || p.get("productType").getAsString().equals("2"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The request's specId, which must be the product's. */
	static String spec(JsonObject p, Req req) throws Backend.Refused {
		String specId = req.need("specId", "请选择规格");
		if (!specId.equals(p.get("specId").getAsString())) {
			throw new Backend.Refused("1002", "商品规格有误");
		}
		return specId;
	}

	/** The user's cart row of the spec on one side ("1" pickup, "2" door delivery), or null. */
	static JsonObject row(Store s, JsonObject user, String specId, String type) {
		for (JsonElement e : s.cart(user)) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("specId").getAsString().equals(specId) && r.get("type").getAsString().equals(type)) {
				return r;
			}
		}
		return null;
	}

	/** Refuses adding more of p: off the shelf, sold out, or past its daily limit (threshold, 0 = none). */
	static void check(Store s, JsonObject p, JsonObject user, int more) throws Backend.Refused {
		String status = p.get("productStatus").getAsString();
		if (status.equals("0")) {
			throw new Backend.Refused("1002", "抱歉，该商品已下架");
		}
		if (status.equals("2")) {
			throw new Backend.Refused("1002", "抱歉，该商品已售完");
		}
		int limit = p.get("threshold").getAsInt();
		if (limit > 0 && s.cartNum(user, p.get("specId").getAsString()) + more > limit) {
			throw new Backend.Refused("1002", "对不起，该商品今日限购" + limit + "份");
		}
	}

	/** Puts one more of the product into the user's cart on the side the request names. */
	static JsonObject add(Store s, Req req) throws Backend.Refused {
		JsonObject p = s.product("id", req.need("cityProductId", "请选择商品"));
		String specId = spec(p, req);
		String type = req.str("type");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Backend.Refused("1002", "请选择自提或门店快送");
		}
		check(s, p, req.user, 1);
		JsonObject row = row(s, req.user, specId, type);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("productId", p.get("id").getAsString());
			row.addProperty("specId", specId);
			row.addProperty("num", 0);
			row.addProperty("type", type);
			s.cart(req.user).add(row);
		}
		row.addProperty("num", row.get("num").getAsInt() + 1);
		return s.food(p, req.user);
	}

	/** getProductsDetial: the product's fields, and its one spec in dataList with the user's count in the cart. */
	static JsonObject detail(Store s, JsonObject p, JsonObject user) {
		JsonObject more = s.find("productDetails", "id", p.get("id").getAsString());
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "name", "memo", "subTitle", "productStatus", "productType" }) {
			o.addProperty(k, p.get(k).getAsString());
		}
		o.addProperty("cornerTip", p.get("iconTips").getAsString());
		o.addProperty("imgUrls", urls(s, p.getAsJsonArray("imgs")));
		o.addProperty("detailImgUrls", more == null ? "" : urls(s, more.getAsJsonArray("detailImgs")));
		boolean door = p.get("productType").getAsString().equals("2");
		o.addProperty("doorDes", door ? s.catalog.getAsJsonObject("doorService").get("doorDes").getAsString() : "");
		o.addProperty("doorFee", door ? s.catalog.getAsJsonObject("doorService").get("doorFee").getAsString() : "");
		JsonObject spec = new JsonObject();
		double price = p.get("price").getAsDouble();
		double grams = Double.parseDouble(p.get("weightDesc").getAsString().replaceAll("[^0-9.]", ""));
		spec.addProperty("specId", p.get("specId").getAsString());
		spec.addProperty("isHave", p.get("productStatus").getAsString().equals("2") ? "0" : "1");
		if (more != null) {
			spec.addProperty("isUpperLimitCharge", more.get("isUpperLimitCharge").getAsString());
		}
		spec.addProperty("realPriceDesc", "￥" + p.get("price").getAsString());
		spec.addProperty("avgPriceDesc", String.format(Locale.ROOT, "￥%.2f/斤", price * 500 / grams));
		spec.addProperty("weightDesc", p.get("weightDesc").getAsString());
		spec.addProperty("numDesc", p.get("numDesc").getAsString());
		spec.addProperty("threshold", p.get("threshold").getAsInt());
		spec.addProperty("cartNum", s.cartNum(user, p.get("specId").getAsString()));
		JsonArray specs = new JsonArray();
		specs.add(spec);
		o.add("dataList", specs);
		return o;
	}

	/** Server image paths as absolute URLs joined with ",". */
	static String urls(Store s, JsonArray paths) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : paths) {
			out.add(s.url(e.getAsString()));
		}
		return String.join(",", out);
	}
}
