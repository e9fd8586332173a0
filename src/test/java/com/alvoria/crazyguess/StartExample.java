/*
 * Runs the app's opening flow under Robolectric. The Start click does not launch the play screen;
 * the test reads the launch intent that Robolectric recorded and builds the play screen from it.
 * The main looper is advanced by hand between steps, so delayed work runs only when the test lets
 * it.
 */
package com.alvoria.crazyguess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start of the app, with Robolectric doing the phone's part: it launches the start screen, taps
 * Start, closes the guide, and saves what each screen shows as target/start.png and target/play.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void run() throws IOException {
		CGStartActivity start = Robolectric.buildActivity(CGStartActivity.class).setup().get();
		save(start, "target/start.png");
		start.findViewById(R.id.btn_start_start).performClick();
		Intent it = shadowOf(start).getNextStartedActivity();
		CGPlayActivity play = Robolectric.buildActivity(CGPlayActivity.class, it).setup().get();
		// Lets main-thread work due within two seconds run first; if the guide fragment is not yet
		// added, findFragmentById gives null and getView throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		play.getFragmentManager().findFragmentById(R.id.play_push_stack).getView().performClick();
		// Runs the work the click posted, so the guide is gone before the capture.
		shadowOf(Looper.getMainLooper()).idle();
		save(play, "target/play.png");
	}

	/**
	 * Draws frames a second apart, each at the drawing time that the phone would give it, so that the
	 * screen's animations start and end; saves the last.
	 */
	private static void save(CGBaseActivity screen, String path) throws IOException {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = null;
		for (int frame = 0; frame < 3; frame++) {
			// Each pass moves the paused clock one second, three seconds over the loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// mAttachInfo is a hidden View field, reached by reflection so the draw uses the moved
			// clock.
			ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			bitmap = screen.getBitmapOfView(decor);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
