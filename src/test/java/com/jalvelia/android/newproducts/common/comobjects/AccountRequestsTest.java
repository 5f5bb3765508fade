/*
 * Robolectric tests run the app's request classes against an ApiServer that is started before each
 * test and stopped after it. Most tests sign in with ComSignIn, copy the returned token into the
 * shared NPGlobal, and then build further requests from that NPGlobal so they go out
 * authenticated. outcome sends a request and reduces it to null when readResponse succeeds, or to
 * the class of the exception it threw, so each check is one assertEquals or assertNull. aes
 * encrypts passwords the way the sign-in and password-change parameters carry them.
 */
package com.jalvelia.android.newproducts.common.comobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.EmailAlreadyTakenException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidEmailException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
import com.jalvelia.android.newproducts.common.utils.Encryptor;
import com.ralrito.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/**
 * Request classes against the API server stand-in, reached through the proxy settings with the
 * app's URL as written. The server's data has one account, demo@jobsite.example / demo1234, with
 * an alert (nurse in Boston) and two saved ads (one of them expired).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	private static final String DEMO = "demo@jobsite.example";

	private ApiServer server;
	private NPGlobal npGlobal;

	@Before
	public void setUp() throws Exception {
		// npGlobal is rebuilt for every test, so no authentication token or user agent carries
		// over from an earlier test.
		server = ApiServer.start();
		npGlobal = new NPGlobal();
		npGlobal.setApi_url("https://mobile.api.jobsite.example:10032/");
		npGlobal.createGson();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signInThenReadsTheAccountsAlertsAndSavedAds() throws Exception {
		ComSignIn signIn = signIn(DEMO, "demo1234");
		assertNull(outcome(signIn));
		assertEquals(DEMO, signIn.getComBasicResponse().getUser().getEmail());
		// The next requests take their token from npGlobal, so it must be set before ComGetAlerts
		// and ComGetSavedAds are sent.
		npGlobal.setAuthenticationToken(signIn.getComBasicResponse().getToken());

		ComGetAlerts alerts = new ComGetAlerts(npGlobal);
		assertNull(outcome(alerts));
		ClientUserAlert alert = alerts.getComBasicResponse().getResponse().getResults().get(0);
		assertEquals("nurse", alert.getSearch());
		assertEquals("201", alert.getLocation_cjid());
		assertEquals("Boston", alert.getLocation_search());

		ComGetSavedAds savedAds = new ComGetSavedAds(npGlobal);
		assertNull(outcome(savedAds));
		List<ClientUserSavedAd> ads = savedAds.getComBasicResponse().getResponse().getAds();
		assertEquals("Backend Engineer", ads.get(0).getAd_solr_info().getTitle());
		assertEquals("harborview.example", ads.get(0).getAd_solr_info().getSite().getHostname());
		// The second ad is the expired one: it has no title, yet its display creation time is
		// still filled.
		assertNull("expired", ads.get(1).getAd_solr_info().getTitle());
		assertNotNull(ads.get(1).getAd_solr_info().creation_unixtime_display);

		// A wrong password is reported as InvalidEmailException, not InvalidCredentialsException.
		assertEquals(InvalidEmailException.class, outcome(signIn(DEMO, "wrong")));
	}

	@Test
	public void duplicatesAnswerAsCallersExpect() throws Exception {
		ComSignIn signIn = signIn(DEMO, "demo1234");
		// The outcome is not checked here; the sign-in is only needed for its token.
		outcome(signIn);
		npGlobal.setAuthenticationToken(signIn.getComBasicResponse().getToken());

		ComSaveAlert saveAlert = new ComSaveAlert(npGlobal);
		saveAlert.getComBasicParameters().setSearch("nurse");
		saveAlert.getComBasicParameters().setLocation_input("boston");
		saveAlert.getComBasicParameters().setLocation_cjid("201");
		saveAlert.getComBasicParameters().setLocation_name_full("Boston");
		// Saving the alert the account already holds, with the same search and location, is
		// refused.
		assertEquals(AlertAlreadyExistsException.class, outcome(saveAlert));

		ComGetSavedAds savedAds = new ComGetSavedAds(npGlobal);
		outcome(savedAds);
		ComSaveAd saveAd = new ComSaveAd(npGlobal);
		// The md5 comes from the account's first saved ad, so this save is a duplicate. It fails
		// with the same AlertAlreadyExistsException class as a duplicate alert.
		saveAd.getComBasicParameters().setAd_md5(savedAds.getComBasicResponse().getResponse().getAds().get(0).getAd_solr_info().getMd5());
		saveAd.getComBasicParameters().setAd_title("Backend Engineer");
		assertEquals(AlertAlreadyExistsException.class, outcome(saveAd));

		ComRegister register = new ComRegister(npGlobal);
		register.getComBasicParameters().setEmail(DEMO);
		// Only the email is set. An address already registered fails as taken before anything else
		// matters.
		assertEquals(EmailAlreadyTakenException.class, outcome(register));
	}

	@Test
	public void accountChangesApplyToTheSignedInUser() throws Exception {
		ComSignIn signIn = signIn(DEMO, "demo1234");
		outcome(signIn);
		npGlobal.setAuthenticationToken(signIn.getComBasicResponse().getToken());

		ComChangeEmail changeEmail = new ComChangeEmail(npGlobal);
		changeEmail.getComBasicParameters().setEmail("dana@jobsite.example");
		assertNull(outcome(changeEmail));

		ComChangeName changeName = new ComChangeName(npGlobal);
		changeName.getComBasicParameters().setFirstname("Dana");
		assertNull(outcome(changeName));

		ComChangePassword wrongCurrent = new ComChangePassword(npGlobal);
		wrongCurrent.getComBasicParameters().setCurrent_password_enc(aes("not-it"));
		wrongCurrent.getComBasicParameters().setNew_password_enc(aes("new-secret"));
		// The change is rejected when the current password does not match. The next request, with
		// the right current password, still succeeds afterwards.
		assertEquals(InvalidCredentialsException.class, outcome(wrongCurrent));

		ComChangePassword changePassword = new ComChangePassword(npGlobal);
		changePassword.getComBasicParameters().setCurrent_password_enc(aes("demo1234"));
		changePassword.getComBasicParameters().setNew_password_enc(aes("new-secret"));
		assertNull(outcome(changePassword));

		// Succeeds only if both the email change and the password change took effect.
		ComSignIn again = signIn("dana@jobsite.example", "new-secret");
		assertNull(outcome(again));
	}

	@Test
	public void deleteUserEndsTheAccountAndItsSession() throws Exception {
		ComSignIn signIn = signIn(DEMO, "demo1234");
		outcome(signIn);
		npGlobal.setAuthenticationToken(signIn.getComBasicResponse().getToken());

		assertNull(outcome(new ComDeleteUser(npGlobal)));

		// After deletion the old token is refused as InvalidCredentialsException, and signing in
		// again fails the same way as a wrong password.
		assertEquals(InvalidCredentialsException.class, outcome(new ComGetAlerts(npGlobal)));
		assertEquals(InvalidEmailException.class, outcome(signIn(DEMO, "demo1234")));
	}

	@Test
	public void alertSettingsAnswerWithoutSessionAndFlagAnOlderApp() throws Exception {
		// the server recommends an upgrade to an app older than its latest version
		npGlobal.setUserAgent("ralrito-v5.0.1-api-v3.0-test");

		// No sign-in or token here: both settings requests answer without a session. The older
		// version in the user agent sets isIs_upgrade_recommended while readResponse still
		// succeeds.
		ComGetAlertsActive active = new ComGetAlertsActive(npGlobal);
		assertNull(outcome(active));
		assertNotNull(active.getComBasicResponse().getMeta());
		assertTrue(active.isIs_upgrade_recommended());

		ComGetAlertsFrequency frequency = new ComGetAlertsFrequency(npGlobal);
		assertNull(outcome(frequency));
		assertTrue(frequency.isIs_upgrade_recommended());
	}

	private ComSignIn signIn(String email, String password) throws Exception {
		ComSignIn signIn = new ComSignIn(npGlobal);
		signIn.getComBasicParameters().setEmail(email);
		// The password is always sent encrypted, never as typed.
		signIn.getComBasicParameters().setPassword(aes(password));
		return signIn;
	}

	/**
	 * Locale.UK fixes the lower-casing, so the encoded password does not depend on the device's
	 * default locale.
	 */
	private static String aes(String password) throws Exception {
		// as FastLoginFragment encodes it
		return Encryptor.encryptPasswordWithAES128(password).toLowerCase(Locale.UK);
	}

	/**
	 * Sends with a null context. Any exception from readResponse is caught whatever its type, and
	 * only its class is kept for comparison.
	 */
	private static Class<?> outcome(GenericComObject request) {
		request.sendRequest(null);
		try {
			request.readResponse();
			return null;
		} catch (Exception e) {
			return e.getClass();
		}
	}
}
