// Part of the replacement backend: the catalogue from its data file and the state kept while the server runs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
	/** The data files: cities, shops, categories, products and the rest of the catalogue. */
	public final JsonObject catalog;
	final String base;
	/** Users by phone number; each is the profile that getPersonInfo answers, plus its state. */
	public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();

	/** Reads every *.json file of the data folder; their top-level keys make up the catalogue. */
	Store(String dataDir, String base) throws IOException {
		this.base = base;
		catalog = new JsonObject();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dataDir), "*.json")) {
			for (Path f : files) {
				JsonObject part = new JsonParser().parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8))
						.getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : part.entrySet()) {
					catalog.add(e.getKey(), e.getValue());
				}
			}
		}
	}

	/** A list of the catalogue, e.g. "products". */
	public JsonArray list(String name) {
		return catalog.getAsJsonArray(name);
	}

	/** The item of list name whose key field equals value, or null. */
	public JsonObject find(String name, String key, String value) {
		for (JsonElement e : list(name)) {
			if (Req.text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The product whose key field equals value; refused when there is none. */
	public JsonObject product(String key, String value) throws Backend.Refused {
		JsonObject p = find("products", key, value);
		if (p == null) {
			throw new Backend.Refused("1002", "该商品不存在");
		}
		return p;
	}

	/** An absolute URL for a path of this server, e.g. "img/apple.png". */
	public String url(String path) {
		return path == null || path.isEmpty() ? "" : base + path;
	}

	/** Signs the phone's user in (creating it on first sign-in) and returns its new token. */
	public JsonObject signIn(String phone) {
		JsonObject u = users.get(phone);
		if (u == null) {
			u = new JsonObject();
			u.addProperty("phone", phone);
			users.put(phone, u);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		u.addProperty("token", token);
		return u;
	}

	JsonObject userByToken(String token) {
		String phone = tokens.get(token);
		return phone == null ? null : users.get(phone);
	}

	/** A product as the lists show it (FoodEntity), with the user's count of it in the cart. */
	public JsonObject food(JsonObject p, JsonObject user) {
		JsonObject f = new JsonObject();
		f.addProperty("id", p.get("id").getAsString());
		f.addProperty("productId", p.get("id").getAsString());
		f.addProperty("specId", p.get("specId").getAsString());
		f.addProperty("name", p.get("name").getAsString());
		f.addProperty("subTitle", p.get("subTitle").getAsString());
		f.addProperty("imgUrl", url(p.getAsJsonArray("imgs").get(0).getAsString()));
		f.addProperty("displayPrice", p.get("price").getAsString());
		f.addProperty("originalPrice", p.get("originalPrice").getAsString());
		f.addProperty("productStatus", p.get("productStatus").getAsString());
		f.addProperty("productType", p.get("productType").getAsString());
		f.addProperty("iconTips", p.get("iconTips").getAsString());
		f.addProperty("threshold", p.get("threshold").getAsInt());
		f.addProperty("prodCartNum", cartNum(user, p.get("specId").getAsString()));
		return f;
	}

	/** One page of a list: {"pageCount","currentPage","dataList"}, PAGE_SIZE rows a page. */
	public JsonObject page(JsonArray all, int page) {
		JsonObject o = new JsonObject();
		int count = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) {
			rows.add(all.get(i));
		}
		o.addProperty("pageCount", count);
		o.addProperty("currentPage", page);
		o.add("dataList", rows);
		return o;
	}

	public static final int PAGE_SIZE = 10;

	/** The user's cart rows: {"productId","specId","num","type"} with type "1" pickup, "2" door delivery. */
	public JsonArray cart(JsonObject user) {
		if (!user.has("cart")) {
			user.add("cart", new JsonArray());
		}
		return user.getAsJsonArray("cart");
	}

	int cartNum(JsonObject user, String specId) {
		int n = 0;
		if (user != null) {
			for (JsonElement e : cart(user)) {
				if (e.getAsJsonObject().get("specId").getAsString().equals(specId)) {
					n += e.getAsJsonObject().get("num").getAsInt();
				}
			}
		}
		return n;
	}

	/** How many portions the given side of the user's cart holds (0 signed out): the lists add 1 a portion. */
	int cartCount(JsonObject user, String type) {
		int n = 0;
		if (user != null) {
			for (JsonElement e : cart(user)) {
				if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
					n += e.getAsJsonObject().get("num").getAsInt();
				}
			}
		}
		return n;
	}

	/** The user's orders, newest last. */
	public JsonArray orders(JsonObject user) {
		if (!user.has("orders")) {
			user.add("orders", new JsonArray());
		}
		return user.getAsJsonArray("orders");
	}

	/** How many of the user's orders wait to be picked up (status "2"). */
	int pickupCount(JsonObject user) {
		int n = 0;
		if (user != null) {
			for (JsonElement e : orders(user)) {
				if (e.getAsJsonObject().get("status").getAsString().equals("2")) {
					n++;
				}
			}
		}
		return n;
	}

	public JsonArray shopsOf(String cityId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("shops")) {
			if (e.getAsJsonObject().get("cityId").getAsString().equals(cityId)) {
				out.add(e);
			}
		}
		return out;
	}

	/** The shop nearest to the place, or null when the place is not given. */
	public JsonObject nearestShop(String lat, String lng) {
		JsonObject best = null;
		if (lat.isEmpty() || lng.isEmpty()) {
			return null;
		}
		for (JsonElement e : list("shops")) {
			if (best == null || km(e.getAsJsonObject(), lat, lng) < km(best, lat, lng)) {
				best = e.getAsJsonObject();
			}
		}
		return best;
	}

	/** Great-circle distance in km between a shop and a place. */
	public static double km(JsonObject shop, String lat, String lng) {
		double la1 = Math.toRadians(shop.get("latitude").getAsDouble()), la2 = Math.toRadians(Double.parseDouble(lat));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(lng) - shop.get("longitude").getAsDouble());
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	/** Files the app uploaded (avatars, photos), served at /upload/<name>. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Keeps an uploaded file under a new name made from name, and returns its URL. */
	public String keepFile(String name, byte[] data) {
		String key = files.size() + 1 + "-" + name;
		files.put(key, data);
		return url("upload/" + key);
	}

	/** Keeps one uploaded photo (Base64, line breaks allowed, as the app sends it) and returns its URL. */
	public String upload(String base64, String name) {
		return keepFile(name, Base64.getMimeDecoder().decode(base64));
	}

	/** The usage and error logs the app has uploaded (uploadLogMsg), oldest first. */
	public final JsonArray logs = new JsonArray();
}
