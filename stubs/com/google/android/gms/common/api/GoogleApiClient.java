package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient: a sign-in client with no network. connect() tells
 * the failure listeners "sign-in required" until the failure's resolution (what the user's account choice would be)
 * has picked the account; from then on connect() tells the connection callbacks onConnected. Callbacks run at once,
 * on the caller's thread.
 */
public class GoogleApiClient {

	/** Stand-in only: the account the sign-in resolution picks. */
	public static final String ACCOUNT_NAME = "google.user@example.com";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private String accountName;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	public void connect() {
		if (accountName == null) {
			ConnectionResult result = new ConnectionResult(new Runnable() {
				public void run() {
					accountName = ACCOUNT_NAME;
					connect();
				}
			});
			for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
				listener.onConnectionFailed(result);
			}
			return;
		}
		connected = true;
		for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
			callbacks.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return false;
	}

	/** Stand-in only: the account picked by the sign-in resolution, or null before it. */
	public String getAccountName() {
		return accountName;
	}

	/** Stand-in only: forgets the picked account, so the next connect() needs sign-in again. */
	public void clearAccountName() {
		accountName = null;
	}

	public static class Builder {

		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
