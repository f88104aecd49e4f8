/*
 * Launches the start menu on a 360 by 640 dp mdpi screen with gp.fm set and a player id of 7
 * stored. It then checks that the buttons exist and that the sizes and speed index derived from
 * the screen were saved to preferences. It also checks that menu music was started as a service
 * and that the rrod view is animating.
 */
package com.alsatro.rod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsatro.rod.utils.PrefConn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends RodTestBase {
	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void menuOpensWithButtonsGridAndMusic() {
		gp.fm = true;
		gp.fm_gromkost = 0.3f;
		PrefConn.writeInteger(RuntimeEnvironment.getApplication(), "id", 7);
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		for (int id : new int[] { R.id.button1, R.id.reit, R.id.share, R.id.set, R.id.con, R.id.load,
				R.id.help, R.id.i, R.id.bat, R.id.sign_out_button })
			assertNotNull(a.findViewById(id));
		// 360 x 640 px: cells of 30 x 30, speed index 0.5
		assertEquals(30, PrefConn.readInteger(a, "zzzsh", 0));
		// 640 / 21 is 30 in integer division, the same as zzzsh on this screen.
		assertEquals(640 / 21, PrefConn.readInteger(a, "zzzvs", 0));
		assertEquals(0.5f, PrefConn.readFloat(a, "index", 0), 0.001f);
		Intent music = shadowOf(a).getNextStartedService();
		// Started services are taken off the queue in start order, so any started before the
		// fonmusic_menu one are skipped; null means it never started.
		while (music != null && !fonmusic_menu.class.getName().equals(music.getComponent().getClassName()))
			music = shadowOf(a).getNextStartedService();
		assertNotNull("menu music started", music);
		assertTrue(shadowOf((android.view.View) a.findViewById(R.id.rrod)).getAnimations().size() > 0);
	}
}
