/*
 * Draws a pie for a progress value from 0 to MAX: a translucent disc, a wedge from the top
 * sweeping clockwise in proportion to mProgress, and an outline. The idle fill is one
 * self-reposting Runnable that adds FILL_STEP every FILL_DELAY_MS and wraps to 0 after reaching
 * MAX; mAnimating keeps animateProgressFill() from starting a second chain, and stopAnimating()
 * removes the pending step.
 */
package galvadex.custom.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie-shaped progress indicator for image downloads, 0 to 100. animateProgressFill() runs an idle
 * fill, repeated, until stopAnimating(); setProgress() clamps values outside 0..100.
 */
public class ProgressPieView extends View {

	private static final int MAX = 100;
	private static final int FILL_STEP = 4;
	private static final long FILL_DELAY_MS = 40;

	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private boolean mAnimating;

	private final Runnable mFillStep = new Runnable() {
		public void run() {
			// At 100 the next step starts over at 0; from 98 it stops at 100 rather than 102, so a
			// full pie shows for one step.
			mProgress = mProgress >= MAX ? 0 : Math.min(MAX, mProgress + FILL_STEP);
			invalidate();
			// Reposts only while animating and VISIBLE; after stopAnimating() no further step is
			// queued.
			if (mAnimating && getVisibility() == VISIBLE) {
				postDelayed(this, FILL_DELAY_MS);
			}
		}
	};

	public ProgressPieView(Context context) {
		this(context, null);
	}

	public ProgressPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mBackgroundPaint.setColor(Color.argb(160, 255, 255, 255));
		mProgressPaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
		mStrokePaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(2 * density);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void animateProgressFill() {
		if (!mAnimating) {
			mAnimating = true;
			mProgress = 0;
			post(mFillStep);
		}
	}

	/** Stops the idle fill, keeping the progress shown. */
	public void stopAnimating() {
		mAnimating = false;
		removeCallbacks(mFillStep);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets by the whole stroke width so the outline, drawn centred on the oval's edge, stays
		// inside the view.
		float inset = mStrokePaint.getStrokeWidth();
		mOval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		float size = Math.min(mOval.width(), mOval.height());
		// Turns the area into a centred circle: an area of 200 by 100 is inset 50 on the left and
		// right, leaving 100 by 100.
		mOval.inset((mOval.width() - size) / 2, (mOval.height() - size) / 2);
		canvas.drawOval(mOval, mBackgroundPaint);
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, true, mProgressPaint);
		canvas.drawOval(mOval, mStrokePaint);
	}
}
