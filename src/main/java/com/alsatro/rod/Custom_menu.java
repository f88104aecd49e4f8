/*
 * Offers three actions on one level file: upload it, send it through a share chooser, or delete
 * it. The intent supplies the file name nameur and custom, where "0" selects folder gp.DIR_SD and
 * anything else selects gp.DIR_SD_S. Uploading needs a network plus either gp.razrab or the value
 * 2 stored under the file's "proiden" key, and hands the work to the Inetserv service. Deleting
 * runs dell_wid off the main thread; it also drops the file's stored keys, reloads the matching
 * list and then closes the menu.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatro.rod.utils.PrefConn;

import java.io.File;

public class Custom_menu extends Activity implements android.view.View.OnClickListener {
	static Context cnt;
	String  nameur, custom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //делает полноэкрaных	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_custom_menu);
        Intent intent = getIntent();
        nameur=intent.getStringExtra("nameur");
        custom=intent.getStringExtra("custom");
        Typeface CF2 = Typeface.createFromAsset(getAssets(), "fonts/CaviarDreams.ttf");
        TextView title = (TextView) findViewById(R.id.title);
        // Drops the last four characters, so "level1.txt" shows as "level1". A name shorter than
        // four characters throws.
        title.setText(nameur.substring(0, nameur.length()-4));
        ((TextView) findViewById(R.id.title)).setTypeface(CF2);
        ((TextView) findViewById(R.id.serv)).setTypeface(CF2);
        TextView serv = (TextView) findViewById(R.id.serv);
        serv.setOnClickListener(this);
        ((TextView) findViewById(R.id.send)).setTypeface(CF2);
        ((TextView) findViewById(R.id.dell)).setTypeface(CF2);
        TextView send = (TextView) findViewById(R.id.send);
        TextView dell = (TextView) findViewById(R.id.dell);
        send.setOnClickListener(this);
        dell.setOnClickListener(this);
        // cnt is assigned last, so test_inet and the preference reads in onClick depend on
        // onCreate having completed.
        cnt=this;
	}
	
	/**
	 * Tries Wi-Fi, then mobile, then whichever network is active, and returns true as soon as one
	 * reports connected. Only the last check can make the result false.
	 */
	static boolean test_inet(){
    	boolean rez=true;
    	ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    	  if (netInfo != null && netInfo.isConnected()) {
    	  } else {
    	    netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	    if (netInfo != null && netInfo.isConnected()) {
    	    } else {
    		      netInfo = cm.getActiveNetworkInfo();
    		      rez = netInfo != null && netInfo.isConnected();
    	    	}
    	  }
    	  return   rez;
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serv:
			if (test_inet()){
			// The key is the file name, then "proiden", then custom. gp.razrab lets the upload
			// through without that check.
			if ((gp.razrab)|(PrefConn.readInteger(cnt, nameur+"proiden"+custom, 0)==2)){
		            	Intent iserv = new Intent(cnt, Inetserv.class );
		            	iserv.putExtra("fname", nameur );
		            	if (custom.equals("0")) iserv.putExtra("papka",  gp.DIR_SD);
		            	else iserv.putExtra("papka",  gp.DIR_SD_S );
		            	// The service receives the name and folder and runs on its own, and the
		            	// menu closes right away.
		            	startService(iserv);
			            finish();
			} else{
                // Dismissing this error dialog also closes the menu.
                AlertDialog.Builder builder_pi = new AlertDialog.Builder(this);
                builder_pi.setTitle(getString(R.string.error))
                .setMessage(getString(R.string.er_provpr))
                .setIcon(R.drawable.error)
                .setCancelable(false)
                .setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
                }
                });
                AlertDialog alert_pi = builder_pi.create();
                alert_pi.show();
			}
			} else {
            	Toast toast = Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.inet_problem), Toast.LENGTH_SHORT); 
            	toast.show();
	            finish();
			}
			break;
		case R.id.send:
            if (custom.equals("0")) sendemail(nameur, gp.DIR_SD);
            else sendemail(nameur, gp.DIR_SD_S);
            finish();            
			break;
		case R.id.dell:
			// The menu stays open here. dell_wid's onPostExecute finishes it after the list has
			// been reloaded.
			if(custom.equals("0")) new dell_wid().execute(nameur, gp.DIR_SD);
            else new dell_wid().execute(nameur, gp.DIR_SD_S);
  			break;
		default:
			break;
		}
    }
    
	
	public void sendemail(String sfile, String dir) {
        Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);

        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                cnt.getString(R.string.share_level1));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
        		cnt.getString(R.string.share_level2));
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                Uri.parse("file://"+ Environment.getExternalStorageDirectory()+"/"+dir+"/"+sfile));
        emailIntent.setType("text/video");

        startActivity(Intent.createChooser(emailIntent, cnt.getString(R.string.share_level3)));

    }
	
	protected class dell_wid extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/" + params[1]);
			myDir.mkdirs();
			String fname;
			try {
				try {
					fname = params[0];
					File file = new File(myDir, fname);
					// Deletes only a path that resolves inside the folder, so a name such as
					// "../x" is left alone. The preference keys below are removed either way.
					if (file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)
							&& file.exists())
						file.delete();
					PrefConn.remove(cnt,  params[0]+"proiden"+custom);
					PrefConn.remove(cnt,  params[0]+"popitki"+custom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the deletion and refreshes the list for the same
			// folder before closing.
			if (custom.equals("0"))
				Con1.load_spis2();
			else
				P_dl.load_spis2(gp.DIR_SD_S);
			finish();
		}

	}
	
}
