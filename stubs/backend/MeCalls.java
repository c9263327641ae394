// Part of the replacement backend: the calls of the me tab and the profile (person info with its counts, profile
// changes, avatar upload, share text).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;

class MeCalls {
	static void register(final Backend b) {
		final Store s = b.store;
		// No token: a guest (the me tab reloads it after logging out); an unknown or ended token: 1001.
		b.on("getPersonInfo", false, req -> {
			if (req.user != null) {
				return person(s, req.user);
			}
			if (!req.token.isEmpty()) {
				throw new Backend.Refused("1001", "请先登录");
			}
			return guest(s);
		});
		// type 1 nickname, 2 birthday yyyy-MM-dd, 3 sex id (1 男, 2 女), 4 home region: a city id
		b.on("updatePersonInfo", true, req -> {
			String content = req.need("content", "内容不能为空");
			switch (req.str("type")) {
			case "1":
				if (content.length() > 10) {
					throw new Backend.Refused("1002", "昵称不能超过10个字符");
				}
				req.user.addProperty("nickName", content);
				break;
			case "2":
				try {
					LocalDate.parse(content);
				} catch (DateTimeParseException e) {
					throw new Backend.Refused("1002", "日期有误");
				}
				req.user.addProperty("birthday", content);
				break;
			case "3":
				if (!content.equals("1") && !content.equals("2")) {
					throw new Backend.Refused("1002", "性别有误");
				}
				req.user.addProperty("gander", content.equals("1") ? "男" : "女");
				break;
			case "4":
				JsonObject city = s.find("cities", "cityId", content);
				if (city == null) {
					throw new Backend.Refused("1002", "没有这个地区");
				}
				req.user.addProperty("address", city.get("cityName").getAsString());
				break;
			default:
				throw new Backend.Refused("1002", "类型有误");
			}
			return new JsonObject();
		});
		// photo: Base64 (with line breaks) of the cropped PNG; it becomes the user's photo URL
		b.on("uploadPersonPhoto", true, req -> {
			byte[] png = Base64.getMimeDecoder().decode(req.need("photo", "请选择头像"));
			String url = s.keepFile(req.user.get("phone").getAsString() + ".png", png);
			req.user.addProperty("photo", url);
			JsonObject o = new JsonObject();
			o.addProperty("photo", url);
			return o;
		});
	}

	/** The user as getPersonInfo answers it (PersonInfoEntity): a new user's fields, the user's own, and the counts. */
	static JsonObject person(Store s, JsonObject u) {
		JsonObject p = s.catalog.getAsJsonObject("newUser").deepCopy();
		for (String k : u.keySet()) {
			if (u.get(k).isJsonPrimitive()) {
				p.add(k, u.get(k));
			}
		}
		String phone = u.get("phone").getAsString();
		p.addProperty("mobile", phone);
		p.addProperty("jpushName", phone);
		if (Req.text(p, "nickName").isEmpty()) {
			p.addProperty("nickName", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
		}
		p.remove("token");
		p.addProperty("payCnt", orders(s, u, "1") + "");
		p.addProperty("pickupCnt", s.pickupCount(u) + "");
		p.addProperty("myCommentCount", orders(s, u, "4") + "");
		p.addProperty("customerServiceCnt", orders(s, u, "7") + "");
		p.addProperty("waitReceiveCnt", orders(s, u, "12") + "");
		p.addProperty("couponCount", usableCoupons(u));
		return p;
	}

	/** A signed-out user as getPersonInfo answers it: no name or phone, zero counts, the customer-service phone. */
	static JsonObject guest(Store s) {
		JsonObject p = s.catalog.getAsJsonObject("newUser").deepCopy();
		p.addProperty("userLevel", "");
		p.addProperty("mobile", "");
		p.addProperty("jpushName", "");
		for (String k : new String[] { "payCnt", "pickupCnt", "myCommentCount", "customerServiceCnt", "waitReceiveCnt", "couponCount" }) {
			p.addProperty(k, "0");
		}
		return p;
	}

	/** The user's coupons not used ("status" "1") and not past their "expireDate" (the coupon calls' rows). */
	static int usableCoupons(JsonObject u) {
		int n = 0;
		if (u.has("coupons")) {
			for (JsonElement e : u.getAsJsonArray("coupons")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("status").getAsString().equals("1")
						&& !LocalDate.parse(c.get("expireDate").getAsString()).isBefore(LocalDate.now())) {
					n++;
				}
			}
		}
		return n;
	}

	/** How many of the user's orders are in the state (OrderListActivity's codes: 1 to pay, 4 to rate, 7 after-sales, 12 on the way). */
	static int orders(Store s, JsonObject u, String status) {
		int n = 0;
		for (JsonElement e : s.orders(u)) {
			if (e.getAsJsonObject().get("status").getAsString().equals(status)) {
				n++;
			}
		}
		return n;
	}
}
