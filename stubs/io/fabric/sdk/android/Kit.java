package io.fabric.sdk.android;

/**
 * Stand-in for io.fabric.sdk.android.Kit: a kit given to Fabric.with.
 */
public abstract class Kit {
}
