package com.jalvelia.android.newproducts.common.models.meta;

/**
 * The meta block of an answer.
 */
public class Meta {
	public MetaStatus upgrade;

	public MetaStatus getUpgrade() {
		return upgrade;
	}
}
