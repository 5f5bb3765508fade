package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.meta.Meta;

/**
 * Answer that carries only the meta block.
 */
public class FormattedResponse {
	private Meta meta;

	public Meta getMeta() {
		return meta;
	}
}
