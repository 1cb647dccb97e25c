/*
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics), which cannot
 * be had here. Nothing is recorded remotely: the calls only write to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + ": " + value);
    }
}
