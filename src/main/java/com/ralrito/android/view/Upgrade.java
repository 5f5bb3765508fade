/*
 * Shows an upgrade screen whose message title is filled with an app name; pressing the upgrade
 * button opens the store listing for another package through a market: URI. When the activity is
 * started with the fromSearch extra set, the left header button becomes a close control that just
 * finishes this activity.
 */
package com.ralrito.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrito.android.R;

public class Upgrade extends MenuActivity {
    private static final String TAG = "Upgrade";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.upgrade);
        selectRowMenu(R.id.menuUpgrade);

        ((TextView)findViewById(android.R.id.title)).setText(getString(R.string.APP_UPGRADE));

        // The extra defaults to false, so launches that do not set it keep the default left menu
        // button.
        if (getIntent().getBooleanExtra("fromSearch", false)) {

            ((TextView) findViewById(R.id.leftButton_menu)).setText(R.string.ic_close);

            RelativeLayout menuBtn = (RelativeLayout) findViewById(R.id.leftButton);

            menuBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // A plain text replace of the literal token is used instead of String.format, so if the
        // resource lacks that exact token the title is shown unchanged.
        String title = getString(R.string.APP_UPGRADE_MESSAGE_TITLE).replace("%1$1$@", "ExampleJobs");

        ((TextView)findViewById(R.id.first_text)).setText(title);

        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w(TAG, "GO TO ANDROID MARKET");
                // Needs an installed app that handles market: URIs, since startActivity is called
                // without a fallback.
                Uri marketUri = Uri.parse("market://details?id=example.jobsapp");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        marketUri);
                startActivity(marketIntent);
            }
        });
    }

}
