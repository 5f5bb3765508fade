/*
 * Launches the splash screen as the launcher would and checks what start-up stores and which
 * screen it opens. On a first launch a locale and a country are saved, and the server's address
 * lookup or the language decides the country. With a stored account the app signs in, or signs out
 * and drops its push token when the stored password is refused. One stub server serves the whole
 * class, so anything it records stays for later tests. settle and waitUntil let background tasks
 * and their main-thread callbacks finish before assertions.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.stubserver.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Launches SplashScreen as the launcher does and waits for the screen it opens. */
	static Intent launch() throws InterruptedException {
		// An ACTION_MAIN intent in the launcher category, as the system uses to start the app.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, main).setup().get();
		// Polls up to 200 times, 50 ms apart, for the first activity the splash screen starts,
		// idling the main looper before each look.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("SplashScreen opened no screen");
	}

	private static CJGlobal storedAccount(String email, String password) {
		CJGlobal cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		new CJInit().globalInit(cjGlobal, cjGlobal);
		// A new preferences object with locale and country already set, as an earlier run would
		// leave them, plus the given login and password.
		UserPreferences preferences = new UserPreferences();
		preferences.setLocale_code("en_US");
		preferences.setUser_country_code("US");
		preferences.setLogin(email);
		preferences.setPassword(password);
		cjGlobal.getDataManager().savePreferences(preferences);
		return cjGlobal;
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void firstLaunchStoresLocaleAndServerCountryThenOpensJobSearch() throws Exception {
		Intent next = launch();

		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		UserPreferences preferences = ((CJGlobal) RuntimeEnvironment.getApplication()).getDataManager().getPreferences();
		// The stored locale code follows the configured fr-rFR qualifier.
		assertEquals("fr_FR", preferences.getLocale_code());
		// no network country under Robolectric: the country is the server's location/by_ip answer, not the locale's
		assertEquals("US", preferences.getUser_country_code());
	}

	@Test
	@Config(qualifiers = "eo")
	public void firstLaunchWithNoCountryForTheLanguageOpensJobSearch() throws Exception {
		Intent next = launchUnplaced();

		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		// With no country from the language and no place for the device's address, the stored
		// country code is empty.
		assertEquals("", ((CJGlobal) RuntimeEnvironment.getApplication()).getDataManager().getPreferences().getUser_country_code());
	}

	@Test
	public void firstLaunchInSimplifiedChineseWithNoCountryStoresChina() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Configuration config = new Configuration(res.getConfiguration());
		// The third Locale argument is the variant, so this locale has HANS as its variant and no
		// country.
		config.setLocale(new Locale("zh", "", "HANS"));
		res.updateConfiguration(config, res.getDisplayMetrics());

		launchUnplaced();

		assertEquals("CN", ((CJGlobal) RuntimeEnvironment.getApplication()).getDataManager().getPreferences().getUser_country_code());
	}

	/** Launches SplashScreen with a server that knows no place for the device's address. */
	private static Intent launchUnplaced() throws Exception {
		ApiServer unplaced = ApiServer.start();
		// Reaches into the server's private accounts object and empties its ipLocations map, so
		// that no address maps to a place. The finally block stops this server even if launch
		// fails.
		ReflectionHelpers.<Map<?, ?>>getField(ReflectionHelpers.getField(unplaced, "accounts"), "ipLocations").clear();
		try {
			return launch();
		} finally {
			unplaced.stop();
		}
	}

	@Test
	public void storedPasswordSignsInThenOpensJobSearch() throws Exception {
		CJGlobal cjGlobal = storedAccount("demo@jobsite.example", "demo1234");

		Intent next = launch();

		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		// The stored password signs in during start-up, and from_init tells job search that it was
		// opened by initialization.
		assertTrue(next.getBooleanExtra("from_init", false));
		assertTrue(cjGlobal.isOnline());
		assertEquals("demo@jobsite.example", cjGlobal.getClientUser().getEmail());
	}

	@Test
	public void wrongStoredPasswordSignsOutThenOpensJobSearch() throws Exception {
		CJGlobal cjGlobal = storedAccount("demo@jobsite.example", "demo1234");
		launch();
		// this device's push token reaches the server
		waitUntil(() -> cjGlobal.getDataManager().getPreferences().getRegistrationId() != null);
		settle();
		assertTrue(server.getPushTokens("demo@jobsite.example").contains("android/" + cjGlobal.getDataManager().getPreferences().getRegistrationId()));
		// the password was changed elsewhere: the stored one is refused now
		UserPreferences preferences = cjGlobal.getDataManager().getPreferences();
		preferences.setPassword("not-the-password");
		cjGlobal.getDataManager().savePreferences(preferences);
		// the relaunch is a new process, which holds no session
		cjGlobal.setAuthenticationToken(null);

		Intent next = launch();

		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		assertFalse(cjGlobal.isOnline());
		// The refused sign-in clears the stored password to an empty string.
		assertEquals("", cjGlobal.getDataManager().getPreferences().getPassword());
		// the sign-out stops this device's notifications, with no dialog
		settle();
		assertTrue(server.getPushTokens("demo@jobsite.example").isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void initWithNoStoredPreferencesOpensJobSearch() throws Exception {
		CJGlobal cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		new CJInit().globalInit(cjGlobal, cjGlobal);
		cjGlobal.setOnline(true);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		// Runs the connected-init task directly on a plain Activity with the app marked online,
		// skipping the splash screen. globalInit alone came before it, so no preferences were
		// saved.
		new CJInit().new InitConnectedTask(cjGlobal, act, act).execute();
		settle();

		assertEquals(JobSearch.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// the push registration it started ends without preferences to store it in
		settle();
	}

	/** Waits for the background tasks queued so far, then runs what they handed to the main thread. */
	private static void settle() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks one at a time in order, so this marker runs only after
		// every task queued before it is done.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 200 rounds 50 ms apart, and the final assert fails the test if the condition
		// still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
