/*
 * Robolectric tests of the tablet account screens on a large layout: saved jobs, alerts,
 * registering and signing in, about and support, and the connection-problem screen. Each test runs
 * against a fresh ApiServer from setUp, and most begin with storeAccount, which writes the demo
 * login into the device preferences, followed by launch, which runs SplashScreen and returns the
 * intent it starts next. waitFor and next poll while idling the main looper so background requests
 * can finish, and confirm presses the positive button of the latest alert dialog. Two tests
 * reroute traffic through JVM proxy properties, one to a local HttpServer that fails deletes and
 * one to the port of a stopped server.
 */
package com.ralrito.android.view.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.android.view.SplashScreen;
import com.ralrito.stubserver.ApiServer;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TabletAccountScreensTest {

	/**
	 * The login that storeAccount stores and that the sign-in checks expect back.
	 */
	private static final String DEMO = "demo@jobsite.example";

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
	 * Same polling as the results tests, but idle only runs tasks already due on the main looper
	 * and does not advance its clock.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next screen the given one opens (waiting for its background work). */
	private static Intent next(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-cell array lets the lambda keep the intent; getNextStartedActivity dequeues it,
		// so the call that ends the wait also captures the result and nothing is lost between the
		// check and the read.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** The launch on this large screen (SplashScreen, with the given extras), and the screen it leads to. */
	private Intent launch(Intent extras) throws InterruptedException {
		// Unlike a home-screen launch there is no LAUNCHER category here; the extras are copied on
		// so the splash can read flags such as fromNotification.
		Intent main = new Intent(Intent.ACTION_MAIN).setClass(cjGlobal, SplashScreen.class).putExtras(extras);
		return next(Robolectric.buildActivity(SplashScreen.class, main).setup().get());
	}

	/** The demo account stored on the device, as a returning user has it. */
	private void storeAccount() {
		// The globals are set up before the data manager writes the preferences.
		new CJInit().globalInit(cjGlobal, cjGlobal);
		// Locale, country, login and password as a returning user's settings; the launch that
		// follows signs in with them.
		UserPreferences preferences = new UserPreferences();
		preferences.setLocale_code("en_US");
		preferences.setUser_country_code("US");
		preferences.setLogin(DEMO);
		preferences.setPassword("demo1234");
		cjGlobal.getDataManager().savePreferences(preferences);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Must come after a dialog has been shown, since it presses the positive button of the
		// most recent one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void savedJobsShowTheJobInTheDetailPaneShareAndDeleteFromARowAndSignedOutOpenTheSignIn() throws Exception {
		// signed out: the sign-in view, whose buttons open LoginNewTablet
		assertOpens(JobSearchTablet.class, launch(new Intent()));
		// The launch above had no stored account, so this screen starts signed out.
		SavedJobsTablet signedOut = Robolectric.buildActivity(SavedJobsTablet.class).setup().get();
		assertEquals(View.VISIBLE, signedOut.findViewById(R.id.notLoggedLayout).getVisibility());
		signedOut.findViewById(R.id.button_create_account).performClick();
		Intent register = shadowOf(signedOut).getNextStartedActivity();
		assertOpens(LoginNewTablet.class, register);
		// The create-account button opens LoginNewTablet without toSignin, while the sign-in row
		// sets it to true.
		assertFalse(register.getBooleanExtra("toSignin", false));
		signedOut.findViewById(R.id.signin_layout).performClick();
		assertTrue(shadowOf(signedOut).getNextStartedActivity().getBooleanExtra("toSignin", false));

		// Storing the account and launching again signs in, so the next SavedJobsTablet loads the
		// saved jobs.
		storeAccount();
		assertOpens(JobSearchTablet.class, launch(new Intent()));
		SavedJobsTablet screen = Robolectric.buildActivity(SavedJobsTablet.class).setup().get();
		ListView list = ((ListSavedAdsFragment) screen.getFragmentManager().findFragmentById(R.id.frag_list_jobs)).getListView();
		// under the header: the live job, then the expired one
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The count of three is the header plus both saved jobs, so saved ad index n shows at row
		// n + 1.
		assertEquals(View.GONE, screen.findViewById(R.id.notLoggedLayout).getVisibility());
		// This row view is built directly by the adapter, not taken from the screen; its share and
		// delete buttons carry the listeners getView set on it.
		View job = list.getAdapter().getView(1, null, list);
		assertEquals("Backend Engineer", text(job, R.id.list_title));
		assertEquals("Mobile Developer", text(list.getAdapter().getView(2, null, list), R.id.expired_ad_title));
		// the expired job shows the day it was saved
		int[] savedAt = cjGlobal.getSavedAdsManager().getSavedAds().get(1).getCreation_datetime();
		// The first three cells of creation_datetime are read as year, month and day, then
		// formatted as a two-digit day, a short month and the year.
		assertEquals(LocalDate.of(savedAt[0], savedAt[1], savedAt[2]).format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
				text(list.getAdapter().getView(2, null, list), R.id.expired_ad_date));
		// Before any tap the detail pane already shows the first saved job.
		assertEquals("Backend Engineer", text(screen.findViewById(R.id.item_title), R.id.item_title));

		list.performItemClick(null, 1, 1);
		// portrait: the tap hides the list behind the show-list button, which brings it back
		assertEquals(View.VISIBLE, screen.findViewById(R.id.show_results_layout).getVisibility());
		screen.findViewById(R.id.show_results_layout).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.results_layout).getVisibility());
		// More details shows the WebView, loading the URL of saved ad 0, the live job.
		screen.findViewById(R.id.button_more_details).performClick();
		WebView page = (WebView) screen.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(cjGlobal.getSavedAdsManager().getSavedAds().get(0).getAd_solr_info().getUrl(), shadowOf(page).getLastLoadedUrl());

		job.findViewById(R.id.list_share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String previewUrl = cjGlobal.getSavedAdsManager().getSavedAds().get(0).getAd_solr_info().getPreview_url();
		// The shared text must end with the job title and its preview URL; the text before the
		// colon is not checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": Backend Engineer " + previewUrl));

		job.findViewById(R.id.list_delete).performClick();
		assertEquals(screen.getString(R.string.DELETE_AD), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming sends the delete, and the list drops to the header and the expired job.
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 2);
		SavedAdsManager onServer = new SavedAdsManager(cjGlobal);
		onServer.loadSynch();
		// A fresh manager reloads from the server, so the count reflects the delete there and not
		// the screen's list.
		assertEquals(1, onServer.getSavedAds().size());
		assertEquals("Mobile Developer", onServer.getSavedAds().get(0).getAd_title());
	}

	@Test
	public void deletingASecondSavedJobBeforeTheFirstIsDoneDeletesBoth() throws Exception {
		storeAccount();
		assertOpens(JobSearchTablet.class, launch(new Intent()));
		// a second live job saved
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords("nurse");
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string("Boston");
		// Searches synchronously and saves the first result with ComSaveAd, giving three saved
		// jobs and four rows with the header.
		cjGlobal.getSearchManager().startSearch();
		ComSaveAd save = new ComSaveAd(cjGlobal);
		save.getComBasicParameters().setAd_md5(cjGlobal.getSearchManager().getCurrent_results().getClientAds().get(0).getMd5());
		save.sendRequest(cjGlobal);
		save.readResponse();

		SavedJobsTablet screen = Robolectric.buildActivity(SavedJobsTablet.class).setup().get();
		ListView list = ((ListSavedAdsFragment) screen.getFragmentManager().findFragmentById(R.id.frag_list_jobs)).getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// both deletes confirmed before the first request has run
		PausedExecutorService background = new PausedExecutorService();
		// From here AsyncTasks queue in the paused executor, so both delete requests are still
		// waiting when the second one is confirmed.
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (int row = 1; row <= 2; row++) {
			// Each row view is built fresh by the adapter, and the first delete has not run yet,
			// so rows 1 and 2 are still the two live jobs.
			list.getAdapter().getView(row, null, list).findViewById(R.id.list_delete).performClick();
			confirm();
			// Idling lets the confirmation's main-thread work queue its request before the next
			// row is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs both queued deletes, then the main-thread callbacks they posted.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		SavedAdsManager onServer = new SavedAdsManager(cjGlobal);
		onServer.loadSynch();
		// Only the expired job survives, so neither delete was dropped.
		assertEquals(1, onServer.getSavedAds().size());
		assertEquals("Mobile Developer", onServer.getSavedAds().get(0).getAd_title());
	}

	@Test
	public void aFailedDeleteOfExpiredSavedJobsClosesTheWaitingDialog() throws Exception {
		// a server that lists two expired saved jobs and fails their deletes
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Port 0 lets the system pick a free loopback port, and every path gets the same handler.
		failing.createContext("/", exchange -> {
			// A saved expired job template; the body lists two of them, with ids 1 and 2.
			String expired = "{\"cjid\":%d,\"ad_title\":\"Old job\",\"creation_datetime\":[2024,5,6,7,8,9],\"ad_solr_info\":{}}";
			byte[] body = ("{\"meta\":{\"upgrade\":{}},\"response\":{\"ads\":[" + String.format(expired, 1) + ","
					+ String.format(expired, 2) + "]}}").getBytes(StandardCharsets.UTF_8);
			// Only GET succeeds; any other method gets status 500 with the same body.
			exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 200 : 500, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		failing.start();
		// With the JVM HTTP proxy set to this server, plain-HTTP requests reach it whatever their
		// host, which is why the API URL below is plain HTTP.
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		new CJInit().globalInit(cjGlobal, cjGlobal);
		// this plain-HTTP server instead of the stand-in
		cjGlobal.setApi_url("http://mobile.api.jobsite.example:10032/");
		cjGlobal.setOnline(true);

		ActivityController<SavedJobsTablet> screen = Robolectric.buildActivity(SavedJobsTablet.class).setup();
		ListView list = ((ListSavedAdsFragment) screen.get().getFragmentManager().findFragmentById(R.id.frag_list_jobs)).getListView();
		// The header plus the two expired jobs.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// leaving deletes the expired jobs
		screen.pause().stop();
		// Stopping the screen starts the delete of the expired jobs, which this server fails;
		// String.valueOf turns a null message into "null", so the wait keeps polling instead of
		// throwing until the error dialog shows.
		waitFor(() -> screen.get().getString(R.string.APP_SERVICE_UNAVAILABLE).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The activity's waiting dialog must be closed once the failure is reported.
		assertFalse(screen.get().waitingDialog.isShowing());
		failing.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void aNotificationOpensTheAlertsWhereATapMarksReadAndSearchesAndADeleteRemovesIt() throws Exception {
		storeAccount();
		// With fromNotification set, the splash opens AlertsTablet instead of the search screen.
		Intent alerts = launch(new Intent().putExtra("fromNotification", true));
		assertOpens(AlertsTablet.class, alerts);
		AlertsTablet screen = Robolectric.buildActivity(AlertsTablet.class, alerts).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listAlerts);
		// One stored alert; its new marker and the app's new-alert count of 1 show it has not been
		// read.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View alert = list.getAdapter().getView(0, null, list);
		assertEquals("nurse", text(alert, R.id.alert_display));
		assertEquals("Boston", text(alert, R.id.alert_display_location));
		assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_new).getVisibility());
		assertEquals(1, cjGlobal.getNbAlertsNew());

		// The tap copies the alert's keywords and location into the search manager and opens the
		// results screen.
		list.performItemClick(null, 0, 0);
		assertOpens(JobResultsTablet.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("nurse", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
		assertEquals("Boston", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		// Marking the alert read finishes in the background, so the count is polled rather than
		// read at once.
		waitFor(() -> cjGlobal.getNbAlertsNew() == 0);
		AlertsManager onServer = new AlertsManager(cjGlobal);
		onServer.loadSynch();
		// After reloading from the server, the alert's is_new value is now "0".
		assertEquals("0", onServer.getAlerts().get(0).getIs_new());

		// The row view from getView is reused for the delete, and its icon asks for confirmation
		// first.
		alert.findViewById(R.id.delete_icon).performClick();
		confirm();
		waitFor(() -> screen.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
		// Reloading the same manager fetches the list again after the delete.
		onServer.loadSynch();
		assertEquals(0, onServer.getAlerts().size());
	}

	@Test
	public void loginNewTabletRegistersAnEmailAndSignsInWithAPassword() throws Exception {
		// Launched with no stored account, so registration starts signed out.
		assertOpens(JobSearchTablet.class, launch(new Intent()));

		LoginNewTablet register = Robolectric.buildActivity(LoginNewTablet.class).setup().get();
		// Without extras LoginNewTablet opens on the register form.
		assertEquals(View.VISIBLE, register.findViewById(R.id.register_layout).getVisibility());
		((EditText) register.findViewById(R.id.email)).setText("new.reader@example.com");
		// Registering a new email signs in at once, opens the search screen and stores that email
		// as the login.
		register.findViewById(R.id.button_register).performClick();
		assertOpens(JobSearchTablet.class, next(register));
		assertTrue(cjGlobal.isOnline());
		assertEquals("new.reader@example.com", cjGlobal.getDataManager().getPreferences().getLogin());

		// Set offline again so the sign-in below starts signed out.
		cjGlobal.setOnline(false);
		Intent toSignin = new Intent(cjGlobal, LoginNewTablet.class).putExtra("toSignin", true);
		LoginNewTablet signIn = Robolectric.buildActivity(LoginNewTablet.class, toSignin).setup().get();
		assertEquals(View.GONE, signIn.findViewById(R.id.register_layout).getVisibility());
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.signin_layout).getVisibility());
		((EditText) signIn.findViewById(R.id.email)).setText(DEMO);
		((EditText) signIn.findViewById(R.id.password)).setText("demo1234");
		signIn.findViewById(R.id.button_signin).performClick();
		assertOpens(JobSearchTablet.class, next(signIn));
		assertTrue(cjGlobal.isOnline());
		assertEquals(DEMO, cjGlobal.getDataManager().getPreferences().getLogin());
		// Signing in as the demo account also loads its two saved jobs.
		assertEquals(2, cjGlobal.getSavedAdsManager().getSavedAds().size());
	}

	@Test
	public void aboutShowsTheVersionAndOpensThePrivacyPageAndSupportSendsAMessage() throws Exception {
		new CJInit().globalInit(cjGlobal, cjGlobal);
		AboutTablet about = Robolectric.buildActivity(AboutTablet.class).setup().get();
		String version = text(about.findViewById(R.id.version), R.id.version);
		// The version text must hold both expected numbers and must not contain "$@".
		assertTrue(version, version.contains("5.0.17") && version.contains("62") && !version.contains("$@"));

		// no browser offers custom tabs here: the page opens in the app's web view
		about.findViewById(R.id.policy_layout).performClick();
		Intent privacy = shadowOf(about).getNextStartedActivity();
		assertOpens(JobDetailWebViewTablet.class, privacy);
		JobDetailWebViewTablet page = Robolectric.buildActivity(JobDetailWebViewTablet.class, privacy).setup().get();
		// The web view screen loads the privacy page URL it was given.
		assertEquals("http://www.jobsapp.example/about/privacy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		about.findViewById(R.id.layout_support).performClick();
		Intent contact = shadowOf(about).getNextStartedActivity();
		assertOpens(SupportTabletAb.class, contact);
		SupportTabletAb support = Robolectric.buildActivity(SupportTabletAb.class, contact).setup().get();
		((EditText) support.findViewById(R.id.email)).setText("reader@example.com");
		((EditText) support.findViewById(R.id.subject)).setText("Alerts");
		((EditText) support.findViewById(R.id.message)).setText("My alerts stopped coming.");
		// Sending runs in the background, so the wait ends only on a shown dialog whose message is
		// the sent confirmation.
		support.findViewById(R.id.send).performClick();
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && support.getString(R.string.SUPPORT_MESSAGE_SENT).equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		// The stub server records the support messages it receives, so the test reads back exactly
		// what was sent.
		assertEquals(1, server.getSupportMessages().size());
		assertEquals("My alerts stopped coming.", server.getSupportMessages().get(0).get("message"));
	}

	@Test
	public void connectionProblemRetrySignsInAgainWithTheStoredAccount() throws Exception {
		storeAccount();
		// nothing answers the launch's sign-in
		int port = server.getPort();
		// The port is kept so the proxy can point at it once nothing listens there.
		server.stop();
		// Routing HTTPS through the stopped server's port makes the launch's sign-in fail to
		// connect.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(port));
		Intent problem = launch(new Intent());
		// The failed sign-in sends the launch to ConnectionProblemTablet and leaves the app
		// offline.
		assertOpens(ConnectionProblemTablet.class, problem);
		assertFalse(cjGlobal.isOnline());

		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		// The proxy is cleared and a new server started before the retry, so the retry can reach
		// the API.
		server = ApiServer.start();
		ConnectionProblemTablet screen = Robolectric.buildActivity(ConnectionProblemTablet.class, problem).setup().get();
		// Retry signs in again with the stored account and moves on to the search screen.
		screen.findViewById(R.id.retry_button).performClick();
		assertOpens(JobSearchTablet.class, next(screen));
		assertTrue(cjGlobal.isOnline());
		assertEquals(DEMO, cjGlobal.getClientUser().getEmail());
	}

	@Test
	public void connectionProblemRetryAnsweredWithAMandatoryUpgradeOffersTheStorePage() throws Exception {
		storeAccount();
		// the server requires a newer app than this one
		cjGlobal.setUserAgent("ralrito-v4.0.0-api-v3.0-test");
		// The user agent names a version the server answers with a mandatory upgrade.
		ConnectionProblemTablet screen = Robolectric.buildActivity(ConnectionProblemTablet.class).setup().get();
		screen.findViewById(R.id.retry_button).performClick();
		// The wait is on the mandatory-upgrade message; confirming it starts the store view.
		waitFor(() -> screen.getString(R.string.UPGRADE_MANDATORY).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is for the app's own package.
		assertEquals("market://details?id=com.ralrito.android", store.getDataString());
	}
}
