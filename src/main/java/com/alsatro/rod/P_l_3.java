/*
 * Opens Play_d at page 3; the extra is set before super.onCreate, so Play_d already finds it.
 */
package com.alsatro.rod;

import android.os.Bundle;

/**
 * Play_d opened at the page of line 3 (page 0 is the own levels page).
 */
public class P_l_3 extends Play_d {
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("page", 3);
		super.onCreate(savedInstanceState);
	}
}
