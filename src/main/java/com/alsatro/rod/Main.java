/*
 * Runs one level as an activity, with state shared through static fields and the gp fields.
 * onCreate takes the level file name and mode ("fname", "custom") from the intent, updates the
 * level's saved counters, loads sound and vibration settings, measures the screen on first run,
 * shows a GameView and prepares one of two ad providers. A 100 ms timer, run on the UI thread,
 * polls two flags: rek_show1raz triggers rek_show, and gp.fin finishes the activity and stops the
 * timer. onStop and onBackPressed set gp.fin, save the ad counter and stop the music service and
 * the game loop.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.alsatro.rod.utils.PrefConn;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
	/**
	 * The static rek_show and podstroika reach the running activity through cnt and act, so they
	 * work only after onCreate has set these.
	 */
	static Context cnt;
	static Activity act;
	private AppModuleListener leadboltListener;
	/**
	 * The timer clears this flag on its next tick, so one true value leads to at most one rek_show
	 * call.
	 */
	static boolean rek_show1raz = false;
	/**
	 * Counts levels started since the last ad. It is kept in memory and in preferences under the
	 * same key.
	 */
	static int urovnei_bez_reklami = 0;
	static InterstitialAd mInterstitialAd;

	
	public Main() {
		super();
		leadboltListener = new AppModuleListener() {
			@Override
			public void onModuleLoaded(String placement) {
			}

			@Override
			public void onModuleFailed(String placement, String error, boolean isCache) {
				// Called when a module fails to be loaded and cached.Get a
				// reason of why it was unsuccessful.
			}

			@Override
			public void onModuleCached(String placement) {
				// Called when a module is successfully cached,meaning it is
				// ready to be shown.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onModuleClosed(String placement) {
				// Called when a module is closed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}

			@Override
			public void onModuleClicked(String placement) {
				// Called when a user clicks a module.
			}

			@Override
			public void onMediaFinished(boolean viewCompleted) {
				// Called when video finishes playing or is closed.
			
			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
		// The music service is restarted on each resume, but only while music is enabled.
		if (gp.fm) {
			Intent intent = new Intent(Main.this, fonmusic.class);
			intent.putExtra("tip", "game");
			startService(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cnt = this;
		act = this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		// hide statubar of device
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// hide titlebar of application
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		gp.fName = intent.getStringExtra("fname"); 
		gp.custom = intent.getIntExtra("custom", 0); 
		urovnei_bez_reklami = PrefConn.readInteger(Main.cnt,	"urovnei_bez_reklami", 0);
		// Every level start adds one. For example, a stored 25 becomes 26, which is above
		// rek_show's limit of 25.
		urovnei_bez_reklami = urovnei_bez_reklami + 1;
		PrefConn.writeInteger(Main.cnt, "urovnei_bez_reklami", urovnei_bez_reklami);
		// Keys are the file name, the counter name and the mode, e.g. "a.rod" in mode 1 gives
		// "a.rodpopitki1". Attempts stop counting once the level's "proiden" value reaches 2.
		if (gp.custom < 3) {
			int proiden = PrefConn.readInteger(Main.cnt,
					gp.fName + "proiden"
							+ Integer.toString(gp.custom), 0);
			gp.popitki = PrefConn.readInteger(Main.cnt,
					gp.fName + "popitki"
							+ Integer.toString(gp.custom), 0);
			if (proiden < 2)
				PrefConn.writeInteger(Main.cnt, gp.fName + "popitki"
						+ Integer.toString(gp.custom), gp.popitki + 1);
		}
		// In mode 3, attempts are counted with no completion check.
		if (gp.custom == 3) {
			gp.popitki = PrefConn.readInteger(Main.cnt,
					gp.fName + "popitki"
							+ Integer.toString(gp.custom), 0);
			PrefConn.writeInteger(Main.cnt, gp.fName + "popitki"
					+ Integer.toString(gp.custom), gp.popitki + 1);
		}
		//читаем статические параметры
		gp.svet_kol = PrefConn.readInteger(Main.cnt,"svet_kol", 0);
		gp.schit_kol = PrefConn.readInteger(Main.cnt,"schit_kol", 0);

		gp.ze_gromkost = PrefConn.readFloat(Main.this,	"ze_gromkost", gp.ze_gromkost);
		gp.fm_gromkost = PrefConn.readFloat(Main.this,	"fm_gromkost", gp.fm_gromkost);
		gp.fin = false;
		gp.pobeda = false;
		gp.svet = 0;
		gp.ya_win = false;
		gp.padaem = false;
		
		// A volume of exactly 0 turns the channel off. Music also needs the "seting_fm" setting.
		if (gp.ze_gromkost == 0.0)
			gp.ze = false;
		else
			gp.ze = true;

		if (gp.fm_gromkost == 0.0)
			gp.fm = false;
		else gp.fm = PrefConn.readBoolean(Main.this,"seting_fm", true);


		gp.vb = PrefConn.readBoolean(Main.cnt,"seting_vb", true);
		// параметры уровня в начало
		gp.schit_kol_i = 0;
		gp.svet = 0;
		// Sizes of 1 or 10 are the defaults that mean no measurement has been made yet. In that
		// case podstroika loads stored values and measures the screen if it must.
		if (gp.xmax == 1 | gp.ymax == 1 | gp.zzzsh == 10 | gp.zzzvs == 10)
			podstroika();
		setContentView(new GameView(this));
		// Mode 3 always runs without ads.
		if (gp.custom < 3)
		gp.rek = PrefConn.readInteger(Main.cnt,	"rek", 1);
		else gp.rek = 0;
		// Provider choice: 0 means no ads, 2 means AppTracker, and 1 or any other value means the
		// interstitial.
		switch (gp.rek) {
		case 0:

			break;
		case 1:
			loadreklama();

			break;
		case 2:
			loadreklama2(savedInstanceState);
			break;
		default:
			loadreklama();

			break;
		}
		final Timer timer = new Timer();
		// запускаем каждые 100 мсек
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// These steps run through runOnUiThread because finish and ad display must
						// happen on the UI thread, not the timer thread.
						if (rek_show1raz){
							rek_show1raz = false;
							rek_show();
						}
							
						if (gp.fin) {
							// закрываю это активность
							finish();
							timer.cancel();
						}
					}
				});
			}
		}, 0, 100);
	
	}

	@Override
	protected void onStop() {
		super.onStop(); 
	
		// Leaving the screen ends the level: the counter is saved, music, the game loop and the
		// timer stop, and the activity finishes.
		gp.fin = true;
		PrefConn.writeInteger(Main.cnt,	"urovnei_bez_reklami", urovnei_bez_reklami);
		GameView.running = false;
		stopService(new Intent(Main.this, fonmusic.class));
		finish();

	}

	@Override
	public void onBackPressed() {
		// super is not called, so nothing closes the activity here. The timer sees gp.fin within
		// about 100 ms and calls finish.
		gp.fin = true;
		PrefConn.writeInteger(Main.cnt,	"urovnei_bez_reklami", urovnei_bez_reklami);
		stopService(new Intent(Main.this, fonmusic.class));
		GameView.running = false;



	}

	public void onPause() {
		super.onPause(); 

	}




	private void loadreklama() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				// Loading the next ad as soon as one closes keeps an ad ready for the next
				// rek_show.
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}

	private void loadreklama2(Bundle savedInstanceState) {
		// The session starts only on a fresh creation, but the module is cached again on every
		// creation.
		if (savedInstanceState == null) {
			AppTracker.setModuleListener(leadboltListener);
			AppTracker.startSession(getApplicationContext(),
					"YOUR_LEADBOLT_APP_KEY");
		}
		AppTracker.loadModuleToCache(getApplicationContext(), "inapp");
	}

	static void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	static void rek_show() {
		if (gp.rek > 0) {
			// The counter resets only when an ad is actually shown or requested, so a level with
			// no loaded interstitial keeps the count above 25 for the next try. The reset is saved
			// by onStop or onBackPressed.
			if (urovnei_bez_reklami > 25) {
				if (gp.rek == 1) {
					if (mInterstitialAd.isLoaded()) {

						mInterstitialAd.show();
						urovnei_bez_reklami = 0;
						if (gp.fm) {
							cnt.stopService(new Intent(cnt, fonmusic.class));
						}
					}
				}

				if (gp.rek == 2) {

					AppTracker.loadModule(cnt.getApplicationContext(), "inapp");
					urovnei_bez_reklami = 0;
				}
			}
		}
	}

	public static void podstroika(){
		gp.xmax = PrefConn.readInteger(cnt, "xmax", 1); //читаем статические параметры
		gp.ymax = PrefConn.readInteger(cnt, "ymax", 1); //читаем статические параметры
		gp.zzzsh = PrefConn.readInteger(cnt, "zzzsh", 10);
		gp.zzzvs = PrefConn.readInteger(cnt, "zzzvs", 10);
		gp.index = PrefConn.readFloat(cnt, "index", 1.0f);
		if (gp.xmax == 1||gp.ymax == 1||gp.zzzsh == 10||gp.zzzvs == 10 ){//первый запуск
			Display display = act.getWindowManager().getDefaultDisplay();
			DisplayMetrics metricsB = new DisplayMetrics();
			display.getMetrics(metricsB);
			int shirina = metricsB.widthPixels;
			int visota = metricsB.heightPixels;
			gp.xmax = shirina;
			PrefConn.writeInteger(cnt, "xmax", gp.xmax);
			gp.ymax = visota;
			PrefConn.writeInteger(cnt, "ymax", gp.ymax);
			// Integer division truncates. A 720x1280 screen gives zzzsh 60, zzzvs 1280/21 = 60,
			// and index 720/720 = 1.0.
			gp.zzzsh = shirina / 12;
			PrefConn.writeInteger(cnt, "zzzsh", gp.zzzsh);
			gp.zzzvs = visota / 21;
			PrefConn.writeInteger(cnt, "zzzvs", gp.zzzvs);
			gp.index = (float) shirina / 720.0f;
			PrefConn.writeFloat(cnt, "index", gp.index);
		}
	}
	
	

}
