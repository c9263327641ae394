// Replacement for the app's backend: a small working server (JDK HttpServer + Gson) on loopback, state kept while it runs.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Calls arrive as POST /<name>.cgi with the JSON body that CommonParam.getMapByEntity writes
 * ({"token","cityId","shopId","latitude","longitude","data"}); each answers {"result","code","msg","data"}.
 * GET /img/<name>.png serves a plain placeholder image, GET /upload/<name> a file the app uploaded (Store.keepFile),
 * GET /page/<name> a plain web page.
 * Settings (system properties): dailuobo.server.port (8866), dailuobo.server.data (the folder stubs/backend/data),
 * dailuobo.server.log (target/server.log).
 */
public class Backend {
	public interface Call {
		Object run(Req req) throws Refused;
	}

	/** A refused call: answered with result "fail" and this code and message. */
	public static class Refused extends Exception {
		final String code;

		public Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/**
	 * A successful answer with its own code or message in the envelope (e.g. thirdPlatformLogin's 3017: no phone
	 * bound yet; addDoor answers the new address's id in "msg").
	 */
	public static class Answer {
		final String code;
		final String msg;
		final Object data;

		public Answer(String code, String msg, Object data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

	private static Backend running;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<String, Boolean> login = new HashMap<String, Boolean>();
	final Gson gson = new Gson();
	public final Store store;
	public final String base;
	private final HttpServer http;
	private final String logFile;

	private Backend(int port, String dataFile, String logFile) throws IOException {
		this.logFile = logFile;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store = new Store(dataFile, base);
		Calls.register(this);
		http.createContext("/", this::handle);
		http.start();
		log("backend listening on " + base);
	}

	/** Starts the server once per JVM; later calls return the one running. */
	public static synchronized Backend start() throws IOException {
		if (running == null) {
			running = new Backend(Integer.getInteger("dailuobo.server.port", 8866),
					System.getProperty("dailuobo.server.data", "stubs/backend/data"),
					System.getProperty("dailuobo.server.log", "target/server.log"));
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** Registers a call; with needsLogin a missing or unknown token is answered with code 1001. */
	void on(String name, boolean needsLogin, Call call) {
		calls.put(name, call);
		login.put(name, needsLogin);
	}

	public synchronized void log(String line) {
		try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
			w.println(line);
		} catch (IOException e) {
			System.err.println(line);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/img/")) {
			out = png(path);
			type = "image/png";
		} else if (path.startsWith("/upload/")) {
			out = store.files.getOrDefault(path.substring(8), new byte[0]);
			type = "image/png";
		} else if (path.startsWith("/page/")) {
			out = ("<html><body><h3>" + path.substring(6) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".cgi", "");
			InputStream in = new BufferedInputStream(ex.getRequestBody());
			in.mark(2);
			boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			String body = read(in);
			out = answer(name, body).getBytes(StandardCharsets.UTF_8);
			if (gzip) {
				// a gzip-compressed request (HttpHelper.sendRequestPostUseGzip) reads a gzip-compressed answer
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (GZIPOutputStream g = new GZIPOutputStream(z)) {
					g.write(out);
				}
				out = z.toByteArray();
			}
			if (!calls.containsKey(name)) {
				status = 404;
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Runs one call on the store, one call at a time. */
	synchronized String answer(String name, String body) {
		JsonObject env = new JsonObject();
		try {
			Call call = calls.get(name);
			if (call == null) {
				throw new Refused("404", "unknown call " + name);
			}
			JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
			Req req = new Req(this, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
			if (login.get(name) && req.user == null) {
				throw new Refused("1001", "请先登录");
			}
			Object data = call.run(req);
			String code = "0";
			String msg = "";
			if (data instanceof Answer) {
				code = ((Answer) data).code;
				msg = ((Answer) data).msg;
				data = ((Answer) data).data;
			}
			env.addProperty("result", "success");
			env.addProperty("code", code);
			env.addProperty("msg", msg);
			env.add("data", gson.toJsonTree(data));
		} catch (Refused r) {
			env.addProperty("result", "fail");
			env.addProperty("code", r.code);
			env.addProperty("msg", r.getMessage());
		} catch (RuntimeException e) {
			env.addProperty("result", "fail");
			env.addProperty("code", "500");
			env.addProperty("msg", "请求有误");
			log(name + " failed: " + e);
		}
		log(name + " " + body + " -> " + env.get("result").getAsString() + " " + env.get("code").getAsString());
		return env.toString();
	}

	/** Reads a request body, gzip-compressed or plain. */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		byte[] raw = buf.toByteArray();
		if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
			return read(new GZIPInputStream(new ByteArrayInputStream(raw)));
		}
		return new String(raw, StandardCharsets.UTF_8);
	}

	/**
	 * A PNG of one light colour taken from the image's name (dark text stays readable on it): 32x32, or the size a
	 * name ending in "-WxH.png" gives (a header as wide as the screen, e.g. img/door-320x96.png).
	 */
	private static byte[] png(String name) throws IOException {
		int rgb = name.hashCode() & 0x5f5f5f | 0xa0a0a0;
		Matcher size = Pattern.compile("-(\\d+)x(\\d+)\\.png$").matcher(name);
		boolean sized = size.find();
		int w = sized ? Integer.parseInt(size.group(1)) : 32;
		int h = sized ? Integer.parseInt(size.group(2)) : 32;
		byte[] row = new byte[1 + w * 3];
		for (int i = 0; i < w; i++) {
			row[1 + i * 3] = (byte) (rgb >> 16);
			row[2 + i * 3] = (byte) (rgb >> 8);
			row[3 + i * 3] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int i = 0; i < h; i++) {
			raw.write(row);
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] z = new byte[8192];
		int zl = d.deflate(z);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 }, 13);
		chunk(png, "IDAT", z, zl);
		chunk(png, "IEND", new byte[0], 0);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) throws IOException {
		out.write(new byte[] { (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, len);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
