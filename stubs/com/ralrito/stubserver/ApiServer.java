/*
 * Stand-in for the app's API server (http://mobile.api.jobsite.example:10032/), which can't be had: a small HTTP
 * server on 127.0.0.1 that answers the paths the app's request classes and SearchManager call, from its own data
 * (jobs.json) and what it keeps in memory. The app's URLs stay as written; the JVM proxy settings
 * (http.proxyHost/http.proxyPort) bring its requests here, so the server serves the path of each absolute-form URI.
 *
 * In-process: ApiServer.start() (sets the proxy properties) ... stop(). On its own:
 *   java -cp <classes and gson> com.ralrito.stubserver.ApiServer [port]
 * then run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package com.ralrito.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	private static final Logger LOG = Logger.getLogger(ApiServer.class.getName());

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern APP_VERSION = Pattern.compile("-v(\\d+(?:\\.\\d+)*)-api");
	private static final String[] PROXY_PROPERTIES = { "http.proxyHost", "http.proxyPort" };

	/** A reply: the HTTP code and the JSON body (the meta block is added to every one). */
	static class Reply {
		final int code;
		final JsonObject body;

		Reply(int code) {
			this(code, new JsonObject());
		}

		Reply(int code, JsonObject body) {
			this.code = code;
			this.body = body;
		}
	}

	/** A request: method, path, parameters (query string and form body), session token and caller's address. */
	static class Call {
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final String token;
		final String remoteAddress;

		Call(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			// an absolute-form request (through the proxy settings) and an origin-form one give the same path
			String p = exchange.getRequestURI().getPath();
			path = p == null ? "" : p.replaceAll("^/+|/+$", "");
			token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
			remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
			parseForm(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		String param(String name) {
			return params.get(name);
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private final HttpServer server;
	private final JsonObject versions;
	private final JobIndex index;
	private final Accounts accounts;
	private final String[] previousProxy = new String[PROXY_PROPERTIES.length];

	private ApiServer(int port) throws IOException {
		JsonObject data;
		InputStream in = ApiServer.class.getResourceAsStream("jobs.json");
		if (in == null) throw new IOException("jobs.json is not on the class path");
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = GSON.fromJson(reader, JsonObject.class);
		}
		long now = System.currentTimeMillis() / 1000;
		versions = data.getAsJsonObject("app_versions");
		index = new JobIndex(data, now);
		accounts = new Accounts(data, index, now);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on a free port and points this JVM's HTTP proxy settings at it. */
	public static ApiServer start() throws IOException {
		return start(0);
	}

	/** Starts a server on the given port (0: a free one) and points this JVM's HTTP proxy settings at it. */
	public static ApiServer start(int port) throws IOException {
		ApiServer apiServer = new ApiServer(port);
		apiServer.server.start();
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			apiServer.previousProxy[i] = System.getProperty(PROXY_PROPERTIES[i]);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(apiServer.getPort()));
		return apiServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops the server and puts the proxy settings back as they were. */
	public void stop() {
		server.stop(0);
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			if (previousProxy[i] == null) {
				System.clearProperty(PROXY_PROPERTIES[i]);
			} else {
				System.setProperty(PROXY_PROPERTIES[i], previousProxy[i]);
			}
		}
	}

	/** The support messages kept (contact_us/send_email/), oldest first: their parameters by name. */
	public synchronized List<Map<String, String>> getSupportMessages() {
		return accounts.supportMessages();
	}

	/** The push tokens the account of this email has registered ("device_type/device_token"). */
	public synchronized Set<String> getPushTokens(String email) {
		return accounts.pushTokens(email);
	}

	public static void main(String[] args) throws IOException {
		ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("API server stand-in on 127.0.0.1:" + apiServer.getPort()
				+ "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + apiServer.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Call call = new Call(exchange);
			reply = route(call);
			LOG.fine(call.method + " " + call.path + " -> " + reply.code);
		} catch (RuntimeException e) {
			LOG.log(Level.WARNING, "Request failed", e);
			reply = new Reply(500);
		}
		JsonObject meta = reply.body.has("meta") ? reply.body.getAsJsonObject("meta") : new JsonObject();
		meta.add("upgrade", upgrade(exchange.getRequestHeaders().getFirst("User-Agent")));
		reply.body.add("meta", meta);
		byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized Reply route(Call c) {
		String m = c.method;
		switch (c.path) {
			case "search":
				return m.equals("GET") ? index.search(c.params) : notAllowed();
			case "user/register":
				return m.equals("POST") ? accounts.register(c) : notAllowed();
			case "user/signin":
				return m.equals("POST") ? accounts.signIn(c) : notAllowed();
			case "user/facebook_signin":
				return m.equals("POST") ? accounts.facebookSignIn(c) : notAllowed();
			case "user/google_signin":
				return m.equals("POST") ? accounts.googleSignIn(c) : notAllowed();
			case "user/forgot_password":
				return m.equals("PUT") ? accounts.forgotPassword(c) : notAllowed();
			case "user/email":
				return m.equals("PUT") ? accounts.changeEmail(c) : notAllowed();
			case "user/change_name":
				return m.equals("PUT") ? accounts.changeName(c) : notAllowed();
			case "user/password":
				return m.equals("PUT") ? accounts.changePassword(c) : notAllowed();
			case "user":
				return m.equals("DELETE") ? accounts.deleteUser(c) : notAllowed();
			case "user/alerts_active":
			case "user/alerts_frequency":
				// the app asks these without a session and reads only the meta block
				return m.equals("GET") ? new Reply(200) : notAllowed();
			case "user/ads":
				return m.equals("GET") ? accounts.savedAds(c) : m.equals("POST") ? accounts.saveAd(c) : notAllowed();
			case "user/alerts":
				return m.equals("GET") ? accounts.alerts(c) : m.equals("POST") ? accounts.saveAlert(c) : notAllowed();
			case "user/push_token":
				return m.equals("POST") ? accounts.savePushToken(c) : notAllowed();
			case "location/by_ip":
				return m.equals("GET") ? accounts.locationByIp(c) : notAllowed();
			case "contact_us/send_email":
				return m.equals("POST") ? accounts.contactUs(c) : notAllowed();
			default:
				break;
		}
		String[] s = c.path.split("/");
		if (s.length == 3 && s[0].equals("user") && s[1].equals("alerts")) {
			return m.equals("PUT") ? accounts.updateAlert(c, s[2]) : m.equals("DELETE") ? accounts.deleteAlert(c, s[2]) : notAllowed();
		}
		if (s.length == 3 && s[0].equals("user") && s[1].equals("ad")) {
			return m.equals("DELETE") ? accounts.deleteSavedAd(c, s[2]) : notAllowed();
		}
		if (s.length == 4 && s[0].equals("user") && s[1].equals("push_token")) {
			return m.equals("DELETE") ? accounts.deletePushToken(c, s[2], s[3]) : notAllowed();
		}
		return new Reply(404);
	}

	private static Reply notAllowed() {
		return new Reply(405);
	}

	/** meta.upgrade: from the app version in the User-Agent ("...-v5.0.17-api-..."), against app_versions. */
	private JsonObject upgrade(String userAgent) {
		boolean mandatory = false;
		boolean recommended = false;
		Matcher version = APP_VERSION.matcher(userAgent == null ? "" : userAgent);
		if (version.find()) {
			mandatory = compare(version.group(1), versions.get("minimum").getAsString()) < 0;
			recommended = !mandatory && compare(version.group(1), versions.get("latest").getAsString()) < 0;
		}
		JsonObject upgrade = new JsonObject();
		upgrade.addProperty("mandatory", mandatory);
		upgrade.addProperty("recommended", recommended);
		return upgrade;
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}
}
