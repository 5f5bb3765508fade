/*
 * Holds one saved ad: its cjid, its title, its creation date as an int array, and the ad data that
 * JobDetailPager pages through.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUserSavedAd {
	private int cjid;
	private String ad_title;
	private int[] creation_datetime;
	private ClientAdOnline ad_solr_info;

	public int getCjid() {
		return cjid;
	}

	public String getAd_title() {
		return ad_title;
	}

	public int[] getCreation_datetime() {
		return creation_datetime;
	}

	public ClientAdOnline getAd_solr_info() {
		return ad_solr_info;
	}
}
