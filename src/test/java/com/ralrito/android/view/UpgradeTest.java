/*
 * Robolectric tests of the Upgrade screen, run under the CJGlobal application that setUp
 * initialises through CJInit before each test. One test opens Upgrade with the fromSearch extra
 * and checks that its button starts a store view and that its close-labelled left button ends the
 * screen; the other reaches Upgrade through About's menu item and checks that the same left button
 * opens the menu instead.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CJGlobal.class)
public class UpgradeTest {

	private CJGlobal cjGlobal;

	@Before
	public void setUp() {
		// Robolectric builds this application from the @Config class, so the cast holds, and
		// initialising it here gives both tests the same starting globals.
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		new CJInit().globalInit(cjGlobal, cjGlobal);
	}

	@Test
	public void afterResultsTheButtonOpensTheStoreAndCloseClosesIt() {
		// as JobResults opens it
		Intent intent = new Intent(cjGlobal, Upgrade.class).putExtra("fromSearch", true);
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, intent).setup().get();

		upgrade.findViewById(R.id.upgrade_button).performClick();
		// getNextStartedActivity also removes the intent from the shadow's queue, so a later call
		// sees only newer starts.
		Intent store = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=example.jobsapp"), store.getData());

		// With fromSearch set, the left button carries the close icon text, which matches the
		// finish checked after the click.
		assertEquals(upgrade.getString(R.string.ic_close),
				((TextView) upgrade.findViewById(R.id.leftButton_menu)).getText().toString());
		upgrade.findViewById(R.id.leftButton).performClick();
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void fromTheMenuTheLeftButtonOpensTheMenuInstead() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.menuUpgrade).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		// The intent About starts is passed on unchanged, so Upgrade sees exactly the extras About
		// put in it.
		assertEquals(Upgrade.class.getName(), intent.getComponent().getClassName());

		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class, intent).setup().get();
		upgrade.findViewById(R.id.leftButton).performClick();
		// Here the left button leaves the activity running and shows scrollMenu.
		assertFalse(upgrade.isFinishing());
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.scrollMenu).getVisibility());
	}
}
