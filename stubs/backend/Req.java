// Part of the replacement backend: one call's request, as CommonParam.getMapByEntity sends it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Req {
	public final String token;
	public final String cityId;
	public final String shopId;
	public final String latitude;
	public final String longitude;
	/** The caller's own payload: an object (a map or an entity) or an array. */
	public final JsonElement data;
	/** The signed-in user of the token, or null. */
	public final JsonObject user;
	/** The whole request body (a call such as uploadLogMsg sends its own object, not the common fields). */
	public final JsonObject body;

	Req(Backend backend, JsonObject body) {
		token = text(body, "token");
		cityId = text(body, "cityId");
		shopId = text(body, "shopId");
		latitude = text(body, "latitude");
		longitude = text(body, "longitude");
		data = body.has("data") ? body.get("data") : JsonNull.INSTANCE;
		user = backend.store.userByToken(token);
		this.body = body;
	}

	/** A text field of the payload; "" when absent. */
	public String str(String key) {
		return data.isJsonObject() ? text(data.getAsJsonObject(), key) : "";
	}

	/** A whole-number field of the payload; def when absent or not a number. */
	public int num(String key, int def) {
		try {
			return Integer.parseInt(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A required text field: refused with msg when empty. */
	public String need(String key, String msg) throws Backend.Refused {
		String v = str(key);
		if (v.isEmpty()) {
			throw new Backend.Refused("1002", msg);
		}
		return v;
	}

	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
