/*
 * Declares a class with no fields, constructors or methods, extending only Object.
 */
package com.jalvelia.android.newproducts.common.comobjects;

public class ComGetAd {
}
