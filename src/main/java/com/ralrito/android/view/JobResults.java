/*
 * Shows job search results held by the application's SearchManager in a paged list, with an action
 * bar to share the query, save or delete it as an alert, and change the sort order. Each search
 * runs through SearchTask: it waits on a worker thread for the manager to finish loading, then, on
 * the UI thread, appends rows to JobsListAdaptor (shown through ListViewWithAdsAdapter) or, for an
 * ambiguous location, swaps in a list of suggested places. Scrolling near the end starts another
 * SearchTask in append mode, gated by doingUpdate, page and max_page, and also drives a
 * quick-return slide of the action bar. alert_cjid holds the saved-alert id for the current query
 * and decides whether the alert button runs SaveAlertTask or DeleteAlertTask.
 */
package com.ralrito.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvelia.android.common.activities.CommonDialogActivity;
import com.jalvelia.android.common.utils.StringUtils;
import com.jalvelia.android.newproducts.common.comobjects.ComDeleteAlert;
import com.jalvelia.android.newproducts.common.comobjects.ComSaveAlert;
import com.jalvelia.android.newproducts.common.dataobjects.RecentSearch;
import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.exceptions.AlertAlreadyExistsException;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.DatabaseMaintenanceException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.views.QuickReturnListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrito.android.R;
import com.ralrito.android.adapter.ListViewWithAdsAdapter;
import com.ralrito.android.datamanager.IntegrityChecker;
import com.ralrito.android.global.CJGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses members it inherits rather than declares: iconfont, waitingDialog, displayDialog,
 * goToAndroidMarket, getUserCountryCode and selectRowMenu, plus an onCreate overload that takes
 * the layout id.
 */
public class JobResults extends MenuActivity{

	/**
	 * Holds the job rows; pages are appended to it and the sort handlers empty it. It is never set
	 * on the list itself, only through adaptor.
	 */
	private JobsListAdaptor adaptorJobs;
	/**
	 * Set on the list in place of adaptor only when a search returns AMBIGUOUS_LOCATION; it lists
	 * suggested place names and pairs with ambigousItemClickListener.
	 */
	private AmbigousListAdaptor ambigousAdaptor;
	/**
	 * The adapter the list shows for results; it wraps adaptorJobs, and itemClickListener looks
	 * rows up through it rather than through adaptorJobs.
	 */
	private ListViewWithAdsAdapter adaptor;
	//Animation
	private Animation spinnerAnimation;
	/**
	 * Latest quick-return slide; a new one is built at each state change.
	 */
	private TranslateAnimation anim;
			  
	/**
	 * Application object giving access to the search, alert, saved-ad and data managers and to the
	 * analytics tracker.
	 */
	private CJGlobal cjGlobal;
	private Activity currentActivity;
	/**
	 * Taken from cjGlobal in onCreate; it holds the current query, its results and the latest
	 * page, which every display path here reads.
	 */
	private SearchManager searchManager;

	private static final String TAG = "JobResults";

	/**
	 * doingUpdate is true while a search is pending and blocks scroll paging; it starts true and
	 * is cleared only by displayResults or a search ending with status OK. is_more_search marks
	 * the running search as an appended page; searchDone comes from the search_done extra;
	 * finished is checked before paging.
	 */
	private boolean doingUpdate = false, finished = false, is_more_search, searchDone;
	/**
	 * alert_cjid below 0 means the save button shows "save as alert", and manageAlert saves. page
	 * counts loaded pages, with 1 after a fresh search.
	 */
	private int page = 0, max_page = 0, numResults = 0, currentFirstVisibleItem, topPosition, alert_cjid = -2;

	
	//Layout
	private QuickReturnListView listView;
	private Button saveAlert, deleteAlert;
	private EditText emailLogin, passwordLogin;
	private RelativeLayout loadingView, best_matches_layout, newest_layout, salary_layout;
	private RelativeLayout noResultsLayout;
	private LinearLayout resultsLayout, actionsBar;
    private ImageView spinner;
    /**
     * Icon and label pairs of the three action buttons; an active one is tinted orange, an idle
     * one gray.
     */
    private TextView actionShareIcon, actionSaveIcon, actionSortIcon, actionShareText, actionSaveText, actionSortText;
    
    /** Quick return customization**/
    private int mQuickReturnHeight, mScrollY;
    /**
     * Scroll offset the quick-return state machine measures each move from; it follows the scroll
     * whenever no transition fires.
     */
    private int mMinRawY = 0;
    private View footerview;
    
    /**
     * Quick-return states for actionsBar: shown, slid out of view, and returning.
     */
    private static final int STATE_ONSCREEN = 3,
                             STATE_OFFSCREEN = 4,
                             STATE_RETURNING = 5;

/**
 * Starts on-screen, matching the bar's laid-out position.
 */
private int mState = STATE_ONSCREEN;
    
    /**
     * Set by SearchTask.onPreExecute and onScrollStateChanged, cleared by each onScroll; while
     * true, the global layout listener leaves the computed scroll offset alone.
     */
    private boolean isLoadingMoreAds = false;
    /**
     * One of "best", "newest" or "salary"; it picks the highlighted sort option and the sort icon.
     * Only the UI reads it, the query's order is set on the current search.
     */
    private String sortByType = "best";
    
    private Boolean isAlertPopupVisible = false;
    /**
     * True while a save started from the save-alert intent is pending or its banner is still due;
     * onCreate skips its own search while it is set, since SaveAlertTask starts one afterwards.
     */
    private Boolean isSavingAlert = false;
    /**
     * Set when a save in the save-after-login flow hits AlertAlreadyExistsException; the next
     * search completion or scroll shows the already-saved banner.
     */
    private Boolean alertAlreadySaved = false;
    /**
     * Read in onCreate; when the data manager has none, defaults built from the device locale are
     * stored.
     */
    private UserPreferences userPreferences;
    
	/**
	 * Everything after super.onCreate depends on IntegrityChecker.checkSystem returning true;
	 * otherwise the layout stays unwired and no search starts.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.results);
        
        selectRowMenu(-1);
        
        /** Get the global object**/
        cjGlobal = (CJGlobal) getApplication();
        // Kept so the anonymous listeners and tasks can pass the activity where a Context or
        // Activity is expected.
        currentActivity = this;
        
        /** Check the system integrity**/
    	if (IntegrityChecker.checkSystem(currentActivity, this)) {
	        /** Search management**/
	        searchManager = cjGlobal.getSearchManager();
	        
	        // With no current query or no location, the query is rebuilt from recents.get(0), the
	        // first stored recent search, after resetSearch; an empty recent list makes get(0)
	        // throw IndexOutOfBoundsException.
	        if(searchManager.getCurrent_search() == null || searchManager.getCurrent_search().getLocation_string() == null){
		    	List<RecentSearch> recents = cjGlobal.getDataManager().getLocalStorageManager().getRecentSearches();
		    	RecentSearch recent = recents.get(0);
		    	
		        searchManager.resetSearch();
		        searchManager.getCurrent_search().setKeywords(recent.getSearch_text());
		        searchManager.getCurrent_search().setLocation_string(recent.getLocation_text());
				
		        // The stored locale and country are used when there are preferences.
		        userPreferences = cjGlobal.getDataManager().getPreferences();
	        	// With no preferences, the query takes the device locale and the country from
	        	// getUserCountryCode, upper-cased with Locale.US so the result doesn't depend on
	        	// the device's own case rules.
	        	if(userPreferences == null){
					searchManager.getCurrent_search().setLocale_code(Locale.getDefault().toString());
			        searchManager.getCurrent_search().setUser_country_code(this.getUserCountryCode(userPreferences).toUpperCase(Locale.US));
				} else {
			        searchManager.getCurrent_search().setLocale_code(userPreferences.getLocale_code());
			        searchManager.getCurrent_search().setUser_country_code(userPreferences.getUser_country_code());
				}
			
		        // In this rebuild, country, language and language boost come from the device
		        // locale whichever branch ran above; a device in fr_CA gives country CA, language
		        // fr and device locale code fr_CA.
		        searchManager.getCurrent_search().setCountry_code(Locale.getDefault().getCountry());
		        searchManager.getCurrent_search().setLanguage_code(Locale.getDefault().getLanguage());
		        searchManager.getCurrent_search().setLanguage_boost(Locale.getDefault().getLanguage());
				
		        searchManager.getCurrent_search().setDevice_locale_code(Locale.getDefault().toString());
	        }
	        
	        //USER PREFERENCES
	        userPreferences = cjGlobal.getDataManager().getPreferences();
	        // Second read of the stored preferences; when there are still none, device-based
	        // defaults are saved so later reads find them.
	        if(userPreferences == null){
	        	userPreferences = new UserPreferences();
	            userPreferences.setLocale_code(Locale.getDefault().toString());
	            userPreferences.setUser_country_code(this.getUserCountryCode(userPreferences).toUpperCase(Locale.US));
	            cjGlobal.getDataManager().savePreferences(userPreferences);
	        }
	        
	        /** Getting and displaying views**/
	        this.getAndDisplayViews();
	        
	        // Both alert flags are reset before the intent is read, so only the save-alert action
	        // below can raise isSavingAlert.
	        isSavingAlert = false;
	        alertAlreadySaved = false;
	        
	        // With action "save-alert", the alert for the current query is sent first, and
	        // SaveAlertTask.onPostExecute starts the search once the server answers, on every
	        // outcome except a mandatory upgrade.
	        if(getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("save-alert")){
	    		Log.d(TAG, "[BUTTON] Save alert after login");
	        	isSavingAlert = true;
		        ComSaveAlert datas = new ComSaveAlert(cjGlobal);
				datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
				datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
				// Location id and full name are read from the current results, so this path needs
				// the manager to hold results already.
				datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
				datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
		        if(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null) datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
		        if(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null) datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
				
				new SaveAlertTask().execute(datas);
	        }
	        
	        // searchDone stays false unless the extra is present and true.
	        if(getIntent().getBooleanExtra("search_done", false)){
	    		searchDone = getIntent().getBooleanExtra("search_done", false);
	    	}
	        
			// Set before any search so the scroll listener can't start a page load until the first
			// results arrive and clear it.
			doingUpdate = true;
			is_more_search = false;
			// The animation and spinner are set up before the search because AsyncTask.execute
			// calls onPreExecute at once on this thread, and onPreExecute starts spinnerAnimation
			// on spinner.
			spinnerAnimation = AnimationUtils.loadAnimation(currentActivity, R.anim.rotate_forever);
            spinner = (ImageView) findViewById(R.id.loadingSpinner);
            
			//Start the search if it is not a new save alert
			if(!isSavingAlert && !searchDone) new SearchTask().execute();
			// displayResults reads the manager's current and new results directly, so search_done
			// means a search has already completed in the manager.
			if(searchDone) displayResults();
        }
    }
	
	@Override
    public void onResume(){
		// Also runs right after onCreate; on a normal start listView and adaptor exist by then, so
		// only the color reset and the refresh happen.
		super.onResume();

		selectRowMenu(-1);
		cjGlobal.setFacebookLoginActivity(NPGlobal.FacebookLogin.RESULTS);

		/** Check the system integrity**/
		if (IntegrityChecker.checkSystem(currentActivity, this)) {
			actionShareIcon = (TextView) findViewById(R.id.action_share_font);
	        actionShareText = (TextView) findViewById(R.id.share_text);
	        
			// The share button is tinted orange on tap; returning here sets it back to gray.
			actionShareIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			actionShareText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

			// listView is still null here when onCreate skipped its setup; then the list is wired
			// and a search starts now.
			if(listView == null){
				this.initListView();
				new SearchTask().execute();
			}
			// initListView already creates adaptor, so this branch runs only if it never ran;
			// unlike initListView, it also attaches the adapter to the list.
			if(adaptor == null) {
				adaptorJobs = new JobsListAdaptor(this,R.layout.results_content, new ArrayList<AdOnline>());
				adaptor = new ListViewWithAdsAdapter(currentActivity, adaptorJobs);		
				if(listView == null) listView = (QuickReturnListView) findViewById(android.R.id.list);
				listView.setOnItemClickListener(itemClickListener);
				listView.setAdapter(adaptor);
			}
			// Re-binds the visible rows, so getView re-reads each ad's saved-ad marker.
			adaptor.notifyDataSetChanged();
        }
	}
	
	/**
	 * Wires the title bar, action bar and list, and leaves the loading view showing and the
	 * results hidden until a search completes or displayResults runs.
	 */
	private void getAndDisplayViews(){
    	// Listview
    	noResultsLayout = (RelativeLayout) findViewById(R.id.noJobsLayout);
    	
    	// Titlebar 
    	((TextView)findViewById(android.R.id.title)).setText(R.string.JOBS);
    	
    	// Left button
    	((TextView)findViewById(R.id.leftButton_menu)).setVisibility(View.GONE);
    	((TextView)findViewById(R.id.leftButton_back)).setVisibility(View.VISIBLE);
    	((RelativeLayout)findViewById(R.id.notif)).setVisibility(View.GONE);
    	
    	((RelativeLayout)findViewById(R.id.leftButton)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
		}});
		
    	
    	((TextView)findViewById(R.id.rightButton_font)).setTypeface(iconfont);
    	((RelativeLayout)findViewById(R.id.rightButton_filter)).setVisibility(View.GONE);
    	((RelativeLayout)findViewById(R.id.rightButton_filter)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(JobResults.this,JobFilters.class);
				startActivity(i);
			}
		});
    	
    	//Action Bar display
    	this.initActionBar();

    	//List view display
		this.initListView();
		
		//Iconfont
		this.initIconFont();
		
		//spinner and layout
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		// SearchTask.onPostExecute or displayResults swaps these two back.
		loadingView.setVisibility(View.VISIBLE);
		resultsLayout = (LinearLayout) findViewById(R.id.resultsLayout);
		resultsLayout.setVisibility(View.GONE);
	}
	
	
    /**
     * Applies the inherited icon typeface to the three action icons, whose texts are glyph strings
     * such as ic_sorting_matches.
     */
    public void initIconFont(){
		((TextView)findViewById(R.id.action_share_font)).setTypeface(iconfont);
		((TextView)findViewById(R.id.action_alert_font)).setTypeface(iconfont);
		((TextView)findViewById(R.id.action_sort_font)).setTypeface(iconfont);
    }
	
	/**
	 * Stores the action bar views in fields and attaches the share, alert, sort and three order-by
	 * handlers; the scroll listener from initListView reads these fields, so this runs before it.
	 */
	public void initActionBar(){
		
        actionsBar = (LinearLayout) findViewById(R.id.actions_bar_layout);
        actionShareIcon = (TextView) findViewById(R.id.action_share_font);
        actionSortIcon = (TextView) findViewById(R.id.action_sort_font);
        actionSaveIcon = (TextView) findViewById(R.id.action_alert_font);
		
        actionShareText = (TextView) findViewById(R.id.share_text);
        actionSaveText = (TextView) findViewById(R.id.alert_text);
        actionSortText = (TextView) findViewById(R.id.sort_text);
        
        best_matches_layout = (RelativeLayout) findViewById(R.id.order_by_relevance);
        newest_layout = (RelativeLayout) findViewById(R.id.order_by_date);
        salary_layout = (RelativeLayout) findViewById(R.id.order_by_salary);
        
        RelativeLayout actionShareLayout = (RelativeLayout) findViewById(R.id.action_share_layout);
		RelativeLayout actionSaveLayout = (RelativeLayout) findViewById(R.id.action_alert_layout);
		RelativeLayout actionSortLayout = (RelativeLayout) findViewById(R.id.action_sort_layout);

        /////SHARE
		actionShareLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each handler sends an analytics event with category SearchResultsUI and an
				// action and label that name the tap.
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("SearchResultsUI")
					    .setAction("share_search")
					    .setLabel("share_search")
					    .build());
				// Tinted orange here; onResume and the next scroll set it back to gray.
				actionShareIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionShareText.setTextColor(getResources().getColor(R.color.ORANGE_BG_BUTTON));
				
				// Keywords and location are percent-encoded, a space as %20.
				String url = "www.jobsearch.example/search/jobs?s=" + Uri.encode(searchManager.getCurrent_search().getKeywords())
								+ "&l=" + Uri.encode(searchManager.getCurrent_search().getLocation_string());
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The shared text is the fixed prefix plus the URL, so keywords "java dev" and
				// location "Lyon" give ...?s=java%20dev&l=Lyon; ACTION_SEND with text/plain lets
				// the system offer any app that accepts text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Look at my search : " + url);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}});
		
		// manageAlert decides between save and delete at tap time from alert_cjid.
		actionSaveLayout.setOnClickListener(manageAlert);
        
		/////SORT
		actionSortLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("SearchResultsUI")
					    .setAction("sort")
					    .setLabel("sort")
					    .build());
				
				// The sort button toggles the order-by panel: opening it highlights the option
				// matching sortByType and tints the button orange, closing it sets the button back
				// to gray.
				LinearLayout orderByLayout = (LinearLayout) findViewById(R.id.order_by_layout);
				
				if(orderByLayout.getVisibility() == View.GONE){
					orderByLayout.setVisibility(View.VISIBLE);
					
					// Exactly one option gets the orange background and white text; any other
					// sortByType value leaves all three as they were.
					if(sortByType.equals("best")){
						best_matches_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						
						((TextView)findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));
						((TextView)findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView)findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
							
						actionSortIcon.setText(R.string.ic_sorting_matches);
					} else if(sortByType.equals("newest")){
						best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						newest_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						salary_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						
						((TextView)findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView)findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));
						((TextView)findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
					
						actionSortIcon.setText(R.string.ic_sorting_recent);
					} else if(sortByType.equals("salary")){
						best_matches_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						newest_layout.setBackgroundResource(R.color.BACKGROUND_ACTION_BAR);
						salary_layout.setBackgroundResource(R.color.COLOR_ORANGE);
						
						((TextView)findViewById(R.id.best_matches_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView)findViewById(R.id.newest_text)).setTextColor(getResources().getColor(R.color.COLOR_BLACK_TEXT));
						((TextView)findViewById(R.id.salary_text)).setTextColor(getResources().getColor(R.color.COLOR_WHITE));
					
						actionSortIcon.setText(R.string.ic_sorting_salary);
					}
					
					actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
					actionSortText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				} else {
					orderByLayout.setVisibility(View.GONE);
					actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
					actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
					
					if(sortByType.equals("best")) actionSortIcon.setText(R.string.ic_sorting_matches);
					else if(sortByType.equals("newest")) actionSortIcon.setText(R.string.ic_sorting_recent);
					else if(sortByType.equals("salary")) actionSortIcon.setText(R.string.ic_sorting_salary);
				}
			}});
		
		//ORDER BY 
		((RelativeLayout)findViewById(R.id.order_by_relevance)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("SearchResultsUI")
					    .setAction("sort_by_relevance")
					    .setLabel("sort_by_relevance")
					    .build());
				
				// A new order restarts the results: the list hides behind the loading view, loaded
				// rows are dropped and is_more_search is cleared, so onPostExecute resets page to
				// 1 and re-attaches adaptor.
				resultsLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);	
				adaptorJobs.clear();
				is_more_search = false;
				// null is what the best-matches option sends; the other two send "date" and
				// "salary".
				searchManager.getCurrent_search().setOrder_by(null);
				new SearchTask().execute();
				
				// sortByType changes after execute, which is harmless since only the UI reads it
				// and the query's order was set just before.
				sortByType = "best";
				actionSortIcon.setText(R.string.ic_sorting_matches);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
		
		((RelativeLayout)findViewById(R.id.order_by_date)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("SearchResultsUI")
					    .setAction("sort_by_date")
					    .setLabel("sort_by_date")
					    .build());
				
				resultsLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);	
				adaptorJobs.clear();
				is_more_search = false;
				// Same restart as best matches, with the query ordered by "date".
				searchManager.getCurrent_search().setOrder_by("date");
				new SearchTask().execute();
						
				sortByType = "newest";
				actionSortIcon.setText(R.string.ic_sorting_recent);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
		
		((RelativeLayout)findViewById(R.id.order_by_salary)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
					    .setCategory("SearchResultsUI")
					    .setAction("sort_by_salary")
					    .setLabel("sort_by_salary")
					    .build());
				
				resultsLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);	
				adaptorJobs.clear();
				is_more_search = false;
				// Same restart as best matches, with the query ordered by "salary".
				searchManager.getCurrent_search().setOrder_by("salary");
				new SearchTask().execute();
				
				sortByType = "salary";
				actionSortIcon.setText(R.string.ic_sorting_salary);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
			}
		});
	}
	
	/**
	 * Finds the list and attaches a global layout listener, which keeps the quick-return scroll
	 * offset current, and a scroll listener, which drives banners, button states, quick return and
	 * paging. It creates adaptorJobs and adaptor but doesn't set them on the list; a search
	 * callback, displayResults or onResume does that.
	 */
	public void initListView(){
		listView = (QuickReturnListView) findViewById(android.R.id.list);
		
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        	@Override
			public void onGlobalLayout() {

        	if ( !isLoadingMoreAds && listView.getAdapter() != null ) { // only once the adapter is set and no ads are loading
        			// The bar's height is re-read on each qualifying layout and is the slide
        			// distance for quick return.
        			mQuickReturnHeight = actionsBar.getHeight();
        			// The choice of computeNewScrollY or computeScrollY follows is_more_search, so
        			// an appended page and a fresh list are measured differently.
        			if(is_more_search) listView.computeNewScrollY();
    				else listView.computeScrollY();
        		}
        	}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Holds off the layout listener's recompute until the next onScroll clears it.
            	isLoadingMoreAds = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            	// topPosition is the first visible child's offset from the list top, or 0 when no
            	// child is laid out.
            	currentFirstVisibleItem = firstVisibleItem;
            	View v = listView.getChildAt(0);
            	topPosition = (v == null) ? 0 : v.getTop();

            	// Any scroll clears isLoadingMoreAds and closes the sort panel.
            	isLoadingMoreAds=false;
		    	((LinearLayout)findViewById(R.id.order_by_layout)).setVisibility(View.GONE);
		    	
		    	//Saved alert
		    	if(isSavingAlert){
		    		((RelativeLayout)findViewById(R.id.alert_saved_layout)).setVisibility(View.VISIBLE);
		    		((RelativeLayout)findViewById(R.id.alert_saved_layout)).postDelayed(new Runnable(){
		    			public void run(){
		    				((RelativeLayout)findViewById(R.id.alert_saved_layout)).setVisibility(View.GONE);
		    		}}, 1500);
		    		// Cleared so the saved banner shows on one scroll only; the postDelayed task
		    		// hides it 1500 ms later.
		    		isSavingAlert = false;
		    	}
		    	
		    	//Already saved
		    	if(alertAlreadySaved){
		    		((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.VISIBLE);
		    		((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).postDelayed(new Runnable(){
		    			public void run(){
		    				((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.GONE);
		    		}}, 1500);
		    		// Same one-shot rule for the already-saved banner.
		    		alertAlreadySaved = false;
		    	}
		    	
		    	// The alert button is refreshed on every scroll: online with an alert id of 0 or
		    	// more it reads as saved in orange, otherwise as save-as-alert in gray.
		    	if(cjGlobal.isOnline()){
		    		// Check now if there is a saved alert for this search
					if(alert_cjid < 0){
						actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
						actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

						actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
					} else {
						actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
						actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));

						actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
					}
		    	} else {
		    		actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
					actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

					actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
		    	}
		    	
		    	// The sort and share buttons go back to gray on every scroll, undoing the orange
		    	// tint set when they were tapped.
		    	actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				if(sortByType.equals("best")) actionSortIcon.setText(R.string.ic_sorting_matches);
				else if(sortByType.equals("newest")) actionSortIcon.setText(R.string.ic_sorting_recent);
				else if(sortByType.equals("salary")) actionSortIcon.setText(R.string.ic_sorting_salary);
				
				actionShareText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSortText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

            	/** Quick return**/
        		mScrollY = 0;
        		// mScrollY stays 0 until the list has computed a scroll offset.
        		int translationY = 0;

        		if (listView.scrollYIsComputed()) {
        			mScrollY = listView.getComputedScrollY();
        		}

        		int rawY = mScrollY;

                // ONSCREEN hides the bar only for a downward move of 3 to 29 units past mMinRawY
                // in one callback: with mMinRawY 100, rawY 110 slides it out and sets mMinRawY to
                // 110, while rawY 140 just moves mMinRawY to 140. OFFSCREEN brings it back for an
                // upward move of 3 to 30.
                switch (mState) {
                case STATE_ONSCREEN:
                    if (rawY > mMinRawY + 2 && rawY < mMinRawY + 30) {
                        mState = STATE_OFFSCREEN;
                        mMinRawY = rawY;        
                        translationY = mQuickReturnHeight;

                        // Slides from 0 to mQuickReturnHeight on the y axis over 400 ms;
                        // setFillAfter keeps the bar at the end position afterwards.
                        anim = new TranslateAnimation(0, 0, 0, translationY);
						anim.setFillAfter(true);
				        anim.setDuration(400);
				        actionsBar.startAnimation(anim);
				        
				        RelativeLayout sortLayout = (RelativeLayout) findViewById(R.id.action_sort_layout);
				        RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.action_alert_layout);
				        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.action_share_layout);
				        
				        // A view animation moves only the drawing, not the touch area, so the
				        // three buttons are made unclickable while the bar is out of view.
				        sortLayout.setClickable(false);
				        saveLayout.setClickable(false);
				        shareLayout.setClickable(false);
					} else {
						mMinRawY = rawY;
					}
					break;

				case STATE_OFFSCREEN:
					if (rawY < mMinRawY - 2 && rawY >= mMinRawY - 30) {
						mMinRawY = rawY;
						mState = STATE_ONSCREEN;
						translationY = mQuickReturnHeight;

						anim = new TranslateAnimation(0, 0, translationY, 0);
						anim.setFillAfter(true);
				        anim.setDuration(400);
				        actionsBar.startAnimation(anim);
				        
				        RelativeLayout sortLayout = (RelativeLayout) findViewById(R.id.action_sort_layout);
				        RelativeLayout saveLayout = (RelativeLayout) findViewById(R.id.action_alert_layout);
				        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.action_share_layout);
				        
				        // Taps are accepted again once the bar has slid back.
				        sortLayout.setClickable(true);
				        saveLayout.setClickable(true);
				        shareLayout.setClickable(true);
					} else {
						mMinRawY = rawY;
					}
					break;

					case STATE_RETURNING:

					translationY = (rawY - mMinRawY) + mQuickReturnHeight;

					if (translationY < 0) {
						translationY = 0;
						mMinRawY = rawY + mQuickReturnHeight;
					}

					if (rawY == 0) {
						mState = STATE_ONSCREEN;
						translationY = 0;
					}

					if (translationY > mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					break;
            	}

                currentFirstVisibleItem = firstVisibleItem;
                // check if we are close to the bottom of the list
                boolean needsMoreItems = ((page * searchManager.getLookup_limit() < numResults) && (firstVisibleItem + 4 + visibleItemCount >= totalItemCount));

                // A page loads when page times lookup_limit is below numResults and the last
                // visible row is within 4 of the end. With limit 20, 45 results and page 1: 20 <
                // 45; with 22 items (20 rows, header, footer), first 12 and 6 visible, 12+4+6 = 22
                // reaches 22, so page 2 is requested.
                if (!doingUpdate && needsMoreItems) {
    				// doingUpdate is set before execute so later onScroll calls, which can arrive
    				// before the task ends, start no second request; page < max_page stops after
    				// the last page.
    				if(page < max_page && !finished) {
    	    			doingUpdate = true;
    	    			is_more_search = true;
    	    			// The append flag is set on the manager too, which runs the search in
    	    			// doInBackground.
    	    			searchManager.setIs_more_search(true);
    					new SearchTask().execute();
    				}
                  }
            }
        });

		// Created here but attached to the list only by a search callback, displayResults or
		// onResume.
		adaptorJobs = new JobsListAdaptor(this,R.layout.results_content, new ArrayList<AdOnline>());
		adaptor = new ListViewWithAdsAdapter(currentActivity, adaptorJobs);		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Shows results already held by searchManager without running a search; it mirrors
	 * SearchTask.onPostExecute for status OK, and also opens Upgrade and saves the recent search
	 * each time it runs.
	 */
	public void displayResults(){
		resultsLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
		spinner.clearAnimation();
	
		//Display upgrade dialog
		Intent i = new Intent(JobResults.this, Upgrade.class);
		// Upgrade opens over the results, flagged fromSearch.
		i.putExtra("fromSearch", true);
		startActivity(i);
		
		Log.d(TAG,"[RECENT_SEARCH] Saving search : " + searchManager.getCurrent_search().getKeywords() + " with location : " + searchManager.getCurrent_search().getLocation_string());
		RecentSearch recentSearch = new RecentSearch();
		// Empty keywords are stored as empty text; the title then shows the any-jobs string.
		if(searchManager.getCurrent_search().getKeywords().equals("")){
			recentSearch.setSearch_text("");
		} else {
			recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
		}
		// The stored location is the name the server resolved, not the string the user typed.
		recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
		if(searchManager.getCurrent_search().getContract_period_code() != null) recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
		if(searchManager.getCurrent_search().getContract_type_code() != null) recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());

		//Let's save this recent search
		cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
		
		Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + "FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());
		
		//Display the text of research
		if(searchManager.getCurrent_search().getKeywords().equals("")){
			((TextView)findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
		} else {
			((TextView)findViewById(android.R.id.title)).setText(StringUtils.ucFirst(searchManager.getCurrent_search().getKeywords()));
		}
		((TextView)findViewById(R.id.results_number)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
		((TextView)findViewById(R.id.results_number)).setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.results_list_header,null);
		
		//Set the title of the number of results
		String numberResults;
		// Exactly one result uses the singular string; any other count, 0 included, formats the
		// plural string with the count and lower-cases it.
		if(searchManager.getCurrent_results().getFound_total() == 1){
			numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
		} else {
			numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER),searchManager.getCurrent_results().getFound_total()).toLowerCase();
		}
		((TextView)(headerView.findViewById(R.id.results_value))).setText(numberResults);
		
		// The header is added once, as a row that can't be selected, and before setAdapter, which
		// older ListView versions require. It shifts every list position by one, hence position-1
		// in itemClickListener.
		if (!is_more_search && this.getListView().getHeaderViewsCount() < 1) {
			this.getListView().addHeaderView(headerView, null, false);
		}
		//Check if we need to add listview 
		if(!is_more_search) listView.setAdapter(adaptor);
		listView.setOnItemClickListener(itemClickListener);
		
		//Add all the ajob to the listview
		adaptorJobs.addAll(searchManager.getNew_results().getClientAds());
		numResults = searchManager.getCurrent_results().getFound_total();
		// page counts loaded pages: 1 after a fresh search, plus one per appended page.
		if(is_more_search) page++;
		else page = 1;
				
		//Check if there is some more pages to retrieve
		max_page = searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit();
		if ((searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit()) != 0) max_page++;
		// Clearing doingUpdate re-enables scroll paging.
		doingUpdate = false;
		
		//Check if the research is already saved as alert
		if(cjGlobal.isOnline()){
			//Is logged with an alert manager
			if(!cjGlobal.getAlertsManager().isLoaded())	cjGlobal.getAlertsManager().loadSynch();
			Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());
			
			String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
			String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();

			// Keywords and location id are trimmed and each run of whitespace becomes one space
			// before the lookup, so "  java   dev " becomes "java dev".
			search = search.trim().replaceAll("\\s+", " ");
			location = location.trim().replaceAll("\\s+", " ");

			String contractPeriodCode = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
			String contractTypeCode = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();

			// A result of 0 or more is the saved alert's id and puts the alert button in delete
			// mode; a negative one means no alert.
			alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location, contractPeriodCode, contractTypeCode);

			if(alert_cjid < 0){
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				
				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
			} else {
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				
				actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
			}
		}
		
		adaptor.notifyDataSetChanged();
	}
	
	/** List item listeners **/
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    // Opens the detail pager for the tapped ad; the ad travels through cjGlobal, and the
	    // intent carries only the keywords.
	    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
	        Intent i = new Intent(JobResults.this,JobDetailPager.class);
	        i.putExtra("search_keyword", searchManager.getCurrent_search().getKeywords());
	        // position - 1 skips the header row.
	        cjGlobal.setCurrentDetailAd((AdOnline) adaptor.getItem(position-1));
			startActivity(i);
	    }
	};
	
	AdapterView.OnItemClickListener ambigousItemClickListener = new AdapterView.OnItemClickListener() {
	    // Picking a suggestion replaces the typed location with that name and reruns the search;
	    // is_more_search is left as it was.
	    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
	        searchManager.getCurrent_search().setLocation_string(ambigousAdaptor.getItem(position));
	        new SearchTask().execute();
	    }
	};
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	if(keyCode == KeyEvent.KEYCODE_BACK){
     		LinearLayout orderByLayout = (LinearLayout) findViewById(R.id.order_by_layout);

     		if(orderByLayout.getVisibility()== View.VISIBLE){
     			orderByLayout.setVisibility(View.GONE);
				actionSortIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				if(sortByType.equals("best")) actionSortIcon.setText(R.string.ic_sorting_matches);
				else if(sortByType.equals("newest")) actionSortIcon.setText(R.string.ic_sorting_recent);
				else if(sortByType.equals("salary")) actionSortIcon.setText(R.string.ic_sorting_salary);

				actionSortText.setTextColor(getResources().getColor(R.color.GRAY_TEXT));
     			return true;
     		} else {
     			return super.onKeyDown(keyCode, event);
     		}
     	} else {
     		return super.onKeyDown(keyCode, event);
     	}
     }
     
     public QuickReturnListView getListView() {
  		return listView;
  	}

  	public void setListView(QuickReturnListView listView) {
  		this.listView = listView;
  	}

  	public View getFooterview() {
          return footerview;
      }

      public void setFooterview(View footerview) {
          this.footerview = footerview;
      }
      
      //ASYNCTASKS
      
    private class SearchTask extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Runs one search: onPreExecute shows spinners and a loading footer, doInBackground waits
    	 * for the manager, onPostExecute renders by result status. It shares is_more_search,
    	 * doingUpdate, page and max_page with the scroll listener.
    	 */
    	@Override
    	protected void onPreExecute() {
    		// The same spinnerAnimation instance runs on the top spinner and on the footer
    		// spinner.
    		spinner.startAnimation(spinnerAnimation);
    		isLoadingMoreAds = true;
    		// A footer left by a fresh search, shrunk to zero height, is removed before a new
    		// spinner footer is added, so the list keeps a single loading footer; errors here are
    		// printed and the search still runs.
    		try {
    			if(!is_more_search) {}
    			
    			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// The footer a fresh search left attached is removed, and a new loading footer is
    			// inflated for every search.
    			if (getListView().getFooterViewsCount() == 1) {			
    				getListView().removeFooterView(getFooterview());
    			}		
    			setFooterview(inflater.inflate(R.layout.list_jobs_loading, null));
    			((ImageView)(getFooterview().findViewById(R.id.spinner))).setVisibility(View.VISIBLE);
    			((ImageView)(getFooterview().findViewById(R.id.spinner))).startAnimation(spinnerAnimation);
    			
    			getListView().addFooterView(getFooterview());	      
    			getFooterview().setClickable(false);
    			
    		} catch (Exception e) {e.printStackTrace();}		
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			//Do networking stuff here
			searchManager.startSearch();
			while(searchManager.isIs_loading()) { try { Thread.sleep(150); } catch(Exception e){} }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void ret) {
			// Runs on the UI thread; the loading view gives way to the results layout on every
			// outcome.
			resultsLayout.setVisibility(View.VISIBLE);
	        loadingView.setVisibility(View.GONE);
			spinner.clearAnimation();
			
			//Remove the footerview
			try {
				// An appended page removes its footer; a fresh search keeps the footer attached
				// but collapses its frame to zero height, and the next onPreExecute removes it.
				if(is_more_search) {			
					getListView().removeFooterView(getFooterview());
					getFooterview().setClickable(false);
				} else {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);	
					getFooterview().findViewById(R.id.frame).setLayoutParams(layoutParams);
				}
			} catch(Exception e){e.printStackTrace();}
			
			//Check if there was an error
			if(searchManager.isErrorOccurred()){	
				//Something happened!
				Log.e(TAG, "[SEARCH] error occured : " + searchManager.getErrorField());
				
				// INTERNAL_ERROR, AMBIGUOUS_LOCATION as an error field and any unlisted field all
				// show the service-unavailable dialog; only SEARCH_MANAGER_ERROR_NO_INTERNET opens
				// the connection-problem screen. doingUpdate stays set on this path, so scroll
				// paging remains blocked.
				if(searchManager.getErrorField().equals("INTERNAL_ERROR")){
					displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				} else if(searchManager.getErrorField().equals("AMBIGUOUS_LOCATION")) {
					displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				} else if(searchManager.getErrorField().equals("SEARCH_MANAGER_ERROR_NO_INTERNET")){
					Intent intent = new Intent(JobResults.this, ConnectionProblem.class);
					startActivity(intent);
				} else {
					displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				}
			} else {
				// Both an OK result and an empty one are saved to recent searches, under the
				// resolved location name.
				if(searchManager.getResult_status().equals("NO_RESULTS_FOUND") || searchManager.getResult_status().equals("OK")){
					Log.d(TAG,"[RECENT_SEARCH] Saving search : " + searchManager.getCurrent_search().getKeywords() + " with location : " + searchManager.getCurrent_search().getLocation_string());
					RecentSearch recentSearch = new RecentSearch();
					if(searchManager.getCurrent_search().getKeywords().equals("")){
						recentSearch.setSearch_text("");
					} else {
						recentSearch.setSearch_text(searchManager.getCurrent_search().getKeywords());
					}
					recentSearch.setLocation_text(searchManager.getCurrent_results().getMeta().getResolved_query_location().getName());
					if(searchManager.getCurrent_search().getContract_period_code() != null) recentSearch.setContract_period(searchManager.getCurrent_search().getContract_period_code());
					if(searchManager.getCurrent_search().getContract_type_code() != null) recentSearch.setContract_type(searchManager.getCurrent_search().getContract_type_code());

					//Let's save this recent search
					cjGlobal.getDataManager().getLocalStorageManager().saveRecentSearch(recentSearch);
				}
				
				// Status OK renders as displayResults does, and also sets a results_value view
				// found on the activity before building the header.
				if(searchManager.getResult_status().equals("OK")){
					Log.d(TAG, searchManager.getCurrent_results().getFetched_total() + "FOUND TOTAL: " + searchManager.getCurrent_results().getFound_total());

					//Display the text of research
					if(searchManager.getCurrent_search().getKeywords().equals("")){
						((TextView)findViewById(android.R.id.title)).setText(R.string.RECENT_SEARCHES_ANY_JOBS);
					} else {
						((TextView)findViewById(android.R.id.title)).setText(StringUtils.ucFirst(searchManager.getCurrent_search().getKeywords()));
					}
					((TextView)findViewById(R.id.results_number)).setText(searchManager.getCurrent_results().getMeta().getResolved_query_location().getBasename());
					((TextView)findViewById(R.id.results_number)).setVisibility(View.VISIBLE);

					//Set the title of the number of results
					if(searchManager.getCurrent_results().getFound_total() == 1){
						((TextView)findViewById(R.id.results_value)).setText(getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase());
					} else {
						((TextView)findViewById(R.id.results_value)).setText(String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER), searchManager.getCurrent_results().getFound_total()).toLowerCase());
					}

					// A header is inflated on each OK result but added only when the list has none
					// and this is not an appended page.
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View headerView = inflater.inflate(R.layout.results_list_header,null);

					//Set the title of the number of results
					String numberResults;
					if(searchManager.getCurrent_results().getFound_total() == 1){
						numberResults = getString(R.string.SEARCH_RESULTS_RESULT_NUMBER_SINGULAR).toLowerCase();
					} else {
						numberResults = String.format(getString(R.string.SEARCH_RESULTS_RESULTS_NUMBER),searchManager.getCurrent_results().getFound_total()).toLowerCase();
					}
					((TextView)(headerView.findViewById(R.id.results_value))).setText(numberResults);

					if (!is_more_search && getListView().getHeaderViewsCount() < 1) {
						getListView().addHeaderView(headerView, null, false);
					}
					//Check if we need to add listview 
					if(!is_more_search) listView.setAdapter(adaptor);
					listView.setOnItemClickListener(itemClickListener);

					//Add all the ajob to the listview
					adaptorJobs.addAll(searchManager.getNew_results().getClientAds());
					numResults = searchManager.getCurrent_results().getFound_total();
					if(is_more_search) page++;
					else page = 1;

					//Check if there is some more pages to retrieve
					max_page = searchManager.getCurrent_results().getFound_total() / searchManager.getLookup_limit();
					if ((searchManager.getCurrent_results().getFound_total() % searchManager.getLookup_limit()) != 0) max_page++;
					doingUpdate = false;

					//Check if the research is already saved as alert
					if(cjGlobal.isOnline()){
						//Is logged with an alert manager
						if(!cjGlobal.getAlertsManager().isLoaded())	cjGlobal.getAlertsManager().loadSynch();
						Log.d(TAG, "[ALERTS MANAGER] is logged? : " + cjGlobal.getAlertsManager().isLoaded());

						String search = cjGlobal.getSearchManager().getCurrent_search().getKeywords();
						String location = cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();

						search = search.trim().replaceAll("\\s+", " ");
						location = location.trim().replaceAll("\\s+", " ");

						String contractPeriodCode = cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
						String contractTypeCode = cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();

						alert_cjid = cjGlobal.getAlertsManager().isSavedAlertJobs(search, location, contractPeriodCode, contractTypeCode);

						if(alert_cjid < 0){
							actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
							actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
							
							actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
						} else {
							actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
							actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
							
							actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
						}
					}
				} else if(searchManager.getResult_status().equals("NO_RESULTS_FOUND")) {
					// An empty result shows the no-results panel with tips; adaptorJobs is left as
					// it was.
					noResultsLayout.setVisibility(View.VISIBLE);
					
					TextView first_text = (TextView)findViewById(R.id.first_text);
					TextView second_text = (TextView)findViewById(R.id.second_text);

					first_text.setText(R.string.NO_JOB_FOUND);
					second_text.setText(R.string.NO_JOB_FOUND_TIPS);
				} else if(searchManager.getResult_status().equals("AMBIGUOUS_LOCATION")) {
					// The list's adapter is replaced by one listing each suggested location name,
					// and clicks switch to rerunning the search with the picked name. A null name
					// shows as the text "null", since it is concatenated to an empty string.
					Log.w(TAG, "Ambigous location");

					if(saveAlert != null) saveAlert.setVisibility(View.GONE);
					ambigousAdaptor = new AmbigousListAdaptor(JobResults.this,R.id.recent_location_display, new ArrayList<String>());
					listView.setAdapter(ambigousAdaptor);

					for (int i = 0; i < searchManager.getCurrent_results().getSuggested_locations().size(); i++) {
						ambigousAdaptor.add("" + searchManager.getCurrent_results().getSuggested_locations().get(i).getName());
					}
					listView.setOnItemClickListener(ambigousItemClickListener);
					ambigousAdaptor.notifyDataSetChanged();
				} else if(searchManager.getResult_status().equals("LOCATION_NOT_FOUND")){

					if(saveAlert != null) saveAlert.setVisibility(View.GONE);

					Resources res = getResources();
					// The location the user typed is inserted into NO_LOCATION_FOUND through
					// String.format.
					String text = String.format(res.getString(R.string.NO_LOCATION_FOUND), searchManager.getCurrent_search().getLocation_string());

					noResultsLayout.setVisibility(View.VISIBLE);

					TextView first_text = (TextView)findViewById(R.id.first_text);
					TextView second_text = (TextView)findViewById(R.id.second_text);

					first_text.setText(text);
					second_text.setText(R.string.NO_LOCATION_FOUND_TIPS);
				} 

				// Refreshes the results adapter for every status, even when the ambiguous adapter
				// is the one on the list.
				adaptor.notifyDataSetChanged();

                // alertAlreadySaved isn't cleared here, so the next onScroll shows the banner
                // again and clears it.
                if(alertAlreadySaved){
		    		((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.VISIBLE);
		    		((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).postDelayed(new Runnable(){
		    			public void run(){
		    				((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.GONE);
		    		}}, 1500);
		    	}
			}
		}
    }
    
	//ADAPTER

	private class JobsListAdaptor extends ArrayAdapter<AdOnline> {
		/**
		 * The list given to super as well; the add, addAll, remove and clear overrides change it
		 * directly without calling notifyDataSetChanged, so rows change on screen only after a
		 * notify, as displayResults and onPostExecute issue through adaptor.
		 */
		List<AdOnline> list; 
		private LayoutInflater mInflater;
		
		public JobsListAdaptor(Context context, int textViewResourceId, List<AdOnline> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			list = items;
		}

		public void add(AdOnline object) {
			// Null items are skipped.
			if (object != null) {
				list.add(object);
			}

		}
		
		public void addAll(Collection<? extends AdOnline> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			// A null collection is ignored; sizes before and after are logged.
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}

		public void remove(AdOnline object) {
			if (object != null) {
				list.remove(object);
			}
		}

		public void clear() {
			list.clear();
		}

		@Override 
		public AdOnline getItem(int position) {
			AdOnline ad;
			try{
				ad = list.get(position);
			} catch(Exception e){
				ad = list.get(position -1);
			}
			return ad;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.results_content, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.list_title);
				holder.location = (TextView) convertView.findViewById(R.id.list_location);
				holder.company = (TextView) convertView.findViewById(R.id.list_company);
				holder.salary = (TextView) convertView.findViewById(R.id.list_salary);
				holder.contract_type = (TextView) convertView.findViewById(R.id.list_contract_type);
				holder.description = (TextView) convertView.findViewById(R.id.list_description);
				holder.date = (TextView) convertView.findViewById(R.id.list_date);
				holder.site = (TextView) convertView.findViewById(R.id.list_site);
				holder.favorite = (TextView) convertView.findViewById(R.id.list_favorite);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			AdOnline o = list.get(position);
			holder.title.setText(o.title);
			
			// The location line joins the company name and the ad's location basenames: name N
			// with locations A and B gives "N - A | B", no company gives "A | B", and neither
			// hides the line. o.locations must be non-null, since its length is read.
			String company_locations = "";
	        if (o.company != null && o.company.name != null) {
	        	company_locations += o.company.name;
	        }
	        String locations = "";
	        for (int i = 0; i < o.locations.length; i++) {
	        	locations += o.locations[i].getBasename();
	        	if (i < (o.locations.length - 1)) locations += " | ";
	        }

	        if(!locations.equals("")){
	        	if(!company_locations.equals("")) company_locations += " - " + locations;
	        	else company_locations += locations;
	        }
	        
	        if(!company_locations.equals("")){
	        	holder.location.setText(company_locations);
	        	holder.location.setVisibility(View.VISIBLE);
	        } else {
	        	holder.location.setVisibility(View.GONE);
	        }
			
			// The company view is always hidden; the name shows in the location line instead.
			holder.company.setVisibility(View.GONE);
			holder.salary.setText(o.display_salary);
			if(o.display_salary == null) holder.salary.setVisibility(View.GONE);
			else holder.salary.setVisibility(View.VISIBLE);
			
			// The contract type code is shown through cjGlobal's code-to-label map; o.contract
			// must be non-null.
			if(o.contract.type != null){
				holder.contract_type.setText(cjGlobal.getCodeToContractType().get(o.contract.type));
				holder.contract_type.setVisibility(View.VISIBLE);
			} else {
				holder.contract_type.setVisibility(View.GONE);
			}
			
			holder.description.setText(Html.fromHtml(o.getAd_text_highlight()));
			
			// creationtime is in seconds; it is widened to long before multiplying, so
			// 1,500,000,000 s becomes 1,500,000,000,000 ms instead of overflowing int. A null
			// creationtime fails on unboxing.
			Integer timestamp = o.creationtime;
			Date time = new Date((long)timestamp*1000);

			SimpleDateFormat formatter;
			// Arabic devices format with UK month names, Japanese devices use the JAPAN long date
			// style, and all others use dd MMM yyyy in the default locale.
			if(Locale.getDefault().getLanguage().equals("ar")) {
				formatter = new SimpleDateFormat("dd MMM yyyy", Locale.UK);
			} else {
				formatter = new SimpleDateFormat("dd MMM yyyy");
			}

			if(Locale.getDefault().getLanguage().equals("ja")){
				holder.date.setText(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.JAPAN).format(time).toUpperCase());
			} else {
				holder.date.setText(formatter.format(time));
			}
			
			holder.site.setText(o.site.getHostname());
			
			holder.favorite.setTypeface(iconfont);
			// The saved-ad marker shows when the ad's md5 is among saved ads; the check runs only
			// when cjGlobal is online.
			if(cjGlobal.isOnline()){
				if(cjGlobal.getSavedAdsManager().isSavedAds(o.getMd5())) {
					holder.favorite.setVisibility(View.VISIBLE);
				} else {
					holder.favorite.setVisibility(View.GONE);				
				}
			}

			return convertView;
		}

	}
	
	private class AmbigousListAdaptor extends ArrayAdapter<String> {
		/**
		 * Holds the suggested location names; the overrides below change it directly, as in
		 * JobsListAdaptor.
		 */
		List<String> list; 
		private LayoutInflater mInflater;
		
		public AmbigousListAdaptor(Context context, int textViewResourceId, List<String> items) {
			super(context, textViewResourceId, items);
			mInflater = LayoutInflater.from(context);
			list = items;
		}

		public void add(String object) {
			if (object != null) {
				list.add(object);
			}

		}
		
		public void addAll(Collection<? extends String> objects) {
			Log.d(TAG, "addAll before : " + list.size());
			if (objects != null) {
				list.addAll(objects);
			}
			Log.d(TAG, "addAll after : " + list.size());
		}

		public void remove(String object) {
			if (object != null) {
				list.remove(object);
			}
		}

		public void clear() {
			list.clear();
		}

		@Override 
		public String getItem(int position) {
			// Returns the name at the given position, with no fallback.
			return list.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AmbigousViewHolder holder;

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				// Rows inflate recents_content and show the name in recent_location_display.
				convertView = mInflater.inflate(R.layout.recents_content, null);
				holder = new AmbigousViewHolder();
				holder.description = (TextView) convertView.findViewById(R.id.recent_location_display);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (AmbigousViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.description.setText(list.get(position));

			return convertView;
		}

	}
	
	 // A ViewHolder keeps references to children views to avoid unneccessary calls
	 // to findViewById() on each row.
	 static class ViewHolder {
		 TextView title;
		 TextView location;
		 TextView company;
		 TextView salary;
		 TextView contract_type;
		 TextView description;
		 TextView date;
		 TextView site;
		 TextView favorite;
	 }
	 
	 /**
	  * Holds the one TextView of a suggested-location row.
	  */
	 static class AmbigousViewHolder {
		 TextView description;
	 }
	 
	 //MANAGE ALERT
	 View.OnClickListener manageAlert = new View.OnClickListener(){
			// Online, the button saves or deletes based on alert_cjid; when cjGlobal isn't online
			// it opens FastLogin flagged isSavingAlert instead.
			@Override
			public void onClick(View v) {
				//Saving alert
				if(cjGlobal.isOnline()){
					// Any value below 0, including the initial -2, saves, as the button reads. An
					// alert's id takes the delete path.
					if(alert_cjid < 0){
						//Let's save this alert
						Log.d(TAG, "[BUTTON] Save alert");
						Tracker t = cjGlobal.getTracker(CJGlobal.TrackerName.APP_TRACKER);
						t.send(new HitBuilders.EventBuilder()
							    .setCategory("SearchResultsUI")
							    .setAction("save_alert")
							    .setLabel("logged")
							    .build());
						
						// The alert is built from the query's keywords and typed location plus the
						// resolved location's id and full name; contract codes are added only when
						// set.
						ComSaveAlert datas = new ComSaveAlert(cjGlobal);
						datas.getComBasicParameters().setSearch(cjGlobal.getSearchManager().getCurrent_search().getKeywords());
						datas.getComBasicParameters().setLocation_input(cjGlobal.getSearchManager().getCurrent_search().getLocation_string());
						datas.getComBasicParameters().setLocation_cjid(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid());
						datas.getComBasicParameters().setLocation_name_full(cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getBasename());
						if(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null) datas.getComBasicParameters().setContract_period_code(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code());
						if(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null) datas.getComBasicParameters().setContract_type_code(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code());
						
						SaveAlertTask saveTask = new SaveAlertTask();
						saveTask.execute(datas);
					} else {
						//Let's delete the alert for this search
						Log.d(TAG, "[BUTTON] Delete alert");
						ComDeleteAlert datas = new ComDeleteAlert(cjGlobal);
						// Deletion sends alert_cjid as text.
						datas.getComBasicParameters().setAlert_cjid(String.valueOf(alert_cjid));
						
						// Key passed to removeAlert: keywords, location id, period code and type code
						// joined by "__", with the text "null" for a missing code, e.g.
						// "java__12__null__ft".
						String hash = cjGlobal.getSearchManager().getCurrent_search().getKeywords() + "__" + cjGlobal.getSearchManager().getCurrent_results().getMeta().getResolved_query_location().getCjid();
				        if(cjGlobal.getSearchManager().getCurrent_search().getContract_period_code() != null) hash += "__" + cjGlobal.getSearchManager().getCurrent_search().getContract_period_code();
				        else hash += "__null";
				        if(cjGlobal.getSearchManager().getCurrent_search().getContract_type_code() != null) hash += "__" + cjGlobal.getSearchManager().getCurrent_search().getContract_type_code();
				        else hash += "__null";
				        
						DeleteAlertTask deleteTask = new DeleteAlertTask(hash);
						deleteTask.execute(datas);
					}
				} else {
					//Prompt the login page
					Intent i = new Intent(JobResults.this,FastLogin.class);
					i.putExtra("isSavingAlert", true);
					startActivity(i);
				}
			}
		};
	
		/**
		 * Sends one save request off the UI thread and applies the answer on it; the request
		 * object is passed through so onPostExecute can read its response.
		 */
		public class SaveAlertTask extends AsyncTask<ComSaveAlert, Void, ComSaveAlert> {

		@Override    
		protected void onPreExecute(){
			try {
				// A failure to show or dismiss the waiting dialog is ignored, so the save still
				// goes ahead.
				waitingDialog.show();
				} catch (Exception e){};
		}
		
		@Override
		protected ComSaveAlert doInBackground(ComSaveAlert... params) {
			params[0].sendRequest(JobResults.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComSaveAlert datas) {
			try {
				waitingDialog.dismiss();
			} catch(Exception e) {}
			try{
				// readResponse raises the typed exceptions handled below; on success the alerts
				// manager is marked unloaded and reloaded so lookups include the new alert.
				datas.readResponse();
				cjGlobal.getAlertsManager().setLoaded(false);
				cjGlobal.getAlertsManager().load();
				
				// Storing the new alert's id makes the next tap on the alert button delete it.
				alert_cjid = datas.getComBasicResponse().getCjid();

				//Show the saved confirmation for a moment
				((RelativeLayout)findViewById(R.id.alert_saved_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.alert_saved_layout)).postDelayed(new Runnable(){
					public void run(){
						((RelativeLayout)findViewById(R.id.alert_saved_layout)).setVisibility(View.GONE);
				}}, 1500);
				
				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_ORANGE));

				actionSaveText.setText(StringUtils.ucFirst(getResources().getString(R.string.SEARCH_RESULTS_ALERT_SAVED_CONFIRMATION).toLowerCase()));
				
				// In the save-after-login flow this starts the deferred search; isSavingAlert
				// stays true, so the first scroll afterwards shows the saved banner again and
				// clears it.
				if(isSavingAlert){
					new SearchTask().execute();
				}
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				// A required upgrade shows a dialog wired to goToAndroidMarket; no search starts
				// here, even in the save-after-login flow.
				CommonDialogActivity.displayDialogWithConfirm(JobResults.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
        	} catch(NetworkErrorException e){
				Intent i = new Intent(JobResults.this, ConnectionProblem.class);
				startActivity(i);
				// In the save-after-login flow the search still runs, with no saved banner.
				if(isSavingAlert){ isSavingAlert = false; new SearchTask().execute(); }
			} catch (AlertAlreadyExistsException e) {
				// In the save-after-login flow the already-saved banner waits for the search's
				// completion through alertAlreadySaved; otherwise it shows now for 1.5 seconds.
				if(isSavingAlert){
					isSavingAlert = false;
					
					alertAlreadySaved = true;
					new SearchTask().execute();
				} else {
					((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.VISIBLE);
		    		((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).postDelayed(new Runnable(){
		    			public void run(){
		    				((RelativeLayout)findViewById(R.id.alert_already_saved_layout)).setVisibility(View.GONE);
		    		}}, 1500);
		    		alertAlreadySaved = false;
				}
	        } catch(DatabaseMaintenanceException e) {
	        	displayDialog(JobResults.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
	        	if(isSavingAlert){ isSavingAlert = false; new SearchTask().execute(); }
	        } catch(AndroidException e){
				displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
				if(isSavingAlert){ isSavingAlert = false; new SearchTask().execute(); }
			}
		}

	}
	 
	 /**
	  * Sends one delete request off the UI thread; unlike SaveAlertTask it shows no waiting
	  * dialog.
	  */
	 protected class DeleteAlertTask extends AsyncTask<ComDeleteAlert, Void, ComDeleteAlert> {

		/**
		 * The key handed to removeAlert after a successful delete.
		 */
		String search = "";

		public DeleteAlertTask(String search) {
			this.search = search;
		}

		@Override
		protected ComDeleteAlert doInBackground(ComDeleteAlert... params) {
			params[0].sendRequest(JobResults.this);
			return params[0];
		}

		@Override
		protected void onPostExecute(ComDeleteAlert datas) {
			try{
				datas.readResponse();

				// -1 puts the alert button back in save mode.
				alert_cjid = -1;

				cjGlobal.getAlertsManager().removeAlert(search);

				actionSaveIcon.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));
				actionSaveText.setTextColor(getResources().getColor(R.color.COLOR_GRAY_BORDER));

				actionSaveText.setText(R.string.SEARCH_RESULTS_ALERT_SAVE_AS_ALERT);
			} catch (UpgradeMandatoryException e) {
				Log.e(TAG, "Upgrade is mandatory");
				CommonDialogActivity.displayDialogWithConfirm(JobResults.this, R.string.UPGRADE_MANDATORY, R.string.OK, goToAndroidMarket);
	        } catch(NetworkErrorException e){
				Intent i = new Intent(JobResults.this, ConnectionProblem.class);
				startActivity(i);
	        } catch(DatabaseMaintenanceException e) {
	        	displayDialog(JobResults.this, R.string.APP_DATABASE_IN_MAINTENANCE, R.string.OK);
	        } catch(AndroidException e){
				displayDialog(JobResults.this, R.string.APP_SERVICE_UNAVAILABLE, R.string.OK);
	        }
		}

	}
}
