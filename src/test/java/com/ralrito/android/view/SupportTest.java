/*
 * Tests the support form, opened the way About opens it, against a stub server started per test. A
 * complete form is sent, kept by the server field by field and confirmed. A blank message or a
 * malformed email gets its own dialog, and nothing reaches the server. Sending finishes off the
 * main thread, so dialogShown polls until a showing alert carries a message.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = CJGlobal.class)
public class SupportTest {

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

	/** Support as About opens it. */
	private Support open() {
		// Support is built from the intent About started, so it receives whatever extras About
		// puts on it.
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.support_layout).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Support.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Support.class, intent).setup().get();
	}

	private void type(Support support, String email, String subject, String message) {
		((EditText) support.findViewById(R.id.email)).setText(email);
		((EditText) support.findViewById(R.id.subject)).setText(subject);
		((EditText) support.findViewById(R.id.message)).setText(message);
		support.findViewById(R.id.send).performClick();
	}

	/** The message of the dialog shown last, once it is no longer the waiting dialog. */
	private String dialogShown() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
			// A dialog with an empty message, or one no longer showing, is passed over, and
			// polling goes on for up to 15 seconds.
			if (message != null && dialog.isShowing() && message.length() > 0) {
				return message.toString();
			}
			if (System.currentTimeMillis() > end) fail("no dialog");
			Thread.sleep(20);
		}
	}

	@Test
	public void theMessageTypedIsSentKeptByTheServerAndConfirmed() throws Exception {
		Support support = open();
		type(support, "reader@example.com", "Alerts", "My alerts stopped coming.");

		assertEquals(support.getString(R.string.SUPPORT_MESSAGE_SENT), dialogShown());
		assertEquals(1, server.getSupportMessages().size());
		Map<String, String> kept = server.getSupportMessages().get(0);
		assertEquals("reader@example.com", kept.get("email"));
		assertEquals("Alerts", kept.get("subject"));
		assertEquals("My alerts stopped coming.", kept.get("message"));
	}

	@Test
	public void nothingIsSentWithoutAMessageAndARejectedEmailIsSaid() throws Exception {
		Support support = open();
		// A message of only spaces counts as missing.
		type(support, "reader@example.com", "Alerts", "  ");
		assertEquals(support.getString(R.string.PLEASE_COMPLETE_ALL_FIELDS), dialogShown());
		// Dismissed so that, if the next dialog is slow to appear, dialogShown cannot return this
		// one again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(support, "not-an-email", "Alerts", "Hello");
		assertEquals(support.getString(R.string.EMAIL_NOT_VALID), dialogShown());
		// Neither rejected form reached the server.
		assertTrue(server.getSupportMessages().isEmpty());
	}
}
