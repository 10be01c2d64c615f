/*
 * Stand-in for the Answers kit (not served by any registry here): a kit object that
 * Fabric.Builder accepts, reporting nothing.
 */
package com.crashlytics.android.answers;

/**
 * Empty, unlike the real Answers kit, which logs events such as logCustom.
 */
public class Answers {
}
