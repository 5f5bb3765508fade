/*
 * Delivers a push message to MyGcmListenerService and follows the notification it posts through
 * the app's launch. setUp starts ApiServer and runs CJInit.globalInit on the Robolectric CJGlobal.
 * The test checks the notification's icon, text and tap intent. It then stores a demo account and
 * launches SplashScreen with that intent through the AlertsTest helpers, expecting Alerts to open
 * with the pushed message.
 */
package com.ralrito.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.init.CJInit;
import com.ralrito.android.view.Alerts;
import com.ralrito.android.view.AlertsTest;
import com.ralrito.android.view.SplashScreen;
import com.ralrito.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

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

	@Test
	public void pushMessagePostsANotificationWhoseTapLeadsToAlerts() throws Exception {
		Bundle data = new Bundle();
		data.putString("message", "New jobs");
		// setupService creates the service, and onMessageReceived is then called directly with the
		// bundle, as a delivered push would be.
		Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("sender", data);

		NotificationManager manager = (NotificationManager) cjGlobal.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the service's own NOTIFICATION_ID constant, so the test
		// follows whatever id it posts under.
		Notification notification = shadowOf(manager).getNotification(MyGcmListenerService.NOTIFICATION_ID);
		assertEquals(R.drawable.icon_notif, notification.getSmallIcon().getResId());
		// The visible text is the app's fixed string resource, not the pushed "New jobs".
		assertEquals(cjGlobal.getString(R.string.APP_NOTIFICATION_MESSAGE), shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
		// The fromNotification extra is what sets this launch apart from a normal start.
		assertTrue(open.getBooleanExtra("fromNotification", false));

		// The account must be stored before the launch so that SplashScreen can sign in and move
		// on.
		AlertsTest.storeAccount(cjGlobal);
		Intent next = AlertsTest.launch(open);
		assertEquals(Alerts.class.getName(), next.getComponent().getClassName());
		// The pushed message reaches Alerts as the "message" extra.
		assertEquals("New jobs", next.getStringExtra("message"));
	}
}
