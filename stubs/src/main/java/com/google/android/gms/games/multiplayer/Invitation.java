// Stand-in for Google Play games services (com.google.android.gms.games.multiplayer.Invitation).
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String invitationId;
	private final Participant inviter;

	public Invitation(String invitationId, Participant inviter) {
		this.invitationId = invitationId;
		this.inviter = inviter;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the ID is written, unlike the real invitation, which parcels more.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(invitationId);
	}
}
