/*
 * Shows the level-selection screen as a ViewPager. Page 0 lists .rod level files found in one of
 * two external-storage folders, and pages 1 to 5 each hold fourteen buttons for built-in levels
 * read from assets. Picking a level parses its file into gp.karta_ur, shows a progress dialog and
 * starts Main with the file name, a def flag and a custom source code: 0 or 1 for the two storage
 * folders, 2 for assets. State is shared through gp lists and static fields. gp.M_k_name backs the
 * list, and gp.name_ur maps level numbers to asset names. The static cnt must be set before
 * load_soob, test_inet or the message helpers run, because they read it. onResume recolours and
 * enables the buttons from stored per-level counts, and a background task fetches a server message
 * that JSONURL unpacks into static fields for a dialog.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most helpers below are static and reach preferences and system services through cnt, so they
 * need an instance created first.
 */
public class Play_d extends Activity  {
	TextView textView;
	TextView textView_c;
	TextView textView_s;
	List<View> pages;
	ArrayAdapter<String> adapter;
	/**
	 * Set to the running instance in onCreate; the static helpers and nested tasks use it as their
	 * Context for preferences, services and activity starts.
	 */
	static Context cnt;
	/**
	 * Holds the last completion state read, from onResume or from the list adapter. The level
	 * buttons pass it on to start_ur.
	 */
	int proiden;
	/**
	 * Holds the last attempt count read, from onResume or the list adapter; it is passed along
	 * with proiden.
	 */
	int popitki;
	ToggleButton toggleButton;
	Button load;
	/**
	 * Selects the storage folder for the list page: 0 means gp.DIR_SD, 1 means gp.DIR_SD_S. readf,
	 * the context menu, dell_wid and the adapter all branch on it.
	 */
	int custom=0;
	Typeface CF2;
	/**
	 * The level number whose button was pressed. It is also used as an index into gp.name_ur,
	 * where index 0 holds an extra entry that no button reaches.
	 */
	public int tek_ur=1;
	/**
	 * Static so the list click and start_ur can hand the same dialog to another class, which
	 * dismisses it after Main is started.
	 */
	static ProgressDialog dialog;
	ProgressDialog mProgressDialog;

	/**
	 * The next five statics are filled by JSONURL on the background thread and read in
	 * Pol_soob_serv.onPostExecute once the request is done.
	 */
	public static int deisvie;
	public static int tip_bonus;
	public static int kolvo_bonus;
	/**
	 * This default text stays in place unless JSONURL decodes a text field from a getmes entry.
	 */
	public static String gtext = "Ошибка парсинга";
	/**
	 * Empty means there is no message to show. Pol_soob_serv clears it before each request and on
	 * any exception, and JSONURL fills it from the num field.
	 */
	public static String soob_num = "";

	/**
	 * Stops the menu music service, if music is enabled, when the user leaves by the back key.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (gp.fm) stopService(new Intent(this, fonmusic_menu.class));		
	}
	
	/**
	 * Also stops the music on every stop, for example when Main or another activity comes to the
	 * front; onResume starts it again.
	 */
	protected void onStop(){
		super.onStop();
		if (gp.fm) stopService(new Intent(this, fonmusic_menu.class));
	}	
	
    /**
     * Builds all six pages by hand, wires their click handlers and shows them in a ViewPager.
     * Button states are not set here; onResume fills them in each time the screen returns.
     */
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
   	setRequestedOrientation(
   	            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before load_soob and everything else that reads the static cnt, or those calls
		// would use a stale or null context.
		Play_d.cnt = this;
		Play_new.cnt = this; // победа с custom 2 вызывает Play_new.plus_tek_ur
	    // Runs first so that the server request starts while the rest of the screen is still being
	    // built.
	    load_soob();
	    
	    // Fills gp.name_ur before any button or onResume indexes into it.
	    load_ur_name();
	    
    	// CF is used for titles and level buttons, and CF2 (kept as a field) for counts and list
    	// rows, including those drawn later by MyAdapter3 and onResume.
    	Typeface CF = Typeface.createFromAsset(getAssets(), "fonts/Tr2n.ttf");
		CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");

    LayoutInflater inflater = LayoutInflater.from(this);
    pages = new ArrayList<View>();
	    
	    // Page 0 holds the two folder labels, a toggle, the load button and the list of level
	    // files.
	    View page = inflater.inflate(R.layout.activity_castom, null);
	    textView_c = (TextView) page.findViewById(R.id.text_view);
	    textView_s = (TextView) page.findViewById(R.id.text_view_s);
	    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);
	    ((TextView) page.findViewById(R.id.text_view_s)).setTypeface(CF);

	    
	    
	    // The load button is only visible in the second folder mode (custom 1). It opens the
	    // Spisload screen only when test_inet reports a connection, and otherwise shows a short
	    // toast.
	    load = (Button) page.findViewById(R.id.load);
	    load.setOnClickListener(new OnClickListener() {
	   
	        @Override
	        public void onClick(View view) {
	        if (test_inet()){
	        	Intent intent = new  Intent(Play_d.this, Spisload.class);
	            startActivity(intent);
	        } else {
	        	Toast toast = Toast.makeText( getApplicationContext(),
	        			"Отсутствует доступ в интернет", 
	        			Toast.LENGTH_SHORT);
	        			toast.show();        			
	        }
	        }
	    });
	    
	    // The toggle flips between the two folders. A checked toggle means custom 0 with
	    // gp.DIR_SD; an unchecked toggle means custom 1 with gp.DIR_SD_S.
	    toggleButton = (ToggleButton) page.findViewById(R.id.toggleButton1);
	    toggleButton.setOnClickListener(new OnClickListener() {
	   
	        @Override
	        public void onClick(View view) {
	        	if (toggleButton.isChecked()) {
	    		custom=0;
	    		// Refills gp.M_k_name from the chosen folder. notifyDataSetChanged then makes the
	    		// list redraw from that shared list.
	    		load_spis2 (gp.DIR_SD);
	    		adapter.notifyDataSetChanged();
	    		
	    		// The active folder's label turns green and the other turns black, so the two
	    		// labels always show opposite colours.
	    		textView_c.setTextColor(Color.parseColor("#00ff00")); 
	    		textView_s.setTextColor(Color.parseColor("#000000")); 

	    		// Hidden and disabled together in folder mode 0, so the load button can't be
	    		// pressed while invisible.
	    		load.setEnabled(false);
	    		load.setVisibility(Button.INVISIBLE);
	    		} else
	    		{custom=1;
	    		load_spis2 (gp.DIR_SD_S);
	    		adapter.notifyDataSetChanged();		
	    		
	    		textView_c.setTextColor(Color.parseColor("#000000")); 
	    		textView_s.setTextColor(Color.parseColor("#00ff00")); 

	    		
	    		load.setEnabled(true);
	    		load.setVisibility(Button.VISIBLE);	    		
	    		// Must run after load_spis2 has filled gp.M_k_name, because load_spis_dl skips any
	    		// name already in that list.
	    		new load_spis_dl().execute(gp.DIR_SD_dl);
	    		}
	        }
	    });
	    

	    
	    // Same setup as the toggle handler, run once for the toggle's starting state. There is no
	    // notifyDataSetChanged here, because the adapter is only created below from the list that
	    // load_spis2 just filled.
	    if (toggleButton.isChecked()) {
    		custom=0;

    		load_spis2 (gp.DIR_SD);
    		
    		textView_c.setTextColor(Color.parseColor("#00ff00")); 
    		textView_s.setTextColor(Color.parseColor("#000000")); 
    		
    		load.setEnabled(false);
    		load.setVisibility(Button.INVISIBLE);    		
    		} else
    		{custom=1;
    		load_spis2 (gp.DIR_SD_S);
    		
    		textView_c.setTextColor(Color.parseColor("#000000")); 
    		textView_s.setTextColor(Color.parseColor("#00ff00")); 

    		
    		load.setEnabled(true);
    		load.setVisibility(Button.VISIBLE);
    		
    		// On a start in folder mode 1 this checks for new downloaded files, just as a toggle
    		// to that mode does.
    		new load_spis_dl().execute(gp.DIR_SD_dl);
    		
    		}

		    ListView lvMain = (ListView) page.findViewById(R.id.lvMain);
		    
		    // The adapter is built on gp.M_k_name itself. Every later refill of that list,
		    // followed by notifyDataSetChanged, changes what the list shows.
		    adapter = new MyAdapter3(this, R.layout.list_kart_c, gp.M_k_name); 
		        
		    lvMain.setAdapter(adapter);
		     
		    // Long-pressing a row opens the men menu; onContextItemSelected then uses the row
		    // position to index gp.M_k_name.
		    registerForContextMenu(lvMain);
		    lvMain.setOnItemClickListener(new OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view,
		          int position, long id) {
		    	  // A progress dialog that can't be cancelled covers the screen while the level
		    	  // loads. It is given to Con1 or P_dl depending on custom.
		    	  dialog = ProgressDialog.show(Play_d.this, null, null, true,false);
			      dialog.setContentView(R.layout.progrs2);
			      if (custom == 0) Con1.dialog = dialog; else P_dl.dialog = dialog; // GameView закрывает его по custom
		    	  
		    	  // The row position maps straight to gp.M_k_name because the adapter shows that
		    	  // same list in the same order.
		    	  String Vname=gp.M_k_name.get(position).toString();
		    	  
		    	  
								Intent intent = new Intent();
								// readf leaves the fields of the file's last line in gp.karta_ur.
								// The file is taken as valid only if that gives at least two
								// fields and the first, trimmed, is "fon". For example, a last
								// line "fon:a:b" gives ["fon","a","b"] and passes, while an empty
								// or missing file leaves the list empty and fails.
								readf(Vname);
								//если есть фон то все ок
								if ((gp.karta_ur.size()>1)&&(gp.karta_ur.get(0).trim().equals("fon"))) {
								intent.setClass(Play_d.this, Main.class);
			
								// def=false tells Main the level comes from storage, not assets,
								// and custom says which of the two folders it came from.
								intent.putExtra("fname", Vname);
								intent.putExtra("def", false);
								intent.putExtra("custom", custom);
															
								startActivity(intent);
								} else 
								{
									// A failed check dismisses the dialog here, since no Main is
									// started that could close it.
									dialog.dismiss(); 
					 				Toast toast = Toast.makeText(getApplicationContext(),
					 						"файл поврежден", 
					 						Toast.LENGTH_SHORT);
					 						toast.show();  										
								}
								}
		    });
	
	// Page 0 is done; the same page layout is now inflated five times, once for each line of
	// fourteen levels.
	pages.add(page);
	
	// Each grid page comes from the same layout, so the ids ur1 to ur14 repeat. Every findViewById
	// below is called on the current page, never on the activity.
	page = inflater.inflate(R.layout.page, null);
	
		    textView= (TextView) page.findViewById(R.id.text_view);
		    // The title says which line this page shows; the background below also differs per
		    // page.
		    textView.setText("Line 1");
		    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);

			   final LinearLayout ln = (LinearLayout) page.findViewById(R.id.ln1);
			   ln.setBackgroundResource(R.drawable.fon1m);
	
			   	// On page p, button k sets tek_ur to (p-1)*14+k. So this page uses levels 1 to 14,
			   	// the next uses 15 to 28, and so on up to 70.
			   	Button button1=(Button)page.findViewById(R.id.ur1);
			    ((Button) page.findViewById(R.id.ur1)).setTypeface(CF);
			    button1.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
							tek_ur=1;
							// Starts the level from assets. The extra arguments are the popitki
							// and proiden fields as last left by onResume or the adapter, not
							// values read for this button.
							start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button2=(Button)page.findViewById(R.id.ur2);
			    ((Button) page.findViewById(R.id.ur2)).setTypeface(CF);
			    button2.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=2;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button3=(Button)page.findViewById(R.id.ur3);
			    ((Button) page.findViewById(R.id.ur3)).setTypeface(CF);
			    button3.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
		        		tek_ur=3;
							start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button4=(Button)page.findViewById(R.id.ur4);
			    ((Button) page.findViewById(R.id.ur4)).setTypeface(CF);
			    button4.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=4;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button5=(Button)page.findViewById(R.id.ur5);
			    ((Button) page.findViewById(R.id.ur5)).setTypeface(CF);
			    button5.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=5;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button6=(Button)page.findViewById(R.id.ur6);
			    ((Button) page.findViewById(R.id.ur6)).setTypeface(CF);
			    button6.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			 	    	tek_ur=6;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button7=(Button)page.findViewById(R.id.ur7);
			    ((Button) page.findViewById(R.id.ur7)).setTypeface(CF);
			    button7.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=7;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button8=(Button)page.findViewById(R.id.ur8);
			    ((Button) page.findViewById(R.id.ur8)).setTypeface(CF);
			    button8.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			 	    	tek_ur=8;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button9=(Button)page.findViewById(R.id.ur9);
			    ((Button) page.findViewById(R.id.ur9)).setTypeface(CF);
			    button9.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=9;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button10=(Button)page.findViewById(R.id.ur10);
			    ((Button) page.findViewById(R.id.ur10)).setTypeface(CF);
			    button10.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=10;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button11=(Button)page.findViewById(R.id.ur11);
			    ((Button) page.findViewById(R.id.ur11)).setTypeface(CF);
			    button11.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=11;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			
			    Button button12=(Button)page.findViewById(R.id.ur12);
			    ((Button) page.findViewById(R.id.ur12)).setTypeface(CF);
			    button12.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=12;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button13=(Button)page.findViewById(R.id.ur13);
			    ((Button) page.findViewById(R.id.ur13)).setTypeface(CF);
			    button13.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=13;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button14=(Button)page.findViewById(R.id.ur14);
			    ((Button) page.findViewById(R.id.ur14)).setTypeface(CF);
			    button14.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=14;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });		
	
		// Adds the line-1 grid as page 1; onResume reaches it as pages.get(1).
		pages.add(page);
		
	// The line-2 page has the same layout and handlers, with tek_ur offset by 14.
	page = inflater.inflate(R.layout.page, null);
	
		    textView= (TextView) page.findViewById(R.id.text_view);
		    textView.setText("Line 2");
		    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);

			   final LinearLayout ln1 = (LinearLayout) page.findViewById(R.id.ln1);
			   ln1.setBackgroundResource(R.drawable.fon2m);
	
		    Button button15=(Button)page.findViewById(R.id.ur1);
		    ((Button) page.findViewById(R.id.ur1)).setTypeface(CF);
		    button15.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=15;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button21=(Button)page.findViewById(R.id.ur2);
		    ((Button) page.findViewById(R.id.ur2)).setTypeface(CF);
		    button21.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=16;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button31=(Button)page.findViewById(R.id.ur3);
		    ((Button) page.findViewById(R.id.ur3)).setTypeface(CF);
		    button31.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {        	
		        	tek_ur=17;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button41=(Button)page.findViewById(R.id.ur4);
		    ((Button) page.findViewById(R.id.ur4)).setTypeface(CF);
		    button41.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=18;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button51=(Button)page.findViewById(R.id.ur5);
		    ((Button) page.findViewById(R.id.ur5)).setTypeface(CF);
		    button51.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=19;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button61=(Button)page.findViewById(R.id.ur6);
		    ((Button) page.findViewById(R.id.ur6)).setTypeface(CF);
		    button61.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	tek_ur=20;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button71=(Button)page.findViewById(R.id.ur7);
		    ((Button) page.findViewById(R.id.ur7)).setTypeface(CF);
		    button71.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=21;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button81=(Button)page.findViewById(R.id.ur8);
		    ((Button) page.findViewById(R.id.ur8)).setTypeface(CF);
		    button81.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	tek_ur=22;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button91=(Button)page.findViewById(R.id.ur9);
		    ((Button) page.findViewById(R.id.ur9)).setTypeface(CF);
		    button91.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=23;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button101=(Button)page.findViewById(R.id.ur10);
		    ((Button) page.findViewById(R.id.ur10)).setTypeface(CF);
		    button101.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=24;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button111=(Button)page.findViewById(R.id.ur11);
		    ((Button) page.findViewById(R.id.ur11)).setTypeface(CF);
		    button111.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=25;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		
		    Button button121=(Button)page.findViewById(R.id.ur12);
		    ((Button) page.findViewById(R.id.ur12)).setTypeface(CF);
		    button121.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=26;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button131=(Button)page.findViewById(R.id.ur13);
		    ((Button) page.findViewById(R.id.ur13)).setTypeface(CF);
		    button131.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=27;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button141=(Button)page.findViewById(R.id.ur14);
		    ((Button) page.findViewById(R.id.ur14)).setTypeface(CF);
		    button141.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=28;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });	
	
		// Adds the line-2 grid as page 2.
		pages.add(page);
		    	
		// The line-3 page has levels 29 to 42.
		page = inflater.inflate(R.layout.page, null);
		   
		    textView = (TextView) page.findViewById(R.id.text_view);
		    textView.setText("Line 3");
		    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);

			   final LinearLayout ln2 = (LinearLayout) page.findViewById(R.id.ln1);
				ln2.setBackgroundResource(R.drawable.fon3m);
	
		    Button button16=(Button)page.findViewById(R.id.ur1);
		    ((Button) page.findViewById(R.id.ur1)).setTypeface(CF);
		    button16.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=29;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button22=(Button)page.findViewById(R.id.ur2);
		    ((Button) page.findViewById(R.id.ur2)).setTypeface(CF);
		    button22.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=30;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button32=(Button)page.findViewById(R.id.ur3);
		    ((Button) page.findViewById(R.id.ur3)).setTypeface(CF);
		    button32.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {        	
		        	 tek_ur=31;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button42=(Button)page.findViewById(R.id.ur4);
		    ((Button) page.findViewById(R.id.ur4)).setTypeface(CF);
		    button42.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=32;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button52=(Button)page.findViewById(R.id.ur5);
		    ((Button) page.findViewById(R.id.ur5)).setTypeface(CF);
		    button52.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=33;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button62=(Button)page.findViewById(R.id.ur6);
		    ((Button) page.findViewById(R.id.ur6)).setTypeface(CF);
		    button62.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	 tek_ur=34;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button72=(Button)page.findViewById(R.id.ur7);
		    ((Button) page.findViewById(R.id.ur7)).setTypeface(CF);
		    button72.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=35;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button82=(Button)page.findViewById(R.id.ur8);
		    ((Button) page.findViewById(R.id.ur8)).setTypeface(CF);
		    button82.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	tek_ur=36;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button92=(Button)page.findViewById(R.id.ur9);
		    ((Button) page.findViewById(R.id.ur9)).setTypeface(CF);
		    button92.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=37;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button102=(Button)page.findViewById(R.id.ur10);
		    ((Button) page.findViewById(R.id.ur10)).setTypeface(CF);
		    button102.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=38;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button112=(Button)page.findViewById(R.id.ur11);
		    ((Button) page.findViewById(R.id.ur11)).setTypeface(CF);
		    button112.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=39;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		
		    Button button122=(Button)page.findViewById(R.id.ur12);
		    ((Button) page.findViewById(R.id.ur12)).setTypeface(CF);
		    button122.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=40;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button132=(Button)page.findViewById(R.id.ur13);
		    ((Button) page.findViewById(R.id.ur13)).setTypeface(CF);
		    button132.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=41;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button142=(Button)page.findViewById(R.id.ur14);
		    ((Button) page.findViewById(R.id.ur14)).setTypeface(CF);
		    button142.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=42;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });	
	
		// Adds the line-3 grid as page 3.
		pages.add(page);

	// The line-4 page has levels 43 to 56.
	page = inflater.inflate(R.layout.page, null);
	
			    textView = (TextView) page.findViewById(R.id.text_view);
			    textView.setText("Line 4");
			    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);

				   final LinearLayout ln3 = (LinearLayout) page.findViewById(R.id.ln1);
				   ln3.setBackgroundResource(R.drawable.fon4m);
	
		    	Button button17=(Button)page.findViewById(R.id.ur1);
			    ((Button) page.findViewById(R.id.ur1)).setTypeface(CF);
			    button17.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=43;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button23=(Button)page.findViewById(R.id.ur2);
			    ((Button) page.findViewById(R.id.ur2)).setTypeface(CF);
			    button23.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=44;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button33=(Button)page.findViewById(R.id.ur3);
			    ((Button) page.findViewById(R.id.ur3)).setTypeface(CF);
			    button33.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {        	
			        	tek_ur=45;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button43=(Button)page.findViewById(R.id.ur4);
			    ((Button) page.findViewById(R.id.ur4)).setTypeface(CF);
			    button43.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=46;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button53=(Button)page.findViewById(R.id.ur5);
			    ((Button) page.findViewById(R.id.ur5)).setTypeface(CF);
			    button53.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=47;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button63=(Button)page.findViewById(R.id.ur6);
			    ((Button) page.findViewById(R.id.ur6)).setTypeface(CF);
			    button63.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			 	    	tek_ur=48;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			    
			    Button button73=(Button)page.findViewById(R.id.ur7);
			    ((Button) page.findViewById(R.id.ur7)).setTypeface(CF);
			    button73.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=49;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button83=(Button)page.findViewById(R.id.ur8);
			    ((Button) page.findViewById(R.id.ur8)).setTypeface(CF);
			    button83.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			 	    	tek_ur=50;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button93=(Button)page.findViewById(R.id.ur9);
			    ((Button) page.findViewById(R.id.ur9)).setTypeface(CF);
			    button93.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=51;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button103=(Button)page.findViewById(R.id.ur10);
			    ((Button) page.findViewById(R.id.ur10)).setTypeface(CF);
			    button103.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=52;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button113=(Button)page.findViewById(R.id.ur11);
			    ((Button) page.findViewById(R.id.ur11)).setTypeface(CF);
			    button113.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=53;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
			
			    Button button123=(Button)page.findViewById(R.id.ur12);
			    ((Button) page.findViewById(R.id.ur12)).setTypeface(CF);
			    button123.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=54;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button133=(Button)page.findViewById(R.id.ur13);
			    ((Button) page.findViewById(R.id.ur13)).setTypeface(CF);
			    button133.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=55;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });
				
			    Button button143=(Button)page.findViewById(R.id.ur14);
			    ((Button) page.findViewById(R.id.ur14)).setTypeface(CF);
			    button143.setOnClickListener(new OnClickListener() {
			    	   
			        @Override
			        public void onClick(View view) {
			        	tek_ur=56;
			        		start_ur(Play_d.this,tek_ur, popitki, proiden);
			        }
			    });	
	// Adds the line-4 grid as page 4.
	pages.add(page);

		    // The line-5 page has levels 57 to 70, which are the last entries of gp.name_ur.
		    page = inflater.inflate(R.layout.page, null);
		    
		    textView= (TextView) page.findViewById(R.id.text_view);
		    textView.setText("Line 5");
		    ((TextView) page.findViewById(R.id.text_view)).setTypeface(CF);
		   
				   final LinearLayout ln4 = (LinearLayout) page.findViewById(R.id.ln1);
				   ln4.setBackgroundResource(R.drawable.fon5m);
	
	    	Button button18=(Button)page.findViewById(R.id.ur1);
		    ((Button) page.findViewById(R.id.ur1)).setTypeface(CF);
		    button18.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=57;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button24=(Button)page.findViewById(R.id.ur2);
		    ((Button) page.findViewById(R.id.ur2)).setTypeface(CF);
		    button24.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=58;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button34=(Button)page.findViewById(R.id.ur3);
		    ((Button) page.findViewById(R.id.ur3)).setTypeface(CF);
		    button34.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {        	
		        	tek_ur=59;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button44=(Button)page.findViewById(R.id.ur4);
		    ((Button) page.findViewById(R.id.ur4)).setTypeface(CF);
		    button44.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=60;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button54=(Button)page.findViewById(R.id.ur5);
		    ((Button) page.findViewById(R.id.ur5)).setTypeface(CF);
		    button54.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=61;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button64=(Button)page.findViewById(R.id.ur6);
		    ((Button) page.findViewById(R.id.ur6)).setTypeface(CF);
		    button64.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	tek_ur=62;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		    
		    Button button74=(Button)page.findViewById(R.id.ur7);
		    ((Button) page.findViewById(R.id.ur7)).setTypeface(CF);
		    button74.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=63;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button84=(Button)page.findViewById(R.id.ur8);
		    ((Button) page.findViewById(R.id.ur8)).setTypeface(CF);
		    button84.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		 	    	tek_ur=64;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button94=(Button)page.findViewById(R.id.ur9);
		    ((Button) page.findViewById(R.id.ur9)).setTypeface(CF);
		    button94.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=65;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button104=(Button)page.findViewById(R.id.ur10);
		    ((Button) page.findViewById(R.id.ur10)).setTypeface(CF);
		    button104.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=66;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button114=(Button)page.findViewById(R.id.ur11);
		    ((Button) page.findViewById(R.id.ur11)).setTypeface(CF);
		    button114.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=67;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
		
		    Button button124=(Button)page.findViewById(R.id.ur12);
		    ((Button) page.findViewById(R.id.ur12)).setTypeface(CF);
		    button124.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=68;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button134=(Button)page.findViewById(R.id.ur13);
		    ((Button) page.findViewById(R.id.ur13)).setTypeface(CF);
		    button134.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=69;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });
			
		    Button button144=(Button)page.findViewById(R.id.ur14);
		    ((Button) page.findViewById(R.id.ur14)).setTypeface(CF);
		    button144.setOnClickListener(new OnClickListener() {
		    	   
		        @Override
		        public void onClick(View view) {
		        	tek_ur=70;
		        		start_ur(Play_d.this,tek_ur, popitki, proiden);
		        }
		    });	
		// Adds the line-5 grid as page 5; onResume's loop from 1 to 5 expects exactly these five
		// grid pages after the list page.
		pages.add(page);
	
// The adapter receives the finished list of six views; nothing is added after this point.
PagerAdapterm pagerAdapter = new PagerAdapterm(pages);
ViewPager viewPager = new ViewPager(this);
viewPager.setAdapter(pagerAdapter);
// The caller can pick a starting page with the "page" extra. Without it the first level grid (page
// 1) is shown, not the file list.
viewPager.setCurrentItem(getIntent().getIntExtra("page", 1));
// The pager itself becomes the whole content view; no layout file wraps it.
setContentView(viewPager);
    }
    
/**
 * Loads a storage level file into gp.karta_ur. The folder is chosen by custom, and the name is
 * taken relative to the external-storage root.
 */
public void readf(String FILENAME_SD){
  	String DIR_SD;
      // Uses the custom value at call time, so the list click reads from the same folder the list
      // was filled from.
      if (custom == 0) {DIR_SD=gp.DIR_SD;} else {DIR_SD=gp.DIR_SD_S;}
      gp.karta_ur.clear(); // без файла список пуст, а не прежний уровень
  	// The file is read only when external storage is mounted; otherwise gp.karta_ur stays empty
  	// and the caller's check fails.
  	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
  	        // получаем путь к SD
  	        File sdPath = Environment.getExternalStorageDirectory();
  	        // добавляем свой каталог к пути
  	        sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
  	        // формируем объект File, который содержит путь к файлу
  	        File sdFile = new File(sdPath, FILENAME_SD);
  	        // открываем поток для чтения (закрывается и при ошибке)
  	        try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
  	             
  	            // str is the current line, and mapData1 its fields after splitting on ':'.
  	            String str = "";
  	            String[] mapData1;
  	            // Each line replaces the list contents, so after the loop only the fields of the
  	            // final line remain. A file "x:y" followed by "fon:a" ends as ["fon","a"].
  	            while ((str = br.readLine()) != null) {
  	            	
  	            	// split(":") drops trailing empty strings, so "fon:a::" yields ["fon","a"].
  	            	mapData1 = str.split(":");
  	            	gp.karta_ur.clear();
  	            		for(int i = 0; i < mapData1.length; i++)
  	            		{
  	            		gp.karta_ur.add( mapData1[i]);
  	            		
  	            		}
  	               
  	            }
  	            
  	            }
  	        catch (FileNotFoundException e) {
  	            // A missing file is only logged; the caller sees an empty gp.karta_ur and shows
  	            // the damaged-file toast.
  	            e.printStackTrace();
  	        } catch (IOException e) {
  	            // A read error after some lines keeps whatever the last complete line stored.
  	            e.printStackTrace();
  	        }
  	 
  	
  }
  	
    }


  /**
   * Loads a built-in level from assets into gp.karta_ur. Unlike readf it splits the whole file on
   * ':', line breaks included, into one flat list.
   */
  public void readf_D(String FILENAME_ASSETS){
	  
	// read data from assets
    byte[] buffer = null;
    try {
	InputStream is = getAssets().open(FILENAME_ASSETS);
	// The buffer is sized from available(), and a single read call fills it.
	int size = is.available();
	buffer = new byte[size];
	is.read(buffer);
	is.close();
    } catch (IOException e) {
	e.printStackTrace();
    }
    
	// Decodes the bytes with the platform's default charset.
	String textFromAssets = new String(buffer);
  	
  	            String[] mapData1;
  	           
  	            	// For example, the content "fon:1:2" becomes ["fon","1","2"]; a newline inside
  	            	// stays part of whichever field holds it.
  	            	mapData1 = textFromAssets.split(":");
  	            	// Cleared just before filling, so nothing from a previously loaded level is
  	            	// mixed in.
  	            	gp.karta_ur.clear();
  	            		for(int i = 0; i < mapData1.length; i++)
  	            		{
  	            		gp.karta_ur.add( mapData1[i]);
  	            		}
	  
          }

/**
 * Rebuilds gp.M_k_name with the sorted names of .rod files in the given folder under external
 * storage. Callers must call notifyDataSetChanged on the adapter afterwards.
 */
public static void load_spis2 (String put) {
  	// Cleared first, so a folder with no matching files leaves an empty list rather than the
  	// previous folder's names.
  	gp.M_k_name.clear();

  	String rashir="";
  	String root = Environment.getExternalStorageDirectory().toString();
  	//получаем папку
  	File F = new File(root + "/" + put);
  	// Creates the folder if it is missing, so a first run lists an empty folder instead of
  	// failing.
  	F.mkdirs(); 

  	File fList[] = F.listFiles(); // null без доступной памяти
  	for( int i=0; fList != null && i< fList.length; i++)
  	{
  	  rashir="";
  	  // Only files with names longer than 3 characters are checked; directories and a file named
  	  // just "rod" keep an empty extension and are skipped.
  	  if  (fList[i].isFile() && fList[i].getName().length()>3){
  		 // Takes the last three characters without looking for a dot, so both "maze.rod" and
  		 // "xrod" count as matching.
  		 rashir=fList[i].getName().substring(fList[i].getName().length()-3, fList[i].getName().length())	;
  		 
  	  }
	  //если формат файла месивы подходит то добавляем в список
	  if ( rashir.equals("rod"))
	  {gp.M_k_name.add(fList[i].getName()); 
	  }
  	}
  	// Sorted by plain String order, so uppercase names come before lowercase and "10.rod" comes
  	// before "2.rod".
  	Collections.sort(gp.M_k_name);
  	
  }

/**
 * Maps a stored completion state to a button text colour: 0 grey, 1 blue, 2 green. Any other value
 * falls through to the green starting value.
 */
public int getcolor(int dost){
	int color =Color.parseColor("#5cf82c"); 
	 	switch (dost) { 
		 case 0:
		      color =Color.parseColor("#7f7f7f");   		  
		  break; 
		 case 1:
		      color =Color.parseColor("#2c49f8");  
		    break; 
		 case 2:
		      color =Color.parseColor("#5cf82c");  
		    break; 
		} 
	return color;
	}

/**
 * Only state 0 disables the button, so states 1, 2 or any other value leave it clickable.
 */
public void setenable(Button bt, int dost){
	 	switch (dost) { 
		 case 0:
			 bt.setEnabled(false); 
		  break; 
		 default:
			 bt.setEnabled(true); 
		    break; 
	}  		
	}

/**
 * Starts built-in level ur from assets. It stops the menu music, shows the shared progress dialog,
 * loads the asset into gp.karta_ur and opens Main.
 */
public void start_ur (Context cnt,int ur,int popit,int proiden){
	
	// Music is stopped here as well as in onStop, so it ends as soon as the level is chosen.
	if (gp.fm) stopService(new Intent(this, fonmusic_menu.class));
	
	dialog = ProgressDialog.show(Play_d.this, null, null, true,false);
    dialog.setContentView(R.layout.progrs2);
    // Play_new gets the same dialog, since the custom 2 path is the one that dismisses it there.
    Play_new.dialog = dialog; // GameView закрывает его по custom 2
	// gp.name_ur must already hold index ur, which load_ur_name guarantees for 1 to 70.
	readf_D(gp.name_ur.get(ur).toString());
	Intent intent = new Intent(cnt, Main.class);

	// The asset file name, not the level number, is what Main receives.
	intent.putExtra("fname", gp.name_ur.get(ur).toString());
	// def=true and custom=2 together mark the level as a built-in asset rather than a storage
	// file.
	intent.putExtra("def", true);
	intent.putExtra("custom", 2);/// говорит с напологичных или скачаных загрузить

	
	
	startActivity(intent);
	
}

/**
 * Runs on every return to this screen. It restarts the music, refreshes the file list and resets
 * every level button from stored progress.
 */
protected void onResume()
{
	super.onResume();
	// Music is restarted only when gp.fm is set, matching the stops in onStop, onBackPressed and
	// start_ur.
	if (gp.fm) {
	Intent intent = new Intent(Play_d.this, fonmusic_menu.class);		
	startService(intent);}
	// Redraws the list so completion and NEW markers reflect any game played since the last view.
	adapter.notifyDataSetChanged();
	
	// i walks the five grid pages, 1 to 5; page 0, the file list, is skipped.
	for (int i =1 ; i<6; i++) {

	View page = pages.get(i);
	// Level number for button k on page i is (i-1)*14+k; for i=3, k=1 that is 29.
	tek_ur=(i-1)*14+1;
	Button bt = (Button) page.findViewById(R.id.ur1);
	if (i == 1) {proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 1);} else {proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);};
	// The attempt count uses the asset name plus "popitki2", with the suffix 2 matching custom 2
	// for built-in levels.
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);	         
	TextView tv = (TextView) page.findViewById(R.id.textView1);
	// Shows the attempt count under the button, for example "Played 3".
	tv.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView1)).setTypeface(CF2);
	// Colour and enabled state both come from the same proiden value, so a disabled button is
	// always grey.
	bt.setTextColor(getcolor(proiden));
	// With state 0 the button can't be pressed and its level can't be started.
	setenable(bt, proiden);
	
	// Each block below repeats the same steps for the next button, textView id and level offset on
	// this page.
	tek_ur=(i-1)*14+2;
	Button bt1 = (Button) page.findViewById(R.id.ur2);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv1 = (TextView) page.findViewById(R.id.textView2);
	tv1.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView2)).setTypeface(CF2);
	bt1.setTextColor(getcolor(proiden));
	setenable(bt1, proiden);
	
	tek_ur=(i-1)*14+3;
	Button bt2 = (Button) page.findViewById(R.id.ur3);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv2 = (TextView) page.findViewById(R.id.textView3);
	tv2.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView3)).setTypeface(CF2);
	bt2.setTextColor(getcolor(proiden));
	setenable(bt2, proiden);
	
	tek_ur=(i-1)*14+4;
	Button bt3 = (Button) page.findViewById(R.id.ur4);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv3 = (TextView) page.findViewById(R.id.textView4);
	tv3.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView4)).setTypeface(CF2);
	bt3.setTextColor(getcolor(proiden));
	setenable(bt3, proiden);
	
	tek_ur=(i-1)*14+5;
	Button bt4 = (Button) page.findViewById(R.id.ur5);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv4 = (TextView) page.findViewById(R.id.textView5);
	tv4.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView5)).setTypeface(CF2);
	bt4.setTextColor(getcolor(proiden));
	setenable(bt4, proiden);
	
	tek_ur=(i-1)*14+6;
	Button bt5 = (Button) page.findViewById(R.id.ur6);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv5 = (TextView) page.findViewById(R.id.textView6);
	tv5.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView6)).setTypeface(CF2);
	bt5.setTextColor(getcolor(proiden));
	setenable(bt5, proiden);
	
	tek_ur=(i-1)*14+7;
	Button bt6 = (Button) page.findViewById(R.id.ur7);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv6 = (TextView) page.findViewById(R.id.textView7);
	tv6.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView7)).setTypeface(CF2);
	bt6.setTextColor(getcolor(proiden));
	setenable(bt6, proiden);
	
	tek_ur=(i-1)*14+8;
	Button bt7 = (Button) page.findViewById(R.id.ur8);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv7 = (TextView) page.findViewById(R.id.textView8);
	tv7.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView8)).setTypeface(CF2);
	bt7.setTextColor(getcolor(proiden));
	setenable(bt7, proiden);
	
	tek_ur=(i-1)*14+9;
	Button bt8 = (Button) page.findViewById(R.id.ur9);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv8 = (TextView) page.findViewById(R.id.textView9);
	tv8.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView9)).setTypeface(CF2);
	bt8.setTextColor(getcolor(proiden));
	setenable(bt8, proiden);	
	
	tek_ur=(i-1)*14+10;
	Button bt9 = (Button) page.findViewById(R.id.ur10);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv9 = (TextView) page.findViewById(R.id.textView10);
	tv9.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView10)).setTypeface(CF2);
	bt9.setTextColor(getcolor(proiden));
	setenable(bt9, proiden);	
	
	tek_ur=(i-1)*14+11;
	Button bt10 = (Button) page.findViewById(R.id.ur11);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv10 = (TextView) page.findViewById(R.id.textView11);
	tv10.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView11)).setTypeface(CF2);
	bt10.setTextColor(getcolor(proiden));
	setenable(bt10, proiden);	
	
	tek_ur=(i-1)*14+12;
	Button bt11 = (Button) page.findViewById(R.id.ur12);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv11 = (TextView) page.findViewById(R.id.textView12);
	((TextView) page.findViewById(R.id.textView12)).setTypeface(CF2);
	tv11.setText("Played "+Integer.toString(popitki));
	bt11.setTextColor(getcolor(proiden));
	setenable(bt11, proiden);	
	
	tek_ur=(i-1)*14+13;
	Button bt12 = (Button) page.findViewById(R.id.ur13);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv12 = (TextView) page.findViewById(R.id.textView13);
	tv12.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView13)).setTypeface(CF2);
	bt12.setTextColor(getcolor(proiden));
	setenable(bt12, proiden);	
	
	// The last block handles level (i-1)*14+14, so after page 5 the fields hold the values for
	// level 70.
	tek_ur=(i-1)*14+14;
	Button bt13 = (Button) page.findViewById(R.id.ur14);
	proiden=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"proiden2", 0);
	popitki=PrefConn.readInteger(Play_d.cnt, gp.name_ur.get(tek_ur).toString()+"popitki2", 0);
	TextView tv13 = (TextView) page.findViewById(R.id.textView14);
	tv13.setText("Played "+Integer.toString(popitki));
	((TextView) page.findViewById(R.id.textView14)).setTypeface(CF2);
	bt13.setTextColor(getcolor(proiden));
	setenable(bt13, proiden);
	
	}
}
/**
 * Rebuilds gp.name_ur so that the index equals the level number used by the buttons and onResume.
 * It holds 71 entries, 0 to 70.
 */
public void load_ur_name(){
	  gp.name_ur.clear();
	 
	  // Index 0 is never reached by a button, since the lowest level number is 1; it only shifts
	  // the rest so "1line1.rod" sits at index 1.
	  gp.name_ur.add("1line0.rod");
	  gp.name_ur.add("1line1.rod");
	  gp.name_ur.add("1line2.rod");
	  gp.name_ur.add("1line3.rod");
	  gp.name_ur.add("1line4.rod");
	  gp.name_ur.add("1line5.rod");
	 
	  gp.name_ur.add("1line6.rod");
	  gp.name_ur.add("1line7.rod");
	  gp.name_ur.add("1line8.rod");
	  gp.name_ur.add("1line9.rod");
	  gp.name_ur.add("1line10.rod");
	  
	  gp.name_ur.add("1line11.rod");
	  gp.name_ur.add("1line12.rod");
	  gp.name_ur.add("1line13.rod");
	  gp.name_ur.add("1line14.rod");
	  
	  gp.name_ur.add("2line1.rod");
	  gp.name_ur.add("2line2.rod");
	  gp.name_ur.add("2line3.rod");
	  gp.name_ur.add("2line4.rod");
	  gp.name_ur.add("2line5.rod");
	  
	  gp.name_ur.add("2line6.rod");
	  gp.name_ur.add("2line7.rod");
	  gp.name_ur.add("2line8.rod");
	  gp.name_ur.add("2line9.rod");
	  gp.name_ur.add("2line10.rod");
	  	  
	  gp.name_ur.add("2line11.rod");
	  gp.name_ur.add("2line12.rod");
	  gp.name_ur.add("2line13.rod");
	  gp.name_ur.add("2line14.rod");

	  gp.name_ur.add("3line1.rod");
	  gp.name_ur.add("3line2.rod");
	  gp.name_ur.add("3line3.rod");
	  gp.name_ur.add("3line4.rod");
	  gp.name_ur.add("3line5.rod");
	  
	  gp.name_ur.add("3line6.rod");
	  gp.name_ur.add("3line7.rod");
	  gp.name_ur.add("3line8.rod");
	  gp.name_ur.add("3line9.rod");
	  gp.name_ur.add("3line10.rod");
	  	  
	  gp.name_ur.add("3line11.rod");
	  gp.name_ur.add("3line12.rod");
	  gp.name_ur.add("3line13.rod");
	  gp.name_ur.add("3line14.rod");

	  gp.name_ur.add("4line1.rod");
	  gp.name_ur.add("4line2.rod");
	  gp.name_ur.add("4line3.rod");
	  gp.name_ur.add("4line4.rod");
	  gp.name_ur.add("4line5.rod");
	  
	  gp.name_ur.add("4line6.rod");
	  gp.name_ur.add("4line7.rod");
	  gp.name_ur.add("4line8.rod");
	  gp.name_ur.add("4line9.rod");
	  gp.name_ur.add("4line10.rod");
	  	  
	  gp.name_ur.add("4line11.rod");
	  gp.name_ur.add("4line12.rod");
	  gp.name_ur.add("4line13.rod");
	  gp.name_ur.add("4line14.rod");

	  gp.name_ur.add("5line1.rod");
	  gp.name_ur.add("5line2.rod");
	  gp.name_ur.add("5line3.rod");
	  gp.name_ur.add("5line4.rod");
	  gp.name_ur.add("5line5.rod");
	  
	  gp.name_ur.add("5line6.rod");
	  gp.name_ur.add("5line7.rod");
	  gp.name_ur.add("5line8.rod");
	  gp.name_ur.add("5line9.rod");
	  gp.name_ur.add("5line10.rod");
	  	  
	  gp.name_ur.add("5line11.rod");
	  gp.name_ur.add("5line12.rod");
	  gp.name_ur.add("5line13.rod");
	  gp.name_ur.add("5line14.rod");	  
}

/**
 * Builds the long-press menu for the file list from the men menu resource, titled with the Level
 * string.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
  super.onCreateContextMenu(menu, v, menuInfo);
  // Uses cnt rather than this; both refer to the same instance once onCreate has run.
  menu.setHeaderTitle(cnt.getString(R.string.Level));
  MenuInflater inflater = getMenuInflater();
  inflater.inflate(R.menu.men, menu);
}

/**
 * Handles the three list menu actions for the row that was long-pressed. acmi.position indexes
 * gp.M_k_name in the current folder mode.
 */
@Override
public boolean onContextItemSelected(MenuItem item) {
  // The menu info is cast to AdapterContextMenuInfo, which holds because only the ListView is
  // registered for a context menu.
  AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item
      .getMenuInfo();
  switch (item.getItemId()) {
  case R.id.SenServ:
	  	// Sending to the server needs a connection first, and then either a completed level or the
	  	// gp.razrab flag.
	  	if (test_inet()) {
	  		boolean razrab =gp.razrab;
	  		// The key is the file name plus "proiden" plus custom, for example "maze.rodproiden0",
	  		// and the level counts as completed only when the stored value is 2. The single |
	  		// evaluates both sides.
	  		if (( PrefConn.readInteger(
					cnt,
					gp.M_k_name.get(acmi.position).toString() + "proiden"
							+ Integer.toString(custom), 0) == 2) | razrab ) {
		  		Intent intent = new Intent(cnt, Inetserv.class);
		  		// The service gets the folder name and file name separately and uses them to find
		  		// the file.
		  		intent.putExtra("papka", custom == 0 ? gp.DIR_SD : gp.DIR_SD_S);
		  		intent.putExtra("fname",
						gp.M_k_name.get(acmi.position).toString());
		  		// Started as a service, so the send continues even after the user leaves this
		  		// screen.
		  		startService(intent);
	  		} else {
	  		    // Shown when the level is not yet completed and gp.razrab is not set.
	  		    Toast toast =
	    				Toast.makeText(getApplicationContext(),
	    						getApplicationContext().getString(R.string.er_provpr), 
	    						Toast.LENGTH_SHORT);
	  			toast.show();
	  			}
	  	}else {
	  			    // Shown when test_inet finds no connected network.
	  			    Toast toast =
	  	    				Toast.makeText(getApplicationContext(),
	  	    						getApplicationContext().getString(R.string.inet_problem), 
	  	    						Toast.LENGTH_SHORT);
	  	    			toast.show();}
   	break;
  case R.id.Sendfrend:

	  // Sharing uses the folder that matches the current list mode.
	  if (custom==0){
		  sendemail(gp.M_k_name.get(acmi.position).toString(), gp.DIR_SD);
	  }
	  else
	  {
		  sendemail(gp.M_k_name.get(acmi.position).toString(), gp.DIR_SD_S);
	  }
    break;
  case R.id.Dell:
	  
	  // Deletion runs in the background; dell_wid reloads and redraws the list when it finishes.
	  if (custom==0){
	  new dell_wid().execute(gp.M_k_name.get(acmi.position).toString(), gp.DIR_SD);
	  }  else
	  {
	  new dell_wid().execute(gp.M_k_name.get(acmi.position).toString(), gp.DIR_SD_S);
	  }
    break;
  default:
    // Other menu ids go to the default handler and return its result instead of true.
    return super.onContextItemSelected(item);
}
  // Returning true marks the item as handled.
  return true;
}

public void sendemail(String sfile, String dir){
	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
	        // This type is replaced below; the later setType call decides the final MIME type.
	        emailIntent.setType("plain/text"); 

	        // subject
	        emailIntent.putExtra(
	            android.content.Intent.EXTRA_SUBJECT, 
	            cnt.getString(R.string.share_level1));
	        // message
	        emailIntent.putExtra(
	            android.content.Intent.EXTRA_TEXT, 
	            cnt.getString(R.string.share_level2));
	        // path file
	        emailIntent.putExtra(
	            android.content.Intent.EXTRA_STREAM, 
	            Uri.parse("file://"+Environment.getExternalStorageDirectory()+"/"+dir+"/"+ sfile));
	        // The final MIME type is text/plain, since setType replaces the earlier value.
	        emailIntent.setType("text/plain"); 
	        // The chooser lets the user pick any app that handles ACTION_SEND with this type.
	        startActivity(Intent.createChooser(emailIntent, cnt.getString(R.string.share_level3)));
	}

//проверка доступа в интернет
static boolean test_inet (){
	// Checks Wi-Fi, then mobile data, then the active network, and reports true as soon as one of
	// them is connected. A null result at any step moves on to the next.
	ConnectivityManager cm = 
	        (ConnectivityManager)cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Wi-Fi is tried first; a connected Wi-Fi ends the check at once.
	        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (netInfo == null || !netInfo.isConnected()) {
	            // Reached when Wi-Fi is missing or disconnected.
	            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	            if (netInfo == null || !netInfo.isConnected()) {
	                // The last fallback covers any other network type that is active.
	                netInfo = cm.getActiveNetworkInfo();
	                if(netInfo == null || !netInfo.isConnected()) {
	                    // Returns false only when all three lookups give null or a disconnected
	                    // network.
	                    return false;
	                }else{
	                	return true;
	                }
	            }else {
	            	return true;
	            	}
	        } else {
	        	return true;
	        	}
	}

//проверка наличия сообщения от сервера
public static void load_soob(){
	  int day;
	  int day_p;

	  // Decides whether to ask the server for a message. day holds the current minute of the hour
	  // (0 to 59), and day_p the minute stored after the last request.
	  day=(Calendar.getInstance()).get(Calendar.MINUTE);
      // The fallback -10 makes the first run always request, since abs(minute+10) is at least 10.
      day_p=PrefConn.readInteger(cnt, "day_p_soob", -10);
      
    // Requests when the stored minute is more than 3 away. At minute 12 with 5 stored, 7 > 3 and a
    // request is sent; at minute 7 with 5 stored, no request is sent.
    if (Math.abs(day-day_p)>3) {
      //сообщения нужно получить
      
      new Pol_soob_serv().execute("http://messages.example/rod/getmes.php");
    }
}
/**
 * Parses the server reply, an object whose "data" array holds entries with a "com" field. Only
 * entries whose com is "getmes" fill the static message fields, and a later matching entry
 * overwrites an earlier one.
 */
public static void JSONURL(String result)  throws UnsupportedEncodingException  {
	
	
	  String text="text";
	  String typeb="typeb";
	  String countb="countb";
	  String action="action";
	  String num="num";
	  
	  
  // A JSONException from bad JSON, a missing "data" array or a missing field is swallowed below.
  // The fields then keep whatever earlier matching entries set.
  try {
	  String com1="com";
  	// An empty or non-JSON reply throws here, before any field is touched.
  	JSONObject root1 = new JSONObject(result);
  	// Each element must be an object, or getJSONObject throws and ends the loop.
  	JSONArray urls = root1.getJSONArray("data");
  for (int i = 0; i < urls.length(); i++) {
  	 HashMap<String, Object> hm = new HashMap<String, Object>();
  	 
  	 // Collects the entry's strings in a map by key name before converting them.
  	 hm.put(com1, urls.getJSONObject(i).getString("com"));
  	 // Entries with any other com value are skipped without error.
  	 if (hm.get(com1).toString().equals("getmes"))  {
  	 hm.put(text, urls.getJSONObject(i).getString("text"));
     hm.put(typeb, urls.getJSONObject(i).getString("typeb"));
     hm.put(countb,urls.getJSONObject(i).getString("countb"));
     hm.put(action, urls.getJSONObject(i).getString("action"));
     hm.put(num, urls.getJSONObject(i).getString("num"));

     // soob_num is set before the numeric conversions. If one of them throws, the exception leaves
     // this method, and Pol_soob_serv then clears soob_num again.
     soob_num=hm.get(num).toString();
     // action must be a decimal integer string; for example "2" gives deisvie 2. Anything else
     // throws NumberFormatException, which is not caught here.
     deisvie=Integer.valueOf(hm.get(action).toString());

     // The text arrives URL-encoded and is decoded as CP1251; for example "%E0" becomes one
     // character. This is the only call that can throw the declared UnsupportedEncodingException.
     gtext=URLDecoder.decode(hm.get(text).toString(), "CP1251");
     // countb and typeb are parsed the same way as action and go to the bonus fields.
     kolvo_bonus=Integer.valueOf(hm.get(countb).toString());
     tip_bonus=Integer.valueOf(hm.get(typeb).toString());
  }
  }

  } catch (JSONException e)
  	{
  	}
  
}
/**
 * Stores the bonus type and amount in preferences and opens the message dialog. Custom_dialog
 * reads them back later, so nothing is added to the player's totals here.
 */
public static void show_mesage(int deisvie,int tip_bonus,int kolvo,String text_soob) {
	// Custom_dialog читает сообщение из настроек (как от Servis_soob) и сам начисляет бонус
	PrefConn.writeInteger(cnt, "tip_bonus", tip_bonus);
	// Saved under "kolvo", the key the dialog side reads for the amount.
	PrefConn.writeInteger(cnt, "kolvo", kolvo);
	// Passes the action and text on; show_dialog saves them and starts the dialog.
	show_dialog(deisvie, text_soob);
	
}
/**
 * Adds a bonus directly to the stored totals. Type 1 adds kolvo to svet_kol, type 2 adds it to
 * schit_kol, and type 3 resets rek and records the day; other types do nothing.
 */
public static void plus_bonus(int tip_bonus,int kolvo) {
	int kolvo_seichas;
	int day;
	  
  switch (tip_bonus) { 
  // For example, svet_kol 3 with kolvo 5 stores 8. A negative kolvo lowers the total.
  case 1:
	  kolvo_seichas=PrefConn.readInteger(cnt, "svet_kol", 0);
	  kolvo_seichas=kolvo_seichas+kolvo;
	  PrefConn.writeInteger(cnt, "svet_kol", kolvo_seichas);
   
   break; 
  // Same read, add and write steps as type 1, on the schit_kol key.
  case 2: kolvo_seichas=PrefConn.readInteger(cnt, "schit_kol", 0);
  kolvo_seichas=kolvo_seichas+kolvo;
  PrefConn.writeInteger(cnt, "schit_kol", kolvo_seichas);
  
  break; 
  // Type 3 ignores kolvo. It stores rek as 0 and day_p_rek as the current day of the month (1 to
  // 31).
  case 3: day=(Calendar.getInstance()).get(Calendar.DATE);
	  PrefConn.writeInteger(cnt, "rek", 0);
      PrefConn.writeInteger(cnt, "day_p_rek", day);
  break; 
  default:
    break; 
} 
	
}
/**
 * Stops the music, saves the action, text and soob_num in preferences, then starts Custom_dialog,
 * which reads them from there rather than from intent extras.
 */
public static void show_dialog(int deisvie,String text_soob) {
	
	// Music stops before the dialog activity opens, just as it does before a level starts.
	if (gp.fm) cnt.stopService(new Intent(cnt, fonmusic_menu.class));

	Intent intent = new Intent(cnt, Custom_dialog.class);

// These writes must come before startActivity, so the dialog finds the values when it starts.
PrefConn.writeInteger(cnt, "deisvie", deisvie);
PrefConn.writeString(cnt, "text_soob", text_soob);
PrefConn.writeString(cnt, "soob_num", soob_num);
// Started through the static cnt, so it opens on top of this activity.
cnt.startActivity(intent);
}

//---------класс адаптера
public  class MyAdapter3 extends ArrayAdapter<String>
{
/**
 * Wraps the given list, which is always gp.M_k_name; rows are drawn from the R.layout.list_kart_c
 * layout.
 */
public MyAdapter3(Context context, int textViewResourceId,
 ArrayList m_w_name) {
	super(context, textViewResourceId, m_w_name);
}
/**
 * The drop-down view and the normal row share one builder, so both look the same.
 */
@Override
public View getDropDownView(int position, View convertView,
   ViewGroup parent) {
 return getCustomView(position, convertView, parent);
}
/**
 * getView is the method the ListView calls for each visible row.
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
 return getCustomView(position, convertView, parent);
}
/**
 * Inflates a fresh row every time and does not reuse convertView. It fills in the level name, a
 * folder icon, a status label and the attempt count.
 */
public View getCustomView(int position, View convertView,
     ViewGroup parent) {
 LayoutInflater inflater = getLayoutInflater();
 // parent and false let the layout use its own parameters without attaching the row yet; the
 // ListView attaches it.
 View row = inflater.inflate(R.layout.list_kart_c, parent, false);
 TextView label=(TextView)row.findViewById(R.id.textView1);
 ((TextView) row.findViewById(R.id.textView1)).setTypeface(CF2);


 // Reads from gp.M_k_name by position, the same list the adapter was built with.
 String nameur=gp.M_k_name.get(position).toString();
 // Drops the last four characters, the ".rod" ending, so "maze.rod" shows as "maze". load_spis2
 // only admits names longer than 3 characters, so a name like "xrod" shows as an empty label
 // rather than failing.
 nameur=nameur.substring(0, nameur.length()-4);

 label.setText(nameur);

 ImageView icon=(ImageView)row.findViewById(R.id.icon);
 if (custom==0){icon.setImageResource(R.drawable.cas);} else {icon.setImageResource(R.drawable.inet);};
 
// Assigns the activity's proiden and popitki fields. These are the values later passed by the
// level buttons, and the local TextView named proiden below hides the field only inside the if
// blocks.
proiden=PrefConn.readInteger(cnt, gp.M_k_name.get(position).toString()+"proiden"+Integer.toString(custom), 0);

// Keys include custom, so the same file name keeps separate counts in folder 0 and folder 1, for
// example "maze.rodpopitki1".
popitki=PrefConn.readInteger(cnt, gp.M_k_name.get(position).toString()+"popitki"+Integer.toString(custom), 0);

// A completed level (state 2) shows the complete text, and NEW is shown only for a level that is
// not completed and has no attempts.
if (proiden==2){
    TextView proiden=(TextView)row.findViewById(R.id.textView2);
    proiden.setText(cnt.getString(R.string.complite));
    ((TextView) row.findViewById(R.id.textView2)).setTypeface(CF2);
}
else if (popitki==0) {

    // Shown in red for a level with zero attempts that is not completed.
    TextView proiden=(TextView)row.findViewById(R.id.textView2);
    proiden.setText("NEW");
    proiden.setTextColor(Color.RED);
    ((TextView) row.findViewById(R.id.textView2)).setTypeface(CF2);    
 }


// The attempt count is shown on every row, after the pl string.
TextView kolvo=(TextView)row.findViewById(R.id.textView3);
// For example, with 4 attempts this shows the pl text followed by "4".
kolvo.setText(cnt.getString(R.string.pl)+Integer.toString(popitki));
((TextView) row.findViewById(R.id.textView3)).setTypeface(CF2);

return row;
}	
}

//---------итожи класс адаптера
static class Pol_soob_serv extends AsyncTask<String, String, String> {

    /**
     * Posts com=getmes, the stored id and the app's version code to the given URL, then parses the
     * reply with JSONURL. It always returns null; results reach onPostExecute only through the
     * static fields.
     */
    protected String doInBackground(String... params)
    { 
      String response = "";
      
	      // A new client is made for each request and shut down in finally.
	      DefaultHttpClient hc = new DefaultHttpClient();
	      try {
	    	  
	    	  // The id defaults to 0 when none has been stored.
	    	  int id=PrefConn.readInteger(cnt, "id", 0);
	    	  
		          //добавим обработчик ответа
		          ResponseHandler res=new BasicResponseHandler();

		          //указываем в каком методе будем передавать данные
		          HttpPost postMethod = new HttpPost(params[0]);
		          
		          //создаем массив данных
		          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		          
		          //заполняем его нашими данными
		          nameValuePairs.add(new BasicNameValuePair("com", "getmes"));
		          // The id is sent as a decimal string.
		          nameValuePairs.add(new BasicNameValuePair("id", Integer.toString(id)));
		          // getPackageInfo can throw NameNotFoundException; like every other error here,
		          // that ends up in the catch below.
		          nameValuePairs.add(new BasicNameValuePair("versioncode", Integer.toString(cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionCode)));
		          
		          //добавляем данные к объекту
		          postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		          
		          //перенаправляем ответ в строку
		          response=(String) hc.execute(postMethod,res);
		          
		          // Parses on this background thread, so the static message fields change before
		          // onPostExecute reads them on the UI thread.
		          JSONURL(response.toString());

	  	} catch(Exception ex){
	  	  // ловим ошибки связи
	  	  System.out.println("Exp=" +ex );
	  	  soob_num = ""; // ответ испорчен: ничего не показываем
	  	} finally {
	  	  // Runs on success and on failure, so the client's connections are always released.
	  	  hc.getConnectionManager().shutdown();
	  	}
	  
	  // The return value is unused; success is signalled only by a non-empty soob_num.
	  return null;
    }
    /**
     * On the UI thread: stores the current minute as the time of the last request, then shows the
     * message if one was parsed.
     */
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
	    int day;
	    // Stored whether the request worked or not, so load_soob skips requests until the minute
	    // is more than 3 away from this one.
	    day=(Calendar.getInstance()).get(Calendar.MINUTE);
      PrefConn.writeInteger(cnt, "day_p_soob", day);
      
      // Empty after any failure, or when no getmes entry was present.
      if (soob_num.length()>0) {
      show_mesage(deisvie, tip_bonus, kolvo_bonus, gtext);
      }
    }
    /**
     * Clears soob_num before the request starts, so a message from an earlier run is not shown
     * again.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      soob_num="";
    }  
}

/**
 * Deletes one level file in the background and removes its stored results. params[0] is the file
 * name and params[1] the folder under external storage; the list is rebuilt afterwards.
 */
protected class dell_wid extends AsyncTask<String, String, String> {
  	 
    @Override
    protected void onPreExecute() {
 
    }
 
  /**
   * All work happens inside try blocks, so failures only end the task early; onPostExecute still
   * reloads the list.
   */
  protected String doInBackground(String... params) {

		File myDir;
		 	String root = Environment.getExternalStorageDirectory().toString();

		 	//получаем папку
		 	myDir = new File(root + "/" + params[1]);
		 	// Makes sure the folder exists, so the File below always has a parent directory.
		 	myDir.mkdirs();

		 	try {

			 	// Only the name from params[0] is used, joined to the folder.
			 	String fname = params[0];
			 	// The file is resolved inside the folder, for example "<root>/<folder>/maze.rod".
			 	File file = new File (myDir, fname);

			 	//удаляем
			 	if (file.exists () && !file.delete ()) return null; // не удалён: результаты остаются

			    
			    ///обнуляем результаты
			    PrefConn.remove(cnt, params[0]+"proiden"+Integer.toString(custom));
			    // Both result keys use the custom value at the time the task runs. A file that did
			    // not exist still has its results removed.
			    PrefConn.remove(cnt, params[0]+"popitki"+Integer.toString(custom));
			    
			 } catch (Exception e) {
			     // Errors are only logged; the list refresh still happens.
			     e.printStackTrace();

				 } catch(final Throwable e){
			    			  	}
		  
    	        // The result is not used by onPostExecute.
    	        return null;
    }
	    
    @Override
    protected void onPostExecute(String result) {
    	// Reloads the folder for the current mode on the UI thread, so the deleted name
    	// disappears.
    	if (custom==0){load_spis2 (gp.DIR_SD);}else {load_spis2 (gp.DIR_SD_S);};
    	
    	// Needed because load_spis2 changes gp.M_k_name without telling the adapter.
    	adapter.notifyDataSetChanged();
    }
}

/**
 * Scans the download folder given in params[0] for .rod files that are not already listed, stores
 * them sorted in gp.M_k_name_dl, and opens Perenos_ur if any are found.
 */
protected class load_spis_dl extends AsyncTask<String, String, String> {
  	 
    @Override
    protected void onPreExecute() {
 
    }
 
  /**
   * Runs off the UI thread while reading gp.M_k_name, which the caller has just filled from the
   * second folder.
   */
  protected String doInBackground(String... params) {
		// Cleared first, so only files from this scan are offered.
		gp.M_k_name_dl.clear();
		String rashir="";
		String root = Environment.getExternalStorageDirectory().toString();
		//получаем папку
		File F = new File(root + "/" + params[0]);
		// Creates the download folder if it is missing, so the first run finds it empty instead of
		// failing.
		F.mkdirs(); 

		File fList[] = F.listFiles(); // null без доступной памяти
		for( int i=0; fList != null && i< fList.length; i++)
		{
		  rashir="";
		  // Uses the same extension rule as load_spis2: the last three characters of a name longer
		  // than 3.
		  if  (fList[i].isFile() && fList[i].getName().length()>3){
			 rashir=fList[i].getName().substring(fList[i].getName().length()-3, fList[i].getName().length())	;
			 
		  }
		  //если формат файла месивы подходит то добавляем в список
		  if ( rashir.equals("rod")  )
		  {

			  
			  // A name already in gp.M_k_name is skipped, so only files missing from the current
			  // list are offered. For example, "a.rod" present in both folders is left out.
			  if (gp.M_k_name.indexOf(fList[i].getName())==-1) {
				  gp.M_k_name_dl.add(fList[i].getName());
			  }
		  }
		}
		// Sorted by String order, the same as the main list.
		Collections.sort(gp.M_k_name_dl);
    	        // The returned value is not read; onPostExecute only checks the list size.
    	        return "!";
    }
	    
    @Override
    protected void onPostExecute(String result) {
    // Perenos_ur opens only when at least one new file was found; an empty result does nothing.
    if (gp.M_k_name_dl.size()>0){	
    // The new file names reach Perenos_ur through gp.M_k_name_dl, not through intent extras.
    Intent intent = new  Intent(Play_d.this, Perenos_ur.class);
    startActivity(intent);}
    }
}

}
