// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): no ads; a request is filled only by fill().
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	/** How many times an ad was shown. */
	public static int shown;

	private AdListener listener;
	private boolean requested, loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored here, while the real class requires one before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		requested = true;
	}

	/** Answers the pending request with an ad, so isLoaded() becomes true. */
	public void fill() {
		if (requested)
			loaded = true;
		requested = false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the ad and closes it at once. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		shown++;
		if (listener != null)
			listener.onAdClosed();
	}
}
