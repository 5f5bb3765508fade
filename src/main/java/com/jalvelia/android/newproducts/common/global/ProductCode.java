/*
 * Names the two product kinds, JOBS and REALESTATE, as enum constants.
 */
package com.jalvelia.android.newproducts.common.global;

public enum ProductCode {
    JOBS,
    REALESTATE,
}
