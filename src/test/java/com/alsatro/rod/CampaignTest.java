/*
 * Robolectric tests that drive the first line of levels from the chooser Play_new into a level
 * played in Main, with its music service, stats upload and interstitial ad. play() builds Main
 * from the exact Intent that Play_new started, so the extras and gp state it reads are the real
 * ones. GameView is never left to its own loop: the helpers call onDraw and the private
 * testCollision by reflection, one frame at a time. Progress is checked through PrefConn keys and
 * the lines RodServer records. leave() waits for Main's timer to finish the activity once gp.fin
 * is set, then resumes Play_new so it re-reads the prefs.
 */
package com.alsatro.rod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatro.rod.server.RodServer;
import com.alsatro.rod.utils.PrefConn;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Campaign (custom 2): Play_new, then the level in Main + GameView, its music and ads. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest extends RodTestBase {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<Play_new> pnc;
	ActivityController<Main> mc;
	GameView gv;
	/**
	 * Every string drawn on the test canvas is collected here, so HUD text can be checked without
	 * reading pixels; play() and assertHud() clear it first.
	 */
	final List<String> texts = new ArrayList<String>();
	Canvas canvas;

	@Before
	public void fresh() {
		gp.xmax = 1; // sizes from this display
		// Main.rek_show1raz is static, so it is cleared here instead of relying on a newly built
		// Main.
		Main.rek_show1raz = false;
		// This id flows into the server requests; the stats line checked later ends with "&id=7".
		pref("id", 7);
	}

	@After
	public void endTimer() throws Exception {
		// Setting gp.fin lets Main's timer finish the activity; with no level started mc is null
		// and nothing is awaited.
		gp.fin = true;
		if (mc != null) waitFor(() -> mc.get().isFinishing());
	}

	@Test
	public void playNewChoosesSetStepsToUnlockedLevelsAndStarts() throws Exception {
		// Level 2 of set 1 is unlocked with 3 attempts, so stepping right from level 1 shows
		// "2/70" and 3.
		pref("1line2.rodproiden2", 1);
		pref("1line2.rodpopitki2", 3);
		openPlayNew();
		assertTrue(((RadioButton) v(R.id.radio1)).isChecked());
		assertShows("1/70", 0, R.string.neproiden);
		click(R.id.urlev);
		assertShows("1/70", 0, R.string.neproiden);
		click(R.id.urpr);
		assertShows("2/70", 3, R.string.neproiden);
		click(R.id.urpr); // 1line3 is locked
		assertShows("2/70", 3, R.string.neproiden);
		// The locked step in between left the stored position at 2.
		assertEquals(2, pref("tek_ur_l"));
		click(R.id.radio2);
		// radio2 stores false under "slozh" and loads its own name list, whose index 9 is asserted
		// next; the display drops back to level 1 with 0 attempts.
		assertFalse(PrefConn.readBoolean(app, "slozh", true));
		assertEquals(app.getString(R.string.slo2), ((TextView) v(R.id.sl)).getText().toString());
		assertEquals("1line9.rod", gp.name_ur.get(9));
		assertShows("1/70", 0, R.string.neproiden);
		click(R.id.play);
		Intent i = shadowOf(pnc.get()).getNextStartedActivity();
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		assertEquals("1line1.rod", i.getStringExtra("fname"));
		assertEquals(2, i.getIntExtra("custom", 0));
		assertEquals(1, i.getIntExtra("line", 0));
		// gp.karta_ur is already filled with the colon-split asset before Main exists, and the
		// chooser's dialog stays up until Main takes over.
		assertEquals(Arrays.asList(asset("1line1.rod").split(":")), gp.karta_ur);
		assertTrue(Play_new.dialog.isShowing());
	}

	@Test
	public void tapMovesHeroLampLightsBonusAddsShieldGuards() throws Exception {
		level(2);
		pref("svet_kol", 1);
		play();
		for (SurfaceHolder.Callback c : shadowOf(gv).getFakeSurfaceHolder().getCallbacks())
			for (int i = 0; i < 2; i++) { // the surface goes (screen left) and comes back: the loop starts again
				c.surfaceCreated(gv.getHolder());
				c.surfaceDestroyed(gv.getHolder());
			}
		// The count is read after the surface callbacks so a restarted loop that added items twice
		// would show more than 12.
		assertEquals(12, list("meloch").size()); // 10 bricks, shield bonus, exit
		hide();
		tap(0.5, 0.5); // lamp button
		// The lamp spends its only charge and writes the new count straight to the pref.
		assertEquals(0, gp.svet_kol);
		assertEquals(0, pref("svet_kol"));
		// One frame is enough for estk to drop after the lamp.
		frames(1, () -> true);
		assertFalse(GameView.estk); // bricks lit: a tap does not move the hero
		// GameView.shotX is kept so that an ignored tap can be told from one that moved the hero.
		int x = GameView.shotX;
		tap(6, 16);
		assertEquals(x, GameView.shotX);
		hide();
		tap(6, 16); // the shield bonus at cell 5,15
		// Up to 200 frames until the hero stands on the cell corner; the bonus pickup then raises
		// gp.schit_kol to 1.
		frames(200, () -> hero().x == 6 * gp.zzzsh && hero().y == 16 * gp.zzzvs);
		assertEquals(6 * gp.zzzsh, hero().x);
		assertEquals(1, gp.schit_kol);
		// The shield button moves the charge from gp.schit_kol into gp.schit_kol_i.
		tap(2.25, 0.5); // shield button
		assertEquals(0, gp.schit_kol);
		assertEquals(1, gp.schit_kol_i);
		tap(7.5, 12.5); // the brick at cell 7,12
		// Steering into the brick uses up the active shield, and gp.padaem stays false, so the hit
		// did not end the round.
		frames(200, () -> gp.schit_kol_i == 0);
		assertEquals(0, gp.schit_kol_i);
		assertFalse(gp.padaem);
	}

	@Test
	public void reachingExitStoresPassUnlocksNextAndSendsStats() throws Exception {
		level(4);
		play();
		hide();
		tap(10, 11); // lamp bonus at cell 9,10
		frames(200, () -> gp.svet_kol == 1);
		assertEquals(0, pref("svet_kol"));
		tap(3, 8); // exit at cell 2,7
		frames(300, () -> gp.padaem);
		assertTrue(gp.pobeda);
		// A win writes 2 for this level and 1 for the next, moves tek_ur_l to 5 and sends one
		// stats line holding the MD5 of the level text, the id and the attempt count.
		assertEquals(2, pref("1line4.rodproiden2"));
		assertEquals(1, pref("1line5.rodproiden2"));
		assertEquals(1, pref("svet_kol"));
		assertEquals(5, pref("tek_ur_l"));
		assertEquals(Collections.singletonList("com=savecl&md5=" + md5("1line4.rod") + "&id=7&popitki=1"),
				RodServer.lines("stats.txt"));
		// The cell 6,14 is the "yes" button of the end-of-round dialog; leave() then brings
		// Play_new back on level 5.
		tap(6, 14); // yes
		leave();
		assertShows("5/70", 0, R.string.neproiden);
	}

	@Test
	public void attemptsCountEachStartUntilPassedOnTheHud() throws Exception {
		openPlayNew();
		play();
		// Each start of an unpassed level adds one attempt; back() then shows the stored count.
		assertEquals(1, pref("1line1.rodpopitki2"));
		back();
		assertShows("1/70", 1, R.string.neproiden);
		play();
		assertEquals(2, pref("1line1.rodpopitki2"));
		assertHud(2);
		// touch(1) puts the hero on the exit; the HUD still reads 2 after the win and the stats
		// line carries popitki=2.
		touch(1); // the exit
		assertHud(2);
		assertTrue(RodServer.lines("stats.txt").get(0).endsWith("&popitki=2"));
		tap(6, 14);
		leave();
		// After the win the chooser stands on level 2, so urlev steps back to level 1, now shown
		// as passed.
		click(R.id.urlev);
		assertShows("1/70", 2, R.string.proiden);
		play(); // a passed level counts no more and sends no more stats
		assertEquals(2, pref("1line1.rodpopitki2"));
		touch(1);
		// Still the single line from the first win.
		assertEquals(1, RodServer.lines("stats.txt").size());
	}

	@Test
	public void gameMusicPlaysAtStoredVolumeUntilTheLevelEnds() throws Exception {
		// The volume pref is read when the level starts the music service.
		PrefConn.writeFloat(app, "fm_gromkost", 0.7f);
		openPlayNew();
		play();
		// service() skips any other started service and returns the fonmusic Intent, or null.
		Intent s = service();
		assertEquals("game", s.getStringExtra("tip"));
		List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is recorded, so the restart below can show
		// whether an old player was left running.
		ShadowMediaPlayer.setCreateListener((m, sm) -> made.add(m));
		// The service is built from Main's Intent so it sees the "tip" extra the level sent.
		ServiceController<fonmusic> sc = Robolectric.buildService(fonmusic.class, s).create().startCommand(0, 1);
		fonmusic f = sc.get();
		ShadowMediaPlayer p = shadowOf(f.player);
		assertTrue(p.getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(f.player.isLooping());
		assertEquals(0.7f, p.getLeftVolume(), 0);
		assertTrue(Arrays.asList(R.raw.m0, R.raw.m1, R.raw.m2, R.raw.m3, R.raw.m4, R.raw.m5).contains(p.getSourceResId()));
		sc.startCommand(0, 2); // started again: one track plays, no player is left behind
		// Only the current player may be STARTED; every other recorded one must have reached END.
		for (MediaPlayer m : made)
			assertEquals(m == f.player ? ShadowMediaPlayer.State.STARTED : ShadowMediaPlayer.State.END, shadowOf(m).getState());
		back();
		// Leaving the level stops the music service.
		assertEquals(fonmusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		PrefConn.writeFloat(app, "fm_gromkost", 0f); // volume 0: no music
		play();
		assertNull(service());
	}

	@Test
	public void adIsAskedAtTheRoundEndOnlyAfter25LevelStarts() throws Exception {
		// InterstitialAd.shown is a static counter, so the test compares against the value at its
		// start.
		int shown = InterstitialAd.shown;
		pref("urovnei_bez_reklami", 24);
		openPlayNew();
		// 24 stored plus this start gives the 25 asserted next.
		play(); // the 25th level start
		assertEquals(25, pref("urovnei_bez_reklami"));
		Main.mInterstitialAd.fill(); // an ad is ready, yet not asked for
		touch(0); // a brick ends the round
		tap(2.5, 14); // retry
		touch(0);
		Thread.sleep(300); // Main's timer ticks
		idle();
		// At 25 no ad was shown, both rounds included: the counter stays 25 and rek_show1raz stays
		// false.
		assertFalse(Main.rek_show1raz);
		assertEquals(25, Main.urovnei_bez_reklami);
		assertEquals(shown, InterstitialAd.shown);
		back();
		// The 26th start shows the ad at the round end and resets the counter, in memory and,
		// after leaving, in the pref.
		play(); // the 26th
		Main.mInterstitialAd.fill();
		touch(1);
		waitFor(() -> !Main.rek_show1raz);
		assertEquals(shown + 1, InterstitialAd.shown);
		assertEquals(0, Main.urovnei_bez_reklami);
		tap(6, 14);
		leave();
		assertEquals(0, pref("urovnei_bez_reklami"));
	}

	@Test
	public void brickOrEnemyLosesRetryRebuildsAndCountsNoCloses() throws Exception {
		openPlayNew();
		play();
		hide();
		// Steering into a brick ends the round: gp.padaem is set and gp.pobeda is not.
		tap(3.5, 7.5); // the brick at cell 3,7
		frames(300, () -> gp.padaem);
		assertFalse(gp.pobeda);
		// Retry rebuilds the items and the hero's start and counts a new attempt, shown on the
		// HUD.
		tap(2.5, 14); // retry
		assertFalse(gp.padaem);
		assertEquals(6, list("meloch").size());
		assertEquals(5 * gp.zzzsh + gp.zzzsh / 2, hero().x);
		assertEquals(2, pref("1line1.rodpopitki2"));
		assertHud(2);
		touch(0);
		// The cell 9.5,14 is "no" on the end dialog; the prefs below are written while Main still
		// runs, so Play_new reads them when leave() resumes it.
		tap(9.5, 14); // no
		pref("slozh", false);
		pref("tek_ur_p", 11);
		pref("1line11.rodproiden2", 1);
		leave();
		// Lost rounds store no pass and send no stats.
		assertEquals(0, pref("1line1.rodproiden2"));
		assertTrue(RodServer.lines("stats.txt").isEmpty());
		assertShows("11/70", 0, R.string.neproiden);
		play(); // 1line11: an enemy at cell 10,7
		// The hero is put on the centre of the first enemy and one collision pass ends the round
		// as a loss.
		vrags e = (vrags) list("vrag").get(0);
		hero().x = e.x + e.width2 / 2;
		hero().y = e.y + e.height2 / 2;
		collide();
		assertTrue(gp.padaem);
		assertFalse(gp.pobeda);
	}

	@Test
	public void winAtIndex8UnlocksBothNinthLevelsAndTheLastStaysLast() throws Exception {
		level(8);
		play();
		touch(1);
		// Winning index 8 writes the pass flag of both names that follow it.
		assertEquals(1, pref("1line9n.rodproiden2"));
		assertEquals(1, pref("1line9.rodproiden2"));
		tap(6, 14);
		leave();
		assertShows("9/70", 0, R.string.neproiden);
		level(70);
		// The restart cycle makes Play_new re-read tek_ur_l after level(70) changed it.
		pnc.pause().stop().restart().resume();
		assertShows("70/70", 0, R.string.neproiden);
		play();
		touch(1);
		// Winning the last level leaves tek_ur_l at 70, and the chooser shows it passed with 1
		// attempt.
		assertEquals(70, pref("tek_ur_l"));
		tap(6, 14);
		leave();
		assertShows("70/70", 1, R.string.proiden);
	}

	// --- the player's steps ---

	// set 1 at level n, unlocked (Play_new opened if not yet)
	void level(int n) {
		pref("tek_ur_l", n);
		if (pnc == null) openPlayNew();
		pref(gp.name_ur.get(n) + "proiden2", 1);
	}

	void openPlayNew() {
		pnc = Robolectric.buildActivity(Play_new.class).setup();
	}

	// the play button; Main built from the intent it starts, as the screen that opened it left it
	void play() throws Exception {
		// Play_new is stopped as the system would before Main starts, and started services are
		// cleared, so service() only sees what Main starts.
		if (pnc == null) openPlayNew();
		click(R.id.play);
		Intent i = shadowOf(pnc.get()).getNextStartedActivity();
		pnc.pause().stop();
		shadowOf(app).clearStartedServices();
		texts.clear();
		mc = Robolectric.buildActivity(Main.class, i).setup();
		gv = (GameView) ((ViewGroup) mc.get().findViewById(android.R.id.content)).getChildAt(0);
		// The canvas takes the sizes Main set in gp; drawText records text instead of drawing it.
		canvas = new Canvas(Bitmap.createBitmap(gp.xmax, gp.ymax, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				texts.add(t);
			}
		};
	}

	void back() throws Exception {
		mc.get().onBackPressed();
		leave();
	}

	// Main's timer finishes it; the system stops it and brings Play_new back
	void leave() throws Exception {
		// The game code must already have set gp.fin; the timer then finishes Main, which is torn
		// down before Play_new is resumed.
		assertTrue(gp.fin);
		waitFor(() -> mc.get().isFinishing());
		mc.pause().stop().destroy();
		pnc.restart().resume();
	}

	void click(int id) {
		pnc.get().findViewById(id).performClick();
	}

	/**
	 * Taps are given in cells and scaled by gp.zzzsh and gp.zzzvs: with zzzsh 40, cx 2.25 becomes
	 * x 90.
	 */
	void tap(double cx, double cy) {
		gv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (cx * gp.zzzsh), (float) (cy * gp.zzzvs), 0));
	}

	// frames of the game loop (draw, then collisions) until the condition holds
	void frames(int n, BooleanSupplier until) throws Exception {
		for (int i = 0; i < n; i++) {
			gv.onDraw(canvas);
			// Collisions stop once gp.padaem is set, so the state at the round end is not changed
			// by later frames.
			if (!gp.padaem) collide();
			if (until.getAsBoolean()) return;
		}
	}

	void hide() throws Exception {
		frames(200, () -> GameView.estk);
		assertTrue(GameView.estk);
	}

	/**
	 * testCollision is private, so it is reached by reflection on the live GameView.
	 */
	void collide() throws Exception {
		Method m = GameView.class.getDeclaredMethod("testCollision");
		m.setAccessible(true);
		m.invoke(gv);
	}

	// puts the hero on the first item of the type (0 brick, 1 exit) and tests the collision
	void touch(int tip) throws Exception {
		for (Object o : list("meloch")) {
			melochi m = (melochi) o;
			if (m.tipvraga == tip) {
				hero().x = m.x + m.width2 / 2;
				hero().y = m.y + m.height2 / 2;
				collide();
				assertTrue(gp.padaem);
				return;
			}
		}
	}

	Bullet hero() {
		return (Bullet) list("ball").get(0);
	}

	/**
	 * GameView's private lists are read by reflection; a missing field becomes an AssertionError,
	 * so the test fails rather than erroring.
	 */
	List<?> list(String name) {
		try {
			Field f = GameView.class.getDeclaredField(name);
			f.setAccessible(true);
			return (List<?>) f.get(gv);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// --- what the player sees ---

	android.view.View v(int id) {
		return pnc.get().findViewById(id);
	}

	void assertShows(String level, int attempts, int passed) {
		assertEquals(level, ((TextView) v(R.id.nameur)).getText().toString());
		// The attempts line is the "popitok" string, a space and the number.
		assertEquals(app.getString(R.string.popitok) + " " + attempts, ((TextView) v(R.id.infour)).getText().toString());
		assertEquals(app.getString(passed), ((TextView) v(R.id.infour2)).getText().toString());
	}

	/**
	 * A single onDraw fills texts; the failure message lists what was drawn.
	 */
	void assertHud(int attempts) throws Exception {
		texts.clear();
		gv.onDraw(canvas);
		assertTrue(texts.toString(), texts.contains(app.getString(R.string.popitok) + " " + attempts));
	}

	Intent service() {
		// The started-service queue is drained; Intents for other services are dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(fonmusic.class.getName())) return i;
		return null;
	}

	void waitFor(BooleanSupplier c) throws Exception {
		// Up to 250 polls 20 ms apart, about 5 seconds, running pending main-looper work each
		// time, then one last check.
		for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(c.getAsBoolean());
	}

	void pref(String k, int v) {
		PrefConn.writeInteger(app, k, v);
	}

	void pref(String k, boolean v) {
		PrefConn.writeBoolean(app, k, v);
	}

	/**
	 * Keys never written read as 0.
	 */
	int pref(String k) {
		return PrefConn.readInteger(app, k, 0);
	}

	String asset(String name) throws Exception {
		try (InputStream is = app.getAssets().open(name)) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	String md5(String name) throws Exception {
		// The digest is taken as a positive BigInteger and zero-padded to 32 hex digits, so
		// leading zero bytes are kept.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(asset(name).getBytes("UTF-8"))));
	}
}
