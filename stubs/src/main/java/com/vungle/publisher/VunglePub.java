// Stand-in for the Vungle SDK (com.vungle.publisher.VunglePub): no real ads. No ad is playable
// until readyAd() makes one ready (only a test calls it); playAd() then plays it to the end once.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private final AdConfig globalAdConfig = new AdConfig();
	private boolean ready = false;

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

	/** Makes one 30 s ad ready to play. */
	public void readyAd() {
		ready = true;
	}

	public boolean isAdPlayable() {
		return ready;
	}

	/** Plays the ready ad, watched to the end; afterwards no ad is ready. */
	public void playAd() {
		if (!ready)
			return;
		ready = false;
		// Calls every listener synchronously on the caller's thread, unlike the SDK, which plays
		// the ad in its own activity.
		for (EventListener l : new ArrayList<EventListener>(listeners)) {
			l.onAdStart();
			l.onVideoView(true, 30000, 30000);
			l.onAdEnd(true);
		}
	}
}
