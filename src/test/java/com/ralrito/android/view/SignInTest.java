/*
 * Exercises the ways into an account that the app offers, each against a stub API server started
 * per test. These are email registration, password sign-in with its push-token upload, the
 * forgotten-password request, and the Facebook and Google buttons placed on other screens. They
 * also include the connection-problem retry and the fast login that interrupts saving a job.
 * Sign-in work runs in the background, so the helpers idle the main looper and poll until a screen
 * is started or a view or dialog changes. Each test then reads the stored preferences, the online
 * flag or the server's records.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds 50 ms apart, about ten seconds. Idling comes before each check, so
		// posted results are applied before the condition is read.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The screen the activity opens next, once its background work is done. */
	private static Intent nextScreen(Activity activity) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it polled. getNextStartedActivity
		// removes that intent from the queue, so a second call would not return it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert dialog has been shown, so a comparison with an expected
		// message stays false until one appears.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private UserPreferences preferences() {
		return cjGlobal.getDataManager().getPreferences();
	}

	@Test
	public void registerByEmailSignsInOrTurnsToSignInForATakenEmail() throws Exception {
		Register register = Robolectric.setupActivity(Register.class);
		type(register, R.id.email, "new.user@example.com");
		register.findViewById(R.id.button_register).performClick();

		// A new email registers and signs in: the app goes online, stores the email as its login
		// and moves on to job search.
		assertEquals(JobSearch.class.getName(), nextScreen(register).getComponent().getClassName());
		assertTrue(cjGlobal.isOnline());
		assertEquals("new.user@example.com", preferences().getLogin());

		Register again = Robolectric.setupActivity(Register.class);
		// This is the email the other tests sign in with, one the server already holds.
		// Registration therefore turns the screen from its register layout to its sign-in layout.
		type(again, R.id.email, "demo@jobsite.example");
		again.findViewById(R.id.button_register).performClick();

		waitFor(() -> again.findViewById(R.id.signin_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.register_layout).getVisibility());
	}

	@Test
	public void signInWithPasswordStoresAccountAndSendsPushToken() throws Exception {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		type(signIn, R.id.email, "not an email");
		signIn.findViewById(R.id.button_signin).performClick();
		// The dialog is read right after the click, so the malformed email must be rejected
		// without waiting on the server.
		assertEquals(signIn.getString(R.string.EMAIL_NOT_VALID), latestDialogMessage());

		type(signIn, R.id.email, "demo@jobsite.example");
		type(signIn, R.id.password, "wrong-password");
		signIn.findViewById(R.id.button_signin).performClick();
		// A wrong password shows the inline wrong-password view and leaves the app offline.
		waitFor(() -> signIn.findViewById(R.id.wrong_password).getVisibility() == View.VISIBLE);
		assertFalse(cjGlobal.isOnline());

		type(signIn, R.id.password, "demo1234");
		signIn.findViewById(R.id.button_signin).performClick();

		assertEquals(JobSearch.class.getName(), nextScreen(signIn).getComponent().getClassName());
		assertTrue(cjGlobal.isOnline());
		assertEquals("demo@jobsite.example", preferences().getLogin());
		assertEquals("demo1234", preferences().getPassword());
		// The push token reaches the server after the sign-in has already moved on, so it is
		// polled for. It is stored as android/ followed by the device's registration id.
		waitFor(() -> !server.getPushTokens("demo@jobsite.example").isEmpty());
		assertEquals("android/" + preferences().getRegistrationId(),
				server.getPushTokens("demo@jobsite.example").iterator().next());
	}

	@Test
	public void forgottenPasswordSendsForAKnownEmailOnly() throws Exception {
		SignIn signIn = Robolectric.setupActivity(SignIn.class);
		type(signIn, R.id.email, "demo@jobsite.example");
		// The reset is requested for the email in the field. The known account gets the link-sent
		// message, and an unknown address gets the user-not-found message.
		signIn.findViewById(R.id.signin_forgot_password).performClick();
		String sent = signIn.getString(R.string.GENERIC_USER_FORGOT_PASSWORD_WE_HAVE_SENT_YOU_A_LINK);
		waitFor(() -> sent.equals(latestDialogMessage()));

		type(signIn, R.id.email, "nobody@example.com");
		signIn.findViewById(R.id.signin_forgot_password).performClick();
		String notFound = signIn.getString(R.string.USER_FORGOT_PASSWORD_USER_NOT_FOUND);
		waitFor(() -> notFound.equals(latestDialogMessage()));
	}

	@Test
	public void facebookButtonSignsInWithItsToken() throws Exception {
		Alerts alerts = Robolectric.setupActivity(Alerts.class);
		// The Facebook button sits on the alerts screen. The stored access token must equal the
		// constant that Session exposes.
		alerts.findViewById(R.id.authButton).performClick();

		assertEquals(JobSearch.class.getName(), nextScreen(alerts).getComponent().getClassName());
		assertTrue(cjGlobal.isOnline());
		assertEquals("facebook.user@example.com", preferences().getLogin());
		assertEquals(Session.ACCESS_TOKEN, preferences().getAccess_token());
	}

	@Test
	public void googleButtonSignsInWithItsToken() throws Exception {
		SavedJobsView savedJobs = Robolectric.setupActivity(SavedJobsView.class);
		// The Google button sits on the saved-jobs screen's sign-in view. The stored OAuth token
		// is expected to be google-token: followed by the email.
		savedJobs.findViewById(R.id.google_signin).performClick();

		assertEquals(JobSearch.class.getName(), nextScreen(savedJobs).getComponent().getClassName());
		assertTrue(cjGlobal.isOnline());
		assertEquals("google.user@example.com", preferences().getLogin());
		assertEquals("google-token:google.user@example.com", preferences().getGoogle_oAuth_token());
	}

	@Test
	public void connectionProblemRetrySignsInAgainOrGoesBackToSearch() throws Exception {
		ConnectionProblem signedOut = Robolectric.setupActivity(ConnectionProblem.class);
		// With no stored login, retry only returns to job search, and the app stays offline.
		signedOut.findViewById(R.id.retry_button).performClick();
		assertEquals(JobSearch.class.getName(), nextScreen(signedOut).getComponent().getClassName());
		assertFalse(cjGlobal.isOnline());

		// Storing a login and password first makes retry sign in again, and the job search intent
		// then carries from_init.
		UserPreferences stored = preferences();
		stored.setLogin("demo@jobsite.example");
		stored.setPassword("demo1234");
		cjGlobal.getDataManager().savePreferences(stored);
		ConnectionProblem signedIn = Robolectric.setupActivity(ConnectionProblem.class);
		signedIn.findViewById(R.id.retry_button).performClick();

		Intent next = nextScreen(signedIn);
		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("from_init", false));
		assertTrue(cjGlobal.isOnline());
	}

	@Test
	public void fastLoginFromAJobGoesBackToItAndSavesIt() throws Exception {
		// A search for engineer with an empty location fills the current results, and the first ad
		// becomes the detail ad. The results are read right after startSearch, so that call is
		// expected to complete the search before it returns.
		cjGlobal.getSearchManager().resetSearch();
		cjGlobal.getSearchManager().getCurrent_search().setKeywords("engineer");
		cjGlobal.getSearchManager().getCurrent_search().setLocation_string("");
		cjGlobal.getSearchManager().startSearch();
		ClientAdOnline ad = cjGlobal.getSearchManager().getCurrent_results().getClientAds().get(0);
		cjGlobal.setCurrentDetailAd(ad);
		JobDetailPager pager = Robolectric.buildActivity(JobDetailPager.class, new Intent(cjGlobal, JobDetailPager.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
		// instantiateItem at the current position returns the fragment of the page shown. Its
		// favourite button is then tapped while signed out.
		Fragment page = (Fragment) pager.getPagerAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
		page.getView().findViewById(R.id.action_favorite_layout).performClick();

		Intent login = shadowOf(pager).getNextStartedActivity();
		assertEquals(FastLogin.class.getName(), login.getComponent().getClassName());
		// FastLogin is built from the intent the pager sent, so any extras that intent carries
		// reach the login screen.
		FastLogin fastLogin = Robolectric.buildActivity(FastLogin.class, login).setup().get();
		type(fastLogin, R.id.email, "demo@jobsite.example");
		type(fastLogin, R.id.password, "demo1234");
		fastLogin.findViewById(R.id.button_signin).performClick();

		Intent back = nextScreen(fastLogin);
		assertEquals(JobDetailPager.class.getName(), back.getComponent().getClassName());
		// After sign-in, FastLogin returns to the pager with action save-ad. Building the pager
		// from that intent is what saves the ad.
		assertEquals("save-ad", back.getStringExtra("action"));
		Robolectric.buildActivity(JobDetailPager.class, back).setup();
		SavedAdsManager adsOnServer = new SavedAdsManager(cjGlobal);
		// Each poll loads the list from the server again, until the ad's md5 shows up among the
		// saved ads.
		waitFor(() -> {
			adsOnServer.loadSynch();
			return adsOnServer.isSavedAds(ad.getMd5());
		});
	}
}
