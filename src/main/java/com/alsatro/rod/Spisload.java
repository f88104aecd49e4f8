/*
 * Fetches the server's level names as JSON in Pol_spis and shows them with MyAdapter3. A tap
 * starts DownloadService for that name and opens a horizontal progress dialog. DownloadReceiver
 * gets progress codes back on the main thread: 100 closes the dialog, refreshes P_dl's list and
 * finishes; 404 removes the failed file and shows an error. The fields names, fname and the static
 * dialogs are shared between these steps.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the levels on the game server (newest first) and downloads the tapped one through
 * DownloadService into gp.DIR_SD_S, showing the progress. When it is done the screen closes and
 * P_dl finds the file in its list.
 */
public class Spisload extends Activity {
	/**
	 * Set in onCreate and used by the task and receiver for toasts, strings and the service
	 * intent.
	 */
	static Context cnt;
	Typeface CF2;
	/**
	 * Backing list of the adapter; it is replaced in place, so the adapter keeps the same list
	 * object.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	/**
	 * Static so Pol_spis's onPreExecute and onPostExecute work on the same loading dialog.
	 */
	static ProgressDialog dialog;
	ProgressDialog mProgressDialog;
	/**
	 * Name of the last tapped level; the receiver uses it to find the file to delete on failure.
	 */
	String fname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cnt = this;
		CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");
		ListView lvMain = new ListView(this);
		adapter = new MyAdapter3(this, R.layout.list_kart_dl, names);
		lvMain.setAdapter(adapter);
		setContentView(lvMain);

		lvMain.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A second tap during a download overwrites fname and mProgressDialog, so later
				// callbacks act on the newer ones.
				fname = names.get(position);
				mProgressDialog = new ProgressDialog(Spisload.this);
				mProgressDialog.setMessage(fname);
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.show();
				// скачивание в gp.DIR_SD_S
				Intent intent = new Intent(cnt, DownloadService.class);
				intent.putExtra("url", "http://server.example/rod/levels/");
				intent.putExtra("fname", fname);
				// The Handler is created on the main thread, so onReceiveResult runs there and may
				// touch the dialog.
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
			}
		});

		new Pol_spis().execute("http://server.example/rod/list.php");
	}

	/*------------------список уровней с сервера------------------*/
	class Pol_spis extends AsyncTask<String, String, String> {
		ArrayList<String> spis = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the list cannot be tapped until the request
			// ends.
			dialog = ProgressDialog.show(Spisload.this, null, null, true, false);
			dialog.setContentView(R.layout.progrs2);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Output enabled makes this a POST with "com=list" as the body.
				con.setDoOutput(true);
				con.setRequestProperty("Connection", "Keep-Alive");
				OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
				out.write("com=list");
				out.close();
				// ответ {"data":[{"name":..,"id":..},...]}
				BufferedInputStream is = new BufferedInputStream(con.getInputStream());
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int byteValue = is.read();
				// All bytes are buffered before decoding, so multi-byte UTF-8 characters are never
				// split between reads.
				while (byteValue >= 0) {
					bo.write(byteValue);
					byteValue = is.read();
				}
				is.close();
				con.disconnect();
				// Only "name" is used. For example, {"data":[{"name":"a.rod","id":3}]} adds
				// "a.rod".
				JSONArray data = new JSONObject(bo.toString("UTF-8")).getJSONArray("data");
				for (int i = 0; i < data.length(); i++)
					spis.add(data.getJSONObject(i).getString("name"));
				return "ok";
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			// null marks any failure: network, HTTP or JSON.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result == null)
				Toast.makeText(cnt, cnt.getString(R.string.inet_problem), Toast.LENGTH_SHORT).show();
			// This runs even after a failure, so names added before a JSON error are still shown
			// and an early failure empties the list.
			names.clear();
			names.addAll(spis);
			adapter.notifyDataSetChanged();
		}
	}

	/*------------------прогресс от DownloadService------------------*/
	class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only progress updates are handled; other result codes are ignored.
			if (resultCode != DownloadService.UPDATE_PROGRESS) return;
			int progress = resultData.getInt("progress");
			// 404 is the failure code, not a percentage.
			if (progress == 404) {
				// неудача: убираем файл с текстом "error" (только внутри папки)
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + gp.DIR_SD_S);
				File f = new File(dir, fname);
				// A name with a path separator puts the file outside dir, so the parent check
				// skips the delete and nothing outside the folder is removed.
				if (dir.equals(f.getParentFile())) f.delete();
				Toast.makeText(cnt, cnt.getString(R.string.error), Toast.LENGTH_SHORT).show();
				return;
			}
			mProgressDialog.setProgress(progress);
			if (progress == 100) {
				mProgressDialog.dismiss();
				// The list is refreshed before finish so the new file is present when P_dl shows
				// again.
				P_dl.load_spis2(gp.DIR_SD_S);
				finish();
			}
		}
	}

	// строки как в Perenos_ur: имя без ".rod" и значок
	public class MyAdapter3 extends ArrayAdapter<String> {

		public MyAdapter3(Context context, int textViewResourceId, ArrayList<String> m_w_name) {
			super(context, textViewResourceId, m_w_name);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.list_kart_dl, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			String nameur = names.get(position);
			// For example, "castle.rod" is shown as "castle"; names without the suffix are shown
			// as they are.
			if (nameur.endsWith(".rod"))
				nameur = nameur.substring(0, nameur.length() - 4);
			label.setText(nameur);
			label.setTypeface(CF2);
			((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.inet);
			return row;
		}
	}
}
