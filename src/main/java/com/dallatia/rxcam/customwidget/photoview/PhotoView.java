/*
 * Shows a drawable through a fit matrix (mBaseMatrix, the whole picture centred in the view)
 * followed by a user matrix (mSuppMatrix, zoom and pan). Pinch, drag and double-tap gestures edit
 * only the user matrix, and each edit goes through applyMatrix, which pulls the picture back into
 * the view and installs base followed by user. The fit matrix is rebuilt whenever the drawable or
 * the view size changes.
 */
package com.dallatia.rxcam.customwidget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture view that zooms with a pinch (up to 4x), pans while zoomed and goes back to fit with a
 * double tap. A single tap is a click. While zoomed the parent pager does not take the drag.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is what makes setImageMatrix take effect.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the step so the resulting zoom stays within 1..MAX_SCALE: at zoom 3 a
				// factor of 2 becomes 4/3, giving 4; at zoom 1 a factor of 0.5 becomes 1.
				factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mSuppMatrix.reset();
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only while zoomed; distanceX/Y are the last position minus the new one, so
				// they are negated to follow the finger.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor can call this before this class's field initializers have run,
		// while mSuppMatrix is still null; a new picture starts at the fitted size.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// Keeps the parent from intercepting while zoomed or pinching, so a drag pans the
			// picture; at fitted zoom with one finger the pager may take the swipe.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	/**
	 * Zoom relative to the fitted picture.
	 */
	private float getScale() {
		// Only uniform postScale calls change the user matrix's scale, so its horizontal scale
		// equals the zoom.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		// With no drawable, no intrinsic size or no width yet, the fit stays identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * Keeps the picture centred where it is smaller than the view and its edges on the view's
	 * edges where it is larger.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mDrawMatrix.mapRect(mRect);
			float dx = boundsShift(mRect.left, mRect.right, getWidth());
			float dy = boundsShift(mRect.top, mRect.bottom, getHeight());
			// The correction is stored in mSuppMatrix so the next gesture starts from the bounded
			// position; the draw matrix is then recomputed with it.
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	private static float boundsShift(float start, float end, int size) {
		// Smaller than the view: centre it, e.g. 30..90 in 100 gives 20 - 30 = -10. Larger: close
		// any gap, e.g. 10..210 gives -10 and -150..50 gives 50.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
