package com.ralrito.android.view.tablet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.ralrito.android.R;

/**
 * The detail pane of the tablet results: the job's own page in a WebView. ListJobsFragment gives it
 * the tapped job (setAd, then displayAdWebview) after showing the loading dialog, which goes when the
 * page has loaded.
 */
public class DetailJobWebviewFragment extends Fragment {

	private ClientAdOnline ad;
	private WebView webview;
	private RelativeLayout loadingView;
	private ImageView spinnerHeader;
	private Animation spinnerAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_job_webview_fragment, container, false);

		spinnerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forever);
		spinnerHeader = (ImageView) view.findViewById(R.id.loadingSpinner);
		loadingView = (RelativeLayout) view.findViewById(R.id.loadingViewResults);

		webview = (WebView) view.findViewById(R.id.webview);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				removeLoadingView();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				removeLoadingView();
			}
		});
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setPadding(0, 0, 0, 0);
		return view;
	}

	/**
	 * Loads the page of the ad set with setAd.
	 */
	public void displayAdWebview() {
		loadingView.setVisibility(View.VISIBLE);
		spinnerHeader.startAnimation(spinnerAnimation);
		webview.setVisibility(View.VISIBLE);
		webview.loadUrl(ad.getUrl());
	}

	/**
	 * Hides the spinner, and the loading dialog ListJobsFragment showed for the tap.
	 */
	public void removeLoadingView() {
		loadingView.setVisibility(View.GONE);
		spinnerHeader.clearAnimation();
		try {
			getActivity().removeDialog(CommonDialogActivityTablet.DIALOG_LOADING_ID);
		} catch (Exception e) {
		}
	}

	public ClientAdOnline getAd() {
		return ad;
	}

	public void setAd(ClientAdOnline ad) {
		this.ad = ad;
	}
}
