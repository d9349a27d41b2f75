// Stand-in for the mobile app tracking SDK (com.alnonia.mobiledissector): the tracking service is not rebuilt,
// each call is written to the log.
package com.alnonia.mobiledissector;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static final String TAG = "MobileAppTracker";

	public static void initialize(Context context) {
		Log.i(TAG, "initialize " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void trackEvent(String category, String action, String label, int value, Context context) {
		Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
	}

	public static void trackEvent(String category, String action, Context context) {
		Log.i(TAG, "trackEvent " + category + " " + action);
	}
}
