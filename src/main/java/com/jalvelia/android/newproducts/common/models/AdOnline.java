/*
 * Holds one job ad as read from a search answer, with the nested Company, Contract and Site
 * holders. Every field is public and each getter returns its field unchanged, so reading either
 * way gives the same value. ClientAdOnline extends it. When saving an ad, the job detail screen
 * sends its md5 and title.
 */
package com.jalvelia.android.newproducts.common.models;

/**
 * A job ad as the search returns it. Callers read both the public fields and the getters.
 */
public class AdOnline {
	public String title;
	public Company company;
	public Location[] locations;
	public String display_salary;
	public Contract contract;
	/**
	 * Integer rather than int, so an absent value stays null instead of reading as 0.
	 */
	public Integer creationtime;
	public Site site;
	/**
	 * JobDetailPager treats a saved ad whose value here is null as expired and gives it no page.
	 */
	public String ad_text_highlight;
	public String ad_text;
	public String url;
	public String preview_url;
	public String md5;

	public static class Company {
		public String name;

		public String getName() {
			return name;
		}
	}

	public static class Contract {
		public String type;

		public String getType() {
			return type;
		}
	}

	public static class Site {
		public String hostname;

		public String getHostname() {
			return hostname;
		}
	}

	public String getTitle() {
		return title;
	}

	public Company getCompany() {
		return company;
	}

	public Location[] getLocations() {
		return locations;
	}

	public String getDisplay_salary() {
		return display_salary;
	}

	public Contract getContract() {
		return contract;
	}

	public Integer getCreationtime() {
		return creationtime;
	}

	public Site getSite() {
		return site;
	}

	public String getAd_text_highlight() {
		return ad_text_highlight;
	}

	public String getAd_text() {
		return ad_text;
	}

	public String getUrl() {
		return url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public String getMd5() {
		return md5;
	}
}
