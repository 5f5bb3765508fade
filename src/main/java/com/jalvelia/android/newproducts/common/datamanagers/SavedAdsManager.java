package com.jalvelia.android.newproducts.common.datamanagers;

import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComGetSavedAds;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.models.ClientAdOnline;
import com.jalvelia.android.newproducts.common.models.ClientUserSavedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user's saved ads, with an index from each ad's md5 to the saved ad's server id
 * (cjid), so result rows and detail screens can tell whether an ad is saved.
 */
public class SavedAdsManager {
    List<ClientUserSavedAd> savedAds = new ArrayList<ClientUserSavedAd>();
    HashMap<String,Integer> hashSavedAds = new HashMap<String,Integer>();
    private NPGlobal npGlobal;

    private boolean isLoaded = false;

    private static final String TAG = "SavedAdsManager";

    public SavedAdsManager(NPGlobal npGlobal) {
        this.npGlobal = npGlobal;
    }

    /**
     * Blocking fetch of the user's saved ads; call it off the UI thread. On any error the manager
     * stays not loaded.
     */
    public void loadSynch(){
        isLoaded = false;

        Log.w(TAG, "[SAVED_ADS_MANAGER] Loading synchronously ... !");
        ComGetSavedAds datas = new ComGetSavedAds(npGlobal);

        datas.sendRequest(null);
        try {
            datas.readResponse();
            List<ClientUserSavedAd> ads = datas.getComBasicResponse().getResponse().getAds();
            setSavedAds(ads != null ? ads : new ArrayList<ClientUserSavedAd>());
            Log.d(TAG, "[SAVED_ADS_MANAGER] Saved ads retreived Ok! count : "+savedAds.size());
            isLoaded = true;
        } catch ( AndroidException e ) {
            Log.w(TAG, "[SAVED_ADS_MANAGER] Loading failed", e);
        }
    }

    public void reset(){
        savedAds = new ArrayList<ClientUserSavedAd>();
        hashSavedAds = new HashMap<String,Integer>();
        isLoaded = false;
    }

    /**
     * Keeps the given list (screens read it back by position) and rebuilds the md5 index from it.
     * Ads without an md5 (expired ones) are not indexed.
     */
    public void setSavedAds(List<ClientUserSavedAd> savedAds) {
        HashMap<String,Integer> index = new HashMap<String,Integer>();
        for (ClientUserSavedAd savedAd : savedAds) {
            String md5 = savedAd.getAd_solr_info().getMd5();
            if (md5 != null) {
                index.put(md5, savedAd.getCjid());
            }
        }
        this.savedAds = savedAds;
        this.hashSavedAds = index;
    }

    public void addAd(ClientAdOnline ad, int savedAdCjid){
        if (ad.getMd5() != null) {
            hashSavedAds.put(ad.getMd5(), savedAdCjid);
        }
    }

    public void removeAd(ClientUserSavedAd ad){
        savedAds.remove(ad);
        hashSavedAds.remove(ad.getAd_solr_info().getMd5());
    }

    public void removeAd(ClientAdOnline ad){
        String md5 = ad.getMd5();
        if (md5 == null) {
            return;
        }
        hashSavedAds.remove(md5);
        for (Iterator<ClientUserSavedAd> it = savedAds.iterator(); it.hasNext(); ) {
            if (md5.equals(it.next().getAd_solr_info().getMd5())) {
                it.remove();
            }
        }
    }

    public boolean isSavedAds(String md5){
        return md5 != null && hashSavedAds.containsKey(md5);
    }

    /**
     * @return the saved ad's cjid, -1 if the ad with this md5 is not saved
     */
    public int getSavedAdsCjid(String md5){
        Integer cjid = md5 != null ? hashSavedAds.get(md5) : null;
        return cjid != null ? cjid : -1;
    }

    //      generated functions

    public List<ClientUserSavedAd> getSavedAds() {
        return savedAds;
    }

    public boolean isLoaded() {
        return isLoaded;
    }
}
