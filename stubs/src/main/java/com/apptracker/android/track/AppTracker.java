// Stand-in for the AppTracker (Leadbolt) SDK (com.apptracker.android.track.AppTracker): nothing is shown.
package com.apptracker.android.track;

import android.content.Context;

import com.apptracker.android.listener.AppModuleListener;

public class AppTracker {
	public static void setModuleListener(AppModuleListener listener) {
	}

	public static void startSession(Context context, String appKey) {
	}

	public static void loadModuleToCache(Context context, String placement) {
	}

	/**
	 * This is empty here, while the real SDK shows an ad.
	 */
	public static void loadModule(Context context, String placement) {
	}
}
