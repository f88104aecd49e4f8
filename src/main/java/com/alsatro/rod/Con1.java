/*
 * Lists the .rod level files found in the gp.DIR_SD folder on external storage and lets the player
 * open, configure or play each one. onCreate fills gp.M_k_name through load_spis2 and binds it to
 * MyAdapter3, whose rows read per-level progress from PrefConn. Tapping a row opens Construktor
 * and the row's settings button opens Custom_menu. The play button loads the file with readf into
 * gp.karta_ur and starts Main only when the content passes a basic check. onResume redraws the
 * rows so that updated progress shows without a rescan.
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

public class Con1 extends Activity implements View.OnClickListener{

	Button create;
	Context cnt;
	ArrayAdapter<String> adapter;
	Typeface CF2;
	Typeface CF;
	/**
	 * Starts at 0, which selects gp.DIR_SD in readf and appends "0" to the PrefConn keys.
	 */
	int custom=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_con1);

		create = (Button) findViewById(R.id.add);
		create.setOnClickListener(this);
		cnt = this;


		CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");
		CF = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setTypeface(CF);
		load_spis2();
		ListView lvMain = (ListView) findViewById(R.id.lvMain);


		// The adapter is backed directly by the shared gp.M_k_name list, so load_spis2 must run
		// first to fill it.
		adapter = new MyAdapter3(this, R.layout.list_kart_c_n, gp.M_k_name);


		 lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Intent intent = new Intent(cnt,Construktor.class );
				intent.putExtra("fname", gp.M_k_name.get(position).toString());
				startActivity(intent);

			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only re-renders rows to pick up new progress from PrefConn; the folder is not rescanned.
		adapter.notifyDataSetChanged();
	}
	public class MyAdapter3 extends ArrayAdapter<String> {
		public MyAdapter3(Context context, int textViewResourceId, ArrayList m_w_name) {
			super(context, textViewResourceId, m_w_name);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated for every position; convertView is not reused.
			View row = inflater.inflate(R.layout.list_kart_c_n, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			((TextView) row.findViewById(R.id.textView1)).setTypeface(CF2);
			String nameur =gp.M_k_name.get(position).toString();
			// strip the ".rod" extension
			nameur = nameur.substring(0, nameur.length()-4);
			label.setText(nameur);

			// Each key joins the file name, a tag and custom, e.g. "a.rod" gives "a.rodproiden0"
			// and "a.rodpopitki0"; missing keys read as 0.
			int proiden = PrefConn.readInteger(cnt, (gp.M_k_name.get(position).toString())+("proiden")+Integer.toString(custom),0);
			 int popitki = PrefConn.readInteger(cnt,(gp.M_k_name.get(position).toString())+("popitki")+Integer.toString(custom),0);

			// A proiden value of 2 marks the level complete. Otherwise a level with zero attempts
			// is tagged NEW in red, and any other state leaves textView2 as laid out.
			if(proiden ==2){
				TextView proidenn = (TextView) row.findViewById(R.id.textView2);
				proidenn.setText(cnt.getString(R.string.complite));
				((TextView) row.findViewById(R.id.textView2)).setTypeface(CF2);
			}else{
				if(popitki == 0){
					TextView proidenn = (TextView) row.findViewById(R.id.textView2);
					proidenn.setText("NEW");
					proidenn.setTextColor(Color.RED);
					((TextView) row.findViewById(R.id.textView2)).setTypeface(CF2);
				}

			}

			TextView kolvo = (TextView) row.findViewById(R.id.textView3);
			kolvo.setText(cnt.getString(R.string.pl)+Integer.toString(popitki));
			((TextView) row.findViewById(R.id.textView3)).setTypeface(CF2);


			Button button = (Button) row.findViewById(R.id.button1);
			// Buttons inside a list row are made non-focusable so that taps on the rest of the row
			// still reach the ListView's item click listener.
			button.setFocusable(false);
				button.setOnClickListener(new View.OnClickListener() {

						@Override
					public void onClick(View v) {

							    Log.e("amid","------clic"+Integer.toString(position)+"  "+(gp.M_k_name.get(position).toString()) );
							    Intent intent = new Intent(cnt,Custom_menu.class );
							   intent.putExtra("nameur", gp.M_k_name.get(position).toString());
							    // custom goes to Custom_menu as the string "0", whereas play
							    // passes the int field to Main.
							    intent.putExtra("custom", "0");
								cnt.startActivity(intent);

					}
				});

			Button play = (Button) row.findViewById(R.id.play);
			play.setFocusable(false);
			play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows a non-cancelable, indeterminate dialog with a custom layout while the
					// level is read; this listener dismisses it only on the error path.
					dialog = ProgressDialog.show(Con1.this,null, null, true, false);
					dialog.setContentView(R.layout.progrs2);

					String Vname = gp.M_k_name.get(position).toString();
					Intent intent = new Intent();

					readf(Vname);


					// A level is accepted only if its last line splits into at least two tokens
					// and the first is "fon". "fon:3:7" passes, while an empty or unreadable file
					// leaves karta_ur empty and shows the toast.
					if(gp.karta_ur.size()>1 && gp.karta_ur.get(0).trim().equals("fon")){
						intent.setClass(cnt,Main.class );
						intent.putExtra("fname", Vname);
						intent.putExtra("custom", custom);
						startActivity(intent);
					}else{
						dialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),"error", Toast.LENGTH_SHORT);
						toast.show();
					}

				}
			});
			return row;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The add button opens Vibname; all other ids are ignored.
			case R.id.add:
			{
			    Intent intent = new Intent();
				intent.setClass(this, Vibname.class );
				startActivity(intent);
			} break;

			default: break;

	}
	}

	/**
	 * Holds the dialog most recently shown by a play button.
	 */
	static ProgressDialog dialog;


	/**
	 * Rebuilds gp.M_k_name from scratch, sorted by name. mkdirs creates the folder if it is
	 * missing, since listFiles returns null for a path that is not a directory; if it still
	 * can't be read, the list stays empty.
	 */
	public static void load_spis2(){
		String rashir ="";
		gp.M_k_name.clear();
		String root=Environment.getExternalStorageDirectory().toString();
		String path=root+"/"+gp.DIR_SD;
		File F = new File(path); 
		F.mkdirs();
		File[] fList = F.listFiles();
		if (fList == null) return;
		for (int i = 0; i < fList.length; i++) {
			  rashir = "";
			  // Names of three characters or fewer are skipped, so a file named just "rod" is not
			  // listed.
			  if (fList[i].isFile() & fList[i].getName().length() > 3){

				  // Takes the last three characters of the name, which is the extension without
				  // its dot. Folders and names too short for "x.rod" leave rashir empty.
				  rashir = fList[i].getName().substring(fList[i].getName().length()-3, fList[i].getName().length());

			  }


			  if(rashir.equals("rod")){
				  gp.M_k_name.add(fList[i].getName());  

			  }

		}

		  // Sorting uses String order, which is case-sensitive, so "B.rod" comes before "a.rod".
		  Collections.sort(gp.M_k_name);


	}

	/**
	 * Reads a level into gp.karta_ur, from gp.DIR_SD or from gp.DIR_SD_S when custom is non-zero,
	 * and only when external storage is mounted. Otherwise, or if the file can't be opened or is
	 * empty, gp.karta_ur is left empty.
	 */
	public void readf(String FILENAME_SD){
		gp.karta_ur.clear();
		String DIR_SD;
		if(custom == 0){
			DIR_SD = gp.DIR_SD;
		}else{
			DIR_SD = gp.DIR_SD_S;
		}

		if (Environment.getExternalStorageState().equals(

				Environment.MEDIA_MOUNTED)) {
			// Получаем путь к SD
			File sdPath = Environment.getExternalStorageDirectory();
			// Добавляем свой каталог к пути
			sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);


			// Формируем объект File, который содержит полный путь к файлу
			File sdFile = new File(sdPath, FILENAME_SD);


			// открываем поток для чтения
			try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
				String str = "";

				// читаем содержимое
				while ((str = br.readLine()) != null) {
					String[] arr = str.split(":");
					// The list is cleared for every line, so only the tokens of the last line
					// survive; "fon:3:7" becomes three entries.
					gp.karta_ur.clear();
					for(int i = 0;i < arr.length; i++){
						gp.karta_ur.add(arr[i]);
					}

				}

			} catch (FileNotFoundException e) {
				// Errors are only printed; the caller can tell a failure only from what is left in
				// gp.karta_ur.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


	}

}
