/*
 * Shows the About screen under the menu. It fills in the title and version text and links to the
 * Support screen and to a privacy page. The privacy page opens in a Chrome Custom Tab through
 * CustomTabActivityHelper, with WebviewFallback handed over to open the URL in JobDetailWebView
 * instead.
 */
package com.ralrito.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.utils.CustomTabActivityHelper;
import com.ralrito.android.utils.WebviewFallback;

/**
 * This is the About activity class.
 *
 */
public class About extends MenuActivity {

    // Used for debugging purpose and for view's declarations
    private static final String TAG = "About";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the MenuActivity onCreate, which sets the content view, and then
        // highlights the About entry in the menu.
        super.onCreate(savedInstanceState, R.layout.about);
        selectRowMenu(R.id.menuAbout);

        // Check Boot process & enough memory
        if (!IntegrityChecker.checkSystem(this, this)) {
            // When checkSystem returns false, none of the views below are set up and no click
            // listeners are attached.
            Log.d(TAG, "[RESTART] Android has free memory");
        } else {

            // Uses the platform title id, so the layout must contain a TextView with
            // android.R.id.title.
            TextView titleTextView = (TextView) findViewById(android.R.id.title);
            titleTextView.setText(getString(R.string.ABOUT_APP));

            TextView arrowRight = (TextView) findViewById(R.id.arrow_right);
            arrowRight.setTypeface(iconfont);

            TextView arrowRightPrivacy = (TextView) findViewById(R.id.arrow_right_privacy);
            arrowRightPrivacy.setTypeface(iconfont);

            TextView version = (TextView) findViewById(R.id.version);
            String versionText = getString(R.string.ABOUT_APP_VERSION);

            // The version resource contains two positional placeholders, which are swapped for
            // fixed text by plain string replacement rather than String.format.
            versionText = versionText
                    .replace("%1$1$@", "5.0.17")
                    .replace("%2$2$@", "62");
            version.setText(versionText);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.support_layout);
            // A tap anywhere on the support row opens the Support activity.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(About.this, Support.class);
                    startActivity(i);

                }
            });

            findViewById(R.id.privacy_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCustomTab("http://www.jobsite.example/about/privacy.html");

                }
            });
        }
    }

    /**
     * Builds a Custom Tabs intent with the header colour as the toolbar colour and the page title
     * shown in that toolbar.
     */
    public void openCustomTab(final String url) {

        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        int color = getResources().getColor(R.color.COLOR_BACKGROUND_HEADER);
        intentBuilder.setToolbarColor(color);
        intentBuilder.setShowTitle(true);
        // The helper gets the WebviewFallback; when the fallback is used, it starts
        // JobDetailWebView with the URL under the "url" extra.
        CustomTabActivityHelper.openCustomTab(
                About.this, intentBuilder.build(), Uri.parse(url), new WebviewFallback());
    }


}
