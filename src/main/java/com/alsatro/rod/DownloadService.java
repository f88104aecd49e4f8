/*
 * Downloads one file into folder gp.DIR_SD_S on external storage and reports progress through the
 * ResultReceiver passed in the intent. The target file is first overwritten with the text "error"
 * and then replaced by the streamed body. A failure before streaming therefore leaves that marker,
 * while a failure midway leaves a partial file. Every report uses code UPDATE_PROGRESS with a
 * "progress" value: a percentage, 404 on failure, and 100 at the end.
 */
package com.alsatro.rod;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
	static boolean inet=true;
  public static final int UPDATE_PROGRESS = 8344;
  public DownloadService() {
    super("DownloadService");
  }

  @Override
  protected void onHandleIntent(Intent intent) { 
    String fname = intent.getStringExtra("fname");
    // No separator is added, so the base URL must end with '/' for fname to become the last path
    // segment.
    String url = intent.getStringExtra("url")+ fname;
    ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
    try
    {
        URL url1 = new URL(url);
        URLConnection connection = url1.openConnection();
        connection.connect();
        // -1 when the server sends no length.
        int fileLength = connection.getContentLength();
		String DIR_SD = gp.DIR_SD_S;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sdPath = Environment.getExternalStorageDirectory();
			sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
			sdPath.mkdirs();
			File sdFile = new File(sdPath, fname);
			// Rejects names that resolve outside the folder, such as "../x". This counts as a
			// failure and is reported as 404.
			if (!sdFile.getCanonicalPath().startsWith(sdPath.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + fname);
			}
			try {
	    		  BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));
	    	      bw.write("error");
	    	      bw.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
    	     
        try (InputStream input = new BufferedInputStream(connection.getInputStream());
        OutputStream output = new FileOutputStream(sdPath.getAbsolutePath() + "/" + fname)) {
        
        byte data[] = new byte[1024];
        long total = 0;
        int count;
        while ((count = input.read(data)) != -1) {
            total+=count;
            // publishing the progress....
            Bundle resultData = new Bundle();
            // Progress is a percentage: 512 of 2048 bytes gives 25. With no length known it stays 0.
            resultData.putInt("progress" ,fileLength > 0 ? (int) (total * 100 / fileLength) : 0);
            // One progress message per read of up to 1024 bytes, sent before that chunk is
            // written.
            receiver.send(UPDATE_PROGRESS, resultData);
            output.write(data, 0, count);
        }

        output.flush();
        }
		}
		else throw new IOException("External storage is not mounted");
    }
    catch(IOException e)
    {
    	e.printStackTrace();
        Bundle resultData = new Bundle();
		resultData.putInt("progress", 404);
		receiver.send(UPDATE_PROGRESS, resultData);
    }

    // Sent after success and also after a failure (storage not mounted too), so a 404 is
    // followed by 100.
    Bundle resultData = new Bundle();
    resultData.putInt("progress" ,100);
    receiver.send(UPDATE_PROGRESS, resultData);
  }

}
