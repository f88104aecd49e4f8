// Stand-in for the AppTracker (Leadbolt) SDK (com.apptracker.android.listener.AppModuleListener).
package com.apptracker.android.listener;

public interface AppModuleListener {
	void onModuleLoaded(String placement);

	void onModuleFailed(String placement, String error, boolean isCache);

	void onModuleCached(String placement);

	void onModuleClosed(String placement);

	void onModuleClicked(String placement);

	void onMediaFinished(boolean viewCompleted);
}
