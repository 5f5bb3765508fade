/*
 * Runs the alerts request classes against a local HttpServer that answers every path with the
 * status and body held in the volatile fields, and records the X-Auth-Token header it receives.
 * setUp points the JVM proxy properties at that server, so requests to the configured plain-HTTP
 * API URL reach it; tearDown stops the server and clears the properties. One test loads an
 * AlertsManager and checks that the alert is indexed and the session token was sent. The other
 * steps the status through several values and then a closed port, checking which exception
 * readResponse throws each time.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.NotFoundException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GenericComObjectTest {

	private HttpServer server;
	/**
	 * The three fields are volatile because the handler runs on the server's dispatcher thread:
	 * the test thread writes code and body, and reads token back after the call returns.
	 */
	private volatile int code;
	private volatile String body;
	private volatile String token;
	private NPGlobal npGlobal;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting;
		// a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
			// The body must be set before a request arrives. The length sent is the UTF-8 byte
			// count, which is what sendResponseHeaders needs, not the character count.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			// Closing the response stream completes the exchange, so the client sees the end of
			// the response.
			out.close();
		});
		server.start();
		// the proxy settings bring this plain-HTTP URL here
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		npGlobal = new NPGlobal();
		npGlobal.setApi_url("http://mobile.api.jobsite.example:10032/");
		npGlobal.createGson();
		// This is the token the first test expects the server to receive in the X-Auth-Token
		// header.
		npGlobal.setAuthenticationToken("session-1");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void alertsLoadSendsTokenAndKeysAlerts() {
		code = 200;
		body = "{\"meta\":{\"upgrade\":{\"recommended\":true}},\"results\":[{\"cjid\":7,\"search\":\"java\","
				+ "\"location_cjid\":\"75\",\"is_new\":\"1\"}]}";
		AlertsManager alertsManager = new AlertsManager(npGlobal, ProductCode.JOBS);

		// The assertions below need the load to have finished when loadSynch returns.
		alertsManager.loadSynch();

		assertTrue(alertsManager.isLoaded());
		// The search "java" at location "75" matches the single result, so the lookup returns that
		// alert's cjid, 7.
		assertEquals(7, alertsManager.isSavedAlertJobs("java", "75", null, null));
		assertEquals("session-1", token);
	}

	@Test
	public void readResponseMapsEachKindOfAnswer() throws Exception {
		// The same body is used for every status below; at 200 only the mandatory upgrade flag
		// leads to an exception.
		body = "{\"meta\":{\"upgrade\":{\"mandatory\":true}},\"results\":[]}";
		code = 200;
		assertEquals(UpgradeMandatoryException.class, outcome());
		// With the body unchanged, the HTTP status alone picks the exception: 503, 401 and 404
		// each map to their own type.
		code = 503;
		assertEquals(DatabaseMaintenanceException.class, outcome());
		code = 401;
		assertEquals(InvalidCredentialsException.class, outcome());
		code = 404;
		assertEquals(NotFoundException.class, outcome());

		// Opening a ServerSocket on port 0 reserves a free port; once it is closed nothing listens
		// there, so the proxied connection is refused and readResponse reports a network error.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		assertEquals(NetworkErrorException.class, outcome());
	}

	/**
	 * Builds a fresh ComGetAlerts for each call and returns the class of the exception
	 * readResponse throws, or null when it throws none.
	 */
	private Class<?> outcome() {
		ComGetAlerts request = new ComGetAlerts(npGlobal);
		request.sendRequest(null);
		try {
			request.readResponse();
			return null;
		} catch (Exception e) {
			return e.getClass();
		}
	}
}
