package com.jalvelia.android.newproducts.common.models.meta;

/**
 * Upgrade status sent in meta.upgrade of every answer.
 */
public class MetaStatus {
	public boolean mandatory;
	public boolean recommended;

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isRecommended() {
		return recommended;
	}
}
