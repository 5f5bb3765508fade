package com.facebook;

/**
 * Stand-in for com.facebook.SessionState: the states the stand-in Session goes through.
 */
public enum SessionState {
	CREATED,
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
