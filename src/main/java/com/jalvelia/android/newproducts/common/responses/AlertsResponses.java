/*
 * Groups the alerts answer type. ClientResultSetAlertsResponse pairs the meta block with the
 * result set of user alerts.
 */
package com.jalvelia.android.newproducts.common.responses;

import com.jalvelia.android.newproducts.common.models.ClientResultSetUserAlerts;
import com.jalvelia.android.newproducts.common.models.meta.Meta;

public class AlertsResponses {

	public static class ClientResultSetAlertsResponse {
		private Meta meta;
		private ClientResultSetUserAlerts response;

		/**
		 * Unlike the user answer types, it can be built directly, and both parts can be replaced
		 * later through the setters.
		 */
		public ClientResultSetAlertsResponse(Meta meta, ClientResultSetUserAlerts response) {
			this.meta = meta;
			this.response = response;
		}

		public Meta getMeta() {
			return meta;
		}

		public void setMeta(Meta meta) {
			this.meta = meta;
		}

		public ClientResultSetUserAlerts getResponse() {
			return response;
		}

		public void setResponse(ClientResultSetUserAlerts response) {
			this.response = response;
		}
	}
}
