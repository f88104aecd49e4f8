/*
 * Level-selection menu: onCreate fills gp.name_ur with a fixed list of level file names and sends
 * each button's click to the matching activity through onClick. Every onResume calls load_soob,
 * which starts Servis_soob when the current minute is more than three away from a value stored in
 * PrefConn. The line buttons open P_l_1 to P_l_5, and the remaining controls open Reklama, P_cas
 * and P_dl. getcolor and setenable map a status value of 0 to 2 to a colour and to an enabled
 * state.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

import java.util.Calendar;

public class Play_levels extends Activity  implements
View.OnClickListener {
	 
/**
 * Static context set in onCreate and kept for the life of the class.
 */
static Context cnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 // Must come before setContentView, which Android requires for window features.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_play_levels);
		cnt=this;
		// Runs before any button is wired, so gp.name_ur is filled before any level screen can be
		// opened from here.
		load_ur_name();  
		Button l1 = (Button) findViewById(R.id.line1);
	 	l1.setOnClickListener(this);	
	 	Button l2 = (Button) findViewById(R.id.line2);
	 	l2.setOnClickListener(this);	
	 	Button l3 = (Button) findViewById(R.id.line3);
	 	l3.setOnClickListener(this);	
	 	Button l4 = (Button) findViewById(R.id.line4);
	 	l4.setOnClickListener(this);	
	 	Button l5 = (Button) findViewById(R.id.line5);
	 	l5.setOnClickListener(this);	
	 	LinearLayout l_b = (LinearLayout) findViewById(R.id.llb);
	 	// The llb layout is clickable as a whole, and onClick sends it to Reklama.
	 	l_b.setOnClickListener(this);	
	 

		Button custom = (Button)findViewById(R.id.custom); 
		custom.setOnClickListener(this);
		Button dowland = (Button)findViewById(R.id.dowland); 
		dowland.setOnClickListener(this);
 

	Typeface CF = Typeface.createFromAsset(getAssets(), "fonts/Tr2n.ttf");
 
	((Button)findViewById(R.id.line1)).setTypeface(CF);
	((Button)findViewById(R.id.line2)).setTypeface(CF);
	((Button)findViewById(R.id.line3)).setTypeface(CF);
	((Button)findViewById(R.id.line4)).setTypeface(CF);
	((Button)findViewById(R.id.line5)).setTypeface(CF);
	((Button)findViewById(R.id.line6)).setTypeface(CF);
 
	Typeface CF2 = Typeface.createFromAsset(getAssets(), "fonts/CaviarDreams.ttf");

	((TextView)findViewById(R.id.textView1)).setTypeface(CF2);
	}

	@Override
	public void onClick(View v) {		 
		// Each case builds an explicit Intent for one activity. Ids without a case, such as line6,
		// do nothing.
		switch (v.getId()) {
                 case R.id.llb: {
        	Intent intent = new Intent();
               intent.setClass(this, Reklama.class);
             startActivity(intent); 
        	 
        	 break;
        }

		case R.id.line1: {

			Intent intent = new Intent();
			intent.setClass(this, P_l_1.class);

			startActivity(intent);
			
			break;
		}
		case R.id.line2: {

			Intent intent = new Intent();
			intent.setClass(this, P_l_2.class);

			startActivity(intent);
			
			break;
		}
		case R.id.line3: {

			Intent intent = new Intent();
			intent.setClass(this, P_l_3.class);

			startActivity(intent);
			
			break;
		}
		case R.id.line4: {

			Intent intent = new Intent();
			intent.setClass(this, P_l_4.class);

			startActivity(intent);
			
			break;
		}
		case R.id.line5: {

			Intent intent = new Intent();
			intent.setClass(this, P_l_5.class);

			startActivity(intent);
			
			break;			
		}
		// Opens the P_cas file list, which reads custom levels from gp.DIR_SD.
		case R.id.custom: {
			Intent intent = new Intent();
			intent.setClass(this, P_cas.class);
			startActivity(intent);		 	
			break;
		}
		case R.id.dowland: {
			Intent intent = new Intent();
			intent.setClass(this, P_dl.class);
			startActivity(intent);		 	
			break;
		}	


		}
	}

	 	
	@Override
	protected void onResume() {
		super.onResume();		 
		// Runs on every return to this screen, not only on first creation, so the minute check in
		// load_soob is repeated each time.
		load_soob(this);

		 
	} 


	 
	/**
	 * Values 0 and 1 map to grey. Value 2, and any other value through the initial assignment,
	 * maps to green.
	 */
	public int getcolor(int dost){
		int index_color = Color.parseColor("#5cf82c");
		
		switch (dost) {
	
		case 0: { index_color = Color.parseColor("#7f7f7f");break;}
		case 1: { index_color = Color.parseColor("#7f7f7f");break;}
		case 2: { index_color = Color.parseColor("#5cf82c");break;}	
		}

		return index_color;
	}
	
	
	/**
	 * Only a status of exactly 2 enables the button; every other value disables it.
	 */
	public void setenable (Button bt,int dost){
		 
		switch (dost) {		
		case 2: { bt.setEnabled(true); break;}
		default:{ bt.setEnabled(false); } 
	      }		
	}	
	  
    
	public void   load_ur_name(){
	 	// The list is shared and static, so it is cleared first to keep repeated onCreate calls
	 	// from adding the names twice.
	 	gp.name_ur.clear(); //  1-5 уровень	
		// Group 1 runs from 1line0 to 1line14, which is 15 names. Groups 2 to 5 each run from
		// line1 to line14, 14 names each, so the list holds 71 entries.
		gp.name_ur.add("1line0.rod"); 	gp.name_ur.add("1line1.rod"); 	gp.name_ur.add("1line2.rod");
 		gp.name_ur.add("1line3.rod");	gp.name_ur.add("1line4.rod"); 	gp.name_ur.add("1line5.rod");
		gp.name_ur.add("1line6.rod");	gp.name_ur.add("1line7.rod"); 	gp.name_ur.add("1line8.rod");
		gp.name_ur.add("1line9.rod");   gp.name_ur.add("1line10.rod");  gp.name_ur.add("1line11.rod");		 	
		gp.name_ur.add("1line12.rod");	gp.name_ur.add("1line13.rod");	gp.name_ur.add("1line14.rod");	

		gp.name_ur.add("2line1.rod");	gp.name_ur.add("2line2.rod");	gp.name_ur.add("2line3.rod");
 		gp.name_ur.add("2line4.rod");	gp.name_ur.add("2line5.rod");	gp.name_ur.add("2line6.rod");
	 	gp.name_ur.add("2line7.rod");	gp.name_ur.add("2line8.rod");	gp.name_ur.add("2line9.rod");
 		gp.name_ur.add("2line10.rod");	gp.name_ur.add("2line11.rod");	gp.name_ur.add("2line12.rod");
		gp.name_ur.add("2line13.rod");	gp.name_ur.add("2line14.rod");	 

		gp.name_ur.add("3line1.rod");	gp.name_ur.add("3line2.rod");	gp.name_ur.add("3line3.rod");
 		gp.name_ur.add("3line4.rod");	gp.name_ur.add("3line5.rod");	gp.name_ur.add("3line6.rod");
	 	gp.name_ur.add("3line7.rod");	gp.name_ur.add("3line8.rod");	gp.name_ur.add("3line9.rod");
 		gp.name_ur.add("3line10.rod");	gp.name_ur.add("3line11.rod");	gp.name_ur.add("3line12.rod");
		gp.name_ur.add("3line13.rod");	gp.name_ur.add("3line14.rod");	 
		
		gp.name_ur.add("4line1.rod");	gp.name_ur.add("4line2.rod");	gp.name_ur.add("4line3.rod");
 		gp.name_ur.add("4line4.rod");	gp.name_ur.add("4line5.rod");	gp.name_ur.add("4line6.rod");
	 	gp.name_ur.add("4line7.rod");	gp.name_ur.add("4line8.rod");	gp.name_ur.add("4line9.rod");
 		gp.name_ur.add("4line10.rod");	gp.name_ur.add("4line11.rod");	gp.name_ur.add("4line12.rod");
		gp.name_ur.add("4line13.rod");	gp.name_ur.add("4line14.rod");		 
		
		gp.name_ur.add("5line1.rod");	gp.name_ur.add("5line2.rod");	gp.name_ur.add("5line3.rod");
 		gp.name_ur.add("5line4.rod");	gp.name_ur.add("5line5.rod");	gp.name_ur.add("5line6.rod");
	 	gp.name_ur.add("5line7.rod");	gp.name_ur.add("5line8.rod");	gp.name_ur.add("5line9.rod");
 		gp.name_ur.add("5line10.rod");	gp.name_ur.add("5line11.rod");	gp.name_ur.add("5line12.rod");
		gp.name_ur.add("5line13.rod");	gp.name_ur.add("5line14.rod");	  
		
	} 
	
	
	  /**
	   * Compares only the minute of the hour, from 0 to 59, with the stored value. The service is
	   * started when the two differ by more than 3.
	   */
	  public static void load_soob(Context cnt){ 
	  
		  
		  Calendar calendar = Calendar.getInstance(); 
		  int minute = calendar.get(Calendar.MINUTE); 
		  
		  // The default of -10 means a missing value always triggers a start, since any minute
		  // minus -10 is at least 10. With a stored 28, minute 30 gives a difference of 2 and does
		  // nothing. A stored 58 at minute 1 gives 57, which starts the service.
		  int day_p  = PrefConn.readInteger(cnt,"day_p_soob", -10);   
		  
		  if(Math.abs(minute-day_p)>3){ 
		  
		  // The extra deisvie is 1 on this path, and the service is started with this caller's
		  // context.
		  cnt.startService(new Intent(cnt, Servis_soob.class).putExtra("deisvie", 1)); 
		  } 
		  
		  }
 
	 
}
