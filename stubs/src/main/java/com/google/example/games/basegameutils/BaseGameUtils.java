// Stand-in for the Play games samples helper (com.google.example.games.basegameutils.BaseGameUtils).
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
	/** Nothing can be resolved here: no activity is started. */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, int fallbackErrorMessage) {
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		// Always shows errorDescription, whereas the samples helper picks its message by actResp
		// first.
		new AlertDialog.Builder(activity).setMessage(activity.getString(errorDescription))
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
