// Part of the replacement backend: the calls of the start and the home page (theme, banners, tags, headlines,
// sections, more products, badges, version, and the shop found from the user's place).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeCalls {
	/** A city counts as the user's when one of its shops is this close (km). */
	static final double CITY_RADIUS_KM = 50;

	static void register(final Backend b) {
		final Store s = b.store;
		// The theme (tab icons, bar images, colour) is set only by a test; without one the answer is 3015, which
		// MainActivity reads as "keep the app's own tab icons and words".
		b.on("getHomeDynamicContent", false, req -> s.catalog.has("theme")
				? urls(s, s.catalog.getAsJsonObject("theme"), "navImage") : new Backend.Answer("3015", "暂无主题", null));
		b.on("getHeadline", false, req -> {
			JsonArray out = each(s, s.list("headlines"));
			for (JsonElement e : out) {
				status(s, e.getAsJsonObject(), "cityProductId");
			}
			return out;
		});
		b.on("getHomeBannerAndTags", false, req -> {
			JsonObject o = new JsonObject();
			o.add("banner", each(s, s.list("banners"), "imgUrl"));
			o.add("tags", each(s, s.list("tags"), "iconUrl", "tagImageUrl"));
			for (JsonElement e : o.getAsJsonArray("banner")) {
				status(s, e.getAsJsonObject(), "cityProductId");
			}
			for (JsonElement e : o.getAsJsonArray("tags")) {
				status(s, e.getAsJsonObject(), "targetProductId");
			}
			return o;
		});
		b.on("getHomeCatagoryData", false, req -> {
			JsonArray parts = new JsonArray();
			for (JsonElement e : s.list("parts")) {
				JsonObject part = urls(s, e.getAsJsonObject(), "partName", "partType", "partUrl", "partImgUrl", "partIconUrl");
				part.addProperty("partId", e.getAsJsonObject().get("partId").getAsString());
				JsonArray foods = new JsonArray();
				for (JsonElement id : e.getAsJsonObject().getAsJsonArray("products")) {
					foods.add(s.food(s.find("products", "id", id.getAsString()), req.user));
				}
				part.add("partProduct", foods);
				parts.add(part);
			}
			return parts;
		});
		b.on("getHomeProducts", false, req -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : s.list("products")) {
				all.add(s.food(e.getAsJsonObject(), req.user));
			}
			return s.page(all, req.num("currentPage", 1));
		});
		b.on("getShopCount", false, req -> {
			JsonObject o = new JsonObject();
			o.addProperty("productCountAuto", s.cartCount(req.user, "1"));
			o.addProperty("productCountDoor", s.cartCount(req.user, "2"));
			o.addProperty("productCount", s.cartCount(req.user, "1") + s.cartCount(req.user, "2"));
			o.addProperty("goodsCount", s.pickupCount(req.user));
			o.addProperty("hasNewInfo", newestHealthInfo(s, req.cityId).equals(req.str("infoId")) ? "0" : "1");
			return o;
		});
		b.on("getVersion", false, req -> urls(s, s.catalog.getAsJsonObject("version"), "downloadUrl"));
		b.on("getCityShop", false, req -> {
			JsonObject o = new JsonObject();
			o.addProperty("count", 0);
			JsonObject near = s.nearestShop(req.latitude, req.longitude);
			if (near == null || Store.km(near, req.latitude, req.longitude) > CITY_RADIUS_KM) {
				return o;
			}
			JsonObject city = s.find("cities", "cityId", near.get("cityId").getAsString());
			JsonArray shops = s.shopsOf(city.get("cityId").getAsString());
			o.addProperty("count", shops.size());
			o.addProperty("cityId", city.get("cityId").getAsString());
			o.addProperty("cityName", city.get("cityName").getAsString());
			if (shops.size() == 1) {
				o.add("shopList", shops.get(0));
			} else {
				o.add("shopList", shops);
			}
			return o;
		});
	}

	/** The id of the city's newest health article, "" when it has none. */
	static String newestHealthInfo(Store s, String cityId) {
		String id = "";
		if (s.catalog.has("health")) {
			for (JsonElement e : s.list("health")) {
				if (Req.text(e.getAsJsonObject(), "cityId").equals(cityId)) {
					id = e.getAsJsonObject().get("infoId").getAsString();
				}
			}
		}
		return id;
	}

	/** A copy of o whose named fields that hold server paths are made absolute URLs. */
	static JsonObject urls(Store s, JsonObject o, String... keep) {
		JsonObject c = o.deepCopy();
		for (String k : c.keySet().toArray(new String[0])) {
			String v = Req.text(c, k);
			if (v.startsWith("img/") || v.startsWith("page/")) {
				c.addProperty(k, s.url(v));
			}
		}
		return c;
	}

	static JsonArray each(Store s, JsonArray list, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list) {
			out.add(urls(s, e.getAsJsonObject()));
		}
		return out;
	}

	/** Copies the shelf state of the product an item points at into its productStatus. */
	static void status(Store s, JsonObject item, String productKey) {
		JsonObject p = s.find("products", "id", Req.text(item, productKey));
		item.addProperty("productStatus", p == null ? "" : p.get("productStatus").getAsString());
	}
}
