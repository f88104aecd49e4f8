/*
 * End-to-end Robolectric tests of the app's network jobs against RodServer: first-launch id and
 * ad-mode requests, server messages shown through Servis_soob and Custom_dialog, level downloads,
 * imports and uploads. Tests drive the app by hand. Started intents are popped from the shadow
 * application's queues with nextActivity and nextService, then built with build() or
 * Robolectric.buildService. The main looper is drained with idle() so posted results land before
 * any assertion. Server-side effects are checked through RodServer's text logs (requests.txt,
 * answers.txt, stats.txt, uploads.txt), and client-side effects through preferences read with
 * PrefConn.
 */
package com.alsatro.rod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatro.rod.server.RodServer;
import com.alsatro.rod.utils.PrefConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends RodTestBase {
	final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * The default tells an absent key apart from a stored one. For example, pref("id", 0) stays 0
	 * until a login stores an id.
	 */
	int pref(String key, int def) { return PrefConn.readInteger(app, key, def); }

	/**
	 * Each call pops one intent from the started queue, so a second call returns the next one, and
	 * null once the queue is drained.
	 */
	Intent nextActivity() { return shadowOf(app).getNextStartedActivity(); }

	Intent nextService() { return shadowOf(app).getNextStartedService(); }

	/**
	 * Counts logged request lines that contain the substring, so a path such as "/rod/login.php"
	 * counts every call to it whatever its query.
	 */
	int requests(String what) throws Exception {
		int n = 0;
		for (String l : RodServer.lines("requests.txt")) if (l.contains(what)) n++;
		return n;
	}

	static String toast() { return ShadowToast.getTextOfLatestToast(); }

	void toastIs(int id) { assertEquals(app.getString(id), toast()); }

	/** A level file in gp.DIR_SD_S (downloaded levels). */
	static File inS(String name) { return new File(sd(gp.DIR_SD_S), name); }

	static void serverFile(String name, String text) throws Exception {
		write(new File(RodServer.dir(), name), text);
	}

	/**
	 * Creates missing parent folders first so tests can write anywhere. The bytes are UTF-8 so
	 * Cyrillic level or message text survives.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static <T extends Activity> T build(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume. idle() then delivers what
		// that posted, such as onPostExecute of AsyncTasks whose background part already ran
		// inline.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	StartActivity launch() { return build(StartActivity.class, new Intent()); }

	/** The menu, the services it starts (messages, music) set aside. */
	StartActivity menu() {
		// Drains every queued service start, so later nextService() calls see only services the
		// test itself triggers.
		StartActivity sa = launch();
		while (nextService() != null) ;
		return sa;
	}

	void offline() { // Wi-Fi is off already
		// Clears the active network and the mobile network. With Wi-Fi already off, the app sees
		// no connection.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** Runs Servis_soob as load_soob starts it (1) or in mode 0. */
	void runSoob(int deisvie) {
		// startCommand passes flags 0 and start id 1. The extra selects the mode Servis_soob runs
		// in.
		Robolectric.buildService(Servis_soob.class, new Intent(app, Servis_soob.class).putExtra("deisvie", deisvie))
				.create().startCommand(0, 1);
		idle();
	}

	Custom_dialog dialogFor(int typeb, int countb, int action) throws Exception {
		// Queues one message and lets Servis_soob fetch it in mode 1. The returned Custom_dialog
		// is built from the next started activity, and the assertion fails if another activity was
		// started instead.
		RodServer.queueMessage("server.example", "Msg", typeb, countb, action);
		runSoob(1);
		Intent i = nextActivity();
		assertEquals(Custom_dialog.class.getName(), i.getComponent().getClassName());
		return build(Custom_dialog.class, i);
	}

	/** Runs DownloadService on its own thread and waits for it. */
	static void download(Intent i) throws Exception {
		IntentService s = Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1).get();
		// IntentService handles intents on its own looper thread. The private mServiceLooper is
		// reached by reflection and idled so onHandleIntent runs to completion, and then the main
		// looper delivers the results the service posted.
		Field f = IntentService.class.getDeclaredField("mServiceLooper");
		f.setAccessible(true);
		shadowOf((Looper) f.get(s)).idle();
		idle();
	}

	/**
	 * Builds a fresh row from the adapter instead of taking an on-screen child, so this works even
	 * when the ListView was never laid out.
	 */
	static View row(ListView lv, int pos) { return lv.getAdapter().getView(pos, null, lv); }

	/**
	 * The position doubles as the item id passed to the click listener.
	 */
	static void clickItem(ListView lv, int pos) { lv.performItemClick(row(lv, pos), pos, pos); }

	static ListView lv(Activity a) { return (ListView) a.findViewById(R.id.lvMain); }

	static P_dl pdl() { return build(P_dl.class, new Intent()); }

	static ListView spisList(Spisload s) {
		// Takes the first child of the content frame, so it relies on Spisload setting its
		// ListView as the whole content view.
		return (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Hero on the exit: one collision test (as the game loop runs it) wins. */
	static void win(Main m) throws Exception {
		GameView gv = (GameView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		// testCollision is private, so it is invoked once by reflection, as one game-loop step
		// would run it.
		Method tc = GameView.class.getDeclaredMethod("testCollision");
		tc.setAccessible(true);
		tc.invoke(gv);
		assertTrue(gp.pobeda);
	}

	// ---------- 1. first launch ----------

	@Test
	public void firstLaunchStoresIdAndAdModeOncePerDay() throws Exception {
		// Two launches but only one login and one infad request. The stored id and the day stamp
		// in day_p_rek make the second launch skip both.
		RodServer.setAdMode(2);
		launch();
		assertEquals(1, pref("id", 0));
		assertEquals(2, pref("rek", 1));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), pref("day_p_rek", -10));
		launch();
		assertEquals(1, requests("/rod/login.php"));
		assertEquals(1, requests("/rod/infad.php"));
	}

	@Test
	public void failedOrGarbledFirstLaunchAnswers() throws Exception {
		serverFile("id", "x"); // login fails (500): 0 is stored and asked again next launch
		serverFile("rek", "abc"); // not a number: ad mode 0, day stored
		launch();
		assertEquals(0, pref("id", -1));
		assertEquals(0, pref("rek", 1));
		// After reset the server answers normally again, so the next launch is expected to store
		// id 1 and ad mode 1.
		RodServer.reset();
		PrefConn.writeInteger(app, "day_p_rek", Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 2);
		launch();
		assertEquals(1, pref("id", 0));
		assertEquals(1, requests("/rod/infad.php")); // a gap of two days asks again
		assertEquals(1, pref("rek", 0));
	}

	// ---------- 2. messages ----------

	@Test
	public void queuedMessageOpensDialogCreditsBonusAndAnswers() throws Exception {
		// svet_kol starts at 2, so the bonus count 5 in the message is expected to make 7 once the
		// dialog opens.
		PrefConn.writeInteger(app, "svet_kol", 2);
		// queueMessage returns the message number, which the answer line must echo as num.
		int num = RodServer.queueMessage("server.example", "Привет", 1, 5, 4);
		launch();
		Intent si = nextService();
		assertEquals(1, si.getIntExtra("deisvie", 0));
		Robolectric.buildService(Servis_soob.class, si).create().startCommand(0, 1);
		idle();
		Custom_dialog d = build(Custom_dialog.class, nextActivity());
		assertEquals("Привет", ((TextView) d.findViewById(R.id.text)).getText().toString());
		assertEquals(7, pref("svet_kol", 0));
		d.findViewById(R.id.dialogButtonOK).performClick();
		// OK answers 1. The id is the 1 stored by the first-launch login, and action 4 then opens
		// the rate link.
		assertEquals("com=setansw&id=1&num=" + num + "&answer=1", RodServer.lines("answers.txt").get(0));
		assertTrue(nextActivity().getDataString().contains("details?id=com.alsatro.rod")); // rate link
		assertTrue(d.isFinishing());
	}

	@Test
	public void dialogButtonsAnswersBonusesAndLinks() throws Exception {
		// Six dialogs are opened in turn, with message numbers counting from 1. typeb 2 shows only
		// OK, and countb 3 with action 3 credits shields on opening.
		Custom_dialog d = dialogFor(2, 3, 3); // OK only, shields
		assertNull(d.findViewById(R.id.dialogButtonlater));
		assertEquals(3, pref("schit_kol", 0));
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertNull(nextActivity());
		d = dialogFor(3, 0, 5); // no ads, share
		// typeb 3 sets ad mode 0 as soon as the dialog opens, before any button is tapped.
		assertEquals(0, pref("rek", 1));
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextActivity().getAction());
		dialogFor(0, 0, 6).findViewById(R.id.dialogButtonOK).performClick();
		assertTrue(nextActivity().getDataString().startsWith("http://community.example"));
		dialogFor(0, 0, 4).findViewById(R.id.dialogButtonlater).performClick();
		dialogFor(0, 0, 4).findViewById(R.id.dialogButtonNO).performClick();
		assertNull(nextActivity());
		dialogFor(0, 0, 99).findViewById(R.id.dialogButtonOK).performClick();
		List<String> a = RodServer.lines("answers.txt");
		assertEquals(5, a.size());
		assertTrue(a.get(3).endsWith("&num=4&answer=2"));
		assertTrue(a.get(4).endsWith("&num=5&answer=0"));
	}

	@Test
	public void modeZeroRaisesNotificationOnlyWhenOn() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every mode-0 run polls with getmes_p, even when nothing is queued. Notification 101 is
		// posted only when a message exists and seting_nf is true.
		runSoob(0); // nothing queued
		assertNull(shadowOf(nm).getNotification(101));
		RodServer.queueMessage("server.example", "Hi", 0, 0, 3);
		PrefConn.writeBoolean(app, "seting_nf", false);
		runSoob(0);
		assertNull(shadowOf(nm).getNotification(101));
		PrefConn.writeBoolean(app, "seting_nf", true);
		runSoob(0);
		assertNotNull(shadowOf(nm).getNotification(101));
		// Three runs make three polls: nothing queued, notifications off, and notifications on.
		assertEquals(3, requests("com=getmes_p&"));
		assertNull(nextActivity());
		assertEquals(1, RodServer.lines("queue-server.example").size()); // still queued for getmes
		// A null intent with start id 2, as after a restart, is still expected to poll.
		Robolectric.buildService(Servis_soob.class).create().get().onStartCommand(null, 0, 2); // restarted after a kill
		idle();
		assertEquals(4, requests("com=getmes_p&"));
	}

	@Test
	public void emptyOrGarbledMessageOpensNothing() throws Exception {
		// With nothing queued, no dialog opens, but day_p_soob is stamped so the app waits before
		// asking again.
		runSoob(1);
		assertNull(nextActivity());
		assertNotEquals(-10, pref("day_p_soob", -10)); // asked: wait a few minutes
		// An unterminated JSON object must open no dialog.
		serverFile("queue-server.example", "{\"com\":\"getmes\",\"text\":\"x\"\n");
		runSoob(1);
		assertNull(nextActivity());
		RodServer.queueMessage("server.example", "Bad", 1, 5, 3);
		// Replaces the numeric action with a non-number in the queued line, so the fetched message
		// fails to parse.
		serverFile("queue-server.example", RodServer.lines("queue-server.example").get(0).replace("\"action\":\"3\"", "\"action\":\"x\""));
		runSoob(1);
		assertNull(nextActivity());
		assertEquals(-10, pref("day_p_soob", 0)); // failed: the next screen asks again
	}

	// ---------- 3. downloads ----------

	@Test
	public void downloadedLevelIsListedPlaysAndSendsItsMd5() throws Exception {
		// A level file on the server, listed once in uploads.txt, so the download list shows one
		// row.
		String level = "fon:1:g:3:3:e:3:3:";
		serverFile("levels/web1.rod", level);
		serverFile("uploads.txt", "web1.rod 5\n");
		StartActivity sa = menu();
		sa.findViewById(R.id.load).performClick();
		P_dl p = build(P_dl.class, nextActivity());
		p.findViewById(R.id.load).performClick();
		Spisload s = build(Spisload.class, nextActivity());
		assertEquals(1, spisList(s).getAdapter().getCount());
		// Tapping the row starts DownloadService with the level's file name in fname.
		clickItem(spisList(s), 0);
		Intent di = nextService();
		assertEquals("web1.rod", di.getStringExtra("fname"));
		download(di);
		// A finished download leaves the progress dialog at 100 and closes Spisload.
		assertEquals(100, s.mProgressDialog.getProgress());
		assertTrue(s.isFinishing());
		File f = inS("web1.rod");
		assertEquals(level, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		ListView lv = lv(p);
		assertEquals(1, lv.getAdapter().getCount());
		clickItem(lv, 0);
		Intent mi = nextActivity();
		// Downloaded levels open Main with custom 1.
		assertEquals(1, mi.getIntExtra("custom", 0));
		win(build(Main.class, mi));
		// A win stores 2 under the file name plus "proiden" plus the custom value. Own levels use
		// custom 0, as in "own.rodproiden0" below.
		assertEquals(2, pref("web1.rodproiden1", 0));
		// The first win sends the level file's MD5 with user id 1 and attempt count 1.
		assertEquals("com=savecl&md5=" + Md5.calculateMD5(f) + "&id=1&popitki=1", RodServer.lines("stats.txt").get(0));
		win(build(Main.class, mi)); // later wins send no stats
		assertEquals(1, RodServer.lines("stats.txt").size());
	}

	@Test
	public void downloadErrorPaths() throws Exception {
		menu();
		P_dl p = pdl();
		// A line without name and count breaks the list: an inet_problem toast and an empty list.
		serverFile("uploads.txt", "garbled\n"); // list fails: toast, empty list
		p.findViewById(R.id.load).performClick();
		Spisload s = build(Spisload.class, nextActivity());
		toastIs(R.string.inet_problem);
		assertEquals(0, spisList(s).getAdapter().getCount());
		serverFile("levels/gone.rod", "fon:1:");
		serverFile("uploads.txt", "gone.rod 5\n");
		s = build(Spisload.class, new Intent());
		clickItem(spisList(s), 0);
		// The list was read while the file existed, so only the download itself meets the 404. It
		// leaves no partial file behind.
		new File(RodServer.dir(), "levels/gone.rod").delete(); // 404
		download(nextService());
		toastIs(R.string.error);
		assertFalse(inS("gone.rod").exists());
		// This text is expected to fail as a level, so tapping it toasts "error" and starts no
		// game.
		write(inS("bad.rod"), "k:1:1:");
		p = pdl();
		clickItem(lv(p), 0);
		assertEquals("error", toast());
		assertNull(nextActivity());
		offline();
		// With no network, tapping load toasts and opens no list.
		p.findViewById(R.id.load).performClick();
		assertEquals("Отсутствует доступ в интернет", toast());
		assertNull(nextActivity());
		for (String n : new String[] {gp.DIR_SD_S, gp.DIR_SD_dl}) { // a file where the folder should be
			File d = sd(n);
			for (File f : d.listFiles()) f.delete();
			d.delete();
			write(d, "");
		}
		// With both folders replaced by plain files, the level list is empty rather than failing.
		assertEquals(0, lv(pdl()).getAdapter().getCount());
	}

	// ---------- 4. import ----------

	@Test
	public void importCopiesNewLevelsAndDeletesOriginals() throws Exception {
		// Only .rod files are offered for import, so note.txt is left out and the list has two
		// rows.
		File dl = sd(gp.DIR_SD_dl);
		write(new File(dl, "a.rod"), "fon:1:");
		write(new File(dl, "b.rod"), "fon:2:");
		write(new File(dl, "note.txt"), "x");
		menu();
		P_dl p = pdl();
		// Opening P_dl starts Perenos_ur by itself when the import folder holds levels not yet in
		// DIR_SD_S.
		Perenos_ur pu = build(Perenos_ur.class, nextActivity());
		assertEquals(2, lv(pu).getAdapter().getCount());
		pu.findViewById(R.id.okok).performClick();
		idle();
		assertTrue(pu.isFinishing());
		assertTrue(inS("a.rod").isFile() && inS("b.rod").isFile());
		assertFalse(new File(dl, "a.rod").exists() || new File(dl, "b.rod").exists());
		// The copied levels show up in P_dl's own list.
		assertEquals(2, lv(p).getAdapter().getCount());
	}

	@Test
	public void importKeepOriginalsCancelAndAlreadyListed() throws Exception {
		File dl = sd(gp.DIR_SD_dl);
		write(new File(dl, "a.rod"), "fon:1:");
		write(inS("a.rod"), "fon:1:");
		menu();
		pdl();
		assertNull(nextActivity()); // already listed: nothing to import
		write(new File(dl, "c.rod"), "fon:3:");
		pdl();
		Perenos_ur pu = build(Perenos_ur.class, nextActivity());
		// Cancel closes the screen without copying anything.
		pu.findViewById(R.id.nono).performClick();
		assertTrue(pu.isFinishing());
		assertFalse(inS("c.rod").exists());
		pdl();
		pu = build(Perenos_ur.class, nextActivity());
		((CheckBox) pu.findViewById(R.id.dell_chb)).setChecked(true);
		// With dell_chb checked, the level is copied and the original is kept.
		pu.findViewById(R.id.okok).performClick();
		idle();
		assertTrue(inS("c.rod").isFile());
		assertTrue(new File(dl, "c.rod").isFile());
	}

	// ---------- 5. upload ----------

	@Test
	public void passedDownloadedLevelUploadsAndIsListed() throws Exception {
		write(inS("up.rod"), "fon:1:g:1:1:e:2:2:");
		menu();
		// Marks up.rod as passed, using the key and value a win on a downloaded level stores.
		PrefConn.writeInteger(app, "up.rodproiden1", 2);
		P_dl p = pdl();
		// Each row's button1 opens Custom_menu for that level. Its serv button starts the upload
		// and closes the menu.
		row(lv(p), 0).findViewById(R.id.button1).performClick();
		Custom_menu cm = build(Custom_menu.class, nextActivity());
		cm.findViewById(R.id.serv).performClick();
		assertTrue(cm.isFinishing());
		Intent ui = nextService();
		// papka names the folder the upload reads from: DIR_SD_S for downloaded levels.
		assertEquals(gp.DIR_SD_S, ui.getStringExtra("papka"));
		Robolectric.buildService(Inetserv.class, ui).create().startCommand(0, 1);
		idle();
		toastIs(R.string.saved);
		// The server records the upload as the file name and a count of 1.
		assertEquals("up.rod 1", RodServer.lines("uploads.txt").get(0));
		Spisload s = build(Spisload.class, new Intent());
		assertEquals("up.rod", spisList(s).getAdapter().getItem(0));
	}

	@Test
	public void uploadRulesAndErrors() throws Exception {
		write(new File(sd(gp.DIR_SD), "own.rod"), "fon:1:");
		write(new File(sd(gp.DIR_SD), "empty.rod"), "");
		menu();
		PrefConn.writeInteger(app, "own.rodproiden0", 2);
		PrefConn.writeInteger(app, "empty.rodproiden0", 2);
		upload("own.rod");
		assertEquals("own.rod 1", RodServer.lines("uploads.txt").get(0));
		upload("empty.rod"); // the server refuses: error toast
		toastIs(R.string.error);
		PrefConn.writeInteger(app, "own.rodproiden0", 1); // not passed: error dialog, no upload
		Custom_menu cm = serv("own.rod");
		// Value 1 means not passed: instead of uploading, an alert with er_provpr is shown and no
		// service starts.
		assertEquals(app.getString(R.string.er_provpr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(nextService());
		offline();
		// Offline, tapping upload toasts inet_problem before any service is started.
		cm.findViewById(R.id.serv).performClick();
		toastIs(R.string.inet_problem);
		assertNull(nextService());
	}

	/** Custom_menu of an own level (as Con1 opens it), upload tapped. */
	Custom_menu serv(String name) {
		// Opens the menu with the level name and custom "0", as for an own level, and taps upload
		// once.
		Custom_menu cm = build(Custom_menu.class, new Intent().putExtra("nameur", name).putExtra("custom", "0"));
		cm.findViewById(R.id.serv).performClick();
		return cm;
	}

	/**
	 * Own levels upload from DIR_SD. Inetserv runs on the main thread here, and idle() delivers
	 * its toast.
	 */
	void upload(String name) {
		serv(name);
		Intent ui = nextService();
		assertEquals(gp.DIR_SD, ui.getStringExtra("papka"));
		Robolectric.buildService(Inetserv.class, ui).create().startCommand(0, 1);
		idle();
	}
}
