// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

public class ConnectionResult {
	private final int code;

	public ConnectionResult(int code) {
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}
}
