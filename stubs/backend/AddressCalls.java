// Part of the replacement backend: the user's delivery addresses and the residential areas each shop delivers to.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * An address is a row of the user's "addresses": {"doorId","doorName","doorPhone","areaId","areaName","doorAddress",
 * "shopId","storeName","cityName","isDefault" ("1" default, else "0")}; its shop and city are those of its area
 * (the catalogue's "residences": doorAreaId, doorArea, shopId).
 */
class AddressCalls {
	private static int lastId;

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("getStoreResidence", false, req -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("residences")) {
				if (e.getAsJsonObject().get("shopId").getAsString().equals(req.shopId)) {
					out.add(e);
				}
			}
			return out;
		});
		b.on("getDoorList", true, req -> {
			JsonObject o = new JsonObject();
			o.add("dataList", addresses(req.user));
			return o;
		});
		b.on("addDoor", true, req -> {
			JsonObject a = new JsonObject();
			a.addProperty("doorId", String.valueOf(++lastId));
			fill(s, req, a);
			addresses(req.user).add(a);
			return new Backend.Answer("0", a.get("doorId").getAsString(), a);
		});
		b.on("updateDoor", true, req -> fill(s, req, find(req)));
		b.on("setDefaultDoor", true, req -> setDefault(req.user, find(req), true));
		b.on("delDoor", true, req -> {
			JsonObject a = find(req);
			addresses(req.user).remove(a);
			return a;
		});
	}

	/** The user's addresses. */
	static JsonArray addresses(JsonObject user) {
		if (!user.has("addresses")) {
			user.add("addresses", new JsonArray());
		}
		return user.getAsJsonArray("addresses");
	}

	/** The user's address of the request's doorId, refused when there is none. */
	static JsonObject find(Req req) throws Backend.Refused {
		for (JsonElement e : addresses(req.user)) {
			if (e.getAsJsonObject().get("doorId").getAsString().equals(req.str("doorId"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Backend.Refused("1002", "收货地址不存在");
	}

	/** Checks the request's fields as the form does and writes them into the address. */
	static JsonObject fill(Store s, Req req, JsonObject a) throws Backend.Refused {
		String name = req.need("doorName", "请输入收件人名称");
		if (name.length() > 10) {
			throw new Backend.Refused("1002", "请输入少于10个字的收件人名称");
		}
		if (!req.str("doorPhone").matches("\\d{11}")) {
			throw new Backend.Refused("1002", "手机号码须为11位数字");
		}
		JsonObject area = s.find("residences", "doorAreaId", req.str("doorAreaId"));
		if (area == null) {
			throw new Backend.Refused("1002", "请选择小区");
		}
		String address = req.need("doorAddress", "请输入具体地址");
		JsonObject shop = s.find("shops", "shopId", area.get("shopId").getAsString());
		a.addProperty("doorName", name);
		a.addProperty("doorPhone", req.str("doorPhone"));
		a.addProperty("areaId", area.get("doorAreaId").getAsString());
		a.addProperty("areaName", area.get("doorArea").getAsString());
		a.addProperty("doorAddress", address);
		a.addProperty("shopId", shop.get("shopId").getAsString());
		a.addProperty("storeName", shop.get("shopName").getAsString());
		a.addProperty("cityName", s.find("cities", "cityId", shop.get("cityId").getAsString()).get("cityName").getAsString());
		return setDefault(req.user, a, req.str("isDefault").equals("1"));
	}

	/** Makes the address the user's default (the others not), or just not the default. */
	static JsonObject setDefault(JsonObject user, JsonObject a, boolean isDefault) {
		if (isDefault) {
			for (JsonElement e : addresses(user)) {
				e.getAsJsonObject().addProperty("isDefault", "0");
			}
		}
		a.addProperty("isDefault", isDefault ? "1" : "0");
		return a;
	}
}
