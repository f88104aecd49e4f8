/*
 * Main menu screen: onCreate restores saved settings and screen sizing, sends background server
 * requests, and hooks the menu buttons to their screens. On first start it requests a numeric id,
 * and it fetches the value stored as rek when the saved day is far enough from today. The static
 * act and cnt are set in onCreate and used by the static helpers podstroika and test_inet, so
 * those helpers work only after an instance exists. The Games client is built in onCreate,
 * connected in onStart and disconnected in onStop, and its callbacks handle sign-in failures and
 * invitations that open Batl. The menu music service runs from onResume to onPause.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * Acts as its own click listener and as the Games client's connection and invitation listener, so
 * all these callbacks share the fields below.
 */
public class StartActivity extends Activity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,OnInvitationReceivedListener{
	RelativeLayout rl;
	/**
	 * Static so that the static podstroika can reach the window manager; each new instance
	 * replaces it in onCreate.
	 */
	static Activity act;
	int fon=2;
/**
 * Static so that podstroika and test_inet can read preferences and system services without an
 * instance argument.
 */
static Context cnt;
/**
 * Id of the latest invitation shown by onInvitationReceived; the accept button reads it only when
 * pressed.
 */
String mIncomingInvitationId = null;

//Requested identifier for the Sign In activity so that we
//can determine the result in onActivityResult()
private static int RC_SIGN_IN = 9001;
private GoogleApiClient mGoogleApiClient;
/**
 * True while a sign-in resolution is running, so onConnectionFailed does not launch a second one;
 * cleared in onActivityResult or when resolution could not start.
 */
private boolean mResolvingConnectionFailure = false;
/**
 * Set false on the first failure handled in onConnectionFailed, so the automatic sign-in flow runs
 * at most once per instance.
 */
private boolean mAutoStartSignInflow = true;
private boolean mSignInClicked = false;
static ProgressDialog dialog;

/**
 * day_now and p_day are minute counts built in onStart; idu is the saved server id, where 0 means
 * none yet.
 */
int idu,day_now=0,p_day=0;
/**
 * Day of month from onCreate; Pol_tip_rek saves it as day_p_rek once its request is done.
 */
int day;
/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // The platform rejects window features requested after content is set, so this must stay
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.main);
        rl=(RelativeLayout) findViewById(R.id.LinearLayout_my);
        rl.setOnClickListener(this);
        // Set before the preference reads and podstroika below, which go through these static
        // fields.
        cnt=this;
        act=this;
      load_soob(this);
      // A saved id of 0 sends the login request, and the reply is stored under "id". The request
      // repeats on each creation until a nonzero id has been saved.
      idu=PrefConn.readInteger(cnt, "id", 0);
      if(idu==0)
		{
	    	  PrefConn.writeBoolean(cnt, "slozh", true);
	    	new Pol_id().execute("http://server.example/rod/login.php");
		}
      
      
      
      
      Calendar c = Calendar.getInstance();
      day=c.get(Calendar.DAY_OF_MONTH);
      // The default of -10 makes the first start always fetch. For example, today 15 against a
      // saved 14 gives a gap of 1 and no fetch, while a saved 13 gives 2 and a fetch. Day of month
      // wraps, so 1 against a saved 31 gives 30 and also fetches.
      int day_p=PrefConn.readInteger(cnt, "day_p_rek", -10);
      if(Math.abs(day-day_p)>1)
    	  new Pol_tip_rek().execute("http://server.example/rod/infad.php");
       
        Button startButton = (Button)findViewById(R.id.button1);
        startButton.setOnClickListener(this);
        Button reit = (Button)findViewById(R.id.reit);
        reit.setOnClickListener(this);
        Button share = (Button)findViewById(R.id.share);
        share.setOnClickListener(this);
        Button set = (Button)findViewById(R.id.set);
        set.setOnClickListener(this);
        Button con = (Button)findViewById(R.id.con);
        con.setOnClickListener(this);
        Button load = (Button)findViewById(R.id.load);
        load.setOnClickListener(this);
        Button help = (Button)findViewById(R.id.help);
        help.setOnClickListener(this);
        Button i = (Button)findViewById(R.id.i);
        i.setOnClickListener(this);
        Button batl = (Button)findViewById(R.id.bat);
        batl.setOnClickListener(this);
        // Must come after act and cnt are set, since it may measure the display through act.
        podstroika();
        // Create the Google API Client with access to Games and App Indexing
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                 // Add the API
                 .addApi(AppIndex.API)
                 .build();
         // Set up the onClick listeners
         findViewById(R.id.sign_out_button).setOnClickListener(this);
        Typeface CF = Typeface.createFromAsset(getAssets(), "fonts/Tr2n.ttf");
        ImageView iv=(ImageView)findViewById(R.id.rrod);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rod);
        iv.startAnimation(anim);
        // Each title view gets the font first and then its own animation resource, started right
        // below.
        TextView sl1=(TextView)findViewById(R.id.sl1);
        ((TextView)findViewById(R.id.sl1)).setTypeface(CF);
        TextView sl2=(TextView)findViewById(R.id.sl2);
        ((TextView)findViewById(R.id.sl2)).setTypeface(CF);
        TextView sl3=(TextView)findViewById(R.id.sl3);
        ((TextView)findViewById(R.id.sl3)).setTypeface(CF);
		Animation animsl1=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sl1);
		Animation animsl2=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sl2);
		Animation animsl3=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sl3);
		sl1.startAnimation(animsl1);
		sl2.startAnimation(animsl2);
		sl3.startAnimation(animsl3);
		Typeface CF2 = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		((TextView)findViewById(R.id.textView)).setTypeface(CF2);
		((TextView)findViewById(R.id.textView20)).setTypeface(CF2);
		((TextView)findViewById(R.id.textView21)).setTypeface(CF2);
		((TextView)findViewById(R.id.textView22)).setTypeface(CF2);
		
}
@Override
protected void onResume() {
	super.onResume();
	/*-----------обновление------------*/
	gp.fm_gromkost=PrefConn.readFloat(this, "fm_gromkost", gp.fm_gromkost);
	gp.fm=PrefConn.readBoolean(this, "seting_fm", gp.fm);
	// Single & on booleans: > binds first, so this is fm and (volume > 0), both evaluated. Music
	// starts only when it is enabled and louder than zero.
	if(gp.fm&gp.fm_gromkost>0)
	startService(new Intent(this, fonmusic_menu.class));
}
@Override
protected void onDestroy() {
	super.onDestroy();
	// Also stopped in onPause; stopService on a service that is not running just returns false.
	stopService(new Intent(this, fonmusic_menu.class));
}
@Override
protected void onPause() {
	super.onPause();
	// Menu music plays only while this screen is in the foreground, and onResume starts it again.
	stopService(new Intent(this, fonmusic_menu.class));
}
@Override
public void onClick(View v) {
	// Each button id opens its own screen or action; an id not listed does nothing.
	switch (v.getId())
	{
	case R.id.load: 
		Intent intent = new Intent();
  	      intent.setClass(this, P_dl.class);
  	      startActivity(intent);
  	      break;
	case R.id.button1: 
		
		Intent intent1 = new Intent();
		intent1.setClass(this, Play_new.class);
		startActivity(intent1);
		
		break;
	case R.id.bat: 
		// Batl opens only when a network is connected. Otherwise an error dialog appears that back
		// cannot cancel and only OK closes.
		if(test_inet())
		{
			Intent intentb = new Intent();
  	      intentb.setClass(this, Batl.class);
  	      startActivity(intentb);
			
		}else
		{
			AlertDialog.Builder builder_pi = new AlertDialog.Builder(this);
	    	builder_pi.setTitle(getString(R.string.error))
	    	       .setMessage(getString(R.string.inet_problem))
	    	       .setIcon(R.drawable.error).setCancelable(false)
	    	       .setNegativeButton("OK",
	    	           new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	                    dialog.cancel();
	    	               }
	    	           });
	    	AlertDialog alert_pi = builder_pi.create();
	    	alert_pi.show();
		}
  	      break;
	case R.id.con: 
		
		Intent in = new Intent();
  	      in.setClass(this, Con1.class);
  	      startActivity(in);
  	      break;
	case R.id.help: 
		
  	      Intent intent2 = new Intent();
  	      intent2.setClass(this, Help.class);
  	      startActivity(intent2);
  	      break;
	case R.id.share: 
		
		// Shares the store page of this package as plain text through the system chooser.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "R.O.D.");
		sharingIntent
				.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.alsatro.rod");
		startActivity(Intent
				.createChooser(sharingIntent, "Share:"));
		break;
	case R.id.reit: 
		
		Uri address = Uri
		.parse("http://play.google.com/store/apps/details?id=com.alsatro.rod");
Intent openlink = new Intent(Intent.ACTION_VIEW,
		address);
startActivity(openlink);
  	      break;
	case R.id.set: 
  	      Intent intent3 = new Intent();
  	      intent3.setClass(this, Set.class);
  	      startActivity(intent3);
  	      break;
	case R.id.i: 
  	      Intent intent4 = new Intent();
  	      intent4.setClass(this, I.class);
  	      startActivity(intent4);
  	      break;
	
	case R.id.sign_out_button:
		// The button stays hidden until onConnected shows it after the next successful connection.
		mSignInClicked = false;
        Games.signOut(mGoogleApiClient);
        findViewById(R.id.sign_out_button).setVisibility(View.GONE);
		break;
	}
}
/*---------------------восстановление параметров игры----------------------*/
public static void podstroika()
{
	// The defaults 1 and 10 mean "not set". If any key is missing, or holds exactly that value,
	// all five values are recomputed from the display and saved.
	gp.xmax=PrefConn.readInteger(cnt, "xmax", 1);
	gp.ymax=PrefConn.readInteger(cnt, "ymax", 1);
	gp.zzzsh=PrefConn.readInteger(cnt, "zzzsh", 10);
	gp.zzzvs=PrefConn.readInteger(cnt, "zzzvs", 10);
	gp.index=PrefConn.readFloat(cnt, "index", 1.0f);
	if(gp.xmax==1|gp.ymax==1|gp.zzzsh==10|gp.zzzvs==10)
	{
		/*-----по умалчиванию ставим настройки под данный дисплей-------*/
		Display display = StartActivity.act.getWindowManager().getDefaultDisplay();  
	    // Display size comes through act, so this needs an onCreate to have run.
	    DisplayMetrics metricsB = new DisplayMetrics();  
	    display.getMetrics(metricsB);  
	    int shirina = metricsB.widthPixels;
	 	int visota = metricsB.heightPixels;
	 	gp.xmax=shirina;
	 	PrefConn.writeInteger(cnt, "xmax", gp.xmax);
	 	gp.ymax=visota;
	 	PrefConn.writeInteger(cnt, "ymax", gp.ymax);
	 	// Integer division truncates. For example, 720 x 1280 gives zzzsh 60 and zzzvs 60 (1280/21
	 	// = 60.9), while 1080 x 1920 gives 90 and 91.
	 	gp.zzzsh=shirina/12;
	 	PrefConn.writeInteger(cnt, "zzzsh", gp.zzzsh);
	 	gp.zzzvs=visota/21;
	 	PrefConn.writeInteger(cnt, "zzzvs", gp.zzzvs);
	 	// Float division against 720, so a 720-wide display gives 1.0 and a 1080-wide one gives
	 	// 1.5.
	 	gp.index=shirina/720f;
	 	PrefConn.writeFloat(cnt, "index", gp.index);
	 	
	}
}
@SuppressWarnings("deprecation")
@Override
public void onStart() {
    super.onStart();
    if(test_inet())
    {
    	
		Calendar c = Calendar.getInstance();
   	 // Minutes counted from day-of-year: day 10 at 14:30 gives 10*1440 + 14*60 + 30 = 15270. The
   	 // count restarts each year, and the abs below turns that wrap into a large gap.
   	 day_now=(c.get(Calendar.DAY_OF_YEAR))*24*60+(c.get(Calendar.HOUR_OF_DAY))*60+(c.get(Calendar.MINUTE));
   	  p_day=PrefConn.readInteger(cnt, "day_p_bonus_sv", 0);
   	 // With nothing stored, the saved mark is set 175 minutes in the past while p_day equals now.
   	 // Reklama therefore does not open on this start, but any start more than 5 minutes later
   	 // passes the 180 check.
   	 if(p_day==0)
   	 {
   		p_day=day_now;
   		PrefConn.writeInteger(cnt, "day_p_bonus_sv", p_day-175);
   	 }
 // Reklama opens when more than 180 minutes separate now from the saved mark; this class writes
 // that key only in the first-time branch above.
 if(Math.abs(day_now-p_day)>180)
 {
	 
	    	  Intent intent = new Intent(this, Reklama.class);
	    	  startActivity(intent);
	  }
    }
    
    
    // The result arrives later in onConnected or onConnectionFailed; the indexing start is
    // reported through the same client.
    mGoogleApiClient.connect();
    // App Indexing: report that this page is being viewed
    Action viewAction = Action.newAction(
            Action.TYPE_VIEW,
            "StartActivity Page",
            Uri.parse("android-app://com.alsatro.rod/http/host/path"));
    AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
    
    
}
@Override
public void onStop() {
    super.onStop();
    // App Indexing: report that viewing this page has ended
    Action viewAction = Action.newAction(
            Action.TYPE_VIEW,
            "Start Page",
            Uri.parse("http://host/path"),
            Uri.parse("android-app://com.alsatro.rod/http/host/path")
    );
    // The end call goes through the client, so it comes before disconnect.
    AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
    mGoogleApiClient.disconnect();
}
/***********************гугл игры*******************************/

@Override
public void onConnected(Bundle connectionHint) {
// Visible only while connected; onClick hides it again on sign-out.
findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
// Register the listener to be notified of new invitations
Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
// When the hint holds an invitation under "invitation", its id goes to Batl as extra "invait", the
// same key the accept button in onInvitationReceived uses.
if (connectionHint != null) {

     Invitation inv =
        (Invitation) connectionHint.getParcelable("invitation");

     if (inv != null) {
	            Intent intent = new Intent(this, Batl.class);

	            intent.putExtra("invait", inv.getInvitationId());

	            startActivity(intent);
     }
}

}
@Override
public void onConnectionSuspended(int cause) {
    // Attempt to reconnect
mGoogleApiClient.connect();
}
/*-------------------если на подключении произошла ошибка--------------*/
@Override
public void onConnectionFailed(ConnectionResult connectionResult) {

    if (mResolvingConnectionFailure) {
        // already resolving
        return;
    }

    // if the sign-in button was clicked or user has not signed in before
    //(mAutoStartSignInFlow)
    if (mSignInClicked || mAutoStartSignInflow) {
        // Both flags are cleared before resolving, so a repeated failure in this session does not
        // relaunch the flow on its own.
        mAutoStartSignInflow = false;
        mSignInClicked = false;
        mResolvingConnectionFailure = true;

        // Attempt to resolve the connection failure using BaseGameUtils.
        if (!BaseGameUtils.resolveConnectionFailure(this,
                mGoogleApiClient,connectionResult,
                                                    RC_SIGN_IN, R.string.signin_other_error)) {
            // Resolution could not start, so the guard is lifted and a later failure can be
            // handled again.
            mResolvingConnectionFailure = false;
        }
    }
}
@Override
public void onInvitationReceived(Invitation invitation) {
    // Kept in a field because the accept button reads it when pressed, so it always sends the id
    // of the most recent invitation.
    mIncomingInvitationId = invitation.getInvitationId();
	  AlertDialog.Builder builder_ns = new AlertDialog.Builder(this);
	  builder_ns.setTitle(getString(R.string.vizov))
	         .setMessage(invitation.getInviter().getDisplayName())
	         .setIcon(R.drawable.error).setCancelable(false)
	         .setNegativeButton(getString(R.string.n),
	             new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int id) {
	                      dialog.cancel();
	                 }
	             }).setPositiveButton(getString(R.string.y),
	         new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	                 // Accept the invitation
	            	 Intent intent = new Intent(StartActivity.this, Batl.class);

		            intent.putExtra("invait", mIncomingInvitationId);
	            	
		            startActivity(intent);
	            	 dialog.cancel();
	        	}
	         });
	  AlertDialog alert_ns = builder_ns.create();
	  alert_ns.show();
}
@Override
public void onInvitationRemoved(String invitationId) {
}
//-------проверка пришли ли сообщения и сколько оталось до следующего-------
public static void load_soob(Context cnt)
{
	
	Calendar c = Calendar.getInstance();
	 int min=c.get(Calendar.MINUTE);
	 int day_p=PrefConn.readInteger(cnt, "day_p_soob", -10);
	 
	 // Compares minute-of-hour only. Minute 20 against a saved 15 gives 5 and starts Servis_soob
	 // with "deisvie" set to 1, while a saved 18 gives 2 and skips. The default of -10 is at least
	 // 10 away from any minute 0 to 59, so with nothing saved the service always starts. This
	 // method does not write the key.
	 if(Math.abs(min-day_p)>3)
		 cnt.startService(new Intent(cnt, Servis_soob.class).putExtra("deisvie", 1));
	 
}
/** Handle the results from the Sign-in activity. */
@Override
protected void onActivityResult(int requestCode, int responseCode,
                                Intent intent) {
    // Only the sign-in request is handled. Both flags reset so a new failure can start resolution
    // again, and on RESULT_OK the client reconnects.
    if (requestCode == RC_SIGN_IN) {
        mSignInClicked = false;
        mResolvingConnectionFailure = false;
        if (responseCode == RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
            // Bring up an error dialog to alert the user that sign-in
            // failed.
            BaseGameUtils.showActivityResultError(this,
            requestCode,responseCode, R.string.signin_failure);
        }
    }
}
/*****************активный интернет?**********************/
static boolean test_inet()
{
	// Tries Wi-Fi, then mobile, then the active network, and returns false only when none of the
	// three is connected. Reads the static cnt, so an onCreate must have run first.
	boolean inet =true;
	ConnectivityManager cm=(ConnectivityManager)StartActivity.cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo ni=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	if(ni==null||!ni.isConnected()){
		ni=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(ni==null||!ni.isConnected()){
			ni=cm.getActiveNetworkInfo();
			if(ni==null || !ni.isConnected())
				inet=false;
		}
			
		
	}
	
	return inet;
	
}
/*---------------------самоиденификация на сайте-------------------*/
class Pol_id extends AsyncTask<String, String, String> {
	int id;
	  @Override
	  protected String doInBackground(String... params) {

	    HttpURLConnection con = null;
	    try {
	      URL url = new URL(params[0]);
	      con = (HttpURLConnection) url.openConnection();
	      // Enabling output makes the written body turn this into a POST.
	      con.setDoOutput(true);

	      con.setRequestProperty("Connection", "Keep-Alive");
	      OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
	      // Form-encoded body: com=login&lang=<id_lan string>&sl=3, where the trailing & of each
	      // part joins it to the next.
	      out.write("com=login&");
	      //очищаем строку ответа
	      String tempstr = "";
   //определем языковую подвиду
	  String lan=cnt.getString(R.string.id_lan);
	  out.write("lang="+lan+"&");
	  int sl=3;
	  out.write("sl="+sl);
	      
	      // Closing the writer flushes the body, and the response is read only after that.
	      out.close();
	//здесь получение ответа
	        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
	        //читаем данные.
	        int byteValue = is.read();
	        // Reads one byte at a time until end of stream (-1) or a zero byte, appending each
	        // byte as a char; a reply of 42 builds the string "42".
	        while (byteValue > 0) {
	            char b = (char) byteValue;
	            tempstr = tempstr + b;
	            byteValue = is.read();        
	        }
	        // A reply that is not a bare integer, such as an empty one or one ending in a newline,
	        // throws here. id then stays 0, 0 is saved, and the next onCreate asks again.
	        id=Integer.parseInt(tempstr);
	        con.disconnect();
	        is.close();
	    } catch (Exception e) {

	      System.out.println("Exp=" + e);
	    } finally {
	      if (con != null) con.disconnect(); // закрывает и поток ответа
	    }

	    return null;
	  }
	  @Override
	  protected void onPostExecute(String result) {
	    super.onPostExecute(result);
        // Runs even when doInBackground hit an error, because errors are caught there.
        PrefConn.writeInteger(cnt, "id", id);
	  }
	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	  }
	}
/*-------------------получение данных про рекламу------------------*/
class Pol_tip_rek extends AsyncTask<String, String, String> {
	int rek;
	  @Override
	  protected String doInBackground(String... params) {

	    HttpURLConnection con = null;
	    try {
	      URL url = new URL(params[0]);
	      con = (HttpURLConnection) url.openConnection();
	      con.setDoOutput(true);
	      con.setRequestProperty("Connection", "Keep-Alive");
	      OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
	      // The whole request body is com=ad&.
	      out.write("com=ad&");
	      //очищаем строку ответа
	      String tempstr = "";

	      out.close();
	//здесь получение ответа
	        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
	        //читаем данные.
	        int byteValue = is.read();
	        while (byteValue > 0) {
	            char b = (char) byteValue;
	            tempstr = tempstr + b;
	            byteValue = is.read();        
	        }
	      
	   // An empty reply counts as 1; a non-number throws and leaves rek at 0.
	   if(tempstr.length()<1)
		   rek=1;
	   else
	        rek=Integer.parseInt(tempstr);
	
	        con.disconnect();
	        is.close();
	    } catch (Exception e) {

	      System.out.println("Exp=" + e);
	    } finally {
	      if (con != null) con.disconnect(); // закрывает и поток ответа
	    }

	    return null;
	  }
	  @Override
	  protected void onPostExecute(String result) {
	    super.onPostExecute(result);
        // Saves rek together with today's day even after a failed request, so the next fetch still
        // waits for the day gap checked in onCreate.
        PrefConn.writeInteger(cnt, "rek", rek);
        PrefConn.writeInteger(cnt, "day_p_rek", day);
	  }
	  @Override
	  protected void onPreExecute() {
	    super.onPreExecute();
	  }
	}



}
