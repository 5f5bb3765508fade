package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for com.google.android.gms.plus.Account (Plus.AccountApi): reads and clears the account the client's
 * sign-in picked.
 */
public class Account {

	Account() {
	}

	public String getAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public void clearDefaultAccount(GoogleApiClient client) {
		client.clearAccountName();
	}
}
