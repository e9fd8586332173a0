/*
 * Launcher screen whose one button plays the key click and replaces this screen with the play
 * screen.
 */
package com.alvoria.crazyguess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alvoria.crazyguess.common.CGGlobalVars;
import com.alvoria.sdk.utils.AnimationUtil;

/** The launcher screen: Start opens the play screen. */
public class CGStartActivity extends CGBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		findViewById(R.id.btn_start_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slot 3 is the button-and-key click that CGGlobalVars registers.
				CGGlobalVars.getInstance().playSound(3, 0);
				Intent it = new Intent(CGStartActivity.this, CGPlayActivity.class);
				// AnimationUtil.startActivity also finishes this activity, so the start screen is
				// not kept underneath the play screen.
				AnimationUtil.startActivity(CGStartActivity.this, it, AnimationUtil.TYPE_RIGHT);
			}
		});
	}
}
