/*
 * End screen with a static layout and no handlers of its own.
 */
package com.alvoria.crazyguess;

import android.os.Bundle;

/** Shown once the last question is answered. */
public class CGGameOverActivity extends CGBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameover);
	}
}
