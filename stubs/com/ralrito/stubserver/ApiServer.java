/*
 * Stand-in for the app's API server (https://mobile.api.jobsite.example:10032/), which can't be had: a small HTTPS
 * server on 127.0.0.1 that answers the paths the app's request classes and SearchManager call, from its own data
 * (jobs.json) and what it keeps in memory. The app's URLs stay as written; the JVM proxy settings
 * (https.proxyHost/https.proxyPort) bring its requests here: the proxy port answers CONNECT and relays the tunnel to
 * the HTTPS server, whose certificate for mobile.api.jobsite.example keytool makes once a JVM, self-signed.
 *
 * In-process: ApiServer.start() (sets the proxy properties and trusts that certificate) ... stop(). On its own:
 *   java -cp <classes and gson> com.ralrito.stubserver.ApiServer [port]
 * then run the app's JVM with the proxy and trust store settings it prints.
 */
package com.ralrito.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {

	private static final Logger LOG = Logger.getLogger(ApiServer.class.getName());

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern APP_VERSION = Pattern.compile("-v(\\d+(?:\\.\\d+)*)-api");
	private static final String[] PROXY_PROPERTIES = { "https.proxyHost", "https.proxyPort" };
	private static final String HOST = "mobile.api.jobsite.example";
	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
	private static File keyStoreFile;
	private static SSLContext sslContext;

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

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final JsonObject versions;
	private final JobIndex index;
	private final Accounts accounts;
	private final String[] previousProxy = new String[PROXY_PROPERTIES.length];
	private SSLSocketFactory previousSocketFactory;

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
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::handle);
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** The key and self-signed certificate for HOST, made with the JDK's keytool once a JVM, in a PKCS12 file. */
	private static synchronized SSLContext sslContext() throws IOException {
		if (sslContext != null) return sslContext;
		try {
			File file = File.createTempFile("api-server", ".p12");
			file.delete();
			file.deleteOnExit();
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "EC",
					"-groupname", "secp256r1", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "30",
					"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD))
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keyStore.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, STORE_PASSWORD);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keyStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			keyStoreFile = file;
			sslContext = context;
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException("No certificate for the API server stand-in", e);
		}
	}

	/** Starts a server on a free port and points this JVM's HTTPS proxy settings at it. */
	public static ApiServer start() throws IOException {
		return start(0);
	}

	/**
	 * Starts a server whose proxy port is the given one (0: a free one), points this JVM's HTTPS proxy settings at it
	 * and has HttpsURLConnection trust its certificate.
	 */
	public static ApiServer start(int port) throws IOException {
		ApiServer apiServer = new ApiServer(port);
		apiServer.server.start();
		Thread accept = new Thread(apiServer::acceptTunnels, "api-server-proxy");
		accept.setDaemon(true);
		accept.start();
		for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
			apiServer.previousProxy[i] = System.getProperty(PROXY_PROPERTIES[i]);
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(apiServer.getPort()));
		apiServer.previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		return apiServer;
	}

	/** The proxy port, which the proxy settings name. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	/** Stops the server and puts the proxy and trust settings back as they were. */
	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			LOG.log(Level.FINE, "Proxy port close", e);
		}
		server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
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
				+ "; run the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + apiServer.getPort()
				+ " -Djavax.net.ssl.trustStore=" + keyStoreFile + " -Djavax.net.ssl.trustStorePassword="
				+ new String(STORE_PASSWORD));
	}

	private void acceptTunnels() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				Thread tunnel = new Thread(() -> tunnel(client), "api-server-tunnel");
				tunnel.setDaemon(true);
				tunnel.start();
			} catch (IOException e) {
				LOG.log(Level.FINE, "Proxy port closed", e);
			}
		}
	}

	/** One proxy connection: "CONNECT host:port", then the bytes both ways between the client and the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket c = client; Socket origin = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			String requestLine = readLine(in);
			while (!readLine(in).isEmpty()) {
				// the proxy request's headers
			}
			OutputStream out = c.getOutputStream();
			if (!requestLine.startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			Thread upstream = new Thread(() -> {
				try {
					in.transferTo(origin.getOutputStream());
					origin.shutdownOutput();
				} catch (IOException e) {
					LOG.log(Level.FINE, "Tunnel closed", e);
				}
			}, "api-server-tunnel-up");
			upstream.setDaemon(true);
			upstream.start();
			origin.getInputStream().transferTo(out);
		} catch (IOException e) {
			LOG.log(Level.FINE, "Tunnel closed", e);
		}
	}

	/** A line of the proxy request, read a byte at a time so that nothing of the tunnel is taken with it. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') line.append((char) b);
		}
		return line.toString();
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
