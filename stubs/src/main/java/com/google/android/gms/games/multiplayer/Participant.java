// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.Participant).
package com.google.android.gms.games.multiplayer;

/**
 * Concrete class here, whereas the library's Participant is an interface.
 */
public class Participant {
	private final String participantId, playerId, displayName;

	public Participant(String participantId, String playerId, String displayName) {
		this.participantId = participantId;
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getParticipantId() {
		return participantId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
