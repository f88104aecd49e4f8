/*
 * Level-select screen for 70 levels in two variants. The chosen variant is stored as the boolean
 * "slozh", which picks the asset-name list that fills gp.name_ur and the preference key
 * ("tek_ur_l" or "tek_ur_p") that holds the current level. loadnameur restores both on every
 * onStart. The arrow buttons step tek_ur within 1 to 70 and show each level's stored attempts and
 * passed state, and play reads the level's asset into gp.karta_ur before opening Main. Several
 * fields are static and are shared with the static methods load_soob and plus_tek_ur.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Play_new extends Activity implements View.OnClickListener {
	RadioButton r1, r2;
	Button play, urlev, urpr;
	TextView tvsl, infour, infour2;
	static TextView tvnameur ;
	Typeface CF2;
	static Context cnt;
	static Boolean sl_b;
	static ProgressDialog dialog;
	/**
	 * tek_ur is an index into gp.name_ur, which holds 71 names (indices 0 to 70). The arrow
	 * buttons keep it between 1 and 70. proiden and popitki hold the values read for the level on
	 * screen.
	 */
	static int tek_ur=1, proiden, popitki;
	int max_tek_ur = 70;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    // fullscreen, no title

	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // requestWindowFeature must be called before setContentView, so the title is removed here,
	    // ahead of the layout.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_play_new);
		cnt=this;
		CF2	 = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		
		r1 = (RadioButton) findViewById(R.id.radio1);
		r1.setOnClickListener(this);
		r2 = (RadioButton) findViewById(R.id.radio2);
		r2.setOnClickListener(this);
		
		play = (Button) findViewById(R.id.play);
		play.setOnClickListener(this);
		
		urlev = (Button) findViewById(R.id.urlev);
		urlev.setOnClickListener(this);
		
		urpr = (Button) findViewById(R.id.urpr);
		urpr.setOnClickListener(this);
		
		tvsl = (TextView)findViewById(R.id.sl);

		
		infour = (TextView)findViewById(R.id.infour);

		
		infour2 = (TextView)findViewById(R.id.infour2);
		
		tvnameur = (TextView)findViewById(R.id.nameur);
		
		((TextView) findViewById(R.id.sl)).setTypeface(CF2);
		((TextView) findViewById(R.id.nameur)).setTypeface(CF2);
		((TextView) findViewById(R.id.infour)).setTypeface(CF2);
		((TextView) findViewById(R.id.infour2)).setTypeface(CF2);
		
		}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on each return to this screen, so a level stored while away, for example by
		// plus_tek_ur, is read back and shown.
		loadnameur();
		load_soob(this);
	}
	// click на кнопки
	@Override
	public void onClick(View v) {
		// These checks run on every click, including play and the arrows. Each time, the radio
		// state is written back to "slozh" and loadnameur reloads tek_ur from preferences, so the
		// arrows step from the stored level.
		if (r1.isChecked()) {
			tvsl.setText(getString(R.string.slo1));
			sl_b = true;
			PrefConn.writeBoolean(cnt, "slozh", sl_b);
			load_ur_name1();
			loadnameur();
		}
		if (r2.isChecked()) {
			sl_b = false;
			PrefConn.writeBoolean(cnt, "slozh", sl_b);
			tvsl.setText(getString(R.string.slo2));
			load_ur_name2();
			loadnameur();
		}
		switch (v.getId()) {
		case R.id.play:
			
				start_ur(Play_new.this, tek_ur);

			break;

		case R.id.urlev:
			// Clamped at 1: a press on level 1 leaves it at 1 and re-shows and re-saves that
			// level.
			tek_ur--;
			if(tek_ur<1) tek_ur=1;
				proiden = PrefConn.readInteger(this, gp.name_ur
							.get(tek_ur).toString() + "proiden2", 0);
					popitki = PrefConn.readInteger(this, gp.name_ur
							.get(tek_ur).toString() + "popitki2", 0);
					
					tvnameur.setText(Integer.toString(tek_ur)+"/70");
					infour.setText(getString(R.string.popitok)+" "+Integer.toString(popitki));
					if (proiden == 2) {
						infour2.setText(getString(R.string.proiden));
						infour2.setTextColor(Color.parseColor("#ffffff"));
					} else {
						infour2.setText(getString(R.string.neproiden));
						infour2.setTextColor(Color.parseColor("#ff0000"));
					}
					// Saved under the key of the selected variant, so each variant keeps its own
					// level.
					if (sl_b) {
						PrefConn.writeInteger(cnt, "tek_ur_l", tek_ur);
					} else {
						PrefConn.writeInteger(cnt, "tek_ur_p", tek_ur);
					}

			break;
			
		case R.id.urpr:
			tek_ur++;
		
			// Clamped at max_tek_ur. The "/70" shown on screen is a literal and does not follow
			// this field.
			if(tek_ur>max_tek_ur) tek_ur= max_tek_ur;
				proiden = PrefConn.readInteger(this, gp.name_ur
							.get(tek_ur).toString() + "proiden2", 0);
					popitki = PrefConn.readInteger(this, gp.name_ur
							.get(tek_ur).toString() + "popitki2", 0);
					
					// A level is entered only when its stored "proiden2" value is above zero;
					// otherwise the step is undone. Example: at level 5 with level 6 still at 0,
					// tek_ur goes to 6 and back to 5, and 5 is saved again. A value of 2 shows the
					// passed text in white, and any other value shows the not-passed text in red.
					if(proiden>0) {
						tvnameur.setText(Integer.toString(tek_ur)+"/70");
						infour.setText(getString(R.string.popitok)+" "+Integer.toString(popitki));
						if (proiden == 2) {
							infour2.setText(getString(R.string.proiden));
							infour2.setTextColor(Color.parseColor("#ffffff"));
						} else {
							infour2.setText(getString(R.string.neproiden));
							infour2.setTextColor(Color.parseColor("#ff0000"));
						}
					}else{
						tek_ur--;
					}
					if (sl_b) {
						PrefConn.writeInteger(cnt, "tek_ur_l", tek_ur);
					} else {
						PrefConn.writeInteger(cnt, "tek_ur_p", tek_ur);
					}

			break;
		}
	}
	/**
	 * Fills gp.name_ur with 71 names: fifteen starting with 1 (0 to 14), then fourteen each for 2
	 * to 5. From the tenth name on, each carries an "n" before the extension. Used when sl_b is
	 * true.
	 */
	public void load_ur_name1() {
		gp.name_ur.clear();
		gp.name_ur.add("1line0.rod");
		gp.name_ur.add("1line1.rod");
		gp.name_ur.add("1line2.rod");
		gp.name_ur.add("1line3.rod");
		gp.name_ur.add("1line4.rod");
		gp.name_ur.add("1line5.rod");
		gp.name_ur.add("1line6.rod");
		gp.name_ur.add("1line7.rod");
		gp.name_ur.add("1line8.rod");
		gp.name_ur.add("1line9n.rod");
		gp.name_ur.add("1line10n.rod");
		gp.name_ur.add("1line11n.rod");
		gp.name_ur.add("1line12n.rod");
		gp.name_ur.add("1line13n.rod");
		gp.name_ur.add("1line14n.rod");
		gp.name_ur.add("2line1n.rod");
		gp.name_ur.add("2line2n.rod");
		gp.name_ur.add("2line3n.rod");
		gp.name_ur.add("2line4n.rod");
		gp.name_ur.add("2line5n.rod");
		gp.name_ur.add("2line6n.rod");
		gp.name_ur.add("2line7n.rod");
		gp.name_ur.add("2line8n.rod");
		gp.name_ur.add("2line9n.rod");
		gp.name_ur.add("2line10n.rod");
		gp.name_ur.add("2line11n.rod");
		gp.name_ur.add("2line12n.rod");
		gp.name_ur.add("2line13n.rod");
		gp.name_ur.add("2line14n.rod");
		gp.name_ur.add("3line1n.rod");
		gp.name_ur.add("3line2n.rod");
		gp.name_ur.add("3line3n.rod");
		gp.name_ur.add("3line4n.rod");
		gp.name_ur.add("3line5n.rod");
		gp.name_ur.add("3line6n.rod");
		gp.name_ur.add("3line7n.rod");
		gp.name_ur.add("3line8n.rod");
		gp.name_ur.add("3line9n.rod");
		gp.name_ur.add("3line10n.rod");
		gp.name_ur.add("3line11n.rod");
		gp.name_ur.add("3line12n.rod");
		gp.name_ur.add("3line13n.rod");
		gp.name_ur.add("3line14n.rod");
		gp.name_ur.add("4line1n.rod");
		gp.name_ur.add("4line2n.rod");
		gp.name_ur.add("4line3n.rod");
		gp.name_ur.add("4line4n.rod");
		gp.name_ur.add("4line5n.rod");
		gp.name_ur.add("4line6n.rod");
		gp.name_ur.add("4line7n.rod");
		gp.name_ur.add("4line8n.rod");
		gp.name_ur.add("4line9n.rod");
		gp.name_ur.add("4line10n.rod");
		gp.name_ur.add("4line11n.rod");
		gp.name_ur.add("4line12n.rod");
		gp.name_ur.add("4line13n.rod");
		gp.name_ur.add("4line14n.rod");
		gp.name_ur.add("5line1n.rod");
		gp.name_ur.add("5line2n.rod");
		gp.name_ur.add("5line3n.rod");
		gp.name_ur.add("5line4n.rod");
		gp.name_ur.add("5line5n.rod");
		gp.name_ur.add("5line6n.rod");
		gp.name_ur.add("5line7n.rod");
		gp.name_ur.add("5line8n.rod");
		gp.name_ur.add("5line9n.rod");
		gp.name_ur.add("5line10n.rod");
		gp.name_ur.add("5line11n.rod");
		gp.name_ur.add("5line12n.rod");
		gp.name_ur.add("5line13n.rod");
		gp.name_ur.add("5line14n.rod");
	}
	/**
	 * Same 71-name layout as load_ur_name1, without the "n" names. Used when sl_b is false.
	 */
	public void load_ur_name2() {
		gp.name_ur.clear();
		gp.name_ur.add("1line0.rod");
		gp.name_ur.add("1line1.rod");
		gp.name_ur.add("1line2.rod");
		gp.name_ur.add("1line3.rod");
		gp.name_ur.add("1line4.rod");
		gp.name_ur.add("1line5.rod");
		gp.name_ur.add("1line6.rod");
		gp.name_ur.add("1line7.rod");
		gp.name_ur.add("1line8.rod");
		gp.name_ur.add("1line9.rod");
		gp.name_ur.add("1line10.rod");
		gp.name_ur.add("1line11.rod");
		gp.name_ur.add("1line12.rod");
		gp.name_ur.add("1line13.rod");
		gp.name_ur.add("1line14.rod");
		gp.name_ur.add("2line1.rod");
		gp.name_ur.add("2line2.rod");
		gp.name_ur.add("2line3.rod");
		gp.name_ur.add("2line4.rod");
		gp.name_ur.add("2line5.rod");
		gp.name_ur.add("2line6.rod");
		gp.name_ur.add("2line7.rod");
		gp.name_ur.add("2line8.rod");
		gp.name_ur.add("2line9.rod");
		gp.name_ur.add("2line10.rod");
		gp.name_ur.add("2line11.rod");
		gp.name_ur.add("2line12.rod");
		gp.name_ur.add("2line13.rod");
		gp.name_ur.add("2line14.rod");
		gp.name_ur.add("3line1.rod");
		gp.name_ur.add("3line2.rod");
		gp.name_ur.add("3line3.rod");
		gp.name_ur.add("3line4.rod");
		gp.name_ur.add("3line5.rod");
		gp.name_ur.add("3line6.rod");
		gp.name_ur.add("3line7.rod");
		gp.name_ur.add("3line8.rod");
		gp.name_ur.add("3line9.rod");
		gp.name_ur.add("3line10.rod");
		gp.name_ur.add("3line11.rod");
		gp.name_ur.add("3line12.rod");
		gp.name_ur.add("3line13.rod");
		gp.name_ur.add("3line14.rod");
		gp.name_ur.add("4line1.rod");
		gp.name_ur.add("4line2.rod");
		gp.name_ur.add("4line3.rod");
		gp.name_ur.add("4line4.rod");
		gp.name_ur.add("4line5.rod");
		gp.name_ur.add("4line6.rod");
		gp.name_ur.add("4line7.rod");
		gp.name_ur.add("4line8.rod");
		gp.name_ur.add("4line9.rod");
		gp.name_ur.add("4line10.rod");
		gp.name_ur.add("4line11.rod");
		gp.name_ur.add("4line12.rod");
		gp.name_ur.add("4line13.rod");
		gp.name_ur.add("4line14.rod");
		gp.name_ur.add("5line1.rod");
		gp.name_ur.add("5line2.rod");
		gp.name_ur.add("5line3.rod");
		gp.name_ur.add("5line4.rod");
		gp.name_ur.add("5line5.rod");
		gp.name_ur.add("5line6.rod");
		gp.name_ur.add("5line7.rod");
		gp.name_ur.add("5line8.rod");
		gp.name_ur.add("5line9.rod");
		gp.name_ur.add("5line10.rod");
		gp.name_ur.add("5line11.rod");
		gp.name_ur.add("5line12.rod");
		gp.name_ur.add("5line13.rod");
		gp.name_ur.add("5line14.rod");
	}
	
	/**
	 * Shows a non-cancelable progress dialog, loads the level's asset into gp.karta_ur, then opens
	 * Main with the file name, "custom" 2 and "line" 1. The dialog is kept in the static field and
	 * is not dismissed in this method.
	 */
	public void start_ur(Context cnt, int ur) {
		dialog = ProgressDialog.show(cnt, null, null, true,
				false);
		dialog.setContentView(R.layout.progrs2);
		
			readf_D(gp.name_ur.get(ur).toString());


			Intent intent1 = new Intent(cnt, Main.class);
			intent1.putExtra("fname", gp.name_ur.get(ur).toString());
			intent1.putExtra("custom", 2);
			intent1.putExtra("line", 1);
			startActivity(intent1);
	}
	public void readf_D(String FILENAME_ASSETS) {
		byte[] buffer = null;
		InputStream is;
		try {
			is = getAssets().open(FILENAME_ASSETS);
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String sfile1_text = new String(buffer);
		// gp.karta_ur is cleared first, so it holds only this asset's pieces. split drops trailing
		// empty pieces: "a:b:" gives two entries and "a:b:c" gives three.
		String[] mfile1 = sfile1_text.split(":");
		gp.karta_ur.clear();
		for (int ne = 0; ne < mfile1.length; ne++) {
			gp.karta_ur.add(mfile1[ne]);
		}
		
	}
	
	public static void load_soob(Context cnt) {	
		// day holds the minute of the hour (0 to 59). The service starts when this differs from
		// the stored "day_p_soob" by more than 3. Stored 8 at minute 10 gives 2, so no start. The
		// default -10 gives at least 10, so with nothing stored it always starts. The difference
		// does not wrap, so 58 against 1 counts as 57.
		int day = Calendar.getInstance().get(Calendar.MINUTE);	
		int day_p = PrefConn.readInteger(cnt, "day_p_soob", -10);	
		if (Math.abs(day-day_p)>3) {
			cnt.startService(new Intent(cnt, Servis_soob.class)
			.putExtra("deisvie", 1));
			}	
	}
	public void loadnameur(){
		// Defaults to true here, so with nothing stored the first variant and its radio are
		// chosen.
		sl_b = PrefConn.readBoolean(this, "slozh", true);
		if (sl_b) {
			load_ur_name1();
			// setChecked does not call the click listener, so restoring the radio here does not
			// rewrite "slozh".
			r1.setChecked(true);
		} else {
			load_ur_name2();
			r2.setChecked(true);
		}
		if (sl_b) {
			tek_ur = PrefConn.readInteger(cnt, "tek_ur_l", 1);
		} else {
			tek_ur = PrefConn.readInteger(cnt, "tek_ur_p", 1);
		}
		// Per-level counts are keyed by asset name plus a suffix and default to 0. The first nine
		// names, "1line0" to "1line8", are in both lists, so those levels share their counts
		// across variants.
		popitki = PrefConn.readInteger(cnt, gp.name_ur.get(tek_ur)
				.toString() + "popitki2", 0);
		proiden = PrefConn.readInteger(cnt, gp.name_ur.get(tek_ur)
				.toString() + "proiden2", 0);
		
		tvnameur.setText(Integer.toString(tek_ur)+"/70");
		infour.setText(getString(R.string.popitok)+" "+Integer.toString(popitki));
		if (proiden == 2) {
			infour2.setText(getString(R.string.proiden));
			infour2.setTextColor(Color.parseColor("#ffffff"));
		} else {
			infour2.setText(getString(R.string.neproiden));
			infour2.setTextColor(Color.parseColor("#ff0000"));
		}
		
		
	}
	/**
	 * Static, so it runs without an instance and uses cnt from the last onCreate. It reads "slozh"
	 * with a default of false and adds one to the stored level of that set, up to the last (70).
	 */
	public static void plus_tek_ur() {
		sl_b = PrefConn.readBoolean(cnt, "slozh", false);
		
		if (sl_b) {
			tek_ur = PrefConn.readInteger(cnt, "tek_ur_l", 1);
		} else {
			tek_ur = PrefConn.readInteger(cnt, "tek_ur_p", 1);}
		// Stops at 70: a stored 69 becomes 70, and 70 stays 70.
		if (tek_ur < 70) tek_ur++;
		if (sl_b) {
			PrefConn.writeInteger(cnt, "tek_ur_l", tek_ur);
		} else {
			PrefConn.writeInteger(cnt, "tek_ur_p", tek_ur);
		}
	}
	
	
	
}
