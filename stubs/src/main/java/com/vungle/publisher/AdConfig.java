// Stand-in for the Vungle SDK (com.vungle.publisher.AdConfig).
package com.vungle.publisher;

public class AdConfig {
	private boolean soundEnabled = true;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	/**
	 * Ignores orientation, whereas the Vungle SDK's AdConfig keeps it.
	 */
	public void setOrientation(Orientation orientation) {
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}
}
