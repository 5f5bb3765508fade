/*
 * Builds the tablet About screen: after the integrity check passes it sets icon fonts, fills in
 * the version text and wires two rows. The support row starts SupportTabletAb, and the privacy row
 * opens a web page in a Custom Tab styled with the header color, handing the helper a fallback
 * that opens the address in JobDetailWebViewTablet. On each configuration change it recomputes the
 * root layout's side padding from the orientation, the screen size class and the display density,
 * then resets the action bar.
 */
package com.ralrito.android.view.tablet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;
import com.ralrito.android.utils.CustomTabActivityHelper;

public class AboutTablet extends TabletActivity {

    @SuppressWarnings("unused")
	private static final String TAG = "AboutTablet";

    private Activity currentActivity;
    private CJGlobal cjGlobal;
    private LinearLayout whoAreYouLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.about_main);

        cjGlobal = (CJGlobal) getApplication();
        currentActivity = this;

        // =====================================================================
        // Integrity check
        // =====================================================================
        if (!IntegrityChecker.checkSystem(currentActivity, this)) {
            // A failed check ends setup here, so no click listeners are attached and the version
            // text is not filled in.
            return;
        }

        // =====================================================================
        // INIT
        // =====================================================================

        final LinearLayout globalLayout = (LinearLayout) findViewById(R.id.globalLayout);
        // Taps on empty space in the root layout run the inherited hideKeyboard listener.
        globalLayout.setOnClickListener(hideKeyboard);

        ((TextView)findViewById(R.id.about_title)).setTypeface(iconFont);


        ((TextView)findViewById(R.id.version)).setText(getString(R.string.ABOUT_APP_VERSION)
                .replace("%1$1$@", "5.0.17")
                .replace("%2$2$@", "62"));

        ((TextView)findViewById(R.id.arrow_support)).setTypeface(iconFont);
        ((TextView)findViewById(R.id.arrow_policy)).setTypeface(iconFont);

        whoAreYouLayout = (LinearLayout) findViewById(R.id.who_are_you_layout);

        findViewById(R.id.layout_support).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(AboutTablet.this, SupportTabletAb.class);
                startActivity(i);
            }
        });

        findViewById(R.id.policy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomTab("http://www.jobsapp.example/about/privacy.html");
            }
        });
    }

    /**
     * Colors the Custom Tab toolbar with the header background color and shows the page title
     * instead of the bare URL.
     */
    public void openCustomTab(String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        int color = getResources().getColor(R.color.COLOR_BACKGROUND_HEADER);
        builder.setToolbarColor(color);
        builder.setShowTitle(true);

        CustomTabActivityHelper.openCustomTab(
                this, builder.build(), Uri.parse(url), new WebviewFallbackTablet());
    }

    public class WebviewFallbackTablet implements CustomTabActivityHelper.CustomTabFallback {
        @Override public void openUri(Activity activity, Uri uri) {
            Intent intent = new Intent(activity, JobDetailWebViewTablet.class);
            // The address is passed as a string under the "url" key.
            intent.putExtra("url", uri.toString());
            activity.startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Padding in dp for screens that are not in the LARGE size class; LARGE screens use half
        // of these values.
        int paddingLand = 300;
        int paddingPort = 100;

        // =====================================================================
        // Init variables
        // =====================================================================
        float scale;
        int padding;

        // Masking keeps only the size-class bits of screenLayout and drops the other flags packed
        // into it.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            paddingLand = 150;
            paddingPort = 50;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale = getResources().getDisplayMetrics().density;
            // The dp value is converted to pixels and rounded by adding 0.5 before truncating; for
            // example, 300 dp at density 2.0 gives 600.5, which becomes 600 px, and 150 dp at
            // density 1.5 gives 225.5, which becomes 225 px.
            padding = (int) (paddingLand * scale + 0.5f);

            ((LinearLayout) findViewById(R.id.globalLayout)).setPadding(padding, 0, padding, 0);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = getResources().getDisplayMetrics().density;
            // Other orientation values match neither branch, so the padding stays as it was.
            padding = (int) (paddingPort * scale + 0.5f);

            ((LinearLayout) findViewById(R.id.globalLayout)).setPadding(padding, 0, padding, 0);

        }

        // The two visibility changes below come after the reset, so they are the last ones applied
        // on each configuration change.
        resetActionBar();

        findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.activityTitle).setVisibility(View.GONE);
    }
}
