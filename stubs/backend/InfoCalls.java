// Part of the replacement backend: health articles ("发现"), the customer-service chat account and the usage logs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class InfoCalls {
	static void register(final Backend b) {
		final Store s = b.store;
		// The city's articles newer than the newest one the app keeps (infoTime, epoch ms; "" when it keeps none).
		b.on("getHealthInfo", false, req -> {
			if (s.find("cities", "cityId", req.cityId) == null) {
				throw new Backend.Refused("1002", "请先选择城市");
			}
			String since = req.str("infoTime");
			JsonArray out = new JsonArray();
			for (JsonElement e : s.list("health")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("cityId").getAsString().equals(req.cityId)
						&& (since.isEmpty() || time(a) > Long.parseLong(since))) {
					out.add(HomeCalls.urls(s, a));
				}
			}
			return out;
		});
		// One usage or error log (LogCollectionEntity), sent gzip-compressed as the whole body.
		b.on("uploadLogMsg", false, req -> {
			if (Req.text(req.body, "time").isEmpty()) {
				throw new Backend.Refused("1002", "日志为空");
			}
			s.logs.add(req.body);
			return null;
		});
	}

	/** An article's createTime ("yyyy-MM-dd HH:mm:ss") in epoch ms, read as the app reads it. */
	static long time(JsonObject article) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(article.get("createTime").getAsString())
					.getTime();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}
}
