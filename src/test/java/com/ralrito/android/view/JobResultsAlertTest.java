/*
 * Robolectric tests for the save-as-alert action on JobResults, run against a stub ApiServer
 * started before each test and stopped after it. search fills the shared search in CJGlobal and
 * opens the results screen. open waits for loading to end before any label is read. savedOnServer
 * reloads alerts from the server to confirm each save or delete. waitFor comes from
 * SavedJobsViewTest and sign-in from AlertsTest.signIn, so these tests follow how those helpers
 * behave.
 */
package com.ralrito.android.view;

import static com.ralrito.android.view.SavedJobsViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobResultsAlertTest {

	/**
	 * Literal texts shown in alert_text for the two states. Tests compare against these exact
	 * strings.
	 */
	private static final String SAVE = "Save as alert";
	private static final String SAVED = "Alert saved";

	private ApiServer server;
	private CJGlobal cjGlobal;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		new CJInit().globalInit(cjGlobal, cjGlobal);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The search JobSearch fills in, then the results screen it opens, once the search is shown. */
	private JobResults search(String keywords, String location) throws Exception {
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords(keywords);
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string(location);
		return open(new Intent(cjGlobal, JobResults.class));
	}

	private JobResults open(Intent intent) throws Exception {
		JobResults results = Robolectric.buildActivity(JobResults.class, intent).setup().get();
		// A GONE loadingView marks the end of the search, after which the alert label reflects it.
		waitFor(() -> results.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return results;
	}

	private static String label(JobResults results) {
		return ((TextView) results.findViewById(R.id.alert_text)).getText().toString();
	}

	private static boolean visible(JobResults results, int id) {
		return results.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * A separate AlertsManager for JOBS reloads from the server and ignores cjGlobal's cache. A
	 * count above 0 means an alert matches the keywords and location id, with the last two
	 * criteria passed as null.
	 */
	private boolean savedOnServer(String keywords, String locationCjid) {
		AlertsManager onServer = new AlertsManager(cjGlobal, ProductCode.JOBS);
		onServer.loadSynch();
		return onServer.isSavedAlertJobs(keywords, locationCjid, null, null) > 0;
	}

	@Test
	public void signedInDeleteThenSaveTheSearchAndSaveOneSavedElsewhere() throws Exception {
		// The test relies on the demo user already having a "nurse" alert for Boston: the label
		// reads SAVED at once, and the first tap deletes it. "201" is the location id this file
		// pairs with Boston.
		AlertsTest.signIn(cjGlobal);
		JobResults saved = search("nurse", "Boston");
		assertEquals(SAVED, label(saved));
		saved.findViewById(R.id.action_alert_layout).performClick();
		waitFor(() -> SAVE.equals(label(saved)));
		assertTrue(!savedOnServer("nurse", "201"));

		// the deleted alert is no longer marked saved
		JobResults deleted = search("nurse", "Boston");
		// A new search for the same query now shows SAVE, which proves the delete reached the list
		// behind the label.
		assertEquals(SAVE, label(deleted));
		deleted.findViewById(R.id.action_alert_layout).performClick();
		waitFor(() -> SAVED.equals(label(deleted)));
		assertTrue(visible(deleted, R.id.alert_saved_layout));
		assertTrue(savedOnServer("nurse", "201"));
		// Waits for the alerts manager to finish reloading. Otherwise the next search could read
		// the list from before the save.
		waitFor(() -> !cjGlobal.getAlertsManager().isLoading());
		assertEquals(SAVED, label(search("nurse", "Boston")));

		// saved meanwhile from another device: the server says it already exists
		ComSaveAlert elsewhere = new ComSaveAlert(cjGlobal);
		elsewhere.getComBasicParameters().setSearch("engineer");
		elsewhere.getComBasicParameters().setLocation_input("Boston");
		elsewhere.getComBasicParameters().setLocation_cjid("201");
		elsewhere.getComBasicParameters().setLocation_name_full("Boston");
		// The alert is saved through the request object directly, so only the server knows of it.
		// Tapping save must then show alert_already_saved_layout.
		elsewhere.sendRequest(cjGlobal);
		elsewhere.readResponse();
		JobResults again = search("engineer", "Boston");
		again.findViewById(R.id.action_alert_layout).performClick();
		waitFor(() -> visible(again, R.id.alert_already_saved_layout));
	}

	@Test
	public void signedInSavingASearchWithNoResultsSavesIt() throws Exception {
		AlertsTest.signIn(cjGlobal);
		JobResults none = search("astronaut", "Boston");
		// A search with no results still offers the alert. Tapping saves it on the server under
		// the Boston id.
		assertEquals(SAVE, label(none));
		none.findViewById(R.id.action_alert_layout).performClick();
		waitFor(() -> SAVED.equals(label(none)));
		assertTrue(savedOnServer("astronaut", "201"));
	}

	@Test
	public void signedOutSavingGoesThroughFastLoginAndSavesAfterSignIn() throws Exception {
		JobResults results = search("engineer", "Boston");
		results.findViewById(R.id.action_alert_layout).performClick();
		Intent login = shadowOf(results).getNextStartedActivity();
		assertEquals(FastLogin.class.getName(), login.getComponent().getClassName());
		// The isSavingAlert extra marks this login as started by an alert save.
		assertTrue(login.getBooleanExtra("isSavingAlert", false));

		FastLogin fastLogin = Robolectric.buildActivity(FastLogin.class, login).setup().get();
		// Signs in through authButton with no email or password typed.
		fastLogin.findViewById(R.id.authButton).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity pops the queue, so the lambda keeps the intent it got in a
		// one-slot array for the asserts below.
		waitFor(() -> (next[0] = shadowOf(fastLogin).getNextStartedActivity()) != null);
		assertEquals(JobResults.class.getName(), next[0].getComponent().getClassName());
		// The "save-alert" action makes the reopened JobResults save the alert by itself, which
		// the two waits then observe on the server and on screen.
		assertEquals("save-alert", next[0].getStringExtra("action"));

		JobResults saving = open(next[0]);
		waitFor(() -> savedOnServer("engineer", "201"));
		waitFor(() -> visible(saving, R.id.alert_saved_layout));
	}
}
