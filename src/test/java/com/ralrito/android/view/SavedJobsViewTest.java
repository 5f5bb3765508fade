/*
 * Tests the saved-jobs screen against a stub API server that is started and stopped around each
 * test. A signed-in user sees the server's saved ads, including an expired one with its own
 * layout, and can open an ad in the detail pager or delete one in edit mode. A signed-out user
 * sees the sign-in view instead. Network work finishes off the main thread, so the tests poll with
 * waitFor. They confirm deletions and saves by asking the server through separate manager or
 * request objects.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.comobjects.ComDeleteSavedAd;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAd;
import com.jalvelia.android.newproducts.common.datamanagers.SavedAdsManager;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;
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

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SavedJobsViewTest {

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
	 * Polls the condition every 20 ms for up to 15 seconds, idling the main looper after each
	 * sleep so that results posted by background work are applied. fail throws on timeout. A
	 * condition that is already true returns at once, with no idle.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new row with no view to recycle, so the row reflects the
		// adapter's current data and edit state rather than what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void signedInListsTheSavedJobsOpensOneAndDeletesInEditMode() throws Exception {
		AlertsTest.signIn(cjGlobal);
		SavedJobsView screen = Robolectric.setupActivity(SavedJobsView.class);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);

		assertEquals(View.GONE, screen.findViewById(R.id.notLoggedView).getVisibility());
		assertEquals("Backend Engineer", text(row(list, 0), R.id.list_title));
		View expired = row(list, 1);
		// Row 1 is the expired ad: its expired block is shown, its normal block is hidden, and its
		// title sits in the expired block's own view.
		assertEquals(View.VISIBLE, expired.findViewById(R.id.infos_expired_ad).getVisibility());
		assertEquals(View.GONE, expired.findViewById(R.id.infos_ad).getVisibility());
		assertEquals("Mobile Developer", text(expired, R.id.expired_ad_title));

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(JobDetailPager.class.getName(), detail.getComponent().getClassName());
		// The detail screen is told it came from saved ads, and the clicked ad becomes the global
		// current detail ad.
		assertTrue(detail.getBooleanExtra("fromSavedAds", false));
		assertEquals("Backend Engineer", cjGlobal.getCurrentDetailAd().getTitle());

		screen.findViewById(R.id.rightButton_edit).performClick();
		View editing = row(list, 0);
		assertEquals(View.VISIBLE, editing.findViewById(R.id.delete_layout).getVisibility());
		editing.findViewById(R.id.delete_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);

		// A new manager loads the list from the server synchronously, so the deletion is confirmed
		// on the server and not only in the screen's copy.
		SavedAdsManager onServer = new SavedAdsManager(cjGlobal);
		onServer.loadSynch();
		assertEquals(1, onServer.getSavedAds().size());
		assertEquals("Mobile Developer", onServer.getSavedAds().get(0).getAd_title());
	}

	@Test
	public void signedOutShowsTheSignInView() {
		SavedJobsView screen = Robolectric.setupActivity(SavedJobsView.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notLoggedView).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.savedAdsLayout).getVisibility());

		screen.findViewById(R.id.button_create_account).performClick();
		assertEquals(Register.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.signin_layout).performClick();
		assertEquals(SignIn.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void jobsSavedAgainAfterAllWereDeletedShowTheListAgain() throws Exception {
		AlertsTest.signIn(cjGlobal);
		ActivityController<SavedJobsView> controller = Robolectric.buildActivity(SavedJobsView.class).setup();
		SavedJobsView screen = controller.get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The first ad's live data is kept before every saved ad is deleted, so the same ad can
		// later be saved again by its md5 and title.
		ClientAdOnline live = cjGlobal.getSavedAdsManager().getSavedAds().get(0).getAd_solr_info();
		for (ClientUserSavedAd saved : cjGlobal.getSavedAdsManager().getSavedAds()) {
			// Each deletion goes straight to the server by saved-ad id and bypasses the screen,
			// which learns of it only when it reloads.
			ComDeleteSavedAd delete = new ComDeleteSavedAd(cjGlobal);
			delete.getComBasicParameters().setAd_cjid(String.valueOf(saved.getCjid()));
			delete.sendRequest(cjGlobal);
		}
		// Pausing and resuming takes the activity back through onResume. The test expects that to
		// reload the list and show the no-ads layout.
		controller.pause().resume();
		waitFor(() -> screen.findViewById(R.id.noAdsLayout).getVisibility() == View.VISIBLE);

		ComSaveAd save = new ComSaveAd(cjGlobal);
		save.getComBasicParameters().setAd_md5(live.getMd5());
		save.getComBasicParameters().setAd_title(live.getTitle());
		save.sendRequest(cjGlobal);
		controller.pause().resume();
		// Another resume after the save must bring the list back with one row and swap the no-ads
		// layout for the list layout.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.savedAdsLayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.noAdsLayout).getVisibility());
	}
}
