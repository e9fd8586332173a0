/*
 * Helpers that open or close a screen, using the slide-at-the-right transition only when type is
 * TYPE_RIGHT.
 */
package com.alvoria.sdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.alvoria.crazyguess.R;

public class AnimationUtil {
	/** Slides screens in and out at the right; other types keep the system's transition. */
	public static final int TYPE_RIGHT = 4;

	/** Opens the screen of intent in place of activity. */
	public static void startActivity(Activity activity, Intent intent, int type) {
		activity.startActivity(intent);
		// overridePendingTransition has to follow startActivity straight away to apply to that
		// switch.
		if (type == TYPE_RIGHT)
			activity.overridePendingTransition(R.anim.activity_from_right, R.anim.activity_hold);
		// The calling screen is finished, so the new screen replaces it rather than sitting on top
		// of it.
		activity.finish();
	}

	/** Called from a finishing activity's finish(): plays the closing transition. */
	public static void finishActivity(Activity activity, int type) {
		if (type == TYPE_RIGHT)
			activity.overridePendingTransition(R.anim.activity_hold, R.anim.activity_to_right);
	}
}
