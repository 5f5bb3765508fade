package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for com.crashlytics.android.Crashlytics: the crash-report kit; reports go nowhere.
 */
public class Crashlytics extends Kit {
}
