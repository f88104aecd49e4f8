/*
 * Robolectric tests for the screens that make and manage the player's own levels, kept as .rod
 * files in the gp.DIR_SD folder. Con1 lists those files with their progress, Vibname checks a new
 * name before it starts Construktor, and Construktor with its ConView edits a 12-column grid by
 * taps and writes it as colon-separated text. Custom_menu sends or deletes a file, and a level
 * chosen in Con1 is played in Main with custom 0. Files are written straight to the folder by
 * put(), and progress lives in the "proiden0" and "popitki0" keys.
 */
package com.alsatro.rod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends RodTestBase {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Fixed sizes make cell taps land on known pixels: tap(0.75, 1) becomes 30, 38.
		gp.xmax = 480; gp.ymax = 800; gp.zzzsh = 40; gp.zzzvs = 38;
		gp.razrab = false;
		// The name list and the unsaved-change flag are static, so they are reset before each
		// test.
		gp.M_k_name.clear();
		ConView.izmeneniya = false;
	}

	File put(String name, String text) throws Exception {
		File f = new File(sd(gp.DIR_SD), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(sd(gp.DIR_SD), name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Read with -1 as the default, so a removed key can be told from a stored 0.
	 */
	int pref(String key) { return PrefConn.readInteger(app, key, -1); }

	Con1 con1() { return Robolectric.buildActivity(Con1.class).setup().get(); }

	/**
	 * A null convertView makes the adapter build a new row, which shows its current state.
	 */
	View row(Con1 c, int i) { return c.adapter.getView(i, null, (ViewGroup) c.findViewById(R.id.lvMain)); }

	String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

	ActivityController<Construktor> editor(String fname, int color) {
		Intent i = new Intent(app, Construktor.class).putExtra("fname", fname);
		// A negative colour sends no extra, as when an existing file is reopened; its colour then
		// comes from the file.
		if (color >= 0) i.putExtra("color", color);
		return Robolectric.buildActivity(Construktor.class, i).setup();
	}

	// касание в клетках
	static void tap(ConView v, double cx, double cy) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (cx * gp.zzzsh), (float) (cy * gp.zzzvs), 0));
	}

	static ConView conView(Construktor c) {
		return (ConView) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void con1ListsOwnLevelsSortedWithProgressAndAddOpensVibname() throws Exception {
		put("b.rod", "fon:1:");
		put("a.rod", "fon:1:");
		put("x.txt", "fon:1:");
		PrefConn.writeInteger(app, "a.rodproiden0", 2);
		PrefConn.writeInteger(app, "a.rodpopitki0", 3);
		Con1 c = con1();
		// Only names ending in .rod are listed, sorted by name; x.txt is left out.
		assertEquals(Arrays.asList("a.rod", "b.rod"), gp.M_k_name);
		View a = row(c, 0), b = row(c, 1);
		assertEquals("a", text(a, R.id.textView1));
		// Stored 2 shows the "complite" text and no key shows NEW, each with "pl" and the attempt
		// count.
		assertEquals(app.getString(R.string.complite), text(a, R.id.textView2));
		assertEquals(app.getString(R.string.pl) + "3", text(a, R.id.textView3));
		assertEquals("NEW", text(b, R.id.textView2));
		assertEquals(app.getString(R.string.pl) + "0", text(b, R.id.textView3));
		c.findViewById(R.id.add).performClick();
		assertEquals(Vibname.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	Vibname vibname(String name) {
		Vibname v = Robolectric.buildActivity(Vibname.class).setup().get();
		((EditText) v.findViewById(R.id.editText1)).setText(name);
		return v;
	}

	@Test
	public void vibnameGoodNameOpensConstruktorWithColour() {
		Vibname v = vibname("lvl1");
		((RadioButton) v.findViewById(R.id.radio3)).setChecked(true);
		v.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(Construktor.class.getName(), next.getComponent().getClassName());
		assertEquals("lvl1.rod", next.getStringExtra("fname"));
		assertEquals(3, next.getIntExtra("color", -1));
		assertTrue(v.isFinishing());
	}

	@Test
	public void vibnameRejectsEmptyTakenAndNonAsciiNames() throws Exception {
		put("old.rod", "fon:1:");
		// The list is reloaded so that "old" is known as taken before the name checks run.
		Con1.load_spis2();
		// Each pair is the name typed and the string resource whose text the error dialog must
		// show: empty, taken, a space, non-ASCII letters.
		String[][] cases = { { "", "error4" }, { "old", "er11" }, { "my level", "er12" }, { "уровень", "er12" } };
		for (String[] cs : cases) {
			Vibname v = vibname(cs[0]);
			v.findViewById(R.id.button1).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			// The message id is looked up by its resource name.
			int id = app.getResources().getIdentifier(cs[1], "string", app.getPackageName());
			assertEquals(app.getString(id), shadowOf(d).getMessage().toString());
			assertNull(shadowOf(v).getNextStartedActivity());
			assertFalse(v.isFinishing());
			d.dismiss();
		}
	}

	@Test
	public void editorToolsPopupsSaveAndReopen() throws Exception {
		PrefConn.writeInteger(app, "lvl.rodproiden0", 2);
		PrefConn.writeInteger(app, "lvl.rodpopitki0", 4);
		Construktor c = editor("lvl.rod", 2).get();
		ConView v = conView(c);
		tap(v, 0.75, 1); tap(v, 0.5, 3.5); tap(v, 1.5, 3.5);        // кирпичи (0,3) (1,3)
		tap(v, 2.25, 1); tap(v, 3.5, 5.5);                         // выход (3,5)
		tap(v, 3.75, 1);                                           // бонус: всплывают лампа и щит
		// A frame is drawn after the bonus button so the popup it opens is on screen for the next
		// tap.
		v.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		tap(v, 3.75, 4.25); tap(v, 5.5, 6.5);                      // щит (5,6)
		tap(v, 5.25, 1); tap(v, 5.25, 5.75); tap(v, 6.5, 7.5);     // враг 3 (6,7)
		tap(v, 6.75, 1); tap(v, 2.5, 10.5);                        // герой (2,10)
		tap(v, 8.25, 1); tap(v, 1.5, 3.5);                         // стереть (1,3)
		tap(v, 11.25, 1);                                          // сохранить
		// Groups are written as k, g, e, s, p whatever the order of placing, after "fon" and the
		// colour; the erased brick at 1,3 is gone.
		assertEquals("fon:2:k:0:3:g:2:10:e:3:5:s:5:6:p:6:7:", read("lvl.rod"));
		// Saving resets the stored progress of that name to 0.
		assertEquals(0, pref("lvl.rodproiden0"));
		assertEquals(0, pref("lvl.rodpopitki0"));
		assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		int[][] grid = new int[12][];
		// The grid is copied by column because Construktor.karta is static and reopening the file
		// overwrites it.
		for (int x = 0; x < 12; x++) grid[x] = Construktor.karta[x].clone();
		c.onBackPressed(); // без изменений после сохранения: без вопроса
		assertTrue(c.isFinishing());
		Construktor again = editor("lvl.rod", -1).get();
		// Reopened with no colour extra, the colour 2 comes from the file.
		assertEquals(2, Construktor.colorr);
		for (int x = 0; x < 12; x++) assertTrue(Arrays.equals(grid[x], Construktor.karta[x]));
		again.onBackPressed();
	}

	@Test
	public void editorBackAsksAndLeavingSaves() throws Exception {
		ActivityController<Construktor> no = editor("no.rod", 1);
		tap(conView(no.get()), 2.25, 1); tap(conView(no.get()), 3.5, 5.5);
		no.get().onBackPressed();
		// The negative button leaves without saving: no file is written.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		no.pause().stop();
		assertFalse(new File(sd(gp.DIR_SD), "no.rod").exists());
		// открыть пройденный уровень и уйти без правок: ни записи, ни сброса прогресса
		put("p.rod", "fon:1:k:0:3:");
		PrefConn.writeInteger(app, "p.rodproiden0", 2);
		// A file opened and left unchanged is neither rewritten nor has its progress reset.
		ActivityController<Construktor> p = editor("p.rod", -1);
		p.pause().stop();
		assertEquals(2, pref("p.rodproiden0"));
		assertEquals("fon:1:k:0:3:", read("p.rod"));
		ActivityController<Construktor> yes = editor("yes.rod", 4);
		tap(conView(yes.get()), 2.25, 1); tap(conView(yes.get()), 3.5, 5.5);
		// The dialog before back is kept, so the check below proves back opened a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		yes.get().onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != before && d.isShowing());
		// The positive button saves with colour 4 and the exit, then finishes.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("fon:4:e:3:5:", read("yes.rod"));
		assertTrue(yes.get().isFinishing());
		ActivityController<Construktor> home = editor("home.rod", 5);
		tap(conView(home.get()), 6.75, 1); tap(conView(home.get()), 2.5, 10.5);
		// Stopping the editor with changes saves them without asking and finishes it.
		home.pause().stop();
		assertEquals("fon:5:g:2:10:", read("home.rod"));
		assertTrue(home.get().isFinishing());
	}

	Custom_menu menuOf(Con1 c, int i) {
		row(c, i).findViewById(R.id.button1).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		// Con1 passes "custom" to the menu as the string "0", not an int.
		assertEquals("0", next.getStringExtra("custom"));
		return Robolectric.buildActivity(Custom_menu.class, next).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the dialog's width is real
	public void menuSendsToFriendAndDeletes() throws Exception {
		File f = put("d.rod", "fon:1:e:3:5:");
		PrefConn.writeInteger(app, "d.rodproiden0", 2);
		PrefConn.writeInteger(app, "d.rodpopitki0", 1);
		Con1 c = con1();
		Custom_menu m = menuOf(c, 0);
		idle();
		for (int id : new int[] {R.id.serv, R.id.send, R.id.dell}) // each option whole on one line
			assertEquals(1, ((TextView) m.findViewById(id)).getLineCount());
		m.findViewById(R.id.send).performClick();
		Intent ch = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, ch.getAction());
		Intent send = ch.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the level file itself, wrapped in a chooser.
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
		m = menuOf(c, 0);
		m.findViewById(R.id.dell).performClick();
		idle();
		assertFalse(f.exists());
		// Deleting removes the file, both progress keys, the name in gp.M_k_name and the adapter
		// row, then closes the menu.
		assertEquals(-1, pref("d.rodproiden0"));
		assertEquals(-1, pref("d.rodpopitki0"));
		assertTrue(gp.M_k_name.isEmpty());
		assertEquals(0, c.adapter.getCount());
		assertTrue(m.isFinishing());
	}

	@Test
	public void playOwnLevelAndWinMarksItPassed() throws Exception {
		put("w.rod", "fon:1:e:3:5:g:4:6:");
		Con1 c = con1();
		row(c, 0).findViewById(R.id.play).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals("w.rod", next.getStringExtra("fname"));
		assertEquals(0, next.getIntExtra("custom", -1));
		// Building Main closes Con1's dialog and counts the first attempt on the level.
		Main m = Robolectric.buildActivity(Main.class, next).setup().get();
		assertFalse(Con1.dialog.isShowing());
		assertEquals(1, pref("w.rodpopitki0"));
		GameView g = (GameView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		Method t = GameView.class.getDeclaredMethod("testCollision");
		t.setAccessible(true);
		// One collision pass with no frames drawn is enough here for gp.pobeda, and the win stores
		// 2.
		t.invoke(g);
		assertTrue(gp.pobeda);
		assertEquals(2, pref("w.rodproiden0"));
		// A newly built row shows the level as passed.
		assertEquals(app.getString(R.string.complite), text(row(c, 0), R.id.textView2));
	}

	@Test
	public void con1SkipsShortNamesRejectsEmptyLevelAndSurvivesUnreadableFolder() throws Exception {
		put("ab", ""); put("e.rod", "");
		gp.karta_ur.clear(); // nothing read before
		Con1 c = con1();
		// The two-letter file is skipped; the empty .rod file is listed but refused when played,
		// with an "error" toast.
		assertEquals(Arrays.asList("e.rod"), gp.M_k_name);
		row(c, 0).findViewById(R.id.play).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		File d = sd(gp.DIR_SD);
		for (File f : d.listFiles()) f.delete();
		d.delete(); Files.write(d.toPath(), new byte[0]); // a file where the folder should be: it can't be made or read
		// With the folder unusable the list is empty and Con1 is still built.
		assertEquals(0, con1().adapter.getCount());
	}

	@Test
	public void playRejectsFileNotStartingWithFon() throws Exception {
		put("bad.rod", "xyz:1:2:");
		Con1 c = con1();
		row(c, 0).findViewById(R.id.play).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		// The dialog exists but is not left showing after the refusal.
		assertNotNull(Con1.dialog);
		assertFalse(Con1.dialog.isShowing());
	}
}
