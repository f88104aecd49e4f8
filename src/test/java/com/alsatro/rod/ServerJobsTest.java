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

	int pref(String key, int def) { return PrefConn.readInteger(app, key, def); }

	Intent nextActivity() { return shadowOf(app).getNextStartedActivity(); }

	Intent nextService() { return shadowOf(app).getNextStartedService(); }

	int requests(String what) throws Exception {
		int n = 0;
		for (String l : RodServer.lines("requests.txt")) if (l.contains(what)) n++;
		return n;
	}

	static void serverFile(String name, String text) throws Exception {
		File f = new File(RodServer.dir(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static <T extends Activity> T build(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	StartActivity launch() {
		return build(StartActivity.class, new Intent());
	}

	/** The menu as a player opens it, with the services it starts (messages, music) left aside. */
	StartActivity menu() {
		StartActivity sa = launch();
		while (nextService() != null) ;
		return sa;
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the message service as load_soob starts it (deisvie 1) or in mode 0. */
	void runSoob(int deisvie) {
		Robolectric.buildService(Servis_soob.class, new Intent(app, Servis_soob.class).putExtra("deisvie", deisvie))
				.create().startCommand(0, 1);
		idle();
	}

	Custom_dialog dialogFor(int typeb, int countb, int action) throws Exception {
		RodServer.queueMessage("server.example", "Msg", typeb, countb, action);
		runSoob(1);
		Intent i = nextActivity();
		assertEquals(Custom_dialog.class.getName(), i.getComponent().getClassName());
		return build(Custom_dialog.class, i);
	}

	/** Runs an IntentService's work on its own thread and waits for it. */
	static void runIntentService(Class<? extends IntentService> c, Intent i) throws Exception {
		IntentService s = Robolectric.buildService(c, i).create().startCommand(0, 1).get();
		Field f = IntentService.class.getDeclaredField("mServiceLooper");
		f.setAccessible(true);
		shadowOf((Looper) f.get(s)).idle();
		idle();
	}

	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static void clickItem(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
	}

	static ListView spisList(Spisload s) {
		return (ListView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
	}

	// ---------- 1. first launch ----------

	@Test
	public void firstLaunchStoresIdAndAdModeOncePerDay() throws Exception {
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
		PrefConn.writeInteger(app, "svet_kol", 2);
		int num = RodServer.queueMessage("server.example", "Привет", 1, 5, 4);
		launch();
		Intent si = nextService();
		assertEquals(Servis_soob.class.getName(), si.getComponent().getClassName());
		assertEquals(1, si.getIntExtra("deisvie", 0));
		Robolectric.buildService(Servis_soob.class, si).create().startCommand(0, 1);
		idle();
		Custom_dialog d = build(Custom_dialog.class, nextActivity());
		assertEquals("Привет", ((TextView) d.findViewById(R.id.text)).getText().toString());
		assertEquals(7, pref("svet_kol", 0));
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals("com=setansw&id=1&num=" + num + "&answer=1", RodServer.lines("answers.txt").get(0));
		Intent link = nextActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().contains("details?id=com.alsatro.rod"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void dialogButtonsAnswersBonusesAndLinks() throws Exception {
		Custom_dialog d = dialogFor(2, 3, 3); // OK only, shields
		assertNull(d.findViewById(R.id.dialogButtonlater));
		assertEquals(3, pref("schit_kol", 0));
		d.findViewById(R.id.dialogButtonOK).performClick();
		assertNull(nextActivity());
		d = dialogFor(3, 0, 5); // no ads, share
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
		assertTrue(a.get(0).endsWith("&num=1&answer=1"));
		assertTrue(a.get(3).endsWith("&num=4&answer=2"));
		assertTrue(a.get(4).endsWith("&num=5&answer=0"));
	}

	@Test
	public void modeZeroRaisesNotificationOnlyWhenOn() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		runSoob(0); // nothing queued
		assertNull(shadowOf(nm).getNotification(101));
		RodServer.queueMessage("server.example", "Hi", 0, 0, 3);
		PrefConn.writeBoolean(app, "seting_nf", false);
		runSoob(0);
		assertNull(shadowOf(nm).getNotification(101));
		PrefConn.writeBoolean(app, "seting_nf", true);
		runSoob(0);
		assertNotNull(shadowOf(nm).getNotification(101));
		assertEquals(3, requests("com=getmes_p&"));
		assertNull(nextActivity());
		assertEquals(1, RodServer.lines("queue-server.example").size()); // still queued for getmes
	}

	@Test
	public void emptyOrGarbledMessageOpensNothing() throws Exception {
		runSoob(1);
		assertNull(nextActivity());
		assertNotEquals(-10, pref("day_p_soob", -10)); // asked: wait a few minutes
		serverFile("queue-server.example", "{\"com\":\"getmes\",\"text\":\"x\"\n");
		runSoob(1);
		assertNull(nextActivity());
		RodServer.queueMessage("server.example", "Bad", 1, 5, 3);
		serverFile("queue-server.example", RodServer.lines("queue-server.example").get(0).replace("\"action\":\"3\"", "\"action\":\"x\""));
		runSoob(1);
		assertNull(nextActivity());
		assertEquals(-10, pref("day_p_soob", 0)); // failed: the next screen asks again
	}

	// ---------- 3. downloads ----------

	@Test
	public void downloadedLevelIsListedPlaysAndSendsItsMd5() throws Exception {
		String level = "fon:1:g:3:3:e:3:3:";
		serverFile("levels/web1.rod", level);
		serverFile("uploads.txt", "web1.rod 5\n");
		StartActivity sa = menu();
		sa.findViewById(R.id.load).performClick();
		P_dl p = build(P_dl.class, nextActivity());
		p.findViewById(R.id.load).performClick();
		Spisload s = build(Spisload.class, nextActivity());
		assertEquals(1, spisList(s).getAdapter().getCount());
		clickItem(spisList(s), 0);
		Intent di = nextService();
		assertEquals("web1.rod", di.getStringExtra("fname"));
		runIntentService(DownloadService.class, di);
		assertEquals(100, s.mProgressDialog.getProgress());
		assertTrue(s.isFinishing());
		File f = new File(sd(gp.DIR_SD_S), "web1.rod");
		assertEquals(level, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		ListView lv = (ListView) p.findViewById(R.id.lvMain);
		assertEquals(1, lv.getAdapter().getCount());
		clickItem(lv, 0);
		Intent mi = nextActivity();
		assertEquals(Main.class.getName(), mi.getComponent().getClassName());
		assertEquals(1, mi.getIntExtra("custom", 0));
		Main m = build(Main.class, mi);
		GameView gv = (GameView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		Method tc = GameView.class.getDeclaredMethod("testCollision");
		tc.setAccessible(true);
		tc.invoke(gv);
		assertTrue(gp.pobeda);
		assertEquals(2, pref("web1.rodproiden1", 0));
		assertEquals("com=savecl&md5=" + Md5.calculateMD5(f) + "&id=1&popitki=1", RodServer.lines("stats.txt").get(0));
	}

	@Test
	public void downloadErrorPaths() throws Exception {
		menu();
		P_dl p = build(P_dl.class, new Intent());
		serverFile("uploads.txt", "garbled\n"); // list fails: toast, empty list
		p.findViewById(R.id.load).performClick();
		Spisload s = build(Spisload.class, nextActivity());
		assertEquals(app.getString(R.string.inet_problem), ShadowToast.getTextOfLatestToast());
		assertEquals(0, spisList(s).getAdapter().getCount());
		serverFile("levels/gone.rod", "fon:1:");
		serverFile("uploads.txt", "gone.rod 5\n");
		s = build(Spisload.class, new Intent());
		clickItem(spisList(s), 0);
		new File(RodServer.dir(), "levels/gone.rod").delete(); // 404
		runIntentService(DownloadService.class, nextService());
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(sd(gp.DIR_SD_S), "gone.rod").exists());
		write(new File(sd(gp.DIR_SD_S), "bad.rod"), "k:1:1:");
		p = build(P_dl.class, new Intent());
		clickItem((ListView) p.findViewById(R.id.lvMain), 0);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertNull(nextActivity());
		offline();
		p.findViewById(R.id.load).performClick();
		assertEquals("Отсутствует доступ в интернет", ShadowToast.getTextOfLatestToast());
		assertNull(nextActivity());
	}

	// ---------- 4. import ----------

	@Test
	public void importCopiesNewLevelsAndDeletesOriginals() throws Exception {
		File dl = sd(gp.DIR_SD_dl);
		write(new File(dl, "a.rod"), "fon:1:");
		write(new File(dl, "b.rod"), "fon:2:");
		write(new File(dl, "note.txt"), "x");
		menu();
		P_dl p = build(P_dl.class, new Intent());
		Perenos_ur pu = build(Perenos_ur.class, nextActivity());
		assertEquals(2, ((ListView) pu.findViewById(R.id.lvMain)).getAdapter().getCount());
		pu.findViewById(R.id.okok).performClick();
		idle();
		assertTrue(pu.isFinishing());
		assertTrue(new File(sd(gp.DIR_SD_S), "a.rod").isFile() && new File(sd(gp.DIR_SD_S), "b.rod").isFile());
		assertFalse(new File(dl, "a.rod").exists() || new File(dl, "b.rod").exists());
		assertEquals(2, ((ListView) p.findViewById(R.id.lvMain)).getAdapter().getCount());
	}

	@Test
	public void importKeepOriginalsCancelAndAlreadyListed() throws Exception {
		File dl = sd(gp.DIR_SD_dl);
		write(new File(dl, "a.rod"), "fon:1:");
		write(new File(sd(gp.DIR_SD_S), "a.rod"), "fon:1:");
		menu();
		build(P_dl.class, new Intent());
		assertNull(nextActivity()); // already listed: nothing to import
		write(new File(dl, "c.rod"), "fon:3:");
		build(P_dl.class, new Intent());
		Perenos_ur pu = build(Perenos_ur.class, nextActivity());
		pu.findViewById(R.id.nono).performClick();
		assertTrue(pu.isFinishing());
		assertFalse(new File(sd(gp.DIR_SD_S), "c.rod").exists());
		build(P_dl.class, new Intent());
		pu = build(Perenos_ur.class, nextActivity());
		((CheckBox) pu.findViewById(R.id.dell_chb)).setChecked(true);
		pu.findViewById(R.id.okok).performClick();
		idle();
		assertTrue(new File(sd(gp.DIR_SD_S), "c.rod").isFile());
		assertTrue(new File(dl, "c.rod").isFile());
	}

	// ---------- 5. upload ----------

	@Test
	public void passedDownloadedLevelUploadsAndIsListed() throws Exception {
		write(new File(sd(gp.DIR_SD_S), "up.rod"), "fon:1:g:1:1:e:2:2:");
		menu();
		PrefConn.writeInteger(app, "up.rodproiden1", 2);
		P_dl p = build(P_dl.class, new Intent());
		row((ListView) p.findViewById(R.id.lvMain), 0).findViewById(R.id.button1).performClick();
		Custom_menu cm = build(Custom_menu.class, nextActivity());
		cm.findViewById(R.id.serv).performClick();
		assertTrue(cm.isFinishing());
		Intent ui = nextService();
		assertEquals(gp.DIR_SD_S, ui.getStringExtra("papka"));
		Robolectric.buildService(Inetserv.class, ui).create().startCommand(0, 1);
		idle();
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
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
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		PrefConn.writeInteger(app, "own.rodproiden0", 1); // not passed: error dialog, no upload
		Custom_menu cm = build(Custom_menu.class, new Intent().putExtra("nameur", "own.rod").putExtra("custom", "0"));
		cm.findViewById(R.id.serv).performClick();
		assertEquals(app.getString(R.string.er_provpr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(nextService());
		offline();
		cm.findViewById(R.id.serv).performClick();
		assertEquals(app.getString(R.string.inet_problem), ShadowToast.getTextOfLatestToast());
		assertNull(nextService());
	}

	void upload(String name) throws Exception {
		Custom_menu cm = build(Custom_menu.class, new Intent().putExtra("nameur", name).putExtra("custom", "0"));
		cm.findViewById(R.id.serv).performClick();
		Intent ui = nextService();
		assertEquals(gp.DIR_SD, ui.getStringExtra("papka"));
		Robolectric.buildService(Inetserv.class, ui).create().startCommand(0, 1);
		idle();
	}
}
