/*
 * Sends a level file from external storage to the server as a form POST in a background task.
 * onStart picks the folder and starts Otpravka. Otpravka reads the file, adds the stored player id
 * and posts it. The text reply decides which toast is shown, and then the service stops itself.
 * The static cnt is the link between the service and the task: the task reads preferences and
 * shows its toasts through it.
 */
package com.alsatro.rod;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.alsatro.rod.utils.PrefConn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads one level file to the game server. Extras: fname, and papka, the folder under external
 * storage (gp.DIR_SD when absent). The reply "1" means stored. The result is shown as a toast, then
 * the service stops.
 */
public class Inetserv extends Service {
	/**
	 * Set on every start; the task uses it later for preferences, strings and toasts, so it must
	 * be assigned before execute.
	 */
	static Context cnt;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		cnt = this;
		String papka = intent.getStringExtra("papka");
		if (papka == null) papka = gp.DIR_SD;
		// Task parameters by position: 0 the address, 1 the file name (also sent as the level
		// name), 2 the folder.
		new Otpravka().execute("http://server.example/rod/upload.php",
				intent.getStringExtra("fname"), papka);
	}

	/*---------------отправка уровня на сервер----------------*/
	class Otpravka extends AsyncTask<String, String, String> {
		String tempstr = "";

		@Override
		protected String doInBackground(String... params) {
			try {
				// читаем файл уровня
				File sdPath = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + params[2]);
				File sdFile = new File(sdPath, params[1]);
				// The buffer is sized from the file length, and read may return fewer bytes per
				// call, so the loop keeps going until the buffer is full or the stream ends. n
				// then holds the bytes actually read.
				byte[] buffer = new byte[(int) sdFile.length()];
				FileInputStream fis = new FileInputStream(sdFile);
				int n = 0;
				while (n < buffer.length) {
					int r = fis.read(buffer, n, buffer.length - n);
					if (r < 0) break;
					n += r;
				}
				fis.close();
				String level = new String(buffer, 0, n, "UTF-8");
				// The player id is 0 when "id" was never stored, and it is still sent.
				int id = PrefConn.readInteger(cnt, "id", 0);

				URL url = new URL(params[0]);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Connection", "Keep-Alive");
				OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
				// The body is form-encoded as com, id, name and level; encoding turns a name like
				// "my lvl.rod" into "my+lvl.rod", so spaces and '&' in the level text cannot break
				// the fields.
				out.write("com=upload&");
				out.write("id=" + Integer.toString(id) + "&");
				out.write("name=" + URLEncoder.encode(params[1], "UTF-8") + "&");
				out.write("level=" + URLEncoder.encode(level, "UTF-8"));
				out.close();
				// ответ: "1" сохранён, "0" нет
				BufferedInputStream is = new BufferedInputStream(con.getInputStream());
				int byteValue = is.read();
				// Collects the reply as one char per byte until read returns -1 at the end, or a
				// zero byte.
				while (byteValue > 0) {
					tempstr = tempstr + (char) byteValue;
					byteValue = is.read();
				}
				is.close();
				con.disconnect();
			} catch (Exception e) {
				System.out.println("Exp=" + e);
			}
			// After an exception this returns whatever was collected, usually "", which fails the
			// "1" check and gives the error toast.
			return tempstr.trim();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("1"))
				Toast.makeText(cnt, cnt.getString(R.string.saved), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(cnt, cnt.getString(R.string.error), Toast.LENGTH_SHORT).show();
			// Runs on both outcomes, so each upload start ends with one toast and the service
			// stopping.
			stopSelf();
		}
	}
}
