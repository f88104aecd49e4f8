// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.realtime.RoomConfig).
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	private final Builder b;

	private RoomConfig(Builder b) {
		this.b = b;
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle am = new Bundle();
		am.putInt("min_automatch_players", minAutoMatchPlayers);
		am.putInt("max_automatch_players", maxAutoMatchPlayers);
		am.putLong("exclusive_bit_mask", exclusiveBitMask);
		return am;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return b.roomUpdateListener;
	}

	public RealTimeMessageReceivedListener getMessageReceivedListener() {
		return b.messageReceivedListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return b.roomStatusUpdateListener;
	}

	public String getInvitationId() {
		return b.invitationId;
	}

	public ArrayList<String> getInvitedPlayerIds() {
		return b.invitedPlayerIds;
	}

	public int getVariant() {
		return b.variant;
	}

	public static final class Builder {
		final RoomUpdateListener roomUpdateListener;
		RealTimeMessageReceivedListener messageReceivedListener;
		RoomStatusUpdateListener roomStatusUpdateListener;
		String invitationId;
		final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
		int variant = -1;

		private Builder(RoomUpdateListener listener) {
			roomUpdateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			messageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			this.invitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			if (playerIds != null)
				invitedPlayerIds.addAll(playerIds);
			return this;
		}

		/**
		 * Ignores the criteria and keeps no auto-match settings, unlike Play games services, whose
		 * RoomConfig carries them into room creation.
		 */
		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			return this;
		}

		public Builder setVariant(int variant) {
			this.variant = variant;
			return this;
		}

		public RoomConfig build() {
			return new RoomConfig(this);
		}
	}
}
