/*
 * Offers a rewarded video ad in exchange for one of two bonus kinds and writes the payout into
 * preferences through PrefConn. A tap on svet or dez, when a network is connected, stores the
 * choice in tip_b, shows the loading state and starts tm(). tm() polls every 100 ms until an ad
 * can play. Once the ad plays, the listener's onVideoView pays out on a completed view. If no ad
 * arrives in time, tm() pays out itself and closes the screen. The views and context are kept in
 * static fields set in onCreate, so the static set_load and test_inet work only after onCreate has
 * run.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.alsatro.rod.utils.PrefConn;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Reklama extends Activity implements View.OnClickListener {
	private GoogleApiClient client;
	static TextView tv, tv_sv, tv_sch;
	static Button svet, dez;
	static ProgressBar pr;
	static Context cnt;
	static Activity act;
	static final VunglePub vunglePub = VunglePub.getInstance();
	/**
	 * tip_b is 0 until a button is chosen, then 1 for svet or 2 for dez. It must outlive the click
	 * because the payout happens later, in onVideoView or in tm(). day_now counts minutes from the
	 * start of the year, set once in onCreate.
	 */
	static int tip_b = 0, day_now;
	Timer timer; // ждёт рекламу, снимается в onDestroy

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reklama);
		cnt = this;
		act = this;
		tv_sv = (TextView) findViewById(R.id.textView_sv);
		tv_sch = (TextView) findViewById(R.id.textView_sch);
		svet = (Button) findViewById(R.id.svet);
		svet.setOnClickListener(this);
		dez = (Button) findViewById(R.id.dez);
		dez.setOnClickListener(this);
		Button no = (Button) findViewById(R.id.no);
		no.setOnClickListener(this);
		Reklama.vunglePub.init(this, "com.alsatro.rod");
		vunglePub.setEventListeners(vungleListener);
		AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
		// The music setting also decides whether the ad plays with sound.
		gp.fm = PrefConn.readBoolean(this, "seting_fm", true);
		globalAdConfig.setSoundEnabled(gp.fm);
		globalAdConfig.setOrientation(Orientation.autoRotate);
		Typeface CF2 = Typeface.createFromAsset(getAssets(),
				"fonts/CaviarDreams.ttf");
		((TextView) findViewById(R.id.textView1)).setTypeface(CF2);
		((TextView) findViewById(R.id.textView2)).setTypeface(CF2);
		((TextView) findViewById(R.id.textView_sv)).setTypeface(CF2);
		((TextView) findViewById(R.id.textView_sch)).setTypeface(CF2);
		pr = (ProgressBar) findViewById(R.id.progressBar1);
		tv = (TextView) findViewById(R.id.textView2);
		pr.setVisibility(View.INVISIBLE);
		setFinishOnTouchOutside(false);
		Calendar c = Calendar.getInstance();
		// Example: day 3 at 10:05 gives 3*1440 + 10*60 + 5 = 4925.
		day_now = c.get(Calendar.DAY_OF_YEAR) * 24 * 60
				+ c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// The opening time is stored even if no bonus is earned; plus_bonus writes the same value
		// again later.
		PrefConn.writeInteger(cnt, "day_p_bonus_sv", day_now);
		Log.e("amid", "start reklama");
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private final EventListener vungleListener = new EventListener() {
		@Override
		public void onAdEnd(boolean wasSuccessfulView) {
		}

		@Override
		public void onAdStart() {
		}

		@Override
		public void onAdUnavailable(String reason) {
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {
			// A completed view gives 2 svet or 1 dez. With tip_b still 0 a completed view pays
			// nothing. An unfinished view only refreshes day_p_bonus_sv through case 0.
			if (isCompletedView) {
				if (tip_b == 1)
					plus_bonus(tip_b, 2);
				if (tip_b == 2)
					plus_bonus(tip_b, 1);
			} else {
				plus_bonus(0, 0);
			}
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen's listener from the shared VunglePub instance so that ad events no
		// longer reach it.
		vunglePub.clearEventListeners();
		// Closed before an ad was ready: no later payout or finish on this screen.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Vungle is told about pause and resume so the ad player follows this screen's lifecycle.
		vunglePub.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Reklama.vunglePub.onResume();
	}

	@Override
	public void onClick(View v) {
		// The connection check only gates svet and dez. The second switch below runs whatever the
		// result, so "no" always records case 0 and closes the screen.
		if (test_inet()) {
			switch (v.getId()) {
			case R.id.svet:
				// set_load(true) disables both buttons, so a second tap cannot start another timer
				// or change tip_b.
				set_load(true);
				tip_b = 1;
				tm();
				break;
			case R.id.dez:
				set_load(true);
				tip_b = 2;
				tm();
				break;
			}
		} else {
			AlertDialog.Builder builder_pi = new AlertDialog.Builder(this);
			builder_pi
					.setTitle(getString(R.string.error))
					.setMessage(getString(R.string.inet_problem))
					.setIcon(R.drawable.error)
					.setCancelable(false)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert_pi = builder_pi.create();
			alert_pi.show();
		}
		switch (v.getId()) {
		case R.id.no:
			plus_bonus(0, 0);
			this.finish();
			break;
		}
	}

	/**
	 * Only tip_bonus 1 and 2 change a counter, adding kolvo to svet_kol or schit_kol. Cases 1, 2
	 * and 3 clear rek, store the day of the month in day_p_rek and end the loading state. Case 0
	 * only refreshes day_p_bonus_sv, and any other value writes nothing.
	 */
	public void plus_bonus(int tip_bonus, int kolvo) {
		int kolvo_seichas;
		// This is the day of the month (1–31), unlike day_now, which counts minutes from the start
		// of the year.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		switch (tip_bonus) {
		case 1: // svet
			kolvo_seichas = PrefConn.readInteger(cnt, "svet_kol", 0);
			PrefConn.writeInteger(cnt, "svet_kol", kolvo_seichas + kolvo);
			PrefConn.writeInteger(cnt, "day_p_bonus_sv", day_now);
			PrefConn.writeInteger(cnt, "rek", 0);
			PrefConn.writeInteger(cnt, "day_p_rek", day);
			set_load(false);
			break;
		case 2: // dez
			kolvo_seichas = PrefConn.readInteger(cnt, "schit_kol", 0);
			PrefConn.writeInteger(cnt, "schit_kol", kolvo_seichas + kolvo);
			PrefConn.writeInteger(cnt, "day_p_bonus_sv", day_now);
			PrefConn.writeInteger(cnt, "rek", 0);
			PrefConn.writeInteger(cnt, "day_p_rek", day);
			set_load(false);
			break;
		case 3:
			PrefConn.writeInteger(cnt, "rek", 0);
			PrefConn.writeInteger(cnt, "day_p_rek", day);
			set_load(false);
			break;
		case 0: // net bonusa
			PrefConn.writeInteger(cnt, "day_p_bonus_sv", day_now);
			break;
		}
	}

	public static void set_load(boolean rab) {
		if (rab) {
			pr.setVisibility(View.VISIBLE);
			tv.setText(cnt.getString(R.string.text_get_bonus_load));
			svet.setEnabled(false);
			dez.setEnabled(false);
		} else {
			// The buttons are not enabled again, so each opening of the screen grants at most one
			// bonus.
			tv.setText(cnt.getString(R.string.text_get_bonus_pol));
			pr.setVisibility(View.INVISIBLE);
		}
	}

	// Checks every 100 ms for a playable ad; after 600 checks grants the bonus anyway
	public void tm() {
		// The delay is 0 and the period is 100 ms, so the fallback fires on tick 601, about 60 s
		// after the tap. run() hops to the UI thread because the Timer thread must not touch views
		// or start the ad.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			int ticks = 0;
			boolean konec = false; // ticks posted before cancel still reach the UI thread

			@Override
			public void run() {
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (konec)
							return;
						ticks++;
						if (vunglePub.isAdPlayable()) {
							// Cancelling stops further ticks and konec drops those already posted,
							// so neither the ad nor the fallback payout runs twice.
							vunglePub.playAd();
							konec = true;
							timer.cancel();
						}
						if (ticks > 600) {
							if (tip_b == 1)
								plus_bonus(tip_b, 2);
							if (tip_b == 2)
								plus_bonus(tip_b, 1);
							set_load(false);
							Reklama.this.finish();
							konec = true;
							timer.cancel();
						}
					}
				});
			}
		}, 0, 100);
	}

	/**
	 * Returns true at the first connected network among Wi-Fi, mobile and the active network;
	 * false if every lookup is null or disconnected. It needs cnt, which onCreate sets.
	 */
	static boolean test_inet() {
		ConnectivityManager cm = (ConnectivityManager) cnt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != netInfo) {
			if (netInfo.isConnected()) {
				return true;
			}
		}
		netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null != netInfo) {
			if (netInfo.isConnected()) {
				return true;
			}
		}
		netInfo = cm.getActiveNetworkInfo();
		if (null != netInfo) {
			if (netInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
