/*
 * One test of the rating prompt that JobDetailWebView shows after repeated visits, with its
 * counters kept in the "appRater" shared preferences. visit builds the activity with a url extra,
 * and each call counts as one view. The test runs the prompt path through to the user refusing it
 * for good.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JobDetailWebViewTest {

	private void visit() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JobDetailWebView.class);
		i.putExtra("url", "https://careers.northwind.example/jobs/1001");
		// setup runs create through resume, which is where each view gets counted.
		Robolectric.buildActivity(JobDetailWebView.class, i).setup();
	}

	@Test
	public void theFourthVisitAsksForARatingUntilTheUserSaysNever() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appRater", 0);
		// the wait since the first visit is over
		prefs.edit().putLong("date_last_prompt", 1).commit();
		visit();
		visit();
		visit();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		visit();
		// Only the fourth visit, after three without a dialog, must raise the prompt.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);

		// The test treats the negative button as the never choice. Idling lets its click handler
		// run.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Puts the date and view count back to values that would prompt again, so the missing
		// dialog can only come from the refusal.
		prefs.edit().putLong("date_last_prompt", 1).putLong("user_web_views", 3).commit();
		// Clears the recorded dialog, so the next assertNull checks only the fifth visit.
		ShadowAlertDialog.reset();
		visit();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
