/*
 * Application subclass that holds process-wide state shared between screens: cached analytics
 * trackers, maps from contract codes to localized labels, the ad shown in detail, an ad waiting to
 * be saved, and a first-launch flag. The contract maps stay null until initFiltersMaps runs, so
 * their getters depend on it being called first.
 */
package com.ralrito.android.global;

import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.AdOnline;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ralrito.android.R;

import java.util.HashMap;
import java.util.Map;

public class CJGlobal extends NPGlobal {



    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }

    /**
     * Cache keyed by TrackerName. Only getTracker fills it, and it does so under the instance
     * lock.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private AdOnline currentDetailAd;
    private ClientAdOnline adToSaved;
    private boolean firstLaunch = false;

    /**
     * synchronized keeps two threads from both missing the cache and building separate trackers
     * for the same name, so each name maps to one Tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            // APP_TRACKER uses the app_tracker XML config. Every other name, which at present is
            // only GLOBAL_TRACKER, uses global_tracker.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }

    private Map<String, String> codeToContractType;
    private Map<String, String> codeToContractPeriod;

    /**
     * Builds both maps fresh on each call and replaces any maps set through the setters. Labels
     * come from string resources, so they reflect the locale at the time of the call.
     */
    public void initFiltersMaps(){

        codeToContractPeriod = new HashMap<>();
        codeToContractPeriod.put("F", getString(R.string.CONTRACT_PERIOD_F));
        codeToContractPeriod.put("P", getString(R.string.CONTRACT_PERIOD_P));

        codeToContractType = new HashMap<>();
        codeToContractType.put("C", getString(R.string.CONTRACT_TYPE_C));
        codeToContractType.put("I", getString(R.string.CONTRACT_TYPE_I));
        // The code "P" is in both maps with different labels, so a lookup must use the right map.
        codeToContractType.put("P", getString(R.string.CONTRACT_TYPE_P));
        codeToContractType.put("T", getString(R.string.CONTRACT_TYPE_T));
        codeToContractType.put("V", getString(R.string.CONTRACT_TYPE_V));

    }

    public AdOnline getCurrentDetailAd() {
        return currentDetailAd;
    }

    public void setCurrentDetailAd(AdOnline currentDetailAd) {
        this.currentDetailAd = currentDetailAd;
    }

    public Map<String, String> getCodeToContractType() {
        return codeToContractType;
    }

    public void setCodeToContractType(Map<String, String> codeToContractType) {
        this.codeToContractType = codeToContractType;
    }

    public Map<String, String> getCodeToContractPeriod() {
        return codeToContractPeriod;
    }

    public void setCodeToContractPeriod(Map<String, String> codeToContractPeriod) {
        this.codeToContractPeriod = codeToContractPeriod;
    }

    public ClientAdOnline getAdToSaved() {
        return adToSaved;
    }

    public void setAdToSaved(ClientAdOnline adToSaved) {
        this.adToSaved = adToSaved;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }
}
