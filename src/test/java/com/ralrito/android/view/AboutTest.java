/*
 * Builds the About activity after CJInit.globalInit and checks its version text and its privacy
 * link. With no Custom Tabs browser registered, clicking privacy_layout starts JobDetailWebView
 * with the privacy URL. When the shadow package manager reports a browser that handles VIEW and
 * also offers the Custom Tabs service, the click instead starts a VIEW intent aimed at that
 * package. With the saved-ads manager set to null, the screen starts SplashScreen and leaves the
 * version empty.
 */
package com.ralrito.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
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
public class AboutTest {

	/**
	 * The page both privacy paths must open, whether in the web view or in the browser.
	 */
	private static final String PRIVACY = "http://www.jobsite.example/about/privacy.html";

	private CJGlobal cjGlobal;

	@Before
	public void setUp() {
		cjGlobal = (CJGlobal) RuntimeEnvironment.getApplication();
		new CJInit().globalInit(cjGlobal, cjGlobal);
	}

	@Test
	public void showsTheVersionAndWithoutCustomTabsOpensThePrivacyPageInTheWebView() {
		About about = Robolectric.buildActivity(About.class).setup().get();

		String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
		// The version text is passed as the assertion message, so a failure shows what the screen
		// displayed.
		assertTrue(version, version.contains("5.0.17") && version.contains("62") && !version.contains("$@"));

		about.findViewById(R.id.privacy_layout).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(JobDetailWebView.class.getName(), next.getComponent().getClassName());
		assertEquals(PRIVACY, next.getStringExtra("url"));
	}

	@Test
	public void aMissingManagerReloadsTheAppInsteadOfShowingTheScreen() {
		// With this manager missing, About starts SplashScreen instead of filling in its views.
		cjGlobal.setSavedAdsManager(null);
		About about = Robolectric.buildActivity(About.class).setup().get();

		assertEquals(SplashScreen.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void aBrowserOfferingCustomTabsShowsThePrivacyPage() {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		// Registering a handler for a VIEW intent on an http URI makes the package manager report
		// this browser.
		shadowOf(cjGlobal.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
		ResolveInfo tabs = new ResolveInfo();
		tabs.serviceInfo = new ServiceInfo();
		tabs.serviceInfo.packageName = "org.example.browser";
		tabs.serviceInfo.name = "org.example.browser.Tabs";
		// The second entry declares the Custom Tabs connection service in the same package, which
		// is what makes the browser qualify.
		shadowOf(cjGlobal.getPackageManager()).addResolveInfoForIntent(
				new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"), tabs);

		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.privacy_layout).performClick();

		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("org.example.browser", next.getPackage());
		assertEquals(Uri.parse(PRIVACY), next.getData());
		// The session extra shows the intent was built as a Custom Tabs intent, not as a plain
		// view request.
		assertTrue(next.hasExtra(CustomTabsIntent.EXTRA_SESSION));
	}
}
