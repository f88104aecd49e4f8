/*
 * Shows the names in gp.M_k_name_dl and, on confirmation, copies each named file from the
 * gp.DIR_SD_dl folder to the gp.DIR_SD_S folder on external storage. onClick starts the Perenos
 * task, and its background loop copies the bytes and may delete each source. onPostExecute then
 * redraws the list, has P_dl reload its list from the target folder, shows an error toast if any
 * file failed, and closes the screen. MyAdapter3 draws its rows from the same shared list the task
 * walks, and both read gp.M_k_name_dl by index.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Perenos_ur extends Activity implements View.OnClickListener {

    Context cnt;
    Typeface CF2;
    CheckBox chb;
    Button ok, no;

    ProgressDialog dialog;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_pereno_ur);

        CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");

        cnt = this;

        ok = (Button) findViewById(R.id.okok);
        ok.setOnClickListener(this);

        no = (Button) findViewById(R.id.nono);
        no.setOnClickListener(this);

        chb = (CheckBox) findViewById(R.id.dell_chb);

        ListView lvMain = (ListView) findViewById(R.id.lvMain);

        // The adapter is given the shared gp.M_k_name_dl list as its data, so notifyDataSetChanged
        // in onPostExecute redraws from whatever that list holds at that time.
        adapter = new MyAdapter3(this, R.layout.list_kart_dl, gp.M_k_name_dl);
        lvMain.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ((TextView) findViewById(R.id.textView1)).setTypeface(CF2);
        ((TextView) findViewById(R.id.textView2)).setTypeface(CF2);
        ((CheckBox) findViewById(R.id.dell_chb)).setTypeface(CF2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nono:
                finish();
                break;
            case R.id.okok:
                // Checked passes "n", so the sources are kept. Unchecked passes "y", and
                // doInBackground deletes each source once its copy is closed. The second argument
                // is the first name in the list, but the loop walks the whole list.
                if (chb.isChecked()) {
                    new Perenos().execute(gp.DIR_SD_dl, gp.M_k_name_dl.get(0).toString(), gp.DIR_SD_S, "n");
                } else {
                    new Perenos().execute(gp.DIR_SD_dl, gp.M_k_name_dl.get(0).toString(), gp.DIR_SD_S, "y");
                }
                break;
        }
    }

    class Perenos extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable (last argument false), so the back key does not
            // dismiss it during the copy. The custom layout replaces the dialog's default content.
            dialog = ProgressDialog.show(Perenos_ur.this, null, null, true, false);
            dialog.setContentView(R.layout.progrs2);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String dir = Environment.getExternalStorageDirectory().toString();

            // Both folders are relative to the external storage root and end with a slash, so a
            // name is appended directly: folder "a" and name "x.rod" give "<root>/a/x.rod".
            String FDir = dir + "/" + params[0] + "/";
            String TDir = dir + "/" + params[2] + "/";
            String fname;
            // Stays null when every file copies. Any caught copy failure sets it to "error", which
            // onPostExecute turns into a toast.
            String rez = null;
            // An exception for one file is noted and the loop goes on to the next name. The task
            // then reports that some file failed, not which one.
            for (int i = 0; i < (gp.M_k_name_dl.size()); i++) {
                fname = gp.M_k_name_dl.get(i).toString();
                try {
                    boolean dell = false;
                    if (params[3].equals("y")) {
                        dell = true;
                    }
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        File toDir = new File(TDir);
                        if (!toDir.exists()) {
                            toDir.mkdirs();
                        }
                        in = new FileInputStream(FDir + fname);
                        out = new FileOutputStream(TDir + fname);
                        // Copies in 1 KB chunks. read returns -1 at end of file, and only the
                        // bytes actually read are written, so a short last chunk is not padded.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        try {
                            out.flush();
                            out.close();
                            // delete the source file after copying
                            try {
                                // This runs only after flush and close have returned, so a source
                                // is removed only once its copy is written out. The result of
                                // delete is not checked.
                                if (dell) {
                                    File src = new File(FDir + fname);
                                    src.delete();
                                }
                            } catch (Exception ex) {
                            }
                        } catch (FileNotFoundException ex) {
                        }
                    } catch (FileNotFoundException ex) {
                        rez = "error";
                    } catch (Exception ex) {
                        rez = "error";
                    } finally {
                        // closes what a failed copy left open
                        try {
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
            }
            return rez;
        }

        @Override
        protected void onPostExecute(String result) {


            // Runs on the UI thread. The list is redrawn and P_dl reloads from the target folder
            // before the dialog is dismissed and the screen finishes.
            adapter.notifyDataSetChanged();
            P_dl.load_spis2(gp.DIR_SD_S);
            if (result != null)
                Toast.makeText(cnt, cnt.getString(R.string.error), Toast.LENGTH_SHORT).show();

            dialog.dismiss();


            finish();

            super.onPostExecute(result);
        }

    }

    public class MyAdapter3 extends ArrayAdapter<String> {

        public MyAdapter3(Context context, int textViewResourceId, ArrayList M_w_name) {
            super(context, textViewResourceId, M_w_name);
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
         * Inflates a new row on every call. The label comes from gp.M_k_name_dl at the same
         * position, not from the adapter's item, with its last four characters dropped: "x.rod"
         * shows as "x". A name shorter than four characters makes substring throw.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // Inflate the row layout
            View row = getLayoutInflater().inflate(R.layout.list_kart_dl, parent, false);

            TextView label = (TextView) row.findViewById(R.id.textView1);
            String nameur = gp.M_k_name_dl.get(position).toString();
            nameur = nameur.substring(0, nameur.length() - 4);
            label.setText(nameur);

            ((TextView) row.findViewById(R.id.textView1)).setTypeface(CF2);

            ((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.inet);

            return row;
        }
    }

}
