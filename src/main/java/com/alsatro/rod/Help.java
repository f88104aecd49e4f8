/*
 * Shows a block of string text as a full-screen, portrait-only, untitled scrolling page. The text
 * uses the asset font and 18 sp with 20 px padding on every side. Subclasses change only the text
 * field, and the same onCreate builds their page.
 */
package com.alsatro.rod;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Help screen: the help text in a scrolling view. I shows its own text the same way.
 */
public class Help extends Activity {
	/**
	 * String resource id that onCreate shows; a subclass replaces it in an instance initializer,
	 * which runs before onCreate reads it.
	 */
	int text = R.string.help_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView below, because Android refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/tr.ttf"));
		tv.setTextSize(18);
		tv.setPadding(20, 20, 20, 20);
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
