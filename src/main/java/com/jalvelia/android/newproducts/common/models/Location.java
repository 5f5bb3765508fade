/*
 * Holds one place with its cjid, name and basename, for ad locations and search suggestions.
 */
package com.jalvelia.android.newproducts.common.models;

public class Location {
	public String cjid;
	public String name;
	public String basename;

	public String getCjid() {
		return cjid;
	}

	public String getName() {
		return name;
	}

	public String getBasename() {
		return basename;
	}
}
