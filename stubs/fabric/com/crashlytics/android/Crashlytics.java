/*
 * Stand-in for the Crashlytics kit (not served by any registry here): a kit object that
 * Fabric.Builder accepts, reporting nothing.
 */
package com.crashlytics.android;

/**
 * Empty, unlike the real kit, which offers logging methods such as logException.
 */
public class Crashlytics {
}
