/*
 * Shows a pending server message stored in preferences, grants its bonus and reports the user's
 * answer back. onCreate cancels notification 101 and reads the action, bonus type, amount, text
 * and message number. It applies the bonus at once through plus_bonus, then picks a one-button or
 * three-button layout from the action. Each button stores its answer code in the static
 * rez_deistviya and starts otvet_soob_serv, which reads that field and nom_soob on its background
 * thread. Back presses and outside touches are ignored, so a button is the only way out.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class Custom_dialog extends Activity implements android.view.View.OnClickListener {
	/**
	 * Set to the current dialog. The static start_* and plus_bonus methods and the upload task use
	 * it as their context.
	 */
	static Context cnt;
	int deisvie, tip_bonus, kolvo;
	String  text_soob;
	static String nom_soob;
	/**
	 * Answer code sent to the server: 1 for OK, 2 for later, 0 for no. It is written before the
	 * task starts, so the background read sees the chosen value.
	 */
	static int rez_deistviya=0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //делает полноэкрaных	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		cnt=this;
        NotificationManager mNotificationManager =(NotificationManager) cnt.getSystemService(Context.NOTIFICATION_SERVICE);
  	// отменяем уведомление по идентификатору
    mNotificationManager.cancel(101);
        // deisvie defaults to 3, which, like 99, selects the single-button layout. Values 4, 5 and
        // 6 make OK open rating, sharing or the community page.
        deisvie=PrefConn.readInteger(this, "deisvie", 3);
        tip_bonus=PrefConn.readInteger(this, "tip_bonus", 0);
        kolvo=PrefConn.readInteger(this, "kolvo", 0);
        text_soob=PrefConn.readString(this, "text_soob", "");
        nom_soob=PrefConn.readString(this, "soob_num", "");
        // The bonus is granted as soon as the dialog opens, before any button is pressed and
        // whichever one is chosen.
        plus_bonus(tip_bonus, kolvo);
        if ((deisvie==3)|(deisvie==99)) {
        	setContentView(R.layout.custom_dialog1);
    		TextView tv = (TextView) findViewById(R.id.text);
    		tv.setText(text_soob);
    		
    		Button ok = (Button) findViewById(R.id.dialogButtonOK);
    		ok.setOnClickListener(this);
        }
		else{
			setContentView(R.layout.custom_dialog3);
    		TextView tv = (TextView) findViewById(R.id.text);
    		tv.setText(text_soob);
			Button ok = (Button) findViewById(R.id.dialogButtonOK);
			ok.setOnClickListener(this);
    		Button later = (Button) findViewById(R.id.dialogButtonlater);
    	 	later.setOnClickListener(this);
    		Button no = (Button) findViewById(R.id.dialogButtonNO);
    		no.setOnClickListener(this);
		}
		setFinishOnTouchOutside(false);
    }
	public void onBackPressed() {
	    // Ничего не делаем
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogButtonOK:
			rez_deistviya=1;
			// With action 99, OK sends no answer. Every other button and action reports before
			// finishing.
			if (deisvie!=99) new otvet_soob_serv().execute("http://api.example/messages/getmes.php");
			 if (deisvie==4) start_rate();
			 if (deisvie==5) start_share();
			 if (deisvie==6) start_vk();			 
		 finish();
			 break;
		case R.id.dialogButtonlater:
			rez_deistviya=2;
			new otvet_soob_serv().execute("http://api.example/messages/getmes.php");
		finish();
            break;
		case R.id.dialogButtonNO:
			rez_deistviya=0;			
			new otvet_soob_serv().execute("http://api.example/messages/getmes.php");
		finish();
			break;
		default:
			break;
		}
	}
	
    public static void start_rate(){
		Uri ckl = Uri.parse("http://play.google.com/store/apps/details?id=com.alsatro.rod");
		Intent openlink = new Intent(Intent.ACTION_VIEW, ckl);
		cnt.startActivity(openlink);
    }
    
    public static void start_share(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "ROD");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.alsatro.rod");
		cnt.startActivity(Intent.createChooser(sharingIntent, "Share:"));
    }
    
    public static void start_vk(){
		Uri ckl = Uri.parse("http://community.example/game");
		Intent openlink = new Intent(Intent.ACTION_VIEW, ckl);
		cnt.startActivity(openlink);
    }
    
    /**
     * Adds kolvo to a stored counter chosen by type: 1 is svet_kol and 2 is schit_kol, so a stored
     * 2 plus kolvo 3 writes 5. Type 3 resets rek to 0 and stores today's day of month in
     * day_p_rek. Any other type changes nothing.
     */
    public static void plus_bonus(int tip_bonus, int kolvo){
    	int kolvo_seichas, den_seichas;
        switch (tip_bonus) {
		case 1:
			kolvo_seichas=PrefConn.readInteger(cnt, "svet_kol", 0);
			PrefConn.writeInteger(cnt, "svet_kol", kolvo_seichas+kolvo);
			break;
		case 2:
			kolvo_seichas=PrefConn.readInteger(cnt, "schit_kol", 0);
			PrefConn.writeInteger(cnt, "schit_kol", kolvo_seichas+kolvo);
			break;
		case 3:
	    		  Calendar calendar = Calendar.getInstance();
	    	       den_seichas=calendar.get(Calendar.DAY_OF_MONTH);
				PrefConn.writeInteger(cnt, "rek", 0);
				PrefConn.writeInteger(cnt, "day_p_rek", den_seichas);
			break;
		}
    }

    /**
     * Posts com, id, num and answer as a form body. The response is opened but never read, and the
     * connection is closed either way. Any failure is only printed.
     */
    static class otvet_soob_serv extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// Falls back to 0 when no id has been stored.
				int id=PrefConn.readInteger(cnt, "id", 0);
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Connection", "Keep-Alive");
				OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
				// Values go into the body exactly as held, each pair ended by '&'.
				out.write("com=setansw&");
				out.write("id="+ Integer.toString(id)+ "&");
				out.write("num="+nom_soob+"&");
				out.write("answer="+Integer.toString(rez_deistviya)+"&");
				out.close();				
				// Requesting the input stream completes the exchange. An HTTP error status makes
				// it throw, which ends up in the catch.
				new BufferedInputStream(connection.getInputStream());

			} catch (Exception exp) {
				System.out.println("Exp=" + exp);
		    } finally {
				if (connection != null) connection.disconnect(); // закрывает и поток ответа
			}
			return null;
		}
		
		// после чего можно сделать что-то с результатом, который вернет doInBackground(String... params)
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}
	}	
}
