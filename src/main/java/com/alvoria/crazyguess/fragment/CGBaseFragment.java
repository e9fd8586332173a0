package com.alvoria.crazyguess.fragment;

import android.app.Fragment;
import android.view.View;

import com.alvoria.crazyguess.CGBaseActivity;

import java.util.HashMap;

/** A fragment that CGBaseActivity.pushFragment shows, with the data and code that it hands on. */
public class CGBaseFragment extends Fragment {
	public HashMap mData;
	public int mCode;

	protected CGBaseActivity base() {
		return (CGBaseActivity) getActivity();
	}

	/** The root of every pushed fragment takes the taps, so that the screen below it gets none. */
	protected View block(View root) {
		root.setClickable(true);
		return root;
	}
}
