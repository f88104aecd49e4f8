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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Lists the .rod level files in gp.DIR_SD_S and starts Main with custom = 1.
 */
public class P_dl extends Activity implements OnClickListener {
	ArrayAdapter<String> adapter;
	static Context cnt;
	Typeface CF2;
	int custom;
	static ProgressDialog dialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return so attempt counts and completion marks are current.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// hide statubar of device
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// hide titlebar of application
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_castom);
		Typeface CF;
		CF = Typeface.createFromAsset(getAssets(), "fonts/tr.ttf");
		CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");

   		((TextView) findViewById(R.id.text_view)).setText(R.string.download);
		((TextView) findViewById(R.id.text_view)).setTypeface(CF);

		Button load = (Button) findViewById(R.id.load);
		load.setOnClickListener(this);

		// заполним масив List<String>, которы будем выводить в лист
		custom = 1;
		cnt = this;
		// This runs synchronously before the task, because the task skips names already in
		// gp.M_k_name.
		load_spis2(gp.DIR_SD_S);
		new load_spis_dl().execute(gp.DIR_SD_dl);

		ListView lvMain = (ListView) findViewById(R.id.lvMain);

		// The adapter reads gp.M_k_name directly, so changes to that list show after
		// notifyDataSetChanged.
		adapter = new MyAdapter3(this, R.layout.list_kart_c,
				gp.M_k_name);

		lvMain.setAdapter(adapter);

		lvMain.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dialog = ProgressDialog.show(P_dl.this, null, null, true, false);
				dialog.setContentView(R.layout.progrs2);

				// record the string from the ListView on the corresponding
				// position
				String Vname = gp.M_k_name.get(position).toString();

				// create the Intent that starts the Main activity
				Intent intent = new Intent();
				// readf leaves in gp.karta_ur the fields of the file's last line only.
				P_dl.this.readf(Vname);

				// intent co 2 strokami выполняем проверку на то что файл наш и
				// читаем параметры
				if (gp.karta_ur.size() > 1
						&& gp.karta_ur.get(0).trim()
								.equals("fon")) {
					intent.setClass(cnt, Main.class);

					intent.putExtra("fname", Vname);
					// custom = 0 игра в сохранке
					// custom = 1 игра с инета
					intent.putExtra("custom", custom);
					startActivity(intent);
				} else {
					// Only the error path closes the progress dialog here.
					dialog.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(),
							"error", Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

	}

	/**
	 * Fills gp.M_k_name with the names of files ending in "rod" and sorts them. The folder is
	 * created if it is missing; if it still can't be read, the list stays empty.
	 */
	public static void load_spis2(String put) { // файлы с расширением .rod в
												// массив
		gp.M_k_name.clear();

		String root = Environment.getExternalStorageDirectory().toString();

		String rashir = "";
		File F = new File(root + "/" + put);
		// Если папки не существует , то создаем ее
		F.mkdirs();
		File[] fList = F.listFiles();
		if (fList == null) return;

		for (int i = 0; i < fList.length; i++) {

			// проверка расширения (папки и имена короче "x.rod" - пусто)
			rashir = "";
			if (fList[i].isFile() && fList[i].getName().length() > 3) {
				rashir = fList[i].getName()
						.substring(fList[i].getName().length() - 3,
								fList[i].getName().length());
			}
			if (rashir.equals("rod"))
				gp.M_k_name.add(fList[i].getName());


		}

		// сортировка имен
		Collections.sort(gp.M_k_name);

	}

	// Получаем данные из файла
	// чтение и заполнение массива параметрами засыпки
	public void readf(String FILENAME_SD) {
		gp.karta_ur.clear();
		String DIR_SD;
		// custom 0 reads from gp.DIR_SD; anything else reads from gp.DIR_SD_S.
		if (custom == 0)
			DIR_SD = gp.DIR_SD;
		else
			DIR_SD = gp.DIR_SD_S;
		// With storage not mounted, or the file missing or unreadable, gp.karta_ur stays empty.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File sdPath = Environment.getExternalStorageDirectory();
			// добавляем свой каталог к пути
			sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
			// формируем объект File, который содержит путь к файлу
			File sdFile = new File(sdPath, FILENAME_SD);

			// открываем поток для чтения
			try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
				String str = "";
				// читаем содержимое
				while ((str = br.readLine()) != null) {
					// Разбить
					String[] split = str.split(":");

					// Массив List<String>
					gp.karta_ur.clear();
					for (int i = 0; i < split.length; i++) {

						gp.karta_ur.add(split[i]);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		boolean ent = test_inet();

		if (ent) { // интернет
			Intent intent = new Intent(cnt, Spisload.class);
			startActivity(intent);
		}

		else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"Отсутствует доступ в интернет", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Tries Wi-Fi, then mobile, then the active network, and returns true if any is connected. cnt
	 * must already be set.
	 */
	static boolean test_inet() { // проверка на интернет с беспроводных и
									// обычных сетей
		boolean inet = true;
		ConnectivityManager cm = (ConnectivityManager) cnt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (netInfo != null && netInfo.isConnected()) {
		} else {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.isConnected()) {
			} else {
				netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
				} else {
					inet = false;
				}
			}
		}
		return inet;
	}

	/**
	 * Collects downloaded .rod files not yet in gp.M_k_name and, if there are any, opens
	 * Perenos_ur.
	 */
	protected class load_spis_dl extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... params) {
			gp.M_k_name_dl.clear();
			String root = Environment.getExternalStorageDirectory().toString();

			String rashir = "";
			File F = new File(root + "/" + params[0]);
			// Если папки не существует , то создаем ее
			F.mkdirs();
			File[] fList = F.listFiles();
			if (fList == null) return "!";

			for (int i = 0; i < fList.length; i++) {

				// проверка расширения (папки и имена короче "x.rod" - пусто)
				rashir = "";
				if (fList[i].isFile() && fList[i].getName().length() > 3) {
					rashir = fList[i].getName()
							.substring(fList[i].getName().length() - 3,
									fList[i].getName().length());
				}

				if (rashir.equals("rod")) {
					// ищю наш рвжим
					// снала проверим загружен ли уже он
					if (gp.M_k_name.indexOf(fList[i].getName()) == -1) { // не
																					// обнаружен
						gp.M_k_name_dl.add(fList[i].getName());
					}
				}
			}

			// сортировка имен
			Collections.sort(gp.M_k_name_dl);
			return "!";
		}

		protected void onPostExecute(final String result) {

			if (gp.M_k_name_dl.size() > 0) {
				Intent intent = new Intent(cnt, com.alsatro.rod.Perenos_ur.class);
				startActivity(intent);
			}

		}
	}

	// теперь используем собственный адаптер
	public class MyAdapter3 extends ArrayAdapter<String> {

		public MyAdapter3(Context context, int textViewResourceId,
				ArrayList m_w_name) {
			super(context, textViewResourceId, m_w_name);
		}

		// Лучше однообразно заполнять и списочную часть.
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		// а здесь мы скопировали код из простого адаптера и заменили
		// на вызов нашей функции
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		// для варианта с кратковременным нажатием
		public View getCustomView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.list_kart_c, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			label.setTypeface(CF2);
			String nameur = gp.M_k_name.get(position).toString();
			// Drops the last four characters, so "level1.rod" shows as "level1".
			nameur = nameur.substring(0, nameur.length() - 4);
			label.setText(nameur);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			if (custom == 0)
				icon.setImageResource(R.drawable.cas);
			else
				icon.setImageResource(R.drawable.inet);
			// These are the same keys Main writes, so the counts match what Main recorded.
			int proiden = PrefConn.readInteger(cnt,
					gp.M_k_name.get(position).toString() + "proiden"
							+ Integer.toString(custom), 0);
			int popitki = PrefConn.readInteger(cnt,
					gp.M_k_name.get(position).toString() + "popitki"
							+ Integer.toString(custom), 0);

			// proiden 2 marks a level complete; otherwise 0 attempts marks it NEW.
			if (proiden == 2) {
				TextView proidenn = (TextView) row.findViewById(R.id.textView2);
				proidenn.setText(cnt.getString(R.string.complite));
				TextView label2 = (TextView) row.findViewById(R.id.textView2);
				label2.setTypeface(CF2);
			} else if (popitki == 0) {
				TextView proidenn = (TextView) row.findViewById(R.id.textView2);
				proidenn.setText("NEW");
				proidenn.setTextColor(Color.RED);
				TextView label2 = (TextView) row.findViewById(R.id.textView2);
				label2.setTypeface(CF2);
			}
			TextView kolvo = (TextView) row.findViewById(R.id.textView3);
			kolvo.setText(cnt.getString(R.string.pl) + Integer.toString(popitki));
			TextView label3 = (TextView) row.findViewById(R.id.textView3);
			label3.setTypeface(CF2);

			Button button = (Button) row.findViewById(R.id.button1);
			// A focusable button in a ListView row blocks the row's item click, so focus is turned
			// off.
			button.setFocusable(false);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Log.e("amid", "------clic" + Integer.toString(position)
							+ "  " + gp.M_k_name.get(position)
									.toString());
					Intent intent = new Intent(cnt, Custom_menu.class);
					intent.putExtra("nameur",
							gp.M_k_name.get(position).toString());
					intent.putExtra("custom", "1");

					cnt.startActivity(intent);

				}
			});
			return row;
		}
	}
}
