// Part of the replacement backend: the calls of signing in and of the account (SMS code, sign-in or sign-up by
// phone, WeChat sign-in, binding and unbinding WeChat, the user's chat account).
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class UserCalls {
	/** A phone may ask for a new code this long after the last one (ms). */
	static final long RESEND_MS = 60 * 1000;
	/** A code is good for one sign-in within this long after it was sent (ms). */
	static final long VALID_MS = 10 * 60 * 1000;
	/** The chat account of the customer service. */
	static final String SERVICE = "dlbkefu";
	/** The profile fields a user record holds (PersonInfoEntity's names), as newRegister answers them in userInfo. */
	static final String[] PROFILE = { "phone", "mobile", "nickName", "photo", "gander", "birthday", "address",
			"status", "userLevel", "balance", "score", "openId", "wxNickname", "jpushName", "cityId", "cityName",
			"storeId", "storeName" };

	/** The live SMS code of each phone, and when it was sent. */
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Long> sent = new HashMap<String, Long>();
	private static final Random random = new Random();

	static void register(final Backend b) {
		final Store s = b.store;
		// 没有短信网关：验证码写进服务器日志
		b.on("getVerificationCode", false, req -> {
			String phone = phone(req, "registerTelNumber");
			long now = System.currentTimeMillis();
			if (sent.containsKey(phone) && now - sent.get(phone) < RESEND_MS) {
				throw new Backend.Refused("2006", "验证码已发送，请" + (RESEND_MS - now + sent.get(phone)) / 1000 + "秒后再试");
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			sent.put(phone, now);
			b.log("SMS " + phone + " code " + code);
			return new JsonObject();
		});
		b.on("newRegister", false, req -> {
			String phone = phone(req, "registerTelNumber");
			useCode(phone, req.str("verificationCode"));
			return login(signIn(s, phone, req));
		});
		// 3017: the WeChat account has no phone yet (the app then binds one)
		b.on("thirdPlatformLogin", false, req -> {
			JsonObject u = byOpenId(s, req.need("unionID", "授权失败"));
			if (u == null) {
				return new Backend.Answer("3017", "", new JsonObject());
			}
			return login(signIn(s, u.get("phone").getAsString(), req));
		});
		// 3019: the WeChat account is bound to another phone
		b.on("bindingThirdPlatform", false, req -> {
			String unionId = req.need("unionID", "授权失败");
			String phone = phone(req, "phoneNumber");
			useCode(phone, req.str("verificationCode"));
			JsonObject other = byOpenId(s, unionId);
			if (other != null && !other.get("phone").getAsString().equals(phone)) {
				return new Backend.Answer("3019", "", new JsonObject());
			}
			JsonObject u = signIn(s, phone, req);
			bindWeChat(u, unionId, req);
			return login(u);
		});
		b.on("manualBindingThirdPlatform", true, req -> {
			String unionId = req.need("unionID", "授权失败");
			JsonObject other = byOpenId(s, unionId);
			if (other != null && other != req.user) {
				return new Backend.Answer("3019", "", new JsonObject());
			}
			bindWeChat(req.user, unionId, req);
			return login(req.user);
		});
		b.on("removeBindingThirdPlatform", true, req -> {
			if (Req.text(req.user, "openId").isEmpty()) {
				throw new Backend.Refused("1002", "暂未绑定微信号");
			}
			req.user.addProperty("openId", "");
			req.user.addProperty("wxNickname", "");
			return new JsonObject();
		});
		b.on("getUserEasemobInfo", true, req -> {
			if (!req.user.has("easemob")) {
				JsonObject a = new JsonObject();
				a.addProperty("username", "dlb" + req.user.get("phone").getAsString());
				a.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
				req.user.add("easemob", a);
			}
			JsonObject o = req.user.getAsJsonObject("easemob").deepCopy();
			String nick = Req.text(req.user, "nickName");
			o.addProperty("nickname", nick.isEmpty() ? req.user.get("phone").getAsString() : nick);
			o.addProperty("servicename", SERVICE);
			return o;
		});
	}

	/** A mainland mobile number from the payload; refused when empty or not 11 digits 1[3-9]…. */
	static String phone(Req req, String key) throws Backend.Refused {
		String phone = req.need(key, "请输入手机号");
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Backend.Refused("1002", "请输入正确手机号");
		}
		return phone;
	}

	/** Uses up the phone's code: 2012 when it has no live one (none sent, used, or too old), 2013 when it differs. */
	static void useCode(String phone, String code) throws Backend.Refused {
		if (!codes.containsKey(phone) || System.currentTimeMillis() - sent.get(phone) > VALID_MS) {
			throw new Backend.Refused("2012", "验证码已过期，请重新获取");
		}
		if (!codes.get(phone).equals(code)) {
			throw new Backend.Refused("2013", "验证码错误");
		}
		codes.remove(phone);
	}

	/**
	 * Signs the phone's user in, making the record on its first sign-in (city and shop from the request's, else the
	 * city's first shop).
	 */
	static JsonObject signIn(Store s, String phone, Req req) {
		JsonObject u = s.signIn(phone);
		if (!u.has("status")) {
			for (String k : PROFILE) {
				u.addProperty(k, "");
			}
			u.addProperty("phone", phone);
			u.addProperty("mobile", phone);
			u.addProperty("jpushName", phone);
			u.addProperty("status", "1");
			u.addProperty("userLevel", "普通会员");
			u.addProperty("balance", "0.00");
			u.addProperty("score", "0");
			JsonObject city = s.find("cities", "cityId", req.cityId);
			if (city != null) {
				JsonObject shop = s.find("shops", "shopId", req.shopId);
				if (shop == null || !shop.get("cityId").equals(city.get("cityId"))) {
					shop = s.shopsOf(req.cityId).size() > 0 ? s.shopsOf(req.cityId).get(0).getAsJsonObject() : null;
				}
				u.addProperty("cityId", req.cityId);
				u.addProperty("cityName", city.get("cityName").getAsString());
				u.addProperty("storeId", shop == null ? "" : shop.get("shopId").getAsString());
				u.addProperty("storeName", shop == null ? "" : shop.get("shopName").getAsString());
			}
		}
		return u;
	}

	/** A sign-in's answer: {"deveiceToken","userInfo"}. */
	static JsonObject login(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("deveiceToken", u.get("token").getAsString());
		o.add("userInfo", profile(u));
		return o;
	}

	static JsonObject profile(JsonObject u) {
		JsonObject p = new JsonObject();
		for (String k : PROFILE) {
			p.add(k, u.get(k));
		}
		return p;
	}

	/** Binds the WeChat account; its name, picture and sex fill the profile's empty ones. */
	static void bindWeChat(JsonObject u, String unionId, Req req) {
		u.addProperty("openId", unionId);
		u.addProperty("wxNickname", req.str("nickName"));
		String[] fill = { "nickName", req.str("nickName"), "photo", req.str("iconUrl"), "gander",
				req.str("sex").equals("1") ? "男" : req.str("sex").equals("2") ? "女" : "" };
		for (int i = 0; i < fill.length; i += 2) {
			if (u.get(fill[i]).getAsString().isEmpty()) {
				u.addProperty(fill[i], fill[i + 1]);
			}
		}
	}

	static JsonObject byOpenId(Store s, String unionId) {
		for (JsonObject u : s.users.values()) {
			if (Req.text(u, "openId").equals(unionId)) {
				return u;
			}
		}
		return null;
	}
}
