/*
 * Common base of the overlays: pushFragment fills mData before the view is built, base() reaches
 * the hosting CGBaseActivity, and two helpers wire up a close button and swallow taps.
 */
package com.alvoria.crazyguess.fragment;

import android.app.Fragment;
import android.view.View;

import com.alvoria.crazyguess.CGBaseActivity;
import com.alvoria.crazyguess.common.CGGlobalVars;

import java.util.HashMap;

/** A fragment that CGBaseActivity.pushFragment shows, with the data that it hands on. */
public class CGBaseFragment extends Fragment {
	public HashMap mData;

	protected CGBaseActivity base() {
		// getActivity gives null once the fragment is detached; the cast assumes a CGBaseActivity
		// host.
		return (CGBaseActivity) getActivity();
	}

	/** A tap on button plays the button sound and closes this fragment. */
	protected void closeOn(View button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				base().popTopFragment();
			}
		});
	}

	/** The root of every pushed fragment takes the taps, so that the screen below it gets none. */
	protected View block(View root) {
		root.setClickable(true);
		return root;
	}
}
