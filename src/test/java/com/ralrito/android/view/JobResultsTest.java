/*
 * Robolectric tests for the job search results screen, run against a stub ApiServer started before
 * each test and stopped after it. search fills the shared search in CJGlobal and opens JobResults,
 * and open waits until loadingView is gone. listed, count and text read back what the list shows.
 * The tests cover paging on scroll, sorting, filters via JobFilters, the empty and
 * unknown-location screens, picking among ambiguous locations, sharing and opening a job. The last
 * two tests check, with no server data, that both ad-row adapters keep every job.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.search.SearchAdView;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.views.GoogleAdLayout;
import com.ralrito.android.R;
import com.ralrito.android.adapter.ListViewWithAdsAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JobResultsTest {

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

	/**
	 * Unlike a plain idle, idleFor advances the looper clock by 20 ms each round, so delayed posts
	 * run too. It gives up after 15 s.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The search JobSearch fills in, then the results screen it opens, once its search is shown. */
	private JobResults search(String keywords, String location) throws Exception {
		// Resets the shared search before filling keywords and location. JobResults reads them
		// from cjGlobal, not from the intent.
		cjGlobal.getSearchManager().resetSearch();
		SearchManager.SearchQuery search = cjGlobal.getSearchManager().getCurrent_search();
		search.setKeywords(keywords);
		search.setLocation_string(location);
		return open(new Intent(cjGlobal, JobResults.class));
	}

	private JobResults open(Intent intent) throws Exception {
		final JobResults activity = Robolectric.buildActivity(JobResults.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The jobs listed, skipping the header and the ad rows. */
	private static List<AdOnline> listed(Activity activity) {
		// The wrapped adapter has no header. Its rows 0, 11, 22 and so on are ad rows. For
		// example, 20 jobs plus 2 ad rows make 22 rows, of which 20 are kept.
		ListAdapter rows = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		List<AdOnline> ads = new ArrayList<AdOnline>();
		for (int i = 0; i < rows.getCount(); i++) {
			if (i % 11 != 0) ads.add((AdOnline) rows.getItem(i));
		}
		return ads;
	}

	/** The count in the list's header. */
	private static String count(Activity activity) {
		// In the header-view adapter, position 0 is the header that holds the result count.
		View header = list(activity).getAdapter().getView(0, null, list(activity));
		return ((TextView) header.findViewById(R.id.results_value)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTheJobsWithTheTotalThenScrollingLoadsTheNextPage() throws Exception {
		// 23 jobs: after the first page the list already has 24 rows (header, ad rows, footer)
		final JobResults activity = search("c", "");
		// Only 20 of the 23 jobs are listed before scrolling, so the first page holds 20.
		assertEquals("23 jobs", count(activity));
		assertEquals("United States", text(activity, R.id.results_number));
		assertEquals("C", text(activity, android.R.id.title));
		assertEquals(20, listed(activity).size());

		// a search ad before each ten jobs: rows 0 and 11 of the results, under the header
		ListView list = list(activity);
		for (int row : new int[] { 1, 12 }) {
			View ad = list.getAdapter().getView(row, null, list);
			assertTrue(ad instanceof GoogleAdLayout);
			// Child 1 of each ad row must be the search ad view itself.
			assertTrue(((ViewGroup) ad).getChildAt(1) instanceof SearchAdView);
		}

		List<AdOnline> firstPage = listed(activity);
		// Selecting the last row triggers the next page. The test waits until all 23 jobs are
		// listed.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> listed(activity).size() == 23);
		// The first page must stay in front, in the same order, after the next page is appended.
		assertEquals(firstPage, listed(activity).subList(0, 20));
		assertEquals(23, cjGlobal.getSearchManager().getCurrent_results().getFetched_total());
	}

	@Test
	public void sortByDateSalaryAndRelevanceReordersTheList() throws Exception {
		JobResults activity = search("nurse", "");
		List<AdOnline> byRelevance = listed(activity);

		// The sort button only reveals the order options. Each option then reloads the search, so
		// every sort waits for loading to end.
		activity.findViewById(R.id.action_sort_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.order_by_layout).getVisibility());
		activity.findViewById(R.id.order_by_date).performClick();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		List<AdOnline> byDate = listed(activity);
		for (int i = 1; i < byDate.size(); i++) {
			// By date means newest first: creationtime never rises down the list.
			assertTrue(byDate.get(i - 1).creationtime >= byDate.get(i).creationtime);
		}

		activity.findViewById(R.id.order_by_salary).performClick();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		List<AdOnline> bySalary = listed(activity);
		for (int i = 1; i < bySalary.size(); i++) {
			assertTrue(salary(bySalary.get(i - 1)) >= salary(bySalary.get(i)));
		}
		// The date and salary orders must differ, so the salary check cannot pass on a list that
		// simply kept the date order.
		assertNotEquals(titles(byDate), titles(bySalary));

		activity.findViewById(R.id.order_by_relevance).performClick();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		// Relevance must bring back the exact order the first search showed.
		assertEquals(titles(byRelevance), titles(listed(activity)));
	}

	private static int salary(AdOnline ad) {
		// Strips every non-digit and parses the rest, so "$52,000" gives 52000. A null salary
		// gives -1. Text with no digits leaves an empty string, and parseInt then throws.
		return ad.display_salary == null ? -1 : Integer.parseInt(ad.display_salary.replaceAll("[^0-9]", ""));
	}

	private static List<String> titles(List<AdOnline> ads) {
		List<String> titles = new ArrayList<String>();
		for (AdOnline ad : ads) titles.add(ad.title);
		return titles;
	}

	@Test
	public void contractTypeAndPeriodFiltersNarrowTheResults() throws Exception {
		JobResults results = search("", "");
		results.findViewById(R.id.rightButton_filter).performClick();
		Intent toFilters = shadowOf(results).getNextStartedActivity();
		JobFilters filters = Robolectric.buildActivity(JobFilters.class, toFilters).setup().get();
		// Before any choice, the contract type reads as ANY.
		assertEquals(filters.getString(R.string.ANY), text(filters, R.id.filters_contract_type));

		filters.findViewById(R.id.filters_contract_type_layout).performClick();
		choose(filters.getString(R.string.CONTRACT_TYPE_T));
		filters.findViewById(R.id.filters_contract_period_layout).performClick();
		choose(filters.getString(R.string.CONTRACT_PERIOD_P));
		assertEquals(filters.getString(R.string.CONTRACT_TYPE_T), text(filters, R.id.filters_contract_type));
		// Each dialog choice is stored as a code on the shared search, which the next results
		// screen reads.
		assertEquals("T", cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
		assertEquals("P", cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());

		filters.findViewById(R.id.button_search).performClick();
		Intent toResults = shadowOf(filters).getNextStartedActivity();
		assertEquals(JobResults.class.getName(), toResults.getComponent().getClassName());
		JobResults narrowed = open(toResults);
		List<AdOnline> ads = listed(narrowed);
		// On the stub server, the T and P filters narrow everything to 4 jobs, each with contract
		// type T.
		assertEquals(4, ads.size());
		assertEquals("4 jobs", count(narrowed));
		for (AdOnline ad : ads) {
			assertEquals("T", ad.contract.type);
		}
		// Row 2 is the first job: the header is at 0 and an ad row at 1.
		View row = list(narrowed).getAdapter().getView(2, null, list(narrowed));
		assertEquals(filters.getString(R.string.CONTRACT_TYPE_T), ((TextView) row.findViewById(R.id.list_contract_type)).getText().toString());
	}

	private static void choose(String label) {
		// Clicks the first item of the latest dialog whose text equals label, and fails if none
		// does.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (label.equals(items.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no " + label);
	}

	@Test
	public void noResultsUnknownLocationAndAmbiguousLocation() throws Exception {
		JobResults none = search("astronaut", "");
		// No jobs shows noJobsLayout with the no-job texts.
		assertEquals(View.VISIBLE, none.findViewById(R.id.noJobsLayout).getVisibility());
		assertEquals(none.getString(R.string.NO_JOB_FOUND), text(none, R.id.first_text));
		assertEquals(none.getString(R.string.NO_JOB_FOUND_TIPS), text(none, R.id.second_text));

		JobResults unknown = search("", "Atlantis");
		// The unknown location is put into the message through its format string.
		assertEquals(String.format(unknown.getString(R.string.NO_LOCATION_FOUND), "Atlantis"), text(unknown, R.id.first_text));
		assertEquals(unknown.getString(R.string.NO_LOCATION_FOUND_TIPS), text(unknown, R.id.second_text));

		final JobResults ambiguous = search("", "Springfield");
		ListView list = list(ambiguous);
		// With footers left out, two candidate locations are listed.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Springfield, Massachusetts", ((TextView) second.findViewById(R.id.recent_location_display)).getText().toString());

		// Choosing the second candidate runs the search again for that location. The test waits
		// for its name in results_number.
		list.performItemClick(second, 1, 1);
		waitFor(() -> "Springfield".equals(text(ambiguous, R.id.results_number)));
		assertEquals("Springfield, Massachusetts", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		assertEquals("5 jobs", count(ambiguous));
		assertEquals(5, listed(ambiguous).size());
	}

	@Test
	public void shareSendsTheSearch() throws Exception {
		JobResults activity = search("nurse", "Boston");
		activity.findViewById(R.id.action_share_layout).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The shared text ends with the search path, with keyword and location as the query.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/search/jobs?s=nurse&l=Boston"));
	}

	@Test
	public void tapOnAJobOpensItsDetail() throws Exception {
		JobResults activity = search("", "");
		List<AdOnline> ads = listed(activity);
		ListView list = list(activity);

		// under the header, the eleventh job comes after the second ad row
		list.performItemClick(null, 13, 13);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(JobDetailPager.class.getName(), intent.getComponent().getClassName());
		// An empty search sends an empty keyword extra.
		assertEquals("", intent.getStringExtra("search_keyword"));
		assertSame(ads.get(10), cjGlobal.getCurrentDetailAd());
	}

	@Test
	public void adRowsLeaveNoJobOut() {
		// 21 jobs need three ad rows: before jobs 1, 11 and 21
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		List<String> jobs = new ArrayList<String>();
		for (int i = 0; i < 21; i++) jobs.add("job " + i);
		// The app's adapter wraps 21 jobs and adds three ad rows, giving 24 rows. Row 23 must be
		// the last job, "job 20".
		ListViewWithAdsAdapter rows = new ListViewWithAdsAdapter(activity, new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, jobs));
		assertEquals(24, rows.getCount());
		assertEquals("job 20", rows.getItem(23));
	}

	@Test
	public void separatorRowsLeaveNoJobOut() {
		// the common library's list puts a separator row before jobs 1, 11 and 21
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		List<String> jobs = new ArrayList<String>();
		for (int i = 0; i < 21; i++) jobs.add("job " + i);
		// The common library's adapter, built with null for its last two arguments, must give the
		// same 24 rows with the last job at 23.
		com.jalvelia.android.newproducts.common.views.ListViewWithAdsAdapter rows = new com.jalvelia.android.newproducts.common.views.ListViewWithAdsAdapter(
				activity, new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, jobs), null, null);
		assertEquals(24, rows.getCount());
		assertEquals("job 20", rows.getItem(23));
	}
}
