/*
 * Each test sets keywords and location through search(), runs startSearch, and compares the result
 * status, the resolved place and the ad order with what ApiServer's data yields. It covers keyword
 * ranking, every location status (ambiguous with suggestions, resolved, not found, resolved but
 * empty), and contract filters with salary and date ordering. setUp starts ApiServer and creates a
 * new SearchManager for each test, with null second and third arguments. Contract codes and order
 * set on current_search persist across the search() calls within one test.
 */
package com.jalvelia.android.newproducts.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.Location;
import com.ralrito.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The job search rules, through SearchManager against the API server stand-in and its data
 * (30 live ads in Chicago, Springfield IL, Boston, Springfield MA and Austin).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	private ApiServer server;
	private SearchManager searchManager;

	@Before
	public void setUp() throws Exception {
		// The server is started for every test and stopped in tearDown, so no test depends on
		// another's state.
		server = ApiServer.start();
		NPGlobal npGlobal = new NPGlobal();
		npGlobal.setApi_url("https://mobile.api.jobsite.example:10032/");
		npGlobal.createGson();
		searchManager = new SearchManager(npGlobal, null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void keywordsRankTitleMatchesFirstInTheResolvedPlace() {
		search("engineer", "texas");

		assertEquals("OK", searchManager.getResult_status());
		// The location "texas" resolves to a single place, so the status is OK and the results are
		// limited to it.
		assertEquals("30", searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid());
		// two title matches (the newer first), then the ad that names an engineer only in its text
		List<ClientAdOnline> ads = searchManager.getCurrent_results().getClientAds();
		assertEquals(List.of("Site Reliability Engineer", "QA Engineer", "Frontend Developer"), titles(ads));
		// The third ad matches only in its text, and its highlight wraps the keyword in bold tags.
		assertTrue(ads.get(2).getAd_text_highlight().contains("<b>engineer</b>"));
	}

	@Test
	public void locationStatuses() {
		search("", "springfield");
		// "springfield" names two places, so no single place is resolved and both are offered,
		// Illinois first.
		assertEquals("AMBIGUOUS_LOCATION", searchManager.getResult_status());
		List<Location> suggested = searchManager.getCurrent_results().getSuggested_locations();
		assertEquals("Springfield, Illinois", suggested.get(0).getName());
		assertEquals("Springfield, Massachusetts", suggested.get(1).getName());

		// JobResults searches again with the chosen suggestion's name
		search("", suggested.get(1).getName());
		assertEquals("OK", searchManager.getResult_status());
		assertEquals("202", searchManager.getCurrent_results().getMeta().getResolved_query_location().getCjid());
		assertEquals(5, searchManager.getCurrent_results().getFound_total());

		search("", "Gotham");
		assertEquals("LOCATION_NOT_FOUND", searchManager.getResult_status());

		// Boston resolves, but no ad matches "astronaut"; the status is NO_RESULTS_FOUND and the
		// resolved place is still reported.
		search("astronaut", "Boston");
		assertEquals("NO_RESULTS_FOUND", searchManager.getResult_status());
		assertEquals("Boston, Massachusetts", searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
	}

	@Test
	public void contractFiltersAndOrders() {
		// These codes stay on current_search, so both searches below are filtered to type P and
		// period F.
		searchManager.getCurrent_search().setContract_type_code("P");
		searchManager.getCurrent_search().setContract_period_code("F");
		searchManager.getCurrent_search().setOrder_by("salary");
		search("", "Illinois");
		// The same six ads, ordered by salary.
		assertEquals(List.of("Software Engineer", "Nurse Practitioner", "Registered Nurse, Night Shift", "Data Analyst",
				"Accountant", "State Policy Analyst"), titles(searchManager.getCurrent_results().getClientAds()));

		// Only the order changes, so the same six filtered ads come back.
		searchManager.getCurrent_search().setOrder_by("date");
		search("", "Illinois");
		List<ClientAdOnline> ads = searchManager.getCurrent_results().getClientAds();
		assertEquals(6, ads.size());
		for (int i = 0; i < ads.size(); i++) {
			assertEquals("P", ads.get(i).getContract().getType());
			// The first ad has nothing to compare against; each later ad must be no newer than the
			// one before it.
			assertTrue(i == 0 || ads.get(i - 1).getCreationtime() >= ads.get(i).getCreationtime());
		}
	}

	private void search(String keywords, String location) {
		// Only keywords and location are overwritten; any contract or order settings on the
		// current search are kept.
		searchManager.getCurrent_search().setKeywords(keywords);
		searchManager.getCurrent_search().setLocation_string(location);
		searchManager.startSearch();
	}

	private static List<String> titles(List<ClientAdOnline> ads) {
		List<String> titles = new ArrayList<String>();
		for (ClientAdOnline ad : ads) {
			titles.add(ad.getTitle());
		}
		return titles;
	}
}
