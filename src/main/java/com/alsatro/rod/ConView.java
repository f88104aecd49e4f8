/*
 * Runs a touch-driven level editor on a SurfaceView. It draws a toolbar of sprite-sheet buttons
 * across the top, a 12 by 21 grid read from and written to Construktor.karta, the level name and
 * pop-up choice buttons. onTouchEvent runs on the UI thread and only changes shared state: the
 * gp.kn0–kn5 tool flags, the grid, the pop-up list and izmeneniya. GameThread repaints everything
 * through onDraw at most once per 40 ms, so each change appears on the next frame. The surface
 * callbacks start that thread when the surface appears and stop and join it when the surface goes
 * away, and the save button serializes the grid to a text file through writef.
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
import android.os.Environment;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint({ "WrongCall", "DrawAllocation" })
public class ConView extends SurfaceView {

	private SurfaceHolder holder;

	private GameThread mThread;

	// Frames counted in the last completed one-second window; run() copies fpst here at each
	// window boundary.
	private int fps = 0;

	private SoundPool sounds;

	// Last context passed to vb; only vb writes it.
	static Context mContext;

	// Typeface for the level name; it stays null until a GameThread is constructed, which loads it
	// from assets.
	private static Typeface CF = null;

	public static float angle;

	public int vzX;
	public int vzY;

	// Set by any touch below the toolbar band and cleared only after a successful file write;
	// writef does nothing while it is false.
	static boolean izmeneniya = false;

	// Position of the latest ACTION_DOWN; the starting values are computed once, when the class
	// loads, from gp.xmax and gp.ymax.
	public static int shotX = (gp.xmax / 2) + 1;
	public static int shotY = (int) (gp.ymax * 0.93) + 1;

	public int time_slip = 500;

	long timeNow;

	long timePrev;
	long timeDelta;

	Random rnd;

	// Time the previous frame finished pacing, used by run() to keep frames at least 40 ms apart.
	long timePrevFrame;

	// Frames-per-second bookkeeping: fpst counts frames since timePrevFramef and is moved into fps
	// each time 1000 ms have passed.
	long timeNowf;
	long timePrevf;
	long timeDeltaf;
	long timePrevFramef;
	int fpst;
	static int test;
	// Pop-up choice buttons now on screen; they are added by the bonus and vrag toolbar slots and
	// removed by the next toolbar touch or by choosing one.
	private List<Knopki_kon> r_knopki;

	private Bitmap bmp;

	Bitmap bonus1, bonus2, vrag1, vrag2, vrag3;

	Bitmap players;

	// The toolbar sprite sheets kn0–kn6, plus the background fon and the block tile kub chosen
	// from Construktor.colorr in the constructor.
	Bitmap fon, kub, exit, geroi, kn0, kn1, kn2, kn3, kn4, kn5, kn6;

	static boolean running = false;

	// Decodes every bitmap once up front and registers the surface callbacks; the drawing thread
	// itself starts only in surfaceCreated.
	public ConView(Context context) {

		super(context);

		timePrev = 0;
		timePrevFrame = 0;
		timePrevf = 0;
		timePrevFramef = 0;
		fps = 0;
		fpst = 0;

		// The draw thread walks the pop-up list while touches change it on the UI thread.
		r_knopki = new CopyOnWriteArrayList<Knopki_kon>();

		// Created here so surfaceCreated has a thread to start; constructing it also loads CF and
		// the sound pool.
		mThread = new GameThread(this);

		rnd = new Random();

		getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

				// we have to tell thread to shut down & wait for it to finish,
				// or else
				// it might touch the Surface after we return and explode
				boolean retry = true;
				mThread.setRunning(false);
				while (retry) {
					try {
						mThread.join();
						retry = false;
					} catch (InterruptedException e) {
						// we will try it again and again...
					}
				}

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// a finished thread cannot be started again
				if (mThread.getState() == Thread.State.TERMINATED) {
					mThread = new GameThread(ConView.this);
				}
				// The static flag must be set before start(), because run() leaves at once while
				// it is false.
				mThread.setRunning(true);
				mThread.start();

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

		});

		// Each toolbar sheet holds its button states side by side, and onDraw crops one state by a
		// fraction of the sheet width.
		kn0 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka0_kub);
		kn1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka1_exit);
		kn2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka2_bonus);
		kn3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka3_vrag);
		kn4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka4_geroi);
		kn5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka5_del);
		kn6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.knopka6_save);
		fon = BitmapFactory.decodeResource(getResources(), R.drawable.fon_1);
		kub = BitmapFactory.decodeResource(getResources(), R.drawable.kub11);

		// Colour 0 or 1 gives the same pair as the defaults above, 2 to 5 each give their own
		// pair, and any other value keeps the defaults.
		switch (Construktor.colorr) {
			case 0:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_1);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub11);
				break;
			case 1:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_1);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub11);
				break;
			case 2:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_2);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub22);
				break;
			case 3:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_3);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub33);
				break;
			case 4:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_4);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub44);
				break;
			case 5:
				fon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fon_5);
				kub = BitmapFactory.decodeResource(getResources(),
						R.drawable.kub55);
				break;
			default:
				break;
		}

		exit = BitmapFactory.decodeResource(getResources(), R.drawable.exit00);

		bonus1 = BitmapFactory
				.decodeResource(getResources(), R.drawable.bonus01);
		bonus2 = BitmapFactory
				.decodeResource(getResources(), R.drawable.bonus02);
		vrag1 = BitmapFactory.decodeResource(getResources(), R.drawable.vrag1);
		vrag2 = BitmapFactory.decodeResource(getResources(), R.drawable.vrag2);
		vrag3 = BitmapFactory.decodeResource(getResources(), R.drawable.vrag3);
		geroi = BitmapFactory.decodeResource(getResources(), R.drawable.geroi);

	}

	// Paints back to front: background, toolbar, grid, level name, then pop-ups, so the pop-ups
	// cover whatever lies under them.
	@Override
	protected void onDraw(Canvas canvas) {

		// Refreshes gp.ymax with the canvas height on every frame.
		gp.ymax = canvas.getHeight();

		Paint paint = new Paint();
		Rect srct2 = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

		// ==========================прорисовка ФОНа==============================

		canvas.drawBitmap(fon, null, srct2, null);

		// ====================== контроллеры ================================

		Rect srct = new Rect(0, 0, (int) (1.5 * gp.zzzsh),
				(int) (1.5 * gp.zzzvs));
		// The first slot is 1.5 cells square at the top-left. Its sheet shows the left half while
		// gp.kn0 is 0 and the right half otherwise; a 200-px sheet gives x 0–100 unpressed and
		// 100–200 pressed.
		Rect dsc;
		if (gp.kn0 == 0) {
			dsc = new Rect(0, 0, kn0.getWidth() / 2, kn0.getHeight());
		} else {
			dsc = new Rect(kn0.getWidth() / 2, 0, kn0.getWidth(),
					kn1.getHeight());
		}

		canvas.drawBitmap(kn0, dsc, srct, null);

		// Slot edges in zzzsh units are 0, 1.5, 3, 4.5, 6, 7.5 and 9, with save at 10.5–12. With
		// zzzsh = 60 that is x 0, 90, 180, 270, 360, 450, 540 and 630–720, and onTouchEvent tests
		// the same edges.
		Rect srct1 = new Rect((int) (1.5 * gp.zzzsh), 0,
				gp.zzzsh * 3,
				(int) (1.5 * gp.zzzvs));// exit
		Rect dsc1;
		if (gp.kn1 == 0) {
			dsc1 = new Rect(0, 0, kn0.getWidth() / 2, kn1.getHeight());
		} else {
			dsc1 = new Rect(kn0.getWidth() / 2, 0, kn0.getWidth(),
					kn1.getHeight());
		}

		canvas.drawBitmap(kn1, dsc1, srct1, null);

		Rect srct3 = new Rect(gp.zzzsh * 3, 0,
				(int) (4.5 * gp.zzzsh),
				(int) (1.5 * gp.zzzvs));
		// The kn2 sheet has three frames, picked by the values 0, 21 and 22 in that order.
		if (gp.kn2 == 0) {
			dsc1 = new Rect(0, 0, kn2.getWidth() / 3, kn1.getHeight());
		} else {
			if (gp.kn2 == 21) {
				dsc1 = new Rect(kn2.getWidth() / 3, 0, kn2.getWidth() / 3 * 2,
						kn2.getHeight());
			}
			if (gp.kn2 == 22) {
				dsc1 = new Rect(kn2.getWidth() / 3 * 2, 0, kn2.getWidth(),
						kn2.getHeight());
			}
		}

		canvas.drawBitmap(kn2, dsc1, srct3, null);
		Rect srct4 = new Rect((int) (4.5 * gp.zzzsh), 0,
				gp.zzzsh * 6,
				(int) (1.5 * gp.zzzvs));

		// The kn3 sheet has four frames, picked by the values 0, 31, 32 and 33 in that order.
		if (gp.kn3 == 0) {
			dsc1 = new Rect(0, 0, kn3.getWidth() / 4, kn3.getHeight());
		} else {
			if (gp.kn3 == 31) {
				dsc1 = new Rect(kn3.getWidth() / 4, 0, kn3.getWidth() / 4 * 2,
						kn3.getHeight());
			}
			if (gp.kn3 == 32) {
				dsc1 = new Rect(kn3.getWidth() / 4 * 2, 0,
						kn3.getWidth() / 4 * 3, kn3.getHeight());
			}
			if (gp.kn3 == 33) {
				dsc1 = new Rect(kn3.getWidth() / 4 * 3, 0, kn3.getWidth(),
						kn3.getHeight());
			}
		}

		canvas.drawBitmap(kn3, dsc1, srct4, null);
		Rect srct5 = new Rect(gp.zzzsh * 6, 0,
				(int) (7.5 * gp.zzzsh),
				(int) (1.5 * gp.zzzvs));
		Rect dsc2;
		if (gp.kn4 == 0) {
			dsc2 = new Rect(0, 0, kn0.getWidth() / 2, kn1.getHeight());
		} else {
			dsc2 = new Rect(kn0.getWidth() / 2, 0, kn0.getWidth(),
					kn1.getHeight());
		}

		canvas.drawBitmap(kn4, dsc2, srct5, null);

		Rect srct6 = new Rect((int) (7.5 * gp.zzzsh), 0,
				gp.zzzsh * 9,
				(int) (1.5 * gp.zzzvs));
		Rect dsc3;
		if (gp.kn5 == 0) {
			dsc3 = new Rect(0, 0, kn0.getWidth() / 2, kn1.getHeight());
		} else {
			dsc3 = new Rect(kn0.getWidth() / 2, 0, kn0.getWidth(),
					kn1.getHeight());
		}

		canvas.drawBitmap(kn5, dsc3, srct6, null);
		// The save button has a single state and is drawn whole; the span from 9 to 10.5 cells
		// stays empty.
		Rect srct7 = new Rect((int) (10.5 * gp.zzzsh), 0,
				gp.zzzsh * 12,
				(int) (1.5 * gp.zzzvs));
		canvas.drawBitmap(kn6, null, srct7, null);

		// =====================прорисовка карты=========================
		for (int x = 0; x < 12; x = x + 1) {
			for (int y = 0; y < 21; y = y + 1) {
				if (Construktor.karta[x][y] < 50) {
					switch (Construktor.karta[x][y]) {
					// Codes 21, 22 and 1 draw over 2 by 2 cells from their own cell, and the
					// others fill one cell. Code 21 at column 3, row 5 with zzzsh = 60 and zzzvs =
					// 40 covers x 180–300, y 200–280. Cells drawn later in the column-by-column
					// walk can cover part of such a sprite.
					case 21: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 2,
								gp.zzzvs * y + gp.zzzvs * 2);
						canvas.drawBitmap(bonus1, null, srct8, null);
						break;
					}
					case 22: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 2,
								gp.zzzvs * y + gp.zzzvs * 2);
						canvas.drawBitmap(bonus2, null, srct8, null);
						break;
					}
					case 31: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 1,
								gp.zzzvs * y + gp.zzzvs * 1);
						canvas.drawBitmap(vrag1, null, srct8, null);
						break;
					}
					case 32: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 1,
								gp.zzzvs * y + gp.zzzvs * 1);
						canvas.drawBitmap(vrag2, null, srct8, null);
						break;
					}
					case 33: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 1,
								gp.zzzvs * y + gp.zzzvs * 1);
						canvas.drawBitmap(vrag3, null, srct8, null);
						break;
					}
					case 1: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 2,
								gp.zzzvs * y + gp.zzzvs * 2);// exit
						canvas.drawBitmap(exit, null, srct8, null);
						break;
					}
					case 0: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh,
								gp.zzzvs * y + gp.zzzvs);// блок
						canvas.drawBitmap(kub, null, srct8, null);
						break;
					}
					case 4: {
						Rect srct8 = new Rect(gp.zzzsh * x,
								gp.zzzvs * y, gp.zzzsh
										* x + gp.zzzsh * 1,
								gp.zzzvs * y + gp.zzzvs * 1);
						canvas.drawBitmap(geroi, null, srct8, null);
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		}

		// =====================прорисовка имени уровня======================
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(CF);
		paint.setAntiAlias(true);
		paint.setTextSize((int) (gp.zzzvs * 0.4));
		canvas.drawText(Construktor.fName, gp.zzzsh,
				gp.zzzvs * 2, paint);// название

		// ==========================прорисовка кнопок=================================

		for (Iterator<Knopki_kon> k = r_knopki.iterator(); k.hasNext();) {
			Knopki_kon b = k.next();
			b.onDraw(canvas);
		}
	}

	// =================================для добавления кнопок===============
	public Knopki_kon createKnopki(int tipk) {
		Bitmap bmp;
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.vrag1);
		switch (tipk) {
			case 21:
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bonus01);
				break;
			case 22:
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bonus02);
				break;
			case 31:
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.vrag1);
				break;
			case 32:
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.vrag2);
				break;
			case 33:
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.vrag3);
				break;
			default:
				break;
		}

		return new Knopki_kon(this, bmp, tipk);

	}

	// =================================обработка касаний===============
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture acts; returning true keeps the rest of the gesture
		// coming to this view, where it is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			boolean flagclear = false;

			shotX = (int) event.getX();
			shotY = (int) event.getY();

			// A touch inside a pop-up copies its code into the tool flag: 21 or 22 goes to gp.kn2,
			// 31 to 33 to gp.kn3. The bounds are strict, so a touch exactly on an edge misses.
			for (Iterator<Knopki_kon> k = r_knopki.iterator(); k.hasNext();) {
				Knopki_kon b = k.next();

				if ((shotX > (b.x)) & (shotX < (b.x + b.width2))
						& (shotY > (b.y)) & (shotY < (b.y + b.height2))) {
					switch (b.tipk) {
						case 21:
							gp.kn2 = b.tipk;
							break;
						case 22:
							gp.kn2 = b.tipk;
							break;
						case 31:
							gp.kn3 = b.tipk;
							break;
						case 32:
							gp.kn3 = b.tipk;
							break;
						case 33:
							gp.kn3 = b.tipk;
							break;
						default:
							break;
					}

					flagclear = true;
				}

			}

			// Any pop-up hit closes all pop-ups and ends handling, so that touch neither reaches
			// the toolbar nor paints a cell.
			if (flagclear) {
				r_knopki.clear();
			} else {

				int tx = (int) event.getX();
				int ty = (int) event.getY();

				// The top two cell rows are the toolbar band even though the buttons are 1.5 cells
				// tall, and every touch there first closes any open pop-ups.
				if (ty < gp.zzzvs * 2) {

					// =====================================================

					r_knopki.clear();

					// Each slot sets its own flag and zeros the rest. The bounds are strict, so a
					// touch exactly on a boundary such as x = 1.5*zzzsh selects nothing.
					if ((tx > (0)) & (tx < (gp.zzzsh * 1.5))) {

						gp.kn0 = 1;
						gp.kn1 = 0;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 0;
						gp.kn5 = 0;

					}
					if ((tx > (gp.zzzsh * 1.5))
							& (tx < (gp.zzzsh * 3))) {

						gp.kn0 = 0;
						gp.kn1 = 1;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 0;
						gp.kn5 = 0;
					}

					// The bonus and vrag slots zero every tool flag, their own included, and open
					// pop-ups, so the tool becomes active only after a choice. Tapping x = 200
					// with zzzsh = 60 falls in 180–270 and adds pop-ups 21 and 22.
					if ((tx > (gp.zzzsh * 3))
							& (tx < (gp.zzzsh * 4.5))) {
						// =====================================
						gp.kn0 = 0;
						gp.kn1 = 0;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 0;
						gp.kn5 = 0;
						r_knopki.add(createKnopki(21));
						r_knopki.add(createKnopki(22));
					}

					if ((tx > (gp.zzzsh * 4.5))
							& (tx < (gp.zzzsh * 6))) {
						// =====================================

						gp.kn0 = 0;
						gp.kn1 = 0;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 0;
						gp.kn5 = 0;
						r_knopki.add(createKnopki(31));
						r_knopki.add(createKnopki(32));
						r_knopki.add(createKnopki(33));
					}

					if ((tx > (gp.zzzsh * 6))
							& (tx < (gp.zzzsh * 7.5))) {

						gp.kn0 = 0;
						gp.kn1 = 0;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 1;
						gp.kn5 = 0;
					}

					if ((tx > (gp.zzzsh * 7.5))
							& (tx < (gp.zzzsh * 9))) {

						gp.kn0 = 0;
						gp.kn1 = 0;
						gp.kn2 = 0;
						gp.kn3 = 0;
						gp.kn4 = 0;
						gp.kn5 = 1;

					}

					// knopka save
					if ((tx > (gp.zzzsh * 10.5))
							& (tx < (gp.zzzsh * 12))) {
						// Saving leaves the tool flags unchanged; it vibrates first, and writef
						// shows a toast because soob is true.
						vb(getContext());
						writef(Construktor.fName, true);

					}
				} // for kard
				else {
					// Any touch in this area marks the map as changed, even one outside the grid
					// or with no tool selected, so the next save rewrites the file.
					izmeneniya = true;
					// Pixels become a cell by integer division; (130, 400) with zzzsh = 60 and
					// zzzvs = 40 gives column 2, row 10.
					tx = (int) (event.getX() / gp.zzzsh);
					ty = (int) (event.getY() / gp.zzzvs);

					// Keeps indexes within the 12 by 21 array for touches to the right of or below
					// the grid.
					if ((ty < 21) & (tx < 12)) {

						// The checks run in a fixed order, and a later match overwrites an earlier
						// one. gp.kn2 and gp.kn3 already hold the chosen code, so it is stored as
						// it is.
						if (gp.kn0 == 1) {
							Construktor.karta[tx][ty] = 0;
						}
						if (gp.kn1 == 1) {
							Construktor.karta[tx][ty] = 1;
						}

						if (gp.kn2 > 0) {
							Construktor.karta[tx][ty] = gp.kn2;
						}

						if (gp.kn3 > 0) {
							Construktor.karta[tx][ty] = gp.kn3;
						}

						if (gp.kn4 == 1) {
							Construktor.karta[tx][ty] = 4;
						}

						// The delete tool stores 99, which onDraw and writef both skip because it
						// is 50 or more.
						if (gp.kn5 == 1) {
							Construktor.karta[tx][ty] = 99;
						}
					}

				}
			}

		}

		return true;
	}

	// Redraw loop bound to one ConView. It stops once the static running flag is cleared, and
	// surfaceCreated replaces a finished instance instead of restarting it.
	public class GameThread extends Thread {
		private ConView view;

		public GameThread(ConView view) {
			this.view = view;

			// Each new thread recreates the sound pool, releasing the old one, and reloads the font
			// used by onDraw into the view's fields.
			if (sounds != null) sounds.release();
			sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			String custom_font = "fonts/2.ttf";
			CF = Typeface.createFromAsset(getContext().getAssets(),
					custom_font);

		}

		/**
		 * Writes the static flag shared by every GameThread, not a per-thread field.
		 */
		public void setRunning(boolean run) {

			running = run;

		}

		@SuppressLint("WrongCall")
		@Override
		public void run() {

			Canvas canvas;
			// =====================прорисовка

			while (running) {

				// Reset on each pass so the finally block posts only a canvas that was actually
				// locked.
				canvas = null;
				try {

					// Once 1000 ms have passed since timePrevFramef, the count moves to fps and
					// restarts; the frame that crosses the boundary is not counted.
					timeNowf = System.currentTimeMillis();
					timeDeltaf = timeNowf - timePrevFramef;

					if (timeDeltaf >= 1000) {
						fps = fpst;
						fpst = 0;
						timePrevFramef = System.currentTimeMillis();
					} else {
						fpst = fpst + 1;
					}

					// timePrevFrame - holds time of previous frame
					timeNow = System.currentTimeMillis();
					// If the previous frame finished 15 ms ago, the loop sleeps 25 ms, capping it
					// near 25 frames per second; a slower frame does not sleep.
					timeDelta = timeNow - timePrevFrame;
					if (timeDelta < 40) {
						try {
							Thread.sleep(40 - timeDelta);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					timePrevFrame = System.currentTimeMillis();

					// lockCanvas can return null while the surface is unavailable; onDraw then
					// throws, the catch below absorbs it and the loop goes on.
					canvas = view.getHolder().lockCanvas();
					synchronized (view.getHolder()) {
						onDraw(canvas);
					}
				} catch (Exception e) {

				} finally {
					// Because this runs in finally, an exception inside onDraw still posts the
					// frame and releases the lock.
					if (canvas != null) {
						view.getHolder().unlockCanvasAndPost(canvas);
					}
				}
			}

		}
	}

	
    
	// Vibrates for gp.vbtime milliseconds only when gp.vb is true, and records the given context
	// in the static mContext.
	public void vb(Context mContext) {

		if (gp.vb) {
			ConView.mContext = mContext;
			Vibrator v = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(gp.vbtime);
		}
	}
//==========================================================================================
//здесь записывается карта в файл и с 0 собственно записывается в преференц
	public static void writef(String fileName, boolean soob){

		
		// With no unsaved changes it returns without touching the preferences or the file.
		if (izmeneniya) {
		

		// Writes 0 under this file name's proiden0 and popitki0 keys before the map is serialized.
		PrefConn.writeInteger(Construktor.cnt, fileName + "proiden0",0);
		PrefConn.writeInteger(Construktor.cnt, fileName + "popitki0",0);	
		
		// The format is "fon:<colorr>:" followed by one "letter:x:y:" token per drawn cell, column
		// by column. Colour 2 with a block at (0,0) and an exit at (3,5) gives fon:2:k:0:0:e:3:5:.
		String karta = "fon:"+ Integer.toString(Construktor.colorr)+":";
		
			for (int x = 0; x < 12; x = x + 1) {
				for (int y = 0; y < 21; y = y + 1) {
					
// Same filter and codes as onDraw: cells of 50 or more and unknown codes add no token, so an empty
// map saves only the fon prefix.
if  (Construktor.karta[x][y]<50){
					switch (Construktor.karta[x][y]) {
					
					case 21: {
						karta = karta
						+ "l:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 22: {
						karta = karta
						+ "s:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 31: {
						karta = karta
						+ "v:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 32: {
						karta = karta
						+ "a:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 33: {
						karta = karta
						+ "p:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 1: {
						karta = karta
						+ "e:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 0: {
						karta = karta
						+ "k:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					case 4: {
						karta = karta
						+ "g:" + Integer.toString(x)+":"+Integer.toString(y) +":";
						break;
					}
					default: {
						break;
					}
					}
				}
				}
			}
			// Nothing is written unless external storage is mounted; in that case no toast appears
			// and izmeneniya stays set.
			String DIR_SD = gp.DIR_SD;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdPath = Environment.getExternalStorageDirectory();
				// The directory is gp.DIR_SD under the external storage root, and mkdirs creates
				// it when it is missing.
				sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
				// создаем каталог
				sdPath.mkdirs();
				File sdFile = new File(sdPath, fileName);
				// FileWriter without append replaces any existing file of this name.
				try {
					// открываем поток для записи
					BufferedWriter bw = new BufferedWriter(new FileWriter(
							sdFile));
					// пишем данные

					bw.write(karta);
					// закрываем поток
					bw.close();
					// Cleared only once the file is written; after a failed write, or with
					// storage not mounted, the next save tries again.
					izmeneniya = false;
					// The toasts use Construktor.cnt for their context, since this static method
					// has no view of its own.
					if (soob) {
					Toast toast = Toast.makeText(Construktor.cnt,
							Construktor.cnt.getString(R.string.saved), Toast.LENGTH_LONG);
					toast.show();}
				} catch (IOException e) {
					e.printStackTrace();
					if (soob) Toast.makeText(Construktor.cnt, Construktor.cnt.getString(R.string.error), Toast.LENGTH_LONG).show();
				}

			}
			
	
		}
		

}
}
