/*
 * Success overlay: it reads the award from mData, formats it into succ_award, and on Next pops
 * itself and advances the play screen.
 */
package com.alvoria.crazyguess.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.crazyguess.CGPlayActivity;
import com.alvoria.crazyguess.R;
import com.alvoria.crazyguess.common.CGGlobalVars;

/** Shown after a right answer with the coins won ("coin"); Next moves the play screen on. */
public class CGSuccFragment extends CGBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.succ_fragment, container, false);
		TextView award = (TextView) root.findViewById(R.id.succ_awardcoin_text);
		// The "coin" value is the format argument, so a missing key shows up as null in the text.
		award.setText(getString(R.string.succ_award, mData.get("coin")));
		root.findViewById(R.id.btn_succ_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				base().popTopFragment();
				// Needs a live play screen in CGPlayActivity.INSTANCE when Next is tapped.
				CGPlayActivity.INSTANCE.next();
			}
		});
		return block(root);
	}
}
