// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.realtime.Room).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Concrete class here, whereas in Play games services Room is an interface.
 */
public class Room {
	private final String roomId;
	private final ArrayList<Participant> participants;

	public Room(String roomId, ArrayList<Participant> participants) {
		this.roomId = roomId;
		this.participants = participants;
	}

	public String getRoomId() {
		return roomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(participants);
	}

	/** Participant id of the given player in this room, or null. */
	public String getParticipantId(String playerId) {
		for (Participant p : participants)
			if (p.getPlayerId().equals(playerId))
				return p.getParticipantId();
		return null;
	}
}
