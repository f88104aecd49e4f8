// Stand-in for Google Play games services (com.google.android.gms.games.Games): a local room with one opponent, and what was sent is kept for reading.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Games {
	public static final Object API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final String EXTRA_PLAYER_IDS = "players";

	/** The signed-in player is "me" (participant "p1"), the opponent "opp" (participant "p2"). */
	public static final String PLAYER_ID = "me";

	/** What the app did, for reading (and clearing) from outside; sent lists are synchronized (the game's thread sends too). */
	public static final List<byte[]> sentReliable = Collections.synchronizedList(new ArrayList<byte[]>());
	public static final List<byte[]> sentUnreliable = Collections.synchronizedList(new ArrayList<byte[]>());
	public static final List<Long> submittedScores = new ArrayList<Long>();
	public static final List<String> unlocked = new ArrayList<String>();
	public static boolean signedOut;
	/** Last invitation listener and room config: deliver invitations and messages through them. */
	public static OnInvitationReceivedListener invitationListener;
	public static RoomConfig lastRoomConfig;
	static int rooms;

	public static final Inv Invitations = new Inv();
	public static final Lb Leaderboards = new Lb();
	public static final Ach Achievements = new Ach();
	public static final Rtm RealTimeMultiplayer = new Rtm();
	public static final Pl Players = new Pl();

	public static void signOut(GoogleApiClient client) {
		signedOut = true;
	}

	public static final class Inv {
		public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
			invitationListener = listener;
		}
	}

	public static final class Lb {
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			submittedScores.add(score);
		}
	}

	public static final class Ach {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String achievementId) {
			unlocked.add(achievementId);
		}
	}

	public static final class Pl {
		public String getCurrentPlayerId(GoogleApiClient client) {
			return PLAYER_ID;
		}
	}

	public static final class Rtm {
		public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
			return new Intent("com.google.android.gms.games.SELECT_OPPONENTS");
		}

		public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
			return new Intent("com.google.android.gms.games.SHOW_WAITING_ROOM");
		}

		/**
		 * Unlike the real service, the room exists at once. onRoomCreated, onConnectedToRoom and
		 * onRoomConnected all run inside this call, always with STATUS_OK.
		 */
		public void create(GoogleApiClient client, RoomConfig config) {
			Room room = open(config);
			config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, room);
			connected(config, room);
		}

		public void join(GoogleApiClient client, RoomConfig config) {
			Room room = open(config);
			config.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
			connected(config, room);
		}

		/**
		 * onLeftRoom runs before this returns, while the real call answers later.
		 */
		public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
			listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
		}

		/**
		 * The token is the count of kept messages (1, 2, ...), not one from the service. The
		 * callback never gets onRealTimeMessageSent.
		 */
		public int sendReliableMessage(GoogleApiClient client, Object callback, byte[] messageData,
				String roomId, String recipientParticipantId) {
			sentReliable.add(messageData);
			return sentReliable.size();
		}

		public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
				String recipientParticipantId) {
			sentUnreliable.add(messageData);
			return 0;
		}

		private Room open(RoomConfig config) {
			ArrayList<Participant> ps = new ArrayList<Participant>();
			ps.add(new Participant("p1", PLAYER_ID, "Me"));
			ps.add(new Participant("p2", "opp", "Opponent"));
			lastRoomConfig = config;
			return new Room("room" + (++rooms), ps);
		}

		private void connected(RoomConfig config, Room room) {
			if (config.getRoomStatusUpdateListener() != null)
				config.getRoomStatusUpdateListener().onConnectedToRoom(room);
			config.getRoomUpdateListener().onRoomConnected(GamesStatusCodes.STATUS_OK, room);
		}
	}
}
