/*
 * Robolectric tests for the other level screens, each started straight from its own Intent: the
 * menu Play_levels and its line screens P_l_1 to P_l_5, the paged Play_d, and P_cas. They cover
 * the lists of own and downloaded .rod files, the line pages with their locked and passed buttons,
 * the context menu that uploads, sends or deletes, and the server messages that are asked for when
 * "day_p_soob" is old enough. A chosen level is played by building Main from the Intent the screen
 * started, and win() ends it through GameView's private testCollision. Server traffic is checked
 * through the lines RodServer records.
 */
package com.alsatro.rod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatro.rod.server.RodServer;
import com.alsatro.rod.utils.PrefConn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Screens of other versions started directly: Play_levels (+ P_l_1..P_l_5), Play_d, P_cas. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends RodTestBase {
	/**
	 * Every level file is this text: "fon" and a colour, then a brick, an exit and a hero.
	 */
	static final String LEVEL = "fon:1:k:1:6:e:5:4:g:5:16:";
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<Main> mc;

	@Before
	public void fresh() {
		gp.xmax = 1; // sizes from this display
		gp.fm = false;
		gp.razrab = false;
		pref("id", 7);
		pref("day_p_soob", Calendar.getInstance().get(Calendar.MINUTE)); // messages just asked
	}

	@After
	public void endMain() throws Exception {
		gp.fin = true;
		// Waits at most 100 times 20 ms for Main's timer to finish it after gp.fin, without
		// failing.
		for (int i = 0; mc != null && i < 100 && !mc.get().isFinishing(); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void playLevelsOpensLinesCustomDownloadsAndBanner() {
		// An old "day_p_soob" makes the messages due, so Play_levels starts Servis_soob with
		// "deisvie" 1.
		pref("day_p_soob", -10);
		Play_levels pl = Robolectric.buildActivity(Play_levels.class).setup().get();
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(Servis_soob.class.getName(), s.getComponent().getClassName());
		assertEquals(1, s.getIntExtra("deisvie", 0));
		// Buttons and the classes they must start are paired by index.
		int[] ids = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.custom, R.id.dowland, R.id.llb};
		List<Class<?>> to = Arrays.asList(P_l_1.class, P_l_2.class, P_l_3.class, P_l_4.class, P_l_5.class,
				P_cas.class, P_dl.class, Reklama.class);
		Intent line3 = null;
		for (int i = 0; i < ids.length; i++) {
			pl.findViewById(ids[i]).performClick();
			Intent n = shadowOf(pl).getNextStartedActivity();
			assertEquals(to.get(i).getName(), n.getComponent().getClassName());
			// The Intent from the third button is kept so P_l_3 is built exactly as started.
			if (i == 2) line3 = n;
		}
		Play_d d = Robolectric.buildActivity(P_l_3.class, line3).setup().get();
		assertEquals(3, ((ViewPager) content(d)).getCurrentItem());
		assertEquals("Line 3", text(d.pages.get(3), R.id.text_view));
	}

	@Test
	public void playDListsOwnOrDownloadedByToggleAndPlaysOne() throws Exception {
		put(gp.DIR_SD, "mine.rod", LEVEL);
		put(gp.DIR_SD_S, "got.rod", LEVEL);
		put(gp.DIR_SD_dl, "new.rod", LEVEL);
		Con1.dialog = null;
		Play_d d = playD(0);
		assertEquals(Arrays.asList("got.rod"), gp.M_k_name); // downloaded first
		assertEquals(Perenos_ur.class.getName(), next(d).getComponent().getClassName()); // Download holds a new level
		d.pages.get(0).findViewById(R.id.toggleButton1).performClick();
		assertEquals(Arrays.asList("mine.rod"), gp.M_k_name);
		View row = row(list(d), 0);
		assertEquals("mine", text(row, R.id.textView1));
		assertEquals("NEW", text(row, R.id.textView2));
		// A hold of 0 ms is a tap that plays the row.
		press(list(d), 0, 0);
		Intent i = next(d);
		assertEquals(Main.class.getName(), i.getComponent().getClassName());
		assertEquals("mine.rod", i.getStringExtra("fname"));
		assertEquals(0, i.getIntExtra("custom", -1));
		assertTrue(Play_d.dialog.isShowing());
		mc = Robolectric.buildActivity(Main.class, i).setup();
		assertFalse(Play_d.dialog.isShowing()); // GameView closed it
		assertEquals(1, pref("mine.rodpopitki0"));
	}

	@Test
	public void linePagesShowProgressStartTheLevelAndAWinUnlocksTheNext() throws Exception {
		// With gp.fm on, the line screen starts the menu music, and choosing a level stops it.
		gp.fm = true;
		Play_new.cnt = null;
		// Static Play_new fields are cleared so nothing left by an earlier test is reused.
		Play_new.dialog = null;
		pref("2line1.rodproiden2", 2);
		pref("2line2.rodproiden2", 1);
		pref("2line2.rodpopitki2", 4);
		ActivityController<P_l_2> c = Robolectric.buildActivity(P_l_2.class).setup();
		Play_d d = c.get();
		assertEquals(fonmusic_menu.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		View page = d.pages.get(2);
		assertEquals(2, ((ViewPager) content(d)).getCurrentItem());
		// A passed level, the next unlocked one and a locked one each have their own colour; only
		// the locked one is disabled.
		assertButton(page, R.id.ur1, true, "#5cf82c");
		assertButton(page, R.id.ur2, true, "#2c49f8");
		assertButton(page, R.id.ur3, false, "#7f7f7f");
		assertEquals("Played 4", text(page, R.id.textView2));
		page.findViewById(R.id.ur2).performClick();
		assertEquals(fonmusic_menu.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent i = next(d);
		assertEquals("2line2.rod", i.getStringExtra("fname"));
		assertEquals(2, i.getIntExtra("custom", -1));
		assertEquals(Arrays.asList(asset("2line2.rod").split(":")), gp.karta_ur);
		assertTrue(Play_d.dialog.isShowing());
		// P_l_2 is stopped before Main is built, as when Main covers it.
		c.pause().stop();
		mc = Robolectric.buildActivity(Main.class, i).setup();
		assertFalse(Play_d.dialog.isShowing());
		win();
		assertEquals(2, pref("2line2.rodproiden2"));
		assertEquals(1, pref("2line3.rodproiden2"));
		// Resuming the page re-reads the prefs, so level 3 is now enabled.
		c.restart().resume();
		assertButton(page, R.id.ur3, true, "#2c49f8");
	}

	@Test
	public void playDContextMenuUploadsSendsAndDeletes() throws Exception {
		put(gp.DIR_SD, "mine.rod", LEVEL);
		pref("mine.rodproiden0", 2);
		Play_d d = playD(0);
		d.pages.get(0).findViewById(R.id.toggleButton1).performClick();
		menu(d, 0);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(Inetserv.class.getName(), s.getComponent().getClassName());
		assertEquals("mine.rod", s.getStringExtra("fname"));
		// The upload service is run by hand; it records the file name and the id 7.
		Robolectric.buildService(Inetserv.class, s).create().startCommand(0, 1);
		idle();
		assertEquals(Arrays.asList("mine.rod 7"), RodServer.lines("uploads.txt"));
		menu(d, 1);
		Intent send = next(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared file lies in the ".rod" folder of the own levels.
		assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/.rod/mine.rod"));
		menu(d, 2);
		idle();
		assertFalse(new File(sd(gp.DIR_SD), "mine.rod").exists());
		assertEquals(-1, pref("mine.rodproiden0"));
		assertEquals(0, list(d).getAdapter().getCount());
	}

	@Test
	public void uploadNeedsAPassedLevelOrDeveloperAndTakesTheTabsFolder() throws Exception {
		put(gp.DIR_SD_S, "got.rod", LEVEL);
		Play_d d = playD(0);
		// The downloaded level is not passed, so uploading is refused with a toast and no service
		// starts.
		menu(d, 0); // not passed
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.er_provpr), ShadowToast.getTextOfLatestToast());
		gp.razrab = true;
		menu(d, 0);
		Intent s = shadowOf(app).getNextStartedService();
		// With gp.razrab set, the upload goes ahead and names the folder of the tab shown, here
		// DIR_SD_S.
		assertEquals(gp.DIR_SD_S, s.getStringExtra("papka"));
		Robolectric.buildService(Inetserv.class, s).create().startCommand(0, 1);
		idle();
		assertEquals(Arrays.asList("got.rod 7"), RodServer.lines("uploads.txt"));
	}

	@Test
	public void playDMessageReachesServerAndCustomDialogShowsItCreditingOnce() throws Exception {
		// The number returned by queueMessage must come back in the answer line.
		int num = RodServer.queueMessage("messages.example", "Бонус", 1, 5, 3);
		pref("day_p_soob", -10);
		pref("svet_kol", 2);
		Play_d d = playD(1);
		idle();
		assertTrue(RodServer.lines("requests.txt").get(0)
				.startsWith("POST messages.example/rod/getmes.php com=getmes&id=7&versioncode="));
		// Asking stores a new "day_p_soob", so the next check waits again.
		assertTrue(pref("day_p_soob") >= 0);
		Intent i = next(d);
		assertEquals(Custom_dialog.class.getName(), i.getComponent().getClassName());
		// svet_kol rises from 2 to 7 only when Custom_dialog is built, not when the message
		// arrives.
		assertEquals(2, pref("svet_kol"));
		Custom_dialog cd = Robolectric.buildActivity(Custom_dialog.class, i).setup().get();
		assertEquals("Бонус", ((TextView) cd.findViewById(R.id.text)).getText().toString());
		assertEquals(7, pref("svet_kol"));
		cd.findViewById(R.id.dialogButtonOK).performClick();
		// OK sends one answer with the message number.
		assertEquals(Arrays.asList("com=setansw&id=7&num=" + num + "&answer=1"), RodServer.lines("answers.txt"));
	}

	@Test
	public void messagesAreAskedOnlyAfterThreeMinutesAndAnEmptyQueueShowsNothing() throws Exception {
		Robolectric.buildActivity(Play_levels.class).setup();
		// With "day_p_soob" just set, Play_levels starts no message service.
		assertNull(shadowOf(app).getNextStartedService());
		RodServer.queueMessage("messages.example", "x", 0, 0, 3);
		Play_d d = playD(1);
		idle();
		// A queued message is not asked for while the last ask is recent.
		assertTrue(RodServer.lines("requests.txt").isEmpty());
		// After reset the queue is empty; the due ask is made once and opens no dialog.
		RodServer.reset();
		pref("day_p_soob", -10);
		d = playD(1);
		idle();
		assertEquals(1, RodServer.lines("requests.txt").size());
		assertNull(next(d));
		assertTrue(pref("day_p_soob") >= 0);
	}

	@Test
	public void pCasListsOwnLevelsWithStateAndPlaysTheChosen() throws Exception {
		put(gp.DIR_SD, "b.rod", LEVEL);
		put(gp.DIR_SD, "a.rod", LEVEL);
		put(gp.DIR_SD, "c.rod", LEVEL);
		pref("a.rodproiden0", 2);
		pref("c.rodproiden0", 1);
		pref("c.rodpopitki0", 3);
		Con1.dialog = null;
		P_cas p = Robolectric.buildActivity(P_cas.class).setup().get();
		ListView lv = (ListView) p.findViewById(R.id.lvMain);
		// a.rod stored 2 shows the "complite" text, b.rod without keys shows a red NEW, and c.rod
		// stored 1 shows no text but its 3 attempts.
		assertEquals(app.getString(R.string.complite), text(row(lv, 0), R.id.textView2));
		assertEquals("NEW", text(row(lv, 1), R.id.textView2));
		assertEquals(Color.RED, ((TextView) row(lv, 1).findViewById(R.id.textView2)).getCurrentTextColor());
		assertEquals("", text(row(lv, 2), R.id.textView2));
		assertEquals(app.getString(R.string.pl) + "3", text(row(lv, 2), R.id.textView3));
		// Row 1 is b.rod, as the names are sorted.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent i = next(p);
		assertEquals("b.rod", i.getStringExtra("fname"));
		assertEquals(0, i.getIntExtra("custom", -1));
		assertEquals(6, i.getIntExtra("line", 0));
		assertTrue(P_cas.dialog.isShowing());
		mc = Robolectric.buildActivity(Main.class, i).setup();
		assertFalse(P_cas.dialog.isShowing());
	}

	@Test
	public void aBrokenFileIsNotPlayedInPCasNorPlayD() throws Exception {
		put(gp.DIR_SD, "bad.rod", "k:1:2:");
		put(gp.DIR_SD, "empty.rod", "");
		// The one-letter name and the folder are not listed.
		put(gp.DIR_SD, "r", "x"); // a short name and a folder are no levels
		new File(sd(gp.DIR_SD), "sub").mkdir();
		P_cas p = Robolectric.buildActivity(P_cas.class).setup().get();
		assertEquals(Arrays.asList("bad.rod", "empty.rod"), gp.M_k_name);
		ListView lv = (ListView) p.findViewById(R.id.lvMain);
		// bad.rod lacks the leading "fon" and is refused with an "error" toast; the dialog is not
		// left showing.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertNull(next(p));
		assertFalse(P_cas.dialog.isShowing());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		Play_d d = playD(0);
		d.pages.get(0).findViewById(R.id.toggleButton1).performClick();
		list(d).performItemClick(row(list(d), 0), 0, 0);
		assertNull(next(d));
		assertFalse(Play_d.dialog.isShowing());
		// Play_d refuses the same file with its own toast text.
		assertEquals("файл поврежден", ShadowToast.getTextOfLatestToast());
		// With a level still in gp.karta_ur from before, the empty file is refused, not played
		// with the old map.
		gp.karta_ur.clear();
		gp.karta_ur.addAll(Arrays.asList(LEVEL.split(":"))); // the level read before
		list(d).performItemClick(row(list(d), 1), 1, 1); // empty.rod
		assertNull(next(d));
		assertFalse(Play_d.dialog.isShowing());
		// Pointing external storage at a file leaves no folder to list, so both screens show empty
		// lists.
		ShadowEnvironment.setExternalStorageDirectory(new File(sd(gp.DIR_SD), "bad.rod").toPath()); // no folder can be listed
		assertEquals(0, ((ListView) Robolectric.buildActivity(P_cas.class).setup().get().findViewById(R.id.lvMain)).getCount());
		assertEquals(0, list(playD(0)).getCount());
	}

	// --- steps ---

	Play_d playD(int page) {
		return Robolectric.buildActivity(Play_d.class, new Intent(app, Play_d.class).putExtra("page", page)).setup().get();
	}

	// a finger held on a laid-out row for ms: a short tap clicks it, a long hold opens its context menu
	static void press(ListView lv, int pos, long ms) {
		// Idling 100 ms lets a layout pass place the rows so getChildAt finds them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the rows out
		View c = lv.getChildAt(pos);
		float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held for ms, then lifted; the last 1000 ms let the click or menu that the
		// lift posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	// long press on the first row, then the context menu's item
	void menu(Play_d d, int item) {
		// Holding 1000 ms is a long press that opens the context menu.
		press(list(d), 0, 1000);
		ListView m = ShadowListPopupWindow.getLatestListPopupWindow().getListView(); // the menu pops up at the finger
		int p = m.getHeaderViewsCount() + item; // below the title
		m.performItemClick(null, p, p);
	}

	// the hero on the exit, then the collision test of the game loop
	void win() throws Exception {
		GameView gv = (GameView) content(mc.get());
		// Every exit item moves the hero; with several, the last one wins.
		for (Object o : field(gv, "meloch"))
			if (((melochi) o).tipvraga == 1) {
				Bullet b = (Bullet) field(gv, "ball").get(0);
				b.x = ((melochi) o).x + ((melochi) o).width2 / 2;
				b.y = ((melochi) o).y + ((melochi) o).height2 / 2;
			}
		Method m = GameView.class.getDeclaredMethod("testCollision");
		m.setAccessible(true);
		m.invoke(gv);
		assertTrue(gp.pobeda);
	}

	List<?> field(GameView gv, String name) throws Exception {
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (List<?>) f.get(gv);
	}

	void assertButton(View page, int id, boolean enabled, String color) {
		Button b = (Button) page.findViewById(id);
		assertEquals(enabled, b.isEnabled());
		// The text colour is compared after parsing the hex string, so case and format do not
		// matter.
		assertEquals(Color.parseColor(color), b.getCurrentTextColor());
	}

	static View content(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static ListView list(Play_d d) {
		return (ListView) d.pages.get(0).findViewById(R.id.lvMain);
	}

	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	String asset(String name) throws Exception {
		try (InputStream is = app.getAssets().open(name)) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	void put(String dir, String name, String text) throws Exception {
		Files.write(new File(sd(dir), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	void pref(String key, int v) {
		PrefConn.writeInteger(app, key, v);
	}

	int pref(String key) {
		// Read with -1 as the default, so a deleted key shows as -1.
		return PrefConn.readInteger(app, key, -1);
	}
}
