/*
 * Guide overlay built from guide_fragment; it plays no sound and does not go through block().
 */
package com.alvoria.crazyguess.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvoria.crazyguess.R;

/** The guide overlay of the first visit; a tap anywhere closes it. */
public class CGGuideFragment extends CGBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.guide_fragment, container, false);
		// Setting a click listener also makes the root clickable, so taps stop here just as
		// block() would make them.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				base().popTopFragment();
			}
		});
		return root;
	}
}
