package com.ralrito.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.ralrito.android.config.GeneralConfigJobs;
import com.ralrito.android.utils.AppRater;

/**
 * The page at the "url" extra (a job's page, or any page the Custom Tabs fallback hands over) in a
 * WebView. Each visit is counted by AppRater, which now and then asks the user to rate the app.
 */
public class JobDetailWebView extends Activity {
	private WebView webview;
	private RelativeLayout loadingLayout;
	private ImageView spinnerHeader;
	private Animation spinnerAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_detail_webview);

		String url = getIntent().getStringExtra("url");

		webview = (WebView) findViewById(R.id.webview);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		spinnerAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
		spinnerHeader = (ImageView) findViewById(R.id.loadingSpinner);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading overlay stays until the page reaches 100.
				if (progress < 100) {
					loadingLayout.setVisibility(View.VISIBLE);
					spinnerHeader.startAnimation(spinnerAnimation);
				} else {
					loadingLayout.setVisibility(View.GONE);
					spinnerHeader.clearAnimation();
				}
			}
		});

		webview.setWebViewClient(new CustomWebViewClient(this) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(JobDetailWebView.this, "Error:  " + description,
						Toast.LENGTH_SHORT).show();
			}
		});

		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// Opens zoomed out to the page's full width.
		webview.setInitialScale(1);
		webview.setPadding(0, 0, 0, 0);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.loadUrl(url);

		if (AppRater.raterActivated(this, false)) {
			showRatingPrompt();
		}
	}

	/**
	 * Rate now opens the store page and stops the prompts, not now starts a new round of visits,
	 * don't ask again stops the prompts.
	 */
	private void showRatingPrompt() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.APP_RATING_GIVE_US_YOUR_FEEDBACK));
		alertbox.setCancelable(true);
		alertbox.setPositiveButton(getString(R.string.APP_RATING_HAPPY_REVIEW), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppRater.stopPrompt(JobDetailWebView.this);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GeneralConfigJobs.CJ_MARKET_APP_NAME)));
			}
		});
		alertbox.setNeutralButton(getString(R.string.APP_RATING_NOT_NOW), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppRater.resetPrompt(JobDetailWebView.this);
			}
		});
		alertbox.setNegativeButton(getString(R.string.APP_RATING_DONT_ASK_AGAIN), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppRater.stopPrompt(JobDetailWebView.this);
			}
		});
		alertbox.show();
	}
}
