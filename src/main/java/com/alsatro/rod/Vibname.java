/*
 * Screen for naming a new .rod entry: it checks the typed name, reads a colour choice and passes
 * both to Construktor. A name is accepted only if it is non-empty, not yet in gp.M_k_name with the
 * .rod suffix, and made only of ASCII letters and digits. Each failed check shows its own error
 * dialog and leaves the screen open. On success the name is added to gp.M_k_name before
 * Construktor starts, so later checks treat it as taken.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class Vibname extends Activity implements View.OnClickListener{
Intent inent=new Intent();
EditText edt;
Typeface CF,CF2;
int tipw;
String name;
	
	/*************окно ввода имени новой карты*******************/
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		    setContentView(R.layout.vibname);
		    CF2 = Typeface.createFromAsset(getAssets(), "fonts/2.ttf");
	        CF = Typeface.createFromAsset(getAssets(), "fonts/keyrusMedium.ttf");
	        ((TextView)findViewById(R.id.textView1)).setTypeface(CF2);
	    	((EditText)findViewById(R.id.editText1)).setTypeface(CF);
	    	edt=(EditText)findViewById(R.id.editText1);
	    	// This read only sees the initial text; onClick reads the field again before checking.
	    	name=edt.getText().toString();	    	
	    	Button button1=(Button)findViewById(R.id.button1);
	    	button1.setOnClickListener(this);
	    	// The keyboard is shown as soon as the screen opens.
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.
	        		SOFT_INPUT_STATE_VISIBLE);
	    	// Touches outside the window do not close the activity.
	    	setFinishOnTouchOutside(false);
  	 }
	@Override
	public void onClick(View v) {
			name=edt.getText().toString();
            // Checks run in order: empty, then duplicate, then characters. For example, Map1
            // passes unless Map1.rod is already listed.
            if(name.length()>0)
            {
            	//проверка на уникальность имени
            	if(gp.M_k_name.contains(name+".rod"))
            	{
        			AlertDialog.Builder builder_pi = new AlertDialog.Builder(this);
        	    	builder_pi.setTitle(getString(R.string.error))
        	    	       .setMessage(getString(R.string.er11))
        	    	       .setIcon(R.drawable.error).setCancelable(false)
        	    	       .setNegativeButton("\ufffd\ufffd",
        	    	           new DialogInterface.OnClickListener() {
        	    	               public void onClick(DialogInterface dialog, int id) {
        	    	                    dialog.cancel();
        	    	               }
        	    	           });
        	    	AlertDialog alert_pi = builder_pi.create();
        	    	alert_pi.show();
            		
            	}else
            		// проверка на буквы/цифры
            		if(name.matches("[a-zA-Z0-9]+"))
                    
                    {
                    	
                    SharedPreferences sp=getSharedPreferences("setings", MODE_PRIVATE); 
        		    sp.edit();
        		    int colorr=0;
        		   
		    		RadioButton r1=(RadioButton)findViewById(R.id.radio1);
		    		RadioButton r2=(RadioButton)findViewById(R.id.radio2);
		    		RadioButton r3=(RadioButton)findViewById(R.id.radio3);
		    		RadioButton r4=(RadioButton)findViewById(R.id.radio4);
		    		RadioButton r5=(RadioButton)findViewById(R.id.radio5);
		    		
        		    
        		    // Each later check overwrites colorr, so the last checked button wins; with
        		    // none checked, 0 is passed on.
        		    if(r1.isChecked())
        		    	colorr=1;
        		    if(r2.isChecked())
        		    	colorr=2;
        		    if(r3.isChecked())
        		    	colorr=3;
        		    if(r4.isChecked())
        		    	colorr=4;
        		    if(r5.isChecked())
        		    	colorr=5;
        		    
        		       		    
        		   //записываем в массив - используется для проверки на уникальность
            		gp.M_k_name.add(name+".rod");
        		    // Extras are fname (the name plus .rod) and color (0 to 5), and the name is
        		    // already registered above.
        		    Intent intent = new Intent(this, Construktor.class);
        		      intent.putExtra("fname", name+".rod");
        		      intent.putExtra("color", colorr);
        		      startActivity(intent);        		    
        		       // Finished so that going back from Construktor does not return to this
        		       // screen.
        		       finish();
                    	
                    	
                    }else // проверка на буквы/цифры
                    {
                    	// Reached for any character outside A-Z, a-z and 0-9, such as the space in
                    	// Map 1 or the underscore in map_1.
                    	AlertDialog.Builder builder_ns = new AlertDialog.Builder(this);
                   	  builder_ns.setTitle(getString(R.string.error))
                   	         .setMessage(getString(R.string.er12))
                   	         .setIcon(R.drawable.error).setCancelable(false)
                   	         .setNegativeButton("\ufffd\ufffd",
                   	             new DialogInterface.OnClickListener() {
                   	                 public void onClick(DialogInterface dialog, int id) {
                   	                      dialog.cancel();
                   	                 }
                   	             });
                   	  AlertDialog alert_ns = builder_ns.create();
                   	  alert_ns.show();
                    }
            }else //длина строки
            {
            	// Reached when the field is empty; the typed text is kept for another try.
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(getString(R.string.error)).
		    	setMessage(getString(R.string.error4)).setIcon(R.drawable.error).setCancelable(false).
		    	setNegativeButton("\ufffd\ufffd",
		    	    new DialogInterface.OnClickListener() {

					
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
		    	    });
		    	AlertDialog alert_0 = builder.create();
		    	alert_0.show();
            }
	}
	}
