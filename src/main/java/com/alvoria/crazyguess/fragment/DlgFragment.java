/*
 * Generic two-button confirm overlay. show() packs three string resource ids into mData, pushes
 * the dialog onto the back stack and then attaches the listeners. onCreateView reads the ids back
 * and binds the texts and listeners to the buttons. The listeners live only in fields, so a
 * recreated fragment would have none.
 */
package com.alvoria.crazyguess.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.crazyguess.CGBaseActivity;
import com.alvoria.crazyguess.R;

import java.util.HashMap;

/** A confirm dialog: a text with a confirm and a cancel button, each running its listener. */
public class DlgFragment extends CGBaseFragment {
	private View.OnClickListener mConfirm;
	private View.OnClickListener mCancel;

	public static void show(CGBaseActivity activity, int container, int confirmText, int cancelText, int contentText,
			View.OnClickListener confirm, View.OnClickListener cancel) {
		HashMap<String, Integer> data = new HashMap<String, Integer>();
		data.put("confirm", confirmText);
		data.put("cancel", cancelText);
		data.put("content", contentText);
		// The commit runs later, so the listeners are set before the view is made.
		DlgFragment dlg = (DlgFragment) activity.pushFragment(DlgFragment.class, container, data, true, 0);
		dlg.mConfirm = confirm;
		dlg.mCancel = cancel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_common, container, false);
		((TextView) root.findViewById(R.id.dialog_content)).setText((Integer) mData.get("content"));
		TextView confirm = (TextView) root.findViewById(R.id.confirm_btn);
		// Each mData value is a string resource id and is resolved through setText(int); a missing
		// key unboxes null and throws.
		confirm.setText((Integer) mData.get("confirm"));
		// DlgFragment never closes itself, so each listener pops the dialog when it needs to; a
		// null listener leaves its button inert.
		confirm.setOnClickListener(mConfirm);
		TextView cancel = (TextView) root.findViewById(R.id.cancel_btn);
		cancel.setText((Integer) mData.get("cancel"));
		cancel.setOnClickListener(mCancel);
		return block(root);
	}
}
