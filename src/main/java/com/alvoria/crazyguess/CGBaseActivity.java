/*
 * Base screen for the game's activities: each creation records the display width, and overlays are
 * CGBaseFragment instances pushed with their data onto a container and popped again.
 * popTopFragment only removes overlays that were pushed with addToBackStack, so the two calls pair
 * up only in that case. getBitmapOfView snapshots any laid-out view, for example to hand a
 * screenshot to an overlay.
 */
package com.alvoria.crazyguess;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.alvoria.crazyguess.fragment.CGBaseFragment;
import com.alvoria.sdk.base.KXLocalDisplay;

import java.util.HashMap;

public class CGBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: their data and listeners live only in memory.
		super.onCreate(null);
		// Refreshed on every activity creation, so each new screen reads the current width.
		KXLocalDisplay.SCREEN_WIDTH_PIXELS = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Shows a new fragment of the given class on top of containerId, handing it data. With
	 * addToBackStack, popTopFragment and the back key take it off again. code names what the fragment is
	 * for (ShareFragment.SHARE_CODE_SHARE); no fragment here needs it.
	 */
	public CGBaseFragment pushFragment(Class<? extends CGBaseFragment> cls, int containerId, HashMap data, boolean addToBackStack,
			int code) {
		CGBaseFragment fragment = (CGBaseFragment) Fragment.instantiate(this, cls.getName());
		// Set straight after instantiate and before the transaction commits, so the fragment's
		// onCreateView can already read it.
		fragment.mData = data;
		FragmentTransaction ft = getFragmentManager().beginTransaction().add(containerId, fragment);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
		return fragment;
	}

	public void popTopFragment() {
		// Pops only back-stack entries, so a fragment pushed with addToBackStack false stays on
		// screen.
		getFragmentManager().popBackStack();
	}

	/** Draws view into a new bitmap of its size. */
	public Bitmap getBitmapOfView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
