/*
 * Answer slot built in code as a square of at least 32dp with white text on a fixed background; a
 * hint turns it yellow and marks it correct, and getPos links a placed letter back to its key.
 */
package com.alvoria.crazyguess.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** One answer slot: empty, filled from the key at getPos(), or fixed by a hint. */
public class CGAnswerView extends TextView {
	private boolean mCorrect = false;
	private int mPos = -1;

	public CGAnswerView(Context context) {
		super(context);
		// 32dp is converted to pixels through the display density, for example 96px at density 3.
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
		setGravity(Gravity.CENTER);
		setTextSize(20);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff4a3b8f);
	}

	/** Fills the slot with a hinted letter; it stays, in its own colour. */
	public void setDefaultWord(String word) {
		mCorrect = true;
		setText(word);
		setTextColor(Color.YELLOW);
	}

	public boolean isCorrect() {
		return mCorrect;
	}

	public boolean isUsed() {
		// A slot counts as used whenever it shows text, whether hinted or placed.
		return getText().length() > 0;
	}

	public int getPos() {
		return mPos;
	}

	public void setPos(int pos) {
		mPos = pos;
	}

	public String getKey() {
		return getText().toString();
	}

	public int getTextColor() {
		return getCurrentTextColor();
	}
}
