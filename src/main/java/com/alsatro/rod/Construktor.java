/*
 * Loads a level file into the 12×21 grid karta for the editor view ConView, then keeps the screen
 * open until the shared flag gp.fin is raised. onCreate first resets every cell to 99. It then
 * reads the file through readf, which splits each line on ':' and hands the tokens to uroven to
 * mark cells, and only after that creates ConView. Leaving by back or by onStop clears
 * ConView.running and sets gp.fin, and the 100 ms timer sees the flag and finishes the activity.
 * Saving goes through ConView.writef and is skipped once seveuroven has been cleared.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Construktor extends Activity {
	/**
	 * Colour from the "color" extra. -1 means none was passed, and then the file's "f" entry
	 * supplies it.
	 */
	static int colorr;
	static Context cnt;
	static String fName;
	/**
	 * Cleared when the user leaves without keeping changes, so onStop does not write the file.
	 */
	boolean seveuroven=true;
	/**
	 * Indexed [x][y] with x 0..11 and y 0..20. 99 is what onCreate puts in every cell the file
	 * does not set.
	 */
	static int[][] karta=new int[12][21]; // матрица игровая

	@Override
	protected void onStop() {
		super.onStop();
        // Runs on every stop, including after the yes button has already written through writef,
        // since that path leaves seveuroven true.
        if (seveuroven) ConView. writef(fName, false);
		ConView. running = false;
		// The editor never outlives its screen; the next start rebuilds it from the file. gp.fin
		// also stops the timer.
		gp.fin=true;
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cnt=this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //делает полноэкрaных	
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    // The reset is needed because karta is static and would otherwise keep cells from the
	    // previously opened file.
	    for(int i=0; i<12; i++) {
	        for(int j=0; j<21; j++){
	        	karta[i][j]=99;
	        }
	     }

		Intent intt = getIntent();
		fName = intt.getStringExtra("fname");
		colorr = intt.getIntExtra("color", -1);

        readf(fName);

        // gp.fin must be false before the timer starts, or its first tick (delay 0) would finish
        // the activity at once.
        gp.fin=false;
        gp.padaem=false;
        ConView.izmeneniya=false; // правки прошлого сеанса (ответ "нет") не переносятся на этот файл
        if ((gp.xmax==1) | (gp.ymax==1) | (gp.zzzsh==10) | (gp.zzzvs==10)) {
        	StartActivity.podstroika();
        }
		ConView cnv =  new ConView(this);
		setContentView(cnv);
		final Timer timer = new Timer();
		// Polls every 100 ms on the UI thread. This is how a gp.fin set anywhere closes the screen
		// and stops the timer.
		timer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                if(gp.fin){
		                    finish();
		            		timer.cancel();
		                }
		            }
		        });
		    }
		}, 0L, 100);

	}

	@Override
    public void onBackPressed() {
        // Without edits the screen closes without saving. With edits a dialog asks: yes saves
        // through writef, and no clears seveuroven so onStop skips the write. Cancelling the
        // dialog keeps the screen open.
        if (ConView.izmeneniya) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
             
            ad.setTitle(R.string.Vs);  // заголовок
            ad.setPositiveButton(R.string.y, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
            		ConView. writef(fName, false);
            		ConView.running = false;
            		gp.fin=true;
    				finish();
                }
            });
            ad.setNegativeButton(R.string.n, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    seveuroven = false;
            		ConView.running = false;
            		gp.fin=true;
    				finish();
                }
            });
            ad.setCancelable(true);
            ad.show();
        } else {
            seveuroven = false;
    		ConView.running = false;
    		gp.fin=true;
    		finish();
         }
    }

	public void onPause() {
		super.onPause();
	}	

	/**
	 * Reads only when external storage is mounted, otherwise karta stays all 99. A missing or
	 * unreadable file is just printed and leaves the grid as reset.
	 */
	public void readf(String FILENAME_SD){
		String DIR_SD = gp.DIR_SD;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdPath = Environment.getExternalStorageDirectory();
			sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
			File sdFile = new File(sdPath, FILENAME_SD);
		// открываем поток для чтения
		try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
		    String str = "";
		    // читаем содержимое
		    while ((str = br.readLine()) != null) { 
		    	String[] words;
				String delimeter = ":"; // Разделитель
				words = str.split(delimeter);
				// The list holds one line at a time, so each line is parsed on its own and an
				// entry split across lines is not joined.
				gp.karta_ur.clear();
				for(int i=0; i<words.length;i++){
					gp.karta_ur.add(words[i]);
				}
			uroven(1);			
		    }  
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}  
		}			
	}			

/**
 * Walks the tokens as a tag followed by its operands: "f" takes one number and the other tags take
 * x and y. Example: tokens l,3,5 set karta[3][5] to 21 and move i past both numbers. Unknown
 * tokens are skipped one at a time. A non-number, a missing operand or a coordinate outside 12×21
 * throws, and readf does not catch that.
 */
public void uroven(int ur){
	for (int i=0; i<gp.karta_ur.size();i++){
		String komt = gp.karta_ur.get(i);
		komt.trim();
		// Tags longer than two characters are cut to their first character, so "fon" counts as
		// "f". A two-character tag stays whole and matches nothing.
		if (komt.length()>2) komt=komt.substring(0, 1);
		if (komt.equals("f")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			// The intent colour wins, and the file's colour applies only when none was passed.
			if (colorr == -1 ) colorr=x;
			i++;
		}
		if (komt.equals("l")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=21;
			i=i+2;
		}
		if (komt.equals("s")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=22;
			i=i+2;
		}
		if (komt.equals("e")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=1;
			i=i+2;
		}
		if (komt.equals("k")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=0;
			i=i+2;
		}
		if (komt.equals("v")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=31;
			i=i+2;
		}
		if (komt.equals("a")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=32;
			i=i+2;
		}
		if (komt.equals("p")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=33;
			i=i+2;
		}
		
		if (komt.equals("g")) {
			int x=Integer.parseInt(gp.karta_ur.get(i+1));
			int y=Integer.parseInt(gp.karta_ur.get(i+2));
			karta[x][y]=4;
			i=i+2;
		} 
	}
}		

}
