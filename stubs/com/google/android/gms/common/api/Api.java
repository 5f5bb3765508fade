package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api: names an API a GoogleApiClient is built with.
 */
public class Api {
}
