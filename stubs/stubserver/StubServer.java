/*
 * STAND-IN SERVER: a working replacement of the app's XML-over-HTTP server, for tests and local runs.
 * Plain JDK (com.sun.net.httpserver), no Android classes. It serves both the service base
 * (/Service/<Svc>.assx/<Method>) and the picture server (/RemoteSvrWebsite/..., /tmp/..., /Tmp/...) on one port.
 * All data comes from stubs/stubserver/data.xml; state changes are kept in memory only.
 *
 * Tests:   StubServer s = StubServer.start(0); int port = s.port(); ... s.stop();
 * By hand: java -cp <classes> stubserver.StubServer [port=8007] [data.xml]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	public static final String DEFAULT_DATA = "stubs/stubserver/data.xml";
	static final Charset GBK = Charset.forName("GBK");

	/** How a failure is written for an endpoint: Message envelope, Error_Result/Msg, or <string>text</string>. */
	enum Style { E, ERR, STR }

	/** A failure whose text goes back to the client in the endpoint's error style. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(String msg) { this(msg, -1); }
		Fail(String msg, int code) { super(msg); this.code = code; }
	}

	interface Handler { String handle(Req r) throws Exception; }

	static class Route {
		final Style style; final boolean auth; final Handler h;
		Route(Style style, boolean auth, Handler h) { this.style = style; this.auth = auth; this.h = h; }
	}

	/** One decoded request: query + form fields in params, the caller (if a token was needed) in user. */
	static class Req {
		final Map<String, String> params = new LinkedHashMap<>();
		String method;
		byte[] body = new byte[0];
		Rec user;

		String p(String name) { String v = params.get(name); return v == null ? "" : v; }
		/** A field the client pre-encoded with URLEncoder.encode(v,"gb2312"): decode it once more as GBK. */
		String gb(String name) {
			String v = p(name);
			if (v.indexOf('%') < 0 || v.indexOf('<') >= 0) return v;
			try { return URLDecoder.decode(v, GBK); } catch (IllegalArgumentException e) { return v; }
		}
		int i(String name, int def) {
			try { return Integer.parseInt(p(name).trim()); } catch (NumberFormatException e) { return def; }
		}
		double d(String name) {
			try { return Double.parseDouble(p(name).trim()); } catch (NumberFormatException e) { return 0; }
		}
	}

	final StubData data;
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, Rec> tokens = new HashMap<>();
	final PictureService pictures;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();

	private StubServer(int port, String dataPath) throws Exception {
		data = StubData.load(dataPath);
		pictures = new PictureService(this);
		new SampleService(this).register();
		new LabService(this).register();
		new DeviceService(this).register();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port) throws Exception { return start(port, DEFAULT_DATA); }

	public static StubServer start(int port, String dataPath) throws Exception { return new StubServer(port, dataPath); }

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8007;
		StubServer s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + " (service base and picture server)");
	}

	void route(String svc, String method, Style style, boolean auth, Handler h) {
		routes.put(svc + "/" + method, new Route(style, auth, h));
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Req r = new Req();
			r.method = ex.getRequestMethod();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			r.body = readAll(ex.getRequestBody());
			if (path.startsWith("/Service/")) {
				String[] seg = path.substring("/Service/".length()).split("/");
				Route route = seg.length == 2 ? routes.get(seg[0].replace(".assx", "") + "/" + seg[1]) : null;
				if (route == null) {
					send(ex, 404, "text/plain", ("no such method: " + path).getBytes(StandardCharsets.UTF_8));
					return;
				}
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if ("POST".equals(r.method) && ct != null && ct.startsWith("application/x-www-form-urlencoded"))
					parseForm(new String(r.body, StandardCharsets.ISO_8859_1), r.params);
				send(ex, 200, "text/xml; charset=utf-8", call(route, r).getBytes(StandardCharsets.UTF_8));
			} else {
				pictures.serve(ex, path, r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String call(Route route, Req r) {
		synchronized (data) {
			try {
				if (route.auth) r.user = user(r.p("token"));
				return route.h.handle(r);
			} catch (Fail f) {
				return error(route.style, f.getMessage(), f.code);
			} catch (Exception e) {
				e.printStackTrace();
				return error(route.style, "服务器处理出错：" + e, -1);
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(body); }
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** application/x-www-form-urlencoded (and query string) decoding as UTF-8; later values win. */
	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(urlDecode(k), urlDecode(v));
		}
	}

	static String urlDecode(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	// ---------------------------------------------------------------- tokens

	String login(Rec u) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			if (i == 8 || i == 16 || i == 24) t.append('-');
			t.append(chars.charAt(random.nextInt(chars.length())));
		}
		tokens.put(t.toString(), u);
		return t.toString();
	}

	/** The user of a token; a token sent %-encoded twice (BindSuperviseCode) is decoded once more. */
	Rec user(String token) {
		Rec u = tokens.get(token);
		if (u == null && token.indexOf('%') >= 0) u = tokens.get(urlDecode(token));
		if (u == null) throw new Fail("未找到对应的用户信息");
		return u;
	}

	// ---------------------------------------------------------------- replies

	static String error(Style style, String msg, int code) {
		switch (style) {
		case E: return envelope(msg, code, "", "");
		case STR: return "<string>" + Xml.clean(msg) + "</string>";
		default: return "<Error_Result><Msg>" + Xml.clean(msg) + "</Msg></Error_Result>";
		}
	}

	/** Message envelope; data is already-built XML (or text made safe by the caller). */
	static String envelope(String result, int code, String remark, String data) {
		return "<Message><Result>" + Xml.clean(result) + "</Result><ErrorCode>" + code + "</ErrorCode><Remark>"
				+ Xml.clean(remark) + "</Remark><Data>" + data + "</Data></Message>";
	}

	static String ok(String data) { return envelope("OK", 0, "", data); }

	static String okText(String text) { return ok(Xml.clean(text)); }

	/** The success body of the endpoints that answer an empty string (add, edit, delete, bind, audit). */
	static final String EMPTY = "<string></string>";

	static String now() { return fmt(new Date()); }

	static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

	static Date parse(String s) {
		try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s); } catch (Exception e) {
			try { return new SimpleDateFormat("yyyy-MM-dd").parse(s); } catch (Exception e2) { return null; }
		}
	}
}
