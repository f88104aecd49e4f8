/*
 * Robolectric tests of the battle flow: the menu button, sign-in and stored score, the room
 * handshake, progress messages, the end of a round, leaderboards, invitations and sign-out. They
 * drive Batl and StartActivity and deliver opponent bytes straight to the room's message listener.
 * They read what the game sent from Games' static recording lists. Game state lives in static
 * fields of Batl and gp, so clean resets it before each test and stopTimers winds down threads
 * after it. The helpers work in sequence: startGame opens a running level, win ends it, touch
 * presses an end button.
 */
package com.alsatro.rod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BattleTest extends RodTestBase {
	/**
	 * Activity of the current test, set by open and replaced when a test opens Batl again.
	 */
	Batl b;

	@Before
	public void clean() {
		// The recorded messages, scores, achievements and room config are static, so each test
		// starts with empty ones.
		Games.sentReliable.clear();
		Games.sentUnreliable.clear();
		Games.submittedScores.clear();
		Games.unlocked.clear();
		Games.lastRoomConfig = null;
		Games.invitationListener = null;
		GoogleApiClient.connectionHint = null;
		Games.signedOut = false;
		Batl.nowplayning = false;
		Batl.r1 = null; // as on a fresh start
		// Music on, which gameHandshakeLevelAndProgress relies on when it expects fonmusic to be
		// started.
		gp.fm = true;
	}

	/** Lets the game's threads and timers see the end, so none of them reaches the next test. */
	@After
	public void stopTimers() throws Exception {
		// The finish flags tell the game loops to stop; then about 1.2 s of idling and sleeping
		// lets them exit before the next test.
		gp.fin = gp.fin_b = true;
		gp.custom = 0;
		Batl.p_palci = false;
		if (Batl.not_inet != null) Batl.not_inet.cancel();
		// Clearing the room id keeps a leftover room from this test out of the next one.
		ReflectionHelpers.setStaticField(Batl.class, "mRoomid", null);
		for (int i = 0; i < 12; i++) { idle(); Thread.sleep(100); }
	}

	static void until(BooleanSupplier c) throws Exception {
		// Waits up to about 6 s of sleeps, running the main looper each time, and asserts the
		// condition at the end so a timeout fails the test.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) { idle(); Thread.sleep(20); }
		assertTrue(c.getAsBoolean());
	}

	static byte[] bytes(int... v) {
		byte[] r = new byte[v.length];
		// Each int is cut to its low byte, so a value like 200 becomes -56 and still matches what
		// the game sent as a byte.
		for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
		return r;
	}

	/** The opponent's message, through the room's message listener. */
	static void deliver(int... v) {
		// "p2" is the sender id, the same participant the invitations use.
		Games.lastRoomConfig.getMessageReceivedListener().onRealTimeMessageReceived(new RealTimeMessage("p2", bytes(v)));
	}

	static boolean sent(List<byte[]> l, int... v) {
		// Locked because game threads may add messages while the list is scanned.
		synchronized (l) {
			for (byte[] m : l) if (Arrays.equals(m, bytes(v))) return true;
		}
		return false;
	}

	static int count83() {
		int n = 0;
		synchronized (Games.sentReliable) {
			// Type 83 is the offer holding our roll and level, so this counts offers sent.
			for (byte[] m : Games.sentReliable) if (m[0] == 83) n++;
		}
		return n;
	}

	Batl open(Intent i) {
		b = Robolectric.buildActivity(Batl.class, i).setup().get();
		return b;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void store(Context c, int st) {
		PrefConn.writeInteger(c, "store_b", st);
		// Stores the score together with the MD5 of the score followed by "store_b_sol", the pair
		// Batl accepts. For example, 45 is saved with the hash of "45store_b_sol".
		PrefConn.writeString(c, "store_b_sol", Md5.stomd5(st + "store_b_sol"));
	}

	/** Quick game, the waiting room's OK, our roll above the opponent's: the level runs. */
	void startGame() throws Exception {
		open(new Intent());
		b.findViewById(R.id.quickgame).performClick();
		IntentForResult w = shadowOf(b).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_WAITING_ROOM", w.intent.getAction());
		shadowOf(b).receiveResult(w.intent, Activity.RESULT_OK, new Intent());
		until(() -> count83() > 0);
		// Setting our roll to 98 after the offer goes out makes it beat the peer's roll of 0
		// below, so our level is played rather than a tie.
		Batl.palci = 98;
		// Offer bytes are roll tens, roll units, level tens, level units: here roll 0 and level
		// 20.
		deliver(83, 0, 0, 2, 0);
		deliver(80);
		assertTrue(Batl.nowplayning);
	}

	void win() throws Exception {
		GameView v = (GameView) Batl.view2;
		// Reads GameView's private lists by reflection; the first ball is the player's.
		Bullet ya = ((List<Bullet>) ReflectionHelpers.getField(v, "ball")).get(0);
		for (melochi m : (List<melochi>) ReflectionHelpers.getField(v, "meloch"))
			if (m.tipvraga == 1) { ya.x = m.x + m.width2 / 2; ya.y = m.y + m.height2 / 2; }
		ReflectionHelpers.callInstanceMethod(v, "testCollision");
		assertTrue(gp.ya_win);
		until(() -> lastIs(86));
	}

	static boolean lastIs(int type) {
		synchronized (Games.sentReliable) {
			// True when the newest reliable message has the given type, for example 86 after a win
			// or 78 after giving up.
			return !Games.sentReliable.isEmpty() && Games.sentReliable.get(Games.sentReliable.size() - 1)[0] == type;
		}
	}

	static void touch(View v, float cx, float cy) {
		// Coordinates are in cells. touch(view, 6, 14) lands inside the yes button, which spans x
		// 4.5 to 7.5 and y 13 to 15 cells.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx * gp.zzzsh, cy * gp.zzzvs, 0));
	}

	// Job 1: the menu's battle button opens Batl; sign-in enables it and shows the score; the radios store the difficulty.
	@Test
	public void openShowsScoreAndStoresDifficulty() throws Exception {
		StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(sa).clearNextStartedActivities();
		sa.findViewById(R.id.bat).performClick();
		Intent i = shadowOf(sa).getNextStartedActivity();
		assertEquals(Batl.class.getName(), i.getComponent().getClassName());
		// Written before Batl opens, so Batl reads 600 with a valid hash, shows it and submits it.
		store(sa, 600);
		open(i);
		assertTrue(b.findViewById(R.id.quickgame).isEnabled());
		assertEquals("600", text(b, R.id.storer));
		assertEquals(b.getString(R.string.dost2), text(b, R.id.dost));
		assertTrue(Games.submittedScores.contains(600L));
		b.findViewById(R.id.radio2).performClick();
		// Choosing radio2 stores false under "slozh_b" and sets difficulty 2.
		assertFalse(PrefConn.readBoolean(b, "slozh_b", true));
		assertEquals(2, Batl.slozh_b);
		assertEquals(b.getString(R.string.slo2), text(b, R.id.sl));
	}

	// Offline: the error dialog and no Batl; a changed score falls back to 0; radio1 and the stored difficulty.
	@Test
	public void openRules() throws Exception {
		StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) sa.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		// With no active network the battle button shows the error dialog and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(sa).clearNextStartedActivities();
		sa.findViewById(R.id.bat).performClick();
		assertNull(shadowOf(sa).getNextStartedActivity());
		assertEquals(sa.getString(R.string.inet_problem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		open(new Intent());
		// A score saved without a matching hash: on the next open Batl shows 0 and saves 0 with
		// the hash of "0store_b_sol".
		PrefConn.writeInteger(b, "store_b", 700);
		PrefConn.writeBoolean(b, "slozh_b", false);
		open(new Intent());
		assertEquals("0", text(b, R.id.storer));
		assertEquals(0, PrefConn.readInteger(b, "store_b", -1));
		assertEquals(Md5.stomd5("0store_b_sol"), PrefConn.readString(b, "store_b_sol", ""));
		// A stored false for "slozh_b" selects r2 and difficulty 2 on opening.
		assertTrue(Batl.r2.isChecked());
		assertEquals(2, Batl.slozh_b);
		b.findViewById(R.id.radio1).performClick();
		assertTrue(PrefConn.readBoolean(b, "slozh_b", false));
		assertEquals(1, Batl.slozh_b);
	}

	// Job 2: room, handshake 83/80, the level in the battle screen with music, progress 71 both ways.
	@Test
	public void gameHandshakeLevelAndProgress() throws Exception {
		ActivityController<Batl> c = Robolectric.buildActivity(Batl.class, new Intent()).setup();
		b = c.get();
		b.findViewById(R.id.quickgame).performClick();
		// A quick game asks for a room with variant 1.
		assertEquals(1, Games.lastRoomConfig.getVariant());
		IntentForResult w = shadowOf(b).getNextStartedActivityForResult();
		deliver(83, 1, 2, 3, 0); // the peer's offer before ours is rolled: not answered yet
		assertFalse(sent(Games.sentReliable, 80));
		c.pause().stop().restart(); // the waiting room covered the screen; its result comes back to it
		assertFalse(b.isFinishing());
		shadowOf(b).receiveResult(w.intent, Activity.RESULT_OK, new Intent());
		c.resume();
		int ur = Batl.ur;
		assertTrue(ur >= 1 && ur <= 15);
		until(() -> count83() >= 2);
		// Our offer is split into digits; for example, roll 98 and level 7 go as 83, 9, 8, 0, 7.
		assertTrue(sent(Games.sentReliable, 83, Batl.palci / 10, Batl.palci % 10, ur / 10, ur % 10));
		deliver(80); // the peer's answer before its offer: the level waits for the offer
		assertFalse(Batl.nowplayning);
		Batl.palci = 98;
		// The peer rolls 12 against our 98, so the agreed level is ours, and the answer 80 goes
		// out.
		deliver(83, 1, 2, 3, 0);
		assertTrue(sent(Games.sentReliable, 80));
		assertEquals(ur, gp.tek_ur);
		deliver(80);
		assertFalse(Batl.p_palci);
		// The level file name is built from the level number, for example "but7.rod" for level 7.
		assertEquals("but" + ur + ".rod", gp.fName);
		assertEquals(3, gp.custom);
		assertTrue(Batl.view2 instanceof GameView);
		assertEquals(fonmusic.class.getName(), shadowOf(b.getApplication()).getNextStartedService().getComponent().getClassName());
		// Progress type 71 is sent unreliably; this is the first one, with all fields 0 except the
		// last.
		until(() -> sent(Games.sentUnreliable, 71, 0, 0, 0, 0, 0, 0, 0, 1));
		// Progress fields after 71 are position in two digits, time in three and tries in three.
		// Here 0,4 gives 4, then 0,1,2 gives 12 and 0,0,3 gives 3.
		deliver(71, 0, 4, 0, 1, 2, 0, 0, 3);
		assertEquals(4, gp.butt_y_vr);
		assertEquals(12, gp.tm_vr);
		assertEquals(3, gp.popitki_vr);
		((GameView) Batl.view2).onDraw(new Canvas(Bitmap.createBitmap(gp.xmax, gp.ymax, Bitmap.Config.ARGB_8888)));
	}

	// Level rule of 83 (tie, lower roll, out of range); invite of one opponent; picker and waiting room cancelled.
	@Test
	public void gameRules() throws Exception {
		open(new Intent());
		b.findViewById(R.id.inviteplayers).performClick();
		IntentForResult p = shadowOf(b).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", p.intent.getAction());
		// Cancelling the picker creates no room and leaves the invite button usable.
		shadowOf(b).receiveResult(p.intent, Activity.RESULT_CANCELED, null);
		assertNull(Games.lastRoomConfig);
		assertTrue(b.findViewById(R.id.inviteplayers).isEnabled());
		b.findViewById(R.id.inviteplayers).performClick();
		p = shadowOf(b).getNextStartedActivityForResult();
		Intent d = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new java.util.ArrayList<>(Arrays.asList("opp")));
		shadowOf(b).receiveResult(p.intent, Activity.RESULT_OK, d);
		assertEquals(Arrays.asList("opp"), Games.lastRoomConfig.getInvitedPlayerIds());

		Batl.palci = 40; Batl.ur = 7; Batl.p_palci = true; // our offer is out
		// With our roll at 40 and level 7: a peer roll of 40 ties and gives level 0, and 50 wins
		// with its level 21. 99 with level 99 gives 0, and 10 loses, so our level 7 is used.
		deliver(83, 4, 0, 2, 1);
		assertEquals(0, gp.tek_ur);
		deliver(83, 5, 0, 2, 1);
		assertEquals(21, gp.tek_ur);
		deliver(83, 9, 9, 9, 9);
		assertEquals(0, gp.tek_ur);
		deliver(83, 1, 0, 2, 1);
		assertEquals(7, gp.tek_ur);

		IntentForResult w = shadowOf(b).getNextStartedActivityForResult();
		// Cancelling the waiting room clears the room id, and no offer is sent.
		shadowOf(b).receiveResult(w.intent, Activity.RESULT_CANCELED, null);
		assertNull(ReflectionHelpers.getStaticField(Batl.class, "mRoomid"));
		assertEquals(0, count83());
		assertFalse(Batl.nowplayning);
	}

	// Job 3: a win sends 86; once the opponent gives up (78) and the room is left, points, MD5, score and achievement.
	@Test
	public void winAddsPoints() throws Exception {
		startGame();
		store(b, 45);
		win();
		// Presses the yes button on the end screen.
		touch(Batl.view2, 6, 14);
		assertFalse(Batl.nowplayning);
		// The opponent gives up with a position of 5, a time of 9 and 2 tries, in the same digit
		// layout as 71.
		deliver(78, 0, 5, 0, 0, 9, 0, 0, 2);
		Thread.sleep(1500); // result ticks queue behind the room's leave before the main looper runs
		until(() -> b.getString(R.string.ya_win).equals(text(b, R.id.rez)));
		// The stored score of 45 becomes 50, saved with a matching hash and submitted exactly
		// once.
		assertEquals(50, PrefConn.readInteger(b, "store_b", 0));
		assertEquals(Md5.stomd5("50store_b_sol"), PrefConn.readString(b, "store_b_sol", ""));
		assertEquals(1, java.util.Collections.frequency(Games.submittedScores, 50L));
		assertEquals(Arrays.asList(b.getString(R.string.achievement_1)), Games.unlocked);
		assertTrue(b.findViewById(R.id.quickgame).isEnabled());
	}

	// Back gives up (78) and 5 s of silence leaves: a loss; a draw; a slower win loses; hard adds 10 and more achievements.
	@Test
	public void endRules() throws Exception {
		startGame();
		// Back during a level sends the give-up message 78 and ends play.
		b.onBackPressed();
		assertFalse(Batl.nowplayning);
		until(() -> lastIs(78));
		Batl.not_inet_s = 50;
		until(() -> b.getString(R.string.ya_not_win).equals(text(b, R.id.rez)));
		assertTrue(gp.vr_not_game);

		startGame();
		win();
		// The opponent also wins with the same time as ours, which gives a draw.
		deliver(86, 0, 5, 0, 0, gp.tm_ya, 0, 0, 1);
		touch(Batl.view2, 6, 14);
		until(() -> b.getString(R.string.soso).equals(text(b, R.id.rez)));

		startGame();
		// Backdating our start by 5 s and drawing one frame makes our time longer than the
		// opponent's 3, so our win counts as a loss.
		gp.tm_ya_n = System.currentTimeMillis() - 5000;
		((GameView) Batl.view2).onDraw(new Canvas(Bitmap.createBitmap(gp.xmax, gp.ymax, Bitmap.Config.ARGB_8888)));
		win();
		deliver(86, 0, 5, 0, 0, 3, 0, 0, 1);
		touch(Batl.view2, 6, 14);
		until(() -> b.getString(R.string.ya_not_win).equals(text(b, R.id.rez)));
		assertEquals(0, PrefConn.readInteger(b, "store_b", -1));

		startGame();
		b.findViewById(R.id.radio2).performClick();
		// On hard, 595 becomes 605 after the win; the second achievement is then unlocked after
		// the first.
		store(b, 595);
		win();
		deliver(78, 0, 5, 0, 0, 9, 0, 0, 2);
		touch(Batl.view2, 6, 14);
		until(() -> PrefConn.readInteger(b, "store_b", 0) == 605);
		assertEquals(Arrays.asList(b.getString(R.string.achievement_1), b.getString(R.string.achievement_2)), Games.unlocked);
	}

	// Job 4: score and achievements open their screens when connected, and connect otherwise.
	@Test
	public void leaderboardAndAchievements() throws Exception {
		ActivityController<Batl> ac = Robolectric.buildActivity(Batl.class, new Intent()).setup();
		b = ac.get();
		GoogleApiClient c = ReflectionHelpers.getStaticField(Batl.class, "mGoogleApiClient");
		// While disconnected, the score button starts no screen; it connects instead, which shows
		// after the looper runs.
		c.disconnect();
		b.findViewById(R.id.storer).performClick();
		assertNull(shadowOf(b).getNextStartedActivityForResult());
		idle();
		assertTrue(c.isConnected());
		b.findViewById(R.id.storer).performClick();
		IntentForResult lb = shadowOf(b).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", lb.intent.getAction());
		// The leaderboard covers Batl; coming back, the same activity stays open and playable.
		ac.pause().stop().restart(); // back from the leaderboard: the same screen, still usable
		shadowOf(b).receiveResult(lb.intent, Activity.RESULT_CANCELED, null);
		ac.resume();
		assertFalse(b.isFinishing());
		assertTrue(b.findViewById(R.id.quickgame).isEnabled());
		b.findViewById(R.id.dost).performClick();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(b).getNextStartedActivityForResult().intent.getAction());
	}

	static void accept(String id) {
		// Fires the registered invitation listener, checks that the dialog names the inviter,
		// accepts it and lets the resulting work run.
		Games.invitationListener.onInvitationReceived(new Invitation(id, new Participant("p2", "opp", "Opponent")));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Opponent", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Job 5: an invitation accepted in the menu opens Batl with "invait", which joins once connected; one accepted in Batl joins.
	@Test
	public void invitations() throws Exception {
		StartActivity sa = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(sa).clearNextStartedActivities();
		accept("inv1");
		Intent i = shadowOf(sa).getNextStartedActivity();
		// Accepting in the menu opens Batl with the invitation id under "invait"; Batl joins that
		// room and becomes its message listener.
		assertEquals("inv1", i.getStringExtra("invait"));
		open(i);
		assertEquals("inv1", Games.lastRoomConfig.getInvitationId());
		assertSame(b, Games.lastRoomConfig.getMessageReceivedListener());
		assertEquals("com.google.android.gms.games.SHOW_WAITING_ROOM", shadowOf(b).getNextStartedActivityForResult().intent.getAction());
		// An invitation accepted inside Batl joins its own room and opens another waiting room.
		accept("inv2");
		assertEquals("inv2", Games.lastRoomConfig.getInvitationId());
		assertNotNull(shadowOf(b).getNextStartedActivityForResult());
	}

	// Sign-out hides its button until the next connection; an invitation in the connection hint opens Batl.
	@Test
	public void signOutAndInvitationHint() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		View so = c.get().findViewById(R.id.sign_out_button);
		assertEquals(View.VISIBLE, so.getVisibility());
		so.performClick();
		assertTrue(Games.signedOut);
		// Sign-out hides its button, and it stays hidden through pause and stop.
		assertEquals(View.GONE, so.getVisibility());
		Bundle h = new Bundle();
		h.putParcelable("invitation", new Invitation("inv3", new Participant("p2", "opp", "Opponent")));
		// Set before the restart so the next connection delivers this invitation, which opens Batl
		// with "invait" "inv3".
		GoogleApiClient.connectionHint = h;
		shadowOf(c.get()).clearNextStartedActivities();
		c.pause().stop();
		assertEquals(View.GONE, so.getVisibility());
		c.restart().resume();
		idle();
		assertEquals(View.VISIBLE, so.getVisibility());
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Batl.class.getName(), i.getComponent().getClassName());
		assertEquals("inv3", i.getStringExtra("invait"));
	}
}
