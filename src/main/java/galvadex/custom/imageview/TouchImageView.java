package galvadex.custom.imageview;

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
 * ImageView for a full-screen photo: the image is fitted and centred, pinch zooms it (up to
 * {@link #MAX_ZOOM} times the fit), a double tap zooms in or back to the fit, and a drag pans it
 * while zoomed. Unzoomed it cannot scroll sideways, so a parent ViewPager pages instead.
 */
public class TouchImageView extends ImageView {

	/**
	 * Zoom is measured against mFitScale, so 1 is the fitted size and 4 is four times that.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mBounds = new RectF();
	private final float[] mValues = new float[9];
	/**
	 * Pixel scale of the fitted image. It is 1 while there is no drawable or no view size yet.
	 */
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Keeps a parent ViewPager from taking the pinch as a page swipe.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float zoom = getZoom();
				// Clamped between the fit and MAX_ZOOM. For example, at zoom 3.5 a factor of 1.5
				// gives 4, so the step applied is 4 / 3.5.
				float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				zoomBy(target / zoom, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 0.01 margin absorbs float error, so a fitted image counts as unzoomed.
				if (getZoom() > 1.01f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getZoom() > 1.01f) {
					// The detector reports the distance from the previous to the current point;
					// negating it moves the image with the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}
		});
		// The view has no size yet, so this only resets the matrix; onSizeChanged fits the image
		// once the view is sized.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image drops any zoom and pan.
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors see the whole gesture.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Unzoomed or without a drawable the image never scrolls sideways, and a parent ViewPager
		// pages instead. The 1 px margins absorb rounding at the edges.
		if (getZoom() <= 1.01f || !imageBounds()) {
			return false;
		}
		return direction < 0 ? mBounds.left < -1 : mBounds.right > getWidth() + 1;
	}

	private float getZoom() {
		mMatrix.getValues(mValues);
		// Only uniform scales and translations are applied, so the X scale alone gives the zoom.
		return mValues[Matrix.MSCALE_X] / mFitScale;
	}

	/** Scales the image to fit the view and centres it. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Called from ImageView's constructor for android:src, before the fields are set.
		if (mMatrix == null) {
			return;
		}
		mMatrix.reset();
		// A drawable without an intrinsic size, or a view not yet measured, keeps the identity
		// matrix.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0) {
			float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
			// min makes the whole image fit. For example, 2000x1000 in a 1000x1000 view gives 0.5,
			// leaving 250 px above and below.
			mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
			mMatrix.setScale(mFitScale, mFitScale);
			mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
		} else {
			mFitScale = 1f;
		}
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/** Centres the image on an axis where it is smaller than the view, else leaves no gap at its edges. */
	private void keepInView() {
		if (imageBounds()) {
			mMatrix.postTranslate(shift(mBounds.left, mBounds.right, getWidth()), shift(mBounds.top, mBounds.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * Returns the offset to add on one axis. If the image is smaller than the view, it is centred:
	 * 0..500 in 1000 gives 250. If larger, a gap at the start or end is closed; otherwise the
	 * offset is 0.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	private boolean imageBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		// The intrinsic size mapped through the matrix gives the image's rectangle on screen.
		mBounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mBounds);
		return true;
	}
}
