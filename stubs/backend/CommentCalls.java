// Part of the replacement backend: rating orders and after-sales service tickets.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A rating is kept on its order as "comment" {"text","imgs" (comma-separated URLs),"stars" (one per item),
 * "reply","replyImgs"}, and the order's "alreadySee" is "1" while the shop's reply is unseen. Service tickets are
 * the user's "services" rows, as ServiceEntity reads them; status "1" while the shop handles one, "2" once handled.
 */
class CommentCalls {
	/** Most photos a rating or a ticket may carry. */
	static final int MAX_PHOTOS = 5;
	static final int MAX_TEXT = 100;

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("myComment", true, req -> {
			// type "1" the orders to rate, "2" the rated ones
			String status = req.str("type").equals("1") ? "4" : "6";
			JsonArray all = new JsonArray();
			JsonArray orders = s.orders(req.user);
			for (int i = orders.size() - 1; i >= 0; i--) {
				JsonObject o = orders.get(i).getAsJsonObject();
				if (OrderCalls.status(o).equals(status)) {
					all.add(OrderCalls.row(s, o));
				}
			}
			JsonObject page = s.page(all, req.num("currentPage", 1));
			page.addProperty("commentCount", all.size());
			return page;
		});
		b.on("getGoodsByOrderId", true, req -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : OrderCalls.order(s, req).getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("productName", Req.text(item, "name"));
				r.addProperty("productIcon", Req.text(item, "imgUrl"));
				r.addProperty("price", Req.text(item, "price"));
				r.addProperty("num", Req.text(item, "num"));
				r.addProperty("starNum", 5);
				rows.add(r);
			}
			return rows;
		});
		b.on("evaluateOrder", true, req -> {
			JsonObject o = OrderCalls.order(s, req);
			if (!OrderCalls.status(o).equals("4")) {
				throw new Backend.Refused("2008", "该订单不能评价");
			}
			String text = req.str("context").trim();
			if (text.isEmpty() || text.length() > MAX_TEXT) {
				throw new Backend.Refused("1002", "请输入1~100个字");
			}
			JsonArray specs = req.data.getAsJsonObject().getAsJsonArray("specList");
			JsonArray stars = new JsonArray();
			for (JsonElement e : specs) {
				int n = e.getAsJsonObject().get("starNum").getAsInt();
				if (n < 1 || n > 5) {
					throw new Backend.Refused("1002", "请为每件商品打1到5星");
				}
				stars.add(n);
			}
			if (stars.size() != o.getAsJsonArray("items").size()) {
				throw new Backend.Refused("1002", "请为每件商品打分");
			}
			JsonObject c = new JsonObject();
			c.addProperty("text", text);
			c.addProperty("imgs", photos(s, req.str("imgUrlStr"), req.str("fileName")));
			c.add("stars", stars);
			c.addProperty("reply", "");
			c.addProperty("replyImgs", "");
			o.add("comment", c);
			o.addProperty("alreadySee", "0");
			o.addProperty("status", "6");
			return null;
		});
		b.on("getCommentDetail", true, req -> {
			JsonObject o = OrderCalls.order(s, req);
			if (!o.has("comment")) {
				return null;
			}
			JsonObject c = o.getAsJsonObject("comment");
			JsonObject d = new JsonObject();
			d.addProperty("myComment", Req.text(c, "text"));
			d.addProperty("myCommnetImgUrl", Req.text(c, "imgs"));
			d.addProperty("serviceComment", Req.text(c, "reply"));
			d.addProperty("serviceCommentUrl", Req.text(c, "replyImgs"));
			JsonArray rows = new JsonArray();
			JsonArray items = o.getAsJsonArray("items");
			for (int i = 0; i < items.size(); i++) {
				JsonObject item = items.get(i).getAsJsonObject();
				JsonObject r = new JsonObject();
				r.addProperty("productName", Req.text(item, "name"));
				r.addProperty("productImageUrl", Req.text(item, "imgUrl"));
				r.addProperty("price", Req.text(item, "price"));
				r.addProperty("count", Req.text(item, "num"));
				r.addProperty("starCount", c.getAsJsonArray("stars").get(i).getAsInt());
				rows.add(r);
			}
			d.add("dataList", rows);
			return d;
		});
		b.on("seeAlreadyReplyOrder", true, req -> {
			OrderCalls.order(s, req).addProperty("alreadySee", "0");
			return null;
		});

		b.on("serviceList", true, req -> {
			JsonArray all = new JsonArray();
			JsonArray tickets = services(req.user);
			for (int i = tickets.size() - 1; i >= 0; i--) {
				all.add(tickets.get(i));
			}
			return s.page(all, req.num("page", 1));
		});
		b.on("submitService", true, req -> {
			JsonObject o = OrderCalls.order(s, req);
			String st = OrderCalls.status(o);
			if (!st.equals("4") && !st.equals("6")) {
				throw new Backend.Refused("2008", "该订单不能申请售后");
			}
			String content = req.need("content", "请输入问题描述");
			if (req.str("photo").isEmpty()) {
				throw new Backend.Refused("1002", "请选择至少一张图片");
			}
			JsonObject t = new JsonObject();
			t.addProperty("serviceNo", "S" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
					+ (services(req.user).size() + 1));
			t.addProperty("orderNo", Req.text(o, "orderNo"));
			t.addProperty("orderType", Req.text(o, "orderType"));
			t.addProperty("content", content);
			t.addProperty("pics", photos(s, req.str("photo"), req.str("fileName")));
			t.addProperty("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			t.addProperty("status", "1");
			t.addProperty("reply", "");
			t.addProperty("replyUrl", "");
			t.addProperty("result", "");
			services(req.user).add(t);
			return null;
		});
		b.on("serviceDetial", true, req -> ticket(req));
		b.on("serviceDelete", true, req -> {
			JsonObject t = ticket(req);
			if (Req.text(t, "status").equals("1")) {
				throw new Backend.Refused("2008", "服务单处理中，不能删除");
			}
			services(req.user).remove(t);
			return null;
		});
	}

	/** Keeps the comma-joined Base64 photos under their comma-joined names; their URLs, comma-joined. */
	static String photos(Store s, String data, String names) throws Backend.Refused {
		if (data.isEmpty()) {
			return "";
		}
		String[] photos = data.split(","), files = names.split(",");
		if (photos.length > MAX_PHOTOS) {
			throw new Backend.Refused("1002", "最多上传5张图片");
		}
		StringBuilder urls = new StringBuilder();
		for (int i = 0; i < photos.length; i++) {
			urls.append(i == 0 ? "" : ",").append(s.upload(photos[i], files[i]));
		}
		return urls.toString();
	}

	static JsonArray services(JsonObject user) {
		if (!user.has("services")) {
			user.add("services", new JsonArray());
		}
		return user.getAsJsonArray("services");
	}

	static JsonObject ticket(Req req) throws Backend.Refused {
		for (JsonElement e : services(req.user)) {
			if (Req.text(e.getAsJsonObject(), "serviceNo").equals(req.str("serviceNo"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Backend.Refused("2001", "服务单不存在");
	}
}
