/*
 * Drives the job search screen under Robolectric against the app's own global state. Each test
 * initializes the application as the splash screen would, opens the activity and clicks its views.
 * It then checks which screen was started next and what the shared search manager or local storage
 * now holds. The recents test seeds local storage before the activity is built, so the list loads
 * those searches when the screen opens.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.datamanagers.LocalStorageManager;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

	private CJGlobal cjGlobal;

	@Before
	public void setUp() {
		// The cast assumes the test application is a CJGlobal, and globalInit runs before each
		// test.
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		// what SplashScreen has done before it opens JobSearch
		new CJInit().globalInit(cjGlobal, cjGlobal);
	}

	private JobSearch open() {
		// setup() takes the activity through create, start and resume, so its views and click
		// listeners exist before the test touches them.
		return Robolectric.buildActivity(JobSearch.class).setup().get();
	}

	private static String opened(JobSearch activity) {
		// Robolectric removes the intent it returns, so each call reads the next launch in order.
		// With no launch pending it returns null, and this line throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void searchFillsTheCurrentSearchThenOpensResults() {
		JobSearch activity = open();
		((EditText) activity.findViewById(R.id.search_what)).setText(" nurse ");
		((EditText) activity.findViewById(R.id.search_where)).setText("Boston");
		// The spaces around the typed text are expected to be trimmed, so " nurse " is stored as
		// nurse.
		activity.findViewById(R.id.button_search).performClick();

		assertEquals(JobResults.class.getName(), opened(activity));
		SearchManager.SearchQuery search = cjGlobal.getSearchManager().getCurrent_search();
		assertEquals("nurse", search.getKeywords());
		assertEquals("Boston", search.getLocation_string());

		// an empty what searches every job of the place
		((EditText) activity.findViewById(R.id.search_what)).setText("");
		activity.findViewById(R.id.button_search).performClick();
		assertEquals(JobResults.class.getName(), opened(activity));
		assertEquals("", cjGlobal.getSearchManager().getCurrent_search().getKeywords());
	}

	@Test
	public void recentSearchesNewestFirstRerunAndCleared() throws Exception {
		LocalStorageManager storage = cjGlobal.getDataManager().getLocalStorageManager();
		RecentSearch older = new RecentSearch();
		older.setSearch_text("barista");
		older.setLocation_text("Austin, Texas");
		storage.saveRecentSearch(older);
		// The pause keeps the two saves apart in time. The list is then expected to show the later
		// one, Chicago, in row 0.
		Thread.sleep(5);
		RecentSearch newer = new RecentSearch();
		newer.setSearch_text("");
		newer.setLocation_text("Chicago, Illinois");
		storage.saveRecentSearch(newer);

		JobSearch activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listRecents);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The newer search has empty search text, which its row shows as the any-jobs label.
		assertEquals(activity.getString(R.string.RECENT_SEARCHES_ANY_JOBS), ((TextView) first.findViewById(R.id.recent_display)).getText().toString());
		assertEquals("Chicago, Illinois", ((TextView) first.findViewById(R.id.recent_location_display)).getText().toString());

		// Position 1 is the older barista search. The assertions show that the position, not the
		// row-0 view passed along, decides which search is rerun.
		list.performItemClick(first, 1, 1);
		assertEquals(JobResults.class.getName(), opened(activity));
		SearchManager.SearchQuery search = cjGlobal.getSearchManager().getCurrent_search();
		assertEquals("barista", search.getKeywords());
		assertEquals("Austin, Texas", search.getLocation_string());

		activity.findViewById(R.id.recents_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the confirmed clear finish before the empty
		// list and the no-recents layout are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noRecentsLayout).getVisibility());
	}

	@Test
	public void sideMenuOpensEachScreen() {
		JobSearch activity = open();
		int[] rows = { R.id.menuAlerts, R.id.menuSavedAds, R.id.menuAbout, R.id.menuUpgrade };
		Class<?>[] screens = { Alerts.class, SavedJobsView.class, About.class, Upgrade.class };
		for (int i = 0; i < rows.length; i++) {
			// The left button is pressed on every pass, so the menu is shown before each row is
			// clicked, whatever state the previous row left it in.
			activity.findViewById(R.id.leftButton).performClick();
			assertTrue(activity.findViewById(R.id.scrollMenu).isShown());
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), opened(activity));
		}
	}
}
