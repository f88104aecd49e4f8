/*
 * Loads a level from the token list in gp.karta_ur, draws it on a GameThread at no more than about
 * 25 frames a second, tests the ball against level pieces and enemies, and handles taps for the
 * two power-up buttons, shots and the end-of-round buttons. Each frame, the GameThread locks the
 * canvas and, under the holder's lock, calls onDraw and then testCollision while the round is
 * live; the retry path of onTouchEvent takes the same lock before it rebuilds the lists. State is
 * shared through static fields of gp (counters, flags, cell sizes zzzsh/zzzvs) and this class's
 * statics shotX, shotY, estk and running. A second thread runs run() to exchange versus data
 * through Batl while gp.custom is 3. A win updates stored progress through PrefConn and may post
 * attempt counts on an AsyncTask.
 */
package com.alsatro.rod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Two threads drive this view: the drawing GameThread and the thread running this class's own
 * run(); the surface callback starts and stops the first.
 */
@SuppressLint({ "WrongCall", "DrawAllocation" })
public class GameView extends SurfaceView implements Runnable {
	// Set by every GameThread constructor to Batl.cnt in versus mode or Main.cnt otherwise; used
	// for strings, preferences and assets.
	static Context cnt;
	// Becomes true once gp.svet has counted 60 frames since its last reset. While true, pieces not
	// yet hit are hidden, and taps on the field fire shots only in this state.
	static Boolean estk = false;
	Bitmap mozg;
	static Typeface CF = null;
	public static float angle;
	public int vzX;
	public int vzY;
	// Centre of the fading tap circle; set by a level's g token, by a shield hit and by taps.
	public static int shotX = 0;
	public static int shotY = 0;
	// Taken from gp.popitki when the view is built and replaced with the stored count on retry;
	// outside versus mode the value plus one is shown.
	int popitki = gp.popitki;
	// sh_kl is the radius of the shrinking tap circle and ef_svet the radius of the growing lamp
	// flash; a value of 1 means idle.
	int sh_kl = 1, ef_svet = 1, ef_schit = 1;
	private SurfaceHolder holder;
	private Bitmap bmp, players;
	public int time_slip = 500;
	private Bitmap balls;

	// Stored progress for a level: the code treats values below 2 as not yet passed and writes 2
	// on a win.
	int proiden;
	static int test;
	Random rnd = new Random();
	boolean udar = false;
	private static SoundPool sounds;
	private static int sDead, sClic, sBonus,
			sFinish, sActivLampa, sActivZhit, sZhitSrab,
			sAlarm;
	Bitmap fon;
	long timePrev = 0, timeNow, timeDelta;
	// Frame pacing keeps at least 40 ms between lockCanvas calls by comparing against this time.
	long timePrevFrame = 0;
	long timePrevf = 0, timeNowf, timeDeltaf;
	// fpst counts frames within the current second; every second its value is copied into fps,
	// which is shown when gp.razrab is set.
	long timePrevFramef = 0;

	private int fps = 0;
	int fpst = 0;
	// ball, vrag, r_knopki and meloch are read and rebuilt only under the holder's lock, except
	// during construction, before the surface exists.
	private List<Bullet> ball = new ArrayList<Bullet>();
	private List<vrags> vrag = new ArrayList<vrags>();
	private List<Knopki> r_knopki = new ArrayList<Knopki>();
	private List<melochi> meloch = new ArrayList<melochi>();
	// Runs this object's run(); the constructor starts it at once.
	private Thread thred = new Thread(this);
	// When set, onDraw draws the palec image under the lamp or shield button; a tap on that button
	// clears the flag.
	private boolean palec_lampa = false, palec_schit = false;
	// Static, so a new GameThread and every older one share this loop flag; versus exit taps also
	// clear it.
	static boolean running = false;
	private GameThread mThread;
	Bitmap knopka_lampa, knopka_schit, butt_o, palec;
	Context mContext;

	// The order of steps matters: the GameThread constructor resets gp.popitki_ya and sets cnt,
	// the sounds and the font before uroven builds the level. The level is built here before any
	// surface exists, so nothing else touches the lists yet.
	public GameView(Context context) {
		super(context);
		mThread = new GameThread(this);
		thred.start();
		this.getHolder().addCallback(new SurfaceHolder.Callback() {

			public void surfaceDestroyed(SurfaceHolder holder) {

				// тормозим GameThread
				mThread.setRunning(false);
				// Stops the draw loop and waits for the thread to end, retrying if interrupted, so
				// no frame is drawn after the surface goes away.
				boolean retry = true;
				while (retry) {
					try {
						mThread.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}

			}

			public void surfaceCreated(SurfaceHolder holder) {

				// теперь можно запускать GameThread
				// A thread that has run cannot start again, so a surface made anew after the screen
				// was left gets a new one; its setup would set the attempts back to 1.
				if (mThread.getState() == Thread.State.TERMINATED) {
					int p = gp.popitki_ya;
					mThread = new GameThread(GameView.this);
					gp.popitki_ya = p;
				}
				mThread.setRunning(true);
				mThread.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});
		// Each button image holds two halves side by side; onDraw shows the right half while the
		// counter is above zero and the left half at zero.
		knopka_lampa = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka_lampa_kol);
		knopka_schit = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka_schit_kol);
		butt_o = BitmapFactory.decodeResource(getResources(), R.drawable.butt_o);
		// palec is loaded only for these two level files, and palec_lampa/palec_schit are set only
		// on the same files, so onDraw never draws a palec that was not loaded.
		if(gp.fName.equals("1line4.rod")|gp.fName.equals("1line6.rod")) palec = BitmapFactory.decodeResource(getResources(), R.drawable.clic);
		r_knopki.clear();
		ball.clear();
		vrag.clear();
		meloch.clear();
		palec_lampa = false;	
		palec_schit = false;
		uroven(1);
		
		// Closes the dialog of whichever screen started the game, chosen by gp.custom; in versus
		// mode the dialog may be absent.
		switch (gp.custom) {
		case 0:
			Con1.dialog.dismiss();
			break;

		case 1:
			P_dl.dialog.dismiss();
			break;
		case 2:
			Play_new.dialog.dismiss();
			break;
		case 3:
			if(Batl.dialog != null) Batl.dialog.dismiss();
			break;
		}
		// onDraw counts elapsed seconds from this moment until gp.ya_win is set.
		gp.tm_ya_n = System.currentTimeMillis(); 
		
	}

	// Adds the five menu buttons, then reads gp.karta_ur as a one-letter command followed by its
	// integer arguments, advancing i past them. Example: tokens f,2,v,3,4 pick fon_2 with
	// gp.liniya 2, then add an enemy of type 1 at pixel (3*zzzsh, 4*zzzvs). A command at the end
	// of the list without its arguments, or a non-numeric argument, throws.
	public void uroven(int ur) {
		r_knopki.add(createKnopki(1));
		r_knopki.add(createKnopki(2));
		r_knopki.add(createKnopki(3));
		r_knopki.add(createKnopki(4));
		r_knopki.add(createKnopki(5));

		for (int i = 0; i < gp.karta_ur.size(); i++) {

			String komt = gp.karta_ur.get(i);
			komt.trim();
			int t1, t2;
			// Tokens of three or more characters are cut to their first letter; any token that
			// matches no command is skipped.
			if (komt.length() > 2)
				komt = komt.substring(0, 1);
			// Background and gp.liniya must be set before any k token, since create_m chooses the
			// block image from gp.liniya.
			if (komt.equals("f")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));

				if (t1 == 0) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_1);
					gp.liniya = 0;
				}
				if (t1 == 1) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_1);
					gp.liniya = 1;
				}
				if (t1 == 2) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_2);
					gp.liniya = 2;
				}
				if (t1 == 3) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_3);
					gp.liniya = 3;
				}
				if (t1 == 4) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_4);
					gp.liniya = 4;
				}
				if (t1 == 5) {
					fon = BitmapFactory.decodeResource(getResources(),
							R.drawable.fon_5);
					gp.liniya = 5;
				}
				i++;
			}
			// Level pieces get raw grid indices as their position, while enemies below get them
			// multiplied by the cell size.
			if (komt.equals("l")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				meloch.add(create_m(t1, t2, 2));
				i += 2;
			}
			if (komt.equals("s")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				meloch.add(create_m(t1, t2, 3));
				i += 2;
			}
			if (komt.equals("e")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				meloch.add(create_m(t1, t2, 1));
				i += 2;
			}
			if (komt.equals("k")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				meloch.add(create_m(t1, t2, 0));
				i += 2;
			}
			if (komt.equals("v")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				vrag.add(createvrag(1, gp.zzzsh * t1,
						gp.zzzvs * t2));
				i += 2;
			}
			if (komt.equals("a")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				vrag.add(createvrag(2, gp.zzzsh * t1,
						gp.zzzvs * t2));
				i += 2;
			}
			if (komt.equals("p")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				vrag.add(createvrag(3, gp.zzzsh * t1,
						gp.zzzvs * t2));
				i += 2;
			}
			// The ball starts at the centre of its cell; example with zzzsh 40 and t1 2: x = 80 +
			// 20 = 100, and the tap circle is centred there too.
			if (komt.equals("g")) {

				t1 = Integer.parseInt(gp.karta_ur.get(i + 1));
				t2 = Integer.parseInt(gp.karta_ur.get(i + 2));
				shotX = gp.zzzsh * t1 + gp.zzzsh/2;
				shotY = gp.zzzvs * t2 + gp.zzzvs/2;
				ball.add(createSprite(R.drawable.boss2, gp.zzzsh * t1 + gp.zzzsh/2, gp.zzzvs * t2 + gp.zzzvs/2));
				i += 2;
			}
		}

	}

	// Called by GameThread with its locked canvas, not by the view system. Besides drawing, it
	// advances the timer, reveals pieces, counts gp.svet and animates both circles.
	@Override
	protected void onDraw(Canvas canvas) {
		if(!gp.ya_win) gp.tm_ya = (int)((System.currentTimeMillis() - gp.tm_ya_n)/1000);
		// At most two hidden pieces are revealed per frame; each reveal sets gp.svet to 0,
		// restarting the 60-frame window in which all pieces show.
		int it = 2;
		Paint paint = new Paint();
		/***Фон***/
		Rect srct2 = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(fon, null, srct2, null);

		/*** Кирпичики ***/
		for (int i = meloch.size() - 1; i >= 0; i--) {
			// Walks backwards so remove(i) does not skip the next piece; deleted pieces and pieces
			// beyond the left, right or top edge are dropped.
			if ((meloch.get(i).dell | meloch.get(i).x > gp.xmax
					| meloch.get(i).y < 0 | meloch.get(i).x < 0))
				{ meloch.remove(i); continue; }
			if (meloch.get(i).ris) {
				if (!estk | meloch.get(i).dell2)
					meloch.get(i).onDraw(canvas);
			} else {
				if (it > 0) {
					meloch.get(i).ris = true;
					it--;
					gp.svet = 0;
				}
			}
		}
		// gp.svet counts frames since the last reset (reveal, lamp, shield hit, retry, end menu);
		// at 60, estk turns true.
		if (gp.svet < 60) {
			estk = false;
			gp.svet++;
		} else
			estk = true;

		/*** Враги ***/
		for (int i = vrag.size() - 1; i >= 0; i--) {
			vrag.get(i).onDraw(canvas);
		}

		boolean versus = gp.custom == 3;
		// The opponent bar is three cells tall, starting at row gp.butt_y_vr, and is drawn only
		// while the opponent is still playing.
		if (versus & (!gp.vr_not_game & !gp.vr_win))
			if (gp.butt_y_vr > 0) {
				Rect srct3 = new Rect(0, gp.butt_y_vr * gp.zzzvs,
						canvas.getWidth(), (gp.butt_y_vr + 3)
								* gp.zzzvs);
				canvas.drawBitmap(butt_o, null, srct3, null);
			}

		/*** Шарики ***/
		Iterator<Bullet> j = this.ball.iterator();
		while (j.hasNext()) {
			Bullet b = j.next();
			b.onDraw(canvas);
		}
		// The top bar is 1.5 cells tall: the lamp button spans 0 to 1.5 cells and the shield
		// button 1.5 to 3, the same zones onTouchEvent tests.
		float b = 1.5f;
		Rect srct3 = new Rect(0, 0, (int) (b * gp.zzzsh),
				(int) (b * gp.zzzvs));
		Rect dsc;
		if(gp.svet_kol > 0) dsc = new Rect(knopka_lampa.getWidth()/2,0,knopka_lampa.getWidth(),knopka_lampa.getHeight());
		else dsc = new Rect(0,0,knopka_lampa.getWidth()/2,knopka_lampa.getHeight());
		canvas.drawBitmap(knopka_lampa, dsc, srct3, null);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL);
		if (palec_lampa) {
			srct3 = new Rect(0, (int) (b * gp.zzzsh),
					(int) (b * gp.zzzsh), gp.zzzvs * 4);
			canvas.drawBitmap(palec, null, srct3, null);
		}
		paint.setTypeface(CF);

		paint.setAntiAlias(true);
		paint.setTextSize(gp.zzzsh);
		canvas.drawText(Integer.toString(gp.svet_kol), (int) (0.2 * gp.zzzsh),
				(int) (b * gp.zzzvs), paint);
		srct3 = new Rect((int) (b * gp.zzzsh), 0, 3 * gp.zzzsh,
				(int) (b * gp.zzzvs));
		Rect dsc1;
		if(gp.schit_kol > 0) dsc1 = new Rect(knopka_schit.getWidth()/2,0,knopka_schit.getWidth(),knopka_schit.getHeight());
		else dsc1 = new Rect(0,0,knopka_schit.getWidth()/2,knopka_schit.getHeight());
		canvas.drawBitmap(knopka_schit, dsc1, srct3, null);
		if (palec_schit) {
			srct3 = new Rect((int) (b * gp.zzzsh), (int) (b
					* gp.zzzsh), 3 * gp.zzzsh,
					gp.zzzvs * 4);
			canvas.drawBitmap(palec, null, srct3, null);
		}
		canvas.drawText(Integer.toString(gp.schit_kol), (int) (1.7 * gp.zzzsh),
				(int) (b * gp.zzzvs), paint);
		paint.setTextSize(gp.zzzvs / 2);
		// Versus mode shows gp.popitki_ya; other modes show the field popitki plus one.
		if (gp.custom == 3)
			canvas.drawText(
					cnt.getString(R.string.popitok) + " "
							+ Integer.toString(gp.popitki_ya),
					gp.zzzsh * 4, gp.zzzvs * 1, paint);
		else
			canvas.drawText(cnt.getString(R.string.popitok) + " "
					+ Integer.toString(this.popitki + 1), gp.zzzsh * 4,
					gp.zzzvs * 1, paint);
		canvas.drawText(cnt.getString(R.string.vrem) + " "
				+ Integer.toString(gp.tm_ya) + "s",
				gp.zzzsh * 4, (int) (b * gp.zzzvs),
				paint);
		if (gp.razrab)
			canvas.drawText(Integer.toString(fps), gp.zzzsh * 10,
					(int) (b * gp.zzzvs), paint);
		// Versus mode adds a right panel from 8 cells across with the opponent's state: win, out,
		// or attempts, plus the opponent's time.
		if (gp.custom == 3) {
			canvas.drawText(cnt.getString(R.string.you), gp.zzzsh * 4,
					(int) (0.5 * gp.zzzvs), paint);
			paint.setColor(Color.parseColor("#ff0000"));
			canvas.drawText(cnt.getString(R.string.vrag),
					(int) (8.5 * gp.zzzsh),
					(int) (0.5 * gp.zzzvs), paint);
			if (gp.vr_win)
				canvas.drawText(cnt.getString(R.string.win),
						(int) (8.5 * gp.zzzsh),
						gp.zzzvs * 1, paint);
			else if (gp.vr_not_game)
				canvas.drawText(cnt.getString(R.string.out),
						(int) (8.5 * gp.zzzsh),
						gp.zzzvs * 1, paint);
			else
				canvas.drawText(cnt.getString(R.string.popitok) + " "
						+ Integer.toString(gp.popitki_vr),
						(int) (8.5 * gp.zzzsh),
						gp.zzzvs * 1, paint);
			canvas.drawText(cnt.getString(R.string.vrem) + " "
					+ Integer.toString(gp.tm_vr) + "s",
					(int) (8.5 * gp.zzzsh),
					(int) (1.5 * gp.zzzvs), paint);
			Rect srct32 = new Rect(8 * gp.zzzsh, 0, canvas.getWidth(),
					2 * gp.zzzvs);
			canvas.drawBitmap(butt_o, null, srct32, null);
		}
		/*** Меню ***/
		if (gp.padaem) {
			gp.svet = 0;
			Iterator<Knopki> k = this.r_knopki.iterator();
			while (k.hasNext()) {
				Knopki b2 = k.next();
				if (b2.tipk == 1 | b2.tipk == 2)
					if (gp.pobeda)
						b2.onDraw(canvas);
				if (b2.tipk == 3 | b2.tipk == 4)
					if (!gp.pobeda)
						b2.onDraw(canvas);
				if (b2.tipk == 5)
					if (!gp.pobeda)
						b2.onDraw(canvas);

			}
		}

		// Shrinks by a quarter each frame until no longer above half a cell. Example with zzzsh
		// 40: starting at 80, it is drawn at 80, 60, 45, 33 and 24, then 18 stops it.
		if (sh_kl > gp.zzzsh * 0.5) {
			paint.setColor(Color.argb(55, 255, 255, 255));
			canvas.drawCircle(shotX, shotY, sh_kl, paint);
			sh_kl = (int) (sh_kl - sh_kl * 0.25);
		}
		// Grows before it is drawn: from 100 it goes to 225, 506, 1138, and it is reset to 1 once
		// past gp.ymax.
		if (ef_svet > 1) {
			ef_svet += (int) (ef_svet * 1.25);
			paint.setColor(Color.argb(55, 255, 255, 255));
			canvas.drawCircle(0, 0, ef_svet, paint);
			if (ef_svet > gp.ymax)
				ef_svet = 1;
		}
	}

	// Runs two passes while the round is live: the ball against level pieces, then the ball
	// against enemies. srs lets one shield charge cover every block touched in the same call.
	private void testCollision() {
		boolean srs = false;

		if (!gp.padaem) {
			Iterator<Bullet> b = this.ball.iterator();
			while (b.hasNext()) {
				Bullet ya = b.next();
				Iterator<melochi> i2 = this.meloch.iterator();
				while (i2.hasNext()) {
					melochi mel = i2.next();
					// Radii are half the smaller side; blocks (type 0) use 75% of theirs, so a
					// ball must overlap a block more before it counts.
					if (mel.tipvraga == 0)
						udar = proverkastolrnoveniya_2kruga(ya.x, ya.y,
								getradius(ya.width2, ya.height2), mel.x
										+ mel.width2 / 2, mel.y + mel.height2
										/ 2, (int) (getradius(mel.width2,
										mel.height2) * 0.75));
					else
						udar = proverkastolrnoveniya_2kruga(ya.x, ya.y,
								getradius(ya.width2, ya.height2), mel.x
										+ mel.width2 / 2, mel.y + mel.height2
										/ 2, getradius(mel.width2,
										mel.height2));
					// dell and dell2 keep each piece from triggering twice.
					if (udar & !mel.dell) {
						if (!mel.dell2) {
							// Reaching the exit wins; the ball is snapped to the exit's centre and
							// the round ends.
							if (mel.tipvraga == 1) {
								gp.pobeda = true;
								zvuk(4);
								gp.padaem = true;
								ya.x = mel.x + mel.width2 / 2;
								ya.y = mel.y + mel.height2 / 2;
								// Modes 1 and 2 post the stored attempt count only while the level
								// is still unpassed; the winning write of 2 comes later, so this
								// read sees the earlier value.
								if (gp.custom > 0 & gp.custom < 3) {
									proiden = PrefConn.readInteger(cnt,
											gp.fName + "proiden"
													+ Integer.toString(gp.custom),
													0);

									if (proiden < 2) {
										int popitki = PrefConn.readInteger(cnt,
												gp.fName + "popitki"
														+ Integer.toString(gp.custom), 0);

										new sendstat()
												.execute(
														"http://game-stats.example/rod/saveinf.php",
														gp.fName,
														Integer.toString(popitki),
														Integer.toString(gp.custom));
									}
								}
								// Versus always posts its own attempt count; gp.fin ends the first
								// loop of run() and starts the final-send loop.
								if (gp.custom == 3) {

									new sendstat()
											.execute(
													"http://game-stats.example/rod/saveinf.php",
													gp.fName,
													Integer.toString(gp.popitki_ya),
													Integer.toString(gp.custom));
									gp.fin = true;
								}
								gp.ya_win = true;
								// Mode 2 saves the counters on a first clear and unlocks the next
								// name in gp.name_ur by writing 1. Example: a level at index 3
								// unlocks index 4 unless index 4 is already passed; at index 8,
								// two more keys are also set.
								if (gp.custom == 2) {
									Play_new.plus_tek_ur();
									proiden = PrefConn.readInteger(cnt,
											gp.fName + "proiden" + Integer.toString(gp.custom),
											0);
									if (proiden < 2) {
										PrefConn.writeInteger(cnt, "svet_kol",
												gp.svet_kol);
										PrefConn.writeInteger(cnt,
												"schit_kol",
												gp.schit_kol);
									}
									int tm = gp.name_ur
											.indexOf(gp.fName);

									// Both bounds are checked: the level must be in the list and
									// must not be its last entry.
									if (tm + 1 < gp.name_ur.size())
										if (tm > -1) {

											proiden = PrefConn.readInteger(cnt,
													gp.name_ur.get(
															tm + 1).toString()
															+ "proiden"
															+ Integer.toString(gp.custom),
															0);
											
											if (proiden < 2) {
												PrefConn.writeInteger(
														cnt,
														gp.name_ur.get(
																tm + 1).toString()
																+ "proiden"
																+ Integer.toString(gp.custom),
																1);
												if(tm==8){
													PrefConn.writeInteger(cnt, "1line9n.rodproiden2", 1);
													PrefConn.writeInteger(cnt, "1line9.rodproiden2", 1);
												}
											}
										}
								}
								if (gp.custom == 3) {
									PrefConn.writeInteger(cnt, "svet_kol",
											gp.svet_kol);
									PrefConn.writeInteger(cnt, "schit_kol",
											gp.schit_kol);
								}
								// Modes below 3 mark the level as passed with 2 after all the
								// reads above, so those reads saw the value from before the win.
								if (gp.custom < 3)
									PrefConn.writeInteger(cnt,gp.fName+ "proiden"
													+ Integer.toString(gp.custom),
													2);
							}
							// Bonus pieces add one lamp (type 2) or one shield (type 3); dell2
							// keeps them from being collected again.
							if (mel.tipvraga == 2) {
								mel.dell2 = true;
								zvuk(3);
								vb(this.getContext());
								gp.svet_kol++;
								if(gp.fName.equals("1line4.rod")) palec_lampa = true; 
							}
							if (mel.tipvraga == 3) {
								mel.dell2 = true;
								zvuk(3);
								vb(this.getContext());	
								gp.schit_kol++;
								if(gp.fName.equals("1line6.rod")) palec_schit = true;
							}
							// A block hit either uses an armed shield, which also flashes a circle
							// at the ball and restarts the reveal window, or ends the round. After
							// the shield's vibration, gp.vb is cleared until a retry reloads the
							// setting.
							if (mel.tipvraga == 0) {
								if (gp.schit_kol_i > 0 | srs) {
									if (!srs) {
										gp.schit_kol_i--;
										srs = true;
									}
									mel.currentFrame = 0;
									mel.dell2 = true;
									shotX = ya.x;
									shotY = ya.y;
									gp.svet = 0;
									zvuk(7);
									vb(this.getContext());
									gp.vb = false;
								} else {
									gp.padaem = true;
									zvuk(1);
									vb(this.getContext());
								}
							}
						}
					}
				}

			}
			b = this.ball.iterator();
			while (b.hasNext()) {
				Bullet ya = b.next();
				Iterator<vrags> i2 = this.vrag.iterator();
				while (i2.hasNext()) {
					vrags mel = i2.next();
					udar = proverkastolrnoveniya_2kruga(ya.x, ya.y,
							getradius(ya.width2, ya.height2),
							mel.x + mel.width2 / 2, mel.y + mel.height2 / 2,
							(int) (getradius(mel.width2, mel.height2) * 0.75));

					// Three sensor points of the enemy are tested against the ball's bounding box;
					// if any lies inside, mel.go is set. The q variables are reused across the
					// three tests.
					boolean q1, q2, q3, q4, q5, q6;
					q1 = mel.xs > ya.x - ya.width2 / 2;
					q2 = mel.xs < ya.x + ya.width2 / 2;
					q3 = mel.ys > ya.y - ya.height2 / 2;
					q4 = mel.ys < ya.y + ya.height2 / 2;
					q1 = q1 & q2 & q3 & q4;
					q3 = mel.xs2 > ya.x - ya.width2 / 2;
					q4 = mel.xs2 < ya.x + ya.width2 / 2;
					q5 = mel.ys2 > ya.y - ya.height2 / 2;
					q6 = mel.ys2 < ya.y + ya.height2 / 2;
					q3 = q3 & q4 & q5 & q6;
					q2 = q1 | q3;
					q1 = mel.xs3 > ya.x - ya.width2 / 2;
					q3 = mel.xs3 < ya.x + ya.width2 / 2;
					q4 = mel.ys3 > ya.y - ya.height2 / 2;
					q5 = mel.ys3 < ya.y + ya.height2 / 2;
					q1 = q1 & q3 & q4 & q5;
					if (q1 | q2) {
						mel.go = true;
					}
					// Touching the enemy's body circle (75% radius) ends the round.
					if (udar) {
						zvuk(1);
						gp.padaem = true;
						vb(this.getContext());
					}
				}

			}
			if (gp.padaem && gp.custom < 3) Main.rek_show1raz = true; // раунд уровня окончен: таймер Main один раз вызовет rek_show
		}

	}

	// The Bullet gets the given image plus the prizrak image.
	public Bullet createSprite(int resouce, int x, int y) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resouce);
		return new Bullet(this, bmp, x, y, BitmapFactory.decodeResource(
				getResources(), R.drawable.prizrak));
	}

	// Any tipk outside 1 to 5 keeps the s2_go image; the tap handler acts on types 2, 4 and 5.
	public Knopki createKnopki(int tipk) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.s2_go);
		switch (tipk) {
		case 1:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.s1_pobeda);
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.yes);
			break;
		case 3:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.s2_go);
			break;
		case 4:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.retry);
			break;
		case 5:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.no);
			break;
		}
		return new Knopki(this, bmp, tipk);
	}

	// Enemy types 1 to 3 choose vr, vr2 or vr3; any other type keeps vr.
	public vrags createvrag(int tipv, int x, int y) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.vr);
		switch (tipv) {
		case 1:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.vr);
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.vr2);
			break;
		case 3:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.vr3);
			break;
		}
		return new vrags(this, bmp, tipv, x, y);
	}

	public melochi create_m(int x, int y, int tipv) {
		Bitmap bmp = null;
		if (tipv == 0) {
			if (gp.liniya == 0)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub11);
			if (gp.liniya == 1)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub11);
			if (gp.liniya == 2)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub22);
			if (gp.liniya == 3)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub33);
			if (gp.liniya == 4)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub44);
			if (gp.liniya == 5)
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub55);
		}
		if (tipv == 1)
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.exit00);
		if (tipv == 2)
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.bonus01);
		if (tipv == 3)
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.bonus02);
		return new melochi(this, bmp, tipv, x, y);
	}

	// Acts only on ACTION_DOWN. During play, the top 1.5 cells hold the buttons; below 1.9 cells a
	// tap fires a shot once estk is set, and the band between is ignored. After the round, taps
	// test the menu buttons.
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (!gp.padaem) {
				if (e.getY() < gp.zzzvs * 1.5) {
					if (e.getX() < gp.zzzsh * 1.5) {
						if (gp.svet_kol > 0) {
							gp.svet = 0;
							gp.svet_kol--;
							// The stored lamp count is lowered to match but never raised here;
							// pickups are stored only on a win, and a retry reloads from storage.
							if(gp.svet_kol < PrefConn.readInteger(cnt, "svet_kol", 0)) PrefConn.writeInteger(cnt, "svet_kol", gp.svet_kol);
							zvuk(5);
							ef_svet = 100;
						}
						palec_lampa = false;	
					}
					if (e.getX() > gp.zzzsh * 1.5
							& e.getX() < gp.zzzsh * 3) {
						if (gp.schit_kol > 0) {
							// An armed shield is moved into gp.schit_kol_i, which testCollision
							// spends on the next block hit.
							gp.schit_kol_i++;
							gp.schit_kol--;
							if(gp.schit_kol < PrefConn.readInteger(cnt, "schit_kol", 0)) PrefConn.writeInteger(cnt, "schit_kol", gp.schit_kol);
							zvuk(6);
						}
						palec_schit = false;	
					}
					if (e.getX() < gp.zzzsh * 12
							& e.getX() > gp.zzzsh * 11
							& gp.razrab)
						gp.svet = 0;
				} else if (estk & e.getY() > gp.zzzvs * 1.9) {
					shotX = (int) e.getX();
					shotY = (int) e.getY();
					// The tap circle starts two cells wide, and onDraw shrinks it from there.
					sh_kl = gp.zzzsh * 2;
					zvuk(2);
				}
			} else {
				shotX = (int) e.getX();
				shotY = (int) e.getY();
				boolean rep = false;
				Iterator<Knopki> k = this.r_knopki.iterator();
				while (k.hasNext()) {
					Knopki b = k.next();
					boolean q1, q2, q3, q4;
					q1 = shotX > b.x;
					q2 = shotX < b.x + b.width2;
					q3 = shotY > b.y;
					q4 = shotY < b.y + b.height2;
					q1 = q1 & q2 & q3 & q4;
					if (q1) {
						// In versus mode, button 2 or 5 also stops the draw loop and hands the
						// result to Batl.fingame; button 5 first clears gp.ya_win.
						if (b.tipk == 2)
							if (gp.custom != 3)
								gp.fin = true;
							else {
								gp.fin = true;
								running = false;
								Batl.fingame();
							}
						if (b.tipk == 4)
							rep = true;
						if (b.tipk == 5) {
							if (gp.custom != 3)
								gp.fin = true;
							else {
								gp.fin = true;
								gp.ya_win = false;
								running = false;
								Batl.fingame();
							}
						}
					}
				}
				// Retry rebuilds the level and reloads counters. The stored attempt count grows
				// only while the level is unpassed (proiden < 2) or in versus. In versus, proiden
				// is not re-read, so custom == 3 alone carries the condition.
				// The game thread draws and tests these lists under the holder's lock.
				if (rep) synchronized (getHolder()) {
					r_knopki.clear();
					ball.clear();
					vrag.clear();
					meloch.clear();
					palec_lampa = false;	
					palec_schit = false;
					gp.svet = 0;
					gp.padaem = false;
					gp.svet_kol = PrefConn.readInteger(cnt, "svet_kol", 0);
					gp.schit_kol = PrefConn.readInteger(cnt, "schit_kol", 0);
					gp.schit_kol_i=0;
					uroven(1);
					gp.pobeda = false;
					// The vibration setting is re-read because a shield hit may have cleared
					// gp.vb.
					gp.vb = PrefConn.readBoolean(cnt, "seting_vb", true);
					gp.ze = true;
					if(gp.custom < 3) proiden = PrefConn.readInteger(cnt,gp.fName + "proiden" + Integer.toString(gp.custom), 0);
					if(proiden<2|gp.custom == 3){
						popitki = PrefConn.readInteger(cnt, gp.fName + "popitki"
								+ Integer.toString(gp.custom), 0);
						PrefConn.writeInteger(
								cnt,
								gp.fName + "popitki"
										+ Integer.toString(gp.custom),
								popitki + 1);
						gp.popitki_ya++;
					}
				}
			}
		}
		// Every touch is consumed, whatever its action.
		return true;
	}

	// A versus-only loop: every 100 ms it sends live data until gp.fin, then every 500 ms it sends
	// final data until gp.fin_b. Outside versus mode both loops are skipped and the thread ends at
	// once.
	@Override
	public void run() {
		while (gp.custom == 3 & !gp.fin)
			try {
				Thread.sleep(100);
				if (gp.custom == 3) {
					
					Batl.senddata();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		while (gp.fin & gp.custom == 3
				& !gp.fin_b) {
			try {
				if (gp.custom == 3)
					Batl.senddata_fin();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/*** Виброотклик ***/
	public void vb(Context mContext) {
		this.mContext = mContext;
		if (gp.vb) {
			Vibrator v = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(gp.vbtime);
		}
	}

	// Box overlap test that returns false only when one box lies wholly to a side of the other.
	// Edges that just touch count as overlapping. Example: (0,0,10,10) and (5,5,10,10) overlap.
	public boolean proverkastolrnoveniya(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		boolean q;
		q = y1 + h1 < y2;
		q = q | (x1 > x2 + w2 | x1 + w1 < x2 | y1 > y2 + h2);
		return !q;
	}

	// The distance is truncated to an int, and touching circles do not collide. Example: centres
	// (0,0) and (6,8) with radii 5 and 5 give distance 10, and 10 < 10 is false.
	public boolean proverkastolrnoveniya_2kruga(int x1, int y1, int r1,
			int x2, int y2, int r2) {
		double duv, rh;
		duv = (int) (Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
		duv = (int) Math.sqrt(duv);
		rh = r1 + r2;
		return duv < rh;
	}

	// Plays one of the eight loaded sounds at gp.ze_gromkost on both channels, with no loop and
	// normal rate; codes outside 1 to 8, or gp.ze off, play nothing.
	static void zvuk(int tipper) {
		if (gp.ze) {
			switch (tipper) {
			case 1:
				sounds.play(sDead, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 2:
				sounds.play(sClic, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 3:
				sounds.play(sBonus, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 4:
				sounds.play(sFinish, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 5:
				sounds.play(sActivLampa, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 6:
				sounds.play(sActivZhit, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 7:
				sounds.play(sZhitSrab, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			case 8:
				sounds.play(sAlarm, gp.ze_gromkost,
						gp.ze_gromkost, 0, 0, 1);
				break;
			}
		}
	}

	// Each new instance resets gp.popitki_ya to 1 and rebuilds the shared static sound pool and
	// font.
	@SuppressLint("WrongCall")
	public class GameThread extends Thread {
		private GameView view;

		public GameThread(GameView view) {
			gp.popitki_ya = 1;
			this.view = view;
			if (gp.custom == 3)
				cnt = Batl.cnt;
			else
				cnt = Main.cnt;
			// The pool is static, so the previous pool is released before a new one replaces it.
			if (sounds != null) sounds.release(); // the pool of the last level
			sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			sDead = sounds.load(getContext(), R.raw.dead, 1);
			sClic = sounds.load(getContext(), R.raw.clic, 1);
			sBonus = sounds.load(getContext(), R.raw.bonus, 1);
			sFinish = sounds.load(getContext(), R.raw.finish, 1);
			sActivLampa = sounds.load(getContext(), R.raw.activ_lampa, 1);
			sActivZhit = sounds.load(getContext(), R.raw.activ_zhit, 1);
			sZhitSrab = sounds.load(getContext(), R.raw.zhit_srab, 1);
			sAlarm = sounds.load(getContext(), R.raw.alarm2, 1);
			String custom_font = "fonts/keyrusMedium.ttf";
			CF = Typeface.createFromAsset(getContext().getAssets(), custom_font);

		}

		/** Устанавливаем флаг, работает ли наш цикл */
		public void setRunning(boolean run) {
			running = run;
		}

		@Override
		public void run() {
			/** В цикле происходит отрисовка кадров */
			while (running) {
				/***Холст***/
				Canvas canvas = null;
				try {
					// Counts frames; once a second has passed, fps takes the count and counting
					// restarts.
					timeNowf = System.currentTimeMillis();
					timeDeltaf = timeNowf - timePrevFramef;
					if (timeDeltaf >= 1000) {
						fps = fpst;
						fpst = 0;
						timePrevFramef = System.currentTimeMillis();
					} else
						fpst++;
					timeNow = System.currentTimeMillis();
					timeDelta = timeNow - timePrevFrame;
					// Sleeps the rest of a 40 ms slot, capping drawing at about 25 frames per
					// second.
					if (timeDelta < 40) {
						try {
							sleep(40 - timeDelta);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					timePrevFrame = System.currentTimeMillis(); 
					canvas = view.getHolder().lockCanvas();
					// This lock is shared with the retry path in onTouchEvent, so lists are never
					// rebuilt in the middle of a frame.
					synchronized (view.getHolder()) {
						onDraw(canvas);
						if (!gp.padaem)
							testCollision();
					}
				} catch (Exception E) {
				} finally {
					// An exception thrown in a frame is dropped and the loop goes on; the canvas
					// is posted only if one was locked.
					if (canvas != null) {
						view.getHolder().unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	// Returns half the smaller side. Example: 40 by 30 gives 15.
	public int getradius(int width, int height) {
		if (width > height)
			return height / 2;
		else
			return width / 2;
	}

	// params are the address, the level file name, the attempt count and the mode. The request
	// sends the level file's MD5, the stored id and the attempt count.
	class sendstat extends AsyncTask<String, String, String> {
		String s_md5;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				
				
				int id = PrefConn.readInteger(cnt, "id", 0);
				// Modes 2 and 3 hash the level from assets; others hash the file in the
				// gp.DIR_SD_S folder of external storage.
				if(params[3].equals("2")|params[3].equals("3")){
					InputStream is = cnt.getAssets().open(
						params[1]);
					s_md5 = Md5.calculateMD5(is);
				}
				else{
					File sdPath = Environment.getExternalStorageDirectory();
					sdPath = new File(sdPath.getAbsolutePath() + "/" + gp.DIR_SD_S);
					File sdFile = new File(sdPath, params[1]);
					s_md5 = Md5.calculateMD5(sdFile);
				}

				

				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Connection", "Keep-Alive");
				OutputStreamWriter out = new OutputStreamWriter(
						connection.getOutputStream());
				// Fields are written as one form body: com, md5, id and popitki joined by
				// ampersands.
				out.write("com=savecl&");
				out.write("md5=" + s_md5 + "&");
				out.write("id=" + Integer.toString(id) + "&");
				out.write("popitki=" + params[2]);
				out.close();
				// Opening the input stream is what makes HttpURLConnection send the buffered body
				// and wait for the response. The body itself is never read; the stream and the
				// connection are closed.
				new BufferedInputStream(connection.getInputStream()).close();
				connection.disconnect();
			} catch (Exception e) {
				// Any failure is printed, and the task returns null either way.
				System.out.println("Exp=" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

}
