// Stand-in for the Vungle SDK (com.vungle.publisher.VunglePub): an ad is always ready and is watched to the end at once.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private final AdConfig globalAdConfig = new AdConfig();

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		return true;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners.clear();
		for (EventListener l : eventListeners)
			listeners.add(l);
	}

	public void clearEventListeners() {
		listeners.clear();
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean isAdPlayable() {
		return true;
	}

	/** Plays a 30 s video watched to the end. */
	public void playAd() {
		for (EventListener l : new ArrayList<EventListener>(listeners)) {
			l.onAdStart();
			l.onVideoView(true, 30000, 30000);
			l.onAdEnd(true);
		}
	}
}
