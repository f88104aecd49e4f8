/*
 * Plays the looping menu track at the stored music volume while the service runs and stops it on
 * destroy. The player is kept in a static field so other screens can reach it.
 */
package com.alsatro.rod;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.alsatro.rod.utils.PrefConn;

/**
 * Menu music service, made like fonmusic but with one track. player is static so Set can change
 * its volume while the slider moves.
 */
public class fonmusic_menu extends Service {
	/**
	 * Replaced on every onStart; it is null until the first start.
	 */
	static MediaPlayer player;
@Override
public IBinder onBind(Intent intent) {
	return null;
}
@Override
public void onCreate() {
}
@Override
public void onDestroy() {
	// player is created in onStart, so this assumes the service was started before it is
	// destroyed.
	player.stop();
}
@Override
public void onStart(Intent intent, int startid) {
	/*------музыка меню-------*/
	player = MediaPlayer.create(this, R.raw.m0);
	// Looping keeps the track playing until onDestroy stops it.
	player.setLooping(true);
	// Stored music volume, the same value Set writes.
	gp.fm_gromkost = PrefConn.readFloat(this, "fm_gromkost", gp.fm_gromkost);
	// The same value is used for both channels, for example 0.5 for half volume on left and right.
	player.setVolume(gp.fm_gromkost, gp.fm_gromkost);
	player.start();
}

}
