/*
 * Shows the details of one job ad on tablets. onCreateView shows a spinner, hides the content and
 * loads a banner ad when Google Play Services is available. The host then calls displayAd, which
 * fills in the text fields, stores the ad and loads the ad's URL into a hidden web view. The "more
 * details" button swaps the job text for that web view. pause, resume and destroy are passed on to
 * the banner when there is one.
 */
package com.ralrito.android.view.tablet;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailJobFragment extends Fragment {
	private static final String TAG = "DetailJobFragment";
	
	private CJGlobal cjGlobal;
	
    private Animation spinnerAnimation;
    private ImageView spinnerHeader;
    private RelativeLayout loadingView;
    private ClientAdOnline ad;
    private WebView webview;
    private LinearLayout mainLayout;

	private AdView adView;
	
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
    	
    	// The application is cast to CJGlobal, which supplies the analytics tracker and the
    	// contract type labels.
    	cjGlobal = (CJGlobal) (getActivity()).getApplication();
    	
        View view = inflater.inflate(R.layout.detail_job_fragment, container, false);
        
        spinnerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_forever);
        spinnerHeader = (ImageView) view.findViewById(R.id.loadingSpinner);
        // The rotate_forever animation keeps the spinner turning while loadingView is visible.
        spinnerHeader.startAnimation(spinnerAnimation);
        
        loadingView = (RelativeLayout) view.findViewById(R.id.loadingViewResults);
        loadingView.setVisibility(View.VISIBLE);
        mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);
        // The content stays hidden, with the spinner showing, until displayAd is called.
        mainLayout.setVisibility(View.GONE);
        
        // The host activity must be a TabletActivity; otherwise this cast throws
        // ClassCastException on tap.
        mainLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((TabletActivity) getActivity()).hideKeyboard();
			}
		});
        
        // Hides the job text and shows the web view, which displayAd has already loaded with the
        // ad URL.
        Button buttonDetails = (Button) view.findViewById(R.id.button_more_details);
        buttonDetails.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//Analytics event
	    		Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
	    		// Sends an AdViewUI event with action and label "learn_more".
	    		t.send((new HitBuilders.EventBuilder()).setCategory("AdViewUI").setAction("learn_more").setLabel("learn_more").build());
				((ScrollView) getView().findViewById(R.id.jobview)).setVisibility(View.GONE);
				((WebView) getView().findViewById(R.id.webview)).setVisibility(View.VISIBLE);
			}
		});

      //Create the ad banner
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
		  	// The banner is set up only above FROYO and only with Play Services; otherwise adView
		  	// stays null and every later banner call is skipped.
		  	if (checkPlayServices()) {
		  		adView = (AdView)view.findViewById(R.id.adView);
		        AdRequest adRequest = new AdRequest.Builder()
		            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		            .addTestDevice("F6F845474941EF1D15513FDDFDCCCA75")
		            .addTestDevice("8AFDBE8161C47AC7417A916F328D058E")
		            .build();

		        // The emulator and the listed test devices get test ads instead of live ones.
		        adView.loadAd(adRequest);
		  	} else {
		      Log.d(TAG, "++++++++++++  GOOGLE PLAY SERVICES NOT SUPPORTED ++++++++++++");
		    }
		}
        return view;
    }

  @Override
    public void onPause() {
    	// The banner is paused before super.onPause.
    	if (adView != null) {
            adView.pause();
    	}

        super.onPause();
    }
  
    @Override
    public void onResume() {
      super.onResume();
      if (adView != null) {
    	  // The banner is resumed after super.onResume.
    	  adView.resume();
      }
    }
  
    @Override
    public void onDestroy(){
    	// Destroy the AdView.
        if (adView != null) {
          // The banner is destroyed before super.onDestroy releases the fragment.
          adView.destroy();
        }

        super.onDestroy();
    }
    
    /**
     * Returns true only on SUCCESS. An error the user cannot resolve also finishes the host
     * activity; a resolvable one just returns false, with no prompt.
     */
    private boolean checkPlayServices() {
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
      if (resultCode != ConnectionResult.SUCCESS) {
        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
          Log.i(TAG, "This device is not supported.");
          getActivity().finish();
        }
        return false;
      }
      return true;
    }
    
    /**
     * Hides the spinner without showing the content layout.
     */
    public void removeLoadingView() {
    	loadingView.setVisibility(View.GONE);
    }
    
    /**
     * getView() is used throughout, so this must run after onCreateView.
     */
    public void displayAd(ClientAdOnline ad) {
    	// Display ad
    	loadingView.setVisibility(View.GONE);
    	mainLayout.setVisibility(View.VISIBLE);
    	
    	if (adView != null) {
    		// A new banner request is made for each ad shown.
    		AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("F6F845474941EF1D15513FDDFDCCCA75")
            .addTestDevice("8AFDBE8161C47AC7417A916F328D058E")
            .build();

        	adView.loadAd(adRequest);
    	}
    	((ScrollView) getView().findViewById(R.id.jobview)).setVisibility(View.VISIBLE);
    	((ScrollView) getView().findViewById(R.id.jobview)).scrollTo(0, 0);
    	((WebView) getView().findViewById(R.id.webview)).setVisibility(View.GONE);
    	
    	TextView job_title = (TextView) getView().findViewById(R.id.item_title);
    	if(ad.getTitle() == null ) job_title.setText("");
    	else job_title.setText(ad.getTitle());
    	
    	//LOCATION
    	TextView job_location = (TextView) getView().findViewById(R.id.item_location);

    	// Example: company "C" with locations "L1" and "L2" gives "C - L1 | L2"; with no company
    	// name it gives "L1 | L2"; with neither the field is hidden.
    	String company_locations = "";
    	//Company
    	if(ad.getCompany() != null){
    		if(ad.getCompany().getName() != null){
    			company_locations += ad.getCompany().getName();
    		}
    	}
    	//Locations
    	String locations = "";
    	for(int i=0; i<ad.getLocations().length; i++){
    		
    		locations += ad.getLocations()[i].getBasename();
    		// The separator goes after every location but the last.
    		if(i<ad.getLocations().length -1) locations += " | ";
    	}
    	if(!locations.equals("")){
    		if(!company_locations.equals("")){
    			company_locations += " - "+locations;
    		}else{
    			company_locations += locations;
    		}
    	}
    	if (!company_locations.equals("")){
    		job_location.setText(company_locations);
    		job_location.setVisibility(View.VISIBLE);
        }else job_location.setVisibility(View.GONE);
   
    	
    	
    	//SALARY
    	TextView job_salary = (TextView) getView().findViewById(R.id.item_salary);
    	if(ad.getDisplay_salary() != null){
    		job_salary.setText(ad.getDisplay_salary());
            job_salary.setVisibility(View.VISIBLE);
    	}else{
    		job_salary.setVisibility(View.GONE);
    	}
    	//CONTRACT TYPE
    	TextView job_contract_type = (TextView)  getView().findViewById(R.id.item_contract_type);
    	if(ad.getContract().getType() != null){
    		// The contract type code is turned into a label through the global code-to-label map.
    		job_contract_type.setText(cjGlobal.getCodeToContractType().get(ad.getContract().getType()));
    		job_contract_type.setVisibility(View.VISIBLE);
    	}else{
    		job_contract_type.setVisibility(View.GONE);
    	}
    	
    	//SUMMARY
    	TextView job_description = (TextView) getView().findViewById(R.id.item_description);
    	if(ad.getAd_text() != null){
    		job_description.setText(Html.fromHtml(ad.getAd_text()));
    		job_description.setVisibility(View.VISIBLE);
    	}else job_description.setVisibility(View.GONE);
    	
    	//Date
    	TextView job_date = (TextView) getView().findViewById(R.id.item_date);
    	// Zero means no creation time. The value is in seconds; the cast to long happens before
    	// the multiplication by 1000, so 1500000000 becomes 1500000000000 ms without int overflow.
    	if(ad.getCreationtime() == 0) job_date.setText("");
    	else{
    		Integer timestamp = ad.getCreationtime();
        	Date time = new Date((long) timestamp* 1000);
        	SimpleDateFormat dateFormatter;
        	// For Arabic, Locale.UK keeps English month names and ASCII digits; other languages
        	// format with the default locale.
        	if(Locale.getDefault().getLanguage().equals("ar")) dateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
        	else 
        		dateFormatter = new SimpleDateFormat("dd MMM yyyy");

        	// Japanese uses the LONG date style of Locale.JAPAN instead of dateFormatter.
        	if(Locale.getDefault().getLanguage().equals("ja")) job_date.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
        	else job_date.setText(dateFormatter.format(time));
    	}
    	job_date.setVisibility(View.VISIBLE);
    	//SITE
    	TextView job_site = (TextView) getView().findViewById(R.id.item_site);
    	// The site hostname is shown, or an empty text when it is null.
    	if(ad.getSite().getHostname() == null) job_site.setText("");
    	else job_site.setText(ad.getSite().getHostname());
    	job_site.setVisibility(View.VISIBLE);
    	
		// The ad is stored before loadWebview, which reads its URL from this field.
		setAd(ad);
	
    	loadWebview();

	}
    
    @SuppressWarnings("deprecation")
	public void loadWebview(){
    	// loadUrl starts loading and returns at once, so the spinner shown here is hidden again as
    	// soon as the load has started.
    	loadingView = (RelativeLayout) getView().findViewById(R.id.loadingViewResults);
    	loadingView.setVisibility(View.VISIBLE);
    	
    	String url = ad.getUrl();
		// *** Webview ***
		// retrieve WebView component
		webview = (WebView) getView().findViewById(R.id.webview);
		// Progress callbacks are received but not shown.
		webview.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress) {
            }
		});
		
		// same client - more control
		webview.setWebViewClient(new WebViewClient() {
		    // Load errors are received but not reported to the user.
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    }	
		});
		
		//Enable/Disable images to increase/decrease speed
		webview.getSettings().setLoadsImagesAutomatically(true);
		//Enable JS if needed
		webview.getSettings().setJavaScriptEnabled(true);
		//Enable appearance of zooming controls
		webview.getSettings().setBuiltInZoomControls(true);
		//Set horizontal margins to 0
		webview.setPadding(0, 0, 0, 0);
		// Give URL to webview
		webview.loadUrl(url);
    	
    	loadingView.setVisibility(View.GONE);
    }

	/**
	 * Returns the ad last passed to displayAd or setAd, or null before either has run.
	 */
	public ClientAdOnline getAd() {
		return ad;
	}

	public void setAd(ClientAdOnline ad) {
		this.ad = ad;
	}
}
