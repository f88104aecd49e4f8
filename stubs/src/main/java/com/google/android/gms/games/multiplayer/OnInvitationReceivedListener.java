// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.OnInvitationReceivedListener).
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
