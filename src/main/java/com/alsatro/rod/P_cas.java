/*
 * Lists the .rod files found in one folder on external storage and starts a level from the entry
 * tapped. onCreate fills the shared gp.M_k_name list through load_spis2, and MyAdapter3 draws each
 * name with a completion mark and an attempt count read from PrefConn. A tap shows a progress
 * dialog and loads the file into gp.karta_ur through readf. If the loaded fields start with "fon",
 * Main is opened; otherwise the dialog is closed and a toast is shown. Each row also has a button
 * that opens Custom_menu for its file.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class P_cas  extends Activity   {

	   /**
	    * Static, and also assigned to Con1.dialog when a row is tapped, so code outside this
	    * activity can close the same dialog.
	    */
	   static ProgressDialog dialog;
	   /**
	    * Static context set in onCreate; the adapter rows and their button listeners use it to
	    * read preferences, get strings and start activities.
	    */
	   static Context cnt;
	   ArrayAdapter<String> adapter; 
	   /**
	    * When 0, readf reads from gp.DIR_SD, rows show the cas icon and preference keys end in
	    * "0". Any other value selects gp.DIR_SD_S and the inet icon.
	    */
	   int custom;
	   /**
	    * Kept as a field, unlike CF, because every row built by MyAdapter3 applies it again.
	    */
	   Typeface CF2;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  // Window features must be requested before setContentView, which comes next.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_castom);
	 	Typeface CF = Typeface.createFromAsset(getAssets(), "fonts/Tr2n.ttf");
	 	CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");
 
	 	((TextView)findViewById(R.id.text_view)).setText(R.string.CUSTOMS);
	 	((TextView)findViewById(R.id.text_view)).setTypeface(CF);	 	
	 	
	 	Button load=(Button)findViewById(R.id.load);
	 	// The load button from the layout is both disabled and hidden, so it takes no taps.
	 	load.setEnabled(false);	 	
	 	load.setVisibility(View.INVISIBLE);
	 	
	 	// With custom at 0, readf reads from gp.DIR_SD, which is the same folder listed on the
	 	// next line.
	 	custom=0;
	 	cnt=this;
	 	// Must run before the adapter is built, because the adapter shows gp.M_k_name as it
	 	// stands.
	 	load_spis2(gp.DIR_SD);	

	 	ListView lvMain = (ListView) findViewById(R.id.lvMain);
	 	 
	 	 // The adapter holds the gp.M_k_name list itself, not a copy. Later changes to that list
	 	 // show up after notifyDataSetChanged.
	 	 adapter = new MyAdapter3(this,R.layout.list_kart_c, gp.M_k_name );
	 	lvMain.setAdapter(adapter);
	 
	 	lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 		@Override
	 		public void onItemClick(AdapterView<?> parent, View view,
	 				int position, long id) {
	 	

	 	 	 	    dialog = Con1.dialog = ProgressDialog.show(P_cas.this, null, null, true, false); // GameView закрывает Con1.dialog при custom 0
	 	 	 	   dialog.setContentView(R.layout.progrs2);	
	 	 	 	  		 	
	 	 	 
	 	 	 	  // position indexes gp.M_k_name, the list the adapter draws, so the name matches
	 	 	 	  // the row that was tapped.
	 	 	 	  String Vname=gp.M_k_name.get(position).toString();
	 	 			Intent intent=new Intent();
	 	 		 
							// If storage is not mounted or the file cannot be opened, gp.karta_ur
							// is left empty.
							readf(Vname);
	 	 		 
	 	 			// Needs at least two fields with "fon" first. For example, "fon:3" gives
	 	 			// ["fon","3"] and passes, but a lone "fon" gives one field and fails. An empty
	 	 			// list from a failed read also fails.
	 	 			if(gp.karta_ur.size()>1   &&  gp.karta_ur.get(0).trim().equals("fon") ) {
	 	 			 
	 	 			intent.setClass(cnt,Main.class); 
	 	 		 	intent.putExtra("fname", Vname);
	 	 		 	intent.putExtra("custom",custom);
	 	 			intent.putExtra("line",6);
	 	 			startActivity(intent);
	 	 			}else{
	 	 				dialog.dismiss();
		 	 		Toast toast=Toast.makeText(getApplicationContext(),
	 	                		"error", Toast.LENGTH_SHORT);
	 	     		toast.show();
	 	 			}
	 
	 		}
	 	});
	 	
	}
	@Override
	protected void onResume() {
	 	super.onResume();
	 // Rebuilds every row, so the completion marks and attempt counts read from PrefConn show any
	 // games played since the list was last drawn.
	 adapter.notifyDataSetChanged();
	} 
	
	  // collects the names of the .rod files in the given folder
	  public  static void load_spis2(String put){	 

		    // The list is static and shared, so it is emptied first; otherwise a second call would
		    // add each name twice.
		    gp.M_k_name.clear();
		    String root = Environment.getExternalStorageDirectory().toString();	  
		    File F=new File(root + "/"+ put );
			      // Creates the folder if it is missing, so it exists before it is listed. Without
			      // storage the listing is null and the list stays empty.
			      F.mkdirs();
			      File[] fList = F.listFiles();
			      String rashir="";
			        for (int i = 0; fList != null && i < fList.length; i++) {	        	
			        // Takes the last three characters, e.g. "a.rod" gives "rod". The match is
			        // case-sensitive, so "A.ROD" is left out. Folders and names of up to three
			        // characters give "".
			        rashir="";
			        if (fList[i].isFile() && fList[i].getName().length()>3){  rashir=fList[i].getName().substring(fList[i].getName().length()-3,fList[i].getName().length());}
			        if(rashir.equals("rod"))   gp.M_k_name.add(fList[i].getName());	
			        }
			            // Uses natural String order, which is case-sensitive, so "B.rod" sorts
			            // before "a.rod".
			            Collections.sort(gp.M_k_name); 
			           
	  }
	  
	  // gp.karta_ur ends up holding the fields of the file's last line
	  public void readf(String FILENAME_SD){
		  
		  String DIR_SD="";
		  // Picks the same folder that the custom field selects for icons and preference keys.
		  if(custom==0)DIR_SD=gp.DIR_SD;
		  else DIR_SD=gp.DIR_SD_S;
		    gp.karta_ur.clear(); // не оставлять прежний уровень
		    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		      File sdPath = Environment.getExternalStorageDirectory(); 	          
		      sdPath = new File(sdPath.getAbsolutePath() + "/" +DIR_SD);   
		    
		      File sdFile = new File(sdPath, FILENAME_SD);  
		      
		        // try-with-resources closes the reader even when readLine throws.
		        try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
		          String str;
		          while ((str = br.readLine()) != null) {
		        String[] temp;	          	 
				// split drops trailing empty fields, so "fon:3::" gives ["fon","3"]. An empty line
				// gives [""], a single field.
				temp = str.split(":");	
			 
				gp.karta_ur.clear();
		for(int i=0;i<temp.length;i++) gp.karta_ur.add(temp[i]);	  
		        }
		        } catch (FileNotFoundException e) {	          
		          e.printStackTrace();
		        } catch (IOException e) {	          
		          e.printStackTrace();
		        }
		      } 	
		    
		  }  	

		   /**
		    * Inner, non-static class, because it uses the activity's inflater, CF2 and custom
		    * field.
		    */
		   public class MyAdapter3 extends ArrayAdapter<String>{
			    	
			   public MyAdapter3(Context context, int textViewResourceId, ArrayList m_w_name){ 	            
		            super(context, textViewResourceId, m_w_name);
		        }	
			   @Override
			   public View getDropDownView(int position, View convertView, ViewGroup parent) {
		            return getCustomView(position, convertView, parent);
		        }
		        
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) { 	         
		            return getCustomView(position, convertView, parent);
		        }
		   
		        /**
		         * Inflates a fresh row on each call and fills it from gp.M_k_name at the same
		         * position. getView and getDropDownView both draw through here.
		         */
		        public View getCustomView(final int position, View convertView, ViewGroup parent) {    

		            LayoutInflater inflater = getLayoutInflater();
		            View row=inflater.inflate(R.layout.list_kart_c, parent, false);
		 
		        	TextView label = (TextView)row.findViewById(R.id.textView1);
		            ((TextView)row.findViewById(R.id.textView1)).setTypeface(CF2);
		          	 
		            String nameur=gp.M_k_name.get(position).toString();
		            // Cuts the last four characters to hide the extension, for example "map.rod"
		            // becomes "map".
		            nameur=nameur.substring(0, nameur.length()-4);
		            		 
	            label.setText(nameur);	 
  
		    	   	  
		    	ImageView icon = (ImageView) row.findViewById(R.id.icon);  
		    	if(custom==0)	icon.setImageResource(R.drawable.cas);
		    	else icon.setImageResource(R.drawable.inet);	  
			    	   	
		    		
		    	 // Keys join the file name, a tag and custom. For "map.rod" with custom 0, this
		    	 // gives "map.rodproiden0" and "map.rodpopitki0", and each defaults to 0 when
		    	 // unset.
		    	 int proiden=PrefConn.readInteger(cnt,  gp.M_k_name.get(position).toString()+"proiden"+Integer.toString(custom),0);
				 
				 int popitki=PrefConn.readInteger(cnt, gp.M_k_name.get(position).toString()+ "popitki"+Integer.toString(custom), 0);
					
				// A value of 2 shows the complete text. Otherwise, zero attempts shows a red
				// "NEW". Any other case leaves textView2 as the layout inflated it.
				if(proiden==2){	TextView proidenn = (TextView)row.findViewById(R.id.textView2);
				proidenn.setText(cnt.getString(R.string.complite));
				((TextView)row.findViewById(R.id.textView2)).setTypeface(CF2);
				     }
				else {  if(popitki==0){TextView proidenn = (TextView)row.findViewById(R.id.textView2);
				proidenn.setText("NEW");
				proidenn.setTextColor(Color.RED);
				((TextView)row.findViewById(R.id.textView2)).setTypeface(CF2);	  }}														
										
					//* kolvo 
				 TextView kolvo = (TextView)row.findViewById(R.id.textView3);
				// The attempt count is shown after the R.string.pl prefix, so an unplayed level
				// reads as that prefix plus "0".
				kolvo.setText(cnt.getString(R.string.pl)+Integer.toString(popitki));
				((TextView)row.findViewById(R.id.textView3)).setTypeface(CF2);													
									
			
							Button button=(Button)row.findViewById(R.id.button1); 
							// A focusable button in a ListView row would take focus from the row
							// and keep the list's item click from firing.
							button.setFocusable(false);
							button.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									Log.e("amid","------clic"+Integer.toString(position)+"  " +gp.M_k_name.get(position).toString() );
									Intent intent= new Intent(cnt,Custom_menu.class);
									intent.putExtra("nameur",gp.M_k_name.get(position).toString());
									// The custom extra is sent as the String "0", whatever value
									// the field holds.
									intent.putExtra("custom","0");
									cnt.startActivity(intent);											
								}
							});	
			
					 
		 
		    	    return row;
		        }    	
		    }	 
		   
}
