/*
 * Square scratch-off mask over the question picture. prepare() must run before any drawing or
 * touch: it sizes the view, allocates the mask bitmap, a canvas on it and a pixel buffer, and sets
 * up a round CLEAR stroke one eighth of the size wide. Each touch event cuts a line from the
 * previous point, recounts the transparent pixels and reports the cleared share.
 */
package com.alvoria.crazyguess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** The mask over the question picture, which the player wipes away by touch. */
public class ImageEraser extends View {
	private static final int MASK_COLOR = 0xff8a8f99;
	private int mSize;
	private Bitmap mMask;
	private Canvas mCanvas;
	private Paint mPaint;
	private int[] mPixels;
	private float mX, mY;
	private double mCleared = 0;
	private onClearProgressListener mListener;

	public interface onClearProgressListener {
		/** percent: the share of the mask cleared so far, 0 to 1. */
		void clearProgress(double percent);
	}

	public ImageEraser(Context context, int size) {
		super(context);
		mSize = size;
	}

	public void setClearProgressListener(onClearProgressListener listener) {
		mListener = listener;
	}

	/** Sizes the eraser and covers it whole. */
	public void prepare() {
		setLayoutParams(new ViewGroup.LayoutParams(mSize, mSize));
		mMask = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mMask);
		mPixels = new int[mSize * mSize];
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStyle(Paint.Style.STROKE);
		// Example: a size of 400 gives a stroke 50px wide.
		mPaint.setStrokeWidth(mSize / 8f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		reset();
	}

	public void reset() {
		mMask.eraseColor(MASK_COLOR);
		mCleared = 0;
		invalidate();
	}

	/** The share of the picture still covered, 0 to 1. */
	public double getFillPercent() {
		return 1 - mCleared;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mMask, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// A new gesture starts at its own point, so its first line does not reach back to where
		// the previous gesture ended.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mX = x;
			mY = y;
		}
		mCanvas.drawLine(mX, mY, x, y, mPaint);
		mX = x;
		mY = y;
		// Each event copies all mSize * mSize pixels, for example 160000 at size 400.
		mMask.getPixels(mPixels, 0, mSize, 0, 0, mSize, mSize);
		int clear = 0;
		for (int pixel : mPixels) {
			// The top byte is alpha and CLEAR leaves it at 0, so only fully erased pixels count,
			// not anti-aliased edges.
			if (pixel >>> 24 == 0)
				clear++;
		}
		// Example: 90000 clear pixels out of 160000 gives 0.5625.
		mCleared = clear / (double) mPixels.length;
		if (mListener != null)
			mListener.clearProgress(mCleared);
		invalidate();
		return true;
	}
}
