// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.realtime.RealTimeMessage).
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Has no isReliable(), unlike the RealTimeMessage in Play games services.
 */
public final class RealTimeMessage {
	private final String senderParticipantId;
	private final byte[] messageData;

	public RealTimeMessage(String senderParticipantId, byte[] messageData) {
		this.senderParticipantId = senderParticipantId;
		this.messageData = messageData;
	}

	public String getSenderParticipantId() {
		return senderParticipantId;
	}

	public byte[] getMessageData() {
		return messageData;
	}
}
