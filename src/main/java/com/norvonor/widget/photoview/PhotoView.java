/*
 * The scale type holds the zoom state. FIT_CENTER means unzoomed, with ImageView computing the
 * matrix; MATRIX means zoomed, and mMatrix owns the position. zoom enters MATRIX by copying the
 * current fit matrix and leaves it when the scale drops to the fit scale, and applyMatrix
 * re-places the picture after each change. Before enable() the detectors are null and ImageView
 * handles touches itself.
 */
package com.norvonor.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * After enable(): pinch or double-tap to zoom, drag to move the zoomed picture. The picture sits
 * fit-centred until zoomed and returns there when zoomed out. Taps and long presses still go to
 * the click and long-click listeners.
 */
public class PhotoView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix entries without allocating on each gesture step.
	 */
	private final float[] mValues = new float[9];
	/**
	 * X scale of the fit-centre matrix when zooming began; the floor at which zoom returns to
	 * fit-centre.
	 */
	private float mFitScale;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enable() {
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap arrives only after the double-tap timeout, so a double
				// tap never also clicks.
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed returns to fit-centre; otherwise it zooms 2.5× around
				// the tap point.
				if (getScaleType() == ScaleType.MATRIX) {
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					zoom(2.5f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScaleType() == ScaleType.MATRIX) {
					// The detector's distance is the previous position minus the current one, so
					// it is negated to make the picture follow the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// start from the fit-centre matrix the view draws with now
			mMatrix.set(getImageMatrix());
			mMatrix.getValues(mValues);
			mFitScale = mValues[Matrix.MSCALE_X];
			setScaleType(ScaleType.MATRIX);
		}
		mMatrix.postScale(factor, factor, focusX, focusY);
		mMatrix.getValues(mValues);
		// Only the X scale is checked because postScale applies equal factors. With a fit scale of
		// 0.5, a factor of 0.8 from 0.6 gives 0.48, which returns to fit-centre.
		if (mValues[Matrix.MSCALE_X] <= mFitScale) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			applyMatrix();
		}
	}

	/** Centres the picture on an axis where it is smaller than the view, else keeps the view covered. */
	private void applyMatrix() {
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(rect);
		// mapRect gives the picture's on-screen bounds under the matrix, and each axis is
		// corrected separately.
		mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Smaller than the view: for size 1000 and a picture at 100..700, the shift is
			// (1000-100-700)/2 = 100, moving it to 200..800.
			return (size - start - end) / 2;
		}
		// Larger than the view: a gap at the start is closed by moving back by start, and a gap at
		// the end by moving forward. For size 1000, -300..900 shifts by +100 to -200..1000.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector == null) {
			return super.onTouchEvent(event);
		}
		// a zoomed picture or a pinch keeps the touches from the pager around it
		if (getScaleType() == ScaleType.MATRIX || event.getPointerCount() > 1) {
			// The request lasts for the rest of the current gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
