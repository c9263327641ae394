// Part of the replacement backend: paying an order with Alipay or WeChat Pay (sign, verify, query, result).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

/**
 * Takes the signed-in user's unpaid order through payment, keeping the state between calls in the
 * order's "payment" object. alipaySign and wxUnifiedOrder first check that the order still waits
 * for payment and that the amount matches (WeChat's totalFee is in fen, so 1250 becomes 12.50),
 * then put a new payment on the order, replacing any earlier one. alipaySynVerify (the result must
 * start with the stored orderInfo and carry its sign) or wxpayOrderQuery (matching prepayId) sets
 * "verified". payResultNotify marks the order paid with a six-digit pickup code only once that
 * flag is set, so it must come after them.
 */
class PayCalls {

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("alipaySign", true, req -> {
			JsonObject o = payable(s, req.user, req.need("orderNo", "缺少订单号"));
			sameAmount(o, new BigDecimal(req.need("totalFee", "缺少金额")));
			JsonObject ali = s.catalog.getAsJsonObject("alipay");
			JsonObject pay = payment(o, "1");
			String info = "partner=\"" + ali.get("partner").getAsString() + "\"&seller_id=\"" + ali.get("seller").getAsString()
					+ "\"&out_trade_no=\"" + pay.get("payOrderNo").getAsString() + "\"&subject=\"大萝卜订单\"&body=\""
					+ o.get("orderNo").getAsString() + "\"&total_fee=\"" + o.get("actualPrice").getAsString()
					+ "\"&notify_url=\"" + s.url("payResultNotify.cgi")
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\""
					+ OrderCalls.PAY_MINUTES + "m\"";
			pay.addProperty("orderInfo", info);
			pay.addProperty("sign", Base64.getEncoder().encodeToString(digest("SHA-256", info + ali.get("key").getAsString())));
			JsonObject r = new JsonObject();
			r.addProperty("orderNo", o.get("orderNo").getAsString());
			r.addProperty("payOrderNo", pay.get("payOrderNo").getAsString());
			r.addProperty("orderInfo", info);
			r.addProperty("sign", pay.get("sign").getAsString());
			return r;
		});
		b.on("alipaySynVerify", true, req -> {
			// The result Alipay gave the app: the order info signed here, its sign, and success="true" when paid.
			String result = req.str("result");
			for (JsonElement e : s.orders(req.user)) {
				JsonObject pay = e.getAsJsonObject().getAsJsonObject("payment");
				if (pay != null && pay.has("orderInfo") && result.startsWith(pay.get("orderInfo").getAsString() + "&sign=\"")) {
					String sign = "sign=\"" + pay.get("sign").getAsString() + "\"";
					if (!result.contains("&success=\"true\"") || !decode(result).contains(sign)) {
						throw new Backend.Refused("2009", "支付结果校验失败");
					}
					pay.addProperty("verified", true);
					return null;
				}
			}
			throw new Backend.Refused("2009", "没有对应的支付");
		});
		b.on("wxUnifiedOrder", true, req -> {
			JsonObject o = payable(s, req.user, req.need("orderNo", "缺少订单号"));
			sameAmount(o, new BigDecimal(req.need("totalFee", "缺少金额")).movePointLeft(2));
			JsonObject wx = s.catalog.getAsJsonObject("wxpay");
			JsonObject pay = payment(o, "2");
			pay.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
			JsonObject r = new JsonObject();
			r.addProperty("orderNo", o.get("orderNo").getAsString());
			r.addProperty("payOrderNo", pay.get("payOrderNo").getAsString());
			r.addProperty("appid", wx.get("appid").getAsString());
			r.addProperty("partnerid", wx.get("partnerid").getAsString());
			r.addProperty("prepayId", pay.get("prepayId").getAsString());
			r.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
			r.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			r.addProperty("packageValue", "Sign=WXPay");
			String signed = "appid=" + r.get("appid").getAsString() + "&noncestr=" + r.get("noncestr").getAsString()
					+ "&package=Sign=WXPay&partnerid=" + r.get("partnerid").getAsString() + "&prepayid="
					+ r.get("prepayId").getAsString() + "&timestamp=" + r.get("timeStamp").getAsString() + "&key="
					+ wx.get("key").getAsString();
			StringBuilder hex = new StringBuilder();
			for (byte x : digest("MD5", signed)) {
				hex.append(String.format("%02X", x));
			}
			r.addProperty("sign", hex.toString());
			return r;
		});
		b.on("wxpayOrderQuery", true, req -> {
			JsonObject o = order(s, req.user, req.need("orderNo", "缺少订单号"));
			JsonObject pay = o.getAsJsonObject("payment");
			if (pay == null || !Req.text(pay, "payOrderNo").equals(req.str("payOrderNo"))) {
				throw new Backend.Refused("ORDERNOTEXIST", "没有对应的支付");
			}
			// WeChat hands the app back the prepay id of the payment it completed.
			boolean done = Req.text(pay, "prepayId").equals(req.str("prepayId"));
			pay.addProperty("verified", done);
			JsonObject r = new JsonObject();
			r.addProperty("tradeState", done ? "SUCCESS" : "NOTPAY");
			return r;
		});
		b.on("payResultNotify", true, req -> {
			JsonObject o = order(s, req.user, req.need("orderNo", "缺少订单号"));
			JsonObject pay = o.getAsJsonObject("payment");
			if (pay == null || !Req.text(pay, "payOrderNo").equals(req.str("payOrderNo"))) {
				throw new Backend.Refused("2009", "没有对应的支付");
			}
			pay.addProperty("tradeStatus", req.str("tradeStatus"));
			if (!req.str("success").equals("true")) {
				return null;
			}
			if (o.get("status").getAsString().equals("1")) {
				if (!pay.has("verified") || !pay.get("verified").getAsBoolean()) {
					throw new Backend.Refused("2009", "支付未完成");
				}
				paid(o, pay.get("method").getAsString());
			}
			JsonObject r = new JsonObject();
			r.addProperty("pickupDate", o.get("pickupDate").getAsString());
			r.addProperty("pickupTime", o.get("pickupTime").getAsString());
			return r;
		});
	}

	static JsonObject order(Store s, JsonObject user, String orderNo) throws Backend.Refused {
		for (JsonElement e : s.orders(user)) {
			if (e.getAsJsonObject().get("orderNo").getAsString().equals(orderNo)) {
				return e.getAsJsonObject();
			}
		}
		throw new Backend.Refused("2009", "没有该订单");
	}

	/** The user's order when it still waits for payment; past the pay window it is cancelled. */
	static JsonObject payable(Store s, JsonObject user, String orderNo) throws Backend.Refused {
		JsonObject o = order(s, user, orderNo);
		if (o.get("status").getAsString().equals("1") && OrderCalls.secondsToPay(o) == 0) {
			o.addProperty("status", "3");
			throw new Backend.Refused("2007",
					"该订单因为" + OrderCalls.PAY_MINUTES + "分钟内没有完成付款，已自动取消");
		}
		if (!o.get("status").getAsString().equals("1")) {
			throw new Backend.Refused("2010", "您的订单已支付或已取消");
		}
		return o;
	}

	static void sameAmount(JsonObject o, BigDecimal fee) throws Backend.Refused {
		if (fee.compareTo(new BigDecimal(o.get("actualPrice").getAsString())) != 0) {
			throw new Backend.Refused("2009", "支付金额与订单不符");
		}
	}

	/** A new payment of the order by method ("1" Alipay, "2" WeChat Pay), replacing an unfinished one. */
	static JsonObject payment(JsonObject o, String method) {
		JsonObject pay = new JsonObject();
		String tail = UUID.randomUUID().toString().replaceAll("\\D", "").substring(0, 4);
		pay.addProperty("payOrderNo", "P" + System.currentTimeMillis() + tail);
		pay.addProperty("method", method);
		o.add("payment", pay);
		return pay;
	}

	/** Marks the order paid ("2": awaiting pickup or delivery), with the code the shop asks for at pickup. */
	static void paid(JsonObject o, String method) {
		o.addProperty("status", "2");
		o.addProperty("pickupCode", String.format("%06d", new Random().nextInt(1000000)));
		o.addProperty("payMethod", method);
		o.addProperty("actualMoney", o.get("actualPrice").getAsString());
		o.addProperty("payTime", System.currentTimeMillis());
	}

	static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
