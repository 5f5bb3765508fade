/*
 * Wraps the list of user alerts carried in an alerts answer.
 */
package com.jalvelia.android.newproducts.common.models;

import java.util.List;

public class ClientResultSetUserAlerts {
	private List<ClientUserAlert> results;

	public List<ClientUserAlert> getResults() {
		return results;
	}
}
