/*
 * On each start, asks a server for a pending message, then either posts a notification or opens
 * Custom_dialog. onStart reads the mode, the stored id and the app version code, then runs
 * Pol_soob_serv. That task POSTs a form, and JSONURL parses the reply into static fields.
 * onPostExecute then decides what to show, records day_p_soob and stops the service. The service,
 * the task and the static helpers all share these static fields, so a new start overwrites the
 * results of the previous one.
 */
package com.alsatro.rod;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servis_soob extends Service {
	static Context cnt;
	/**
	 * soob_num, deisvie, tip_bonus, kolvo_bonus and gtext are filled by a "getmes" entry; ot is
	 * filled by a "getmes_p" entry.
	 */
	static String Gver, soob_num;
	static int id, ot = 0;
	static int deisvie, tip_bonus, kolvo_bonus, tip = 0;
	public static String gtext = "Ошибка парсинга";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Extra "deisvie" picks the mode. 0 sends "getmes_p" and can only raise a notification.
		// Any other value sends "getmes" and opens Custom_dialog. A restart after the process was
		// killed brings no intent and runs mode 0.
		tip = intent == null ? 0 : intent.getIntExtra("deisvie", 0);
		cnt = this;
		id = PrefConn.readInteger(this, "id", 0);
		try {
			// If the lookup fails, Gver keeps its previous value, which is null on the first
			// start, and that is what gets sent as versioncode.
			Gver = Integer.toString(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new Pol_soob_serv().execute("http://server.example/rod/getmes.php");
	}

	/**
	 * Each element of the "data" array is read in order, and a later matching element overwrites
	 * an earlier one. For "getmes", every field is read as a string, then parsed to int or
	 * URL-decoded as CP1251. A missing key ends the loop and is caught below with the fields set
	 * so far. A non-numeric field throws NumberFormatException out to doInBackground. Example:
	 * {"data":[{"com":"getmes_p","otvet":"1","error":"0"}]} sets ot to 1.
	 */
	public static void JSONURL(String result) throws UnsupportedEncodingException {
		final String action = "action", countb = "countb", typeb = "typeb", com1 = "com", num = "num", text = "text", otvet = "otvet";
		try {
			JSONObject jObj = new JSONObject(result);
			JSONArray urls = jObj.getJSONArray("data");
			for (int i = 0; i < urls.length(); i++) {
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put(com1, urls.getJSONObject(i).getString(com1));
				if (hm.get(com1).toString().equals("getmes")) {
					hm.put(text, urls.getJSONObject(i).getString(text));
					hm.put(typeb, urls.getJSONObject(i).getString(typeb));
					hm.put(countb, urls.getJSONObject(i).getString(countb));
					hm.put(action, urls.getJSONObject(i).getString(action));
					hm.put(num, urls.getJSONObject(i).getString(num));
					soob_num = hm.get(num).toString();
					deisvie = Integer.valueOf(hm.get(action).toString());
					gtext = URLDecoder.decode(hm.get(text).toString(), "CP1251");
					kolvo_bonus = Integer.valueOf(hm.get(countb).toString());
					tip_bonus = Integer.valueOf(hm.get(typeb).toString());

				}
				if (hm.get(com1).toString().equals("getmes_p")) {
					hm.put(otvet, urls.getJSONObject(i).getString(otvet));
					hm.put(typeb, urls.getJSONObject(i).getString("error"));
					ot = Integer.valueOf(hm.get(otvet).toString());

				}
			}
		} catch (JSONException e) {}
	}

	public static void show_mesage(int deisvie, int tip_bonus, int kolvo,
			String text_soob) {
		// Mode 0 only notifies, and only while the seting_nf setting is on. Id 101 means a new
		// notification replaces the previous one.
		if (tip == 0) {
			gp.nf = PrefConn.readBoolean(cnt,
					"seting_nf", true);
			if (gp.nf) {
				Intent notificationIntent = new Intent(cnt,
						StartActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(cnt, 0,
						notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				NotificationManager nm = (NotificationManager) cnt
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Resources res = cnt.getResources();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						cnt);
				builder.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.ablog)
						.setLargeIcon(
								BitmapFactory.decodeResource(res,
										R.drawable.ablog))
						.setTicker("R.O.D.")
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentTitle("R.O.D.")
						.setContentText(
								cnt.getApplicationContext().getString(
										R.string.soob_notif));
				Notification n = builder.getNotification();
				Uri ringURI = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				n.sound = ringURI;
				nm.notify(101, n);
			}
		} else {
			// The message is passed to Custom_dialog through preferences, not intent extras.
			// FLAG_ACTIVITY_NEW_TASK is set because a Service context starts the activity.
			PrefConn.writeInteger(cnt, "deisvie", deisvie);
			PrefConn.writeInteger(cnt, "tip_bonus", tip_bonus);
			PrefConn.writeInteger(cnt, "kolvo", kolvo);
			PrefConn.writeString(cnt, "text_soob", text_soob);
			PrefConn.writeString(cnt, "soob_num", soob_num);
			Intent i = new Intent();
			i.setClassName("com.alsatro.rod", "com.alsatro.rod.Custom_dialog");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cnt.startActivity(i);
		}

	}

	static class Pol_soob_serv extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... urls) {
			String tempstr = "";
			HttpURLConnection connection = null;
			try {
				int id = PrefConn.readInteger(cnt, "id", 0);
				URL url = new URL(urls[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Connection", "Keep-Alive");
				OutputStreamWriter out = new OutputStreamWriter(
						connection.getOutputStream());
				// The body is form-encoded, for example com=getmes&id=7&versioncode=12.
				if (tip == 0)
					out.write("com=" + "getmes_p" + "&");
				else
					out.write("com=" + "getmes" + "&");
				out.write("id=" + Integer.toString(id) + "&");
				out.write("versioncode=" + Gver);
				out.close();
				InputStream is = new BufferedInputStream(
						connection.getInputStream());
				// The reply is read byte by byte, and each byte becomes one char. Reading stops at
				// end of stream (-1) and also at a zero byte.
				for (int ti = is.read(); ti > 0; ti = is.read())
					tempstr = tempstr + (char) ti;
				connection.disconnect();
				is.close();
				Log.e("amid", "soob tempstr " + tempstr);
				JSONURL(tempstr);
			} catch (Exception e) {
				// не смог связаться с сервером или ответ испорчен: ничего не показываем
				PrefConn.writeInteger(cnt, "day_p_soob", -10);
				System.out.println("Exp=" + e);
				soob_num = "";
				return "e";
			} finally {
				if (connection != null) connection.disconnect(); // закрывает и поток ответа
			}
			// null marks success; "e" marks a failure that already set day_p_soob to -10.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing both fields first means only this run's reply can trigger a message.
			soob_num = "";
			ot = 0;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This is the minute of the hour (0–59), and it is stored under day_p_soob.
			int day = Calendar.getInstance().get(Calendar.MINUTE);
			// A message is shown when a "getmes" entry set soob_num or a "getmes_p" entry set ot
			// to 1.
			if ((soob_num.length() > 0) | (ot == 1)) {
				if (tip == 0)
					PrefConn.writeInteger(cnt, "day_p_soob", -10);
				else
					PrefConn.writeInteger(cnt, "day_p_soob", day);
				show_mesage(deisvie, tip_bonus, kolvo_bonus, gtext);
			} else if (result == null) {
				PrefConn.writeInteger(cnt, "day_p_soob", day);
			}
			// The service stops after every request, whether it succeeded or failed.
			cnt.stopService(new Intent(cnt, Servis_soob.class));
		}
	}
}
