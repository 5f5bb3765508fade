/*
 * Robolectric tests for the job detail pager, run against a stub ApiServer that is started before
 * each test and stopped after it. Most tests reach JobDetailPager the way a user does.
 * openFromResults fills the shared search held by CJGlobal, builds JobResults, waits for its rows,
 * taps one and starts the pager from the intent that JobResults fired. Because the main looper
 * only runs queued work when told to, start, idle and waitFor flush it before anything is
 * asserted. signIn and savedOnServer call the stub server directly, so a test can be signed in
 * beforehand and can check saves without trusting the app's own cached state.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSignIn;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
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

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JobDetailPagerTest {

	/**
	 * A fresh stub server for each test, stopped in tearDown.
	 */
	private ApiServer server;
	/**
	 * The Robolectric application, cast to CJGlobal. The activities under test and the helpers
	 * here share its search manager, saved-ads manager and auth token.
	 */
	private CJGlobal cjGlobal;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start();
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		// Runs before any test reads a manager from cjGlobal, with the application passed in both
		// parameter slots.
		new CJInit().globalInit(cjGlobal, cjGlobal);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The search JobSearch hands over, then a tap on the row of the ad at index in JobResults. */
	private JobDetailPager openFromResults(String keywords, int index) throws InterruptedException {
		// Clears the current search, then sets keywords and an empty location, so JobResults runs
		// a keyword-only search.
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords(keywords);
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string("");
		JobResults results = Robolectric.buildActivity(JobResults.class).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Needs the row index + 2 to exist. For index 1, the count must be above 3, so rows 0 to 3
		// are present.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index + 2);
		// row 0 is the result count, row 1 an ad slot
		shadowOf(list).performItemClick(index + 2);
		Intent next;
		// JobResults may start other activities before the pager. Intents are popped in order
		// until one targets JobDetailPager. If the queue runs out, next is null and the test ends
		// with an exception.
		do {
			next = shadowOf(results).getNextStartedActivity();
		} while (!JobDetailPager.class.getName().equals(next.getComponent().getClassName()));
		return start(next);
	}

	private JobDetailPager start(Intent i) {
		// setup takes the activity through create, start and resume. The idle that follows runs
		// the fragment and view work it posted.
		JobDetailPager pager = Robolectric.buildActivity(JobDetailPager.class, i).setup().get();
		idle();
		return pager;
	}

	private void idle() {
		// Runs every task queued on the paused main looper, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 15 s and idles the looper between checks, so that results posted
	 * to the main thread get handled. On timeout the test fails with "timed out".
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	private View page(JobDetailPager pager) {
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
		// Asks the pager adapter for the item at the current position and returns that fragment's
		// view. The tests read this view as the page on screen.
		Fragment fragment = (Fragment) pager.getPagerAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
		return fragment.getView();
	}

	private String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void signIn(String email, String password) throws Exception {
		ComSignIn datas = new ComSignIn(cjGlobal);
		datas.getComBasicParameters().setEmail(email);
		// The password is encrypted with Encryptor, then lower-cased with a fixed locale so the
		// result does not depend on the default locale.
		datas.getComBasicParameters().setPassword(Encryptor.encryptPasswordWithAES128(password).toLowerCase(Locale.UK));
		// The request is sent and its response read synchronously. The returned token is then
		// stored, and the app is marked online.
		datas.sendRequest(cjGlobal);
		datas.readResponse();
		cjGlobal.setAuthenticationToken(datas.getComBasicResponse().getToken());
		cjGlobal.setOnline(true);
		// Loads the saved-ads list for the signed-in user before any pager is opened, so the pager
		// starts with the server's saves.
		cjGlobal.getSavedAdsManager().loadSynch();
	}

	private boolean savedOnServer(String md5) {
		// A separate manager reloads the list from the server, so this check does not read
		// cjGlobal's cached saves.
		SavedAdsManager serverView = new SavedAdsManager(cjGlobal);
		serverView.loadSynch();
		return serverView.isSavedAds(md5);
	}

	@Test
	public void opensAtTheTappedJobAndSwipesToTheNext() throws Exception {
		// Opening at index 1 puts the pager on the second ad, which leaves a next page (index 2)
		// to swipe to.
		JobDetailPager pager = openFromResults("engineer", 1);
		List<ClientAdOnline> ads = pager.getListAds();
		ClientAdOnline ad = ads.get(1);
		View page = page(pager);
		assertEquals(ad.getTitle(), text(page, R.id.item_title));
		// The location line is the company name, " - ", then the basename of the ad's first
		// location.
		assertEquals(ad.getCompany().getName() + " - " + ad.getLocations()[0].getBasename(), text(page, R.id.item_location));
		assertEquals(ad.getDisplay_salary(), text(page, R.id.item_salary));
		// The contract type code is shown through CJGlobal's code-to-label map.
		assertEquals(cjGlobal.getCodeToContractType().get(ad.getContract().getType()), text(page, R.id.item_contract_type));
		// The description is loaded with loadDataWithBaseURL. Only containment is checked, because
		// the ad text sits inside larger markup.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview_description)).getLastLoadDataWithBaseURL().data.contains(ad.getAd_text()));
		assertFalse(text(page, R.id.item_date).isEmpty());
		assertEquals(ad.getSite().getHostname(), text(page, R.id.item_site));

		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		assertEquals(ads.get(2).getTitle(), text(page(pager), R.id.item_title));
		assertSame(ads.get(2), cjGlobal.getCurrentDetailAd());
	}

	@Test
	public void moreDetailsAndContactOpenTheJobsPage() throws Exception {
		JobDetailPager pager = openFromResults("engineer", 0);
		String url = pager.getListAds().get(0).getUrl();
		View page = page(pager);
		page.findViewById(R.id.button_more_details).performClick();
		// getNextStartedActivity pops the queue, so the details intent has to be taken before the
		// contact click adds its own.
		Intent details = shadowOf(pager).getNextStartedActivity();
		page.findViewById(R.id.button_contact).performClick();
		Intent contact = shadowOf(pager).getNextStartedActivity();
		assertEquals(JobDetailWebView.class.getName(), contact.getComponent().getClassName());
		assertEquals(url, contact.getStringExtra("url"));

		// The more-details intent is then started, to check that the web view loads the same url
		// that contact carried.
		JobDetailWebView webView = Robolectric.buildActivity(JobDetailWebView.class, details).setup().get();
		assertEquals(url, shadowOf((WebView) webView.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTheTitleAndLink() throws Exception {
		JobDetailPager pager = openFromResults("engineer", 0);
		ClientAdOnline ad = pager.getListAds().get(0);
		page(pager).findViewById(R.id.action_share_layout).performClick();
		Intent share = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ad.getTitle()));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ad.getPreview_url()));
	}

	@Test
	public void signedInSavesUnsavesAndIsToldWhenAlreadySaved() throws Exception {
		// Signing in first makes the tap save directly, without the FastLogin detour tested in
		// signedOutSaveSignsInThenSavesTheJobOnScreen.
		signIn("demo@jobsite.example", "demo1234");
		JobDetailPager pager = openFromResults("analyst", 0);
		ClientAdOnline ad = pager.getListAds().get(0);
		View page = page(pager);
		View favorite = page.findViewById(R.id.action_favorite_layout);

		// The first tap saves. The save ends asynchronously, so the test waits for ad_saved_layout
		// before checking the label, the local manager and the server.
		favorite.performClick();
		waitFor(() -> page.findViewById(R.id.ad_saved_layout).getVisibility() == View.VISIBLE);
		assertEquals(pager.getString(R.string.SAVED), text(page, R.id.favorite_text));
		assertTrue(cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5()));
		assertTrue(savedOnServer(ad.getMd5()));

		// A second tap on the same view unsaves, and the label goes back to SAVE.
		favorite.performClick();
		waitFor(() -> text(page, R.id.favorite_text).equals(pager.getString(R.string.SAVE)));
		assertFalse(cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5()));
		assertFalse(savedOnServer(ad.getMd5()));

		// saved meanwhile from another device
		ComSaveAd elsewhere = new ComSaveAd(cjGlobal);
		elsewhere.getComBasicParameters().setAd_md5(ad.getMd5());
		elsewhere.getComBasicParameters().setAd_title(ad.getTitle());
		// Only the server learns of this save; cjGlobal's manager still marks the ad as unsaved.
		// The next tap must therefore get the already-saved answer.
		elsewhere.sendRequest(cjGlobal);
		favorite.performClick();
		waitFor(() -> page.findViewById(R.id.ad_already_saved_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void fromSavedJobsThePagesSkipExpiredAds() throws Exception {
		// the demo user has saved two jobs, the second one has expired
		signIn("demo@jobsite.example", "demo1234");
		SavedJobsView savedJobs = Robolectric.buildActivity(SavedJobsView.class).setup().get();
		ListView list = (ListView) savedJobs.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Picks the saved ad whose solr info still has a title. If ad 0 has a null title, live is
		// 1.
		int live = cjGlobal.getSavedAdsManager().getSavedAds().get(0).getAd_solr_info().getTitle() != null ? 0 : 1;
		shadowOf(list).performItemClick(live);
		JobDetailPager pager = start(shadowOf(savedJobs).getNextStartedActivity());
		// Only the live ad is paged, so the list has a single entry.
		assertEquals(1, pager.getListAds().size());
		assertEquals(cjGlobal.getSavedAdsManager().getSavedAds().get(live).getAd_title(), text(page(pager), R.id.item_title));
	}

	@Test
	public void withNoListThePageGoesBackToTheSplashScreen() {
		// With the search reset and a bare intent, the pager has no ads to show. It must start
		// SplashScreen and finish itself.
		cjGlobal.getSearchManager().resetSearch();
		JobDetailPager pager = start(new Intent(cjGlobal, JobDetailPager.class));
		assertEquals(SplashScreen.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pager.isFinishing());
	}

	@Test
	public void signedOutSaveSignsInThenSavesTheJobOnScreen() throws Exception {
		JobDetailPager pager = openFromResults("analyst", 0);
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		ClientAdOnline ad = pager.getListAds().get(1);
		page(pager).findViewById(R.id.action_favorite_layout).performClick();
		Intent login = shadowOf(pager).getNextStartedActivity();
		assertEquals(FastLogin.class.getName(), login.getComponent().getClassName());

		FastLogin fastLogin = Robolectric.buildActivity(FastLogin.class, login).setup().get();
		((EditText) fastLogin.findViewById(R.id.email)).setText("demo@jobsite.example");
		((EditText) fastLogin.findViewById(R.id.password)).setText("demo1234");
		fastLogin.findViewById(R.id.button_signin).performClick();
		// FastLogin signs in asynchronously and finishes when done. Its last started intent leads
		// back to the pager.
		waitFor(() -> fastLogin.isFinishing());
		Intent back = shadowOf(fastLogin).getNextStartedActivity();
		assertEquals(JobDetailPager.class.getName(), back.getComponent().getClassName());

		JobDetailPager afterLogin = start(back);
		// After login, the pager's adapter may be created later, so the test waits for it before
		// reading a page.
		waitFor(() -> afterLogin.getPagerAdapter() != null);
		View page = page(afterLogin);
		assertEquals(ad.getTitle(), text(page, R.id.item_title));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ad_saved_layout).getVisibility());
		assertEquals(afterLogin.getString(R.string.SAVED), text(page, R.id.favorite_text));
		assertTrue(savedOnServer(ad.getMd5()));
	}

	@Test
	public void shareOfAnAdWithNoTitleSendsTheLink() throws Exception {
		JobDetailPager pager = openFromResults("engineer", 0);
		ClientAdOnline ad = pager.getListAds().get(0);
		// The model's title is nulled directly. The shared text must still carry the preview url.
		ad.title = null;
		page(pager).findViewById(R.id.action_share_layout).performClick();
		assertTrue(shadowOf(pager).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(ad.getPreview_url()));
	}

	@Test
	public void aSaveThatEndsAfterItsPageIsGoneIsKept() throws Exception {
		signIn("demo@jobsite.example", "demo1234");
		JobDetailPager pager = openFromResults("engineer", 0);
		ClientAdOnline ad = pager.getListAds().get(0);
		assertFalse(cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5()));
		page(pager).findViewById(R.id.action_favorite_layout).performClick();
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2, false);
		waitFor(() -> cjGlobal.getSavedAdsManager().isSavedAds(ad.getMd5()));
	}

	@Test
	public void restoredAfterTheListIsGoneThePagesGoBackToTheSplashScreen() throws Exception {
		// Reuses the intent of a pager opened from results, so a second pager built from it has a
		// list to save state for.
		Intent intent = openFromResults("engineer", 0).getIntent();
		Bundle state = new Bundle();
		Robolectric.buildActivity(JobDetailPager.class, intent).setup().saveInstanceState(state);
		// The search is dropped between saving and restoring, so the restored pager finds no list
		// and must go to SplashScreen.
		cjGlobal.getSearchManager().resetSearch();
		JobDetailPager restored = Robolectric.buildActivity(JobDetailPager.class, intent).setup(state).get();
		assertEquals(SplashScreen.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
	}
}
