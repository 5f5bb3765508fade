/*
 * Runs the Alerts screen against ApiServer after CJInit.globalInit, signing in first as a
 * returning user. Static helpers launch SplashScreen with a given intent and return the next
 * activity it starts, store a demo account in preferences, and combine both in signIn;
 * MyGcmListenerServiceTest uses them too. alertsOnServer loads a separate AlertsManager
 * synchronously to read what the server holds, apart from the screen's own state. The tests check
 * new-alert marking, read marking on tap, deletion in edit mode with confirmation, and emptying
 * the list on resume after a deletion made elsewhere. waitFor polls each condition until the
 * screen reaches it.
 */
package com.ralrito.android.view;

import static com.ralrito.android.view.SavedJobsViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.datamanagers.AlertsManager;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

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

	/** SplashScreen started with this intent, and the screen it opens once its sign-in is done. */
	public static Intent launch(Intent intent) throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable; waitFor repeats until SplashScreen has started another
		// activity.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The demo account stored on the device, as a returning user has it. */
	public static void storeAccount(CJGlobal cjGlobal) {
		UserPreferences preferences = new UserPreferences();
		preferences.setLocale_code("en_US");
		preferences.setUser_country_code("US");
		preferences.setLogin("demo@jobsite.example");
		preferences.setPassword("demo1234");
		// Saving through DataManager stores the account as the app's preferences, where
		// SplashScreen reads it at start.
		cjGlobal.getDataManager().savePreferences(preferences);
	}

	/** A returning user's start: SplashScreen signs in with the stored account, then opens JobSearch. */
	static void signIn(CJGlobal cjGlobal) throws InterruptedException {
		storeAccount(cjGlobal);
		Intent next = launch(new Intent(Intent.ACTION_MAIN).setClass(cjGlobal, SplashScreen.class));
		assertEquals(JobSearch.class.getName(), next.getComponent().getClassName());
		// After a successful sign-in the application reports itself online.
		assertTrue(cjGlobal.isOnline());
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView builds a fresh row, so it reflects the adapter's current
		// state, such as edit mode.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private AlertsManager alertsOnServer() {
		AlertsManager onServer = new AlertsManager(cjGlobal, ProductCode.JOBS);
		// A separate manager, loaded synchronously, shows the server's state rather than what the
		// screen has cached.
		onServer.loadSynch();
		return onServer;
	}

	@Test
	public void listMarksNewAlertsTapMarksReadAndSearchesEditModeDeletes() throws Exception {
		signIn(cjGlobal);
		Alerts screen = Robolectric.setupActivity(Alerts.class);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.notif).getVisibility());
		// The badge shows one new alert, and the row below carries the new marker.
		assertEquals("1", text(screen.findViewById(R.id.notif), R.id.notif_value));
		View alert = row(list, 0);
		assertEquals("nurse", text(alert, R.id.alert_display));
		assertEquals("Boston", text(alert, R.id.alert_display_location));
		assertEquals(View.VISIBLE, alert.findViewById(R.id.alert_new).getVisibility());

		// Tapping the row opens JobResults and copies the alert's keywords and location into the
		// current search.
		list.performItemClick(null, 0, 0);
		assertEquals(JobResults.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("nurse", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
		assertEquals("Boston", cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
		// Opening the alert marks it read: the badge hides, the app's new count drops to 0 and the
		// server stores is_new as "0".
		waitFor(() -> screen.findViewById(R.id.notif).getVisibility() == View.GONE);
		assertEquals(0, cjGlobal.getNbAlertsNew());
		assertEquals("0", alertsOnServer().getAlerts().get(0).getIs_new());

		// In edit mode the new marker is hidden and each row offers a delete icon.
		screen.findViewById(R.id.rightButton_edit).performClick();
		View editing = row(list, 0);
		assertEquals(View.GONE, editing.findViewById(R.id.alert_new).getVisibility());
		editing.findViewById(R.id.delete_icon).performClick();
		// Deletion happens only after the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> screen.findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
		// The empty layout shows once the list is empty, and the server no longer holds the alert.
		assertEquals(0, alertsOnServer().getAlerts().size());
	}

	@Test
	public void backOnTheScreenWithTheLastAlertDeletedElsewhereTheListIsEmptied() throws Exception {
		signIn(cjGlobal);
		ActivityController<Alerts> controller = Robolectric.buildActivity(Alerts.class).setup();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The alert is deleted with a direct request, using its cjid as read from the server,
		// bypassing the screen.
		ComDeleteAlert elsewhere = new ComDeleteAlert(cjGlobal);
		elsewhere.getComBasicParameters().setAlert_cjid(String.valueOf(alertsOnServer().getAlerts().get(0).getCjid()));
		elsewhere.sendRequest(cjGlobal);

		// Pausing and resuming makes the screen reload, so the deletion made elsewhere empties its
		// list.
		controller.pause().resume();
		waitFor(() -> controller.get().findViewById(R.id.noAlertsLayout).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}
}
