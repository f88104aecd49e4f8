/*
 * Robolectric tests of the settings screen, the menu music, the ad bonus screen, and the menu's
 * help, info, share and rate actions. setUp resets the static gp flags and volumes, clears
 * fonmusic_menu.player and GoogleApiClient.connectionHint, and stores an id and today's ad-fetch
 * day so StartActivity sends no first-launch requests. Screens are opened by popping the next
 * started intent and building it. Music is checked by building fonmusic_menu from the intent a
 * screen started. Stored settings are read back through PrefConn.
 */
package com.alsatro.rod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends RodTestBase {
	static final String STORE = "http://play.google.com/store/apps/details?id=com.alsatro.rod";
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// gp and fonmusic_menu keep static state, so every test starts from the same flags,
		// volumes and no player.
		gp.fm = true; gp.vb = true; gp.nf = true;
		gp.fm_gromkost = 0.3f; gp.ze_gromkost = 0.5f;
		fonmusic_menu.player = null;
		GoogleApiClient.connectionHint = null;
		// no first-launch requests: id known, ad mode fetched today
		PrefConn.writeInteger(app, "id", 7);
		PrefConn.writeInteger(app, "day_p_rek", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Minutes counted from DAY_OF_YEAR 1, in the unit day_p_bonus_sv is compared in. Jan 1 at
	 * 00:00 gives 1440, and day 2 at 01:05 gives 2*1440+65 = 2945.
	 */
	static int minutesNow() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_YEAR) * 24 * 60 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/**
	 * Unlike ServerJobsTest.menu, this leaves started services queued so musicStarted can find the
	 * menu's music.
	 */
	StartActivity menu() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	<T extends Activity> T open(Activity from, Class<T> cls) {
		// Pops the next started activity and fails with the class name if it is missing or of
		// another class.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Pops started services until it finds fonmusic_menu, discarding the others. It returns null
	 * once the queue is empty.
	 */
	Intent musicStarted() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (fonmusic_menu.class.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	/**
	 * Clears Wi-Fi as well as mobile and the active network, so nothing reports a connection.
	 */
	void offline() {
		org.robolectric.shadows.ShadowConnectivityManager cm =
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setActiveNetworkInfo(null);
	}

	int bg(Activity a, int id) {
		// Reads the resource id the background drawable was loaded from, so toggles are checked by
		// their image.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Drags a slider with the finger to frac of its track; whileHeld runs before the finger lifts. */
	static void drag(SeekBar sb, float frac, Runnable whileHeld) {
		assertTrue(sb.getWidth() > 0);
		// Maps frac onto the track between the paddings. For example, width 200, paddings 10 and
		// 10, and frac 0.8 give x = 10 + 0.8*180 = 154.
		float x = sb.getPaddingLeft() + frac * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
		float y = sb.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		// Runs between MOVE and UP, so it sees the state while the finger is still down.
		if (whileHeld != null) whileHeld.run();
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the main looper until the ad timer's tick has done what `done` waits for. */
	static void waitAd(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Drains and sleeps 1 ms in turn until done holds, for at most 5000 ms of wall time. A
		// missing tick then fails the caller's next assertion instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		for (idle(); !done.getAsBoolean() && System.currentTimeMillis() < end; idle())
			Thread.sleep(1);
	}

	static String screenText(Activity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		// Assumes the screen's content view is a group whose first child is the TextView holding
		// the text.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void settingsToggleAndSlidersStore() throws Exception {
		StartActivity m = menu();
		musicStarted(); // the menu's own
		m.findViewById(R.id.set).performClick();
		// Set starts the menu music itself. Building the service from that intent creates the
		// player the slider drives.
		Set s = open(m, Set.class);
		Intent music = musicStarted();
		assertNotNull("settings play the menu music", music);
		Robolectric.buildService(fonmusic_menu.class, music).create().startCommand(0, 1);

		// vibro and notif each flip a stored flag and swap the button image. A second tap on vibro
		// turns it back on.
		s.findViewById(R.id.vibro).performClick();
		s.findViewById(R.id.notif).performClick();
		assertFalse(PrefConn.readBoolean(app, "seting_vb", true));
		assertFalse(PrefConn.readBoolean(app, "seting_nf", true));
		assertEquals(R.drawable.vibro_off, bg(s, R.id.vibro));
		assertEquals(R.drawable.notif2, bg(s, R.id.notif));
		s.findViewById(R.id.vibro).performClick();
		assertTrue(PrefConn.readBoolean(app, "seting_vb", false));
		assertEquals(R.drawable.vibroon, bg(s, R.id.vibro));

		SeekBar fm = s.findViewById(R.id.seekBar1);
		// 0.8 of the track must give a progress above 50, read as a volume of progress/100.
		drag(fm, 0.8f, () -> {
			float v = fm.getProgress() / 100f;
			assertTrue(v > 0.5f);
			// the playing music follows the finger, stored only on release
			assertEquals(v, shadowOf(fonmusic_menu.player).getLeftVolume(), 0.0001f);
			assertEquals(0.3f, PrefConn.readFloat(app, "fm_gromkost", 0.3f), 0.0001f);
		});
		// On release the volume is stored as progress/100.
		assertEquals(fm.getProgress() / 100f, PrefConn.readFloat(app, "fm_gromkost", 0), 0.0001f);

		SeekBar ze = s.findViewById(R.id.seekBar2);
		// The effects slider has no held check: its value is stored on release, and 0.2 of the
		// track falls between 0 and 0.5.
		drag(ze, 0.2f, null);
		float v = ze.getProgress() / 100f;
		assertTrue(v > 0 && v < 0.5f);
		assertEquals(v, PrefConn.readFloat(app, "ze_gromkost", 0), 0.0001f);
		// the click plays at the new effects volume
		List<ShadowSoundPool.Playback> p = shadowOf((SoundPool) field(s, "sound")).getResourcePlaybacks(R.raw.clic);
		assertEquals(1, p.size());
		assertEquals(v, p.get(0).leftVolume, 0.0001f);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void settingsMusicOffOpensAtZeroAndSliderTurnsItOn() {
		PrefConn.writeBoolean(app, "seting_fm", false);
		PrefConn.writeFloat(app, "fm_gromkost", 0.6f);
		PrefConn.writeBoolean(app, "seting_vb", false);
		PrefConn.writeBoolean(app, "seting_nf", false);
		// With music off, the slider opens at 0 and fm_gromkost is rewritten as 0, though 0.6 was
		// stored.
		ActivityController<Set> c = Robolectric.buildActivity(Set.class).setup();
		Set s = c.get();
		SeekBar fm = s.findViewById(R.id.seekBar1);
		assertEquals(0, fm.getProgress());
		assertEquals(0f, PrefConn.readFloat(app, "fm_gromkost", 1), 0);
		assertEquals(R.drawable.vibro_off, bg(s, R.id.vibro));
		assertEquals(R.drawable.notif2, bg(s, R.id.notif));
		// Set still starts the music service, and its player runs at volume 0.
		Robolectric.buildService(fonmusic_menu.class, musicStarted()).create().startCommand(0, 1);
		assertEquals(0f, shadowOf(fonmusic_menu.player).getLeftVolume(), 0);

		// released at 0 the music stays off, above 0 it is on again
		drag(fm, 0f, null);
		assertFalse(PrefConn.readBoolean(app, "seting_fm", false));
		drag(fm, 0.5f, null);
		assertTrue(PrefConn.readBoolean(app, "seting_fm", false));

		// Pausing Set stops the music service.
		c.pause();
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(fonmusic_menu.class.getName(), stop.getComponent().getClassName());
	}

	@Test
	public void menuMusicPlaysWhileShownAndStopsOnPause() {
		PrefConn.writeFloat(app, "fm_gromkost", 0.7f);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		Intent music = musicStarted();
		org.robolectric.android.controller.ServiceController<fonmusic_menu> svc =
				Robolectric.buildService(fonmusic_menu.class, music).create().startCommand(0, 1);
		ShadowMediaPlayer p = shadowOf(fonmusic_menu.player);
		// The menu plays m0, looping, at the stored volume 0.7.
		assertEquals(R.raw.m0, p.getSourceResId());
		assertTrue(fonmusic_menu.player.isPlaying());
		assertTrue(fonmusic_menu.player.isLooping());
		assertEquals(0.7f, p.getLeftVolume(), 0.0001f);

		c.pause();
		Intent stop = shadowOf(app).getNextStoppedService();
		assertEquals(fonmusic_menu.class.getName(), stop.getComponent().getClassName());
		// Destroying the service leaves the player in the STOPPED state.
		svc.destroy();
		assertEquals(ShadowMediaPlayer.State.STOPPED, p.getState());
	}

	@Test
	public void menuMusicNeedsSettingOnAndVolumeAboveZero() {
		// The menu starts no music when the stored volume is 0, and none when seting_fm is false.
		PrefConn.writeFloat(app, "fm_gromkost", 0f);
		menu();
		assertNull("volume 0", musicStarted());
		PrefConn.writeFloat(app, "fm_gromkost", 0.5f);
		PrefConn.writeBoolean(app, "seting_fm", false);
		menu();
		assertNull("music off", musicStarted());
	}

	@Test
	public void adBonusOpensAfterThreeHoursAndPaysLamps() throws Exception {
		PrefConn.writeInteger(app, "svet_kol", 1);
		PrefConn.writeInteger(app, "rek", 1);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		PrefConn.writeInteger(app, "day_p_rek", today - 1); // a day back: no server request yet
		// 200 minutes since the last bonus is past the three hours the test name states, so the
		// menu opens Reklama.
		PrefConn.writeInteger(app, "day_p_bonus_sv", minutesNow() - 200);
		StartActivity m = menu();
		Reklama r = open(m, Reklama.class);
		// While waiting for an ad, both bonus buttons are disabled and the progress bar is shown.
		r.findViewById(R.id.svet).performClick();
		assertFalse(r.findViewById(R.id.svet).isEnabled());
		assertFalse(r.findViewById(R.id.dez).isEnabled());
		assertEquals(View.VISIBLE, r.findViewById(R.id.progressBar1).getVisibility());
		Thread.sleep(300); // no ad yet: the screen keeps waiting and pays nothing
		idle();
		assertEquals(1, PrefConn.readInteger(app, "svet_kol", 0));
		VunglePub.getInstance().readyAd();
		waitAd(() -> PrefConn.readInteger(app, "svet_kol", 0) > 1);
		Thread.sleep(300);
		idle();
		// 1 plus a reward of 2 makes 3. The extra sleep and idle show that no second payment
		// follows.
		assertEquals(3, PrefConn.readInteger(app, "svet_kol", 0)); // paid once
		assertFalse(VunglePub.getInstance().isAdPlayable());
		// Watching the ad sets ad mode 0, stamps today in day_p_rek and the current minute in
		// day_p_bonus_sv, and shows the received text.
		assertEquals(0, PrefConn.readInteger(app, "rek", -1));
		assertEquals(today, PrefConn.readInteger(app, "day_p_rek", 0));
		assertTrue(Math.abs(minutesNow() - PrefConn.readInteger(app, "day_p_bonus_sv", 0)) <= 1);
		assertEquals(r.getString(R.string.text_get_bonus_pol), ((TextView) r.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void adBonusShieldOfflineAndNo() throws Exception {
		PrefConn.writeBoolean(app, "seting_fm", false);
		ActivityController<Reklama> c = Robolectric.buildActivity(Reklama.class).setup();
		Reklama r = c.get();
		// The ad sound setting follows seting_fm.
		assertFalse("ad sound follows the music setting",
				VunglePub.getInstance().getGlobalAdConfig().isSoundEnabled());
		VunglePub.getInstance().readyAd();
		// The shield bonus pays one schit_kol and no lamps.
		r.findViewById(R.id.dez).performClick();
		waitAd(() -> PrefConn.readInteger(app, "schit_kol", 0) > 0);
		assertEquals(1, PrefConn.readInteger(app, "schit_kol", 0));
		assertEquals(0, PrefConn.readInteger(app, "svet_kol", 0));

		offline();
		Reklama r2 = Robolectric.buildActivity(Reklama.class).setup().get();
		// Offline, svet shows an inet_problem alert and leaves the button enabled and the progress
		// bar hidden.
		r2.findViewById(R.id.svet).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals(r2.getString(R.string.inet_problem), shadowOf(d).getMessage().toString());
		assertTrue(r2.findViewById(R.id.svet).isEnabled());
		assertEquals(View.INVISIBLE, r2.findViewById(R.id.progressBar1).getVisibility());

		// "no" stamps the time and closes
		PrefConn.writeInteger(app, "day_p_bonus_sv", 5);
		// Closing pays nothing, so schit_kol stays 1.
		r2.findViewById(R.id.no).performClick();
		assertTrue(r2.isFinishing());
		assertTrue(Math.abs(minutesNow() - PrefConn.readInteger(app, "day_p_bonus_sv", 0)) <= 1);
		assertEquals(1, PrefConn.readInteger(app, "schit_kol", 0));
	}

	@Test
	public void menuOpensAdOnlyOnlineAfterThreeHours() {
		// first launch: stamped 175 minutes back, nothing opens
		StartActivity m = menu();
		// The first launch has no stamp yet; it stores one 175 minutes back and opens nothing.
		assertNull(shadowOf(m).getNextStartedActivity());
		assertTrue(Math.abs(minutesNow() - 175 - PrefConn.readInteger(app, "day_p_bonus_sv", 0)) <= 1);
		// 100 minutes is under three hours, so nothing opens.
		PrefConn.writeInteger(app, "day_p_bonus_sv", minutesNow() - 100);
		assertNull(shadowOf(menu()).getNextStartedActivity());
		offline();
		// 300 minutes is enough, but offline the ad screen still does not open.
		PrefConn.writeInteger(app, "day_p_bonus_sv", minutesNow() - 300);
		assertNull(shadowOf(menu()).getNextStartedActivity());
	}

	@Test
	public void helpAndInfoOpenWithTheirText() {
		StartActivity m = menu();
		m.findViewById(R.id.help).performClick();
		assertEquals(m.getString(R.string.help_text), screenText(open(m, Help.class)));
		m.findViewById(R.id.i).performClick();
		assertEquals(m.getString(R.string.info_text), screenText(open(m, I.class)));
	}

	@Test
	public void shareAndRateUseTheStoreLink() {
		StartActivity m = menu();
		// Share wraps a plain-text ACTION_SEND of STORE in a chooser, while rate views STORE
		// directly.
		m.findViewById(R.id.share).performClick();
		Intent ch = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, ch.getAction());
		Intent send = ch.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
		m.findViewById(R.id.reit).performClick();
		Intent rate = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(STORE, rate.getDataString());
	}
}
