// Stand-in for Google App Indexing (com.google.android.gms.appindexing.AppIndex): reports nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
	public static final Object API = "AppIndex.API";
	public static final Api AppIndexApi = new Api();

	public static final class Api {
		/**
		 * This is empty here, while the real call reports the action.
		 */
		public void start(GoogleApiClient client, Action action) {
		}

		public void end(GoogleApiClient client, Action action) {
		}
	}
}
