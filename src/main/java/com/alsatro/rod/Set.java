/*
 * Settings screen for vibration, notifications, menu music volume and sound-effect volume.
 * onCreate loads each value from PrefConn into the shared gp fields and shows it. The toggle
 * buttons save at once. The sliders change gp while dragging and save when released. The menu
 * music service runs from onResume to onPause, so it plays only while this screen is in front.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

public class Set extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	Context cnt;
	private int sClic;
	private SoundPool sound;
	SeekBar seekbar_fm, seekbar_ze;
	Button music, notif, vibro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set);
		cnt = this;
		vibro = (Button) findViewById(R.id.vibro);
		vibro.setOnClickListener(this);
		notif = (Button) findViewById(R.id.notif);
		notif.setOnClickListener(this);
		gp.fm = PrefConn.readBoolean(this,
				"seting_fm", true);
		gp.vb = PrefConn.readBoolean(this, "seting_vb",
				true);
		if (gp.vb)
			vibro.setBackgroundResource(R.drawable.vibroon);
		else
			vibro.setBackgroundResource(R.drawable.vibro_off);
		gp.nf = PrefConn.readBoolean(this,
				"seting_nf", true);
		if (gp.nf)
			notif.setBackgroundResource(R.drawable.notif1);
		else
			notif.setBackgroundResource(R.drawable.notif2);
		Typeface CF = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		((TextView) findViewById(R.id.textView1)).setTypeface(CF);
		((TextView) findViewById(R.id.textView2)).setTypeface(CF);
		((TextView) findViewById(R.id.textView3)).setTypeface(CF);
		setFinishOnTouchOutside(false);
		// With music switched off, the stored volume is forced to 0, so the slider opens at zero.
		if (gp.fm) {
			gp.fm_gromkost = PrefConn.readFloat(this,
					"fm_gromkost", gp.fm_gromkost);
		} else {
			gp.fm_gromkost = 0;
			PrefConn.writeFloat(cnt,
					"fm_gromkost", gp.fm_gromkost);
		}
		seekbar_fm = (SeekBar) findViewById(R.id.seekBar1);
		seekbar_fm.setOnSeekBarChangeListener(this);
		// Volumes are floats from 0 to 1 and the slider shows them times 100, for example 0.35
		// becomes 35.
		seekbar_fm.setProgress((int) (gp.fm_gromkost * 100));
		gp.ze_gromkost = PrefConn.readFloat(
				this, "ze_gromkost",
				gp.ze_gromkost);
		seekbar_ze = (SeekBar) findViewById(R.id.seekBar2);
		seekbar_ze.setOnSeekBarChangeListener(this);
		seekbar_ze.setProgress((int) (gp.ze_gromkost * 100));
		// A one-stream SoundPool holds the click used to preview the effects volume.
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sClic = sound.load(this, R.raw.clic, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent(this, fonmusic_menu.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopService(new Intent(this, fonmusic_menu.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded click sound with the pool.
		sound.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vibro:
			if (gp.vb) {
				gp.vb = false;
				vibro.setBackgroundResource(R.drawable.vibro_off);
			} else {
				gp.vb = true;
				vibro.setBackgroundResource(R.drawable.vibroon);
			}
			PrefConn.writeBoolean(cnt, "seting_vb",
					gp.vb);
			break;
			
		case R.id.notif:
			// включение/отключение оповещений
			if (gp.nf) {
				gp.nf = false;
				notif.setBackgroundResource(R.drawable.notif2);
			} else {
				gp.nf = true;
				notif.setBackgroundResource(R.drawable.notif1);
			}
			PrefConn.writeBoolean(cnt, "seting_nf",
					gp.nf);
			break;
			
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			switch (seekBar.getId()) {
			case R.id.seekBar1:
				// Example: progress 35 gives 0.35, which is applied straight to fonmusic_menu's
				// player for left and right.
				gp.fm_gromkost = (float) seekBar
						.getProgress() / 100;
				fonmusic_menu.player.setVolume(gp.fm_gromkost,
						gp.fm_gromkost);
				break;
			case R.id.seekBar2:
				// The effects volume only changes in memory here; it is saved and previewed on
				// release.
				gp.ze_gromkost = (float) seekbar_ze
						.getProgress() / 100;
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekBar1:
			PrefConn.writeFloat(cnt,
					"fm_gromkost", gp.fm_gromkost);
			// Raising the music above 0 turns seting_fm back on; sliding it to 0 leaves the flag
			// unchanged.
			if (gp.fm_gromkost > 0)
				PrefConn.writeBoolean(cnt, "seting_fm",
						true);
			break;
		case R.id.seekBar2:
			// Plays the click once at the chosen volume so the user hears the new level.
			sound.play(sClic, gp.ze_gromkost,
					gp.ze_gromkost, 0, 0, 1);
			PrefConn.writeFloat(cnt, "ze_gromkost",
					gp.ze_gromkost);
			break;
		}
	}
}
