/*
 * Every setter here drops its argument and build returns an empty request, unlike the library's
 * builder, which keeps these options for the ad.
 */
package com.google.android.gms.ads.search;

/**
 * Stand-in for com.google.android.gms.ads.search.DynamicHeightSearchAdRequest: a search ad request whose options
 * are accepted and dropped, as no ad is loaded.
 */
public class DynamicHeightSearchAdRequest {

	public static class Builder {

		public Builder setQuery(String query) {
			return this;
		}

		public Builder setChannel(String channel) {
			return this;
		}

		public Builder setAdTest(boolean adTest) {
			return this;
		}

		public Builder setNumber(int number) {
			return this;
		}

		public Builder setIsPlusOnesEnabled(boolean enabled) {
			return this;
		}

		public Builder setLongerHeadlines(boolean enabled) {
			return this;
		}

		public Builder setIsSellerRatingsEnabled(boolean enabled) {
			return this;
		}

		public Builder setIsTitleBold(boolean enabled) {
			return this;
		}

		public Builder setIsSiteLinksEnabled(boolean enabled) {
			return this;
		}

		public Builder setIsTitleUnderlined(boolean enabled) {
			return this;
		}

		public Builder setDetailedAttribution(boolean enabled) {
			return this;
		}

		public Builder setColorTitleLink(String color) {
			return this;
		}

		public Builder setColorDomainLink(String color) {
			return this;
		}

		public Builder setFontSizeTitle(int size) {
			return this;
		}

		public Builder setFontSizeDescription(int size) {
			return this;
		}

		public Builder setAdvancedOptionValue(String name, String value) {
			return this;
		}

		public DynamicHeightSearchAdRequest build() {
			return new DynamicHeightSearchAdRequest();
		}
	}
}
