/*
 * Share overlay. Both share buttons run one listener: it stores the "image" bitmap from mData in
 * the media store, sends ACTION_SEND with that item as the stream and the title as the text, opens
 * a chooser titled with the tapped button's label, and pops the overlay. The cancel button only
 * closes it.
 */
package com.alvoria.crazyguess.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.crazyguess.R;
import com.alvoria.crazyguess.common.CGGlobalVars;

/**
 * Shares the screenshot in "image" through Android's share intent; both share buttons hand it on, as
 * no client library of a share target is to be had.
 */
public class ShareFragment extends CGBaseFragment {
	public static final int SHARE_CODE_SHARE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_share, container, false);
		View.OnClickListener share = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGGlobalVars.getInstance().playSound(3, 0);
				Bitmap image = (Bitmap) mData.get("image");
				String title = getString(R.string.share_share_title);
				// insertImage returns the new item's content URI as a string, or null when the
				// insert fails; in that case the intent carries only the text.
				String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image, title, null);
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("image/jpeg");
				it.putExtra(Intent.EXTRA_TEXT, title);
				if (path != null)
					it.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
				// v is the tapped button, a TextView, so the chooser title follows whichever share
				// button was used.
				startActivity(Intent.createChooser(it, ((TextView) v).getText()));
				base().popTopFragment();
			}
		};
		root.findViewById(R.id.share_btn_weixin).setOnClickListener(share);
		root.findViewById(R.id.share_btn_circle).setOnClickListener(share);
		closeOn(root.findViewById(R.id.share_btn_cancel));
		return block(root);
	}
}
