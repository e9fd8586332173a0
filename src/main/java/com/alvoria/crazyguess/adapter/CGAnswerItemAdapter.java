/*
 * Backs the letter grid with one CGAnswerButton per string, built eagerly in reloadList and
 * returned unchanged by getView, so convertView is never reused. A tap on key i reports the tapped
 * view and position i to the listener that the play screen sets. reloadList drops the old buttons
 * and notifies the grid to redraw.
 */
package com.alvoria.crazyguess.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvoria.crazyguess.CGPlayActivity;
import com.alvoria.crazyguess.R;
import com.alvoria.crazyguess.view.CGAnswerButton;

import java.util.ArrayList;

/** The keys of the grid. Every key's view is made at once, so getItem(i) holds it at any time. */
public class CGAnswerItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CGAnswerButton> mKeys = new ArrayList<CGAnswerButton>();
	private CGPlayActivity.onKeyClickListener mListener;

	public CGAnswerItemAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		reloadList(list);
	}

	public void setItemListener(CGPlayActivity.onKeyClickListener listener) {
		mListener = listener;
	}

	public void reloadList(ArrayList<String> list) {
		mKeys.clear();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < list.size(); i++) {
			// The anonymous listener needs a final copy of i, so each key's position is fixed when
			// the key is built.
			final int position = i;
			CGAnswerButton key = (CGAnswerButton) inflater.inflate(R.layout.answer_key, null);
			key.setText(list.get(i));
			key.setTag(key);
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that arrive before setItemListener is called are ignored.
					if (mListener != null)
						mListener.keyClicked(v, position);
				}
			});
			mKeys.add(key);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mKeys.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null rather than an exception.
		return position < mKeys.size() ? mKeys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mKeys.get(position);
	}
}
