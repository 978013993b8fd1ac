/*
 * Stand-in for the app's backend, which is not to be had: a small working replacement
 * (in-memory, not the real server). It serves every /MaBao/... endpoint the app calls,
 * plus the avatar and wiki pages, on the port that the app's net setting (net.properties) names.
 * Start: mvn -q test-compile exec:java   (or MaBaoServer.start(port) from a test).
 */
package com.welbeno.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MaBaoServer {

	/** One endpoint: returns a JSONObject, JSONArray, String or byte[] (sent as image/png). */
	public interface Api {
		Object handle(Request r) throws Exception;
	}

	/** A request: query and form fields (decoded once, as any form), files of a multipart body, raw body. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public byte[] body = new byte[0];
		public String path;

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A field the app URL-encodes before the form encoding: decoded once more. */
		public String text(String name) {
			return decode(get(name));
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public final Map<String, Api> routes = new HashMap<String, Api>();
	public final Store store = new Store();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static final String UPLOAD = "/MaBao/upload/";
	private HttpServer http;
	public final int port;

	public MaBaoServer(int port) {
		this.port = port;
		MemberApi.register(this);
		QuanziApi.register(this);
		ReadingApi.register(this);
		CommunityApi.register(this);
		CalendarApi.register(this);
		HomeApi.register(this);
		// images of records (type 1), posts and replies (type 2) and trial reports (type 3):
		// the raw bytes of one picture against an id; answers the stored picture's URL
		route("/MaBao/member/save_images.shtml", new Api() {
			public Object handle(Request r) throws Exception {
				if (r.body.length == 0) {
					return "else";
				}
				JSONObject row = new JSONObject().put("type", r.get("type")).put("id", r.get("id")).put("uid", r.get("uid"));
				row.put("url", saveFile(r.body));
				store.table("images").add(row);
				return row.getString("url");
			}
		});
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public String saveFile(byte[] data) {
		String name = "f" + files.size() + ".png";
		files.put(name, data);
		return base() + UPLOAD + name;
	}

	/** URLs of the pictures saved against a row, in upload order. */
	public List<String> images(String type, Object id) {
		List<String> out = new ArrayList<String>();
		for (JSONObject o : store.table("images")) {
			if (type.equals(o.optString("type")) && String.valueOf(id).equals(o.optString("id"))) {
				out.add(o.optString("url"));
			}
		}
		return out;
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	/** Base URL of this server, for links it hands out (theme zips, avatars, uploads). */
	public String base() {
		return "http://127.0.0.1:" + port;
	}

	public static MaBaoServer start(int port) throws IOException {
		MaBaoServer s = new MaBaoServer(port);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		int code = 200;
		try {
			Request r = parse(ex);
			Api api = routes.get(r.path);
			if (r.path.startsWith(UPLOAD) && files.containsKey(r.path.substring(UPLOAD.length()))) {
				out = files.get(r.path.substring(UPLOAD.length()));
			} else if (api == null) {
				code = 404;
				out = "not found";
			} else {
				synchronized (store) {
					out = api.handle(r);
				}
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e);
		}
		byte[] bytes;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			bytes = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", out instanceof String && ((String) out).startsWith("<")
					? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		}
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.path = ex.getRequestURI().getPath();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			form(q, r.params);
		}
		r.body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(r.body, StandardCharsets.UTF_8), r.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			multipart(r, type.substring(type.indexOf("boundary=") + 9));
		}
		return r;
	}

	static void form(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Request r, String boundary) {
		byte[] b = r.body;
		String all = new String(b, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!m.find()) {
				continue;
			}
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				r.files.put(m.group(1), data);
			} else {
				r.params.put(m.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** The port of the app's net setting (IP=host:port in net.properties on the class path). */
	public static int configuredPort() throws IOException {
		Properties p = new Properties();
		InputStream in = MaBaoServer.class.getResourceAsStream("/net.properties");
		p.load(in);
		in.close();
		String ip = p.getProperty("IP");
		return Integer.parseInt(ip.substring(ip.lastIndexOf(':') + 1));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
		start(port);
		System.out.println("MaBao server replacement on http://127.0.0.1:" + port);
	}

	/** The in-memory data: named tables of JSON rows with an autoincrement "id", plus seed data. */
	public static class Store {
		private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
		private final Map<String, Integer> nextId = new HashMap<String, Integer>();

		public List<JSONObject> table(String name) {
			List<JSONObject> t = tables.get(name);
			if (t == null) {
				t = new ArrayList<JSONObject>();
				tables.put(name, t);
			}
			return t;
		}

		/** Adds a row, giving it the next id unless it has one. */
		public JSONObject insert(String name, JSONObject row) throws JSONException {
			Integer id = nextId.get(name);
			if (id == null) {
				id = 1;
			}
			if (!row.has("id")) {
				row.put("id", id);
			}
			nextId.put(name, Math.max(id, row.getInt("id")) + 1);
			table(name).add(row);
			return row;
		}

		public JSONObject find(String name, String key, Object value) {
			for (JSONObject o : table(name)) {
				if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
					return o;
				}
			}
			return null;
		}

		/** The first row whose key holds value and whose key2 holds value2. */
		public JSONObject find(String name, String key, Object value, String key2, String value2) {
			for (JSONObject o : where(name, key, value)) {
				if (o.optString(key2).equals(value2)) {
					return o;
				}
			}
			return null;
		}

		public List<JSONObject> where(String name, String key, Object value) {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject o : table(name)) {
				if (String.valueOf(value).equals(String.valueOf(o.opt(key)))) {
					out.add(o);
				}
			}
			return out;
		}

		/** Loads a JSON file of the class path ({"table":[rows...], ...}) into the tables. */
		public void seed(String resource) throws Exception {
			InputStream in = MaBaoServer.class.getResourceAsStream(resource);
			JSONObject all = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			in.close();
			JSONArray names = all.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				JSONArray rows = all.getJSONArray(names.getString(i));
				for (int k = 0; k < rows.length(); k++) {
					insert(names.getString(i), rows.getJSONObject(k));
				}
			}
		}
	}

	/** Rows [from, from+size) of a list, for 1-based page numbers. */
	public static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray out = new JSONArray();
		int from = Math.max(page - 1, 0) * size;
		for (int i = from; i < rows.size() && i < from + size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}
}
