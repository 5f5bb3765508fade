/*
 * Holds two description-size limits: a minimum and a larger default.
 */
package com.ralrito.android.config;

public class SettingsConfig {

    public static final int MIN_DESC_SIZE = 40;
    public static final int DEF_DESC_SIZE = 60;

}
