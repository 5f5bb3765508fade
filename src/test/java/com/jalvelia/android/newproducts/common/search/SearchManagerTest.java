/*
 * Drives SearchManager's paging and error reporting against a local HttpServer reached through the
 * JVM proxy properties. The handler reads the start offset from the query and returns at most 20
 * ads out of FOUND, along with an OK status and a resolved location; the code field sets the HTTP
 * status. The first test fetches a page, then the next page with is_more_search set, then runs a
 * plain search again. The second checks the error fields after a 500 response and after a refused
 * connection, then checks that a later success clears the error.
 */
package com.jalvelia.android.newproducts.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvelia.android.newproducts.common.global.NPGlobal;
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
public class SearchManagerTest {

	/**
	 * 25 gives one full page of 20 followed by a last page of 5.
	 */
	private static final int FOUND = 25;

	private HttpServer server;
	private volatile int code = 200;
	/**
	 * The raw query of the latest request, kept so the tests can check which offset was asked for.
	 */
	private volatile String lastQuery;
	private SearchManager searchManager;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getRawQuery();
			// The regex replaces the whole query with the digits after start=, so
			// "keywords=java&start=20" becomes "20".
			int start = Integer.parseInt(lastQuery.replaceAll(".*(^|&)start=(\\d+).*", "$2"));
			StringBuilder ads = new StringBuilder();
			// For start 20 this loop runs for i = 20 to 24, giving five ads; for start 0 it stops
			// at 20.
			for (int i = start; i < Math.min(start + 20, FOUND); i++) {
				ads.append(ads.length() > 0 ? "," : "").append("{\"title\":\"ad ").append(i).append("\"}");
			}
			byte[] bytes = ("{\"meta\":{\"result_status\":\"OK\",\"resolved_query_location\":{\"cjid\":\"75\",\"name\":\"Paris\"}},"
					+ "\"found_total\":" + FOUND + ",\"ads\":[" + ads + "]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		NPGlobal npGlobal = new NPGlobal();
		npGlobal.setApi_url("http://mobile.api.jobsite.example:10032/");
		npGlobal.createGson();
		searchManager = new SearchManager(npGlobal, "test-agent", null);
		// resetSearch runs before the keywords and location are set on the current search it
		// prepares.
		searchManager.resetSearch();
		searchManager.getCurrent_search().setKeywords("java");
		searchManager.getCurrent_search().setLocation_string("Paris");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void moreSearchAppendsNextPageThenPagingStops() {
		searchManager.startSearch();
		assertEquals("OK", searchManager.getResult_status());
		assertEquals(20, searchManager.getNew_results().getClientAds().size());
		assertEquals("75", searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid());

		// JobResults sets the flag before asking for the next page
		searchManager.setIs_more_search(true);
		searchManager.startSearch();
		assertTrue(lastQuery.contains("start=20"));
		// new_results holds only the latest page of 5, while current_results accumulates 20 + 5 =
		// 25.
		assertEquals(5, searchManager.getNew_results().getClientAds().size());
		assertEquals(25, searchManager.getCurrent_results().getClientAds().size());
		assertEquals(FOUND, searchManager.getCurrent_results().getFound_total());
		assertFalse(searchManager.isIs_loading());

		// JobResults never clears the flag: the next search (e.g. a new sort) starts over
		searchManager.startSearch();
		// Even though the flag is still set, the third call asks for offset 0 and holds a single
		// page of 20 again.
		assertTrue(lastQuery.contains("start=0"));
		assertEquals(20, searchManager.getCurrent_results().getFetched_total());
	}

	@Test
	public void failedSearchesSetTheErrorJobResultsReads() throws Exception {
		code = 500;
		searchManager.startSearch();
		assertTrue(searchManager.isErrorOccurred());
		// A 500 response is reported through errorField as INTERNAL_ERROR.
		assertEquals("INTERNAL_ERROR", searchManager.getErrorField());

		// Opening and then closing a ServerSocket leaves a port with no listener, so the proxied
		// connection is refused and the no-internet error is set.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		searchManager.startSearch();
		assertEquals("SEARCH_MANAGER_ERROR_NO_INTERNET", searchManager.getErrorField());
		assertFalse(searchManager.isIs_loading());

		// Pointing the proxy back at the server and returning 200 shows that a successful search
		// clears the error flag.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		code = 200;
		searchManager.startSearch();
		assertFalse(searchManager.isErrorOccurred());
	}
}
