/*
 * Opens Play_d at page 2; the extra is set before super.onCreate, so Play_d already finds it.
 */
package com.alsatro.rod;

import android.os.Bundle;

/**
 * Play_d opened at the page of line 2 (page 0 is the own levels page).
 */
public class P_l_2 extends Play_d {
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("page", 2);
		super.onCreate(savedInstanceState);
	}
}
