/*
 * Runs the lobby and match flow for a two-player real-time game on Google Play Games Services:
 * sign-in, leaderboard and achievements, quick or invited rooms, a byte-message protocol, the game
 * view and the final result. After onConnected enables the controls, a created or joined room
 * opens the waiting room, whose OK result calls start_game; that method trades type 83 rolls and
 * type 80 replies with the peer until both agree on a level, and start_ur then shows GameView.
 * senddata sends type 71 progress, senddata_fin sends the type 86 or 78 result, and fingame waits
 * until the room is left before showing the outcome and updating the score. State is shared
 * through static fields and the gp class, and the static methods reach the screen through act and
 * cnt, so onCreate must run before any of them. Several repeating timers post their work to the UI
 * thread and stop when mRoomid turns null.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.alsatro.rod.utils.PrefConn;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Batl extends Activity
		implements  View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		          RoomUpdateListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener,
				OnInvitationReceivedListener
{
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning Play Games
	 * screen apart by them.
	 */
	final static int RC_SELECT_PLAYERS = 10000;
	final static int RC_WAITING_ROOM = 10002;
    /**
     * act and cnt both hold the current instance and are set in onCreate; the static methods below
     * reach views, preferences and runOnUiThread through them.
     */
    static	Activity act;
	/**
	 * True from start_ur until fingame; onBackPressed and the type 80 and 83 handlers branch on
	 * it.
	 */
	static boolean nowplayning=false;
	/**
	 * Set by start_game and cleared by a type 80 reply once p_ur is set; while true, the
	 * start_game timer resends the type 83 offer each second.
	 */
	static boolean p_palci=false;
	static boolean p_ur=false; // the peer's 83 has set the level of this game
	static boolean p_finish=false;
	static TextView tt;
	static TextView rez;
	static TextView storer;
	static TextView dost;
	/**
	 * This side's roll (0..98) and level index for the current game, both fixed in start_game and
	 * sent as digit pairs in type 83.
	 */
	static	int palci;
	static	int ur;
	private static GoogleApiClient mGoogleApiClient;
	static Button ig;
	static Button qg;
	/**
	 * Non-null from onRoomCreated, onJoinedRoom or onConnectedToRoom until a leave or disconnect;
	 * the start_game offer timer, senddata_fin's loop and fingame's poll all act on it turning
	 * null.
	 */
	private static String mRoomid = null;
	/**
	 * This player's participant id in the room; every send loop compares against it to skip
	 * itself.
	 */
	private static String mMyId = null;
	private static int REQUEST_LEADERBOARD = 9003;
	private static int RC_SIGN_IN = 9001;
	private static int REQUEST_ACHIEVEMENTS = 9003;
	/**
	 * Refreshed by updateRoom and onConnectedToRoom; every send loop walks this list.
	 */
	static ArrayList<Participant> mParticipants = null;
	/**
	 * Number of connected players the waiting room requires before it returns RESULT_OK.
	 */
	final static int MIN_PLAYERS = 2;
	/**
	 * Level set picked by the radio buttons, 1 or 2: it is the quick-game variant, shifts the
	 * rolled level by 16 per step and scales the score gain in plusstore.
	 */
	static int slozh_b =1;
	/**
	 * Counts 100 ms watchdog ticks since the last received message; start_game and
	 * onRealTimeMessageReceived reset it.
	 */
	static	int not_inet_s=0;
	static RadioButton r1,r2;
	static RelativeLayout sloi_game;
	static View view2;
	static	Context cnt;
	RelativeLayout gamel;
	static Timer not_inet;
	Random rnd;
	Timer timer;
	int counter = 0;
	int vrTime = 0;
	/**
	 * Progress dialog shown by start_game; leaveRoom, leaveRoom_pause, onStop and onBackPressed
	 * dismiss it when set.
	 */
	static ProgressDialog dialog;
	boolean slozhFlag;
	Animation animation;
	Animation animation2;
	Typeface typeface;
	TextView slozhLabel;
	private boolean mResolvingConnectionFailure = false;
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;
	private boolean mWaitingResult = false; // a Play Games screen opened by this one is up
	String mIncomingInvitationId = null;
	String mInvitationId=null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_batl);
		gamel =(RelativeLayout) findViewById(R.id.gamel);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tt =  (TextView) findViewById(R.id.tt);
        rez=  (TextView) findViewById(R.id.rez);
		slozhLabel = (TextView) findViewById(R.id.sl);
		storer = (TextView) findViewById(R.id.storer);
		storer.setOnClickListener(this);
		dost = (TextView) findViewById(R.id.dost);
		dost.setOnClickListener(this);
		slozhLabel.setOnClickListener(this);
		// A screen opened from an invitation carries its id in the "invait" extra; the buttons
		// stay disabled and onConnected joins that room.
		mInvitationId =getIntent().getStringExtra("invait");
		// onStart calls connect() on this client, and each lobby button calls connect() again when
		// it is not connected.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.addApi(AppIndex.API).build();
		cnt=this;
		act=this;
		qg = (Button) findViewById(R.id.quickgame);
		qg.setOnClickListener(this);
		ig = (Button) findViewById(R.id.inviteplayers);
		ig.setOnClickListener(this);
        r1 = (RadioButton)findViewById(R.id.radio1);
		r1.setOnClickListener(this);
		r2 = (RadioButton)findViewById(R.id.radio2);
		r2.setOnClickListener(this);
		if(mInvitationId!=null){
		buttonenabled(false);
		}
		load_ur_name();
		// Restore the saved level set; the default true means set 1. Example: a stored false
		// checks r2, sets slozh_b to 2 and shows the slo2 label.
		slozhFlag = PrefConn.readBoolean(this, "slozh_b", true);
		if(slozhFlag)
		{
			r1.setChecked(true);
			slozh_b=1;
			slozhLabel.setText(getString(R.string.slo1));
		} else {
			r2.setChecked(true);
			slozh_b =2;
			slozhLabel.setText(getString(R.string.slo2));
		}
		typeface = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		((TextView) findViewById(R.id.sl)).setTypeface(typeface);
		((TextView) findViewById(R.id.tt)).setTypeface(typeface);
		((TextView) findViewById(R.id.storer)).setTypeface(typeface);
		((TextView) findViewById(R.id.dost)).setTypeface(typeface);
		((TextView) findViewById(R.id.rez)).setTypeface(typeface);
		((Button) findViewById(R.id.quickgame)).setTypeface(typeface);
		((Button) findViewById(R.id.inviteplayers)).setTypeface(typeface);
		// podstroika reads the display through act, so it has to run after act is assigned above.
		podstroika();
	}

	/**
	 * Fills gp.name_ur with 33 asset names, but0.rod to but32.rod, so index i names but{i}.rod;
	 * start_ur indexes this list with gp.tek_ur, which is why the type 83 handler keeps that value
	 * within 0..32. Clearing first stops a repeated onCreate from doubling the list.
	 */
	public void load_ur_name(){
		gp.name_ur.clear();
		gp.name_ur.add("but0.rod");
		gp.name_ur.add("but1.rod");
		gp.name_ur.add("but2.rod");
		gp.name_ur.add("but3.rod");
		gp.name_ur.add("but4.rod");
		gp.name_ur.add("but5.rod");
		gp.name_ur.add("but6.rod");
		gp.name_ur.add("but7.rod");
		gp.name_ur.add("but8.rod");
		gp.name_ur.add("but9.rod");
		gp.name_ur.add("but10.rod");
		gp.name_ur.add("but11.rod");
		gp.name_ur.add("but12.rod");
		gp.name_ur.add("but13.rod");
		gp.name_ur.add("but14.rod");
		gp.name_ur.add("but15.rod");
		gp.name_ur.add("but16.rod");
		gp.name_ur.add("but17.rod");
        gp.name_ur.add("but18.rod");
		gp.name_ur.add("but19.rod");
		gp.name_ur.add("but20.rod");
		gp.name_ur.add("but21.rod");
		gp.name_ur.add("but22.rod");
		gp.name_ur.add("but23.rod");
        gp.name_ur.add("but24.rod");
        gp.name_ur.add("but25.rod");

		gp.name_ur.add("but26.rod");
        gp.name_ur.add("but27.rod");
		gp.name_ur.add("but28.rod");
		gp.name_ur.add("but29.rod");
		gp.name_ur.add("but30.rod");
		gp.name_ur.add("but31.rod");
		gp.name_ur.add("but32.rod");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		// Every click, on any view, first rereads both radio buttons and saves the level set, so
		// slozh_b is current before a quick game below uses it as the variant.
		if (r1.isChecked()) {
			slozhLabel.setText(getString(R.string.slo1));
			slozhFlag = true;
			PrefConn.writeBoolean(cnt, "slozh_b", slozhFlag);
			slozh_b=1;
		}
		if (r2.isChecked())
		{
			slozhFlag = false;
			PrefConn.writeBoolean(cnt, "slozh_b", slozhFlag);
			slozhLabel.setText(getString(R.string.slo2));
			slozh_b=2;
		}
		// Each Play Games action needs a connected client; otherwise the click only calls
		// connect(), whose outcome arrives in onConnected or onConnectionFailed, and the user has
		// to click again.
		switch (v.getId())
		{
		case R.id.storer:
			if (mGoogleApiClient != null&&mGoogleApiClient.isConnected()) {

				// Marks a Play Games screen as open, so onStop keeps the room and the client while
				// it is shown.
				mWaitingResult = true;
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
						getString(R.string.leaderboard_rrrr)), REQUEST_LEADERBOARD);
			} else {
				mGoogleApiClient.connect();
			}
			break;
		case R.id.dost:
			if (mGoogleApiClient != null&&mGoogleApiClient.isConnected()) {
				mWaitingResult = true;
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),REQUEST_ACHIEVEMENTS);
			} else {
				mGoogleApiClient.connect();
			}
			break;
		case R.id.quickgame:
			if (mGoogleApiClient != null&&mGoogleApiClient.isConnected()) {
				// Controls stay disabled while the room forms; onActivityResult enables them again
				// when the waiting room returns.
				buttonenabled(false);
				startQuickGame();
			} else {
				mGoogleApiClient.connect();
			}
			break;
		case R.id.inviteplayers:
			if (mGoogleApiClient != null&&mGoogleApiClient.isConnected()) {
				buttonenabled(false);
				// The opponent picker asks for exactly one opponent (minimum 1, maximum 1).
				Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1);
				mWaitingResult = true;
				startActivityForResult(intent, RC_SELECT_PLAYERS);
			} else {
				mGoogleApiClient.connect();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the whole asset into memory and splits it on ':' into gp.karta_ur, one entry per
	 * field. Example: contents "3:0:7" give the three entries "3", "0" and "7".
	 */
	public void readf_D(String FILENAME_ASSETS)
	{
		byte[] buffer = null;
		InputStream is;
		try {
			is = getAssets().open(FILENAME_ASSETS);
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (IOException e) {           e.printStackTrace(); }
		String[] params = new String(buffer).split(":");
		// Cleared first, so no entries from the previous level remain.
		gp.karta_ur.clear();
		for (int i = 0; i < params.length; i++) {            gp.karta_ur.add(params[i]);        }
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Signed in: enable the lobby controls, show the checked local score and push it to the
		// leaderboard.
		buttonenabled(true);
		int st= readstore();
		storer.setText(Integer.toString(st));
		Games.Leaderboards.submitScore(mGoogleApiClient,
				getString(R.string.leaderboard_rrrr), st);
        // Registered here because the listener needs a connected client; invitations then arrive
        // in onInvitationReceived.
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
			// Join the room of the invitation this screen was opened with; the join result comes
			// to onJoinedRoom.
			if (mInvitationId != null) {
				RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
				roomConfigBuilder.setInvitationIdToAccept(mInvitationId) .setMessageReceivedListener(this) .setRoomStatusUpdateListener(this);
				Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}


	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects at once; the result comes back through onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		if (mResolvingConnectionFailure) {
			// already resolving
			return;
		}

		// if the sign-in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInflow) {
			// With both triggers cleared, a later failure does not start the sign-in flow again by
			// itself.
			mAutoStartSignInflow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// Attempt to resolve the connection failure using BaseGameUtils.
			if (!BaseGameUtils.resolveConnectionFailure(this,
					mGoogleApiClient, connectionResult,
					RC_SIGN_IN, R.string.signin_other_error)) {
				// No resolution was started, so a later failure may be handled again.
				mResolvingConnectionFailure = false;
			}
		}

	}


	@Override
	public void onStart() {
		super.onStart();
		// Back from a Play Games screen the client is still connected, and onConnected does not
		// come again.
		buttonenabled(mGoogleApiClient.isConnected());
		mGoogleApiClient.connect();
		Action viewAction = Action.newAction(Action.TYPE_VIEW, "Batl Page",
				Uri.parse("http://host/path"),Uri.parse("android-app://com.alsatro.rod/http/host/path"));
		AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(Action.TYPE_VIEW, "Batl Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.alsatro.rod/http/host/path"));
		AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
		// A Play Games screen opened for its result (sign-in too) stops this one as well: the
		// room, the client and this screen stay for that result.
		if (mWaitingResult | mResolvingConnectionFailure) return;
		// disconnect from Google Play Services
		leaveRoom();
		// In every other case leaving the screen ends the session: the room is left, the client
		// disconnected, the music service stopped and the activity finished.
		mGoogleApiClient.disconnect();
		cnt.stopService(new Intent(cnt, fonmusic.class));
		if (dialog != null) { dialog.dismiss(); }
		finish();
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Any returning Play Games screen ends the wait that kept onStop from tearing everything
		// down.
		mWaitingResult = false;
		if (request == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			// Sign-in succeeded; connecting again leads to onConnected.
			if (response == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				// Bring up an error dialog to alert the user that sign-in
				// failed.
				BaseGameUtils.showActivityResultError(this,
						request, response, R.string.signin_failure);
			}
		}
		if (request == RC_SELECT_PLAYERS)
		{
			buttonenabled(true);
			// A cancelled picker only re-enables the controls and creates no room.
			if (response != Activity.RESULT_OK) {			 return;        }
			final ArrayList<String> invitees =				data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
			int minAutoMatchPlayers =				data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
			int maxAutoMatchPlayers =				data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
			Bundle autoMatchCriteria = null;
			// Auto-match criteria are added only when the picker asked for auto-matched slots,
			// with exclusive bit mask 0.
			if (minAutoMatchPlayers > 0) {				autoMatchCriteria =	RoomConfig.createAutoMatchCriteria(				minAutoMatchPlayers, maxAutoMatchPlayers, 0);            }
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);            }
			RoomConfig roomConfig = roomConfigBuilder.build();
			// Unlike startQuickGame, this room sets no variant; the creation result comes to
			// onRoomCreated.
			Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfig);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (request == RC_WAITING_ROOM) {
			buttonenabled(true);
			// The waiting room returned OK once MIN_PLAYERS were connected, so the roll exchange
			// begins.
			if (response == Activity.RESULT_OK) {
				start_game();
			} else if (response == Activity.RESULT_CANCELED) {
				leaveRoom();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
				leaveRoom();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Leaves the room at most once: clearing mRoomid makes a second call skip the leave and stops
	 * the timers that poll it, and vr_not_game marks the peer as out of the game for fingame.
	 */
	void leaveRoom() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mRoomid != null) {
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomid);
			mRoomid = null;
			gp.vr_not_game=true;
		}
	}

	void leaveRoom_pause() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Leaves one second later on the UI thread; the timer cancels itself at its first tick and
		// leaves only if the room has not been left in the meantime.
		final Timer pal=new Timer();
		pal.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mRoomid != null) {
							Games.RealTimeMultiplayer.leave(mGoogleApiClient, Batl.this, mRoomid);
							mRoomid = null;
							gp.vr_not_game=true;
						}
						pal.cancel();
					}
				});
			}

		}, 1000,1000);
	}

	private void startQuickGame() {
		// Auto-matches exactly one opponent with no exclusive bit mask; with variant slozh_b,
		// automatching pairs only players who picked the same level set.
		Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(am);
		roomConfigBuilder.setVariant(slozh_b);
		RoomConfig roomConfig = roomConfigBuilder.build();
		Games.RealTimeMultiplayer.create(mGoogleApiClient, roomConfig);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	/**
	 * builder(this) sends room update callbacks to this activity, and message and status callbacks
	 * go here as well.
	 */
	private RoomConfig.Builder makeBasicRoomConfigBuilder()
	{		return RoomConfig.builder(this).setMessageReceivedListener(this)		.setRoomStatusUpdateListener(this);   }

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			mRoomid = room.getRoomId(); // kept at once, so a room left before it connects is left
			// The waiting room returns to onActivityResult with RC_WAITING_ROOM once MIN_PLAYERS
			// are connected or the user leaves it.
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, room, MIN_PLAYERS);
			mWaitingResult = true;
			startActivityForResult(i, RC_WAITING_ROOM);
		}
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {			 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// Same path as onRoomCreated, for the side that accepted an invitation.
			mRoomid = room.getRoomId();
			Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, room, MIN_PLAYERS);
			mWaitingResult = true;
			startActivityForResult(i, RC_WAITING_ROOM);
		}
	}

	@Override
	public void onLeftRoom(int arg0, String arg1) {
		}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {		   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

		// Participants are refreshed even when the room failed to connect.
		updateRoom(room);

	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		// Any incoming message shows the link is alive, so the start_game watchdog is reset before
		// the type is checked.
		not_inet_s=0;
		byte[] buf = rtm.getMessageData();
		if (buf == null || buf.length == 0) {
			return;
		}
		// Types 71, 86 and 78 share a 9-byte layout of decimal digits: bytes 1-2 give butt_y,
		// bytes 3-5 tm and bytes 6-8 popitki. Example: 71,4,2,2,5,7,0,0,3 sets butt_y_vr 42, tm_vr
		// 257 and popitki_vr 3. Type 71 only updates these peer values.
		if(buf[0]==71 && buf.length >= 9)
		{gp.butt_y_vr=buf[1]*10+buf[2];
			gp.tm_vr=buf[3]*100+buf[4]*10+buf[5];
			gp.popitki_vr=buf[6]*100+buf[7]*10+buf[8];}
		// Type 86 is sent when the sender's ya_win is set: store its final values, set vr_win,
		// mark the peer finished and leave the room a second later.
		if(buf[0]==86 && buf.length >= 9)
		{gp.butt_y_vr=buf[1]*10+buf[2];
			gp.tm_vr=buf[3]*100+buf[4]*10+buf[5];
			gp.popitki_vr=buf[6]*100+buf[7]*10+buf[8];
			gp.vr_win=true;
			gp.vr_not_game=true;
			leaveRoom_pause();
		}
		// Type 78 is sent when the sender finished without ya_win; it is handled like 86 but
		// leaves vr_win false.
		if(buf[0]==78 && buf.length >= 9)
		{gp.butt_y_vr=buf[1]*10+buf[2];
			gp.tm_vr=buf[3]*100+buf[4]*10+buf[5];
			gp.popitki_vr=buf[6]*100+buf[7]*10+buf[8];
		    gp.vr_win=false;
			gp.vr_not_game=true;
			leaveRoom_pause();
		}
		// Type 80 acknowledges our 83 offer: stop resending it, and start the level only if one is
		// not already running, because repeated 83s can bring several 80 replies. Until the peer's
		// own 83 has set the level, the 80 is passed over and the offer goes on.
		if(buf[0]==80 && p_ur){  p_palci=false;           if(!nowplayning){start_ur();}  }
		// Type 83 carries the peer's roll and level as two digit pairs. Both sides apply the same
		// rule, so both pick the same level. Example: we rolled 57 with level 5 and the peer
		// rolled 23 with level 20; both sides choose level 5. Equal rolls fall back to level 0.
		// An 83 that comes before our own start_game has rolled is left unanswered; the peer
		// sends it again every second.
		if(buf[0]==83 && buf.length >= 5 && (p_palci | nowplayning)){
			int palci_v=buf[1]*10+buf[2];
			int ur_v=buf[3]*10+buf[4];
			if(palci>palci_v){gp.tek_ur=ur;}
			else
			if(palci==palci_v){gp.tek_ur=0;}
else
{gp.tek_ur=ur_v;}
			// The index must fit gp.name_ur (0..32), because start_ur calls
			// gp.name_ur.get(gp.tek_ur).
			if (gp.tek_ur > 32 | gp.tek_ur < 0) {
				gp.tek_ur = 0;
			}
			p_ur=true;

			// The reply is the single byte 80, so the sender's start_game timer stops resending
			// type 83 (once our 83 is in there as well).
			byte [] message=new byte []
					{ (byte) 80 };
			for (Participant p : mParticipants)
{
				if (!p.getParticipantId().equals(mMyId)) {
					Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient,
							null, message, mRoomid,
							p.getParticipantId());

				}
			}

		}

	}

	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);

	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);

	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> arg1) {
		updateRoom(room);

	}

	@Override
	public void onPeerDeclined(Room room, List<String> arg1) {
		updateRoom(room);

	}

	/**
	 * Every room status callback ends here to keep mParticipants current for the send loops; a
	 * null room leaves the old list in place.
	 */
	void updateRoom(Room room)
	{
		if (room != null)		{mParticipants = room.getParticipants();}
	}

	@Override
	public void onPeerJoined(Room room, List<String> arg1) {
		updateRoom(room);

	}

	@Override
	public void onPeerLeft(Room room, List<String> arg1) {
		updateRoom(room);

	}

	@Override
	public void onConnectedToRoom(Room room)

	{
		mParticipants = room.getParticipants();
		// mMyId lets the send loops skip this player; mRoomid is set here only when onRoomCreated
		// or onJoinedRoom has not set it already.
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
		if (mRoomid == null)
		{ mRoomid = room.getRoomId();        }
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		// Clearing mRoomid stops the start_game offer timer and senddata_fin's resend loop, and
		// lets fingame's poll settle the result.
		mRoomid = null;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		gp.vr_not_game=true;
	}

	@Override
	public void onPeersConnected(Room room, List<String> arg1) {
		updateRoom(room);

	}

	@Override public void onPeersDisconnected(Room room, List<String> arg1) {
		updateRoom(room);
		// A disconnected peer counts as out of the game when fingame judges the result.
		gp.vr_not_game=true;
		}

	@Override       public void onP2PConnected(String arg0) {		}
    @Override       public void onP2PDisconnected(String arg0) {		}


	@Override
	public void onInvitationReceived(Invitation invitation)
{
	// Each invitation overwrites this field, and the accept button reads it only when tapped, so
	// accepting joins the invitation stored at that moment.
	mIncomingInvitationId = invitation.getInvitationId();
 AlertDialog.Builder builder_ns;
AlertDialog alert_ns;
builder_ns = new AlertDialog.Builder(this);
builder_ns.setTitle(getString(R.string.vizov))
.setMessage(invitation.getInviter().getDisplayName())
.setIcon(R.drawable.error)
.setCancelable(false)
.setNegativeButton(getString(R.string.n),new DialogInterface.OnClickListener()
{
public void onClick(DialogInterface dialog, int id) {

	   dialog.cancel();	
	}
})
.setPositiveButton(getString(R.string.y),new DialogInterface.OnClickListener()
{
public void onClick(DialogInterface dialog, int id) {
		 	RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.setInvitationIdToAccept(mIncomingInvitationId) .setMessageReceivedListener(Batl.this) .setRoomStatusUpdateListener(Batl.this);
			   // The join result arrives in onJoinedRoom, which opens the waiting room.
			   Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());

	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.cancel();
	}
});
alert_ns = builder_ns.create();             
alert_ns.show();
}


	@Override
	public void onInvitationRemoved(String invitationId) {

		// Only the invitation currently held is forgotten; removal of any other invitation is
		// ignored.
		if(mIncomingInvitationId != null&&mIncomingInvitationId.equals(invitationId)) {
			 mIncomingInvitationId = null;
		 }

	}

	@Override
	public void onBackPressed() {
		// During a game, Back ends the game through fingame instead of leaving the screen.
		if(nowplayning){fingame();}else{	
			if (dialog != null) {
			dialog.dismiss();}finish();}
	}

	/**
	 * p_palci keeps the 83 offer repeating every second until a peer's 80 reply, once its own 83 is
	 * in, clears it. The roll and level are fixed once per game, so every resend carries the same
	 * values.
	 */
	public void start_game(){
		 // Watchdog: not_inet_s grows every 100 ms, and any received message resets it. After 51
		 // ticks without a message (about 5.1 s) the peer is marked out of the game and the room
		 // is left a second later.
		 not_inet_s=0;
		p_palci=true;
		p_ur=false;
		not_inet = new Timer();
		not_inet.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						not_inet_s=not_inet_s+1;
						if(not_inet_s>50){
							gp.vr_not_game=true;
							leaveRoom_pause();
                        not_inet.cancel();
						}
					}});}}, 0,100);
		// palci is 0..98, so it fits two decimal digits. nextInt(16) gives 0..15 and 0 is raised
		// to 1, so ur is 1..15; slozh_b 2 adds 16, giving 17..31. Example: a draw of 4 with
		// slozh_b 2 gives ur 20, sent as 2,0.
		rnd = new Random();
		palci=rnd.nextInt(99);
		ur=rnd.nextInt(16);	
		if( ur==0){ ur=1;}
		if( ur>16){ ur=16;}
		ur=ur+((slozh_b-1)*16);
		// Offer timer: each second, while p_palci is set and a room exists, it sends 83, palci/10,
		// palci%10, ur/10, ur%10 reliably to every other participant. Example: palci 57 and ur 5
		// send 83,5,7,0,5. The timer cancels itself once p_palci clears or the room is gone.
		final Timer pal=new Timer();
		pal.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						if (p_palci) {
							if (mRoomid != null) {
								byte [] message=new byte []
										{ (byte) 83,
												(byte) (palci/10),
												(byte) (palci%10),
												(byte) (ur/10),
												(byte) (ur%10)};
								for (Participant p : mParticipants) {
									if (!p.getParticipantId().equals(mMyId)) {
										Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient,
												null, message, mRoomid,
												p.getParticipantId());
										Log.e("amid", "send data ");
									}
								}
							} else {
								pal.cancel();
							}


						} else {
							pal.cancel();

						}
					}
				});
			}
		},
				0,1000);
				// A non-cancelable progress dialog with its own layout is shown while the exchange
				// runs.
				dialog = ProgressDialog.show(cnt, null, null, true, false);
				dialog.setContentView(R.layout.progrs2);    
}

public void start_ur(){

		// The music service starts from gp.fm as it stands on entry; gp.fm is reread from
		// preferences further down in this method.
		if(gp.fm){		
		Intent intent = new Intent(this,fonmusic.class);
		intent.putExtra("tip","game");
		this.startService(intent);}
		// The shared gp state for both sides is reset: scores and times start at 0, attempts at 1,
		// and every end-of-game flag is cleared, so fingame's checks start fresh.
		nowplayning=true;
		gp.ya_win=false;
		gp.ya_not_game=false;
		gp.vr_not_game=false;
		gp.vr_win=false;
		gp.butt_y_ya=0;
		gp.butt_y_vr=0;
		gp.tm_ya=0;
		gp.tm_vr=0;
		gp.popitki_vr=1;
		gp.popitki_ya=1;
		// Load the agreed level: tek_ur picks the asset name from gp.name_ur, and readf_D fills
		// gp.karta_ur from that asset.
		readf_D(gp.name_ur.get(gp.tek_ur).toString());
		gp.fName=gp.name_ur.get(gp.tek_ur).toString();
		gp.custom=3;
		gp.fin=false;
		gp.fin_b =false;
		gp.pobeda=false;
		gp.svet=0;
		gp.padaem = false;
		gp.svet_kol=PrefConn.readInteger(cnt, "svet_kol",0);
		gp.schit_kol=PrefConn.readInteger(cnt, "schit_kol",0);
		gp.ze_gromkost = PrefConn.readFloat(this, "ze_gromkost",gp.ze_gromkost);
		gp.fm_gromkost = PrefConn.readFloat(this, "fm_gromkost",gp.fm_gromkost);
		// Zero effect volume turns sound effects off; any other volume turns them on.
		if (gp.ze_gromkost == 0)
		{ gp.ze = false; } else { gp.ze = true; }
		// Music follows its saved setting only when its volume is not zero.
		if (gp.fm_gromkost == 0) { gp.fm = false; }
		else
		{ gp.fm = PrefConn.readBoolean(this, "seting_fm",true); }
		gp.vb =
		PrefConn.readBoolean(cnt, "seting_vb",true);
		gp.schit_kol_i=0;
		// The game view sits in its own full-size layer added over gamel; fingame empties and
		// hides that layer.
		sloi_game= new RelativeLayout (this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		view2 = new GameView(this);
		sloi_game.addView(view2, rootParams);
		gamel.addView(sloi_game, rootParams);
		GameView.running = true;
	}
	
	
	/**
	 * Sends this side's progress as type 71 in the 9-byte digit layout that
	 * onRealTimeMessageReceived reads. Example: butt_y_ya 42, tm_ya 257 and popitki_ya 3 give
	 * 71,4,2,2,5,7,0,0,3. It is sent unreliably, and the receiver overwrites its values with each
	 * message that arrives.
	 */
	public static void senddata(){
		if (mRoomid != null) {
				byte [] message=new byte []
						{ (byte) 71,
								(byte) (gp.butt_y_ya/10),
								(byte)( gp.butt_y_ya%10),
								(byte) (gp.tm_ya/100),
								(byte) (gp.tm_ya/10%10),
								(byte) (gp.tm_ya%10),
								
								(byte) (gp.popitki_ya/100),
								(byte) (gp.popitki_ya/10%10),
								(byte) (gp.popitki_ya%10)};
				for (Participant p : mParticipants) {
					if (!p.getParticipantId().equals(mMyId)) {
						Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient,
								message, mRoomid, p.getParticipantId());
						Log.e("amid", "send data ");
					} }
			}
	}


	/**
	 * Every 100 ms resends the final result reliably until mRoomid becomes null, then sets
	 * gp.fin_b and stops. The type byte is 86 when ya_win is set, and 78 when ya_win is not set
	 * but ya_not_game is.
	 */
	public static void senddata_fin()
	{
		final Timer tim=new Timer();
		tim.schedule(new TimerTask() {
			public void run() {
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (mRoomid != null) {
							byte[] message = new byte[9];

							if (gp.ya_win) {
								message[0] = 86;
							}
							if (!gp.ya_win & gp.ya_not_game) {
								message[0] = 78;
							}

							message[1] = (byte) (gp.butt_y_ya / 10);
							message[2] = (byte) (gp.butt_y_ya % 10);
							message[3] = (byte) (gp.tm_ya / 100);
							message[4] = (byte) (gp.tm_ya / 10 % 10);
							message[5] = (byte) (gp.tm_ya % 10);

							message[6] = (byte) (gp.popitki_ya / 100);
							message[7] = (byte) (gp.popitki_ya / 10 % 10);
							message[8] = (byte) (gp.popitki_ya % 10);
							for (Participant p : mParticipants) {
								if (!p.getParticipantId().equals(mMyId)) {
									Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient,
											null, message, mRoomid, p.getParticipantId());
									// fin_b is set as soon as one send to a peer has gone out.
									gp.fin_b =true;
									Log.e("amid", "send data ");
								}
							}
						} else {
							gp.fin_b =true;
							tim.cancel();
						}
					}
				});
			}

		}, 0,100);
	}
	
	
	
	/**
	 * Ends the local game: it marks it finished, removes the game view, and then every 100 ms
	 * waits until the room is gone (mRoomid null) before judging the result.
	 */
	static void fingame(){
		buttonenabled(false);
		gp.fin=true;
		gp.ya_not_game=true;
		view2.destroyDrawingCache();
		view2=null;
		sloi_game.removeAllViews();
		sloi_game.setVisibility(View.GONE);
		nowplayning=false;
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		tt.setText(cnt.getString(R.string.load));
		final Timer timer= new Timer();
		timer.schedule(new TimerTask() {
			boolean konec = false; // ticks posted before cancel still reach the UI thread
			public void run() {
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (konec)
							return;
						cnt.stopService(new Intent(cnt, fonmusic.class));	
						if(mRoomid==null){
							
						// Without ya_win the result is a loss. With ya_win the times decide: tm_ya
						// below tm_vr wins if the peer is out; equal times draw if vr_win is set
						// and win if it is not (peer out in both cases); tm_ya above tm_vr loses
						// if vr_win is set and otherwise wins if the peer is out. Example: tm_ya
						// 120, tm_vr 150 and the peer out give a win and plusstore. If no case
						// matches, polling goes on.
						if(gp.ya_win)
						{

						if((gp.tm_ya<gp.tm_vr)&gp.vr_not_game)
						{
							rez.setText(cnt.getString(R.string.ya_win));
							plusstore() ;
                            not_inet.cancel();
							buttonenabled(true);
							konec = true; timer.cancel();
						}
						
						if((gp.tm_ya==gp.tm_vr))
						{
							if((gp.vr_win)&gp.vr_not_game){
								rez.setText(cnt.getString(R.string.soso));
                                not_inet.cancel();
								buttonenabled(true);
								konec = true; timer.cancel();}
							else{
								if((!gp.vr_win)&gp.vr_not_game){
									rez.setText(cnt.getString(R.string.ya_win));
									plusstore() ;
                                    not_inet.cancel();
									buttonenabled(true);
									konec = true; timer.cancel();}}
						}
						
						if((gp.tm_ya>gp.tm_vr) & gp.vr_win)
						{
							rez.setText(cnt.getString(R.string.ya_not_win));
                            not_inet.cancel();
							buttonenabled(true);
							konec = true; timer.cancel();
						}
						if((gp.tm_ya>gp.tm_vr)& (!gp.vr_win) & gp.vr_not_game)
						{
							rez.setText(cnt.getString(R.string.ya_win));
							plusstore() ;
                            not_inet.cancel();
							buttonenabled(true);
							konec = true; timer.cancel();
						}			
					}else	{
							rez.setText(cnt.getString(R.string.ya_not_win));
                         not_inet.cancel();
							buttonenabled(true);
							konec = true; timer.cancel();
						}
						}
					}
				});
			}
			
		}, 0,100);
	}
	/**
	 * Enables or disables all lobby controls together; while they are disabled, tt shows the
	 * loading text, and it is blanked when they are enabled. Needs the views found in onCreate.
	 */
	public static void buttonenabled(Boolean st)
	{
		qg.setEnabled(st);
				storer.setEnabled(st);
				dost.setEnabled(st);
		ig.setEnabled(st);
		r1.setEnabled(st);
		r2.setEnabled(st);
		if (!st) {
			tt.setText(cnt.getString(R.string.load));	
		} else {
			tt.setText(" ");
		}

	}
/**
 * Saves the score together with a check value, the MD5 of the score text followed by
 * "store_b_sol", which readstore recomputes; then submits the score and shows it.
 */
public static void savestore(int st)
{	PrefConn.writeInteger(cnt, "store_b", st);
	 PrefConn.writeString(cnt, "store_b_sol",Md5.stomd5(Integer.toString(st)+"store_b_sol")); 
	 Games.Leaderboards.submitScore(mGoogleApiClient,
								cnt.getString(R.string.leaderboard_rrrr), st);
	 
		storer.setText(Integer.toString(st));
		
		// The label follows the highest threshold reached: 5000, 2500, 1200, 600 or 50. Example:
		// 1300 shows dost3; below 50 the label is left unchanged.
		if(st>=5000){dost.setText(cnt.getString(R.string.dost5));}else{
			if(st>=2500){dost.setText(cnt.getString(R.string.dost4));}else{
				if(st>=1200){dost.setText(cnt.getString(R.string.dost3));}else{
					if(st>=600){dost.setText(cnt.getString(R.string.dost2));}else{
						if(st>=50){dost.setText(cnt.getString(R.string.dost1));}
					}}}}
				
}

/**
 * Returns the saved score only if its check value matches the recomputed one; on a mismatch the
 * score becomes 0 and is saved again with a fresh check value.
 */
public static int readstore(){
	int store = PrefConn.readInteger(cnt, "store_b", 0);
	String store_sol=PrefConn.readString(cnt, "store_b_sol","1");
	if(store_sol.equals(Md5.stomd5(Integer.toString(store)+"store_b_sol"))){
		if(store>=5000){dost.setText(cnt.getString(R.string.dost5));}else{
			if(store>=2500){dost.setText(cnt.getString(R.string.dost4));}else{
				if(store>=1200){dost.setText(cnt.getString(R.string.dost3));}else{
					if(store>=600){dost.setText(cnt.getString(R.string.dost2));}else{
						if(store>=50){dost.setText(cnt.getString(R.string.dost1));}
					}}}}
	}else{store=0;savestore(store);}
					return store;
}

public static void plusstore(){
	int n_store;
	int store= readstore();
	// Each win adds 5 on level set 1 and 10 on set 2. Example: 595 + 10 = 605 reaches the 50 and
	// 600 thresholds, so achievements 1 and 2 get unlock calls.
	n_store=store+(slozh_b*5);
	if(n_store>=50){
	Games.Achievements.unlock(mGoogleApiClient, cnt.getString(R.string.achievement_1));}
	if(n_store>=600){
	Games.Achievements.unlock(mGoogleApiClient, cnt.getString(R.string.achievement_2));}
	if(n_store>=1200){
	Games.Achievements.unlock(mGoogleApiClient, cnt.getString(R.string.achievement_3));}
	if(n_store>=2500){
	Games.Achievements.unlock(mGoogleApiClient, cnt.getString(R.string.achievement_4));}
	if(n_store>=5000){
	Games.Achievements.unlock(mGoogleApiClient, cnt.getString(R.string.achievement_5));}	
	savestore(n_store);
}
/**
 * Screen-size values are cached in preferences; if any of them still equals its default (1 or 10),
 * all of them are measured again from the display and saved.
 */
public static void podstroika(){
	gp.xmax = PrefConn.readInteger(cnt, "xmax",1);
	gp.ymax = PrefConn.readInteger(cnt, "ymax",1);
	gp.zzzsh = PrefConn.readInteger(cnt, "zzzsh",10);
	gp.zzzvs = PrefConn.readInteger(cnt, "zzzvs",10);
	gp.index= PrefConn.readFloat(cnt, "index",1f);
	if((gp.xmax==1)|(gp.ymax==1)|(gp.zzzsh==10)|(gp.zzzvs==10))
	{
	Display display = act.getWindowManager().getDefaultDisplay();
	DisplayMetrics metricsB = new DisplayMetrics();
	display.getMetrics(metricsB);
	int shirina = metricsB.widthPixels;
    int visota = metricsB.heightPixels;
	gp.xmax = shirina;
    PrefConn.writeInteger(cnt, "xmax",gp.xmax);
	gp.ymax = visota;
    PrefConn.writeInteger(cnt, "ymax",gp.ymax);
	// Example: a 1080x1920 screen gives zzzsh 90, zzzvs 91 (1920/21 with integer division) and
	// index 1.5.
	gp.zzzsh = shirina/12;
	PrefConn.writeInteger(cnt, "zzzsh",gp.zzzsh);
	gp.zzzvs = visota/21;
	PrefConn.writeInteger(cnt, "zzzvs",gp.zzzvs);
	gp.index=shirina/720f;
	PrefConn.writeFloat(cnt, "index",gp.index);
	}
}
}
