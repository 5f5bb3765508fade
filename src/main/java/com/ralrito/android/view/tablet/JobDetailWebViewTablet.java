/*
 * Shows one job page in an embedded WebView on tablets, taking the address from the launching
 * intent's "url" extra. The page is set up and loaded only when IntegrityChecker.checkSystem
 * accepts the activity. While a page loads, a progress callback shows the loading overlay and
 * spins the header spinner, and it hides them once progress reaches 100. Load errors appear as a
 * short toast with the error description.
 */
package com.ralrito.android.view.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvelia.android.newproducts.common.utils.CustomWebViewClient;
import com.ralrito.android.R;
import com.ralrito.android.datamanager.IntegrityChecker;

public class JobDetailWebViewTablet extends TabletActivity {
	private Activity activity;
	private WebView webview;
	private RelativeLayout loadingLayout;
	private ImageView spinnerHeader;
	private Animation spinnerAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.job_detail_webview_large);
		activity = this;

		// If the check fails, no views are bound and no page loads, so the fields stay null.
		if (IntegrityChecker.checkSystem(activity, this)) {
			// URL extras
			Intent intent = getIntent();
			// The launching intent must carry extras holding a "url" string, since getExtras() is
			// dereferenced directly.
			String url = intent.getExtras().getString("url");
			
			findViewById(R.id.headerSearchLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.activityTitle).setVisibility(View.GONE);
			
			// Webview
			webview = (WebView) findViewById(R.id.webview);

			// UI elements
			loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
			spinnerAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.rotate_forever);
			spinnerHeader = (ImageView) findViewById(R.id.loadingSpinner);

			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Progress runs from 0 to 100, so the overlay stays visible for every partial
					// update and goes away only on a complete load.
					if (progress < 100) {
						loadingLayout.setVisibility(View.VISIBLE);
						spinnerHeader.startAnimation(spinnerAnimation);
					} else {
						loadingLayout.setVisibility(View.GONE);
						spinnerHeader.clearAnimation();
					}
				}
			});

			// Subclasses CustomWebViewClient to override only error handling, so the toast's text
			// is built from the description passed to onReceivedError.
			webview.setWebViewClient(new CustomWebViewClient(this) {

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(activity, "Error:  " + description,
							Toast.LENGTH_SHORT).show();
				}
			});

			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);
			// A scale of 1 percent, together with overview mode and a wide viewport, lets the page
			// open zoomed out to fit its full width.
			webview.setInitialScale(1);
			webview.setPadding(0, 0, 0, 0);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.loadUrl(url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
