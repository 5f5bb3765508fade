package com.jalvelia.android.newproducts.common.models;

/**
 * An ad as kept with a saved ad; an expired one carries only creation_unixtime_display.
 */
public class ClientAdOnline extends AdOnline {
	public Integer creation_unixtime_display;
}
