/*
 * Shared JUnit setup for the Robolectric tests. Before each test it starts and resets RodServer,
 * marks external storage as mounted, makes every media source playable, and runs AsyncTask
 * background work inline. Subclasses then only call idle() to deliver the posted results.
 */
package com.alsatro.rod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alsatro.rod.server.RodServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** What every test needs of the host: the server stand-in, mounted storage, playable media. */
public abstract class RodTestBase {
	@Before
	public void setUpHost() throws Exception {
		RodServer.start();
		RodServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 1000 ms duration and no preparation delay, so the app's
		// MediaPlayer calls succeed on any resource.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// doInBackground runs at once on the calling thread; onPostExecute waits for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what waits on the main looper (onPostExecute, posted callbacks). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A folder under external storage, as the app names them (gp.DIR_SD, gp.DIR_SD_S, ...). */
	static File sd(String folder) {
		File f = new File(Environment.getExternalStorageDirectory(), folder);
		// The mkdirs result is ignored. An existing folder is fine, and a plain file already at
		// the path stays a file, which downloadErrorPaths relies on.
		f.mkdirs();
		return f;
	}
}
