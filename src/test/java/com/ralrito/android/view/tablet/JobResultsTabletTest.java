/*
 * End-to-end Robolectric tests of the tablet job results flow on a large screen, each run against
 * a local ApiServer that setUp starts and tearDown stops. The search helper writes keywords and a
 * location into the shared search manager, and open starts JobResultsTablet and polls through
 * waitFor until its loading view is gone, so every test reads a finished page. listed, titles,
 * list and shownUrl read the results fragment's adapter, the ListView and the detail WebView, and
 * fastLogin picks up the sign-in dialog that a signed-out save opens. The tests cover launch,
 * paging and sorting, leaving during a load, signing in to save an alert or a job, and saves that
 * CJInit asks for after a sign-in made elsewhere.
 */
package com.ralrito.android.view.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.android.view.SplashScreen;
import com.ralrito.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class JobResultsTabletTest {

	/**
	 * The server the app talks to in every test; the asserts read the saved alerts and jobs back
	 * from it.
	 */
	private ApiServer server;
	private CJGlobal cjGlobal;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls for up to 15 seconds. Each round sleeps 20 ms of real time so background threads can
	 * progress, then advances the paused main looper by 20 ms so their posted results and any
	 * delayed main-thread work run. fail throws, so a timeout ends the test at once.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The search JobSearchTablet fills in, then the results screen, once its search is shown. */
	private JobResultsTablet search(String keywords, String location) throws Exception {
		// Globals are initialised before the search manager is touched; the intent below carries
		// no search extras, so what JobResultsTablet shows depends on the state set here.
		new CJInit().globalInit(cjGlobal, cjGlobal);
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords(keywords);
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string(location);
		return open(new Intent(cjGlobal, JobResultsTablet.class));
	}

	private static JobResultsTablet open(Intent intent) throws Exception {
		// setup drives create, start, resume and visible, and the loadingView going GONE is taken
		// as the sign that the first page is on screen.
		final JobResultsTablet activity = Robolectric.buildActivity(JobResultsTablet.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return activity;
	}

	private static ListView list(Activity activity) {
		// The list fragment is looked up in the platform fragment manager, while fastLogin uses
		// the support one.
		return ((ListJobsFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list_jobs)).getListView();
	}

	/** The jobs listed, skipping the header and the ad rows. */
	private static List<ClientAdOnline> listed(Activity activity) {
		// This is the fragment's own adapter; the list view puts its header row in front of these
		// rows, so list position p is adapter row p - 1.
		ListAdapter rows = ((ListJobsFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list_jobs)).getListAdapter();
		List<ClientAdOnline> ads = new ArrayList<ClientAdOnline>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Adapter rows 0, 11, 22 and so on are dropped as ad rows, so rows 1 to 10 and 12 to
			// 21 give the first 20 jobs.
			if (i % 11 != 0) ads.add((ClientAdOnline) rows.getItem(i));
		}
		return ads;
	}

	private static List<String> titles(List<ClientAdOnline> ads) {
		List<String> titles = new ArrayList<String>();
		// Order is kept, so two title lists are equal only when they hold the same titles in the
		// same order.
		for (ClientAdOnline ad : ads) titles.add(ad.getTitle());
		return titles;
	}

	private static String shownUrl(Activity activity) {
		// The last URL the detail pane's WebView loaded, as the shadow recorded it.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void launchReachesJobSearchTabletWhoseSearchListsTheServersJobs() throws Exception {
		// MAIN with the LAUNCHER category, as the home screen starts the app; under the class's
		// large qualifier the splash is expected to go on to JobSearchTablet.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(cjGlobal, SplashScreen.class);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, main).setup().get();
		// The splash starts its next screen after background work, so the loop polls with peek,
		// which leaves the intent queued for the get call below.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(JobSearchTablet.class.getName(), next.getComponent().getClassName());

		JobSearchTablet home = Robolectric.buildActivity(JobSearchTablet.class, next).setup().get();
		// the action bar shows the alerts and saved jobs items by their titles; its menu opens them and the about screen
		for (int title : new int[] { R.string.SAVED_ALERTS, R.string.SAVED_OFFERS }) {
			ArrayList<View> shown = new ArrayList<View>();
			home.getWindow().getDecorView().findViewsWithText(shown, home.getString(title), View.FIND_VIEWS_WITH_TEXT);
			// Exactly one view may carry each title and it must be shown; a missing or duplicated
			// title fails the check.
			assertTrue(home.getString(title), shown.size() == 1 && shown.get(0).isShown());
		}
		int[] items = { R.id.menuAlerts, R.id.menuSavedAds, R.id.menuAbout };
		Class<?>[] screens = { AlertsTablet.class, SavedJobsTablet.class, AboutTablet.class };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns whether the item was handled, and each started intent is taken
			// off the queue at once, so the next item's check sees only its own start.
			assertTrue(shadowOf(home).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		((EditText) home.findViewById(R.id.header_what)).setText("nurse");
		((EditText) home.findViewById(R.id.header_where)).setText("Massachusetts");
		// The results screen is opened from the exact intent this button starts, so any extras it
		// sets reach JobResultsTablet.
		home.findViewById(R.id.header_button_search).performClick();
		Intent toResults = shadowOf(home).getNextStartedActivity();
		assertEquals(JobResultsTablet.class.getName(), toResults.getComponent().getClassName());

		JobResultsTablet results = open(toResults);
		// Compared as sets, so the two titles may come back in either order.
		assertEquals(new HashSet<String>(Arrays.asList("Clinical Research Nurse", "Home Care Nurse")), new HashSet<String>(titles(listed(results))));
		// Position 0 of the list view's adapter is the header row, which shows the job count.
		assertEquals("2 jobs", ((TextView) list(results).getAdapter().getView(0, null, list(results)).findViewById(R.id.results_value)).getText().toString());
		// the first job is in the detail pane
		assertEquals(listed(results).get(0).getUrl(), shownUrl(results));
	}

	@Test
	public void leavingBeforeTheSearchAndTheSavedJobsLoadAnswerLeavesTheClosedScreenAlone() throws Exception {
		// No assert follows: the test passes as long as the queued background work and its
		// main-thread results run after destroy without throwing.
		new CJInit().globalInit(cjGlobal, cjGlobal);
		// signed in, so the saved jobs load too
		cjGlobal.setOnline(true);
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords("nurse");
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string("Massachusetts");
		// From here the paused executor holds every AsyncTask until runAll, so the search and the
		// saved-jobs load are still pending when the screen goes away.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<JobResultsTablet> screen = Robolectric.buildActivity(JobResultsTablet.class).setup();
		// back while the search and the saved jobs load run
		screen.get().finish();
		// The lifecycle is driven through onDestroy before any queued task has run.
		screen.pause().stop().destroy();
		background.runAll();
		// Runs the main-thread callbacks the finished tasks posted, against the destroyed screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tapShowsTheJobInTheDetailPaneScrollLoadsMoreAndSortReorders() throws Exception {
		// Runs under the extra-large landscape configuration this test sets.
		final JobResultsTablet activity = search("", "United States");
		List<ClientAdOnline> byRelevance = listed(activity);
		assertEquals(20, byRelevance.size());

		// under the header, the eleventh job comes after the second ad row
		list(activity).performItemClick(null, 13, 13);
		// The header takes list position 0, so position 13 is adapter row 12; listed drops rows 0
		// and 11, which makes that row listed index 10.
		assertEquals(byRelevance.get(10).getUrl(), shownUrl(activity));

		// Selecting the last row scrolls to the end of the list, which asks for the next page; the
		// wait then expects ten more jobs, 30 in all.
		list(activity).setSelection(list(activity).getCount() - 1);
		waitFor(() -> listed(activity).size() == 30);
		// The first 20 jobs are unchanged and in the same order, so the new page was added after
		// them rather than replacing them.
		assertEquals(titles(byRelevance), titles(listed(activity).subList(0, 20)));

		activity.findViewById(R.id.action_sort_layout).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.order_by_layout).getVisibility());
		// Salary order runs a new search, so the test waits on the loading view again instead of
		// on the row count.
		activity.findViewById(R.id.order_by_salary).performClick();
		waitFor(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		List<ClientAdOnline> bySalary = listed(activity);
		assertEquals(20, bySalary.size());
		// Each salary must be at least the next one; jobs without a salary read as -1, so once one
		// appears every later job must lack a salary too.
		for (int i = 1; i < bySalary.size(); i++) {
			assertTrue(salary(bySalary.get(i - 1)) >= salary(bySalary.get(i)));
		}
		// Makes sure the sort did not leave the relevance order in place.
		assertFalse(titles(byRelevance).equals(titles(bySalary)));
	}

	private static int salary(ClientAdOnline ad) {
		// Only the digits are kept, so a display such as "45,000 a year" gives 45000, and a
		// missing salary gives -1.
		return ad.display_salary == null ? -1 : Integer.parseInt(ad.display_salary.replaceAll("[^0-9]", ""));
	}

	private FastLoginFragment fastLogin(JobResultsTablet activity) {
		// The dialog fragment arrives through a fragment transaction, so the main looper is idled
		// to attach it before the lookup by its "fastLogin" tag.
		shadowOf(Looper.getMainLooper()).idle();
		FastLoginFragment dialog = (FastLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("fastLogin");
		// If no fragment was added under that tag, this line throws instead of failing the assert.
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	@Test
	public void signedOutSavingAnAlertSignsInByEmailInTheDialogThenSavesIt() throws Exception {
		final JobResultsTablet activity = search("nurse", "Massachusetts");
		// The user is signed out after the search, so the alert button opens the sign-in dialog
		// instead of saving.
		activity.findViewById(R.id.action_alert_layout).performClick();
		final FastLoginFragment dialog = fastLogin(activity);
		View form = dialog.getView();
		assertEquals(activity.getString(R.string.SAVED_ALERTS_LOGIN_MESSAGE_TITLE), ((TextView) form.findViewById(R.id.title)).getText().toString());

		// the email has an account: the password form takes the place of the register form
		((EditText) form.findViewById(R.id.email)).setText("demo@jobsite.example");
		// The register button first asks the server about the email; an email with an account
		// brings up signin_layout, which the wait polls for.
		form.findViewById(R.id.button_register).performClick();
		waitFor(() -> form.findViewById(R.id.signin_layout).getVisibility() == View.VISIBLE);
		((EditText) form.findViewById(R.id.password)).setText("demo1234");
		form.findViewById(R.id.button_signin).performClick();

		// The alert is saved once sign-in completes, with no further tap, and by then the dialog
		// has been removed.
		waitFor(() -> activity.findViewById(R.id.alert_saved_layout).getVisibility() == View.VISIBLE);
		assertFalse(dialog.isAdded());
		AlertsManager onServer = new AlertsManager(cjGlobal, ProductCode.JOBS);
		// A separate manager loads synchronously from the server, so the check sees what was
		// stored there and not the screen's state; a non-negative result counts as found.
		onServer.loadSynch();
		assertTrue(onServer.isSavedAlertJobs("nurse", "20", null, null) >= 0);
		assertEquals(activity.getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION), ((TextView) activity.findViewById(R.id.alert_text)).getText().toString());
	}

	@Test
	public void signedOutSavingAJobSignsInWithFacebookOrGoogleThenSavesIt() throws Exception {
		final JobResultsTablet activity = search("", "United States");
		int[] buttons = { R.id.authButton, R.id.google_signin };
		for (int i = 0; i < buttons.length; i++) {
			// The app is forced offline before each round, so the save asks for sign-in again and
			// each sign-in button gets its turn.
			cjGlobal.setOnline(false);
			// the job shown in the detail pane is the one saved
			list(activity).performItemClick(null, 2 + i, 2 + i);
			// The click at list position 2 + i is adapter row 1 + i, which is listed index i, so
			// this is the job now in the detail pane.
			ClientAdOnline job = listed(activity).get(i);
			activity.findViewById(R.id.action_favorite_layout).performClick();
			FastLoginFragment dialog = fastLogin(activity);
			assertEquals(activity.getString(R.string.SAVED_ADS_LOGIN_MESSAGE_TITLE), ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());

			// buttons[i] picks this round's sign-in button, and the save goes through only after
			// that sign-in.
			dialog.getView().findViewById(buttons[i]).performClick();
			waitFor(() -> activity.findViewById(R.id.ad_saved_layout).getVisibility() == View.VISIBLE);
			assertFalse(dialog.isAdded());
			SavedAdsManager onServer = new SavedAdsManager(cjGlobal);
			onServer.loadSynch();
			assertTrue(onServer.isSavedAds(job.getMd5()));
			// Hiding the confirmation again makes the next round's wait need a fresh one.
			activity.findViewById(R.id.ad_saved_layout).setVisibility(View.GONE);
		}
		// The last round's sign-in decides which account is in use.
		assertEquals("google.user@example.com", cjGlobal.getClientUser().getEmail());
		// signed in since the results came: the search is not known as an alert, so the button saves it
		activity.findViewById(R.id.action_alert_layout).performClick();
		// No dialog this time: the user is now signed in, so the alert button saves straight away.
		waitFor(() -> activity.findViewById(R.id.alert_saved_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void afterASignInElsewhereTheSaveCJInitAsksForIsDoneThenTheSearchRuns() throws Exception {
		new CJInit().globalInit(cjGlobal, cjGlobal);
		// Signs in through the request object, outside any screen, then copies the token and the
		// online flag into the globals.
		ComSignIn signIn = new ComSignIn(cjGlobal);
		signIn.getComBasicParameters().setEmail("demo@jobsite.example");
		// The password goes out encrypted and lowercased with Locale.UK, a fixed locale, so the
		// result does not depend on the device's casing rules.
		signIn.getComBasicParameters().setPassword(Encryptor.encryptPasswordWithAES128("demo1234").toLowerCase(Locale.UK));
		signIn.sendRequest(cjGlobal);
		signIn.readResponse();
		cjGlobal.setAuthenticationToken(signIn.getComBasicResponse().getToken());
		cjGlobal.setOnline(true);
		// the search and the job on screen before the sign-in
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords("engineer");
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string("Texas");
		// startSearch must have filled the current results before it returns, since the next line
		// reads them straight away.
		cjGlobal.getSearchManager().startSearch();
		ClientAdOnline job = cjGlobal.getSearchManager().getCurrent_results().getClientAds().get(0);
		cjGlobal.setCurrentDetailAd(job);

		for (String action : new String[] { "save-alert", "save-ad" }) {
			// Each pass opens a fresh screen whose action extra names one pending save, with
			// from_init set as CJInit's request would set it.
			Intent intent = new Intent(cjGlobal, JobResultsTablet.class).putExtra("action", action).putExtra("from_init", true);
			JobResultsTablet activity = open(intent);
			// The screen still lists the search's jobs after carrying out the save.
			assertFalse(listed(activity).isEmpty());
		}
		AlertsManager alerts = new AlertsManager(cjGlobal, ProductCode.JOBS);
		alerts.loadSynch();
		assertTrue(alerts.isSavedAlertJobs("engineer", "30", null, null) >= 0);
		SavedAdsManager savedAds = new SavedAdsManager(cjGlobal);
		savedAds.loadSynch();
		assertTrue(savedAds.isSavedAds(job.getMd5()));
	}
}
