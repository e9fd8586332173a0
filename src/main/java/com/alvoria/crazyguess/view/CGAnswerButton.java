/*
 * Grid key button: its visibility tells whether its letter is still free, and every tap path plays
 * the same key click.
 */
package com.alvoria.crazyguess.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.alvoria.crazyguess.common.CGGlobalVars;

/** A key of the grid; its text is its letter. */
public class CGAnswerButton extends Button {

	public CGAnswerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String title() {
		return getText().toString();
	}

	public void Visible(boolean visible) {
		// INVISIBLE rather than GONE, so the key keeps its grid cell and the other keys do not
		// shift.
		setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/** A tap that placed the letter: the key clicks and leaves the grid. */
	public void clickHandler() {
		playSound();
		Visible(false);
	}

	public void playSound() {
		CGGlobalVars.getInstance().playSound(3, 0);
	}
}
