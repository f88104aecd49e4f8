/*
 * Background music service: each start picks one of six raw tracks at random and loops it at the
 * volume held in gp.fm_gromkost, and destruction stops and frees the player.
 */
package com.alsatro.rod;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.util.Random;

public class fonmusic extends Service {
	MediaPlayer player;
	Random rnd=new Random();
@Override
public IBinder onBind(Intent intent) {
	return null;
}
@Override
public void onCreate() {
}
@Override
public void onDestroy() {
	player.stop();
	player.release();
}
@Override
public void onStart(Intent intent, int startid) {
	/*------случайная музыка-------*/
	if (player != null) player.release(); // the track of an earlier start
	player = MediaPlayer.create(this, R.raw.m2);
	player.release(); // the track picked below takes its place
	// nextInt(6) yields 0 to 5, each mapped to its own track m0 to m5.
	int track=rnd.nextInt(6);
	switch (track)
	{
	case 0: 
		player = MediaPlayer.create(this, R.raw.m0);		
		break;
	case 1: 
		player = MediaPlayer.create(this, R.raw.m1);	
		break;
	case 2: 
		player = MediaPlayer.create(this, R.raw.m2);	
		break;
	case 3: 
		player = MediaPlayer.create(this, R.raw.m3);	
		break;
	case 4: 
		player = MediaPlayer.create(this, R.raw.m4);
		break;
	case 5: 
		player = MediaPlayer.create(this, R.raw.m5);
		break;
	default:
		player = MediaPlayer.create(this, R.raw.m5);
		break;
	}
	
player.setLooping(true);
// Volume is read once at start, so a later change applies only on the next start.
player.setVolume(gp.fm_gromkost, gp.fm_gromkost);
player.start();

}

}
