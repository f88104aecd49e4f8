/*
 * Builds StartActivity under Robolectric and calls idle(). It then prints the text of every
 * visible, non-empty text view in the window, followed by the player id and ad mode kept in
 * preferences.
 */
package com.alsatro.rod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatro.rod.utils.PrefConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start here: `mvn -B test -Dtest=StartApp` launches StartActivity and prints the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends RodTestBase {
	@Test
	public void start() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		StringBuilder sb = new StringBuilder("Main menu:\n");
		show(a.getWindow().getDecorView(), sb);
		// The defaults 0 and -1 are what prints when nothing was stored under these keys.
		sb.append("player id from the server: ").append(PrefConn.readInteger(a, "id", 0)).append('\n');
		sb.append("ad mode from the server: ").append(PrefConn.readInteger(a, "rek", -1)).append('\n');
		System.out.println(sb);
	}

	private static void show(View v, StringBuilder sb) {
		// The recursion stops here as well, so a hidden view hides its whole subtree. Buttons are
		// printed too, being TextView subclasses.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("  [").append(v.getClass().getSimpleName()).append("] ")
					.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), sb);
	}
}
