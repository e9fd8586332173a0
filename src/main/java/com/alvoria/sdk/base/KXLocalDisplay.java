/*
 * Static holder of the display width, which stays 0 until the first CGBaseActivity is created.
 */
package com.alvoria.sdk.base;

public class KXLocalDisplay {
	/** The display's width in pixels, set by CGBaseActivity before a screen lays itself out. */
	public static int SCREEN_WIDTH_PIXELS = 0;
}
