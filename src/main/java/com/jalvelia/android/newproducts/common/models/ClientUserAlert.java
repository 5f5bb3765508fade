/*
 * Holds one saved alert: its search text, its location as cjid and text, its contract period and
 * type codes, and an is_new flag and rent_buy_code, all read through getters.
 */
package com.jalvelia.android.newproducts.common.models;

public class ClientUserAlert {
	private int cjid;
	private String search;
	private String location_cjid;
	private String location_search;
	private String contract_period_code;
	private String contract_type_code;
	/**
	 * A String, not a boolean, so it holds whatever text the answer carries.
	 */
	private String is_new;
	private String rent_buy_code;

	public int getCjid() {
		return cjid;
	}

	public String getSearch() {
		return search;
	}

	public String getLocation_cjid() {
		return location_cjid;
	}

	public String getLocation_search() {
		return location_search;
	}

	public String getContract_period_code() {
		return contract_period_code;
	}

	public String getContract_type_code() {
		return contract_type_code;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getRent_buy_code() {
		return rent_buy_code;
	}
}
