/*
 * Keeps an in-memory copy of the user's saved alerts, plus a map from a composite text key to each
 * alert's cjid, so the app can ask whether a search is already saved. ComGetAlerts fills it either
 * on an AsyncTask through load or on the calling thread through loadSynch. Both build keys the
 * same way, and the key format depends on productCode: JOBS joins search, location cjid, contract
 * period and contract type; REALESTATE joins rent/buy code and location cjid; any other product,
 * or a null code, joins lowercased search and location cjid, all with "__". The isLoaded and
 * errorHappened flags gate the lookups and removeAlert, which answer -1 or false until a load has
 * succeeded.
 */
package com.jalvelia.android.newproducts.common.datamanagers;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvelia.android.newproducts.common.comobjects.ComGetAlerts;
import com.jalvelia.android.newproducts.common.exceptions.AndroidException;
import com.jalvelia.android.newproducts.common.exceptions.InvalidCredentialsException;
import com.jalvelia.android.newproducts.common.exceptions.NetworkErrorException;
import com.jalvelia.android.newproducts.common.exceptions.UpgradeMandatoryException;
import com.jalvelia.android.newproducts.common.global.NPGlobal;
import com.jalvelia.android.newproducts.common.global.ProductCode;
import com.jalvelia.android.newproducts.common.models.ClientUserAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertsManager {
    /**
     * Replaced with the server's result list on each successful load.
     */
    List<ClientUserAlert> alerts = new ArrayList<ClientUserAlert>();
    /**
     * Maps composite key to alert cjid. When two alerts produce the same key, the one put last
     * wins.
     */
    HashMap<String,Integer> hashAlerts = new HashMap<String,Integer>();
    private NPGlobal npGlobal;
    private ProductCode productCode;

    private boolean isLoaded = false;
    private boolean isLoading = false;
    private boolean errorHappened = false;

    private static final String TAG = "AlertsManager";

    /**
     * Leaves productCode null, so keys use the default lowercased-search format.
     */
    public AlertsManager(NPGlobal npGlobal) {
        this.npGlobal = npGlobal;
    }

    public AlertsManager(NPGlobal npGlobal, ProductCode productCode) {
        this.npGlobal = npGlobal;
        this.productCode = productCode;
    }

    /**
     * Does nothing once isLoaded is true, so reset must be called to fetch again. The flags are
     * updated later, in onPostExecute.
     */
    public void load() {
        if(!isLoaded) {
            isLoading = true;
            isLoaded = false;
            errorHappened = false;
            // perform network call in a Threed to go play with the result
            ComGetAlerts datas = new ComGetAlerts(npGlobal);
            new AlertListTask().execute(datas);
        }


    }
    /**
     * Unlike load, this always fetches, even when already loaded, and blocks the caller until the
     * response is read.
     */
    public void loadSynch(){
        isLoading = true;
        isLoaded = false;
        errorHappened = false;

        Log.w(TAG, "[ALERTS_MANAGER] Loading synchronously ... !");
        ComGetAlerts datas = new ComGetAlerts(npGlobal);

        datas.sendRequest(null);
        try {
            datas.readResponse();
            // If readResponse throws, this assignment is skipped, so alerts and hashAlerts keep
            // their previous contents; only the flags mark the failure.
            alerts = datas.getComBasicResponse().getResponse().getResults();
            Log.d(TAG, "[ALERTS_DISPLAY] Saved ads retreived Ok! count : "+alerts.size());
            hashAlerts.clear();
            for(int i=0; i<alerts.size(); i++){
                // Example JOBS key: search "nurse", location cjid 12, no period, type "CDI" gives
                // "nurse__12__null__CDI". JOBS search text is not lowercased.
                if(productCode!=null && productCode==ProductCode.JOBS){
                    String mySearchloc = alerts.get(i).getSearch()+"__"+alerts.get(i).getLocation_cjid();
                    if(alerts.get(i).getContract_period_code()!=null){
                        mySearchloc += "__"+alerts.get(i).getContract_period_code();
                    }else{
                        mySearchloc += "__null";
                    }

                    if(alerts.get(i).getContract_type_code()!=null){
                        mySearchloc += "__"+alerts.get(i).getContract_type_code();
                    }else{
                        mySearchloc += "__null";
                    }
                    hashAlerts.put(mySearchloc, alerts.get(i).getCjid());
                }else if(productCode!=null && productCode==ProductCode.REALESTATE){
                    hashAlerts.put(alerts.get(i).getRent_buy_code()+"__"+alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
                }else{
                    // Default keys lowercase the search, so lookups through isSavedAlerts must
                    // pass lowercased text to match.
                    hashAlerts.put(alerts.get(i).getSearch().toLowerCase()+"__"+alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
                }

            }
            isLoading = false;
            isLoaded = true;
            errorHappened = false;
        } catch( UpgradeMandatoryException e ){
            Log.e(TAG, "Upgrade is mandatory");
            isLoading = false;
            isLoaded = false;
            errorHappened = true;
        } catch ( NetworkErrorException e ){
            isLoading = false;
            isLoaded = false;
            errorHappened = true;
        } catch ( InvalidCredentialsException e ) {
            //    shouldn't be here : user not logged in
            isLoading = false;
            isLoaded = false;
            errorHappened = true;
        } catch ( AndroidException e ) {
            //    action not allowed by Application, but user should not see
            // todo : should send ERROR to Server
            isLoading = false;
            isLoaded = false;
            errorHappened = true;
        }
    }

    /**
     * Clears both collections in place and resets all flags, so the next load call fetches again.
     */
    public void reset(){
        hashAlerts.clear();
        alerts.clear();
        isLoaded = false;
        isLoading = false;
        errorHappened = false;
    }

    /**
     * Updates only hashAlerts, not the alerts list, and does so whatever the load state. It builds
     * the key exactly as loading does, so later lookups find it, and it always returns true.
     */
    public boolean addAlert(ClientUserAlert alert){

        String mySearchloc = alert.getSearch();

        if(productCode!=null && productCode==ProductCode.JOBS){
            mySearchloc += "__"+alert.getLocation_cjid();
            if(alert.getContract_period_code()!=null){
                mySearchloc += "__"+alert.getContract_period_code();
            }else{
                mySearchloc += "__null";
            }

            if(alert.getContract_type_code()!=null){
                mySearchloc += "__"+alert.getContract_type_code();
            }else{
                mySearchloc += "__null";
            }
            hashAlerts.put(mySearchloc, alert.getCjid());
        }else if(productCode!=null && productCode==ProductCode.REALESTATE){
            hashAlerts.put(alert.getRent_buy_code()+"__"+alert.getLocation_cjid(), alert.getCjid());
        }else{
            hashAlerts.put(mySearchloc.toLowerCase()+"__"+alert.getLocation_cjid(), alert.getCjid());
        }
        return true;
    }

    /**
     * s must be the full composite key. Returns true only when the manager is loaded without error
     * and the key was present; the alerts list is left unchanged.
     */
    public boolean removeAlert(String s){
        boolean toReturn =  false;
        if( isLoaded && !errorHappened ) {

            if(hashAlerts.get(s)!=null){
                hashAlerts.remove(s);
                toReturn=true;
            }
        }else{
            Log.w(TAG, "[ALERTS MANAGER] Incorrect manager state !");
            toReturn = false;
        }
        return toReturn;
    }

    /**
     * Check if this  search location pair is present in local cache
     * @param search
     * @param location
     * @return -1 if no alert found , alert CJID otherwise
     */
    public int isSavedAlerts(String search, String location){

        int toReturn = -1;
        // The null check covers a map cleared out through setHashAlerts(null).
        if( isLoaded && !errorHappened && hashAlerts!=null) {
            Log.d(TAG, "[ALERTS_MANAGER] search : "+search+"__"+location);
            // The key has two parts, so it matches default and REALESTATE keys (pass the rent/buy
            // code as search there) but never the four-part JOBS keys; those use isSavedAlertJobs.
            if(hashAlerts.get(search+"__"+location)!=null){
                toReturn = hashAlerts.get(search+"__"+location);
            }

        }else{
            Log.w(TAG, "[ALERTS_MANAGER] Incorrect manager state !");
            toReturn = -1;
        }
        return toReturn;

    }

    public int isSavedAlertJobs(String search, String location, String contractPeriodCode, String contractTypeCode){
        int toReturn = -1;

        if( isLoaded && !errorHappened && hashAlerts!=null) {
            // Builds the same four-part key as loading, so a null period or type becomes "__null"
            // and matches an alert saved without that code.
            String toSearch = search+"__"+location;

            if(contractPeriodCode!=null){
                toSearch += "__"+contractPeriodCode;
            }else{
                toSearch += "__null";
            }

            if(contractTypeCode!=null){
                toSearch += "__"+contractTypeCode;
            }else{
                toSearch += "__null";
            }
            Log.d(TAG, "[ALERTS_MANAGER] search : "+toSearch);
            if(hashAlerts.get(toSearch)!=null){
                toReturn = hashAlerts.get(toSearch);
            }

        }else{
            Log.w(TAG, "[ALERTS_MANAGER] Incorrect manager state !");
            toReturn = -1;
        }
        return toReturn;

    }


    /**
     * doInBackground runs the request off the main thread, and onPostExecute then parses it and
     * updates the fields on the main thread.
     */
    private class AlertListTask extends AsyncTask<ComGetAlerts, Void, ComGetAlerts> {

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");
        }

        @Override
        protected ComGetAlerts doInBackground(ComGetAlerts... datas) {

            // Only the first argument is used; load always passes exactly one.
            datas[0].sendRequest(null);

            return datas[0];
        }

        @Override
        protected void onPostExecute(ComGetAlerts datas) {

            // depending on details in datas, throw reactivity actions
            try {
                datas.readResponse();

                alerts = datas.getComBasicResponse().getResponse().getResults();
                Log.d(TAG, "[ALERTS_DISPLAY] Saved ads retreived Ok! count : "+alerts.size());

                hashAlerts.clear();
                for(int i=0; i<alerts.size(); i++){
                    if(productCode!=null && productCode==ProductCode.JOBS){
                         String mySearchloc = alerts.get(i).getSearch()+"__"+alerts.get(i).getLocation_cjid();
                        if(alerts.get(i).getContract_period_code()!=null){
                            mySearchloc += "__"+alerts.get(i).getContract_period_code();
                        }else{
                            mySearchloc += "__null";
                        }

                        if(alerts.get(i).getContract_type_code()!=null){
                            mySearchloc += "__"+alerts.get(i).getContract_type_code();
                        }else{
                            mySearchloc += "__null";
                        }
                        hashAlerts.put(mySearchloc, alerts.get(i).getCjid());
                    }else if(productCode!=null && productCode==ProductCode.REALESTATE){
                        hashAlerts.put(alerts.get(i).getRent_buy_code()+"__"+alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
                    }else{
                        hashAlerts.put(alerts.get(i).getSearch().toLowerCase()+"__"+alerts.get(i).getLocation_cjid(), alerts.get(i).getCjid());
                    }

                }

                isLoading = false;
                isLoaded = true;
                errorHappened = false;

            } catch( UpgradeMandatoryException e ){
                Log.e(TAG, "Upgrade is mandatory");
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            } catch ( NetworkErrorException e ){
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            } catch ( InvalidCredentialsException e ) {
                //    shouldn't be here : user not logged in
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            } catch ( AndroidException e ) {
                //    action not allowed by Application, but user should not see
                // todo : should send ERROR to Server
                isLoading = false;
                isLoaded = false;
                errorHappened = true;
            }
        }
    }


    //      generated functions


    public List<ClientUserAlert> getAlerts() {
        return alerts;
    }

    /**
     * Returns the live map, so changes made by a caller affect later lookups.
     */
    public HashMap<String, Integer> getHashAlerts() {
        return hashAlerts;
    }

    public NPGlobal getGlobal() {
        return npGlobal;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isErrorHappened() {
        return errorHappened;
    }

    public void setAlerts(List<ClientUserAlert> alerts) {
        this.alerts = alerts;
    }

    public void setHashAlerts(HashMap<String, Integer> hashAlerts) {
        this.hashAlerts = hashAlerts;
    }

    public void setGlobal(NPGlobal global) {
        this.npGlobal = global;
    }

    /**
     * Setting these flags directly changes what the lookups and removeAlert accept, without
     * touching the cached data.
     */
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setErrorHappened(boolean errorHappened) {
        this.errorHappened = errorHappened;
    }
}
