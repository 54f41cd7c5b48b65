/*
 * Stand-in for the Splunk MINT crash and analytics service, which can't be had here: the three
 * calls the app makes, written to the Android log instead of being sent anywhere.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "exception", exception);
    }
}
