/*
 * Publishes the running Application through the static INSTANCE for code that has no Context of
 * its own.
 */
package com.alvoria.crazyguess;

import android.app.Application;

public class CGApplication extends Application {
	public static CGApplication INSTANCE = null;

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
	}
}
