/*
 * Wraps another list adapter and puts an ad row before each block of ten of its rows, so positions
 * 0, 11, 22 and so on are ad slots and every other position is mapped to a delegate position by
 * getOffsetPosition. getCount, getItemViewType and isEnabled all use the same modulo-11 rule, and
 * ad slots get their own view type. A new ad row builds a search query from the current search,
 * loads one Google search ad and wraps it between two separators in a GoogleAdLayout. The index
 * and configChanged fields decide whether a recycled ad row is kept or rebuilt.
 */
package com.ralrito.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalvelia.android.newproducts.common.dataobjects.UserPreferences;
import com.jalvelia.android.newproducts.common.search.SearchManager;
import com.jalvelia.android.newproducts.common.views.GoogleAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;
import com.ralrito.android.R;
import com.ralrito.android.global.CJGlobal;

import java.util.Locale;

/**
 * List view that includes ads
 */
public class ListViewWithAdsAdapter extends
        BaseAdapter {

    /**
     * Log tag
     */
    private static final String LOGTAG = "ListViewWithAdsAdapter";
    /**
     * Frequency of ads
     */
    private static final int FREQUENCY_ADS = 11;
    private static final boolean BAIDU_APK = false;
    /**
     * Base Adapter
     */
    private final BaseAdapter delegate;
    /**
     * Current activity
     */
    private final Activity currentActivity;
    /**
     * Global configuration
     */
    private CJGlobal cjGlobal;
    /**
     * Search Manager
     */
    private SearchManager searchManager;
    /**
     * Adsense Width
     */
    private int MY_ADSENSE_WIDTH = 350;
    /**
     * Adsense height
     */
    private int MY_ADSENSE_HEIGHT = 75;
    /**
     * Position of the most recently built ad row, or -1 when none has been built; getView reuses a
     * recycled ad only for positions at or below this value.
     */
    private int index = -1;

    /**
     * When true, getView rebuilds every ad slot instead of reusing one; only setConfigChanged
     * changes it.
     */
    private boolean configChanged = false;

    public ListViewWithAdsAdapter(final Activity activity,
                                  final BaseAdapter delegate) {
        this.currentActivity = activity;
        this.delegate = delegate;
        this.cjGlobal = (CJGlobal) activity.getApplication();
        this.searchManager = cjGlobal.getSearchManager();
        // Starts with no ad built, so the first ad slot requested always builds a new ad.
        index = -1;
    }

    /**
     * Return the count of views
     */
    public int getCount() {
        // One ad slot before each block of ten items. Examples: 0 items give 0 rows, 21 give 21 + 3
        // = 24, 110 give 110 + 11 = 121, 120 give 120 + 12 = 132.
        return delegate.getCount() + (delegate.getCount() + FREQUENCY_ADS - 2) / (FREQUENCY_ADS - 1);
    }

    /**
     * Return the item at the position
     */
    public Object getItem(final int position) {
        // Goes through the same position mapping as getView, so the item returned matches the row
        // shown at that position.
        return delegate.getItem(getOffsetPosition(position));
    }

    /**
     * Return the id at the position
     */
    public long getItemId(int position) {
        return delegate.getItemId(getOffsetPosition(position));
    }

    /**
     * Get the view
     */
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        // Every 11th position is an ad slot
        View v = null;
        LinearLayout ad;
        // Ad slots are the positions divisible by 11: 0, 11, 22 and so on, matching the extra rows
        // counted in getCount.
        if (position % FREQUENCY_ADS == 0) {
            ad = new LinearLayout(currentActivity);
            /**
             * Creates a new ad unless an existing ad view can be reused.
             * - We make a new Ad when the configuration changed
             * - We make a new Ad for positions beyond the last created one
             **/
            if (configChanged || index < position || !(convertView instanceof GoogleAdLayout)) {
                Log.d(LOGTAG,
                        "--------------   ---------- I am creating a new ad");
                // Recorded before the query is built, so a later getView for this position or a
                // lower ad slot can reuse a recycled GoogleAdLayout instead of loading a new ad.
                index = position;

                String query = "";
                try {
                    // Any exception here, from the string lookup, the format or the current
                    // search, leaves the query empty and the ad is still requested with only the
                    // place part.
                    query = String.format(currentActivity.getResources().getString(R.string.GOOGLE_AFS_QUERY), searchManager.getCurrent_search().getKeywords());
                } catch (Exception ex) {
                }
                String location = (searchManager.getCurrent_search().getLocation_string());
                UserPreferences pref = this.cjGlobal.getDataManager().getLocalStorageManager().getPreferences();
                String cc = "";
                // A locale code such as "es_ES" gives the country "ES", and a code with no
                // underscore, such as "FR", is used whole; a missing or empty code falls back to
                // the device's country.
                if (pref != null && pref.getLocale_code() != null && !pref.getLocale_code().equals("")) {
                    if (pref.getLocale_code().split("_").length > 1) {
                        cc = pref.getLocale_code().split("_")[1];
                    } else {
                        cc = pref.getLocale_code();
                    }
                } else {
                    cc = Locale.getDefault().getCountry();
                }
                // Combines the device language with the chosen country, so that getDisplayCountry
                // below can give a country name to add to the query.
                Locale locale = new Locale(Locale.getDefault().getLanguage(), cc);

                if (location == null) {
                    location = "";
                }
                // The query always ends with a place: the search's location when it has one,
                // otherwise the country name, for example "shoes" plus " Spain".
                if (location.equals("")) {
                    query += " " + locale.getDisplayCountry();
                } else {
                    query += " " + location;
                }

                // A query containing '@' gets no ad request; the slot returns a hidden plain
                // LinearLayout instead. That view is not a GoogleAdLayout, so it is rebuilt
                // whenever the slot is shown again.
                if (query.contains("@")) {
                    // search query is invalid
                    ad = new LinearLayout(currentActivity);
                    ad.setVisibility(View.GONE);
                } else {
                    final SearchAdView googleSearchView = new SearchAdView(currentActivity);
                    googleSearchView.setAdSize(AdSize.SEARCH);
                    googleSearchView.setAdUnitId(currentActivity.getResources().getString(R.string.adsense_publisher_id));
                    DynamicHeightSearchAdRequest.Builder builder = new DynamicHeightSearchAdRequest.Builder();
                    builder = builder.setQuery(query);
                    builder.setChannel(currentActivity.getResources().getString(R.string.adsense_mobile_search_app_channel));
                    builder.setAdTest(false);
                    // Asks for a single ad for this slot.
                    builder.setNumber(1);
                    builder.setIsPlusOnesEnabled(false);
                    builder.setLongerHeadlines(false);
                    builder.setIsSellerRatingsEnabled(false);
                    builder.setIsTitleBold(true);
                    builder.setIsSiteLinksEnabled(false);
                    builder.setIsTitleUnderlined(false);
                    builder.setDetailedAttribution(false);

                    builder.setColorTitleLink("#23365b");
                    builder.setColorDomainLink("#6e8e2b");
                    builder.setFontSizeTitle(16);
                    builder.setFontSizeDescription(16);
                    builder.setIsTitleBold(true);
                    // Passes this option to the search ad request as a raw key and value.
                    builder.setAdvancedOptionValue("csa_domainLinkAboveDescription", "false");

                    final LinearLayout lineSeparator = new LinearLayout(currentActivity);

                    // The listener only logs ad events; it does not change the row's views or this
                    // adapter's state.
                    googleSearchView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d(LOGTAG, "[GOOGLE_AD] **************** ON AD FAILED ERROR");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d(LOGTAG, "[GOOGLE_AD] **************** ON AD CLOSED");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Log.d(LOGTAG, "[GOOGLE_AD] **************** ON AD LEFT APPLICATION");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d(LOGTAG, "[GOOGLE_AD] **************** ON AD OPENED");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d(LOGTAG, "[GOOGLE_AD] **************** ON AD LOADED");
                        }
                    });

                    final DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();

                    float dpWidth = dm.widthPixels / dm.density;

                    for (int i = 0; i < googleSearchView.getChildCount(); i++) {
                        // Clears focusability on the ad view and on any children it has before the
                        // ad is loaded.
                        googleSearchView.getChildAt(i).setFocusable(false);
                    }
                    googleSearchView.setFocusable(false);
                    googleSearchView.loadAd(builder.build());
                    // GoogleAdLayout marks this row as a built ad, and getView checks for that
                    // type before reusing a recycled view.
                    ad = new GoogleAdLayout(currentActivity);
                    ad.setOrientation(LinearLayout.VERTICAL);
                    final LinearLayout sep = new LinearLayout(currentActivity);
                    // set the background
                    sep.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
                    // set the layout params
                    sep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) convertDpToPixel(1, currentActivity)));
                    lineSeparator.setBackgroundColor(currentActivity.getResources().getColor(R.color.COLOR_GRAY_SEPARATOR));
                    // set the layout params
                    lineSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) convertDpToPixel(1, currentActivity)));

                    // Views are stacked top to bottom: separator, ad, separator, each separator 1
                    // dp high.
                    ad.addView(sep);
                    ad.addView(googleSearchView);
                    ad.addView(lineSeparator);
                }
            } else {
                // The cast holds because the condition above only reaches this branch when
                // convertView is a GoogleAdLayout.
                ad = (GoogleAdLayout) convertView;
                Log.d(LOGTAG,
                        "++++++++++++++   ++++++++++ I am reusing an ad");
            }
            v = ad;
        } else {
            // Item rows pass the recycled view straight to the delegate; ad rows have their own
            // view type, so the recycled views passed here come from item rows.
            v = delegate.getView(getOffsetPosition(position), convertView,
                    parent);
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Reserves one more type index for ad rows, so a delegate with one type gives 0 for items
        // and 1 for ads.
        return delegate.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position % FREQUENCY_ADS == 0) {
            // Returns the extra index reserved in getViewTypeCount, which lies just past the
            // delegate's own types.
            return delegate.getViewTypeCount();
        } else {
            return delegate.getItemViewType(getOffsetPosition(position));
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because ad rows are reported as disabled by isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Ad slots cannot be clicked or selected; other rows take their enabled state from the
        // delegate.
        return (position % FREQUENCY_ADS == 0) ? false : delegate.isEnabled(getOffsetPosition(position));
    }

    /**
     * Get the offset position
     *
     * @param position
     * @return the offset position
     */
    private int getOffsetPosition(final int position) {
        // position / FREQUENCY_ADS is integer division and counts the ad slots passed, and the
        // extra 1 is for the ad at position 0. Examples: position 1 gives 0, 10 gives 9, 12 gives
        // 12 - 1 - 1 = 10, and 21 gives 19.
        return position - (int) Math.ceil(position / FREQUENCY_ADS) - 1;
    }

    public void updateResults() {
        Log.d(LOGTAG,
                "[GOOGLE_AD] ########### UPDATE ");
        // Makes the ListView call getCount and getView again; ad slots follow the index and
        // configChanged rules and can be reused rather than reloaded.
        this.notifyDataSetChanged();
    }

    protected float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160, so 1 dp is 2 px at 320 dpi; callers cast to int, so 1.5 px
        // at 240 dpi becomes 1 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public boolean isConfigChanged() {
        return configChanged;
    }

    /**
     * Setting true makes every later ad slot build a fresh ad until the flag is set back to false.
     */
    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }
}
