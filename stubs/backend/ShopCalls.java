// Part of the replacement backend: the calls of choosing a city and a pickup shop (city list, the city at a place,
// a city's areas and shops, the user's shop, one shop's detail).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ShopCalls {

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("getCityList", false, req -> {
			JsonArray out = new JsonArray();
			for (JsonElement c : s.list("cities")) {
				out.add(city(s, c.getAsJsonObject()));
			}
			return out;
		});
		b.on("location", false, req -> {
			String lat = req.str("latitude"), lng = req.str("longitude");
			JsonObject near = s.nearestShop(lat, lng);
			if (near == null || Store.km(near, lat, lng) > HomeCalls.CITY_RADIUS_KM) {
				// 不在任何开通城市内：cityName 为空表示暂不支持
				JsonObject o = new JsonObject();
				o.addProperty("cityId", "");
				o.addProperty("cityName", "");
				o.addProperty("baiduCityName", "未开通城市");
				o.addProperty("shopCount", "0");
				return o;
			}
			return city(s, s.find("cities", "cityId", near.get("cityId").getAsString()));
		});
		b.on("getCityShopList", false, req -> {
			if (s.find("cities", "cityId", req.cityId) == null) {
				throw new Backend.Refused("1002", "城市不存在");
			}
			// 按片区分组，片区内按距离由近到远；用户当前的取货点及其片区 isUsed 为 "1"
			Map<String, List<JsonObject>> areas = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonElement e : s.shopsOf(req.cityId)) {
				JsonObject shop = shop(s, e.getAsJsonObject(), req);
				String area = shop.get("areaName").getAsString();
				if (!areas.containsKey(area)) {
					areas.put(area, new ArrayList<JsonObject>());
				}
				areas.get(area).add(shop);
			}
			JsonArray out = new JsonArray();
			for (Map.Entry<String, List<JsonObject>> a : areas.entrySet()) {
				a.getValue().sort((x, y) -> Double.compare(x.get("distance").getAsDouble(), y.get("distance").getAsDouble()));
				JsonObject area = new JsonObject();
				area.addProperty("areaName", a.getKey());
				area.addProperty("isUsed", "0");
				JsonArray table = new JsonArray();
				for (JsonObject shop : a.getValue()) {
					if (shop.get("isUsed").getAsString().equals("1")) {
						area.addProperty("isUsed", "1");
					}
					table.add(shop);
				}
				area.add("table", table);
				out.add(area);
			}
			return out;
		});
		b.on("updateUserShop", true, req -> {
			JsonObject shop = s.find("shops", "shopId", req.shopId);
			if (shop == null || !shop.get("cityId").getAsString().equals(req.cityId)) {
				throw new Backend.Refused("1002", "取货点不存在");
			}
			JsonObject city = s.find("cities", "cityId", req.cityId);
			req.user.addProperty("cityId", req.cityId);
			req.user.addProperty("cityName", city.get("cityName").getAsString());
			req.user.addProperty("storeId", req.shopId);
			req.user.addProperty("storeName", shop.get("shopName").getAsString());
			JsonObject o = new JsonObject();
			for (String k : new String[] { "cityId", "cityName", "storeId", "storeName" }) {
				o.add(k, req.user.get(k));
			}
			return o;
		});
		b.on("getShopDetial", false, req -> {
			JsonObject shop = s.find("shops", "shopId", req.shopId);
			if (shop == null) {
				throw new Backend.Refused("1002", "取货点不存在");
			}
			return shop(s, shop, req);
		});
	}

	/** A city as the city list shows it (CityEntity), with its only shop when it has one. */
	static JsonObject city(Store s, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("cityId", c.get("cityId").getAsString());
		o.addProperty("cityName", c.get("cityName").getAsString());
		o.addProperty("baiduCityName", c.get("baiduCityName").getAsString());
		JsonArray shops = s.shopsOf(c.get("cityId").getAsString());
		o.addProperty("shopCount", String.valueOf(shops.size()));
		if (shops.size() == 1) {
			o.addProperty("shopId", shops.get(0).getAsJsonObject().get("shopId").getAsString());
			o.addProperty("shopName", shops.get(0).getAsJsonObject().get("shopName").getAsString());
		}
		return o;
	}

	/**
	 * A shop as the shop screens show it (ShopListEntity): its distance in km from the request's place ("-1" and
	 * "未知" when the place is not known) and isUsed "1" when it is the request's current shop.
	 */
	static JsonObject shop(Store s, JsonObject shop, Req req) {
		JsonObject o = HomeCalls.urls(s, shop);
		if (req.latitude.isEmpty() || req.longitude.isEmpty()) {
			o.addProperty("distance", "-1");
			o.addProperty("distanceDesc", "未知");
		} else {
			double km = Store.km(shop, req.latitude, req.longitude);
			o.addProperty("distance", String.format(Locale.ROOT, "%.2f", km));
			o.addProperty("distanceDesc", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
		}
		o.addProperty("isUsed", shop.get("shopId").getAsString().equals(req.shopId) ? "1" : "0");
		return o;
	}
}
