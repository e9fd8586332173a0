/*
 * Button that shows press feedback by changing its alpha instead of swapping drawables.
 */
package com.alvoria.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A plain button that dims while it is pressed. */
public class SimpleButton extends Button {

	public SimpleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change, so the alpha goes back to 1 when the press ends.
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
